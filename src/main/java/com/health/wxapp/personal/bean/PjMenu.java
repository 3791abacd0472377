package com.health.wxapp.personal.bean;

/** A category of add-on projects (心脑血管检查, 骨密度检查, …). */
public class PjMenu {
    private String name;
    private long id;

    public PjMenu(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }
    public long getId() { return id; }
}
