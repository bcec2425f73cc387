/*
 * Builds call-hierarchy labels: an element that JavaElementReferencesHelper maps to a code place
 * owned by something other than a Java class or function gets text naming the container, owner and
 * property plus the model. Every other element, and every image, comes from the wrapped decorating
 * provider. Listener, label-property and dispose calls go to the base provider, so disposing this
 * object disposes that provider too.
 */
package com.miremex.views.fulljava.callhierarchy;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.search.SearchResultEntry;
import com.miremex.views.fulljava.actions.JavaElementReferencesHelper;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.javatuples.Pair;

/**
 * Label provider that shows the code places of MireMex model elements.
 */
public class CallHierarchyLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	/**
	 * Receives listener registration and disposal; in ALCallHierarchyUI it is the same object as
	 * the decorating provider, passed in twice.
	 */
	private final IBaseLabelProvider baseLabelProvider;
	private final DecoratingStyledCellLabelProvider decoratingLabelProvider;

	public CallHierarchyLabelProvider(IBaseLabelProvider baseLabelProvider, DecoratingStyledCellLabelProvider decoratingLabelProvider) {
		super();
		this.baseLabelProvider = baseLabelProvider;
		this.decoratingLabelProvider = decoratingLabelProvider;
	}

	@Override
	public StyledString getStyledText(Object element) {
		Pair<?, ?> pair = JavaElementReferencesHelper.findCodePlace(element);
		// The code place is the pair's first value; a null pair or a null first value falls
		// through to the default label at the end.
		if (pair != null && pair.getValue0() != null) {
			ICodePlace codePlace = (ICodePlace) pair.getValue0();
			OMAbstractModelElement owner = codePlace.getElement();
			// Classes and functions keep the JDT text and decoration instead of the
			// container/owner/property form.
			if (owner instanceof OMJavaClass || owner instanceof OMFunction) {
				return decoratingLabelProvider.getStyledStringProvider().getStyledText(element);
			} else {
				OMAbstractContainerElement container = ModelUtilities.getContainer(owner);
				String propertyName = getPropertyName(codePlace, owner);
				StyledString result = new StyledString();
				// Example: container "Main", owner "source", property "On exit" gives "Main:
				// source\On exit", followed by " - MyModel" in qualifier style.
				result.append(String.format("%s: %s\\%s", container.getName(), owner.getName(), propertyName));
				result.append(" - " + container.getModel().getName(), StyledString.QUALIFIER_STYLER);
				return result;
			}
		}
		return decoratingLabelProvider.getStyledStringProvider().getStyledText(element);
	}

	public static String getPropertyName(ICodePlace codePlace, OMAbstractModelElement owner) {
		String propertyName = codePlace.getPropertyName();
		// Only embedded-object properties whose names begin with "Parameter Value " are translated
		// through SearchResultEntry; all others keep the code place's own name.
		if (owner instanceof OMEmbeddedObject && propertyName.startsWith("Parameter Value ")) {
			propertyName = SearchResultEntry.getEOPropertyName((OMEmbeddedObject)owner, propertyName);
		}
		return propertyName;
	}

	@Override
	public Image getImage(Object element) {
		return decoratingLabelProvider.getStyledStringProvider().getImage(element);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		baseLabelProvider.addListener(listener);
	}

	@Override
	public void dispose() {
		baseLabelProvider.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return baseLabelProvider.isLabelProperty(element, property);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		baseLabelProvider.removeListener(listener);
	}

}
