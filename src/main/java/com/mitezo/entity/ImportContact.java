/*
 * Imported contact holding name and mp; the full constructor feeds the name to setSortLetters.
 */
package com.mitezo.entity;

import com.like.sortlist.BaseSort;

public class ImportContact extends BaseSort{
	
	public String name;
	public String mp;
	
	public ImportContact() {}
	
	public ImportContact(String name, String mp) {
		this.name = name;
		this.mp = mp;
		setSortLetters(name);
	}

}
