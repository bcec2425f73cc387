package com.miremex.objectmodel.elements.database;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a table query as the editor changes them: its table as "Database Query Code
 * Value Table Reference".
 */
public class OMDatabaseTableQueryBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor table = new PropertyDescriptor("tableReference", null, null);
            table.setDisplayName("Database Query Code Value Table Reference");
            return new PropertyDescriptor[] {table};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
