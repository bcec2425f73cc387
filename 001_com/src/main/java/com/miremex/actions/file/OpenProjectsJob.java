/*
 * Opens one or more model files as a progress-reporting runnable. The constructors turn the given
 * paths into canonical, duplicate-free paths in their first-seen order. run starts an
 * indeterminate task on the optional monitor, then hands the work to OpenModelAction.openProjects
 * on the SWT UI thread and times how long it takes.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class OpenProjectsJob implements IRunnableWithProgress
{
	private boolean useExisting;
	private boolean closeOthers;
	private boolean restoreWindow = false;
	
	/**
	 * Only set through the five-argument constructor. Nothing in this class reads it.
	 */
	boolean showProgress = false;
	private Set<String> paths;

	public OpenProjectsJob(String[] _paths, boolean closeOthers, boolean useExisting, boolean restoreWindow,
			boolean showProgress)
	{
		this(_paths, closeOthers, useExisting, restoreWindow);
		this.showProgress = showProgress;
	}
	
	public OpenProjectsJob(String[] _paths, boolean closeOthers, boolean useExisting, boolean restoreWindow)
	{
		// Each constructor delegates to the next shorter one and then sets its extra flag, so
		// paths, closeOthers and useExisting are always set by the three-argument constructor.
		this(_paths, closeOthers, useExisting);
		this.restoreWindow = restoreWindow;
	}
	
	public OpenProjectsJob(String[] _paths, boolean closeOthers, boolean useExisting)
	{
		Set<String> pathsLinked = new LinkedHashSet<String>();
		for (String path : _paths)
		{
			try
			{
				// Canonical form lets duplicates collapse in the set. For example,
				// "models/../a.mdl" and "a.mdl" in the same directory become one entry.
				path = new File(path).getCanonicalPath();
			}
			catch (IOException e)
			{
				// When the canonical form can't be computed, the error is logged and the path is
				// kept as given, so one bad path does not stop the others.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
						"Opening model: can't convert model path to canonical path", e);
			}
			pathsLinked.add(path);	
		}
		this.paths = pathsLinked;
		this.closeOthers = closeOthers;
		this.useExisting = useExisting;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
	{
		try
		{
			if (monitor != null)
			{
				// For a single path, the task name shows that path. Otherwise it shows a generic
				// label, and UNKNOWN gives an indeterminate progress bar.
				monitor.beginTask(paths.size() == 1 ? ActionStrings.openingModel + paths.iterator().next()
						: ActionStrings.openingModels, IProgressMonitor.UNKNOWN);
			}

			// syncExec blocks until the UI-thread work is done, so the finally block runs only
			// after openProjects returns.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					Object mark = PlatformInfo.startTimer();
					OpenModelAction.openProjects(paths, closeOthers, useExisting, restoreWindow);
					PlatformInfo.logElapsed(mark, String.format("Opened %s models", paths.size()));
				}
			});
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
	}
}
