package com.miremex.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IElementCollector;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * A folder of a Subversion repository, by its URL, as the checkout's tree shows it: its children,
 * the folders under it, are read from the repository in the background.
 */
public class SvnRepositoryImpl implements SvnRepository {

	private final String location;

	public SvnRepositoryImpl(String location) {
		this.location = location;
	}

	/** The URL as the user gave it (the preferences keep it so). */
	public String getLocation() {
		return location;
	}

	@Override
	public SVNURL getUrl() {
		try {
			return SVNURL.parseURIEncoded(location);
		} catch (SVNException e) {
			throw new IllegalArgumentException(location, e);
		}
	}

	@Override
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		collector.add(getChildren(object), monitor);
		collector.done();
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	@Override
	public Object[] getChildren(Object o) {
		try {
			return SvnAccess.getInstance().listFolders(getUrl()).stream().map(url -> new SvnRepositoryImpl(url.toString())).toArray();
		} catch (SVNException e) {
			throw new IllegalStateException(e.getErrorMessage().getFullMessage(), e);
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/** The folder's name, or the whole URL for the repository's root. */
	@Override
	public String getLabel(Object o) {
		String path = getUrl().getPath();
		return path.isEmpty() || path.endsWith("/") ? location : path.substring(path.lastIndexOf('/') + 1); //$NON-NLS-1$
	}

	@Override
	public Object getParent(Object o) {
		return null;
	}

	@Override
	public String toString() {
		return location;
	}
}
