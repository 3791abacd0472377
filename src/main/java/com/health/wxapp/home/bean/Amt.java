/*
 * Plain data holder for consultationForm, inUsed and itemFeePrice. The price stays a String, so
 * callers must parse it before doing arithmetic, and the two int fields read 0 when never set.
 */
package com.health.wxapp.home.bean;

public class Amt {
    private int consultationForm;
    private int inUsed;
    private String itemFeePrice;

    public int getConsultationForm() {
        return consultationForm;
    }

    public void setConsultationForm(int consultationForm) {
        this.consultationForm = consultationForm;
    }

    public int getInUsed() {
        return inUsed;
    }

    public void setInUsed(int inUsed) {
        this.inUsed = inUsed;
    }

    public String getItemFeePrice() {
        return itemFeePrice;
    }

    public void setItemFeePrice(String itemFeePrice) {
        this.itemFeePrice = itemFeePrice;
    }
}
