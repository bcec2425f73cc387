package talsavia;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.database.DBInfo;
import com.miremex.engine.database.DatabaseCustomType;
import com.miremex.engine.database.DatabaseDescriptorRegistry;
import com.miremex.engine.database.TableDataExporter;
import com.miremex.engine.database.TableDataImporter;

import java.sql.Connection;

import talsavia.tables_al.Qyearlystats;

/**
 * Descriptor for database persistence.
 * This class is used by MireMex internally.
 * It provides the hooks for loading and saving data to database (see {@link #importTableDataOnStartup(Connection)} and
 * {@link #exportTableDataOnFinish(Connection)} methods respectively), and contains the table used
 * in simulation model.
 *
 * @see #importTableDataOnStartup(Connection)
 * @see #exportTableDataOnFinish(Connection)
 */
@MireMexInternalCodegenAPI
public class DBDescriptor implements DBInfo, TableDataImporter, TableDataExporter  {

    /**
     * Shares the one Qyearlystats.INSTANCE object, so queries through this field and through
     * INSTANCE refer to the same table path.
     */
    public static final Qyearlystats yearlystats = Qyearlystats.INSTANCE;

    /**
     * Takes no setup; the connection arrives later through the import and export hooks.
     */
    @MireMexInternalCodegenAPI
    public DBDescriptor() {
    }

    @Override
    public DatabaseCustomType[] getCustomTypes() {
        // A new empty array on each call, meaning the database declares no custom column types.
        return new DatabaseCustomType[] {};
    }

    /**
     * Called on simulation startup to import table data.
     *
     * @param internalDatabaseConnection JDBC connection to database
     *
     * @throws Exception if any error occurs during data import
     *
     * @see #exportTableDataOnFinish(Connection)
     */
    @MireMexInternalAPI
    public void importTableDataOnStartup(Connection internalDatabaseConnection) throws Exception {
        // No tables are imported: the registry is only opened and closed
        try (DatabaseDescriptorRegistry databaseDescriptorRegistry = new DatabaseDescriptorRegistry();) {
        }
    }

    /**
     * Called on simulation finish to export table data.
     *
     * @param internalDatabaseConnection JDBC connection to database
     *
     * @throws Exception if any error occurs during data export
     *
     * @see #importTableDataOnStartup(Connection)
     */
    @MireMexInternalAPI
    public void exportTableDataOnFinish(Connection internalDatabaseConnection) throws Exception {

    }

}
