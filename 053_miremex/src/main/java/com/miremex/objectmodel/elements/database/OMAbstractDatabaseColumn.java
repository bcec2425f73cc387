/*
 * Declares the common shape of a database table column: a read-only container of child elements
 * that can be referenced as an item. It has an IDatabaseColumnType held through a get/set pair,
 * and its owner is returned as an IClassReferencable.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

/**
 * Common base for database table columns.
 */
public interface OMAbstractDatabaseColumn extends NotEngineClass, IReadContainer, OMAbstractModelElement, IDatabaseElement, IItemReferencable, IDatabaseColumn {

    Collection<? extends OMAbstractModelElement> getChildren();

    IClassReferencable getClassReferencableParent();

    IDatabaseColumnType getType();

    void setType(IDatabaseColumnType type);
}
