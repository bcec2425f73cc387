package com.miremex.objectmodel.elements;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a multi-region as the user sees them: "regions" is shown, and changed when a
 * region is deleted, as "GIS regions".
 */
public class OMGISMultiRegionBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor regions = new PropertyDescriptor("regions", null, null);
            regions.setDisplayName("GIS regions");
            return new PropertyDescriptor[] {regions};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
