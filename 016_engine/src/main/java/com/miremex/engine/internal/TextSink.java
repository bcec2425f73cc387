/*
 * Declares append and write overloads plus newLine; implementations define where text goes.
 */
package com.miremex.engine.internal;

public interface TextSink {

  void append(int i);
  void append(char c);
  void append(String s);
  void newLine();

  void write(int i);
  void write(String s);
}
