package com.miremex.actions.lock;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.ui.ActionStrings;

/**
 * Sets the lock property to true on the selection. It is enabled only while at least one selected
 * layer element is still unlocked.
 */
public class LockAction extends LockStateAction {

	/**
	 * Возвращает true в том случае, если action должно быть доступно для переданного элемента.
	 */
	@Override
	protected boolean checkEnableCondition(AbstractAnimationLayerElement element) {
		return !element.isLock();
	}

	@Override
	protected boolean getLockPropertyValue() {
		return true;
	}

	@Override
	protected String getMultiplySelectionText() {
		return ActionStrings.lockMultipleSelection;
	}

	@Override
	protected String getSingleSelectionText() {
		return ActionStrings.lockSingleSelection;
	}

}
