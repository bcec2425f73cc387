/*
 * Declares the operations that keep a model's database in step with its object model. These cover
 * connections; creating, renaming and deleting tables, columns, views and groups; changing column
 * settings and order; counting and reading column values; and finding and restoring the foreign
 * keys and views that depend on elements about to change. Methods that create a table, view, group
 * or set of elements take the model as well as the element, while column creation takes the table
 * instead.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.IReference;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The workspace's manager of the models' databases: it opens their connections and carries the
 * changes made to tables, columns, views and groups of the object model into the database. The
 * workspace makes it from the class registered for {@link
 * com.miremex.objectmodel.elements.WorkspaceManagerType#DATABASE}.
 */
public interface IDatabaseManager {

    Connection getConnection(Model model);

    Connection getConnection(Model model, boolean recreate);

    void createTable(Model model, DatabaseTable table);

    void deleteTable(DatabaseTable table);

    void setTableName(DatabaseTable table, String newTableName);

    void setTableDescription(AbstractDatabaseTable<?> table, String description);

    void setTableGroup(AbstractDatabaseTable<?> table, DatabaseGroup group);

    void createColumn(DatabaseTable table, DatabaseColumn column);

    /**
     * Takes the position among the table's columns at which the new column goes; the two-argument
     * form gives no position.
     */
    void createColumn(DatabaseTable table, DatabaseColumn column, int index);

    void deleteColumn(DatabaseTable table, DatabaseColumn column);

    void setColumnName(DatabaseColumn column, String name);

    void setColumnType(DatabaseColumn column, IDatabaseColumnType type);

    void setColumnDefaultValue(DatabaseColumn column, String defaultValue);

    void setColumnNotNull(DatabaseColumn column, boolean notNull);

    void setColumnUnique(DatabaseColumn column, boolean unique);

    void setColumnIndexed(DatabaseColumn column, boolean indexed);

    void setColumnForeignKey(DatabaseColumn column, IReference<DatabaseColumn> foreignKey);

    /**
     * Like shutdownIfExists, initializeDatabaseIfExists and getValues without a count, this
     * declares SQLException, so callers must handle it; the other methods declare no checked
     * exception.
     */
    void refresh(Model model) throws SQLException;

    void deserialize(Model model, MireMexDatabase database);

    int getNotNullValuesCount(DatabaseColumn column);

    int getNullValuesCount(DatabaseColumn column);

    int getRowCount(DatabaseColumn column);

    /**
     * Moves an existing column to a new position, while createColumn with an index places a new
     * one.
     */
    void changeColumnsSequence(DatabaseColumn column, int index);

    void setCustomTypeName(DatabaseColumn column, String customTypeName);

    /**
     * Takes a column and a target type and answers yes or no. updateColumnValues, by contrast,
     * takes the new type as text plus any number of string pairs.
     */
    boolean canCastValues(DatabaseColumn column, IDatabaseColumnType type);

    void updateColumnValues(DatabaseColumn column, String newType, Pair<String, String>... params);

    boolean isPrimaryKey(DatabaseColumn databaseColumn);

    void createElements(Model model, Collection<? extends IDatabaseElement> elements);

    void deleteElements(Collection<? extends IDatabaseElement> elements);

    void deleteView(DatabaseView view);

    void createView(Model model, DatabaseView view);

    void setViewDefinition(DatabaseView view, String definition);

    void setViewName(DatabaseView view, String name);

    void createGroup(Model model, DatabaseGroup group);

    void deleteGroup(DatabaseGroup group);

    void setGroupName(DatabaseGroup group, String name);

    void setGroupDescription(DatabaseGroup group, String description);

    boolean containNonUniqueValues(DatabaseColumn column);

    void manageLogViewList(DatabaseView view, boolean isAdd);

    void shutdownIfExists(Model model) throws SQLException;

    void initializeDatabaseIfExists(Model model) throws SQLException;

    void copyDatabaseFiles(Model model, String path);

    boolean isDatabaseUsed(Model model);

    /**
     * The incoming foreign-key lookups come in three forms: for a set of elements about to be
     * deleted, for one column and for one table. All three return the same map type that
     * restoreForeignKeys takes.
     */
    Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(Model model, Collection<? extends IDatabaseElement> objectsToDelete);

    Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseColumn column);

    Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseTable table);

    Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(Model model);

    /**
     * These view lookups key their result by strings, the same element type as the view names the
     * two-argument restoreViews takes; the one-argument restoreViews takes only the model.
     */
    Map<String, List<Pair<String, String>>> getIncommingViewReferences(Model model, Collection<? extends IDatabaseElement> objectsToDelete);

    Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseColumn column);

    Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseTable table);

    Map<String, List<Pair<String, String>>> getViewReferences(Model model);

    void restoreForeignKeys(Model model, Map<Pair<String, String>, Pair<String, String>> brokenForeignKeys);

    void restoreViews(Model model);

    void restoreViews(Model model, Collection<String> viewNames);

    Set<String> selectNotIn(DatabaseColumn column, String schemaName, String tableName);

    /**
     * The two-argument form takes a maximum count and, unlike this one, declares no SQLException.
     */
    List<Object> getValues(AbstractDatabaseColumn column) throws SQLException;

    List<Object> getValues(AbstractDatabaseColumn column, int maxCount);

    void changeHSQLDBType(DatabaseTable table, boolean isTextTable);
}
