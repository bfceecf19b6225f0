package com.bratelor.fyp.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
