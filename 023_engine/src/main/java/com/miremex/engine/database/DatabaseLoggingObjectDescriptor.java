/*
 * Describes a database object used for logging by its name, type and create SQL. getSaveSQL builds
 * the INSERT that records the object in AL_DB_OBJECTS with usage LOG.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@MireMexInternalAPI
public interface DatabaseLoggingObjectDescriptor {
    /**
     * Shared unmodifiable empty set, returned by default for objects that have no logging types.
     */
    Set<LoggingType> EMPTY = Collections.unmodifiableSet(EnumSet.noneOf(LoggingType.class));

    String getName();

    default Set<LoggingType> getLoggingTypes() {
        return EMPTY;
    }

    String getType();

    String getCreateSQL();

    default String getSaveSQL() {
        return "INSERT INTO "
                + "AL_DB_OBJECTS"
                + "(NAME, TYPE, USAGE)"
                + " VALUES ('" + getName() + "', '" + getType() + "', '" + "LOG" + "')";
    }
}
