/*
 * Result of a message delete request: error code, error message and data.
 */
package com.mitezo.entity;

public class MessageDelete {
	public int errcode;
	public String errmsg;
	public String data;

}
