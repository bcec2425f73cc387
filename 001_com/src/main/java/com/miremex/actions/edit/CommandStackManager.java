/*
 * Singleton that tracks which command stack belongs to the focused workbench part and tells
 * registered listeners when it changes. The part listener is attached to the active page in the
 * constructor and reacts when a part is activated, brought to top or opened. The active
 * DatabaseTableEditor supplies its own stack, and every other part maps to the workspace stack.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.util.ALListenerList;
import com.miremex.views.database.editor.DatabaseTableEditor;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class CommandStackManager {
	
	/**
	 * Created eagerly, so the first use of this class requires an active workbench window and page
	 * for the constructor to register on.
	 */
	private static CommandStackManager instance = new CommandStackManager();
	
	private final ALListenerList<ICommandStackSwitchedListener> listeners = new ALListenerList<ICommandStackSwitchedListener>();
	
	private final IPartListener partListener = new IPartListener() {

		private ICommandStack<?> activeCommandStack;
		{
			activeCommandStack = MiremexWorkspace.getCommandStack();
		}

		@Override
		public void partActivated(IWorkbenchPart part) {
			updateActivePart(part);
		}

		private void updateActivePart(final IWorkbenchPart part) {
			
			ICommandStack<?> commandStack;

			// A DatabaseTableEditor counts only while it is the page's active editor; one opened
			// behind another editor resolves to the workspace stack.
			if (part == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
					&& part instanceof DatabaseTableEditor) {
				commandStack = ((DatabaseTableEditor)part).getCommandStack();			
			} else {
				commandStack = MiremexWorkspace.getCommandStack();
			}

			// The identity check means repeated events for the same stack notify nobody; only a
			// real switch reaches listeners.
			if (activeCommandStack != commandStack) {
				activeCommandStack = commandStack;
				listeners.forEach(listener -> listener.commandStackSwitched(activeCommandStack));
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			updateActivePart(part);
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			updateActivePart(part);
		}
	};
	
	public static CommandStackManager getInstance() {
		return instance;
	}

	private CommandStackManager() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(partListener);
	}
	
	public void addCommandStackSwitchedListener(ICommandStackSwitchedListener listener) {
		listeners.addImpl(listener);
	}
	
	public void removeCommandStackSwitchedListener(ICommandStackSwitchedListener listener) {
		listeners.removeImpl(listener);
	}
	
}
