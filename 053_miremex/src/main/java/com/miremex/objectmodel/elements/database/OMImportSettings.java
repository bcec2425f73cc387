package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Settings of a table import into the model's database: which table of which external database
 * fills a table of the model, and whether that happens at each model start.
 */
public interface OMImportSettings extends OMAbstractModelElement {

    /**
     * @return the model's table the data goes to
     */
    IReference<?> getTableReference();

    /**
     * @return the connection to the external database
     */
    OMDatabase getConnectionProperties();

    /**
     * @return the name of the table in the external database
     */
    String getExternalTableName();

    /**
     * @return whether the table is imported anew at each model start
     */
    boolean isAutoImport();
}
