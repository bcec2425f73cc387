/*
 * A single test walks a shared model folder through a clean update, a conflicting update resolved
 * with the repository's version, and a cancelled update. A second SVNKit client with its own
 * working copy in the same temporary directory plays the other user. The handler returned by
 * update reports whether anything changed and which files ended in conflict.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNRevision;

import com.miremex.internal.wizards.svn.handlers.UpdateEventHandler;

/** Sharing a model's folder in a local Subversion repository and updating it (behind the SVN actions' licence check). */
class SvnShareUpdateTest {

	@Test
	void aSharedModelIsUpdatedWithAnotherUsersCommitAndAConflictIsResolved(@TempDir Path dir) throws Exception {
		SVNURL repository = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false);
		Path modelFolder = Files.createDirectories(dir.resolve("Supply"));
		Path modelFile = Files.writeString(modelFolder.resolve("Supply.alp"), "v1\n");
		// what the share wizard does on finish
		SvnAccess svn = SvnAccess.getInstance();
		SVNURL shared = svn.share(modelFolder.toFile(), repository, "Supply", "Shared model Supply");
		// The shared URL is the repository URL followed by the folder name given to share.
		assertEquals(repository.appendPath("Supply", false), shared);
		assertTrue(svn.isVersioned(modelFile.toFile()));

		// another user changes the model
		SVNClientManager other = SVNClientManager.newInstance();
		File otherCopy = dir.resolve("other").toFile();
		// The other user's checkout takes HEAD at full depth into its own folder, then commits
		// from there.
		other.getUpdateClient().doCheckout(shared, otherCopy, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		Files.writeString(otherCopy.toPath().resolve("Supply.alp"), "v2\n");
		other.getCommitClient().doCommit(new File[] { otherCopy }, false, "edit", null, null, false, false, SVNDepth.INFINITY);

		UpdateEventHandler handler = svn.update(modelFolder.toFile(), new NullProgressMonitor());
		// The file changed from v1 to v2 with no conflicts.
		assertTrue(handler.updated());
		assertTrue(handler.getConflictedPathsList().isEmpty());
		assertEquals("v2\n", Files.readString(modelFile));
		// A second update right after finds nothing new, so updated is false.
		assertFalse(svn.update(modelFolder.toFile(), new NullProgressMonitor()).updated());

		// both change the same line: the update leaves the file in conflict, resolved with theirs
		Files.writeString(otherCopy.toPath().resolve("Supply.alp"), "theirs\n");
		other.getCommitClient().doCommit(new File[] { otherCopy }, false, "edit 2", null, null, false, false, SVNDepth.INFINITY);
		// This local edit, not committed, changes the same single line, so the update cannot merge
		// it and reports the file as conflicted.
		Files.writeString(modelFile, "mine\n");
		handler = svn.update(modelFolder.toFile(), new NullProgressMonitor());
		assertEquals(List.of(modelFile.toFile()), handler.getConflictedPathsList());
		// THEIRS_FULL takes the whole file from the repository, dropping the local edit.
		svn.resolveConflict(modelFile.toFile(), SVNConflictChoice.THEIRS_FULL);
		assertEquals("theirs\n", Files.readString(modelFile));

		// a cancelled progress monitor stops the update
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// With the monitor already cancelled, update throws SVNCancelException instead of
		// returning a handler.
		assertThrows(SVNCancelException.class, () -> svn.update(modelFolder.toFile(), cancelled));
	}
}
