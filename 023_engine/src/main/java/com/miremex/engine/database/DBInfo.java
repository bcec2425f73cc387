package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * Implemented by the model's generated database descriptor class (named by the model property
 * DB_DESCRIPTOR_CLASS); gives the custom column types of the model database.
 */
@MireMexInternalCodegenAPI
public interface DBInfo {

    DatabaseCustomType[] getCustomTypes();
}
