/*
 * Carries a chosen region as paired ids and names for province, city and district, plus an int
 * type. Unlike the other beans it has setters, so a screen can fill it field by field before
 * passing it on. It is Serializable, so it can travel in an Intent extra.
 */
package com.health.wxapp.personal.bean;

import java.io.Serializable;

/** The region picked in ProvinceCityActivity (ids and names of province, city and district), handed back as "data". */
public class CityHospital implements Serializable {
    /**
     * Each level keeps its id here and its display name in the matching …Name field; the setters
     * for the two are independent, so both must be set.
     */
    private String province;
    private String provinceName;
    private String city;
    private String cityName;
    private String area;
    private String areaName;
    private int type;

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
