package com.cydaren.digiclockyweatherwidget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Ganja.Weed.Digital.Clock.KING";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comGanjaWeedDigitalClockKING";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0";
}
