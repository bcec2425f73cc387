package com.miremex.database;

import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;

/**
 * Makes the importer of the tables of an external database (given by a database connection
 * element) into a model's database.
 */
public class DatabaseImporterFactory {

	private DatabaseImporterFactory() {
	}

	public static DatabaseImporter createImporter(Database database, MireMexDatabase miremexDatabase) {
		return new DatabaseImporter(database, miremexDatabase);
	}
}
