package com.miremex.perspectives;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * The perspective of a model being debugged: the debug, variables and breakpoints views over the
 * editors, the model tree at the left and the console below.
 */
public class DebugPerspective implements IPerspectiveFactory {

	public static final String DEBUG_PERSPECTIVE_ID = "com.miremex.perspectives.DebugPerspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		IFolderLayout top = layout.createFolder("DebugViews", IPageLayout.TOP, 0.3f, editorArea);
		top.addView(IDebugUIConstants.ID_DEBUG_VIEW);

		IFolderLayout topRight = layout.createFolder("VariableViews", IPageLayout.RIGHT, 0.5f, "DebugViews");
		topRight.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
		topRight.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);

		layout.addView("com.miremex.views.modeltree.ModelTreeView", IPageLayout.LEFT, 0.2f, editorArea);

		IFolderLayout bottom = layout.createFolder("ConsoleViews", IPageLayout.BOTTOM, 0.75f, editorArea);
		bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addPlaceholder("com.miremex.views.problem.ProblemView");
	}
}
