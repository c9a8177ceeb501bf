/*
 * Holds the details of one dish as eleven string fields. There is no constructor, so each field is
 * null until its setter runs. The getters and setters only read or assign, and no field is
 * computed from another.
 */
package com.daldedor.foodiisoft.models;

public class DishDetailsModel {

    /**
     * Price, code, type, quantity and serves are all kept as text, so numeric checks and
     * conversions belong to callers.
     */
    private String dish_id, dish_name, dish_price, dish_img_name;
    private String dish_group, dish_code, dish_mrp, dish_type, dish_miyw, dish_quan, dish_serves;

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public String getDish_name() {
        return dish_name;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public String getDish_price() {
        return dish_price;
    }

    public void setDish_price(String dish_price) {
        this.dish_price = dish_price;
    }

    public String getDish_img_name() {
        return dish_img_name;
    }

    public void setDish_img_name(String dish_img_name) {
        this.dish_img_name = dish_img_name;
    }

    public String getDish_group() {
        return dish_group;
    }

    public void setDish_group(String dish_group) {
        this.dish_group = dish_group;
    }

    public String getDish_code() {
        return dish_code;
    }

    public void setDish_code(String dish_code) {
        this.dish_code = dish_code;
    }

    public String getDish_mrp() {
        return dish_mrp;
    }

    public void setDish_mrp(String dish_mrp) {
        this.dish_mrp = dish_mrp;
    }

    public String getDish_type() {
        return dish_type;
    }

    public void setDish_type(String dish_type) {
        this.dish_type = dish_type;
    }

    public String getDish_miyw() {
        return dish_miyw;
    }

    public void setDish_miyw(String dish_miyw) {
        this.dish_miyw = dish_miyw;
    }

    public String getDish_quan() {
        return dish_quan;
    }

    public void setDish_quan(String dish_quan) {
        this.dish_quan = dish_quan;
    }

    public String getDish_serves() {
        return dish_serves;
    }

    public void setDish_serves(String dish_serves) {
        this.dish_serves = dish_serves;
    }
}
