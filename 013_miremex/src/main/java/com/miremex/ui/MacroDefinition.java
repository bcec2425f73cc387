package com.miremex.ui;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Definition of SD macro.
 */
public class MacroDefinition {
  
  private final String name;
  private final List<String> argumentNames;
  private final List<PropertyDescriptor> variables;
  
  private Pattern cachedPattern = null;

  public MacroDefinition(String name, List<String> argumentNames, List<PropertyDescriptor> variables) {
    this.name = name;
    this.argumentNames = argumentNames;
    this.variables = variables;
  }
  
  /**
   * @return name of the macro
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return names of the arguments
   */
  public List<String> getArgumentNames() {
    return argumentNames;
  }
  
  /**
   * @return auxiliary macro variables
   */
  public List<PropertyDescriptor> getVariables() {
    return variables;
  }
  
  /**
   * @return number of arguments in the macro
   */
  public int getArgumentCount() {
    return argumentNames.size();
  }
  
  /**
   * @return pattern that matches macro arguments and variables for substitution into macro code
   */
  public Pattern getPattern() {
    // The pattern is built once and cached, using the same boundaries as the registry's dependency
    // patterns. For example, arguments a and b give
    // (?<!\w|\.\s{0,10})(?:\Qa\E|\Qb\E)(?!\w|\s*\(|\s*\[).
    if (cachedPattern == null) {
      StringBuilder builder = new StringBuilder("(?<!\\w|\\.\\s{0,10})");
      builder.append("(?:");
      for (String argument : argumentNames) {
        builder.append(Pattern.quote(argument)).append('|');
      }
      for (PropertyDescriptor variable : variables) {
        builder.append(Pattern.quote(variable.getName())).append('|');
      }
      // The trailing '|' is trimmed only if a name was added. Otherwise this would cut the ':' of
      // "(?:".
      if (!argumentNames.isEmpty() || !variables.isEmpty()) {
        // remove last '|' char
        builder.setLength(builder.length() - 1);
      }
      builder.append(')');
      builder.append("(?!\\w|\\s*\\(|\\s*\\[)");
      cachedPattern = Pattern.compile(builder.toString());
    }
    return cachedPattern;
  }
}
