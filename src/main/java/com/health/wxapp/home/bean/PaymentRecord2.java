/*
 * A flat name-and-amount pair with the same two fields as PaymentRecord.ListBean, held through one
 * getter and one setter each.
 */
package com.health.wxapp.home.bean;

public class PaymentRecord2 {
    private String name;
    private double amt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmt() {
        return amt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }
}
