package com.daldedor.foodiisoft.models;

/**
 * A customer record uploaded in userDetailsList as Gson JSON; the keys are the user_details
 * column names.
 */
public class UserDetailsModel {
    private String u_mob_no;
    private String u_name;
    private String u_add;
    private String u_land;
    private String u_update;
    private String u_new;

    public UserDetailsModel(String u_mob_no, String u_name, String u_add, String u_land, String u_update, String u_new) {
        this.u_mob_no = u_mob_no;
        this.u_name = u_name;
        this.u_add = u_add;
        this.u_land = u_land;
        this.u_update = u_update;
        this.u_new = u_new;
    }
}
