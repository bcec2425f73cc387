package com.miremex.ui;

/**
 * Holds the text fragments for generated Java source. Each fragment is computed once per instance
 * from the line separator chosen at construction, and none can change afterwards.
 */
public class CodeTemplates2 extends AbstractCodeWriter
{
    /**
     * Shared by all instances. It is non-null only while createWithSeparator is running, and the
     * field initializers read it only during construction.
     */
    protected static String lineSeparatorOverride;

    // The override is read by the field initializers while the instance is being constructed.
    public synchronized static CodeTemplates2 createWithSeparator(String lineSeparator)
    {
        // Setting, constructing and clearing all happen under the class lock, so two callers
        // passing different separators cannot pick up each other's value.
        lineSeparatorOverride = lineSeparator;
        CodeTemplates2 self = new CodeTemplates2();
        // Cleared right after construction, so the next instance built without an override falls
        // back to the platform separator.
        lineSeparatorOverride = null;
        return self;
    }

    /**
     * Instance fields initialize in textual order, so this field must stay above every fragment
     * that concatenates it. The platform value is "\n" on Unix-like systems and "\r\n" on Windows.
     * If the property were absent, concatenation would embed the text "null" into every fragment
     * below.
     */
    public final String lineSeparator = (lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride);
    protected final String space = " ";

    /**
     * Fragments are joined with runtime values in between. With "\n" and a value c, this field
     * plus callEnd yields "\n    presentation.getConfiguration3D().setGridColor( c );".
     */
    protected final String gridColorCallStart = lineSeparator + "    " + "presentation.getConfiguration3D().setGridColor( ";
    protected final String callEnd = " );";
    protected final String indent = lineSeparator + "    ";
    protected final String setCameraCall = ".setCamera( ";
    protected final String cameraArgSeparator = ", ";
    protected final String newCamera3dStart = "new Camera3D( ";
    protected final String cameraPosSeparator = ", ";
    /**
     * Both commas and the 300 are written literally into the generated Camera3D arguments. Only
     * the values placed before and after this fragment vary.
     */
    protected final String cameraDistanceSeparator = ", 300, ";
    protected final String cameraArgSeparator2 = ", ";
    protected final String cameraNoClipEnd = " ), false";
    protected final String statementEnd = " );";
    protected final String commentIndent3 = lineSeparator + "    // ";
    /**
     * Fields with identical text are still separate fields. Changing one alters only the output of
     * the code that reads that field.
     */
    protected final String indent2 = lineSeparator + "    ";
    protected final String setSearchBoundsCall2 = ".setSearchBounds( ";
    protected final String searchBoundsSeparator1 = ", ";
    protected final String searchBoundsSeparator2 = ", ";
    protected final String searchBoundsSeparator3 = ", ";
    protected final String searchBoundsEnd = " );";
    protected final String tabIndent = lineSeparator + "\t";
    protected final String assignNewStart = " = new ";
    protected final String openParen4 = "(";
    /**
     * This opens a Java string literal in the generated code. The text inserted after it must be
     * valid string-literal content until the closing quote in quoteCommaSeparator.
     */
    protected final String commaQuoteStart = ", \"";
    protected final String quoteCommaSeparator = "\", ";
    protected final String statementClose = ");";
    protected final String tabIndent2 = lineSeparator + "\t";
    protected final String assignNewStart2 = " = new ";
    protected final String thisQuoteStart = "(this, \"";
    protected final String quoteCommaSeparator2 = "\", ";
    protected final String argSeparator1 = ", ";
    protected final String argSeparator2 = ", ";
    protected final String argSeparator3 = ", ";
    protected final String argSeparator4 = ", ";
    protected final String argSeparator5 = ", ";
    protected final String argSeparator6 = ", ";
    protected final String argSeparator7 = ", ";
    protected final String argSeparator8 = ", ";
    protected final String argSeparator9 = ", ";
    protected final String argSeparator10 = ", ";
    protected final String ctorClose = ");";
    protected final String indent3 = lineSeparator + "    ";
    protected final String assignNewStart3 = " = new ";
    protected final String thisQuoteStart2 = "(this, \"";
    protected final String quoteCommaSeparator3 = "\", ";
    protected final String argSeparator11 = ", ";
    protected final String argSeparator12 = ", ";
    protected final String argSeparator13 = ", ";
    /**
     * The trailing spaces and tabs are part of the emitted text. Trimming them changes the
     * generated file byte for byte.
     */
    protected final String ctorCloseTabs = ");  \t\t\t";
    protected final String tabUnderscore2 = lineSeparator + "\t_";
    protected final String xjalAssign3 = "_xjal = ";
    protected final String semicolon2 = ";";
    protected final String createPersistentElementsLine = lineSeparator + "    _createPersistentElements";
    protected final String xjalCall1 = "_xjal();";
    protected final String initializeTabLine = lineSeparator + "\t_initialize_";
    protected final String xjalCall2 = "_xjal();";
    protected final String indent4 = lineSeparator + "    ";
    protected final String initializeCall1 = ".initialize();";
    protected final String indent5 = lineSeparator + "    ";
    protected final String initializeCall2 = ".initialize();";
    protected final String indent6 = lineSeparator + "    ";
    protected final String assignUnderscore = " = _";
    protected final String xjalCall3 = "_xjal();";
    protected final String presentationCreateLine = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
    protected final String thisArgsTail = ".this, true, 0, 0, 0, 0 ";
    protected final String initializeXjalLine = lineSeparator + "    presentation.initialize_xjal( false, false ";
    protected final String argSeparator14 = ", ";
    protected final String argSeparator15 = ", ";
    protected final String defaultLightComment2 = lineSeparator + "      // default light";
    protected final String indent7 = lineSeparator + "      ";
    protected final String nullFalseTrueArgs2 = "( null, false, true )";
    protected final String callEnd2 = " );";
    protected final String setBackgroundColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
    protected final String callEnd3 = " );";
    protected final String gridColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
    protected final String callEnd4 = " );";
    protected final String indent8 = lineSeparator + "    ";
    protected final String setCameraCall2 = ".setCamera( ";
    protected final String argSeparator16 = ", ";
    protected final String newCamera3dStart2 = "new Camera3D( ";
    protected final String argSeparator17 = ", ";
    protected final String cameraDefaultsSeparator2 = ", 300, ";
    protected final String argSeparator18 = ", ";
    protected final String cameraNoClipEnd2 = " ), false";
    protected final String callEnd5 = " );";
    protected final String iconGroupLine = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
    /**
     * This opens a string literal that iconDescriptorTail closes with ".icon\"". The text placed
     * between them becomes part of the property name.
     */
    protected final String getElementPropertyStart = ".this, getElementProperty( \"";
    protected final String dot = ".";
    protected final String iconDescriptorTail = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
    protected final String argSeparator19 = ", ";
    protected final String callEnd6 = " );";
    protected final String addAllLine = lineSeparator + "    addAll( ";
    protected final String argSeparator20 = ", ";
    protected final String newKeyword = "new ";
    protected final String arrayBrackets = "[] ";
    /**
     * Copies the separator at construction, so it always equals lineSeparator for this instance.
     */
    protected final String lineSeparatorAlias = lineSeparator;
    protected final String space2 = " ";
    protected final String addAllClose = lineSeparator + "    );";
    protected final String zoomPanningLine = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
    /**
     * Closes the previous call and opens the next one in a single fragment. The boolean for the
     * previous call must be inserted before this piece.
     */
    protected final String developerPanelLine = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
    protected final String developerPanelVisibleLine = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
    protected final String callEnd7 = " );";
    protected final String indent9 = lineSeparator + "    ";
    protected final String setValueToDefaultCall2 = ".setValueToDefault();";
    /**
     * The text inserted here lands inside a string literal that setLoadRootEnd closes.
     */
    protected final String setLoadRootLine = lineSeparator + "    setLoadRootFromSnapshot( \"";
    protected final String setLoadRootEnd = "\" );";
    protected final String indent10 = lineSeparator + "    ";
    protected final String lineSeparatorAlias2 = lineSeparator;
    protected final String space3 = " ";
    /**
     * With "\n" this yields "\n  }\n  \n  // ". It closes a method, leaves a blank indented line,
     * and starts a comment whose text follows.
     */
    protected final String closingBlockComment = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  // ";
    protected final String overrideAnnotationLine = lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indentBlock = lineSeparator + "  ";
    protected final String publicIndent = lineSeparator + "  public ";
    protected final String createRootSignature = " createRoot( Engine engine ) {";
    protected final String commentLine2 = lineSeparator + "    // ";
    protected final String returnNewLine = lineSeparator + "    return new ";
    protected final String engineArgs = "( engine, null, null )";
    protected final String openBrace = " {";
    protected final String overridePublicLine = lineSeparator + "      @Override" + lineSeparator + "      public ";
    protected final String space4 = " ";
    protected final String openParenSpace3 = "( ";
    /**
     * Ends a parameter list and opens the method body. The return statement then continues on the
     * next line, indented eight spaces.
     */
    protected final String closeParenOpenBrace = " ) {" + lineSeparator + "        ";
    protected final String returnKeyword2 = "return ";
    protected final String rootPrefix = "root_";
    protected final String xjalThisArgs = "_xjal( this";
    protected final String closeParenBrace2 = " );" + lineSeparator + "      }";
    protected final String closeBraceIndent = lineSeparator + "    }";
    protected final String semicolon23 = ";";
    /**
     * The message inserted after this fragment must be valid string-literal content, because
     * throwClose ends the literal.
     */
    protected final String throwRuntimeLine = lineSeparator + "\tthrow new RuntimeException(\"";
    protected final String throwClose = "\");";
    protected final String closeOverrideLine = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent11 = lineSeparator + "  ";
    protected final String setupRootParamsLine = lineSeparator + "  public void setupRootParameters( final ";
    protected final String space5 = " ";
    /**
     * Completes the setupRootParameters signature and starts a final local declaration on the next
     * line. The type name is inserted next, then rootAssign.
     */
    protected final String callOnChangeParamLine = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
    protected final String rootAssign = " root = ";
    protected final String compatComment = "; // for compatibility";
    protected final String commentIndent2 = lineSeparator + "    // ";
    protected final String indent12 = lineSeparator + "    ";
    protected final String space6 = " ";
    protected final String semicolon32 = ";";
    protected final String indent13 = lineSeparator + "    ";
    protected final String assignSpaced = " = ";
    protected final String dotUnderscore = "._";
    protected final String defaultValueCall = "_DefaultValue_xjal();";
    protected final String callOnChangeIf = lineSeparator + "    if (callOnChangeActions) {";
    protected final String indent14 = lineSeparator + "      ";
    protected final String setUnderscore = ".set_";
    protected final String openParenSpace2 = "( ";
    protected final String elseBranch = " );" + lineSeparator + "    } else {";
    protected final String indent15 = lineSeparator + "      ";
    protected final String dot22 = ".";
    protected final String assignSpaced2 = " = ";
    protected final String closeElseBlock = ";" + lineSeparator + "    }";
    protected final String commentIndent32 = lineSeparator + "    // ";
    protected final String indent16 = lineSeparator + "    ";
    protected final String space7 = " ";
    protected final String xjalAssign2 = "_xjal = ";
    /**
     * The generated comparison yields true for any nonzero numeric value and false for exactly
     * zero.
     */
    protected final String zeroNotEqual = "0.0 != ";
    protected final String openParen22 = "(";
    protected final String closeParenSpace2 = ") ";
    protected final String getCurrentParamValueStart = "getCurrentParamValue( _oqvar_";
    /**
     * Ends the getCurrentParamValue call and opens the branch on callOnChangeActions. The else
     * branch, in xjalElseLine, assigns the field directly instead of calling set_.
     */
    protected final String closeParamCallIf = " );" + lineSeparator + "    if (callOnChangeActions) {";
    protected final String indent17 = lineSeparator + "      ";
    protected final String setUnderscore2 = ".set_";
    protected final String openParenSpace33 = "( ";
    protected final String xjalElseLine = "_xjal );" + lineSeparator + "    } else {";
    protected final String indent18 = lineSeparator + "      ";
    protected final String dot32 = ".";
    protected final String assignSpaced3 = " = ";
    protected final String xjalCloseBlock = "_xjal;" + lineSeparator + "    }";
    protected final String closingOverrideLine2 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent19 = lineSeparator + "  ";
    protected final String onBeforeSimulationRunLine = lineSeparator + "  public void onBeforeSimulationRun( ";
    protected final String rootParamBrace = " root ) {";
    protected final String indent20 = lineSeparator + "    ";
    protected final String rootFieldAssign = " = root.";
    protected final String semicolon4 = ";";
    protected final String commentIndent4 = lineSeparator + "    // ";
    protected final String indent21 = lineSeparator + "    ";
    protected final String lineSeparatorAlias3 = lineSeparator;
    protected final String space8 = " ";
    protected final String closingOverrideLine3 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent22 = lineSeparator + "  ";
    /**
     * The generated method has no root parameter, so it fetches the root from the engine through
     * the cast completed by getRootCastTail.
     */
    protected final String onEngineFinishedLine = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
    protected final String rootCastAssign = " root = (";
    protected final String getRootCastTail = ") getEngine().getRoot();";
    protected final String commentIndent5 = lineSeparator + "    // ";
    protected final String indent23 = lineSeparator + "    ";
    protected final String lineSeparatorAlias4 = lineSeparator;
    protected final String space9 = " ";
    protected final String lineSeparatorAlias5 = lineSeparator;
    protected final String commentIndent6 = lineSeparator + "    // ";
    protected final String doubleTDeclaration = lineSeparator + "    double _t;";
    protected final String tAssign = lineSeparator + "    _t = ";
    protected final String lineSeparatorAlias6 = lineSeparator;
    protected final String space10 = " ";
    /**
     * The semicolon goes on its own line, so a line comment at the end of the inserted expression
     * cannot swallow it.
     */
    protected final String requirementValueLine = lineSeparator + ";" + lineSeparator + "    setCurrentRequirementValue_xjal( _requirement";
    protected final String requirementValueTail = ", _t );";
    protected final String lineSeparatorAlias7 = lineSeparator;
    protected final String commentAfterNewlines = lineSeparator + lineSeparator + "    // ";
    protected final String setObjectiveValueLine = lineSeparator + "    setCurrentObjectiveValue( ";
    protected final String lineSeparatorAlias82 = lineSeparator;
    protected final String space11 = " ";
    /**
     * Same pattern: the closing parenthesis and semicolon start a new line after the inserted
     * expression.
     */
    protected final String closeIndent2 = lineSeparator + ");" + lineSeparator + "    ";
    protected final String commentIndent7 = lineSeparator + "    // ";
    protected final String ifLine = lineSeparator + "    if (";
    protected final String orOperator = " ||";
    protected final String conditionIndent = lineSeparator + "      ( ";
    protected final String lineSeparatorAlias9 = lineSeparator;
    protected final String space12 = " ";
    /**
     * The condition closes on a new line for the same reason, before stopOptimizationBlock adds
     * the closing parenthesis of the if.
     */
    protected final String conditionClose = lineSeparator + "      )";
    protected final String stopOptimizationBlock = " ) {" + lineSeparator + "      stopOptimization();" + lineSeparator + "    }";
    /**
     * The braces keep this boolean _t in its own scope, so it cannot clash with the double _t
     * declared elsewhere in the generated method.
     */
    protected final String boolBlockStart = lineSeparator + "    {" + lineSeparator + "      boolean _t = ";
    protected final String lineSeparatorAlias10 = lineSeparator;
    protected final String space13 = " ";
    /**
     * The semicolon is alone on its own line, so the inserted expression still ends as a statement
     * even when its last line is a comment.
     */
    protected final String emptyBlockEnd = lineSeparator + "      ;" + lineSeparator + "    }";
    protected final String blockClose = lineSeparator + "  }" + lineSeparator + "  ";
    protected final String indent24 = lineSeparator + "  ";
    protected final String publicVoidIndent = lineSeparator + "  public ";
    protected final String rootUnderscore = " root_";
    protected final String xjalFinalParam = "_xjal( final ";
    protected final String space14 = " ";
    protected final String paramsEnd = " ) {";
    protected final String blockCloseSimple = lineSeparator + "  }";
    protected final String lineSeparatorAlias11 = lineSeparator;
    protected final String overrideOnly = lineSeparator + "  @Override";
    protected final String indent25 = lineSeparator + "  ";
    protected final String onAfterIterationLine = lineSeparator + "  public void onAfterIteration() {";
    /**
     * The generated loop reads the size once into _cnt. Elements added during the loop are not
     * visited.
     */
    protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
    protected final String forLoopSizeEnd = ".size(); _index < _cnt; _index++) {";
    protected final String indent26 = lineSeparator + "        ";
    /**
     * The generated statement has a trailing space before the line break. The same fragment also
     * closes the loop body.
     */
    protected final String updateDataCall = ".get(_index).updateData(); " + lineSeparator + "      }";
    protected final String indent27 = lineSeparator + "      ";
    protected final String updateDataSimple = ".updateData();";
    protected final String indent28 = lineSeparator + "      ";
    protected final String updateSimple = ".update();";
    protected final String commentAfterNewlines2 = lineSeparator + lineSeparator + "    // ";
    protected final String indent29 = lineSeparator + "        ";
    protected final String lineSeparatorAlias12 = lineSeparator;
    protected final String space15 = " ";
    /**
     * Unlike most fragments, this one ends with a line separator rather than starting with one.
     */
    protected final String blockCloseLine3 = lineSeparator + "  }" + lineSeparator;
    protected final String overrideOnly2 = lineSeparator + "  @Override";
    protected final String indent30 = lineSeparator + "  ";
    /**
     * Opens the method and immediately starts a comment line, whose text is inserted next.
     */
    protected final String onAfterExperimentLine = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
    protected final String indent31 = lineSeparator + "        ";
    protected final String lineSeparatorAlias13 = lineSeparator;
    protected final String space16 = " ";
    protected final String blockCloseLine2 = lineSeparator + "  }" + lineSeparator;
    protected final String overrideOnly3 = lineSeparator + "  @Override";
    protected final String indent32 = lineSeparator + "  ";
    protected final String resetLine = lineSeparator + "  public void reset() {";
    /**
     * Indented with a tab, unlike the space-indented lines around it.
     */
    protected final String setLogBufferLine = " " + lineSeparator + "\tsetLogBufferLength( ";
    protected final String callEnd8 = " );";
    protected final String indent33 = lineSeparator + "    ";
    protected final String setObjectiveMinimizeLine = lineSeparator + "    setObjectiveMinimize();";
    protected final String setObjectiveMaximizeLine = lineSeparator + "    setObjectiveMaximize();";
    protected final String commentLine3 = lineSeparator + lineSeparator + "      // ";
    protected final String setMaxIterationsLine = lineSeparator + "    setMaximumIterations( ";
    protected final String callEnd9 = " );";
    protected final String setAutoStopLine = lineSeparator + "    setAutoStop( ";
    protected final String callEnd10 = " );";
    protected final String setUserControlledStopLine = lineSeparator + "    setUserControlledStop( true );";
    protected final String commentIndent8 = lineSeparator + "    // ";
    protected final String indent34 = lineSeparator + "    ";
    protected final String lineSeparatorAlias14 = lineSeparator;
    protected final String space17 = " ";
    protected final String lineSeparatorAlias15 = lineSeparator;
    protected final String commentAfterNewlines3 = lineSeparator + lineSeparator + "    // ";
    protected final String doubleValueDecl = lineSeparator + "    double _value; ";
    protected final String setStepSizeLine = lineSeparator + "    setParameterVariableStepSize(_oqvar_";
    protected final String argSeparator21 = ", ";
    protected final String closeCall11 = ");";
    /**
     * The message must be valid string-literal content up to errorEnd.
     */
    protected final String errorLine = lineSeparator + "    error( \"";
    protected final String errorEnd = "\" );";
    protected final String setLowerBoundLine = lineSeparator + "    setParameterVariableLowerBound( _oqvar_";
    protected final String argSeparator22 = ", ";
    protected final String closeCall12 = ");";
    protected final String errorLine2 = lineSeparator + "    error( \"";
    protected final String errorEnd2 = "\" );";
    protected final String setUpperBoundLine = lineSeparator + "    setParameterVariableUpperBound( _oqvar_";
    protected final String argSeparator23 = ", ";
    protected final String closeCall13 = ");";
    protected final String errorLine3 = lineSeparator + "    error( \"";
    protected final String errorEnd3 = "\" );";
    protected final String setNameLine = lineSeparator + "    setParameterVariableName( _oqvar_";
    protected final String quoteCommaStart = ", \"";
    /**
     * Closes the name literal opened by quoteCommaStart and, on the next line, starts registering
     * the same variable. The variable name must therefore be inserted twice.
     */
    protected final String addParameterVariableLine = "\" );" + lineSeparator + "    addParameterVariable( _oqvar_";
    protected final String callEnd14 = " );";
    protected final String setSuggestedValueLine = lineSeparator + "    setParameterVariableSuggestedValue( _oqvar_";
    protected final String argSeparator24 = ", ";
    protected final String callEnd15 = " );";
    protected final String addSuggestedSolutionLine = lineSeparator + "    addSuggestedSolution();";
    protected final String lineSeparatorAlias16 = lineSeparator;
    protected final String commentIndent9 = lineSeparator + "      // ";
    protected final String lineSeparatorAlias17 = lineSeparator;
    protected final String doubleTBlockStart = lineSeparator + "    {" + lineSeparator + "      double _t = ";
    protected final String lineSeparatorAlias18 = lineSeparator;
    protected final String space18 = " ";
    protected final String blockEnd = lineSeparator + "    }";
    protected final String indent35 = lineSeparator + "    ";
    protected final String constraintVarSuffix = " _constraint";
    protected final String assignNew4 = " = new ";
    /**
     * Finishes the constructor call and starts setting the right-hand side on the next line. Both
     * the type and the constraint number are inserted before this fragment.
     */
    protected final String linearConstraintRhsLine = "();" + lineSeparator + "    setLinearConstraintRHS( _constraint";
    protected final String argSeparator25 = ", ";
    protected final String callEnd16 = " );";
    protected final String addLinearVariableLine = lineSeparator + "    addLinearConstraintVariable( _constraint";
    protected final String oqvarPrefix = ", _oqvar_";
    protected final String argSeparator26 = ", ";
    protected final String callEnd17 = " );";
    protected final String stringConstraintDecl = lineSeparator + "    COptQuestStringConstraint _constraint";
    /**
     * Declares the string constraint and, on the next line, begins setting its equation, which
     * goes inside the literal opened by quoteCommaStart2.
     */
    protected final String stringConstraintEquationLine = " = new COptQuestStringConstraint();" + lineSeparator + "    setConstraintEquation( _constraint";
    protected final String quoteCommaStart2 = ", \"";
    protected final String quoteEnd = "\" );";
    protected final String addConstraintLine = lineSeparator + "    addConstraint( _constraint";
    /**
     * Ends with a line separator, so whatever follows starts on a new line.
     */
    protected final String callEndNewline = " );" + lineSeparator;
    protected final String rejectNonLinearLine = lineSeparator + "    setRejectNonLinear( true );" + lineSeparator;
    protected final String commentIndent10 = lineSeparator + "      // ";
    protected final String lineSeparatorAlias19 = lineSeparator;
    protected final String requirementUpperLine = lineSeparator + "    setRequirementUpperBound( _requirement";
    protected final String argSeparator27 = ", ";
    protected final String callEnd18 = " );";
    protected final String requirementLowerLine = lineSeparator + "    setRequirementLowerBound( _requirement";
    protected final String argSeparator28 = ", ";
    protected final String callEnd19 = " );";
    protected final String addRequirementLine = lineSeparator + "    addRequirement( _requirement";
    protected final String callEnd20 = " );";
    protected final String lineSeparatorAlias20 = lineSeparator;
    protected final String commentAfterNewlines4 = lineSeparator + lineSeparator + "      // ";
    protected final String setUseReplicationsLine = lineSeparator + "    setUseReplications( ";
    protected final String callEnd21 = " );";
    protected final String fixedReplicationsLine = lineSeparator + "    setFixedReplicationsNumber( ";
    protected final String callEnd22 = " );";
    protected final String variableReplicationsLine = lineSeparator + "    setVariableReplicationsNumber( ";
    protected final String argSeparator29 = ", ";
    protected final String argSeparator30 = ", ";
    protected final String argSeparator31 = ", ";
    protected final String callEnd23 = " );";
    /**
     * Closes the last method, then the generated class, with the final brace at column zero.
     */
    protected final String classClosing = lineSeparator + "  }" + lineSeparator + "}";
    protected final String lineSeparatorAlias21 = lineSeparator;

    /**
     * Returns this instance's separator, so text written by the base class matches the line
     * endings of the fragments above.
     */
    @Override
    protected String getLineSeparator()
    {
        return (lineSeparator);
    }

    private static int[] databaseTypeOrdinals;
    private static int[] lookupTable2;
    private static int[] lookupTable3;
    private static int[] customDistributionTypeOrdinals;
    private static int[] customDistributionDefinitionTypeOrdinals;
    private static int[] insertionPointOrdinals;
    private static int[] lookupTable7;
    private static int[] lookupTable8;
    private static int[] lookupTable9;
    private static int[] lookupTable10;

}
