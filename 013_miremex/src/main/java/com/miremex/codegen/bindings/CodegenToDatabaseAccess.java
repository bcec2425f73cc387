package com.miremex.codegen.bindings;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The model database as code generation sees it.
 */
public class CodegenToDatabaseAccess implements ICodegenToDatabaseAccess {

	/**
	 * @return whether the model has database tables or views
	 */
	@Override
	public boolean isDatabaseUsed(OMModel omModel) {
		return omModel.getDatabase() != null && !omModel.getDatabase().getAbstractDatabaseTables().isEmpty();
	}

	/**
	 * @return the query selecting the rows of the query's table that meet its conditions (the ones
	 *         given a value), each condition's code as the test
	 */
	@Override
	public String generateInternalQueryText(OMDatabaseTableQuery query) {
		StringBuilder text = new StringBuilder("SELECT * FROM ") //$NON-NLS-1$
				.append(ReferenceUtil.getReferenceStringCodeValue(query.getTableReference()));
		List<OMDatabaseQueryCondition> conditions = ModelUtilities.getWorkingConditions(query.getConditions());
		if (!conditions.isEmpty()) {
			text.append(" WHERE ").append(conditions.stream() //$NON-NLS-1$
					.map(c -> "(" + CodeValueGenerator.getCode(c.getValue()) + ")") //$NON-NLS-1$ //$NON-NLS-2$
					.collect(Collectors.joining(" AND "))); //$NON-NLS-1$
		}
		return text.toString();
	}

	/**
	 * @return the statement creating the table in another database (the one the model's tables are
	 *         exported to): its quoted name and each column's quoted name with its SQL type
	 */
	@Override
	public String getSqlForTableCreation(OMAbstractDatabaseTable<?> table) {
		return table.getColumns().stream()
				.map(c -> "\"" + c.getName() + "\" " + c.getType().getSQLType()) //$NON-NLS-1$ //$NON-NLS-2$
				.collect(Collectors.joining(", ", "CREATE TABLE \"" + table.getName() + "\" (", ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
