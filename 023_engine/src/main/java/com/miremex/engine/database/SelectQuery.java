package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.jdbc.DoubleArrayQuery;
import com.miremex.engine.internal.jdbc.IntArrayQuery;
import com.miremex.engine.internal.jdbc.TableFunctionQuery;
import com.mysema.query.NonUniqueResultException;
import com.mysema.query.Tuple;
import com.mysema.query.sql.ForeignKey;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.sql.SQLBindings;
import com.mysema.query.sql.SQLQuery;
import com.mysema.query.types.EntityPath;
import com.mysema.query.types.Expression;
import com.mysema.query.types.OrderSpecifier;
import com.mysema.query.types.Predicate;

import java.util.List;

/**
 * Select query wrapper corresponding to the {@link SQLQuery} query, on a Querydsl 3 table, or on a
 * Querydsl 4 table (the table classes the code generator writes) through {@link SelectQueryBasic}.
 * MireMex Engine users doesn't need to create queries directly, but rather should use query generator in
 * corresponding Model Database editor.
 *
 * @see ModelDatabase
 */
public class SelectQuery extends SelectQueryBasic<SelectQuery> {

    /**
     * Query modification specifier for single result, with error if there is no result or more than one result
     */
    private static final String UNIQUE_TAG = "UNIQUE";

    /**
     * Query modification specifier for single result, without strict check for uniqueness
     */
    private static final String SINGLE_TAG = "SINGLE";

    /**
     * Query modification specifier for 'EXISTS' condition. Must return boolean value.
     */
    private static final String EXISTS_TAG = "EXISTS";

    /**
     * Query modification specifier for 'COUNT' condition. Must return long value.
     */
    private static final String COUNT_TAG = "COUNT";

    /**
     * Each builder method below stores the query it gets back here, so later calls always build on
     * the latest query.
     */
    private SQLQuery query;

    private final RelationalPathBase<?> table;

    private final ModelDatabase database;

    private final Utilities utilities;

    @MireMexInternalAPI
    public SelectQuery(ModelDatabase database, RelationalPathBase<?> table, Utilities utilities) {
        super(database, null);
        this.query = new SQLQuery(database.getConnection(), database.getDSLConfiguration());
        // The table is set as the FROM source at construction, so every query built from this
        // object starts from it.
        this.query = query.from(table);
        this.table = table;
        this.database = database;
        this.utilities = utilities;
    }


    /**
     * A query on a Querydsl 4 table, as {@code selectFrom(table)} makes it.
     */
    @MireMexInternalAPI
    public SelectQuery(ModelDatabase database, com.querydsl.sql.RelationalPathBase<?> table, Utilities utilities) {
        super(database, table);
        this.table = null;
        this.database = database;
        this.utilities = utilities;
    }

    /**
     * Values read from a Querydsl 4 table: a CodeValue is bound to this query's utilities, the rest
     * converted to the type.
     */
    @Override
    protected <RT, T> RT castTo(T x, Class<RT> t) {
        Object value = x instanceof CodeValue ? new CodeValue(utilities, ((CodeValue) x).getCode()) : x;
        return Utilities.castTypes(value, t);
    }

    /**
     * Returns Querydsl query instance for this Select Query
     * @return
     */
    @MireMexInternalAPI
    public SQLQuery getDSLQuery() {
        return query;
    }

    public <RT> List<RT> list(Expression<RT> expr) {
        return query.list(expr);
    }

    //-- SQLQuery dsl methods --//

    public SQLBindings getSQL(Expression<?>... exprs) {
        return query.getSQL(exprs);
    }

    /** All columns of the rows as a result set. */
    @Override
    public ResultSet getResults() {
        return query == null ? super.getResults() : getResults(table.all());
    }

    public ResultSet getResults(Expression<?>... exprs) {
        // The raw JDBC result set is passed to the database for wrapping rather than returned as
        // is.
        return database.wrapResultSet(query.getResults(exprs));
    }

    /**
     * Same as {@code count(true)}
     * @return
     */
    public long count() {
        return count(true);
    }

    @Override
    public long count(boolean cached) {
        if (query == null) {
            return super.count(cached);
        }
        if(cached) {
            // The cache key is the query's SQL with its bindings plus the COUNT tag, so a count
            // never shares an entry with an EXISTS or result lookup on the same SQL.
            return (Long) database.getCachedValue( query.getSQL(), COUNT_TAG, () -> query.count());
        } else {
            return query.count();
        }
    }

    @Override
    public SelectQuery distinct() {
        if (query == null) {
            return super.distinct();
        }
        query = query.distinct();
        return this;
    }

    /**
     * Same as {@code exists(true)}
     *
     * @return
     */
    public boolean exists() {
        return exists(true);
    }

    @Override
    public boolean exists(boolean cached) {
        if (query == null) {
            return super.exists(cached);
        }
        if(cached) {
            // Tagged EXISTS so the cached boolean is kept apart from a cached count for the same
            // SQL.
            return (Boolean) database.getCachedValue( query.getSQL(), EXISTS_TAG, () -> query.exists());
        } else {
            return query.exists();
        }
    }

    public SelectQuery fullJoin(EntityPath<?> target) {
        query = query.fullJoin(target);
        return this;
    }

    public <E> SelectQuery fullJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.fullJoin(key, entity);
        return this;
    }

    public SelectQuery groupBy(Expression<?>... o) {
        query = query.groupBy(o);
        return this;
    }

    public SelectQuery groupBy(Expression<?> expr0) {
        query = query.groupBy(expr0);
        return this;
    }

    public SelectQuery innerJoin(EntityPath<?> target) {
        query = query.innerJoin(target);
        return this;
    }

    public <E> SelectQuery innerJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.innerJoin(key, entity);
        return this;
    }

    public SelectQuery join(EntityPath<?> target) {
        query = query.join(target);
        return this;
    }

    public <E> SelectQuery join(ForeignKey<E> key, RelationalPath<E> entity) {
        this.query = query.join(key, entity);
        return this;
    }

    public SelectQuery leftJoin(EntityPath<?> target) {
        query = query.leftJoin(target);
        return this;
    }

    public <E> SelectQuery leftJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.leftJoin(key, entity);
        return this;
    }

    @Override
    public SelectQuery limit(long limit) {
        if (query == null) {
            return super.limit(limit);
        }
        this.query = this.query.limit(limit);
        return this;
    }

    public List<Tuple> list(Expression<?>... arg0) {
        return query.list(arg0);
    }

    @Override
    public SelectQuery offset(long offset) {
        if (query == null) {
            return super.offset(offset);
        }
        this.query = this.query.offset(offset);
        return this;
    }


    public SelectQuery on(Predicate... condition) {
        query = query.on(condition);
        return this;
    }

    public SelectQuery on(Predicate condition) {
        query = query.on(condition);
        return this;
    }

    public SelectQuery orderBy(OrderSpecifier<?>... o) {
        query = query.orderBy(o);
        return this;
    }

    public SelectQuery orderBy(OrderSpecifier<?> o) {
        query = query.orderBy(o);
        return this;
    }

    public SelectQuery rightJoin(EntityPath<?> target) {
        query = query.rightJoin(target);
        return this;
    }

    public <E> SelectQuery rightJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.rightJoin(key, entity);
        return this;
    }

    public SelectQuery where(Predicate... conditions) {
        query = query.where(conditions);
        return this;
    }

    public SelectQuery where(Predicate right) {
        query = query.where(right);
        return this;
    }

    public Tuple firstResult(Expression<?>... selectors) {
        return firstResult(true, selectors);
    }

    /**
     * Both failure cases become a RuntimeException with a UI message: no row gives NO_RESULT and
     * more than one row gives NON_UNIQUE_RESULT.
     */
    public Tuple uniqueResult(Expression<?>... selectors) {
        try {
            Tuple result = uniqueResult(true, selectors);
            if(result == null)
                throw new RuntimeException(UiMessages.NO_RESULT);
            return result;
        } catch(NonUniqueResultException e) {
            throw new RuntimeException(UiMessages.NON_UNIQUE_RESULT);
        }
    }

    public Tuple firstResult(boolean cached, Expression<?>... selectors) {
        if(cached) {
            // The key includes the selectors' SQL and the SINGLE tag, so a first-row entry can
            // never satisfy a unique lookup for the same SQL.
            return (Tuple) database.getCachedValue( query.getSQL(selectors), SINGLE_TAG, () -> query.singleResult(selectors));
        } else {
            return query.singleResult(selectors);
        }
    }

    public Tuple uniqueResult(boolean cached, Expression<?>... selectors) {
        try {
            Tuple result;
            if(cached) {
                // Tagged UNIQUE; a failing lookup throws before anything is returned.
                result = (Tuple) database.getCachedValue( query.clone(database.getConnection()).getSQL(selectors), UNIQUE_TAG, () -> query.clone(database.getConnection()).uniqueResult(selectors));
            } else {
                result = query.clone(database.getConnection()).uniqueResult(selectors);
            }
            if(result == null)
                throw new RuntimeException(UiMessages.NO_RESULT);
            else return result;
        } catch(NonUniqueResultException e) {
            throw new RuntimeException(UiMessages.NON_UNIQUE_RESULT);
        }
    }

    /**
     * Same as {@code firstResult(true, expr, type)}.
     *
     * @see #firstResult(boolean, Expression, Class)
     */
    public <RT, T> RT firstResult(Expression<T> expr, Class<RT> type) {
        return firstResult(true, expr, type);
    }

    /**
     * Same as {@code firstResult(true, expr)}.
     *
     * @see #firstResult(boolean, Expression)
     */
    public <RT> RT firstResult(Expression<RT> expr) {
        return firstResult(true, expr);
    }

    /**
     * Same as {@code uniqueResult(true, expr, type)}.
     *
     * @see #uniqueResult(boolean, Expression, Class)
     */
    public <RT, T> RT uniqueResult(Expression<T> expr, Class<RT> type) {
        return uniqueResult(true, expr, type);
    }

    /**
     * Same as {@code uniqueResult(true, expr)}.
     *
     * @see #uniqueResult(boolean, Expression)
     */
    public <RT> RT uniqueResult(Expression<RT> expr) {
        return uniqueResult(true, expr);
    }

    /**
     * Returns the first result of the query for the given expression, cast to {@code type}.
     * If {@code cached} is true, results will be stored on database cache with key "SINGLE".
     * Method will not check results on uniqueness.
     *
     * @param cached
     * @param expr
     * @param type
     * @return
     */
    public <RT,T> RT firstResult(boolean cached, Expression<T> expr, Class<RT> type) {
        return fetch(cached, false, expr, type);
    }

    /**
     * Same as {@code firstResult(cached, expr, Object.class)}
     *
     * @see #firstResult(boolean, Expression, Class)
     */
    public <RT> RT firstResult(boolean cached, Expression<RT> expr) {
        return (RT) fetch(cached, false, expr, Object.class);
    }

    /**
     * Same as {@code firstResult} but checks results on uniqueness and stores it in "UNIQUE" cache.
     *
     * @param cached
     * @param expr
     * @param type
     * @return
     */
    public <RT,T> RT uniqueResult(boolean cached, Expression<T> expr, Class<RT> type) {
        return fetch(cached, true, expr, type);
    }

    /**
     * Same as {@code uniqueResult(cached, expr, Object.class)}
     *
     * @see #uniqueResult(boolean, Expression, Class)
     */
    public <RT> RT uniqueResult(boolean cached, Expression<RT> expr) {
        return (RT) fetch(cached, true, expr, Object.class);
    }

    /**
     * Executes query with or without uniqueness constraint, optionally using cache.
     *
     * @param cached
     * @param unique
     * @param expr
     * @param type
     * @param <RT>
     * @return
     */
    private <RT,T> RT fetch(boolean cached, boolean unique, Expression<T> expr, Class<RT> type) {
        Object result = null;
        ModelDatabase.DatabaseCacheKey cacheKey = null;
        ModelDatabase.LRUCache cache = null;


        // A null result alone cannot mean "not cached", because a first-row lookup with no row
        // caches null.
        boolean found = false;

        if(cached) {
            SQLBindings bindings = query.clone(database.getConnection()).getSQL(expr);
            cache = database.getCache();
            cacheKey = new ModelDatabase.DatabaseCacheKey(bindings, unique ? UNIQUE_TAG : SINGLE_TAG);
            result = cache.get(cacheKey);
            // containsKey is checked only when get returned null, so a cached null counts as a hit
            // and is not queried again.
            found = result!= null || cache.containsKey(cacheKey);
        }


        if(!found) {
            if (unique) {
                // execute with uniques check on result
                List<T> list = query.clone(database.getConnection()).limit(2).list(expr);
                if(list.size() == 1) {
                    result = list.get(0);
                } else if(list.size() == 0) {
                    throw new RuntimeException(UiMessages.NO_RESULT);
                } else
                    throw new RuntimeException(UiMessages.NON_UNIQUE_RESULT);
            } else {
                // execute without uniques check
                result = query.singleResult(expr);
            }
            // Only reached without an exception, so failed lookups are never cached.
            if(cached) {
                cache.put(cacheKey, result);
            }
        }
        // recreate CodeValue bound to this query's utilities
        if(result instanceof CodeValue) {
            // The cache comes from the database and may hold values built for another query.
            result = new CodeValue(utilities, ((CodeValue)result).getCode());
        }
        // Converts to the requested type; the overloads without a type pass Object.class.
        return utilities.castTypes(result, type);
    }

    //-- END SQLQuery dsl methods --//

    /**
     * Return table function from this query.
     *
     * @param tf
     * @param argX
     * @param valY
     * @return
     */
    public TableFunction tableFunction(TableFunction tf, Expression<? extends Number> argX, Expression<? extends Number> valY) {
        TableFunctionQuery tfq = new TableFunctionQuery(tf);
        // Two columns are read in order, argument then value, and filled into the given table
        // function.
        return (TableFunction) tfq.readSqlResultSet(query.getResults(argX, valY));
    }

    public double[] arrayOfDouble(Expression<? extends Number> valX) {
         // Reads the single selected column of every row into an array.
         return DoubleArrayQuery.INSTANCE.readSqlResultSet(query.getResults(valX));
    }

    public int[] arrayOfInt(Expression<? extends Number> valX) {
        return IntArrayQuery.INSTANCE.readSqlResultSet(query.getResults(valX));
    }
}
