/*
 * Supplies the text fragments a Java code generator concatenates into experiment and model
 * classes, plus seven static tables that turn enum constants into small switch case numbers.
 * Fragments that need a line break embed the lineSeparator chosen for the instance, so one
 * instance emits uniformly terminated source; withLineSeparator is how a caller picks that
 * separator for a single instance. Many fragments form chains in which one piece ends
 * mid-statement and the next begins by closing it, so the order of use matters as much as the
 * text. The table methods need no instance: each builds its array on the first call, caches it in
 * a volatile field and returns that same array on later calls.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

// String constants used to build generated source code.
/**
 * Holds the fixed text fragments this generator splices into generated Java source. Most fragments
 * are open-ended, so a caller appends a name or an expression and then the matching closing
 * fragment. Every fragment is a final field computed once at construction, so the separator in use
 * at that moment is the one they all keep. Reassigning lineSeparatorOverride later changes none of
 * them.
 */
// Holds two constant code strings and lazily built tables that map enum ordinals
// to switch case numbers.
public class EnumSwitchMaps extends CodeGeneratorBase {
  /**
   * Must be set before an instance is constructed; changing it afterwards leaves existing
   * instances with the separator they already captured.
   */
  // Line separator to use for the next instance; null means the system default
  protected static String lineSeparatorOverride; // replaces the system line separator when set

  /**
   * Computed once per instance while the object is being built, so it sees lineSeparatorOverride
   * as it was at that moment. This declaration must stay above every field that uses
   * lineSeparator, because instance fields are initialized in textual order.
   */
		// Platform line separator unless an override is set
  public final String lineSeparator = (EnumSwitchMaps.lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : EnumSwitchMaps.lineSeparatorOverride;

  protected final String empty = "";
  /**
   * Same string as lineSeparator. It gives a bare line break with no indent, while most fragments
   * below put lineSeparator first so that whatever follows them starts on a fresh line.
   */
  protected final String lineEnd = lineSeparator;
  protected final String javadocOpen = "/**";
  protected final String javadocLine = " * ";
  protected final String javadocClose = " */ ";
  /**
   * Combined as serialVersionDecl, a number, longTypeSuffix: with 42 the result is "private static
   * final long serialVersionUID = 42L;". The suffix supplies both the L and the semicolon, so the
   * number must come without either.
   */
  protected final String serialVersionDecl = "private static final long serialVersionUID = ";
  protected final String longTypeSuffix = "L;";
  /**
   * angleOpen, comma and angleClose bracket a type-argument list: "Map" + "<" + "String" + ", " +
   * "Color" + ">" gives "Map<String, Color>".
   */
  protected final String angleOpen = "<";
  protected final String comma = ", ";
  protected final String space = " ";
  protected final String angleClose = ">";
  /**
   * The separator comes first, so the caller's text always lands on a new line indented four
   * spaces; with "\r\n" as the separator the fragment is "\r\n    ".
   */
  protected final String indent1 = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  /**
   * shapePrefix, setPrefix, a property name and openParen open a setter on a generated variable
   * named shape, for example "shape.setWidth(". An argument and closeCallLine then finish the
   * call.
   */
  protected final String shapePrefix = "shape.";
  protected final String setPrefix = "set";
  protected final String openParen = "(";
  /**
   * Puts ");" on its own line, so the call still ends correctly when the spliced argument finishes
   * with a // line comment, which would otherwise swallow the parenthesis.
   */
  protected final String closeCallLine = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  /**
   * openBraceIndent through setRangeFooter build a braced block: "{", then "double _min = " +
   * expression + ";", the same for _max, then "setRange( _min, _max );" and "}". The braces keep
   * _min and _max local, so the block can appear several times in one method without
   * duplicate-variable errors.
   */
  protected final String openBraceIndent = new StringBuilder(String.valueOf(lineSeparator)).append("    {").toString();
  protected final String indent2 = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String minDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _min = ").toString();
  protected final String semicolon = ";";
  /**
   * getMinCall and getMaxCall carry their own semicolon, so they replace an expression plus
   * semicolon. The text before them must be empty or a receiver ending in a dot.
   */
  protected final String getMinCall = "getMin();";
  protected final String maxDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _max = ").toString();
  protected final String getMaxCall = "getMax();";
  /**
   * Starts with no separator, so it continues the line the previous fragment left open. After
   * indent2, the setRange call gets six spaces of indent and the closing brace gets four.
   */
  protected final String setRangeFooter = new StringBuilder("setRange( _min, _max );").append(lineSeparator).append("    }").toString();
  /**
   * visibleDeclLine, an expression, semicolonLine and setVisibleBlock yield "boolean _visible =
   * expr", a lone ";" line, "setVisible( _visible );" and an open "if ( _visible ) {". The if
   * stays open until blockEnd or blockEndTab closes it after the guarded statements.
   */
  protected final String visibleDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("    boolean _visible = ").toString();
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String semicolonLine = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String setVisibleBlock = new StringBuilder("setVisible( _visible );").append(lineSeparator).append(" \tif ( _visible ) {").toString();
  /**
   * forLoopStart ends right after "indexPt < " and forLoopHeadTail begins with "getNPoints();".
   * The text between them must therefore be empty or a receiver with a dot: "shape." gives
   * "indexPt < shape.getNPoints(); indexPt++) {".
   */
  protected final String forLoopStart = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String forLoopHeadTail = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  /**
   * Each point setter takes indexPt first and the caller's expression second, so the expression is
   * evaluated once per point. pointDxEnd closes the call on a new line and ends the loop body with
   * "}".
   */
  protected final String setPointDxPrefix = "setPointDx( indexPt, ";
  protected final String pointDxEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("     }").toString();
  protected final String setPointDyPrefix = "setPointDy( indexPt, ";
  protected final String pointDyEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  protected final String setPointDzPrefix = "setPointDz( indexPt, ";
  /**
   * valueDeclBlock opens a block with "double value = ". percentDeclBlock continues with
   * "getValue();" and then "int percent = ", so a receiver with a dot, or nothing, precedes each
   * getter. getPercentCall completes the second declaration and blockEnd closes the scope.
   */
  protected final String valueDeclBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    {").append(lineSeparator).append("      double value = ").toString();
  protected final String percentDeclBlock = new StringBuilder("getValue();").append(lineSeparator).append("      int percent = ").toString();
  protected final String getPercentCall = "getPercent();";
  protected final String blockEnd = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  /**
   * Closes with a space and a tab, the same indent as the " \tif ( _visible ) {" line that
   * setVisibleBlock opens.
   */
  protected final String blockEndTab = new StringBuilder(String.valueOf(lineSeparator)).append(" \t}").toString();
  protected final String assignOp = " = ";
  /**
   * hyperArrayNew + "{ 1, 2, 3 }" + argsClose yields "new HyperArray( new double[] { 1, 2, 3 } )".
   * Neither fragment contains braces, so the initializer must supply its own.
   */
  protected final String hyperArrayNew = "new HyperArray( new double[] ";
  protected final String argsClose = " )";
  /**
   * convertToOpen and closeParenSemi wrap the arguments of a convertTo call on the preceding
   * receiver; closeParenSemi also ends the statement.
   */
  protected final String convertToOpen = ".convertTo( ";
  protected final String closeParenSemi = " );";
  protected final String returnKeyword = "return ";
  protected final String doubleType = "double ";
  protected final String nullStatement = "null;";
  /**
   * lambdaArrow, openBrace, doubleValueDecl, valueAssign, convertToValue, returnValueStmt and
   * closeBraceSemi assemble a block lambda that converts a value before returning it. The sequence
   * is "x -> {", "double _value = ...", "_value = " + receiver + ".convertTo( _value, " + unit + "
   * );" and "return _value;". The final "};" ends both the lambda body and the statement holding
   * it.
   */
  protected final String lambdaArrow = " -> ";
  protected final String openBrace = "{";
  protected final String doubleValueDecl = "double _value = ";
  protected final String valueAssign = "_value = ";
  protected final String convertToValue = ".convertTo( _value, ";
  protected final String returnValueStmt = "return _value;";
  protected final String closeBraceSemi = "};";
  protected final String objectType = "Object";
  /**
   * Indents with tabs where other fragments use spaces. Java ignores the mix, so the choice
   * affects only how the output lines up.
   */
  protected final String indentTabs3 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t").toString();
  protected final String setCallOpen = ".set( ";
  protected final String indent4 = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  /**
   * setUnderscorePrefix and openParenSpace open a call to a generated setter, "set_" + name + "(
   * ". One of the value expressions below usually follows as the argument.
   */
  protected final String setUnderscorePrefix = "set_";
  protected final String openParenSpace = "( ";
  /**
   * parseDoubleExpr and parseIntExpr read a String variable named value. In the generated code
   * Integer.parseInt throws NumberFormatException for text such as "2.5", which Double.parseDouble
   * accepts. intCastExpr instead truncates a number, so 2.9 becomes 2.
   */
  protected final String parseDoubleExpr = "Double.parseDouble(value)";
  protected final String parseIntExpr = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String stringValueOfExpr = "String.valueOf(value)";
  protected final String intCastExpr = "(int) value";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String openBraceSpace = " {";
  protected final String indent5 = new StringBuilder(String.valueOf(lineSeparator)).append("          ").toString();
  /**
   * A type, selfThisPrefix, a field name and getIndexExpr declare a local such as "Node self =
   * this.nodes.get( index )". oneLineEnd then puts ";}" on the next line, ending the statement and
   * the enclosing block together.
   */
  protected final String selfThisPrefix = " self = this.";
  protected final String getIndexExpr = ".get( index )";
  protected final String oneLineEnd = new StringBuilder(String.valueOf(lineSeparator)).append(";}").toString();
  protected final String indentTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  /**
   * Starts a static Color constant whose name gains a leading underscore: with "bg" the text reads
   * "protected static final Color _bg", and the caller adds the assignment.
   */
  protected final String colorFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  protected static final Color _").toString();
  protected final String overrideAnnotation2 = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").toString();
  protected final String publicVoidDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public void ").toString();
  /**
   * Fixes the parameter names _msg_xjal and _sender_xjal. superOnReceiveCall, msgVarSemi,
   * senderVarLine and fireEventCall refer to these exact names, so renaming one means renaming all
   * of them.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  /**
   * The super call is emitted before the two casts, so inherited handling has already run if a
   * cast in the generated method throws ClassCastException.
   */
  protected final String superOnReceiveCall = new StringBuilder(String.valueOf(lineSeparator)).append("    super.onReceive( _msg_xjal, _sender_xjal );").toString();
  protected final String msgAssign = " msg = ";
  protected final String closeParenGap = ") ";
  protected final String msgVarSemi = "_msg_xjal;";
  protected final String senderAssign = " sender = ";
  /**
   * Ends the sender cast and leaves a four-space indent open for the statement that follows, such
   * as a receiver plus fireEventCall.
   */
  protected final String senderVarLine = new StringBuilder("_sender_xjal;").append(lineSeparator).append("    ").toString();
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String methodCloseLine = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).toString();
  /**
   * packageKeyword, a package name and semicolonNewline begin the compilation unit. importBlock
   * adds a blank line and two wildcard imports. publicClassKeyword + name + extendsExperimentOpt +
   * root type + angleBraceOpen gives, for example, "public class Opt extends
   * ExperimentOptimization<Main> {".
   */
  protected final String packageKeyword = "package ";
  protected final String semicolonNewline = new StringBuilder(";").append(lineSeparator).toString();
  protected final String importBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("import com.opttek.optquest.*;").append(lineSeparator).append("import com.miremex.engine.optimization.*;").append(lineSeparator).toString();
  protected final String publicClassKeyword = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
  protected final String extendsExperimentOpt = " extends ExperimentOptimization<";
  protected final String angleBraceOpen = "> {";
  /**
   * Emits a static String[] that starts empty and an instance initializer that hands it to
   * setCommandLineArguments_xjal. mainMethodTemplate assigns args to this static field before
   * creating the experiment, so the initializer already sees the real arguments.
   */
  protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {").append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator).append("  }").toString();
  /**
   * Text after "// " must stay on one line; a line break in it would turn the remainder into live
   * code.
   */
  protected final String lineCommentPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  /**
   * databaseDeclPrefix and databaseNewPrefix start "public Database db = new Database( this, \"" +
   * name. quoteCommaSep, commaQuoteOpen and quoteCommaQuote close and open the quoted arguments,
   * and nullLiteral and nullArgSep put null into argument positions that have no value.
   */
  protected final String databaseDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
  /**
   * Text appended here lands inside a Java string literal. These fragments add no escaping, so any
   * quote or backslash in that text must arrive already escaped.
   */
  protected final String databaseNewPrefix = " = new Database( this, \"";
  protected final String quoteCommaSep = "\", ";
  protected final String quoteChar = "\"";
  protected final String nullLiteral = "null";
  protected final String nullArgSep = ", null, ";
  protected final String commaQuoteOpen = ", \"";
  protected final String quoteCommaQuote = "\", \"";
  /**
   * Declares "public TextFile f = new TextFile( this, \"" and so on. createUrlCallOpen and
   * quoteCloseParen wrap a location as createURL_xjal("...") for the argument that takes a URL.
   */
  protected final String textFileDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public TextFile ").toString();
  protected final String textFileNewPrefix = " = new TextFile( this, \"";
  protected final String createUrlCallOpen = "createURL_xjal(\"";
  protected final String quoteCloseParen = "\")";
  /**
   * Unlike the TextFile form, the owner comes from outerThisQuote: a class name followed by
   * ".this, \"" gives "Main.this, \"". That expression names the enclosing instance even inside a
   * nested or anonymous class.
   */
  protected final String excelFileDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ExcelFile ").toString();
  protected final String excelFileNewPrefix = " = new ExcelFile( ";
  protected final String outerThisQuote = ".this, \"";
  /**
   * The prefix ends at "createElementDescriptors( ", the caller adds the class name, and
   * classLiteralClose adds ".class );". The map is static, so it is built once when the generated
   * class initializes, and elementDescriptorsGetter returns that same map to every instance.
   */
  protected final String elementDescriptorsDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ").toString();
  protected final String classLiteralClose = new StringBuilder(".class );").append(lineSeparator).append("  ").toString();
  protected final String elementDescriptorsGetter = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").append(lineSeparator).append("  public Map<String, IElementDescriptor> getElementDesciptors() {").append(lineSeparator).append("    return elementDesciptors_xjal;").append(lineSeparator).append("  }").toString();
  /**
   * Each modifier carries a trailing space, so they chain in any combination before a type, for
   * example "static final double ".
   */
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  /**
   * Ends a declaration and opens a trailing line comment; the comment text must not contain a line
   * break.
   */
  protected final String semicolonComment = "; // ";
  /**
   * newAssign, a type and emptyCtorCall initialize a field through a no-argument constructor, as
   * in "items = new ArrayList();". Any type arguments must be spliced in with the type.
   */
  protected final String newAssign = " = new ";
  protected final String emptyCtorCall = "();";
  protected final String voidType = "void";
  protected final String paramBlockOpen = " ) { ";
  protected final String closeMethodLine = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  /**
   * doubleArrayFieldDecl + "tf" + argumentsAssign + "tf" + argumentsCall gives "private final
   * static double[] _tf_Arguments_xjal = _tf_Arguments_xjal();", a static field filled by a method
   * of the same name.
   */
  protected final String doubleArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private final static double[] _").toString();
  protected final String argumentsAssign = "_Arguments_xjal = _";
  protected final String argumentsCall = "_Arguments_xjal();";
  /**
   * The method head is followed by comma-separated numbers and arrayMethodTail, giving
   * "_tf_Arguments_xjal() {", "return new double[] { 0, 1, 2 };", "}". Because a static field
   * initializer calls it, the generated method must itself be static.
   */
  protected final String argumentsMethodHead = new StringBuilder("_Arguments_xjal() {").append(lineSeparator).append("    return new double[] { ").toString();
  protected final String arrayMethodTail = new StringBuilder(" };").append(lineSeparator).append("  }").toString();
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCall = "_Values_xjal();";
  protected final String valuesMethodHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new double[] { ").toString();
  protected final String javadocStartBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("  /**").append(lineSeparator).append("   * ").toString();
  protected final String javadocEndBlock = new StringBuilder(String.valueOf(lineSeparator)).append("   */").append(lineSeparator).append("  ").toString();
  /**
   * tableFunctionFinalDecl, a name, tableFunctionNew, the name, argumentsCommaSep, the name and
   * valuesCommaSep give "final TableFunction tf = new TableFunction( _tf_Arguments_xjal,
   * _tf_Values_xjal, ". The name must be spelled the same each time so both references reach the
   * static arrays.
   */
  protected final String tableFunctionFinalDecl = "final TableFunction ";
  protected final String tableFunctionNew = " = new TableFunction( _";
  protected final String argumentsCommaSep = "_Arguments_xjal, _";
  protected final String valuesCommaSep = "_Values_xjal, ";
  protected final String indent7 = new StringBuilder(String.valueOf(lineSeparator)).append("       ").toString();
  protected final String comma2 = ",";
  protected final String tableFunctionType = "TableFunction ";
  /**
   * finalDoubleDecl + "tf" + tableFunctionGetHead + "tf" + tableFunctionGetTail yields "final
   * double tf( double x ) { return tf.get( x ); }". Java allows a method and a field to share a
   * name, so the method wraps the table of the same name.
   */
  protected final String finalDoubleDecl = "final double ";
  protected final String tableFunctionGetHead = "( double x ) { return ";
  protected final String tableFunctionGetTail = ".get( x ); }";
  protected final String indentTabs4 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t\t").toString();
  /**
   * Splices the element type, where doubleArrayFieldDecl hard-codes double: with "long" and "s"
   * the result is "private final static long[] _s_Starts_xjal = _s_Starts_xjal();".
   */
  protected final String privateStaticFinalDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private final static ").toString();
  protected final String arrayFieldSuffix = "[] _";
  protected final String startsAssign = "_Starts_xjal = _";
  protected final String startsCall = "_Starts_xjal();";
  /**
   * Ends right after "return new ", so the caller writes the element type before arrayInitOpen
   * adds "[] { ". That type must equal the field's, since primitive array types do not convert.
   */
  protected final String startsMethodHead = new StringBuilder("_Starts_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String arrayInitOpen = "[] { ";
  protected final String endsAssign = "_Ends_xjal = _";
  protected final String endsCall = "_Ends_xjal();";
  protected final String indentOne = new StringBuilder(String.valueOf(lineSeparator)).append(" ").toString();
  protected final String endsMethodHead = new StringBuilder("_Ends_xjal() {").append(lineSeparator).append("    return new ").toString();
  /**
   * Closes the initializer and the method, then leaves a line indented by three tabs for whatever
   * the caller writes next.
   */
  protected final String endsMethodTail = new StringBuilder(" };").append(lineSeparator).append("  }").append(lineSeparator).append("\t\t\t").toString();
  protected final String indentTabs2 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  /**
   * Same as argumentsMethodHead and valuesMethodHead, but these stop at "return new " and so
   * accept any element type instead of only double.
   */
  protected final String argumentsReturnHead = new StringBuilder("_Arguments_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String valuesReturnHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String doubleNewlineTabs = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("\t\t\t").toString();
  /**
   * Emits an instance initializer such as "{ if (true) throw new RuntimeException("ERROR in model:
   * custom distribution d has undefined options list and/or options"); }". The if (true) is needed
   * because Java rejects an initializer that can never complete normally. The exception is raised
   * whenever the generated class is instantiated.
   */
  protected final String customDistThrowHead = new StringBuilder(String.valueOf(lineSeparator)).append("  {").append(lineSeparator).append("    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ").toString();
  protected final String customDistThrowTail = new StringBuilder(" has undefined options list and/or options\");").append(lineSeparator).append("  }").toString();
  protected final String dot = ".";
  /**
   * Like javadocStartBlock but without the blank line before it; javadocCloseLine ends it without
   * a trailing indent.
   */
  protected final String javadocOpenBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  /**").append(lineSeparator).append("   * ").toString();
  protected final String javadocCloseLine = new StringBuilder(String.valueOf(lineSeparator)).append("   */").toString();
  /**
   * publicPrefix, customDistAbstractOpen, a type, angleSpace, a name and returnGetterHead open a
   * one-line getter such as "public CustomDistributionAbstract<Double> d() { return ".
   * callEndBrace ends it with "); }", so the caller's expression must leave exactly one
   * parenthesis open.
   */
  protected final String publicPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ").toString();
  protected final String startsCommaSep = "_Starts_xjal, _";
  protected final String endsCommaSep = "_Ends_xjal, _";
  protected final String valuesName = "_Values_xjal";
  protected final String customDistAbstractOpen = "CustomDistributionAbstract<";
  protected final String angleSpace = "> ";
  protected final String returnGetterHead = "() { return ";
  protected final String callEndBrace = "); }";
  /**
   * Yields "public static ... d( Random rng ) { return X( rng ); }", a static factory that draws
   * from whatever generator the caller passes in.
   */
  protected final String publicStaticPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public static ").toString();
  protected final String randomFactoryHead = "( Random rng ) { return ";
  protected final String randomFactoryTail = "( rng ); }";
  /**
   * Opens an argument list whose first argument, on its own line, is this. commaUnderscore then
   * introduces each array reference, so ", _" + "d" + startsCallComma gives ", _d_Starts_xjal(),
   * ".
   */
  protected final String thisArgLine = new StringBuilder("(").append(lineSeparator).append("    this, ").toString();
  protected final String commaUnderscore = ", _";
  protected final String startsCallComma = "_Starts_xjal(), ";
  protected final String endsCallName = "_Ends_xjal()";
  protected final String valuesCallFalse = "_Values_xjal(), false, ";
  protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";
  protected final String trueComma = "true, ";
  /**
   * getterBodyHead, a receiver name and getValueCallClose give "() {", "return tbl.getValue();",
   * "}".
   */
  protected final String getterBodyHead = new StringBuilder("() {").append(lineSeparator).append("    return ").toString();
  protected final String getValueCallClose = new StringBuilder(".getValue();").append(lineSeparator).append("  }").toString();
  /**
   * With "( ", a units type and unitsParamHead, this yields "public Double v( Units _units ) {"
   * and a body that returns the receiver's getValue( _units ).
   */
  protected final String publicDoubleDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Double ").toString();
  protected final String unitsParamHead = new StringBuilder(" _units ) {").append(lineSeparator).append("    return ").toString();
  protected final String getValueUnitsCall = new StringBuilder(".getValue( _units );").append(lineSeparator).append("  }").toString();
  /**
   * Each value is meant to be followed by longComma, so a list reads "{ 1L, 3000000000L, };". Java
   * allows the trailing comma before "};", and the L suffix lets values beyond the int range such
   * as 3000000000 be valid literals.
   */
  protected final String longArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static long[] _").toString();
  protected final String startsLongHead = new StringBuilder("_Starts_xjal() {").append(lineSeparator).append("    return new long[] { ").toString();
  protected final String longComma = "L, ";
  protected final String arrayCloseLine = new StringBuilder("};").append(lineSeparator).append("  }").toString();
  protected final String endsLongHead = new StringBuilder("_Ends_xjal() {").append(lineSeparator).append("    return new long[] { ").toString();
  /**
   * Object[] boxes primitive literals automatically, so numbers and strings can share one values
   * array.
   */
  protected final String objectArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Object[] _").toString();
  protected final String valuesObjectHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new Object[] { ").toString();
  protected final String booleanArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static boolean[] _").toString();
  protected final String exceptionsHead = new StringBuilder("_ExceptionsAnnually_xjal() {").append(lineSeparator).append("    return new boolean[] { ").toString();
  protected final String javadocStarLine = new StringBuilder(String.valueOf(lineSeparator)).append("   * ").toString();
  /**
   * dataSetArrayDecl through dataSetLoopEnd2 declare "public DataSet[] _ds_p;" and an initializer
   * block that sizes it with "new DataSet[ n ]". A loop then gives each slot its own DataSet with
   * an anonymous updater.
   */
  protected final String dataSetArrayDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet[] _ds_").toString();
  protected final String dataSetArrayInitHead = new StringBuilder(";").append(lineSeparator).append("  {").append(lineSeparator).append("    _ds_").toString();
  protected final String dataSetArrayNew = " = new DataSet[ ";
  protected final String dataSetLoopHead = new StringBuilder(" ];").append(lineSeparator).append("    for (int _i = 0; _i < _ds_").toString();
  /**
   * "final int _idx = _i;" exists because an anonymous class can capture only effectively final
   * locals, and _i changes every iteration. Each updater therefore keeps its own index; with n = 3
   * the three updaters read elements 0, 1 and 2.
   */
  protected final String dataSetLoopBody = new StringBuilder(".length; _i++) {").append(lineSeparator).append("      final int _idx = _i;").append(lineSeparator).append("      _ds_").toString();
  protected final String dataSetElementNew = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN equals nothing, so the first update always adds a
   * point. Later calls at the same model time return early: two updates at time 5.0 add one point.
   */
  protected final String dataUpdaterAnonBlock = new StringBuilder(", new DataUpdater_xjal() {").append(lineSeparator).append("        double _lastUpdateTime = Double.NaN;").append(lineSeparator).append("        @Override").append(lineSeparator).append("        public void update( BasicDataSet _d ) {").append(lineSeparator).append("          if ( time() == _lastUpdateTime ) { return; }").append(lineSeparator).append("          _d.add( time(), ").toString();
  /**
   * Reaches a member of the enclosing class from inside the updater, where plain this is the
   * updater itself, as in "Main.this.values.getData()[ _idx ]".
   */
  protected final String outerThisDot = ".this.";
  /**
   * Adds element _idx of getData() at the current time and records that time for the duplicate
   * check above.
   */
  protected final String getDataIndexTail = new StringBuilder(".getData()[ _idx ] );").append(lineSeparator).append("          _lastUpdateTime = time();").append(lineSeparator).append("        }").toString();
  protected final String dataSetLoopEnd2 = new StringBuilder(String.valueOf(lineSeparator)).append("      } );").append(lineSeparator).append("    }").append(lineSeparator).append("  }").toString();
  protected final String dataSetFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet _ds_").toString();
  protected final String dataSetNewCall = " = new DataSet( ";
  /**
   * Single-DataSet form of the updater, without the index; dataUpdateEnd and dataUpdaterClose end
   * the add call, the method, the anonymous class and the constructor call.
   */
  protected final String dataUpdaterSimpleBlock = new StringBuilder(", new DataUpdater_xjal() {").append(lineSeparator).append("    double _lastUpdateTime = Double.NaN;").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void update( BasicDataSet _d ) {").append(lineSeparator).append("      if ( time() == _lastUpdateTime ) { return; }").append(lineSeparator).append("      _d.add( time(), ").toString();
  protected final String dataUpdateEnd = new StringBuilder(" );").append(lineSeparator).append("      _lastUpdateTime = time();").append(lineSeparator).append("    }").toString();
  protected final String dataUpdaterClose = new StringBuilder(String.valueOf(lineSeparator)).append("  } );").toString();
  /**
   * Emits a private method returning the caller's expression; datasetUpdateTimeTail puts the
   * semicolon directly after it and closes the method.
   */
  protected final String datasetUpdateTimeHead = new StringBuilder(String.valueOf(lineSeparator)).append("private double _datasetUpdateTime_xjal() {").append(lineSeparator).append("\treturn ").toString();
  protected final String datasetUpdateTimeTail = new StringBuilder(";").append(lineSeparator).append("}").toString();
  protected final String javadocItalicOpen = new StringBuilder(String.valueOf(lineSeparator)).append("  /**").append(lineSeparator).append("   * <i>").toString();
  protected final String javadocItalicClose = new StringBuilder("</i>").append(lineSeparator).append("   */").toString();
  /**
   * privateDoubleFieldPrefix, a name, xValueCallOpen, parameters and paramBlockEnd open "private
   * double _h_XValue( ... ) {". It is followed by either tabReturn with an expression or
   * tabReturnDatasetUpdateTime, which makes x the dataset update time.
   */
  protected final String privateDoubleFieldPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private double _").toString();
  protected final String xValueCallOpen = "_XValue( ";
  protected final String paramBlockEnd = " ) {";
  protected final String tabReturn = new StringBuilder(String.valueOf(lineSeparator)).append("\treturn ").toString();
  protected final String tabReturnDatasetUpdateTime = new StringBuilder(String.valueOf(lineSeparator)).append("\treturn _datasetUpdateTime_xjal();").toString();
  /**
   * Closes the current method and opens an italic Javadoc for the next one in a single fragment.
   */
  protected final String closeAndJavadocStart = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).append("  /**").append(lineSeparator).append("   * <i>").toString();
  protected final String yValueCallOpen = "_YValue( ";
  /**
   * yValueBodyTail again puts the semicolon on its own line after the returned expression, then
   * closes the method.
   */
  protected final String yValueBodyHead = new StringBuilder(" ) {").append(lineSeparator).append("    return ").toString();
  protected final String yValueBodyTail = new StringBuilder(String.valueOf(lineSeparator)).append(";").append(lineSeparator).append("  }").append(lineSeparator).toString();
  protected final String publicDataSetPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet ").toString();
  /**
   * The statistics fragments end at the constructor's open parenthesis; the caller supplies the
   * arguments and the closing text.
   */
  protected final String publicStatsDiscreteDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public StatisticsDiscrete ").toString();
  protected final String statsDiscreteNew = " = new StatisticsDiscrete(";
  protected final String publicStatsContinuousDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public StatisticsContinuous ").toString();
  protected final String statsContinuousNew = " = new StatisticsContinuous(";
  /**
   * This updater tracks the last x it stored rather than the time. The condition after "if ( " is
   * completed by lastUpdateXCheck as " == _lastUpdateX ) { return; }", so after storing x = 5
   * another update with x still 5 returns early.
   */
  protected final String dataUpdaterXAnonHead = new StringBuilder(" new DataUpdater_xjal() {").append(lineSeparator).append("    double _lastUpdateX = Double.NaN;").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void update( ").toString();
  protected final String dataUpdaterXParamHead = new StringBuilder(" _d ) {").append(lineSeparator).append("      if ( ").toString();
  /**
   * The add call reads "_d.add( _q" + valueCallName, optionally followed by timeArg, giving
   * "_d.add( _q_Value(), time() )". lastUpdateXAssign and dataUpdaterXEnd then record the new x.
   */
  protected final String lastUpdateXCheck = new StringBuilder(" == _lastUpdateX ) { return; }").append(lineSeparator).append("      _d.add( _").toString();
  protected final String valueCallName = "_Value()";
  protected final String timeArg = ", time()";
  protected final String lastUpdateXAssign = new StringBuilder(" );").append(lineSeparator).append("      _lastUpdateX = ").toString();
  protected final String dataUpdaterXEnd = new StringBuilder(";").append(lineSeparator).append("    }").toString();
  /**
   * Closes the updater and its constructor call, leaves a blank line and opens the italic Javadoc
   * of the next member.
   */
  protected final String dataUpdaterXCloseJavadoc = new StringBuilder(String.valueOf(lineSeparator)).append("  } );").append(lineSeparator).append("  ").append(lineSeparator).append("  /**").append(lineSeparator).append("   * <i>").toString();
  /**
   * Emits "_q_Value() {", "return expr", ";", "}". The terminator again sits on its own line.
   */
  protected final String valueGetterHead = new StringBuilder("_Value() {").append(lineSeparator).append("    return ").toString();
  protected final String valueGetterTail = new StringBuilder(String.valueOf(lineSeparator)).append(";").append(lineSeparator).append("  }").toString();
  protected final String closeParenSemiPlain = ");";

		/**
		 * One declaration statement initializes the remaining fragments in textual order, each
		 * reading the lineSeparator fixed above: histograms and their updaters, view areas, fonts
		 * and colors, replicated shapes, persistent elements, database-backed tables, window size
		 * and teardown. The getViewAreas pieces emit a method that fills _output only when it is
		 * non-null and returns the caller's count plus super.getViewAreas( _output ); with two
		 * areas that is 2 plus the inherited count. customColorsInit uses a raw new Pair[] because
		 * Java forbids creating arrays of a parameterized type.
		 */
		protected final String
								doubleArrayDecl    				        = lineSeparator + "  protected static double[] _",
								envelopesInit 						    = "_envelopes = new double[] {",
			                    histogram2DDecl        				    = lineSeparator + "  public Histogram2DData ",
								histogram2DCtorCall        			= " = new Histogram2DData( ",
			                    commaSeparator        				    = lineSeparator + ", ",
								envelopesName 						    = "_envelopes",
			                    histogramSmartDecl        			    = lineSeparator + "  public HistogramSmartData ",
								histogramSmartCtorCall        		= " = new HistogramSmartData( ",
			                    histogramSimpleDecl						= lineSeparator + "  public HistogramSimpleData ",
			                    histogramSimpleCtorCall        			= " = new HistogramSimpleData( ",
								updaterHeaderFull            		= ", new DataUpdater_xjal() {" + lineSeparator +
															   	  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
																  "    @Override" + lineSeparator +
                                                				  "    public void update( HistogramData _d ) {" + lineSeparator +
																  "      if ( ",
								updaterConditionEnd			= "_Value() );" + lineSeparator + "      _lastUpdateX = ",
		                        updaterHeaderStart    				    = ", new DataUpdater_xjal() {" + lineSeparator +
													  			  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
																  "    @Override" + lineSeparator +
								                                  "    public void update( ",
								updaterEqualsCheck         			= " == _lastUpdateX ) { return; }" + lineSeparator +
																  "      _d.add( ",
								xValueSuffix         				    = "_XValue()",
                                zeroLiteral							                    = "0",
								yValueSuffix				         	= "_YValue()",
								dataXValueGetter             		=
																   lineSeparator +
																  "    @Override" + lineSeparator +
								                                  "    public double getDataXValue() {" + lineSeparator +
                                                				  "      return ",
                                javadocStart					    = lineSeparator + lineSeparator +
                                                				  "  /**" + lineSeparator +
                                                				  "   * <i>",
								xValueMethodBody				    = "_XValue() {" + lineSeparator +
								                                  "    return ",
								yValueMethodBody				    = "_YValue() {" + lineSeparator +
																  "    return ",
								viewAreaDecl        				    = lineSeparator + "  public ViewArea ",
								viewAreaCtorCall   				    = " = new ViewArea( this, ",
			                    originViewAreaDecl        			    = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[",
								originViewAreaArgs			= "]\", 0, 0, ",
								viewAreaFieldPrefix        			= lineSeparator + "  public ViewArea _",
								viewAreaCtorPrefix			    	= "_VA = new ViewArea( this, \"[",
								viewAreaArgsSuffix		 			= "]\", ",
								getViewAreasHeader					= lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator +
																  "    if ( _output != null ) {",
								outputPutStart  					= lineSeparator + "      _output.put( \"",
								outputPutSeparator			 		= "\", this.",
								getViewAreasReturn		 			= lineSeparator + "    }" + lineSeparator +
																  "    return ",
								getViewAreasSuperCall				= " + super.getViewAreas( _output );" + lineSeparator +
																  "  }",
								fontDeclPrefix        				= lineSeparator + "  protected static final Font _",
								fontFieldSuffix						= "_Font = ",
								fontCtorStart				    	= "new Font(\"",
								colorDeclPrefix        				= lineSeparator + "  protected static final Color ",
						        customColorsDecl     				= lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator +
				                                				  "  protected static final Pair<String, Color>[] _",
								customColorsInit					= "_customColors_xjal = new Pair[] {",
								pairEntryStart						= lineSeparator + "    new Pair<String, Color>( \"",
								pairEntryEnd						= " ),",
								arrayEnd							= lineSeparator + "  };",
								javadocStart2					    = lineSeparator + "  " + lineSeparator +
                                						   		  "  /**" + lineSeparator +
                                                				  "   * <i>",
								dynamicParamsMethodStart		= lineSeparator + "  private void _",
								dynamicParamsCall					= "_SetDynamicParams_xjal( ",
								shapeParam							= " shape",
		                        indexParam							= ", int index",
								methodEnd							= lineSeparator + "  }" + lineSeparator +
																  "  ",
								colorRhsSignature					= "_ColorRightHandSide( int _index",
								switchStart							= " ) {" + lineSeparator +
																  "    switch (_index) {",
								caseStart							= lineSeparator + "    case ",
								caseReturn						= ": return" + lineSeparator +
																  "      ",
								indexOutOfBoundsThrow				= lineSeparator + "    }" + lineSeparator +
																  "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ",
								throwEnd							= ");" + lineSeparator +
																  "  }" + lineSeparator +
																  "  ",
								protectedModifier					= lineSeparator + "  protected ",
								visibleMethodStart					= lineSeparator + "  private boolean _",
								visibleBodyStart					= "_Visible() {" + lineSeparator +
																  "    return ",
								visibleBodyEnd						= lineSeparator + ";" + lineSeparator +
																  "  }" + lineSeparator +
																  "  ",
							    fieldPrefix							= " _",
							    createShapeStaticCall				= "_createShapeWithStaticProperties_xjal( ",
							    agentParam							= "final Agent _a, ",
							    indexParamDecl						= "final int _index ) {",
							    setValueToDefaultCall				= ".setValueToDefault();",
							    returnShapeEnd						= lineSeparator +
																  "    return shape;" +  lineSeparator +
																  "  }",
							    replicationMethodStart				= lineSeparator + "  private int _",
							    replicationBodyStart				= "_Replication() {" + lineSeparator +
																  "    return ",
								protectedTypePrefix				    = lineSeparator + lineSeparator + "  protected ",
                                replicatedShapeGeneric			    = "ReplicatedShape<",
								privateTypePrefix	        		= lineSeparator + lineSeparator + "  private ",
                                overrideMethodPrefix				= "_xjal;" + lineSeparator + lineSeparator +
                                                	                  "  @Override" + lineSeparator +
								                                  "  public ",
	                            arrayTypeSuffix						= "[] ",
								arrayGetterBody						= "() {" + lineSeparator +
																  "    return _",
								arrayGetterEnd						= "_xjal;" + lineSeparator +
																  "  }" + lineSeparator,
		                        gisRegionDecl        				= lineSeparator + "  protected GISMultiRegion ",
	                            gisRegionFieldDecl        		    = ";" + lineSeparator +
											                      "  " + lineSeparator +
											                      "  private GISMultiRegion _",
								gisRegionCtorBody					= "_xjal() {" + lineSeparator +
																  "    return new GISMultiRegion( \"",
								gisRegionCtorEnd					= " );" + lineSeparator +
																  "  }",
								createPersistentElementsStart 		= lineSeparator + "  private void _createPersistentElements",
								xjalMethodSuffix					= "_xjal() {",
								maxSpeedBlockStart					= lineSeparator + "\t{" + lineSeparator +
																  "\t\tdouble _value = ",
								maxSpeedBlockMid					= lineSeparator + "\t\t;" + lineSeparator +
																  "\t\t",
								maxSpeedSetterCall					= ".setMaxSpeed(_value, MPS);" +  lineSeparator +
																  "\t}",
		                        intBlockStart        				= lineSeparator + "\t{" + lineSeparator +
											                      "\t\tint _value = ",
								maxTransportersSetterCall			= ".setMaxNumberOfTransporters(_value);" +  lineSeparator +
																  "\t}",
		                        boolBlockStart       				= lineSeparator + "\t{" + lineSeparator +
										                          "\t\tboolean _value = ",
								bidirectionalSetterCall				= ".setBidirectional(_value);" +  lineSeparator +
																  "\t}" ,
							    setEmbeddedObjectCall				= ".setEmbeddedObject_xjal( ",
								setInvisibleCall					= ".setVisible( false );",
								thisArgCall							= "(this, ",
								anonymousBodyStart					= ") {",
								updateDynamicStart					= lineSeparator +
																  "      @Override" + lineSeparator +
                                								  "      public void updateDynamicProperties() {" + lineSeparator +
                                								  "        setVisible( _",
                                updateDynamicEnd					= "_Visible() );" + lineSeparator +
                                								  "        super.updateDynamicProperties();" + lineSeparator +
                                								  "      }",
								replicatedShapeAssign				= " = new ReplicatedShape<",
								getShapeClassStart					= ">() {" + lineSeparator +
																  "      @Override" + lineSeparator +
																  "      public Class<",
								getShapeClassReturn					= "> getShapeClass() {" +  lineSeparator +
								                                  "        return ",
								getReplicationStart					= ".class;" + lineSeparator +
																  "      }" + lineSeparator +
																  "    " + lineSeparator +
																  "      @Override" + lineSeparator +
								                                  "      public int getReplication() {" + lineSeparator +
                                                				  "        return _",
								getReplicationEnd					= "_Replication();" + lineSeparator +
								                                  "      }",
		                        createShapeOverrideStart			= lineSeparator +
			                                                      "    " + lineSeparator +
			                                                      "      @Override" + lineSeparator +
                                								  "      public ",
                                createShapeSignature				= " createShapeWithStaticProperties_xjal( ",
								intIndexParam						= "int index ) {",
								eVarAssign							= " _e = _",
								agentArgSuffix						= "_a, ",
								indexArg							= "index );",
								setInvisibleEVar					= lineSeparator +
																  "        _e.setVisible( false );",
								returnEEnd							= lineSeparator +
																  "        return _e;" + lineSeparator +
																  "      }",
		                        setShapeDynamicStart				= lineSeparator +
											                      "      " + lineSeparator +
                                                                  "      @Override" + lineSeparator +
                                								  "      public void setShapeDynamicProperties_xjal( ",
                                setShapeDynamicBody         			= " shape, int index ) {" + lineSeparator +
												                  "        _",
												setShapeDynamicEnd          			= "_SetDynamicParams_xjal( shape, index );" + lineSeparator +
								                                  "      }",
							    anonymousClassEnd					= lineSeparator + "    };",
							    stringFieldPrefix					= lineSeparator + "  private String _",
						        inspectionWindowStringMethod			= "_inspectionWindowString_xjal(",
		                        inspectionWindowBody 		                    = " self) {" + lineSeparator +
			      												      "    return String.valueOf(",
                                inspectionWindowEnd  		    = ")" + lineSeparator +
			      												  ";" + lineSeparator +
												                  "  }",
								instantiatePersistentStart 			= lineSeparator +
                                								  "  private void instantiatePersistentElements_xjal() {",
								setSearchBoundsCall					= ".setSearchBounds( ",
								tabIndent							= lineSeparator + "\t",
								thisStringArgStart					= "(this, \"",
								tabbedCallEnd						= ");  \t\t\t",
								tabFieldAssign						= lineSeparator + "\t_",
		                        xjalAssign							= "_xjal = ",
								createPersistentCall				= lineSeparator + "    _createPersistentElements",
								xjalCallEnd							= "_xjal();",
								initializeCallPrefix				= lineSeparator + "\t_initialize_",
								initializeCall						= ".initialize();",
								fieldAssignPrefix					= " = _",
								presentationCtorStart				= lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ",
								presentationCtorArgs				= ".this, true, 0, 0, 0, 0 ",
								presentationInitStart				= lineSeparator + "    presentation.initialize_xjal( false, false ",
								defaultLightComment					= lineSeparator +
                                                				  "      // default light",
								nullFalseTrueArgs					= "( null, false, true )",
		                        backgroundColorCall  		        = lineSeparator +
                                				                  "    presentation.getConfiguration3D().setBackgroundColor( ",
		                        gridColorCall        		                = lineSeparator +
                                				                  "    presentation.getConfiguration3D().setGridColor( ",
								setCameraCall						= ".setCamera( ",
		                        camera3DCtor  			            = "new Camera3D( ",
		                        camera3DArgs       			                = ", 300, ",
                                camera3DTail       			                = " ), false",
								overrideAnnotation			        = lineSeparator +
																  lineSeparator + "  @Override",
								getCameras3DHeader            		= lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator +
							                              		  "    if ( _output != null ) {",
							    getCameras3DSuper       			= " + super.getCameras3D( _output );" + lineSeparator +
								                                  "  }",
                                presentationIconFields				= lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator +
                                								  "  protected ShapeModelElementsGroup icon; ",
                                presentationGetter					= lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator +
											                      "    return presentation;" + lineSeparator +
												                  "  }" + lineSeparator + lineSeparator +
                                								  "  @Override",
								modelElementsGetter        			= lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator +
											                      "    return icon;" + lineSeparator +
												                  "  }",
								initializerBlockStart				= lineSeparator + lineSeparator + "  {",
								nullCheckIf							= lineSeparator + "\tif (",
		                        nullCheckBlockStart      	        = " == null) {" + lineSeparator +
                                				              "\t\t",
								tableBuilderAssign					= " = new TableElementDatabaseBuilder(this).setSqlQuery(",
								buildTableFunctionCall				= ").buildTableFunction( " + lineSeparator +
																  "    \t\t",
								tableFunctionArgs					= "," + lineSeparator +
																  "    \t\t",
								tableFunctionEnd					= " );" + lineSeparator +
																  "    }",
		                        isInitializedIf						= ".isInitialized()) {" + lineSeparator +
								                                  "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(",
								fillScheduleCall					= ").fillSchedule(" + lineSeparator +
																  "\t\t  ",
								fillScheduleArg						= "," + lineSeparator +
																  "\t\t  ",
								classArg							= ".class," + lineSeparator +
																  "\t\t  ",
								lArg								= "L," + lineSeparator +
																  "\t\t  ",
								fillScheduleEnd						= "L" + lineSeparator +
																  "\t\t  );" + lineSeparator +
																  "    }",
								nullCheckSuffix						= " == null) {",
								closeParen							= ")",
								buildCustomDistributionOptions		= ".buildCustomDistributionOfOptions(",
								classEnd							= ".class);",
								buildCustomDistributionCall			= ".buildCustomDistribution(" + lineSeparator +
																  "\t\t  \"",
								customDistributionEnd				= "\"" + lineSeparator +
																  "\t\t);",
								getWindowWidthStart					= lineSeparator + lineSeparator + "  @Override" + lineSeparator +
															  	  "  public int getWindowWidth() {" + lineSeparator +
																  "    return ",
								getWindowHeightStart				= ";" + lineSeparator +
																  "  }" + lineSeparator +
																  lineSeparator + "  @Override" + lineSeparator +
																  "  public int getWindowHeight() {" + lineSeparator +
																  "    return ",
								overrideTail						= ";" + lineSeparator +
																  "  }" + lineSeparator +
																  "  " + lineSeparator +
																  "  @Override",
			   					onDestroyStart						= lineSeparator + "  public void onDestroy_xjal() {",
								commentStart						= lineSeparator + "    // ",
								destroyCall							= ".destroy();",
							    closeCall							= ".close();",
								writeFileCall						= ".writeFile();",
			                    dataSetLoopStart        			= lineSeparator + "    for ( DataSet _d : _ds_",
			                    dataSetLoopEnd        		        = " ) {" + lineSeparator +
                                				                  "  \t  _d.destroyUpdater_xjal();" + lineSeparator +
                                              					  "    }",
			   					dsFieldStart        				= lineSeparator + "    _ds_",
			           			destroyUpdaterCall					= ".destroyUpdater_xjal();",
			                    chart2DLoopStart       			= lineSeparator + "  for (Chart2D ",
			                    loopColon        					= " : ",
		                        pIdxLoopStart        		        = lineSeparator +
                                				                  "  \tfor (int _pIdx = 0; _pIdx < ",
		                        pIdxLoopMid          		        = ".getCount(); _pIdx++) {" + lineSeparator +
								                                  "  \t\tDataSet _ds = ",
	                            pIdxLoopBody         		        = ".get(_pIdx);" + lineSeparator +
											                      "  \t\t_ds.destroyUpdater_xjal();" + lineSeparator +
											                      "  \t\tString _t = ",
		                        titleBlock           		        = ".getTitle(_pIdx);" + lineSeparator +
										                          "  \t\tif (_t.isEmpty()) {" + lineSeparator +
										                          "  \t\t\t_t = \"Value_\" + _pIdx;" + lineSeparator + "  \t\t}" + lineSeparator +
											                      "  \t\tlogToDB( _ds, \"",
								logTitleEnd        	 				= " : \" + _t );" + lineSeparator +
											                      "  \t}",
								logToDbStart        			    = lineSeparator + "    logToDB( ",
								closeQuoteEnd        		= "\" );";
  private static volatile int[] cachedIndexes1;

  private static volatile int[] cachedIndexes2;

  private static volatile int[] cachedIndexes3;

  private static volatile int[] cachedIndexes4;

  private static volatile int[] cachedIndexes5;

  private static volatile int[] cachedIndexes6;

  private static volatile int[] cachedIndexes7;

  /**
   * Finishes an onDestroy_xjal body that onDestroyStart opened, making the super call the last
   * statement in the emitted method.
   */
  protected final String onDestroyTemplate = this.lineSeparator
      + "    super.onDestroy_xjal();" + this.lineSeparator + "  }" + this.lineSeparator;

  /**
   * Opens main and stores args in COMMAND_LINE_ARGUMENTS_xjal before anything else. The
   * experiment's initializer reads that static field, so the order matters; the call to
   * prepareBeforeExperimentStart_xjal stays open for a class name.
   */
  protected final String mainMethodTemplate = this.lineSeparator
      + "  public static void main(String[] args) {" + this.lineSeparator + "    "
      + this.lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + this.lineSeparator
      + "    prepareBeforeExperimentStart_xjal( ";

  /**
   * classEndTemplate finishes "prepareBeforeExperimentStart_xjal( Opt.class );".
   * newInstanceTemplate and setCommandLineArgsTemplate then give "Opt ex = new Opt();" and pass
   * args to the instance as well.
   */
  protected final String classEndTemplate = ".class );";

  protected final String newInstanceTemplate = " ex = new ";

  protected final String setCommandLineArgsTemplate = "();" + this.lineSeparator
      + "    ex.setCommandLineArguments_xjal( args );";

  /**
   * Wraps the experiment in an ExperimentHost, calls ex.setup( host ), then host.launch(), and
   * closes main.
   */
  protected final String launchTemplate = " " + this.lineSeparator + this.lineSeparator
      + "    IExperimentHost host = new ExperimentHost( ex );" + this.lineSeparator + "    "
      + this.lineSeparator + "    ex.setup( host );" + this.lineSeparator + "    "
      + this.lineSeparator + "    host.launch();" + this.lineSeparator + "  }";

  /**
   * Serialization hook that starts with in.defaultReadObject(), which reads the non-transient
   * fields before any custom restoring. The method is left open for statements that rebuild other
   * state.
   */
  protected final String readObjectTemplate = this.lineSeparator
      + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"
      + this.lineSeparator + "    in.defaultReadObject();";

  /**
   * Opens initDefaultRandomNumberGenerator. setDefaultRandomTemplate installs an unseeded
   * java.util.Random; setSeedTemplate instead reseeds the engine's current generator with the
   * value the caller appends.
   */
  protected final String initRandomGeneratorTemplate = this.lineSeparator
      + "  public void initDefaultRandomNumberGenerator(Engine _e) {";

  protected final String setDefaultRandomTemplate = this.lineSeparator
      + "    _e.setDefaultRandomGenerator( new java.util.Random() );";

  protected final String setSeedTemplate = this.lineSeparator
      + "    _e.getDefaultRandomGenerator().setSeed( ";

  /**
   * Declares "java.util.Random _g = " + the caller's expression. setRandomGeneratorTemplate puts
   * the semicolon on the next line and installs _g as the engine's generator.
   */
  protected final String randomVariableDeclTemplate = this.lineSeparator
      + "\tjava.util.Random _g = ";

  protected final String setRandomGeneratorTemplate = this.lineSeparator + ";\t"
      + this.lineSeparator + "    _e.setDefaultRandomGenerator( _g );";

  /**
   * Completes a no-argument constructor that calls super( false ); the caller writes the class
   * name before it.
   */
  protected final String constructorSuperTemplate = "() {" + this.lineSeparator
      + "    super( false );" + this.lineSeparator + "  }" + this.lineSeparator;

  /**
   * Opens getOptimizationEngineType and its return. returnEndTemplate closes any such one-line
   * return method.
   */
  protected final String optimizationEngineTypeTemplate = this.lineSeparator
      + "  public OptimizationEngine getOptimizationEngineType() {" + this.lineSeparator
      + "    return ";

  protected final String returnEndTemplate = ";" + this.lineSeparator + "  }"
      + this.lineSeparator;

  /**
   * Each variable field pairs a declaration with a factory call: continuousVariableFieldTemplate +
   * "x" + createContinuousVariableTemplate gives "public IContinuousVariable _oqvar_x =
   * createContinuousVariable_xjal();". Names must match the _oqvar_ references used later in
   * getCurrentParamTemplate and the parameter-variable calls.
   */
  protected final String continuousVariableFieldTemplate = this.lineSeparator
      + "  public IContinuousVariable _oqvar_";

  protected final String createContinuousVariableTemplate = " = createContinuousVariable_xjal();";

  protected final String discreteVariableFieldTemplate = this.lineSeparator
      + "  public IDiscreteVariable _oqvar_";

  protected final String createDiscreteVariableTemplate = " = createDicsreteVariable_xjal();";

  protected final String binaryVariableFieldTemplate = this.lineSeparator
      + "  public IBinaryVariable _oqvar_";

  protected final String createBinaryVariableTemplate = " = createBinaryVariable_xjal();";

  /**
   * Constraint fields are "_constraint" or "_requirement" plus a suffix. The same suffix has to be
   * used later in setConstraintTemplate, addConstraintTemplate, setRequirementTemplate and
   * setRequirementValueTemplate.
   */
  protected final String postConstraintFieldTemplate = this.lineSeparator + "  IPostConstraint _requirement";

  protected final String createPostConstraintTemplate = " = createPostConstraint_xjal();";

  protected final String preConstraintFieldTemplate = this.lineSeparator
      + "  IPreConstraint _constraint";

  protected final String createPreConstraintTemplate = " = createPreConstraint_xjal();";

  protected final String overrideAnnotationTemplate = this.lineSeparator
      + "   */" + this.lineSeparator + "  @Override";

  protected final String setupEngineTemplate = this.lineSeparator
      + "  public void setupEngine(Engine engine) {";

  /**
   * The engine setters form a chain in which each template begins with " );" to close the previous
   * call. setAtolTemplate + "1.0E-5" + setRtolTemplate gives "engine.setATOL( 1.0E-5 );" followed
   * by an open "engine.setRTOL( ". They must therefore be emitted in this order.
   */
  protected final String setAtolTemplate = this.lineSeparator
      + "    engine.setATOL( ";

  protected final String setRtolTemplate = " );" + this.lineSeparator
      + "    engine.setRTOL( ";

  protected final String setTtolTemplate = " );" + this.lineSeparator
      + "    engine.setTTOL( ";

  protected final String setHtolTemplate = " );" + this.lineSeparator
      + "    engine.setHTOL( ";

  protected final String setSolverOdeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverODE( ";

  protected final String setSolverNaeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverNAE( ";

  protected final String setSolverDaeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverDAE( ";

  /**
   * Opens the inspection theme call without a space after the parenthesis.
   */
  protected final String setInspectionColorThemeTemplate = " );" + this.lineSeparator
      + "    engine.setInspectionWindowColorTheme(";

  /**
   * Begins with a line break and closes nothing, so whatever precedes it must already be a
   * complete statement; setSimultaneousEventsTemplate closes this call.
   */
  protected final String setVMethodsTemplate = this.lineSeparator
      + "    engine.setVMethods( ";

  protected final String setSimultaneousEventsTemplate = " );" + this.lineSeparator
      + "    engine.setSimultaneousEventsSelectionMode( ";

  /**
   * Also leaves a blank line before setStartTime, which separates the time settings from the
   * solver settings.
   */
  protected final String setStartTimeTemplate = " );" + this.lineSeparator
      + this.lineSeparator + "    engine.setStartTime( ";

  protected final String setTimeUnitTemplate = " );" + this.lineSeparator
      + "    engine.setTimeUnit( ";

  protected final String setStartDateTemplate = " );" + this.lineSeparator
      + "    engine.setStartDate( ";

  /**
   * The stop-date and stop-time templates begin with a line break, not " );". The statement before
   * either one must therefore already be closed, and the caller closes these calls too.
   */
  protected final String setStopDateTemplate = this.lineSeparator
      + "    engine.setStopDate( ";

  protected final String setStopTimeTemplate = this.lineSeparator
      + "    engine.setStopTime( ";

  /**
   * Closes setupEngine and opens a Javadoc whose first line follows; overrideAnnotationTemplate
   * can end that Javadoc.
   */
  protected final String endSetupEngineDocTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + this.lineSeparator + "  /**" + this.lineSeparator
      + "   * ";

  protected final String setupMethodTemplate = this.lineSeparator
      + "  public void setup( IExperimentHost _e ) {";

  /**
   * setNameTemplate and endSetNameTemplate put a name inside a string literal: "setName( \"Opt\"
   * );". Quotes in the name need escaping beforehand.
   */
  protected final String setNameTemplate = this.lineSeparator
      + "    setName( \"";

  protected final String endSetNameTemplate = "\" );" + this.lineSeparator;

  protected final String getConnectionTemplate = ".getConnection();";

  protected final String readFileTemplate = ".readFile();";

  /**
   * iconGroupTemplate, a class name, iconElementPropertyTemplate, an element name and
   * iconDescriptorTemplate yield "icon = new ShapeModelElementsGroup( Main.this,
   * getElementProperty( \"main.icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ". The
   * argument list stays open for further arguments.
   */
  protected final String iconGroupTemplate = this.lineSeparator
      + "    icon = new ShapeModelElementsGroup( ";

  protected final String iconElementPropertyTemplate = ".this, getElementProperty( \"";

  protected final String iconDescriptorTemplate = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";

  /**
   * Opens an addAll call whose items the caller lists, often each one built with
   * newKeywordTemplate; closeParenTemplate ends it on its own line.
   */
  protected final String addAllTemplate = this.lineSeparator
      + "    addAll( ";

  protected final String newKeywordTemplate = "new ";

  protected final String closeParenTemplate = this.lineSeparator
      + "    );";

  /**
   * The host settings chain the same way as the engine ones: each later template begins with " );"
   * to close the previous call.
   */
  protected final String setZoomTemplate = this.lineSeparator
      + "    _e.setZoomAndPanningEnabled( ";

  protected final String setDeveloperPanelTemplate = " );" + this.lineSeparator
      + "    _e.setDeveloperPanelEnabled( ";

  protected final String setDeveloperPanelVisibleTemplate = " );" + this.lineSeparator
      + "    _e.setDeveloperPanelVisibleOnStart( ";

  protected final String setLoadRootFromSnapshotTemplate = this.lineSeparator
      + "    setLoadRootFromSnapshot( \"";

  /**
   * Closes the current method, leaves an indented blank line and starts a line comment; the
   * comment text must fit on one line.
   */
  protected final String commentTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "  " + this.lineSeparator + "  // ";

  protected final String overrideMethodTemplate = this.lineSeparator
      + "  " + this.lineSeparator + "  @Override";

  /**
   * After overrideMethodTemplate and a type, this gives "Main createRoot( Engine engine ) {".
   * returnNewTemplate, the type and rootConstructorArgsTemplate then return "new Main( engine,
   * null, null )".
   */
  protected final String createRootSignatureTemplate = " createRoot( Engine engine ) {";

  protected final String returnNewTemplate = this.lineSeparator
      + "    return new ";

  protected final String rootConstructorArgsTemplate = "( engine, null, null )";

  /**
   * Opens an overriding method inside an anonymous class body. anonymousBodyTemplate ends its
   * parameter list, and rootPrefixTemplate, a name and rootSuffixTemplate start a call such as
   * "root_Opt_xjal( this" that anonymousEndTemplate closes.
   */
  protected final String anonymousOverrideTemplate = this.lineSeparator
      + "      @Override" + this.lineSeparator + "      public ";

  protected final String anonymousBodyTemplate = " ) {" + this.lineSeparator
      + "        ";

  protected final String rootPrefixTemplate = "root_";

  protected final String rootSuffixTemplate = "_xjal( this";

  protected final String anonymousEndTemplate = " );" + this.lineSeparator
      + "      }";

  /**
   * Emits "throw new RuntimeException(\"message\");". The message sits inside a string literal and
   * must arrive escaped.
   */
  protected final String throwTemplate = this.lineSeparator
      + "\tthrow new RuntimeException(\"";

  protected final String throwEndTemplate = "\");";

  protected final String endMethodOverrideTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "  " + this.lineSeparator + "  @Override";

  /**
   * Opens "public void setupRootParameters( final Main ", then a parameter name, then ", boolean
   * callOnChangeActions ) {" and a local "final Main root = ". compatibilityCommentTemplate can
   * end that line with a comment.
   */
  protected final String setupRootParametersTemplate = this.lineSeparator
      + "  public void setupRootParameters( final ";

  protected final String setupRootParamsBodyTemplate = ", boolean callOnChangeActions ) {"
      + this.lineSeparator + "    final ";

  protected final String rootAssignTemplate = " root = ";

  protected final String compatibilityCommentTemplate = "; // for compatibility";

  protected final String fieldPrefixTemplate = "._";

  protected final String defaultValueSuffixTemplate = "_DefaultValue_xjal();";

  /**
   * Each parameter gets two branches: the setter built with setterPrefixTemplate when
   * callOnChangeActions is true, and the alternative written after elseTemplate otherwise.
   * elseEndTemplate closes the pair.
   */
  protected final String callOnChangeIfTemplate = this.lineSeparator
      + "    if (callOnChangeActions) {";

  protected final String setterPrefixTemplate = ".set_";

  protected final String elseTemplate = " );" + this.lineSeparator
      + "    } else {";

  /**
   * Reads an optimizer variable by its field name: "getCurrentParam( _oqvar_x".
   * ifCallOnChangeTemplate closes that call and opens the flag test, and elseXjalTemplate closes a
   * call ending in "_xjal" before the else branch.
   */
  protected final String getCurrentParamTemplate = "getCurrentParam( _oqvar_";

  protected final String ifCallOnChangeTemplate = " );" + this.lineSeparator
      + "    if (callOnChangeActions) {";

  protected final String elseXjalTemplate = "_xjal );" + this.lineSeparator
      + "    } else {";

  protected final String elseEndTemplate = "_xjal;" + this.lineSeparator
      + "    }";

  /**
   * Declares an evaluator bound to this experiment. The evaluateConstraints method that
   * evaluateConstraintsTemplate emits only forwards both lists to it.
   */
  protected final String evaluatorFieldTemplate = this.lineSeparator
      + "  private final ConstraintEvaluator evaluator_xjal = new ConstraintEvaluator(this);";

  protected final String evaluateConstraintsTemplate = this.lineSeparator
      + "  public void evaluateConstraints(List<? extends IPreConstraint> constraints, List<? extends IVariable> variables) {"
      + this.lineSeparator
      + "  \tevaluator_xjal.evaluate(constraints, variables);"
      + this.lineSeparator + "  }" + this.lineSeparator;

  /**
   * Emits a nested static class that keeps the experiment it was given and opens evaluate with a
   * scratch IVariable local that the lookups below reuse.
   */
  protected final String constraintEvaluatorClassTemplate = this.lineSeparator
      + "  private static class ConstraintEvaluator {" + this.lineSeparator
      + "  \tprivate ExperimentOptimization experiment;" + this.lineSeparator
      + "  \tConstraintEvaluator(ExperimentOptimization experiment) {" + this.lineSeparator
      + "  \t\tthis.experiment = experiment;" + this.lineSeparator + "  \t}"
      + this.lineSeparator + this.lineSeparator
      + "  \tvoid evaluate(List<? extends IPreConstraint> constraints, List<? extends IVariable> variables) {"
      + this.lineSeparator + "\t\tIVariable _vr_xjal;";

  /**
   * Finds a variable by exact name with String.equals. If none matches, orElseThrow throws a plain
   * RuntimeException, so a name that differs on one side fails only when evaluate runs.
   */
  protected final String findVariableTemplate = this.lineSeparator
      + "\t_vr_xjal = variables.stream().filter(v -> v.getName().equals(\"";

  protected final String findFirstTemplate = "\")).findFirst().orElseThrow(RuntimeException::new);"
      + this.lineSeparator + "\t";

  protected final String castTemplate = " = (";

  /**
   * With castTemplate it gives "x = (double) experiment.getCurrentParam(_vr_xjal);", so the cast
   * type must match the variable's kind or the generated code throws ClassCastException.
   */
  protected final String getCurrentParamCastTemplate = ") experiment.getCurrentParam(_vr_xjal);"
      + this.lineSeparator + "\t\t\t";

  protected final String endStatementTemplate = ";" + this.lineSeparator + "\t\t\t";

  /**
   * Each pre-constraint is read by position with constraints.get(i) and paired with its computed
   * value. The index must follow the list's order, and one at or beyond its size throws
   * IndexOutOfBoundsException.
   */
  protected final String preConstraintValueDeclTemplate = this.lineSeparator
      + "  \t\tIPreConstraint _value;";

  protected final String constraintsGetTemplate = this.lineSeparator
      + "  \t_value = constraints.get(";

  protected final String setCurrentPreConstraintTemplate = ");" + this.lineSeparator
      + "  \texperiment.setCurrentPreConstraintValue_xjal(_value, ";

  protected final String endCallTemplate = this.lineSeparator + "\t\t);"
      + this.lineSeparator + "  \t\t";

  protected final String evaluatorEndTemplate = this.lineSeparator
      + "\t}" + this.lineSeparator + "  }";

  protected final String optquestCommentTemplate = "//if not optquest" + this.lineSeparator;

  /**
   * Opens a private hook taking the root as "Main root". rootFieldAccessTemplate copies root
   * members into experiment fields, as in "x = root.x".
   */
  protected final String onBeforeRunTemplate = this.lineSeparator
      + "  private void onBeforeSimulationRun_xjal( ";

  protected final String rootParamCloseTemplate = " root ) {";

  protected final String rootFieldAccessTemplate = " = root.";

  protected final String onAfterRunTemplate = this.lineSeparator
      + "  private void onAfterSimulationRun_xjal( ";

  /**
   * A single _tmp_req local is reused for each requirement. Every value is passed to
   * setCurrentRequirementValue_xjal( _requirement2, _tmp_req ) before the next assignment
   * overwrites it, and the semicolon again sits on its own line.
   */
  protected final String declareTmpReqTemplate = this.lineSeparator
      + "    double _tmp_req;";

  protected final String assignTmpReqTemplate = this.lineSeparator
      + "    _tmp_req = ";

  protected final String setRequirementValueTemplate = this.lineSeparator
      + ";" + this.lineSeparator + "    setCurrentRequirementValue_xjal( _requirement";

  protected final String endSetRequirementTemplate = ", _tmp_req );";

  protected final String commentLineTemplate = this.lineSeparator
      + this.lineSeparator + "    // ";

  /**
   * Passes the objective expression; endObjectiveTemplate puts ");" on the next line, so a
   * trailing comment in the expression stays harmless.
   */
  protected final String setObjectiveValueTemplate = this.lineSeparator
      + "    setCurrentObjectiveValue( ";

  protected final String endObjectiveTemplate = this.lineSeparator
      + ");" + this.lineSeparator + "    ";

  /**
   * Builds a stop test: ifStartTemplate, then for each condition conditionOpenTemplate, the
   * expression and conditionCloseTemplate, joined by orTemplate, then stopOptimizationTemplate.
   * Two conditions give "if ( ( a ) || ( b ) ) { stopOptimization(); }". The parentheses keep each
   * condition's own operators from mixing with the ||.
   */
  protected final String ifStartTemplate = this.lineSeparator
      + "    if (";

  protected final String orTemplate = " ||";

  protected final String conditionOpenTemplate = this.lineSeparator
      + "      ( ";

  protected final String conditionCloseTemplate = this.lineSeparator
      + "      )";

  protected final String stopOptimizationTemplate = " ) {" + this.lineSeparator
      + "      stopOptimization();" + this.lineSeparator + "    }";

  /**
   * Wraps a boolean expression as a statement in its own block; blockEndTemplate ends it with a
   * lone ";" line and "}".
   */
  protected final String blockBooleanTemplate = this.lineSeparator
      + "    {" + this.lineSeparator + "      boolean _t = ";

  protected final String blockEndTemplate = this.lineSeparator + "      ;"
      + this.lineSeparator + "    }";

  /**
   * Closes the current method and adds an instance initializer that registers an anonymous
   * ExperimentExecutionListener, whose onBeforeSimulationRun is opened here.
   */
  protected final String listenerTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + this.lineSeparator + "  {" + this.lineSeparator
      + "    addExecutionListener(new ExperimentExecutionListener() {"
      + this.lineSeparator + "      private static final long serialVersionUID = 1L;"
      + this.lineSeparator + "      " + this.lineSeparator
      + "      @Override" + this.lineSeparator
      + "      public void onBeforeSimulationRun(Agent root) {";

  /**
   * The listener receives an Agent, so the call casts it:
   * "Main.this.onBeforeSimulationRun_xjal((Main) root);". A root of another class would throw
   * ClassCastException.
   */
  protected final String onBeforeCallTemplate = ".this.onBeforeSimulationRun_xjal((";

  protected final String onBeforeEndTemplate = ") root);" + this.lineSeparator
      + "      }" + this.lineSeparator + "      " + this.lineSeparator
      + "      @Override" + this.lineSeparator
      + "      public void onAfterSimulationRun(Agent root) {";

  protected final String onAfterCallTemplate = ".this.onAfterSimulationRun_xjal((";

  protected final String listenerEndTemplate = ") root);" + this.lineSeparator
      + "      }" + this.lineSeparator + "    });" + this.lineSeparator + "  }"
      + this.lineSeparator + "  ";

  protected final String rootVarPrefixTemplate = " root_";

  protected final String rootVarSuffixTemplate = "_xjal( final ";

  protected final String onAfterIterationTemplate = this.lineSeparator
      + "  public void onAfterIteration() {";

  // Loop that calls updateData() on every element of a list
  protected final String loopHeaderTemplate = this.lineSeparator
      + "\t\tfor (int _index = 0, _cnt = ";

  /**
   * The loop copies size() into _cnt once, so elements added during the loop are not visited. A
   * list of 3 gives indexes 0, 1 and 2 even if updateData adds a fourth element.
   */
  protected final String loopSizeTemplate = ".size(); _index < _cnt; _index++) {";

  /**
   * Calls updateData on element _index; updateDataTemplate and updateCallTemplate do the same for
   * a single object.
   */
  protected final String loopBodyTemplate = ".get(_index).updateData(); " + this.lineSeparator
      + "      }";

  protected final String updateDataTemplate = ".updateData();";

  protected final String updateCallTemplate = ".update();";

  /**
   * Opens onAfterExperiment with an indented line comment already started.
   */
  protected final String onAfterExperimentTemplate = this.lineSeparator
      + "  public void onAfterExperiment() {" + this.lineSeparator + "    // ";

  protected final String resetTemplate = this.lineSeparator
      + "  public void reset() {";

  protected final String setLogBufferTemplate = this.lineSeparator
      + "\tsetLogBufferLength( ";

  /**
   * Two alternative one-line statements; a generated class uses one of them to set the
   * optimization direction.
   */
  protected final String setObjectiveMinimizeTemplate = this.lineSeparator
      + "    setObjectiveMinimize();";

  protected final String setObjectiveMaximizeTemplate = this.lineSeparator
      + "    setObjectiveMaximize();";

  protected final String commentIndentTemplate = this.lineSeparator
      + this.lineSeparator + "      // ";

  /**
   * setMaxIterationsTemplate and setAutoStopTemplate leave their calls open for a value.
   */
  protected final String setMaxIterationsTemplate = this.lineSeparator
      + "    setMaximumIterations( ";

  protected final String setAutoStopTemplate = this.lineSeparator
      + "    setAutoStop( ";

  protected final String setUserStopTemplate = this.lineSeparator
      + "    setUserControlledStop( true );";

  protected final String doubleValueDeclTemplate = this.lineSeparator
      + "    double _value;";

  protected final String errorTemplate = this.lineSeparator
      + "    error( \"";

  protected final String errorTabTemplate = this.lineSeparator
      + "\terror( \"";

  /**
   * Opens "setParameterVariable(_oqvar_" + name; quoteCommaTemplate separates quoted arguments
   * with no spaces.
   */
  protected final String setParameterVariableTemplate = this.lineSeparator
      + "\tsetParameterVariable(_oqvar_";

  protected final String quoteCommaTemplate = "\",\"";

  protected final String addParameterVariableTemplate = this.lineSeparator
      + "    addParameterVariable( _oqvar_";

  /**
   * With commaCastTemplate this gives "setParameterSuggestedValue( _oqvar_x, (double) ", so the
   * suggested value is cast to the variable's type; addSuggestedSolutionTemplate records the set.
   */
  protected final String setParameterSuggestedTemplate = this.lineSeparator
      + "    setParameterSuggestedValue( _oqvar_";

  protected final String commaCastTemplate = ", (";

  protected final String addSuggestedSolutionTemplate = this.lineSeparator
      + "    addSuggestedSolution();";

  protected final String commentPrefixTemplate = this.lineSeparator
      + "      // ";

  protected final String doubleTemplate = this.lineSeparator
      + "  double _t = ";

  /**
   * setConstraintTemplate and setRequirementTemplate open calls on "_constraint" or "_requirement"
   * plus a suffix. addConstraintTemplate first closes a quoted argument with "\" );", while
   * addRequirementTemplate closes an unquoted one with " );".
   */
  protected final String setConstraintTemplate = this.lineSeparator
      + "  setConstraint( _constraint";

  protected final String addConstraintTemplate = "\" );" + this.lineSeparator
      + "  addConstraint( _constraint";

  protected final String setRequirementTemplate = this.lineSeparator
      + "  setRequirement( _requirement";

  protected final String addRequirementTemplate = " );" + this.lineSeparator
      + "  addRequirement( _requirement";

  /**
   * The replication templates leave their calls open; the caller adds a value and the closing
   * text.
   */
  protected final String setUseReplicationsTemplate = this.lineSeparator
      + "    setUseReplications( ";

  protected final String setFixedReplicationsTemplate = this.lineSeparator
      + "    setFixedReplicationsNumber( ";

  protected final String setVariableReplicationsTemplate = this.lineSeparator
      + "    setVariableReplicationsNumber( ";

  /**
   * Closes the last method and then the class itself, so it must be the final fragment of a
   * generated class.
   */
  protected final String closeClassTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "}";

  /**
   * Gives one instance a chosen separator: withLineSeparator("\n") yields indent1 == "\n    " even
   * where the platform uses "\r\n". Passing null gives the platform default. synchronized keeps
   * two calls from interleaving their set, construct and clear steps.
   */
  public static synchronized EnumSwitchMaps withLineSeparator(String ls) {
    lineSeparatorOverride = ls;
    EnumSwitchMaps self = new EnumSwitchMaps();
    // Cleared right after construction because every fragment already holds the value. Leaving it
    // set would make a later plain new EnumSwitchMaps() use ls as well, and any override assigned
    // directly beforehand is gone after this call.
    lineSeparatorOverride = null;
    return self;
  }

  /**
   * Returns the per-instance separator rather than the static override, so any caller of this hook
   * gets the same separator as the fragments, however lineSeparatorOverride changes later.
   */
  @Override
  protected String getLineSeparator() {
    return this.lineSeparator;
  }

	/**
	 * Each cache starts null and is filled by the first call of its table method. volatile makes
	 * the array visible to other threads, and since the array is filled completely before the
	 * field is written, a reader that sees it non-null also sees every entry.
	 */
	private static volatile int[] databaseTypeSwitchMap = null;
	private static volatile int[] textFileTypeSwitchMap = null;
	private static volatile int[] customDistributionDefinitionTypeSwitchMap = null;
	private static volatile int[] initializationCodePlacementSwitchMap = null;
	private static volatile int[] randomNumberGenerationTypeSwitchMap = null;
	private static volatile int[] optimizationParamTypeSwitchMap = null;
	private static volatile int[] objectiveSwitchMap = null;

	/**
	 * Maps each DatabaseTypeEnum constant, by ordinal, to a case number from 1 to 6, for use as
	 * table[type.ordinal()] in a switch. A slot left unassigned stays 0, which matches no case.
	 */
	static int[] databaseTypeSwitchTable() {
		// The field is read once into a local so the null test and the return refer to the same
		// array.
		int[] cached = databaseTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		// Sized from the enum as loaded at run time, so any constant not listed below simply gets
		// a slot holding 0.
		int[] table = new int[DatabaseTypeEnum.values().length];
		// Each assignment has its own try because referencing a constant the loaded enum lacks
		// throws NoSuchFieldError. Catching it per constant skips only that entry, and the others
		// still get their numbers.
		try {
			table[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			// Case numbers are fixed labels, not ordinals: whatever ordinal MARIADB has, its slot
			// receives 5, so if its ordinal were 2, table[2] would be 5.
			table[DatabaseTypeEnum.MARIADB.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.ORACLE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.OTHER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			table[DatabaseTypeEnum.POSTGRESQL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Two threads calling at the same time may each build a table. Both hold the same numbers,
		// and later calls return whichever write landed last. The returned array is shared by
		// every caller, so writing into it changes the mapping for all of them.
		databaseTypeSwitchMap = table;
		return table;
	}

	/**
	 * Same scheme with two cases: FILE is 1 and URL is 2.
	 */
	static int[] textFileTypeSwitchTable() {
		int[] cached = textFileTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[TextFileTypeEnum.values().length];
		try {
			table[TextFileTypeEnum.FILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[TextFileTypeEnum.URL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		textFileTypeSwitchMap = table;
		return table;
	}

	/**
	 * Four cases whose numbers do not follow statement order: OPTIONS gets 4 while RANGES,
	 * assigned after it, gets 3. Renumbering must therefore go by value, not by position.
	 */
	static int[] customDistributionDefinitionTypeSwitchTable() {
		int[] cached = customDistributionDefinitionTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[CustomDistributionDefinitionTypeEnum.values().length];
		try {
			table[CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.OPTIONS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			table[CustomDistributionDefinitionTypeEnum.RANGES.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		customDistributionDefinitionTypeSwitchMap = table;
		return table;
	}

	/**
	 * Three cases: BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR is 1, AFTER_PARAMETERS_IN_CREATE_METHOD
	 * 2 and BEFORE_START_AFTER_CREATE 3, regardless of the order they are assigned in.
	 */
	static int[] initializationCodePlacementSwitchTable() {
		int[] cached = initializationCodePlacementSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[CodePlacement.values().length];
		try {
			table[CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[CodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		initializationCodePlacementSwitchMap = table;
		return table;
	}

	/**
	 * Three cases: randomSeed 1, fixedSeed 2, customGenerator 3.
	 */
	static int[] randomNumberGenerationTypeSwitchTable() {
		int[] cached = randomNumberGenerationTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[RandomNumberGenerationType.values().length];
		try {
			table[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			table[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		randomNumberGenerationTypeSwitchMap = table;
		return table;
	}

	/**
	 * Four cases: CONTINUOUS 1, DISCRETE 2, BOOLEAN 3, FIXED 4; any other constant keeps 0.
	 */
	static int[] optimizationParamTypeSwitchTable() {
		int[] cached = optimizationParamTypeSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[OptimizationParamTypeEnum.values().length];
		try {
			table[OptimizationParamTypeEnum.BOOLEAN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.DISCRETE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[OptimizationParamTypeEnum.FIXED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		optimizationParamTypeSwitchMap = table;
		return table;
	}

	/**
	 * Two cases: MINIMIZE 1 and MAXIMIZE 2.
	 */
	static int[] objectiveSwitchTable() {
		int[] cached = objectiveSwitchMap;
		if (cached != null) {
			return cached;
		}
		int[] table = new int[ObjectiveEnum.values().length];
		try {
			table[ObjectiveEnum.MAXIMIZE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			table[ObjectiveEnum.MINIMIZE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		// Published only after both entries are written, so a concurrent reader never gets a
		// half-filled table from this field.
		objectiveSwitchMap = table;
		return table;
	}
}
