/*
 * Paints a translucent gray layer over its whole area and starts hidden. showOverlay registers the
 * component as its own mouse listener and makes it visible; hideOverlay removes the listener and
 * hides it again. All mouse handlers are empty, so while the overlay is shown, clicks land on it
 * and do nothing.
 */
package com.miremex.engine.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class OverlayComponent extends JComponent implements MouseListener  {

	private static final long serialVersionUID = -2446397746886236271L;
	/**
	 * The alpha value of 64 out of 255 leaves what lies underneath visible through the gray.
	 */
	private Color overlayColor = new Color(128, 128, 128, 64);

    public OverlayComponent() {
        this.setVisible(false);
    }

    public final void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	paintOverlay(g);
    }
    
    protected void paintOverlay(Graphics g) {

    	// The previous color is restored so later painting with the same Graphics is unaffected.
    	Color c = g.getColor();
        g.setColor(overlayColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(c);        
    }    

    public void mouseClicked(MouseEvent e) {
    	
    }

    public void mousePressed(MouseEvent e) {
    	
    }
    
    public void mouseReleased(MouseEvent e) {
    	
    }
    
    public void mouseEntered(MouseEvent e) {
    	
    }
    
    public void mouseExited(MouseEvent e) {
    	
    }
    
    public final void showOverlay() {
    	this.addMouseListener(this);
        this.setVisible(true);        
    }

    public final void hideOverlay() {
    	this.removeMouseListener(this);
        this.setVisible(false);
    }   
    
    public boolean isOverlayShown() {
    	return this.isVisible();
    }
}
