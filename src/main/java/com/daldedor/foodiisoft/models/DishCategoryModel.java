package com.daldedor.foodiisoft.models;

/**
 * One dish line of a kitchen ticket, grouped by category for printing.
 */
public class DishCategoryModel {
    private String dishName, dishQuantity;

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    public String getDishQuantity() {
        return dishQuantity;
    }

    public void setDishQuantity(String dishQuantity) {
        this.dishQuantity = dishQuantity;
    }
}
