/*
 * Models a three-level region tree: a province holds City entries, and each City holds Area
 * entries. Every level has a numeric id and a name. Getters return the nested lists as they are
 * stored, so walking the tree goes province, then getCityList, then getArealist.
 */
package com.health.wxapp.personal.bean;

import java.util.List;

/** A province of city2.json with its cities, each with its districts (areas). */
public class Province {
    private long id;
    private String name;
    private List<City> cityList;

    public long getId() { return id; }
    public String getName() { return name; }
    public List<City> getCityList() { return cityList; }

    /**
     * A city of the province; its name field is city, not name.
     */
    public static class City {
        private long id;
        private String city;
        /**
         * The districts of this city; null if absent.
         */
        private List<Area> arealist;

        public long getId() { return id; }
        public String getCity() { return city; }
        public List<Area> getArealist() { return arealist; }
    }

    /**
     * A district, the leaf of the tree, with only an id and a name.
     */
    public static class Area {
        private long id;
        private String area;

        public long getId() { return id; }
        public String getArea() { return area; }
    }
}
