/*
 * Holds the settings for one JDBC connection: type, driver class, URL, login properties and an
 * optional file name. createConnection loads the driver and opens a new connection on each call,
 * while setExcelStreamingMode rewrites the query part of the URL in place. Equality and hash cover
 * type, driver, URL and properties but not the file name, which lets descriptors serve as keys in
 * DatabaseDescriptorRegistry.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.connectivity.DatabaseExcelStreamingMode;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

@MireMexInternalAPI
public class DatabaseDescriptor implements Serializable {

	private static final long serialVersionUID = -8257782220718867819L;

	protected final DatabaseType type;	
	protected final String driverClassName;	
	protected String url;	
	protected final Properties properties;
	
	protected final String fileName;
	
	public DatabaseDescriptor(DatabaseType databaseType, String driverClassName, String url, Properties properties){
		this(databaseType, driverClassName, url, properties, null);
	}
	
	public DatabaseDescriptor(DatabaseType databaseType, String driverClassName, String url, Properties properties, String fileName) {
		super();
		this.type = databaseType;
		this.fileName = fileName;
		this.driverClassName = driverClassName;
		this.url = url;
		this.properties = properties;
	}
	
	public DatabaseType getType() {
		return type;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public Connection createConnection(){
		try {
			try {
				// Loading the class by name lets the driver register itself with DriverManager; a
				// missing class becomes a RuntimeException naming the URL and the driver.
				Class.forName(driverClassName);
			} catch (ClassNotFoundException e1) {
				throw new RuntimeException( String.format(UiMessages.DRIVER_CLASS_NOT_FOUND, url, driverClassName ));
			}

			// The stored properties become the defaults of a new Properties object, so any key the
			// driver sets lands in that copy and not in this descriptor.
			return DriverManager.getConnection(url, new Properties(properties));
		} catch (SQLException e) {
			throw new RuntimeException(String.format(UiMessages.CONNECTION_FAILED, url, properties.getProperty("user")), e);
		}
	}
	
	public void setExcelStreamingMode(DatabaseExcelStreamingMode mode) {
		// Anything from the first '?' on is dropped first, so repeated calls replace the flag
		// instead of stacking it: "jdbc:xls:file:a.xlsx?readStreaming=true" with WRITE becomes
		// "jdbc:xls:file:a.xlsx?writeStreaming=true". A mode other than READ or WRITE leaves the
		// URL with no query part.
		int index = url.indexOf('?');
		if (index >= 0){
			url = url.substring(0, index);
		}
		switch (mode) {
			case READ: url =  url + "?readStreaming=true"; break;
			case WRITE: url =  url + "?writeStreaming=true"; break;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((driverClassName == null) ? 0 : driverClassName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DatabaseDescriptor other = (DatabaseDescriptor) obj;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (driverClassName == null) {
			if (other.driverClassName != null)
				return false;
		} else if (!driverClassName.equals(other.driverClassName))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
}
