/*
 * Per-model database operations. The default methods map the common cases onto the abstract ones:
 * getConnection does not create a missing database, existence is checked by the model's folder,
 * and shutdown is not forced.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.OMModel;

import java.sql.Connection;

public interface IDatabaseManager {
    default Connection getConnection(OMModel model) {
        return getConnection(model, false);
    }

    Connection getConnection(OMModel model, boolean createIfMissing);

    default boolean isDatabaseExists(OMModel model) {
        return isDatabaseExists(model.getModelFolder());
    }

    boolean isDatabaseExists(String folder);

    default void shutdownIfExists(OMModel model) {
        shutdownIfExists(model, false);
    }

    void shutdownIfExists(OMModel model, boolean force);

    void backupDatabase(OMModel model, String backupFolder);

    void initializeDatabaseIfExists(OMModel model);

    void copyDatabaseFiles(OMModel model, String targetFolder);

    boolean isDatabaseUsed(OMModel model);
}
