/*
 * Read-only view of a database connection's settings: type, file, JDBC driver, host, database,
 * login, password and URL.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A connection to an external database.
 */
public interface OMDatabase extends OMAbstractGraphicalElement, IEngineClassPresenter {

    String getJdbcDriverClassName();
    DatabaseTypeEnum getDatabaseType();
    /**
     * In Database this returns the resource's path whenever a resource is set.
     */
    String getFileName();
    String getPassword();
    String getHost();
    String getDatabaseName();
    String getLogin();
    String getConnectionURL();
}
