/*
 * Carries one combo line of an order: its own id, the order id, the combo id, and a quantity and a
 * price kept as strings. All five are given to the single constructor and can be changed later
 * through plain setters.
 */
package com.daldedor.foodiisoft.models;

public class OrderComboDetailsModel {
    private String oc_id;
    private String or_id;
    private String co_id;
    /**
     * Neither oc_quan nor oc_price is parsed here, so a line total such as "2" times "150.00" must
     * be computed by the caller after converting both.
     */
    private String oc_quan;
    private String oc_price;

    public OrderComboDetailsModel(String oc_id, String or_id, String co_id, String oc_quan, String oc_price) {
        this.oc_id = oc_id;
        this.or_id = or_id;
        this.co_id = co_id;
        this.oc_quan = oc_quan;
        this.oc_price = oc_price;
    }

    public String getOc_id() {
        return oc_id;
    }

    public void setOc_id(String oc_id) {
        this.oc_id = oc_id;
    }

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getCo_id() {
        return co_id;
    }

    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public String getOc_quan() {
        return oc_quan;
    }

    public void setOc_quan(String oc_quan) {
        this.oc_quan = oc_quan;
    }

    public String getOc_price() {
        return oc_price;
    }

    public void setOc_price(String oc_price) {
        this.oc_price = oc_price;
    }
}
