package com.miremex.engine.presentation;

import com.miremex.engine.internal.StringLiteralCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A combo box whose popup can be resized by dragging its right and bottom edges.
 */
class ResizableComboBox extends JComboBox {

	private static final long serialVersionUID = 2852623550780275969L;

	private ResizeGrip eastUpperGrip;
	private ResizeGrip southGrip;
	private ResizeGrip eastLowerGrip;
	private ResizeGrip southEastGrip;
	
	private final Component owner;

	/**
	 * Constructs combo box.
	 * @param owner owner component (frame or dialog to show combo box
	 */
	public ResizableComboBox(Component owner) {
		super();
		// For a frame or dialog the content pane is kept, so drags are clamped to the area inside
		// the window decorations.
		this.owner = owner instanceof RootPaneContainer ? ((RootPaneContainer) owner).getContentPane() : owner;
		// JComboBox's constructor already calls updateUI, so the grips may be installed by now;
		// installGrips then returns early.
		installGrips();
	}

	/*
	 * Installs resize grips.
	 */
	private void installGrips() {
		JPopupMenu popup = findPopup();
		// UIs without a BasicComboPopup get no grips.
		if ( popup == null )  {
			return;
		}
		// The PopupLayout marker makes repeated calls for the same popup do nothing.
		if ( popup.getLayout() instanceof ResizableComboBox.PopupLayout ) {
			return;
		}
		
		// The popup's current children are regrouped into one centre component, so the grips can
		// take the east and south sides.
		Component[] items = popup.getComponents();
		popup.removeAll();
		
		Component centerComponent;
		// An empty popup gets a placeholder label in the centre.
		if ( items.length == 0 ) {
			centerComponent = new JLabel( new StringLiteralCodec(
					new long[] {-7307358902260533814l, 3346580060789488647l, 7580107922772686265l}).toString() );
		}
		else if ( items.length == 1 ) {
			centerComponent = items[0];
		}
		else {
			// Several children share one grid row, each stretched in both directions.
			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			for (int i=0; i < items.length; i++) {
				panel.add(items[i], c.clone());				
			}
			centerComponent = panel;
		}
		popup.setLayout(new PopupLayout());
		popup.add(centerComponent, BorderLayout.CENTER);
		addGrips(popup);		
	}
	
	/*
	 * Gets the popup menu in this combo box.
	 * @return popup menu in this combo box or <code>null</code> if the menu cannot be found
	 */
	private BasicComboPopup findPopup() {
		// The popup is looked up among the UI's accessible children.
		int number = getUI().getAccessibleChildrenCount(this);
		BasicComboPopup result;
		for (int i=0; i < number; i++) {
			Accessible a = getUI().getAccessibleChild(this, i);
			if ( a instanceof BasicComboPopup ) {
				result = (BasicComboPopup) a;
				return result;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComboBox#updateUI()
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		// A new UI brings its own popup, which needs its own grips.
		installGrips();
	}

	/**
	 * Extends this popup menu to resize it by screen corners and edges;
	 * @param popup
	 */
	public void addGrips(JPopupMenu popup) {
		// Grips are bound to one popup, so they are recreated only when the popup changes.
		if (eastUpperGrip == null || eastUpperGrip.popup != popup) {
			eastUpperGrip = new ResizeGrip(popup, true, ResizeGrip.RESIZE_WIDTH);
			southGrip = new ResizeGrip(popup, false, ResizeGrip.RESIZE_HEIGHT);
			eastLowerGrip = new ResizeGrip(popup, true, ResizeGrip.RESIZE_BOTH);
			southEastGrip = new ResizeGrip(popup, false, ResizeGrip.RESIZE_BOTH);
		}
		// East column: the width grip sits above a corner grip. South row: the height grip has a
		// corner grip at its right end.
		JPanel p = new JPanel( new BorderLayout(0, 0));
		p.add(eastUpperGrip, BorderLayout.CENTER);
		p.add(eastLowerGrip, BorderLayout.SOUTH);
		popup.add(p, BorderLayout.EAST);
		
		p = new JPanel(new BorderLayout(0, 0));
		p.add(southGrip, BorderLayout.CENTER);
		p.add(southEastGrip, BorderLayout.EAST);
		popup.add(p, BorderLayout.SOUTH);
	}

	/**
	 * A border layout that marks a popup into which the resize grips are already installed.
	 */
	private static class PopupLayout extends BorderLayout {
		private static final long serialVersionUID = 3230214708659362376L;

		/**
		 * Constructs new layout.
		 */
		public PopupLayout() { super(0, 0); }
	}

	/**
	 * Resize grip to resize the popup menu by changing its preferred size.
	 */
	private class ResizeGrip extends JPanel implements MouseListener, MouseMotionListener {

		private static final long serialVersionUID = -1737993236536904725L;

		/** Thickness of a grip. */
		private static final int THIN_SIZE = 4;
		
		/** Width of the bottom corner grip. */
		private static final int THICK_SIZE = 12;

		/** True for resizing grips of vertical borders; false for horizontal resizing grips */
		private final boolean vertical;

		/**
		 * If the grip is horizontal or vertical, this value shows how much in pixels we are
		 * distant from the bottom or right edge of the popup before moving resizing grip under the mouse.
		 */
		private Point dragOffset = new Point();
		
		/** Point on the screen where mouse was pressed before resizing the popup */
		private Point pressPoint;
		
		/** Resizing target */
		private final JPopupMenu popup;
		
		/** Initial width and height before dragging. */
		private int startWidth = -1, startHeight;
		
		
		/**
		 * Constructs a grip.
		 * @param popup resizing target
		 * @param vertical if the grip resizes the width of the popup
		 * @param resizeMode resize mode: whether the grip allows resizing width or height or both
		 */
		public ResizeGrip(JPopupMenu popup, boolean vertical, int resizeMode) {
			this.popup = popup;
			this.vertical = vertical;
			this.resizeMode = resizeMode;
			// Vertical grips are 4 pixels wide, and the lower one is 8 tall. Horizontal grips are
			// 4 tall, and the corner one is 12 wide.
			setPreferredSize( new Dimension( vertical ? THIN_SIZE : resizeMode == RESIZE_BOTH ? THICK_SIZE : -1, 
											 vertical ? ( resizeMode == RESIZE_BOTH ? 8 : -1) : THIN_SIZE ) );
			setCursor(Cursor.getPredefinedCursor( cursorFor(resizeMode)) );
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		/**
		 * Resize mode (which sides of the popup can be resized): width only
		 */
		private static final int RESIZE_WIDTH = 1;
		/**
		 * Resize mode (which sides of the popup can be resized): height only
		 */
		private static final int RESIZE_HEIGHT = 2;
		/**
		 * Resize mode (which sides of the popup can be resized): both width and height
		 */
		private static final int RESIZE_BOTH = 3;
		/** Resize mode: which sides of the popup can be resized by the grip. 
		 * The value is one of {@link #RESIZE_WIDTH}, {@link #RESIZE_HEIGHT}, {@link #RESIZE_BOTH}
		 */
		private final int resizeMode;
		
		/*
		 * Gets the cursor constant corresponding to the specified resize mode value,
		 * @param resizeMode a value {@link #RESIZE_HEIGHT}, 
		 * 					{@link #RESIZE_WIDTH} or {@link #RESIZE_BOTH}
		 * @return cursor constant ({@link Cursor} class)
		 */
		private int cursorFor(int resizeMode) {

			// Unknown modes give 0, the default cursor.
			int value = 0;
			switch (resizeMode ) {
			case RESIZE_HEIGHT: value = Cursor.S_RESIZE_CURSOR ; break;
			case RESIZE_WIDTH: value = Cursor.E_RESIZE_CURSOR ; break;
			case RESIZE_BOTH: value = Cursor.SE_RESIZE_CURSOR ; break;
			}
			return value;
        }
		
		/**
		 * Paints this component.
		 * @param g graphics
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The graphics copy is disposed in finally, which keeps colour changes out of the
			// caller's context.
			Graphics gr = g.create();
			try {
				int width = getWidth();
				int height = getHeight();
				Color bc = getBackground();
				if ( bc == null ) {
					bc = Color.GRAY;
				}
				Color bright = bc.brighter(), dark = bc.darker();

				// Dot texture every 4 pixels, counted from the bottom-right: a bright 3 × 3 square
				// around a dark centre pixel.
				for (int y = height - 2; y >= 0; y -= 4) {
					for (int x = width - 2; x >= 0; x -= 4) {
						gr.setColor(bright);
						gr.drawRect(x - 1, y - 1, 2, 2);
						gr.setColor(dark);
						gr.drawLine(x, y, x, y);
					}
				}
				
				// Separator line on the side facing the popup content. The corner grip's line
				// stops 4 pixels short.
				if ( vertical ) {
					gr.setColor(dark);
					gr.drawLine(0, 0, 0, height);
				}
				else {
					gr.setColor(dark);
					gr.drawLine(0, 0, width - (resizeMode == RESIZE_BOTH ? 4 : 0), 0);
				}				 
				
			}
			finally {
				gr.dispose();
			}
		}

		/**
		 * @param e <i>(unused)</i>
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {
			// nothing to do
		}

		/**
		 * @param e <i>(unused)</i>
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) {
			// nothing to do
		}

		/**
		 * @param e <i>(unused)</i>
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
			// nothing to do
		}

		/**
		 * @param e mouse pressing event
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			pressPoint = toScreenPoint(e);
			// dragOffset is the distance from the mouse to the grip's right and bottom edges, plus
			// the grips beyond them. Clamping uses it to keep the grip area inside the owner.
			dragOffset.x = getWidth() - e.getX();
			dragOffset.y = getHeight() - e.getY();
			if ( vertical ) {
				// Adds room for the south row, which is THIN_SIZE tall; the width-only grip also
				// adds room for the corner grip below it.
				dragOffset.y += THIN_SIZE;  
				if ( resizeMode == RESIZE_WIDTH ) {
					dragOffset.y += THICK_SIZE;
				}
			}
			else {
				if ( resizeMode == RESIZE_HEIGHT ) {
					// The height-only grip has the 12-pixel corner grip to its right.
					dragOffset.x += THICK_SIZE;
				}
			}
			// A non-negative startWidth marks a drag in progress; resize ignores events until
			// then.
			startHeight = popup.getHeight();
			startWidth = popup.getWidth();
		}

		/**
		 * @param e mouse releasing event
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			// Applies the final position, then ends the drag.
			resize(e);
			startWidth = -1;
		}
	
		/**
		 * @param e mouse dragging event
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e) {
			resize(e);
		}
	
		/**
		 * @param e <i>(unused)</i>
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent e) {
			// nothing to do
		}
		
		/**
		 * Resizes the popup.
		 * @param e mouse releasing or dragging event
		 */
    	private void resize(MouseEvent e) {
    		if ( startWidth < 0 ) {
    			return;
    		}
    		// Screen coordinates are used because the grip itself moves as the popup grows.
    		Point newPoint = toScreenPoint(e);
    		clampToBounds(newPoint);
    		int dx = newPoint.x - pressPoint.x; 
    		int dy = newPoint.y - pressPoint.y; 
    		Dimension min = popup.getMinimumSize();
    		Dimension pref = popup.getPreferredSize();
    		Dimension max = popup.getMaximumSize();
    		Dimension p = new Dimension(pref); 
    		// Mode bits: WIDTH is 1, HEIGHT is 2, and BOTH (3) sets both bits.
    		if ( (resizeMode & RESIZE_WIDTH) == RESIZE_WIDTH ) {
	    		// The width is raised to the minimum and never negative, and the maximum wins over
	    		// both. Example: startWidth 200 dragged 30 pixels right gives 230.
	    		p.width = Math.min(max.width, Math.max(0, Math.max(min.width, startWidth + dx)));
    		}
    		if ( (resizeMode & RESIZE_HEIGHT) == RESIZE_HEIGHT ) {
	    		p.height = Math.min(max.height, Math.max(0, Math.max(min.height, startHeight + dy)));
    		}
    		
    		// Packs only on an actual change, avoiding a relayout on every drag event.
    		if ( !p.equals(pref) ) {
	    		popup.setPreferredSize(p);
	    		popup.pack();
    		}
    	}

		/**
		 * Clamps the specified point to the owner frame or dialog.
		 * @param p point
		 */
		private void clampToBounds(Point p) {
    		// The owner must be showing; getLocationOnScreen throws otherwise.
    		Point max = owner.getLocationOnScreen();
    		if ( owner instanceof JComponent ) {
    			// The inner area excludes the owner's border insets.
    			Rectangle r = SwingUtilities.calculateInnerArea((JComponent)owner, null);
    			max.x += r.x + r.width - 1;
    			max.y += r.y + r.height - 1;
    		}
    		else {
    			max.x += owner.getWidth() - 1;
    			max.y += owner.getHeight() - 1;
    		}
    		// Only the right and bottom are clamped; the point may move freely left and up.
    		max.x -= dragOffset.x;
    		max.y -= dragOffset.y;
    		p.x = Math.min(p.x, max.x);
    		p.y = Math.min(p.y, max.y);
		}

		/*
		 * Translates the location of the mouse event to screen coordinates.
		 * @param event mouse event
		 * @return screen event coordinates
		 */
		private Point toScreenPoint(MouseEvent event) {
			// getPoint returns a new Point, so converting it leaves the event unchanged.
			Point point = event.getPoint();
			SwingUtilities.convertPointToScreen(point, this);
			return point;
		}
	}
}
