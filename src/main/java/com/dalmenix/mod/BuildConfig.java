package com.dalmenix.mod;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
