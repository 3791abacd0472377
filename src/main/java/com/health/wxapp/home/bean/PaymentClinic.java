/*
 * Holds one clinic payment entry: amounts as doubles (amt, cfje), order identifiers (orderNum,
 * orderNumber, payId), status numbers (orderStart, reipsStatus), several string fields, and a list
 * of ListBean line items, each a name with a unitPrice. Every field is private and reached only
 * through its getter and setter. Nothing is computed or checked, so list stays null until setList
 * is called. A boolean check carries a per-entry flag alongside the data.
 */
package com.health.wxapp.home.bean;

import java.util.List;

public class PaymentClinic {
    private String technologyId;
    /**
     * Amounts are doubles, so a sum of several entries can carry binary rounding error; for
     * example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double amt;
    private String orderNum;
    private int orderStart;
    private List<ListBean> list;
    private double cfje;
    private String sjh;
    private String checkTypeName;
    private String sfrq;
    private int reipsStatus;
    private String payId;
    /**
     * A boxed Long, so unlike the int and double fields it is null when never set; unboxing it
     * into a long then throws NullPointerException.
     */
    private Long reipsId;
    private String orderNumber;
    private boolean check;

    public String getTechnologyId() {
        return technologyId;
    }

    public void setTechnologyId(String technologyId) {
        this.technologyId = technologyId;
    }

    public double getAmt() {
        return amt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderStart() {
        return orderStart;
    }

    public void setOrderStart(int orderStart) {
        this.orderStart = orderStart;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public double getCfje() {
        return cfje;
    }

    public void setCfje(double cfje) {
        this.cfje = cfje;
    }

    public String getSjh() {
        return sjh;
    }

    public void setSjh(String sjh) {
        this.sjh = sjh;
    }

    public String getCheckTypeName() {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        this.checkTypeName = checkTypeName;
    }

    public String getSfrq() {
        return sfrq;
    }

    public void setSfrq(String sfrq) {
        this.sfrq = sfrq;
    }

    public int getReipsStatus() {
        return reipsStatus;
    }

    public void setReipsStatus(int reipsStatus) {
        this.reipsStatus = reipsStatus;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public Long getReipsId() {
        return reipsId;
    }

    public void setReipsId(Long reipsId) {
        this.reipsId = reipsId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * The getter is named getCheck rather than isCheck, and the field starts false on every new
     * object.
     */
    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Static nested, so items can be built with new PaymentClinic.ListBean() without an outer
     * instance.
     */
    public static class ListBean {
        private String name;
        private double unitPrice;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }
    }
}
