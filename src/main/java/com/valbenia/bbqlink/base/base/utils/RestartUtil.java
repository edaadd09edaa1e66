package com.valbenia.bbqlink.base.base.utils;

/**
 * Holds the app's start status; SplashActivity sets 2 when the app starts through it.
 */
public class RestartUtil {

  private static final RestartUtil INSTANCE = new RestartUtil();
  private int appStatus;

  public static RestartUtil getInstance() {
    return INSTANCE;
  }

  public void setAppStatus(int appStatus) {
    this.appStatus = appStatus;
  }
}
