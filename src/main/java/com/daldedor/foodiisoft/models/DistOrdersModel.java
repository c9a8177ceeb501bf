/*
 * Holds one order header as strings (ids, codes, status, times, total price, instruction, table
 * name) together with five lists of per-dish values. There is no constructor, so every string
 * starts null and is filled through its setter. The lists start empty, and callers append to them
 * through the getters. Nothing here parses, validates or links the values.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;

public class DistOrdersModel {
    /**
     * All of these are plain strings, so a total price such as "250.00" stays text and any
     * arithmetic happens in callers.
     */
    private String internal_or_code, biller_id, po_branch_id,
    or_status, or_served_at, or_total_price, or_instruction,tb_name, or_created;
    private String e_id, m_id,or_date;
    /**
     * paid_timeStamp is text with no format enforced. An empty or null value is stored as given.
     */
    private String paid_timeStamp, or_id, or_code;
    /**
     * or_id, or_code, internal_or_code and or_server_order_code are four independent fields.
     * Setting one never fills or changes the others.
     */
    private String or_server_order_code;
    /**
     * The five lists are independent objects. This class never checks that they have the same
     * length or order, so any pairing by index has to be kept by the code that fills them.
     */
    private ArrayList<String> od_ids = new ArrayList<>(), dish_ids = new ArrayList<>();
    private ArrayList<String> dish_names = new ArrayList<>(), dish_quans = new ArrayList<>();
    private ArrayList<String> dish_status = new ArrayList<>();

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getOr_code() {
        return or_code;
    }

    public void setOr_code(String or_code) {
        this.or_code = or_code;
    }

    public String getInternal_or_code() {
        return internal_or_code;
    }

    public void setInternal_or_code(String internal_or_code) {
        this.internal_or_code = internal_or_code;
    }

    public String getPaid_timeStamp() {
        return paid_timeStamp;
    }

    public void setPaid_timeStamp(String paid_timeStamp) {
        this.paid_timeStamp = paid_timeStamp;
    }

    public String getBiller_id() {
        return biller_id;
    }

    public void setBiller_id(String biller_id) {
        this.biller_id = biller_id;
    }

    public String getPo_branch_id() {
        return po_branch_id;
    }

    public void setPo_branch_id(String po_branch_id) {
        this.po_branch_id = po_branch_id;
    }

    public String getOr_status() {
        return or_status;
    }

    public void setOr_status(String or_status) {
        this.or_status = or_status;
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

    public void setOr_total_price(String or_total_price) {
        this.or_total_price = or_total_price;
    }

    public String getOr_instruction() {
        return or_instruction;
    }

    public void setOr_instruction(String or_instruction) {
        this.or_instruction = or_instruction;
    }
    public String getTb_name() {
        return tb_name;
    }

    public void setTb_name(String tb_name) {
        this.tb_name = tb_name;
    }
    public String getOr_created() {
        return or_created;
    }

    public void setOr_created(String or_created) {
        this.or_created = or_created;
    }

    public String getOr_server_order_code() {
        return or_server_order_code;
    }

    public void setOr_server_order_code(String or_server_order_code) {
        this.or_server_order_code = or_server_order_code;
    }

    public String getE_id() {
        return e_id;
    }

    public void setE_id(String e_id) {
        this.e_id = e_id;
    }

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }
    public String getOr_date() {
        return or_date;
    }

    public void setOr_date(String or_date) {
        this.or_date = or_date;
    }

    /**
     * Returns the live list, not a copy, so adding an od_id through this getter changes this order
     * directly.
     */
    public ArrayList<String> getOd_ids() {
        return od_ids;
    }

    /**
     * Replaces the list reference. A list obtained earlier from the getter stays with the caller
     * and is no longer part of this order.
     */
    public void setOd_ids(ArrayList<String> od_ids) {
        this.od_ids = od_ids;
    }

    public ArrayList<String> getDish_ids() {
        return dish_ids;
    }

    public void setDish_ids(ArrayList<String> dish_ids) {
        this.dish_ids = dish_ids;
    }

    public ArrayList<String> getDish_names() {
        return dish_names;
    }

    public void setDish_names(ArrayList<String> dish_names) {
        this.dish_names = dish_names;
    }

    public ArrayList<String> getDish_quans() {
        return dish_quans;
    }

    public void setDish_quans(ArrayList<String> dish_quans) {
        this.dish_quans = dish_quans;
    }
    public ArrayList<String> getDish_status() {
        return dish_status;
    }

    public void setDish_status(ArrayList<String> dish_status) {
        this.dish_status = dish_status;
    }

}
