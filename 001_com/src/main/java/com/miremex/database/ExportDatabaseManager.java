package com.miremex.database;

import com.miremex.application.FakeDatabaseManager;

/**
 * The database manager of the headless exports: the workspace's database is not used during an
 * export, so it does nothing (the older exporters register {@link FakeDatabaseManager} itself).
 */
public class ExportDatabaseManager extends FakeDatabaseManager {
}
