package com.miremex.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

import com.miremex.internal.wizards.svn.handlers.UpdateEventHandler;

/**
 * Access to the Subversion working copies the models are in.
 */
public class SvnAccess {

	private static SvnAccess instance;

	private final SVNClientManager clientManager = SVNClientManager.newInstance();

	private String userName;
	private String password;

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

	/**
	 * Shares a folder: makes the folder named {@code name} under the repository URL, checks it out
	 * over the folder's files, adds them all and commits them.
	 *
	 * @return the URL the folder is now a working copy of
	 */
	public SVNURL share(File folder, SVNURL repositoryUrl, String name, String message) throws SVNException {
		SVNURL url = repositoryUrl.appendPath(name, false);
		clientManager.getCommitClient().doMkDir(new SVNURL[] { url }, message, null, true);
		clientManager.getUpdateClient().doCheckout(url, folder, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, true);
		clientManager.getWCClient().doAdd(folder, true, false, false, SVNDepth.INFINITY, false, false);
		clientManager.getCommitClient().doCommit(new File[] { folder }, false, message, null, null, false, false, SVNDepth.INFINITY);
		return url;
	}

	/**
	 * Updates the working copy to the newest revision of its repository.
	 *
	 * @return the handler that followed the update: what it changed and which files are in conflict
	 */
	public UpdateEventHandler update(File folder, IProgressMonitor monitor) throws SVNException {
		UpdateEventHandler handler = new UpdateEventHandler(monitor);
		SVNUpdateClient client = clientManager.getUpdateClient();
		client.setEventHandler(handler);
		try {
			client.doUpdate(folder, SVNRevision.HEAD, SVNDepth.INFINITY, false, false);
		} finally {
			client.setEventHandler(null);
		}
		return handler;
	}

	/** The folders right under the URL in the repository's newest revision. */
	public List<SVNURL> listFolders(SVNURL url) throws SVNException {
		List<SVNURL> folders = new ArrayList<>();
		clientManager.getLogClient().doList(url, SVNRevision.HEAD, SVNRevision.HEAD, false, SVNDepth.IMMEDIATES, SVNDirEntry.DIRENT_KIND, entry -> {
			if (entry.getKind() == SVNNodeKind.DIR && !entry.getRelativePath().isEmpty()) {
				folders.add(entry.getURL());
			}
		});
		return folders;
	}

	/** Checks the folder at the URL out, in its newest revision, into the given folder. */
	public void checkout(SVNURL url, File folder) throws SVNException {
		clientManager.getUpdateClient().doCheckout(url, folder, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
	}

	/** Resolves the conflict of a file with the given choice (mine, theirs, base, merged). */
	public void resolveConflict(File file, SVNConflictChoice choice) throws SVNException {
		clientManager.getWCClient().doResolve(file, SVNDepth.EMPTY, choice);
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** The user name and password given to the repositories from now on. */
	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
		clientManager.setAuthenticationManager(BasicAuthenticationManager.newInstance(userName, password == null ? new char[0] : password.toCharArray()));
	}
}
