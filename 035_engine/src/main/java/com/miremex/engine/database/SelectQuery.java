/*
 * Runs SELECT queries built by the inherited query object against the model database and turns the
 * fetched JDBC results into engine result sets, table functions or primitive arrays. Each terminal
 * method selects the given expressions, fetches the results and hands them to one wrapper or
 * reader, while value casts requested by the base class go through the injected utilities.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.results.DoubleArrayReader;
import com.miremex.engine.internal.results.IntArrayReader;
import com.miremex.engine.internal.results.TableFunctionFiller;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.RelationalPathBase;

public class SelectQuery extends SelectQueryBasic<SelectQuery> {
    private final ModelDatabase database;
    private final Utilities utilities;

    @MireMexInternalAPI
    public SelectQuery(ModelDatabase database, RelationalPathBase<?> tb, Utilities utilities) {
        super(database, (RelationalPathBase) tb);
        this.database = database;
        this.utilities = utilities;
    }

    /**
     * Results go through the database's shared wrapper, the same one that ModelDatabase closes on
     * reset and shutdown.
     */
    public ResultSet getResults(Expression<?>... expr) {
        return database.wrapResultSet(
                query.select(expr).getResults());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <RT,T> RT castTo(T x, Class<RT> t){
        return  utilities.castTypes(x,t);
    }


    /**
     * The first expression supplies x values and the second y values, in that order, for filling
     * f.
     */
    public com.miremex.engine.TableFunction tableFunction(com.miremex.engine.TableFunction f, Expression<? extends Number> pXName, Expression<? extends Number> pYName) {
        return (TableFunction) new TableFunctionFiller(f).fill(
                query.select(pXName, pYName).getResults());
    }
    public double[] arrayOfDouble(Expression<? extends Number> valueName) {
        return DoubleArrayReader.INSTANCE.readDoubles(
                query.select(valueName).getResults());
    }

    public int[] arrayOfInt(Expression<? extends Number> intValueName) {
        return IntArrayReader.INSTANCE.readInts(query
                .select(intValueName)
                .getResults());
    }
}
