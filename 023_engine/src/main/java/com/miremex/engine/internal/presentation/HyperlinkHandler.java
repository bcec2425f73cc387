/*
 * Handles Swing hyperlink events for an owner window, comparing the link description with a string
 * built by StringLiteralCodec.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Presentation;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Acts on clicked links: one fixed description opens the help dialog (PresentationDialogs), and any
 * other link is opened as a web page.
 */
class HyperlinkHandler implements HyperlinkListener {
  
  private final Presentation presentation;
  private final Window owner;
  
  HyperlinkHandler( Presentation presentation, Window owner ){
    this.presentation = presentation;
    this.owner = owner;
  }
  
  @Override
  public void hyperlinkUpdate( HyperlinkEvent evt ){
    // Only ACTIVATED (clicked) events act; entered and exited events are ignored.
    boolean bClose = ( evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED );
    
    if( bClose ){
      // In applet mode the owner window is disposed before either action runs.
      if( presentation.getMode() == Presentation.MODE_APPLET ){
        owner.dispose();
      }
      
      if( new StringLiteralCodec( new long[]{ -7581395978448543528L, 1816132143551607935L, 3160618194438082L }).toString().equals( evt.getDescription() ) ){
        PresentationDialogs.showDialog( presentation, owner );
      }
      else{
        try{
          presentation.openWebSite( evt.getURL().toExternalForm() );
        }
        catch( Exception ex ){
          // An error opening the page is shown as an error dialog with the exception's message
          // instead of propagating.
          JOptionPane.showMessageDialog( presentation.getContainer(), ex.getMessage(), UiMessages.errorTitle, JOptionPane.ERROR_MESSAGE );
        }
      }
      
    }
      
  }
  
}
