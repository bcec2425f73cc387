/*
 * Turns model code values into Java source text and parses such text back into entity code values.
 * getCode dispatches on the concrete value type. Plain string values yield their stored code, and
 * unit values recurse on their unitless form. Database table, column and query values become a
 * TableInput construction, a context-table read, or SQL from an injected support object. Entity
 * values become class literals or instantiation blocks. The block written by instantiationCode is
 * the text that MAPPING_PATTERN reads back, so the two must change together. Parsing resolves the
 * class name in the model's workspace and rebuilds the parameter-to-column mapping.
 */
package com.miremex.codegen;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMEntityCodeValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.database.OMDatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.Logger;
import com.miremex.util.ReferenceSupport;
import com.miremex.util.generic.GenericParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javatuples.Pair;

/**
 * General purpose code value generator
 */
public class CodeValueGenerator {

    /**
     * The checks run in this order, so a value matching more than one type takes the first branch
     * that fits. A null or unhandled value is logged and gives null.
     */
    public static String getCode(ICodeValue value) {
        if (value instanceof IStringCodeValue) {
            return stringCodeOf((IStringCodeValue) value);
        }
        if (value instanceof ICodeUnitValue) {
            return unitValueCodeOf((ICodeUnitValue) value);
        }
        if (value instanceof OMDatabaseContextTableCodeValue) {
            return tableInputCode((OMDatabaseContextTableCodeValue) value);
        }
        if (value instanceof OMDatabaseContextTableColumnCodeValue) {
            return columnAccessCode((OMDatabaseContextTableColumnCodeValue) value);
        }
        if (value instanceof OMDatabaseQueryCodeValue) {
            return queryCode((OMDatabaseQueryCodeValue) value);
        }
        if (value instanceof OMEntityCodeValue) {
            return entityCreationCode((OMEntityCodeValue) value);
        }
        Logger.error(String.format("Unsupported CodeValue of type %s: %s", value != null ? value.getClass() : null, value));
        return null;
    }

    /**
     * Returns a non-null IStringCodeValue in every branch. String values pass through unchanged,
     * unit values keep their unit around the generated code, other values are wrapped, and null
     * becomes an empty code value.
     */
    public static IStringCodeValue toStringCodeValue(ICodeValue value) {
        if (value instanceof IStringCodeValue) {
            return (IStringCodeValue) value;
        }
        if (value instanceof ICodeUnitValue) {
            ICodeUnitValue<?, ?> unitValue = (ICodeUnitValue<?, ?>) value;
            // The inner value is cast to ICodeValue and rendered through getCode's dispatch, so
            // nested values of any handled kind work.
            return new CodeUnitValue(getCode((ICodeValue) unitValue.getValue()), unitValue.getUnit());
        }
        if (null != value) {
            return new CodeValue(getCode(value));
        }
        return new CodeValue("");
    }

    private static String stringCodeOf(IStringCodeValue value) {
        return value.getCode();
    }

    private static String unitValueCodeOf(ICodeUnitValue<?,?> value) {
        // toNotUnitValue drops the unit, and the result goes back through getCode's dispatch.
        return CodeValueGenerator.getCode(value.toNotUnitValue());
    }

    private static String tableInputCode(OMDatabaseContextTableCodeValue value) {
        // For a table whose reference code is Orders, this yields new TableInput( this, "SELECT *
        // FROM Orders;" ).
        return String.format(
                "new TableInput( this, \"SELECT * FROM %s;\" )",
                ReferenceUtil.getReferenceStringCodeValue(value.getTableReference())
        );
    }

    private static String columnAccessCode(OMDatabaseContextTableColumnCodeValue value) {
        String contextMethodName = getContextMethodName(value);
        // For example, with context method self.input.getValue, column price and type double, this
        // yields self.input.getValue( "price", double.class ). It gives an empty string when no
        // context method is found.
        return contextMethodName != null ? contextMethodName + "( \"" +
                ReferenceUtil.getReferenceStringCodeValue(value.getColumnReference()) +
                "\", " +
                columnJavaType(value) +
                ".class )" // NON-NLS
                : "";
    }

    /**
     * The value's parent is cast to OMParamValue, and the type comes from the parameter that value
     * is assigned to. Inside an embedded object with a valid class reference, generics are
     * substituted with that object's actual types. With an invalid reference, the raw generated
     * type is used after logging. Agent-class parents read double, and any other parent gives
     * null.
     */
    private static String columnJavaType(OMDatabaseContextTableColumnCodeValue value) {

        OMParamValue paramValue = (OMParamValue) value.getParent();
        if (paramValue.getParent() instanceof OMEmbeddedObject) {
            OMEmbeddedObject eo = (OMEmbeddedObject) paramValue.getParent();
            if (ReferenceUtil.isOK(eo.getAocReference())) {
                return
                        GenericParamUtils.substituteGenericsForEO(ModelUtilities.getGeneratedType(paramValue.getParameter()), eo);
            } else {
                Logger.error("Wrong aoc reference in params of %", paramValue.getParent());
                return ModelUtilities.getGeneratedType(paramValue.getParameter());
            }
        }
        if (paramValue.getParent() instanceof OMActiveObjectClass) {
            return "double";
        }
        return null;
    }

    /**
     * Returns the name of the method that reads a value from the context table,
     * e.g. {@code self.<tableInputParam>.getValue} or {@code <AgentType>.getValueFromTable}.
     *
     * @param value code value
     * @return method name, or {@code null} if the context is not supported
     */
    public static String getContextMethodName(IAMECodeValue value) {
        OMAbstractModelElement parent = value.getParent();
        if (parent instanceof OMParamValue) {
            OMParamValue omParamValue = (OMParamValue) parent;
            if (parent.getParent() instanceof OMEmbeddedObject) {
                OMEmbeddedObject embeddedObject = (OMEmbeddedObject) omParamValue.getParent();
                OMParamValue tableInput = null;
                // Scans every parameter value for the TableInput type. Each extra match logs an
                // error, and the last one found wins.
                for (OMParamValue paramValue : embeddedObject.getParamValues()) {
                    if ("TableInput".equals(paramValue.getParameter().getType())) { // NON-NLS
                        if (tableInput != null) {
                            Logger.error(
                                    "Found > 1 table input params in %s: %s and %s",
                                    parent.getParent(),
                                    paramValue.getParameter(),
                                    tableInput.getParameter()
                            );
                        }
                        tableInput = paramValue;
                    }
                }
                if (tableInput != null) {
                    return "self." + tableInput.getParameter().getName() + ".getValue"; // NON-NLS
                }
                // After logging, control falls through to the agent-class check and then to the
                // null return.
                Logger.error("Table input param not found in %s", parent.getParent());
            }
        }
        // For an agent-class parent named Person, this yields Person.getValueFromTable.
        if (parent instanceof OMActiveObjectClass) {
            return parent.getName() + ".getValueFromTable"; // NON-NLS
        }
        return null;
    }

    /**
     * Holder-class idiom: the JVM initializes this class on first access, so DependencyInjector is
     * asked for the support object only when the first query is generated.
     */
    private static class DatabaseSupportHolder {
        private static final IDatabaseCodeGenerationSupport support
                = DependencyInjector.getFor(IDatabaseCodeGenerationSupport.class);
    }

    private static String queryCode(OMDatabaseQueryCodeValue value) {
        return DatabaseSupportHolder.support.getSqlString(value);
    }

    /**
     * Agent entities become instantiation code and all others a class literal, always with fully
     * qualified names.
     */
    private static String entityCreationCode(OMEntityCodeValue value) {
        return value.isAgentEntity() ?
                instantiationCode(value, true) :
                classLiteralCode(value, true);
    }

    /**
     * Makes the same choice as entityCreationCode, but qualifies names only when the class belongs
     * to a different model.
     */
    public static String getJavaString(EntityCodeValue value) {
        return value.isAgentEntity() ?
                instantiationCode(value, false) :
                classLiteralCode(value, false);
    }

    // Agent.class or entity class literal
    private static String classLiteralCode(OMEntityCodeValue value, boolean requireFullName) {
        OMEntityEmbeddedObject ee = value.getEntityEmbeddedObject();
        OMClassReference aocRef = ee.getAocReference();
        // Without a class reference the generic Agent class is used. An unresolved reference still
        // contributes its stored full name.
        if (aocRef == null) {
            return "Agent.class";
        }
        if (!aocRef.isResolved()) {
            return String.format("%s.class", aocRef.getFullName());
        }

        // The full name is used when required or when the class's model differs from the embedded
        // object's model. For example, Person in the same model with requireFullName false gives
        // Person.class.
        boolean differentModels = requireFullName
                | ((OMActiveObjectClass) aocRef.getElement()).getModel() != ee.getModel();
        List<Pair<IReference, IReference>> mapping = ee.getMappingParameterToDatabaseColumn();
        String aocName = differentModels ? aocRef.getFullName() : aocRef.getElementName();
        // When a parameter-to-column mapping exists, the literal is Agent.class whatever the
        // referenced class is.
        return mapping.isEmpty() ?
                String.format("%s.class", aocName) : "Agent.class";
    }

    // new Agent() or entity instantiation code
    private static String instantiationCode(OMEntityCodeValue value, boolean requireFullName) {
        OMEntityEmbeddedObject ee = value.getEntityEmbeddedObject();
        OMClassReference aocRef = ee.getAocReference();
        if (aocRef == null) {
            return "new Agent()";
        }
        if (!aocRef.isResolved()) {
            return String.format("new %s()", aocRef.getFullName());
        }

        boolean differentModels = requireFullName
                | ((OMActiveObjectClass) aocRef.getElement()).getModel() != ee.getModel();
        List<Pair<IReference, IReference>> mapping = ee.getMappingParameterToDatabaseColumn();
        String aocName = differentModels ? aocRef.getFullName() : aocRef.getElementName();

        // Without a mapping, a plain constructor call is enough, e.g. new Person().
        if (mapping.isEmpty()) {
            return String.format("new %s()", aocName);
        }

        // Gives the method that reads a column from the context table; it is null when the parent
        // is neither a parameter value of an embedded object with a table input nor an agent
        // class.
        String contextString = getContextMethodName(value);

        // Builds a braced block that creates the agent, resets its parameters to defaults, assigns
        // each mapped parameter from its column and returns the agent. For class Person mapping
        // age to column AGE of type int, the loop writes _result_xjal.age = self.t.getValue(
        // "AGE", int.class );. Lines end with the system line separator.
        StringBuilder sb = new StringBuilder();
        String newline = System.lineSeparator();
        sb.append('{').append(newline); // NON-NLS
        sb.append(aocName).append(" _result_xjal = new ").append(aocName).append("();") // NON-NLS
                .append(newline);
        sb.append("_result_xjal.setParametersToDefaultValues();") // NON-NLS
                .append(newline);
        for (Pair<IReference, IReference> param_column : mapping) {
            // The mapped parameter's generated type, with generics substituted for this embedded
            // object, becomes the class literal passed to the read call.
            String javaType = GenericParamUtils.substituteGenericsForStandaloneEO(
                    ModelUtilities.getGeneratedType(((ITypedElement)param_column.getValue0().getElement())) , ee
            );
            sb.append("_result_xjal.").append(ReferenceUtil.getReferenceStringCodeValue(param_column.getValue0())) // NON-NLS
                    .append(" = ").append(contextString).append( "( \"").append(ReferenceUtil.getReferenceStringCodeValue(param_column.getValue1())) // NON-NLS
                    .append( "\", ").append(javaType).append( ".class );") // NON-NLS
                    .append(newline);
        }
        sb.append("return _result_xjal;").append(newline); // NON-NLS
        sb.append('}'); // NON-NLS
        return sb.toString();
    }

    /**
     * Match groups:
     *   1 - agent class name
     */
    private static final Pattern CREATOR_PATTERN = Pattern.compile(
            "new\\s+(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*" +
            "(?:\\s*\\.\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*)" +
            "\\s*\\(\\)"
    );

    /**
     * Group 1 captures a dotted class name before .class, whitespace around the dots allowed. For
     * example, "com.x . Person.class" captures "com.x . Person".
     */
    public static final Pattern AGENT_CLASS_PARSER =
            Pattern.compile("(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*" +
                    "(?:\\s*\\.\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*)\\.class");


    /**
     * Match groups:
     *   1 - param name
     *   2 - column name
     */
    private static final Pattern MAPPING_PATTERN = Pattern.compile(
            "_result_xjal\\s*\\.\\s*(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)" +
                    "\\s*\\=.*?" +
                    "\\(\\s*\\\"(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)\\\""
    );

    /**
     * Splits the class string at its last dot into package and simple name, so "a.b.Person" gives
     * package a.b and name Person. Without a dot, the model's own Java package is used. If the
     * class does not resolve, an empty entity value carrying only the creator flag is returned.
     */
    private static OMEntityCodeValue resolveEntityCodeValue(IParameterized context, String agentClassString,
                                                            String entityCode, boolean isAgentCreator) {
        int pi = agentClassString.lastIndexOf('.');
        OMModel model = ModelUtilities.getModel((OMAbstractModelElement) context);
        String p, i;
        if (pi >= 0) {
            p = agentClassString.substring(0, pi);
            i = agentClassString.substring(pi + 1);
        } else {
            p = model.getJavaPackageName();
            i = agentClassString;
        }
        IWorkspaceContext workspaceContext = ModelUtilities.getWorkspaceContext(model);
        OMClassReference classReference = ReferenceSupport.doResolve(OM8.newClassReference(p, i), workspaceContext);

        if (!ReferenceUtil.isOK(classReference)) {
            return new EntityCodeValue(isAgentCreator);
        }

        // A fresh embedded object holds the resolved class and, when available, the rebuilt
        // mapping.
        OMEntityEmbeddedObject ee = (OMEntityEmbeddedObject) OM8.newAME(OMEntityEmbeddedObject.class);

        ee.setAocReference(classReference);

        // The mapping is rebuilt only when the context has a valid database table reference;
        // otherwise the embedded object keeps no mapping.
        OMClassReference tableReference = (OMClassReference) context.getContextDatabaseTableReference();
        if (ReferenceUtil.isOK(tableReference)) {
            List<Pair<IReference, IReference>> mapping = new ArrayList<>();

            // Each match pairs an agent-class parameter with a context-table column. For example,
            // _result_xjal.age = f( "AGE", int.class ); yields age and AGE. A pair is dropped when
            // either reference fails to resolve.
            Matcher matcher = MAPPING_PATTERN.matcher(entityCode);
            while (matcher.find()) {
                String paramName = matcher.group(1);
                String columnName = matcher.group(2);

                OMItemReference paramRef = (OMItemReference) ReferenceSupport.doResolve(
                        new ItemReference(classReference.getPackageName(), classReference.getElementName(), paramName),
                        workspaceContext
                );
                OMItemReference columnRef = (OMItemReference) ReferenceSupport.doResolve(
                        new ItemReference(tableReference.getPackageName(), tableReference.getElementName(), columnName),
                        workspaceContext
                );
                if (ReferenceUtil.isOK(columnRef) && ReferenceUtil.isOK(paramRef)) {
                    mapping.add(new Pair<>(paramRef, columnRef));
                }
            }
            ee.setMappingParameterToDatabaseColumn(mapping);
        }
        return new EntityCodeValue(ee, isAgentCreator);
    }

    /**
     * Uses the first X.class occurrence and strips whitespace inside the dotted name before
     * resolving it. With no match, the result is an empty non-creator entity value.
     */
    public static OMEntityCodeValue buildEntityCodeValueFromAgentClassString(IParameterized context, String entityCode) {
        Matcher matcher = AGENT_CLASS_PARSER.matcher(entityCode);
        if (!matcher.find()) {
            return new EntityCodeValue(false);
        }
        String agentClassString = matcher.group(1);
        agentClassString = StringUtilities.WHITESPACES_PATTERN.matcher(agentClassString).replaceAll("");

        return resolveEntityCodeValue(context, agentClassString, entityCode, false);
    }

    public static OMEntityCodeValue buildEntityCodeValueFromAgentCreatorString(
            IParameterized context,
            String entityCode)
    {

        // Uses the first new X() occurrence; the result is marked as an agent creator, and with no
        // match it is an empty creator value.
        Matcher matcher = CREATOR_PATTERN.matcher(entityCode);
        if (!matcher.find()) {
            return new EntityCodeValue(true);
        }
        String agentClassString = matcher.group(1);

        return resolveEntityCodeValue(context, agentClassString, entityCode, true);
    }
}
