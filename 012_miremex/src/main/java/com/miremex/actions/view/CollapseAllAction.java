/*
 * Action that collapses every node of the model tree view it was built with; if that view
 * reference is null, running does nothing.
 */
package com.miremex.actions.view;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.ui.ActionLabels;
import com.miremex.views.modeltree.ModelTreeView;

import org.eclipse.ui.IWorkbenchWindow;

public class CollapseAllAction extends AbstractSimpleAction {

	private ModelTreeView modelTreeView;

	public CollapseAllAction(IWorkbenchWindow window, ModelTreeView modelTreeView) {
		super(window);
		this.modelTreeView = modelTreeView;
		setId("com.miremex.actions.view.CollapseAllAction");
		setText(ActionLabels.collapseAll);
		setToolTipText(ActionLabels.collapseAll);

		modelsCountActionEnablement();
	}

	@Override
	public void run() {
		// Guards against a null view having been passed to the constructor.
		if ( modelTreeView != null )
			modelTreeView.collapseAll();
	}

}
