package com.miremex.database;

import com.miremex.engine.database.ModelDatabase;

import java.io.File;

/**
 * Where tools outside the editor find a model's database.
 */
public class MireMexDatabaseServer {

	private MireMexDatabaseServer() {
	}

	/**
	 * @param modelFolder the folder of the model (or of the exported model)
	 * @return the JDBC URL of the model's database file in that folder, as the engine opens it in
	 *         file mode
	 */
	public static String getFileModeConnectionURL(String modelFolder) {
		return "jdbc:hsqldb:file:" + new File(modelFolder, ModelDatabase.DATABASE_DB_PATH).getPath() + ";shutdown=true"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
