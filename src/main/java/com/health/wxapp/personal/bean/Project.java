package com.health.wxapp.personal.bean;

/** An add-on project of a package item, in the category menuId. */
public class Project {
    private long id;
    private long menuId;
    private String name;
    private String price;

    public long getId() { return id; }
    public long getMenuId() { return menuId; }
    public String getName() { return name; }
    public String getPrice() { return price; }
}
