/*
 * Two code generation modes, each carrying a fixed integer code that encode returns.
 */
package com.miremex.codegen;

public enum GenerationMode {

  MODE_DEVELOPMENT(0),
  MODE_BUILD(1);

  private final int code;

  GenerationMode(int code) {
    this.code = code;
  }

  public int encode() {
    return code;
  }

}
