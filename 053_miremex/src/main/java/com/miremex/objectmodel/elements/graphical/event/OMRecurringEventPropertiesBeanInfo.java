package com.miremex.objectmodel.elements.graphical.event;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of an event's recurrence as the code generator names them: "occurrenceTimeCode" is
 * "Occurence Time Code" (the generator's spelling) and "recurrenceCode" is "Recurrence".
 */
public class OMRecurringEventPropertiesBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor occurrence = new PropertyDescriptor("occurrenceTimeCode", null, null);
            occurrence.setDisplayName("Occurence Time Code");
            PropertyDescriptor recurrence = new PropertyDescriptor("recurrenceCode", null, null);
            recurrence.setDisplayName("Recurrence");
            return new PropertyDescriptor[] {occurrence, recurrence};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
