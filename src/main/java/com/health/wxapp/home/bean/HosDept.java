/*
 * Holds a primitive long deptId that reads 0 when unset, plus deptName and orgName strings stored
 * as given.
 */
package com.health.wxapp.home.bean;

public class HosDept {
    private long deptId;
    private String deptName;
    private String orgName;

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
