package com.miremex.ui;

// Source-text fragments for generated model code: declarations, assignments, method headers,
// table functions, custom distributions, schedules, data sets, statistics and histograms.
public class CodeTemplates2 extends CodeGeneratorBase {

    /**
     * Every separator-based field below is computed from this one while the field initializers run
     * in textual order, so it must stay declared first. A field above it could not read it,
     * because Java rejects the forward reference. lineSeparatorOverride is read once per instance
     * during construction, so changing it afterwards does not affect an existing instance. The
     * system property is "\r\n" on Windows and "\n" on Unix-like systems.
     */
    public final String     lineSeparator                       = lineSeparatorOverride == null
                                                                        ? System.getProperties().getProperty(
                                                                                "line.separator")
                                                                        : lineSeparatorOverride;

    /**
     * The aliases of space below read it during initialisation, so space must stay declared above
     * them.
     */
    protected final String  space                               = " ";
    protected final String  lineSeparatorIndent                 = lineSeparator + "  ";

    protected final String  spaceBeforeName                     = space;
    protected final String  staticModifier                      = "static ";
    protected final String  finalModifier                       = "final ";
    protected final String  transientModifier                   = "transient ";
    protected final String  lineBreakDecl                       = lineSeparator;
    protected final String  spaceAfterModifier                  = space;
    protected final String  lineBreakBeforeMember               = lineSeparator;
    protected final String  objectTypeName                      = "Object";
    protected final String  spaceBeforeAssign                   = space;
    protected final String  assignOperator                      = " = ";
    protected final String  lineBreakAfterAssign                = lineSeparator;
    protected final String  spaceBeforeSemicolon                = space;
    protected final String  semicolon3                          = ";";
    protected final String  assignOperatorSpaced                = " = ";
    /**
     * A line comment ends at the next line terminator. The text after "// " must be a single line,
     * or the remainder becomes code.
     */
    protected final String  semicolonLineComment                = "; // ";
    protected final String  semicolonEnd                        = ";";
    protected final String  lineBreakAfterSemicolon             = lineSeparator;

    /**
     * The inserted comment text must be a single line, for the same reason as with
     * semicolonLineComment.
     */
    protected final String  lineBreakCommentIndent              = lineSeparator + "  // ";
    protected final String  lineBreakIndent2                    = lineSeparator + "  ";
    protected final String  spaceBeforeType                     = space;
    protected final String  staticModifier2                     = "static ";
    protected final String  lineBreakAfterKeyword               = lineSeparator;
    protected final String  spaceBeforeInit                     = space;
    protected final String  genericOpen2                        = "<";
    protected final String  lineBreakAfterGeneric               = lineSeparator;
    protected final String  spaceBeforeComma                    = space;
    protected final String  commaSeparator                      = ", ";
    protected final String  lineBreakBeforeArgs                 = lineSeparator;
    protected final String  spaceAfterComma                     = space;
    protected final String  objectTypeName2                     = "Object";
    protected final String  genericClose2                       = ">";
    protected final String  spaceBeforeNew                      = space;
    protected final String  assignNew                           = " = new ";
    protected final String  emptyCallEnd                        = "();";
    protected final String  lineBreakAfterCtor                  = lineSeparator;

    protected final String  lineBreakCommentIndent2             = lineSeparator + "  // ";
    protected final String  lineBreakBeforeField                = lineSeparator;
    protected final String  lineBreakIndent3                    = lineSeparator + "  ";
    protected final String  spaceBeforeStatic                   = space;
    protected final String  staticModifier3                     = "static ";
    protected final String  lineBreakBeforeMethod               = lineSeparator;
    protected final String  spaceBeforeTypeName                 = space;
    protected final String  lineBreakBeforeVoid                 = lineSeparator;
    protected final String  voidType                            = "void";
    protected final String  spaceBeforeParen                    = space;
    protected final String  openParenSpaced                     = "( ";
    protected final String  closeParenBrace                     = " ) { ";
    protected final String  lineBreakBeforeBody                 = lineSeparator;
    protected final String  lineBreakBeforeBody2                = lineSeparator;
    protected final String  spaceBeforeBrace                    = space;
    protected final String  closeBraceIndent2                   = lineSeparator + "  }";
    protected final String  lineBreakCommentIndent3             = lineSeparator + "  // ";
    protected final String  lineBreakAfterBody                  = lineSeparator;

    protected final String  lineBreakIndent4                    = lineSeparator + "  ";
    /**
     * Each array is a private static final field set by a static method of the same name. Java
     * allows this because fields and methods have separate namespaces. For a function named "tf",
     * this fragment and the next two give "private final static double[] _tf_Arguments_xjal =
     * _tf_Arguments_xjal();".
     */
    protected final String  argsArrayDeclPrefix                 = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayAssign                     = "_Arguments_xjal = _";
    protected final String  argsArrayCall                       = "_Arguments_xjal();";

    protected final String  lineBreakIndent5                    = lineSeparator + "  ";
    protected final String  valuesArrayDeclPrefix               = lineSeparator
                                                                        + "  private final static double[] _";
    /**
     * The method body starts on a new line with four-space indent, two more than member level. For
     * arguments 1 and 2 the result is "private final static double[] _tf_Arguments_xjal() {", then
     * "return new double[] { 1, 2 };", then "}".
     */
    protected final String  argsArrayMethodHeader               = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace2                         = ", ";
    protected final String  argsArrayMethodTail                 = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent6                    = lineSeparator + "  ";
    protected final String  valuesArrayDeclPrefix2              = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign                   = "_Values_xjal = _";
    protected final String  valuesArrayCall                     = "_Values_xjal();";

    protected final String  lineBreakIndent7                    = lineSeparator + "  ";
    protected final String  arrayDeclPrefix3                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader             = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace3                         = ", ";
    protected final String  valuesArrayMethodTail               = " };" + lineSeparator + "  }";

    protected final String  javadocStart2                       = lineSeparator + lineSeparator
                                                                        + "  /**" + lineSeparator + "   * ";
    protected final String  javadocEnd                          = lineSeparator + "   */" + lineSeparator + "  ";
    protected final String  spaceBeforeStatic2                  = space;
    protected final String  staticModifier4                     = "static ";
    protected final String  tableFunctionFinalDecl              = "final TableFunction ";
    /**
     * When staticModifier4 is used, the static _Arguments_xjal and _Values_xjal arrays referenced
     * here must be emitted earlier in the generated class. A static initializer may not refer by
     * simple name to a static field declared after it.
     */
    protected final String  tableFunctionAssign                 = " = new TableFunction( _";
    protected final String  tableFunctionArgsRef                = "_Arguments_xjal, _";
    protected final String  tableFunctionValuesRef              = "_Values_xjal, ";
    protected final String  indentSevenSpaces                   = lineSeparator + "       ";

    protected final String  commaSpace4                         = ", ";
    protected final String  commaSpace5                         = ", ";
    protected final String  comma                               = ",";
    protected final String  indentSevenSpaces2                  = lineSeparator + "       ";
    protected final String  closeParenSemicolonSpaced           = " );";
    protected final String  tableFunctionType                   = "TableFunction ";
    protected final String  semicolon22                         = ";";
    protected final String  lineBreakIndent8                    = lineSeparator + "  ";

    protected final String  lineBreakIndent9                    = lineSeparator + "  ";
    protected final String  spaceBeforeStatic3                  = space;
    protected final String  staticModifier5                     = "static ";
    protected final String  finalDoubleDecl                     = "final double ";
    /**
     * Produces a one-line wrapper such as "final double f( double x ) { return tf.get( x ); }".
     */
    protected final String  functionBodyDoubleX                 = "( double x ) { return ";
    protected final String  getXClose                           = ".get( x ); }";
    protected final String  lineBreakCommentIndent4             = lineSeparator + "  // ";

    protected final String  lineBreakIndent10                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix4                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayAssign2                    = "_Arguments_xjal = _";
    protected final String  argsArrayCall2                      = "_Arguments_xjal();";

    protected final String  lineBreakIndent11                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix5                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayMethodHeader2              = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace6                         = ", ";
    protected final String  argsArrayMethodTail2                = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent12                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix6                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign2                  = "_Values_xjal = _";
    protected final String  valuesArrayCall2                    = "_Values_xjal();";

    protected final String  lineBreakIndent13                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix7                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader2            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace7                         = ", ";
    protected final String  valuesArrayMethodTail2              = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent14                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix               = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracketUnderscore              = "[] _";
    protected final String  valuesArrayAssign3                  = "_Values_xjal = _";
    protected final String  valuesArrayCall3                    = "_Values_xjal();";

    protected final String  lineBreakIndent15                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix2              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket2                       = "[] _";
    /**
     * The element type goes between this fragment and arrayInit. It must be assignable to the
     * array type declared through objectArrayDeclPrefix2, or the generated method will not
     * compile.
     */
    protected final String  valuesArrayMethodHeader3            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new ";
    protected final String  arrayInit                           = "[] { ";
    protected final String  commaSpace8                         = ", ";
    protected final String  commaSpace9                         = ", ";
    protected final String  arrayMethodTail3                    = " };" + lineSeparator + "  }";

    protected final String  customDistErrorHeader               = lineSeparator + "  {" + lineSeparator
                                                                        + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
    protected final String  customDistErrorTail                 = " has undefined options list and/or options\");"
                                                                        + lineSeparator + "  }";

    protected final String  lineBreakIndent16                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix3              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket3                       = "[] _";
    protected final String  argsArrayAssign3                    = "_Arguments_xjal = _";
    protected final String  argsArrayCall3                      = "_Arguments_xjal();";

    protected final String  lineBreakIndent17                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix4              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket4                       = "[] _";
    protected final String  argsArrayMethodHeader3              = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new ";
    protected final String  arrayInit2                          = "[] { ";
    protected final String  dot4                                = ".";
    protected final String  commaSpace10                        = ", ";
    protected final String  arrayMethodTail4                    = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent18                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix8                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign4                  = "_Values_xjal = _";
    protected final String  valuesArrayCall4                    = "_Values_xjal();";

    protected final String  lineBreakIndent19                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix9                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader4            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace11                        = ", ";
    protected final String  arrayMethodTail5                    = " };" + lineSeparator + "  }";

    protected final String  javadocStart22                      = lineSeparator + lineSeparator
                                                                        + "  /**" + lineSeparator + "   * ";
    protected final String  javadocEnd2                         = lineSeparator + "   */";
    protected final String  publicModifierPrefix                = lineSeparator + "  public ";
    protected final String  spaceBeforeName2                    = space;
    protected final String  assignNew2                          = " = new ";
    protected final String  openParenSpace22                    = "( ";
    protected final String  underscore2                         = "_";
    protected final String  argsRef2                            = "_Arguments_xjal, _";
    protected final String  valuesRef                           = "_Values_xjal";
    protected final String  underscore22                        = "_";
    protected final String  argsRef3                            = "_Arguments_xjal, _";
    protected final String  valuesRef2                          = "_Values_xjal, ";
    protected final String  underscore3                         = "_";
    protected final String  valuesRef3                          = "_Values_xjal";
    protected final String  closeParenSemicolon2                = " );";

    protected final String  publicModifierPrefix2               = lineSeparator + "  public ";
    protected final String  spaceBeforeReturn                   = space;
    protected final String  semicolon33                         = ";";
    protected final String  lineBreakAfterPublic                = lineSeparator;

    protected final String  publicPrefix3                       = lineSeparator + "  public ";
    protected final String  spaceBeforeReturn2                  = space;
    protected final String  returnOpen                          = "() { return ";
    protected final String  dot2                                = ".";
    protected final String  openParen3                          = "(";
    protected final String  returnCloseBrace                    = "); }";

    protected final String  publicStaticPrefix                  = lineSeparator + "  public static ";
    protected final String  spaceBeforeRandom                   = space;
    /**
     * The generated method is static and takes its random generator as a parameter, so each call
     * uses the caller's Random.
     */
    protected final String  randomReturn                        = "( Random rng ) { return ";
    protected final String  dot3                                = ".";
    protected final String  randomCallEnd                       = "( rng ); }";

    protected final String  lineSeparator2                      = lineSeparator;
    protected final String  publicPrefix4                       = lineSeparator + "  public ";
    protected final String  spaceBeforeNewField                 = space;
    protected final String  assignNew3                          = " = new ";
    /**
     * The generated constructor receives the enclosing object as its first argument. The fragments
     * up to closeParenSemicolon3 supply the rest of the argument list in order.
     */
    protected final String  thisCtorStart                       = "(" + lineSeparator + "    this, ";
    protected final String  comma2                              = ", ";
    protected final String  comma3                              = ", ";
    protected final String  comma4                              = ", ";
    protected final String  comma5                              = ", ";
    protected final String  comma6                              = ", ";
    protected final String  commaUnderscore                     = ", _";
    protected final String  startsCall                          = "_Starts_xjal(), ";
    protected final String  underscore4                         = "_";
    protected final String  endsCall                            = "_Ends_xjal()";
    protected final String  nullLiteral4                        = "null";
    protected final String  commaUnderscore2                    = ", _";
    protected final String  valuesFalse                         = "_Values_xjal(), false, ";
    protected final String  nullLiteral2                        = "null";
    protected final String  underscore5                         = "_";
    protected final String  exceptionsCall                      = "_ExceptionsAnnually_xjal()";
    protected final String  comma7                              = ", ";
    protected final String  trueComma                           = "true, ";
    protected final String  comma8                              = ", ";
    protected final String  closeParenSemicolon3                = " );";

    protected final String  publicPrefix5                       = lineSeparator + "  public ";
    protected final String  spaceBeforeGetter                   = space;
    protected final String  getterHeader                        = "() {" + lineSeparator + "    return ";
    protected final String  getValueClose                       = ".getValue();" + lineSeparator + "  }";

    protected final String  publicDoublePrefix                  = lineSeparator
                                                                        + "  public Double ";
    protected final String  openParenSpace32                    = "( ";
    /**
     * The units type is inserted before " _units". The generated method takes one parameter of
     * that type and returns a boxed Double.
     */
    protected final String  unitsHeader                         = " _units ) {" + lineSeparator
                                                                        + "    return ";
    protected final String  getValueUnits                       = ".getValue( _units );" + lineSeparator
                                                                        + "  }";

    protected final String  lineBreakIndent20                   = lineSeparator + "  ";
    protected final String  longArrayDecl                       = lineSeparator
                                                                        + "  private static long[] _";
    /**
     * Each value carries an L suffix. Without it, any value above 2147483647 would fail to compile
     * as an int literal.
     */
    protected final String  startsArrayMethod                   = "_Starts_xjal() {" + lineSeparator
                                                                        + "    return new long[] { ";
    protected final String  longLiteral                         = "L, ";
    protected final String  comma9                              = ", ";
    /**
     * Unlike the double arrays, this closing fragment has no leading space. A trailing "L, " after
     * the last element still compiles, because Java array initializers accept a trailing comma.
     */
    protected final String  arrayClose                          = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent21                   = lineSeparator + "  ";
    protected final String  longArrayDecl2                      = lineSeparator
                                                                        + "  private static long[] _";
    protected final String  endsArrayMethod                     = "_Ends_xjal() {" + lineSeparator
                                                                        + "    return new long[] { ";
    protected final String  longLiteral2                        = "L, ";
    protected final String  comma10                             = ", ";
    protected final String  arrayClose2                         = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent22                   = lineSeparator + "  ";
    protected final String  objectArrayDecl                     = lineSeparator
                                                                        + "  private static Object[] _";
    protected final String  valuesObjectMethod                  = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new Object[] { ";
    protected final String  comma11                             = ", ";
    protected final String  comma12                             = ", ";
    protected final String  arrayClose3                         = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent23                   = lineSeparator + "  ";
    protected final String  booleanArrayDecl                    = lineSeparator
                                                                        + "  private static boolean[] _";
    protected final String  exceptionsBooleanMethod             = "_ExceptionsAnnually_xjal() {"
                                                                        + lineSeparator
                                                                        + "    return new boolean[] { ";
    protected final String  comma13                             = ", ";
    protected final String  arrayClose4                         = "};" + lineSeparator + "  }";

    protected final String  lineSeparatorEnd                    = lineSeparator;

    protected final String  lineBreakCommentIndent5             = lineSeparator + "  // ";
    protected final String  javadocStart3                       = lineSeparator + "  /**" + lineSeparator
                                                                        + "   * ";
    protected final String  javadocLine                         = lineSeparator + "   * ";
    protected final String  javadocEnd3                         = lineSeparator + "   */";

    protected final String  lineBreakIndent24                   = lineSeparator + "  ";
    protected final String  dataSetsField                       = lineSeparator
                                                                        + "  public DataSet[] _ds_";
    /**
     * The loop runs in an instance initializer block. That block executes together with the field
     * initializers, in textual order, during construction.
     */
    protected final String  dataSetsInit                        = ";" + lineSeparator
                                                                        + "  {" + lineSeparator + "    _ds_";
    /**
     * A length of 0 yields an empty array, and the loop below then creates no DataSet.
     */
    protected final String  dataSetsArrayNew                    = " = new DataSet[ ";
    protected final String  dataSetsLoop                        = " ];" + lineSeparator
                                                                        + "    for (int _i = 0; _i < _ds_";
    /**
     * The anonymous updater can only capture effectively final locals, and _i changes on every
     * pass. Each pass therefore copies it into a fresh final _idx. With an array length of 3, the
     * three updaters capture 0, 1 and 2.
     */
    protected final String  dataSetsLoop2                       = ".length; _i++) {" + lineSeparator
                                                                        + "      final int _idx = _i;"
                                                                        + lineSeparator + "      _ds_";
    protected final String  dataSetAssign                       = "[ _i ] = new DataSet( ";
    /**
     * _lastUpdateTime starts as NaN, and NaN compares unequal to every double, so the first update
     * always adds a point. Later calls at the same model time return without adding a duplicate.
     */
    protected final String  dataSetUpdaterHeader                = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "        double _lastUpdateTime = Double.NaN;"
                                                                        + lineSeparator
                                                                        + "        @Override" + lineSeparator
                                                                        + "        public void update( DataSet _d ) {"
                                                                        + lineSeparator
                                                                        + "          if ( time() == _lastUpdateTime ) { return; }"
                                                                        + lineSeparator + "          _d.add( time(), ";
    /**
     * Inside the anonymous updater a bare this is the updater itself. The enclosing class name
     * goes before this fragment so the member resolves on the enclosing instance, e.g. "_d.add(
     * time(), Outer.this.x.getData()[ _idx ] );".
     */
    protected final String  thisRef                             = ".this.";
    /**
     * Element i reads index i of the getData() array. That array must be at least as long as the
     * DataSet array created above, or update throws ArrayIndexOutOfBoundsException.
     */
    protected final String  dataSetUpdaterTail                  = ".getData()[ _idx ] );" + lineSeparator
                                                                        + "          _lastUpdateTime = time();"
                                                                        + lineSeparator + "        }";
    /**
     * Closes, in order, the anonymous updater, the DataSet constructor call, the for loop and the
     * initializer block.
     */
    protected final String  dataSetUpdaterClose                 = lineSeparator
                                                                        + "      } );" + lineSeparator
                                                                        + "    }" + lineSeparator + "  }";

    protected final String  javadocStart4                       = lineSeparator + "  /**" + lineSeparator
                                                                        + "   * ";
    protected final String  javadocEnd4                         = lineSeparator + "   */";
    protected final String  lineBreakIndent25                   = lineSeparator + "  ";
    protected final String  dataSetField                        = lineSeparator
                                                                        + "  public DataSet _ds_";
    protected final String  dataSetNew                          = " = new DataSet( ";
    protected final String  dataSetUpdater2                     = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateTime = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( DataSet _d ) {"
                                                                        + lineSeparator
                                                                        + "      if ( time() == _lastUpdateTime ) { return; }"
                                                                        + lineSeparator + "      _d.add( time(), ";
    protected final String  thisRef2                            = ".this.";
    protected final String  dataSetUpdaterTail2                 = " );" + lineSeparator
                                                                        + "      _lastUpdateTime = time();"
                                                                        + lineSeparator + "    }";
    /**
     * Closes the anonymous updater and the single DataSet constructor call. No loop or initializer
     * block is open here.
     */
    protected final String  dataSetUpdaterClose2                = lineSeparator + "  } );";

    protected final String  lineBreakIndent26                   = lineSeparator + "  ";
    protected final String  dataSetField2                       = lineSeparator
                                                                        + "  public DataSet ";
    protected final String  dataSetNew2                         = " = new DataSet( ";
    /**
     * This variant deduplicates on the X value rather than on model time, so several points at one
     * time are all kept as long as their X values differ.
     */
    protected final String  dataSetUpdaterX                     = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateX = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( DataSet _d ) {"
                                                                        + lineSeparator + "      if ( ";
    /**
     * The tested X text is placed between "if ( " and this fragment. A NaN X never equals
     * _lastUpdateX, so points with NaN X are never skipped as duplicates.
     */
    protected final String  updateCheck                         = " == _lastUpdateX ) { return; }";
    protected final String  addDataSetLine                      = lineSeparator + "      _d.add( ";
    protected final String  underscore6                         = "_";
    protected final String  xValueSuffix                        = "_XValue()";
    protected final String  commaUnderscore3                    = ", _";
    protected final String  yValueSuffix2                       = "_YValue() );" + lineSeparator
                                                                        + "      _lastUpdateX = ";
    protected final String  updaterClose                        = ";" + lineSeparator + "    }";
    protected final String  updaterEndCall                      = lineSeparator + "  } );";

    protected final String  javadocStart5                       = lineSeparator
                                                                        + "  /**"
                                                                        + lineSeparator + "   * <i>";
    /**
     * Javadoc reads the text between the <i> tags as HTML, so a "<" or "&" in an inserted
     * expression may not render as written.
     */
    protected final String  javadocEnd5                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent27                   = lineSeparator + "  ";
    protected final String  privateDoubleX                      = lineSeparator
                                                                        + "  private double _";
    protected final String  xValueMethod                        = "_XValue() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator4                      = lineSeparator;
    protected final String  spaceBeforeValue                    = space;
    /**
     * The semicolon goes on its own line so that an inserted expression ending in a // comment
     * cannot swallow it. For the text "a + b // total" the method body becomes "return ", a line
     * break, " a + b // total", then a new line holding ";".
     */
    protected final String  valueReturnEnd                      = lineSeparator + ";" + lineSeparator + "  }";

    protected final String  javadocStart6                       = lineSeparator
                                                                        + "  /**"
                                                                        + lineSeparator + "   * <i>";
    protected final String  javadocEnd6                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent28                   = lineSeparator + "  ";
    protected final String  privateDoubleY                      = lineSeparator
                                                                        + "  private double _";
    protected final String  yValueMethod                        = "_YValue() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator5                      = lineSeparator;
    protected final String  spaceBeforeValue2                   = space;
    /**
     * Same as valueReturnEnd but with a trailing line break, so the next declaration starts on a
     * fresh line.
     */
    protected final String  valueReturnEndLine                  = lineSeparator + ";" + lineSeparator
                                                                        + "  }" + lineSeparator;
    protected final String  dataSetField3                       = lineSeparator
                                                                        + "  public DataSet ";
    protected final String  dataSetNew3                         = " = new DataSet( ";
    protected final String  statisticsDiscreteField             = lineSeparator
                                                                        + "  public StatisticsDiscrete ";
    protected final String  statisticsDiscreteNew               = " = new StatisticsDiscrete(";
    protected final String  statisticsContinuousField           = lineSeparator
                                                                        + "  public StatisticsContinuous ";
    protected final String  statisticsContinuousNew             = " = new StatisticsContinuous(";
    /**
     * The updater's parameter type is inserted after "update( ", so one template serves both
     * StatisticsDiscrete and StatisticsContinuous.
     */
    protected final String  updaterX2                           = " new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateX = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( ";
    protected final String  updaterParam                        = " _d ) {" + lineSeparator
                                                                        + "      if ( ";
    protected final String  updateCheckValue                    = " == _lastUpdateX ) { return; }"
                                                                        + lineSeparator + "      _d.add( _";
    protected final String  valueSuffix                         = "_Value()";
    /**
     * Optional second argument to add: the current model time, placed after the value.
     */
    protected final String  timeCall                            = ", time()";
    protected final String  updateAssignX                       = " );" + lineSeparator
                                                                        + "      _lastUpdateX = ";
    protected final String  updaterClose2                       = ";" + lineSeparator + "    }";
    /**
     * Closes the updater and the constructor call, then opens the Javadoc of the _Value method
     * that follows.
     */
    protected final String  updaterEndJavadoc                   = lineSeparator + "  } );"
                                                                        + lineSeparator + "  "
                                                                        + lineSeparator
                                                                        + "  /**" + lineSeparator
                                                                        + "   * <i>";
    protected final String  javadocEnd7                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent29                   = lineSeparator + "  ";
    protected final String  privateDoubleValue                  = lineSeparator
                                                                        + "  private double _";
    protected final String  valueMethod                         = "_Value() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator6                      = lineSeparator;
    protected final String  spaceBeforeValue3                   = space;
    protected final String  valueReturnEnd2                     = lineSeparator + ";" + lineSeparator
                                                                        + "  }";
    protected final String  closeParenSemicolon4                = ");";
    protected final String  lineBreakIndent30                   = lineSeparator + "  ";
    protected final String  protectedDoubleArray                = lineSeparator
                                                                        + "  protected static double[] _";
    /**
     * The envelope array is static, so every instance of the generated class shares one copy.
     */
    protected final String  envelopesDecl                       = "_envelopes = new double[] {";
    protected final String  comma14                             = ", ";
    protected final String  arrayInitClose                      = "};";
    protected final String  histogram2DField                    = lineSeparator
                                                                        + "  public Histogram2DData ";
    protected final String  histogram2DNew                      = " = new Histogram2DData( ";
    protected final String  comma15                             = ", ";
    protected final String  lineSeparator7                      = lineSeparator;
    protected final String  spaceBeforeHist                     = space;
    /**
     * The comma leads the next line for the same reason the semicolons after inserted expressions
     * do: an argument ending in a // comment would otherwise hide it.
     */
    protected final String  commaSpace12                        = lineSeparator + ", ";
    protected final String  lineSeparator8                      = lineSeparator;
    protected final String  spaceBeforeHist2                    = space;
    protected final String  commaSpace13                        = lineSeparator + ", ";
    protected final String  comma16                             = ", ";
    protected final String  lineSeparator9                      = lineSeparator;
    protected final String  spaceBeforeHist3                    = space;
    protected final String  commaSpace14                        = lineSeparator + ", ";
    protected final String  lineSeparator10                     = lineSeparator;
    protected final String  spaceBeforeHist4                    = space;
    protected final String  commaSpace15                        = lineSeparator + ", ";
    protected final String  underscore7                         = "_";
    protected final String  envelopesRef                        = "_envelopes";
    protected final String  nullLiteral3                        = "null";
    protected final String  histogramSmartField                 = lineSeparator
                                                                        + "  public HistogramSmartData ";
    protected final String  histogramSmartNew                   = " = new HistogramSmartData( ";
    protected final String  comma17                             = ", ";
    protected final String  lineSeparator11                     = lineSeparator;
    protected final String  spaceBeforeHist5                    = space;
    protected final String  commaSpace16                        = lineSeparator + ", ";
    protected final String  histogramSimpleField                = lineSeparator
                                                                        + "  public HistogramSimpleData ";
    protected final String  histogramSimpleNew                  = " = new HistogramSimpleData( ";
    protected final String  comma18                             = ", ";
    protected final String  lineSeparator12                     = lineSeparator;
    protected final String  spaceBeforeHist6                    = space;

}
