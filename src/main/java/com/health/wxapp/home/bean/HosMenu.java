/*
 * Holds a long id that defaults to 0 and a menuName string.
 */
package com.health.wxapp.home.bean;

public class HosMenu {
    private long id;
    private String menuName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
