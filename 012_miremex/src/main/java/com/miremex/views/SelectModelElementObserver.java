/*
 * Keeps a list of model-element selection listeners and broadcasts a structured selection to each
 * of them.
 */
package com.miremex.views;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectModelElementObserver implements IModelElementsView {
    private ListenerList listeners = new ListenerList();

    public SelectModelElementObserver() {}

    public void addSelectModelElementListener(ISelectModelElementListener listener) {
        listeners.add(listener);
    }

    public void removeSelectModelElementListener(ISelectModelElementListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(IStructuredSelection selection) {
        // Iterates a snapshot from ListenerList, so listeners can add or remove themselves during
        // a broadcast; SafeRunnable logs a listener's exception and lets the rest still run.
        Object[] listenersArr = listeners.getListeners();
        for (int i = 0; i < listenersArr.length; i++) {
            final ISelectModelElementListener listener = (ISelectModelElementListener) listenersArr[i];
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    listener.selectModelElement(selection);
                }
            });
        }
    }
}
