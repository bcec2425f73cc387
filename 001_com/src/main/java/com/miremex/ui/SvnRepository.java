/*
 * A deferred tree adapter that also gives the repository's SVN URL.
 */
package com.miremex.ui;

import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.tmatesoft.svn.core.SVNURL;

public interface SvnRepository extends IDeferredWorkbenchAdapter {
    public SVNURL getUrl();
}
