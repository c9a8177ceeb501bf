/*
 * Represents one dish line of an order, identified by od_id and tied to an order by or_id, with
 * its quantity, status, price, timestamp and author kept as strings. It also holds three lists of
 * per-line selections: OrderDetailsParentModel, OrderDetailsChildModel and
 * OrderDetailsSubDishModel entries, each class carrying its own od_id and or_id fields. Gson reads
 * and writes fields by name, so the JSON keys match the field names except for dish_price.
 */
package com.daldedor.foodiisoft.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailsModel {
    private String od_id;
    private String or_id;
    private String dish_id;
    private String od_quan;
    private String od_status;

    /**
     * Gson maps this field to the JSON key od_dish_price. Renaming the Java field keeps the wire
     * format unchanged, but changing the annotation value changes the key.
     */
    @SerializedName("od_dish_price")
    private String dish_price;

    /**
     * Also a string; nothing here parses it into a date or time.
     */
    private String od_timestamp;
    private String od_by;
    private List<OrderDetailsParentModel> orderDetailsParentModels;
    private List<OrderDetailsChildModel> orderDetailsChildModels;
    private List<OrderDetailsSubDishModel> orderDetailsSubDishModels;

    /**
     * Takes all eleven values. The three lists are stored as given, so a caller that later adds to
     * its own list changes this model too, and a null list stays null.
     */
    public OrderDetailsModel(String od_id, String or_id, String dish_id, String od_quan, String od_status, String dish_price, String od_timestamp, String od_by, List<OrderDetailsParentModel> orderDetailsParentModels, List<OrderDetailsChildModel> orderDetailsChildModels, List<OrderDetailsSubDishModel> orderDetailsSubDishModels) {
        this.od_id = od_id;
        this.or_id = or_id;
        this.dish_id = dish_id;
        this.od_quan = od_quan;
        this.od_status = od_status;
        this.dish_price = dish_price;
        this.od_timestamp = od_timestamp;
        this.od_by = od_by;
        this.orderDetailsParentModels = orderDetailsParentModels;
        this.orderDetailsChildModels = orderDetailsChildModels;
        this.orderDetailsSubDishModels = orderDetailsSubDishModels;
    }

    public String getOd_id() {
        return od_id;
    }

    public void setOd_id(String od_id) {
        this.od_id = od_id;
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

    public String getOd_quan() {
        return od_quan;
    }

    public void setOd_quan(String od_quan) {
        this.od_quan = od_quan;
    }

    public String getOd_status() {
        return od_status;
    }

    public void setOd_status(String od_status) {
        this.od_status = od_status;
    }


    public String getDish_price() {
        return dish_price;
    }

    public void setDish_price(String dish_price) {
        this.dish_price = dish_price;
    }

    public String getOd_timestamp() {
        return od_timestamp;
    }

    public void setOd_timestamp(String od_timestamp) {
        this.od_timestamp = od_timestamp;
    }

    public String getOd_by() {
        return od_by;
    }

    public void setOd_by(String od_by) {
        this.od_by = od_by;
    }

    /**
     * Returns the stored list reference itself, so edits made through it change this model.
     */
    public List<OrderDetailsParentModel> getOrderDetailsParentModels() {
        return orderDetailsParentModels;
    }

    public void setOrderDetailsParentModels(List<OrderDetailsParentModel> orderDetailsParentModels) {
        this.orderDetailsParentModels = orderDetailsParentModels;
    }

    public List<OrderDetailsChildModel> getOrderDetailsChildModels() {
        return orderDetailsChildModels;
    }

    public void setOrderDetailsChildModels(List<OrderDetailsChildModel> orderDetailsChildModels) {
        this.orderDetailsChildModels = orderDetailsChildModels;
    }

    public List<OrderDetailsSubDishModel> getOrderDetailsSubDishModels() {
        return orderDetailsSubDishModels;
    }

    public void setOrderDetailsSubDishModels(List<OrderDetailsSubDishModel> orderDetailsSubDishModels) {
        this.orderDetailsSubDishModels = orderDetailsSubDishModels;
    }
}
