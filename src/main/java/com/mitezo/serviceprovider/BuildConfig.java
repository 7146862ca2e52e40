package com.mitezo.serviceprovider;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
