/*
 * Reacts only to activated hyperlinks in a presentation window, ignoring other event types, and in
 * applet mode disposes the window first. A link whose description equals a fixed encoded string
 * opens the presentation dialog. Any other link's URL is passed to the presentation to open, and
 * an exception from that is shown as an error message.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.presentation.Presentation;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//Hyperlink listener for a presentation window.
class PresentationHyperlinkListener implements HyperlinkListener {

   private final Presentation presentation;
   private final Window window;

   PresentationHyperlinkListener(Presentation presentation, Window window) {
      this.presentation = presentation;
      this.window = window;
   }

   @Override
   public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
      if (presentation.getMode() == Presentation.MODE_APPLET) {
         window.dispose();
      }

      if (new EncodedString(new long[]{-7581395978448543528L, 1816132143551607935L, 3160618194438082L}).toString()
       .equals(e.getDescription())) {
         PresentationDialogs.showDialog(presentation, window);
      } else {

         try {
            // getURL returns null for a link without a URL, so the resulting exception also ends
            // in the error dialog.
            presentation.openWebSite(e.getURL().toExternalForm());
         } catch (Exception ex) {
            // show error message
            JOptionPane.showMessageDialog(presentation.getContainer(),
                  ex.getMessage(), EngineMessages.errorTitle, JOptionPane.ERROR_MESSAGE);
         }
      }
   }
}
