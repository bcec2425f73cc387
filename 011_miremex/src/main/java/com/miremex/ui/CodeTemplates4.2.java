package com.miremex.ui;

public class CodeTemplates4 extends CodeGeneratorBase {

	/**
	 * Instance fields are initialized in textual order, so this field must stay declared above
	 * every field that uses it. A non-null lineSeparatorOverride wins; otherwise each instance
	 * reads the platform separator once, when it is constructed.
	 */
	public final String lineSeparator = lineSeparatorOverride == null
			? System.getProperties().getProperty("line.separator") :
				lineSeparatorOverride;
	protected final String space = " "; 
	protected final String elementDescriptorsOverride = lineSeparator
			+ "  @Override" + lineSeparator
			+ "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator
			+ "    return elementDesciptors_xjal;" + lineSeparator
			+ "  }";
	/**
	 * Text appended after this prefix becomes a line comment. It must not contain a line
	 * separator, or the remainder would be emitted as live code.
	 */
	protected final String commentLinePrefix = lineSeparator 
			+ "  // ";
	protected final String indentLine2 = lineSeparator 
			+ "  ";
	protected final String spaceAfterModifier = " "; 
	protected final String staticModifier = "static "; 
	protected final String finalModifier = "final "; 
	protected final String transientModifier = "transient "; 
	protected final String newlineAfterDecl = lineSeparator; 
	protected final String spaceBeforeAssign = " "; 
	protected final String newlineBeforeValue = lineSeparator; 
	protected final String objectTypeName = "Object"; 
	protected final String spaceBeforeInitializer = " "; 
	protected final String assignOperator2 = " = "; 
	protected final String newlineAfterAssign = lineSeparator; 
	protected final String spaceBeforeSemicolon = " "; 
	protected final String semicolon11 = ";"; 
	protected final String assignOperatorB = " = "; 
	/**
	 * Everything that follows this on the same line is comment text. The caller must end the line
	 * before any further code is appended.
	 */
	protected final String trailingCommentStart = "; // "; 
	protected final String semicolonEnd = ";"; 
	protected final String newlineBeforeComment = lineSeparator; 
	protected final String indentedComment = lineSeparator 
			+ "  // "; 
	protected final String indentTwo = lineSeparator 
			+ "  "; 
	protected final String spaceBeforeType = " "; 
	protected final String staticModifierB = "static "; 
	protected final String newlineBeforeGeneric = lineSeparator; 
	protected final String spaceAfterType = " "; 
	protected final String genericOpen2 = "<"; 
	protected final String newlineInGeneric = lineSeparator; 
	protected final String spaceInGeneric = " "; 
	protected final String commaSpace = ", "; 
	protected final String newlineAfterComma = lineSeparator; 
	protected final String spaceBeforeGeneric = " "; 
	protected final String objectTypeAlt = "Object"; 
	protected final String genericClose4 = ">"; 
	protected final String spaceAfterGeneric = " "; 
	/**
	 * Paired with constructorCallEnd, this emits a no-argument constructor call, e.g. " = new
	 * HashMap();" when "HashMap" is appended between them.
	 */
	protected final String newInstanceAssign = " = new "; 
	protected final String constructorCallEnd = "();"; 
	protected final String newlineBeforeInit = lineSeparator; 
	protected final String indentedCommentB = lineSeparator 
			+ "  // "; 
	protected final String newlineBeforeStmt = lineSeparator; 
	protected final String indentTwoY = lineSeparator 
			+ "  "; 
	protected final String spaceBeforeKeyword = " "; 
	protected final String staticModifierC = "static "; 
	protected final String newlineC = lineSeparator; 
	protected final String spaceC3 = " "; 
	protected final String newlineD = lineSeparator; 
	protected final String voidType = "void"; 
	protected final String spaceD = " "; 
	protected final String openParenSpace2 = "( "; 
	protected final String closeParenBlockOpen = " ) { "; 
	protected final String newlineE = lineSeparator; 
	protected final String newlineF = lineSeparator; 
	protected final String spaceE2 = " "; 
	protected final String closingBraceIndent = lineSeparator 
			+ "  }"; 
	protected final String indentedCommentC = lineSeparator 
			+ "  // "; 
	protected final String newlineG = lineSeparator; 
	protected final String indentFour2 = lineSeparator 
			+ "  "; 
	/**
	 * The field and the static method from privateStaticDoubleArrayDeclB share the name
	 * _<name>_Arguments_xjal. Java allows a field and a method with the same name, so the field is
	 * initialized by calling the method.
	 */
	protected final String privateStaticDoubleArrayDecl = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsAssign = "_Arguments_xjal = _"; 
	protected final String argumentsCallEnd = "_Arguments_xjal();"; 
	protected final String indentFive = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclB = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsMethodHeader = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceB = ", "; 
	protected final String arrayCloseMethod = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentSix = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclC = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssign = "_Values_xjal = _"; 
	protected final String valuesCallEnd = "_Values_xjal();"; 
	protected final String indentSeven = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclD = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeader = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceC = ", "; 
	protected final String arrayCloseMethodB = " };" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpen = lineSeparator + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocClose2 = lineSeparator 
			+ "   */" + lineSeparator 
			+ "  "; 
	protected final String spaceF2 = " "; 
	protected final String staticModifierD = "static "; 
	protected final String tableFunctionFieldDecl = "final TableFunction "; 
	protected final String tableFunctionInit = " = new TableFunction( _"; 
	protected final String argumentsTableRef = "_Arguments_xjal, _"; 
	protected final String valuesTableRef = "_Values_xjal, "; 
	protected final String indentSpacesSeven = lineSeparator 
			+ "       "; 
	protected final String commaSpaceD = ", "; 
	protected final String commaSpaceE = ", "; 
	protected final String comma3 = ","; 
	protected final String indentSpacesSevenB = lineSeparator 
			+ "       "; 
	protected final String closeParenSemicolon = " );"; 
	protected final String tableFunctionType = "TableFunction "; 
	protected final String semicolonB2 = ";"; 
	protected final String indentTwoB = lineSeparator 
			+ "  "; 
	protected final String indentTwoC = lineSeparator 
			+ "  "; 
	protected final String spaceG2 = " "; 
	protected final String staticModifierE = "static "; 
	protected final String finalDoubleDecl = "final double "; 
	/**
	 * Emits a one-argument wrapper, e.g. "f( double x ) { return f.get( x ); }", so the generated
	 * function can be called directly with x.
	 */
	protected final String doubleFunctionHeader = "( double x ) { return "; 
	protected final String getCallEnd = ".get( x ); }"; 
	protected final String indentedCommentD = lineSeparator 
			+ "  // "; 
	protected final String indentTwoD = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclE = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsAssignB = "_Arguments_xjal = _"; 
	protected final String argumentsCallEndB = "_Arguments_xjal();"; 
	protected final String indentTwoE2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclF = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsMethodHeaderB = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceF = ", "; 
	protected final String arrayCloseMethodC = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoF2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclG = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssignB = "_Values_xjal = _"; 
	protected final String valuesCallEndB = "_Values_xjal();"; 
	protected final String indentTwoG2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclH = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeaderB = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceG = ", "; 
	protected final String arrayCloseMethodD = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoH = lineSeparator 
			+ "  "; 
	protected final String privateStaticObjectArrayDecl = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscore = "[] _"; 
	protected final String valuesAssignC = "_Values_xjal = _"; 
	protected final String valuesCallEndC = "_Values_xjal();"; 
	protected final String indentTwoI = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclB = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreB = "[] _"; 
	protected final String valuesMethodHeaderC = "_Values_xjal() {" + lineSeparator 
			+ "    return new "; 
	protected final String arrayInitOpen = "[] { "; 
	protected final String commaSpaceH = ", "; 
	protected final String commaSpaceI = ", "; 
	protected final String arrayCloseMethodE = " };" + lineSeparator 
			+ "  }"; 
	/**
	 * An instance initializer must be able to complete normally, so a bare throw there does not
	 * compile. Wrapping it in if (true) keeps the block legal while still throwing on every
	 * construction of the generated class.
	 */
	protected final String customDistributionErrorHead = lineSeparator 
			+ "  {" + lineSeparator 
			+ "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution "; 
	/**
	 * The distribution name sits between the head and this tail, inside a Java string literal.
	 */
	protected final String customDistributionErrorTail = " has undefined options list and/or options\");" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoJ2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclC = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreC = "[] _"; 
	protected final String argumentsAssignC = "_Arguments_xjal = _"; 
	protected final String argumentsCallEndC = "_Arguments_xjal();"; 
	protected final String indentTwoK2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclD = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreD = "[] _"; 
	protected final String argumentsMethodHeaderC = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new "; 
	protected final String arrayInitOpenB = "[] { "; 
	protected final String dot2 = "."; 
	protected final String commaSpaceJ = ", "; 
	protected final String arrayCloseMethodF = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoL = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclI = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssignD = "_Values_xjal = _"; 
	protected final String valuesCallEndD = "_Values_xjal();"; 
	protected final String indentTwoM = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclJ = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeaderD = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceK = ", "; 
	protected final String arrayCloseMethodG = " };" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenB = lineSeparator + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocCloseB = lineSeparator 
			+ "   */"; 
	protected final String publicModifier = lineSeparator 
			+ "  public "; 
	protected final String spaceH = " "; 
	protected final String newAssign = " = new "; 
	protected final String openParenSpaceB = "( "; 
	protected final String underscore3 = "_"; 
	protected final String argumentsTableRefB = "_Arguments_xjal, _"; 
	protected final String valuesName = "_Values_xjal"; 
	protected final String underscoreB2 = "_"; 
	protected final String argumentsTableRefC = "_Arguments_xjal, _"; 
	protected final String valuesTableRefB = "_Values_xjal, "; 
	protected final String underscoreC = "_"; 
	protected final String valuesNameB = "_Values_xjal"; 
	protected final String closeParenSemicolonB = " );"; 
	protected final String publicModifierB = lineSeparator 
			+ "  public "; 
	protected final String spaceI = " "; 
	protected final String semicolonC4 = ";"; 
	protected final String newlineH = lineSeparator; 
	protected final String publicModifierC = lineSeparator 
			+ "  public "; 
	protected final String spaceJ = " "; 
	protected final String returnGetterTail = "() { return "; 
	protected final String dotB2 = "."; 
	protected final String openParen5 = "("; 
	protected final String closeParenReturnEnd = "); }"; 
	protected final String publicStaticModifier = lineSeparator 
			+ "  public static "; 
	protected final String spaceK2 = " "; 
	protected final String randomGetterHeader = "( Random rng ) { return "; 
	protected final String dotC = "."; 
	protected final String randomCallEnd = "( rng ); }"; 
	protected final String newlineI = lineSeparator; 
	protected final String publicModifierD = lineSeparator 
			+ "  public "; 
	protected final String spaceL = " "; 
	protected final String newAssignB = " = new "; 
	/**
	 * Passes the generated object itself as the first constructor argument. The arguments that
	 * follow are separated by the comma fragments below, in a fixed order.
	 */
	protected final String constructorThisHead = "(" + lineSeparator 
			+ "    this, "; 
	protected final String commaSpaceL = ", "; 
	protected final String commaSpaceM = ", "; 
	protected final String commaSpaceN = ", "; 
	protected final String commaSpaceO = ", "; 
	protected final String commaSpaceP = ", "; 
	protected final String commaUnderscore = ", _"; 
	protected final String startsCall = "_Starts_xjal(), "; 
	protected final String underscoreD = "_"; 
	protected final String endsCall = "_Ends_xjal()"; 
	protected final String nullLiteral3 = "null"; 
	protected final String commaUnderscoreB = ", _"; 
	protected final String valuesFalseArg = "_Values_xjal(), false, "; 
	protected final String nullLiteralB = "null"; 
	protected final String underscoreE = "_"; 
	protected final String exceptionsCall = "_ExceptionsAnnually_xjal()"; 
	protected final String commaSpaceQ = ", "; 
	protected final String trueArg = "true, "; 
	protected final String commaSpaceR = ", "; 
	protected final String closeParenSemicolonC2 = " );"; 
	protected final String publicModifierE = lineSeparator 
			+ "  public "; 
	protected final String spaceM = " "; 
	protected final String getterBodyHead = "() {" + lineSeparator 
			+ "    return "; 
	protected final String getValueTail = ".getValue();" + lineSeparator 
			+ "  }"; 
	/**
	 * Returns a boxed Double, unlike the primitive getters. The units parameter type is inserted
	 * between "( " and " _units".
	 */
	protected final String publicDoubleHeader = lineSeparator 
			+ "  public Double "; 
	protected final String openParenSpaceC = "( "; 
	protected final String unitsParamHead = " _units ) {" + lineSeparator 
			+ "    return "; 
	protected final String unitsGetValueTail = ".getValue( _units );" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoN = lineSeparator 
			+ "  "; 
	protected final String privateStaticLongArrayDecl = lineSeparator 
			+ "  private static long[] _"; 
	protected final String startsMethodHeader = "_Starts_xjal() {" + lineSeparator 
			+ "    return new long[] { "; 
	/**
	 * The L suffix makes every element a long literal. Without it a value such as 3000000000 is an
	 * int literal out of range and the generated file fails to compile. The last element gets no
	 * suffix from this fragment.
	 */
	protected final String longLiteralComma = "L, "; 
	protected final String commaSpaceS = ", "; 
	protected final String longArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoO = lineSeparator 
			+ "  "; 
	protected final String privateStaticLongArrayDeclB = lineSeparator 
			+ "  private static long[] _"; 
	protected final String endsMethodHeader = "_Ends_xjal() {" + lineSeparator 
			+ "    return new long[] { "; 
	protected final String longLiteralCommaB = "L, "; 
	protected final String commaSpaceT = ", "; 
	protected final String longArrayCloseB = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoP2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticObjectArrayDeclB = lineSeparator 
			+ "  private static Object[] _"; 
	protected final String valuesObjectMethodHeader = "_Values_xjal() {" + lineSeparator 
			+ "    return new Object[] { "; 
	protected final String commaSpaceU = ", "; 
	protected final String commaSpaceV = ", "; 
	protected final String objectArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoQ = lineSeparator 
			+ "  "; 
	protected final String privateStaticBooleanArrayDecl = lineSeparator 
			+ "  private static boolean[] _"; 
	protected final String exceptionsBooleanMethodHeader = "_ExceptionsAnnually_xjal() {" + lineSeparator 
			+ "    return new boolean[] { "; 
	protected final String commaSpaceW = ", "; 
	protected final String booleanArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String lineEnd = lineSeparator; 
	protected final String indentedCommentE = lineSeparator 
			+ "  // "; 
	protected final String javadocOpenC = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocLineC = lineSeparator 
			+ "   * "; 
	protected final String javadocCloseC2 = lineSeparator 
			+ "   */"; 
	protected final String indentTwoR = lineSeparator 
			+ "  "; 
	/**
	 * Emits the array field, then an instance initializer that sizes it and fills every slot with
	 * its own DataSet. The size goes between dataSetArrayAssign and dataSetArrayLoop.
	 */
	protected final String publicDataSetArrayDecl = lineSeparator 
			+ "  public DataSet[] _ds_"; 
	protected final String dataSetArrayInitOpen = ";" + lineSeparator 
			+ "  {" + lineSeparator 
			+ "    _ds_"; 
	protected final String dataSetArrayAssign = " = new DataSet[ "; 
	protected final String dataSetArrayLoop = " ];" + lineSeparator 
			+ "    for (int _i = 0; _i < _ds_"; 
	/**
	 * An anonymous class can only capture final or effectively final locals. The loop variable _i
	 * changes on every pass, so each iteration copies it into _idx for the updater to read.
	 */
	protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator 
			+ "      final int _idx = _i;" + lineSeparator 
			+ "      _ds_"; 
	protected final String dataSetElementAssign = "[ _i ] = new DataSet( "; 
	/**
	 * _lastUpdateTime starts as NaN, and NaN compares unequal to everything, so the first update
	 * always adds a point. Later calls at the same time() are skipped, which gives one point per
	 * time value. If time() itself were NaN, nothing would ever be skipped.
	 */
	protected final String dataSetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "        double _lastUpdateTime = Double.NaN;" + lineSeparator 
			+ "        @Override" + lineSeparator 
			+ "        public void update( DataSet _d ) {" + lineSeparator 
			+ "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator 
			+ "          _d.add( time(), "; 
	/**
	 * The qualified this (Outer.this.member) makes the name resolve to the enclosing generated
	 * class instead of the anonymous updater. The enclosing class name is written just before this
	 * fragment.
	 */
	protected final String outerThisDot = ".this."; 
	/**
	 * Each slot reads element _idx of getData(), evaluated anew on every update, so the array
	 * returned must have at least as many elements as the DataSet array has slots.
	 */
	protected final String dataSetUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator 
			+ "          _lastUpdateTime = time();" + lineSeparator 
			+ "        }"; 
	protected final String dataSetArrayClose = lineSeparator 
			+ "      } );" + lineSeparator 
			+ "    }" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenD2 = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocCloseD = lineSeparator 
			+ "   */"; 
	protected final String indentTwoS = lineSeparator 
			+ "  "; 
	protected final String publicDataSetDecl = lineSeparator 
			+ "  public DataSet _ds_"; 
	protected final String dataSetNewAssign = " = new DataSet( "; 
	/**
	 * Same once-per-time guard as the array form, at one indent level less because this updater is
	 * not inside a loop.
	 */
	protected final String dataSetUpdaterBody = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateTime = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( DataSet _d ) {" + lineSeparator 
			+ "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator 
			+ "      _d.add( time(), "; 
	protected final String outerThisDotB = ".this."; 
	protected final String dataSetUpdaterEndB = " );" + lineSeparator 
			+ "      _lastUpdateTime = time();" + lineSeparator 
			+ "    }"; 
	protected final String dataSetUpdaterClose = lineSeparator 
			+ "  } );"; 
	protected final String indentTwoT = lineSeparator 
			+ "  "; 
	protected final String publicDataSetDeclB = lineSeparator 
			+ "  public DataSet "; 
	protected final String dataSetNewAssignB = " = new DataSet( "; 
	/**
	 * Here the guard keys on the X expression instead of time(). The expression written into the
	 * if must be the same one later stored in _lastUpdateX, or duplicates will not be filtered.
	 */
	protected final String dataSetXUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateX = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( DataSet _d ) {" + lineSeparator 
			+ "      if ( "; 
	protected final String updaterXCheck = " == _lastUpdateX ) { return; }"; 
	protected final String updaterAddPrefix = lineSeparator 
			+ "      _d.add( "; 
	protected final String underscoreF = "_"; 
	protected final String xValueSuffix = "_XValue()"; 
	protected final String commaUnderscoreC = ", _"; 
	protected final String yValueUpdateTail = "_YValue() );" + lineSeparator 
			+ "      _lastUpdateX = "; 
	protected final String semicolonEndBlock = ";" + lineSeparator 
			+ "    }"; 
	protected final String dataSetUpdaterCloseB = lineSeparator 
			+ "  } );"; 
	protected final String javadocOpenE2 = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseE = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoU = lineSeparator 
			+ "  "; 
	protected final String privateDoubleField = lineSeparator 
			+ "  private double _"; 
	protected final String xValueGetterHead = "_XValue() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineM = lineSeparator; 
	protected final String spaceN = " "; 
	/**
	 * The separator before ";" puts the semicolon on its own line. If the inserted user expression
	 * ends with a // comment, that comment cannot swallow the semicolon.
	 */
	protected final String xValueGetterTail = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenF = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseF2 = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoV = lineSeparator 
			+ "  "; 
	protected final String privateDoubleFieldB = lineSeparator 
			+ "  private double _"; 
	protected final String yValueGetterHead = "_YValue() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineN = lineSeparator; 
	protected final String spaceO = " "; 
	/**
	 * Same as the X getter tail, but it also ends the line after the closing brace.
	 */
	protected final String dataSetTail = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }" + lineSeparator; 
	protected final String publicDataSetDeclC = lineSeparator 
			+ "  public DataSet "; 
	protected final String dataSetNewAssignC = " = new DataSet( "; 
	protected final String publicStatisticsDiscreteDecl = lineSeparator 
			+ "  public StatisticsDiscrete "; 
	protected final String statisticsDiscreteNew = " = new StatisticsDiscrete("; 
	protected final String publicStatisticsContinuousDecl = lineSeparator 
			+ "  public StatisticsContinuous "; 
	protected final String statisticsContinuousNew = " = new StatisticsContinuous("; 
	/**
	 * The parameter type of update goes between "update( " and " _d )", which lets the same
	 * updater body serve the statistics classes as well as DataSet.
	 */
	protected final String dataUpdaterXHead = " new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateX = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( "; 
	protected final String updaterParamHead = " _d ) {" + lineSeparator 
			+ "      if ( "; 
	protected final String updaterCheckAdd = " == _lastUpdateX ) { return; }" + lineSeparator 
			+ "      _d.add( _"; 
	protected final String valueSuffix = "_Value()"; 
	/**
	 * Adds time() as a second argument to _d.add, after the _<name>_Value() call.
	 */
	protected final String timeArg = ", time()"; 
	protected final String updaterLastAssign = " );" + lineSeparator 
			+ "      _lastUpdateX = "; 
	protected final String updaterBodyClose = ";" + lineSeparator 
			+ "    }"; 
	/**
	 * Closes the updater opened by dataSetUpdaterBody or dataSetUpdaterStart-style text ("} );")
	 * and immediately opens the doc comment for the value getter. It must therefore follow
	 * updaterBodyClose directly.
	 */
	protected final String dataSetJavadocStart = lineSeparator 
			+ "  } );" + lineSeparator 
			+ "  " + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseG = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoW = lineSeparator 
			+ "  "; 
	protected final String privateDoubleFieldC = lineSeparator 
			+ "  private double _"; 
	protected final String valueGetterHead = "_Value() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineO = lineSeparator; 
	protected final String spaceP = " "; 
	protected final String getterEnd = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }"; 
	protected final String closeParenSemi = ");"; 
	protected final String indentTwoX = lineSeparator 
			+ "  "; 
	protected final String protectedStaticDoubleArrayDecl = lineSeparator 
			+ "  protected static double[] _"; 
	/**
	 * The values appended after this must be comma-separated double literals ending with
	 * arrayInitEnd. An empty list yields a valid zero-length array.
	 */
	protected final String envelopesAssign = "_envelopes = new double[] {"; 
	protected final String commaSpaceX = ", "; 
	protected final String arrayInitEnd = "};"; 
	protected final String publicHistogram2DDecl = lineSeparator 
			+ "  public Histogram2DData "; 
	protected final String histogram2DNew = " = new Histogram2DData( "; 
	protected final String commaSpaceY = ", "; 
	protected final String newlineP = lineSeparator; 
	protected final String spaceQ2 = " "; 
	/**
	 * The comma starts a new line, so a user expression ending in a // comment on the previous
	 * line does not hide the separator.
	 */
	protected final String commaSpaceZ = lineSeparator 
			+ ", "; 
	protected final String newlineQ = lineSeparator; 
	protected final String spaceR2 = " "; 
	protected final String commaSpaceAA = lineSeparator 
			+ ", "; 
	protected final String commaSpaceAB = ", "; 
	protected final String newlineR = lineSeparator; 
	protected final String spaceS2 = " "; 
	protected final String commaSpaceAC = lineSeparator 
			+ ", "; 
	protected final String newlineS = lineSeparator; 
	protected final String spaceT2 = " "; 
	protected final String commaSpaceAD = lineSeparator 
			+ ", "; 
	protected final String underscoreG = "_"; 
	protected final String envelopesName = "_envelopes"; 
	protected final String nullLiteralC = "null"; 
}
