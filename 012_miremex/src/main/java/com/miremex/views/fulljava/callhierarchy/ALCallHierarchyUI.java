package com.miremex.views.fulljava.callhierarchy;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.Logger;
import com.miremex.views.fulljava.actions.JavaElementReferencesHelper;

import java.util.Collection;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.internal.corext.callhierarchy.MethodWrapper;
import org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyContentProvider;
import org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyUI;
import org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyViewPart;
import org.eclipse.jdt.internal.ui.callhierarchy.TreeRoot;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

/**
 * Opens the JDT call hierarchy and then adapts its viewer so that it shows only nodes tied to
 * MireMex code places, with MireMex labels.
 */
public class ALCallHierarchyUI {

	/**
	 * This method calls the method of the same name from the <b>org.eclipse.jdt.ui</b> plugin.
	 * 
	 * @see org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyUI#openSelectionDialog(IMember[], IWorkbenchWindow)
	 */
	public static void openSelectionDialog(IMember[] selection) {
		CallHierarchyViewPart part = CallHierarchyUI.openSelectionDialog(selection, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		customizeViewer(part);
	}

	/**
	 * Hides nodes which are not associated with MireMex code and replaces the label provider with <b>ALColoringLabelProvider</b>.
	 * Also replaces the content provider with one that regenerates changed model sources when the input is cleared.
	 */
	private static void customizeViewer(CallHierarchyViewPart part) {
		TreeViewer viewer = part.getViewer();

		ViewerFilter filter = new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Direct children of the root are always kept, so the method the hierarchy was
				// opened on stays visible even when it has no code place.
				if (parentElement instanceof TreeRoot)
					return true;
				if (element instanceof MethodWrapper) {
					// A caller or callee node is kept only when it maps to a code place. Elements
					// that are not method wrappers pass through unfiltered.
					Pair<?, ?> codePlacePair = JavaElementReferencesHelper.findCodePlace(element);
					return codePlacePair != null;
				}
				return true;
			}

		};
		viewer.addFilter(filter);

		IBaseLabelProvider labelProvider = viewer.getLabelProvider();
		// A viewer whose label provider is already wrapped is left as it is, so the label and
		// content providers are not replaced a second time.
		if (labelProvider instanceof ALColoringLabelProvider)
			return;

		if (labelProvider instanceof DecoratingStyledCellLabelProvider) {
			DecoratingStyledCellLabelProvider castedLabelProvider = (DecoratingStyledCellLabelProvider)labelProvider;
			viewer.setLabelProvider(new ALColoringLabelProvider(new CallHierarchyLabelProvider(labelProvider, castedLabelProvider)));
			IContentProvider oldContentProvider = viewer.getContentProvider();
			if (oldContentProvider != null) {
				oldContentProvider.dispose();
			}
			viewer.setContentProvider(new CallHierarchyContentProvider(part) {

				@Override
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
					// A null new input means the viewer is being cleared. Changed sources of every
					// workspace model are regenerated at that point. Any failure is logged, so the
					// superclass still receives the input change.
					if (newInput == null) {
						try {
							// The double cast through a raw Collection lets the returned models be
							// iterated as OMModel.
							for (OMModel m : (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels()) {
								JavaElementReferencesHelper.generateChangedSources(m);
							}
						} catch (Exception e) {
							Logger.log(e);
						}
					}
					super.inputChanged(viewer, oldInput, newInput);
				}
			});
		}
	}

	/**
	 * Checks if <b>CallHierarchyUI</b> is on the current call stack.
	 */
	public static boolean isCalledFromOpenCalledHierarchyUI() {
		// The whole stack of the current thread is scanned, so any depth of nesting below a
		// CallHierarchyUI frame counts. Only the exact class name matches, not nested or anonymous
		// classes.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			if (CallHierarchyUI.class.getName().equals(stackTraceElement.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
