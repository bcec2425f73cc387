/*
 * A menu action that reopens one recently used model. The constructor builds a numbered label with
 * a mnemonic, of the form "&1 name  [path]". run opens the model through OpenProjectsJob with the
 * progress service and closes the intro page only if the open finished without an exception.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.MireMexIntroPart;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class OpenResentModelAction extends Action
{
	private String modelPath;
	/**
	 * A path longer than this is cut to its first 29 characters plus "...". A 40-character path
	 * therefore shows as 32 characters.
	 */
	private static int maxLabelLength = 30;

	public OpenResentModelAction(String path, int number)
	{
		// Adding the number gives each recent-model entry its own id.
		setId(OpenResentModelAction.class.getName() + number);
		this.modelPath = path;

		File file = new File(path);
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder.append("&").append(String.valueOf(number + 1)).append(" ").append(file.getName()).append("  ["); //number starts from 0, actions are enumerated from 1
		if (path.length() > maxLabelLength)
		{
			path = path.substring(0, maxLabelLength - 1) + "...";
		}
		labelBuilder.append(path).append("]");
		setText(labelBuilder.toString());
		// The tooltip keeps the full path even when the label shortens it.
		setToolTipText(modelPath);
	}

	@Override
	public void run()
	{
		boolean complete = false;

		// Arguments: don't close other models, reuse an existing one, and restore the window.
		OpenProjectsJob job = new OpenProjectsJob(new String[] { modelPath }, false, true, true);

		try
		{
			// With fork false, the job runs in the calling UI thread, and the second false makes
			// it non-cancelable.
			PlatformUI.getWorkbench().getProgressService().run(false, false, job);
			complete = true;
		}
		catch (InvocationTargetException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (InterruptedException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		if (complete)
		{
			MireMexIntroPart.closeIntroIfActive();
		}
	}
}
