package brilevia;

import com.miremex.engine.Pair;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ExcelFile;
import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.database.DatabaseDescriptorRegistry;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.presentation.ShapeProgressBar;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lombok.SneakyThrows;

/**Class to read the data from an excel file and store it in database tables. It can be run as a Runnable, optionally updating a progress bar.
 * The sheets to load are passed as a list of pairs, with each pair specifying the [sheet name, table name].
 *
 */
public class LoadExcelData implements Serializable, Runnable{


	private static final long serialVersionUID = 1L;
	private final String fileName;
	private final Connection internalDatabaseConnection;
	private final Runnable actionIfSuccessful;
	private final Runnable actionifError;
	private final ShapeProgressBar progressBar;
	/**stores source and target pairs to update*/
	private final List<Pair<String, String>> sourceTargetNames; 
	private final HashSet<Pair<String, String>> optionalSources;
	/**stores the source target pairs not updated with errors*/
	private HashSet<Pair<String, String>> sourceTargetsNotUpdated = new HashSet<>();


	public LoadExcelData(String fileName, Connection internalDatabaseConnection, List<Pair<String,String>> sourceTargetNames, HashSet<Pair<String,String>> optionalSources, Runnable actionIfSuccessful, Runnable actionifError, ShapeProgressBar progressBar) {
		super();
		this.fileName = fileName;
		this.internalDatabaseConnection = internalDatabaseConnection;
		this.sourceTargetNames = sourceTargetNames;
		// Null callbacks become no-ops, so updateDatabaseTables can run them unconditionally.
		this.actionIfSuccessful = (actionIfSuccessful==null)?()->{}:actionIfSuccessful;
		this.actionifError = (actionifError==null)?()->{}:actionifError;
		this.progressBar = progressBar;
		this.optionalSources = (optionalSources==null)?(new HashSet<>()):optionalSources;
	}

	/**
	 * Has no progress bar and no callbacks, and every sheet is required.
	 */
	public LoadExcelData(String fileName, Connection internalDatabaseConnection, List<Pair<String,String>> sourceTargetNames) {
		super();
		this.fileName = fileName;
		this.internalDatabaseConnection = internalDatabaseConnection;
		this.sourceTargetNames = sourceTargetNames;
		this.actionIfSuccessful = ()->{};
		this.actionifError = ()->{};
		this.progressBar = null;
		this.optionalSources = new HashSet<>();
	}

	@Deprecated
	public LoadExcelData(String fileName, Connection internalDatabaseConnection, List<String[]> sourceTargetNames, IEventListener actionIfSuccessful, IEventListener actionifError, ShapeProgressBar progressBar) {
		super();
		this.fileName = fileName;
		this.internalDatabaseConnection = internalDatabaseConnection;
		this.progressBar = progressBar;
		this.sourceTargetNames = new ArrayList<>();
		sourceTargetNames.forEach((st)->{
			// Each array must be exactly [sheet, table]. Any other length throws at construction.
			if(st.length!=2) {
				throw new Error(" The source target list sizes are not of length 2");
			}
			this.sourceTargetNames.add(new Pair<>(st[0],st[1]));
		});

		// Wraps the listeners as Runnables. A null listener only fails when its callback runs.
		this.actionIfSuccessful = new Runnable() {
			@Override
			public void run() {
				actionIfSuccessful.eventPerformed();
			}
		};
		this.actionifError = new Runnable() {
			@Override
			public void run() {
				actionifError.eventPerformed();
			}
		};
		this.optionalSources = new HashSet<>();

	}

	@Override
	public void run() {
		updateDatabaseTables();
	}
	@SneakyThrows
	public void updateDatabaseTables() {
		
		boolean uploadSuccesful = true;
		
		Utilities.traceln("starting to load input file "+fileName+" , into Database please wait...");

		String sheet = "";

		// Try-with-resources closes the registry after all sheets.
		try (DatabaseDescriptorRegistry registry = new DatabaseDescriptorRegistry()) {
			// The workbook is read here only to test which sheets exist. A file that is missing or
			// unreadable fails the upload like any error below.
			ExcelFile excelFile = new ExcelFile(null, null, fileName, false);
			excelFile.readFile();

			for (int i = 0; i < sourceTargetNames.size(); i++) {
				Pair<String, String> sourcePair = sourceTargetNames.get(i);
				sheet = sourcePair.getFirst();
				if (progressBar != null) {
					progressBar.setProgressString("loading sheet " + sheet + ". Please wait...");
				}
				if (progressBar != null) {
					// Progress before each sheet is i*100/n. For example, 3 sheets give 0, 33.3
					// and 66.7, then 100 after the loop.
					progressBar.setValue(i * 100.0 / sourceTargetNames.size());

				}
				Utilities.traceln("Loading sheet " + sheet);
				Connection excelConnection = registry.getConnection(DatabaseDescriptorFactory.createFileDescriptor(
						Utilities.findExistingFile(fileName), null, ""));

				boolean sheetFound =  true;

				// truncate the table first
				Statement truncateStatement = internalDatabaseConnection.createStatement();
				String truncateTable = "Truncate table " + sourcePair.getSecond();
				truncateStatement.execute(truncateTable);
				// check if the sheet is there
				try {
					// Only the exception matters: it marks the sheet as absent.
					excelFile.getSheetIndex(sheet);
				} catch (Error | Exception err) {
					sheetFound = false;
					// Missing sheets are recorded whether they are optional or not. Optional
					// status is looked up with the same (sheet, table) pair.
					sourceTargetsNotUpdated.add(sourcePair);
					// if the sheet is not optional report the error
					if(!optionalSources.contains(sourcePair)) {
						Utilities.traceln(err);
						Utilities.traceln("ERROR: Could not find the sheet " + sheet+", and it is not optional");
						// the sheet is not optional, so the upload is marked as failed
						uploadSuccesful = false;	
					}else {
						// else just print a warning of a sheet being skipped
						Utilities.traceln("WARNING: Optional sheet " + sheet+ " was not found in the specified file."
						+ " If this is expected this message can be ignored, since this sheet is optional it will not cause an error");
					}
				}
				if (sheetFound) {
					// copy the records selected from excel.
					try {
						// The sheet name is quoted as an identifier for the Excel connection. A
						// copy failure sets the failure flag but is not recorded in
						// sourceTargetsNotUpdated.
						UtilitiesDatabase.copyDatabaseTable(excelConnection, internalDatabaseConnection,
								"\"" + sheet + "\"", sourcePair.getSecond());
					} catch (Exception | Error err) {
						Utilities.traceln("err" + err.toString());
						Utilities.traceln("There was an error uploading sheet " + sheet
								+ ", please check that the sheet exists, as it is not optional,"
								+ " and that the columns match the database columns required");
						Utilities.traceln(err.getCause() != null ? err.getCause().getLocalizedMessage() : err.getLocalizedMessage());
						uploadSuccesful = false;
					}

				}
			}
		} catch (Exception err) {
			Utilities.traceln("err" + err.toString());
			Utilities.traceln("There was an error uploading sheet " + sheet
					+ ", please check that the sheet exists, as it is not optional,"
					+ " and that the columns match the database columns required");
			Utilities.traceln(err.getCause() != null ? err.getCause().getLocalizedMessage() : err.getLocalizedMessage());
			uploadSuccesful = false;
		}

		if(progressBar!=null) {
			progressBar.setValue(100);
		}
		// Success requires every required sheet to be found and every found sheet to be copied. A
		// missing optional sheet still counts as success.
		if(uploadSuccesful) {
			if(progressBar!=null) {
				progressBar.setProgressString("Finished  to load input file "+fileName+".");
			}
			Utilities.traceln("Updating data files complete");
			// The constructors never leave either callback null.
			if(actionIfSuccessful!=null) {
				actionIfSuccessful.run();
			}
		}else {
			if(progressBar!=null) {
				progressBar.setProgressString("Error during upload of input file "+fileName);
			}
			Utilities.traceln("Updating data files failed. Please resolve the issues listed above or contact support@company.example");
			if(actionifError!=null) {
				actionifError.run();
			}
		}
	}

	/**Returns the source target pairs that were not updated. 
	 */
	public HashSet<Pair<String,String>> getSourceTargetsNotUpdated(){
		// Returns the live set. It is never cleared, so entries accumulate across runs.
		return this.sourceTargetsNotUpdated;
	}
	@Override
	public String toString() {
		return super.toString();
	}
}
