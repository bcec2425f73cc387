/*
 * Writes the same text for every element; getText lets other code embed that text directly, as the
 * statechart constants do with the static-element annotation.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class FixedText implements CodeWriter<Object> {

  private final String text;

  public FixedText(String text) {
    this.text = text;
  }

  @Override
  public void write(Object elem, StringBuilder out, CodeWriter<OMAbstractModelElement> unknownElementHandler) {
    out.append(text);
  }

  public String getText() {
    return this.text;
  }
}
