/*
 * Opens the ChangesHistory.txt file bundled with the UI plug-in, read-only, in the changes-history
 * editor. run wraps the file in an in-memory IStorage, which resolves it from the bundle each time
 * getContents is called, and wraps that storage in an IStorageEditorInput. It then passes the
 * input to IDE.openEditor with the editor id. Inputs compare equal by storage name, so the
 * workbench treats a second request for the same name as the same input.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;

public class ChangesHistoryAction extends Action implements ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow window;
	
	public ChangesHistoryAction(IWorkbenchWindow window) {
		// A null window is rejected at once because run needs it for the active page.
		if (window == null) {
			throw new IllegalArgumentException();
		}
		this.window = window;
		this.setId("com.miremex.actions.ChangesHistoryAction"); //$NON-NLS-1$
		this.setText(ActionStrings.CHANGES_HISTORY);
	}
	
	@Override
	public void run() {
		
		IStorage storage = new IStorage() {
			
			@Override
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
				return null;
			}

			@Override
			public boolean isReadOnly() {
				return true;
			}

			@Override
			public String getName() {
				return ActionStrings.CHANGES_HISTORY_FILE_NAME;
			}

			@Override
			public IPath getFullPath() {
				return null;
			}

			@Override
			public InputStream getContents() {
				// FileLocator.resolve turns the bundle entry into a local file URL so it can be
				// opened as a File. On an I/O failure the error is logged and null is returned.
				FileInputStream fis = null;
				try {
					URL url = FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path("ChangesHistory.txt"), null); //$NON-NLS-1$
					url = FileLocator.resolve(url);
					File file = new File(url.getFile());
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				return fis;
			}
		};
		
		IStorageEditorInput editorInput = new IStorageEditorInput() {
			
			@Override
			public IStorage getStorage() {
				return storage;
			}
			
			@Override
			public boolean exists() {
				return true;
			}
			
			@Override
			public ImageDescriptor getImageDescriptor() {
				return null;
			}
			
			@Override
			public String getName() {
				return ActionStrings.CHANGES_HISTORY_FILE_NAME;
			}
			
			@Override
			public IPersistableElement getPersistable() {
				return null;
			}
			
			@Override
			public String getToolTipText() {
				return ActionStrings.CHANGES_HISTORY_FILE_NAME;
			}
			
			@Override
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
				return null;
			}
			
			// Equality rests only on the storage name, so any storage-based input with the same
			// name counts as equal, and IDE.openEditor can activate an existing editor instead of
			// opening another.
			@Override
			public boolean equals(Object obj) {
				if (obj instanceof IStorageEditorInput) {
					IStorageEditorInput input = (IStorageEditorInput) obj;
					try {
						return (storage == null) ? false : 
							storage.getName().equals(input.getStorage().getName());
					} catch (CoreException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						return false;
					}
				} else {
					return false;
				}
			}
		};
		
		try {
			IDE.openEditor(window.getActivePage(), editorInput, "com.miremex.actions.help.ChangesHistoryEditor"); //$NON-NLS-1$
		} catch (PartInitException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}	
	
	@Override
	public void dispose() {
		// Drops the window reference when the workbench disposes the action.
		window = null;
	}

}
