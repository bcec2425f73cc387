package com.miremex.engine.internal.presentation;

import com.miremex.engine.Engine;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.LocaleSupport;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Presentation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The dialogs of a presentation window.
 */
final class PresentationDialogs {

  private PresentationDialogs(){
  }

  /**
   * Shows the help of the presentation window in a dialog over the owner; its links are handled as the window's are.
   */
  static void showDialog( Presentation presentation, Window owner ){
    
    // Application-modal, so setVisible at the end blocks until the dialog is closed.
    final JDialog dlg = new JDialog( owner, UiMessages.helpDialogTitle, Dialog.ModalityType.APPLICATION_MODAL );
    
    final JTextPane pane = new JTextPane();
    pane.setBackground( Color.WHITE );
    pane.setEditable( false );
    
    // show the first candidate resource that exists
    try{
      // Candidates are tried in order; the first resource found next to Engine is loaded. If none
      // exists, the pane stays empty.
      String[] candidates = LocaleSupport.resourceCandidates( new StringLiteralCodec( new long[]{ 3796915423175828882L, -7184186915897506329L }).toString(), new StringLiteralCodec( new long[]{ -1729114305120710673L, 6575576233004611555L }).toString() );
    
      int count = candidates.length;
      for( int i = 0; i < count; ++i ){
        String name = candidates[ i ];
        URL rc = Engine.class.getResource( name );
        if( rc != null ){
          pane.setPage( rc );
          break;
        }
      }
    }
    catch( IOException e ){
      // A load failure is only printed; the dialog still opens.
      e.printStackTrace();
    }
    
    // The nested handler's owner is dlg, so applet-mode disposal closes this dialog and not the
    // outer window.
    pane.addHyperlinkListener( new PresentationHyperlinkListener( presentation, dlg ) );
    
    JPanel buttons = new JPanel( new BorderLayout() );
    buttons.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );
    // The empty center panel pushes Close to the right edge.
    buttons.add( new JPanel(), BorderLayout.CENTER );
    JButton bttnClose = new JButton( UiMessages.closeButtonText );
    bttnClose.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed( ActionEvent evt ){
        dlg.dispose();
      }
    } );
    buttons.add( bttnClose, BorderLayout.EAST );
    
    JPanel helpPanel = new JPanel( new BorderLayout( 8, 8 ) );
    helpPanel.add( new JLabel( UiMessages.helpLabelText ), BorderLayout.NORTH  );
    JScrollPane scroll = new JScrollPane(  pane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    
    helpPanel.add( scroll, BorderLayout.CENTER );
    helpPanel.add( buttons, BorderLayout.SOUTH );
    helpPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    
    
    dlg.setContentPane( helpPanel );
    dlg.setSize( 600, 400 );
    dlg.setLocationRelativeTo( owner );
    
    // Focus waits until the window is shown. The listener removes itself so this runs once.
    dlg.addWindowListener( new WindowAdapter() {
      @Override
      public void windowOpened( WindowEvent evt ) {
        pane.requestFocus();
        dlg.removeWindowListener( this ); // remove listener
      }
    } );
    
    dlg.setVisible( true );
  }
}
