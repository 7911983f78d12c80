/*
 * On end, prints the inherited buffer's text to standard output without a trailing newline.
 */
package com.drabedex.android.poetry.internal.util.json;

public class StdoutStreamErrorListener extends BufferErrorListener {
  public void end() {
    System.out.print(this.buffer.toString());
  }
}
