/*
 * Holds one saved receiver address with getters only, so its fields are filled from outside. It is
 * Serializable, so it can be put into a Bundle or Intent extra.
 */
package com.health.wxapp.personal.bean;

import java.io.Serializable;

/** 邮寄地址: a receiver address of the user; status 1 marks the default one. */
public class Address implements Serializable {
    private Long id;
    private String name;
    private String phoneNumber;
    private String detail;
    /**
     * An int code, so an address with no value reads as 0, which is not the default one.
     */
    private int status;
    /**
     * Region ids kept alongside the province, city and area names below; each id pairs with the
     * name of the same level.
     */
    private String provinceId;
    private String cityId;
    private String areaId;
    private String province;
    private String city;
    private String area;

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getDetail() { return detail; }
    public int getStatus() { return status; }
    public String getProvinceId() { return provinceId; }
    public String getCityId() { return cityId; }
    public String getAreaId() { return areaId; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getArea() { return area; }
}
