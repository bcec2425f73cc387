/*
 * A log entry that supplies a prepared statement for the model database, and by default is neither
 * batch nor compound. The compound accessors throw UnsupportedOperationException unless
 * overridden, so they apply only to entries whose isCompound returns true.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.sql.PreparedStatement;
import java.sql.SQLException;

@MireMexInternalAPI
public interface ILogEntry {

    PreparedStatement getSQLStatement(ModelDatabase db) throws SQLException;

    default boolean isBatch() { return false; }

    default boolean nextStatement() { return false; }

    default boolean isCompound() { return false; }

    default Object getCompoundKey() { throw new UnsupportedOperationException(); }

    default void initCompound(ILogEntry next) { throw new UnsupportedOperationException("Internal error in DB logging: Found some prev. entry: " + next); }

    default boolean isCompoundLast() { throw new UnsupportedOperationException(); }
}
