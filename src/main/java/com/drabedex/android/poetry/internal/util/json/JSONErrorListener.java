package com.drabedex.android.poetry.internal.util.json;

/**
 * Callback contract: start, then zero or more error reports, then end.
 */
public abstract interface JSONErrorListener {
  public abstract void start(String paramString);

  public abstract void error(String paramString, int paramInt);

  public abstract void end();
}
