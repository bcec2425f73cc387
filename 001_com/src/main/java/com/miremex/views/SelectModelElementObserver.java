package com.miremex.views;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 
 * Implementation. Simple observer that notifies select model element listeners. 
 */
public class SelectModelElementObserver implements IModelElementsView {

	/**
	 * Store the listeners in a listener list
	 */
	private ListenerList listeners = new ListenerList();

	/**
	 * @see com.miremex.views.IModelElementsView#addSelectModelElementListener(com.miremex.views.ISelectModelElementListener)
	 */
	@Override
	public void addSelectModelElementListener(ISelectModelElementListener listener) {
		// ListenerList ignores a listener that is already registered, so repeated adds do not
		// cause repeated notifications.
		listeners.add(listener);

	}

	/**
	 * @see com.miremex.views.IModelElementsView#removeSelectModelElementListener(com.miremex.views.ISelectModelElementListener)
	 */
	@Override
	public void removeSelectModelElementListener(ISelectModelElementListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param selection
	 * The selection passed to every registered listener.
	 */
	public void notifyListeners(final IStructuredSelection selection) {
		// Have to copy the listeners, so that changes to the listener list during
		// the notification process do not have any affect.
		Object[] copiedListeners = listeners.getListeners();
		for (int i = 0; i < copiedListeners.length; i++) {
			// The cast holds because addSelectModelElementListener is the only way listeners enter
			// the list.
			final ISelectModelElementListener listener = (ISelectModelElementListener) copiedListeners[i];
			// SafeRunnable catches an exception thrown by one listener, so the remaining listeners
			// are still notified.
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					listener.selectModelElement(selection);
				}
			});
		}
	}

}
