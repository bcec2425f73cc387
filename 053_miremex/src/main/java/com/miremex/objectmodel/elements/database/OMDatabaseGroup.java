package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PeerReference;

import java.util.List;

/**
 * Database group, a container for tables and views.
 */
public interface OMDatabaseGroup extends NotEngineClass, OMAbstractModelElement, IDatabaseChildObject {

    /**
     * This is a calculated peer reference. Per the deprecation notes on OMMireMexDatabase,
     * membership is set through each table's or view's setGroup.
     */
    @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
    List<OMDatabaseTable> getTables();

    @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
    List<OMDatabaseView> getViews();
}
