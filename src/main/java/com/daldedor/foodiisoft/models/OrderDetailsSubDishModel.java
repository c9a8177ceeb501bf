/*
 * Records one sub-dish choice for an order line: its own id, the order, dish and order detail ids,
 * a sub-dish id and an in_id value. Gson maps two fields to JSON keys that differ from their Java
 * names, odsd_sub_dish_id and in_id, while the rest use their field names. A six-argument
 * constructor sets every field, and toString prints each field on its own line.
 */
package com.daldedor.foodiisoft.models;

import com.google.gson.annotations.SerializedName;

// Subdish details for order

public class OrderDetailsSubDishModel {
    private String od_sd_id;
    private String or_id;
    private String dish_id;
    /**
     * With this annotation Gson reads and writes the key odsd_sub_dish_id rather than
     * od_sd_sub_dish_id.
     */
    @SerializedName("odsd_sub_dish_id")
    private String od_sd_sub_dish_id;

    /**
     * Maps to the JSON key in_id, so a payload that uses od_sd_in_id leaves this field null when
     * read.
     */
    @SerializedName("in_id")
    private String od_sd_in_id;
    private String od_id;

    public OrderDetailsSubDishModel(String od_sd_id, String or_id, String dish_id, String od_sd_sub_dish_id, String od_sd_in_id, String od_id) {
        this.od_sd_id = od_sd_id;
        this.or_id = or_id;
        this.dish_id = dish_id;
        this.od_sd_sub_dish_id = od_sd_sub_dish_id;
        this.od_sd_in_id = od_sd_in_id;
        this.od_id = od_id;
    }

    public String getOd_sd_id() {
        return od_sd_id;
    }

    public void setOd_sd_id(String od_sd_id) {
        this.od_sd_id = od_sd_id;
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

    public String getOd_sd_sub_dish_id() {
        return od_sd_sub_dish_id;
    }

    public void setOd_sd_sub_dish_id(String od_sd_sub_dish_id) {
        this.od_sd_sub_dish_id = od_sd_sub_dish_id;
    }

    public String getOd_sd_in_id() {
        return od_sd_in_id;
    }

    public void setOd_sd_in_id(String od_sd_in_id) {
        this.od_sd_in_id = od_sd_in_id;
    }

    public String getOd_id() {
        return od_id;
    }

    public void setOd_id(String od_id) {
        this.od_id = od_id;
    }

    @Override
    public String toString() {
        // Prints the annotated fields under their Java names, not their JSON keys, e.g.
        // od_sd_in_id rather than in_id.
        return "OrderDetailsSubDishModel{" +
                "od_sd_id='" + od_sd_id + '\'' +
                ",\n or_id='" + or_id + '\'' +
                ",\n dish_id='" + dish_id + '\'' +
                ",\n od_sd_sub_dish_id='" + od_sd_sub_dish_id + '\'' +
                ",\n od_sd_in_id='" + od_sd_in_id + '\'' +
                ",\n od_id='" + od_id + '\'' +
                '}';
    }
}
