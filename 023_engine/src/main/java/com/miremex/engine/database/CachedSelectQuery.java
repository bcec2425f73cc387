package com.miremex.engine.database;

import com.miremex.engine.Pair;
import com.mysema.query.sql.Configuration;
import com.mysema.query.sql.SQLQuery;
import com.mysema.query.types.Expression;
import com.mysema.query.types.expr.SimpleExpression;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a single-value select and keeps its result in a cache shared by all instances. The key is
 * the connection, the selected expression, the column read plus the ordered list of equality
 * conditions.
 */
public class CachedSelectQuery {

    private static class LruCache<K,V> extends LinkedHashMap<K,V>
    {
        private static final long serialVersionUID = -9034931629652579411L;
        private final int maxEntries;

        public LruCache(final int maxEntries) {
            // Passing true orders entries by access, so get() moves an entry to the young end and
            // the eldest entry is the least recently used.
            super(16, 0.75F, true);
            this.maxEntries = maxEntries;
        }

        /**
         * Returns <tt>true</tt> if this <code>LruCache</code> has more entries than the maximum specified when it was
         * created.
         *
         * <p>
         * This method <em>does not</em> modify the underlying <code>Map</code>; it relies on the implementation of
         * <code>LinkedHashMap</code> to do that, but that behavior is documented in the JavaDoc for
         * <code>LinkedHashMap</code>.
         * </p>
         *
         * @param eldest
         *            the <code>Entry</code> in question; this implementation doesn't care what it is, since the
         *            implementation is only dependent on the size of the cache
         * @return <tt>true</tt> if the cache holds more entries than its maximum, so the eldest one is removed
         * @see java.util.LinkedHashMap#removeEldestEntry(Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(final Map.Entry<K,V> eldest) {
            return super.size() > maxEntries;
        }
    }

    /**
     * Two keys match only when their expressions and columns are equal and their conditions are equal pairwise
     * in the same order. where(a).where(b) and where(b).where(a) give different keys.
     */
    private static class QueryKey {
        private Expression<?> expression;
        private List<Pair<SimpleExpression, ?>> conditions;
        private Expression<?> column;

        private QueryKey withColumn(Expression<?> column) {
            QueryKey copy = new QueryKey(expression);
            copy.conditions.addAll(conditions);
            copy.column = column;
            return copy;
        }

        public QueryKey(Expression<?> expression){
            this.expression = expression;
            this.conditions = new ArrayList<>();
        }

        public Expression<?> getExpression() {
            return expression;
        }

        public <T> void addCondition(SimpleExpression<T> condition, T value) {
            conditions.add(new Pair(condition,value));
        }

        public List<Pair<SimpleExpression, ?>> getConditions() {
            return conditions;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((expression == null) ? 0 : expression.hashCode());
            result = prime * result + ((column == null) ? 0 : column.hashCode());
            for (Pair c : conditions) {
                result = prime * result + ((c == null) ? 0 : c.hashCode());
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            QueryKey other = (QueryKey) obj;
            if (expression == null) {
                if (other.expression != null)
                    return false;
            } else if (!expression.equals(other.expression))
                return false;
            if (column == null) {
                if (other.column != null)
                    return false;
            } else if (!column.equals(other.column))
                return false;
            if (conditions.size() == other.conditions.size()) {
            	for (int i = 0, size = conditions.size(); i < size; i++){
            		if (!conditions.get(i).equals(other.conditions.get(i))) return false;
            	}
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * At most this many results are kept; adding the 65537th evicts the least recently used one.
     */
    private static final int CACHE_CAPACITY = 65536;
    private final QueryKey key;
    private final Connection connection;
    private final Configuration configuration;

    /**
     * Static, so a result is reused by every instance in the JVM on the same connection.
     */
    private static LruCache<Pair<Connection, QueryKey>,Object> cache = new LruCache<>(CACHE_CAPACITY);

    public CachedSelectQuery(Connection connection, Configuration configuration, Expression<?> what) {
        this.connection = connection;
        this.configuration = configuration;
        key = new QueryKey(what);
    }

    /**
     * Adds one equality condition to the key and returns this so calls can be chained.
     */
    public <T> CachedSelectQuery where(SimpleExpression<T> variable, T value){
        key.addCondition(variable, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <RT> RT valueOf(Expression<RT> column) {
        Pair<Connection, QueryKey> cacheKey = new Pair<>(connection, key.withColumn(column));
        Object result = cache.get(cacheKey);
        // A cached null cannot be told apart from a miss, so a query whose unique result is null
        // runs again on every call.
        if (result == null) {
            SQLQuery query = new SQLQuery(connection, configuration).from(key.getExpression());
            for(Pair<SimpleExpression, ?> condition : key.getConditions()){
                // Each condition becomes column = value, and successive where() calls are combined
                // with AND.
                query = query.where(condition.getFirst().eq(condition.getSecond()));
            }
            result = query.uniqueResult(column);
            cache.put(cacheKey, result);
            return (RT) result;
        } else {
            return (RT) result;
        }
    }
}
