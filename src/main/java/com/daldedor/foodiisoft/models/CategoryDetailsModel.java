/*
 * Pairs one cat_id with one dish_id under its own cd_id. All three values are set by the
 * constructor and can be changed by setters.
 */
package com.daldedor.foodiisoft.models;

public class CategoryDetailsModel {
    private String cd_id;
    private String cat_id;
    private String dish_id;

    /**
     * Each instance holds a single cat_id/dish_id pair, so listing a dish under several categories
     * takes several instances.
     */
    public CategoryDetailsModel(String cd_id, String cat_id, String dish_id) {
        this.cd_id = cd_id;
        this.cat_id = cat_id;
        this.dish_id = dish_id;
    }

    public String getCd_id() {
        return cd_id;
    }

    public void setCd_id(String cd_id) {
        this.cd_id = cd_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }
}
