/*
 * Carries one dish line of a bill as six strings fixed by the constructor. Each field can later be
 * read or replaced alone through getters and setters. No value is parsed, validated or derived
 * from another, so quantity and price arithmetic is left to callers.
 */
package com.daldedor.foodiisoft.models;

public class BillDishesModel {
    private String dish_id;
    private String dish_name;
    private String dish_quan;
    private String dish_code;
    private String dish_price;
    /**
     * Kept as a String rather than a boolean, so whatever flag text a caller stores comes back
     * unchanged.
     */
    private String dish_isMRP;

    /**
     * All six parameters are Strings, so a wrong argument order compiles silently. The order is
     * id, name, quan, code, price, isMRP.
     */
    public BillDishesModel(String dish_id, String dish_name, String dish_quan, String dish_code, String dish_price, String dish_isMRP) {
        this.dish_id = dish_id;
        this.dish_name = dish_name;
        this.dish_quan = dish_quan;
        this.dish_code = dish_code;
        this.dish_price = dish_price;
        this.dish_isMRP = dish_isMRP;
    }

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

    public String getDish_quan() {
        return dish_quan;
    }

    public void setDish_quan(String dish_quan) {
        this.dish_quan = dish_quan;
    }

    public String getDish_code() {
        return dish_code;
    }

    public void setDish_code(String dish_code) {
        this.dish_code = dish_code;
    }

    public String getDish_price() {
        return dish_price;
    }

    public void setDish_price(String dish_price) {
        this.dish_price = dish_price;
    }

    public String getDish_isMRP() {
        return dish_isMRP;
    }

    public void setDish_isMRP(String dish_isMRP) {
        this.dish_isMRP = dish_isMRP;
    }
}
