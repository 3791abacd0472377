/*
 * Holds a person's identity, contact and address fields. The fields from id through patid have
 * getters and setters, matching DefaultPerson. The fields from birth onward have getters only, so
 * code holding a Members can read them but cannot change them through this class.
 */
package com.health.wxapp.home.bean;

public class Members {
    private long id;
    private String name;
    private int gender;
    private int age;
    private String patid;
    private String birth;
    private String idcard;
    private String cardType;
    private String telephone;
    private String nationality;
    /**
     * idefault is an int, not a boolean, and reads 0 when unset; this class gives no meaning to
     * its values.
     */
    private int idefault;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String idcardAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPatid() {
        return patid;
    }

    public void setPatid(String patid) {
        this.patid = patid;
    }

    /**
     * birth is a String, not a date type, and age is stored on its own, so nothing here keeps the
     * two in step.
     */
    public String getBirth() {
        return birth;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getNationality() {
        return nationality;
    }

    public int getIdefault() {
        return idefault;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getIdcardAddress() {
        return idcardAddress;
    }
}
