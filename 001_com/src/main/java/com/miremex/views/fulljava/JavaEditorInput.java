package com.miremex.views.fulljava;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.ModelWorkSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The input of the Java editor: the generated source file holding a model element's code, with the
 * element, the property whose code is edited and who puts edits back into the element.
 */
public class JavaEditorInput extends FileEditorInput {
	private final AbstractModelElement element;
	private final String asTypeName;
	private final GenerationMode buildMode;
	private final IJavaEditorListener listener;

	public JavaEditorInput(IFile file, AbstractModelElement element, String asTypeName, GenerationMode buildMode, IJavaEditorListener listener) {
		super(file);
		this.element = element;
		this.asTypeName = asTypeName;
		this.buildMode = buildMode;
		this.listener = listener;
	}

	/**
	 * The input of the element's Java file in the generation mode.
	 * @throws IllegalStateException if the element has no Java file (yet) in that mode
	 */
	public static JavaEditorInput create(OMAbstractModelElement element, String asTypeName, GenerationMode mode, IJavaEditorListener listener) {
		JavaResource resource = ModelWorkSupport.tryGetJavaResource(element, mode);
		IFile file = resource == null ? null : resource.getFile();
		if (file == null) {
			throw new IllegalStateException("No Java file of " + element.getName());
		}
		return new JavaEditorInput(file, (AbstractModelElement) element, asTypeName, mode, listener);
	}

	/** As the other create, with the mode given by its code (GenerationMode.encode). */
	public static JavaEditorInput create(AbstractModelElement element, String asTypeName, int mode, IJavaEditorListener listener) {
		return create(element, asTypeName, mode == GenerationMode.MODE_BUILD.encode() ? GenerationMode.MODE_BUILD : GenerationMode.MODE_DEVELOPMENT, listener);
	}

	public AbstractModelElement getAbstractModelElement() {
		return element;
	}

	public String getAsTypeName() {
		return asTypeName;
	}

	public GenerationMode getBuildMode() {
		return buildMode;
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

	/**
	 * Puts the edited text back into the element.
	 * @return whether the element was changed
	 */
	public boolean fireContentsChanged(String text) {
		return listener != null && listener.contentsChanged(element, asTypeName, text);
	}

	/** The input of the element's Java file as it is now (its name may have changed). */
	public JavaEditorInput createInputForNewFile() throws CoreException {
		try {
			return create(element, asTypeName, buildMode, listener);
		} catch (IllegalStateException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.miremex.ui", e.getMessage(), e));
		}
	}
}
