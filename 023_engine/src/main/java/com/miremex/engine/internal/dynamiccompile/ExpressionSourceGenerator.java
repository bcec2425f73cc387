/*
 * Builds the source of an outer class named Expression_<n>_xjal with an inner Performer whose
 * execute method evaluates the expression. The return type, parameters and imports come from the
 * CallSignature. When a caller class is present, the outer class goes in the caller's package and
 * extends that class. Otherwise it goes in a fixed default package with a static import of Math.
 */
package com.miremex.engine.internal.dynamiccompile;

import com.miremex.engine.internal.reflection.CallSignature;
import com.miremex.engine.internal.reflection.ModelImports;

/**
 * Generates java source code of class, which performs calculation of expression.
 * This code then can be used by {@link ExpressionCompiler} to compile it.
 */
public class ExpressionSourceGenerator
{

	private static final String DEFAULT_PACKAGE = "com.miremex.engine.expressions";
	private static final String IMPORT_STATIC_MATH = "import static java.lang.Math.*;";
	private static final String CLASS_NAME_FORMAT = "Expression_%s_xjal";
	/**
	 * Take the expression x * 2 with no caller, a double target and a double parameter x. This
	 * gives the default package, the Math import and class Expression_0_xjal, whose Performer
	 * holds double execute(double x) with the body return x * 2;.
	 */
	private static final String SOURCE_TEMPLATE = "package %s;\n"
			+ "%s\n"
			+ "public class %s%s{\n"
			+ "\tpublic class Performer {\n"
			+ "\t\tpublic %s execute(%s) {\n"
			+ "\t\t\t%s;\n"
			+ "\t\t}\n" + "\t}\n" + "}\n";

	private final ModelImports context;

	/**
	 * The counter belongs to each instance, so names are distinct only among classes made by the
	 * same generator.
	 */
	private long counter = 0;

	ExpressionSourceGenerator(ModelImports context)
	{
		this.context = context;
	}

	public GeneratedSource generate(CallSignature signature, String expression)
	{
		final String packageName = getPackageName(signature);
		final String simpleName = buildClassName(signature);
		final String fullClassName = packageName + "." + simpleName;
		final String performerName = fullClassName + "$Performer";
		final String source = String.format(
				SOURCE_TEMPLATE,
				packageName,
				buildImports(signature),
				simpleName, buildSuperclass(signature),
				getReturnTypeName(signature),
				buildParameters(signature),
				buildBody(signature, expression));
		return new GeneratedSource(packageName, fullClassName, performerName, source);
	}

	private String getPackageName(CallSignature signature)
	{
		Class callerClass = signature.getCallerClass();
		if (callerClass == null)
		{
			return DEFAULT_PACKAGE;
		}
		return callerClass.getPackage().getName();
	}

	/**
	 * The model and agent import strings are each added with a trailing newline when non-null. The
	 * static Math import is used only when there is no caller class or both lookups return null.
	 */
	private String buildImports(CallSignature signature)
	{
		Class callerClass = signature.getCallerClass();
		if (callerClass == null)
		{
			return IMPORT_STATIC_MATH;
		}
		StringBuilder sb = new StringBuilder();
		String modelImports = context.getModelImports();
		if (modelImports != null)
		{
			sb.append(modelImports);
			sb.append("\n");
		}
		String agentImports = context.getAgentImports(callerClass);
		if (agentImports != null)
		{
			sb.append(agentImports);
			sb.append("\n");
		}
		if (sb.length() == 0)
		{
			return IMPORT_STATIC_MATH;
		}
		return sb.toString();
	}

	private String buildClassName(CallSignature signature)
	{
		return String.format(CLASS_NAME_FORMAT, nextId());
	}

	private String buildSuperclass(CallSignature signature)
	{
		Class callerClass = signature.getCallerClass();
		if (callerClass == null)
		{
			return "";
		}
		// Extending the caller lets the expression inside the inner Performer use the caller's
		// accessible members through the enclosing instance.
		return new StringBuilder(" extends ").append(callerClass.getCanonicalName()).toString();
	}

	private String getReturnTypeName(CallSignature signature)
	{
		return signature.getTargetClass().getCanonicalName();
	}

	/**
	 * Names are read by the same index as types, so getArgNames must hold at least as many entries
	 * as getArgTypes. A null type array gives an empty parameter list.
	 */
	private String buildParameters(CallSignature signature)
	{
		if (signature.getArgTypes() == null)
		{
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < signature.getArgTypes().length; i++)
		{
			if (i != 0)
			{
				buf.append(", ");
			}
			buf.append(signature.getArgTypes()[i].getCanonicalName());
			buf.append(" ");
			buf.append(signature.getArgNames()[i]);
		}
		return buf.toString();
	}

	private String buildBody(CallSignature signature, String expression)
	{
		StringBuffer buf = new StringBuffer();
		// A void target gets no return keyword, so the expression becomes a plain statement.
		if (!void.class.equals(signature.getTargetClass()))
		{
			buf.append("return ");
		}
		buf.append(expression);
		return buf.toString();
	}

	private long nextId()
	{
		return counter++;
	}

	public class GeneratedSource
	{

		private final String packageName;
		private final String fullName;
		private final String performerName;
		private final String source;

		GeneratedSource(String packageName, String fullName, String performerName, String source)
		{
			this.packageName = packageName;
			this.fullName = fullName;
			this.performerName = performerName;
			this.source = source;
		}

		public String getPackageName()
		{
			return packageName;
		}

		public String getFullName()
		{
			return fullName;
		}

		public String getPerformerName()
		{
			return performerName;
		}

		public String getSource()
		{
			return source;
		}

	}

}
