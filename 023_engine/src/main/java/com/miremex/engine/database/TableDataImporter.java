/*
 * Declares one method that receives a JDBC connection to work on and may throw any exception back
 * to its caller.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.sql.Connection;

@MireMexInternalAPI
public interface TableDataImporter {
    @MireMexInternalAPI
    void importTableDataOnStartup(Connection connection) throws Exception;
}
