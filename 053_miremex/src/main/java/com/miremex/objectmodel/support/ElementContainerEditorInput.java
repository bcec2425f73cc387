package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import editor.AbstractEditorInput;

/**
 * The input of the graphical editor of an agent type or experiment: the container it shows, and
 * the element to select once it is open (null for none). Inputs of the same container are equal,
 * so the container's open editor is reused.
 */
public class ElementContainerEditorInput extends AbstractEditorInput<AbstractContainerElement> {

	private final AbstractGraphicalElement selectedElement;

	public ElementContainerEditorInput(AbstractContainerElement container, AbstractGraphicalElement selectedElement) {
		super(container);
		this.selectedElement = selectedElement;
	}

	public AbstractContainerElement getContainerElement() {
		return getElement();
	}

	public AbstractGraphicalElement getSelectedElement() {
		return selectedElement;
	}

	@Override
	public String getToolTipText() {
		return getElement().getName();
	}

	@Override
	public String getFactoryId() {
		return ElementContainerEditorInput.class.getName();
	}

	@Override
	public int hashCode() {
		return getElement().hashCode();
	}
}
