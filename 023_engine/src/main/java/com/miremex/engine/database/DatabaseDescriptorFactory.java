/*
 * Builds DatabaseDescriptor instances for a custom JDBC driver, an MSSQL server, or an Excel or
 * Access file chosen by extension. File descriptors go through createDescriptor, which resolves
 * the path, builds the URL with buildUrl and may switch on Excel streaming. User and password
 * become properties only when they are non-null.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.DatabaseExcelStreamingMode;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang.NotImplementedException;

@MireMexInternalAPI
public class DatabaseDescriptorFactory {
 
	public static DatabaseDescriptor createCustomDescriptor(String driverClassName, String url, String user, String password){
		return new DatabaseDescriptor(DatabaseType.CUSTOM, driverClassName, url, createProperties(user, password));		
	} 
	
	public static DatabaseDescriptor createMSSQLDescriptor(String serverName, String dbName, String user, String password){
		return new DatabaseDescriptor(DatabaseType.MSSQL, DatabaseType.MSSQL.getDefaultDriverName(), buildUrl(DatabaseType.MSSQL, null, serverName, dbName), createProperties(user, password));		
	} 
	
	public static DatabaseDescriptor createFileDescriptor(String fileName, String user, String password){
		return createFileDescriptor(fileName, user, password, null);
	}
	
	public static DatabaseDescriptor createFileDescriptor(String fileName, String user, String password, DatabaseExcelStreamingMode mode){
		// The extension checks are case-sensitive, and any other extension, such as ".csv",
		// returns null rather than throwing.
		if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".xlsb") ||  fileName.endsWith(".xlsm")){
			return createDescriptor(DatabaseType.EXCEL, fileName, createProperties(user, password), mode);
		} else if  (fileName.endsWith(".mdb") || fileName.endsWith(".accdb")){
			return createDescriptor(DatabaseType.ACCESS, fileName, createProperties(user, password), mode);
		} else {
			return null;
		}
	}
	
	private static DatabaseDescriptor createDescriptor(DatabaseType type, String fileName, Properties properties, DatabaseExcelStreamingMode mode){
		
		File file = new File(fileName);
		// When the given path does not exist, a file with the same name in the working directory
		// is tried. If that file is found, its canonical path replaces fileName before the URL is
		// built.
		if (!file.exists()) {
			File file2 = new File(file.getName());
			if (file2.exists()) {
				file = file2;
				fileName = Utilities.getCanonicalPath(file);
			} 
		}
		
		DatabaseDescriptor result = new DatabaseDescriptor(type, type.getDefaultDriverName(), buildUrl(type, fileName, (String)null, (String)null), properties, fileName);
		// An explicit WRITE mode always wins. Otherwise an existing .xlsx file over 65536 bytes,
		// for example one of 100000 bytes, gets "?readStreaming=true" appended, while smaller or
		// other Excel files keep the plain URL.
		if (mode == DatabaseExcelStreamingMode.WRITE){
			result.setExcelStreamingMode(DatabaseExcelStreamingMode.WRITE);
		} else if (type == DatabaseType.EXCEL && file.exists() && file.length() > 65536 && file.getName().endsWith(".xlsx")){
			result.setExcelStreamingMode(DatabaseExcelStreamingMode.READ);
		}
		return result;
	}
	
	private static String buildUrl(DatabaseType type, String fileName, String server, String db) {
		switch(type){
		case MSSQL:
			// The server URL always uses port 1433; a type with no case here, such as CUSTOM,
			// reaches the NotImplementedException.
			return "jdbc:jtds:sqlserver://" + server + ":1433/" + db;
		case EXCEL:
			return "jdbc:xls:file:" + fileName;
		case ACCESS:
			return "jdbc:ucanaccess://" + fileName + ";jackcessOpener=com.miremex.database.CryptCodecOpener";
    		default: 
    			throw new NotImplementedException("DatabaseType " + type +" not implemented");
		}
	}

	private static Properties createProperties(String user, String password){
		Properties properties = new Properties();
		if (user != null) properties.put("user", user);
		if (password != null) properties.put("password", password);
		return properties;
	}
	
}
