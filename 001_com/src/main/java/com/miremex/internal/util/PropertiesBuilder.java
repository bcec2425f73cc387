/*
 * Contract for filling a property sheet composite with controls for one model element and its
 * property entries, plus a dispose hook; BUILDER_CLASS_NAME holds a fully qualified class name.
 */
package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface PropertiesBuilder<T extends AbstractModelElement> {

    String BUILDER_CLASS_NAME = "com.miremex.properties.ElementPropertiesBuilder";
    
	public void build(T element, List<PropertyEntry<T>> properties, PropertySheetPage propertySheetPage, Composite parent);

	public void dispose();
}
