package com.miremex.util;

import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

/**
 * The JDT classes used here may fall outside the plugin's public API, so restriction warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("restriction")
public class CodeParsingUtils {
  /**
   * The class only holds static helpers, so no instances are expected.
   */
  protected CodeParsingUtils() {
    // ignore
  }

  /**
   * what Java version validates code in code figure editors
   */
  public static final String VALIDATION_JAVA_SOURCE_LEVEL = "17"; //$NON-NLS-1$

  /**
   * Kept equal to the source level, because both are passed together to the parser options and to
   * JavaConventions.
   */
  public static final String VALIDATION_JAVA_COMPLIANCE_LEVEL = "17"; //$NON-NLS-1$

  /**
   * VALIDATION_JAVA_SOURCE_LEVEL must be a key here, or the requireNonNull for JLS_LEVEL fails
   * during class initialization.
   */
  private static final Map<String, Integer> JAVA_LEVELS_BY_NAME =
      Map.of("8", AST.JLS8, "11", AST.JLS11, "17", AST.JLS17);

  /**
   * JLS level for Java we validate against (for which we give hints to user).
   */
  public static final int JLS_LEVEL =
      Objects.requireNonNull(JAVA_LEVELS_BY_NAME.get(VALIDATION_JAVA_SOURCE_LEVEL), "Unknown Java").intValue();

  public static ASTParser createASTParser() {
    return ASTParser.newParser(JLS_LEVEL);
  }

  public static ASTNode parseASTForJava(int kind, String javaCode) {
    return parseASTForJava(null, kind, javaCode);
  }

  /**
   * A null parser gets a fresh one. A passed parser has its kind, source and options set again on
   * every call, so earlier values for these do not leak in.
   */
  public static ASTNode parseASTForJava(ASTParser parser, int kind, String javaCode) {
    if (parser == null) {
      parser = createASTParser();
    }

    parser.setKind(kind);
    // A null javaCode throws NullPointerException here.
    parser.setSource(javaCode.toCharArray());

    // Source, target and compliance are pinned to the validation level whatever the workspace
    // defaults are, so accepted syntax matches that Java version.
    Map<String, String> jdtCoreOptions = JavaCore.getOptions();
    jdtCoreOptions.put(JavaCore.COMPILER_SOURCE, VALIDATION_JAVA_SOURCE_LEVEL);
    jdtCoreOptions.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, VALIDATION_JAVA_SOURCE_LEVEL);
    jdtCoreOptions.put(JavaCore.COMPILER_COMPLIANCE, VALIDATION_JAVA_COMPLIANCE_LEVEL);
    parser.setCompilerOptions(jdtCoreOptions);

    return parser.createAST(null);
  }

  public static ASTNode parseJavaCompilationUnit(String javaCode) {
    return parseASTForJava(ASTParser.K_COMPILATION_UNIT, javaCode);
  }

  public static ASTNode parseJavaExpression(String javaCode) {
    return parseASTForJava(ASTParser.K_EXPRESSION, javaCode);
  }

  /**
   * Determines if the specified field is valid or is a key word.
   *
   * @return true if the specified field is a key word.
   */
  public static boolean isForbiddenJavaIdentifier(String sFieldName) {
    // Only ERROR counts as forbidden. A WARNING status, such as a naming-style warning, still
    // returns false.
    IStatus status = JavaConventions.validateFieldName(sFieldName, CodeParsingUtils.VALIDATION_JAVA_SOURCE_LEVEL, CodeParsingUtils.VALIDATION_JAVA_COMPLIANCE_LEVEL);
    return status.getSeverity() == IStatus.ERROR;
  }

  /**
   * @param fieldName
   *          java fieldname
   * @return status for {@link JavaConventions#validateFieldName(String, String, String)}
   */
  public static Status validateJavaFieldName(String fieldName) {
    IStatus status =
        JavaConventions.validateFieldName(fieldName, CodeParsingUtils.VALIDATION_JAVA_SOURCE_LEVEL, CodeParsingUtils.VALIDATION_JAVA_COMPLIANCE_LEVEL);
    // Throws IllegalArgumentException if the status severity is not one of the five single IStatus
    // codes.
    return StatusConverter.fromEclipse(status);
  }

  /**
   *
   * @param packageName
   *          java package name
   * @return status for {@link JavaConventions#validatePackageName(String, String, String)}
   */
  public static Status validateJavaPackageName(String packageName) {
    IStatus status = JavaConventions.validatePackageName(packageName,
        CodeParsingUtils.VALIDATION_JAVA_SOURCE_LEVEL,
        CodeParsingUtils.VALIDATION_JAVA_COMPLIANCE_LEVEL);
    return StatusConverter.fromEclipse(status);
  }

  /**
   * Pattern to find unescaped quotes in string concatenation. Something like <code>"a" +  "b"</code> or <code>"a"+"b"</code>
   */
  private static final Pattern STRING_CONCAT_PATTERN = Pattern.compile("(?<!\\\\)\\\"\\s*\\+\\s*\\\"");   //$NON-NLS-1$

  /**
   * Returns the literal's text, or null if the input is not a string constant or any step fails.
   * For `"a\n" + "b"` the quotes are removed to give `a\n" + "b`, the join is dropped to give
   * `a\nb`, and unescaping yields a, a newline and b.
   */
  public static String tryUnescapeStringLiteral(String str) {
    try {
      Matcher strMatcher = StringUtilities.STRING_CONSTANT_PATTERN.matcher(str);
      if (!strMatcher.matches()) {
        return null;
      }

      // Remove quotes
      str = str.trim();
      // Trimming first makes the substring drop the quote characters and not surrounding
      // whitespace.
      str = str.substring(1, str.length() - 1);

      // Remove concatenations
      Matcher concatMatcher = STRING_CONCAT_PATTERN.matcher(str);
      // The lookbehind skips a quote preceded by a backslash, so an escaped quote followed by + is
      // kept as text.
      str = concatMatcher.replaceAll(""); //$NON-NLS-1$

      // Resolve escape sequences
      return StringEscapeUtils.unescapeJava(str);
    } catch (Exception e) {
      // Malformed escapes and other failures give null, the same as non-literal input.
      return null;
    }
  }

}
