package com.nortavel.game.revealgame;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nortavel.game.revealgame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.7.4";
  public static final String add_mob_api_id = "YOUR_ADMOB_APP_ID";
  public static final String ip = "203.0.113.9";
  public static final String port = "8888";
  public static final String social_photo = "http://203.0.113.9/fb.png";
  public static final boolean LOG = Boolean.parseBoolean("false");
}
