package com.health.wxapp.personal.bean;

/**
 * 就诊人 (a patient the user may book or pay for), as the member lists and findMemberById return it.
 */
public class Members {
    private Long id;
    private String name;
    private int gender;
    private int age;
    private String birth;
    private String idcard;
    private String cardType;
    private String telephone;
    private String nationality;
    private int idefault;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String idcardAddress;

    public Long getId() { return id; }
    public String getName() { return name; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getBirth() { return birth; }
    public String getIdcard() { return idcard; }
    public String getCardType() { return cardType; }
    public String getTelephone() { return telephone; }
    public String getNationality() { return nationality; }
    public int getIdefault() { return idefault; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getDistrictName() { return districtName; }
    public String getIdcardAddress() { return idcardAddress; }
}
