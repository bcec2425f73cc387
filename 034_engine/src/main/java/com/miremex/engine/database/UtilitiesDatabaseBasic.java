package com.miremex.engine.database;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Date helpers for the schedules that {@link TableElementDatabaseBuilder} reads from the database.
 */
class UtilitiesDatabaseBasic {

    private UtilitiesDatabaseBasic() {
    }

    /** Midnight of the day of the given time. */
    static LocalDateTime getStartOfDay(Timestamp time) {
        return time.toLocalDateTime().toLocalDate().atStartOfDay();
    }

    /**
     * The time in milliseconds after the reference time, within a cycle of the given length (a time
     * one cycle after the reference gives 0).
     */
    static long convertToRelativeTime(Timestamp time, LocalDateTime reference, long cycleLength) {
        return Math.floorMod(Duration.between(reference, time.toLocalDateTime()).toMillis(), cycleLength);
    }
}
