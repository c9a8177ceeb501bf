/*
 * Holds one order as a flat set of String fields together with two child lists, one of
 * OrderDetailsModel rows and one of OrderComboDetailsModel rows. An instance can only be created
 * through one of the two constructors. The longer one fills every field. The shorter one fills the
 * fields up to or_pax plus the two lists, and leaves every field from po_id onward null. After
 * construction each field is read and replaced on its own through its getter and setter, with no
 * parsing, validation or cross-field checks, so keeping totals, statuses and times consistent is
 * left to the calling code.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the two constructors below are declared, so Java supplies no no-argument constructor and
 * new OrdersModel() does not compile.
 */
public class OrdersModel {
    /**
     * Both constructors overwrite this empty list with their orderDetails argument, so the
     * initializer value never survives construction. Passing null there leaves the field null, and
     * getOrderDetails then returns null instead of an empty list.
     */
    private List<OrderDetailsModel> orderDetails = new ArrayList<>();
    /**
     * Overwritten by both constructors in the same way as orderDetails, so a null
     * orderComboDetails argument leaves this field null.
     */
    private List<OrderComboDetailsModel> orderComboDetails = new ArrayList<>();
    /**
     * Every value, including prices, amounts, identifiers and times, is kept as a String exactly
     * as supplied. A value such as "120.50" or "abc" is stored and returned unchanged, so any
     * arithmetic on the amount fields needs the caller to parse them first. A field the chosen
     * constructor does not assign stays null.
     */
    private String or_id, or_status, tb_id,or_served_at, or_total_price, or_instruction, or_mob_no, or_name,or_add,or_land,
            or_code,or_server_code,or_date,or_created_by,or_created,p_id,b_id,or_closed_by,or_closed_time,or_pay_mode,or_pay_rec,
            or_last_edit,or_cancel_reason,or_cancelled_by,or_cancel_time,m_id,or_pax, po_id,po_or_id,disc_id,dis_emp_id,
            biller_id,paid_at,rec_id,rec_id_paytm,tax_details,actual_price,actual_after_disc,mrp_price,mrp_after_disc,non_mrp_price,
            non_mrp_after_disc,non_mrp_after_tax,after_combo_price,combo_amount,tax_amount,loyalty_amount,grand_total,after_loyalty_total,
            rounded_amount,cash_amount,credit_card_amount,coupon_amount,tip_amount,coupon_name;

    /*full constructor*/
    public OrdersModel(String or_id, String or_status, String tb_id, String or_served_at, String or_total_price, String or_instruction, String or_mob_no, String or_name, String or_add, String or_land, String or_code, String or_server_code, String or_date, String or_created_by, String or_created, String p_id, String b_id, String or_closed_by, String or_closed_time, String or_pay_mode, String or_pay_rec, String or_last_edit, String or_cancel_reason, String or_cancelled_by, String or_cancel_time, String m_id, String or_pax, String po_id, String po_or_id, String disc_id, String
            dis_emp_id, String biller_id, String paid_at, String rec_id, String rec_id_paytm, String tax_details, String actual_price, String actual_after_disc, String
            mrp_price, String mrp_after_disc, String non_mrp_price, String non_mrp_after_disc, String non_mrp_after_tax, String after_combo_price, String combo_amount
            , String tax_amount, String loyalty_amount, String grand_total, String after_loyalty_total, String rounded_amount, String cash_amount, String
            credit_card_amount, String coupon_amount, String tip_amount, String coupon_name, List<OrderDetailsModel> orderDetails, List<OrderComboDetailsModel>
            orderComboDetails) {
        // Takes all 55 String values and both lists by position. Because every scalar parameter is
        // a String, swapping two arguments (for example tax_amount and grand_total) still compiles
        // and silently stores each value in the other field, so call sites must follow this exact
        // parameter order.
        this.or_id = or_id;
        this.or_status = or_status;
        this.tb_id = tb_id;
        this.or_served_at = or_served_at;
        this.or_total_price = or_total_price;
        this.or_instruction = or_instruction;
        this.or_mob_no = or_mob_no;
        this.or_name = or_name;
        this.or_add = or_add;
        this.or_land = or_land;
        this.or_code = or_code;
        this.or_server_code = or_server_code;
        this.or_date = or_date;
        this.or_created_by = or_created_by;
        this.or_created = or_created;
        this.p_id = p_id;
        this.b_id = b_id;
        this.or_closed_by = or_closed_by;
        this.or_closed_time = or_closed_time;
        this.or_pay_mode = or_pay_mode;
        this.or_pay_rec = or_pay_rec;
        this.or_last_edit = or_last_edit;
        this.or_cancel_reason = or_cancel_reason;
        this.or_cancelled_by = or_cancelled_by;
        this.or_cancel_time = or_cancel_time;
        this.m_id = m_id;
        this.or_pax = or_pax;
        this.po_id = po_id;
        this.po_or_id = po_or_id;
        this.disc_id = disc_id;
        this.dis_emp_id = dis_emp_id;
        this.biller_id = biller_id;
        this.paid_at = paid_at;
        this.rec_id = rec_id;
        this.rec_id_paytm = rec_id_paytm;
        this.tax_details = tax_details;
        this.actual_price = actual_price;
        this.actual_after_disc = actual_after_disc;
        this.mrp_price = mrp_price;
        this.mrp_after_disc = mrp_after_disc;
        this.non_mrp_price = non_mrp_price;
        this.non_mrp_after_disc = non_mrp_after_disc;
        this.non_mrp_after_tax = non_mrp_after_tax;
        this.after_combo_price = after_combo_price;
        this.combo_amount = combo_amount;
        this.tax_amount = tax_amount;
        this.loyalty_amount = loyalty_amount;
        this.grand_total = grand_total;
        this.after_loyalty_total = after_loyalty_total;
        this.rounded_amount = rounded_amount;
        this.cash_amount = cash_amount;
        this.credit_card_amount = credit_card_amount;
        this.coupon_amount = coupon_amount;
        this.tip_amount = tip_amount;
        this.coupon_name = coupon_name;
        // The lists are assigned by reference, not copied, so later changes the caller makes to
        // the passed list are visible through getOrderDetails and getOrderComboDetails, and the
        // reverse.
        this.orderDetails = orderDetails;
        this.orderComboDetails = orderComboDetails;
    }

    /**
     * Shorter form covering the fields up to or_pax plus the two lists. po_id, po_or_id, disc_id,
     * dis_emp_id, biller_id and every price, amount and coupon field after them are never assigned
     * here and stay null until their setters run. For example, getGrand_total() on such an object
     * returns null, so any caller that parses it must handle that case.
     */
    public OrdersModel(String or_id, String or_status, String tb_id, String or_served_at, String or_total_price, String or_instruction, String or_mob_no,
                       String or_name,String or_add,String or_land, String or_code, String or_server_code, String or_date, String or_created_by, String or_created, String p_id,
                       String b_id, String or_closed_by, String or_closed_time, String or_pay_mode, String or_pay_rec, String or_last_edit, String or_cancel_reason,
                       String or_cancelled_by, String or_cancel_time, String m_id,String or_pax, List<OrderDetailsModel> orderDetails, List<OrderComboDetailsModel>
                               orderComboDetails) {
        // The first 27 parameters match the first 27 of the full constructor in the same order. A
        // call can therefore be widened to the full form by inserting the 28 extra values between
        // or_pax and the two lists; the arities of 29 and 57 keep the two overloads from being
        // confused.
        this.or_id = or_id;
        this.or_status = or_status;
        this.tb_id = tb_id;
        this.or_served_at = or_served_at;
        this.or_total_price = or_total_price;
        this.or_instruction = or_instruction;
        this.or_mob_no = or_mob_no;
        this.or_name = or_name;
        this.or_add = or_add;
        this.or_land = or_land;
        this.or_code = or_code;
        this.or_server_code = or_server_code;
        this.or_date = or_date;
        this.or_created_by = or_created_by;
        this.or_created = or_created;
        this.p_id = p_id;
        this.b_id = b_id;
        this.or_closed_by = or_closed_by;
        this.or_closed_time = or_closed_time;
        this.or_pay_mode = or_pay_mode;
        this.or_pay_rec = or_pay_rec;
        this.or_last_edit = or_last_edit;
        this.or_cancel_reason = or_cancel_reason;
        this.or_cancelled_by = or_cancelled_by;
        this.or_cancel_time = or_cancel_time;
        this.m_id = m_id;
        this.or_pax = or_pax;
        // As in the full constructor, the passed lists become this model's lists without copying.
        this.orderDetails = orderDetails;
        this.orderComboDetails = orderComboDetails;
    }

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getOr_status() {
        return or_status;
    }

    /**
     * No status transition rule is enforced: any String, including null, replaces the current
     * value.
     */
    public void setOr_status(String or_status) {
        this.or_status = or_status;
    }

    public String getTb_id() {
        return tb_id;
    }

    public void setTb_id(String tb_id) {
        this.tb_id = tb_id;
    }

    public String getOr_served_at() {
        return or_served_at;
    }

    public void setOr_served_at(String or_served_at) {
        this.or_served_at = or_served_at;
    }

    public String getOr_total_price() {
        return or_total_price;
    }

    /**
     * or_total_price is independent of grand_total and the other amount fields further down.
     * Setting one does not update the others, so code that changes a price must update each
     * related field itself.
     */
    public void setOr_total_price(String or_total_price) {
        this.or_total_price = or_total_price;
    }

    public String getOr_instruction() {
        return or_instruction;
    }

    public void setOr_instruction(String or_instruction) {
        this.or_instruction = or_instruction;
    }

    public String getOr_mob_no() {
        return or_mob_no;
    }

    public void setOr_mob_no(String or_mob_no) {
        this.or_mob_no = or_mob_no;
    }

    public String getOr_name() {
        return or_name;
    }

    public void setOr_name(String or_name) {
        this.or_name = or_name;
    }



    public String getOr_add() {
        return or_add;
    }

    public void setOr_add(String or_add) {
        this.or_add = or_add;
    }

    public String getOr_land() {
        return or_land;
    }

    public void setOr_land(String or_land) {
        this.or_land = or_land;
    }

    public String getOr_code() {
        return or_code;
    }

    public void setOr_code(String or_code) {
        this.or_code = or_code;
    }

    public String getOr_server_code() {
        return or_server_code;
    }

    public void setOr_server_code(String or_server_code) {
        this.or_server_code = or_server_code;
    }

    public String getOr_date() {
        return or_date;
    }

    public void setOr_date(String or_date) {
        this.or_date = or_date;
    }

    public String getOr_created_by() {
        return or_created_by;
    }

    public void setOr_created_by(String or_created_by) {
        this.or_created_by = or_created_by;
    }

    public String getOr_created() {
        return or_created;
    }

    public void setOr_created(String or_created) {
        this.or_created = or_created;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getB_id() {
        return b_id;
    }

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public String getOr_closed_by() {
        return or_closed_by;
    }

    public void setOr_closed_by(String or_closed_by) {
        this.or_closed_by = or_closed_by;
    }

    public String getOr_closed_time() {
        return or_closed_time;
    }

    public void setOr_closed_time(String or_closed_time) {
        this.or_closed_time = or_closed_time;
    }

    public String getOr_pay_mode() {
        return or_pay_mode;
    }

    public void setOr_pay_mode(String or_pay_mode) {
        this.or_pay_mode = or_pay_mode;
    }

    public String getOr_pay_rec() {
        return or_pay_rec;
    }

    public void setOr_pay_rec(String or_pay_rec) {
        this.or_pay_rec = or_pay_rec;
    }

    public String getOr_last_edit() {
        return or_last_edit;
    }

    public void setOr_last_edit(String or_last_edit) {
        this.or_last_edit = or_last_edit;
    }

    public String getOr_cancel_reason() {
        return or_cancel_reason;
    }

    public void setOr_cancel_reason(String or_cancel_reason) {
        this.or_cancel_reason = or_cancel_reason;
    }

    public String getOr_cancelled_by() {
        return or_cancelled_by;
    }

    public void setOr_cancelled_by(String or_cancelled_by) {
        this.or_cancelled_by = or_cancelled_by;
    }

    public String getOr_cancel_time() {
        return or_cancel_time;
    }

    public void setOr_cancel_time(String or_cancel_time) {
        this.or_cancel_time = or_cancel_time;
    }

    /**
     * The getter and setter for m_id are split around the or_pax pair, but both read and write the
     * same field.
     */
    public String getM_id() {
        return m_id;
    }

    public String getOr_pax() {
        return or_pax;
    }

    public void setOr_pax(String or_pax) {
        this.or_pax = or_pax;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getPo_id() {
        return po_id;
    }

    public void setPo_id(String po_id) {
        this.po_id = po_id;
    }

    public String getPo_or_id() {
        return po_or_id;
    }

    public void setPo_or_id(String po_or_id) {
        this.po_or_id = po_or_id;
    }

    public String getDisc_id() {
        return disc_id;
    }

    public void setDisc_id(String disc_id) {
        this.disc_id = disc_id;
    }

    public String getDis_emp_id() {
        return dis_emp_id;
    }

    public void setDis_emp_id(String dis_emp_id) {
        this.dis_emp_id = dis_emp_id;
    }

    public String getBiller_id() {
        return biller_id;
    }

    public void setBiller_id(String biller_id) {
        this.biller_id = biller_id;
    }

    public String getPaid_at() {
        return paid_at;
    }

    public void setPaid_at(String paid_at) {
        this.paid_at = paid_at;
    }

    public String getRec_id() {
        return rec_id;
    }

    public void setRec_id(String rec_id) {
        this.rec_id = rec_id;
    }

    public String getRec_id_paytm() {
        return rec_id_paytm;
    }

    public void setRec_id_paytm(String rec_id_paytm) {
        this.rec_id_paytm = rec_id_paytm;
    }

    /**
     * Returns tax_details as the single stored String; this class does not split or interpret it.
     */
    public String getTax_details() {
        return tax_details;
    }

    public void setTax_details(String tax_details) {
        this.tax_details = tax_details;
    }

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public String getActual_after_disc() {
        return actual_after_disc;
    }

    public void setActual_after_disc(String actual_after_disc) {
        this.actual_after_disc = actual_after_disc;
    }

    public String getMrp_price() {
        return mrp_price;
    }

    public void setMrp_price(String mrp_price) {
        this.mrp_price = mrp_price;
    }

    public String getMrp_after_disc() {
        return mrp_after_disc;
    }

    public void setMrp_after_disc(String mrp_after_disc) {
        this.mrp_after_disc = mrp_after_disc;
    }

    public String getNon_mrp_price() {
        return non_mrp_price;
    }

    public void setNon_mrp_price(String non_mrp_price) {
        this.non_mrp_price = non_mrp_price;
    }

    public String getNon_mrp_after_disc() {
        return non_mrp_after_disc;
    }

    public void setNon_mrp_after_disc(String non_mrp_after_disc) {
        this.non_mrp_after_disc = non_mrp_after_disc;
    }

    public String getNon_mrp_after_tax() {
        return non_mrp_after_tax;
    }

    public void setNon_mrp_after_tax(String non_mrp_after_tax) {
        this.non_mrp_after_tax = non_mrp_after_tax;
    }

    public String getAfter_combo_price() {
        return after_combo_price;
    }

    public void setAfter_combo_price(String after_combo_price) {
        this.after_combo_price = after_combo_price;
    }

    public String getCombo_amount() {
        return combo_amount;
    }

    public void setCombo_amount(String combo_amount) {
        this.combo_amount = combo_amount;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getLoyalty_amount() {
        return loyalty_amount;
    }

    public void setLoyalty_amount(String loyalty_amount) {
        this.loyalty_amount = loyalty_amount;
    }

    /**
     * Not computed from the other amount fields. It returns whatever a constructor or
     * setGrand_total last stored, and it is null on an object built with the shorter constructor
     * unless set afterwards.
     */
    public String getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public String getAfter_loyalty_total() {
        return after_loyalty_total;
    }

    public void setAfter_loyalty_total(String after_loyalty_total) {
        this.after_loyalty_total = after_loyalty_total;
    }

    /**
     * The stored string is returned as is; no rounding takes place in this class.
     */
    public String getRounded_amount() {
        return rounded_amount;
    }

    public void setRounded_amount(String rounded_amount) {
        this.rounded_amount = rounded_amount;
    }

    /**
     * cash_amount, credit_card_amount, coupon_amount and tip_amount are separate fields. Nothing
     * here checks that they add up to grand_total or to any other total.
     */
    public String getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(String cash_amount) {
        this.cash_amount = cash_amount;
    }

    public String getCredit_card_amount() {
        return credit_card_amount;
    }

    public void setCredit_card_amount(String credit_card_amount) {
        this.credit_card_amount = credit_card_amount;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(String coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through the returned
     * reference changes this order's contents directly. It is null if null was passed to a
     * constructor or to setOrderDetails.
     */
    public List<OrderDetailsModel> getOrderDetails() {
        return orderDetails;
    }

    /**
     * Replaces the whole list reference. Whoever still holds the previous list keeps it unchanged,
     * and changes to it no longer affect this model.
     */
    public void setOrderDetails(List<OrderDetailsModel> orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * Returns the stored combo list itself, with the same sharing and null behaviour as
     * getOrderDetails.
     */
    public List<OrderComboDetailsModel> getOrderComboDetails() {
        return orderComboDetails;
    }

    /**
     * Swaps in the caller's list by reference, without copying or a null check.
     */
    public void setOrderComboDetails(List<OrderComboDetailsModel> orderComboDetails) {
        this.orderComboDetails = orderComboDetails;
    }
}
