/*
 * Implements IDatabaseManager without touching any database: every void method has an empty body
 * and every query returns a fixed value, null for connections, maps, lists and sets, 0 for counts
 * and false for boolean checks. Nothing is kept between calls, so no table, column, view or group
 * is ever created, changed or removed in storage. Callers that use the returned collections must
 * check them for null, because an empty collection is never returned.
 */
package com.miremex.application;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database manager stub implementation, that doesn't perform any database operations.
 * Always returns null, zero or false.
 */
public class FakeDatabaseManager extends AbstractWorkspaceManager implements IDatabaseManager{

	@Override
	public Connection getConnection(Model model) {
		// Both overloads return null, so callers never get a connection to run statements on.
		return null;
	}

	@Override
	public Connection getConnection(Model model, boolean b) {
		return null;
	}

	/**
	 * The table operations from here through setTableGroup do nothing, so changes to table names,
	 * descriptions and groups are never written out.
	 */
	@Override
	public void createTable(Model model, DatabaseTable table) {

	}

	@Override
	public void deleteTable(DatabaseTable table) {

	}

	@Override
	public void setTableName(DatabaseTable table, String newTableName) {

	}

	@Override
	public void setTableDescription(AbstractDatabaseTable<?> table, String description) {

	}

	@Override
	public void setTableGroup(AbstractDatabaseTable<?> table, DatabaseGroup group) {

	}

	/**
	 * Both createColumn overloads ignore their arguments, including the index, and the column
	 * property setters that follow are empty as well.
	 */
	@Override
	public void createColumn(DatabaseTable table, DatabaseColumn column) {

	}

	@Override
	public void createColumn(DatabaseTable table, DatabaseColumn column, int index) {

	}

	@Override
	public void deleteColumn(DatabaseTable table, DatabaseColumn column) {

	}

	@Override
	public void setColumnName(DatabaseColumn column, String name) {

	}

	@Override
	public void setColumnType(DatabaseColumn column, IDatabaseColumnType type) {

	}

	@Override
	public void setColumnDefaultValue(DatabaseColumn column, String defaultValue) {

	}

	@Override
	public void setColumnNotNull(DatabaseColumn column, boolean notNull) {

	}

	@Override
	public void setColumnUnique(DatabaseColumn column, boolean unique) {

	}

	@Override
	public void setColumnIndexed(DatabaseColumn column, boolean indexed) {

	}

	@Override
	public void setColumnForeignKey(DatabaseColumn column, IReference<DatabaseColumn> foreignKey) {

	}

	@Override
	public void refresh(Model model) {

	}

	@Override
	public void deserialize(Model model, MireMexDatabase database) {

	}

	/**
	 * All three counts return 0 for any column, so code that checks for stored data finds none.
	 */
	@Override
	public int getNotNullValuesCount(DatabaseColumn column) {
		return 0;
	}

	@Override
	public int getNullValuesCount(DatabaseColumn column) {
		return 0;
	}

	@Override
	public int getRowCount(DatabaseColumn column) {
		return 0;
	}


	@Override
	public void changeColumnsSequence(DatabaseColumn column, int index) {

	}

	@Override
	public void setCustomTypeName(DatabaseColumn column, String customTypeName) {

	}

	/**
	 * Answers no for every column and target type.
	 */
	@Override
	public boolean canCastValues(DatabaseColumn column, IDatabaseColumnType type) {
		return false;
	}

	/**
	 * The varargs parameters are accepted and ignored, and no stored values are rewritten.
	 */
	@Override
	public void updateColumnValues(DatabaseColumn column, String newType, Pair<String, String>... params) {}


	@Override
	public boolean isPrimaryKey(DatabaseColumn databaseColumn) {
		return false;
	}

	/**
	 * Bulk create and delete ignore the collection, so null or empty input does not fail.
	 */
	@Override
	public void createElements(Model model, Collection<? extends IDatabaseElement> elements) {

	}

	@Override
	public void deleteElements(Collection<? extends IDatabaseElement> elements) {

	}

	@Override
	public void deleteView(DatabaseView view) {

	}

	@Override
	public void createView(Model model, DatabaseView view) {

	}

	@Override
	public void setViewDefinition(DatabaseView view, String definition) {

	}

	@Override
	public void setViewName(DatabaseView view, String name) {

	}


	@Override
	public void createGroup(Model model, DatabaseGroup group) {

	}

	@Override
	public void deleteGroup(DatabaseGroup group) {

	}

	@Override
	public void setGroupName(DatabaseGroup group, String name) {

	}

	@Override
	public void setGroupDescription(DatabaseGroup group, String description) {

	}

	/**
	 * Reports no duplicate values for any column.
	 */
	@Override
	public boolean containNonUniqueValues(DatabaseColumn column) {
		return false;
	}

	@Override
	public void manageLogViewList(DatabaseView view, boolean isAdd) {

	}

	/**
	 * The lifecycle hooks are empty: nothing is shut down, started or copied, and no file is
	 * written to the given path.
	 */
	@Override
	public void shutdownIfExists(Model model) {

	}

	@Override
	public void initializeDatabaseIfExists(Model model) {

	}

	@Override
	public void copyDatabaseFiles(Model model, String path) {

	}

	/**
	 * Returns false for every model, including null.
	 */
	@Override
	public boolean isDatabaseUsed(Model model) {
		return false;
	}

	/**
	 * Each reference lookup below returns null, not an empty map, for any argument.
	 */
	@Override
	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(Model model, Collection<? extends IDatabaseElement> objectsToDelete) {
		return null;
	}

	@Override
	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseColumn column) {
		return null;
	}

	@Override
	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseTable table) {
		return null;
	}

	@Override
	public Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(Model model) {
		return null;
	}

	@Override
	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(Model model, Collection<? extends IDatabaseElement> objectsToDelete) {
		return null;
	}

	@Override
	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseColumn column) {
		return null;
	}

	@Override
	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseTable table) {
		return null;
	}

	@Override
	public Map<String, List<Pair<String, String>>> getViewReferences(Model model) {
		return null;
	}

	/**
	 * The restore methods do nothing with the map or view names they are passed.
	 */
	@Override
	public void restoreForeignKeys(Model model, Map<Pair<String, String>, Pair<String, String>> brokenForeignKeys) {

	}

	@Override
	public void restoreViews(Model model) {

	}

	@Override
	public void restoreViews(Model model, Collection<String> viewNames) {

	}

	/**
	 * Returns null rather than an empty set.
	 */
	@Override
	public Set<String> selectNotIn(DatabaseColumn column, String schemaName, String tableName) {
		return null;
	}

	@Override
	public List<Object> getValues(AbstractDatabaseColumn column) {
		return null;
	}

	/**
	 * maxCount is ignored, and the result is null for any value, including 0 or a negative number.
	 */
	@Override
	public List<Object> getValues(AbstractDatabaseColumn column, int maxCount) {
		return null;
	}

	/**
	 * The table type is not changed, whatever isTextTable is.
	 */
	@Override
	public void changeHSQLDBType(DatabaseTable table, boolean isTextTable) {
	}

}
