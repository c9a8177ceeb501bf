package com.daldedor.foodiisoft.models;

/**
 * A menu category shown in the cashier's category list.
 */
public class CategoryModel {
    private String cat_id, cat_name;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }
}
