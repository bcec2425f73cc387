package com.miremex.views.fulljava;

import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The input of the Java editor: the generated source file holding a model element's code, with the
 * element, the property whose code is edited and who puts edits back into the element.
 */
public class JavaEditorInput extends FileEditorInput {
	private final AbstractModelElement element;
	private final String asTypeName;
	private final IJavaEditorListener listener;

	public JavaEditorInput(IFile file, AbstractModelElement element, String asTypeName, IJavaEditorListener listener) {
		super(file);
		this.element = element;
		this.asTypeName = asTypeName;
		this.listener = listener;
	}

	public AbstractModelElement getAbstractModelElement() {
		return element;
	}

	public String getAsTypeName() {
		return asTypeName;
	}

	/**
	 * @return who puts edits back into the element, or null if the code is only shown
	 */
	public IJavaEditorListener getListener() {
		return listener;
	}

	/**
	 * @return whether edits of the code can be put back into the element
	 */
	public boolean isEditable() {
		return listener != null;
	}
}
