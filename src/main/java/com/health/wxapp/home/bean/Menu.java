/*
 * Plain holder of four strings for one menu entry (an icon value, a department name, dictType and
 * details), each read and written only through its own getter and setter. Because it implements
 * IData, it can sit in the List<IData> item lists that the delegates' isForViewType methods check.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class Menu implements IData {
    private String departmenticon;
    private String deptName;
    private String dictType;
    private String deptDetails;

    public String getDepartmenticon() {
        return departmenticon;
    }

    public void setDepartmenticon(String departmenticon) {
        this.departmenticon = departmenticon;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDeptDetails() {
        return deptDetails;
    }

    public void setDeptDetails(String deptDetails) {
        this.deptDetails = deptDetails;
    }
}
