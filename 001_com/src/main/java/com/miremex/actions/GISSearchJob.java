/*
 * Runs a GIS map search as a background job and shows the matches in the temporary-elements view.
 * The search runs on the job's thread; only the display step is posted to the UI thread, since SWT
 * widgets are bound to it.
 */
package com.miremex.actions;

import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSetImpl;
import com.miremex.views.temporary.TemporaryModelElementView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class GISSearchJob extends Job {
	private static boolean debugEnabled = false;
	private GISMap gisMap;
	private String query;
	private boolean exactMatch;
	private boolean cancelled;

	public GISSearchJob(String name, GISMap gisMap, String query, boolean exactMatch) {
		super(name);
		this.gisMap = gisMap;
		this.query = query;
		this.exactMatch = exactMatch;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		final TemporaryModelElementsSetImpl results = new TemporaryModelElementsSetImpl(gisMap, gisMap.search(query, exactMatch));
		// asyncExec returns at once, so the job reports OK before the view may have shown the
		// results.
		Display.getDefault().asyncExec(
				new Runnable() {
					@Override
					public void run() {
						TemporaryModelElementView.showTemporaryModelElementResults(results);
					}
				}
		);
		return Status.OK_STATUS;
	}
}
