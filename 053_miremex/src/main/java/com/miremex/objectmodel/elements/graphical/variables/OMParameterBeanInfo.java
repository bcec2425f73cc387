package com.miremex.objectmodel.elements.graphical.variables;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a parameter as the user sees them: the arguments of a parameter generated as
 * a method are shown, and changed, as "Parameters". Read by PropertyChangeCommand for every class
 * that implements the interface.
 */
public class OMParameterBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor arguments = new PropertyDescriptor("arguments", OMParameter.class, "getArguments", null);
            arguments.setDisplayName("Parameters");
            return new PropertyDescriptor[] {arguments};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
