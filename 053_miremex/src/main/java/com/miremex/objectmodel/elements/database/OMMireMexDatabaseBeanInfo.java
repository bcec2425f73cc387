package com.miremex.objectmodel.elements.database;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The properties of a model's database as the import and export of tables change them: the import
 * settings as "List of tables import data settings", the exported tables as "Export tables
 * references", the Excel file they are exported to as "Export excel file path".
 */
public class OMMireMexDatabaseBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor importSettings = new PropertyDescriptor("importSettings", null, null);
            importSettings.setDisplayName("List of tables import data settings");
            PropertyDescriptor exported = new PropertyDescriptor("exportedTablesReferences", null, null);
            exported.setDisplayName("Export tables references");
            PropertyDescriptor excel = new PropertyDescriptor("exportExcelResourceRef", null, null);
            excel.setDisplayName("Export excel file path");
            return new PropertyDescriptor[] {importSettings, exported, excel};
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
