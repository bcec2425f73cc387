/*
 * Supplies a flat list to a JFace tree viewer: the random-distribution entities are loaded once
 * when the provider is built and returned as roots whatever the input. No element has children or
 * a parent.
 */
package com.miremex.actions.code_wizard;

import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider{
	
	RandomDistributionEntity[] entities;

	public TreeContentProvider() {		
		// Entities are fetched only here, so a provider shows the utility methods as they were
		// when it was created.
		entities = RandomDistributionEntitiesProvider.getEntities().toArray(new RandomDistributionEntity[0]);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputElement){
		return entities;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}
