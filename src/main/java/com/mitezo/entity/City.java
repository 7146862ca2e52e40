package com.mitezo.entity;

public class City extends ChoiceBase {
    /**
     * "ID": "b7f10c2a-46a6-4782-93cb-3c8f7338fb65",
     * "CityCode": "140200",
     * "CityName": "大同市",
     * "SpellName": "DTS",
     * "ProvinceCode": "140",
     * "IsHot": "T"
     */

    public String id;
    public String cityCode;
    public String cityName;
    public String spellName;
    public String provinceCode;
    public String isHot;

    public City() {
    }

    /**
     * Call after cityName is filled; copies it into item for display.
     */
    public void init(){
        item = cityName;
    }

}
