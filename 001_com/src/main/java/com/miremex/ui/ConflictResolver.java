package com.miremex.ui;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;

/**
 * Asks the user how a file an update left in conflict is resolved: keep the local version, take
 * the repository's, or leave the conflict for later.
 */
public class ConflictResolver {

	private static final SVNConflictChoice[] CHOICES = { SVNConflictChoice.MINE_FULL, SVNConflictChoice.THEIRS_FULL,
			SVNConflictChoice.POSTPONE };

	/** Asks on the UI thread; closing the dialog postpones. */
	public static SVNConflictChoice chooseResolution(final File conflictedFile) {
		final int[] answer = { CHOICES.length - 1 };
		Display.getDefault().syncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					UiStrings.svnConflictTitle, null, String.format(UiStrings.svnConflictMessage, conflictedFile.getName()),
					MessageDialog.QUESTION, new String[] { UiStrings.svnKeepMine, UiStrings.svnTakeTheirs, UiStrings.svnPostpone }, 2);
			int result = dialog.open();
			if (result >= 0 && result < CHOICES.length) {
				answer[0] = result;
			}
		});
		return CHOICES[answer[0]];
	}
}
