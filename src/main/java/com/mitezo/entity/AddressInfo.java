package com.mitezo.entity;

/**
 * A region chosen in AddressChoiceActivity; community is null when none was chosen.
 */
public class AddressInfo {

    public Province province;
    public City city;
    public Area area;
    public Community community;

    public AddressInfo(Province province, City city, Area area) {
        this.province = province;
        this.city = city;
        this.area = area;
    }

    public AddressInfo(Province province, City city, Area area, Community community) {
        this(province, city, area);
        this.community = community;
    }
}
