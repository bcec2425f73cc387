/*
 * Opens the file-system location of a selected resource. selectionChanged keeps the resource when
 * the first element of a tree selection is one. run climbs from the resource's absolute path to
 * the nearest path that exists. It opens that path if it is a folder, or reveals it inside its
 * folder if it is a file.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.ui.ActionStrings;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenResourceFolderAction extends AbstractSelectionListenerAction
{
	private Resource selectedResource = null;
		
	public OpenResourceFolderAction(IWorkbenchWindow window)
	{
		super(window);
		setId("com.miremex.actions.file.OpenResourceFolderAction");
		setText(ActionStrings.openResourceFolder);
		setEnabled(true);
	}

	@Override
	public void run()
	{
		if (selectedResource == null) return;
		// The resource's own path may no longer exist on disk, so the nearest existing ancestor is
		// used instead.
		Path path = findExistingAncestor(selectedResource.getAbsolutePath());
		if (Files.isDirectory(path))
		{
			// opening the folder
			PlatformInfo.openFolder(path.toString());
		}
		else
		{
			// selecting the file in the folder
			PlatformInfo.showInFolder(path.toString());
		}
	}

	
	/* (non-Javadoc)
	 * @see com.miremex.actions.AbstractSelectionListenerAction#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		super.selectionChanged(part, selection);
		// Only the first element of a tree selection counts. Any other selection type, or a
		// non-Resource first element, clears the resource and disables the action.
		if (selection instanceof TreeSelection)
		{
			Object selectedObject = ((TreeSelection) selection).getFirstElement();
			if (selectedObject instanceof Resource)
			{
				selectedResource = (Resource) selectedObject;
				setEnabled(true);
				return;
			}
		}
		
		selectedResource = null;
		setEnabled(false);
	}

	/**
	 * Recursively walks parent paths until one exists. NOFOLLOW_LINKS makes a symbolic link count
	 * as existing even when its target does not.
	 */
	private Path findExistingAncestor(Path resourcePath)
	{
		if (Files.exists(resourcePath, LinkOption.NOFOLLOW_LINKS))
		{
			return resourcePath;			
		}
		return findExistingAncestor(resourcePath.getParent());
	}
}
