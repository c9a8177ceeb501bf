/*
 * Links an order detail line to one chosen parent option using six string ids: odp_id, or_id,
 * dish_id, parent_id, parent_d_id and od_id. It mirrors OrderDetailsChildModel field for field,
 * with parent ids in place of child ids. It is built through a single six-argument constructor,
 * with setters for later changes.
 */
package com.daldedor.foodiisoft.models;

public class OrderDetailsParentModel {
    private String odp_id;
    private String or_id;
    private String dish_id;
    private String parent_id;
    private String parent_d_id;
    private String od_id;

    /**
     * Assigns the arguments in order without checks; because both are strings, swapping parent_id
     * and parent_d_id would go unnoticed.
     */
    public OrderDetailsParentModel(String odp_id, String or_id, String dish_id, String parent_id, String parent_d_id, String od_id) {
        this.odp_id = odp_id;
        this.or_id = or_id;
        this.dish_id = dish_id;
        this.parent_id = parent_id;
        this.parent_d_id = parent_d_id;
        this.od_id = od_id;
    }

    public String getOdp_id() {
        return odp_id;
    }

    public void setOdp_id(String odp_id) {
        this.odp_id = odp_id;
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

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_d_id() {
        return parent_d_id;
    }

    public void setParent_d_id(String parent_d_id) {
        this.parent_d_id = parent_d_id;
    }

    public String getOd_id() {
        return od_id;
    }

    public void setOd_id(String od_id) {
        this.od_id = od_id;
    }
}
