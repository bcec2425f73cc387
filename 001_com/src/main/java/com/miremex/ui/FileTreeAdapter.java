/*
 * Wraps a File as a node for deferred workbench trees. The children of a directory are listed
 * once, filtered, sorted with directories before files, and cached. Creating an adapter also
 * builds adapters for every ancestor directory, which getParent returns. The getChildren,
 * getLabel, getImageDescriptor and getParent methods cast the object passed in to FileTreeAdapter
 * and read its file. Equality and hashing use the File alone, so separate adapters for the same
 * path are equal.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class FileTreeAdapter implements IDeferredWorkbenchAdapter
{
	private final static ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault()
			.getBundle());
	/**
	 * The icons are looked up once when the class loads and are shared by all adapters.
	 */
	private final static ImageDescriptor fileImage = imageManager.findImage("File", ImageManager.ImageType.OBJECT);
	private final static ImageDescriptor folderImage = imageManager.findImage("Folder", ImageManager.ImageType.OBJECT);
	private final static ImageDescriptor projectImage = imageManager.findImage("icons/icon16.gif");
	
	
	private File file;
	private Object parent;
	/**
	 * Null until the first loadChildren call. After that the array is cached for the life of this
	 * adapter and is not listed again.
	 */
	private Object children[];
	private boolean container;
	
	
	public FileTreeAdapter(File file)
	{
		this.file = file;
		// The recursion makes "/a/b/c" build adapters for "/a/b", "/a" and "/".
		if (file.getParentFile() != null)
			parent = new FileTreeAdapter(file.getParentFile());

		container = file != null && file.isDirectory();
	}
	
	public Object[] loadChildren()
	{
		if (children == null)
		{
			if (isContainer())
			{
				// listFiles returns null when the directory cannot be read, and an empty array is
				// cached in that case.
				File[] files = file.listFiles(fileFilter);
				if (files != null)
				{
					// Arrays.sort on objects is stable, so directories and files each keep the
					// order that listFiles gave them.
					Arrays.sort(files, fileComparator);
					children = new FileTreeAdapter[files.length];
					for (int i = 0; i < files.length; i++)
						children[i] = new FileTreeAdapter(files[i]);
				}
				else
					children = new Object[0];
			}
			else
				children = new Object[0];
		}
		return children;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o)
	{
		return ((FileTreeAdapter) o).loadChildren();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object)
	{
		File file = ((FileTreeAdapter)object).getFile();
		// Directories get the folder icon, names ending in ".alp" the project icon, and everything
		// else the file icon.
		if (file.isDirectory())
			return folderImage;
		else if (file.getName().endsWith(".alp"))
			return projectImage;
		return fileImage;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o)
	{
		return ((FileTreeAdapter)o).getFile().getName();
	}

	public Object getParentNode()
	{
		return parent;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o)
	{
		return ((FileTreeAdapter)o).getParentNode();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		// The same synchronous listing is used, and the whole array is passed to the collector in
		// one call.
		Object[] children = getChildren(object);
		if (children != null)
			collector.add(children, monitor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer()
	{
		return container;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object arg0)
	{
		// No scheduling rule, so deferred fetch jobs are not serialized against each other.
		return null;
	}

	public File getFile()
	{
		return file;
	}

	// directories first, then files
	private static Comparator<File> fileComparator = new Comparator<File>() {
		@Override
		public int compare(File arg0, File arg1) {
			return compareFiles(arg0, arg1);
		}
		public int compareFiles(File file1, File file2) {
			// A file placed after a directory gives 1 and a directory placed after a file gives
			// -1; two of the same kind compare equal.
			if (file1.isFile())
				return file2.isFile() ? 0 : 1;
			else 
				return file2.isDirectory() ? 0 : -1;
		}};

	/**
	 * Hides ".svn" and "CVS" directories and files ending in ".alp.autosave"; other entries pass.
	 */
	public static FilenameFilter fileFilter = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String name)
		{
			File f = new File(dir, name);
			if (f.isDirectory())
			{
				if (name.equals(".svn") || name.equals("CVS"))
					return false;
			}
			else
			{
				if (name.endsWith(".alp.autosave"))
					return false;
			}
			return true;
		}
	};

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash comes from the file alone, which keeps it consistent with equals.
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileTreeAdapter other = (FileTreeAdapter) obj;
		if (file == null)
		{
			if (other.file != null)
				return false;
		}
		else if (!file.equals(other.file))
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		return file == null ? "null" : file.toString();
	}
}
