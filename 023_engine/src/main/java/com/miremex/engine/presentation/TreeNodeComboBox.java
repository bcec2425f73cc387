package com.miremex.engine.presentation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;

/**
 * A combo box where each value is a {@link TreeNode} that is
 * represented by a giving its depth in a hierarchy and the user can see
 * a tree that would lead to the node according to its depth.
 */
class TreeNodeComboBox extends ResizableComboBox implements MouseListener {
	
	private static final long serialVersionUID = 3366047976824691543L;

	/**
	 * Constructs combo box.
	 * @param owner owner component (frame or dialog to show combo box
	 */
	public TreeNodeComboBox(Component owner) {
		// The superclass constructor installs the popup resize grips; the owner's bounds later
		// limit how far the popup can be dragged.
		super(owner);
		setRenderer( new TreeNodeRenderer() );
		// Editable mode makes the combo box show the editor label for the selected node. The label
		// shows only the node text, and the editor never reports typed input.
		setEditable(true);
		TreeNodeEditor editor = new TreeNodeEditor();
		// Pressing the label opens the popup through mousePressed below, so the text area works
		// like the arrow button.
		editor.getEditorComponent().addMouseListener(this);
		setEditor(editor);
	}

	/**
	 * Loads the tree structure of this combo box model.
	 * Current combo box model and current selection are reset.
	 * @param root tree root node
	 */
	@SuppressWarnings("unchecked")
	public void loadTree(TreeNode root) 
	{
		// Iterative pre-order walk. Each stack entry belongs to one level below the root.
		// leadToRoot keeps that level's sibling enumeration, and isLast records whether that level
		// still had siblings left. Both stacks are pushed and popped together, so their sizes
		// always match.
		Stack<Boolean> isLast = new Stack<Boolean>();
		Stack<Enumeration<? extends TreeNode>> leadToRoot = new Stack<Enumeration<? extends TreeNode>>();
		TreeNode node = root;
		// Null means the current node is the root. The root gets no flags and so a zero-width
		// icon.
		Enumeration<? extends TreeNode> children = null; 
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		mainloop: 
		while (true) {
			boolean[] flags;
			if (children != null) {
				// One flag per level below the root, true when siblings follow at that level.
				// Example: a root with children A (child A1) and B gives root [], A [true], A1
				// [true, false] and B [false].
				flags = new boolean[isLast.size() + 1];
				for (int i = 0; i < isLast.size(); i++) {
					flags[i] = isLast.get(i);
				}
				flags[flags.length - 1] = children.hasMoreElements();
			}
			else {
				flags = new boolean[0];
			}
			model.addElement(new TreeNodeIcon ( node, flags ) );
			// At a leaf, climb until some level still has siblings left; when none has, the walk
			// is complete. A root without children yields a model holding only the root.
			if (node.getChildCount() <= 0 ) {
				while ( children == null  || !children.hasMoreElements() ) {
					if (leadToRoot.isEmpty()) {
						break mainloop;
					}
					children = leadToRoot.pop();
					isLast.pop();
				}
			}
			else {
				// The root level has no enumeration to save, so the stacks hold only the levels
				// between the root and the node.
				if (children != null) {
					leadToRoot.push(children);
					isLast.push( children.hasMoreElements() );
				}
				children = node.children();
			}
			// Here children always has a next element: either it was just taken from a node with
			// children, or the climb stopped at a non-empty one.
			node = children.nextElement();
		}
		// Replacing the model drops the previous items and the selection.
		setModel( model );
	}
	
	/**
	 * Returns current selection.
	 * @return current selection
	 */
	public TreeNode getSelectedNode() {
		Object item = getSelectedItem();
		// Null when nothing is selected or the selection is not a tree item.
		return (item instanceof TreeNodeIcon) ? ((TreeNodeIcon)item).getNode() : null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// A disabled combo box ignores presses. Consuming the press keeps it from the remaining
		// listeners.
		if (isEnabled()) {
			e.consume();
			showPopup();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// nothing to do
	}

	/**
	 * A combo box editor for tree nodes.
	 */
	private static class TreeNodeEditor implements ComboBoxEditor {
	
		private final JLabel label;
		private Object item = null;
		
		/**
		 * Constructs editor.
		 */
		public TreeNodeEditor () {
			label = new JLabel();
			label.setBorder( new EmptyBorder(0,2,0,0) );
			refreshText();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#selectAll()
		 */
		public void selectAll() {
			// Interactively reaction to "select all" command is not allowed.
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#getEditorComponent()
		 */
		public Component getEditorComponent() {
			// The text is refreshed on every request, so the label follows the node's current
			// toString.
			refreshText();
			return label;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
		 */
		public void addActionListener(ActionListener l) {
			// Interactively reaction to user input is not allowed.
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
		 */
		public void removeActionListener(ActionListener l) {
			// Interactively reaction to user input is not allowed.
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#getItem()
		 */
		public Object getItem() {
			return item;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
		 */
		public void setItem(Object item) {
			this.item = item;
			refreshText();
		}
		
		/*
		 * Refreshes the editor component according to the current selection.
		 */
		private void refreshText() {
			// Null or foreign items show as empty text.
			label.setText(item instanceof TreeNodeIcon ? ((TreeNodeIcon)item).getNode().toString() : "");
		}		
	}
	
	/**
	 * Tree line icon for tree nodes.
	 */
	static class TreeNodeIcon implements Icon {

		private final boolean[] siblingFlags;
		private final TreeNode node;

		public TreeNodeIcon (TreeNode node, boolean[] v) { 
			this.node = node;
			// The flags array is kept as given; loadTree builds a new array for each node.
			siblingFlags = v; 
		} 
		
		// Default table icon size
		private static final int ICON_SIZE = 16;
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return ICON_SIZE; 
		} 
  
		/*
		 * (non-Javadoc)
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth() { 
			// One 16-pixel column per level below the root, so the root icon has zero width.
			return siblingFlags.length*ICON_SIZE; 
		} 
  
		/*
		 * (non-Javadoc)
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) { 
			if ( siblingFlags.length > 0) {
				Color saved = g.getColor(); 
				SystemColor color = SystemColor.controlShadow;
				// Light gray is the fallback when controlShadow is missing.
				g.setColor( color != null ? color : Color.LIGHT_GRAY);
				int margin = ICON_SIZE/2;
				int bot = y+ICON_SIZE-1;
				int current = x + margin;
				// Ancestor columns get a full-height line at the column centre while that level
				// still has siblings below.
				for (int i=0; i < siblingFlags.length - 1; i++) {
					if (siblingFlags[i]) {
						g.drawLine(current, y, current, bot);
					}
					current += ICON_SIZE;
				}
				// In the node's own column the line runs to the bottom when a sibling follows;
				// otherwise it stops at mid-height, forming an elbow. The stub then goes right to
				// the column edge. Example at x = 0, depth 2: vertical line at x = 24, stub from
				// 24 to 31 at y + 8.
				g.drawLine(current, y, current, siblingFlags[siblingFlags.length-1] ? bot : y+margin);
				g.drawLine(current, y+margin, current+margin-1, y+margin);
				g.setColor(saved); 
			} 
		}

		/*
		 * Gets tree node represented by this icon.
		 * @return tree node represented by this icon
		 */
		public TreeNode getNode() {
			return node;
		}
	}

	/**
	 * Renderer for tree node elements in combo boxes.
	 */
	static class TreeNodeRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -9105385935430074322L;

		/*
		 * (non-Javadoc)
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof TreeNodeIcon) {
				TreeNodeIcon icon = (TreeNodeIcon) value;
				// The default renderer gets the node text rather than the icon object, so the
				// label shows that text. The tree lines are then set as the label icon.
				Component result = 
					super.getListCellRendererComponent(list, 
									((TreeNodeIcon)value).getNode().toString(), index, isSelected, cellHasFocus);
				if (result instanceof JLabel) {
					JLabel label = (JLabel) result;
					label.setIcon(icon);
					// Removes the default renderer's border around the icon and text.
					label.setBorder(BorderFactory.createEmptyBorder());
				}
				return result;
			} 
			else {
				return super.getListCellRendererComponent(list, value.toString(), index, isSelected, cellHasFocus);
			}
		}
	}
}
