/*
 * Pairs a table id with an order count; tb_id starts null and or_count starts at 0 until their
 * setters run.
 */
package com.daldedor.foodiisoft.models;

public class OrderedTableModel {
    private String tb_id;
    private int or_count;

    public String getTb_id() {
        return tb_id;
    }

    public void setTb_id(String tb_id) {
        this.tb_id = tb_id;
    }

    public int getOr_count() {
        return or_count;
    }

    public void setOr_count(int or_count) {
        this.or_count = or_count;
    }
}
