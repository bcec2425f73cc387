/*
 * Keeps windows inside the usable screen area and sets a client property on certain sliders.
 * fitToScreen first shrinks a window to the screen size minus the toolkit's insets, plus any extra
 * insets given. It then moves the window so it starts no further left or up than those insets and
 * ends no further right or down. The slider method inspects the slider's UI object through
 * reflection and marks the slider only under the conditions its own doc lists.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;

import javax.swing.JSlider;

public final class WindowFitter {
   private WindowFitter() {}

   /**
    * Checks if a window exceeds the screen size (minus screen insets)
    * and fits its size and location to it if needed.
    *
    * @param window the window to be checked and fitted
    * @return true if window was resized, otherwise false.
    */
   public static boolean fitToScreen(final Window window) {
      // Same as the two-argument form with no extra insets.
      return fitToScreen(window, null);
   }

   public static boolean fitToScreen(final Window window, final Insets additionalScreenInsets) {
      // With no screen to fit to, the window is left untouched and false is returned.
      if (GraphicsEnvironment.isHeadless()) return false;
      final Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      final Insets screenInsets = window.getToolkit().getScreenInsets(window.getGraphicsConfiguration());

      // Extra insets are added to the toolkit's insets, shrinking the usable area further on each
      // side.
      if (additionalScreenInsets != null) {
         screenInsets.bottom += additionalScreenInsets.bottom;
         screenInsets.left += additionalScreenInsets.left;
         screenInsets.right += additionalScreenInsets.right;
         screenInsets.top += additionalScreenInsets.top;
      }

      boolean unchangedSize = true;
      Dimension maxSize = (Dimension) maxScreenSize.clone();

      maxSize.width = maxSize.width - (screenInsets.left + screenInsets.right);
      maxSize.height = maxSize.height - (screenInsets.top + screenInsets.bottom);

      // A side is kept only when it is strictly smaller than the available space. A window exactly
      // as wide or tall as the area is also set to the area size and counts as resized, so true is
      // returned.
      if (maxSize.width > window.getWidth()) {
         maxSize.width = window.getWidth();
      } else {
         unchangedSize = false;
      }
      if (maxSize.height > window.getHeight()) {
         maxSize.height = window.getHeight();
      } else {
         unchangedSize = false;
      }

      if (!unchangedSize) {
         window.setSize(maxSize);
      }

      // From here maxSize holds the window's final size, which the position checks use.
      int dx = 0, dy = 0;
      Point location = window.getLocation();

      // check is the right edge of the usable area. E.g. on a 1920-pixel screen with no insets, an
      // 800-pixel window at x 1500 would end at 2300, so x becomes 1120 and dx becomes -380.
      int check = maxScreenSize.width - screenInsets.right;
      if (location.x < screenInsets.left) {
         dx = screenInsets.left - location.x;
         location.x = screenInsets.left;
      } else if (location.x + maxSize.width > check) {
         dx = Math.min(0, check - maxSize.width - location.x);
         location.x = check - maxSize.width;
      }

      check = maxScreenSize.height - screenInsets.bottom;
      if (location.y < screenInsets.top) {
         dy = screenInsets.top - location.y;
         location.y = screenInsets.top;
      } else if (location.y + maxSize.height > check) {
         dy = Math.min(0, check - maxSize.height - location.y);
         location.y = check - maxSize.height;
      }

      // dx and dy only tell whether the location changed; the window is moved only then.
      if (dx != 0 || dy != 0) {
         window.setLocation(location);
      }

      // The result reports resizing only, not moving.
      return !unchangedSize;
   }


   /**
    * Acts only when the vendor code is vendorCodeA, os.version is 6.0 or 6.1, and the slider UI class matches.
    * The client property is set when the reflected width is at most 6 px, or when the reflection
    * fails, since change stays true.
    */
   public static void applyWindowsSliderFix(JSlider slider) {
      if (EngineUtils.getVendorCode() != EngineUtils.vendorCodeA) {
         return;
      }
      if (!String.valueOf("6.0").equals(System.getProperty("os.version"))
          && !String.valueOf("6.1").equals(System.getProperty("os.version"))) {
         return;
      }
      if (!slider.getUI().getClass().getCanonicalName().equals(new EncodedString(new long[]{-9055999019312899558L,
            1285446194713757505L, -526015322612274476L, -125969094045753096L, -6391030924135076545L,
            3784364462905925486L, 6477378123631438716L}).toString())) {
         return;
      }
      boolean change = true;
      try {
         // getDeclaredMethod finds only a no-argument method declared on the UI class itself, not
         // an inherited one.
         Method m = slider.getUI().getClass().getDeclaredMethod(new EncodedString(new long[]{-897200733077760265L,
               -6875121097400939089L, 7524369130534895780L}).toString());
         m.setAccessible(true);

         try {
            // Called on the slider's current UI object; the width of the returned Dimension
            // decides.
            Dimension d = (Dimension) m.invoke(slider.getUI());
            change = d.width <= 6;
         } finally {
            // Access is switched back off even when the call throws.
            m.setAccessible(false);
         }
      } catch (Throwable tt) {
         // Catching Throwable also covers a ClassCastException from a non-Dimension result; the
         // error is only logged.
         EngineUtils.logError(tt);
      }
      if (change) {
         slider.putClientProperty(new EncodedString(new long[]{1806896107792807860L, 5131867427830796680L,
               -7806768633366665826L, -1091076609887120651L, 9195279531774725219L}).toString(), Boolean.TRUE);
      }
   }
}
