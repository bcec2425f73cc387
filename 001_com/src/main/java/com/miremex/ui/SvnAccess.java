package com.miremex.ui;

import java.io.File;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Access to the Subversion working copies the models are in.
 */
public class SvnAccess {

	private static SvnAccess instance;

	private final SVNClientManager clientManager = SVNClientManager.newInstance();

	public static synchronized SvnAccess getInstance() {
		if (instance == null) {
			instance = new SvnAccess();
		}
		return instance;
	}

	/**
	 * @return the working-copy information of the file, or null when it isn't in a working copy
	 *         or can't be read
	 */
	public SVNInfo getInfo(File file) {
		try {
			return clientManager.getWCClient().doInfo(file, SVNRevision.WORKING);
		} catch (SVNException e) {
			return null;
		}
	}

	/**
	 * @return true if the file is under version control in its working copy
	 * @throws SVNException when the working copy can't be read
	 */
	public boolean isVersioned(File file) throws SVNException {
		try {
			return clientManager.getWCClient().doInfo(file, SVNRevision.WORKING) != null;
		} catch (SVNException e) {
			SVNErrorCode code = e.getErrorMessage().getErrorCode();
			if (code == SVNErrorCode.WC_NOT_WORKING_COPY || code == SVNErrorCode.UNVERSIONED_RESOURCE
					|| code == SVNErrorCode.WC_PATH_NOT_FOUND || code == SVNErrorCode.ENTRY_NOT_FOUND) {
				return false;
			}
			throw e;
		}
	}
}
