/*
 * Pairs one address-book id with a list of group ids, matching the JSON sample below.
 */
package com.mitezo.entity;

import java.util.List;

public class Group {

    /**
     * 公共标签接口
     * {    "addressBookId": "30018927-6e2e-49b2-82a9-d616a5224e28",    "groupIds":
     * ["0370cc4b-0252-4567-9f24-7cebe6c9122b","ca9f0b3f-4f94-4a7a-ab08-6a0bb690534f"]}
     */

    public String addressBookId;
    public List<String> groupIds;
}
