package com.miremex.ui;

// String fragments used to assemble generated Java code.
public class CodeTemplates extends CodeGeneratorBase {

  // Uses the system line separator unless an override has been set.
  public final String lineSeparator = (lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
  /**
   * Every field below that concatenates lineSeparator depends on it being declared above them.
   * Java runs field initializers in textual order, so a field moved above it would embed the text
   * "null".
   */
  protected final String space = " ";
  protected final String colonText = ":";
  protected final String loopedNotGeneratedComment = " looped. Not generated.";

  protected final String lineCommentIndent = lineSeparator + "    // ";
  protected final String colonSuffix = ":";

  protected final String loopedNotGeneratedSuffix = " looped. Not generated.";

  protected final String closeBraceIndent2 = lineSeparator + "  }";
  protected final String lineBreak = lineSeparator;

  protected final String privateMemberIndent = lineSeparator + "  private ";
  protected final String underscorePrefixSpace = " _";
  protected final String underscoreText = "_";

  protected final String xjalFinalParamStart = "_xjal( final ";
  protected final String spaceSeparator = " ";
  protected final String indexParamDecl2 = "int index";
  protected final String paramCloseBlockText = " ) {";

  protected final String indentFourSpaces2 = lineSeparator + "    ";

  protected final String blankSpace = " ";
  protected final String assignmentOperator = " = ";

  protected final String semicolonText = ";";
  protected final String closeBraceLine = lineSeparator + "  }";

  protected final String javadocOpenBlock = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocClosePrivateField = "</i>" + lineSeparator + "   */" + lineSeparator + "  private ";

  protected final String underscoreSpaceLead = " _";
  protected final String underscoreOnly = "_";

  protected final String xjalConstructorOpen = "_xjal() {";
  protected final String countInitLine = lineSeparator + "    int _cnt = 0;";

  protected final String indentLine = lineSeparator + "    ";
  protected final String valueInitLine = " _value = 0;";

  protected final String indentBlock = lineSeparator + "    ";
  /**
   * Starting from positive infinity makes the first matching item always become the minimum. With
   * no matching items the generated method returns positive infinity.
   */
  protected final String minInitLine = " _min = Double.POSITIVE_INFINITY;";

  protected final String indentStatement = lineSeparator + "    ";

  /**
   * This mirrors the minimum: negative infinity is replaced by the first matching item, and is
   * returned when no item matches.
   */
  protected final String maxInitLine = " _max = Double.NEGATIVE_INFINITY;";

  protected final String forEachLoopStart = lineSeparator + "    for ( ";
  /**
   * Generated conditions and value expressions refer to the current element as "item", so inserted
   * code must use that name.
   */
  protected final String forEachItemSeparator = " item : ";
  protected final String forEachLoopOpen = " ) {";

  protected final String booleanTempDecl = lineSeparator + "      boolean _t = ";

  protected final String lineTerminator = lineSeparator;

  protected final String spaceChar = " ";
  /**
   * The semicolon goes on its own line after the inserted expression, so an expression ending in a
   * // comment cannot swallow it.
   */
  protected final String throwIfCondition = lineSeparator + ";" + lineSeparator + "      if ( _t ) {";
  /**
   * The message is placed inside a Java string literal, so inserted text must already be escaped
   * for quotes, backslashes and line breaks.
   */
  protected final String throwRuntimeStart = lineSeparator + "        throw new RuntimeException( \"";
  protected final String throwRuntimeEnd = "\" );";

  protected final String valueIncrementLine = lineSeparator + "        _value++;";
  protected final String countIncrementLine = lineSeparator + "        _cnt++;";

  protected final String valueAddLine = lineSeparator + "        _value += ";
  protected final String newlineEnd = lineSeparator;

  protected final String spaceAfter = " ";
  /**
   * The semicolon is put on a new line for the same reason as in throwIfCondition.
   */
  protected final String statementEndLine = lineSeparator + ";";
  /**
   * This declares a local _value inside the loop, so the min and max templates cannot share a
   * method with valueInitLine. Java does not allow a nested local to redeclare one from an
   * enclosing scope.
   */
  protected final String doubleValueDeclLine = lineSeparator + "        double _value = ";

  protected final String newlineBeforeMin = lineSeparator;
  protected final String spaceBeforeMin = " ";

  /**
   * As with the boolean test, the semicolon starts a new line so a trailing // comment in the
   * inserted expression cannot hide it.
   */
  protected final String minUpdateBlock = lineSeparator + ";" + lineSeparator +
                                          "        if ( _value < _min ) {" + lineSeparator +
                                          "          _min = _value;" + lineSeparator +
                                          "        }";

  /**
   * The same rule holds here as in doubleValueDeclLine: no enclosing local named _value may exist
   * in the generated method.
   */
  protected final String doubleValueDeclPrefix = lineSeparator + "        double _value = ";

  protected final String newlineBeforeMax = lineSeparator;
  protected final String spaceBeforeMaxBlock = " ";

  protected final String maxUpdateBlock = lineSeparator + ";" + lineSeparator +
                                          "        if ( _value > _max ) {" + lineSeparator +
                                          "          _max = _value;" + lineSeparator +
                                          "        }";

  /**
   * This closes the "if ( _t )" block; returnStatementAfterLoop then closes the for loop before
   * the return.
   */
  protected final String statsCloseBlock = lineSeparator + "      }";

  protected final String returnStatementAfterLoop = lineSeparator + "    }" + lineSeparator + "    return ";

  protected final String valueVariableName = "_value";

  protected final String minVariableName = "_min";

  protected final String maxVariableName = "_max";

  /**
   * The _cnt guard avoids dividing by zero, so an empty or fully filtered collection yields 0. For
   * example, _value 10 over _cnt 4 gives 2.5 when _value is declared double.
   */
  protected final String meanExpression = "_cnt > 0 ? _value / _cnt : 0";

  protected final String statementCloseBlock = ";" + lineSeparator + "  }";

  protected final String lineSeparatorTail = lineSeparator;
  protected final String lineCommentStart3 = lineSeparator + "  // ";

  protected final String newlineBeforeMember = lineSeparator;
  protected final String memberIndent = lineSeparator + "  ";
  protected final String spaceBeforeStatic = " ";
  protected final String staticKeyword2 = "static ";

  protected final String newlineBeforeVoid = lineSeparator;
  protected final String spaceBeforeVoid = " ";

  protected final String newlineBeforeMethod = lineSeparator;
  protected final String voidKeyword = "void";
  protected final String spaceBeforeParams = " ";
  protected final String openParenSpace5 = "( ";
  protected final String closeParenBraceOpen = " ) { ";
  protected final String newlineBeforeBody = lineSeparator;
  protected final String newlineAfterBody = lineSeparator;
  protected final String spaceAfterBody = " ";
  protected final String methodCloseLine = lineSeparator + "  }";

  protected final String lineCommentMember = lineSeparator + "  // ";

  protected final String newlineBeforeField = lineSeparator;
  protected final String fieldIndent = lineSeparator + "  ";

  /**
   * With a table name of f these pieces produce "private final static double[] _f_Arguments_xjal =
   * _f_Arguments_xjal();". The field and the method can share a name because Java keeps fields and
   * methods in separate namespaces.
   */
  protected final String privateStaticDoubleArrayDecl = lineSeparator + "  private final static double[] _";
  protected final String argumentsArrayAssignStart = "_Arguments_xjal = _";
  protected final String argumentsArrayCall = "_Arguments_xjal();";

  protected final String fieldIndentTwo = lineSeparator + "  ";
  protected final String privateStaticDoubleArrayDeclB = lineSeparator + "  private final static double[] _";

  /**
   * Points are joined with commaSeparator inside this literal. An empty point list still yields a
   * valid empty array, "new double[] {  }".
   */
  protected final String argumentsArrayMethodOpen = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";

  protected final String commaSeparator = ", ";

  protected final String arrayInitializerClose = " };" + lineSeparator + "  }";

  protected final String indentMethodLine = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclC = lineSeparator + "  private final static double[] _";
  protected final String valuesArrayAssignStart = "_Values_xjal = _";
  protected final String valuesArrayCall = "_Values_xjal();";

  protected final String indentValueLine = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclD = lineSeparator + "  private final static double[] _";
  protected final String valuesArrayMethodOpen = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";

  protected final String commaSeparatorValues = ", ";
  protected final String valuesArrayClose = " };" + lineSeparator + "  }";

  protected final String javadocBlockStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocBlockEnd = lineSeparator + "   */" + lineSeparator + "  ";

  protected final String spaceBeforeFactory = " ";
  protected final String staticKeywordFactory = "static ";

  protected final String tableFunctionFinalDecl = "final TableFunction ";
  protected final String tableFunctionInitStart = " = new TableFunction( _";
  protected final String tableFunctionArgsRef = "_Arguments_xjal, _";
  protected final String tableFunctionValuesRef = "_Values_xjal, ";
  protected final String tableFunctionIndent = lineSeparator + "       ";
  protected final String tableFunctionComma = ", ";

  protected final String tableFunctionCommaTwo = ", ";
  protected final String commaOnly = ",";

  protected final String tableFunctionIndentTwo = lineSeparator + "       ";
  protected final String tableFunctionInitEnd = " );";

  protected final String tableFunctionTypeName = "TableFunction ";
  protected final String semicolonOnly = ";";

  protected final String indentBeforeTableFunction = lineSeparator + "  ";
  protected final String indentBeforeFunctionDecl = lineSeparator + "  ";

  protected final String spaceBeforeFinalDouble = " ";
  protected final String staticKeywordDouble = "static ";
  protected final String finalDoubleDecl = "final double ";
  protected final String doubleParamReturn = "( double x ) { return ";
  protected final String getXBody = ".get( x ); }";

  protected final String lineCommentDouble = lineSeparator + "  // ";

  protected final String indentBeforeDoubleDecl = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclE = lineSeparator + "  private final static double[] _";
  protected final String argumentsAssignStartE = "_Arguments_xjal = _";
  protected final String argumentsCallE = "_Arguments_xjal();";

  protected final String indentE = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclF = lineSeparator + "  private final static double[] _";
  protected final String argumentsMethodOpenF = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorF = ", ";
  protected final String arrayCloseF = " };" + lineSeparator + "  }";

  protected final String indentF = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclG = lineSeparator + "  private final static double[] _";
  protected final String valuesAssignStartG = "_Values_xjal = _";
  protected final String valuesCallG = "_Values_xjal();";

  protected final String indentG = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclH = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodOpenH = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorH = ", ";
  protected final String arrayCloseH = " };" + lineSeparator + "  }";

  protected final String indentH = lineSeparator + "  ";

  /**
   * The element type is inserted between the prefix and arrayDeclMiddle, so these value arrays are
   * not limited to double.
   */
  protected final String privateFinalStaticPrefix = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddle = "[] _";
  protected final String valuesAssignStartI = "_Values_xjal = _";
  protected final String valuesCallI = "_Values_xjal();";

  protected final String indentI = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixJ = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleJ = "[] _";
  protected final String valuesMethodOpenJ = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayLiteralOpen = "[] { ";
  protected final String commaSeparatorJ = ", ";
  protected final String commaSeparatorK = ", ";
  protected final String arrayCloseJ = " };" + lineSeparator + "  }";

  /**
   * The generated instance initializer uses "if (true)" because Java rejects an initializer that
   * cannot complete normally. A bare throw would make the generated class fail to compile, instead
   * of failing when an instance is created.
   */
  protected final String undefinedOptionsErrorStart = lineSeparator + "  {" + lineSeparator +
                                                      "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String undefinedOptionsErrorEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";

  protected final String indentOptionsArguments = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixK = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleK = "[] _";
  protected final String argumentsAssignStartK = "_Arguments_xjal = _";
  protected final String argumentsCallK = "_Arguments_xjal();";

  protected final String indentK = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixL = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleL = "[] _";
  protected final String argumentsMethodOpenL = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayLiteralOpenL = "[] { ";
  protected final String dotText = ".";
  protected final String commaSeparatorL = ", ";
  protected final String arrayCloseL = " };" + lineSeparator + "  }";

  protected final String indentL = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclM = lineSeparator + "  private final static double[] _";
  protected final String valuesAssignStartM = "_Values_xjal = _";
  protected final String valuesCallM = "_Values_xjal();";

  protected final String indentM = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclN = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodOpenN = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorN = ", ";
  protected final String arrayCloseN = " };" + lineSeparator + "  }";

  protected final String javadocStartO = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEndO = lineSeparator + "   */";
  protected final String publicMemberPrefix = lineSeparator + "  public ";
  protected final String spaceAfterPublic = " ";
  protected final String newInstanceAssign = " = new ";
  protected final String openParenSpaceCtor = "( ";
  protected final String underscoreArgumentsFirst = "_";
  protected final String argumentsRefFirst = "_Arguments_xjal, _";
  protected final String valuesSuffix2 = "_Values_xjal";
  protected final String underscoreArgumentsSecond = "_";
  protected final String argumentsRefSecond = "_Arguments_xjal, _";
  protected final String valuesRefSecond = "_Values_xjal, ";
  protected final String underscoreValuesThird = "_";
  protected final String valuesSuffixThird = "_Values_xjal";
  protected final String closeParenSemicolon2 = " );";

  protected final String publicFieldPrefix = lineSeparator + "  public ";
  protected final String spaceAfterFieldType = " ";
  protected final String fieldDeclEnd = ";";
  protected final String newlineAfterField = lineSeparator;
  protected final String publicGetterPrefix = lineSeparator + "  public ";
  protected final String spaceBeforeGetterName = " ";
  protected final String getterReturnOpen = "() { return ";
  protected final String getterCallDot = ".";
  protected final String getterCallOpenParen = "(";
  protected final String getterCallClose = "); }";
  protected final String publicStaticPrefix = lineSeparator + "  public static ";
  protected final String spaceBeforeRandomGetterName = " ";
  /**
   * The static variant takes the random generator as a parameter, so the caller supplies rng for
   * each call.
   */
  protected final String randomGetterReturn = "( Random rng ) { return ";
  protected final String randomCallDot = ".";
  protected final String randomCallEnd = "( rng ); }";

  protected final String newlineBeforeDataSetComment = lineSeparator;
  protected final String lineCommentDataSet = lineSeparator + "  // ";

  protected final String javadocStartDataSet = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocLineDataSet = lineSeparator + "   * ";
  protected final String javadocEndDataSet = lineSeparator + "   */";

  protected final String indentDataSetArray = lineSeparator + "  ";
  protected final String publicDataSetArrayPrefix = lineSeparator + "  public DataSet[] _ds_";
  /**
   * The generated instance initializer sizes the _ds_ array by the inserted length and then fills
   * every slot in the loop that follows.
   */
  protected final String dataSetArrayInitStart = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetArrayNewStart = " = new DataSet[ ";

  protected final String dataSetArrayLoopStart = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * The loop counter is copied into the final _idx because the anonymous DataUpdater_xjal can only
   * capture effectively final locals. Each updater then keeps its own index into getData().
   */
  protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator +
                                                "      final int _idx = _i;" + lineSeparator +
                                                "      _ds_";
  protected final String dataSetArrayElementNew = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN compares unequal to everything, so the first update
   * always adds a point. Later calls at the same time() return early, giving at most one point per
   * time value.
   */
  protected final String dataSetArrayUpdaterBody = ", new DataUpdater_xjal() {" + lineSeparator +
                                                   "        double _lastUpdateTime = Double.NaN;" + lineSeparator +
                                                   "        @Override" + lineSeparator +
                                                   "        public void update( DataSet _d ) {" + lineSeparator +
                                                   "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator +
                                                   "          _d.add( time(), ";
  /**
   * The qualified ".this." reaches a member of the enclosing class from inside the anonymous
   * updater, where plain this refers to the updater itself.
   */
  protected final String outerThisRef = ".this.";
  protected final String getDataIndexedCall = ".getData()[ _idx ] );" + lineSeparator +
                                              "          _lastUpdateTime = time();" + lineSeparator +
                                              "        }";
  protected final String dataSetArrayClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";

  protected final String javadocStartSingleDataSet = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEndSingleDataSet = lineSeparator + "   */";

  protected final String indentSingleDataSet = lineSeparator + "  ";
  protected final String publicDataSetPrefix = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetNewAssign = " = new DataSet( ";
  protected final String dataSetUpdaterBodyX = ", new DataUpdater_xjal() {" + lineSeparator +
                                               "    double _lastUpdateTime = Double.NaN;" + lineSeparator +
                                               "    @Override" + lineSeparator +
                                               "    public void update( DataSet _d ) {" + lineSeparator +
                                               "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator +
                                               "      _d.add( time(), ";
  protected final String outerThisRefSingle = ".this.";
  protected final String dataSetAddClose = " );" + lineSeparator +
                                           "      _lastUpdateTime = time();" + lineSeparator +
                                           "    }";
  protected final String dataSetUpdaterEnd = lineSeparator + "  } );";

  protected final String indentNamedDataSet = lineSeparator + "  ";
  protected final String publicDataSetNamed = lineSeparator + "  public DataSet ";
  protected final String dataSetNamedNew = " = new DataSet( ";
  /**
   * This is the same guard keyed on the inserted X expression instead of time: a point is skipped
   * while X is unchanged. If X itself evaluates to NaN the check never matches, so a point is
   * added on every call.
   */
  protected final String dataSetUpdaterXBody = ", new DataUpdater_xjal() {" + lineSeparator +
                                               "    double _lastUpdateX = Double.NaN;" + lineSeparator +
                                               "    @Override" + lineSeparator +
                                               "    public void update( DataSet _d ) {" + lineSeparator +
                                               "      if ( ";
  protected final String lastUpdateXCheck = " == _lastUpdateX ) { return; }";
  protected final String dataSetAddXStart = lineSeparator + "      _d.add( ";
  protected final String underscoreXValue = "_";
  protected final String xValueCall = "_XValue()";
  protected final String commaUnderscore = ", _";
  protected final String yValueAddAssign = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterBlockEnd = ";" + lineSeparator +
                                           "    }";
  protected final String updaterEndXY = lineSeparator + "  } );";

  protected final String javadocStartXValue = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndXValue = "</i>" + lineSeparator + "   */";
  protected final String indentXValue = lineSeparator + "  ";
  protected final String privateDoubleXField = lineSeparator + "  private double _";
  protected final String xValueGetterOpen = "_XValue() {" + lineSeparator + "    return ";
  protected final String newlineXValue = lineSeparator;
  protected final String spaceXValue = " ";
  /**
   * The semicolon is put on a new line so a trailing // comment in the inserted return expression
   * cannot comment it out.
   */
  protected final String xValueGetterClose = lineSeparator + ";" + lineSeparator + "  }";

  protected final String javadocStartYValue = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndYValue = "</i>" + lineSeparator + "   */";
  protected final String indentYValue = lineSeparator + "  ";
  protected final String privateDoubleYField = lineSeparator + "  private double _";
  protected final String yValueGetterOpen = "_YValue() {" + lineSeparator + "    return ";
  protected final String newlineYValue = lineSeparator;
  protected final String spaceYValue = " ";
  protected final String yValueGetterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String publicDataSetDecl = lineSeparator + "  public DataSet ";
  protected final String dataSetDeclNew = " = new DataSet( ";
  protected final String publicStatisticsDiscretePrefix = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteNew = " = new StatisticsDiscrete(";
  protected final String publicStatisticsContinuousPrefix = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousNew = " = new StatisticsContinuous(";

  protected final String statisticsUpdaterBodyA = " new DataUpdater_xjal() {" + lineSeparator +
                                                  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
                                                  "    @Override" + lineSeparator +
                                                  "    public void update( ";
  /**
   * The parameter type is inserted between "update( " and " _d", so one updater template serves
   * both StatisticsDiscrete and StatisticsContinuous.
   */
  protected final String updaterSignatureEnd = " _d ) {" + lineSeparator + "      if ( ";

  /**
   * The guard works as in the data set updaters: NaN as the starting value lets the first update
   * through, and an unchanged key value skips the add.
   */
  protected final String lastUpdateXCheckB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String valueCallSuffix = "_Value()";
  /**
   * This is a separate fragment so the current time can be passed to add as a second argument or
   * left out.
   */
  protected final String timeArgument = ", time()";
  protected final String lastUpdateXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterBlockEndB = ";" + lineSeparator + "    }";
  protected final String updaterEndJavadocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndValue = "</i>" + lineSeparator + "   */";
  protected final String indentValue = lineSeparator + "  ";
  protected final String privateDoubleValueField = lineSeparator + "  private double _";
  protected final String valueGetterOpen = "_Value() {" + lineSeparator + "    return ";
  protected final String newlineValue = lineSeparator;
  protected final String spaceValue = " ";
  protected final String valueGetterClose = lineSeparator + ";" + lineSeparator + "  }";

  protected final String closeParenSemicolon = ");";

  protected final String indentEnvelopes = lineSeparator + "  ";
  protected final String protectedStaticDoubleArrayPrefix = lineSeparator + "  protected static double[] _";
  protected final String envelopesArrayOpen = "_envelopes = new double[] {";
  protected final String envelopesSeparator = ", ";
  protected final String envelopesArrayClose = "};";

  protected final String publicHistogram2DDataDecl = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DDataNew = " = new Histogram2DData( ";

  protected final String histogram2DDataSeparator = ", ";
  protected final String newlineHistogram2DData = lineSeparator;
  protected final String spaceHistogram2DData = " ";

}
