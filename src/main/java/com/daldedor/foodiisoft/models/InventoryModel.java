/*
 * Holds one inventory item's id, name and unit together with its used, incoming, current and
 * minimum stock figures, all as strings set through setters. No figure is derived from another in
 * this class.
 */
package com.daldedor.foodiisoft.models;

public class InventoryModel {
    private String in_id;
    private String in_name;
    private String in_unit;
    /**
     * Usage and stock counts are text, so sums or differences such as current = in_total -
     * total_used must be worked out and written back by callers.
     */
    private String in_total_used;
    private String inv_in;
    private String inv_current;
    private String inv_in_total;
    /**
     * Nothing compares inv_current against inv_min here, so a low-stock check has to parse and
     * compare both values in calling code.
     */
    private String inv_min;

    public String getIn_id() {
        return in_id;
    }

    public void setIn_id(String in_id) {
        this.in_id = in_id;
    }

    public String getIn_name() {
        return in_name;
    }

    public void setIn_name(String in_name) {
        this.in_name = in_name;
    }

    public String getIn_unit() {
        return in_unit;
    }

    public void setIn_unit(String in_unit) {
        this.in_unit = in_unit;
    }

    public String getIn_total_used() {
        return in_total_used;
    }

    public void setIn_total_used(String in_total_used) {
        this.in_total_used = in_total_used;
    }

    public String getInv_in() {
        return inv_in;
    }

    public void setInv_in(String inv_in) {
        this.inv_in = inv_in;
    }

    public String getInv_min() {
        return inv_min;
    }

    public void setInv_min(String inv_min) {
        this.inv_min = inv_min;
    }

    public String getInv_current() {
        return inv_current;
    }

    public void setInv_current(String inv_current) {
        this.inv_current = inv_current;
    }

    public String getInv_in_total() {
        return inv_in_total;
    }

    public void setInv_in_total(String inv_in_total) {
        this.inv_in_total = inv_in_total;
    }
}
