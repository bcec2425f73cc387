/*
 * Static helpers for windows: keeping a window within the usable screen area, and a conditional
 * client-property tweak for sliders.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;

import javax.swing.JSlider;

public final class WindowUtils {
  
  private WindowUtils(){
    
  }
  
  public static boolean fitToScreen( Window wnd ){
    return fitToScreen( wnd, null );
  }
  
  /**
   * Shrinks the window to the screen size minus the screen insets and any extra insets, then moves
   * it inside that area. It returns true only when the size was changed, not when only the
   * location was.
   */
  public static boolean fitToScreen( Window wnd, Insets addIns ){
    if( GraphicsEnvironment.isHeadless() ) {
      return false;
    }
    
    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    Insets scIns = wnd.getToolkit().getScreenInsets( wnd.getGraphicsConfiguration() );
    
    if( null != addIns ){
      scIns.bottom += addIns.bottom;
      scIns.left += addIns.left;
      scIns.right += addIns.right;
      scIns.top += addIns.top;
    }
    
    boolean bSizeChanged = false;

    // Cloned so that scrSize keeps the full screen size for the right and bottom limits below.
    Dimension scrDimension = (Dimension)scrSize.clone();
    scrDimension.width  -= ( scIns.left + scIns.right  );
    scrDimension.height -= ( scIns.top  + scIns.bottom );
  
    // A window exactly as wide as the usable area still counts as changed. With 1200 usable, a
    // 1300-wide window becomes 1200, while an 800-wide one keeps its width.
    if( scrDimension.width > wnd.getWidth() ){
      scrDimension.width = wnd.getWidth(); 
    }
    else{
      bSizeChanged = true;
    }

    if( scrDimension.height > wnd.getHeight() ){
      scrDimension.height = wnd.getHeight(); 
    }
    else{
      bSizeChanged = true;
    }

    if( bSizeChanged ){
      wnd.setSize( scrDimension );
    }
    
    boolean bLocChanged = false;
    Point loc = wnd.getLocation();
    int maxX = scrSize.width - scIns.right;
    
    if( loc.x < scIns.left ){
      loc.x = scIns.left;
      bLocChanged = true;
    }
    else if( loc.x + scrDimension.width > maxX ){
      loc.x = maxX - scrDimension.width;
      bLocChanged = true;
    }
    
    int maxY = scrSize.height - scIns.bottom;
    if( loc.y < scIns.top ){
      loc.y = scIns.top;
      bLocChanged = true;
    }
    else if( loc.y + scrDimension.height > maxY ){
      loc.y = maxY - scrDimension.height;
      bLocChanged = true;
    }
    
    if( bLocChanged ){
      wnd.setLocation( loc );
    }
    
    return bSizeChanged;
  }
  
  /**
   * Applies only when all three conditions hold. A no-argument method of the UI class, named
   * through StringLiteralCodec, is called, and the client property is set only if the returned
   * width is at most 6.
   */
  public static void applySliderWorkaround( JSlider slider ){

    // slider UI workaround, applied only on OS versions 6.0 and 6.1 with a specific slider UI class
    if( EngineUtils.getVendorCode() == EngineUtils.vendorCodeA && 
        ( "6.0".equals( System.getProperty( "os.version" ) ) ||
          "6.1".equals( System.getProperty( "os.version" ) ) ) &&
        slider.getUI().getClass().getCanonicalName().equals( new StringLiteralCodec( new long[]{ -9055999019312899558L, 1285446194713757505L, -526015322612274476L, -125969094045753096L, -6391030924135076545L, 3784364462905925486L, 6477378123631438716L }).toString() ) ){
      // Stays true if the reflective call fails, so the property is then set anyway.
      boolean bApplyWorkaround = true;
      
      try{
        Method m = slider.getUI().getClass().getDeclaredMethod( new StringLiteralCodec( new long[]{ -897200733077760265L, -6875121097400939089L, 7524369130534895780L }).toString(), new Class[ 0 ] );
        m.setAccessible( true );
        try{
        Dimension dim = (Dimension)m.invoke( slider.getUI(), new Object[ 0 ] );
        bApplyWorkaround = ( dim.width <= 6 ) ;
        }
        finally{
          // Accessibility is restored even when the invoke throws.
          m.setAccessible( false );
        }
      }
      catch( Throwable ex ){
        // ThreadDeath is rethrown; any other throwable is swallowed.
        EngineUtils.rethrowIfThreadDeath( ex );
      }
      
      if( bApplyWorkaround ){
        slider.putClientProperty( new StringLiteralCodec( new long[]{ 1806896107792807860L, 5131867427830796680L, -7806768633366665826L, -1091076609887120651L, 9195279531774725219L }).toString(), Boolean.TRUE );
      }
    }
  }
}
