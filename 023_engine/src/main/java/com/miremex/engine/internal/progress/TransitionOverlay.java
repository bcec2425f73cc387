/*
 * Swing overlay over a Presentation that shows keyed, queued messages and plays snapshot
 * animations. Messages live in the insertion-ordered pending map: the overlay appears when the
 * first key arrives and hides when the last is removed, and a 3-second timer delays the clickable
 * button for the earliest message. startTransition and startZoom store a snapshot, focus point and
 * end time, and scheduleAnimation's 40 ms Swing timer repaints until that time, then clears the
 * effect. paintOverlay draws the current animation frame and then the message box, and the busy
 * flag keeps isOverlayShown true while either is active.
 */
package com.miremex.engine.internal.progress;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OverlayComponent;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.Presentation;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.Timer;

public final class TransitionOverlay extends OverlayComponent implements MouseWheelListener {
    private static final long serialVersionUID = 8567738424736874157L;

    /**
     * Button action for one pending message: message becomes the button label only when non-null,
     * title is the text drawn in the overlay box, and clicking runs callback.
     */
    static final class MessageAction extends AbstractAction implements Serializable {
        private static final long serialVersionUID = 6361594051795710603L;

        private final String title;
        private final String message;
        private final Runnable callback;

        public MessageAction(String title, String message, Runnable callback) {
            this.title = title;
            this.message = message;
            this.callback = callback;

            if (message != null) {
                super.putValue(Action.NAME, message);
            }
        }

        /**
         * Returns a new action whose title is the given text while the button label and callback
         * stay the same; updateMessage relies on this to change the boxed text.
         */
        final public MessageAction withMessage(String text) {
            return new MessageAction(text, message, callback);
        }

        @Override
        final public void actionPerformed(ActionEvent e) {
            callback.run();
        }
    }


    private static final String defaultTitle = AnalysisMessages.defaultOverlayTitle;

    private RenderingHints renderingHints = null;

    /**
     * White at alpha 192 of 255, so the message box lets the scene show through faintly.
     */
    private final Color overlayColor2 = new Color(0xFF, 0xFF, 0xFF, 192);

    private final Presentation presentation;
    /**
     * Insertion-ordered map, since the third argument is false: putting a pending key again keeps
     * its place, and firstMessage returns the earliest added entry. Every access synchronizes on
     * the map itself.
     */
    private LinkedHashMap<Object, MessageAction> pending = new LinkedHashMap<Object, MessageAction>(16, 0.75f, false);
    private JButton button = null;
    /**
     * True for the first 3 seconds after the overlay appears; updateButton keeps the button hidden
     * while it is set.
     */
    private boolean showing = true;
    /**
     * Makes isOverlayShown report true; set by markBusy, showMessage and both animations, and
     * cleared only when the last message is removed or an animation ends with no messages left.
     */
    private boolean busy = false;


    private BufferedImage snapshot;

    private int snapshotX;

    private int snapshotY;

    /**
     * NaN in either focus coordinate disables the zoom and the focus rectangle and, for
     * ZOOM_EFFECT, drawing the snapshot at all.
     */
    private double focusX;

    private double focusY;

    private double sourceSize;

    private double targetSize;

    private long endTime;

    /**
     * Positive only while an animation runs; paintOverlay draws frames only then, and the
     * animation timer resets it to -1 at the end.
     */
    private long duration = -1;

    private TransitionEffect effect = null;

    /**
     * Animations shorter than this many milliseconds are not played.
     */
    private static int FADE_THRESHOLD_MS = 80;

    public TransitionOverlay(Presentation presentation) {
        this.presentation = presentation;

        //set up rendering hints
        renderingHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // These hints are applied to both the animation frame and the message box in paintOverlay.
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        //init layout
        this.setLayout(null);
    }


    /**
     * Marks the overlay as busy.
     */
    public final void markBusy() {
        busy = true;
    }

    /**
     * Shows overlay with the given key.
     * The overlay will be hidden when all keys are removed by call of
     * {@link TransitionOverlay#hideMessage(Object)}.
     *
     * @param key any key object.
     */
    public final void show(Object key) {
        showMessage(key, null, null);
    }

    /**
     * Shows overlay with the given key, text message and callback,
     * triggered if user clicks on the message.
     * If message is <code>null</code>, no button is shown.
     * The overlay will be hidden when all keys are removed by call of
     * {@link TransitionOverlay#hideMessage(Object)}.
     *
     * @param key       any key object.
     * @param message   the text to be displayed.
     * @param onClicked callback to be triggered if user clicks on the message
     */
    public final void showMessage(Object key, String message, Runnable onClicked) {
        boolean firstTimeShown = false;
        synchronized (pending) {
            // Only the first key added to an empty map shows the overlay and starts the button
            // delay; a repeated key replaces its action but keeps its position in the order.
            firstTimeShown = pending.isEmpty();
            pending.put(key, new MessageAction(defaultTitle, message, onClicked));
        }

        if (firstTimeShown) {
            showing = true;

            // reveals the button after a delay
            final Timer timer = new Timer(3000, null);
            // One-shot: the listener stops the timer on its first tick, 3000 ms later, then
            // reveals the button for the earliest message.
            timer.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    timer.stop();
                    showing = false;
                    repaint();
                    updateButton();
                }
            });
            busy = true;
            super.showOverlay();

            timer.start();
        }

        // Runs on every call so a replaced or added message is drawn at once.
        repaint();
        updateButton();
    }

    /**
     * Hides the message currently displayed by this overlay.
     *
     * @param key the key object passed to {@link TransitionOverlay#show(Object)} or
     *            {@link TransitionOverlay#showMessage(Object, String, Runnable)} prior to that.
     */
    public final void hideMessage(Object key) {
        boolean noMsg = false;
        synchronized (pending) {
            // Returns before touching the overlay when nothing is pending; removing an unknown key
            // while others are pending only repaints.
            if (pending.isEmpty()) {
                return;
            }
            pending.remove(key);
            noMsg = pending.isEmpty();
        }

        // The overlay hides only when the last key is gone.
        if (noMsg) {
            super.hideOverlay();
            busy = false;
        }

        repaint();
        updateButton();
    }


    /**
     * Shows the button for the earliest pending message, or hides it and returns null when nothing
     * is pending, that message has no button text, or the 3-second delay has not passed. With the
     * null layout set in the constructor, the button is sized to its preferred size and centered
     * here by hand.
     */
    private JButton updateButton() {
        MessageAction ma;

        synchronized (pending) {
            ma = (pending.isEmpty()) ? null : firstMessage();
        }

        if (ma == null || ma.message == null || showing) {
            if (button != null) {
                button.setVisible(false);
            }

            return null;
        }

        if (button == null) {
            button = new JButton();
            button.setCursor(Cursor.getDefaultCursor());

            this.add(button);
        }

        // setAction swaps both the label and the callback to the current first message.
        button.setAction(ma);

        Dimension bs = button.getPreferredSize();
        button.setSize(bs);
        button.setLocation((getWidth() - button.getWidth()) / 2, (getHeight() - button.getHeight()) / 2);

        button.setVisible(true);

        return button;
    }


    @Override
    public final void paintOverlay(Graphics g0) {
        // A positive duration means an animation is running; a frame is drawn only before endTime
        // and only for snapshots wider and taller than 10 pixels.
        if (duration > 0) {
            long currentTime = System.currentTimeMillis();

            if (currentTime < endTime) {
                final int ovrW = snapshot.getWidth();
                final int ovrH = snapshot.getHeight();

                if (ovrW > 10 && ovrH > 10) {
                    Graphics2D g = (Graphics2D) g0.create();
                    try {
                        // clip one pixel inside the snapshot bounds
                        g.setClip(snapshotX + 1, snapshotY + 1, ovrW - 2, ovrH - 2);

                        //calc transparency level
                        long timeLeft = endTime - currentTime;
                        // timeLeft / duration runs from 1 at the start toward 0 at the end and is
                        // shaped by EngineUtils.smoothStep, so progress near 1 means the animation
                        // has just begun.
                        float progress = EngineUtils.smoothStep(timeLeft / (float) duration);

                        g.setRenderingHints(renderingHints);

                        g.translate(snapshotX, snapshotY);

                        AffineTransform origTransform = g.getTransform();
                        boolean drawFocusBorder = false;
                        if (!Double.isNaN(focusX) && !Double.isNaN(focusY)) {
                            drawFocusBorder = true;
                            switch (effect) {
                                case ZOOM_EFFECT:
                                    final double zoom = targetSize / sourceSize;
                                    origTransform = g.getTransform();
                                    // At progress 1 the scale is 1 and at progress 0 it is
                                    // targetSize / sourceSize; e.g. sizes 100 and 200 at progress
                                    // 0.5 give scale 1.5. Translating by (1 - scale) * focus keeps
                                    // the focus point fixed on screen.
                                    double scale = (zoom - 1.0) * (1 - progress) + 1;
                                    g.translate((1 - scale) * focusX, (1 - scale) * focusY);
                                    g.scale(scale, scale);
                                    break;
                                case TRANSITION_EFFECT:
                                    // Zoom limit from the snapshot size: 500 by 400 gives min(10,
                                    // 10) = 10, so at progress 0.5 z2 is 5.5. Snapshots at most 50
                                    // wide or at most 40 high are not zoomed.
                                    double maxZoom = Math.min(ovrW / 50.0, ovrH / 40.0);
                                    if (maxZoom > 1.) {
                                        double z2 = (maxZoom - 1.0) * (1.0f - progress) + 1.;
                                        g.translate(focusX * (1. - z2), focusY * (1. - z2));
                                        g.scale(z2, z2);
                                    }
                                    break;
                            }
                        }

                        switch (effect) {
                            case ZOOM_EFFECT:
                                if (drawFocusBorder) {
                                    g.drawImage(snapshot, 0, 0, null);
                                }
                                break;

                            case TRANSITION_EFFECT:
                                Composite orig = g.getComposite();
                                // Alpha follows progress, so the snapshot fades out as the
                                // animation advances.
                                Composite compo = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, progress);
                                g.setComposite(compo);

                                g.drawImage(snapshot, 0, 0, null);

                                if (drawFocusBorder) {
                                    // Restores full opacity and the transform from before the
                                    // zoom, so the rectangle is in unscaled snapshot coordinates;
                                    // it grows from a point at the focus at progress 1 to the
                                    // whole snapshot at progress 0.
                                    g.setComposite(orig);
                                    g.setTransform(origTransform);
                                    g.setStroke(PresentationUtils.getBorderStroke());
                                    g.setColor(Color.BLACK);
                                    g.drawRect((int) (focusX * progress), (int) (focusY * progress), (int) (ovrW * (1 - progress)), (int) (ovrH * (1 - progress)));
                                }
                                break;
                        }
                    } finally {
                        g.dispose();
                    }
                }
            }

            // During an animation with no pending messages, the base overlay and message box are
            // not painted at all.
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
            }
        }

        super.paintOverlay(g0);

        MessageAction ma;
        int bW;
        int bH;

        // The first message and the button size are read under one lock so the text and button
        // belong to the same map state.
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            ma = firstMessage();

            JButton b = updateButton();

            bW = (b == null) ? 0 : b.getWidth();
            bH = (b == null) ? 0 : b.getHeight();
        }

        int w = getWidth();
        int h = getHeight();

        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.setRenderingHints(renderingHints);
            g.setFont(PresentationUtils.getOverlayFont());

            FontRenderContext frc = PresentationUtils.fontRenderContext.get();

            Rectangle2D txtSbr = g.getFont().getStringBounds(ma.title, frc);
            int x0 = (int) ((w - txtSbr.getWidth()) / 2);

            // The text is centered; the box starts at whichever lies further left, the text or the
            // centered button.
            int boxX = Math.min(x0, (w - bW) / 2); // the box also covers the button

            // With a button, the text ends 10 px above the button's top edge; without one it is
            // vertically centered.
            int y0 = (bH > 0) ? (h - bH) / 2 - 10 - ((int) txtSbr.getHeight()) : (int) ((h - txtSbr.getHeight()) / 2);

            RoundRectangle2D.Double rr = PresentationUtils.tempRoundRect.get();

            // Pads text and button by 10 px on each side, with 10 px between them and corner arcs
            // of 20. E.g. text 120 by 16 and a button 80 by 30 give a box 140 wide and 16 + 40 +
            // 20 = 76 high.
            rr.setRoundRect(
                    boxX - 10,
                    y0 - 10,
                    Math.max(txtSbr.getWidth(), bW) + 20,
                    txtSbr.getHeight() + ((bH > 0) ? bH + 10 : 0) + 20,
                    20,
                    20);

            g.setColor(overlayColor2);
            g.fill(rr);
            g.setColor(Color.BLACK);
            // drawString takes the baseline, so the ascent is added to the top y0.
            g.drawString(ma.title, x0, y0 + g.getFontMetrics().getAscent());
        } finally {
            g.dispose();
        }
    }

    @Override
    public final void setBounds(int x, int y, int width, int height) {
        // Re-centers the button whenever the overlay is resized.
        super.setBounds(x, y, width, height);
        updateButton();
    }

    /**
     * Callers must hold the pending lock and check that the map is not empty, or next() throws
     * NoSuchElementException.
     */
    private MessageAction firstMessage() {
        return pending.values().iterator().next(); //first pending message
    }

    /**
     * Changes the boxed text for a pending key; the button label and callback stay.
     */
    public final void updateMessage(Object key, String message) {
        synchronized (pending) {
            // Unknown keys are ignored. The put keeps this key's place in the insertion order.
            MessageAction oldMsg = pending.get(key);
            if (oldMsg == null) {
                return;
            }

            MessageAction newMsg = oldMsg.withMessage(message);
            pending.put(key, newMsg);
        }

        repaint();

        updateButton();
    }


    /**
     * Starts transition effect.
     *
     * @param snapshot the image to animate
     * @param x        x coordinate of the image
     * @param y        y coordinate of the image
     * @param focusX   the center of transition effect
     * @param focusY   the center of transition effect
     * @param period   effect duration
     */
    public final void startTransition(BufferedImage snapshot, int x, int y, double focusX, double focusY, long period) {
        // Skipped when period is under FADE_THRESHOLD_MS or when messages, a running animation or
        // markBusy already have the overlay shown.
        if (period < FADE_THRESHOLD_MS || isOverlayShown()) {
            // too short or overlay already shown: no effect
        } else {
            busy = true;
            effect = TransitionEffect.TRANSITION_EFFECT;
            this.snapshot = snapshot;
            this.snapshotX = x;
            this.snapshotY = y;
            this.focusX = focusX;
            this.focusY = focusY;
            // duration and endTime are set together; paintOverlay measures progress between them.
            endTime = System.currentTimeMillis() + (duration = period);

            scheduleAnimation();
        }
    }

    /**
     * Starts zoom effect.
     *
     * @param image      the image to animate
     * @param x          x coordinate of the image
     * @param y          y coordinate of the image
     * @param centerX    the center of transition effect
     * @param centerY    the center of transition effect
     * @param sourceSize source size
     * @param targetSize target size
     * @param duration   effect duration
     */
    public final void startZoom(BufferedImage image, int x, int y, double centerX, double centerY, double sourceSize, double targetSize, long duration) {
        // A zoom may start while another effect runs, but not while the overlay is shown only for
        // messages or after markBusy; e.g. startZoom during a transition replaces the snapshot and
        // timing and switches to ZOOM_EFFECT.
        if (duration < FADE_THRESHOLD_MS || (isOverlayShown() && effect == null)) {
            return;
        }

        busy = true;
        // If an effect is already running, its timer keeps ticking and reads the new endTime, so
        // no second timer is started.
        boolean dontScheduleAnimation = effect != null;
        effect = TransitionEffect.ZOOM_EFFECT;

        this.snapshot = image;
        this.snapshotX = x;
        this.snapshotY = y;
        this.focusX = centerX;
        this.focusY = centerY;
        long now = System.currentTimeMillis();
        this.sourceSize = sourceSize;
        this.targetSize = targetSize;
        this.duration = duration;
        this.endTime = now + this.duration;

        if (!dontScheduleAnimation) {
            scheduleAnimation();
        }
    }


    private void scheduleAnimation() {
        // While the animation runs, wheel events on the overlay go to the presentation panel
        // through mouseWheelMoved.
        this.addMouseWheelListener(this);

        // animation timer
        final Timer atimer = new Timer(40, null);
        // Ticks every 40 ms, about 25 frames per second, repainting each time; the first tick
        // after endTime ends the effect.
        atimer.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                long currentTime = System.currentTimeMillis();
                if (currentTime > endTime) {
                    effect = null;
                    removeMouseWheelListener(TransitionOverlay.this);
                    atimer.stop();
                    boolean noMessages = false;
                    synchronized (pending) {
                        noMessages = pending.isEmpty();
                    }
                    // The overlay hides and busy clears only if no messages are pending, so
                    // messages shown during the animation stay up.
                    if (noMessages) {
                        TransitionOverlay.super.hideOverlay();
                    }
                    duration = -1;
                    // Clearing snapshot drops the image, and duration -1 stops paintOverlay from
                    // drawing frames.
                    snapshot = null;
                    if (noMessages) {
                        busy = false;
                    }
                }
                repaint();
            }
        });
        atimer.setRepeats(true);
        super.showOverlay();
        atimer.start();
    }

    @Override
    public final boolean isOverlayShown() {
        // Counts busy too, so callers see the overlay as shown during animations, while messages
        // are pending and after markBusy.
        return busy || super.isOverlayShown();
    }

    public final TransitionEffect getEffect() {
        return effect;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        presentation.getPanel().mouseWheelMoved(e);
    }


    public enum TransitionEffect {
        TRANSITION_EFFECT,
        ZOOM_EFFECT
    }
}
