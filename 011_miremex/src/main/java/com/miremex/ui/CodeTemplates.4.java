package com.miremex.ui;

/**
 * Text fragments that are concatenated to produce generated Java source for agents.
 */
public class CodeTemplates extends CodeGeneratorBase {

    /**
     * Field initializers run top to bottom, so this must stay the first field: every later
     * fragment reads lineSeparator while it is being built, and a field placed above it would
     * embed the text "null". The value is fixed once per instance, so changing
     * lineSeparatorOverride later does not affect fragments already built. Without an override,
     * the platform separator is used ("\r\n" on Windows, "\n" elsewhere).
     */
    public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties()
            .getProperty("line.separator") : lineSeparatorOverride;

    protected final String space = " ";
    protected final String endMethodIndentA = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineA = lineSeparator + "  @Override";
    protected final String indentLineA = lineSeparator + "  ";
    /**
     * This is followed by an int expression and a closer such as endMethodIndentA. With "\n" and
     * "3" the result reads "return super.getRuntimeAlgebraicFlatEquationsCount_xjal() + 3;", so
     * the count is added to the superclass total.
     */
    protected final String runtimeAlgebraicCountHeader = lineSeparator +
            "  public int getRuntimeAlgebraicFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getRuntimeAlgebraicFlatEquationsCount_xjal() + ";
    protected final String endMethodIndentB = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineB = lineSeparator + "  @Override";
    protected final String indentLineB = lineSeparator + "  ";
    protected final String runtimeFormulaCountHeader = lineSeparator +
            "  public int getRuntimeFormulaFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getRuntimeFormulaFlatEquationsCount_xjal() + ";

    /**
     * Unlike endMethodIndentA, this has no trailing indent. The next fragment must therefore
     * supply its own, as the overrideLine fragments do.
     */
    protected final String endMethodNoIndentA = ";" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideLineC = lineSeparator + "  @Override";
    protected final String indentLineC = lineSeparator + "  ";
    protected final String initialAlgebraicCountHeader = lineSeparator +
            "  public int getInitialAlgebraicFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getInitialAlgebraicFlatEquationsCount_xjal() + ";
    protected final String endMethodIndentC = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineD = lineSeparator + "  @Override";
    protected final String indentLineD = lineSeparator + "  ";
    protected final String initialFormulaCountHeader = lineSeparator +
            "  public int getInitialFormulaFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getInitialFormulaFlatEquationsCount_xjal() + ";
    protected final String endMethodNoIndentB = ";" + lineSeparator + "  }" + lineSeparator;
    protected final String indentLineE = lineSeparator + "  ";
    /**
     * The text between this and elementDescriptorsFieldEnd must be a class name, because ".class"
     * is appended. For example, "Foo" gives "createElementDescriptors( Foo.class );".
     */
    protected final String elementDescriptorsFieldStart = lineSeparator +
            "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    protected final String elementDescriptorsFieldEnd = ".class );" + lineSeparator + "  ";
    protected final String indentLineF = lineSeparator + "  ";
    /**
     * This getter returns the field declared by elementDescriptorsFieldStart, so the spelling
     * "elementDesciptors_xjal" must stay identical in both fragments.
     */
    protected final String elementDescriptorsGetterHeader = lineSeparator + "  @Override" +
            lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" +
            lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
    /**
     * This is used in the sequence name, scaleAssignOpen, args, scaleGetterHeader, name,
     * scaleGetterEnd. For example, "s" and "10" give "public static final Scale s = new Scale( 10
     * );" and a getScale() that returns s.
     */
    protected final String scaleFieldStart = lineSeparator +
            "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)" +
            lineSeparator + "  public static final Scale ";
    protected final String scaleAssignOpen = " = new Scale( ";
    protected final String scaleGetterHeader = " );" + lineSeparator + lineSeparator + "  @Override" + lineSeparator +
            "  public Scale getScale() {" + lineSeparator + "    return ";
    protected final String scaleGetterEnd = ";" + lineSeparator + "  }";
    protected final String routeProviderFieldStart = lineSeparator + "  public final IGISRouteProvider ";
    protected final String assignOperator = " = ";
    protected final String semicolon7 = ";";
    protected final String newlineA = lineSeparator;
    protected final String tabIndent = lineSeparator + "\t";
    protected final String newlineB = lineSeparator;
    protected final String lineCommentStart2 = lineSeparator + "  // ";
    protected final String spaceA = " ";
    protected final String javadocStart3 = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String javadocDtParam = lineSeparator + "   * @param _dt ";
    protected final String javadocParam = lineSeparator + "   * @param ";
    protected final String javadocReturn = lineSeparator + "   * @return ";
    /**
     * After the return type and name, createDtParamA and createArgsA end without a comma. Any
     * extra parameters or arguments must therefore begin with ", ".
     */
    protected final String javadocEndPublic = lineSeparator + "   */" + lineSeparator + "  public ";
    protected final String createPrefixA = " create_";
    protected final String createDtParamA = "(double _dt ";
    protected final String createBodyReturnA = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleA = "<";
    protected final String closeAngleA = ">";
    protected final String createArgsA = "( this, _dt ";
    protected final String javadocAfterCreateA = " );" + lineSeparator + "  }" + lineSeparator + "  " +
            lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String javadocDtParamB = lineSeparator + "   * @param _dt ";
    protected final String javadocUnitsParam = lineSeparator + "   * @param _units the time units";
    protected final String javadocParamB = lineSeparator + "   * @param ";
    protected final String javadocReturnB = lineSeparator + "   * @return ";
    protected final String javadocEndPublicB = lineSeparator + "   */" + lineSeparator + "  public ";
    protected final String createPrefixB = " create_";
    protected final String createDtUnitsParam = "(double _dt, TimeUnits _units ";
    protected final String createBodyReturnB = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleB = "<";
    protected final String closeAngleB = ">";
    protected final String createArgsB = "( this, _dt, _units ";
    protected final String javadocAfterCreateB = " );" + lineSeparator + "  } " + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String javadocTParam = lineSeparator + "   * @param _t ";
    protected final String javadocParamC = lineSeparator + "   * @param ";
    protected final String javadocReturnC = lineSeparator + "   * @return ";
    protected final String javadocEndInternalAbsolute = lineSeparator + "   */" + lineSeparator + "  @MireMexInternalAPI" +
            lineSeparator + "  public ";
    protected final String createPrefixC = " create_";
    protected final String absoluteTimeParamTail = "_absoluteTime_xjal(double _t ";
    protected final String createBodyReturnC = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleC = "<";
    protected final String closeAngleC = ">";
    protected final String createArgsAbsolute = "( this, _t, true ";
    /**
     * This leaves "<i>" open. javadocItalicEnd closes it and ends the comment.
     */
    protected final String javadocAfterAbsolute = " );" + lineSeparator + "  } " + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocItalicEnd = "</i>" + lineSeparator + "   */";
    protected final String indentLineG = lineSeparator + "  ";
    /**
     * The event name goes between "on_" and "_xjal(". For example, "tick" gives "public void
     * on_tick_xjal( ) {".
     */
    protected final String onEventMethodStart = lineSeparator + "  public void on_";
    protected final String onEventSuffix = "_xjal(";
    protected final String openBraceA = " ) {";
    protected final String newlineC = lineSeparator;
    protected final String newlineD = lineSeparator;
    protected final String spaceB = " ";
    /**
     * The semicolon goes on its own line so that a trailing // comment at the end of inserted code
     * cannot comment it out. The ";}" block ends below follow the same rule.
     */
    protected final String semicolonNewlineA = lineSeparator + ";";
    protected final String closeBraceNewlineA = lineSeparator + "  }";
    protected final String publicPrefixA = lineSeparator + "  public ";
    protected final String spaceC2 = " ";
    protected final String assignNewA2 = " = new ";
    protected final String newArgsStartA = "(" + lineSeparator + "    this, ";
    protected final String commaA = ", ";
    protected final String commaB = ", ";
    protected final String commaC = ", ";
    protected final String commaD = ", ";
    protected final String commaE = ", ";
    protected final String startsParamPrefix = ", _";
    /**
     * The names built here must match the helper methods generated by startsArrayFieldStart and
     * the fragments after it. Renaming a suffix such as "_Starts_xjal" requires changing both
     * places.
     */
    protected final String startsSuffix = "_Starts_xjal(), ";
    protected final String underscoreA = "_";
    protected final String endsSuffix = "_Ends_xjal()";
    protected final String nullLiteralA = "null";
    protected final String valuesParamPrefix = ", _";
    protected final String valuesSuffix = "_Values_xjal(), false, ";
    protected final String nullLiteralB = "null";
    protected final String underscoreB = "_";
    protected final String exceptionsAnnuallySuffix = "_ExceptionsAnnually_xjal()";
    protected final String commaF = ", ";
    protected final String trueLiteralArg = "true, ";
    protected final String commaG = ", ";
    protected final String closeParenSemicolon = " );";
    protected final String publicPrefixB = lineSeparator + "  public ";
    protected final String spaceD = " ";
    protected final String getValueMethodStart = "() {" + lineSeparator + "    return ";
    protected final String getValueMethodEnd = ".getValue();" + lineSeparator + "  }";
    protected final String doubleGetterHeader = lineSeparator + "  public Double ";
    protected final String openParenSpace8 = "( ";
    /**
     * A parameter type goes between openParenSpace8 and this, giving e.g. "public Double f( U
     * _units ) { return x.getValue( _units ); }".
     */
    protected final String unitsGetterHeader = " _units ) {" + lineSeparator + "    return ";
    protected final String unitsGetValueEnd = ".getValue( _units );" + lineSeparator + "  }";
    protected final String indentLineH = lineSeparator + "  ";
    protected final String startsArrayFieldStart = lineSeparator + "  private static long[] _";
    protected final String startsArrayBodyStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * Each value gets an "L" suffix so it is a long literal. Without it, a value such as
     * 3000000000 would not compile as a long[] element.
     */
    protected final String longLiteralComma = "L, ";
    protected final String commaH = ", ";
    /**
     * Java accepts a trailing comma before "}" in an array initializer, so "{ 1L, 2L, }" compiles.
     */
    protected final String arrayInitEnd = "};" + lineSeparator + "  }";
    protected final String indentLineI = lineSeparator + "  ";
    protected final String endsArrayFieldStart = lineSeparator + "  private static long[] _";
    protected final String endsArrayBodyStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
    protected final String longLiteralCommaB = "L, ";
    protected final String commaI = ", ";
    protected final String arrayInitEndB = "};" + lineSeparator + "  }";
    protected final String indentLineJ = lineSeparator + "  ";
    protected final String valuesArrayFieldStart = lineSeparator + "  private static Object[] _";
    protected final String valuesArrayBodyStart = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
    protected final String commaJ = ", ";
    protected final String commaK = ", ";
    protected final String arrayInitEndC = "};" + lineSeparator + "  }";
    protected final String indentLineK = lineSeparator + "  ";
    protected final String booleanArrayFieldStart = lineSeparator + "  private static boolean[] _";
    protected final String booleanArrayBodyStart = "_ExceptionsAnnually_xjal() {" + lineSeparator +
            "    return new boolean[] { ";
    protected final String commaL = ", ";
    protected final String arrayInitEndD = "};" + lineSeparator + "  }";
    protected final String newlineE = lineSeparator;
    protected final String lineCommentB = lineSeparator + "  // ";
    protected final String publicPrefixC = lineSeparator + "  public ";
    protected final String spaceE = " ";
    protected final String semicolonA = ";";
    protected final String indentLineL = lineSeparator + "  ";
    /**
     * Expressions placed in this never-called method are assigned to typed temporaries such as
     * {boolean _t = expr;}. This makes the compiler check their type. Each one sits in its own
     * braces so that repeated declarations of _t do not clash.
     */
    protected final String stubMethodStart = lineSeparator + "  private void _stubForCodeCompletion_xjal(){";
    protected final String indentFourA = lineSeparator + "    ";
    protected final String assignOperatorB = " = ";
    protected final String newlineF = lineSeparator;
    protected final String spaceF = " ";
    protected final String semicolonB = lineSeparator + ";";
    protected final String newlineG = lineSeparator;
    protected final String assignOperatorC = " = ";
    protected final String newlineH = lineSeparator;
    protected final String spaceG2 = " ";
    protected final String semicolonC = lineSeparator + ";";
    protected final String blockOpenA = lineSeparator + "    {";
    protected final String newlineI = lineSeparator;
    protected final String spaceH = " ";
    protected final String blockEndA = lineSeparator + ";}";
    protected final String indentFourB = lineSeparator + "    ";
    protected final String assignOperatorD = " = ";
    protected final String newlineJ = lineSeparator;
    protected final String spaceI = " ";
    protected final String semicolonD = lineSeparator + ";";
    protected final String indentFourC2 = lineSeparator + "    ";
    protected final String assignOperatorE = " = ";
    protected final String newlineK = lineSeparator;
    protected final String spaceJ = " ";
    protected final String semicolonE = lineSeparator + ";";
    protected final String blockOpenB = lineSeparator + "    {";
    protected final String newlineL = lineSeparator;
    protected final String spaceK = " ";
    protected final String blockEndB = lineSeparator + ";}";
    protected final String indentFourD2 = lineSeparator + "    ";
    protected final String assignOperatorF = " = ";
    protected final String newlineM = lineSeparator;
    protected final String spaceL = " ";
    protected final String semicolonF = lineSeparator + ";";
    protected final String indentFourE2 = lineSeparator + "    ";
    protected final String assignOperatorG = " = ";
    protected final String newlineN = lineSeparator;
    protected final String spaceM = " ";
    protected final String semicolonG = lineSeparator + ";";
    protected final String blockOpenC = lineSeparator + "    {";
    protected final String newlineO = lineSeparator;
    protected final String spaceN = " ";
    protected final String blockEndC = lineSeparator + ";}";
    protected final String blockOpenD = lineSeparator + "    {";
    protected final String newlineP = lineSeparator;
    protected final String spaceO = " ";
    protected final String blockEndDOpenE = lineSeparator + ";}" + lineSeparator + "    {";
    protected final String newlineQ = lineSeparator;
    protected final String spaceP = " ";
    protected final String blockEndE = lineSeparator + ";}";
    protected final String blockOpenF = lineSeparator + "    {";
    protected final String newlineR = lineSeparator;
    protected final String spaceQ = " ";
    protected final String blockEndF = lineSeparator + ";}";
    protected final String blockOpenG = lineSeparator + "    {";
    protected final String newlineS = lineSeparator;
    protected final String spaceR = " ";
    protected final String blockEndG = lineSeparator + ";}";
    protected final String blockOpenH = lineSeparator + "    {";
    protected final String newlineT = lineSeparator;
    protected final String spaceS = " ";
    protected final String blockEndH = lineSeparator + ";}";
    protected final String blockOpenI = lineSeparator + "    {";
    protected final String newlineU = lineSeparator;
    protected final String spaceT = " ";
    protected final String blockEndI = lineSeparator + ";}";
    protected final String blockOpenJ = lineSeparator + "    {";
    protected final String newlineV = lineSeparator;
    protected final String spaceU = " ";
    /**
     * This closes one temporary block and opens the next in a single fragment, so the two blocks
     * stay separate scopes.
     */
    protected final String blockEndBooleanOpen = lineSeparator + ";}" + lineSeparator + "    {boolean _t = ";
    protected final String newlineW = lineSeparator;
    protected final String spaceV = " ";
    protected final String blockEndJ = lineSeparator + ";}";
    protected final String booleanTempOpen = lineSeparator + "    {boolean _t = ";
    protected final String newlineX = lineSeparator;
    protected final String spaceW = " ";
    protected final String blockEndK = lineSeparator + ";}";
    protected final String doubleTempOpenA = lineSeparator + "    {double _t = ";
    protected final String newlineY = lineSeparator;
    protected final String spaceX = " ";
    protected final String blockEndL = lineSeparator + ";}";
    protected final String doubleTempOpenB = lineSeparator + "    {double _t = ";
    protected final String newlineZ = lineSeparator;
    protected final String spaceY = " ";
    protected final String blockEndM = lineSeparator + ";}";
    protected final String objectTempOpen = lineSeparator + "    {Object _t = ";
    protected final String newlineAa = lineSeparator;
    protected final String spaceZ = " ";
    protected final String blockEndN = lineSeparator + ";}";
    protected final String booleanTempOpenB = lineSeparator + "    {boolean _t = ";
    protected final String newlineAb = lineSeparator;
    protected final String spaceAa = " ";
    protected final String blockEndO = lineSeparator + ";}";
    protected final String blockOpenK = lineSeparator + "    {";
    protected final String newlineAc = lineSeparator;
    protected final String spaceAb = " ";
    protected final String blockEndP = lineSeparator + ";}";
    protected final String blockOpenL = lineSeparator + "    {";
    protected final String tempAssignSuffix = " _t = ";
    protected final String newlineAd = lineSeparator;
    protected final String spaceAc = " ";
    protected final String blockEndQ = lineSeparator + ";}";
    protected final String booleanTempOpenC = lineSeparator + "    {boolean _t = ";
    protected final String newlineAe = lineSeparator;
    protected final String spaceAd = " ";
    protected final String blockEndR = lineSeparator + ";}";
    /**
     * Together with forInSeparator and forBodyEmptyEnd this gives "for ( T x : expr ) {}". The
     * empty body exists only so the loop header is type-checked.
     */
    protected final String forLoopOpenA = lineSeparator + "    {for ( ";
    protected final String newlineAf = lineSeparator;
    protected final String spaceAe = " ";
    protected final String forInSeparator = " : ";
    protected final String newlineAg = lineSeparator;
    protected final String spaceAf = " ";
    protected final String forBodyEmptyEnd = " ) {}" + lineSeparator + "    }";
    /**
     * This opens a classic loop "for ( init; cond; step ) {}" using the two "; " separators below.
     * It is indented with a tab, unlike the surrounding fragments.
     */
    protected final String forLoopOpenB = lineSeparator + "\t{for ( ";
    protected final String newlineAh = lineSeparator;
    protected final String spaceAg = " ";
    protected final String forSemicolonSeparatorA = "; ";
    protected final String newlineAi = lineSeparator;
    protected final String spaceAh = " ";
    protected final String forSemicolonSeparatorB = "; ";
    protected final String newlineAj = lineSeparator;
    protected final String spaceAi = " ";
    protected final String forBodyEmptyEndB = " ) {}" + lineSeparator + "    }";
    protected final String booleanTempOpenD = lineSeparator + "    {boolean _t = ";
    protected final String newlineAk = lineSeparator;
    protected final String spaceAj = " ";
    protected final String blockEndS = lineSeparator + ";}";
    protected final String doubleTempOpenC = lineSeparator + "    {double _t = ";
    protected final String newlineAl = lineSeparator;
    protected final String spaceAk = " ";
    protected final String doubleTempOpenD = lineSeparator + ";}" + lineSeparator + "    {double _t = ";
    protected final String newlineAm = lineSeparator;
    protected final String spaceAl = " ";
    protected final String blockEndT = lineSeparator + ";}";
    /**
     * This emits a local class that type-checks an implements list. A given enclosing block can
     * hold only one class of this name, and the same applies to _Stub_Extends_xjal.
     */
    protected final String stubImplementsStart = lineSeparator + "    class _Stub_Implements_xjal implements ";
    protected final String newlineAn = lineSeparator;
    protected final String spaceAm = " ";
    protected final String stubImplementsEnd = " {}";
    protected final String stubExtendsStart = lineSeparator + "    class _Stub_Extends_xjal extends ";
    protected final String newlineAo = lineSeparator;
    protected final String spaceAn = " ";
    protected final String stubExtendsEnd = " {}";
    protected final String closeBraceNewlineB = lineSeparator + "  }" + lineSeparator;
    protected final String lineCommentC = lineSeparator + "  // ";
    /**
     * This forms "for ( T _x : coll ) { a.b.connect( _x.c ); }" when combined with the fragments
     * down to forBodyCloseA.
     */
    protected final String forLoopOpenC = lineSeparator + "        for ( ";
    protected final String underscorePrefixA = " _";
    protected final String forInSeparatorB = " : ";
    protected final String forBodyOpenA = " ) {";
    protected final String indentFiveA = lineSeparator + "     ";
    protected final String dotA = ".";
    protected final String connectOpenA = ".connect( _";
    protected final String dotB = ".";
    protected final String forBodyCloseA = " );" + lineSeparator + "        }";
    protected final String indentFourF2 = lineSeparator + "    ";
    protected final String dotC = ".";
    protected final String connectOpenB = ".connect( ";
    protected final String dotD = ".";
    protected final String connectCloseA = " );";
    protected final String indentFourG2 = lineSeparator + "    ";
    protected final String mapOpen = ".map( ";
    protected final String dotE = ".";
    protected final String mapClose = " );";
    /**
     * This comment text is written into the generated source as shown.
     */
    protected final String notGeneratedComment = lineSeparator + "    // not generated!";
    protected final String newlineAp = lineSeparator;
    protected final String indentLineM = lineSeparator + "  ";
    /**
     * commaM is "L, " and animationSettingsEnd is "L);", so both arguments become long literals.
     * For example, "1" and "2" give "new AgentAnimationSettings(1L, 2L);".
     */
    protected final String animationSettingsFieldStart = lineSeparator + "  private static final AgentAnimationSettings _";
    protected final String animationSettingsAssign = "_animationSettings_xjal = new AgentAnimationSettings(";
    protected final String commaM = "L, ";
    protected final String animationSettingsEnd = "L);";
    protected final String publicPrefixD = lineSeparator + "  public ";
    protected final String spaceAo = " ";
    protected final String semicolonH = ";";
    protected final String getNameOfMethodStart = lineSeparator + lineSeparator + "  public String getNameOf( Agent ao ) {";
    /**
     * The comparison uses == on references, so it matches only the identical agent instance.
     */
    protected final String getNameOfIfStart = lineSeparator + "    if ( ao == ";
}
