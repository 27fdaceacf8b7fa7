package io.dravoza.dna.core;

/**
 * Build constants of the SDK module (as the Android build generates them).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.dravoza.dna.core";
  public static final String BUILD_TYPE = "release";
}
