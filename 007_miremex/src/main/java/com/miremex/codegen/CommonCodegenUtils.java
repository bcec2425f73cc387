package com.miremex.codegen;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.treegroups.DimensionsGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.Logger;
import com.miremex.util.generic.GenericParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class CommonCodegenUtils {
	//
	// this class is a repository of frequently used code snippets
	//

    /**
     * DO NOT USE THIS ANNOTATION IN YOUR CODE!
     * This annotation serves for marking code fragments that emit code that relies on internal runtime APIs.
     */
	public static final String ANNOTATION_INTERNAL_CODEGEN = "@" + "MireMexInternalCodegenAPI";


	private CommonCodegenUtils() {
	}


	public static String getGeneratedReplicatedEOCustomClassName(OMEmbeddedObject o) {
		// Replicated embedded objects get a generated population class name, e.g. "trucks" gives
		// "_trucks_Population"; non-replicated ones get null.
		return ModelUtilities.isReplicated(o) ? ("_" + o.getName() + "_Population") : null;
	}

	public static String[] getVisibleCADLayers(OMCADDrawing d) {
		// Names of visible layers only, in layer order.
		return d.getLayers().stream().filter(OMCADLayer::isVisible).map(OMCADLayer::getName).toArray(String[]::new);
	}

	public static Integer[] getCADLayerColors(OMCADDrawing d) {
		// Colors of all layers, hidden ones included, so indices follow getLayers() and not the
		// array from getVisibleCADLayers.
		return d.getLayers().stream().map(OMCADLayer::getColor).toArray(Integer[]::new);
	}

	/**
	 * Infinities are emitted as the names infinity and -infinity, so generated code needs those
	 * names in scope. Finite values use String.valueOf, e.g. 1e20 gives "1.0E20", which is a valid
	 * Java literal.
	 */
	public static String prepareDoubleForCodegen(double x) {
		if (Double.isNaN(x)) {
			return "Double.NaN";
		}
		else if (x == Double.POSITIVE_INFINITY) {
			return "infinity";
		}
		else if (x == Double.NEGATIVE_INFINITY) {
			return "-infinity";
		}
		else {
			return String.valueOf(x);
		}
	}

	public static String prepareDoubleForCodegen(Double x) {
		// A null Double is emitted as the literal "null".
		return x != null ? prepareDoubleForCodegen(x.doubleValue()) : String.valueOf(x);
	}

	public static String getToDateCode(Date date) {
		// Fields are read in GMT, so the emitted arguments do not depend on the JVM default time
		// zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		return "toDate( " + formatCalendar(calendar) + " )";
	}

	public static String getToDateInMillisCode(long dateInMillis) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(dateInMillis);
		// Milliseconds are dropped, e.g. 0 gives "toDateInMillis( 1970, JANUARY, 1, 0, 0, 0 )".
		return "toDateInMillis( " + formatCalendar(calendar) + " )";
	}

	private static String formatCalendar(Calendar calendar) {
		// Calendar.MONTH is zero-based, so the month is emitted as a constant name rather than a
		// number.
		return calendar.get(Calendar.YEAR)  + ", "
			   + monthName(calendar.get(Calendar.MONTH)) + ", "
			   + calendar.get(Calendar.DAY_OF_MONTH) + ", "
			   + calendar.get(Calendar.HOUR_OF_DAY) + ", "
			   + calendar.get(Calendar.MINUTE) + ", "
			   + calendar.get(Calendar.SECOND);
	}

	private static String monthName(int month) {
		switch (month) {
			case Calendar.JANUARY:
				return "JANUARY";
			case Calendar.FEBRUARY:
				return "FEBRUARY";
			case Calendar.MARCH:
				return "MARCH";
			case Calendar.APRIL:
				return "APRIL";
			case Calendar.MAY:
				return "MAY";
			case Calendar.JUNE:
				return "JUNE";
			case Calendar.JULY:
				return "JULY";
			case Calendar.AUGUST:
				return "AUGUST";
			case Calendar.SEPTEMBER:
				return "SEPTEMBER";
			case Calendar.OCTOBER:
				return "OCTOBER";
			case Calendar.NOVEMBER:
				return "NOVEMBER";
			case Calendar.DECEMBER:
				return "DECEMBER";
			// The Gregorian calendar obtained above never yields UNDECIMBER.
			case Calendar.UNDECIMBER:
				return "UNDECIMBER";
			default:
				// This throws only when assertions are enabled. Otherwise the raw number is
				// printed and emitted.
				assert(false): "incorrect month constant" + month;
				System.err.println("incorrect month constant" + month);
				return String.valueOf(month);
		}
	}


	/**
	 * Returns the "new T[]" prefix to put before a brace-only initializer, or "" when none is
	 * needed. Type arguments are cut from the first '<' to the last '>' because Java cannot create
	 * generic arrays, e.g. "ArrayList<Integer>[]" gives "new ArrayList[]".
	 */
	public static String processArrayInitializer(ICodeValue codeValue, String arrayType) {
		if (arrayType != null && arrayType.contains("[]")) {
			if (isConstantArraySimplifiedInitializer(codeValue)) {
				int paramsBegin = arrayType.indexOf('<');
				int paramsEnd = arrayType.lastIndexOf('>');
				if (paramsBegin >= 0 && paramsEnd >= 0) {
					arrayType = arrayType.substring(0, paramsBegin) + arrayType.substring(paramsEnd + 1);
				}
				return "new " + arrayType;
			}
		}
		return "";
	}

	@Deprecated
	public static String processArrayInitializer(String initializer, String arrayType) {
		if (arrayType != null && arrayType.contains("[]")) {
			if (isConstantArraySimplifiedInitializer(initializer)) {
				int paramsBegin = arrayType.indexOf('<');
				int paramsEnd = arrayType.lastIndexOf('>');
				if (paramsBegin >= 0 && paramsEnd >= 0) {
					arrayType = arrayType.substring(0, paramsBegin) + arrayType.substring(paramsEnd + 1);
				}
				return "new " + arrayType;
			}
		}
		return "";
	}
    /**
     * The pattern specifies if the array initializer does not have a fixed size (is not fully specified).
     * It supports code written in a simplified form, like:
     * <pre>
     * <code>{ a, b, foo (c, d) ... }</code>
     * </pre>
     * Note that it also supports comments before (or between) the opening curly bracket.
     * Note that simple code like <code>new int[3] { 1, 2, 3 }</code> is NOT matched.
     */
	private final static Pattern arrayInitializerPattern =
			Pattern.compile("(?:\\/\\/[^\\r\\n]*?$|\\/\\*.*?(?:\\*\\/|\\z)|\\s+)*" + "\\{" + ".*", Pattern.DOTALL | Pattern.MULTILINE);


	/**
	 * Checks whether the string pattern matches array simplified initializer expression. It supports expressions with comment.
	 * This type of initializer depends on the context and the array size, thus it has the same size as a variable holding it.
	 * Note, that it does not detect code with open bracket inside initializer:
	 * <pre>
	 * <code>{ a, b, foo ( ( a + b ) * (b + a) ), c, d }</code>
	 * </pre>
	 * @param codeValue the expression (code value of variable) to check
	 * @return true if the array initializer is in simplified form, false otherwise
	 */
	public static boolean isConstantArraySimplifiedInitializer(ICodeValue codeValue) {
		// Code values that are not string code are never treated as simplified initializers.
		if (codeValue instanceof IStringCodeValue) {
			if (isConstantArraySimplifiedInitializer(((IStringCodeValue) codeValue).getCode())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Checks whether the string pattern matches array simplified initializer expression. It supports expressions with comment.
	 * This type of initializer depends on the context and the array size, thus it has the same size as a variable holding it.
	 * @param arrayInitialization the expression to check
	 * @return true if the array initializer is in simplified form, false otherwise
	 */
	@Deprecated
	public static boolean isConstantArraySimplifiedInitializer(String arrayInitialization) {
		// matches() tests the whole string, so only leading comments and whitespace may come
		// before the brace. Null gives false.
		if (arrayInitialization != null && arrayInitializerPattern.matcher(arrayInitialization).matches()) {
			return true;
		}
		return false;
	}


	/**
	 * Computes the total size of all explicitly parsed ranges.
	 * For example, <code>0-9, 14-19</code> will be parsed to range <code>20</code>.
	 * @param dimension dimension
	 * @return parsed range size
	 */
	public static int getParsedRangeSize(OMDimension dimension) {
		String range = dimension.getRange();
		if( range.trim().length() == 0 ) {
			return 0;
		}
		int size = 0;
		// find() skips any text between numbers, such as commas. Each match is a single number or
		// a "from-to" pair.
		Matcher matcher = rangePattern.matcher(range);
		while (matcher.find()) {
			// The group holds only digits, so parsing fails only on int overflow, and that entry
			// is skipped.
			int start = parseIntOrDefault(matcher.group(1), -1);
			if (start < 0) {
				continue;
			}
			// A lone number counts once, e.g. "3, 5-7" gives 1 + 3 = 4, and "0-9, 14-19" gives 10
			// + 6 = 16.
			int end = parseIntOrDefault(matcher.group(2), start);
			size += end - start + 1;
		}
		return size;
	}


	/**
	 * Parses ranges printed explicitly in the dimension field.
	 * For example, from dimension  <code>0-9, 14-19</code> will be parsed <code>0, 1, 2, .., 9, 14, 15, ... 19</code>.
	 * @param dimension dimension
	 * @return collection of parsed dimension range
	 */
	public static List<String> getParsedRange(OMDimension dimension) {
		String range = dimension.getRange();
		if( range.trim().length() == 0 ) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<>();
		Matcher matcher = rangePattern.matcher(range);
		while (matcher.find()) {
			// Same scan as getParsedRangeSize, e.g. "3, 5-7" gives 3, 5, 6, 7. Overlapping ranges
			// keep their duplicates.
			int start = parseIntOrDefault(matcher.group(1), -1);
			if (start < 0) {
				continue;
			}
			int end = parseIntOrDefault(matcher.group(2), start);
			for (int i = start; i <= end; i++) {
				list.add(String.valueOf(i));
			}
		}
		return list;
	}


	/**
	 * Any parse failure, including overflow, falls back to dflt.
	 */
	private static int parseIntOrDefault(String string, int dflt) {
		if (string != null) {
			try {
				return Integer.parseInt(string);
			} catch (Exception e) {}
		}
		return dflt;
	}



    /**
     * No sign is matched, so parsed starts are never negative and -1 can serve as the overflow
     * marker.
     */
    private static Pattern rangePattern = Pattern.compile("(\\d+)(?:\\s*\\-\\s*(\\d+))?");


	/**
	 * Known issues. sortDimensions supposes that dimensions belong to the same tree (starting in dimension group).
	 * @param dims
	 * @return if initial list contains hanging parents, than returned ordered list might contain less elements, than initial one.
	 */
	public static List<OMDimension> sortDimensions(Collection<OMDimension> dims) {
		List<OMDimension> output = new ArrayList<>();
		// Works on a copy, so removals never touch the caller's collection.
		List<OMDimension> input = new ArrayList<>(ModelUtilities.castGenerics(dims));

		// check that list has only proper dimensions without hanging parents
		for (int i = 0; i < input.size(); i++) {
			// Every element must be a Dimension, or the cast throws.
			Dimension d = (Dimension) input.get(i);
			boolean hasParent = false;
			if (d.getTreeParent() instanceof DimensionsGroup) {
				hasParent = true;
			} else if (d.getTreeParent() instanceof Dimension) {
				Dimension dParent = (Dimension) d.getTreeParent();
				for (OMDimension parent: input) {
					if (parent == dParent) {
						hasParent = true;
						break;
					}
				}
			}

			// Only the direct parent is checked here. A dimension whose parent is neither a
			// DimensionsGroup nor a kept Dimension is dropped.
			if (!hasParent) {
				// this dimension is useless
				input.remove(i);
				// Rescan from the start, since dimensions already checked may have relied on this one.
				i = -1;
			}
		}

		// sort dimensions
		while (input.size() > 0) {
			for (int i = 0; i < input.size(); i++) {
				Dimension d = (Dimension) input.get(i);
				if (d.getTreeParent() instanceof DimensionsGroup) {
					output.add(d);
					input.remove(i);
					i--;
				}
				else if (d.getTreeParent() instanceof Dimension) {
					Dimension dParent = (Dimension) d.getTreeParent();
					int parentIndex = -1;
					for (int j = 0; j < output.size(); j++) {
						if (output.get(j) == dParent) {
							parentIndex = j;
							break;
						}
					}
					if (parentIndex != -1) {
						// A child goes right after its parent, so siblings come out reversed: A
						// with children B, C gives A, C, B.
						output.add(parentIndex + 1, d);
						input.remove(i);
						i--;
					}
				}
			}
		}
		return output;
	}


	public static String getStatechartEnumClassName(OMStatechart chart) {
		// Relies on the chart's toString(), so a null chart gives "null_state".
		return "" + chart + "_state";
	}


	public static String generateClassName(OMClassReference<? extends OMAbstractContainerElement> reference, OMModel model) {
		String className = reference.getElementName();
		String packageName = reference.getPackageName();
		// The name is qualified only for a non-empty package other than the model's own, e.g.
		// "com.x" and "Truck" give "com.x.Truck".
		if (packageName != null && packageName.length() > 0 && !packageName.equals(model.getJavaPackageName())) {
			className =  packageName + "." + className;
		}
		return className;
	}

	public static String generateEOType(OMEmbeddedObject eo, IGenericParamHolder<OMEmbeddedObject> genericParamHolder) {
		return appendGenericParameters(generateClassName(eo.getAocReference(), ModelUtilities.getModel(eo)), eo, genericParamHolder);
	}

	private static String appendGenericParameters(String className, OMEmbeddedObject eo, IGenericParamHolder<OMEmbeddedObject> genericParamHolder) {
		OMActiveObjectClass clazz = eo.getAocReference().getElement();
		// Type arguments are added only with a holder and a resolved generic class that has
		// parameters. Otherwise the raw name is returned.
		if (clazz != null && clazz.isGeneric() && !clazz.getGenericParameters().isEmpty() && genericParamHolder != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(className)
			.append('<');
			for (OMGenericParameter p : clazz.getGenericParameters()) {
				// Actual values are emitted in the order the class declares its parameters.
				sb.append(GenericParamUtils.getActualValue(genericParamHolder.getGenericParameterValue(eo, p)).getCode()).append(", ");
			}
			// Removes the trailing ", " after the last argument.
			sb.setLength(sb.length() - 2);
			sb.append('>');

			className = sb.toString();
		}
		return className;
	}

	/**
	 *
	 * @param elementToCheck
	 * @return canonical name if element class is the instance of {@link MarkupAggregator}; otherwise, the simple engine class name
	 */
	public static String getEngineShapeClassForOMElement(Object elementToCheck) {
		// MarkupAggregator classes get the full name and other shapes the simple name. Any other
		// object throws.
		if (elementToCheck instanceof IEngineClassPresenter) {
			return (elementToCheck instanceof MarkupAggregator)
					? EngineClassNames.getEngineClassFullName((IEngineClassPresenter) elementToCheck)
					: EngineClassNames.getEngineClassSimpleName((IEngineClassPresenter) elementToCheck);
		} else {
			throw new IllegalArgumentException("Invalid element type:" + elementToCheck);
		}
	}

	/**
	 * retrieves engine shape for OM element with generic parameter holder
	 * @param elementToCheck
	 * @param genericParamHolder - holder that exposes getGenericParameterValue(**) method
	 * @return constructed class name for library controller
	 */
	public static String getEngineShapeClassForOMElement(OMAbstractGraphicalElement elementToCheck, IGenericParamHolder<OMEmbeddedObject> genericParamHolder) {
		String className = getEngineShapeClassForOMElement(elementToCheck);
		if (isShapeGeneric(elementToCheck)) {
			// Without a holder the raw class name is returned and only an info message is logged.
			if (genericParamHolder == null) {
				Logger.info("genericParamHolder is absent for " + elementToCheck);
			} else {
				// Type arguments come from the library controller's class, not the shape itself.
				className = appendGenericParameters(className, ModelUtilitiesCore.getLibraryControllerForElement(elementToCheck), genericParamHolder);
			}
		}
		return className;
	}

	public static String getAgentLinkSenderType(OMAgentLink agentLink) {
		OMActiveObjectClass aoc = agentLink.getAgentType();
		// With no agent type set, the generic "Agent" is used.
		return aoc != null ? aoc.getName() : "Agent";
	}

	public static String getRootAgentClassName(IExperimentWithRoot exp) {
		OMActiveObjectClass aoc = exp.getActiveObjectClass();
		if (aoc == null) {
			// The error is only logged, and generation continues with "Agent".
			Logger.error("Absent (null) experiment root for %s", exp);
		}
		return aoc != null ? aoc.getName() : "Agent";
	}

	public static boolean isShapeGeneric(OMAbstractGraphicalElement element) {
		OMLibraryElementController controller = ModelUtilitiesCore.getLibraryControllerForElement(element);
		if (controller == null) {
			return false;
		}
		OMClassReference<OMActiveObjectClass> ref = controller.getAocReference();
		// getElement() is called only after the reference is resolved. Unresolved references count
		// as non-generic.
		if (ref.isResolved() && ref.getElement().isGeneric()) {
			return true;
		}
		return false;
	}


 }
