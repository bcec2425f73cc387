package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.dml.SQLInsertClause;
import com.mysema.query.types.Expression;
import com.mysema.query.types.Path;

/**
 * Thin wrapper around a Querydsl SQLInsertClause bound to the model's connection and DSL
 * configuration.
 */
public class InsertQuery {
    private final ModelDatabase model;
    private SQLInsertClause insertClause;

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

    @MireMexInternalAPI
    public SQLInsertClause getDSLQuery() { return insertClause; }

    /**
     * Values given later through values(...) pair with these columns by position, so both lists
     * must have the same order and length.
     */
    public InsertQuery columns(Path<?>... paths) {
        insertClause = insertClause.columns(paths);
        return this;
    }

    /**
     * Stores the clause returned by Querydsl and returns this, so calls can be chained.
     */
    public <T> InsertQuery set(Path<T> path, Expression<? extends T> expression) {
        insertClause = insertClause.set(path, expression);
        return this;
    }

    public InsertQuery values(Object... values) {
        insertClause = insertClause.values(values);
        return this;
    }

    /**
     * Insert row
     */
    public long execute() {
        // Returns the affected row count reported by Querydsl.
        return insertClause.execute();
    }
}
