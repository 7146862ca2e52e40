/*
 * Plain holder pairing a text message with an integer code.
 */
package com.mitezo.entity;

public class CommonEvent {

    public String  msg;

    public int   what;
}
