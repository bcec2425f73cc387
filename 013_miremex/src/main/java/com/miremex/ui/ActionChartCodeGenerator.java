/*
 * Turns an action chart into Java source text. An action chart is a chain of code blocks, loops,
 * decisions, local variables, returns and breaks, and the code walks it recursively, appending
 * everything to one StringBuffer. A CodePlaceWriter tracker shares that buffer and records,
 * between paired beginPlace/endPlace calls, where each piece of user-written model code lands.
 * Local classes inside generateActionChart capture the buffer and tracker: ActionChartWriter emits
 * the control structure, while CodeElementWriter holds helpers for parameter lists, shape setter
 * calls, parameter values, unit conversions, control setters and onReceive methods. The line
 * separator is fixed per instance, through create, and every multi-line template field below is
 * built from it.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMBreak;
import com.miremex.objectmodel.elements.graphical.action.OMCode;
import com.miremex.objectmodel.elements.graphical.action.OMDecision;
import com.miremex.objectmodel.elements.graphical.action.OMDoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.OMForLoop;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMReturn;
import com.miremex.objectmodel.elements.graphical.action.OMWhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.INumericRangeControl;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMTargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMAbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMFlowStatistics;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMRoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * This class provides functions for generating the Java code for the ActionChart.
 * It sets a correspondence between source elements (variables, quantities, parameters,
 * properties etc.) and their location in the text.
 */
public class ActionChartCodeGenerator extends CodeGeneratorBase {

	/**
	 * Static hand-off slot read by the lineSeparator field initializer while a constructor runs.
	 * It is non-null only inside create, which sets it, constructs and clears it; create is
	 * synchronized so two concurrent calls cannot see each other's separator.
	 */
	protected static String pendingLineSeparator;

	/**
	 * Creates a new instance for the given line separator.
	 */
	public synchronized static ActionChartCodeGenerator create(String lineSeparator) {
		// Must be set before construction, because instance field initializers run as part of the
		// constructor and read this slot.
		pendingLineSeparator = lineSeparator;
		ActionChartCodeGenerator generator = new ActionChartCodeGenerator();
		// Cleared right away, so an instance built without create falls back to the system line
		// separator.
		pendingLineSeparator = null;
		return generator;
	}
	
	/**
	 * Declared above every field that concatenates it, because instance initializers run in
	 * textual order and a later declaration could not be read here. Without create it takes the
	 * JVM line.separator property, for example "\n" on Unix-like systems or "\r\n" on Windows.
	 */
	public final String lineSeparator = (pendingLineSeparator == null) ? System.getProperties().getProperty("line.separator") : pendingLineSeparator;
	
	/**
	 * The final strings from here on are the fixed fragments appended to the output. Keeping them
	 * as instance fields lets each fragment that spans lines embed this instance's separator
	 * rather than a hard-coded one.
	 */
	protected final String emptyString = "";
	protected final String lineBreak = lineSeparator;
	protected final String javadocOpen = "/**";
	protected final String javadocLinePrefix = " * ";
	protected final String javadocClose = " */ ";
	@SuppressWarnings("unused")
	protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
	@SuppressWarnings("unused")
	protected final String serialVersionSuffix = "L;";
	protected final String genericOpen = "<";
	protected final String listSeparator = ", ";
	protected final String space = " ";
	protected final String genericClose = ">";

	/**
	 * Fragments for shape property blocks. For example newlineIndent + shapePrefix + setPrefix +
	 * "X" + openParen yields a new line reading "    shape.setX(", and the user code and
	 * closeCallWithNewline follow it.
	 */
	protected final String newlineIndent = lineSeparator + "    ";
	protected final String shapePrefix = "shape.";
	protected final String setPrefix = "set";
	protected final String openParen = "(";
	protected final String closeCallWithNewline = lineSeparator + ");";
	protected final String openBraceIndent = lineSeparator + "    {";
	protected final String indent6 = lineSeparator + "      ";
	protected final String minValueDeclStart = lineSeparator + "      double _min = ";
	protected final String semicolon = ";";
	protected final String getMinSuffix = "getMin();";
	protected final String maxValueDeclStart = lineSeparator + "      double _max = ";
	protected final String getMaxSuffix = "getMax();";
	/**
	 * Closes the brace block that appendRangeCode opens with openBraceIndent, after calling
	 * setRange with the _min and _max locals declared inside that block.
	 */
	protected final String setRangeFooter = "setRange( _min, _max );" + lineSeparator + "    }";
	protected final String visibleDeclStart = lineSeparator + "    boolean _visible = ";
	protected final String underscore = "_";
	protected final String visibleSuffix = "_Visible();";
	protected final String semicolonNewline = lineSeparator + ";";
	/**
	 * Ends the visibility preamble by calling setVisible and opening "if ( _visible ) {".
	 * visibleBlockEnd closes that if at the end of appendShapeProperties, so the two must stay
	 * paired.
	 */
	protected final String setVisibleFooter = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
	/**
	 * Header of a loop over the polyline's points; indexPt runs from 0 up to the point count
	 * returned by getNPoints, so a per-point dX, dY or dZ expression is evaluated once for each
	 * index.
	 */
	protected final String forLoopHeaderStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
	protected final String forLoopHeaderRest = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
	protected final String setPointDxPrefix = "setPointDx( indexPt, ";
	protected final String pointDxFooter = lineSeparator + ");" + lineSeparator + "     }";
	protected final String setPointDyPrefix = "setPointDy( indexPt, ";
	protected final String pointDyFooter = lineSeparator + ");" + lineSeparator + "    }";
	protected final String setPointDzPrefix = "setPointDz( indexPt, ";
	/**
	 * Opens a brace block that declares the value and percent locals before the ProgressString
	 * setter, so the user's progress string code can refer to them; percentBlockEnd closes it.
	 */
	protected final String percentValueStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
	protected final String percentValueRest = "getValue();" + lineSeparator + "      int percent = ";
	protected final String getPercentCall = "getPercent();";
	protected final String percentBlockEnd = lineSeparator + "    }";
	protected final String visibleBlockEnd = lineSeparator + " \t}";

	/**
	 * Fragments for the parameter value assignments and the unit conversion statements written by
	 * appendParameterValueBody and appendUnitValueAssignment.
	 */
	protected final String assignOperator = " = ";
	protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";
	protected final String closeParenSpace = " )";
	protected final String convertToPrefix = ".convertTo( ";
	protected final String closeParenSemicolon = " );";
	protected final String returnKeyword = "return ";
	
	/**
	 * Fragments for the lambda initializers written by appendPropertyAssignment, including the
	 * _value local used when a unit conversion is needed inside the lambda body.
	 */
	protected final String doubleKeyword = "double ";
	protected final String nullStatementTail = "null;";
	protected final String lambdaArrow = " -> ";
	protected final String openBrace = "{";
	protected final String doubleValueDecl = "double _value = ";
	protected final String valueAssignPrefix = "_value = ";
	protected final String convertToValueArgs = ".convertTo( _value, ";
	protected final String returnValueStatement = "return _value;";
	protected final String closeLambda = "};";

	/**
	 * Fragments for the control-to-variable assignments in appendControlSetter. Each conversion
	 * snippet reads the control's value through the identifier value.
	 */
	protected final String objectTypeName = "Object";
	protected final String indentTabs = lineSeparator + "\t\t\t";
	protected final String setCallPrefix = ".set( ";
	protected final String indent8 = lineSeparator + "        ";
	protected final String setUnderscorePrefix = "set_";
	protected final String openParenSpace = "( ";
	protected final String parseDoubleCall = "Double.parseDouble(value)";
	protected final String parseIntCall = "Integer.parseInt(value)";
	protected final String valueIdentifier = "value";
	protected final String stringValueOfCall = "String.valueOf(value)";
	protected final String intCastValue = "(int) value";

	/**
	 * Fragments for appendControlSetter's action block and for the generated onReceive method.
	 * _msg_xjal and _sender_xjal are the method's parameter names, and the typed msg and sender
	 * locals are cast from them.
	 */
	protected final String commentOpen = " /* ";
	protected final String commentClose = " */";
	protected final String openBraceSpace = " {";
	protected final String indent10 = lineSeparator + "          ";
	protected final String selfAssignPrefix = " self = this.";
	protected final String getIndexCall = ".get( index )";
	protected final String closeBraceIndentTail = lineSeparator + ";}";
	protected final String indent2 = lineSeparator + "  ";
	protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
	protected final String overrideAnnotation = lineSeparator + "  @Override";
	protected final String publicVoidPrefix = lineSeparator + "  public void ";
	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
	protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
	protected final String msgDeclPrefix = " msg = ";
	protected final String castCloseSpace = ") ";
	protected final String msgXjalTail = "_msg_xjal;";
	protected final String senderDeclPrefix = " sender = ";
	protected final String senderXjalTail = "_sender_xjal;" + lineSeparator + "    ";
	protected final String fireEventCall = ".fireEvent( _msg_xjal );";
	protected final String closeMethodLine = lineSeparator + "  }" + lineSeparator;

	/**
	 * Fragments for action chart statements. Block openers and closers end with a line comment
	 * that the element name follows, for example "} // loop1", so generated braces can be matched
	 * to chart elements.
	 */
	protected final String staticKeyword = "static ";
	protected final String signatureBodyOpen = ") { ";
	protected final String closeBrace = "}";
	protected final String doBlockCommentOpen = "{ // ";
	protected final String lineCommentOpen = "// ";
	protected final String blockCommentClose = "} // ";
	protected final String doWhileCommentOpen = "do { // ";
	protected final String whileCondPrefix = "} while (";
	protected final String trueLiteral = "true";
	protected final String whileCommentTail = "); // ";
	protected final String forHeaderPrefix = "for ( ";
	protected final String colonSeparator = " : ";
	protected final String semicolonSpace = "; ";
	protected final String forCommentOpen = " ) { // ";
	protected final String whileKeyword = "while (";
	protected final String whileBlockCommentOpen = ") { // ";
	protected final String ifKeyword = "if (";
	protected final String elseBlockCommentOpen = "} else { // ";
	protected final String ifNotPrefix = "if (!(";
	protected final String ifNotBlockCommentOpen = ")) { // ";
	protected final String finalKeyword = "final ";
	protected final String returnWord = "return";
	protected final String semiCommentSep = "; // ";
	protected final String errorCallPrefix = "error( \"";
	protected final String errorCallSuffix = "\" );";
	protected final String continueComment = "continue; // ";
	protected final String breakComment = "break; // ";  

	/**
	 * Supplies this instance's separator to the base class, so base-class helpers break lines the
	 * same way as these templates.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}
	
	/**
	 * The action chart's code outside a model's generation (no generation context); with no list of
	 * code places given, the places are not kept.
	 */
	public String generateChart(OMActionChart chart, List<ICodePlace> places, boolean displayOnlyNext, int level) {
		// Passes a null generation context. A null places list is swapped for a fresh list the
		// caller never sees, so on this path places is non-null inside generateActionChart and
		// every places != null branch records positions.
		return generateActionChart(chart, places != null ? places : new ArrayList<>(), displayOnlyNext, level, null);
	}

	/**
	 * displayOnlyNext writes only the chain after the chart's root, without the method signature;
	 * level is the starting indentation for StringUtilities.getIndent. The result is the finished
	 * buffer text, and places receives the tracked code positions when it is non-null.
	 */
	public String generateActionChart(OMActionChart chart, final List<ICodePlace> places,
			boolean displayOnlyNext, int level, IModelGenerationContext context) {

		// The single output buffer captured by every local class below. The tracker receives the
		// same buffer, so its place marks and the appended text stay in step.
		final StringBuffer text = new StringBuffer();
		OMModel model = chart.getModel();

		ModelCodegenUtils.isExcludedFromBuild(chart);
		
		/**
		 * Keeps the current position in StringBuffer and allows to remove code in case it turned
		 * out to be empty on next iteration, i.e. only contains white spaces and line breaks.
		 * 
		 */
		class OutputCheckpoint {
			
			/**
			 * Position in the output
			 */
			int pos = 0;
			
			/**
			 * Indicates if any sensible (i.e. non-white spaces) text 
			 * was actually written after the current position
			 */
			boolean written = false;
			
			/**
			 * Records the current end of the buffer as the checkpoint and resets the written flag,
			 * starting a new span to watch.
			 */
			void setMark() {
				pos = text.length();
				written = false;
			}
			
			/**
			 * Called after non-whitespace output, so the span since the last mark is kept.
			 */
			void markWritten() {
				written = true;
			}
			
			/*
			 * Works like setMark(), but deletes the text between previous and current position 
			 * if nothing was written
			 */
			boolean discardIfUnwritten() {
				// Copies the flag first because setMark below resets it and the caller needs the
				// old value.
				boolean written = this.written;
				if (!this.written) {
					// Drops everything appended since the mark. For example, with pos 10 and a
					// buffer of length 14, the four trailing characters (only spaces or line
					// breaks) are removed.
					text.delete(pos, text.length());
				}
				setMark();
				return written;
			}
			
		}
		
		final OutputCheckpoint sepCheckpoint = new OutputCheckpoint();
		// Tracks code places against this buffer. beginPlace and endPlace must be called in pairs
		// around user code, and markBlockUsed is called whenever a setter or block is actually
		// emitted.
		final CodePlaceWriter tracker = new CodePlaceWriter(this, text, places, context, model);
		
		class CodeElementWriter {
			
			/**
			 * Created on the first appendEmbeddedObjectCode call and then reused for later
			 * embedded objects within the same generation.
			 */
			CodeTemplates embeddedGenerator = null;
			List<ICodePlace> codePlaces = new ArrayList<ICodePlace>();
			
			<T extends IAgentInstanceContext> void appendTypedParams(
					List<? extends ITypedElement> elements, boolean prependComma,
					boolean appendComma, T agentInstance, IGenericParamHolder<T> generic) {
				
				// Two passes over the elements: the first counts the ones not excluded from build,
				// so the second knows which included element is last. idx is 1-based among
				// included elements only.
				int idx = 1;
				int size = 0;
				
				for (ITypedElement p : elements) {
					if (!ModelCodegenUtils.isExcludedFromBuild(p)) {
						size++;
					}
				}
	
				// A leading separator is written only if something follows it. Example: a(int), b
				// excluded, c(double), with prependComma true and appendComma false, gives size 2
				// and the text ", int a, double c".
				if (prependComma && (size > 0 || appendComma)) {
					text.append(listSeparator);
				}
		
				for (ITypedElement p : elements) {
					if (ModelCodegenUtils.isExcludedFromBuild(p)) {
						continue;
					}
					String genericType = ModelUtilities.getGeneratedType(p);
					
					// Each element's generated type is passed through the generic holder together
					// with agentInstance before it is written in front of the name.
					genericType = generic.substituteGenericForType(genericType, agentInstance);
					text.append(genericType);
					text.append(space);
					text.append(p.getName());
					// A separator follows every element except the last included one, unless
					// appendComma asks for a trailing one as well.
					if (idx < size || appendComma) {
						text.append(listSeparator);
					}
					
					idx++;
				}
			}
			
			/**
			 * Uses no agent instance and the shared empty holder. The raw cast lets the single
			 * instance fit the method's type parameter.
			 */
			void appendTypedParamsDefault(
					List<? extends ITypedElement> elements, boolean prependComma, boolean appendComma) {
				appendTypedParams(elements, prependComma, appendComma, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
				
			}
			
			/**
			 * Same counting and separator rules as appendTypedParams, but writes names only, as in
			 * an argument list for a call.
			 */
			void appendParamNames(List<? extends ITypedElement> elements, boolean prependComma,
					boolean appendComma) {
				int idx = 1;
				int size = 0;
				for (ITypedElement p : elements) {
					if (ModelCodegenUtils.isExcludedFromBuild(p)) {
						continue;
					}
					
					size++;
				}
		
				if (prependComma && (size > 0 || appendComma)) {
					text.append(listSeparator);
				}
		
				for (ITypedElement p : elements) {
					if (ModelCodegenUtils.isExcludedFromBuild(p)) {
						continue;
					}
					text.append(p.getName());
					if (idx < size || appendComma) {
						text.append(listSeparator);
					}
					idx++;
				}
			}
			
			/**
			 * Same separator rules again, for any model elements, writing their names.
			 */
			void appendElementNames(Iterable<? extends OMAbstractModelElement> l, boolean prependComma, boolean appendComma) {
				int idx = 1;
				int size = 0;
				for (OMAbstractModelElement p : l) {
					if (ModelCodegenUtils.isExcludedFromBuild(p)) {
						continue;
					}
					size++;
				}
				if (prependComma && (size > 0 || appendComma)) {
					text.append(listSeparator);
				}
				for (OMAbstractModelElement p : l) {
					if (ModelCodegenUtils.isExcludedFromBuild(p)) {
						continue;
					}
					text.append(p.getName());
					if (idx < size || appendComma) {
						text.append(listSeparator);
					}
					idx++;
				}
			}

			
			/**
			 * When the code passes hasCode, emits a new line "    [shape.]set<Suffix>(", a line
			 * break, the code, a space and a closing ");" on its own line; otherwise nothing is
			 * written. With a null markedBlockName the code is written but not tracked.
			 */
			void appendSetterCall(OMAbstractModelElement obj, String code, String setSuffix, String markedBlockName, boolean shape) {
				if (hasCode(code)) {
					// Flags the surrounding block as used before any text, because this setter is
					// about to be written.
					tracker.markBlockUsed();
					text.append(newlineIndent);
					if (shape) {
						text.append(shapePrefix);
					}
					text.append(setPrefix);
					text.append(setSuffix);
					text.append(openParen);
					// The place starts after the opening parenthesis, so the tracked span is the
					// line break, the user code and its trailing space, without the generated call
					// syntax.
					if (markedBlockName != null) {
						tracker.beginPlace(obj, markedBlockName);
					}
					text.append(lineBreak);
					text.append(code);
					text.append(space);
					if (markedBlockName != null) {
						tracker.endPlace();
					}
					text.append(closeCallWithNewline);
				}
			}

			<T extends OMAbstractModelElement & INumericRangeControl> void appendRangeCode(T obj, boolean shape) {
				// Emits one block only when a minimum or a maximum has code. A side without code
				// falls back to the control's current getMin() or getMax(). Example: min "0" with
				// no max gives "double _min = ⏎0 ;" and "double _max = shape.getMax();" followed
				// by "shape.setRange( _min, _max );" when shape is true.
				if (hasCode(obj.getMinValue()) || hasCode(obj.getMaxValue())) {
					tracker.markBlockUsed();
					text.append(openBraceIndent);
					
					text.append(indent6);

					// The internal codegen annotation is written on its own line before each local
					// declaration in this block.
					text.append("@MireMexInternalCodegenAPI");

					text.append(minValueDeclStart);
					if (hasCode(obj.getMinValue())) {
						tracker.beginPlace(obj, "Minimum Value");
						text.append(lineBreak);
						text.append(obj.getMinValue());
						text.append(space);
						tracker.endPlace();
						text.append(semicolon);
					} else {
						text.append(shape ? shapePrefix : emptyString);
						text.append(getMinSuffix);
					}

					text.append(indent6);

					text.append("@MireMexInternalCodegenAPI");

					text.append(maxValueDeclStart);
					if (hasCode(obj.getMaxValue())) {
						tracker.beginPlace(obj, "Maximum Value");
						text.append(lineBreak);
						text.append(obj.getMaxValue());
						text.append(space);
						tracker.endPlace();
						text.append(semicolon);
					} else {
						text.append(shape ? shapePrefix : emptyString);
						text.append(getMaxSuffix);
					}
					text.append(indent6);
					text.append(shape ? shapePrefix : emptyString);
					text.append(setRangeFooter);
				}
			}
			
			/**
			 * Like appendSetterCall, but falls back to dflt when code fails hasCode and is emitted
			 * if either exists. Only user code is tracked; a default such as "1" for scale
			 * produces "setScale(⏎1 ⏎);" with no place.
			 */
			void appendOptionalSetterCall(OMAbstractModelElement obj, String code, String dflt, String setSuffix, String markedBlockName, boolean shape) {
				if (!hasCode(code)) {
					code = null;
				}
				
				if (code != null || dflt != null) {
					tracker.markBlockUsed();
					text.append(newlineIndent);
					if (shape) {
						text.append(shapePrefix);
					}
					text.append(setPrefix);
					text.append(setSuffix);
					text.append(openParen);
					
					if (markedBlockName != null && code != null) {
						tracker.beginPlace(obj, markedBlockName);
					}
					
					text.append(lineBreak);
					text.append(code != null ? code : dflt);
					text.append(space);
					
					if (markedBlockName != null && code != null) {
						tracker.endPlace();
					}
					text.append(closeCallWithNewline);
				}
			}

			/**
			 * Lazily builds a CodeTemplates generator in the current mode through createWithMode.
			 * The generation runs inside a supplier handed to tracker.appendGenerated, so the
			 * embedded code is appended and tracked through the tracker rather than written
			 * directly.
			 */
			void appendEmbeddedObjectCode(OMAbstractContainerElement parent, IGenericParamHolder<OMEmbeddedObject> param, OMAbstractGraphicalElement p, String name, boolean objWithinBody, boolean dontAddReplicatedPrefix, String afterUpdate) {
				if (embeddedGenerator == null) {
					embeddedGenerator = createWithMode((Supplier<CodeTemplates>) CodeTemplates::new); 
				}
				tracker.appendGenerated(() -> {
					return embeddedGenerator.generate(parent, param, p, places, name, objWithinBody, dontAddReplicatedPrefix, afterUpdate, context);					
				});
			}

			void appendShapeProperties(OMAbstractGraphicalElement obj, boolean shape) {
				
				// With visibility code, the setters below are wrapped in "if ( _visible ) {". A
				// replicated presentation calls a per-element "_<name>_Visible()" method instead
				// of inlining the code, so no place is recorded for it.
				if (obj instanceof IVisibleCode && hasCode(((IVisibleCode)obj).getVisibleCode())) {
					tracker.markBlockUsed();
					text.append(visibleDeclStart);
					if (obj instanceof OMEmbeddedObjectPresentation && ModelUtilities.isReplicated((OMEmbeddedObjectPresentation)obj)) {
						text.append(underscore);
						text.append(obj.getName());
						text.append(visibleSuffix);
					} else {
						tracker.beginPlace(obj, "Visible Code");
						text.append(lineBreak);
						text.append(((IVisibleCode)obj).getVisibleCode());
						text.append(space);
						tracker.endPlace();
						text.append(semicolonNewline);
					}
					text.append(newlineIndent);
					if (shape) {
						text.append(shapePrefix);
					}
					text.append(setVisibleFooter);
				}

				// Only the first instanceof branch that matches runs, so an element matching
				// several of these types gets only the setters of the earliest listed branch.
				if (obj instanceof OMArc) {
					OMArc arc = (OMArc) obj;
					appendSetterCall(arc, arc.getXCode(), "X", "x Code", shape);
					appendSetterCall(arc, arc.getYCode(), "Y", "y Code", shape);
					appendSetterCall(arc, arc.getZCode(), "Z", "z Code", shape);
					appendSetterCall(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", shape);
					appendSetterCall(arc, arc.getDZCode(), "Dz", "dZ Code", shape);
					appendSetterCall(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					appendSetterCall(arc, arc.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					// A circle gets a single setRadius call fed from the X radius code; otherwise
					// both radii are set separately.
					if (arc.isCircle()) {
						appendSetterCall(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", shape);
					} else {
						appendSetterCall(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", shape);
						appendSetterCall(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", shape);
					}
					appendSetterCall(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", shape);
					appendSetterCall(arc, arc.getAngleCode(), "Angle", "Angle Code", shape);
					appendSetterCall(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMImage) {
					OMImage image = (OMImage) obj;
					appendSetterCall(image, image.getXCode(), "X", "x Code", shape);
					appendSetterCall(image, image.getYCode(), "Y", "y Code", shape);
					appendSetterCall(image, image.getZCode(), "Z", "z Code", shape);
					appendSetterCall(image, image.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(image, image.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(image, image.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(image, image.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(image, image.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(image, image.getImageIndexExpression(), "Index", "Image Index Code", shape);
				} else if (obj instanceof OMObject3D) {
					OMObject3D object3D = (OMObject3D) obj;
					appendSetterCall(object3D, object3D.getXCode(), "X", "x Code", shape);
					appendSetterCall(object3D, object3D.getYCode(), "Y", "y Code", shape);
					appendSetterCall(object3D, object3D.getZCode(), "Z", "z Code", shape);
					appendSetterCall(object3D, object3D.getScaleCode(), "Scale", "Scale Code", shape);
					appendSetterCall(object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", shape);
				} else if (obj instanceof OMCADDrawing) {
					OMCADDrawing cadDrawing = (OMCADDrawing) obj;
					appendSetterCall(cadDrawing, cadDrawing.getXCode(), "X", "x Code", shape);
					appendSetterCall(cadDrawing, cadDrawing.getYCode(), "Y", "y Code", shape);
					appendSetterCall(cadDrawing, cadDrawing.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(cadDrawing, cadDrawing.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(cadDrawing, cadDrawing.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(cadDrawing, cadDrawing.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
				} else if (obj instanceof OMOval) {
					OMOval oval = (OMOval) obj;
					appendSetterCall(oval, oval.getXCode(), "X", "x Code", shape);
					appendSetterCall(oval, oval.getYCode(), "Y", "y Code", shape);
					appendSetterCall(oval, oval.getZCode(), "Z", "z Code", shape);
					appendSetterCall(oval, oval.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					if (oval.isCircle()) {
						appendSetterCall(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", shape);
					} else {
						appendSetterCall(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", shape);
						appendSetterCall(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", shape);
					}
					appendSetterCall(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", shape);
					appendSetterCall(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					appendSetterCall(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMRoundRectangle) {
					OMRoundRectangle roundRectangle = (OMRoundRectangle) obj;
					appendSetterCall(roundRectangle, roundRectangle.getXCode(), "X", "x Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getYCode(), "Y", "y Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getRadiusCode(), "Radius", "Radius Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(roundRectangle, roundRectangle.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMRectangle) {
					OMRectangle rectangle = (OMRectangle) obj;
					appendSetterCall(rectangle, rectangle.getXCode(), "X", "x Code", shape);
					appendSetterCall(rectangle, rectangle.getYCode(), "Y", "y Code", shape);
					appendSetterCall(rectangle, rectangle.getZCode(), "Z", "z Code", shape);
					appendSetterCall(rectangle, rectangle.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(rectangle, rectangle.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", shape);
					appendSetterCall(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					appendSetterCall(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMText) {
					// The local named text shadows the output buffer inside this branch. The
					// appendSetterCall calls still write to the buffer, because that method refers
					// to the enclosing text.
					OMText text = (OMText) obj;
					appendSetterCall(text, text.getXCode(), "X", "x Code", shape);
					appendSetterCall(text, text.getYCode(), "Y", "y Code", shape);
					appendSetterCall(text, text.getZCode(), "Z", "z Code", shape);
					appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(text, text.getColorCode(), "Color", "Color Code", shape);
					appendSetterCall(text, text.getTextCode(), "Text", "Text Code", shape);
					appendSetterCall(text, text.getFontCode(), "Font", "Font Code", shape);
					appendSetterCall(text, text.getAlignmentCode(), "Alignment", "Alignment Code", shape);
				} else if (obj instanceof OMLine) {
					OMLine line = (OMLine) obj;						
					appendSetterCall(line, line.getXCode(), "X", "x Code", shape);
					appendSetterCall(line, line.getYCode(), "Y", "y Code", shape);
					appendSetterCall(line, line.getZCode(), "Z", "z Code", shape);
					appendSetterCall(line, line.getDXCode(), "Dx", "dX Code", shape);
					appendSetterCall(line, line.getDYCode(), "Dy", "dY Code", shape);
					appendSetterCall(line, line.getDZCode(), "Dz", "dZ Code", shape);					
					appendSetterCall(line, line.getZHeightCode(), "ZHeight", "z Height Code", shape);
					appendSetterCall(line, line.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					appendSetterCall(line, line.getRotationCode(), "Rotation", "Rotation Code", shape);
					// For lines the color code goes to setColor, not setLineColor as it does for
					// the other shapes.
					appendSetterCall(line, line.getLineColorCode(), "Color", "Line Color Code", shape);
					appendSetterCall(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMPolyline) {
					OMPolyline polyline = (OMPolyline) obj;
					appendSetterCall(polyline, polyline.getXCode(), "X", "x Code", shape);
					appendSetterCall(polyline, polyline.getYCode(), "Y", "y Code", shape);
					appendSetterCall(polyline, polyline.getZCode(), "Z", "z Code", shape);
					appendSetterCall(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", shape);
					appendSetterCall(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					appendSetterCall(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", shape);
					appendSetterCall(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
					
					// points code
					appendSetterCall(polyline, polyline.getPointsCode(), "NPoints", "Points Code", shape);
					
					// For each point coordinate with code, emits a loop over the polyline's points
					// that calls setPointDx, setPointDy or setPointDz with indexPt and the user
					// expression. The expression can therefore use indexPt and is evaluated once
					// for each point.
					if (hasCode(polyline.getDXCode())) {
						tracker.markBlockUsed();
						text.append(forLoopHeaderStart);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(forLoopHeaderRest);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(setPointDxPrefix);
						
						tracker.beginPlace(polyline, "dX Code");
						text.append(lineBreak);
						text.append(polyline.getDXCode());
						text.append(space);
						tracker.endPlace();

						text.append(pointDxFooter);
					}
					
					if (hasCode(polyline.getDYCode())) {
						tracker.markBlockUsed();
						text.append(forLoopHeaderStart);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(forLoopHeaderRest);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(setPointDyPrefix);
						
						tracker.beginPlace(polyline, "dY Code");
						text.append(lineBreak);
						text.append(polyline.getDYCode());
						text.append(space);
						tracker.endPlace();

						text.append(pointDyFooter);
					}
					
					if (hasCode(polyline.getDZCode())) {
						tracker.markBlockUsed();
						text.append(forLoopHeaderStart);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(forLoopHeaderRest);
						if (shape) {
							text.append(shapePrefix);
						}
						text.append(setPointDzPrefix);
						
						tracker.beginPlace(polyline, "dZ Code");
						text.append(lineBreak);
						text.append(polyline.getDZCode());
						text.append(space);
						tracker.endPlace();

						text.append(pointDyFooter);
					}
				} else if (obj instanceof OMGroup) {
					OMGroup group = (OMGroup) obj;
					appendSetterCall(group, group.getXCode(), "X", "x Code", shape);
					appendSetterCall(group, group.getYCode(), "Y", "y Code", shape);
					appendSetterCall(group, group.getZCode(), "Z", "z Code", shape);
					appendSetterCall(group, group.getScaleXCode(), "ScaleX", "X Scale Code", shape);
					appendSetterCall(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", shape);
					appendSetterCall(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", shape);
					// The generic rotation code is emitted as setRotationZ here, next to the
					// explicit X and Y rotations.
					appendSetterCall(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", shape);
					appendSetterCall(group, group.getRotationXCode(), "RotationX", "Rotation X Code", shape);
					appendSetterCall(group, group.getRotationCode(), "RotationZ", "Rotation Code", shape);
				} else if (obj instanceof OMEmbeddedObjectPresentation) {
					OMEmbeddedObjectPresentation eo = (OMEmbeddedObjectPresentation) obj;
					// Position and rotation setters are written only when ModelUtilities.isInSpace
					// is false for the presentation's owner.
					if (!ModelUtilities.isInSpace(eo.getOwner())) {
						appendSetterCall(eo, eo.getXCode(), "X", "x Code", shape);
						appendSetterCall(eo, eo.getYCode(), "Y", "y Code", shape);
						appendSetterCall(eo, eo.getZCode(), "Z", "z Code", shape);
						appendSetterCall(eo, eo.getRotationCode(), "Rotation", "Rotation Code", shape);
					}
					// Scale is set only when the scale type is DEFINED_EXPLICITLY, and then
					// always, using "1" when there is no scale code.
					if (eo.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
						appendOptionalSetterCall(eo, eo.getScaleCode(), "1", "Scale", "Scale Code", shape);
					}
				} else if (obj instanceof OMCamera3D) {
					OMCamera3D camera = (OMCamera3D) obj;
					appendSetterCall(camera, camera.getXCode(), "X", "x Code", shape);
					appendSetterCall(camera, camera.getYCode(), "Y", "y Code", shape);
					appendSetterCall(camera, camera.getZCode(), "Z", "z Code", shape);
					appendSetterCall(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", shape);
					appendSetterCall(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", shape);
				} else if (obj instanceof OMLight3D) {
					OMLight3D light = (OMLight3D) obj;
					appendSetterCall(light, light.getEnabledCode(), "Enabled", "Enabled Code", shape);
					// Position setters apply to point and spot lights, and angle setters (below)
					// to directional and spot lights, so a spot light gets both groups.
					switch (light.getLightType()) {
						case point:
						case spot:
							appendSetterCall(light, light.getXCode(), "X", "x Code", shape);
							appendSetterCall(light, light.getYCode(), "Y", "y Code", shape);
							appendSetterCall(light, light.getZCode(), "Z", "z Code", shape);
							break;
						default:
							break;
					}
					switch (light.getLightType()) {
						case directional:
						case spot:
							appendSetterCall(light, light.getAngleXCode(), "AngleX", "Angle X Code", shape);
							appendSetterCall(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", shape);
							break;
						default:
							break;
					}
					
				} else if (obj instanceof OMButton) {
					OMButton button = (OMButton) obj;
					appendSetterCall(button, button.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(button, button.getXCode(), "X", "x Code", shape);
					appendSetterCall(button, button.getYCode(), "Y", "y Code", shape);
					appendSetterCall(button, button.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(button, button.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(button, button.getTextColorCode(), "TextColor", "Text Color Code", shape);
					appendSetterCall(button, button.getFontCode(), "Font", "Font Code", shape);
					appendSetterCall(button, button.getLabelCode(), "Text", "Label Code", shape);
				} else if (obj instanceof OMCheckBox) {
					OMCheckBox checkBox = (OMCheckBox) obj;
					appendSetterCall(checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(checkBox, checkBox.getXCode(), "X", "x Code", shape);
					appendSetterCall(checkBox, checkBox.getYCode(), "Y", "y Code", shape);
					appendSetterCall(checkBox, checkBox.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(checkBox, checkBox.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", shape);
					appendSetterCall(checkBox, checkBox.getFontCode(), "Font", "Font Code", shape);
					appendSetterCall(checkBox, checkBox.getLabelCode(), "Text", "Label Code", shape);
				} else if (obj instanceof OMEditBox) {
					OMEditBox editBox = (OMEditBox) obj;
					appendSetterCall(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(editBox, editBox.getXCode(), "X", "x Code", shape);
					appendSetterCall(editBox, editBox.getYCode(), "Y", "y Code", shape);
					appendSetterCall(editBox, editBox.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(editBox, editBox.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", shape);
					appendSetterCall(editBox, editBox.getFontCode(), "Font", "Font Code", shape);
					// The range block is added only when the linked value type is one of the two
					// numeric ShapeControl type constants compared here.
					String cls = ModelCodegenUtils.getControlValueType((IVariableLinkable) editBox);
					if ("ShapeControl.TYPE_INT".equals(cls) || "ShapeControl.TYPE_DOUBLE".equals(cls)) {
						appendRangeCode(editBox, shape);
					}
				} else if (obj instanceof OMRadioButtons) {
					OMRadioButtons radioButtons = (OMRadioButtons) obj;
					appendSetterCall(radioButtons, radioButtons.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(radioButtons, radioButtons.getXCode(), "X", "x Code", shape);
					appendSetterCall(radioButtons, radioButtons.getYCode(), "Y", "y Code", shape);
					appendSetterCall(radioButtons, radioButtons.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(radioButtons, radioButtons.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(radioButtons, radioButtons.getTextColorCode(), "TextColor", "Text Color Code", shape);
					appendSetterCall(radioButtons, radioButtons.getFontCode(), "Font", "Font Code", shape);
				} else if (obj instanceof OMComboBox) {
					OMComboBox comboBox = (OMComboBox) obj;
					appendSetterCall(comboBox, comboBox.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(comboBox, comboBox.getXCode(), "X", "x Code", shape);
					appendSetterCall(comboBox, comboBox.getYCode(), "Y", "y Code", shape);
					appendSetterCall(comboBox, comboBox.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(comboBox, comboBox.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(comboBox, comboBox.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(comboBox, comboBox.getTextColorCode(), "TextColor", "Text Color Code", shape);
				} else if (obj instanceof OMListBox) {
					OMListBox listBox = (OMListBox) obj;
					appendSetterCall(listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(listBox, listBox.getXCode(), "X", "x Code", shape);
					appendSetterCall(listBox, listBox.getYCode(), "Y", "y Code", shape);
					appendSetterCall(listBox, listBox.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(listBox, listBox.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", shape);
				} else if (obj instanceof OMFileChooser) {
					OMFileChooser fileChooser = (OMFileChooser) obj;
					
					appendSetterCall(fileChooser, fileChooser.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(fileChooser, fileChooser.getXCode(), "X", "x Code", shape);
					appendSetterCall(fileChooser, fileChooser.getYCode(), "Y", "y Code", shape);
					appendSetterCall(fileChooser, fileChooser.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(fileChooser, fileChooser.getHeightCode(), "Height", "Height Code", shape);
					appendSetterCall(fileChooser, fileChooser.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(fileChooser, fileChooser.getTextColorCode(), "TextColor", "Text Color Code", shape);
				} else if (obj instanceof OMSlider) {
					OMSlider slider = (OMSlider) obj;
					appendSetterCall(slider, slider.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(slider, slider.getXCode(), "X", "x Code", shape);
					appendSetterCall(slider, slider.getYCode(), "Y", "y Code", shape);
					appendSetterCall(slider, slider.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(slider, slider.getHeightCode(), "Height", "Height Code", shape);
					appendRangeCode(slider, shape);
				} else if (obj instanceof OMProgressBar) {
					OMProgressBar progressBar = (OMProgressBar) obj;
					appendSetterCall(progressBar, progressBar.getEnableExpression(), "Enabled", "Enable Expression", shape);
					appendSetterCall(progressBar, progressBar.getXCode(), "X", "x Code", shape);
					appendSetterCall(progressBar, progressBar.getYCode(), "Y", "y Code", shape);
					appendSetterCall(progressBar, progressBar.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(progressBar, progressBar.getHeightCode(), "Height", "Height Code", shape);
					appendRangeCode(progressBar, shape);
					appendSetterCall(progressBar, progressBar.getValueCode(), "Value", "Value Code", shape);
					// When the progress string is shown and has code, the setter is wrapped in the
					// value/percent block so the code can use both locals. When it is hidden,
					// setProgressString(null) is emitted with no place.
					if (progressBar.isShowProgressString()) {
						if (hasCode(progressBar.getProgressStringCode())) {
							text.append(percentValueStart);
							if (shape) {
								text.append(shapePrefix);
							}
							text.append(percentValueRest);
							if (shape) {
								text.append(shapePrefix);
							}
							text.append(getPercentCall);
							appendSetterCall(progressBar, progressBar.getProgressStringCode(), "ProgressString", "Progress String Code", shape);
							text.append(percentBlockEnd);
						}
					}
					else {
						appendSetterCall(progressBar, "null", "ProgressString", null, shape);
					}								
					appendSetterCall(progressBar, progressBar.getDeterminateCode(), "Determinate", "Determinate Code", shape);
				} else if (obj instanceof OMAbstractChart) {
					OMAbstractChart chart = (OMAbstractChart) obj;
					appendSetterCall(chart, chart.getXCode(), "X", "x Code", shape);
					appendSetterCall(chart, chart.getYCode(), "Y", "y Code", shape);
					appendSetterCall(chart, chart.getWidthCode(), "Width", "Width Code", shape);
					appendSetterCall(chart, chart.getHeightCode(), "Height", "Height Code", shape);
				} else if (obj instanceof OMAbstractAreaMarkup) {
					OMAbstractAreaMarkup areaMarkup = (OMAbstractAreaMarkup) obj;
					appendSetterCall(areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", shape);
					appendSetterCall(areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof OMPath) {
					OMPath path = (OMPath) obj;
					appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", shape);
					switch (path.getPathType()) {
						case dashedLine:
						case line:
							appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
							break;
						default:
							break;
					}
				} else if (obj instanceof OMAbstractWall) {
					OMAbstractWall wall = (OMAbstractWall) obj;
					appendSetterCall(wall, wall.getLineColorCode(), "Color", "Line Color Code", shape);
					appendSetterCall(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
				} else if (obj instanceof OMFlowStatistics) {
					OMFlowStatistics flowStatistics = (OMFlowStatistics) obj;
					appendSetterCall(flowStatistics, flowStatistics.getLineColorCode(), "Color", "Line Color Code", shape);
				} else if (obj instanceof OMTargetLine) {
					OMTargetLine targetLine = (OMTargetLine) obj;
					appendSetterCall(targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", shape);
				} else if (obj instanceof OMAbstractLevelLineElement) {
					OMAbstractLevelLineElement levelLineElement = (OMAbstractLevelLineElement) obj;
					appendSetterCall(levelLineElement, levelLineElement.getLineColorCode(), "LineColor", "Line Color Code", shape);
				} else if (obj instanceof OMPointNode) {
					OMPointNode pointNode = (OMPointNode) obj;
					appendSetterCall(pointNode, pointNode.getColorCode(), "FillColor", "Color Code", shape);
				} else if (obj instanceof OMRackStorage) {
					OMRackStorage rackStorage = (OMRackStorage) obj;
					appendSetterCall(rackStorage, rackStorage.getLineColorCode(), "FrameColor", "Line Color Code", shape);
					// Drive-through racks get no shelves color setter, only the frame color.
					if (rackStorage.getRackType() != RackTypeEnum.DRIVE_THROUGH) {
						appendSetterCall(rackStorage, rackStorage.getFillColorCode(), "ShelvesColor", "Fill Color Code", shape);
					}
				} else if (obj instanceof OMCrane) {
					OMCrane crane = (OMCrane) obj;
					appendSetterCall(crane, crane.getColorCode(), "Color", "Crane color code", shape);
					appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor", "Crane cabin color code", shape);
				} else if (obj instanceof OMOverheadCrane) {
					OMOverheadCrane crane = (OMOverheadCrane) obj;
					appendSetterCall(crane, crane.getColorCode(), "Color", "Crane color code", shape);
					appendSetterCall(crane, crane.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", shape);
				} else if (obj instanceof OMOverheadCraneBridge) {
					OMOverheadCraneBridge bridge = (OMOverheadCraneBridge) obj;
					appendSetterCall(bridge, bridge.getColorCode(), "BridgeColor", "Crane color code", shape);
				} else if (obj instanceof OMAbstractFluidMarkup) {
					OMAbstractFluidMarkup fluidMarkup = (OMAbstractFluidMarkup) obj;
					appendSetterCall(fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", shape);
				} else if (obj instanceof OMStorage) {
					OMStorage storage = (OMStorage) obj;
					appendSetterCall(storage, storage.getLineColorCode(), "LineColor", "Line Color Code", shape);
					appendSetterCall(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code", shape);
				} else if (obj instanceof OMAbstractGISMarkup) {
					// GIS markup elements get line color, fill color and radius setters only for
					// the capability interfaces they implement, then the line width and style
					// setters common to all GIS markup.
					if (obj instanceof ILineColorable) {
						appendSetterCall(obj, ((ILineColorable)obj).getLineColorCode(), "LineColor", "Line Color Code", shape);
					}
					if (obj instanceof IFillable) {
						appendSetterCall(obj, ((IFillable)obj).getFillColorCode(), "FillColor", "Fill Color Code", shape);
					}
					if (obj instanceof OMGISPoint) {
						appendSetterCall(obj, ((OMGISPoint)obj).getRadiusCode(), "Radius", "Radius Code", shape);
					}
					OMAbstractGISMarkup gis = (OMAbstractGISMarkup) obj;
					appendSetterCall(gis, gis.getLineWidthCode(), "LineWidth", "Line Width Code", shape);
					appendSetterCall(gis, gis.getLineStyleCode(), "LineStyle", "Line Style Code", shape);
				} else if (obj instanceof IMaterialElement) {
					if (obj instanceof ILineColorable) {
						appendSetterCall(obj, ((ILineColorable)obj).getLineColorCode(), "LineColor", "Line Color Code", shape);
					}
					if (obj instanceof IFillable) {
						appendSetterCall(obj, ((IFillable)obj).getFillColorCode(), "FillColor", "Fill Color Code", shape);
					}
				} else if (obj instanceof OMElevator) {
					appendSetterCall(obj, ((OMElevator)obj).getWallColorCode(), "WallColor", "Wall Color Code", shape);
					appendSetterCall(obj, ((OMElevator)obj).getPlatformColorCode(), "PlatformColor", "Platform Color Code", shape);
				}
				
				// Closes the "if ( _visible ) {" opened at the top. The test must match the
				// opening one exactly or the braces in the output will not balance.
				if (obj instanceof IVisibleCode && hasCode(((IVisibleCode)obj).getVisibleCode())) {
					text.append(visibleBlockEnd);
				}
			}

			/**
			 * The value is returned from a generated method only when there is no local name and
			 * the parameter is a method but not an action; the body work is delegated below.
			 */
			public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterValue(T container, String markedBlockName,
					OMActiveObjectClass agentType, OMParameter parameter, ICodeValue value, String localName, int indent, IGenericParamHolder<T> generic)
			{
				boolean method = ModelUtilities.isMethod(parameter);
				boolean action = ModelUtilities.isAction(parameter);
				boolean returnArray = localName == null && method && !action;
				
				appendParameterValueBody(container, markedBlockName, agentType, parameter, value, localName, indent, returnArray, generic);
			}
				
			public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterValueBody(T container, String markedBlockName,
					OMActiveObjectClass agentType, OMParameter parameter, ICodeValue value, String localName, int indent, boolean returnValue, IGenericParamHolder<T> generic) {
				// A value without code counts as absent for the rest of this method.
				if (value != null && !hasCodeValue(value)) {
					value = null;
				}
	
				boolean method = ModelUtilities.isMethod(parameter);
				boolean action = ModelUtilities.isAction(parameter);
				boolean declare = true;
				// When a return was requested but the parameter is a dynamic return array, the
				// value is written as a bare statement: no assignment (action is true), no
				// semicolon (declare is false) and no return.
				if (returnValue) {
					returnValue = !isDynamicReturnArray(parameter, value);
					if (!returnValue) {
						action = true;
						declare = false;
					}
				}
				// Hyper-array wrapping applies only to non-action parameters whose value is an
				// arrayed expression. The value then becomes "new HyperArray( new double[]
				// <value>, <dimension names> )".
				boolean hyper = action ? false : ModelUtilitiesCore.isArrayedExpression(parameter, value);
				
				String parType = ModelUtilities.getGeneratedType(parameter);
				// In build mode an empty generated type becomes Object, so the declaration below
				// still compiles.
				if ((parType == null || parType.trim().length() == 0) && isBuildMode()) {
					parType = objectTypeName;
				}
	
				// Generic types are substituted only when a typed declaration will be written, or
				// for a non-hyper array type whose initializer depends on the type.
				if ((localName == null && !action || !hyper && parType.contains("[]")) && generic != null) {
					parType = generic.substituteGenericForType(parType, container);
				}
				
				// With no local name, declares a "_value" local first. Example: parType double at
				// indent 2 gives "  double _value;" then "  _value = ⏎<code> ⏎;".
				if (localName == null && !action) {
					localName = "_value";
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(parType);
					text.append(space);
					text.append(localName);
					text.append(semicolon);
				}
				
				text.append(lineBreak);
				text.append(StringUtilities.getIndent(indent));
				if (!action) {
					text.append(localName);
					text.append(assignOperator);
				}
				
				if (hyper) {
					text.append(newHyperArrayPrefix);
				} else if (parType.contains("[]")) {
					// Array-typed values get the prefix that
					// CommonCodegenUtils.processArrayInitializer builds for this type before the
					// value text.
					String rhs = CommonCodegenUtils.processArrayInitializer(value, parType);
					text.append(rhs);
				}
				
				// The value is tracked only when both a container and a block name are given;
				// otherwise it is written untracked.
				if (container != null && markedBlockName != null) {
					tracker.beginPlace(container, markedBlockName);
					text.append(lineBreak);
				}
				ICodeValue rhs = resolveValue(agentType, parameter, value);
				text.append(rhs == null ? null : ModelCodegenUtils.getCodeValueText(rhs));
				if (container != null && markedBlockName != null) {
					text.append(space);
					tracker.endPlace();
				}
				
				text.append(lineBreak);
				// Closes the hyper-array constructor with the parameter's dimension reference
				// names, joined by ModelCodegenUtils.
				if (hyper) {
					text.append(listSeparator);
					text.append(ModelCodegenUtils.joinReferenceNames(parameter.getDimensionReferences()));
					text.append(closeParenSpace);
				}
				
				if (declare) {
					text.append(semicolon);
				}
				
				boolean convertUnit = false;
				IUnitEnum targetUnit = null;
				IUnitEnum valueUnit = null;
				// Conversion is added only for non-action parameters with a unit type whose value
				// carries its own unit. If that unit differs from the parameter's, "_value =
				// U1.convertTo( _value, U2 );" follows, where U1 and U2 are the engine constants
				// for the value and target units.
				if (!action && parameter.getUnitType() != UnitType.NONE
						&& value instanceof ICodeUnitValue) {
						targetUnit = ModelUtilities.getParameterUnitOfValue(agentType, parameter);
						valueUnit = ((ICodeUnitValue) value).getUnit();
					convertUnit = valueUnit != targetUnit;
				}
				if (convertUnit) {
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(localName);
					text.append(assignOperator);
					text.append(ModelCodegenUtils.getEngineUnitConstant(valueUnit));
					text.append(convertToPrefix);
					text.append(localName);
					text.append(listSeparator);
					text.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
					text.append(closeParenSemicolon);
				}
				
				// returnValue is still true only if the caller asked for a return and the value
				// was not a dynamic return array.
				if (returnValue) {
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(returnKeyword);
					text.append(localName);
					text.append(semicolon);
				}
			}
			
			/**
			 * Declares a double named "_" + sanitized property name + "_xjal" holding the tracked
			 * value and converts it when its unit differs from targetUnit. The variable name is
			 * returned for the caller to use. The getter must not return null, since its unit is
			 * read.
			 */
			public <T extends OMAbstractModelElement, U extends IUnitEnum> String appendUnitValueAssignment(T obj,
					String propertyName, Function<T, ICodeUnitValue<?, U>> getter, U targetUnit, int indent) {
				String tmpVar = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
				
				ICodeUnitValue<?, U> value = getter.apply(obj);
				text.append(lineBreak);
				text.append(StringUtilities.getIndent(indent));
				text.append(doubleKeyword);
				text.append(tmpVar);
				text.append(assignOperator);
				tracker.beginPlace(obj, propertyName);
				text.append(lineBreak);
				text.append(ModelCodegenUtils.getCodeValueText(value));
				text.append(space);
				tracker.endPlace();
				text.append(lineBreak);
				text.append(StringUtilities.getIndent(indent));
				text.append(semicolon);
				if (targetUnit != value.getUnit()) {
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(tmpVar);
					text.append(assignOperator);
					text.append(ModelCodegenUtils.getEngineUnitConstant(value.getUnit()));
					text.append(convertToPrefix);
					text.append(tmpVar);
					text.append(listSeparator);
					text.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
					text.append(closeParenSemicolon);
				}
				return tmpVar;
			}
			
			/*
			 * The property value is either an ICodeValue for initialized properties
			 * or plain text for mandatory non-initialized properties.
			 */
			public String appendPropertyAssignment(OMAbstractModelElement obj,
					String returnType, String lambdaParamName, boolean expressionBody, String propertyName, int indent) {
				
				// Declares a variable of returnType, named as in appendUnitValueAssignment and
				// returned to the caller, assigned either null or a lambda over lambdaParamName.
				String tmpVar = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
				
				Object value = ModelUtilities.getPropertyValue(obj, propertyName);
				text.append(lineBreak);
				text.append(StringUtilities.getIndent(indent));
				text.append(returnType);
				text.append(space);
				text.append(tmpVar);
				text.append(assignOperator);
				// A missing value or an empty code value gives "= null;", leaving no lambda for
				// the generated code to call.
				if (value == null || (value instanceof ICodeValue && isEmptyValue((ICodeValue) value))) {
					text.append(nullStatementTail);
				} else {
					String code;
					if (value instanceof ICodeValue) {
						code = ModelCodegenUtils.getCodeValueText((ICodeValue) value);
					} else {
						code = (String) value;
					}
					text.append(lambdaParamName);
					text.append(lambdaArrow);
					// Braces are needed for a statement body, and also whenever the value has
					// units, because the conversion and return statements cannot fit in an
					// expression lambda.
					boolean withBraces = !expressionBody || value instanceof ICodeUnitValue;
					if (withBraces) {
						text.append(openBrace);
					}
					if (value instanceof ICodeUnitValue) {
						// Unit-valued lambdas have the form "p -> {⏎ double _value = ⏎<code> ⏎;⏎
						// _value = U.convertTo( _value, S );⏎ return _value;};". The conversion
						// line appears only when the unit differs from its standard unit S, and
						// the body is indented two more columns.
						indent += 2;
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(indent));
						text.append(doubleValueDecl);
					}
					tracker.beginPlace(obj, propertyName);
					text.append(lineBreak);
					text.append(code);
					text.append(space);
					tracker.endPlace();
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(semicolon);
					if (value instanceof ICodeUnitValue) {
						ICodeUnitValue<?, ?> unitValue = (ICodeUnitValue<?, ?>) value;
						IUnitEnum unit = unitValue.getUnit();
						IUnitEnum targetUnit = ModelCodegenUtils.getStandardUnit(unit);
						if (unit != targetUnit) {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(indent));
							text.append(valueAssignPrefix);
							text.append(ModelCodegenUtils.getEngineUnitConstant(unit));
							text.append(convertToValueArgs);
							text.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
							text.append(closeParenSemicolon);
						}
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(indent));
						text.append(returnValueStatement);
					}
					if (withBraces) {
						text.append(closeLambda);
					}
				}
				return tmpVar;
			}
			

			/**
			 * Writes the parameter's generated type, tracked as its "Type" place unless the
			 * modifier is ACTION. In build mode an empty type becomes Object; outside build mode
			 * the type is written whatever it is.
			 */
			public void appendParameterType(OMParameter parameter, boolean withPlace) {
				// check for OBJECT TYPE
				String type = ModelUtilities.getGeneratedType(parameter);
				if (type != null && type.trim().length() > 0 || !isBuildMode()) {
					if (withPlace && parameter.getModificator() == ModificatorEnum.ACTION) {
						withPlace = false;
					}
					if (withPlace) {
						tracker.beginPlace(parameter, "Type");
						text.append(lineBreak);
					}
					text.append(type);
					if (withPlace) {
						text.append(space);
						tracker.endPlace();
					}
				} else {
					text.append(objectTypeName);
				}
			}

			/**
			 * Writes the statement that copies a control's value into its linked variable. It uses
			 * one of three forms: "name.set( value, index );" for a hyper-array element,
			 * "<qualifier>set_<name>( value );" for a non-array parameter, and "<qualified name> =
			 * value;" otherwise. The control's action code block is appended after it.
			 */
			public void appendControlSetter(OMControl control, String controlValueType) {
				String varType = control instanceof IVariableLinkable ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)control) : null;
				if (varType != null && controlValueType != null) {
					OMVariableReference varRef = ((IVariableLinkable)control).getLink();
					OMVariable variable = varRef.getVariable();
					String qualName = varRef.getCompoundName();
					// A parameter counts as arrayed when its generated type contains '[' after the
					// first character.
					boolean arrayedVariable = (variable instanceof OMParameter) ? ModelUtilities.getGeneratedType((OMParameter)variable).indexOf('[') > 0 : false;
					String hyperArrayIndex = ModelCodegenUtils.getHyperArrayIndex(variable, qualName);
					if (hyperArrayIndex != null) {
						text.append(indentTabs);
						text.append(qualName.substring(0, qualName.indexOf('[')));
						text.append(setCallPrefix);
					}
					else if (variable instanceof OMParameter && !arrayedVariable) {
						text.append(indent8);
						// Removes the variable name from the end of the compound name and keeps
						// the qualifier. For example "main.rate" becomes "main." followed by
						// "set_rate( ". Math.max keeps the cut at zero when the name is longer
						// than the compound name.
						text.append(qualName.substring(0, Math.max(0, qualName.length() - variable.getName().length())));
						text.append(setUnderscorePrefix);
						text.append(variable.getName());
						text.append(openParenSpace);
					} else {
						text.append(indent8);
						text.append(qualName);
						text.append(assignOperator);
					}
					// Converts between the control's value type and the variable type. A String
					// control parses into double or int variables, a String variable takes
					// String.valueOf, and an int variable fed by a double control gets a cast.
					if ("String".equals(controlValueType)) {
						if ("double".equals(varType)) {
							text.append(parseDoubleCall);
						} else if ("int".equals(varType)) {
							text.append(parseIntCall);
						} else {
							text.append(valueIdentifier);
						}
					} else if ("String".equals(varType)) {
						text.append(stringValueOfCall);
					} else if ("int".equals(varType) && "double".equals(controlValueType)) {
						text.append(intCastValue);
					} else {
						text.append(valueIdentifier);
					}
					if (hyperArrayIndex != null) {
						text.append(listSeparator);
						text.append(hyperArrayIndex);
						text.append(closeParenSemicolon);
					}
					else if (variable instanceof OMParameter && !arrayedVariable) {
						text.append(closeParenSemicolon);
					} else {
						text.append(semicolon);
					}
					
					// On-change code of an arrayed parameter is not run from this setter, so a
					// block comment built from CodegenMessages is appended instead. It names the
					// parent (or "?"), the variable and the control.
					if (arrayedVariable && hasCode(((OMParameter)variable).getOnChangeCode())) {
					    text.append(commentOpen);
					    text.append(String.format(CodegenMessages.arrayedParameterOnChangeComment,
						    (variable.getParent() != null) ? variable.getParent().getName() : "?",
							    variable.getName(), control.getName()));
					    text.append(commentClose);
					}
				}

				// Action code runs in a brace block that first binds self to the control field,
				// taking .get( index ) for replicated controls, so the user code can refer to the
				// control it belongs to.
				if (hasCode(control.getActionCode())) {
					text.append(openBraceSpace);
					text.append(indent10);
					
					text.append(ModelCodegenUtils.getShapeClassName(control));
					text.append(selfAssignPrefix);
					text.append(control.getName());
					if (ModelUtilities.isReplicated(control)) {
						text.append(getIndexCall);
					}
					text.append(semicolon);
					
					tracker.beginPlace(control, "Control Action Code");
					text.append(lineBreak);
					text.append(control.getActionCode());
					text.append(space);
					tracker.endPlace();
					text.append(closeBraceIndentTail);
				}
			}

			/**
			 * Emits a protected static final Color field named "_<element>_<identifier>" only for
			 * a non-null color for which ModelCodegenUtils.getColorName gives null; the
			 * initializer comes from getColorCode.
			 */
			public void appendIntegerField(OMAbstractGraphicalElement element,
					String colorName, Integer color, String identifier) {
				if (color != null && 
					ModelCodegenUtils.getColorName(element.getClass(), colorName, color) == null) 
				{
					text.append(indent2);
					text.append("@MireMexInternalCodegenAPI");
					
					text.append(colorFieldDecl);
					text.append(element.getName());
					text.append(underscore);
					text.append(identifier);
					text.append(assignOperator);
					text.append(ModelCodegenUtils.getColorCode(element.getClass(), colorName, color));
					text.append(semicolon);
				}
			}
			
			/**
			 * Derives the identifier from the color name through
			 * ModelCodegenUtils.spacesToUnderscores.
			 */
			public void appendIntegerFieldDefault(OMAbstractGraphicalElement element, String colorName, Integer color) {
				appendIntegerField(element, colorName, color, ModelCodegenUtils.spacesToUnderscores(colorName));
			}

			/**
			 * Generates a public void <name>( Object _msg_xjal, Agent _sender_xjal ) method,
			 * calling super first when overriding. It declares typed msg and sender locals plus
			 * the tracked receive code only when that code exists, then fires the message into
			 * each linked statechart entry point before closing.
			 */
			public void appendOnReceiveMethod(String name, boolean override, OMAgentLink link) {
				if (override) {
					text.append(overrideAnnotation);
				}
				
				text.append(indent2);

				text.append("@MireMexInternalCodegenAPI");

				text.append(publicVoidPrefix);
				text.append(name);
				text.append(onReceiveSignature);
				if (override) {
					text.append(superOnReceive);
				}
				if (hasCode(link.getOnReceive())) {
					OMActiveObjectClass agentType = link.getAgentType();
					String senderType = CommonCodegenUtils.getAgentLinkSenderType(link);
					String messageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());
					text.append(newlineIndent);
					// The message type is tracked when it is non-empty or outside build mode. In
					// build mode an empty type is replaced by Object.
					if (messageType != null && messageType.trim().length() > 0 || !isBuildMode()) {
						tracker.beginPlace(link, "Message Type");
						text.append(lineBreak);
						text.append(messageType);
						text.append(space);
						tracker.endPlace();
					} else {
						text.append(objectTypeName);
					}
					text.append(msgDeclPrefix);
					// The cast is added only for a non-empty message type, since a cast to an
					// empty type would not compile.
					if (messageType != null && messageType.trim().length() > 0) {
						text.append(openParen);
						text.append(messageType);
						text.append(castCloseSpace);
					}
					text.append(msgXjalTail);
					
					text.append(newlineIndent);
					text.append(senderType);
					text.append(senderDeclPrefix);
					// The sender is cast to its type only when the link names an agent type.
					if (agentType != null) {
						text.append(openParen);
						text.append(senderType);
						text.append(castCloseSpace);
					}
					text.append(senderXjalTail);
					tracker.beginPlace(link, "On Receive Code");
					text.append(lineBreak);
					text.append(link.getOnReceive());
					text.append(space);
					tracker.endPlace();
				}
				// Unresolved references and entry points excluded from build are skipped. Each
				// other one adds "<entry>.fireEvent( _msg_xjal );" and marks the block as used.
				for (OMItemReference ref : link.getStatechartRefs()) {
					if (!ref.isResolved()) {
						continue;
					}
					OMEntryPoint ep = (OMEntryPoint) ref.getElement();
					if (ep.isExcludeFromBuild()) {
						continue;
					}
					tracker.markBlockUsed();
					text.append(newlineIndent);
					text.append(ep.getName());
					text.append(fireEventCall);
				}
				text.append(closeMethodLine);
			}
			
			/**
			 * Writes the custom modifier code as a tracked place; without code nothing is
			 * appended.
			 */
			public <T extends OMAbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T parameter) {
				if (hasCode(parameter.getCustomModifierCode())) {
					tracker.beginPlace(parameter, "Custom Modifier Code");
					text.append(lineBreak);
					text.append(parameter.getCustomModifierCode());
					text.append(space);
					tracker.endPlace();
				}
			}

			/**
			 * The place flag is the opposite of replace, because replacement text does not come
			 * from the model property and has nothing to map back to.
			 */
			public void appendUnitPropertyDelegate(OMAbstractModelElement obj, String propertyName, boolean replace, Object replacement, String varName, int indent) {
				appendUnitPropertyValue(obj, propertyName, !replace, replace, replacement, varName, indent);
			}
			
			/**
			 * Wraps a time or rate value in toModelTime or toModelRate with its unit constant.
			 * With varName it writes "v = code;" then "v = toModelTime( v, U );"; without it, the
			 * call is written inline. Other units and values without units throw RuntimeException.
			 */
			public void appendUnitPropertyValue(OMAbstractModelElement obj, String propertyName, boolean place, boolean replace, Object replacement, String varName, int indent) {
				Object value = replace ? replacement : ModelUtilities.getPropertyValue(obj, propertyName);
				String start = "";
				String end = "";
				if (value instanceof ICodeUnitValue) {
					ICodeUnitValue<?, IUnitEnum> unitValue = (ICodeUnitValue<?, IUnitEnum>) value;
					String code = ModelCodegenUtils.getCodeValueText(unitValue);
					IUnitEnum unit = unitValue.getUnit();
					if (unit instanceof TimeUnits) {
						start = "toModelTime( ";
						end = ", " + ModelCodegenUtils.getEngineUnitConstant(unit) + " )";
					} else if (unit instanceof RateUnits) {
						start = "toModelRate( ";
						end = ", " + ModelCodegenUtils.getEngineUnitConstant(unit) + " )";
					} else {
						throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propertyName, unit, obj));
					}
					if (varName != null) {
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(indent));
						text.append(varName);
						text.append(assignOperator);
					} else {
						text.append(start);
					}
					if (place) {
						tracker.beginPlace(obj, propertyName);
						text.append(lineBreak);
					}
					text.append(code);
					if (place) {
						text.append(space);
						tracker.endPlace();
						text.append(lineBreak);
					}
					if (varName != null) {
						text.append(semicolon);
						if (start.length() != 0 || end.length() != 0) {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(indent));
							text.append(varName);
							text.append(assignOperator);
							text.append(start);
							text.append(varName);
							text.append(end);
							text.append(semicolon);
						}
					} else {
						text.append(end);
					}
				} else {
					throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propertyName, obj, value));
				}
			}
			
			/**
			 * Writes a code property either inline or as "varName = code;". A value that is
			 * neither an ICodeValue nor a String, null included, throws RuntimeException.
			 * Replacement text is not tracked.
			 */
			public void appendCodePropertyValue(OMAbstractModelElement obj, String propertyName, boolean replace, Object replacement, String varName,
					int indent) {
				boolean place = !replace;
				
				Object value = replace ? replacement : ModelUtilities.getPropertyValue(obj, propertyName);
				if (value instanceof ICodeValue) {
					value = ModelCodegenUtils.getCodeValueText((ICodeValue)value);
				} else if (!(value instanceof String)) {
					throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propertyName, obj, value));
				}
				
				if (varName != null) {
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(indent));
					text.append(varName);
					text.append(assignOperator);
				}
				if (place) {
					tracker.beginPlace(obj, propertyName);
					text.append(lineBreak);
				}
				text.append(value);
				if (place) {
					text.append(space);
					tracker.endPlace();
					text.append(lineBreak);
				}
				if (varName != null) {
					text.append(semicolon);
				}
			}
			
		}
		
		// One helper instance is shared by the whole generation, so its lazily built embedded
		// generator is reused across calls.
		final CodeElementWriter elementWriter = new CodeElementWriter();

		class ActionChartWriter {
			private final OMActionChart actionChart;
			/**
			 * Number of loops enclosing the element being written. Breaks check it to decide
			 * between break, continue and an error call.
			 */
			private int loopDepth = 0;
			
			public ActionChartWriter(OMActionChart actionChart) {
				this.actionChart = actionChart;
			}
			
			/**
			 * With displayOnlyNext only the chain after the root is written, so no method
			 * signature or closing brace is emitted; a root without a next element produces empty
			 * text.
			 */
			public void writeChart(boolean displayOnlyNext, int level) {
				if (displayOnlyNext) {
					if (actionChart.getNext() != null) {
						writeElement(actionChart.getNext(), level);
					}
				} else {
					writeElement(actionChart, level);
				}
			}
			
			/**
			 * Writes one element and, except for charts, breaks and returns, continues with its
			 * next element at the same level. A chart writes its own next element as its body, and
			 * nothing after a break or return in the chain is written.
			 */
			private void writeElement(OMAbstractActionElement element, int level) {
				if (element instanceof OMActionChart) {
					OMActionChart subChart = (OMActionChart) element;
					ActionChartCodeGenerator.this.appendElementPrefix(text, element, level);
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					// The access modifier is written unless it is the default.
					if (subChart.getAccess() != AccessTypeEnum.defaultAccess) {
						text.append(subChart.getAccess());
						text.append(space);
					}
					if (subChart.isStaticFunction()) {
						text.append(staticKeyword);
					}
					// A non-void return type is tracked as the "ReturnType" place when places are
					// collected; otherwise ModelCodegenUtils supplies the type name, which covers
					// void.
					if (places != null && subChart.getReturnModificator() != ReturnModificatorEnum.VOID) {
						tracker.beginPlace(subChart, "ReturnType");
						text.append(lineBreak);
						text.append(subChart.getReturnType());
						text.append(space);						
						tracker.endPlace();						
					}
					else {
						text.append(ModelCodegenUtils.getReturnTypeName((IMethod) subChart));	
					}
					text.append(space);
					text.append(subChart.getName());
					text.append(openParen);
					if (!subChart.getArguments().isEmpty()) {
						text.append(space);
						elementWriter.appendTypedParamsDefault(subChart.getArguments(), false, false);
						text.append(space);
					}
					text.append(signatureBodyOpen);
					// The chart's next element is its body, written one level deeper. A missing
					// body only prints an error message to standard error, leaving an empty method
					// body.
					if (element.getNext() != null) {
						writeElement(element.getNext(), level + 1);
					} else {
						System.err
								.println("An Error occurred when generating ActionChart: next element is null");
					}
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(closeBrace);
				} else if (element instanceof OMCode) {
					// A code block becomes "{ // name", the element comment as // lines split on
					// newlines, the tracked action code, and "} // name". The braces give the
					// block's locals their own scope.
					OMCode code = (OMCode) element;
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));					
					text.append(doBlockCommentOpen);
					text.append(element.getName());
					
					if (code.getComment() != null && code.getComment().length() > 0) {
						for (String l : StringUtilities.NL_PATTERN.split(code.getComment())) {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level + 1));
							text.append(lineCommentOpen);
							text.append(l);
						}					
					}
					
					text.append(lineBreak);	
					text.append(StringUtilities.getIndent(level + 1));					
					if (places != null) {
						tracker.beginPlace(code, "Decision Action Code");
						text.append(lineBreak);
						text.append(code.getActionCode());
						text.append(space);
						tracker.endPlace();
					} else {
						text.append(code.getActionCode());
					}
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(blockCommentClose);
					text.append(element.getName());
				} else if (element instanceof OMDoWhileLoop) {
					// A do-while with no condition code uses true, so it repeats until a break
					// inside ends it.
					OMDoWhileLoop loop = (OMDoWhileLoop) element;
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(doWhileCommentOpen);
					text.append(element.getName());
					
					if (loop.getBodyAction() != null) {
						// The depth is raised around the body, so a break inside it produces break
						// or continue instead of an error call.
						++loopDepth;
						writeElement(loop.getBodyAction(), level + 1);
						--loopDepth;
					}
					
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(whileCondPrefix);
					
					if (hasCode(loop.getConditionCode())) {
						if (places != null) {
							tracker.beginPlace(loop, "Decision Condition Code");
							text.append(lineBreak);
							text.append(loop.getConditionCode());
							text.append(space);
							tracker.endPlace();
						} else {
							text.append(loop.getConditionCode());
						}
					} else {
						text.append(trueLiteral);
					}
						
					text.append(whileCommentTail);
					text.append(element.getName());
				} else if (element instanceof OMForLoop) {
					OMForLoop loop = (OMForLoop) element;
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(forHeaderPrefix);
					// Writes "for ( item : collection )" for a collection iterator, otherwise "for
					// ( init; cond; iter )". Empty parts stay blank; with all three empty the
					// header is "for ( ; ;  )", an endless loop.
					if (loop.isCollectionIterator()) {
						if (places != null) {							
							if (hasCode(loop.getItemCode())) {
								tracker.beginPlace(loop, "Decision For Item Code");
								text.append(lineBreak);
								text.append(loop.getItemCode());
								text.append(space);
								tracker.endPlace();
							}
											
							text.append(colonSeparator);
							
							if (hasCode(loop.getCollectionCode())) {
								tracker.beginPlace(loop, "Decision For Collection Code");
								text.append(lineBreak);
								text.append(loop.getCollectionCode());
								text.append(space);
								tracker.endPlace();
							}
						} else {
							if (hasCode(loop.getItemCode())) {							
								text.append(loop.getItemCode());
							}
											
							text.append(colonSeparator);
							
							if (hasCode(loop.getCollectionCode())) {
								text.append(loop.getCollectionCode());
							}
						}
					} else {
						if (places != null) {
							if (hasCode(loop.getInitializerCode())) {
								tracker.beginPlace(loop, "Decision For Initializer Code");
								text.append(lineBreak);
								text.append(loop.getInitializerCode());
								text.append(space);
								tracker.endPlace();
							}
								
							text.append(semicolonSpace);
							
							if (hasCode(loop.getConditionCode())) {
								tracker.beginPlace(loop, "Decision Condition Code");
								text.append(lineBreak);
								text.append(loop.getConditionCode());
								text.append(space);							
								tracker.endPlace();
							}
										
							text.append(semicolonSpace);						
							
							if (hasCode(loop.getIterationCode())) {
								tracker.beginPlace(loop, "Decision For Counting Code");
								text.append(lineBreak);
								text.append(loop.getIterationCode());
								text.append(space);
								tracker.endPlace();
							}
						} else {
							if (hasCode(loop.getInitializerCode())) {
								text.append(loop.getInitializerCode());
							}
								
							text.append(semicolonSpace);
							
							if (hasCode(loop.getConditionCode())) {
								text.append(loop.getConditionCode());
							}
										
							text.append(semicolonSpace);						
							
							if (hasCode(loop.getIterationCode())) {
								text.append(loop.getIterationCode());
							}
						}					
					}

					text.append(forCommentOpen);
					text.append(element.getName());

					if (loop.getBodyAction() != null) {
						++loopDepth;
						writeElement(loop.getBodyAction(), level + 1);
						--loopDepth;
					}

					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(blockCommentClose);
					text.append(element.getName());
				} else if (element instanceof OMWhileLoop) {
					// A while loop with no condition code becomes "while (true) {", which runs
					// until a break inside ends it.
					OMWhileLoop loop = (OMWhileLoop) element;					
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(whileKeyword);
					if (hasCode(loop.getConditionCode())) {
						if (places != null) {
							tracker.beginPlace(loop, "Decision Condition Code");
							text.append(lineBreak);
							text.append(loop.getConditionCode());
							text.append(space);
							tracker.endPlace();
						} else {
							text.append(loop.getConditionCode());
						}
					} else {
						text.append(trueLiteral);
					}
					text.append(whileBlockCommentOpen);
					text.append(element.getName());
					if (loop.getBodyAction() != null) {
						++loopDepth;
						writeElement(loop.getBodyAction(), level + 1);
						--loopDepth;
					}
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(blockCommentClose);
					text.append(element.getName());
				} else if (element instanceof OMDecision) {
					// Three forms are possible: with a true branch, "if (cond) {…} else {…}", the
					// else part only when a false branch exists; with only a false branch, "if
					// (!(cond)) {…}"; with neither, an empty if. Missing condition code is written
					// as true.
					OMDecision decision = (OMDecision) element;
					if (decision.getTrueAction() != null) {
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(level));
						text.append(ifKeyword);

						if (hasCode(decision.getConditionCode())) {
							if (places != null) {
								tracker.beginPlace(decision, "Decision Condition Code");
								text.append(lineBreak);
								text.append(decision.getConditionCode());
								text.append(space);
								tracker.endPlace();							
							} else {
								text.append(decision.getConditionCode());
							}
						} else {
							text.append(trueLiteral);
						}
								
						text.append(whileBlockCommentOpen);
						text.append(element.getName());
						
						writeElement(decision.getTrueAction(), level + 1);
						
						if (decision.getFalseAction() != null) {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level));
							text.append(elseBlockCommentOpen);
							text.append(element.getName());
							
							writeElement(decision.getFalseAction(), level + 1);
						}
						
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(level));
						text.append(blockCommentClose);
						text.append(element.getName());
					} else {
						if (decision.getFalseAction() != null) {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level));
							// The condition is negated so the false branch can be the only body,
							// avoiding an empty then-part.
							text.append(ifNotPrefix);													

							if (hasCode(decision.getConditionCode())) {
								if (places != null) {
									tracker.beginPlace(decision, "Decision Condition Code");
									text.append(lineBreak);
									text.append(decision.getConditionCode());
									text.append(space);
									tracker.endPlace();
								} else {
									text.append(decision.getConditionCode());
								}
							} else{
								text.append(trueLiteral);
							}
							
							text.append(ifNotBlockCommentOpen);
							text.append(element.getName());
							writeElement(
									decision.getFalseAction(),
									level + 1);
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level));
							text.append(blockCommentClose);
							text.append(element.getName());
						} else {
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level));
							text.append(ifKeyword);
							
							if (hasCode(decision.getConditionCode())) {
								if (places != null) {
									tracker.beginPlace(decision, "Decision Condition Code");
									text.append(lineBreak);
									text.append(decision.getConditionCode());
									text.append(space);
									tracker.endPlace();
								} else {
									text.append(decision.getConditionCode());
								}
							} else{
								text.append(trueLiteral);
							}
									
							text.append(whileBlockCommentOpen);
							text.append(element.getName());
							// 	empty decision
							text.append(lineBreak);
							text.append(StringUtilities.getIndent(level));
							text.append(blockCommentClose);
							text.append(element.getName());
						}
					}
				} else if (element instanceof OMLocalVariable) {
					// Declares "[final ]Type name = init;". Without an initial value it uses
					// ModelUtilities.getJavaDefaultValue for the type, so the variable is assigned
					// on every path.
					OMLocalVariable variable = (OMLocalVariable) element;
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					
					if (variable.isConstant()) {
						text.append(finalKeyword);
					}
					
					if (places != null) {
						tracker.beginPlace(variable, "Type");
						text.append(lineBreak);
						text.append(variable.getType());
						text.append(space);
						tracker.endPlace();
						
						text.append(space);
						text.append(variable.getName());
						
						if (hasCode(variable.getInitialValue())) {
							
							text.append(assignOperator);
							
							// Array-typed initial values get the prefix from
							// CommonCodegenUtils.processArrayInitializer, placed before the
							// tracked value.
							String rhs = CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType());
							text.append(rhs);
							
							tracker.beginPlace(variable, "Initial Value");
							text.append(lineBreak);
							text.append(variable.getInitialValue());
							text.append(space);
							tracker.endPlace();
							
						} else {
							text.append(assignOperator);
							text.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
						}
						
						text.append(semicolon);						
					} else {
						text.append(variable.getType());
						
						text.append(space);
						text.append(variable.getName());
						
						if (hasCode(variable.getInitialValue())) {

							text.append(assignOperator);
							String rhs = CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType());
							text.append(rhs);
							text.append(variable.getInitialValue());
						} else {
							text.append(assignOperator);
							text.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
						}
						
						text.append(semicolon);
					}
				} else if (element instanceof OMReturn) {
					// Writes "return[ code]; // name". The return code is left out when the chart
					// is action-only in build mode.
					OMReturn ret = (OMReturn) element;
					text.append(lineBreak);
					text.append(StringUtilities.getIndent(level));
					text.append(returnWord);
					
					if (hasCode(ret.getReturnCode()) && 
						(!ModelUtilities.isActionOnly(actionChart) || !isBuildMode())) {
						
						if (places != null) {					
							text.append(space);
							tracker.beginPlace(ret, "Decision Return Code");				
							text.append(lineBreak);
							text.append(ret.getReturnCode());
							text.append(space);
							tracker.endPlace();						
						} else {
							text.append(space);
							text.append(ret.getReturnCode());
						}
					}				
					
					text.append(semiCommentSep);
					text.append(element.getName());
					
				} else if (element instanceof OMBreak) {
					OMBreak break_ = (OMBreak)element;
					// A break with no enclosing loop does not become a Java break, which would not
					// compile. It is written as an error( "…" ) call with a CodegenMessages text
					// naming the chart and the element type.
					if (loopDepth == 0) // not inside loop
					{
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(level));
						
						text.append(errorCallPrefix);
						text.append(String.format(CodegenMessages.breakOutsideLoopError, actionChart.getName(), break_.getObjectTypeName()));						
						text.append(errorCallSuffix);						
					} else if (break_.isContinue()) {
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(level));
						text.append(continueComment);
						text.append(element.getName());
					} else {
						text.append(lineBreak);
						text.append(StringUtilities.getIndent(level));
						text.append(breakComment);
						text.append(element.getName());
					}
				} else {
					// Any element type not handled above throws IllegalArgumentException, stopping
					// the generation.
					throw new IllegalArgumentException(
							"Unsupported type of element: " + element);
				}

				// Charts recurse into their body themselves, and nothing after a break or return
				// is written, so only the other element types continue with their next element.
				if (!(element instanceof OMActionChart || element instanceof OMBreak || element instanceof OMReturn)) {
					if (element.getNext() != null) {
						writeElement(element.getNext(), level);
					}
				}
			}	
		}
		
		// A new writer is created for each call, so loopDepth starts at zero for each generated
		// chart.
		ActionChartWriter writer = new ActionChartWriter(chart);
		writer.writeChart(displayOnlyNext, level);
		
		return text.toString();		
	}
}
