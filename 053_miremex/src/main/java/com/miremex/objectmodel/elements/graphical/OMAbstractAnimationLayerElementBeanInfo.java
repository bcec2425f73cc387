package com.miremex.objectmodel.elements.graphical;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a layer element as the user sees them: "lock" is shown, and changed by the
 * lock actions, as "Lock Shape". Read by PropertyChangeCommand for every class that implements
 * the interface.
 */
public class OMAbstractAnimationLayerElementBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor lock = new PropertyDescriptor("lock", OMAbstractAnimationLayerElement.class);
            lock.setDisplayName("Lock Shape");
            return new PropertyDescriptor[] {lock};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
