/*
 * Groups search results into address-book entries, contact groups and contacts, each as a list.
 */
package com.mitezo.entity;

import java.util.List;

/**
 * 搜索结果bean
 */
public class SearchResult {

    public List<AddressBookMessage> addressBookMessage; //通讯录(赋值group属性则是部门)
    public List<GroupContact> contactsGroup; //群组
    public List<Contact> contacts; //公众号
}
