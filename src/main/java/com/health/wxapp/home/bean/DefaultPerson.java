/*
 * Holds id, name, gender, age and patid with getters and setters, the same five fields that
 * Members carries. gender and age are plain ints with no range check, and id reads 0 until set.
 */
package com.health.wxapp.home.bean;

public class DefaultPerson {
    private long id;
    private String name;
    private int gender;
    private int age;
    private String patid;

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
}
