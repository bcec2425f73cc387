package com.miremex.internal.wizards.svn.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Follows an update of a working copy: whether any file or folder was changed by it, and which
 * files were left in conflict. The progress monitor's cancel stops the update.
 */
public class UpdateEventHandler implements ISVNEventHandler {

	private final IProgressMonitor monitor;
	private final List<File> conflictedPaths = new ArrayList<>();
	private boolean updated;

	public UpdateEventHandler(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void handleEvent(SVNEvent event, double progress) {
		SVNEventAction action = event.getAction();
		if (action == SVNEventAction.UPDATE_ADD || action == SVNEventAction.UPDATE_DELETE
				|| action == SVNEventAction.UPDATE_REPLACE || action == SVNEventAction.UPDATE_UPDATE) {
			if (event.getContentsStatus() == SVNStatusType.CONFLICTED || event.getPropertiesStatus() == SVNStatusType.CONFLICTED) {
				conflictedPaths.add(event.getFile());
			}
			// an UPDATE_UPDATE changes something only when its contents or properties were changed or merged
			if (action != SVNEventAction.UPDATE_UPDATE || changed(event.getContentsStatus()) || changed(event.getPropertiesStatus())) {
				updated = true;
			}
			if (monitor != null && event.getFile() != null) {
				monitor.subTask(event.getFile().getName());
			}
		}
	}

	private static boolean changed(SVNStatusType status) {
		return status == SVNStatusType.CHANGED || status == SVNStatusType.MERGED || status == SVNStatusType.CONFLICTED;
	}

	@Override
	public void checkCancelled() throws SVNCancelException {
		if (monitor != null && monitor.isCanceled()) {
			throw new SVNCancelException();
		}
	}

	/** The files the update left in conflict, in the order it reached them. */
	public List<File> getConflictedPathsList() {
		return conflictedPaths;
	}

	/** True once the update changed anything in the working copy. */
	public boolean updated() {
		return updated;
	}
}
