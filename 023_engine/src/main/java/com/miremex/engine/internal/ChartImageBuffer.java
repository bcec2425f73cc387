package com.miremex.engine.internal;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The image a chart is rendered into and painted from. Rendering draws into the drawing image;
 * {@link #publish(boolean)} makes it the display image that painting copies to the screen. While a
 * painter holds the buffer ({@link #acquire()} .. {@link #release()}), a publish that is not forced
 * is deferred until the last painter releases it, so a paint never sees a half-drawn image.
 */
public final class ChartImageBuffer {

    /** Guards {@link #bounds} and {@link #viewSize}; taken before {@link #renderLock} when both are needed. */
    public final Object boundsLock = new Object();

    /** Guards rendering into the drawing image and {@link #imageSize}. */
    public final Object renderLock = new Object();

    /** The area of the chart (in view coordinates) the buffer covers. */
    public final Rectangle bounds = new Rectangle();

    /** The view size the images were allocated for. */
    public final Dimension viewSize = new Dimension();

    /** The part of the images in use; smaller than the images when a smaller area is reused. */
    public final Dimension imageSize = new Dimension();

    private BufferedImage drawingImage;
    private BufferedImage displayImage;
    private int users;
    private boolean pendingPublish;

    /**
     * Allocates new images of the given size, dropping the old ones.
     *
     * @param doubleBuffered if <code>true</code>, rendering and painting use separate images;
     *        otherwise one image serves both
     */
    public synchronized void allocate(int width, int height, boolean doubleBuffered) {
        BufferedImage drawing = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        BufferedImage display = doubleBuffered
                ? new BufferedImage(drawing.getWidth(), drawing.getHeight(), BufferedImage.TYPE_INT_ARGB)
                : drawing;
        drawingImage = drawing;
        displayImage = display;
        pendingPublish = false;
    }

    public synchronized void freeImages() {
        drawingImage = null;
        displayImage = null;
        pendingPublish = false;
    }

    public synchronized int getImageWidth() {
        return drawingImage == null ? 0 : drawingImage.getWidth();
    }

    public synchronized int getImageHeight() {
        return drawingImage == null ? 0 : drawingImage.getHeight();
    }

    /**
     * @return <code>true</code> if the images were allocated smaller than the view (memory was short)
     */
    public synchronized boolean isScaled() {
        return getImageWidth() != viewSize.width || getImageHeight() != viewSize.height;
    }

    public synchronized BufferedImage getDrawingImage() {
        return drawingImage;
    }

    public synchronized BufferedImage getDisplayImage() {
        return displayImage;
    }

    /** A painter starts using the display image. */
    public synchronized void acquire() {
        users++;
    }

    /** A painter is done with the display image; a deferred publish happens now. */
    public synchronized void release() {
        if (users > 0 && --users == 0 && pendingPublish) {
            swap();
        }
    }

    /**
     * Makes the rendered drawing image the display image.
     *
     * @param force publish even while painters hold the buffer (the caller is the painter itself)
     */
    public synchronized void publish(boolean force) {
        if (users == 0 || force) {
            swap();
        } else {
            pendingPublish = true;
        }
    }

    private void swap() {
        pendingPublish = false;
        if (drawingImage == displayImage || drawingImage == null) {
            return;
        }
        BufferedImage t = displayImage;
        displayImage = drawingImage;
        drawingImage = t;
    }
}
