/*
 * Builds a menu of items kept in label order and, when the screen is too short to list them all,
 * ends the menu with a "..." entry that opens a scrollable selection dialog instead. Callers
 * register each value with addItem, then call layoutItems to fill a component. This object listens
 * to every entry, and actionPerformed maps the chosen entry back to its value and hands it to
 * onItemSelected. The same sorted map serves the menu, the dialog list and the lookup back from
 * entry to value.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineMessages;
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

public abstract class OverflowPopupMenu<E> implements ActionListener {
   private final Presentation presentation;
   private final String title;
   protected final Presentable presentable;

   /**
    * Keys order the entries by label (see SortableMenuItem), and each key maps back to the value
    * passed to addItem.
    */
   private final SortedMap<SortableMenuItem, E> sortedItems;

   public OverflowPopupMenu(String title, Presentation presentation, Presentable presentable) {
      this.title = title;
      this.presentation = presentation;
      this.presentable = presentable;
      this.sortedItems = new TreeMap<SortableMenuItem, E>();
   }

   /**
    * The listener is attached here, once per entry, so layoutItems can add entries without
    * touching listeners; entries that layoutItems leaves out stay in the map and still appear in
    * the overflow dialog.
    */
   public void addItem(E item, String title, String sortingAttribute) {
      SortableMenuItem menuItem = new SortableMenuItem(title, sortingAttribute);
      sortedItems.put(menuItem, item);
      menuItem.addActionListener(this);
   }

   public abstract void onItemSelected(E item);

   /**
    * Does nothing when no presentable was given. Otherwise the usable screen height is used up
    * entry by entry in sorted order: the screen minus its top and bottom insets, or 736 pixels
    * when headless or when the query throws.
    */
   public void layoutItems(JComponent menu) {
      if(presentable == null){
         return;
      }

      int height = 736;   // default height when the screen size is unavailable
      if( !GraphicsEnvironment.isHeadless()) {
         try {
              Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
              Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets( presentation.getContainer().getGraphicsConfiguration() );
              height = maxScreenSize.height - screenInsets.top - screenInsets.bottom;
         } catch (Exception e) {
            // ignore
         }
      }

      // Fill menu using selectables objects sorted by name
      // Check, whether menu can fit all available groups

      for (SortableMenuItem menuItem : sortedItems.keySet()) {
         int itemHeight = menuItem.getPreferredSize().height;
         height -= itemHeight;

         // Each entry's height is subtracted first, and the entry is added only if what remains is
         // at least that height again. E.g. with 736 pixels and 20-pixel entries, 35 entries are
         // added and the 36th becomes the "..." opener, leaving 16 pixels.
         if (height < itemHeight) {
            // submenu is not able to hold all installed items, so add 'opener' for popup menu and break
            JMenuItem overflowmenu = new JMenuItem("...");
            overflowmenu.addActionListener(this);
            menu.add(overflowmenu);
            break;
         } else {
            // menu item already has action listener attached
            menu.add(menuItem);
         }
      }
   }

   @MireMexInternalAPI
   @Override
   public void actionPerformed(ActionEvent arg0) {
      // Any source other than a sorted entry is taken to be the "..." opener.
      if (arg0.getSource() instanceof SortableMenuItem) {
         // if action is triggered by menu item

         SortableMenuItem item = (SortableMenuItem )arg0.getSource();

         onItemSelected(sortedItems.get(item));
      } else {
         // invoked 'opener', so open popup menu
         JList list = new JList(new Vector<SortableMenuItem>(sortedItems.keySet()));
         list.setVisibleRowCount(16);
         list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         // Row 0 is the first label in sort order, so OK without a choice picks that entry.
         list.setSelectedIndex(0); // Already sorted

         Object[] dialogMessage = new Object[]{title, new JScrollPane(list)};
         int res = JOptionPane.showConfirmDialog(presentation.getContainer(), dialogMessage, EngineMessages.selectTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

         if (res == JOptionPane.OK_OPTION) {
            // The list holds the map's own keys, so the selected key finds its value directly;
            // Cancel or closing the dialog selects nothing.
            E item = sortedItems.get(list.getSelectedValue());
            if (item != null) {
               // User has selected something
               onItemSelected(item);
            }
         }
      }
   }

   /**
    * Menu item that can be sorted by its text and sort key
    */
   private static class SortableMenuItem extends JMenuItem implements Comparable {
      private static final long serialVersionUID = 2328685964799872763L;
      private final String sortKey;

      public SortableMenuItem(String label, String key) {
         super(label);
         this.sortKey = key;
      }

      /**
       * Orders by label ignoring case, then by exact label, then by sort key, and finally by
       * identity hash code. Two entries with equal label and key therefore still get separate map
       * slots unless their hash codes coincide.
       */
      public int compareItems(SortableMenuItem m) {
         int c = 0;
         c = getText().compareToIgnoreCase(m.getText());

         if (c == 0) {
            c = getText().compareTo(m.getText());
         }

         if (c == 0) {
            c = sortKey.compareTo(m.sortKey);
         }

         if (c == 0) {
            c = Double.compare(System.identityHashCode(this), System.identityHashCode(m));
         }

         return c;
      }

      @Override
      public String toString() {
         return getText();
      }

      @Override
      public int compareTo(Object o) {
         return compareItems((SortableMenuItem)o);
      }
   }
}
