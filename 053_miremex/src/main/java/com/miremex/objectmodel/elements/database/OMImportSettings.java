package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Settings of a table import into the model's database.
 */
public interface OMImportSettings extends OMAbstractModelElement {
}
