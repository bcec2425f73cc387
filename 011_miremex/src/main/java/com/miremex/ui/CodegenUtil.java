package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helpers the writers of experiments and shapes share.
 */
public final class CodegenUtil
{
	private CodegenUtil()
	{
	}

	/**
	 * @return the Java type generated code uses for values of a database column of the SQL type
	 *         (its size, if given, ignored), e.g. Integer for INTEGER, String for VARCHAR(255)
	 */
	public static String columnJavaType(String sqlType)
	{
		String type = sqlType == null ? "" : sqlType.replaceAll("\\(.*", "").trim().toUpperCase(Locale.ROOT);
		switch (type)
		{
			case "INT":
			case "INTEGER":
			case "SMALLINT":
			case "TINYINT":
				return "Integer";
			case "BIGINT":
				return "Long";
			case "DOUBLE":
			case "FLOAT":
			case "REAL":
			case "NUMERIC":
			case "DECIMAL":
				return "Double";
			case "BOOLEAN":
			case "BIT":
				return "Boolean";
			case "DATE":
			case "TIME":
			case "TIMESTAMP":
				return "Date";
			case "CHAR":
			case "VARCHAR":
			case "LONGVARCHAR":
			case "CLOB":
				return "String";
			default:
				return "Object";
		}
	}

	/**
	 * @return the shapes that are not excluded from the build, in their order
	 */
	public static <T extends OMAbstractModelElement> List<T> filterShapes(Collection<T> shapes)
	{
		return ModelUtilities.filterIgnored(shapes);
	}

	/**
	 * @return whether the control takes a default value other than by code: from the variable it is
	 *         linked to
	 */
	public static boolean hasDefaultValue(Object control)
	{
		return control instanceof IVariableLinkable && ((IVariableLinkable) control).isLinkTo();
	}

	/**
	 * @return whether one of the parameters becomes a field of the generated agent type: included in
	 *         the build and not a method
	 */
	public static boolean hasGeneratedParameters(Collection<? extends Parameter> parameters)
	{
		for (Parameter parameter : parameters)
		{
			if (!parameter.isExcludeFromBuild() && !ModelUtilities.isMethod(parameter))
			{
				return true;
			}
		}
		return false;
	}
}
