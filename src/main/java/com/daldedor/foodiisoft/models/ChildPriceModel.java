/*
 * Pairs a child_d_price string with a parent_d_id string, both filled through setters.
 */
package com.daldedor.foodiisoft.models;

public class ChildPriceModel {
    /**
     * Both fields start null because there is no constructor.
     */
    private String child_d_price;
    private String parent_d_id;

    public String getParent_d_id() {
        return parent_d_id;
    }

    public void setParent_d_id(String parent_d_id) {
        this.parent_d_id = parent_d_id;
    }

    public String getChild_d_price() {
        return child_d_price;
    }

    public void setChild_d_price(String child_d_price) {
        this.child_d_price = child_d_price;
    }

}
