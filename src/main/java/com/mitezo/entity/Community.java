/*
 * Community choice entry whose fields follow the JSON sample below.
 */
package com.mitezo.entity;

public class Community extends ChoiceBase {
    /**
     * {"code":"71fa4adf-88ee-4242-847e-f998f042fc7d",
     * "id":4848956,"createDateTime":"0001-01-01T00:00:00",
     * "name":"店湾社区",
     * "province":"山西省"
     * "city":"长治省"
     * "region":"沁县",
     * }
     */
    public String id;
    public String code;
    public String createDateTime;
    public String name;
    public String province;
    public String city;
    public String region;

    /**
     * Copies name into the inherited item so it can be shown in a choice list.
     */
    public void init() {
        item = name;
    }

}
