package com.daldedor.foodiisoft.models;

/**
 * One tax line of a bill, kept as JSON (tax_details) with the keys tax_name and tax_amount.
 * tax_name is "name(percent)" padded to 23 characters.
 */
public class TaxDetailsModel {
    private String tax_name;
    private String tax_amount;

    public TaxDetailsModel(String tax_name, String tax_amount) {
        this.tax_name = tax_name;
        this.tax_amount = tax_amount;
    }

    public String getTax_name() {
        return tax_name;
    }

    public String getTax_amount() {
        return tax_amount;
    }
}
