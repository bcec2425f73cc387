/*
 * Database manager in which every operation does nothing: mutators have empty bodies, connection
 * getters give null, counts give 0, boolean queries give false, and every Map, Set or List lookup
 * gives null. LibraryExporterApplication registers its constructor as the DATABASE workspace
 * manager, so a library export reaches no database through it.
 */
package com.miremex.application;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;

/**
 * Keeps no state of its own; only the workspace context passed to the superclass.
 */
public class FakeDatabaseManager extends AbstractWorkspaceManager implements IDatabaseManager {

	public FakeDatabaseManager(WorkspaceContext workspaceContext) {
		super(workspaceContext);
	}

	/**
	 * Both overloads return null, whatever recreate is.
	 */
	public Connection getConnection(OMModel model) {
		return null;
	}

	public Connection getConnection(OMModel model, boolean recreate) {
		return null;
	}

	/**
	 * Creating, deleting, renaming or regrouping a table changes nothing, and the OMDatabaseTable
	 * passed in is left as it was.
	 */
	public void createTable(OMModel model, OMDatabaseTable table) {

	}

	public void deleteTable(OMDatabaseTable table) {

	}

	public void setTableName(OMDatabaseTable table, String newName) {

	}

	public void setTableDescription(OMAbstractDatabaseTable<?> table, String description) {

	}

	public void setTableGroup(OMAbstractDatabaseTable<?> table, DatabaseGroup group) {

	}

	/**
	 * Both createColumn overloads ignore the column, and this one also ignores index.
	 */
	public void createColumn(OMDatabaseTable table, OMDatabaseColumn column) {

	}

	public void createColumn(OMDatabaseTable table, OMDatabaseColumn column, int index) {

	}

	/**
	 * Column deletion and every column property setter below, through setColumnForeignKey, have no
	 * effect.
	 */
	public void deleteColumn(OMDatabaseTable table, OMDatabaseColumn column) {

	}

	public void setColumnName(OMDatabaseColumn column, String newName) {

	}

	public void setColumnType(OMDatabaseColumn column, IDatabaseColumnType type) {

	}

	public void setColumnDefaultValue(OMDatabaseColumn column, String defaultValue) {

	}

	public void setColumnNotNull(OMDatabaseColumn column, boolean isNotNull) {

	}

	public void setColumnUnique(OMDatabaseColumn column, boolean isUnique) {

	}

	public void setColumnIndexed(OMDatabaseColumn column, boolean isIndexed) {

	}

	public void setColumnForeignKey(OMDatabaseColumn column, IReference<OMDatabaseColumn> reference) {

	}

	/**
	 * Neither refresh nor deserialize loads anything; the database object passed to deserialize is
	 * left unchanged.
	 */
	public void refresh(OMModel model) {

	}

	public void deserialize(OMModel model, OMMireMexDatabase database) {

	}

	/**
	 * With this and the next two methods giving 0, every column reports zero rows, zero null
	 * values and zero non-null values.
	 */
	public int getNotNullValuesCount(OMDatabaseColumn column) {
		return 0;
	}

	public int getNullValuesCount(OMDatabaseColumn column) {
		return 0;
	}

	public int getRowCount(OMDatabaseColumn column) {
		return 0;
	}

	/**
	 * Reordering and custom type names have no effect, so column order is not changed here.
	 */
	public void changeColumnsSequence(OMDatabaseColumn column, int newPosition) {

	}

	public void setCustomTypeName(OMDatabaseColumn column, String name) {

	}

	/**
	 * Any type change is reported as not castable.
	 */
	public boolean canCastValues(OMDatabaseColumn column, IDatabaseColumnType newType) {
		return false;
	}

	/**
	 * The conditionals varargs and value are both ignored.
	 */
	public void updateColumnValues(OMDatabaseColumn column, String value, Pair<String, String>... conditionals) {

	}

	/**
	 * No column is reported as a primary key.
	 */
	public boolean isPrimaryKey(OMDatabaseColumn column) {
		return false;
	}

	/**
	 * The bulk createElements and deleteElements calls ignore the whole collection, even when it
	 * is empty.
	 */
	public void createElements(
			OMModel model, Collection<? extends IDatabaseElement> elements) {

	}

	public void deleteElements(Collection<? extends IDatabaseElement> elements) {

	}

	/**
	 * The view and group methods below, through setGroupDescription, have no effect.
	 */
	public void deleteView(OMDatabaseView view) {
	}

	public void createView(OMModel model, OMDatabaseView view) {
	}

	public void setViewDefinition(OMDatabaseView view, String definition) {
	}

	public void setViewName(OMDatabaseView view, String name) {
	}

	public void createGroup(OMModel model, DatabaseGroup group) {
	}

	public void deleteGroup(DatabaseGroup group) {
	}

	public void setGroupName(DatabaseGroup group, String name) {
	}

	public void setGroupDescription(DatabaseGroup group, String description) {
	}

	/**
	 * Every column is reported as holding no duplicate values.
	 */
	public boolean containNonUniqueValues(OMDatabaseColumn column) {
		return false;
	}

	public void manageLogViewList(OMDatabaseView view, boolean infinity) {
	}

	/**
	 * Shutdown, initialization and file copying do nothing; copyDatabaseFiles writes nothing into
	 * parentDir.
	 */
	public void shutdownIfExists(OMModel model, boolean onlyDoublyOpened) {
	}

	public void initializeDatabaseIfExists(OMModel model) {
	}

	public void copyDatabaseFiles(OMModel model, String parentDir) {
	}

	/**
	 * No model is reported as using a database.
	 */
	public boolean isDatabaseUsed(OMModel model) {
		return false;
	}

	/**
	 * All foreign-key lookups, incoming or outgoing, return null rather than an empty map.
	 */
	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(
			OMModel omModel, Collection<? extends IDatabaseElement> deletedTables) {
		return null;
	}

	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(
			OMDatabaseColumn column) {
		return null;
	}

	public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(
			OMDatabaseTable table) {
		return null;
	}

	public Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(
			OMModel model) {
		return null;
	}

	/**
	 * View reference lookups return null as well, not an empty map.
	 */
	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(
			OMModel omModel, Collection<? extends IDatabaseElement> deletedTables) {
		return null;
	}

	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(
			OMDatabaseColumn column) {
		return null;
	}

	public Map<String, List<Pair<String, String>>> getIncommingViewReferences(
			OMDatabaseTable table) {
		return null;
	}

	public Map<String, List<Pair<String, String>>> getViewReferences(
			OMModel model) {
		return null;
	}

	/**
	 * incomingKeys is ignored, and both restoreViews overloads below do nothing either.
	 */
	public void restoreForeignKeys(
			OMModel model,
			Map<Pair<String, String>, Pair<String, String>> incomingKeys) {

	}

	public void restoreViews(OMModel model) {
	}

	public void restoreViews(OMModel model, Collection<String> tableNames) {
	}

	/**
	 * Returns null, not an empty set.
	 */
	public Set<String> selectNotIn(OMDatabaseColumn column, String table, String column2) {
		return null;
	}

	public List<Object> getValues(OMAbstractDatabaseColumn column) {
		return null;
	}

	/**
	 * count is ignored; both getValues overloads return null.
	 */
	public List<Object> getValues(OMAbstractDatabaseColumn column, int count) {
		return null;
	}

	/**
	 * Has no effect for either value of dataTypeNot.
	 */
	public void changeHSQLDBType(OMDatabaseTable table, boolean dataTypeNot) {

	}
}
