/*
 * The unlock variant: it is enabled when any selected layer element is locked, sets the lock
 * property to false on run, and takes its labels from the unlock strings.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.ui.ActionStrings;

public class UnlockAction extends LockStateAction {

	/**
	 * Возвращает true в том случае, если action должно быть доступно для переданного элемента.
	 */
	@Override
	protected boolean checkEnableCondition(AbstractAnimationLayerElement element) {
		return element.isLock();
	}

	@Override
	protected boolean getLockPropertyValue() {
		return false;
	}

	@Override
	protected String getMultiplySelectionText() {
		return ActionStrings.unlockMultipleSelection;
	}

	@Override
	protected String getSingleSelectionText() {
		return ActionStrings.unlockSingleSelection;
	}

}
