/*
 * Holds named vector shapes with a reference frame and paints a chosen subset onto a Graphics2D.
 * The constructor indexes the entries by name, and the collection's draw then looks each requested
 * name up and hands it to that entry's own draw. Entries are drawn in the caller's array order,
 * each in its own color or in its stored per-path colors. contrastingColor supplies the
 * alternative per-path colors when bit 1 of the draw mode is set.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.ErrorMessages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

public class ShapeCollection
{
  public final Map<String, ShapeEntry> shapesByName;
  public final double refWidth;
  public final double refHeight;
  public final double offsetX;
  public final double offsetY;

  public ShapeCollection(Iterable<ShapeEntry> entries, double offsetX, double offsetY, double refWidth, double refHeight)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.refWidth = refWidth;
    this.refHeight = refHeight;

    shapesByName = new HashMap<>();

    for( ShapeEntry entry : entries )
    {
      // put returns the entry it replaced, so a second entry with the same name fails the whole
      // construction instead of silently hiding the first.
      if(shapesByName.put(entry.name, entry) != null)
      {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DUPLICATE_SHAPE_NAME, entry.name));
      }
    }
  }

  @Deprecated
  public void draw(final Graphics2D g2, final int width, final int height, final String[] names,
                   final boolean[] visibleFlags, final Color[] colors,
                   final int drawMode) {
    // A NaN offset skips drawing entirely and leaves the graphics state untouched.
    if(Double.isNaN(offsetX)){
      return;
    }
    final Color oldColor = g2.getColor();
    // Uniform fit that keeps the aspect ratio: for a 400x300 target and a 200x100 reference,
    // min(2, 3) gives 2.
    final double scale = Math.min(width / refWidth, height / refHeight);
    g2.scale(scale, scale);
    g2.translate(-offsetX, -offsetY);
    // The stroke width is divided by the scale so that outlines stay about one device pixel wide
    // at any zoom.
    g2.setStroke(new java.awt.BasicStroke(1f / (float)scale,
                                          java.awt.BasicStroke.CAP_BUTT,
                                          java.awt.BasicStroke.JOIN_MITER,
                                          4.0f));
    // names, colors and visibleFlags are parallel arrays indexed by i, and a null visibleFlags
    // means every name is shown.
    for(int i = 0; i < names.length; ++i) {
      final Color c = colors[i];
      if (visibleFlags == null || visibleFlags[i])
      {
        // A fully transparent color skips the entry, while a null color lets the entry use its own
        // per-path colors.
        if (c != null && c.getAlpha() == 0)
        {
          continue;
        }
        ShapeEntry e = shapesByName.get(names[i]);
        if(e != null) {
          e.draw(g2, c, drawMode);
        }
      }
    }
    // Undoes the translate and the scale in reverse order so the caller's transform is restored.
    g2.translate(offsetX, offsetY);
    g2.scale(1.0/scale, 1.0/scale);
    g2.setColor(oldColor);
  }

  public static class ShapeEntry
  {
    public final String name;
    public final Color color;
    public final GeneralPath[] paths;
    public final Color[] pathColors;
    public final boolean[] filled;

    public ShapeEntry(String name, Color color, GeneralPath[] paths, Color[] pathColors, boolean[] filled)
    {
      this.name = name;
      this.color = color;
      this.pathColors = pathColors;
      this.filled = filled;
      this.paths = paths;
    }

    @Deprecated
    public void draw(final Graphics2D g2, final Color c, final int drawMode) 
    {
      if (c != null) {
        g2.setColor(c);
      }
      Color prev = null;
      // Bit 1 of drawMode switches the per-path colors to their contrasting versions.
      boolean contr = (drawMode & 1) == 1;
      for(int i = 0; i < paths.length; i++){
        // prev remembers the last per-path color so setColor runs only when the reference changes
        // between consecutive paths.
        if(c == null && pathColors[i] != prev){
          prev = pathColors[i];
          g2.setColor(contr? ShapeCollection.contrastingColor(prev) : prev);
        }
        if(filled[i]){
          g2.fill(paths[i]);
        } else {
          g2.draw(paths[i]);
        }
      }
    }
  }

	// Scales the color so that its luma becomes 255 minus the luma of the base color
	public static Color contrastingColor(Color base){
	  
	  int r = base.getRed();
    int g = base.getGreen();
    int b = base.getBlue();

    float y = r * 0.299f + g * 0.587f + b * 0.114f;

    if (y == 0) return Color.WHITE;  // pure black -> pure white (cant iterate).

    // brightness scaling coefficient
    float k = Math.max(0, (255 - y)/y);

    // For example, gray (100,100,100) has luma of about 100, so k is about 1.55 and each channel
    // becomes 155.
    return new Color(roundClamp(r * k), roundClamp(g * k), roundClamp(b * k));
	}
	private static int roundClamp(float v){
	  // Caps at 255, then adds 0.5 and truncates, which rounds non-negative values.
	  return (int)(Math.min(255, v) + 0.5f);
	}

}
