/*
 * Links an order detail line to a chosen child option through six string ids: odc_id, the order
 * id, the dish id, the child id, the child detail id and od_id, all set by one constructor. Two
 * accessor pairs reach the odc_id field, getOdp_id/setOdp_id and getOdc_id/setOdc_id, so a write
 * through either is seen by both getters.
 */
package com.daldedor.foodiisoft.models;

public class OrderDetailsChildModel {
    private String odc_id;
    private String or_id;
    private String dish_id;
    private String child_id;
    private String child_d_id;
    private String od_id;

    /**
     * Stores the arguments in order with no validation; odc_id comes first and od_id last.
     */
    public OrderDetailsChildModel(String odc_id, String or_id, String dish_id, String child_id, String child_d_id, String od_id) {
        this.odc_id = odc_id;
        this.or_id = or_id;
        this.dish_id = dish_id;
        this.child_id = child_id;
        this.child_d_id = child_d_id;
        this.od_id = od_id;
    }

    /**
     * Returns odc_id; this class has no separate odp_id field.
     */
    public String getOdp_id() {
        return odc_id;
    }

    public void setOdp_id(String odp_id) {
        this.odc_id = odp_id;
    }

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_d_id() {
        return child_d_id;
    }

    public void setChild_d_id(String child_d_id) {
        this.child_d_id = child_d_id;
    }

    public String getOd_id() {
        return od_id;
    }

    public void setOd_id(String od_id) {
        this.od_id = od_id;
    }

    public String getOdc_id() {
        return odc_id;
    }

    public void setOdc_id(String odc_id) {
        this.odc_id = odc_id;
    }
}
