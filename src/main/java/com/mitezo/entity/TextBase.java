package com.mitezo.entity;

/**
 * id,name实体类
 */
public class TextBase {

	/**
	 * Base for id/name beans such as TeamMember; id is numeric.
	 */
	public int id;
	public String name;
	
	/**
	 * Fills id and name from the subclass's own fields, once they are set.
	 */
	public void init() {
	}

}
