/*
 * Turns an active object class's flows, auxiliary variables and stock variables into variable
 * descriptors plus delay descriptors, cached per class. Each formula, stock expression or item
 * expression is optionally rewritten so bracket subscripts and aggregate calls use indexed
 * dimension names, then parsed as a Java expression and handed to an ExpressionRewriter.
 * Unparsable expressions add an error status to the shared statuses list and yield a comment
 * instead of code. getOrBuildClassInfo fills the dimension and dynamic-variable name lookups first
 * and clears them and all scratch buffers afterwards, so lookups such as findDimension and
 * findReferencedNames see class data only during that build.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionManager;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.ArrayList;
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

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Generates code for flows, auxiliary and stock variables. Only for internal use!
 */
class VariableCodeGenerator
{
  /**
   * Matches either a bracketed subscript, with its contents in group 1, or an aggregate call such
   * as ".sum(", with the call head in group 2 and its arguments in group 3; built in the
   * constructor from aggregateFunctionNames.
   */
  final Pattern sliceReferencePattern;

  /**
   * Caller-owned list; parse errors and item-expression problems are appended here, nothing is
   * removed.
   */
  final List<IStatus> statuses;

  /**
   * Plain identifier usage: e.g. in "a.b + c(1) + d[2] + e" it matches "a" and "e" only, skipping
   * the member "b", the call "c" and the indexed "d".
   */
  final Pattern identifierPattern;

  /**
   * Names of build-included dynamic variables of the class being built; only identifiers in this
   * set count as referenced names.
   */
  private final Set<String> dynamicVariableNames;

  private final StringBuilder expressionBuffer;

  private final Map<String, Integer> nameIndexes;

  /**
   * Gets this generator so the rewriter can use its package-level helpers while rewriting.
   */
  private final ExpressionRewriter javaCodeWriter;

  /**
   * Finished results per class, kept until clearCaches.
   */
  private final Map<ActiveObjectClass, ElementLists> classInfoCache;

  /**
   * Filled only during getOrBuildClassInfo; excluded dimensions are absent, and a later dimension
   * with the same name replaces an earlier one.
   */
  private final Map<String, Dimension> dimensionsByName;

  /**
   * Created lazily on first parse and reused for every later expression.
   */
  private ASTParser astParser;

  /**
   * Scratch buffer for replaceDimensionAccess; its content is copied out with toString before the
   * next use.
   */
  private final StringBuilder replaceBuffer;

  /**
   * Per-match occurrence counts of dimension names, so repeated names in one subscript get
   * successive positions.
   */
  private final Map<String, Integer> subscriptCounters;

  /**
   * Dimension sizes are cached across builds and dropped only by clearCaches.
   */
  private final Map<Dimension, Integer> dimensionSizes;

  /**
   * Aggregate method names whose argument list is rewritten like a subscript; filled by the static
   * initializer, which runs before any constructor.
   */
  static final Set<String> aggregateFunctionNames;

  public VariableCodeGenerator(List<IStatus> statuses)
  {
    super();
    classInfoCache = new HashMap<>();
    dimensionsByName = new HashMap<>();
    astParser = null;
    // Same pattern as lookbehindPrefix plus a Java identifier plus lookaheadSuffix; the lookbehind
    // uses a bounded \s{0,10} because Java lookbehinds need a bounded length.
    identifierPattern = Pattern.compile("(?<!\\w|\\.\\s{0,10})\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(?!\\w|\\s*\\(|\\s*\\[)");
    dynamicVariableNames = new HashSet<>();
    expressionBuffer = new StringBuilder();
    nameIndexes = new HashMap<>();
    javaCodeWriter = new ExpressionRewriter(this);

    StringBuilder sb = new StringBuilder();
    {
      // Subscript alternative: anything but brackets, or whole block and line comments, so a
      // bracket inside a comment does not end the match.
      sb.append("(?:\\[((?:");
      sb.append("\\/\\*(?:[^\\*]|\\*[^\\/])*\\*\\/|\\/\\/.*?$");
      sb.append("|[^\\[\\]])*)\\])|(?:(\\.\\s*(?:");
      // LinkedHashSet order keeps the alternation order fixed; names are appended unquoted, so
      // they must be plain identifiers.
      Iterator<String> names = aggregateFunctionNames.iterator();
      while (names.hasNext())
      {
        sb.append(names.next());
        if (names.hasNext())
          sb.append('|');
      }
      // Aggregate arguments run to the first ')' that is not inside a comment.
      sb.append(")\\s*\\()((?:");
      sb.append("\\/\\*(?:[^\\*]|\\*[^\\/])*\\*\\/|\\/\\/.*?$");
      sb.append("|[^\\)])*)\\))");
    }
    // MULTILINE lets "$" end a line comment at its line break instead of at the end of input;
    // DOTALL lets a block comment span lines.
    sliceReferencePattern = Pattern.compile(sb.toString(), Pattern.MULTILINE | Pattern.DOTALL);
    replaceBuffer = new StringBuilder();
    subscriptCounters = new HashMap<String, Integer>();

    dimensionSizes = new HashMap<Dimension, Integer>();
    this.statuses = statuses;
  }

  void addDynamicVariableName(String name)
  {
    dynamicVariableNames.add(name);
  }

  /**
   * Clears only the per-class results and dimension sizes; the parser and patterns stay.
   */
  public void clearCaches()
  {
    classInfoCache.clear();
    dimensionSizes.clear();
  }

  /**
   * On a cache miss, builds descriptors for flows, then auxiliary variables, then stock variables,
   * in that order; if any step throws, nothing is cached and the finally block still resets all
   * scratch state.
   */
  public ElementLists getOrBuildClassInfo(ActiveObjectClass aoc)
  {
    ElementLists result;
    result = classInfoCache.get(aoc);
    if (result == null)
    {

      // Cleared first so names from a previously built class never leak into this one.
      dimensionsByName.clear();
      if (aoc.getModel() != null)
      {
        for (Dimension d : aoc.getModel().getDimensions())
        {
          if (d.isExcludeFromBuild())
            continue;
          dimensionsByName.put(d.getName(), d);
        }
      }
      // Replaced by this class's included dynamic variables, including any added earlier through
      // addDynamicVariableName.
      dynamicVariableNames.clear();
      for (DynamicVariable dv : aoc.getDynamicVariables())
      {
        if (dv.isExcludeFromBuild())
          continue;
        dynamicVariableNames.add(dv.getName());
      }
      try
      {
        List<ElementReference> variableReferenceList = new ArrayList<>();
        List<DelayDescriptor> delayRefList = new ArrayList<>();
        for (Flow f : aoc.getFlows())
        {
          if (f.isExcludeFromBuild())
            continue;
          addFormulaVariable(f, variableReferenceList, delayRefList);
        }

        for (AuxVariable av : aoc.getAuxVariables())
        {
          if (av.isExcludeFromBuild())
            continue;
          addFormulaVariable(av, variableReferenceList, delayRefList);
        }

        for (StockVariable sv : aoc.getStockVariables())
        {
          if (sv.isExcludeFromBuild())
            continue;
          addStockVariable(sv, variableReferenceList, delayRefList);
        }

        result = new ElementLists(variableReferenceList, delayRefList);
        classInfoCache.put(aoc, result);
      }
      finally
      {
        // Runs on success and failure alike, leaving the name lookups and buffers empty between
        // builds.
        dimensionsByName.clear();
        dynamicVariableNames.clear();
        replaceBuffer.setLength(0);
        subscriptCounters.clear();
        javaCodeWriter.reset();
        expressionBuffer.setLength(0);
        nameIndexes.clear();
      }
    }
    return result;
  }

  static final String lookbehindPrefix = "(?<!\\w|\\.\\s{0,10})";

  static final String lookaheadSuffix = "(?!\\w|\\s*\\(|\\s*\\[)";

  /**
   * Returns null for a null or empty list; otherwise e.g. dimensions Region and Age give the
   * prefix, (?:\QRegion\E|\QAge\E), then the suffix, so only standalone names match.
   */
  private Pattern buildDimensionPattern(List<Dimension> dims)
  {
    Pattern result = null;
    if (dims != null && !dims.isEmpty())
    {
      StringBuilder sb = new StringBuilder(lookbehindPrefix);
      sb.append("(?:");
      for (Iterator<Dimension> iter = dims.iterator(); iter.hasNext();)
      {
        Dimension d = iter.next();
        sb.append(Pattern.quote(d.getName()));
        if (iter.hasNext())
          sb.append('|');
      }

      sb.append(')');
      sb.append(lookaheadSuffix);
      result = Pattern.compile(sb.toString());
    }
    return result;
  }

  /**
   * Picks one of four forms: an external stub with no code, a constant whose code is its value, an
   * array built from item expressions, or a scalar whose formula is generated into code.
   */
  private void addFormulaVariable(AbstractFormulaVariable element, List<ElementReference> variableReferenceList,
      List<DelayDescriptor> delayRefList)
  {
    // Scalars get null dimensions, which getTotalSize turns into a size of 1.
    final List<Dimension> dims = element.isArray() ? filterIncludedDimensions(element.getDimensions()) : null;
    final int totalSize = getTotalSize(dims);
    if (element.isExternal())
    { // stub for external variable
      variableReferenceList.add(new FormulaVariable(element.getName(), true, false, null, dims, totalSize, null, null,
        element, null, false));
    }
    else if (element.isConstant())
    { // constant variable
      String code;
      if (element.isArray())
        code = makeArrayInitializer(element.getValue(), dims);
      else
      {
        code = element.getValue();
        // A blank scalar constant becomes "0".
        if (code == null || code.trim().length() == 0)
          code = "0";
      }

      final String name = element.getName();
      variableReferenceList.add(new FormulaVariable(name, false, true, code, dims, totalSize, null, findReferencedNames(code), element,
          "Value", false));
    }
    else if (element.isArray())
    {
      // Array formula variables get one slice group per item expression; referenced names are
      // gathered from all groups.
      final List<SliceGroup> defs = buildItemExpressions((DynamicVariable)element, variableReferenceList, delayRefList);
      variableReferenceList
          .add(new FormulaVariable(element.getName(), false, false, null, dims, totalSize, defs, collectReferencedNames(defs), element,
          "Formula", false));
    }
    else
    {
      StringBuilder methodNameBuffer = new StringBuilder();
      // E.g. a variable "Population" gets the name "_Population_formula_".
      methodNameBuffer.append('_').append(element.getName()).append("_formula_");
      String code = generateCode(element.getFormula(), null, null, variableReferenceList, delayRefList,
          methodNameBuffer.toString(), element, "Formula");
      variableReferenceList.add(new FormulaVariable(element.getName(), false, false, code, dims, totalSize, null,
          findReferencedNames(code), element, "Formula", false));
    }
  }

  private List<Dimension> filterIncludedDimensions(List<Dimension> dims)
  {
    ArrayList<Dimension> result = new ArrayList<>(dims.size());
    for (Dimension element : dims)
    {
      if (element.isExcludeFromBuild())
        continue;
      result.add(element);
    }
    return result;
  }

  /**
   * Keeps a reference only if it points to a build-included model element; a null or non-model
   * element is dropped.
   */
  private List<ISliceItemReference> filterModelElementReferences(List<ISliceItemReference> references)
  {
    ArrayList<ISliceItemReference> result = new ArrayList<>(references.size());
    for (ISliceItemReference reference : references)
    {
      IReferencable element = reference.getElement();
      if (!(element instanceof AbstractModelElement) || ((AbstractModelElement)element).isExcludeFromBuild())
        continue;
      result.add(reference);
    }
    return result;
  }

  /**
   * Returns an immutable empty set for no groups, a fresh set from the single group's key for one,
   * and the union over all keys otherwise.
   */
  private Set<String> collectReferencedNames(List<SliceGroup> items)
  {
    Set<String> result;
    if (items.isEmpty())
      result = Collections.emptySet();
    else
    {
      if (items.size() == 1)
        result = findReferencedNames(items.get(0).getKey());
      else
      {
        result = new HashSet<String>();
        for (SliceGroup group : items)
          collectIdentifiers(group.getKey(), result);
      }
    }
    return result;
  }

  Set<String> findReferencedNames(String expression)
  {
    Set<String> result = collectIdentifiers(expression, new HashSet<String>());
    return result;
  }

  /**
   * Adds only identifiers that are in dynamicVariableNames, so it finds nothing outside
   * getOrBuildClassInfo unless names were added by addDynamicVariableName.
   */
  private Set<String> collectIdentifiers(String expression, Set<String> result)
  {
    Matcher m = identifierPattern.matcher(expression);
    while (m.find())
    {
      String id = m.group();
      if (dynamicVariableNames.contains(id))
        result.add(id);
    }
    return result;
  }

  /**
   * Array stocks carry an array initializer plus item expressions and no code; scalar stocks carry
   * their initial value plus the generated stock expression.
   */
  private void addStockVariable(StockVariable element, List<ElementReference> variableReferenceList,
      List<DelayDescriptor> delayRefList)
  {
    if (element.isArray())
    {
      List<Dimension> dims = filterIncludedDimensions(element.getDimensions());
      String iniValue = makeArrayInitializer(element.getInitialValue(), dims);
      final List<SliceGroup> innerItems = buildItemExpressions((DynamicVariable)element, variableReferenceList, delayRefList);
      ExpressionVariable variable = new ExpressionVariable(element.getName(), iniValue, null, dims, getTotalSize(dims), innerItems,
          findReferencedNames(iniValue), element, false);
      variableReferenceList.add(variable);
    }
    else
    { // scalar stock variable
      String iniValue = element.getInitialValue();
      // Only null is replaced by "0"; an empty or blank initial value passes through unchanged.
      if (iniValue == null)
        iniValue = "0";
      String methodContent = CodeGenUtilities.getStockExpression(element, null);

      StringBuilder methodNameBuffer = new StringBuilder();

      // E.g. a stock "Stock1" gets the name "_Stock1_expression_".
      methodNameBuffer.append('_').append(element.getName()).append("_expression_");

      String code = generateCode(methodContent, (List<Dimension>)null, null, variableReferenceList, delayRefList,
          methodNameBuffer.toString(), element, "Expression");
      ExpressionVariable variable =
          new ExpressionVariable(element.getName(), iniValue, code, null, 1, null, findReferencedNames(iniValue), element, false);

      variableReferenceList.add(variable);
    }
  }

  /**
   * Blank input becomes "new HyperArray( A, B )" for dimensions A and B; a simplified initializer
   * such as "{1,2}" becomes "new HyperArray( new double[] {1,2}" plus a line break and ", A, B )";
   * anything else is returned as given.
   */
  private String makeArrayInitializer(String iniValue, List<Dimension> dims)
  {
    String trimmedValue = iniValue != null ? iniValue.trim() : "";
    if (trimmedValue.length() == 0)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("new HyperArray( ");
      appendDimensionNames(sb, dims);
      sb.append(" )");
      iniValue = sb.toString();
    }
    else if (ModelUtilities.isConstantArraySimplifiedInitializer(trimmedValue))
    {
      StringBuilder sb = new StringBuilder();
      sb.append("new HyperArray( new double[] ");
      sb.append(iniValue); // #! no trim!
      // The line break keeps a trailing line comment in the value from commenting out the
      // dimension list.
      sb.append(StringUtilities.NL);
      sb.append(", ");
      appendDimensionNames(sb, dims);
      sb.append(" )");
      iniValue = sb.toString();
    }
    return iniValue;
  }

  /**
   * Joins dimension names with ", "; the list must not be null.
   */
  private static void appendDimensionNames(StringBuilder sb, List<Dimension> dims)
  {
    for (Iterator<Dimension> iter = dims.iterator(); iter.hasNext();)
    {
      Dimension dimension = iter.next();
      sb.append(dimension.getName());
      if (iter.hasNext())
        sb.append(", ");
    }
  }

  /**
   * Builds one slice group per build-included custom expression: its filtered coordinates, indexed
   * key names for its dimension coordinates and its generated code.
   */
  private List<SliceGroup> buildItemExpressions(DynamicVariable element, List<ElementReference> variableReferenceList,
      List<DelayDescriptor> delayRefList)
  {
    List<CustomExpression> ces = CodeGenUtilities.getItemExpressions(element, statuses);

    List<SliceGroup> items = new ArrayList<>(ces.size());
    List<Dimension> fcDimensions = null;
    // Counts only processed expressions, giving method names "_x_expression0_", "_x_expression1_",
    // and so on for a variable x.
    int index = 0;
    StringBuilder buffer = expressionBuffer;
    final Map<String, Integer> posCounts = new HashMap<String, Integer>();

    for (CustomExpression element1 : ces)
    {
      CustomExpression ce = element1;

      if (ce.isExcludeFromBuild())
        continue;

      List<ISliceItemReference> fcCoordinates = filterModelElementReferences(ce.getCoordinates());
      String oriExpression = ce.getExpression();

      final String keyPrefix = SliceGroup.uniqueIndexPrefix(oriExpression);
      ArrayList<String> newKeyItems = new ArrayList<>(fcCoordinates.size());

      // The same list is cleared and refilled for each expression; it is only read during this
      // iteration.
      fcDimensions = collectDimensionReferences(fcCoordinates, fcDimensions);
      // create indexed names for each dimension occurrence
      posCounts.clear();
      // A dimension used twice in one coordinate list gets positions 0 and 1, matching the
      // counters used in replaceDimensionAccess for the same expression.
      for (Dimension dim : fcDimensions)
      {
        String key = dim.getName();
        Integer pos = posCounts.get(key);
        if (pos == null)
          pos = 0;

        buffer.setLength(0);
        SliceGroup.appendIndexedName(buffer, newKeyItems, keyPrefix, key, pos);
        posCounts.put(key, pos + 1);
      }
      // An expression with no parent gets a null cause.
      CustomExpression extCause = ce.getParent() != null ? ce : null;
      String code = generateCode(oriExpression, fcDimensions, keyPrefix, variableReferenceList, delayRefList, '_'
          + element.getName() + "_expression" + index + "_", extCause, "Item Expression");
      items.add(new SliceGroup(fcCoordinates, newKeyItems, code, extCause, "Item Expression"));
      index++;
    }

    return items;
  }

  /**
   * Reuses the given list after clearing it, or allocates one when null; only build-included
   * dimension references are kept, in coordinate order.
   */
  private List<Dimension> collectDimensionReferences(List<ISliceItemReference> fcCoordinates, List<Dimension> result)
  {
    if (result == null)
      result = new ArrayList<>(fcCoordinates.size());
    else
      result.clear();

    for (ISliceItemReference itemRef : fcCoordinates)
    {
      if (itemRef instanceof DimensionReference)
      {
        Dimension dim = (Dimension)((DimensionReference)itemRef).getElement();
        if (dim != null && !dim.isExcludeFromBuild())
          result.add(dim);
      }
    }
    return result;
  }

  /**
   * Only returns values while getOrBuildClassInfo is building a class.
   */
  Dimension findDimension(String dimName)
  {
    return dimensionsByName.get(dimName);
  }

  /**
   * Null code becomes "0"; with dimensions given, subscripts are rewritten before parsing; a
   * CompilationUnit result from the expression parser is treated as a syntax error.
   */
  String generateCode(String codeToGenerate, List<Dimension> uniqueDimensions, String keyPrefix,
      List<ElementReference> variableReferenceList, List<DelayDescriptor> delayRefList, String varName,
      AbstractModelElement extCause, String context)
  {
    String codeBlock = codeToGenerate;

    if (codeBlock == null)
      codeBlock = "0";

    if (uniqueDimensions != null)
      codeBlock = replaceDimensionAccess(codeBlock, uniqueDimensions, keyPrefix);

    ASTNode node = parseJava(codeBlock);
    String result;
    if (node instanceof CompilationUnit)
    {
      // For a custom expression the message names its parent rather than the expression itself.
      String message = String.format(CodegenMessages.EXPRESSION_SYNTAX_ERROR, (extCause instanceof CustomExpression)
          ? extCause.getParent() : extCause);
      statuses.add(new Status(IStatus.ERROR, "com.miremex.codegen", message));
      // The returned code is just a block comment carrying the message, so generation continues
      // past the error.
      result = "/* " + message + " */";
    }
    else
      result = javaCodeWriter.rewrite(node, keyPrefix, variableReferenceList, delayRefList, varName, extCause, context);
    return result;
  }

  private ASTNode parseJava(String code)
  {
    if (astParser == null)
      astParser = StringUtilities.createASTParser();

    ASTNode astNode = StringUtilities.parseASTForJava(astParser, ASTParser.K_EXPRESSION, code);
    return astNode;
  }

  /**
   * Copies text between matches unchanged; "x[Region]" becomes "x.get(" plus the indexed name for
   * Region at position 0 plus ")", and ".sum(Region)" keeps ".sum(" with the same name
   * replacement.
   */
  String replaceDimensionAccess(String codeToFind, List<Dimension> dims, String keyPrefix)
  {
    StringBuilder sb = replaceBuffer;
    sb.setLength(0);
    Matcher m = sliceReferencePattern.matcher(codeToFind);
    int prefixEnd = 0;
    Pattern p = buildDimensionPattern(dims);
    while (m.find())
    {
      sb.append(codeToFind.substring(prefixEnd, m.start()));
      // A non-null group 1 means the subscript form matched; otherwise the aggregate form supplied
      // groups 2 and 3.
      String end, suffix = m.group(1), start;
      if (suffix != null)
      {
        start = ".get(";
      }
      else
      {
        suffix = m.group(3);
        start = m.group(2);
      }
      sb.append(start);
      // With no dimensions the subscript contents are copied as is.
      if (p != null)
      {
        Matcher m2 = p.matcher(suffix);
        int prefixEnd2 = 0;
        Map<String, Integer> counters = subscriptCounters;
        // Counters restart for each match, so positions count occurrences within one subscript or
        // call only.
        counters.clear();
        while (m2.find())
        {
          String key = m2.group();
          Integer pos = counters.get(key);
          if (pos == null)
            pos = 0;
          sb.append(suffix.substring(prefixEnd2, m2.start()));
          SliceGroup.appendIndexedName(sb, null, keyPrefix, key, pos);
          counters.put(key, pos + 1);
          prefixEnd2 = m2.end();
        }
        end = suffix.substring(prefixEnd2, suffix.length());
        sb.append(end);
      }
      else
        sb.append(suffix);
      sb.append(')');
      prefixEnd = m.end();
    }
    // Appends the text after the last match, or the whole input when nothing matched.
    sb.append(codeToFind.substring(prefixEnd, codeToFind.length()));
    return sb.toString();

  }

  /**
   * Product of the dimension sizes, e.g. sizes 3 and 4 give 12; null or empty gives 1.
   */
  int getTotalSize(List<Dimension> dims)
  {
    int ds = 1;
    if (dims == null)
      return ds;
    for (Dimension dim : dims)
    {
      int dimSize = getDimensionSize(dim);
      ds *= dimSize;
    }
    return ds;
  }

  /**
   * A range dimension uses its parsed range size, a subdimension the number of items it references
   * from its superdimension, any other its own item count; each result is cached.
   */
  private int getDimensionSize(Dimension dim)
  {
    Integer result = dimensionSizes.get(dim);
    if (result == null)
    {
      if (dim.getType() == DimensionTypeEnum.range)
      {
        result = DimensionManager.getParsedRangeSize(dim);
      }
      else
      {
        boolean parentDim = dim.isSubDimension();
        if (parentDim)
          result = dim.getSuperDimensionItemReferenceCount();
        else
          result = dim.getItemCount();
      }
      dimensionSizes.put(dim, result);
    }
    return result.intValue();
  }

  /**
   * Fixed aggregate names used to build sliceReferencePattern, wrapped as unmodifiable.
   */
  static
  {
    Set<String> fnames = new LinkedHashSet<String>();
    fnames.add("get");
    fnames.add("sum");
    fnames.add("prod");
    fnames.add("min");
    fnames.add("max");
    fnames.add("getPosOf");
    aggregateFunctionNames = Collections.unmodifiableSet(fnames);
  }

}
