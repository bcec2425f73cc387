/*
 * Builds and runs an insert through either the older Querydsl API or Querydsl 4, each created on
 * the model database's connection with its matching configuration. Each constructor sets one of
 * the two clauses and leaves the other null. values and execute dispatch to whichever clause is
 * set. The older-API columns and set overloads need the first constructor, and the Querydsl 4
 * overloads need the second.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.dml.SQLInsertClause;
import com.mysema.query.types.Expression;
import com.mysema.query.types.Path;

public class InsertQuery {
    private final ModelDatabase model;
    private SQLInsertClause insertClause;
    /** The clause on a Querydsl 4 table (the table classes the code generator writes), else null */
    private com.querydsl.sql.dml.SQLInsertClause dslClause;

    /**
     * Constructor
     *
     * @param model current model database
     * @param tablePath
     */
    @MireMexInternalAPI
    public InsertQuery(ModelDatabase model, RelationalPath<?> tablePath) {
        insertClause = new SQLInsertClause(model.getConnection(), model.getDSLConfiguration(), tablePath);
        this.model = model;
    }

    /**
     * An insert into a Querydsl 4 table.
     */
    @MireMexInternalAPI
    public InsertQuery(ModelDatabase model, com.querydsl.sql.RelationalPath<?> tablePath) {
        dslClause = new com.querydsl.sql.dml.SQLInsertClause(model.getConnection(), model.getQuerydslConfiguration(), tablePath);
        this.model = model;
    }

    /**
     * Null when the Querydsl 4 constructor was used.
     */
    @MireMexInternalAPI
    public SQLInsertClause getDSLQuery() { return insertClause; }

    public InsertQuery columns(Path<?>... paths) {
        // The result is stored back so that later chained calls build on the returned clause.
        insertClause = insertClause.columns(paths);
        return this;
    }

    public <T> InsertQuery set(Path<T> path, Expression<? extends T> expression) {
        insertClause = insertClause.set(path, expression);
        return this;
    }

    public InsertQuery columns(com.querydsl.core.types.Path<?>... paths) {
        // The Querydsl 4 clause is changed in place, so its return value is not kept.
        dslClause.columns(paths);
        return this;
    }

    public <T> InsertQuery set(com.querydsl.core.types.Path<T> path, com.querydsl.core.types.Expression<? extends T> expression) {
        dslClause.set(path, expression);
        return this;
    }

    public InsertQuery values(Object... values) {
        if (dslClause != null) {
            dslClause.values(values);
            return this;
        }
        insertClause = insertClause.values(values);
        return this;
    }

    /**
     * Insert row
     */
    public long execute() {
        // Returns the affected row count from whichever clause the constructor created.
        return dslClause != null ? dslClause.execute() : insertClause.execute();
    }
}
