/*
 * Holds named groups of paths and draws the requested ones fitted into a target size. draw scales
 * the base extent uniformly, shifts by the origin, and paints each requested name in order. Each
 * group is painted in one shared color or in its own per-path colors, which can be replaced by
 * contrasting colors.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.UiMessages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

public class VectorShapes {

  private final Map<String, ShapePath> shapesByName;

  private final double originX;
  private final double originY;
  private final double baseWidth;
  private final double baseHeight;
  
  
  public VectorShapes( Iterable<ShapePath> drawings, double x, double y, double w, double h ){

    originX = x;
    originY = y;
    baseWidth = w;
    baseHeight = h;
    
    this.shapesByName = new HashMap<String, ShapePath>();
    
    for( ShapePath sp : drawings ){
      // A name that appears twice is rejected, so each name maps to exactly one group.
      if( null != shapesByName.put( sp.name, sp )){
          throw new RuntimeException( String.format( UiMessages.duplicateShapeName, sp.name ) );
      }
    }
  }

  public void draw( Graphics2D g2, int width, int height, String[] persp, boolean[] enabled, Color[] colors, int colorMode ){
    
    // A NaN origin makes draw paint nothing and leave g2 untouched.
    if( Double.isNaN(originX) ) {
      return;
    }
    
    Color oldCol = g2.getColor();
    // A uniform scale keeps the aspect ratio: a 200x100 target with a 50x50 base gives min(4, 2) =
    // 2.
    double scale = Math.min( width / baseWidth, height / baseHeight);
    g2.scale( scale, scale );
    g2.translate( -originX, -originY );
    // A width of 1/scale keeps outlines about one device pixel wide after scaling.
    g2.setStroke( new BasicStroke( 1.f / (float)scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.f ) );
    
    Color sharedColor;
    for( int i = 0; i < persp.length; ++i ){
      sharedColor = colors[i];
      // A group is skipped when disabled or when its shared color is fully transparent; a null
      // enabled array enables all, but colors must have at least persp.length entries.
      if( ( null == enabled || enabled[i] ) && (sharedColor == null || sharedColor.getAlpha() != 0)) {
        ShapePath sp = shapesByName.get( persp[i] );
        if( null != sp ) {
            sp.paint( g2, sharedColor, colorMode );
        }
      }
    }
    // Undoes the translate and then the scale, in reverse order of applying them.
    g2.translate( originX, originY );
    scale = 1. / scale;
    g2.scale( scale, scale );

    g2.setColor( oldCol );
  }

  private static Color contrastingColor( final Color color ) {
    final int r = color.getRed();
    final int g = color.getGreen();
    final int b = color.getBlue();
    // Standard luma weights. For grey (100,100,100), lum is 100 and m is 1.55, which gives
    // (155,155,155); white gives m = 0, which is black.
    final float lum = 0.299f * r + 0.587f * g + 0.114f * b;
    if( lum == 0.0f ) {
      return Color.WHITE; // black
    }
    final float m = Math.max( 0.0f, ( 255.0f - lum ) / lum );
    return new Color( clampToByte( r * m ), clampToByte( g * m ), clampToByte( b * m ) );
  }

  private static int clampToByte( final float comp ) {
    // m is never negative, so this only caps at 255 and rounds to the nearest integer.
    return (int)( Math.min( 255.0f, comp ) + 0.5f );
  }

  public static class ShapePath{
    
    final private String name;
    final private boolean[] filled;
    final private GeneralPath[] paths;
    final private Color[] colors;

    public ShapePath( String name, GeneralPath[] paths, Color[] colors, boolean[] filled ){
      super();
      this.name = name;
      this.colors = colors;
      this.filled = filled;
      this.paths = paths;
    }

    /**
     * A non-null sharedColor is used for every path. Otherwise each path's own color is applied
     * only when it differs by reference from the previous one, and bit 0 of colorMode swaps in the
     * contrasting color.
     */
    public void paint( Graphics2D g2, Color sharedColor, int colorMode ){
      Color prevColor = null;
      if( sharedColor != null ) {
        g2.setColor( sharedColor );
      }

      final boolean useContrastingColor = ( colorMode & 1 ) == 1;
      for( int i = 0; i < paths.length; ++i ){
        if(sharedColor == null && colors[i] != prevColor) {
          prevColor = colors[i];
          g2.setColor( useContrastingColor ? contrastingColor( prevColor ) : prevColor );
        }

        if( filled[i] ){
          g2.fill( paths[i] );
        }
        else{
          g2.draw( paths[i] );
        }
      }
      
    }
  }
}
