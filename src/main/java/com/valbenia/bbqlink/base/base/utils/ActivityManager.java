package com.valbenia.bbqlink.base.base.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open screens, oldest first; BaseActivity adds and removes each one.
 */
public class ActivityManager {

  private static final ActivityManager INSTANCE = new ActivityManager();
  private final Stack<Activity> activityStack = new Stack<>();

  private ActivityManager() {
  }

  public static ActivityManager getAppManager() {
    return INSTANCE;
  }

  public void addActivity(Activity activity) {
    activityStack.add(activity);
  }

  public void removeActivity(Activity activity) {
    activityStack.remove(activity);
  }

  /** Finishes the top {@code count} screens. */
  public void finishActivityCount(int count) {
    for (int i = activityStack.size() - 1; i >= 0 && count > 0; i--, count--) {
      activityStack.get(i).finish();
    }
  }

  /** Finishes every screen above the newest one of class {@code cls}; none when it is not open. */
  public void finishUntilActivity(Class<?> cls) {
    for (int i = activityStack.size() - 1; i >= 0; i--) {
      if (activityStack.get(i).getClass().equals(cls)) {
        for (int j = activityStack.size() - 1; j > i; j--) {
          activityStack.get(j).finish();
        }
        return;
      }
    }
  }

  public boolean hasActivity(Class<?> cls) {
    for (Activity activity : activityStack) {
      if (activity.getClass().equals(cls)) {
        return true;
      }
    }
    return false;
  }

  public boolean isTopActivity(Class<?> cls) {
    return !activityStack.isEmpty() && activityStack.lastElement().getClass().equals(cls);
  }
}
