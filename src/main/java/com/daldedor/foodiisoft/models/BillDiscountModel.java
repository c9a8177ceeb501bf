/*
 * Holds one bill discount as four strings (disc_id, disc_name, disc_percent, disc_min_am). They
 * are set together through the constructor and can then be read or replaced one at a time through
 * plain getters and setters.
 */
package com.daldedor.foodiisoft.models;

public class BillDiscountModel {
    private String disc_id;
    private String disc_name;
    /**
     * Nothing is parsed or checked, so a percent such as "10" stays text until a caller converts
     * it. Null and empty strings are stored as given.
     */
    private String disc_percent;
    private String disc_min_am;

    /**
     * All four parameters are Strings, so swapping two arguments still compiles. The order must
     * match id, name, percent, min_am.
     */
    public BillDiscountModel(String disc_id, String disc_name, String disc_percent, String disc_min_am){
        this.disc_id = disc_id;
        this.disc_name = disc_name;
        this.disc_percent = disc_percent;
        this.disc_min_am = disc_min_am;
    }

    public String getDisc_id() {
        return disc_id;
    }

    public void setDisc_id(String disc_id) {
        this.disc_id = disc_id;
    }

    public String getDisc_name() {
        return disc_name;
    }

    public void setDisc_name(String disc_name) {
        this.disc_name = disc_name;
    }

    public String getDisc_percent() {
        return disc_percent;
    }

    public void setDisc_percent(String disc_percent) {
        this.disc_percent = disc_percent;
    }

    public String getDisc_min_am() {
        return disc_min_am;
    }

    public void setDisc_min_am(String disc_min_am) {
        this.disc_min_am = disc_min_am;
    }
}
