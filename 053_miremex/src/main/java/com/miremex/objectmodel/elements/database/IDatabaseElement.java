package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An element of the model's database.
 */
public interface IDatabaseElement extends OMAbstractModelElement {
}
