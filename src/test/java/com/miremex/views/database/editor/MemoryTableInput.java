/*
 * Gives the database editor tests a fixed table model and a JDBC URL, and opens a new connection
 * each time getConnection is called. Only the connection, the element, the name and the tooltip
 * carry data. The image, the persistable element and the adapter are null, and exists always
 * returns true.
 */
package com.miremex.views.database.editor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;

/** The editor input of the database editor tests: a table of an in-memory HSQLDB database, a new connection each time */
public class MemoryTableInput implements IDatabaseTableEditorInput<DatabaseTable> {
	/**
	 * The JDBC URL of the in-memory database; the tests keep a connection of their own open for
	 * each whole test.
	 */
	private final String url;
	private final DatabaseTable table;

	public MemoryTableInput(String url, DatabaseTable table) {
		this.url = url;
		this.table = table;
	}

	/** A model column of the given name */
	public static DatabaseColumn column(String name) {
		DatabaseColumn column = new DatabaseColumn();
		column.setName(name);
		return column;
	}

	@Override
	public Connection getConnection() {
		try {
			// Uses user SA with an empty password; every call opens a new connection, which the
			// caller must close.
			return DriverManager.getConnection(url, "SA", "");
		} catch (SQLException e) {
			// Turns the checked SQLException into an unchecked one, since this method declares
			// none.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DatabaseTable getElement() {
		return table;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return table.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		// Null, so this input is never offered as a persistable element.
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <A> A getAdapter(Class<A> adapter) {
		return null;
	}
}
