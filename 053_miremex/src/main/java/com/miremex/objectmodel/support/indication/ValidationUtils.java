package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Rules of what the model allows.
 */
public final class ValidationUtils {

	private ValidationUtils() {
	}

	/**
	 * @return whether agents of the embedded type can live in the container type: not when the embedded type is the
	 *         container or holds agents of it (at any depth), which would make an agent contain itself
	 */
	public static boolean canConnectClasses(ActiveObjectClass container, ActiveObjectClass embedded) {
		return container == null || !holds(embedded, container, new HashSet<>());
	}

	/**
	 * @return OK, or what is wrong with the name for a new element of the agent type: a Java identifier no other
	 *         element of it has
	 */
	public static IStatus validateName(ActiveObjectClass owner, String name) {
		return ElementNameValidation.elementNameValidation(name, null, owner);
	}

	private static boolean holds(ActiveObjectClass type, ActiveObjectClass wanted, Set<ActiveObjectClass> seen) {
		if (type == wanted) {
			return true;
		}
		if (type == null || !seen.add(type)) {
			return false;
		}
		for (EmbeddedObject embeddedObject : type.getEmbeddedObjects()) {
			if (embeddedObject.getAocReference() != null
					&& holds((ActiveObjectClass) embeddedObject.getAocReference().getElement(), wanted, seen)) {
				return true;
			}
		}
		return false;
	}
}
