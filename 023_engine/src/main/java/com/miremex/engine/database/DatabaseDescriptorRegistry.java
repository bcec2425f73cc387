/*
 * Keeps one open connection per equal DatabaseDescriptor, creating it on the first request, and
 * closes them all together.
 */
package com.miremex.engine.database;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseDescriptorRegistry implements Closeable {
	
	private Map<DatabaseDescriptor,Connection> connections = new HashMap<>();
	
	public Connection getConnection(DatabaseDescriptor descriptor){
		Connection connection = connections.get(descriptor);
		if (connection == null){
			connection = descriptor.createConnection();
			connections.put(descriptor, connection);
		}
		return connection;
	}

	@Override
	public void close() throws IOException {
		for(Connection c : connections.values()){
			try {
				// An SQLException from one connection is ignored so that the loop still reaches
				// the remaining connections.
				c.close();
			} catch (SQLException e) {
			}
		}
	}
	
}
