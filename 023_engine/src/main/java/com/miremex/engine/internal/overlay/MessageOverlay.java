/*
 * Shows a queue of text messages in a rounded translucent box over a panel, with an optional
 * action button, and plays snapshot-based transition and zoom animations. Messages live in an
 * insertion-ordered map guarded by its own lock, and the earliest entry is the one painted. When
 * the queue goes from empty to non-empty, showMessage starts panel updates and a 3-second timer,
 * and the button can appear only after that timer fires. startTransition and startZoom store a
 * snapshot and its timing, then scheduleAnimation repaints every 40 ms until endTime and forwards
 * mouse wheel events to the presentation panel meanwhile. paintContent first draws any running
 * effect, then the current message box.
 */
package com.miremex.engine.internal.overlay;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PanelBase;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Presentation;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.Timer;

public class MessageOverlay extends PanelBase implements MouseWheelListener {

    /** Minimum duration of a transition or zoom effect, in milliseconds */
    public static final int MIN_TRANSITION_MILLIS = 80;

    private static final long serialVersionUID = 8567738424736874157L;



    private final Presentation presentation;

    /**
     * Text given to every newly queued message, so the displayed text never comes from the message
     * key; only updateMessageText replaces it.
     */
    private static final String key = UiMessages.defaultText;

    /**
     * Quality rendering, antialiasing and fractional metrics, applied to each Graphics copy that
     * paintContent creates.
     */
    protected RenderingHints renderingHints = null;

    /**
     * White with alpha 192 of 255, so content behind the message box stays faintly visible.
     */
    private final Color overlayColor = new Color(255, 255, 255, 192);

    /**
     * Insertion-ordered map (third argument false), so putting a queued key again keeps its place,
     * and currentMessage() shows the earliest added entry. Every read and write is done while
     * holding this map's lock.
     */
    private LinkedHashMap<Object, MessageAction> messages = new LinkedHashMap<>( 16, 0.75f, false );

    private JButton actionButton = null;
    /**
     * True during the first 3 seconds after the queue becomes non-empty; while it is true,
     * updateButton keeps the button hidden.
     */
    private boolean buttonReady = true;

    /**
     * Keeps isActive() true while messages are queued or an effect runs, so startTransition is
     * refused during that time.
     */
    private boolean busy = false;



    /**
     * Null when no animation runs; startZoom reads it to decide whether a repaint timer is already
     * running.
     */
    private EffectType effect = null;

    private BufferedImage snapshot;

    /**
     * Top-left position at which the snapshot is drawn and clipped.
     */
    private int snapshotX;
    private int snapshotY;

    /**
     * Focus point inside the snapshot around which scaling happens; if either is NaN, no scaling
     * and no marking rectangle are drawn.
     */
    private double originX;
    private double originY;

    private double startSize;
    private double endSize;

    /**
     * Absolute time in milliseconds at which the current effect ends; the animation timer reads it
     * on every tick.
     */
    private long endTime;

    /**
     * -1 when no effect is pending; paintContent only draws an effect while this is positive.
     */
    private long duration = -1;




    public MessageOverlay(Presentation presentation) {
        super();

        this.presentation = presentation;

        renderingHints = new RenderingHints( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
        renderingHints.put( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        renderingHints.put( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );

        // Null layout, so the action button is sized and centred by hand in updateButton.
        setLayout( null );
    }

    public void activate() {
        busy = true;
    }

    public void showMessage( final Object messageKey ) {
        showMessage( messageKey, null, null );
    }

    /**
     * Putting an existing key again replaces its action but keeps its place in the queue, so the
     * shown message does not change.
     */
    public void showMessage( final Object messageKey, String actionTitle, final Runnable screenAction ) {
        boolean wasEmpty;
        synchronized ( messages ) {
            wasEmpty = messages.isEmpty();
            messages.put( messageKey, new MessageAction( MessageOverlay.key, actionTitle, screenAction ) );
        }

        // Only the first message of an empty queue starts updates and the delay timer; later
        // messages do not restart the 3-second delay.
        if( wasEmpty ) {
            buttonReady = true;
            // After 3000 ms the timer stops itself and clears buttonReady, so the next
            // updateButton call can show the button.
            Timer timer = new Timer( 3000, null );
            timer.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    timer.stop();
                    buttonReady = false;
                    repaint();
                    updateButton();
                }
            } );

            busy = true;
            super.startUpdates();
            timer.start();

        }

        repaint();
        updateButton();
    }

    /**
     * Removing an absent key leaves the queue unchanged; once the last message is gone, updates
     * stop and busy is cleared.
     */
    public void removeMessage( final Object messageKey ) {
        boolean isEmpty;
        synchronized ( messages ) {
            if( messages.isEmpty() ) {
                return;
            }
            messages.remove( messageKey );
            isEmpty = messages.isEmpty();
        }

        if( isEmpty ) {
            super.stopUpdates();
            busy = false;
        }

        repaint();
        updateButton();
    }

    /**
     * Returns the visible button or null. The button is created once, given the current message as
     * its Action (whose NAME becomes its label) and centred in the panel. It is shown only for a
     * message with a name after the delay has passed. paintContent calls this while holding the
     * messages lock, which works because Java monitors are reentrant.
     */
    private JButton updateButton() {
        MessageAction msg;
        synchronized ( messages ) {
            msg = messages.isEmpty() ? null : currentMessage();
        }

        if( msg != null && msg.name != null && !buttonReady ) {
            if( actionButton == null ) {
                actionButton = new JButton();
                actionButton.setCursor( Cursor.getDefaultCursor() );
                add( actionButton );
            }

            actionButton.setAction( msg );
            actionButton.setSize( actionButton.getPreferredSize() );
            actionButton.setLocation( (getWidth() - actionButton.getWidth()) / 2, (getHeight() - actionButton.getHeight()) / 2 );
            actionButton.setVisible( true );

            return actionButton;
        } else {
            if( actionButton != null ) {
                actionButton.setVisible( false );
            }
            return null;
        }
    }

    /**
     * Paints in two phases: a running effect drawn from the snapshot, then the base content and
     * the current message box. While an effect is pending and the queue is empty, it returns
     * before the base content is painted.
     */
    @Override
    public void paintContent( Graphics graphics ) {
        int width;
        int height;

        if( duration > 0 ) {
            long currTime = System.currentTimeMillis();
            if( currTime < endTime ) {
                width = snapshot.getWidth();
                height = snapshot.getHeight();

                // Snapshots 10 pixels or smaller on either side are not drawn, though the method
                // still takes the effect path.
                if( width > 10 && height > 10 ) {
                    final Graphics2D g2d = (Graphics2D) graphics.create();
                    try {
                        // Clip is inset by one pixel on each side of the snapshot area.
                        g2d.setClip( snapshotX + 1, snapshotY + 1, width - 2, height - 2 );

                        // Share of the duration still remaining, eased by smoothStep: with
                        // duration 400 and 100 ms left the input is 0.25, so fraction shrinks
                        // toward 0 as the effect ends.
                        final float fraction = EngineUtils.smoothStep( ((float) (endTime - currTime)) / duration );

                        g2d.setRenderingHints( renderingHints );
                        g2d.translate( snapshotX, snapshotY );

                        // Saved after the translate but before any scaling, so the marking
                        // rectangle below is drawn in unscaled snapshot coordinates.
                        AffineTransform transform = g2d.getTransform();

                        boolean useOrigin = !Double.isNaN( originX ) && !Double.isNaN( originY );

                        if( useOrigin ) {
                            switch( effect ) {
                            case TRANSITION_EFFECT:
                                // Final magnification, limited so the snapshot shrinks to no less
                                // than 50 by 40 pixels of view: for 500 by 400 it is min(10, 10) =
                                // 10, and s grows from 1 to 10 as fraction falls.
                                double maxScale = Math.min( ((double) width) / 50, ((double) height) / 40 );
                                if( maxScale > 1 ) {
                                    double s = (maxScale - 1) * (1 - fraction) + 1;
                                    // Translating by (1 - s) times the origin keeps the origin
                                    // point fixed while scaling, because (1 - s)·o + s·o = o.
                                    g2d.translate( (1 - s) * originX, (1 - s) * originY );
                                    g2d.scale( s, s );
                                }
                                break;

                            case ZOOM_EFFECT:
                                // Scale reached at the end of the zoom: startSize 100 and endSize
                                // 200 give 2, so s runs from 1 to 2.
                                double sizeRatio = endSize / startSize;

                                transform = g2d.getTransform();

                                double s = (sizeRatio - 1) * (1 - fraction) + 1;
                                g2d.translate( (1 - s) * originX, (1 - s) * originY );
                                g2d.scale( s, s );
                                break;
                            }
                        }

                        switch( effect ) {
                        case TRANSITION_EFFECT:
                            Composite oldComposite = g2d.getComposite();

                            // draw image fading out
                            g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, fraction ) );
                            g2d.drawImage( snapshot, 0, 0, null );

                            if( useOrigin ) {
                                // draw marking rectangle that contracts the the last model view
                                g2d.setComposite( oldComposite );
                                g2d.setTransform( transform );
                                g2d.setStroke( LineArrowGeometry.getDefaultStroke() );
                                g2d.setColor( Color.BLACK );
                                // Rectangle grows from a point at the origin (fraction 1) to the
                                // whole snapshot (fraction 0); at fraction 0.5 with origin (100,
                                // 80) and a 400 by 300 snapshot it is at (50, 40), 200 by 150.
                                g2d.drawRect( (int) (originX * fraction), (int) (originY * fraction), (int) (width * (1 - fraction)), (int) (height * (1 - fraction)) );
                            }
                            break;

                        case ZOOM_EFFECT:
                            // draw entire previous image
                            if( useOrigin ) {
                                // Zoom draws the snapshot fully opaque, and only when a focus
                                // point is set.
                                g2d.drawImage( snapshot, 0, 0, null );
                            }
                            break;
                        }
                    } finally {
                        g2d.dispose();
                    }
                }
            }

            // While an effect is pending and there are no messages, only the effect is painted.
            synchronized ( messages ) {
                if( messages.isEmpty() ) {
                    return;
                }
            }
        }

        super.paintContent( graphics );

        MessageAction msg;
        int buttonWidth;
        int buttonHeight;

        // The message and button size are read under the lock so both belong to the same queue
        // head.
        synchronized ( messages ) {
            if( messages.isEmpty() ) {
                return;
            }

            msg = currentMessage();

            JButton button = updateButton();
            buttonWidth = button != null ? button.getWidth() : 0;
            buttonHeight = button != null ? button.getHeight() : 0;
        }

        width = getWidth();
        height = getHeight();

        final Graphics2D g2d = (Graphics2D) graphics.create();
        try {
            g2d.setRenderingHints( renderingHints );

            g2d.setFont( LineArrowGeometry.getDefaultFont() );
            Rectangle2D textBounds = g2d.getFont().getStringBounds( msg.text, LineArrowGeometry.fontRenderContext.get() );

            // Text is centred horizontally. With a button, the text sits 10 pixels plus its own
            // height above the button: height 400, button 30 and text 16 give rectY = 185 - 10 -
            // 16 = 159.
            int stringX = (int) ((width - textBounds.getWidth()) / 2);
            int stringY;
            int rectX = Math.min( stringX, (width - buttonWidth) / 2 );
            int rectY;
            if( buttonHeight > 0 ) {
                rectY = (height - buttonHeight) / 2 - 10 - (int) textBounds.getHeight();
                stringY = rectY;
            } else {
                stringY = (int) ((height - textBounds.getHeight()) / 2);
                rectY = stringY;
            }

            final int padding = 10;
            RoundRectangle2D.Double rect = LineArrowGeometry.roundRectangle.get();
            // Box spans the wider of text and button plus 10 pixels of padding per side, and its
            // height adds the button and a 10-pixel gap when a button is shown.
            rect.setRoundRect( rectX - padding, rectY - padding, Math.max( textBounds.getWidth(), buttonWidth ) + padding * 2, textBounds.getHeight() + (buttonHeight > 0 ? buttonHeight + 10 : 0) + padding * 2, padding * 2, padding * 2 );

            g2d.setColor( overlayColor );
            g2d.fill( rect );

            g2d.setColor( Color.BLACK );
            // drawString takes a baseline, so the ascent is added to the top edge.
            g2d.drawString( msg.text, stringX, stringY + g2d.getFontMetrics().getAscent() );
        } finally {
            g2d.dispose();
        }
    }

    /**
     * Re-centres the button whenever the overlay is resized.
     */
    @Override
    public void setBounds( int x, int y, int width, int height ) {
        super.setBounds( x, y, width, height );
        updateButton();
    }

    /**
     * Caller must hold the messages lock and have checked the map is non-empty, because next()
     * throws on an empty iterator.
     */
    private MessageAction currentMessage() {
        return messages.values().iterator().next();
    }

    /**
     * Keys that are not queued are ignored.
     */
    public void updateMessageText( final Object messageKey, String text ) {
        synchronized ( messages ) {
            MessageAction ma = messages.get( messageKey );
            if( ma == null ) {
                return;
            }
            // A new instance is stored because MessageAction fields are final. The key keeps its
            // place in the insertion order.
            messages.put( messageKey, ma.withText( text ) );
        }

        repaint();
        updateButton();
    }

    /**
     * Ignored when duration is under 80 ms or the overlay is already active. originX and originY
     * place the snapshot, while currX and currY give the focus point.
     */
    public void startTransition( BufferedImage image, int originX, int originY, double currX, double currY, long duration ) {
        if( duration < MIN_TRANSITION_MILLIS || isActive() ) {
            return;
        }
        busy = true;

        effect = EffectType.TRANSITION_EFFECT;
        snapshot = image;
        snapshotX = originX;
        snapshotY = originY;
        this.originX = currX;
        this.originY = currY;

        long currTime = System.currentTimeMillis();
        this.duration = duration;
        endTime = currTime + this.duration;

        scheduleAnimation();
    }

    /**
     * Returns when duration is under 80 ms, or when the overlay is active with no effect running.
     * A zoom arriving during a running effect replaces the snapshot and restarts timing from now.
     * It reuses the existing timer, which reads endTime on each tick.
     */
    public void startZoom( BufferedImage image, int originX, int originY, double currX, double currY, double startSize, double endSize, long duration ) {
        if( duration < MIN_TRANSITION_MILLIS || isActive() && effect == null ) {
            return;
        }
        busy = true;

        EffectType prevEffect = effect;
        effect = EffectType.ZOOM_EFFECT;
        snapshot = image;
        snapshotX = originX;
        snapshotY = originY;
        this.originX = currX;
        this.originY = currY;

        long currTime = System.currentTimeMillis();
        this.startSize = startSize;
        this.endSize = endSize;
        this.duration = duration;
        endTime = currTime + this.duration;

        if( prevEffect == null ) {
            scheduleAnimation();
        }
    }

    /**
     * Wheel events are taken while the effect runs and passed on to the presentation panel. The 40
     * ms timer gives about 25 repaints per second.
     */
    private void scheduleAnimation() {
        addMouseWheelListener( this );

        // repaint periodically until the effect ends
        final Timer timer = new Timer( 40, null );
        timer.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // On the first tick past endTime the effect is cleared and the timer stops.
                // Updates and busy are released only if no messages remain. duration is set back
                // to -1 so paintContent skips the effect path.
                if( System.currentTimeMillis() > endTime ) {
                    effect = null;
                    removeMouseWheelListener( MessageOverlay.this );
                    timer.stop();
                    boolean hasMessages;
                    synchronized ( messages ) {
                        hasMessages = !messages.isEmpty();
                    }

                    if( !hasMessages ) {
                        MessageOverlay.super.stopUpdates();
                    }

                    MessageOverlay.this.duration = -1;
                    MessageOverlay.this.snapshot = null;

                    if( !hasMessages ) {
                        busy = false;
                    }
                }

                repaint();
            }
        } );
        timer.setRepeats( true );
        super.startUpdates();
        timer.start();
    }

    @Override
    public boolean isActive() {
        // Busy while messages or effects are pending, or whenever the base panel reports itself
        // active.
        return busy || super.isActive();
    }

    public EffectType getEffect() {
        return effect;
    }

    @Override
    public void mouseWheelMoved( MouseWheelEvent e ) {
        presentation.getPanel().mouseWheelMoved( e );
    }

    public static enum EffectType {
        TRANSITION_EFFECT, ZOOM_EFFECT
    }

    /**
     * Swing Action bound to the button; text is the shown message and name the button label, so a
     * null name means no button is shown.
     */
    private static class MessageAction extends AbstractAction implements Serializable {
        private static final long serialVersionUID = 6361594051795710603L;

        private final String text;
        private final String name;
        private final Runnable action;

        public MessageAction( String text, String name, Runnable screenAction ) {
            this.text = text;
            this.name = name;
            this.action = screenAction;

            if( name != null ) {
                putValue( NAME, name );
            }
        }

        /**
         * Fields are final, so changing the text means building a new action with the same label
         * and runnable.
         */
        public MessageAction withText( String text ) {
            return new MessageAction( text, name, action );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            action.run();
        }

    }

}
