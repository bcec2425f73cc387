/*
 * Holds one table-import setting as a fixed value: the four fields are set once by the constructor
 * and only read afterwards, so changing a setting means building a new instance.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Settings of a table import into the model's database.
 */
public class ImportSettings extends AbstractModelElement implements OMImportSettings {

    private final IReference<?> tableReference;
    private final OMDatabase connectionProperties;
    private final String externalTableName;
    private final boolean autoImport;

    /**
     * Stores each argument as given with no checks, so a null reference, connection or name stays
     * null and its getter returns it as such.
     */
    public ImportSettings(IReference<?> tableReference, OMDatabase connectionProperties, String externalTableName, boolean autoImport) {
        this.tableReference = tableReference;
        this.connectionProperties = connectionProperties;
        this.externalTableName = externalTableName;
        this.autoImport = autoImport;
    }

    @Override public IReference<?> getTableReference() { return tableReference; }
    @Override public OMDatabase getConnectionProperties() { return connectionProperties; }
    @Override public String getExternalTableName() { return externalTableName; }
    @Override public boolean isAutoImport() { return autoImport; }
}
