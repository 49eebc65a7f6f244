package com.eldero.youyu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission name, prefixed with the app package name.
     */
    public static final String JPUSH_MESSAGE="com.eldero.youyu.permission.JPUSH_MESSAGE";
  }
}
