package com.miremex.database.generation;

import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.ui.ModelCodegenUtils;

/**
 * The arguments of a generated {@code setSqlQuery(...)} call that loads an element from the model
 * database: the quoted query text, then the code of each working condition's value.
 */
public final class CodegenSqlGenerator {

    private CodegenSqlGenerator() {
    }

    public static String generateInternalQuery(OMDatabaseTableQuery query) {
        return ModelCodegenUtils.generateQueryText(query);
    }

    /**
     * @return the arguments for the query of the distribution's definition type ("" for a type
     *         without a query)
     */
    public static String generateInternalQuery(OMCustomDistribution distribution) {
        return ModelCodegenUtils.getDistributionQueryText(distribution);
    }
}
