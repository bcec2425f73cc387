/*
 * Loads the macro definitions for SD models from an XML resource on the classpath and indexes them
 * by name and argument count, so that findMacro can choose among overloads. The constructor parses
 * each Macro element into a MacroDefinition, keeping its arguments and its formula and stock
 * variables in document order. For every variable it records which of the macro's argument or
 * variable names occur as whole identifiers in the variable's formula expression or stock initial
 * value. A load or parse failure is logged and leaves the registry empty, while two macros with
 * the same name and argument count make the constructor throw.
 */
package com.miremex.ui;

import com.miremex.util.Logger;
import com.miremex.xml.XMLParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Provides definitions of additional functions available in SD models. 
 */
public class SdMacroRegistry {
  
  /**
   * Element names read from the macro XML: Name, Expression and InitialValue are child elements of
   * a macro or a variable, and the others mark the kind of child inside a Macro element.
   */
  private static final String stockVariableTag = "StockVariable";
  private static final String formulaVariableTag = "FormulaVariable";
  private static final String argumentTag = "Argument";
  private static final String macroTag = "Macro";
  private static final String nameTag = "Name";
  private static final String expressionTag = "Expression";
  private static final String initialValueTag = "InitialValue";
  
  /**
   * Created lazily by getInstance; the constructor is public as well, and each new instance parses
   * the resource again.
   */
  private static SdMacroRegistry instance = null;
  
  /**
   * @return singleton instance of the registry
   */
  public static SdMacroRegistry getInstance() {
    // The first check skips locking once the instance exists; the second check runs under the
    // class lock, so that two threads that both pass the first check create only one registry.
    if (instance == null) {
      synchronized (SdMacroRegistry.class) {
        if (instance == null) {
          instance = new SdMacroRegistry();
        }
      }
    }
    return instance;
  }
  
  /**
   * Outer key is the macro name and inner key is the argument count, so one name can hold several
   * overloads with different arities.
   */
  private final Map<String, Map<Integer, MacroDefinition>> macrosByNameAndArity;
  /**
   * Definitions in document order, wrapped as unmodifiable; the list is empty when loading failed.
   */
  private List<MacroDefinition> macros;
  
  public SdMacroRegistry() {
    // Exceptions from opening, parsing or validating the macros, including the RuntimeExceptions
    // thrown by parseMacro, all reach the catch below; try-with-resources closes the stream.
    try (InputStream stream = getClass().getClassLoader().getResourceAsStream("com/miremex/codegen/sdmacros.xml")) {
        this.macros = Collections.unmodifiableList(parseMacros(stream)); 
    } catch (Exception ex) {
      // The error is logged and not rethrown, so a broken resource gives an empty registry, and
      // findMacro then returns null for every name.
      Logger.log(ex, "Error loading SD macros");
      this.macros = Collections.emptyList();
    }
    
    macrosByNameAndArity = new HashMap<>(macros.size());
    for (MacroDefinition definition : macros) {
      Map<Integer, MacroDefinition> macroByArity = macrosByNameAndArity.get(definition.getName());
      if (macroByArity == null) {
        macroByArity = new HashMap<>();
        macrosByNameAndArity.put(definition.getName(), macroByArity);
      }
      // Map.put returns the previous value, so a non-null result means two Macro elements share
      // both name and argument count. This check is outside the try, so the exception leaves the
      // constructor and also getInstance.
      if (macroByArity.put(definition.getArgumentCount(), definition) != null) {
        throw new RuntimeException(String.format("Duplicate macro %s with %d arguments", definition.getName(), definition.getArgumentCount()));
      }
    }
  }
  
  /**
   * @return list of macro definitions in registry
   */
  public List<MacroDefinition> getMacros() {
    return macros;
  }
  
  /**
   * Searches registry for {@link MacroDefinition} with specified name and number of arguments.
   * 
   * @param name name of macro
   * @param argCount number of arguments
   * @return macro definition or {@code null}
   */
  public MacroDefinition findMacro(String name, int argCount) {
    // Lookup takes two steps: an unknown name gives null at once, and a known name with no
    // overload for argCount gives null from the inner map.
    Map<Integer, MacroDefinition> macroByArity = macrosByNameAndArity.get(name);
    if (macroByArity == null) {
      return null;
    }
    return macroByArity.get(argCount);
  }
  
  private List<MacroDefinition> parseMacros(InputStream in) {
    // Only direct Macro children of the root element are read; other children of the root are
    // ignored.
    final Document document = XMLParserFactory.newParser().build(in);
    List<Element> macroElements = document.getRootElement().getChildren(macroTag);
    List<MacroDefinition> definitions = new ArrayList<>(macroElements.size());
    for (Element macroEl : macroElements) {
      definitions.add(parseMacro(macroEl));
    }
    return definitions;
  }
  
  private MacroDefinition parseMacro(Element macroEl) {
    // JDOM's getChildText returns null only when no Name child exists, so an empty Name element
    // still passes this check.
    final String name = macroEl.getChildText(nameTag);
    if (name == null) {
      throw new RuntimeException("Macro name is absent");
    }
    List<Element> children = macroEl.getChildren();
    List<String> arguments = new ArrayList<>();
    List<PropertyDescriptor> variables = new ArrayList<>();
    // The patterns cover every argument and variable name of this macro and are built before the
    // loop, so a variable can refer to names that appear later in the XML.
    Pattern[] namePatterns = buildNamePatterns(children);
    for (Element child : children) {
      final String tag = child.getName();
      // Children with any other tag, such as the macro's own Name, match no branch and are
      // skipped.
      if (argumentTag.equals(tag)) {
        String argument = child.getText();
        if (argument == null) {
          throw new RuntimeException(String.format("Text of Input is null for macro %s", name));
        }
        arguments.add(argument); 
      } else if (formulaVariableTag.equals(tag)) {
        String variableName = child.getChildText(nameTag);
        if (variableName == null) {
          throw new RuntimeException(String.format("Name of variable is absent for macro %s", name));
        }
        String expression = child.getChildText(expressionTag);
        if (expression == null) {
          throw new RuntimeException(String.format("Expression of variable %s is absent for macro %s", variableName, name));
        }
        // A formula variable records the names used in its expression.
        variables.add(new ExternalConnectorSpec(variableName, 
            false, 
            false, 
            expression, 
            null, 
            1, 
            null, 
            findMatchedNames(expression, namePatterns), 
            null, 
            null, 
            true));
      } else if (stockVariableTag.equals(tag)) {
        String variableName = child.getChildText(nameTag);
        if (variableName == null) {
          throw new RuntimeException(String.format("Name of variable is absent for macro %s", name));
        }
        String expression = child.getChildText(expressionTag);
        if (expression == null) {
          throw new RuntimeException(String.format("Expression of variable %s is absent for macro %s", variableName, name));
        }
        String initial = child.getChildText(initialValueTag);
        if (initial == null) {
          throw new RuntimeException(String.format("Initial of variable %s is absent for macro %s", variableName, name));
        }
        // A stock variable records the names used in its initial value; names in its expression
        // are not collected.
        variables.add(new ExpressionVariable(variableName, initial, expression, null, 1, null, findMatchedNames(initial, namePatterns), null, true));
      } 
    }
    return new MacroDefinition(name, Collections.unmodifiableList(arguments), Collections.unmodifiableList(variables));
  }
  
  /**
   * Gathers the names in document order, dropping duplicates, then compiles one pattern for each
   * name.
   */
  private Pattern[] buildNamePatterns(List<Element> tokens) {
    Set<String> names = new LinkedHashSet<>();
    for (Element token : tokens) {
      String name = null;
      final String tag = token.getName();
      if (argumentTag.equals(tag)) {
        name = token.getText();
      } else if (formulaVariableTag.equals(tag) || stockVariableTag.equals(tag)) {
        name = token.getChildText(nameTag);
      }
      if (name != null) {
        names.add(name);
      }
    }
    Pattern[] namePatterns = new Pattern[names.size()];
    int ix = 0;
    StringBuilder builder = new StringBuilder();
    for (String name : names) {
      builder.setLength(0);
      // The lookbehind rejects a match preceded by a word character, or by a dot and up to ten
      // whitespace characters, so the rate in obj.rate is not taken for the name rate. Java
      // requires a lookbehind of bounded length, hence {0,10}.
      builder.append("(?<!\\w|\\.\\s{0,10})");
      builder.append(Pattern.quote(name));
      // The lookahead rejects a following word character, or a "(" or "[" after optional
      // whitespace, so rateOf, rate(x) and rate [i] do not count as uses of rate.
      builder.append("(?!\\w|\\s*\\(|\\s*\\[)");
      namePatterns[ix++] = Pattern.compile(builder.toString());
    }
    return namePatterns;
  }
  
  /**
   * Adds each name whose pattern occurs at least once; find stops at the first occurrence because
   * only presence matters. Example: with names a and b, the expression "x.a + b(1)" yields an
   * empty set, since a follows a dot and b is followed by "(".
   */
  private static Set<String> findMatchedNames(String expression, Pattern[] namePatterns) {
    Set<String> matchedNames = new HashSet<>(namePatterns.length);
    for (Pattern pattern : namePatterns) {
      Matcher matcher = pattern.matcher(expression);
      if (matcher.find()) {
        matchedNames.add(matcher.group());
      }
    }
    return matchedNames;
  }
}
