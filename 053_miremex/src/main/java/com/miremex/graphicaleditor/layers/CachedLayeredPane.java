/*
 * Paints the pane's children into an offscreen SWT image sized to the enclosing viewport's client
 * area, then copies the visible part of that image to the screen. paint compares the viewport's
 * client area with the area the cache last covered. It then reallocates or scrolls the cache and
 * asks the pane's own UpdateManager to repaint only the exposed strips before drawing. That
 * manager collects dirty regions from children, forwards them to the parent's manager and renders
 * children into the cache. The images and GCs belong to the pane and are released by dispose.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GraphicsSource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;

public class CachedLayeredPane extends FreeformLayeredPane implements Disposable {
	
	// On Carbon the cache is scrolled with drawImage() instead of copyArea().
	private static final boolean IS_CARBON = "carbon".equals(Platform.getWS());

	/**
	 * The cache's pixel (0, 0) corresponds to the top-left of clientBounds; newImage and newGc
	 * hold the replacement while the cache is reallocated.
	 */
	private Image cachedImage;
	private Image newImage;
	private GC cachedGc;
	private GC newGc; 
	/**
	 * Walks up the parents once to find the nearest Viewport. Painting needs one, because
	 * paintClientArea reads its client area.
	 */
	private void findViewport() {
		if (viewport == null) {
			IFigure figure = this;
			while (figure.getParent() != null) {
				if (figure.getParent() instanceof Viewport) {
					viewport = (Viewport) figure.getParent();
					break;
				}
				figure = figure.getParent();
			}
		}
	}

	private Viewport viewport;
	/**
	 * clientBounds is the area the cache currently mirrors; clientArea is scratch space reused for
	 * each strip to repaint.
	 */
	private Rectangle clientBounds = new Rectangle();
	private Rectangle clientArea = new Rectangle();

	/**
	 * Bypasses the default paint sequence so only the cached client area is drawn.
	 */
	public void paint(Graphics graphics){
		paintClientArea(graphics);
	}

    protected void paintClientArea(Graphics graphics) {
		findViewport();
		viewport.getClientArea(clientArea);
		// Clearing this makes getCachedModelPathes look the paths up again after each paint.
		cachedPaths = null;
		if (!clientArea.equals(clientBounds)) {
			// Positive hscrolls and vscrolls mean the view moved right or down; hwiden and
			// hheighen are the growth in size.
			int hscrolls = clientArea.x - clientBounds.x;
			int vscrolls = clientArea.y - clientBounds.y;
			int hwiden = clientArea.width - clientBounds.width;
			int hheighen = clientArea.height - clientBounds.height;
			clientBounds.setBounds(clientArea);
			// The image is replaced only when it is missing or too small; when the view shrinks,
			// the larger image is kept. The old content is copied shifted by the scroll, so after
			// scrolling right 30 its column 30 lands at 0.
			boolean reallocateCache = cachedImage == null || hwiden > 0 || hheighen > 0;
			if (reallocateCache) {
				newImage = new Image(null, clientArea.width, clientArea.height);
				newGc = new GC(newImage);
				setupGc(newGc);
				if (cachedImage != null) {
					newGc.drawImage(cachedImage, -hscrolls, -vscrolls);
				}
				Utilities.dispose(cachedImage);
				Utilities.dispose(cachedGc);
				cachedImage = newImage;
				cachedGc = newGc;
			}
			// Use copyarea only if there is change in position and cached bitmap was not reallocated
			else if (hscrolls != 0 || vscrolls != 0) {
				
                //Scroll old cached image
                int x = 0, y = 0, targetX = 0, targetY = 0;
                // In an 800 wide view, scrolling right 30 copies columns 30 to 799 to 0, and
                // scrolling left 30 copies 0 to 769 to 30; either way a 30 column strip is left to
                // repaint.
                if (hscrolls > 0)
                	x += hscrolls;
                else
                	targetX -= hscrolls;

				if (vscrolls > 0) 
					y += vscrolls;
				else
					targetY -= vscrolls;

				int width = clientArea.width - Math.abs(hscrolls);
				int height = clientArea.height - Math.abs(vscrolls);
				copyCache(x, y, Math.max(0, width), Math.max(0, height), targetX, targetY);
			}
			// The whole area is repainted only when the product of the four deltas is positive,
			// for example when the view scrolled and grew on both axes at once.
			if (hscrolls * vscrolls * hwiden * hheighen > 0) //Update the whole area
				getUpdateManager().performUpdate(clientArea);
			else {
				if (hscrolls != 0) { //Always compute the vertical strip to update
					clientArea.setBounds(clientBounds);
					// A right scroll exposes a strip at the right edge and a left scroll one at
					// the left edge, each as wide as the scroll.
					if (hscrolls > 0)
						clientArea.x = clientArea.x + clientArea.width - hscrolls;
					clientArea.width = Math.abs(hscrolls);
					getUpdateManager().performUpdate(clientArea);
				} 
				if (vscrolls != 0) {  //Always compute the horizontal strip to update
					clientArea.setBounds(clientBounds);
					if (vscrolls > 0)
						clientArea.y = clientArea.y + clientArea.height - vscrolls;
					clientArea.height = Math.abs(vscrolls);
					getUpdateManager().performUpdate(clientArea);
				}
				//Compute the newly exposed area if size has changed
				if (hwiden > 0) {
					clientArea.setBounds(clientBounds);
					// The rectangle keeps the full width and reaches past the cache; performUpdate
					// clips it.
					clientArea.x = clientArea.x + clientArea.width - hwiden;
					getUpdateManager().performUpdate(clientArea);
				}
				if (hheighen > 0) {
					clientArea.setBounds(clientBounds);
					clientArea.y = clientArea.y + clientArea.height - hheighen;
					getUpdateManager().performUpdate(clientArea);
				}
			}
		}
		// Flushes regions that children marked dirty since the last paint.
		getUpdateManager().performUpdate();
		if (cachedImage != null) {
			clientArea.setBounds(clientBounds);
			// Cache column 0 is clientBounds.x, so a clip x of 350 with clientBounds x 300 reads
			// from column 50.
			int dx = -clientArea.x;
			int dy = -clientArea.y;
			graphics.getClip(clipBounds);
			dx += clipBounds.x;
			dy += clipBounds.y;
			try {
				graphics.drawImage(cachedImage, dx, dy, clipBounds.width, clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
			} catch (IllegalArgumentException e) {
				return;
			}
			finally{
				graphics.restoreState();
			}
		}
	}
	
	private void setupGc(GC gc) 
	{
		LineAttributes attributes = gc.getLineAttributes();
		attributes.style = SWT.LINE_SOLID;
		attributes.cap = SWT.CAP_FLAT;
		attributes.join = SWT.JOIN_MITER;
		attributes.miterLimit = 4;
		gc.setLineAttributes(attributes);
	}
	
	public void dispose(){
		Utilities.dispose(cachedImage);
		Utilities.dispose(cachedGc);
		Utilities.dispose(newImage);
		Utilities.dispose(newGc);
	}
	
	/**
	 * Shifts cache content in place within the cached image.
	 */
	private void copyCache(int x, int y, int width, int height, int targetX, int targetY) {
		if (IS_CARBON) {
			cachedGc.drawImage(cachedImage, x, y, width, height, targetX, targetY, width, height);
        }
        else
        	cachedGc.copyArea(x, y, width, height, targetX, targetY, false);
	}
	
	private Rectangle clipBounds = new Rectangle();
	private UpdateManager updateManager = null;
	private Collection<OMPath> cachedPaths;
	
	public UpdateManager getUpdateManager() {
		CachedLayeredPane pane = this;
		if (updateManager == null) {
			// Children reach this manager through their parent chain, so their repaint requests go
			// to the cache instead of straight to the canvas.
			updateManager = new UpdateManager() {
				private Rectangle dirtyRegion = new Rectangle();
				private boolean dirty = false;

				// The first region is copied and later ones are unioned into it until an update
				// covers them; each is also forwarded to the parent so the screen repaints it.
				public void addDirtyRegion(IFigure figure, int x, int y, int w, int h) {
					if (!dirty) {
						dirtyRegion.x = x;
						dirtyRegion.y = y;
						dirtyRegion.width = w;
						dirtyRegion.height = h;
						dirty = true;
					}
					else
						dirtyRegion.union(x, y, w, h);
					if (pane.getParent() != null) //Propagate the notification to update regions
						pane.getParent().getUpdateManager().addDirtyRegion(pane, x, y, w, h);
				}

				public void addInvalidFigure(IFigure figure) {
					Rectangle r = figure.getBounds();
					addDirtyRegion(figure, r.x, r.y, r.width, r.height);
				}

				public void performUpdate() {
					if (dirty)
						performUpdate(dirtyRegion);
				}
 				
 				private Rectangle cachedBounds = new Rectangle();
				// Clamps region to the cache: with clientBounds (100, 50, 800, 600), a region
				// (150, 60, 1000, 20) becomes x 50, y 10, width 750, height 20. Children are then
				// painted into a fragment translated so that point is at its origin, and the
				// fragment is copied into the cache there.
				public void performUpdate(Rectangle region) {					
					if (cachedImage != null) {
						cachedBounds.setBounds(clientBounds);
						
						int x = Math.min(Math.max(0, region.x - cachedBounds.x), cachedBounds.width);
						int y = Math.min(Math.max(0, region.y - cachedBounds.y), cachedBounds.height);
						int w = Math.min(region.width, cachedBounds.width - x);
						int h = Math.min(region.height, cachedBounds.height - y);
						if (w * h != 0 && (w > 0 && h > 0)) {
							Image fragment = new Image(cachedGc.getDevice(), w, h);
							GC gc = new GC(fragment);
							setupGc(gc);
							SWTGraphics graphics = new SWTGraphics(gc);
							graphics.translate(-x - cachedBounds.x, -y - cachedBounds.y);
							graphics.pushState();
							paintChildren(graphics);
							// Restore the graphics state for disposing
							graphics.popState();
							graphics.dispose();
							gc.dispose();
							// On Cocoa the cache GC is recreated before drawing into it
							if ("cocoa".equals(Platform.getWS())) {
								cachedGc.dispose();
								cachedGc = new GC(cachedImage);
								setupGc(cachedGc);
							}
							
							// Draw only the required region
							cachedGc.drawImage(fragment, 0, 0, w, h, x, y, w, h);
							fragment.dispose();
						}
					}
					// The dirty flag clears only when this region covers all accumulated dirty
					// area.
					if (region.contains(dirtyRegion))
						dirty = false;
				}

				public void setRoot(IFigure root) {
				}

				public void setGraphicsSource(GraphicsSource graphicsSource) {
				}

			};
		}
		return updateManager;
	}

	/**
	 * Returns the paths of pointNode's enclosing active object class, or an empty list when there
	 * is none. The result is computed once and reused until the next paint resets it.
	 */
	public Collection<OMPath> getCachedModelPathes(PointNode pointNode) 
	{
		if (cachedPaths == null)
		{
			OMActiveObjectClass parentAoc = ModelUtilities.getParentAoc(pointNode);
			if (parentAoc == null)
			{
				cachedPaths = Collections.emptyList();
			}
			else
			{
				cachedPaths = parentAoc.getPaths();
			}
		}
		return cachedPaths;
	}
	
}
