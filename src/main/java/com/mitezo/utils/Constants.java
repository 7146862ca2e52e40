/*
 * Declares a class that has no fields and no methods.
 */
package com.mitezo.utils;

public class Constants {
}
