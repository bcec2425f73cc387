/*
 * Builds a Swing menu of named choices, each mapped back to an element of type E, that subclasses
 * handle in onItemSelected. addItem stores each item in a TreeMap keyed by the menu item itself,
 * so items come out sorted by text. populate adds as many items as the screen height allows, then
 * a "..." entry. actionPerformed resolves a clicked item directly, or for "..." shows a modal list
 * of every item.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Presentation;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public abstract class ChoiceMenu<E> implements ActionListener{

  private final Presentation presentation;
  protected final Presentable presentable;
  
  /**
   * The ChoiceItem is the key, so both the event source and a list selection can look up their
   * element directly.
   */
  private final SortedMap<ChoiceItem, E> itemsByName;
  private final String title;

  public ChoiceMenu( String title, Presentation presentation, Presentable contextPresentable ) {
    this.title = title;
    this.presentation = presentation;
    this.presentable = contextPresentable;
    itemsByName = new TreeMap<ChoiceItem, E>();
  }
  
  /**
   * The tooltip argument becomes ChoiceItem's secondary sort key.
   */
  public void addItem( E element, String name, String tooltip ){
    ChoiceItem jmi = new ChoiceItem( name, tooltip );
    itemsByName.put( jmi, element );
    jmi.addActionListener( this );
  }

  public abstract void onItemSelected( E element );

  public void populate( JComponent menu )
  {
    // Without a context presentable the menu is left untouched.
    if( presentable == null )
    {
      return;
    }

    // Fallback height used when headless or when the screen query throws.
    int availableHeight = 736;

    if( !GraphicsEnvironment.isHeadless() )
    {
      try {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets( presentation.getContainer().getGraphicsConfiguration() );
        availableHeight = screenSize.height - screenInsets.top - screenInsets.bottom;
      }
      catch ( Exception e ) {
        //nop
      }
    }

    // Each item's height is subtracted before it is added. With 100 available and 20-pixel items,
    // items 1 to 4 leave 80, 60, 40 and 20, and item 5 leaves 0, which is below 20, so "..." is
    // added in its place.
    for( ChoiceItem jmi : itemsByName.keySet() )
    {
      int jmiHeight = jmi.getPreferredSize().height;
      availableHeight -= jmiHeight;
      if( availableHeight < jmiHeight )
      {
        JMenuItem more = new JMenuItem( "..." );
        more.addActionListener( this );
        menu.add( more );
        break;
      }

      menu.add( jmi );
    }
  }
  
  @Override
  @MireMexInternalAPI
  @SuppressWarnings( "unchecked" )
  public void actionPerformed( ActionEvent event ){
    // The "..." entry is a plain JMenuItem, which is how it is told apart from the choice items.
    if( event.getSource() instanceof ChoiceItem ){
      ChoiceItem jmi = (ChoiceItem)event.getSource();
      onItemSelected( itemsByName.get( jmi ) );
    } else { // choice list

      JList choices = new JList( new Vector<ChoiceItem>( itemsByName.keySet() ) );
      choices.setVisibleRowCount( 16 );
      choices.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      // Preselecting the first row means OK without a click chooses it.
      choices.setSelectedIndex( 0 );

      Object message[] = { title,
                           new JScrollPane( choices ) };

      int rc = JOptionPane.showConfirmDialog( presentation.getContainer(), message, UiMessages.chooseItemTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

      if( rc == JOptionPane.OK_OPTION ) {
        E selected = itemsByName.get( choices.getSelectedValue() );
        if( selected != null ) {
          this.onItemSelected( selected );
        }
      }
    }
  }
  
  private static class ChoiceItem extends JMenuItem implements Comparable{

    private static final long serialVersionUID = 2328685964799872763L;
    
    private final String sortKey;
    
    public ChoiceItem( String name, String sortKey2 ) {
      super(name);
      sortKey = sortKey2;
    }

    /**
     * Orders by text ignoring case, then case-sensitively (so "Apple" comes before "apple"), then
     * by sortKey, then by identity hash.
     */
    public int compareWith( ChoiceItem o ){
      int rc = this.getText().compareToIgnoreCase( o.getText() );
      if( 0 == rc ){
        rc = this.getText().compareTo( o.getText() );
      }
      if( 0 == rc ){
        rc = this.sortKey.compareTo( o.sortKey );
      }
      if( 0 == rc ){ //this should allow one not to disappear because of .equals when put into TreeMap
        rc = Double.compare( System.identityHashCode( this ), System.identityHashCode( o ) );
      }

      return rc;
    }
    
    @Override
    public String toString() {
      // JList renders entries with toString, so the dialog shows each item's text.
      return this.getText();
    }

    @Override
    public int compareTo( Object o ) {
      return this.compareWith( (ChoiceItem)o );
    }
  }
  
}
