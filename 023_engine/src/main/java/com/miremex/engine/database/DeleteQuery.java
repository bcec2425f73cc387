package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.dml.SQLDeleteClause;
import com.mysema.query.types.Predicate;

/**
 * Thin wrapper around a Querydsl SQLDeleteClause bound to the model's connection and DSL
 * configuration.
 */
public class DeleteQuery {
    private final ModelDatabase model;
    private SQLDeleteClause deleteClause;
    /** The clause on a Querydsl 4 table (the table classes the code generator writes), else null */
    private com.querydsl.sql.dml.SQLDeleteClause dslClause;

    /**
     * Constructor
     *
     * @param model current model database
     * @param tablePath
     */
    @MireMexInternalAPI
    public DeleteQuery(ModelDatabase model, RelationalPath<?> tablePath) {
        deleteClause = new SQLDeleteClause(model.getConnection(), model.getDSLConfiguration(), tablePath);
        this.model = model;
    }

    /**
     * A delete from a Querydsl 4 table.
     */
    @MireMexInternalAPI
    public DeleteQuery(ModelDatabase model, com.querydsl.sql.RelationalPath<?> tablePath) {
        dslClause = new com.querydsl.sql.dml.SQLDeleteClause(model.getConnection(), model.getQuerydslConfiguration(), tablePath);
        this.model = model;
    }

    @MireMexInternalAPI
    public SQLDeleteClause getDSLQuery() { return deleteClause; }

    /**
     * Deletes the selected rows
     *
     * @return affected rows count
     */
    public long execute() {
        return dslClause != null ? dslClause.execute() : deleteClause.execute();
    }

    /**
     * Stores the clause returned by Querydsl and returns this, so chained calls keep acting on the
     * same query.
     */
    public DeleteQuery where(Predicate where) {
        deleteClause = deleteClause.where(where);
        return this;
    }

    public DeleteQuery where(com.querydsl.core.types.Predicate... o) {
        dslClause.where(o);
        return this;
    }

    public DeleteQuery where(Predicate... o) {
        deleteClause = deleteClause.where(o);
        return this;
    }


}
