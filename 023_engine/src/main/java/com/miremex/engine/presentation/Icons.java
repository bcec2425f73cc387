/*
 * Loads every image for the runtime panel's toolbar, status bar, popups and inspect widgets from
 * class-path resources beside this class when an instance is built. It then derives extra inspect
 * images from the loaded ones with two static helpers: a tinted cut-out and a copy with alpha
 * halved. Only the 32 and 48 pixel frame icons wait until getFrameIcons first runs. isFrameIcon
 * reads those lazily set fields, so getFrameIcons must be called before it unless the image
 * matches frameIcon.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.EngineUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Class that holds all icons used in run-time panel.
 *
 */
class Icons {
   /**
    * getResource resolves the file name relative to this class's package. The base frame icon is
    * loaded eagerly, unlike the two larger variants below.
    */
   final ImageIcon frameIcon = new ImageIcon(getClass().getResource("frame_icon.gif")); //$NON-NLS-1$

   /**
    * Stays null until getFrameIcons first runs, then is reused on every later call.
    */
   private ImageIcon frameIcon32 = null;
   private ImageIcon frameIcon48 = null;

   final ImageIcon openIcon                  = new ImageIcon(getClass().getResource("toolbar_open.gif")); //$NON-NLS-1$
   final ImageIcon saveIcon                  = new ImageIcon(getClass().getResource("toolbar_save.gif")); //$NON-NLS-1$

   final ImageIcon openExperimentIcon        = new ImageIcon(getClass().getResource("toolbar_open_experiment.gif")); //$NON-NLS-1$
   final ImageIcon saveExperimentIcon        = new ImageIcon(getClass().getResource("toolbar_save_experiment.gif")); //$NON-NLS-1$

   final ImageIcon runIcon                   = new ImageIcon(getClass().getResource("toolbar_run.gif")); //$NON-NLS-1$
   final ImageIcon pauseIcon                 = new ImageIcon(getClass().getResource("toolbar_pause.gif")); //$NON-NLS-1$
   final ImageIcon runUntilIcon              = new ImageIcon(getClass().getResource("toolbar_run_until.gif")); //$NON-NLS-1$
   final ImageIcon pauseAtIcon               = new ImageIcon(getClass().getResource("toolbar_pause_at.gif")); //$NON-NLS-1$

   final ImageIcon runForIcon                = new ImageIcon(getClass().getResource("toolbar_run_for.gif")); //$NON-NLS-1$
   final ImageIcon pauseInIcon               = new ImageIcon(getClass().getResource("toolbar_pause_in.gif")); //$NON-NLS-1$

   final ImageIcon extensionIcon             = new ImageIcon(getClass().getResource("toolbar_extension.gif")); //$NON-NLS-1$
   final ImageIcon stepIcon                  = new ImageIcon(getClass().getResource("toolbar_step.gif")); //$NON-NLS-1$
   final ImageIcon stopIcon                  = new ImageIcon(getClass().getResource("toolbar_stop.gif")); //$NON-NLS-1$

   final ImageIcon x1Icon                    = new ImageIcon(getClass().getResource("toolbar_x1.gif")); //$NON-NLS-1$
   final ImageIcon slowDownIcon              = new ImageIcon(getClass().getResource("toolbar_slow_down.gif")); //$NON-NLS-1$
   final ImageIcon speedUpIcon               = new ImageIcon(getClass().getResource("toolbar_speed_up.gif")); //$NON-NLS-1$
   final ImageIcon virtualTimeIcon           = new ImageIcon(getClass().getResource("toolbar_virtual_time.gif"));

   final ImageIcon refreshIcon               = new ImageIcon(getClass().getResource("toolbar_refresh.gif")); //$NON-NLS-1$
   final ImageIcon frameRateIcon             = new ImageIcon(getClass().getResource("toolbar_frame_rate.gif"));
   final ImageIcon framesDownIcon            = new ImageIcon(getClass().getResource("toolbar_frames_down.gif"));
   final ImageIcon framesUpIcon              = new ImageIcon(getClass().getResource("toolbar_frames_up.gif"));
   final ImageIcon antiAliasingIcon          = new ImageIcon(getClass().getResource("toolbar_anti_aliasing.gif"));
   final ImageIcon enhancedModelAnimationIcon= new ImageIcon(getClass().getResource("toolbar_enhanced_model_animation.gif"));
   final ImageIcon disableShadersIcon        = new ImageIcon(getClass().getResource("toolbar_disable_shaders.png"));

   final ImageIcon levelTopIcon              = new ImageIcon(getClass().getResource("toolbar_level_top.gif")); //$NON-NLS-1$
   final ImageIcon levelRootIcon             = new ImageIcon(getClass().getResource("toolbar_level_root.gif")); //$NON-NLS-1$
   final ImageIcon levelUpIcon               = new ImageIcon(getClass().getResource("toolbar_level_up.gif")); //$NON-NLS-1$

   final ImageIcon zoomOutIcon               = new ImageIcon(getClass().getResource("toolbar_zoom_out.gif")); //$NON-NLS-1$
   final ImageIcon zoomInIcon                = new ImageIcon(getClass().getResource("toolbar_zoom_in.gif")); //$NON-NLS-1$
   final ImageIcon fullScreenIcon            = new ImageIcon(getClass().getResource("toolbar_full_screen.gif")); //$NON-NLS-1$
   final ImageIcon homeIcon                  = new ImageIcon(getClass().getResource("toolbar_home.gif")); //$NON-NLS-1$
   final ImageIcon showAreaIcon              = new ImageIcon(getClass().getResource("toolbar_show_area.gif")); //$NON-NLS-1$
   final ImageIcon popupShowAreaIcon         = new ImageIcon(getClass().getResource("popup_show_area.gif")); //$NON-NLS-1$

   final ImageIcon customizeIcon             = new ImageIcon(getClass().getResource("toolbar_customize.gif")); //$NON-NLS-1$
   final ImageIcon logoHighlightedIcon       = new ImageIcon(getClass().getResource("toolbar_logo_highlighted.png")); //$NON-NLS-1$
   final ImageIcon warningIcon               = new ImageIcon(getClass().getResource("toolbar_warning.gif")); //$NON-NLS-1$
   final ImageIcon statusIdleIcon            = new ImageIcon(getClass().getResource("status_idle.gif")); //$NON-NLS-1$
   final ImageIcon statusPausedIcon          = new ImageIcon(getClass().getResource("status_paused.gif")); //$NON-NLS-1$
   final ImageIcon statusRunningIcon         = new ImageIcon(getClass().getResource("status_running.gif")); //$NON-NLS-1$
   final ImageIcon statusFinishedIcon        = new ImageIcon(getClass().getResource("status_finished.gif")); //$NON-NLS-1$
   final ImageIcon statusErrorIcon           = new ImageIcon(getClass().getResource("status_error.gif")); //$NON-NLS-1$
   final ImageIcon statusPleaseWaitIcon      = new ImageIcon(getClass().getResource("status_please_wait.gif")); //$NON-NLS-1$

   /**
    * Array order follows the file suffixes, so index i holds frame i + 1 of the four
    * network-access images.
    */
   final ImageIcon[] networkAccessIcons = new ImageIcon[] {
      new ImageIcon(getClass().getResource("status_network_access_1.gif")),  //$NON-NLS-1$
      new ImageIcon(getClass().getResource("status_network_access_2.gif")),  //$NON-NLS-1$
      new ImageIcon(getClass().getResource("status_network_access_3.gif")),  //$NON-NLS-1$
      new ImageIcon(getClass().getResource("status_network_access_4.gif"))  //$NON-NLS-1$
   };

   final ImageIcon rtViolationIcon           = new ImageIcon(getClass().getResource("status_rt_violation.gif")); //$NON-NLS-1$

   final ImageIcon statusDiscreteIcon        = new ImageIcon(getClass().getResource("status_discrete.gif")); //$NON-NLS-1$
   final ImageIcon statusContinuousIcon      = new ImageIcon(getClass().getResource("status_continuous.gif")); //$NON-NLS-1$
   final ImageIcon garbageCollectionIcon     = new ImageIcon(getClass().getResource("status_garbage_collection.gif")); //$NON-NLS-1$

   final ImageIcon copyIcon                  = new ImageIcon(getClass().getResource("popup_copy.gif")); //$NON-NLS-1$
   final ImageIcon closeIcon                 = new ImageIcon(getClass().getResource("popup_close.gif")); //$NON-NLS-1$
   final ImageIcon dateTimeIcon              = new ImageIcon(getClass().getResource("popup_date_time.gif")); //$NON-NLS-1$

   final Image inspectTextImage         = new ImageIcon(getClass().getResource("inspect_text.png")).getImage(); //$NON-NLS-1$
   /**
    * Field initializers run in the order they are written, so each source image must be declared
    * above the images derived from it. Otherwise the helper would receive null.
    */
   final Image inspectTextDisabledImage = tintImage(inspectTextImage, FieldPanel.accentColor);

   final Image inspectChartImage         = new ImageIcon(getClass().getResource("inspect_chart.png")).getImage(); //$NON-NLS-1$
   final Image inspectChartDisabledImage = tintImage(inspectChartImage, FieldPanel.accentColor);
   /**
    * Despite the name, the colors are kept and only the alpha is halved; see invertImage.
    */
   final Image inspectChartInvertedImage = invertImage(inspectChartImage);

   final Image inspectEditImage         = new ImageIcon(getClass().getResource("inspect_edit.png")).getImage(); //$NON-NLS-1$
   final Image inspectEditDisabledImage = tintImage(inspectEditImage, FieldPanel.accentColor);
   final Image inspectEditInvertedImage = invertImage(inspectEditImage);

   final Image inspectCloseImage         = new ImageIcon(getClass().getResource("inspect_close.png")).getImage(); //$NON-NLS-1$
   /**
    * The close image is tinted red, while the other disabled images use the accent color.
    */
   final Image inspectCloseDisabledImage = tintImage(inspectCloseImage, Color.RED);

   /**
    * Returns the input unchanged when color is null or when any step throws. Otherwise it returns
    * a same-sized image filled with color, with the icon's shape cut out.
    */
   private static Image tintImage(Image image, Color color) {
      if (color == null) {
         return image;
      }

      try {
         // getWidth(null) gives -1 while a size is still unknown. ImageIcon finishes loading
         // before its image is handed over, so the sources here have real sizes.
         int width = image.getWidth(null);
         int height = image.getHeight(null);

         BufferedImage tinted = EngineUtils.createImage(width, height, true);
         Graphics2D gr = tinted.createGraphics();
         try {
            gr.setColor(color);
            // The whole canvas starts opaque in the tint color, and the XOR draw below removes
            // pixels from it.
            gr.fillRect(0, 0, width,  height);

            try {
               // Under Porter-Duff XOR the result alpha is As*(1-Ad) + Ad*(1-As). With an opaque
               // icon pixel over the opaque fill, As=1 and Ad=1, giving 0, so that pixel is
               // cleared. With a transparent icon pixel, As=0 and Ad=1, giving 1, so the tint
               // color stays.
               gr.setComposite(AlphaComposite.Xor);
            } catch (Throwable x) {
               // A failure to set the composite is swallowed so drawing still goes on. The draw
               // then uses the default source-over mode, which paints the icon on top of the fill
               // instead of cutting it out.
               EngineUtils.rethrowIfThreadDeath(x);
            }

            gr.drawImage(image, 0, 0, null);
         } finally {
            // Releases the graphics context even when drawing throws.
            gr.dispose();
         }

         // The reassignment happens only after drawing succeeds, so any earlier failure leaves the
         // original image to be returned.
         image = tinted;

      } catch (Throwable x) {
         // ignore, fail tint
         EngineUtils.rethrowIfThreadDeath(x);
      }

      return image;
   }

   /**
    * Returns a copy in which every pixel keeps its RGB value and loses half its alpha. On any
    * failure it returns the input unchanged.
    */
   private static Image invertImage(Image image) {
      try {
         int width = image.getWidth(null);
         int height = image.getHeight(null);

         // Drawing into a fresh buffered image gives direct pixel access through getRGB, which a
         // plain Image does not offer.
         BufferedImage imagePrepared = EngineUtils.createImage(width, height, true);
         Graphics2D grIn = imagePrepared.createGraphics();
         try {
            grIn.drawImage(image, 0, 0, null);
         } finally {
            grIn.dispose();
         }

         // Pixels come back as packed ARGB ints, row after row, with a stride of width.
         int[] rgb = imagePrepared.getRGB(0, 0, width, height, null, 0, width);

         // halve the alpha channel, keep the color
         for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            // The unsigned shift matters here. For c = 0xFF336699, c >>> 1 is 0x7F99B34C, and
            // masking leaves alpha 0x7F000000, so alpha falls from 255 to 127. A signed shift
            // would carry the top bit down and keep alpha at 0xFF.
            int alpha = (c >>> 1) & 0xff000000;
            // Keeps the original color bits, because the shift above moved them.
            int rgbonly = c & 0x00ffffff;
            rgb[i] = rgbonly | alpha;
         }

         // Writes the changed pixels back over the same area they were read from.
         imagePrepared.setRGB(0, 0, width, height, rgb, 0, width);

         image = imagePrepared;

      } catch (Throwable x) {
         // ignore, fail tint
         EngineUtils.rethrowIfThreadDeath(x);
      }

      return image;
   }

   /**
    * Loads the two larger frame icons on the first call and returns the base, 32 and 48 images in
    * that order.
    */
   List<Image> getFrameIcons() {
      if (frameIcon32 == null) {
         frameIcon32 = new ImageIcon(getClass().getResource("frame_icon32.gif")); //$NON-NLS-1$
      }
      if (frameIcon48 == null) {
         frameIcon48 = new ImageIcon(getClass().getResource("frame_icon48.gif")); //$NON-NLS-1$
      }

      // A new list is built on each call, so callers may change it without affecting later
      // results.
      List<Image> images = new ArrayList<>(3);
      images.add(frameIcon.getImage());
      images.add(frameIcon32.getImage());
      images.add(frameIcon48.getImage());

      return images;
   }

   /**
    * Compares by reference, so it is true only for the exact Image objects held by these three
    * icons. An equal-looking copy loaded elsewhere gives false.
    */
   boolean isFrameIcon(Image image) {
      return image == frameIcon.getImage() || image == frameIcon32.getImage() || image == frameIcon48.getImage();
   }
}
