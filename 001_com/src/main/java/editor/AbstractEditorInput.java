/*
 * Generic base for Eclipse editor inputs that each wrap one model element. It takes its name from
 * the element's model, offers persistence only for workspace elements, and compares inputs by
 * their wrapped element.
 */
package editor;

import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Base class for editor inputs.
 */
public abstract class AbstractEditorInput<T extends AbstractModelElement>
		implements IEditorInput, IPersistableElement {
	private final T element;

	public AbstractEditorInput(T element) {
		this.element = element;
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
		String s = "";
		if (element != null && element.getModel() != null) {
			s = element.getModel().getName();
		}
		return s;
	}

	@Override
	public IPersistableElement getPersistable() {
		// Returning null tells the workbench that this input is not persisted. Unlike getName,
		// this method assumes the element is non-null.
		return element.isInWorkspace() ? this : null;
	}

	@Override
	public void saveState(IMemento memento) {}

	public T getElement() {
		return element;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class c) {
		// Only the exact AbstractModelElement class is matched, so subclasses and other adapter
		// types yield null.
		if (c.equals(AbstractModelElement.class)) {
			return getElement();
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!AbstractEditorInput.class.isInstance(o)) {
			return false;
		}
		return ((AbstractEditorInput<?>)o).getElement().equals(this.element);
	}
}
