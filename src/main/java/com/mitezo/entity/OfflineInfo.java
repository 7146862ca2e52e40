/*
 * Holds a type, a message text and a numeric timestamp.
 */
package com.mitezo.entity;

public class OfflineInfo {
	public String type;
	public String msg;
	public long timestamp;
}
