package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class AbstractSimpleAction extends Action {

	protected IWorkbenchWindow window;

	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Creates new instance of AbstractSimpleAction.
	 *
	 * @param window IWorkbenchWindow instance
	 */
	public AbstractSimpleAction(IWorkbenchWindow window) {
		this(window, 0);
	}

	/**
	 * Creates new instance of AbstractSimpleAction.
	 *
	 * @param window IWorkbenchWindow instance
	 * @param style Style bits of action
	 */
	public AbstractSimpleAction(IWorkbenchWindow window, int style) {
		super("", style);
		this.window = window;
	}
	
	public AbstractSimpleAction() {
	}

	/**
	 * Keeps the action enabled only while the workspace contains models.
	 */
	protected void modelsCountActionEnablement() {
		final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		setEnabled(workspace.getModels().size() > 0);
		workspace.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				String propertyName = ev.getPropertyName();
				if (propertyName.equals("Child removed") || 
					propertyName.equals("Child added")) {
					setEnabled(workspace.getModels().size() > 0);
				}
			}
		});
	}
}
