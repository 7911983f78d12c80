/*
 * Callbacks for JSON error reporting: the input, each message with its character index, then end.
 */
package com.drabedex.android.poetry.internal.util.json;

public interface JSONErrorListener {
  public void start(String input);

  public void error(String message, int indexOfError);

  public void end();
}
