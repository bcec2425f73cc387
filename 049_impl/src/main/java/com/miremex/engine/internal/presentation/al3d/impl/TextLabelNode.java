/*
 * Renders multi-line text as a Text2D geometry inside a Shape3D under the transform group.
 * setLabel and setFont only record the lines, justification and font metrics and set dirty flags.
 * The Text2D itself changes in updateNodeBoundsChanges when its callback arrives, and the flags
 * make each change apply once. Every transform apply shifts the translation by the baseline offset
 * and then restores it.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.regex.Matcher;

import org.j3d.aviatrix3d.Shape3D;
import org.j3d.geom.CharacterCreator;
import org.j3d.renderer.aviatrix3d.geom.Text2D;

class TextLabelNode extends DynamicGeometryNode
{ 
  private Shape3D shape = new Shape3D();
  private Text2D text;
  private String[] lines = new String[1];
  private int lineCount;
  private int justification;
  private boolean contentDirty;
  
  private CharacterCreator charCreator;
  private float lineHeight, spacing;
  private boolean fontDirty;
  private float baselineOffset;
  
  TextLabelNode()
  {
    text = new Text2D();
    justification = (int) text.getHorizontalJustification();
    
    // The appearance is copied from shapeNode when one exists, and copied again whenever
    // updateNodeDataChanges is called for the shape.
    if (shapeNode != null) shape.setAppearance(shapeNode.getAppearance());
    shape.setGeometry(text);
    transformGroup.addChild(shape);
  }
  
  @Override void rebuildMesh() { if (shape != null) notifyNodeChanged(shape); }
  
  void setLabel(com.miremex.engine.internal.data.TextData label)
  {
    // A null or empty text leaves lineCount at 0, so setText receives no lines.
    lineCount = 0;
    if (label.text != null && label.text.length() > 0)
    {
      String text = label.text;
      // count lines
      int lineCount = 1;
      Matcher matcher = com.miremex.engine.internal.EngineUtils.newlinePattern.matcher(text);
      while (matcher.find()) ++lineCount;
      
      // The array only grows. Entries left over past lineCount are ignored, because setText
      // receives the count.
      if (lines == null || lines.length < lineCount)
      {
        lines = new String[lineCount];
      }
      // split into lines
      if (lineCount > 1)
      {
        matcher.reset();
        lineCount = 0;
        int start = 0;
        while (matcher.find())
        {
          lines[lineCount++] = text.substring(start, matcher.start());
          start = matcher.end();
        }
        // A trailing match adds no empty line, so text ending in a separator yields one line fewer
        // than counted.
        if (start < text.length()) lines[lineCount++] = text.substring(start);
      }
      else  // single line case
      {
        lines[0] = text;
      }
      this.lineCount = lineCount;
    }
    
    // Text2D horizontal justification codes
    switch (label.alignment)
    {
    case ALIGNMENT_LEFT:
      justification = 0;
      break;      
    case ALIGNMENT_CENTER:
      justification = 2;
      break;
    case ALIGNMENT_RIGHT:
      justification = 3;
      break;
    // Any other alignment keeps the previous justification.
    default:
      break;
    }
    
    // Only marks the content; the Text2D is updated in the bounds callback.
    contentDirty = true;
    notifyGeometryChanged(text);
  }
  
  void setFont(com.miremex.engine.internal.data.FontData font)
  {
    // A null font, or one with size 0 or less, falls back to the default font.
    Font selectedFont = 
        font.font == null || font.font.getSize() <= 0
        ? com.miremex.engine.internal.presentation.LineArrowGeometry.defaultFont() : font.font;
    charCreator = new CharacterCreator(selectedFont, font.flatness);
    FontRenderContext rc = charCreator.getFontRenderContext();
    LineMetrics lm = selectedFont.getLineMetrics("A", rc);
    lineHeight = lm.getHeight(); 
    // Metrics come from the letter A. Height 12 with ascent 9 gives spacing 1.33 and
    // baselineOffset 3.
    spacing = lineHeight / lm.getAscent();
    baselineOffset = lineHeight - lm.getAscent();
    
    fontDirty = true;
    notifyGeometryChanged(text);
    notifyNodeChanged(transformGroup);
  }

  @Override void applyCurrentTransform()
  {
    // handle baseline offset
    float x = transform.m03, y = transform.m13;
    // Moves the translation by baselineOffset along the Y column of the transform, so an unrotated
    // transform gains 3 in y. The original translation is restored after the superclass applies
    // it.
    transform.m03 += baselineOffset * transform.m01;
    transform.m13 += baselineOffset * transform.m11;
    super.applyCurrentTransform();
    transform.m03 = x;
    transform.m13 = y;
  }
  
  @Override
  public void updateNodeDataChanges(Object src)
  {
    if (src == shape && shapeNode != null) shape.setAppearance(shapeNode.getAppearance());    
    super.updateNodeDataChanges(src);
  }
  
  @Override
  public void updateNodeBoundsChanges(Object src)
  {
    if (src == text)
    {
      // Font settings go to the Text2D before the text, and each is applied once per change
      // because its dirty flag is then cleared.
      if (fontDirty)
      {
        text.setCharacterCreator(charCreator);
        text.setSize(lineHeight);
        text.setSpacing(spacing);
        fontDirty = false;
      }
      
      if (contentDirty)
      {
        text.setHorizontalJustification(justification);
        text.setText(lines, lineCount);
        contentDirty = false;
      }
    }
    
    super.updateNodeBoundsChanges(src);
  }
}
