package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.dml.SQLUpdateClause;
import com.mysema.query.types.Expression;
import com.mysema.query.types.Path;
import com.mysema.query.types.Predicate;

import java.util.List;

/**
 * Update query wrapper corresponding to the {@link SQLUpdateClause} query.
 * MireMex Engine users doesn't need to create queries directly, but rather should use query generator in
 * corresponding Model Database editor.
 *
 * @see ModelDatabase
 */
public class UpdateQuery {

    /**
     * Each setter and where call stores the clause it gets back, and nothing is written until
     * execute().
     */
    private SQLUpdateClause updateClause;

    /** The clause on a Querydsl 4 table (the table classes the code generator writes), else null */
    private com.querydsl.sql.dml.SQLUpdateClause dslClause;

    private final ModelDatabase database;

    @MireMexInternalAPI
    public UpdateQuery(ModelDatabase database,RelationalPath<?> table ) {
        // The target table and connection are fixed at construction.
        this.updateClause = new SQLUpdateClause(database.getConnection(), database.getDSLConfiguration(), table);
        this.database = database;
    }

    /**
     * An update of a Querydsl 4 table.
     */
    @MireMexInternalAPI
    public UpdateQuery(ModelDatabase database, com.querydsl.sql.RelationalPath<?> table) {
        this.dslClause = new com.querydsl.sql.dml.SQLUpdateClause(database.getConnection(), database.getQuerydslConfiguration(), table);
        this.database = database;
    }

    /**
     * Returns Querydsl update clause instance for this Update Query
     * @return
     */
    @MireMexInternalAPI
    public SQLUpdateClause getDSLQuery() {
        return updateClause;
    }


    public long execute() {
        // Returns the number of rows updated.
        return dslClause != null ? dslClause.execute() : updateClause.execute();
    }

    public UpdateQuery set(List<? extends Path<?>> paths, List<?> values) {
        // Paths and values are paired by position.
        updateClause = updateClause.set(paths, values);
        return this;
    }

    /**
     * Sets the column to an expression, for example one computed from other columns.
     */
    public <T> UpdateQuery set(Path<T> path, Expression<? extends T> value) {
        updateClause = updateClause.set(path, value);
        return this;
    }

    /**
     * Sets the column to a literal value of the column's type.
     */
    public <T> UpdateQuery set(Path<T> path, T value) {
        updateClause = updateClause.set(path, value);
        return this;
    }

    public <T> UpdateQuery set(com.querydsl.core.types.Path<T> path, com.querydsl.core.types.Expression<? extends T> value) {
        dslClause.set(path, value);
        return this;
    }

    public <T> UpdateQuery set(com.querydsl.core.types.Path<T> path, T value) {
        dslClause.set(path, value);
        return this;
    }

    public UpdateQuery where(com.querydsl.core.types.Predicate... o) {
        dslClause.where(o);
        return this;
    }

    public UpdateQuery where(Predicate ... o) {
        updateClause = updateClause.where(o);
        return this;
    }

    public UpdateQuery where(Predicate o) {
        updateClause = updateClause.where(o);
        return this;
    }
}
