package com.miremex.engine.internal;

import java.awt.Color;
import java.awt.Graphics;
import javax.swing.JComponent;

/**
 * A transparent pane laid over the presentation (used as its glass pane) that shows content only
 * while updates are started: each startUpdates is matched by a stopUpdates, and the pane is
 * visible and painted while at least one is open.
 */
public class PanelBase extends JComponent {

    private static final long serialVersionUID = 1L;

    /** Veil drawn over the presentation behind the pane's own content. */
    private static final Color VEIL = new Color(255, 255, 255, 128);

    private int openUpdates;

    public PanelBase() {
        setOpaque(false);
        setVisible(false);
    }

    public void startUpdates() {
        synchronized (this) {
            openUpdates++;
        }
        setVisible(true);
        repaint();
    }

    public void stopUpdates() {
        boolean active;
        synchronized (this) {
            if (openUpdates > 0) {
                openUpdates--;
            }
            active = isActive();
        }
        setVisible(active);
        repaint();
    }

    /** Whether the pane currently shows content. */
    public boolean isActive() {
        synchronized (this) {
            return openUpdates > 0;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isActive()) {
            paintContent(g);
        }
    }

    /** Paints the pane's content; this base dims what lies under the pane. */
    public void paintContent(Graphics graphics) {
        graphics.setColor(VEIL);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }
}
