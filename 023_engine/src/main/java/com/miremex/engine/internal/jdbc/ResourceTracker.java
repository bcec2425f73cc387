/*
 * Keeps the statements and result sets that were wrapped with tracking turned on, so closeAll can
 * close them together. Tracked wrappers call back to unregister themselves when they are closed.
 * Both lists are transient and are recreated empty after deserialization.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.connectivity.Statement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@MireMexInternalAPI
public class ResourceTracker implements Serializable {
    private static final long serialVersionUID = -7821436035926149719L;

    private transient List<Statement> statements = new ArrayList<>();
    private transient List<ResultSet> resultSets = new ArrayList<>();

    /**
     * Optimized to work for case when last element is element to remove
     *
     * @param lst element list
     * @param element element to remove
     */
    protected static void removeLastMatch(List<?> lst, Object element) {
        // The last-element check is by identity and needs no scan. Otherwise List.remove(Object)
        // searches from the front using equals. An empty list is left unchanged.
        int lastIndex = lst.size() - 1;
        if (lastIndex < 0) {
            //list is empty
        } else if (lst.get(lastIndex) == element) {
            //remove last element
            lst.remove(lastIndex);
        } else {
            lst.remove(element);
        }
    }


    @MireMexInternalAPI
    protected void unregisterStatement(Statement statement) {
        removeLastMatch(statements, statement);
    }

    @MireMexInternalAPI
    protected void unregisterResultSet(ResultSet resultSet) {
        // Closes the result set's statement first. The finally block drops the entry even when
        // that close throws.
        try {
            resultSet.getStatement().close();
        } finally {
            removeLastMatch(resultSets, resultSet);
        }
    }

    /**
     * Closing a tracked element removes it from its list, usually as the last entry. Walking from
     * the end keeps the indexes valid and hits the fast path in removeLastMatch. Result sets are
     * closed before statements, and the clears drop anything still listed.
     */
    public void closeAll() {
        //closing unregisters the element, so iterate in reverse order
        for (int i = resultSets.size() - 1; i >= 0; i--) {
            resultSets.get(i).close();
        }
        if (!resultSets.isEmpty()) resultSets.clear();
        //close statements in reverse order as well
        for (int i = statements.size() - 1; i >= 0; i--) {
            statements.get(i).close();
        }
        if (!statements.isEmpty()) statements.clear();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Without this, both transient lists would be null after deserialization, and the first
        // register or close would throw NullPointerException.
        in.defaultReadObject();
        this.statements = new ArrayList<>();
        this.resultSets = new ArrayList<>();
    }

    /**
     * Passing null instead of this when not tracking means the wrapper never calls back to
     * unregister, which matches that it was never added.
     */
    public ResultSet wrapResultSet(Statement statement, java.sql.ResultSet resultSet, boolean startTracking) {
        TrackedResultSet trackedResultSet = new TrackedResultSet(statement, resultSet, startTracking ? this : null);
        if (startTracking) {
            this.resultSets.add(trackedResultSet);
        }

        return trackedResultSet;
    }

    public Statement wrapStatement(java.sql.Statement statement, boolean startTracking) {
        TrackedStatement trackedStatement = new TrackedStatement(statement, startTracking ? this : null);
        if (startTracking) {
            this.statements.add(trackedStatement);
        }

        return trackedStatement;
    }
}
