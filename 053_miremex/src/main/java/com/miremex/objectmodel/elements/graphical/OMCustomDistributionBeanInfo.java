package com.miremex.objectmodel.elements.graphical;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a custom distribution as the user sees them: "optionValues" is shown as
 * "Custom Distribution Option Values".
 */
public class OMCustomDistributionBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor optionValues = new PropertyDescriptor("optionValues", null, null);
            optionValues.setDisplayName("Custom Distribution Option Values");
            return new PropertyDescriptor[] {optionValues};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
