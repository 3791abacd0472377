/*
 * Holds one payment record as shown to the user: the member and doctor names, departments, the
 * order number, the creation time as a string, the total amt, and a list of ListBean items, each a
 * name with its own amt. No code here ties the total to the items. The getters return whatever was
 * set, and the list is null until setList is called.
 */
package com.health.wxapp.home.bean;

import java.util.List;

public class PaymentRecord {
    private String memberName;
    private double amt;
    private String orderNum;
    private String doctorName;
    private String departments;
    private String createTime;
    private List<ListBean> list;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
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

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested type, distinct from PaymentClinic.ListBean: it carries amt where that one has
     * unitPrice, so the two cannot be used in place of each other.
     */
    public static class ListBean {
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
}
