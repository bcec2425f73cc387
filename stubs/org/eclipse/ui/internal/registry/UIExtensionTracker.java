/*
 * Stand-in for the Eclipse workbench's internal UIExtensionTracker, which the served
 * org.eclipse.ui.workbench no longer holds: an extension tracker that tells its handlers about
 * added and removed extensions in the display's thread.
 */
package org.eclipse.ui.internal.registry;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.swt.widgets.Display;

public class UIExtensionTracker extends ExtensionTracker {

	private final Display display;

	public UIExtensionTracker(Display display) {
		this.display = display;
	}

	@Override
	protected void applyAdd(IExtensionChangeHandler handler, IExtension extension) {
		display.syncExec(() -> super.applyAdd(handler, extension));
	}

	@Override
	protected void applyRemove(IExtensionChangeHandler handler, IExtension extension, Object[] objects) {
		display.syncExec(() -> super.applyRemove(handler, extension, objects));
	}
}
