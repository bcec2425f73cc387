package com.miremex.ui;

public class ShapeCodeStrings extends CodeGeneratorBase
{
  /**
   * This must stay above every field that uses lineSeparator, because Java runs field initializers
   * in declaration order. It is read once, while the object is built, so changing
   * lineSeparatorOverride afterwards changes none of the strings here.
   */
  public final String lineSeparator = lineSeparatorOverride != null ? lineSeparatorOverride : System.getProperties().getProperty( "line.separator" );
  protected final String space = " ";
  /**
   * The separator comes before the semicolon, so the semicolon starts a new line of the generated
   * code.
   */
  protected final String semicolonNewline = lineSeparator + ";";
  protected final String updateValuesStart = lineSeparator + "    updateValues[ ";
  protected final String indexSeparator = " ][ ";
  protected final String indexAssignment = " ] = ";
  protected final String semicolonBreak = lineSeparator + ";";
  protected final String closeBraceLine = lineSeparator + "  }";
  protected final String lineBreak2 = lineSeparator;
  protected final String commentLine = lineSeparator + "  // ";
  protected final String textFileDeclStart = lineSeparator + "  public TextFile ";
  /**
   * Text written after this piece lands inside a Java string literal until the next quote. Any
   * quote or backslash in that text has to be escaped before insertion, or the generated source
   * will not compile.
   */
  protected final String textFileNewArgs = " = new TextFile( this, \"";
  protected final String textFileNameSep = "\", ";
  protected final String textFileUrlSep = ", \"";
  protected final String quote = "\"";
  protected final String createUrlCall = "createURL_xjal(\"";
  protected final String closeParen = "\")";
  protected final String commaSpace = ", ";
  protected final String nullLiteral2 = "null";
  protected final String quoteOpen = "\"";
  protected final String quoteClose2 = "\"";
  protected final String argSeparator = ", ";
  protected final String closeStatement = " );";
  protected final String lineBreakSecond = lineSeparator;
  protected final String commentLine2 = lineSeparator + "  // ";
  protected final String excelFileDeclStart = lineSeparator + "  public ExcelFile ";
  protected final String excelFileNewArgs = " = new ExcelFile( ";
  /**
   * The qualified form Owner.this passes the instance of the named enclosing class, and it still
   * works when the call sits inside nested code.
   */
  protected final String excelOwnerSep = ".this, \"";
  protected final String excelNameSep = "\", \"";
  protected final String excelUrlSep = "\", ";
  protected final String excelClose = " );";
  protected final String lineBreakThird = lineSeparator;
  protected final String indentTwo = lineSeparator + "  ";
  protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  /**
   * This closes the createElementDescriptors( call opened by elementDescriptorsDecl, with the
   * class name written between the two. For a class Foo the result is createElementDescriptors(
   * Foo.class ); and the next line is left indented.
   */
  protected final String classEndIndent = ".class );" +  lineSeparator + "  ";
  protected final String indentThree2 = lineSeparator + "  ";
  protected final String getElementDescriptorsMethod = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  protected final String commentLine3 = lineSeparator + "  // ";
  protected final String indentFour = lineSeparator + "  ";
  protected final String space2 = " ";
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  protected final String lineBreak22 = lineSeparator;
  protected final String space3 = " ";
  protected final String lineBreak3 = lineSeparator;
  protected final String objectTypeName = "Object";
  protected final String space4 = " ";
  protected final String assignOp = " = ";
  protected final String lineBreak4 = lineSeparator;
  protected final String space5 = " ";
  protected final String semicolon5 = ";";
  protected final String assignOp2 = " = ";
  protected final String semicolonComment = "; // ";
  protected final String semicolon22 = ";";
  protected final String lineBreak5 = lineSeparator;
  protected final String commentLine4 = lineSeparator + "  // ";
  protected final String indentFive = lineSeparator + "  ";
  protected final String space6 = " ";
  protected final String staticKeyword2 = "static ";
  protected final String lineBreak6 = lineSeparator;
  protected final String space7 = " ";
  protected final String genericOpen = "<";
  protected final String lineBreak7 = lineSeparator;
  protected final String space8 = " ";
  protected final String commaSpace2 = ", ";
  protected final String lineBreak8 = lineSeparator;
  protected final String space9 = " ";
  protected final String objectTypeName2 = "Object";
  protected final String genericClose2 = ">";
  protected final String space10 = " ";
  protected final String newInstanceAssign2 = " = new ";
  protected final String constructorEnd = "();";
  protected final String lineBreak9 = lineSeparator;
  protected final String commentLine5 = lineSeparator + "  // ";
  protected final String lineBreak10 = lineSeparator;
  protected final String indentSix2 = lineSeparator + "  ";
  protected final String space11 = " ";
  protected final String staticKeyword3 = "static ";
  protected final String lineBreak11 = lineSeparator;
  protected final String space12 = " ";
  protected final String lineBreak12 = lineSeparator;
  protected final String voidType = "void";
  protected final String space13 = " ";
  protected final String paramOpen = "( ";
  protected final String paramClose = " ) { ";
  protected final String lineBreak13 = lineSeparator;
  protected final String lineBreak14 = lineSeparator;
  protected final String space14 = " ";
  protected final String closeBraceIndent3 = lineSeparator + "  }";
  protected final String commentLine6 = lineSeparator + "  // ";
  protected final String lineBreak15 = lineSeparator;
  protected final String indentSeven = lineSeparator + "  ";
  /**
   * With a name such as tf, these pieces give private final static double[] _tf_Arguments_xjal =
   * _tf_Arguments_xjal(); Java lets a field and a static method share a name, so the field is
   * filled from the method of the same name.
   */
  protected final String argsFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String argsAssign = "_Arguments_xjal = _";
  protected final String argsCall = "_Arguments_xjal();";
  protected final String indentEight = lineSeparator + "  ";
  protected final String argsFieldDecl2 = lineSeparator + "  private final static double[] _";
  /**
   * The generated method becomes return new double[] { a, b, c }; with commaSpace3 between the
   * numbers and arrayEnd closing both the statement and the method.
   */
  protected final String argsMethodStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace3 = ", ";
  protected final String arrayEnd = " };" + lineSeparator + "  }";
  protected final String indentNine = lineSeparator + "  ";
  protected final String valuesFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCall = "_Values_xjal();";
  protected final String indentTen = lineSeparator + "  ";
  protected final String valuesFieldDecl2 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace4 = ", ";
  protected final String arrayEnd2 = " };" + lineSeparator + "  }";
  /**
   * The two leading separators leave a blank line before the javadoc. javadocEnd then puts the
   * following declaration on its own indented line.
   */
  protected final String javadocStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd = lineSeparator + "   */" + lineSeparator + "  ";
  protected final String space15 = " ";
  protected final String staticKeyword4 = "static ";
  protected final String tableFunctionFinal = "final TableFunction ";
  /**
   * For a function named tf, the constructor call starts as new TableFunction( _tf_Arguments_xjal,
   * _tf_Values_xjal, and reuses the static arrays declared by the pieces above.
   */
  protected final String tableFunctionNew = " = new TableFunction( _";
  protected final String argsRef = "_Arguments_xjal, _";
  protected final String valuesRef = "_Values_xjal, ";
  protected final String indentEleven = lineSeparator + "       ";
  protected final String commaSpace5 = ", ";
  protected final String commaSpace6 = ", ";
  protected final String comma = ",";
  protected final String indentTwelve = lineSeparator + "       ";
  protected final String closeParenStmt = " );";
  protected final String tableFunctionType = "TableFunction ";
  protected final String semicolon3 = ";";
  protected final String indentThirteen = lineSeparator + "  ";
  protected final String indentFourteen = lineSeparator + "  ";
  protected final String space16 = " ";
  protected final String staticKeyword5 = "static ";
  protected final String finalDouble = "final double ";
  /**
   * The generated method takes a double and forwards it, producing NAME( double x ) { return
   * TABLE.get( x ); }.
   */
  protected final String doubleLambdaHead = "( double x ) { return ";
  protected final String doubleLambdaTail = ".get( x ); }";
  protected final String commentLine7 = lineSeparator + "  // ";
  protected final String indentFifteen = lineSeparator + "  ";
  protected final String argsFieldDecl3 = lineSeparator + "  private final static double[] _";
  protected final String argsAssign2 = "_Arguments_xjal = _";
  protected final String argsCall2 = "_Arguments_xjal();";
  protected final String indentSixteen = lineSeparator + "  ";
  protected final String argsFieldDecl4 = lineSeparator + "  private final static double[] _";
  protected final String argsMethodStart2 = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace7 = ", ";
  protected final String arrayEnd3 = " };" + lineSeparator + "  }";
  protected final String indentSeventeen = lineSeparator + "  ";
  protected final String valuesFieldDecl3 = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign22 = "_Values_xjal = _";
  protected final String valuesCall2 = "_Values_xjal();";
  protected final String indentEighteen = lineSeparator + "  ";
  protected final String valuesFieldDecl4 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart2 = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace8 = ", ";
  protected final String arrayEnd4 = " };" + lineSeparator + "  }";
  protected final String indentNineteen = lineSeparator + "  ";
  protected final String staticArrayFieldDecl = lineSeparator + "  private final static ";
  protected final String arrayBracketUnderscore = "[] _";
  protected final String valuesAssign3 = "_Values_xjal = _";
  protected final String valuesCall3 = "_Values_xjal();";
  protected final String indentTwenty = lineSeparator + "  ";
  protected final String staticArrayFieldDecl2 = lineSeparator + "  private final static ";
  protected final String arrayBracket2 = "[] _";
  /**
   * The element type is written between "new " and "[] { ", so this array can hold any type,
   * unlike the double[] forms above.
   */
  protected final String valuesMethodStart3 = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayOpen = "[] { ";
  protected final String commaSpace9 = ", ";
  protected final String commaSpace10 = ", ";
  protected final String arrayEnd5 = " };" + lineSeparator + "  }";
  /**
   * The generated instance initializer wraps its throw in if (true) because Java rejects an
   * initializer block that cannot complete normally. With the wrapper the generated class still
   * compiles, and the error is raised only when an instance is created.
   */
  protected final String customDistError = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String customDistErrorEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
  protected final String indentTwentyOne = lineSeparator + "  ";
  protected final String staticArrayFieldDecl3 = lineSeparator + "  private final static ";
  protected final String arrayBracket3 = "[] _";
  protected final String argsAssign3 = "_Arguments_xjal = _";
  protected final String argsCall3 = "_Arguments_xjal();";
  protected final String indentTwentyTwo = lineSeparator + "  ";
  protected final String staticArrayFieldDecl4 = lineSeparator + "  private final static ";
  protected final String arrayBracket4 = "[] _";
  protected final String argsMethodStart3 = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayOpen2 = "[] { ";
  protected final String dot4 = ".";
  protected final String commaSpace11 = ", ";
  protected final String arrayEnd6 = " };" + lineSeparator + "  }";
  protected final String indentTwentyThree = lineSeparator + "  ";
  protected final String valuesFieldDecl5 = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign4 = "_Values_xjal = _";
  protected final String valuesCall4 = "_Values_xjal();";
  protected final String indentTwentyFour = lineSeparator + "  ";
  protected final String valuesFieldDecl6 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart4 = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace12 = ", ";
  protected final String arrayEnd7 = " };" + lineSeparator + "  }";
  protected final String javadocStart2 = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd2 = lineSeparator + "   */";
  protected final String publicMethodStart6 = lineSeparator + "  public ";
  protected final String space17 = " ";
  protected final String newAssign = " = new ";
  protected final String parenOpen = "( ";
  protected final String underscore3 = "_";
  protected final String argsRef2 = "_Arguments_xjal, _";
  protected final String valuesName = "_Values_xjal";
  protected final String underscore4 = "_";
  protected final String argsRef3 = "_Arguments_xjal, _";
  protected final String valuesRef2 = "_Values_xjal, ";
  protected final String underscore32 = "_";
  protected final String valuesName2 = "_Values_xjal";
  protected final String closeParenStmt2 = " );";
  protected final String publicMethodStart2 = lineSeparator + "  public ";
  protected final String space18 = " ";
  protected final String semicolon42 = ";";
  protected final String lineBreak16 = lineSeparator;
  protected final String publicMethodStart3 = lineSeparator + "  public ";
  protected final String space19 = " ";
  protected final String getterBody = "() { return ";
  protected final String dot2 = ".";
  protected final String parenOpen2 = "(";
  protected final String getterEnd = "); }";
  protected final String publicStaticMethodStart = lineSeparator + "  public static ";
  protected final String space20 = " ";
  protected final String randomMethodBody = "( Random rng ) { return ";
  protected final String dot3 = ".";
  protected final String randomCallEnd = "( rng ); }";
  protected final String lineBreak17 = lineSeparator;
  protected final String publicMethodStart4 = lineSeparator + "  public ";
  protected final String space21 = " ";
  protected final String newAssign2 = " = new ";
  /**
   * The generated constructor call passes this as its first argument, and the arguments start on a
   * new line indented four spaces.
   */
  protected final String innerNewArgs = "(" + lineSeparator + "    this, ";
  protected final String commaSpace13 = ", ";
  protected final String commaSpace14 = ", ";
  protected final String commaSpace15 = ", ";
  protected final String commaSpace16 = ", ";
  protected final String commaSpace17 = ", ";
  protected final String argsRef4 = ", _";
  protected final String startsCall = "_Starts_xjal(), ";
  protected final String underscore4b = "_";
  protected final String endsCall = "_Ends_xjal()";
  protected final String nullLiteral22 = "null";
  protected final String argsRef5 = ", _";
  protected final String valuesCall5 = "_Values_xjal(), false, ";
  protected final String nullLiteral3 = "null";
  protected final String underscore5 = "_";
  protected final String exceptionsCall = "_ExceptionsAnnually_xjal()";
  protected final String commaSpace18 = ", ";
  protected final String trueLiteral = "true, ";
  protected final String commaSpace19 = ", ";
  protected final String closeParenStmt3 = " );";
  protected final String publicMethodStart5 = lineSeparator + "  public ";
  protected final String space22 = " ";
  protected final String getValueBody = "() {" + lineSeparator + "    return ";
  protected final String getValueEnd = ".getValue();" + lineSeparator + "  }";
  protected final String publicDoubleMethod = lineSeparator + "  public Double ";
  protected final String parenOpen3 = "( ";
  /**
   * The parameter type is written before " _units", so the generated method takes a units argument
   * and passes it on to getValue( _units ).
   */
  protected final String unitsParamBody = " _units ) {" + lineSeparator + "    return ";
  protected final String getValueUnitsEnd = ".getValue( _units );" + lineSeparator + "  }";
  protected final String indentTwentyFive = lineSeparator + "  ";
  protected final String startsFieldDecl = lineSeparator + "  private static long[] _";
  protected final String startsMethodStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  /**
   * The L suffix makes each element a long literal, so values outside the int range still compile.
   * If every element is followed by "L, ", the comma left before "};" is still valid Java, because
   * array initializers allow a trailing comma.
   */
  protected final String longLiteral = "L, ";
  protected final String commaSpace20 = ", ";
  protected final String arrayEnd8 = "};" + lineSeparator + "  }";
  protected final String indentTwentySix = lineSeparator + "  ";
  protected final String endsFieldDecl = lineSeparator + "  private static long[] _";
  protected final String endsMethodStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String longLiteral2 = "L, ";
  protected final String commaSpace21 = ", ";
  protected final String arrayEnd9 = "};" + lineSeparator + "  }";
  protected final String indentTwentySeven = lineSeparator + "  ";
  protected final String objectsFieldDecl = lineSeparator + "  private static Object[] _";
  protected final String valuesMethodStartObj = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String commaSpace22 = ", ";
  protected final String commaSpace23 = ", ";
  protected final String arrayEnd10 = "};" + lineSeparator + "  }";
  protected final String indentTwentyEight = lineSeparator + "  ";
  protected final String exceptionsFieldDecl = lineSeparator + "  private static boolean[] _";
  protected final String exceptionsMethodStart = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String commaSpace24 = ", ";
  protected final String arrayEnd11 = "};" + lineSeparator + "  }";
  protected final String lineBreak18 = lineSeparator;
  protected final String commentLine8 = lineSeparator + "  // ";
  protected final String javadocStart3 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocLine = lineSeparator + "   * ";
  protected final String javadocEnd3 = lineSeparator + "   */";
  protected final String indentTwentyNine = lineSeparator + "  ";
  protected final String dataSetsDecl = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetsInit = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetsNew = " = new DataSet[ ";
  protected final String dataSetsLoop = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * The copy into the final local _idx is needed because the anonymous DataUpdater_xjal can
   * capture only final or effectively final locals, and the loop counter _i changes on every pass.
   */
  protected final String dataSetsLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
  protected final String dataSetAssign = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN is unequal to every value, so the first update always
   * adds a point. After that, a second update at the same time() is skipped, so each data set gets
   * at most one point per model time.
   */
  protected final String dataSetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  /**
   * Inside the anonymous updater a plain this means the updater. The owning class name is written
   * before ".this." so the generated code reaches the member of the enclosing object.
   */
  protected final String ownerThis = ".this.";
  protected final String dataSetUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
  protected final String dataSetsLoopEnd = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  protected final String javadocStart4 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd4 = lineSeparator + "   */";
  protected final String indentThirty = lineSeparator + "  ";
  protected final String dataSetDecl3 = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetNew = " = new DataSet( ";
  /**
   * This uses the same once-per-time guard as the array form. The data expression is written
   * between "_d.add( time(), " and dataSetUpdaterEnd2.
   */
  protected final String dataSetUpdaterStart2 = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
  protected final String ownerThis2 = ".this.";
  protected final String dataSetUpdaterEnd2 = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
  protected final String dataSetEnd = lineSeparator + "  } );";
  protected final String indentThirtyOne = lineSeparator + "  ";
  protected final String dataSetDecl2 = lineSeparator + "  public DataSet ";
  protected final String dataSetNew2 = " = new DataSet( ";
  /**
   * _lastUpdateX starts as NaN, so the first update is always recorded. The inserted X expression
   * is compared with it, and a point is added only when X differs from the X of the last added
   * point.
   */
  protected final String xyUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
  protected final String xyUpdaterCondition = " == _lastUpdateX ) { return; }";
  protected final String xyAddStart = lineSeparator + "      _d.add( ";
  protected final String underscore6 = "_";
  protected final String xValueCall2 = "_XValue()";
  protected final String commaUnderscore = ", _";
  protected final String yValueAssign = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String xyUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String dataSetEnd2 = lineSeparator + "  } );";
  protected final String javadocStart5 = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEnd5 = "</i>" + lineSeparator + "   */";
  protected final String indentThirtyTwo = lineSeparator + "  ";
}
