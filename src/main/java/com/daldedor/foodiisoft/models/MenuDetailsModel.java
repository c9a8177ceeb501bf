/*
 * Holds four string ids for one menu entry: md_id, cat_id, m_id and dish_id. The only constructor
 * takes all four, so Java supplies no no-arg constructor. Each value can later be replaced through
 * its setter.
 */
package com.daldedor.foodiisoft.models;

public class MenuDetailsModel {
    private String md_id;
    private String cat_id;
    private String m_id;
    private String dish_id;

    /**
     * Arguments are stored in declared order with no checks, so null values are accepted.
     */
    public MenuDetailsModel(String md_id, String cat_id, String m_id, String dish_id) {
        this.md_id = md_id;
        this.cat_id = cat_id;
        this.m_id = m_id;
        this.dish_id = dish_id;
    }

    public String getMd_id() {
        return md_id;
    }

    public void setMd_id(String md_id) {
        this.md_id = md_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }
}
