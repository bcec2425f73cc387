/*
 * Receives AWT mouse, motion and wheel events from a Panel and forwards each to the
 * UIEventListener objects subscribed to its event type. Listeners are kept by mark and sweep:
 * unconfirmAllListeners clears every mark, confirmUIEventListener registers or re-marks the ones
 * still wanted, and removeUnconfirmedListeners drops the rest. Delivery runs on the experiment's
 * model action queue, after which the presentation is refreshed on the Swing thread.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

@MireMexInternalAPI
public class ShapeUIEventsManager implements MouseListener, MouseMotionListener, MouseWheelListener {
	private Panel panel;
	private Set<UIEventListener> listeners = new HashSet<UIEventListener>();
	/**
	 * Keyed by AWT event id, the same key as typesByAwtId, so an incoming MouseEvent's getID()
	 * finds its listeners directly.
	 */
	private Map<Integer, List<UIEventListener>> listenersByType = new HashMap<Integer, List<UIEventListener>>();
	private Map<Integer, UIEventType> typesByAwtId = new HashMap<Integer, UIEventType>();
	
	ShapeUIEventsManager(Panel panel) {
		// If two types report the same AWT id, the later one in values() wins.
		for (UIEventType t : UIEventType.values())
			typesByAwtId.put(t.getAwtId(), t);
		this.panel = panel;
	}
	
	void unconfirmAllListeners() {
		for (UIEventListener l : listeners)
			l.setUIEventListenerConfirmed(false);
	}
	
	void removeUnconfirmedListeners() {
		Iterator<UIEventListener> it = listeners.iterator();
		while (it.hasNext()) {
			UIEventListener l = it.next();
			if (!l.isUIEventListenerConfirmed()) {
				// The iterator's own remove is used because removing from a HashSet while looping
				// over it any other way throws ConcurrentModificationException.
				it.remove();
				for (UIEventType t : l.getUIEventSubscriptions()) {
					List<UIEventListener> list = listenersByType.get(t.getAwtId());
					if (list != null) {
						list.remove(l);
					}
				}
			}
		}
	}
	
	public void confirmUIEventListener(UIEventListener l) {
		// Set.add returns false for a listener already present, so a re-confirmed listener is not
		// appended to its type lists a second time.
		if (listeners.add(l)) {
			for (UIEventType t : l.getUIEventSubscriptions()) {
				List<UIEventListener> list = listenersByType.get(t.getAwtId());
				if (list == null) {
					list = new ArrayList<UIEventListener>();
					listenersByType.put(t.getAwtId(), list);
				}
				list.add(l);
			}
		}
		l.setUIEventListenerConfirmed(true);
	}
	
	private UIEventData<?> createEventData(MouseEvent ev) {
		UIEventType type = typesByAwtId.get(ev.getID());
		if (type == null) return null;
		// Coordinates are converted from screen pixels with the panel's mapping before listeners
		// see them.
		double scaledX = panel.xFromScreen(ev.getX());
		double scaledY = panel.yFromScreen(ev.getY());
		return new UIPointEventData<MouseEvent>(type, ev, scaledX, scaledY);
	}
	
	private void dispatchEvent(final MouseEvent ev) {
		List<UIEventListener> list = listenersByType.get(ev.getID());
		// Events that no one subscribes to stop here, before any event data or queued task is
		// created.
		if (list == null || list.isEmpty())
			return;
		final UIEventData<?> data = createEventData(ev);
		if (data == null) return;
		
		panel.getPresentation().getExperiment().mutexModelActionQueue.submit(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				try {
					// read listeners from member variable, in case they could have been changed since queuing this task
					List<UIEventListener> actualListeners = listenersByType.get(ev.getID());
					if (actualListeners == null || actualListeners.isEmpty()) {
						// Returning here also skips the refresh posted below.
						return;
					}
					for (UIEventListener l : actualListeners) {
						// A listener receives the event only when its transformPanelEvent accepts
						// it.
						if (l.transformPanelEvent(data)) {
							l.uiEventOccurred(data);
						}
					}
				} catch (Throwable t) {
					// Each other throwable is kept, printed and later turned into the message for
					// the error dialog.
					EngineUtils.rethrowIfThreadDeath(t);
					error = t;
					t.printStackTrace();
				}
				final String errorMessage = error != null ? EngineUtils.describeThrowable(error) : null;
				// The refresh is posted to the Swing thread once the listener loop ends, with the
				// error dialog shown first if a listener threw.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (errorMessage != null) {
							panel.getPresentation().showErrorDialog(errorMessage, UiMessages.errorDialogTitle);
						}
						panel.getPresentation().refresh();
					}
				});
			}
		});		
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		dispatchEvent(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		dispatchEvent(e);
	}
}
