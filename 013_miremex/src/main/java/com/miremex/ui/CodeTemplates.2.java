package com.miremex.ui;

// String templates used to generate code.
public class CodeTemplates extends CodeGeneratorBase
{
	// Set only while createWithLineSeparator builds an instance
	protected static String lineSeparatorOverride;

	// line separator used in all templates below
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

	protected final String empty = "";

	protected final String stringValueOfExpr = "String.valueOf(value)";
	protected final String xValueCallOpen = "_XValue( ";

	/**
	 * This and every later template must stay declared below lineSeparator. Java runs field
	 * initializers in textual order, so a template placed above it would concatenate null and
	 * embed the text "null".
	 */
	protected final String addItemStatement = 
		lineSeparator + ";" + lineSeparator +
		"    _items.add( _item );";

	protected final String appearancesListInit =
		lineSeparator + "    List<Histogram2D.Appearance> _appearances = new ArrayList<>( ";

	protected final String addAppearanceStatement =
		lineSeparator + "    _appearances.add( new Histogram2D.Appearance( ";

	protected final String itemsTitlesSeparator = ", _items, _titles, ";

	protected final String colorMappingArrayOpen = ", new ColorMapping[] {";

	protected final String colorMappingOpen =
		lineSeparator + 
		"              new ColorMapping( \"";

	protected final String colorRightHandSideCall = "_ColorRightHandSide( ";

	/**
	 * Closes the current call and begins the next argument in the same argument list.
	 */
	protected final String argumentSeparator = " ), ";

	protected final String arrayClose = " }";
	
	protected final String comma2 = lineSeparator + ",";
	protected final String thisArgumentOpen = "( this, ";

	protected final String allToAllSwitchType =
		lineSeparator  +  "\t\t\tRailwaySwitch.IRailwaySwitchType.createAllToAll()" + lineSeparator + "\t\t" ;

	protected final String doubleSlipSwitchType = 
		lineSeparator  +  "\t\t\tRailwaySwitch.IRailwaySwitchType.createDoubleSlip()" + lineSeparator + "\t\t" ;

	/**
	 * A complete call with a null argument. singleSlipSwitchTypeOpen leaves its argument list open
	 * instead.
	 */
	protected final String singleSlipNullSwitchType = 
		lineSeparator  +  "RailwaySwitch.IRailwaySwitchType.createSingleSlip(null)" + lineSeparator + "\t\t " ;

	protected final String singleSlipSwitchTypeOpen = 
		lineSeparator  +  "RailwaySwitch.IRailwaySwitchType.createSingleSlip(" ;

	/**
	 * Closes an open call such as singleSlipSwitchTypeOpen and indents the following generated
	 * line by two tabs.
	 */
	protected final String closeParenLine = ")" + lineSeparator + "\t\t";

	/**
	 * Opens two calls and a string literal. The caller writes the element name next, and
	 * markupSegmentsClose closes the quote and both parentheses.
	 */
	protected final String markupSegmentsConvertPrefix =
		"," + lineSeparator + "\t\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";

	protected final String markupSegmentsClose =
		"\", IElementDescriptor.MARKUP_SEGMENTS))";

	protected final String pathEndCapacitySeparator = ", 10, ";
	protected final String pathEndArrayOpen = ", new PathEnd[] {";
	protected final String pathEndOpen = " new PathEnd(";
	protected final String pathEndTypePrefix = ", PathEndType.";
	protected final String closeParen = ")";

	protected final String attractorsCall = "_attractors_xjal()";

	/**
	 * Same text as markupSegmentsConvertPrefix with one tab less of indentation. It still needs a
	 * MARKUP_SEGMENTS close.
	 */
	protected final String markupSegmentsConvertPrefixTab = 
			"," + lineSeparator + "\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";

	protected final String pointsDYCallSeparator = "_pointsDY_xjal(), ";
	protected final String segmentsCall = "_segments_xjal()";

	protected final String indentWide = lineSeparator + "             ";
	protected final String thisCallArgs = "(this, ";

	protected final String indentTabs = lineSeparator + "\t\t";
	/**
	 * The property name goes between this template and latLonPairsPropertyClose, inside the
	 * quotes.
	 */
	protected final String latLonPairsPropertyPrefix = ", this.<double[]>getElementProperty(\"";
	
	protected final String latLonPairsPropertyClose = "\", IElementDescriptor.LAT_LON_PAIRS), ";
	
	/**
	 * The property name goes inside the quotes and gisMarkupPropertyClose ends the call. This
	 * template has no trailing ", " unlike latLonPairsPropertyClose.
	 */
	protected final String gisMarkupPropertyPrefix = 
			", this.<GISMarkupSegmentDescriptor[]>getElementProperty(\"";
	
	protected final String gisMarkupPropertyClose = 
			"\", IElementDescriptor.GIS_MARKUP_SEGMENTS)";
	
	/**
	 * Same call as markupSegmentsConvertPrefix with deeper indentation. It still needs a
	 * MARKUP_SEGMENTS close.
	 */
	protected final String markupSegmentsConvertPrefixIndented = 
		"," + lineSeparator +
		"    \t\t\t\t\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";
	
	protected final String servicePointArrayOpen = "," + lineSeparator + "        new ServicePoint[] { ";
	protected final String newKeyword =  "," + lineSeparator + "        new ";
	protected final String arrayInitOpen =  "[] { ";
	protected final String queuePathArrayJoin = "}," + lineSeparator + "        new QueuePath[] { ";
	protected final String queuePathArrayOpen = lineSeparator + "        new QueuePath[] { ";
	
	protected final String thisCallOpenTabbed = lineSeparator + "\t(" + lineSeparator + "\t\t\tthis, ";
	protected final String convertToUnderscore = ".convertTo(_";
	protected final String speedMpsSuffix = "_speed_xjal(), MPS)," + lineSeparator + "\t\t\t";
	protected final String convertToCall = ".convertTo(";
	protected final String meterSuffix = ", METER)," + lineSeparator + "\t\t\t";
	protected final String escalatorArrayOpen = "," + lineSeparator + "\t\t\tnew Escalator[]" + lineSeparator + "\t\t\t{";
	protected final String indentFiveTabs = lineSeparator + "\t\t\t\t\t";
	protected final String escalatorArrayClose = lineSeparator + "\t\t\t}" + lineSeparator + "\t";

	protected final String thisCallPrefix = lineSeparator + "\t(" + lineSeparator + "this, ";
	protected final String underscoreArgPrefix = "," + lineSeparator + "\t\t\t_";
	protected final String segmentsCallSuffix = "_segments_xjal()" + lineSeparator + "\t\t\t";
	/**
	 * Same closing text as markupSegmentsClose, plus a line break and three tabs for the next
	 * argument.
	 */
	protected final String markupSegmentsCloseTab = 
			"\", IElementDescriptor.MARKUP_SEGMENTS))" + lineSeparator + "\t\t\t";
	
	protected final String speedLimitSignOpen = ", RoadSignType.newSpeedLimit(";
	protected final String yieldSignArg = ", RoadSignType.newYield()";
	protected final String endOfSpeedLimitSignArg = ", RoadSignType.newEndOfSpeedLimit()";
	
	protected final String pathEndOpenSpaced = lineSeparator + "\t\t\tnew PathEnd( ";
	protected final String closeBraceUnderscore = lineSeparator + "\t\t}, _";
	protected final String laneConnectorsCall = "_laneConnectors_xjal()" + lineSeparator;
	
	protected final String networkPortAssign = " = new NetworkPortImpl( this, ";
	protected final String newPathEndOpen = "new PathEnd(";

	protected final String conveyorPortAssign = " = new ConveyorPortImpl( this, ";

	protected final String indentFourTabs = "," + lineSeparator + "\t\t\t\t";
	protected final String zeroDouble = "0.0";
	protected final String rackOddLeft = "RACK_ODD_LEFT";
	protected final String rackOddRight = "RACK_ODD_RIGHT";

	protected final String indentFourTabsAlt = lineSeparator + "\t\t\t\t";
	protected final String indentSpaceTab = "," + lineSeparator + "    \t";

	protected final String overheadCraneBridgeArrayOpen = "," + lineSeparator + "\t\tnew OverheadCraneBridge[]" + lineSeparator + "\t\t\t{";	
	protected final String arrayBlockClose = lineSeparator + "\t\t\t}";

	protected final String doubleArrayOpen = "," + lineSeparator + "    \tnew double[]{";	
	protected final String doubleArrayClose = "}," + lineSeparator + "    \t";

	/**
	 * Ends with "return _" so the caller appends an element name and then
	 * inspectionWindowStringClose. For a name n this gives "return
	 * _n_inspectionWindowString_xjal(this);" followed by the closing brace.
	 */
	protected final String inspectionWindowStringOverride =
		lineSeparator +
		"      @Override" + lineSeparator +
		"      public String getInspectionWindowString() {" + lineSeparator +
		"        return _";
	
	protected final String inspectionWindowStringClose =
		"_inspectionWindowString_xjal(this);" +
		lineSeparator +
		"      }";

	/**
	 * The generated onClick always returns true.
	 */
	protected final String onClickOverride =
		lineSeparator +
		"      @Override" + lineSeparator +
		"      @MireMexInternalCodegenAPI" + lineSeparator + 
		"      public boolean onClick(double clickx, double clicky) {" + lineSeparator +
		"        return true;" + lineSeparator +
		"}" + lineSeparator;
	
	/**
	 * The generated override always returns false from isVisibleCurrently.
	 */
	protected final String isVisibleCurrentlyOverride = 
		lineSeparator +
		"\t  @Override" + lineSeparator +
		"\t  public boolean isVisibleCurrently() {" + lineSeparator + 
		"\t  \treturn false;" + lineSeparator +
		"\t  }" + lineSeparator + "\t";
	
	protected final String overrideAnnotation = lineSeparator + "      @Override" + lineSeparator + "\t";
	protected final String updateMethodOpen = lineSeparator + "      public void update() {" + lineSeparator + "\t";
	protected final String updateDynamicPropertiesOpen = lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "\t";
	protected final String underscoreIndent = lineSeparator + "      _" ;
	protected final String setDynamicParamsCall = 
		"_SetDynamicParams_xjal( this );" + lineSeparator + "\t";
	protected final String superUpdateDynamicPropertiesCall = lineSeparator + "      super.updateDynamicProperties();" + lineSeparator + "\t";
	protected final String closeBlockIndent = lineSeparator + "      }" ;

	protected final String overrideIndent = lineSeparator + lineSeparator + "      @Override";
	protected final String shapeOnClickOpen =
		lineSeparator +
		"      public boolean onClick( double clickx, double clicky ) {" + lineSeparator +
		"        return onShapeClick( ";
	protected final String shapeOnClickClose = ", clickx, clicky );" + lineSeparator + "      }";
	protected final String onDrawOpen =
		lineSeparator + 
		"      public void onDraw() {" + lineSeparator + 
		"        onShapeGroupDraw( ";
	protected final String closeCallIndent = " );" + lineSeparator + "      }";
	protected final String actionOpen =
		lineSeparator +
		"      public void action() {" + lineSeparator +
		"        executeShapeControlAction( ";
	protected final String valueArg = ", value";
	protected final String valuesArg = ", values";
	
	protected final String onSelectionChangedSignature =
		lineSeparator +
		"      public void onSelectionChanged_xjal( int[] selectedIndices, boolean programmatically ) {";
	
	/**
	 * Starts with ".this" so that a class name placed before it forms a qualified this. The call
	 * then reaches the enclosing instance's onSelectionChanged_xjal from the generated inner
	 * class.
	 */
	protected final String outerOnSelectionChangedCall = ".this.onSelectionChanged_xjal( ";
	protected final String onSelectionChangedClose = ", selectedIndices, programmatically );" + lineSeparator + "      }";
	
	protected final String setValueToDefaultOpen =
		lineSeparator +
		lineSeparator +
		"      @Override" + lineSeparator +
		"      public void setValueToDefault() {";
	
	 protected final String setSelectedDefaultCall = lineSeparator + "\t\tsetSelected( getShapeControlDefaultValueBoolean( ";
	 protected final String setTextDefaultCall = lineSeparator + "\t\tsetText( getShapeControlDefaultValueString( ";
	 protected final String setValueStringDefaultCall = lineSeparator + "\t\tsetValue( getShapeControlDefaultValueString( ";
	 protected final String setValueIntDefaultCall = lineSeparator + "\t\tsetValue( getShapeControlDefaultValueInt( ";
	 /**
	  * Opens three calls: setValue, limit and getShapeControlDefaultValueDouble. limitDoubleClose
	  * closes all three, so the generated code clamps the default value into [getMin(), getMax()].
	  */
	 protected final String setValueLimitDoubleDefaultCall = 
			 	lineSeparator + 
		    	"\t\tsetValue( limit( getMin(), getShapeControlDefaultValueDouble( ";

	 protected final String limitDoubleClose = " ), getMax() ) );";
	
	protected final String customSelectQueueSignatureOpen = 
			lineSeparator + "      public QueuePath customSelectQueue(";
	
	/**
	 * Pairs with customSelectQueueSignatureOpen and customSelectQueueCallClose. The caller puts a
	 * type T before this template and a name n after it, producing "customSelectQueue(T
	 * serviceUnit) { return _n_customSelectQueue_xjal( serviceUnit ); }".
	 */
	protected final String serviceUnitSignatureClose = " serviceUnit) {" + lineSeparator + "        return _";
	protected final String customSelectQueueCallClose = "_customSelectQueue_xjal( serviceUnit );" + lineSeparator + "      }";
	protected final String queuePriorityOpen = lineSeparator + "      public int queuePriority(QueuePath queue) {" + lineSeparator + "        return _";
	protected final String customSelectQueueNoArgOpen = lineSeparator + "      public QueuePath customSelectQueue() {" + lineSeparator + "        return _";
	protected final String customSelectQueueNoArgCall = "_customSelectQueue_xjal();" + lineSeparator + "      }";
	protected final String queuePriorityQueueCall = "_queuePriority_xjal(queue);" + lineSeparator + "      }";
	protected final String queuePriorityCallClose = "_queuePriority_xjal( queue );" + lineSeparator + "      }";

	protected final String indentTwoTabs = lineSeparator + "\t  ";
	protected final String walkingPercentageUpOpen = 
	lineSeparator +
	"\t  public double walkingPercentageUp() {" + lineSeparator +
	"\t\treturn _";
	
	protected final String walkingPercentageUpClose = 
	"_walkingPercentageUp_xjal();" + lineSeparator +
	"\t  }" + lineSeparator + "\t";
	
	protected final String walkingPercentageDownOpen = 
			lineSeparator +
			"\t  public double walkingPercentageDown() {" + lineSeparator +
			"\t\treturn _";

	protected final String walkingPercentageDownClose = "_walkingPercentageDown_xjal();" + lineSeparator +
			"\t  }";
	
	protected final String customColorOpen = lineSeparator +
			"      public Color customColor(double density) {" + lineSeparator +
			"        return _";

	protected final String customColorClose = "_customColor_xjal(density);" + lineSeparator +
			"      }";
	
	// Creates an instance whose templates use the given line separator
	public static synchronized CodeTemplates createWithLineSeparator( String lineSeparator )
	{
		// Synchronized because the override is a static shared by all callers; without the lock a
		// second caller could replace the separator between this assignment and the constructor
		// reading it. The override lets the generated text use one fixed separator instead of the
		// platform's line.separator, which differs by OS ("\r\n" on Windows, "\n" elsewhere).
		lineSeparatorOverride = lineSeparator;
		CodeTemplates instance = new CodeTemplates();
		// Cleared right after construction so that a later plain new CodeTemplates() falls back to
		// the line.separator system property.
		lineSeparatorOverride = null;
		return instance;
	}
	
	private static volatile int[] indexCache;
	private static volatile int[] indexCacheAlt;
	
	/**
	 * Returns this instance's separator, so base-class output uses the same line endings as the
	 * templates.
	 */
	@Override
	protected String getLineSeparator()
	{
		return lineSeparator;
	}
}
