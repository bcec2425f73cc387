/*
 * Walks an equation's Java AST and re-emits its code through the inherited emitter, replacing
 * calls to delay keywords and registered macros with references to generated members. A delay call
 * becomes a VariableDelayConfig added to the caller's list, and the output reads a scalar or
 * indexed value from the generated delay object. A macro call becomes external connector and
 * expression variable descriptors added to the caller's property list, and the output refers to
 * the generated macro instance. Index names found in aggregate-call arguments decide whether a
 * replacement is scalar or indexed by dimensions. All per-expression context goes in through
 * process, which must be used instead of getCode.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.util.PropertyNameFormatter;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

class DelayCallVisitor extends CodeEmitter {
    /**
     * Receives warning statuses and registered names, and resolves dimensions and array sizes for
     * macro instances.
     */
    private final EquationCodeGenerator generator;
    /**
     * Set by process; used in warning text and stored as the owner of generated delay configs and
     * descriptors.
     */
    private OMAbstractModelElement owner;
    /**
     * Set by process; it opens every pseudo-property name and appears in warnings.
     */
    private String propertyName;

    public DelayCallVisitor(final EquationCodeGenerator generator) {
        // Delay calls are recognised only by the simple name of the call, matched against each
        // DelayType keyword; the map is filled here because its field initializer has already run.
        for (final VariableDelayConfig.DelayType type : VariableDelayConfig.DelayType.values()) {
            functionsByName.put(type.getKeyword(), type);
        }
        pseudoCounter = 0;
        getterBuffer = new StringBuilder();
        dimensionCounts = new HashMap<OMDimension, Integer>();
        this.generator = generator;
    }

    public String process(
            final ASTNode node, final String indexPrefix, final List<PropertyDescriptor> properties,
            final List<VariableDelayConfig> delayCalls, final String namePrefix,
            final OMAbstractModelElement owner, final String propertyName
    ) {
        // Drops code left from an earlier expression, so the returned text covers only this node.
        super.resetCode();

        this.indexPrefix = indexPrefix;
        this.properties = properties;
        this.delayCalls = delayCalls;
        this.namePrefix = namePrefix;
        // Both counters restart for each expression, so generated names and pseudo properties
        // repeat across expressions that share a namePrefix and propertyName.
        nameCounter = 0;
        pseudoCounter = 0;
        this.owner = owner;
        this.propertyName = propertyName;

        // Visiting appends to the inherited code buffer, and visit(MethodInvocation) rewrites
        // delay and macro calls along the way.
        node.accept(this);

        return super.getCode();
    }

    @Override
    public String getCode() {
        // Throws so that results are taken only from process, which sets the context before
        // visiting.
        throw new UnsupportedOperationException("Please call 'process' method");
    }

    /**
     * Clears the per-expression context and the shared scratch buffers; the counters are set again
     * by process, not here.
     */
    public void reset() {
        indexPrefix = null;
        properties = null;
        delayCalls = null;
        namePrefix = null;
        indexNames.clear();
        getterBuffer.setLength(0);
        dimensionCounts.clear();
        replaceBuffer.setLength(0);
        owner = null;

        super.resetCode();
    }

    //  Instance variables
    private String indexPrefix;
    private List<PropertyDescriptor> properties;
    private List<VariableDelayConfig> delayCalls;
    /**
     * Feeds uniqueName; with namePrefix "e" the first names are "e0_delay" and then "e1_".
     */
    private int nameCounter;
    private String namePrefix;
    //  Index names found in the expression currently being generated.
    private final LinkedHashSet<String> indexNames = new LinkedHashSet<String>();

    private final Map<String, VariableDelayConfig.DelayType> functionsByName = new HashMap<String, VariableDelayConfig.DelayType>();

    /**
     * Numbers pseudo properties within one process call; only non-null arguments use a number.
     */
    private int pseudoCounter;

    //  Methods
    @Override
    public boolean visit(final MethodInvocation mi) {
        final String name = mi.getName().getIdentifier();
        final List args = mi.arguments();

        // Only calls without a receiver can be delay functions or macros.
        if (mi.getExpression() == null) {
            final VariableDelayConfig.DelayType delay = functionsByName.get(name);
            // A delay keyword with fewer than two arguments is not treated as a delay and falls
            // through to the macro lookup.
            if (delay != null && args.size() >= 2) {
                // The outer index names are set aside so that the set collects only names seen in
                // this call's arguments; the merge afterwards puts the outer names first and then
                // the inner ones.
                final String[] savedIndexNames = takeIndexNames();
                addDelayCall(delay, args);
                mergeIndexNames(savedIndexNames);
                // Returning false stops the default traversal, because the replacement text is
                // already emitted.
                return false;
            } else {
                // Macros are matched by name and by the number of arguments in the call.
                final MacroDefinition definition = SdMacroRegistry.getInstance().findMacro(name, args.size());
                if (definition != null) {
                    final String[] savedIndexNames = takeIndexNames();
                    addFunctionCall(definition, args);
                    mergeIndexNames(savedIndexNames);
                    return false;
                }
            }
        } else if (indexPrefix != null && !args.isEmpty() && EquationCodeGenerator.aggregateMethods.contains(name)) {
            for (final Object object : args) {
                if (object instanceof SimpleName) {
                    final String argName = ((SimpleName) object).getIdentifier();
                    if (argName.startsWith(indexPrefix)) {
                        indexNames.add(argName);
                    }
                }
            }
        }

        // Falls back to the inherited emission, which also visits the arguments and can record
        // further index names.
        return super.visit(mi);
    }

    /**
     * Scratch buffer and map reused by buildGetter on each macro call.
     */
    private final StringBuilder getterBuffer;
    private final Map<OMDimension, Integer> dimensionCounts;

    /**
     * Arguments by position: variable, delay, optional initial value, then an optional fourth
     * defining argument for every type except INFORMATION_DELAY.
     */
    private void addDelayCall(final VariableDelayConfig.DelayType type, final List args) {
        String variable = null;
        String delay = null;
        String initial = null;
        String definedBy = null;

        // generateCode leaves the code buffer as it was, so argument text is captured without
        // being emitted.
        variable = generateCode((ASTNode) args.get(0));
        delay = generateCode((ASTNode) args.get(1));

        if (args.size() >= 3) {
            initial = generateCode((ASTNode) args.get(2));
            if (args.size() >= 4) {
                if (type != VariableDelayConfig.DelayType.INFORMATION_DELAY) {
                    definedBy = generateCode((ASTNode) args.get(3));
                }
                // Warns when INFORMATION_DELAY gets four or more arguments, or any other type gets
                // five or more; the surplus is not read.
                if (type == VariableDelayConfig.DelayType.INFORMATION_DELAY || args.size() >= 5) {
                    generator.statuses.add(new Status(Severity.WARNING,
                            "Found extra arguments in the call of %s function in %s of %s." +
                                    " They were ignored.", new Object[]{
                                            type.getKeyword(), PropertyNameFormatter.format(propertyName), owner
                            }));
                }
            }
        }

        // With namePrefix "v" and nameCounter 2 this gives "v2_delay_xjal".
        final String delayName = uniqueName("delay") + "_xjal";

        // indexNames now holds only names found in this call's arguments, so an array delay is
        // made only when those arguments are indexed.
        if (!indexNames.isEmpty()) {
            final List<String> indexNameList = new ArrayList<String>(indexNames);
            final List<String> suffixes = new ArrayList<String>(indexNameList.size());
            code.append(delayName).append(".getArray().get(");
            // Marks where the index list starts, so that indexing becomes the bare list, for
            // example "idxA,idxB".
            final int start = code.length();
            for (final Iterator<String> iterator = indexNames.iterator(); iterator.hasNext();) {
                final String indexName = iterator.next();
                // One suffix per index name, in the set's insertion order, matching indexNameList.
                suffixes.add(SliceDescriptor.extractMiddle(indexName, indexPrefix));
                code.append(indexName);
                if (iterator.hasNext()) {
                    code.append(',');
                }
            }
            final String indexing = code.substring(start);
            code.append(')');
            final VariableDelayConfig call = new VariableDelayConfig(
                    delayName, type, variable, delay, initial, definedBy, suffixes, indexNameList, indexing, owner,
                    pseudoProperty(variable), pseudoProperty(delay), pseudoProperty(initial), pseudoProperty(definedBy)
            );
            delayCalls.add(call);
        } else {
            // A scalar delay has null suffixes, index names and indexing, and is read with
            // getScalar.
            final VariableDelayConfig call = new VariableDelayConfig(
                    delayName, type, variable, delay, initial, definedBy, null, null, null, owner,
                    pseudoProperty(variable), pseudoProperty(delay), pseudoProperty(initial), pseudoProperty(definedBy)
            );
            delayCalls.add(call);
            code.append(delayName).append(".getScalar()");
        }
    }

    /**
     * Restores saved names ahead of those collected since takeIndexNames; the LinkedHashSet keeps
     * the first position of a duplicate. With null saved names the set is left as it is.
     */
    private void mergeIndexNames(final String[] savedIndexNames) {
        if (savedIndexNames != null) {
            final String[] indexNameArray = indexNames.toArray(new String[indexNames.size()]);
            indexNames.clear();
            for (final String indexName : savedIndexNames) {
                indexNames.add(indexName);
            }
            for (final String indexName : indexNameArray) {
                indexNames.add(indexName);
            }
        }
    }

    /**
     * Returns null for an empty set, so mergeIndexNames then leaves the nested names alone.
     */
    private String[] takeIndexNames() {
        String[] savedIndexNames = null;
        if (!indexNames.isEmpty()) {
            savedIndexNames = indexNames.toArray(new String[indexNames.size()]);
            indexNames.clear();
        }
        return savedIndexNames;
    }

    private String uniqueName(final String suffix) {
        // Advances nameCounter on every call, so each delay and macro instance gets a distinct
        // number within one expression.
        return namePrefix + (nameCounter++) + "_" + suffix;
    }

    /**
     * Adds arguments and variables of a macro call into model as external connectors and expression variables.
     *
     * @param definition macro definition
     * @param args arguments of macro call
     */
    private void addFunctionCall(final MacroDefinition definition, final List args) {
        // Dimensions of the macro instance come only from index names seen in its own arguments.
        indexNames.clear();

        final List<String> argumentExpressions = new ArrayList<String>(args.size());
        for (final Object astNode : args) {
            argumentExpressions.add(generateCode((ASTNode) astNode));
        }

        final List<OMDimension> dimensions;
        final List<ISliceItemReference<?>> references;

        // With suffix "" this yields e.g. "m3_", so the instance for a macro f is "m3_f" and its
        // members "m3_" plus their names.
        final String namePrefix = uniqueName("");
        final int start = code.length();
        code.append(namePrefix).append(definition.getName());
        final String name = code.substring(start);
        // The name is taken from the code buffer, since the instance reference is also the emitted
        // replacement.
        generator.registerName(name);

        final int arraySize;

        if (!indexNames.isEmpty()) {
            dimensions = new ArrayList<OMDimension>(indexNames.size());
            references = new ArrayList<ISliceItemReference<?>>(indexNames.size());
            code.append(".get(");
            for (final Iterator<String> iterator = indexNames.iterator(); iterator.hasNext();) {
                final String indexName = iterator.next();
                // The dimension is looked up by the middle part of the index name; a separator is
                // appended only after a found dimension.
                final OMDimension dimension = generator.findDimension(SliceDescriptor.extractMiddle(indexName, indexPrefix));
                if (dimension != null) {
                    dimensions.add(dimension);
                    references.add(new DimensionReference(dimension));
                    code.append(indexName);
                    if (iterator.hasNext()) {
                        code.append(',');
                    }
                } else {
                    assert false;
                }
            }
            code.append(')');

            // An indexed instance gets the generator's size for the found dimensions; a scalar one
            // has size 1.
            arraySize = generator.arraySize(dimensions);
        } else {
            dimensions = null;
            references = null;
            arraySize = 1;
        }

        // Left empty here and filled while buildGetter appends the indexed names.
        final List<String> suffixes = dimensions != null ? new ArrayList<String>(dimensions.size()) : null;
        final String getterSuffix = getterSuffix(dimensions, suffixes);

        final List<String> argumentNames = definition.getArgumentNames();
        final List<PropertyDescriptor> variables = definition.getVariables();

        // Arguments are matched by position, so the definition must have no more argument names
        // than the call has arguments.
        for (int i = 0; i < argumentNames.size(); ++i) {
            final String argumentName = argumentNames.get(i);
            final String expression = argumentExpressions.get(i);
            final String pseudo = pseudoProperty(expression);
            final String source;
            final List<SliceDescriptor> fullSource;

            // For an indexed instance the argument expression becomes a slice over the instance's
            // dimensions instead of a plain source.
            if (dimensions != null) {
                source = null;
                final SliceDescriptor reference = new SliceDescriptor(
                        references, suffixes, expression, owner, pseudo);
                fullSource = Collections.singletonList(reference);
            } else {
                source = expression;
                fullSource = null;
            }

            // Each macro argument becomes an external connector named with the instance prefix,
            // carrying the names referenced by the argument expression.
            final PropertyDescriptor externalConnector = new ExternalConnectorSpec(
                    namePrefix + argumentName, false, false, source, dimensions, arraySize, fullSource,
                    generator.findReferencedNames(expression), owner, pseudo, true
            );
            properties.add(externalConnector);
        }

        final Pattern namePattern = definition.getPattern();
        final String referencePrefix = namePrefix;
        for (final PropertyDescriptor variableTemplate : variables) {
            final boolean isExternalConnector = variableTemplate instanceof ExternalConnectorSpec;
            final String subName = referencePrefix + variableTemplate.getName();

            // Template names in the source gain the instance prefix and, for an indexed instance,
            // the getter suffix.
            final String initialExpression = replaceMatches(variableTemplate.getSourceName(), namePattern, referencePrefix, getterSuffix);

            final String sourceName;
            final List<SliceDescriptor> sourceSlice;
            if (dimensions != null) {
                sourceName = null;
                sourceSlice = Collections.singletonList(new SliceDescriptor(
                        references, suffixes, initialExpression, null, null));
            } else {
                sourceName = initialExpression;
                sourceSlice = null;
            }

            // The template's index names are prefixed the same way as the template names.
            final Set<String> referencedNames = PropertyDescriptor.prefixAll(
                    variableTemplate.getIndexNames(), referencePrefix);

            if (isExternalConnector) {
                final PropertyDescriptor variable = new ExternalConnectorSpec(
                        subName, false, false, sourceName, dimensions, arraySize,
                        sourceSlice, referencedNames, null, null, true
                );
                properties.add(variable);
            } else {
                // The body expression gets the prefix but no getter suffix.
                final String bodyExpression = replaceMatches(
                        ((ExpressionVariable) variableTemplate).getExpression(), namePattern, referencePrefix, null);
                final PropertyDescriptor variable = new ExpressionVariable(
                        subName, bodyExpression, sourceName, dimensions, arraySize, sourceSlice,
                        referencedNames, null, true
                );
                properties.add(variable);
            }
        }
    }

    /**
     * Shared by replaceMatches; each result is copied out with toString before the buffer is
     * reused.
     */
    private final StringBuilder replaceBuffer = new StringBuilder();

    private String getterSuffix(final List<OMDimension> dimensions, final List<String> suffixes) {
        return buildGetter(dimensions, suffixes, getterBuffer, dimensionCounts, indexPrefix);
    }

    /**
     * Builds ".get(...)" with one indexed name per dimension, or returns null when dimensions is
     * null. A repeated dimension gets a growing index: for [A, A, B] the indexes passed on are 0,
     * 1 and 0. The buffer and the count map are overwritten on each call.
     */
    static String buildGetter(final List<OMDimension> dimensions, final List<String> suffixes, final StringBuilder getterBuffer,
            final Map<OMDimension, Integer> dimensionCounts, final String indexPrefix) {
        final String getterSuffix;
        if (dimensions != null) {
            getterBuffer.replace(0, getterBuffer.length(), ".get(");
            dimensionCounts.clear();
            for (final Iterator<OMDimension> iterator = dimensions.iterator(); iterator.hasNext();) {
                final OMDimension dimension = iterator.next();
                Integer count = dimensionCounts.get(dimension);
                if (count == null) {
                    count = 0;
                }
                final int index = count;
                SliceDescriptor.appendIndexedName(getterBuffer, suffixes, indexPrefix, dimension.getName(), index);
                if (iterator.hasNext()) {
                    getterBuffer.append(',');
                }
                dimensionCounts.put(dimension, index + 1);
            }
            getterBuffer.append(')');
            getterSuffix = getterBuffer.toString();
        } else {
            getterSuffix = null;
        }
        return getterSuffix;
    }

    /**
     * Replaces references inside given String.
     *
     * @param expression expression
     * @param pattern pattern to find references
     * @param namePrefix prefix for references
     * @param getterSuffix full suffix with dimension indexes
     * @return new expression with replaced references
     */
    private String replaceMatches(final String expression, final Pattern pattern, final String namePrefix,
            final String getterSuffix) {
        final StringBuilder sb = replaceBuffer;
        sb.setLength(0);
        // With prefix "p2_", suffix ".get(x)" and a pattern matching a and b, "a+b" becomes
        // "p2_a.get(x)+p2_b.get(x)".
        final Matcher matcher = pattern.matcher(expression);
        int offset = 0;
        while (matcher.find()) {
            sb.append(expression.substring(offset, matcher.start()));
            sb.append(namePrefix).append(matcher.group());
            if (getterSuffix != null) {
                sb.append(getterSuffix);
            }
            offset = matcher.end();
        }
        // Copies the text after the last match, or the whole expression when nothing matched.
        sb.append(expression.substring(offset, expression.length()));
        return sb.toString();
    }

    /**
     * Emits the node into the code buffer, keeps the added text and truncates the buffer back, so
     * callers choose where the text goes.
     */
    private String generateCode(final ASTNode expression) {
        final int start = code.length();
        expression.accept(this);
        final String result = code.substring(start);
        code.setLength(start);
        return result;
    }


    private String pseudoProperty(final String property) {
        // With propertyName "eq" and pseudoCounter 0 this gives "eq_pseudo_property0"; a null
        // property gives null and leaves the counter unchanged.
        return property != null ? propertyName + "_pseudo_property" + (pseudoCounter++) : null;
    }
}
