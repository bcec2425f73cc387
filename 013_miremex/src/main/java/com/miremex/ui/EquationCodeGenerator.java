/*
 * Turns the flows, auxiliary variables and stocks of one active object class into descriptors of
 * generated Java expressions, and caches the result per class. generateCode first fills the
 * dimension-name and variable-name lookups. It then passes each included element through
 * addVariable or addStock, and those methods feed formula text to translateExpression. That method
 * rewrites array indexing and aggregate calls so dimension names become per-slice index names,
 * parses the result with the JDT ASTParser, and hands the tree to a DelayCallVisitor. The visitor
 * may append extra descriptors and delay configs to the same lists. The lookups and the scratch
 * buffers are shared instance state, valid only during one generateCode call and reset afterwards.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Not thread-safe in use: all scratch buffers, counters and the parser are single instance fields
 * reused by every call.
 */
class EquationCodeGenerator {
	/**
	 * Until clearCaches is called, generateCode returns the cached pair for a class even if that
	 * class's elements have changed since.
	 */
	private final Map<OMActiveObjectClass, ElementListPair> classCache = new HashMap<>();

	/**
	 * Shared with the caller; syntax errors and flow/stock dimension mismatches found during
	 * generation are appended here.
	 */
	final List<Status> statuses;
	/**
	 * Filled only inside generateCode and emptied in its finally block, so findDimension returns
	 * null outside a generation run.
	 */
	private final Map<String, OMDimension> dimensionsByName = new HashMap<>();

	/**
	 * Negative lookbehind: rejects a match preceded by a word character or by a dot plus up to ten
	 * whitespace characters, so "x.size" does not yield "size". The bound is needed because Java
	 * lookbehind must have a limited length.
	 */
	static final String NOT_AFTER_DOT_GUARD = "(?<!\\w|\\.\\s{0,10})";
	/**
	 * Negative lookahead: rejects a match followed by a word character, or by "(" or "[" after
	 * optional whitespace, so method names and directly indexed names are skipped.
	 */
	static final String NOT_BEFORE_CALL_GUARD = "(?!\\w|\\s*\\(|\\s*\\[)";
	final Pattern identifierPattern = Pattern
			.compile(NOT_AFTER_DOT_GUARD + "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*"
					+ NOT_BEFORE_CALL_GUARD);

	/**
	 * collectNames keeps only identifiers found in this set; registerName lets collaborators add
	 * names while a class is being generated.
	 */
	private final Set<String> dynamicVariableNames = new HashSet<>();

	public EquationCodeGenerator(List<Status> statuses) {
		this.statuses = statuses;
	}

	public void clearCaches() {
		classCache.clear();
		rangeSizeCache.clear();
	}

	void registerName(String name) {
		dynamicVariableNames.add(name);
	}

	/**
	 * Elements are processed in the order flows, aux variables, stocks, and each appends to the
	 * same two lists. An exception skips caching, so the next call for that class retries from
	 * scratch.
	 */
	public ElementListPair generateCode(OMActiveObjectClass ac) {
		ElementListPair pair = classCache.get(ac);
		if (pair == null) {
			dimensionsByName.clear();
			if (ac.getModel() != null) {
				for (OMDimension dim : ac.getModel().getDimensions())
					if (dim.isExcludeFromBuild())
						continue;
					else
						dimensionsByName.put(dim.getName(), dim);
			}
			// Must be filled before any element is processed, since every findReferencedNames call
			// filters its matches through this set.
			dynamicVariableNames.clear();
			for (OMDynamicVariable dv : ac.getDynamicVariables()) {
				if (dv.isExcludeFromBuild())
					continue;
				else
					dynamicVariableNames.add(dv.getName());
			}
			// The finally block resets all per-run state even when generation throws, so names and
			// counters never leak into the next class.
			try {
				List<PropertyDescriptor> properties = new ArrayList<>();
				List<VariableDelayConfig> delayConfigs = new ArrayList<>();
				for (OMFlow f : ac.getFlows()) {
					if (f.isExcludeFromBuild())
						continue;
					else
						addVariable(f, properties, delayConfigs);
				}
				for (OMAuxVariable v : ac.getAuxVariables()) {
					if (v.isExcludeFromBuild())
						continue;
					else
						addVariable(v, properties, delayConfigs);
				}
				for (OMStockVariable sv : ac.getStockVariables()) {
					if (sv.isExcludeFromBuild())
						continue;
					else
						addStock(sv, properties, delayConfigs);
				}
				pair = new ElementListPair(properties, delayConfigs);
				classCache.put(ac, pair);
			} finally {
				dimensionsByName.clear();
				dynamicVariableNames.clear();
				buffer.setLength(0);
				counters.clear();
				expressionRewriter.reset();
				scratchBuilder.setLength(0);
				indexCounters.clear();
			}
		}
		return pair;
	}

	/**
	 * For dimensions Region and Age this yields the lookbehind guard, then (?:\QRegion\E|\QAge\E),
	 * then the lookahead guard. The trailing guard makes "Age" fail inside "AgeGroup", so the
	 * order of the alternatives does not matter. Returns null for no dimensions, and
	 * substituteDimensions then copies arguments unchanged.
	 */
	private Pattern dimensionPattern(List<OMDimension> dims) {
		if (dims != null && !dims.isEmpty()) {
			StringBuilder sb = new StringBuilder(NOT_AFTER_DOT_GUARD);
			sb.append("(?:");
			for (Iterator<OMDimension> iter = dims.iterator(); iter.hasNext();) {
				OMDimension dim = iter.next();
				sb.append(Pattern.quote(dim.getName()));
				if (iter.hasNext())
					sb.append('|');
			}
			sb.append(')').append(NOT_BEFORE_CALL_GUARD);
			return Pattern.compile(sb.toString());
		} else
			return null;
	}

	/**
	 * External variables get no expression. Constants get their value text, with a blank scalar
	 * becoming "0". Array formulas get one translated expression per slice, and scalar formulas
	 * one translated expression.
	 */
	private void addVariable(OMAbstractFormulaVariable var, List<PropertyDescriptor> properties,
			List<VariableDelayConfig> delayConfigs) {
		// dims stays null for scalars, which makes arraySize return 1.
		List<OMDimension> dims = var.isArray() ? includedDimensions(var.getDimensions()) : null;
		int size = arraySize(dims);
		if (var.isExternal()) {
			properties.add(new ExternalConnectorSpec(var.getName(), true, false, null, dims, size, null, null, var,
					null, false));
		} else if (var.isConstant()) {
			String expr = null;
			if (var.isArray())
				expr = wrapArrayInitializer(StringUtilities.getIfContainsCode(var.getValue()), dims);
			else {
				expr = StringUtilities.getIfContainsCode(var.getValue());
				if (expr == null || expr.trim().length() == 0)
					expr = "0";
			}
			String name = var.getName();
			properties.add(new ExternalConnectorSpec(name, false, true, expr, dims, size, null,
					findReferencedNames(expr), var, "Value", false));
		} else if (var.isArray()) {
			List<SliceDescriptor> itemExpressions = generateItemExpressions((OMDynamicVariable) var, properties,
					delayConfigs);
			properties.add(new ExternalConnectorSpec(var.getName(), false, false, null, dims, size, itemExpressions,
					referencedNames(itemExpressions), var, "Formula", false));
		} else {
			String expr = StringUtilities.getIfContainsCode(var.getFormula());
			StringBuilder sb = new StringBuilder();
			sb.append('_').append(var.getName()).append("_formula_");
			// For a variable named Births the base name passed on is "_Births_formula_".
			expr = translateExpression(expr, null, null, properties, delayConfigs, sb.toString(), var, "Formula");
			properties.add(new ExternalConnectorSpec(var.getName(), false, false, expr, dims, size, null,
					findReferencedNames(expr), var, "Formula", false));
		}
	}

	/**
	 * Keeps the original order, which matters because dimension position defines index position.
	 */
	private List<OMDimension> includedDimensions(List<OMDimension> dims) {
		List<OMDimension> res = new ArrayList<>(dims.size());
		for (OMDimension dim : dims)
			if (dim.isExcludeFromBuild())
				continue;
			else
				res.add(dim);
		return res;
	}

	/**
	 * References whose element is not a model element, including a null element, are dropped along
	 * with excluded ones.
	 */
	private List<ISliceItemReference<?>> includedCoordinates(List<ISliceItemReference<?>> refs) {
		List<ISliceItemReference<?>> res = new ArrayList<>(refs.size());
		for (ISliceItemReference<?> ref : refs) {
			IReferencable elem = ref.getElement();
			if ((elem instanceof OMAbstractModelElement) && !((OMAbstractModelElement) elem).isExcludeFromBuild())
				res.add(ref);
		}
		return res;
	}

	/**
	 * An empty list returns the shared immutable empty set. A single slice is scanned directly,
	 * and several slices are merged into one set, skipping slices whose text has no code.
	 */
	private Set<String> referencedNames(List<SliceDescriptor> sliceExpressions) {
		if (sliceExpressions.isEmpty()) {
			return Collections.emptySet();
		}
		if (sliceExpressions.size() == 1) {
			return findReferencedNames(sliceExpressions.get(0).getSliceName());
		}
		Set<String> res = new HashSet<>();
		for (SliceDescriptor sd : sliceExpressions) {
			String code = StringUtilities.getIfContainsCode(sd.getSliceName());
			if (code != null)
				collectNames(code, res);
		}
		return res;
	}

	Set<String> findReferencedNames(String expr) {
		return collectNames(expr, new HashSet<>());
	}

	/**
	 * Matches identifiers that stand alone and keeps only known dynamic variable names. For "a +
	 * b.c * f(d)" with known names {a, c, d} the result is {a}: c follows a dot and d is a call
	 * argument name only if it stands alone, which it does, so the result is {a, d}.
	 */
	private Set<String> collectNames(String expr, Set<String> res) {
		Matcher matcher = identifierPattern.matcher(expr);
		while (matcher.find()) {
			String name = matcher.group();
			if (dynamicVariableNames.contains(name))
				res.add(name);
		}
		return res;
	}

	/**
	 * Array stocks wrap the initial value and build per-slice expressions. For classic style these
	 * come from a synthesized flow sum. Scalar stocks default the initial value to "0" and
	 * translate their equation text.
	 */
	private void addStock(OMStockVariable var, List<PropertyDescriptor> properties,
			List<VariableDelayConfig> delayConfigs) {
		if (var.isArray()) {
			List<OMDimension> dims = includedDimensions(var.getDimensions());
			String init = StringUtilities.getIfContainsCode(var.getInitialValue());
			init = wrapArrayInitializer(init, dims);
			List<SliceDescriptor> itemExpressions = generateItemExpressions((OMDynamicVariable) var, properties,
					delayConfigs);
			// Referenced names are taken from the initial value only, not from the item
			// expressions.
			properties.add(new ExpressionVariable(var.getName(), init, null, dims, arraySize(dims), itemExpressions,
					findReferencedNames(init), var, false));
		} else {
			String init = StringUtilities.getIfContainsCode(var.getInitialValue());
			if (init == null)
				init = "0";
			// Statuses are null here, so mismatched flows are silently dropped from the scalar
			// equation instead of being reported.
			String expr = equationText(var, null);
			StringBuilder sb = new StringBuilder();
			sb.append('_').append(var.getName()).append("_expression_");
			expr = translateExpression(expr, null, null, properties, delayConfigs, sb.toString(), var, "Expression");
			properties.add(new ExpressionVariable(var.getName(), init, expr, null, 1, null, findReferencedNames(init),
					var, false));
		}
	}

	/**
	 * Blank input with dimensions Region and Age becomes "new HyperArray( Region, Age )". A
	 * simplified constant initializer is wrapped in "new double[]", followed by a line break and
	 * the dimension names. Any other text is returned as given, untrimmed.
	 */
	private String wrapArrayInitializer(String init, List<OMDimension> dims) {
		String t = init != null ? init.trim() : "";
		if (t.length() == 0) {
			StringBuilder sb = new StringBuilder("new HyperArray( ");
			appendDimensionNames(sb, dims);
			sb.append(" )");
			init = sb.toString();
		} else if (CommonCodegenUtils.isConstantArraySimplifiedInitializer(t)) {
			StringBuilder sb = new StringBuilder("new HyperArray( new double[] ");
			sb.append(init);
			sb.append(StringUtilities.NL);
			sb.append(", ");
			appendDimensionNames(sb, dims);
			sb.append(" )");
			init = sb.toString();
		}
		return init;
	}

	/**
	 * Separates names with ", " and writes nothing after the last one.
	 */
	private static void appendDimensionNames(StringBuilder sb, List<OMDimension> dims) {
		for (Iterator<OMDimension> iter = dims.iterator(); iter.hasNext();) {
			OMDimension dim = iter.next();
			sb.append(dim.getName());
			if (iter.hasNext())
				sb.append(", ");
		}
	}

	/**
	 * ii counts only included expressions, so base names run "_X_expression0_", "_X_expression1_"
	 * without gaps. dims is one list reused for every iteration; it is read only by this
	 * iteration's translateExpression call.
	 */
	private List<SliceDescriptor> generateItemExpressions(OMDynamicVariable dv, List<PropertyDescriptor> properties,
			List<VariableDelayConfig> delayConfigs) {
		List<OMCustomExpression> ces = customExpressionsOf(dv, statuses);
		List<SliceDescriptor> res = new ArrayList<>(ces.size());
		List<OMDimension> dims = null;
		int ii = 0;
		StringBuilder sb = scratchBuilder;
		Map<String, Integer> counters = new HashMap<>();

		for (OMCustomExpression ce : ces) {
			if (ce.isExcludeFromBuild())
				continue;
			List<ISliceItemReference<?>> coords = includedCoordinates(ce.getCoordinates());
			String expr = StringUtilities.getIfContainsCode(ce.getExpression());
			String prefix = SliceDescriptor.uniqueIndexPrefix(expr);
			List<String> indexNames = new ArrayList<>(coords.size());
			dims = collectDimensions(coords, dims);
			// Occurrence numbering restarts for each slice, so the same dimension twice in one
			// slice gets ids 0 and 1.
			counters.clear();

			for (OMDimension dim : dims) {
				String name = dim.getName();
				Integer id = counters.get(name);
				if (id == null)
					id = 0;
				// appendIndexedName appends to the builder, so it must be emptied before each
				// name.
				sb.setLength(0);
				SliceDescriptor.appendIndexedName(sb, indexNames, prefix, name, id);
				counters.put(name, id + 1);
			}

			// An expression with no parent is passed on as null, both to the error message and to
			// the rewriter.
			ce = ce.getParent() == null ? null : ce;
			StringBuilder varNameSB = new StringBuilder();
			varNameSB.append('_').append(dv.getName()).append("_expression");
			varNameSB.append(ii).append("_");
			expr = translateExpression(expr, dims, prefix, properties, delayConfigs, varNameSB.toString(), ce,
					"Item Expression");
			res.add(new SliceDescriptor(coords, indexNames, expr, ce, "Item Expression"));
			++ii;
		}
		return res;
	}

	/**
	 * Only dimension references contribute; item references, null dimensions and excluded
	 * dimensions add nothing.
	 */
	private List<OMDimension> collectDimensions(List<ISliceItemReference<?>> coords, List<OMDimension> dims) {
		if (dims == null)
			dims = new ArrayList<>(coords.size());
		else
			dims.clear();
		for (ISliceItemReference<?> index : coords)
			if (index instanceof OMDimensionReference) {
				OMDimension dim = (OMDimension) ((OMDimensionReference) index).getElement();
				if (dim == null)
					continue;
				if (dim.isExcludeFromBuild())
					continue;
				else
					dims.add(dim);
			}
		return dims;
	}

	OMDimension findDimension(String name) {
		return dimensionsByName.get(name);
	}

	/**
	 * Created on first parse and reused for every later expression.
	 */
	private ASTParser parser = null;

	String translateExpression(String expr, List<OMDimension> dims, String prefix, List<PropertyDescriptor> properties,
			List<VariableDelayConfig> delayConfigs, String baseVarName,
			OMAbstractModelElement parent, String serviceType) {
		// Missing formula text compiles as the constant 0.
		if (expr == null || expr.isEmpty())
			expr = "0";
		// Substitution runs before parsing, turning "[ ]" indexing into ".get(" calls that the
		// expression parser accepts.
		if (dims != null)
			expr = substituteDimensions(expr, dims, prefix);
		ASTNode node = parse(expr);
		// A CompilationUnit instead of an expression node is taken as a syntax error. The status
		// names the owning variable of a custom expression, and the code is replaced by a block
		// comment holding the message.
		if (node instanceof CompilationUnit) {
			String status = String.format(CodegenMessages.EXPRESSION_SYNTAX_ERROR,
					parent instanceof OMCustomExpression ? parent.getParent() : parent);
			statuses.add(new Status(Severity.ERROR, status));
			expr = "/* " + status + " */";
		} else {
			expr = expressionRewriter.process(node, prefix, properties, delayConfigs, baseVarName, parent, serviceType);
		}
		return expr;
	}

	private ASTNode parse(String expr) {
		if (parser == null)
			parser = CodeParsingUtils.createASTParser();
		return CodeParsingUtils.parseASTForJava(parser, ASTParser.K_EXPRESSION, expr);
	}

	/**
	 * Insertion order is kept, so the method alternation in aggregateCallPattern is always built
	 * in the same order.
	 */
	static final Set<String> aggregateMethods;
	static {
		Set<String> set = new LinkedHashSet<>();
		set.add("get");
		set.add("sum");
		set.add("prod");
		set.add("min");
		set.add("max");
		set.add("getPosOf");
		aggregateMethods = Collections.unmodifiableSet(set);
	}

	// matches either "[ ... ]" indexing or a call of one of the aggregate methods; comments inside are skipped
	final Pattern aggregateCallPattern;
	{
		StringBuilder sb = new StringBuilder();
		// Group 1 holds bracket contents, group 2 the ".name(" text of an aggregate call and group
		// 3 its arguments. Block and line comments are consumed whole, so brackets or parentheses
		// inside them do not end a match; MULTILINE lets "$" end a line comment.
		sb.append("(?:\\[((?:");
		sb.append("\\/\\*(?:[^\\*]|\\*[^\\/])*\\*\\/|\\/\\/.*?$");
		sb.append("|[^\\[\\]])*)\\])|");
		sb.append("(?:(\\.\\s*(?:");
		for (Iterator<String> iter = aggregateMethods.iterator(); iter.hasNext();) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append('|');
		}
		sb.append(")\\s*\\()((?:");
		sb.append("\\/\\*(?:[^\\*]|\\*[^\\/])*\\*\\/|\\/\\/.*?$");
		sb.append("|[^\\)])*)\\))");
		aggregateCallPattern = Pattern.compile(sb.toString(), Pattern.MULTILINE | Pattern.DOTALL);
	}

	/**
	 * Scratch state for substituteDimensions, cleared at the start of each use and again after
	 * each generateCode run.
	 */
	private final StringBuilder buffer = new StringBuilder();
	private final Map<String, Integer> counters = new HashMap<>();

	/**
	 * Text outside indexing and aggregate calls is copied untouched. Inside, each dimension name
	 * is replaced by an indexed name numbered per occurrence within that one argument list. With
	 * dimension Region, "x[Region, Region]" becomes "x.get(" plus the Region names indexed 0 and
	 * 1, then ")".
	 */
	String substituteDimensions(String expr, List<OMDimension> dims, String indexPrefix) {
		StringBuilder sb = buffer;
		sb.setLength(0);
		Matcher matcher = aggregateCallPattern.matcher(expr);
		int offset = 0;
		Pattern dimMatcher = dimensionPattern(dims);
		while (matcher.find()) {
			sb.append(expr.substring(offset, matcher.start()));
			String args;
			String bracket = matcher.group(1);
			String prefix;
			if (bracket != null) {
				// [ x, y ] -> .get( x, y )
				prefix = ".get(";
				args = bracket;
			} else {
				prefix = matcher.group(2);
				args = matcher.group(3);
			}
			sb.append(prefix);

			if (dimMatcher != null) {
				Matcher nameMatcher = dimMatcher.matcher(args);
				int endOfLastToken = 0;
				// number repeated occurrences of each dimension name
				Map<String, Integer> counters = this.counters;
				counters.clear();
				while (nameMatcher.find()) {
					String name = nameMatcher.group();
					Integer num = counters.get(name);
					if (num == null)
						num = 0;
					sb.append(args.substring(endOfLastToken, nameMatcher.start()));
					SliceDescriptor.appendIndexedName(sb, null, indexPrefix, name, num);
					counters.put(name, num + 1);
					endOfLastToken = nameMatcher.end();
				}
				sb.append(args.substring(endOfLastToken, args.length()));
			} else
				sb.append(args);
			sb.append(')');
			offset = matcher.end();
		}
		sb.append(expr.substring(offset, expr.length()));
		return sb.toString();
	}

	/**
	 * The result is the product of the dimension sizes, with null or an empty list giving 1;
	 * dimensions of size 3 and 4 give 12.
	 */
	int arraySize(List<OMDimension> dims) {
		if (dims == null)
			return 1;
		int size = 1;
		for (OMDimension dim : dims) {
			size *= sizeOf(dim);
		}
		return size;
	}

	/**
	 * Not reset by generateCode's finally block, so sizes persist across classes until
	 * clearCaches.
	 */
	private final Map<OMDimension, Integer> rangeSizeCache = new HashMap<>();

	/**
	 * Range dimensions are sized by parsing their range. Sub-dimensions use the count of their
	 * super-dimension item references, and all others their item count.
	 */
	private int sizeOf(OMDimension dim) {
		Integer size = rangeSizeCache.get(dim);
		if (size == null) {
			if (dim.getType() == DimensionTypeEnum.range)
				size = CommonCodegenUtils.getParsedRangeSize(dim);
			else
				size = dim.isSubDimension() ? dim.getSuperDimensionItemReferenceCount() : dim.getItemCount();
			rangeSizeCache.put(dim, size);
		}
		return size;
	}

	private final StringBuilder scratchBuilder = new StringBuilder();
	private final Map<String, Integer> indexCounters = new HashMap<>();
	private final DelayCallVisitor expressionRewriter = new DelayCallVisitor(this);

	/**
	 * Classic style sums the stock's and its shadows' flows. Inflow Births and outflow Deaths give
	 * "+Births-Deaths", and no valid flows give "0". Any style other than classic or custom
	 * throws.
	 */
	private static String equationText(OMStockVariable sv, List<Status> statuses) {
		switch (sv.getEquationStyle()) {
		case classic: {
			StringBuilder sb = new StringBuilder();
			appendFlows(sv, sb, "", null, statuses);
			for (OMShadow sh : sv.getShadows())
				appendFlows(sh, sb, "", null, statuses);
			return sb.length() > 0 ? sb.toString() : "0";
		}
		case custom:
			return sv.getExpression();
		default:
			throw new IllegalStateException("" + sv.getEquationStyle());
		}
	}

	/**
	 * A classic stock yields one synthesized expression over all its dimensions, e.g.
	 * "+Births[Region,Age]-Deaths[Region,Age]", whose brackets later become ".get(" calls. With no
	 * dimensions the index suffix is empty. Other variables return their own custom expressions.
	 */
	private static List<OMCustomExpression> customExpressionsOf(OMDynamicVariable var, List<Status> statuses) {
		if (var instanceof OMStockVariable
				&& ((OMStockVariable) var).getEquationStyle() == EquationStyleEnum.classic) {
			StringBuilder sb = new StringBuilder("[");
			List<OMDimension> dims = var.getDimensions();
			for (OMDimension dim : dims) {
				sb.append(dim.getName()).append(',');
			}
			if (sb.length() > 1) {
				sb.setCharAt(sb.length() - 1, ']');
			} else
				sb.setLength(0);
			String arrayIndex = sb.toString();
			sb.setLength(0);
			appendFlows(var, sb, arrayIndex, dims, statuses);
			for (OMShadow sh : var.getShadows())
				appendFlows(sh, sb, arrayIndex, dims, statuses);
			OMCustomExpression ce = OM8.newAME(OMCustomExpression.class);
			ce.setCoordinates(ModelUtilities.castHardcore(var.getDimensionReferences()));
			ce.setExpression(sb.length() > 0 ? sb.toString() : "0");
			return Collections.singletonList(ce);
		} else
			return var.getCustomExpressions();
	}

	/**
	 * Incoming flows are added and outgoing flows subtracted. Connections that are not flows, or
	 * that fail checkFlow, contribute nothing.
	 */
	private static void appendFlows(IConnectable connectable, StringBuilder sb, String arrayIndex,
			List<OMDimension> dims, List<Status> statuses) {
		for (IConnection c : connectable.getIncomingConnections())
			if (c instanceof OMFlow) {
				OMFlow f = (OMFlow) c;
				if (checkFlow(connectable, f, dims, statuses))
					sb.append('+').append(f.getName()).append(arrayIndex);
			}
		for (IConnection c : connectable.getOutgoingConnections())
			if (c instanceof OMFlow) {
				OMFlow f = (OMFlow) c;
				if (checkFlow(connectable, f, dims, statuses))
					sb.append('-').append(f.getName()).append(arrayIndex);
			}
	}

	/**
	 * A scalar stock (dims null) rejects array flows. An array stock needs an array flow whose
	 * dimension list is equal in content and order. A status is added only when statuses is
	 * non-null, but a failing flow is excluded either way.
	 */
	private static boolean checkFlow(IConnectable c, OMFlow f, List<OMDimension> dims, List<Status> statuses) {
		if (dims == null) {
			if (f.isArray()) {
				if (statuses != null)
					statuses.add(new Status(Severity.ERROR, CodegenMessages.ARRAY_FLOW_FOR_SCALAR_STOCK,
							new Object[] { ConnectorMessages.STOCK, ((OMAbstractModelElement) c).getName(),
									ConnectorMessages.FLOW, f.getName() }));
				return false;
			}
		} else {
			if (!f.isArray() || !dims.equals(f.getDimensions())) {
				if (statuses != null)
					statuses.add(new Status(Severity.ERROR, CodegenMessages.FLOW_DIMENSIONS_MISMATCH,
							new Object[] { ConnectorMessages.STOCK, ((OMAbstractModelElement) c).getName(),
									ConnectorMessages.FLOW, f.getName() }));
				return false;
			}
		}
		return true;
	}
}
