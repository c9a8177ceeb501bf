/*
 * Holds one employee discount record as six strings, all fixed by the constructor and changeable
 * one by one through setters. No amount is computed here.
 */
package com.daldedor.foodiisoft.models;

public class EmpDiscModel {
    private String emp_dis_id;
    private String emp_id;
    /**
     * Amounts are text. Lowering emp_rem_amt after a purchase is up to the caller, because nothing
     * here recalculates it from emp_dis_amt.
     */
    private String emp_dis_amt;
    private String emp_rem_amt;
    /**
     * The validity and edit flags are strings, so whatever text a caller stores is returned
     * unchanged. Nothing converts it to a boolean.
     */
    private String emp_dis_valid;
    private String emp_android_edit;

    /**
     * All six parameters are Strings, so a wrong order compiles silently. The order is dis_id,
     * emp_id, dis_amt, rem_amt, dis_valid, android_edit.
     */
    public EmpDiscModel(String emp_dis_id, String emp_id, String emp_dis_amt, String emp_rem_amt, String emp_dis_valid, String emp_android_edit) {
        this.emp_dis_id = emp_dis_id;
        this.emp_id = emp_id;
        this.emp_dis_amt = emp_dis_amt;
        this.emp_rem_amt = emp_rem_amt;
        this.emp_dis_valid = emp_dis_valid;
        this.emp_android_edit = emp_android_edit;
    }

    public String getEmp_dis_id() {
        return emp_dis_id;
    }

    public void setEmp_dis_id(String emp_dis_id) {
        this.emp_dis_id = emp_dis_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_dis_amt() {
        return emp_dis_amt;
    }

    public void setEmp_dis_amt(String emp_dis_amt) {
        this.emp_dis_amt = emp_dis_amt;
    }

    public String getEmp_rem_amt() {
        return emp_rem_amt;
    }

    public void setEmp_rem_amt(String emp_rem_amt) {
        this.emp_rem_amt = emp_rem_amt;
    }

    public String getEmp_dis_valid() {
        return emp_dis_valid;
    }

    public void setEmp_dis_valid(String emp_dis_valid) {
        this.emp_dis_valid = emp_dis_valid;
    }

    public String getEmp_android_edit() {
        return emp_android_edit;
    }

    public void setEmp_android_edit(String emp_android_edit) {
        this.emp_android_edit = emp_android_edit;
    }
}
