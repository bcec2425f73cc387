/*
 * Walks a tree of model elements and hands each piece of user-written code to an
 * ICodeFieldVisitor, so the code can be read, rewritten or scanned. Code fields are found by
 * reflection: fields and getters annotated with CodeField are collected up a class's superclass
 * chain, and ComplexProperty fields are followed into their own type. The result is cached per
 * runtime class as name-to-accessor entries. Parameter name-values and parameter values of
 * IParameterized elements are visited as well. getInfo and the toXxxCodeFieldInfo helpers work out
 * what kind of code a named field holds, its expected type and the arguments it can see.
 * isExpressionPerformerUsed reuses the walk to look for executeAction or executeExpression calls.
 */
package com.miremex.codefield;

import static com.miremex.objectmodel.elements.util.ModelUtilities.getGeneratedType;
import static com.miremex.objectmodel.elements.util.StringUtilities.fieldName2JavaBeanAccessorConvention;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamsResolver;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities.JavaBeanPrefix;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;

/**
 * Class {@code CodeProcessingUtils} provides utility methods to scan and/or process model code fields.
 */
public class CodeProcessingUtils
{
  /**
   * Only static members and nested types are used, so the private constructor blocks
   * instantiation.
   */
  private CodeProcessingUtils() {}
  
  /**
   * Replaces textual patterns with their substitutes in code fields of the given model element and all its children.
   * @param element the model element to start from.
   * @param replaceMap searched patterns and their substitutes.
   */
  public static void changeCodeFieldsDeep(OMAbstractModelElement element, List<Pair<Pattern, String>> replaceMap)
  {
    // A null listener means replacements are applied without reporting anything.
    changeCodeFieldsDeep(element, replaceMap, null);
  }

  public static void changeCodeFieldsDeep(OMAbstractModelElement element, List<Pair<Pattern, String>> replaceMap,
                                          Consumer<String> messagesListener)
  {
    // The visitor rewrites String and IStringCodeValue fields through their setters, and rewrites
    // parameter name-values through setValue. Parameter values reach only the interface's default
    // method, which leaves them unchanged.
    visitCodeFieldsDeep(element, new ReplaceAllCodeFieldVisitor(replaceMap, messagesListener));
  }

  /**
   * Replaces text as all patterns with specified substitutes in provided code
   * 
   * @param code Code to change.
   * @param replaceMap Searched patterns and their substitutes. Not <code>null</code>.
   * @return Modified code or null, if original code was null.
   */
  public static String changeCodeField(String code, List<Pair<Pattern, String>> replaceMap)
  {
    // Patterns run in list order, each on the previous result; with [(a→b), (b→c)] the code "a"
    // becomes "b" and then "c".
    for(Pair<Pattern, String> pair : replaceMap)
    {
      code = changeCodeField(code, pair.getValue0(), pair.getValue1());
    }
    return code;
  }

  public static String changeCodeField(String code, Pattern pattern, String replacement)
  {
    // Null passes straight through, and through the list overload as well, so absent code needs no
    // special handling by callers.
    if(code == null)
      return code;
    else
    {
      Matcher m = pattern.matcher(code);
      // Matcher.replaceAll reads the replacement as a template, so "$1" inserts group 1 and a
      // literal dollar sign or backslash must be escaped.
      return m.replaceAll(replacement);
    }
  }

  /**
   * Visits code fields of model element and subtree of {@code element}.
   * 
   * @param element The element to start from.
   * @param visitor The visitor to use.
   * @return Whether visiting completed successfully, i.e. all calls to the {@code visitor} returned {@code true}.
   */
  public static boolean visitCodeFieldsDeep(OMAbstractModelElement element, ICodeFieldVisitor visitor)
  {
    // Pre-order walk: the element's own fields are visited before its children. The first false
    // from any visitor call ends the whole walk and is returned through every level of recursion.
    if(!visitElement(element, visitor))
      return false;
    // OMParamValue children are not walked as elements; parameter values reach the visitor through
    // their IParameterized owner in visitElement instead.
    if(element instanceof IContainer)
      for(OMAbstractModelElement child : ((IContainer)element).getChildren())
        if(child instanceof OMParamValue)
          continue;
        else
          if(!visitCodeFieldsDeep(child, visitor))
            return false;
    return true;
  }
  
  private static boolean visitElement(OMAbstractModelElement element, ICodeFieldVisitor visitor)
  {
    // Call order per element is: the element itself, then the reflected code fields in cache
    // order, then parameter name-values, then parameter values.
    if(!visitor.visit(element))
      return false;
    
    // Reflection runs once per runtime class; later elements of the same class reuse the cached
    // map.
    Map<String, CodeFieldEntry> fieldMap = getFieldMap(element.getClass());
    for(CodeFieldEntry entry : fieldMap.values())
      if(!visitor.visit(element, entry.name, entry.info, entry.getter, entry.setter))
        return false;
      
    if(element instanceof IParameterized)
    {
      IParameterized parameterized = (IParameterized)element;

      for(OMParamNameValue paramNameValue : parameterized.getParamNameValues())
        if(!visitor.visit(element, paramNameValue))
          return false;

      // ii numbers the parameter values, so the visitor sees "Parameter Value 0", "Parameter Value
      // 1" and so on. getInfo looks up names built with the same prefix.
      int ii = 0;
      for(OMParamValue paramValue : parameterized.getParamValues())
        if(!visitor.visit(element, "Parameter Value " + ii, paramValue))
          return false;
        else
          ++ii;
    }
    
    return true;
  }
  
  public static CodeFieldInfo getInfo(OMAbstractModelElement element, String fieldName, IGenericParamHolder<?> paramHolder)
  {
    // Inspection window code is typed by the embedded object itself. The element is either that
    // object, or an OMInspectionWindow whose parent is one. Any other element falls through to the
    // general lookup below.
    if("INSPECTION_WINDOW_CODE".equals(fieldName))
    {
      final OMAbstractModelElement currentElement = element;
      if(currentElement instanceof OMEmbeddedObject)
      {
        final OMEmbeddedObject embeddedObject = (OMEmbeddedObject)currentElement;
        return toEOSelfFieldInfo(embeddedObject, paramHolder);
      }
      final OMAbstractModelElement currentElement2 = element;
      if(currentElement2 instanceof OMInspectionWindow)
      {
        final OMInspectionWindow inspectionWindow = (OMInspectionWindow)currentElement2;
        final OMAbstractModelElement parent = inspectionWindow.getParent();
        if(parent instanceof OMEmbeddedObject)
        {
          final OMEmbeddedObject embeddedObjectParent = (OMEmbeddedObject)parent;
          return toEOSelfFieldInfo(embeddedObjectParent, paramHolder);
        }
      }
    }
    
    // Annotated code fields are checked before any parameter or experiment name, so a matching
    // property name always takes precedence.
    Map<String, CodeFieldEntry> fieldMap = getFieldMap(element.getClass());
    
    CodeFieldEntry result = fieldMap.get(fieldName);
    if(result != null)
      return result.info;
    
    if(element instanceof IParameterized)
    {
      IParameterized parameterized = (IParameterized)element;
      // The prefix matches the one visitElement uses to name parameter values, so those visitor
      // names can be resolved back here.
      OMParamValue paramValue = ModelUtilities.findPrefixedProperty(parameterized, IParameterized::getParamValues, fieldName, "Parameter Value ");
      if(paramValue != null)
        return toCodeFieldInfo(paramValue, paramHolder);
    }
    
    // Every stop condition is typed as a boolean expression that sees the experiment root as
    // "root".
    if(element instanceof OMMultipleRunsExperiment && fieldName.startsWith("Stop Condition "))
    {
      return new CodeFieldInfo(CodeKind.EXPRESSION, FixedType.BOOLEAN, experimentRootArgs);
    }
    
    if(element instanceof OMOptimizationExperiment)
    {
      OMOptimizationExperiment experiment = (OMOptimizationExperiment)element;
      // Optimization parameter values are matched against the parameters of the experiment's root
      // class, with the experiment as context and no extra arguments.
      OMParameter parameter = ModelUtilities.findPrefixedProperty(experiment, CodeProcessingUtils::getRootParameters, fieldName, "Parameter Value ");
      if(parameter != null)
      {
        return toValueCodeFieldInfo(parameter, paramHolder, experiment, null);
      }
      else if(fieldName.startsWith("Constraint "))
      {
        // Constraints get no arguments, while requirements below get the root argument; both are
        // double expressions.
        return new CodeFieldInfo(CodeKind.EXPRESSION, FixedType.DOUBLE, Collections.emptyList());
      }
      else if(fieldName.startsWith("Requirement "))
      {
        return new CodeFieldInfo(CodeKind.EXPRESSION, FixedType.DOUBLE, experimentRootArgs);
      }
    }

    if(element instanceof OMParamVariationExperiment)
    {
      OMParamVariationExperiment experiment = (OMParamVariationExperiment)element;
      // The freeform prefix is tried first and the range-variation prefix only if it finds
      // nothing.
      OMParameter parameter = ModelUtilities.findPrefixedProperty(experiment, CodeProcessingUtils::getRootParameters, fieldName, "Freeform Parameter Value ");
      if(parameter == null)
      {
        parameter = ModelUtilities.findPrefixedProperty(experiment, CodeProcessingUtils::getRootParameters, fieldName, "Range Variation Parameter Value ");
      }
      if(parameter != null)
      {
        return toValueCodeFieldInfo(parameter, paramHolder, experiment, null);
      }
    }

    // Unresolved names are logged and give null, so every caller must handle a null result.
    Logger.error("CodeFieldInfo not found for %s : %s", element, fieldName);
    return null;
  }
  
  private static List<? extends OMParameter> getRootParameters(IExperimentWithRoot experiment)
  {
    // Both experiment branches use this to take the parameter list from the experiment's active
    // object class.
    return experiment.getActiveObjectClass().getParameters();
  }
  
  /**
   * One shared immutable list holding the single "root" argument, reused by the stop-condition and
   * requirement cases.
   */
  private static List<CodeFieldArgument> experimentRootArgs = Collections.singletonList(new CodeFieldArgument(CustomCodeType.EXPERIMENT_ROOT, "root"));

  /**
   * One discovered code field: its Property name, which is null when the annotation is missing,
   * its CodeFieldInfo, and callbacks that read and write its value on an element.
   */
  private static class CodeFieldEntry
  {
    CodeFieldEntry(String name, Method getterMethod, Method setterMethod, CodeFieldInfo info)
    {
      // Wraps reflective Methods in ALMethod lambdas, so plain fields and nested ComplexProperty
      // fields share the same entry shape.
      this(name, (obj, args) -> getterMethod.invoke(obj, args), (obj, args) -> setterMethod.invoke(obj, args), info);
    }
    
    CodeFieldEntry(String name, ALMethod getter, ALMethod setter, CodeFieldInfo info)
    {
      this.name = name;
      this.getter = getter;
      this.setter = setter;
      this.info = info;
    }
    
    final ALMethod getter;
    final ALMethod setter;
    final String name;
    final CodeFieldInfo info;
  }
  
  /**
   * Same signature as Method.invoke, so a Method can be adapted directly, and composed calls such
   * as outer-getter-then-inner-getter fit the same type.
   */
  public interface ALMethod
  {
    Object invoke(Object obj, Object... args) throws IllegalAccessException, InvocationTargetException;
  }
  
  /**
   * Keyed by runtime class and filled lazily by getFieldMap; entries are never removed.
   */
  private final static Map<Class<?>, Map<String, CodeFieldEntry>> collectedFieldsCache = new HashMap<>();
  
  private static Map<String, CodeFieldEntry> getFieldMap(Class<?> clazz)
  {
    Map<String, CodeFieldEntry> category = collectedFieldsCache.get(clazz);
    // LinkedHashMap keeps the order collectFields produced. Two entries with the same Property
    // name, for example a subclass and a superclass field both named "Code", make toMap throw
    // IllegalStateException.
    if (category == null) {
      category = collectFields(clazz).stream().collect(Collectors.toMap(
        entry -> entry.name,
        entry -> entry,
        (a, b) -> {
          throw new IllegalStateException(String.format("Duplicate key: %s", a));
        },
        LinkedHashMap::new)
      );
      collectedFieldsCache.put(clazz, category);
    }
    return category;
  }

  private static List<CodeFieldEntry> collectFields(Class<?> clazz) {
    List<CodeFieldEntry> result = new LinkedList<>();
    // Walks from the given class up through each superclass until getSuperclass returns null, so
    // subclass fields come before inherited ones.
    for (; clazz != null; clazz = clazz.getSuperclass()) {
      for (Field field : clazz.getDeclaredFields()) {
        if (field.isAnnotationPresent(CodeField.class)) {
          try
          {
            // getMethod only finds public methods, inherited ones included. If the getter or
            // setter is missing, the NoSuchMethodException is logged and this field is left out.
            Method getter = findGetter(clazz, field);
            Method setter = findSetter(clazz, field);
            Property property = field.getAnnotation(Property.class);
            if (property == null)
            {
              Logger.error("No annotation %s for field %s of class %s", Property.class, field.getName(), clazz.getCanonicalName());
            }
            result.add(new CodeFieldEntry(property != null ? property.value() : null, getter, setter, CodeFieldInfoAccessor.get(field)));
          }
          catch (NoSuchMethodException | SecurityException ex)
          {
            Logger.log(ex);
          }
        }
        else if (field.isAnnotationPresent(ComplexProperty.class)) {
          try {
            // For a field of type T, T's code fields are collected recursively and exposed on the
            // owner. Each accessor first calls this outer getter and then the inner getter or
            // setter on the object it returns.
            Method outerGetter = findGetter(clazz, field);

            // Nested entries keep their own names, so they share one namespace with the owner's
            // fields, and a clash throws in getFieldMap.
            result.addAll(collectFields(field.getType()).stream()
                    .map(entry -> new CodeFieldEntry(
                            entry.name,
                            (obj, args) -> entry.getter.invoke(outerGetter.invoke(obj), args),
                            (obj, args) -> entry.setter.invoke(outerGetter.invoke(obj), args),
                            entry.info
                    )).collect(Collectors.toList()));
          } catch (NoSuchMethodException | SecurityException ex) {
            Logger.log(ex);
          }
        }

      }
      // Getter methods can be annotated directly; these entries use the method itself as getter
      // and derive the setter from its name.
      for(Method method : clazz.getDeclaredMethods())
      {
        if(method.isAnnotationPresent(CodeField.class))
        {
          try
          {
            // GET.name() is "GET", so the first three characters are cut off. For "getCondition"
            // the rest is "Condition", which is rebuilt with the SET prefix. The setter must take
            // exactly the getter's return type.
            Method setter = findSetterForGetter(clazz, method);
            Property property = method.getAnnotation(Property.class);
            if (property == null)
            {
              Logger.error("No annotation %s for method %s of class %s", Property.class, method.getName(), clazz.getCanonicalName());
            }
            result.add(new CodeFieldEntry(property != null ? property.value() : null, method, setter, CodeFieldInfoAccessor.get(method)));
          }
          catch (NoSuchMethodException | SecurityException ex)
          {
            Logger.log(ex);
          }
        }
      }
    }
    return result;
  }
  
  private static Method findSetterForGetter(Class<?> clazz, Method getter) throws NoSuchMethodException, SecurityException {
    return clazz.getMethod(
            fieldName2JavaBeanAccessorConvention(
                    getter.getName().substring(JavaBeanPrefix.GET.name().length()),
                    JavaBeanPrefix.SET
            ),
            getter.getReturnType()
    );
  }

  private static Method findGetter(Class<?> clazz, Field field) throws NoSuchMethodException, SecurityException {
    // The getter's prefix depends on the field type, see accessorPrefix.
    return clazz.getMethod(fieldName2JavaBeanAccessorConvention(field.getName(), accessorPrefix(field)));
  }

  private static Method findSetter(Class<?> clazz, Field field) throws NoSuchMethodException, SecurityException {
    // The setter's single parameter must be exactly the field's declared type.
    return clazz.getMethod(fieldName2JavaBeanAccessorConvention(field.getName(), JavaBeanPrefix.SET), field.getType());
  }

  private static JavaBeanPrefix accessorPrefix(Field field) {
    JavaBeanPrefix prefix = JavaBeanPrefix.GET;
    // Both primitive boolean and boxed Boolean fields use the IS prefix; all other types use GET.
    if (field.getType() == boolean.class || field.getType() == Boolean.class) {
      prefix = JavaBeanPrefix.IS;
    }
    return prefix;
  }

  /**
   * Scans every string code value for calls, and throws on the first hit to end the walk at once;
   * isExpressionPerformerUsed catches the exception.
   */
  private static final class ExpressionPerformerDetector implements ICodeFieldVisitor
  {
    /**
     * Group 1 captures the called name. The lookbehind rejects a name that directly follows a dot
     * or a word character, so "x.executeAction(" and "myexecuteAction(" do not match at that spot.
     */
    private static final String CALL_TEMPLATE = "(?<!\\.|\\w)\\s*(%s)\\s*\\(";
    
    // string literals and comments are matched first so that calls inside them are skipped
    private static final Pattern actionPattern = Pattern.compile
          ("\\\".*?(?:(?<!\\\\)\\\"|$)|\\/\\/.*?$|\\/\\*.*?(?:\\*\\/|\\z)|" + String.format(CALL_TEMPLATE, "executeAction"), 
           Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Same layout for executeExpression. DOTALL lets block comments span lines, and MULTILINE
     * makes $ match each line end, which ends line comments and unclosed string literals there.
     */
    private static final Pattern expressionPattern = Pattern.compile
          ("\\\".*?(?:(?<!\\\\)\\\"|$)|\\/\\/.*?$|\\/\\*.*?(?:\\*\\/|\\z)|" + String.format(CALL_TEMPLATE, "executeExpression"), 
           Pattern.DOTALL | Pattern.MULTILINE);
    
    /**
     * Unchecked, so it can leave the visitor methods, whose signatures declare no exceptions.
     */
    private static class ExpressionPerformerFoundException extends RuntimeException
    {
    }
    
    @Override
    public boolean visit(OMAbstractModelElement element, OMParamNameValue paramValue)
    {
      // Only IStringCodeValue values are scanned; other code value kinds and null are skipped.
      ICodeValue value = paramValue.getValue();
      if(value != null && value instanceof IStringCodeValue)
      {
        if(matchesCall(((IStringCodeValue)value).getCode()))
          throw new ExpressionPerformerFoundException();
      }
      return true;
    }

    @Override
    public boolean visit(OMAbstractModelElement element, String prefix, OMParamValue paramValue)
    {
      ICodeValue value = paramValue.getValue();
      if(value instanceof IStringCodeValue && matchesCall(((IStringCodeValue)value).getCode()))
        throw new ExpressionPerformerFoundException();
      return true;
    }

    @Override
    public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo codeFieldInfo, ALMethod getter, ALMethod setter)
    {
      try
      {
        // The field is read through its getter, and both plain String fields and IStringCodeValue
        // fields are scanned.
        Object obj = getter.invoke(element);
        if((obj instanceof IStringCodeValue || obj instanceof String)
            && matchesCall(obj instanceof IStringCodeValue ? ((IStringCodeValue)obj).getCode() : (String)obj))
          throw new ExpressionPerformerFoundException();
      }
      catch(ExpressionPerformerFoundException found)
      {
        // Rethrown because the generic Exception handler below would otherwise log it and let the
        // walk go on, and the call would then never be reported.
        throw found;
      }
      catch(InvocationTargetException ex)
      {
        // An UnsupportedOperationException from the getter is ignored without logging; any other
        // failure is logged and the walk continues.
        if(!(ex.getTargetException() instanceof UnsupportedOperationException))
          Logger.log(ex, "Serialization: impossible to convert code fields of model element: " + element);
      }
      catch(Exception ex)
      {
        Logger.log(ex, "Serialization: impossible to convert code fields of model element: " + element);
      }
      
      return true;
    }

    private boolean matchesCall(String code)
    {
      // Each match is either a literal or comment alternative, where group 1 is null, or a real
      // call. In the code "\"executeAction(\"" the whole literal is taken by the first
      // alternative, so nothing is reported.
      for(Matcher matcher = actionPattern.matcher(code); matcher.find(); )
        if(matcher.group(1) != null)
          return true;
      
      // A second independent pass over the same code looks for expression calls.
      for(Matcher matcher = expressionPattern.matcher(code); matcher.find(); )
        if(matcher.group(1) != null)
          return true;
      
      return false;
    }
  }

  /**
   * The detector returns true from every visit or throws, so a normal return means the whole tree
   * was scanned without a match.
   */
  public static boolean isExpressionPerformerUsed(OMModel model)
  {
    try
    {
      visitCodeFieldsDeep(model, new ExpressionPerformerDetector());
      return false;
    }
    catch(ExpressionPerformerDetector.ExpressionPerformerFoundException found)
    {
      return true;
    }
  }
  
  /**
   * Visitor of code fields of model element
   */
  public interface ICodeFieldVisitor
  {
    public static final String VOID = "void";

    /**
     * Is called on each element in subtree to visit its basic code fields and parameter values.
     * 
     * @param element Model element.
     * @param field Name of field in model element.
     * @param info Code field info. Could be <code>null</code>.
     * @param getter Method to get field value. Could be <code>null</code>.
     * @param setter Method to set field value. Could be <code>null</code>.
     * @return True to continue visiting, false to stop visiting.
     */
    default boolean visit(OMAbstractModelElement element, String field, CodeFieldInfo info, ALMethod getter, ALMethod setter) {
      return true;
    }
    
    /**
     * @param element The element owning the parameterized container
     * @param paramNameValue  The name-value from the parameterized container to visit.
     * @return <code>true</code> to continue visiting, <code>false</code> to stop visiting.
     */
    default boolean visit(OMAbstractModelElement element, OMParamNameValue paramNameValue) {
      return true;
    }
    
    /**
     * @param element The element owning the parameterized container
     * @param prefix The parameter value name prefix. Contains name and index unique for element, e.g. Parameter Value 0
     * @param paramValue The parameter value  to visit.
     * @return <code>true</code> to continue visiting, <code>false</code> to stop visiting.
     */
    default boolean visit(OMAbstractModelElement element, String prefix, OMParamValue paramValue) {
      return true;
    }
    
    /**
     * @param element The element which subtree is to visit.
     * @return <code>true</code> to continue visiting, <code>false</code> to stop visiting.
     */
    default boolean visit(OMAbstractModelElement element) {
      return true;
    }
    
    /**
     * With a null param holder, substituteType keeps every type string unchanged.
     */
    default CodeFieldInfo getInfo(OMParamValue paramValue)
    {
      return CodeProcessingUtils.toCodeFieldInfo(paramValue, null);
    }
    
    /**
     * Uses the same mapping as the static getCodeKind.
     */
    default CodeKind getCodeKind(OMParamValue value) {
      return CodeProcessingUtils.getCodeKind(value.getParameter());
    }
  }
  
  /**
   * Passes each call to every added visitor in insertion order and returns true if any returned
   * true. Every visitor is called even after one returns false. With no visitors every call
   * returns false.
   */
  public static class CompoundCodeFieldVisitor implements ICodeFieldVisitor
  {
    private final List<ICodeFieldVisitor> visitors = new LinkedList<>();
    
    @Override
    public boolean visit(OMAbstractModelElement element, String field, CodeFieldInfo info, ALMethod getter, ALMethod setter) {
      boolean res = false;
      for(ICodeFieldVisitor vls : visitors)
      {
        res |= vls.visit(element, field, info, getter, setter);
      }
      return res;
    }
    
    @Override public boolean visit(OMAbstractModelElement element, OMParamNameValue paramNameValue) {
      boolean res = false;
      for(ICodeFieldVisitor vls : visitors)
      {
        res |= vls.visit(element, paramNameValue);
      }
      return res;
    }
    
    @Override public boolean visit(OMAbstractModelElement element) {
      boolean res = false;
      for(ICodeFieldVisitor vls : visitors)
      {
        res |= vls.visit(element);
      }
      return res;
    }
    
    @Override public boolean visit(OMAbstractModelElement element, String prefix, OMParamValue paramValue) {
      boolean res = false;
      for(ICodeFieldVisitor vls : visitors)
      {
        res |= vls.visit(element, prefix, paramValue);
      }
      return res;
    }
    
    public void add(ICodeFieldVisitor visitor)
    {
      visitors.add(visitor);
    }
    
    public boolean isEmpty()
    {
      return visitors.isEmpty();
    }
  }
  
  /**
   * Visitor that creates commands applying replacements to the parameter values and code fields declared by the
   * element's class.
   */
  public static abstract class CommandCreateVisitor implements ICodeFieldVisitor
  {
    /**
     * The patterns are applied in list order by applyReplacements.
     */
    List<Pair<Pattern, String>> replacements;
    
    public CommandCreateVisitor(List<Pair<Pattern, String>> replacements)
    {
      this.replacements = replacements;
    }
    
    /**
     * For parameter values the owner is the OMParamValue itself and the property is "Value". For
     * annotated fields it is the element and the field's Property name.
     */
    protected abstract void createCommand(OMAbstractModelElement owner, String property, Object newCode);

    /**
     * Visits code fields of the element 
     *
     * @param element The element which subtree is to visit.
     * @return always <code>true</code>.
     */
    @Override
    public boolean visit(OMAbstractModelElement element)
    {
      // Only fields declared by the runtime class itself are read, not inherited ones. Values come
      // straight from the fields, not through getters.
      for(Field field : element.getClass().getDeclaredFields())
      {
        if(!field.isAccessible())
          field.setAccessible(true);
        // Every parameter value held by a ParamsResolver field has its code rewritten.
        if(field.getType().equals(ParamsResolver.class))
        {
          try
          {
            ParamsResolver params = (ParamsResolver)field.get(element);

            for(OMParamValue pv : params.getParamValues())
            {
              if(pv.getValue() != null)
              {
                String code = pv.getValue().getCode();
                ICodeValue cv = pv.getValue();
                String after = applyReplacements(code);
                // applyReplacements returns the same String instance when no pattern finds a
                // match, so this reference check skips unchanged code.
                if(code != after)
                {
                  Object newCode = after;
                  // CodeUnitValue is rebuilt through copy; any other code value becomes a new
                  // CodeValue.
                  if(cv instanceof ICodeValue)
                    newCode = cv instanceof CodeUnitValue ? ((CodeUnitValue)cv).copy(after) : new CodeValue(after);
                  createCommand(pv, "Value", newCode);
                }
              }
            }
          }
          catch(IllegalArgumentException e)
          {
            Logger.log(e);
          }
          catch(IllegalAccessException e)
          {
            Logger.log(e);
          }
        }
        else if(field.isAnnotationPresent(CodeField.class))
        {
          if(field.isAnnotationPresent(Property.class))
          {
            try
            {
              // String and ICodeValue values are handled; any other type, including null, is
              // skipped by continue.
              Object code = field.get(element);
              String codeS = null;
              if(code instanceof String)
                codeS = (String)code;
              else if(code instanceof ICodeValue)
                codeS = ((ICodeValue)code).getCode();
              else continue;
              
              String after = applyReplacements(codeS);
              if(codeS != after)
              {
                Object newCode = after;
                if(code instanceof ICodeValue)
                  newCode = code instanceof CodeUnitValue ? ((CodeUnitValue)code).copy(after) : new CodeValue(after);
                // The command is keyed by the Property name, not the Java field name.
                String property = field.getAnnotation(Property.class).value();
                createCommand(element, property, newCode);
              }
            }
            catch(IllegalArgumentException | IllegalAccessException | SecurityException e)
            {
              Logger.log(e);
            }
          }
        }
      }
      // Always true, so this visitor never stops the walk itself.
      return true;
    }

    private String applyReplacements(String code)
    {
      for(Pair<Pattern, String> replacement : replacements)
      {
        // find runs before replaceAll, so a pattern that does not match leaves the very same
        // String object; visit relies on that to detect changes.
        Matcher m = replacement.getValue0().matcher(code);
        if(m.find())
          code = m.replaceAll(replacement.getValue1());
      }
      return code;
    }
  }

  /**
   * Applies the whole pattern list to each code string and, when a listener is set, reports every
   * change as "element : old -> new".
   */
  public static class ReplaceAllCodeFieldVisitor extends AbstractReplaceAllCodeFieldVisitor
  {
    private final List<Pair<Pattern, String>> replacements;
    private final Consumer<String> listener;

    public ReplaceAllCodeFieldVisitor(List<Pair<Pattern, String>> replacements, Consumer<String> listener)
    {
      this.replacements = replacements;
      this.listener = listener;
    }

    @Override
    protected String changeCodeField(OMAbstractModelElement element, String code)
    {
      String replaced = CodeProcessingUtils.changeCodeField(code, replacements);
      // Null code and unchanged code are not reported.
      if(listener != null && code != null && !code.equals(replaced))
        listener.accept(element + " : " + code + " -> " + replaced);

      return replaced;
    }
  }

  /**
   * Returns every code string unchanged, so the base class never calls a setter and subclasses
   * only observe code.
   */
  public abstract static class ReadOnlyCodeFieldVisitor extends AbstractReplaceAllCodeFieldVisitor
  {
    @Override
    protected String changeCodeField(OMAbstractModelElement element, String code)
    {
      visitCode(element, code);
      return code;
    }

    public abstract void visitCode(OMAbstractModelElement element, String code);
  }

  /**
   * Reads code fields through their getters and writes them back through their setters only when
   * the text changes. Parameter name-values are replaced with a copy holding the new code.
   * Parameter values keep the interface's default, so they stay unchanged.
   */
  public static abstract class AbstractReplaceAllCodeFieldVisitor implements ICodeFieldVisitor
  {
    protected abstract String changeCodeField(OMAbstractModelElement element, String code);

    @Override
    public boolean visit(OMAbstractModelElement element, String field, CodeFieldInfo info, ALMethod getter, ALMethod setter)
    {
      try
      {
        Object obj = getter.invoke(element);
        if(obj instanceof IStringCodeValue || obj instanceof String)
        {
          // Objects.equals below also covers a null code, so a null that stays null causes no
          // write.
          String code = ModelUtilities.getCodeValue(obj);
          String replaced = changeCodeField(element, code);
          if(!Objects.equals(replaced, code))
            setter.invoke(element, ModelUtilities.setCodeValue(obj, replaced));
        }
      }
      catch(InvocationTargetException ex)
      {
        if(!(ex.getTargetException() instanceof UnsupportedOperationException))
          Logger.log(ex, "Serialization: impossible to convert code fields of model element: " + element);
      }
      catch(Exception ex)
      {
        Logger.log(ex, "Serialization: impossible to convert code fields of model element: " + element);
      }

      return true;
    }

    @Override
    public boolean visit(OMAbstractModelElement element, OMParamNameValue paramValue)
    {
      ICodeValue ivalue = paramValue.getValue();
      if(ivalue instanceof IStringCodeValue)
      {
        IStringCodeValue value = (IStringCodeValue)ivalue;
        String code = value.getCode();
        String replaced = changeCodeField(element, code);
        if(!Objects.equals(replaced, code))
          paramValue.setValue(value.copy(replaced));
      }
      return true;
    }
  }

  protected static CodeKind getCodeKind(OMParameter parameter)
  {
    // Null gives UNKNOWN, an ACTION parameter gives STATEMENTS, and every other modifier gives
    // EXPRESSION.
    return parameter == null ? CodeKind.UNKNOWN : (parameter.getModificator() == ModificatorEnum.ACTION ? CodeKind.STATEMENTS : CodeKind.EXPRESSION);
  }
  
  public static CodeFieldInfo toValueCodeFieldInfo(OMParameter parameter, IGenericParamHolder<?> paramHolder, IAgentInstanceContext context, Stream<CodeFieldArgument> additionalArguments)
  {
    // The value type is the parameter's generated type, after generic substitution when
    // substituteType allows it.
    String valueType = substituteType(getGeneratedType(parameter), paramHolder, context);
    
    // STATIC parameters get no arguments. All other parameters get one argument per declared
    // argument, typed after substitution, and any additional arguments are appended after these.
    Stream<CodeFieldArgument> arguments = parameter.getModificator() == ModificatorEnum.STATIC ? Stream.empty() :
      parameter.getArguments().stream().map(argument -> 
      {
        String argumentType = substituteType(getGeneratedType(argument), paramHolder, context);
        return new CodeFieldArgument(new FixedType(argumentType), argument.getName());
      });
    
    if(additionalArguments != null)
      arguments = Stream.concat(arguments, additionalArguments);
    
    return new CodeFieldInfo(getCodeKind(parameter), new FixedType(valueType), arguments.collect(Collectors.toList()));
  }
  
  private static String substituteType(String type, IGenericParamHolder paramHolder, IAgentInstanceContext context)
  {
    // Substitution happens only when a param holder is given and the context is an
    // OMEmbeddedObject; otherwise the raw type string is returned.
    if(paramHolder != null && context instanceof OMEmbeddedObject)
      type = paramHolder.substituteGenericForType(type, context);
    return type;
  }

  public static CodeFieldInfo toEOSelfFieldInfo(OMEmbeddedObject element, IGenericParamHolder<?> paramHolder)
  {
    Stream<CodeFieldArgument> arguments = selfArguments(element, paramHolder);
    // Typed as an expression that returns the embedded object's own type and sees "self", plus
    // "index" when the object is replicated.
    return new CodeFieldInfo(CodeKind.EXPRESSION, selfType(element, paramHolder), arguments.collect(Collectors.toList()));
  }
  
  private static Stream<CodeFieldArgument> selfArguments(OMEmbeddedObject element, IGenericParamHolder<?> paramHolder)
  {
    CodeFieldArgument self = new CodeFieldArgument(selfType(element, paramHolder), "self");
    // A replicated object gives [self, index]; otherwise only [self].
    if(element.isReplicatedFlag())
    {
      CodeFieldArgument index = new CodeFieldArgument(FixedType.INT, "index");
      return Stream.of(self, index);
    }
    else
      return Stream.of(self);
  }

  public static CodeFieldInfo toCodeFieldInfo(OMParamValue paramValue, IGenericParamHolder<?> paramHolder)
  {
    OMAbstractModelElement owner = paramValue.getParent();
    // Only embedded-object owners add self and index; for any other owner no extra arguments are
    // added.
    Stream<CodeFieldArgument> additionalArguments = owner instanceof OMEmbeddedObject ? selfArguments((OMEmbeddedObject)owner, paramHolder) : null;
    // The parent must implement IAgentInstanceContext, otherwise this cast throws
    // ClassCastException.
    return toValueCodeFieldInfo(paramValue.getParameter(), paramHolder, (IAgentInstanceContext) paramValue.getParent(), additionalArguments);
  }
  
  private static Type selfType(OMEmbeddedObject element, IGenericParamHolder paramHolder)
  {
    String clazz;
    // A library element controller takes its type from the engine shape class of the element it
    // controls; any other embedded object uses its generated type.
    if(element instanceof OMLibraryElementController)
    {
      OMAbstractGraphicalElement cE = (OMAbstractGraphicalElement)((OMLibraryElementController)element).getControlledElement();
      clazz = CommonCodegenUtils.getEngineShapeClassForOMElement(cE, paramHolder);
    }
    else
      clazz = CommonCodegenUtils.generateEOType(element, paramHolder);
    
    return new FixedType(clazz);
  }
  
}
