/*
 * Decides whether a model may be opened when other models clash with it by file, name or Java
 * package. run checks first against the given list of models and then, only if still allowed,
 * against the models open in the workspace. Each clash is confirmed automatically when autoConfirm
 * is set, or else through a dialog. A clash in the list removes the other model from that list. A
 * clash in the workspace queues that model to be closed, and sometimes saved first, then runs the
 * saves and closes. After run, canProceed reports whether opening may go ahead.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

public class ResolveConflicts implements Runnable 
{	
	private Model model; 
	private boolean autoConfirm;
	private boolean proceed = false;
	private boolean cancelOnConflict = false;
	private Collection<Model> modelsToSave; 
	private Collection<Model> modelsToClose;
	/**
	 * Compared with each model's file name to find a same-file clash. It stays null if the
	 * canonical path can't be computed.
	 */
	private String canonicalPath;
	private List<Model> models;
	private List<Model> modelsToRemove;

	public ResolveConflicts(Model model, List<Model> models, boolean autoConfirm, File file)
	{
		this(model, models, autoConfirm, file, false);
	}
	
	public ResolveConflicts(Model model, List<Model> models, boolean autoConfirm, File file, boolean cancelOnConflict)
	{
		this.model = model;
		this.models = models;
		this.autoConfirm = autoConfirm;
		this.cancelOnConflict = cancelOnConflict;
		try{
			this.canonicalPath = file.getCanonicalPath();
		} catch (IOException e ){
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		modelsToClose = new ArrayList<Model>();
		modelsToSave = new ArrayList<Model>();
		modelsToRemove = new ArrayList<Model>();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		modelsToClose.clear();
		modelsToSave.clear();
		// proceed starts true each run, and any refused or cancelled clash sets it false.
		proceed = true;
		ResolveConflicts.ConflictSet set = new ConflictSet();
		if (models != null)
		{
			// Clashes in the given list are handled first. Those models are only removed from the
			// list, which the caller passed in and which is changed in place.
			collectConflicts(models, set);
			resolveConflict(set, false);
		}
		if (!proceed)
			return;
		set = new ConflictSet();
		collectConflicts(MiremexWorkspace.getWorkspace().getModels(), set);
		resolveConflict(set, true);
	}
	
	/**
	 * Each model falls into at most one category, with file first, then name, then package. A
	 * later match in the same category replaces an earlier one, so each ConflictSet holds at most
	 * one model per kind.
	 */
	private void collectConflicts(Collection<Model> models, ConflictSet set)
	{
		for (Model loopedModel : models)
		{
			if (loopedModel.getFileName().equals(canonicalPath))
			{
				set.sameFileModel = loopedModel;
			}
			else if (loopedModel.getName().equals(model.getName()))
			{
				set.sameNameModel = loopedModel;
			}
			else if (loopedModel.getJavaPackageName().equals(model.getJavaPackageName()))
			{
				set.samePackageModel = loopedModel;
			}
		}
	}
	
	private void resolveConflict(ConflictSet conflicts, boolean workspace)
	{
		if (conflicts.sameFileModel != null)
		{
			// When auto-confirmed, a same-file clash is closed or removed without being added to
			// modelsToSave, unlike a name or package clash in confirmOpen.
			if (autoConfirm)
			{
				if (workspace)
					modelsToClose.add(conflicts.sameFileModel);
				else
					modelsToRemove.add(conflicts.sameFileModel);
			}
			else
			{
				if (MessageDialog.openConfirm(null, "MireMex", String.format(ErrorMessages.sameFileConflict + ErrorMessages.sameFileConflictQuestion, model.getName()))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					if (workspace)
						modelsToClose.add(conflicts.sameFileModel);
					else
						modelsToRemove.add(conflicts.sameFileModel);
				}
				else
				{
					proceed = false;
				}
			}
		}
		
		if (proceed && conflicts.sameNameModel != null)
		{
			// With cancelOnConflict, a name or package clash stops the open without any dialog,
			// but a same-file clash is still handled above.
			if (cancelOnConflict)
			{
				proceed = false;
			}
			else
			{
				String message = String.format(ErrorMessages.sameNameConflict, model.getName());
				proceed = confirmOpen(message, conflicts.sameNameModel, workspace);
			}
		}
		
		if (proceed && conflicts.samePackageModel != null)
		{
			if (cancelOnConflict)
			{
				proceed = false;
			}
			else
			{
				String message = String.format(ErrorMessages.samePackageConflict, model.getName(),
						model.getJavaPackageName(), conflicts.samePackageModel.getName(), conflicts.samePackageModel.getName());
				proceed = confirmOpen(message, conflicts.samePackageModel, workspace);
			}
		}
		if (!proceed)
			return;
		// Saving runs before closing, so models marked for both are saved and then closed.
		if (workspace)
		{
			SaveAction.saveModels(modelsToSave, false);
			if (modelsToClose.size() > 0)
			{
				CloseAction.closeModels(modelsToClose);
			}
		}
		else
		{
			models.removeAll(modelsToRemove);
		}
	}
	
	/**
	 * Returns true when the clash is accepted. The conflicting model is then queued to close, and
	 * possibly to save, for the workspace, or to be removed for the list. It returns false only
	 * when the dialog is cancelled.
	 */
	private boolean confirmOpen(String message, Model conflictingModel, boolean workspace)
	{
		if (autoConfirm)
		{
			if (workspace)
			{
				modelsToClose.add(conflictingModel);
				modelsToSave.add(conflictingModel);
			}
			else
				modelsToRemove.add(conflictingModel);
			return true;
		}
		OpeningMessageDialog dialog = new OpeningMessageDialog(null, "MireMex", message); // $NON-NLS-1$
		if (dialog.open() == OpeningMessageDialog.OK)
		{
			if (workspace)
			{
				modelsToClose.add(conflictingModel);
				// Saving follows the dialog's check box, which is checked by default. In
				// auto-confirm mode the model is always saved.
				if (dialog.saveChanges())
					modelsToSave.add(conflictingModel);
			}
			else
				modelsToRemove.add(conflictingModel);
			return true;
		}
		return false;
	}

	public boolean canProceed()
	{
		return proceed;
	}
	
	/**
	 * The conflicting models found by one collectConflicts pass. A null field means no clash of
	 * that kind.
	 */
	private class ConflictSet
	{
		Model sameFileModel = null;
		Model samePackageModel = null;
		Model sameNameModel = null;
	}

}
