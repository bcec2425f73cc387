package com.miremex.engine.database;

import com.miremex.engine.TableFunction;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.jdbc.DoubleArrayQuery;
import com.miremex.engine.internal.jdbc.IntArrayQuery;
import com.miremex.engine.internal.jdbc.TableFunctionQuery;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.ForeignKey;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SQLBindings;
import com.querydsl.sql.SQLQuery;

import java.util.List;

/**
 * Select query over a Querydsl 4 table of the model database (the table classes the code generator
 * writes), as model code builds it with {@code selectFrom(table)}: conditions, order, joins, then
 * the rows, a first or unique value, a count or existence, a table function or an array. Values
 * read once are kept in the database cache unless asked otherwise.
 *
 * @param <Q> the query type the building methods return
 */
public abstract class SelectQueryBasic<Q extends SelectQueryBasic<Q>> {

    private static final String UNIQUE_TAG = "UNIQUE";
    private static final String SINGLE_TAG = "SINGLE";
    private static final String EXISTS_TAG = "EXISTS";
    private static final String COUNT_TAG = "COUNT";

    /** The query on the table; null for a query on a Querydsl 3 table (see the subclass). */
    private final SQLQuery<?> query;

    private final RelationalPathBase<?> table;

    private final ModelDatabase database;

    protected SelectQueryBasic(ModelDatabase database, RelationalPathBase<?> table) {
        this.database = database;
        this.table = table;
        this.query = table == null ? null
                : new SQLQuery<Void>(database.getConnection(), database.getQuerydslConfiguration()).from(table);
    }

    /**
     * Converts a value read from the database into the requested type.
     */
    protected abstract <RT, T> RT castTo(T x, Class<RT> t);

    @SuppressWarnings("unchecked")
    private Q self() {
        return (Q) this;
    }

    public Q where(Predicate... conditions) {
        query.where(conditions);
        return self();
    }

    public Q orderBy(OrderSpecifier<?>... o) {
        query.orderBy(o);
        return self();
    }

    public Q groupBy(Expression<?>... o) {
        query.groupBy(o);
        return self();
    }

    public Q distinct() {
        query.distinct();
        return self();
    }

    public Q limit(long limit) {
        query.limit(limit);
        return self();
    }

    public Q offset(long offset) {
        query.offset(offset);
        return self();
    }

    public Q innerJoin(EntityPath<?> target) {
        query.innerJoin(target);
        return self();
    }

    public <E> Q innerJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query.innerJoin(key, entity);
        return self();
    }

    public Q join(EntityPath<?> target) {
        query.join(target);
        return self();
    }

    public Q leftJoin(EntityPath<?> target) {
        query.leftJoin(target);
        return self();
    }

    public Q rightJoin(EntityPath<?> target) {
        query.rightJoin(target);
        return self();
    }

    public Q fullJoin(EntityPath<?> target) {
        query.fullJoin(target);
        return self();
    }

    public Q on(Predicate... condition) {
        query.on(condition);
        return self();
    }

    /** All columns of the table in each row. */
    public List<Tuple> list() {
        return query.select(table.all()).fetch();
    }

    public <RT> List<RT> list(Expression<RT> expr) {
        return query.select(expr).fetch();
    }

    public List<Tuple> list(Expression<?>... exprs) {
        return query.select(exprs).fetch();
    }

    /** The SQL selecting all columns of the table (the query of {@link #list()}). */
    public SQLBindings getSQL() {
        return getSQL(table.all());
    }

    public SQLBindings getSQL(Expression<?>... exprs) {
        return query.select(exprs).getSQL();
    }

    /** All columns of the rows as a result set. */
    public ResultSet getResults() {
        return getResults(table.all());
    }

    /** The rows as a result set tracked and closed with the database's others. */
    public ResultSet getResults(Expression<?>... exprs) {
        return database.wrapResultSet(query.getResults(exprs));
    }

    /** Same as {@code count(true)} */
    public long count() {
        return count(true);
    }

    public long count(boolean cached) {
        return (Long) cachedOrFetch(cached, COUNT_TAG, () -> query.fetchCount(), Expressions.ONE);
    }

    /** Same as {@code exists(true)} */
    public boolean exists() {
        return exists(true);
    }

    public boolean exists(boolean cached) {
        return (Boolean) cachedOrFetch(cached, EXISTS_TAG, () -> query.select(Expressions.ONE).fetchFirst() != null, Expressions.ONE);
    }

    public Tuple firstResult(Expression<?>... selectors) {
        return firstResult(true, selectors);
    }

    public Tuple firstResult(boolean cached, Expression<?>... selectors) {
        return (Tuple) cachedOrFetch(cached, SINGLE_TAG, () -> query.select(selectors).fetchFirst(), selectors);
    }

    public Tuple uniqueResult(Expression<?>... selectors) {
        return uniqueResult(true, selectors);
    }

    /** Fails with NO_RESULT without a row and NON_UNIQUE_RESULT with more than one. */
    public Tuple uniqueResult(boolean cached, Expression<?>... selectors) {
        return (Tuple) cachedOrFetch(cached, UNIQUE_TAG, () -> unique(query.select(selectors)), selectors);
    }

    public <RT> RT firstResult(Expression<RT> expr) {
        return firstResult(true, expr);
    }

    public <RT> RT firstResult(boolean cached, Expression<RT> expr) {
        return firstResult(cached, expr, expr.getType());
    }

    public <RT, T> RT firstResult(Expression<T> expr, Class<RT> type) {
        return firstResult(true, expr, type);
    }

    /** The first row's value, cast to the type; cached under "SINGLE" if asked. */
    public <RT, T> RT firstResult(boolean cached, Expression<T> expr, Class<RT> type) {
        return castTo(cachedOrFetch(cached, SINGLE_TAG, () -> query.select(expr).fetchFirst(), expr), type);
    }

    public <RT> RT uniqueResult(Expression<RT> expr) {
        return uniqueResult(true, expr);
    }

    public <RT> RT uniqueResult(boolean cached, Expression<RT> expr) {
        return uniqueResult(cached, expr, expr.getType());
    }

    public <RT, T> RT uniqueResult(Expression<T> expr, Class<RT> type) {
        return uniqueResult(true, expr, type);
    }

    /** As firstResult, but the query must give exactly one row; cached under "UNIQUE". */
    public <RT, T> RT uniqueResult(boolean cached, Expression<T> expr, Class<RT> type) {
        return castTo(cachedOrFetch(cached, UNIQUE_TAG, () -> unique(query.select(expr)), expr), type);
    }

    private static <T> T unique(SQLQuery<T> q) {
        // two rows at most tell a unique row from several
        List<T> rows = q.clone().limit(2).fetch();
        if (rows.isEmpty())
            throw new RuntimeException(UiMessages.NO_RESULT);
        if (rows.size() > 1)
            throw new RuntimeException(UiMessages.NON_UNIQUE_RESULT);
        return rows.get(0);
    }

    /**
     * Runs the fetch, or with {@code cached} takes its value from the database cache, keyed by the
     * SQL of the selected expressions with their bindings and the tag (a cached null counts);
     * failed fetches are not cached.
     */
    private Object cachedOrFetch(boolean cached, String tag, java.util.function.Supplier<Object> fetch, Expression<?>... selected) {
        if (!cached) {
            return fetch.get();
        }
        SQLBindings bindings = query.select(selected).getSQL();
        ModelDatabase.DatabaseCacheKey key = new ModelDatabase.DatabaseCacheKey(bindings.getSQL(), tag, bindings.getNullFriendlyBindings().toArray());
        ModelDatabase.LRUCache<ModelDatabase.DatabaseCacheKey, Object> cache = database.getCache();
        Object value = cache.get(key);
        if (value == null && !cache.containsKey(key)) {
            value = fetch.get();
            cache.put(key, value);
        }
        return value;
    }

    /** Fills the table function from two columns, arguments then values. */
    public TableFunction tableFunction(TableFunction f, Expression<? extends Number> argX, Expression<? extends Number> valY) {
        return (TableFunction) new TableFunctionQuery(f).readSqlResultSet(query.getResults(argX, valY));
    }

    public double[] arrayOfDouble(Expression<? extends Number> valueName) {
        return DoubleArrayQuery.INSTANCE.readSqlResultSet(query.getResults(valueName));
    }

    public int[] arrayOfInt(Expression<? extends Number> intValueName) {
        return IntArrayQuery.INSTANCE.readSqlResultSet(query.getResults(intValueName));
    }
}
