package com.miremex.engine.presentation;

import com.miremex.engine.internal.EngineUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Double buffer: drawing takes place on the front image while readers
 * get the last completed (spare) image.
 */
class ImageBuffer {

	/*
	 * Buffer vocabulary:
	 *         
	 *   swapBuffers() = the drawn front image becomes the spare image, the old spare is reused as the front
	 *   
	 */

	/** last completed image, handed out by acquireSpareImage() */
	private BufferedImage spareImage;
	
	/** current image in the drawing process */
	private BufferedImage frontImage;
	
	/** image filled with the background color, copied into the front image when drawing begins */
	private BufferedImage backImage;
	
	/**
	 * Swapping takes the write lock, readers of the spare image hold the read lock;
	 * getFrontImage() returns null while the write lock is held.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Guards concurrent exclusive drawing operations.
	 */
	private AtomicBoolean drawing = new AtomicBoolean(false);
	
	private volatile Graphics2D activeGraphics = null;
	
	@Deprecated
	BufferedImage getFrontImage() {
		// null while swapBuffers() holds the write lock.
		return lock.isWriteLocked() ? null : frontImage;
	}
	
	/**
	 * Starts drawing on the front image.<br/>
	 * Must be paired with {@link #swapBuffers()}.
	 */
	public Graphics2D beginDrawing(int sizeWidth, int sizeHeight, Color backgroundColor) {		
		if (backgroundColor == null) throw new IllegalArgumentException();
		
		// Only one drawing may be open; a second beginDrawing() before swapBuffers() throws.
		if (!drawing.compareAndSet(false, true)) throw new IllegalStateException();
	
		// frontImage is null after the first swap, since the spare starts null, and has the old
		// size after a resize. Both cases reallocate here. The background color is painted only on
		// allocation.
		if (frontImage == null || sizeWidth != frontImage.getWidth() || sizeHeight != frontImage.getHeight()) {	
			// allocate new buffers
			frontImage = EngineUtils.createImage(sizeWidth, sizeHeight, false);
			backImage = EngineUtils.createImage(sizeWidth, sizeHeight, false);
			Graphics2D g = backImage.createGraphics();
			try {
				g.setColor(backgroundColor);
				g.fillRect(0, 0, sizeWidth, sizeHeight);
			} finally {
				g.dispose();
			}
			backImage.flush();
		}
		Graphics2D g = frontImage.createGraphics();
		
		// Start from the background
		
		g.drawImage(backImage, null, 0, 0);
		
		activeGraphics = g;
		
		return g;
	}
	
	public void swapBuffers() {
		if (!drawing.get()) throw new IllegalStateException();
		
		// The write lock keeps acquireSpareImage() from returning an image while the images are being swapped
		
		lock.writeLock().lock();
		
		try {
			// Checked again under the lock.
			if (!drawing.get()) throw new IllegalStateException();
			
			Graphics2D g = activeGraphics;
			if (g != null) {
				g.dispose();
				activeGraphics = null;
			}
			
			frontImage.flush();
			
			BufferedImage newSpareImage = frontImage;
			frontImage = spareImage;
			spareImage = newSpareImage;
			
		} finally {
			try {
				// Drawing ends even if the swap failed, and the write lock is released last.
				if (!drawing.compareAndSet(true, false)) throw new IllegalStateException();
			} finally {
				lock.writeLock().unlock();
			}
		}
	}
	
	/**
	 * Locks and returns the last completed image.<br/>
	 * Must be paired with {@link #releaseSpareImage()}.
	 */
	public BufferedImage acquireSpareImage() {
		lock.readLock().lock();
		// null until the first swapBuffers().
		return spareImage;
	}
	
	public void releaseSpareImage() {
		lock.readLock().unlock();
	}
}
