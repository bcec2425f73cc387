package com.miremex.views.fulljava.callhierarchy;

import org.eclipse.jdt.internal.ui.viewsupport.ColoringLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

/**
 * The call hierarchy's label provider once MireMex put its own labels (model places instead of
 * generated code) into it; ALCallHierarchyUI wraps a viewer's provider only once.
 */
public class ALColoringLabelProvider extends ColoringLabelProvider {

	public ALColoringLabelProvider(IStyledLabelProvider labelProvider) {
		super(labelProvider);
	}
}
