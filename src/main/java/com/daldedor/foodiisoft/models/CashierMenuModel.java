/*
 * Holds one dish of the current menu as plain getters and setters, with no logic of its own.
 */
package com.daldedor.foodiisoft.models;

/**
 * A dish of the current menu as the cashier's menu list shows it. type is "0" veg, "1" non-veg;
 * miyw "1" means the dish is customised before it is added.
 */
public class CashierMenuModel {
    /**
     * All nine fields are Strings, price and quan included, so any arithmetic on them needs
     * parsing first; the type and miyw codes are compared as text.
     */
    private String dishId, dish, code, price, status, miyw, image, type, quan;

    public String getDishId() {
        return dishId;
    }

    public void setDishId(String dishId) {
        this.dishId = dishId;
    }

    public String getDish() {
        return dish;
    }

    public void setDish(String dish) {
        this.dish = dish;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMiyw() {
        return miyw;
    }

    public void setMiyw(String miyw) {
        this.miyw = miyw;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuan() {
        return quan;
    }

    public void setQuan(String quan) {
        this.quan = quan;
    }
}
