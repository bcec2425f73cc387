package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import java.util.List;

/**
 * Builds Java source snippets for generated agent code from string templates.
 */
public class CodeTemplates extends CodeGeneratorBase {
    protected static String lineSeparatorOverride;
    /**
     * Instance initializers run in declaration order, so this field must stay above every fragment
     * that uses it. A null override falls back to the platform separator. Each instance keeps the
     * separator that was in effect when it was built.
     */
    public final String lineSeparator = (lineSeparatorOverride != null) ? (lineSeparatorOverride) : System.getProperties().getProperty("line.separator");
    protected final String space = " ";
    /**
     * Fragments that begin with the separator start a new generated line, so they can be appended
     * directly after any previous text.
     */
    protected final String superOnReceiveCall = (lineSeparator) + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String defaultLightComment2 = (lineSeparator) + "      // default light";
    protected final String indentSix5 = (lineSeparator) + "      ";
    protected final String nullFalseTrueArgs2 = "( null, false, true )";
    protected final String argsEndA = " );";
    protected final String setBackgroundColorPrefix = (lineSeparator) + "    presentation.getConfiguration3D().setBackgroundColor( ";
    /**
     * Several fields hold identical text, such as the argsEnd and indentFour groups. Each is a
     * separate field, so editing one leaves the others unchanged.
     */
    protected final String argsEndB = " );";
    protected final String setGridColorPrefix2 = (lineSeparator) + "    presentation.getConfiguration3D().setGridColor( ";
    protected final String argsEndC = " );";
    protected final String indentFour = (lineSeparator) + "    ";
    protected final String setCameraCall2 = ".setCamera( ";
    protected final String argSeparatorA = ", ";
    protected final String newCamera3DPrefix = "new Camera3D( ";
    protected final String argSeparatorB = ", ";
    protected final String camera300Args = ", 300, ";
    protected final String argSeparatorC = ", ";
    protected final String cameraTailArgs = " ), false";
    protected final String argsEndD = " );";
    protected final String indentFourB2 = (lineSeparator) + "    ";
    protected final String setValueToDefaultCall2 = ".setValueToDefault();";
    protected final String closeBlockTwo = (lineSeparator) + "  }";
    protected final String lineBreak55 = lineSeparator;
    protected final String indentTwo3 = (lineSeparator) + "  ";
    protected final String doAfterCreateHeader = (lineSeparator) + "  public void doAfterCreate() {";
    protected final String pairedPortOpenA = (lineSeparator) + "    {" + (lineSeparator) + "      MarkupPort _p = ";
    protected final String lineBreakB = lineSeparator;
    protected final String spaceB2 = " ";
    /**
     * The semicolon goes on its own line, so the statement still ends even if the inserted
     * expression before it ends in a // comment.
     */
    protected final String semicolonLine = (lineSeparator) + ";";
    protected final String indentSixB = (lineSeparator) + "      ";
    protected final String setPairedPortCloseA = ".setPairedPort( _p );" + (lineSeparator) + "\t}";
    protected final String pairedPortOpenB = (lineSeparator) + "    {" + (lineSeparator) + "      MarkupPort _p = ";
    protected final String lineBreakC = lineSeparator;
    protected final String spaceC = " ";
    protected final String semicolonLineB = (lineSeparator) + ";";
    protected final String indentSixC = (lineSeparator) + "      ";
    protected final String setPairedPortCloseB = ".setPairedPort( _p );" + (lineSeparator) + "\t}";
    protected final String tabLine = "\t" + (lineSeparator) + "\t";
    protected final String initializeLiftLandingsCall = ".initializeLiftLandings();";
    protected final String closeBlockLine = (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoB = (lineSeparator) + "  ";
    /**
     * Ends inside a line comment. Text appended next stays part of that comment until a fragment
     * starts a new line.
     */
    protected final String setupExtHeader = (lineSeparator) + "  public void setupExt_xjal(AgentExtension _ext) {" + (lineSeparator) + "    // ";
    /**
     * In the generated test, tryExt(...) instanceof ExtWithSpaceType is false when tryExt returns
     * null. The speed is therefore applied when no spatial-metrics extension is registered yet, or
     * when the registered one lacks a space type.
     */
    protected final String spatialMetricsExtCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ) {" + (lineSeparator) + "      double _speed;";
    protected final String setSpeedCall = (lineSeparator) + "      ((ExtAgentWithSpatialMetrics) _ext).setSpeed( _speed, ";
    protected final String setSpeedClose = " );" + (lineSeparator) + "    }";
    /**
     * The generated block runs only for the first ExtEntity. Once one is registered, tryExt
     * returns non-null and later ones are skipped.
     */
    protected final String entityExtCheck = (lineSeparator) + "    if ( _ext instanceof ExtEntity && tryExt(ExtEntity.class) == null ) {" + (lineSeparator) + "      ExtEntity _e = (ExtEntity) _ext;";
    protected final String lengthDecl = (lineSeparator) + "      double _length;";
    protected final String setLengthPrefix = (lineSeparator) + "\t  _e.setLength( _length, ";
    protected final String argsEndE = " );";
    protected final String widthDecl = (lineSeparator) + "\t  double _width;";
    protected final String setWidthPrefix = (lineSeparator) + "\t  _e.setWidth( _width, ";
    protected final String argsEndF = " );";
    protected final String heightDecl = (lineSeparator) + "\t  double _height;";
    protected final String setHeightPrefix = (lineSeparator) + "\t  _e.setHeight( _height, ";
    protected final String argsEndG = " );";
    protected final String closeBlockThree = (lineSeparator) + "    }";
    protected final String spatialHorizontalRotationCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentWithSpatialMetrics && tryExt(ExtAgentWithSpatialMetrics.class) == null ) {" + (lineSeparator) + "      ExtAgentWithSpatialMetrics _e = (ExtAgentWithSpatialMetrics) _ext;" + (lineSeparator) + "      _e.setAutomaticHorizontalRotation( ";
    protected final String horizontalRotationClose = " );" + (lineSeparator) + "    }";
    protected final String continuousVerticalRotationCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentContinuous && tryExt(ExtAgentContinuous.class) == null ) {" + (lineSeparator) + "      ExtAgentContinuous _e = (ExtAgentContinuous) _ext;" + (lineSeparator) + "      _e.setAutomaticVerticalRotation( ";
    protected final String verticalRotationClose = " );" + (lineSeparator) + "    }";
    protected final String closeBlockFour = (lineSeparator) + "  }" + (lineSeparator);
    protected final String overrideAnnotation = (lineSeparator) + "  @Override";
    protected final String indentTwoC = (lineSeparator) + "  ";
    /**
     * The generated doStart calls super.doStart() before any per-element start calls that are
     * appended after it.
     */
    protected final String doStartHeader = (lineSeparator) + "  public void doStart() {" + (lineSeparator) + "    super.doStart();";
    protected final String indentFourC = (lineSeparator) + "    ";
    protected final String startCallA = ".start();";
    protected final String indentFourD = (lineSeparator) + "    ";
    protected final String startCallB = ".start();";
    protected final String indentFourE3 = (lineSeparator) + "    ";
    protected final String startCallC = ".start();";
    protected final String applyNetworkCall = (lineSeparator) + "    applyNetwork();";
    protected final String applyLayoutCall = (lineSeparator) + "    applyLayout();";
    protected final String applyNetworkCallB = (lineSeparator) + "    applyNetwork();";
    /**
     * The expression inserted between header and tail must be iterable as Agent in the generated
     * code.
     */
    protected final String embeddedLoopHeader = (lineSeparator) + "    for (Agent embeddedObject : ";
    protected final String embeddedLoopTail = ") {" + (lineSeparator) + "      embeddedObject.startAsEmbedded();" + (lineSeparator) + "    }";
    protected final String indentFourF = (lineSeparator) + "    ";
    protected final String startAsEmbeddedCall = ".startAsEmbedded();";
    protected final String closeBlockFive = (lineSeparator) + "  }" + (lineSeparator) + " ";
    protected final String indentTwoD = (lineSeparator) + "  ";
    protected final String onStartupHeader = (lineSeparator) + "  public void onStartup() {" + (lineSeparator) + "    super.onStartup();" + (lineSeparator) + "    ";
    protected final String lineBreakD = lineSeparator;
    protected final String spaceD2 = " ";
    protected final String closeBlockSix = (lineSeparator) + "  }";
    /**
     * The doubled separator leaves a blank line before the generated Javadoc block.
     */
    protected final String javadocStart = (lineSeparator) + lineSeparator + "  /**" + (lineSeparator) + "   * ";
    protected final String javadocNote = "<br>" + (lineSeparator) + "   * <em>This method isn't designed to be called by user and may be removed in future releases.</em>" + (lineSeparator) + "   */";
    protected final String indentTwoE = (lineSeparator) + "  ";
    protected final String setupPlainVariablesHeader = (lineSeparator) + "  public void setupPlainVariables_xjal() {";
    protected final String superSetupPlainVariablesCall = (lineSeparator) + "    super.setupPlainVariables_xjal();";
    protected final String setupPlainVariablesPrefix2 = (lineSeparator) + "    setupPlainVariables_";
    /**
     * Closes the generated setupPlainVariables_xjal() and opens the Javadoc of the next method in
     * one fragment. The name suffix inserted before it must form a valid identifier with the
     * "setupPlainVariables_" prefix.
     */
    protected final String setupPlainVariablesSuffix2 = "_xjal();" + (lineSeparator) + "  }" + (lineSeparator) + (lineSeparator) + "  /**" + (lineSeparator) + "   * ";
    protected final String javadocNoteB = "<br>" + (lineSeparator) + "   * <em>This method isn't designed to be called by user and may be removed in future releases.</em>" + (lineSeparator) + "   */";
    protected final String indentTwoF = (lineSeparator) + "  ";
    protected final String privateSetupPlainVariablesHeader = (lineSeparator) + "  private void setupPlainVariables_";
    protected final String setupPlainVariablesTail = "_xjal() {";
    protected final String indentFourG3 = (lineSeparator) + "    ";
    protected final String assignOperator4 = " = ";
    protected final String lineBreakE = lineSeparator;
    protected final String spaceE2 = " ";
    protected final String semicolonLineC = (lineSeparator) + ";";
    protected final String closeBlockSeven = (lineSeparator) + "  }" + lineSeparator + (lineSeparator) + "  // ";
    protected final String dashedSeparator = " -----------------------------------------------------";
    protected final String publicMethodPrefix = (lineSeparator) + "  public ";
    protected final String getPrefix = " get_";
    protected final String emptyMethodOpen = "() {";
    /**
     * The generated accessor first returns the direct owner when it has the requested type.
     */
    protected final String ownerCheckHeader = (lineSeparator) + "    {" + (lineSeparator) + "      Agent owner = getOwner();" + (lineSeparator) + "      if ( owner instanceof ";
    protected final String ownerCastReturn = " ) return (";
    protected final String ownerCastClose = ") owner;" + (lineSeparator) + "    }";
    protected final String blockOpen2 = (lineSeparator) + "    {";
    protected final String indentSixD = (lineSeparator) + "      ";
    /**
     * Otherwise it asks another accessor and returns that result when it is not null. If both
     * steps fail, returnNullTail makes it return null.
     */
    protected final String ownerAccessorDecl = " ownerAccessor = get_";
    protected final String ownerAccessorCheck = "();" + (lineSeparator) + "      if (ownerAccessor != null) {";
    protected final String indentEightA = (lineSeparator) + "        ";
    protected final String ownerDecl = " owner = ownerAccessor.get_";
    protected final String ownerReturnTail = "();" + (lineSeparator) + "        if (owner != null) return owner;" + (lineSeparator) + "      }" + (lineSeparator) + "    }";
    protected final String returnNullTail = (lineSeparator) + "    return null;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String javadocStartB = (lineSeparator) + "  /**" + (lineSeparator) + "   * ";
    /**
     * Fields emitted with this prefix are transient, so default Java deserialization leaves them
     * at null, false or zero. readObjectHeader together with assignNewPrefix can recreate them.
     */
    protected final String transientFieldPrefix = (lineSeparator) + "   */" + (lineSeparator) + "  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)" + (lineSeparator) + "  public transient ";
    protected final String spaceF2 = " ";
    protected final String semicolonLineD = ";" + (lineSeparator);
    /**
     * The generated method tolerates a null list from super by starting a new LinkedList. The
     * generated file must therefore be able to resolve LinkedList and List.
     */
    protected final String getEmbeddedObjectsHeader = (lineSeparator) + "  public List<Object> getEmbeddedObjects() {" + (lineSeparator) + "    List<Object> list = super.getEmbeddedObjects();" + (lineSeparator) + "    if (list == null) {" + (lineSeparator) + "      list = new LinkedList<Object>();" + (lineSeparator) + "    }";
    protected final String listAddPrefix2 = (lineSeparator) + "    list.add( ";
    protected final String argsEndH = " );";
    protected final String returnListTail = (lineSeparator) + "    return list;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String populationReturnPrefix = (lineSeparator) + "  public AgentList<? extends ";
    protected final String getPopulationBody = "> getPopulation() {" + (lineSeparator) + "    return (AgentList<? extends ";
    protected final String getPopulationTail = ">) super.getPopulation();" + (lineSeparator) + "  }" + (lineSeparator) + (lineSeparator) + "  public List<? extends ";
    protected final String agentsInRangeHeader = "> agentsInRange( double distance ) {" + (lineSeparator) + "    return (List<? extends ";
    protected final String agentsInRangeTail = ">) super.agentsInRange( distance );" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String overrideAnnotationB = (lineSeparator) + "  @Override";
    protected final String indentTwoG = (lineSeparator) + "  ";
    protected final String isLoggingToDBTypeMethod = (lineSeparator) + "  public boolean isLoggingToDB(LoggingType loggingType) {" + (lineSeparator) + "    return false;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String overrideAnnotationC = (lineSeparator) + "  @Override";
    protected final String indentTwoH = (lineSeparator) + "  ";
    protected final String isLoggingToDBEventHeader = (lineSeparator) + "  public boolean isLoggingToDB(EventOriginator _e) {";
    /**
     * The generated isLoggingToDB returns false for each excluded event originator and defers to
     * super for all others.
     */
    protected final String eventNullCheckA = (lineSeparator) + "    if ( _e == ";
    protected final String eventNullCheckAEnd = " ) return false;";
    protected final String eventNullCheckB = (lineSeparator) + "    if ( _e == ";
    protected final String eventNullCheckBEnd = " ) return false;";
    protected final String eventInstanceCheck = (lineSeparator) + "    if ( _e instanceof ";
    protected final String eventInstanceCheckEnd = " ) return false;";
    protected final String superIsLoggingToDBCall = (lineSeparator) + "    return super.isLoggingToDB( _e );" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String commentPrefixA = (lineSeparator) + "  // ";
    protected final String onChangeHeader = " -------------------------------------" + (lineSeparator) + "  public void onChange() {" + (lineSeparator) + "    super.onChange();";
    protected final String indentFourH = (lineSeparator) + "    ";
    protected final String onChangeCall = ".onChange();";
    protected final String indentFourI2 = (lineSeparator) + "    ";
    protected final String onChangeCallB = ".onChange();";
    protected final String closeBlockEight = (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoI = (lineSeparator) + "  ";
    protected final String onDestroyHeader = (lineSeparator) + "  public void onDestroy() {";
    protected final String indentFourJ = (lineSeparator) + "    ";
    protected final String onDestroyCall = ".onDestroy();";
    protected final String indentFourK = (lineSeparator) + "    ";
    protected final String onDestroyCallB = ".onDestroy();";
    protected final String indentFourL2 = (lineSeparator) + "    ";
    protected final String onDestroyCallC = ".onDestroy();";
    protected final String indentFourM = (lineSeparator) + "    ";
    protected final String onDestroyCallD = ".onDestroy();";
    protected final String indentFourN2 = (lineSeparator) + "    ";
    protected final String onDestroyCallE = ".onDestroy();";
    protected final String indentFourO2 = (lineSeparator) + "    ";
    protected final String onDestroyCallF = ".onDestroy();";
    /**
     * Inserted text must be iterable as Agent. Each element gets onDestroy() before the owner
     * finishes its own teardown.
     */
    protected final String onDestroyLoopHeader = (lineSeparator) + "    for (Agent _item : ";
    protected final String onDestroyLoopTail = ") {" + (lineSeparator) + "      _item.onDestroy();" + (lineSeparator) + "    }";
    protected final String commentPrefixB = (lineSeparator) + "    // ";
    protected final String unregisterAgentCall = (lineSeparator) + "    getEngine().unregisterAgentWithEquations( this );";
    protected final String commentPrefixC = (lineSeparator) + "    // ";
    protected final String unregisterDelayPrefix = (lineSeparator) + "    getEngine().unregisterDelay( ";
    protected final String unregisterDelayEnd = " );";
    protected final String commentPrefixD = (lineSeparator) + "    // ";
    protected final String indentFourP2 = (lineSeparator) + "    ";
    protected final String lineBreakF = lineSeparator;
    protected final String spaceG = " ";
    protected final String indentFourQ = (lineSeparator) + "    ";
    protected final String destroyCall = ".destroy();";
    protected final String indentFourR2 = (lineSeparator) + "    ";
    protected final String closeCall = ".close();";
    protected final String indentFourS2 = (lineSeparator) + "    ";
    protected final String writeFileCall = ".writeFile();";
    protected final String indentFourT = (lineSeparator) + "    ";
    protected final String forEachPrefix = ".forEach( ";
    protected final String methodRefSeparator = "::";
    protected final String forEachEnd = " );";
    protected final String indentFourU2 = (lineSeparator) + "    ";
    protected final String dotSeparator = ".";
    protected final String emptyCallEnd = "();";
    protected final String commentPrefixE = (lineSeparator) + "  // ";
    protected final String dataSetLoopHeader = (lineSeparator) + "    for ( DataSet _d : _ds_";
    protected final String dataSetLoopTail = " ) {" + (lineSeparator) + "  \t  _d.destroyUpdater_xjal();" + (lineSeparator) + "    }";
    protected final String dataSetFieldPrefix = (lineSeparator) + "    _ds_";
    protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
    protected final String indentFourV2 = (lineSeparator) + "    ";
    protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
    protected final String indentFourW = (lineSeparator) + "    ";
    protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
    /**
     * The inserted message lands inside a Java string literal in the generated code, so quotes and
     * backslashes in it must already be escaped.
     */
    protected final String logToDBPrefixA = (lineSeparator) + "    logToDB( ";
    protected final String logToDBSeparatorA = ", \"";
    protected final String logToDBEndA = "\" );";
    protected final String logToDBPrefixB = (lineSeparator) + "    logToDB( ";
    protected final String logToDBSeparatorB = ", \"";
    protected final String logToDBSeparatorC = " : ";
    protected final String logToDBEndB = "\" );";
    /**
     * super.onDestroy() is emitted last, after all per-element cleanup, and the same fragment
     * closes the method body.
     */
    protected final String superOnDestroyBlock = (lineSeparator) + "    super.onDestroy();" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoJ = (lineSeparator) + "  ";
    /**
     * The generated doFinish calls super.doFinish() first, then the per-element doFinish calls
     * appended after it.
     */
    protected final String doFinishHeader = (lineSeparator) + "  @Override" + (lineSeparator) + "  public void doFinish() {" + (lineSeparator) + "    super.doFinish();";
    protected final String indentFourX = (lineSeparator) + "    ";
    protected final String doFinishCall = ".doFinish();";
    protected final String doFinishLoopHeader = (lineSeparator) + "    for (Agent _item : ";
    protected final String doFinishLoopTail = ") {" + (lineSeparator) + "      _item.doFinish();" + (lineSeparator) + "    }";
    protected final String updatePrefix = (lineSeparator) + "    update_";
    protected final String updateCallEnd = "();";
    protected final String closeBlockNine = (lineSeparator) + "  }" + (lineSeparator);
    protected final String commentPrefixF = (lineSeparator) + "  // ";
    protected final String lineBreakG = lineSeparator;
    protected final String lineBreakH = lineSeparator;
    protected final String spaceH2 = " ";
    protected final String commentPrefixG = (lineSeparator) + "  // ";
    /**
     * The generated readObject calls defaultReadObject() before anything else. Java serialization
     * requires this before the stream's default field data can be read, and the fragments appended
     * after it rely on the fields it restores.
     */
    protected final String readObjectHeader = (lineSeparator) + lineSeparator + "  private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException, ClassNotFoundException {" + (lineSeparator) + "    _stream.defaultReadObject();";
    protected final String indentFourY = (lineSeparator) + "    ";
    protected final String assignNewPrefix = " = new ";
    protected final String newCallEnd = "();";
    protected final String closeBlockTen = (lineSeparator) + "  }";
    protected final String lineBreakI = lineSeparator;
    protected final String lineBreakJ = lineSeparator;
    /**
     * Closes the generated class body. It must be the last fragment written for a class.
     */
    protected final String classEnd = (lineSeparator) + "}";
    protected final String lineBreakK = lineSeparator;

    private static int[] databaseTypeOrdinals;
    private static int[] lookupTable2;
    private static int[] lookupTable3;
    private static int[] lookupTable4;
    private static int[] lookupTable5;
    private static int[] agentInitialLocationOrdinals;
    private static int[] lookupTable7;
    private static int[] customDistributionTypeOrdinals;
    private static int[] customDistributionDefinitionTypeOrdinals;
    private static int[] codeInjectionPointOrdinals;
    private static int[] lookupTable11;
    private static int[] lookupTable12;
    private static int[] initializationDatabaseTypeOrdinals;
    private static int[] embeddedObjectInitializationTypeOrdinals;

    /**
     * Builds an instance whose fragments use the given separator instead of the platform one. For
     * example, passing "\n" makes indentFour equal to "\n" followed by four spaces. Passing null
     * gives the platform default. The override is cleared straight after construction, so later
     * plain instances are not affected.
     */
    public synchronized static CodeTemplates forLineSeparator(String testLineSeparator) {
        // Must be set before the constructor runs, because the fragment fields read it only while
        // being initialized.
        lineSeparatorOverride = testLineSeparator;
        CodeTemplates codeTemplates = new CodeTemplates();
        lineSeparatorOverride = null;
        return codeTemplates;
    }

    @Override
    protected String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * The class must not be null. The assert only fires with assertions enabled; otherwise
     * getModel() fails on a null argument. The markers list and sourceVersion are handed to
     * generateForModel unchanged.
     */
    public String generate(ActiveObjectClass activeObjectClass, ValidationConfig validationConfig, List<ISourceMarker> markers, long sourceVersion) {
        assert activeObjectClass != null;
        return generateForModel(activeObjectClass.getModel(), activeObjectClass, validationConfig, markers, sourceVersion);
    }
}
