package com.drabedex.android.poetry;

/**
 * 这个类在编译时自动生成Build，不要修改
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
