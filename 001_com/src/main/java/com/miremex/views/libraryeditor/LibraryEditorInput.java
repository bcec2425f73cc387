package com.miremex.views.libraryeditor;

import com.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the library editor: a library of a model. Two inputs of the same library are equal,
 * so the library opens in one editor.
 */
public class LibraryEditorInput implements IEditorInput {
	private final Library library;

	public LibraryEditorInput(Library library) {
		this.library = library;
	}

	public Library getLibrary() {
		return library;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return library.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return library.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LibraryEditorInput && ((LibraryEditorInput) obj).library == library;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(library);
	}
}
