package com.miremex.ui;

/**
 * Source-text fragments that a generator joins with model names and expressions to emit Java
 * members. The fields are per instance because each one depends on lineSeparator. Changing any
 * text here changes the emitted source directly.
 */
public class CodeTemplates extends CodeGeneratorBase {

  /**
   * Must stay the first field. Every later initializer concatenates lineSeparator, and Java
   * initializes instance fields in textual order. The override is read once, when an instance is
   * built, so setting it afterwards affects only instances created later.
   */
  public final String lineSeparator = (CodeTemplates.lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : CodeTemplates.lineSeparatorOverride;

  protected final String space = " ";

  protected final String memberIndent = lineSeparator + "  ";
  protected final String variableDelayDecl = lineSeparator + "  private VariableDelay ";
  protected final String semicolon2 = ";";

  protected final String memberIndent2 = lineSeparator + "  ";

  protected final String publicDoubleDecl = lineSeparator + "  public double _";
  protected final String delayTimeBodyStart = "_DelayTime_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndAfterDelay = lineSeparator;
  protected final String spaceDelay = " ";
  /**
   * An inserted expression sits before this fragment. Starting with a line break puts the
   * semicolon on its own line, so a trailing // comment in the expression cannot swallow it.
   */
  protected final String delayBodyEnd = lineSeparator + ";" + lineSeparator + "  }";
  
  protected final String memberIndent3 = lineSeparator + "  ";

  protected final String publicVoidInput = lineSeparator + "  public void _";
  /**
   * The generated method fills _a element by element: for each index of the dimension it calls
   * _a.set with the value expression and the index.
   */
  protected final String inputMethodHeader = "_Input_xjal( HyperArray _a ) {";
  protected final String inputIndent = lineSeparator + "    ";
  protected final String forLoopHeader = "for ( int ";
  protected final String inLoopSep = " : ";
  protected final String indexesLoopEnd = ".indexes ) {";
  protected final String inputLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix = "_a.set( ";
  protected final String lineEndSet = lineSeparator;
  protected final String spaceSet = " ";
  /**
   * The comma before the index argument starts a new line for the same reason: a trailing //
   * comment in the value expression must not hide the rest of the call.
   */
  protected final String setArgSep = lineSeparator + ", ";
  protected final String setEnd = " );";
  protected final String setLineIndent = lineSeparator + "    ";
  protected final String closeBrace5 = "}";
  protected final String closeLoopIndent = lineSeparator + "  \t}";
  
  protected final String memberIndent4 = lineSeparator + "  ";
  
  protected final String publicVoidInitial = lineSeparator + "  public void _";
  protected final String initialValueMethodHeader = "_InitialValue_xjal( HyperArray _a ) {";
  protected final String initialIndent = lineSeparator + "    ";
  protected final String forLoopHeader2 = "for ( int ";
  protected final String initialLoopSep = " : ";
  protected final String initialIndexesEnd = ".indexes ) {";
  protected final String initialLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix2 = "_a.set( ";
  protected final String lineEndSetInitial = lineSeparator;
  protected final String spaceSetInitial = " ";
  protected final String setArgSepInitial = lineSeparator + ", ";
  protected final String setEndInitial = " );";
  protected final String setLineIndentInitial = lineSeparator + "    ";
  protected final String closeBrace = "}";
  protected final String closeBlockIndent = lineSeparator + "  }";
  
  protected final String memberIndent5 = lineSeparator + "  ";

  protected final String publicVoidMissing = lineSeparator + "  public void _";
  protected final String missingValueMethodHeader = "_MissingValue_xjal( HyperArray _a ) {";
  protected final String missingIndent = lineSeparator + "    ";
  protected final String forLoopHeader3 = "for ( int ";
  protected final String missingLoopSep = " : ";
  protected final String missingIndexesEnd = ".indexes ) {";
  protected final String missingLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix3 = "_a.set( ";
  protected final String lineEndSetMissing = lineSeparator;
  protected final String spaceSetMissing = " ";
  protected final String setArgSepMissing = lineSeparator + ", ";
  protected final String setEndMissing = " );";
  protected final String setLineIndentMissing = lineSeparator + "    ";
  protected final String closeBrace6 = "}";
  protected final String closeBlockMissing = lineSeparator + "  }";
  
  protected final String memberIndent6 = lineSeparator + "  ";
    
  protected final String publicDoubleInput = lineSeparator + "  public double _";
  protected final String inputDoubleMethod = "_Input_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndInputDouble = lineSeparator;
  protected final String spaceInputDouble = " ";
  /**
   * Same as delayBodyEnd: the semicolon goes on a new line after the inserted expression.
   */
  protected final String inputDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String memberIndent7 = lineSeparator + "  ";
  
  protected final String publicDoubleInitial = lineSeparator + "  public double _";
  protected final String initialDoubleMethod = "_InitialValue_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndInitialDouble = lineSeparator;
  protected final String spaceInitialDouble = " ";
  protected final String initialDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String memberIndent8 = lineSeparator + "  ";
  
  protected final String publicDoubleMissing = lineSeparator + "  public double _";
  protected final String missingDoubleMethod = "_MissingValue_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndMissingDouble = lineSeparator;
  protected final String spaceMissingDouble = " ";
  protected final String missingDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  /**
   * java.lang.System is written in full so that a model class named System cannot shadow it in the
   * generated source. The emitted call copies size() elements, starting at 0, into the target at
   * base + offset. For example, base 10, offset 3 and size 4 fill slots 13 to 16.
   */
  protected final String arraycopyLine = lineSeparator + "    java.lang.System.arraycopy( ";
  protected final String arraycopyGetData = ".getData(), 0, ";
  protected final String arraycopyComma = ", ";
  protected final String arraycopyPlus = " + ";
  protected final String arraycopyComma2 = ", ";
  protected final String arraycopySizeEnd = ".size() );";
  
  protected final String copyIndent = lineSeparator + "    ";
  protected final String copyOpenBracket = "[ ";
  protected final String copyPlus = " + ";
  protected final String copyAssign = " ] = ";
  protected final String copySemicolon = ";";

  protected final String copyIndent2 = lineSeparator + "    ";
  protected final String copyPlusAssign = " += ";
  protected final String copySemicolon2 = ";";

  protected final String setDataIndent = lineSeparator + "    ";
  protected final String setDataCall = ".setData( ";
  protected final String setDataComma = ", ";
  protected final String setDataPlus = " + ";
  protected final String setDataEnd = " );";

  protected final String assignIndent = lineSeparator + "    ";
  protected final String assignEq = " = ";
  protected final String assignOpenBracket = "[ ";
  protected final String assignPlus = " + ";
  protected final String assignCloseBracket = " ];";

  protected final String plusAssignIndent = lineSeparator + "    ";
  protected final String plusAssignOp = " += ";
  protected final String plusAssignSemicolon = ";";

  // element-by-element copy loop for connectors
  protected final String connectorLoopHeader = lineSeparator + "\tfor (int _index = 0; _index < ";
  /**
   * The bound is the size() of the array written before this fragment. Every array read with
   * _index in the body must be at least that long.
   */
  protected final String connectorSizeEnd = ".size(); _index++) {";
  
  protected final String connectorIndent = lineSeparator + "      ";
  protected final String connectorOpenBracket = "[ ";
  protected final String connectorPlus = " + ";
  /**
   * The target slot is base + offset + _index. For example, base 2 and offset 5 write slots 7, 8,
   * ... for _index 0, 1, ...
   */
  protected final String connectorIndexAssign = " + _index ] = ";
  protected final String connectorGetDataMinus = ".getData()[ _index ] - ";
  /**
   * The loop body ends in a // connector comment, so the closing brace must start a new line or it
   * would be commented out.
   */
  protected final String connectorGetDataEnd = ".getData()[ _index ]; // connector" + lineSeparator + "    }";

  protected final String connectorIndent2 = lineSeparator + "    ";
  protected final String connectorOpenBracket2 = "[ ";
  protected final String connectorPlus2 = " + ";
  protected final String connectorAssign2 = " ] = ";
  protected final String connectorMinus = " - ";
  protected final String connectorSemicolon = "; // connector";
  
  protected final String connectorIndent3 = lineSeparator + "    ";
  
  protected final String dotSep = ".";
  protected final String getterPrefix = "_get_";
  protected final String underscoreSep = "_";
  protected final String xjalCallOpen = "_xjal( ";
  protected final String callComma = ", ";
  protected final String callPlus = " + ";
  protected final String callEnd = " );";
  protected final String callIndent = lineSeparator + "    ";
  protected final String callPlusAssign = " += ";
  protected final String callSemicolon = ";";

  protected final String javadocStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd = lineSeparator + "   */";

  // getPhaseVector_xjal
  protected final String memberIndent9 = lineSeparator + "  ";
  protected final String getPhaseVectorMethod = lineSeparator + "  public void getPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {";
  /**
   * The super call closes the body, so it runs after the statements emitted between
   * getPhaseVectorMethod and this fragment.
   */
  protected final String getPhaseVectorSuper = lineSeparator + "    super.getPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);" + lineSeparator + "  }";
  
  // putPhaseVector_xjal
  protected final String javadocStart2 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd2 = lineSeparator + "   */";
  protected final String memberIndent10 = lineSeparator + "  ";
  protected final String putPhaseVectorMethod = lineSeparator + "  public void putPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {";
  protected final String putPhaseVectorSuper = lineSeparator + "    super.putPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);" + lineSeparator + "  }";

  // getPhaseVectorForInitialConditions_xjal
  protected final String javadocStart3 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd3 = lineSeparator + "   */   ";
  protected final String memberIndent11 = lineSeparator + "  ";
  /**
   * Ends with a line break and indent, so the statements that follow start on a fresh line.
   */
  protected final String getPhaseVectorInitialMethod = lineSeparator + "  public void getPhaseVectorForInitialConditions_xjal(double[] _a_xjal, int _a_idx_xjal) {" + lineSeparator + "  ";
  protected final String getPhaseVectorInitialSuper = lineSeparator + "    super.getPhaseVectorForInitialConditions_xjal(_a_xjal, _a_idx_xjal);" + lineSeparator + "  }" + lineSeparator;
  
  // putPhaseVectorForInitialConditions_xjal
  protected final String javadocStart4 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd4 = lineSeparator + "   */   ";
  protected final String memberIndent12 = lineSeparator + "  ";
  protected final String putPhaseVectorInitialMethod = lineSeparator + "  public void putPhaseVectorForInitialConditions_xjal(double[] _a_xjal, int _a_idx_xjal) {";
  protected final String putPhaseVectorInitialSuper = lineSeparator + "    super.putPhaseVectorForInitialConditions_xjal(_a_xjal, _a_idx_xjal);" + lineSeparator + "  }" + lineSeparator;

  // assignInitialConditions_xjal

  protected final String memberIndent13 = lineSeparator + "  ";
  /**
   * The super call is emitted first, so inherited initial conditions are assigned before this
   * class's connector copies and formula calls.
   */
  protected final String assignInitialConditionsMethod = lineSeparator + "  public void assignInitialConditions_xjal() {" + lineSeparator + "\tsuper.assignInitialConditions_xjal(); ";
  
  protected final String assignIndent2 = lineSeparator + "    ";
  protected final String copyFromCall = ".copyFrom( ";
  protected final String copyFromEnd = " ); // connector";
  protected final String assignEq2 = " = ";
  protected final String assignSemicolon = "; // connector";
  
  protected final String dotSep2 = ".";
  protected final String assignPrefix2 = "_assign_";
  protected final String formulaCallTail2 = "_Formula_xjal();";
  protected final String formulasEnd = lineSeparator + "  }" + lineSeparator;
  
  // setupInitialConditions_xjal
  
  protected final String memberIndent14 = lineSeparator + "  ";
  /**
   * The class literal goes between this fragment and setupInitialBody. A call made with any other
   * class returns without doing anything.
   */
  protected final String setupInitialConditionsMethod = lineSeparator + "  public void setupInitialConditions_xjal(Class<?> callerClass) {" + lineSeparator + "    if (callerClass != ";
  protected final String setupInitialBody = ".class) {" + lineSeparator + "      return;" + lineSeparator + "    }" + lineSeparator + "    if (getInitialAlgebraicFlatEquationsCount_xjal() > 0) {";
  
  /**
   * A separate manager with zero differential equations solves the initial algebraic loop in a
   * single doStep call with the arguments shown. Unlike integrationManager_xjal, it is not stored.
   */
  protected final String setupIntegrationBody2 = 
   lineSeparator + "      SDIntegrationManager integrationManagerForInitialConditions = new SDIntegrationManager( 0, getInitialAlgebraicFlatEquationsCount_xjal(), getInitialFormulaFlatEquationsCount_xjal() );" +
   lineSeparator + "      integrationManagerForInitialConditions.doStep( this, 0, 0.1, true );" +
   lineSeparator + "    } else {";
  
  /**
   * Without initial algebraic equations, the initial values are assigned directly.
   */
  protected final String setupElseBody2 = lineSeparator + "      assignInitialConditions_xjal();" + lineSeparator + "    } " + lineSeparator + "  }" + lineSeparator + "  ";

  // "_assign_*_Formula_xjal" methods
  
  protected final String memberIndent15 = lineSeparator + "  ";
  protected final String assignMethodStart = lineSeparator + "  public void _assign_";
  /**
   * Pairs with assignMethodStart: the variable name goes between them, producing
   * _assign_<name>_Formula_xjal, the same name that assignInitialConditions_xjal and
   * formulasExecute_xjal call.
   */
  protected final String formulaMethodTail = "_Formula_xjal() {";
  
  protected final String formulaIndent = lineSeparator + "    ";
  protected final String formulaCopyFrom = ".copyFrom( ";
  
  protected final String formulaLineEnd = lineSeparator;
  protected final String formulaSpace = " ";
  /**
   * The closing parenthesis follows the inserted expression on a new line, so a trailing //
   * comment in it cannot hide the ");".
   */
  protected final String formulaEnd = lineSeparator + ");";
  
  protected final String formulaIndent2 = lineSeparator + "    ";
  protected final String forLoopHeader4 = "for ( int ";
  protected final String formulaLoopSep = " : ";
  protected final String formulaIndexesEnd = ".indexes ) {";
  
  protected final String formulaIndent3 = lineSeparator + "    ";
  protected final String formulaSet = ".set( ";
  protected final String formulaLineEnd2 = lineSeparator;
  protected final String formulaSpace2 = " ";
  protected final String formulaLineEnd3 = lineSeparator;
  protected final String formulaSetEnd = " );";
  
  protected final String formulaIndent4 = lineSeparator + "    ";
  protected final String closeBrace3 = "}";
  
  protected final String formulaIndent5 = lineSeparator + "    ";
  protected final String formulaAssign = " = ";
  protected final String formulaLineEnd4 = lineSeparator;
  protected final String formulaSpace3 = " ";
  
  
  protected final String formulaSemicolon = lineSeparator + ";";
  protected final String formulaIndent6 = lineSeparator + "    ";
  protected final String formulaCopyFrom2 = ".copyFrom( ";
  
  protected final String formulaLineEnd5 = lineSeparator;
  protected final String formulaSpace4 = " ";
  protected final String formulaEnd2 = lineSeparator + ");";
  
  protected final String formulaIndent7 = lineSeparator + "    ";
  protected final String formulaAssign2 = " = ";
  
  protected final String formulaLineEnd6 = lineSeparator;
  protected final String formulaSpace5 = " ";
  protected final String formulaSemicolon2 = lineSeparator + ";";
  
  protected final String memberCloseBlock = lineSeparator + "  }";
  
  // formulasExecute_xjal
  
  protected final String memberIndent16 = lineSeparator + "  ";
  /**
   * Same order as assignInitialConditions_xjal: inherited formulas run before this class's.
   */
  protected final String formulasExecuteMethod = lineSeparator + "  public void formulasExecute_xjal() {" + lineSeparator + "    super.formulasExecute_xjal();";

  protected final String formulaIndent8 = lineSeparator + "    ";
  protected final String formulaCopyFrom3 = ".copyFrom( ";
  protected final String formulaCopyEnd = " ); // connector";
  protected final String formulaAssign3 = " = ";
  protected final String formulaCopyEnd2 = "; // connector";
  
  protected final String dotSep3 = ".";
  protected final String assignPrefix = "_assign_";
  protected final String formulaCallTail = "_Formula_xjal();";
  protected final String formulasExecuteEnd = " " + lineSeparator + "  }" + lineSeparator;
  
  // getRightPart_xjal
  
  protected final String memberIndent17 = lineSeparator + "  ";
  protected final String getRightPartMethod = lineSeparator + "  public void getRightPart_xjal( double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal ) {";
  /**
   * As in getPhaseVector_xjal, the super call runs last.
   */
  protected final String getRightPartSuper = " " + lineSeparator + "\tsuper.getRightPart_xjal( _d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal );" + lineSeparator + "  }" + lineSeparator;
  
  // getRightPartForInitialConditions_xjal
  
  protected final String memberIndent18 = lineSeparator + "  ";
  protected final String getRightPartInitialMethod = lineSeparator + "  public void getRightPartForInitialConditions_xjal( double[] _a_xjal, int _a_idx_xjal ) {";
  protected final String getRightPartInitialSuper = lineSeparator + "\tsuper.getRightPartForInitialConditions_xjal( _a_xjal, _a_idx_xjal );" + lineSeparator + "  }" + lineSeparator + "  ";
  
  // "_get_*_Derivative_xjal"
  
  protected final String memberIndent19 = lineSeparator + "  ";
  protected final String getterMethodStart = lineSeparator + "  public void _get_";
  protected final String derivativeMethodTail = "_Derivative_xjal( double[] _d_xjal, int _d_idx_xjal ) {";
  
  protected final String derivativeIndent = lineSeparator + "    ";
  protected final String derivativeLoopHeader = "for ( int ";
  
  protected final String derivativeLoopSep = " : ";
  protected final String derivativeIndexesEnd = ".indexes ) {";
  
  protected final String derivativeIndent2 = lineSeparator + "    ";
  /**
   * Slots are relative to _d_idx_xjal. The generated code adds the result of getPosOf for the loop
   * index to it.
   */
  protected final String derivativeDPosition = "_d_xjal[ _d_idx_xjal + ";
  
  protected final String derivativeGetPosOf = ".getPosOf( ";
  protected final String derivativeEnd = " ) ] = ";
  
  protected final String derivativeLineEnd = lineSeparator;
  protected final String derivativeSpace = " ";
  
  protected final String derivativeSemicolon = lineSeparator + ";";
  protected final String derivativeIndent3 = lineSeparator + "    ";
  protected final String derivativeCloseBrace = "}";
  /**
   * A non-arrayed variable writes only the single slot at _d_idx_xjal.
   */
  protected final String derivativeSingleAssign = lineSeparator + "    _d_xjal[ _d_idx_xjal ] = ";
  protected final String derivativeLineEnd2 = lineSeparator;
  protected final String derivativeSpace2 = " ";
  protected final String derivativeSemicolon2 = lineSeparator + ";";
  protected final String derivativeCloseBlock = lineSeparator + "  }";
  
  // "_get_*_Equation_xjal"
  
  protected final String memberIndent20 = lineSeparator + "  ";
  protected final String getterMethodStart2 = lineSeparator + "  public void _get_";
  protected final String equationMethodTail = "_Equation_xjal( double[] _a_xjal, int _a_idx_xjal ) {";
  protected final String equationIndent = lineSeparator + "    ";
  protected final String equationLoopHeader = "for ( int ";
  
  protected final String equationLoopSep = " : ";
  protected final String equationIndexesEnd = ".indexes ) {";
  
  protected final String equationIndent2 = lineSeparator + "    ";
  /**
   * Same layout as the derivative slots, relative to _a_idx_xjal.
   */
  protected final String equationAPos = "_a_xjal[ _a_idx_xjal + ";
  protected final String equationGetPosOf = ".getPosOf( ";
  
  protected final String equationEnd = " ) ] = ";
  
  protected final String equationLineEnd = lineSeparator;
  protected final String equationSpace = " ";
  /**
   * Residual form: each slot receives the expression minus the variable's current value, so a
   * solved loop leaves 0 in every slot. For example, expression 5 with current value 3 writes 2.
   */
  protected final String equationMinus = lineSeparator + "- ";
  
  protected final String equationGet = ".get( ";
  protected final String equationGetEnd = " );";
  
  protected final String equationIndent3 = lineSeparator + "    ";
  protected final String equationCloseBrace = "}";
  protected final String equationSingleAssign = lineSeparator + "    _a_xjal[ _a_idx_xjal ] = ";
  /**
   * The residual is the literal 0, so the generated method still compiles, and the trailing
   * comment marks the entry in the generated source.
   */
  protected final String equationArrayedError = "0; // ERROR! Constant ARRAYED flow/aux variable in algebraic loop";
  protected final String equationLineEnd2 = lineSeparator;
  protected final String equationSpace2 = " ";
  protected final String equationMinus2 = lineSeparator + "- ";
  protected final String equationSemicolon = ";";

  protected final String initialEquationSingleAssign = lineSeparator + "    _a_xjal[ _a_idx_xjal ] = ";
  /**
   * Same as equationArrayedError, for the initial-conditions variant.
   */
  protected final String initialEquationArrayedError = "0; // ERROR! ARRAYED stock variable in algebraic loop for initial conditions";
  protected final String initialEquationLineEnd = lineSeparator;
  protected final String initialEquationSpace = " ";
  protected final String initialEquationMinus = lineSeparator + "- ";
  protected final String initialEquationSemicolon = ";";
  
  protected final String memberCloseBlock2 = lineSeparator + "  }";
  
  // integrationManager_xjal
  
  protected final String memberIndent21 = lineSeparator + "  ";
  /**
   * Starts as null so that getIntegrationManager_xjal can create it lazily.
   */
  protected final String integrationManagerField = lineSeparator + "  protected SDIntegrationManager integrationManager_xjal = null;" + lineSeparator + "  ";
  
  // getIntegrationManager_xjal
  
  protected final String overrideAnnotation = lineSeparator + "  @Override";
  protected final String memberIndent22 = lineSeparator + "  ";
  /**
   * The manager is created on first request and then cached. The three counts are read only at
   * that moment, so later changes to them do not resize it.
   */
  protected final String getIntegrationManagerMethod = lineSeparator + "  public SDIntegrationManager getIntegrationManager_xjal() {" + lineSeparator + "    if (integrationManager_xjal == null) {" + lineSeparator + "      integrationManager_xjal = new SDIntegrationManager( getDifferentialFlatEquationsCount_xjal(), getRuntimeAlgebraicFlatEquationsCount_xjal(), getRuntimeFormulaFlatEquationsCount_xjal() );" + lineSeparator + "    }" + lineSeparator + "    return integrationManager_xjal;" + lineSeparator + "  }" + lineSeparator + "  ";
  
  // "getDifferentialFlatEquationsCount_xjal()"

  protected final String overrideAnnotation2 = lineSeparator + "  @Override";
  protected final String memberIndent23 = lineSeparator + "  ";
  /**
   * This is only the start of the sum. The generator must append this class's own count and the
   * rest of the method body.
   */
  protected final String getDifferentialCountMethod = lineSeparator + "  public int getDifferentialFlatEquationsCount_xjal() {" + lineSeparator + "    return super.getDifferentialFlatEquationsCount_xjal() + ";

}
