package com.miremex.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * The progress monitor of a dialog, as the database importer reports its work to it.
 */
public class ProgressMonitorAdapter extends ProgressMonitorWrapper {

    public ProgressMonitorAdapter(IProgressMonitor monitor) {
        super(monitor);
    }
}
