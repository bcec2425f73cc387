/*
 * Builds, as one string, the Java source that a generated class needs for its shapes, controls,
 * charts and space markup. generateShapeSource walks the collections it is given in a fixed order:
 * ID constants, presentation checks, point and segment arrays, and initializer methods; then one
 * dispatch method per event kind with a switch case per element; then per-element callback methods
 * and a replication stub. Everything goes into one StringBuffer, which is shared with a
 * ShapeContext that brackets sections and user-code spans, and with a QueueCodeWriter that writes
 * queue segments and control bindings. The String fields are the fixed text between model values,
 * and their line breaks all use the separator fixed at construction.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.engine.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Overrides the base class's line-separator hook so that generated text uses one separator per
 * instance. An instance that needs a particular separator is obtained through
 * createWithLineSeparator.
 */
public class ShapeWriter extends CodeGeneratorBase {
    /**
     * Passes a value from createWithLineSeparator to the instance initializer of lineSeparator. It
     * is non-null only while that factory is constructing, so a plain constructor call sees null
     * and falls back to the platform separator.
     */
    protected static String lineSeparatorOverride = null;

    /**
     * Sets the static override, constructs, then clears it, so the new instance's lineSeparator
     * captures the string during its own field initialization. Because the method is synchronized
     * on the class, two factory calls cannot overwrite each other's override between the set and
     * the construct. Example: passing a single line feed yields an instance whose fragments all
     * break lines with that character, even where the line.separator property holds a carriage
     * return plus line feed.
     */
    public static synchronized ShapeWriter createWithLineSeparator(final String newline) {
        lineSeparatorOverride = newline;
        ShapeWriter instance = new ShapeWriter();
        lineSeparatorOverride = null;
        return instance;
    }
    
    /**
     * Fixed once per instance: the override if the factory set one, otherwise the JVM
     * line.separator property. It must stay above every fragment field that concatenates it.
     * Instance initializers run in source order, and Java rejects a forward reference by simple
     * name, so moving this field lower would stop the class compiling.
     */
    public final String lineSeparator = (lineSeparatorOverride == null 
            ? System.getProperties().getProperty("line.separator")
            : lineSeparatorOverride);
    
    /**
     * Gives the base class the same separator that the fragment fields were built with, so text
     * written there matches text written here.
     */
    @Override
    protected String getLineSeparator() {
      return lineSeparator;
    }
    
    public long serialCounter;
    
    /**
     * From here on each field is a constant piece of generated Java, and model values are appended
     * between these pieces. A field that begins with lineSeparator starts its text on a new line.
     * Each output position has its own field, even where values are identical, so changing one
     * field alters only the spot where that field is appended.
     */
    protected final String emptyText = "";
    protected final String lineBeforeJavadoc = lineSeparator;
    protected final String javadocStart = "/**";
    protected final String lineAfterJavadocStart = lineSeparator;
    protected final String javadocLinePrefix = " * ";
    protected final String lineAfterJavadocLine = lineSeparator;
    protected final String javadocEnd = " */ ";
    protected final String lineAfterJavadocEnd = lineSeparator;
    protected final String lineBeforeSerial = lineSeparator;
    /**
     * Together with a number and serialVersionSuffix this gives a line such as private static
     * final long serialVersionUID = 42L; where the L suffix makes the literal a long.
     */
    protected final String serialVersionDeclaration = "private static final long serialVersionUID = ";
    protected final String serialVersionSuffix = "L;";
    protected final String lineAfterSerial = lineSeparator;
    protected final String genericOpen = "<";
    protected final String genericSeparator = ", ";
    protected final String lineAfterGenericOpen = lineSeparator;
    protected final String spaceAfterGeneric = " ";
    protected final String lineBeforeGenericClose = lineSeparator;
    protected final String genericClose = ">";
    protected final String typeArgSeparator = ", ";
    protected final String spaceAfterTypeArg = " ";
    protected final String argSeparatorA = ", ";
    protected final String argSeparatorB = ", ";
    protected final String argSeparatorC = ", ";
    protected final String argSeparatorD = ", ";
    protected final String argSeparatorE = ", ";
    protected final String newlineIndentFour = lineSeparator + "    ";
    protected final String shapePrefix = "shape.";
    protected final String setterPrefix = "set";
    protected final String openParen = "(";
    protected final String lineBeforeArgs = lineSeparator;
    protected final String spaceBeforeArgs = " ";
    protected final String closeParenSemicolonLine = lineSeparator + ");";
    protected final String openBraceIndentLine = lineSeparator + "    {";
    protected final String indentSixLine = lineSeparator + "      ";
    /**
     * These fragments open a block that declares _min and _max from getMin() and getMax() on a
     * caller-named target. setRangeCallBlock then passes both values to setRange and closes the
     * block opened by openBraceIndentLine.
     */
    protected final String minDeclarationStart = lineSeparator + "      double _min = ";
    protected final String lineBeforeMin = lineSeparator;
    protected final String spaceAfterMinDecl = " ";
    protected final String semicolon = ";";
    protected final String getMinCallText = "getMin();";
    protected final String indentSixBeforeMax = lineSeparator + "      ";
    protected final String maxDeclarationStart = lineSeparator + "      double _max = ";
    protected final String lineBeforeMax = lineSeparator;
    protected final String spaceBeforeMax = " ";
    protected final String semicolonAfterMax = ";";
    protected final String getMaxCallText = "getMax();";
    protected final String indentSixBeforeRange = lineSeparator + "      ";
    protected final String setRangeCallBlock = "setRange( _min, _max );" + lineSeparator + "    }";
    protected final String indentFourLineClose = lineSeparator + "    ";
    protected final String shapePrefixB = "shape.";
    protected final String setterPrefixB = "set";
    protected final String openParenB = "(";
    protected final String lineBeforeVisible = lineSeparator;
    protected final String spaceBeforeVisible = " ";
    protected final String closeParenSemicolonNewline = lineSeparator + ");";
    protected final String visibleDeclarationStart = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String lineBeforeVisibleSet = lineSeparator;
    protected final String spaceBeforeVisibleSet = " ";
    protected final String semicolonAfterVisible = lineSeparator + ";";
    protected final String indentFourLine = lineSeparator + "    ";
    protected final String shapePrefixC = "shape.";
    /**
     * Ends by opening if ( _visible ) { without closing it. Anything that appends this fragment
     * must later append a matching closing brace, or the generated method will not compile.
     */
    protected final String setVisibleCallBlock = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    /**
     * The three loop templates run indexPt from 0 to shape.getNPoints() and set one coordinate
     * offset per point. The caller supplies the value expression between each set-prefix and its
     * end fragment, and the end fragment also closes the loop.
     */
    protected final String pointLoopStartX = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixD = "shape.";
    protected final String pointLoopBodyX = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixE = "shape.";
    protected final String setPointDxPrefix = "setPointDx( indexPt, ";
    protected final String lineBeforePointDx = lineSeparator;
    protected final String spaceBeforePointDx = " ";
    protected final String setPointDxEnd = lineSeparator + ");" + lineSeparator + "     }";
    protected final String pointLoopStartY = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixF = "shape.";
    protected final String pointLoopBodyY = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixG = "shape.";
    protected final String setPointDyPrefix = "setPointDy( indexPt, ";
    protected final String lineBeforePointDy = lineSeparator;
    protected final String spaceBeforePointDy = " ";
    protected final String setPointDyEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String pointLoopStartZ = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixH = "shape.";
    protected final String pointLoopBodyZ = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixI = "shape.";
    protected final String setPointDzPrefix = "setPointDz( indexPt, ";
    protected final String lineBeforePointDz = lineSeparator;
    protected final String spaceBeforePointDz = " ";
    protected final String setPointDzEnd = lineSeparator + ");" + lineSeparator + "    }";
    /**
     * Opens a block that declares the locals value and percent from shape.getValue() and
     * shape.getPercent(). valueBlockEnd closes that block.
     */
    protected final String valueBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String shapePrefixJ = "shape.";
    protected final String getValueLine = "getValue();" + lineSeparator + "      int percent = ";
    protected final String shapePrefixK = "shape.";
    protected final String getPercentCall = "getPercent();";
    protected final String valueBlockEnd = lineSeparator + "    }";
    protected final String closeTabBraceLine = lineSeparator + " \t}";
    protected final String lineBeforeValueDecl = lineSeparator;
    protected final String spaceBeforeValueDecl = " ";
    protected final String semicolonEnd = ";";
    protected final String lineBeforeHyperDecl = lineSeparator;
    protected final String assignEquals = " = ";
    /**
     * Forms an expression that constructs a HyperArray around a new double[] argument. The caller
     * appends the array contents and any further comma-separated arguments before hyperArrayClose.
     */
    protected final String hyperArrayNewPrefix = "new HyperArray( new double[] ";
    protected final String lineBeforeHyperArray = lineSeparator;
    protected final String spaceBeforeHyperArray = " ";
    protected final String lineBeforeHyperArrayClose = lineSeparator;
    protected final String hyperArrayArgSep = ", ";
    protected final String hyperArrayClose = " )";
    protected final String semicolonHyper = ";";
    protected final String lineBeforeConvert = lineSeparator;
    protected final String assignEqualsConvert = " = ";
    protected final String convertToPrefix = ".convertTo( ";
    protected final String convertArgSep = ", ";
    protected final String convertToSuffix = " );";
    protected final String lineBeforeReturn = lineSeparator;
    protected final String returnPrefix = "return ";
    protected final String semicolonReturn = ";";
    protected final String lineBeforeDoubleDecl = lineSeparator;
    protected final String doubleTypePrefix = "double ";
    protected final String assignEqualsDouble = " = ";
    protected final String lineBeforeValueConvert = lineSeparator;
    protected final String spaceBeforeValueConvert = " ";
    protected final String lineBeforeConvertB = lineSeparator;
    protected final String semicolonConvert = ";";
    protected final String lineBeforeNullAssign = lineSeparator;
    protected final String assignEqualsNull = " = ";
    protected final String convertToCallPrefix = ".convertTo( ";
    protected final String convertArgSepB = ", ";
    protected final String convertToSuffixB = " );";
    protected final String lineBeforeValueA = lineSeparator;
    protected final String spaceBeforeValueA = " ";
    protected final String assignEqualsC = " = ";
    protected final String nullSemicolon = "null;";
    /**
     * These fragments shape a lambda with a block body. The body declares double _value, reassigns
     * it with .convertTo( _value, ... ) on a caller-named converter, and returns it.
     * lambdaBlockEnd closes both the block and the enclosing statement with };.
     */
    protected final String lambdaArrow = " -> ";
    protected final String openBraceBlock = "{";
    protected final String lineBeforeDoubleValue = lineSeparator;
    protected final String doubleValueDecl = "double _value = ";
    protected final String lineBeforeValueB = lineSeparator;
    protected final String spaceBeforeValueB = " ";
    protected final String lineBeforeValueC = lineSeparator;
    protected final String semicolonValue = ";";
    protected final String lineBeforeValueAssign = lineSeparator;
    protected final String valueAssignPrefix = "_value = ";
    protected final String convertToValueCall = ".convertTo( _value, ";
    protected final String convertToValueSuffix = " );";
    protected final String lineBeforeReturnValue = lineSeparator;
    protected final String returnValueStatement = "return _value;";
    protected final String lambdaBlockEnd = "};";
    protected final String lineBeforeObject = lineSeparator;
    protected final String spaceBeforeObject = " ";
    protected final String objectTypeName = "Object";
    protected final String indentThreeTabs = lineSeparator + "\t\t\t";
    protected final String setCallDot = ".set( ";
    protected final String indentEight = lineSeparator + "        ";
    protected final String setUnderscorePrefix = "set_";
    protected final String openParenSpace = "( ";
    protected final String indentEightB = lineSeparator + "        ";
    protected final String assignEqualsD = " = ";
    /**
     * These fragments turn a parameter named value into a setter argument of the right type.
     * Double.parseDouble and Integer.parseInt convert text, String.valueOf converts to a string,
     * and the (int) cast narrows a double.
     */
    protected final String parseDoubleValue = "Double.parseDouble(value)";
    protected final String parseIntValue = "Integer.parseInt(value)";
    protected final String valueName = "value";
    protected final String stringValueOfValue = "String.valueOf(value)";
    protected final String intCastValue = "(int) value";
    protected final String valueNameB = "value";
    protected final String argSeparatorF = ", ";
    protected final String closeParenSpaceA = " );";
    protected final String closeParenSpaceB = " );";
    protected final String semicolonB = ";";
    protected final String commentOpen = " /* ";
    protected final String commentClose = " */";
    protected final String openBraceSpace = " {";
    protected final String indentTenSpaces = lineSeparator + "          ";
    protected final String selfThisPrefix = " self = this.";
    protected final String getIndexCall = ".get( index )";
    protected final String semicolonC = ";";
    protected final String lineBeforeStatement = lineSeparator;
    protected final String spaceBeforeStatement = " ";
    protected final String closeBraceSemicolon = lineSeparator + ";}";
    protected final String indentTwoLine = lineSeparator + "  ";
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String underscoreB = "_";
    protected final String assignEqualsE = " = ";
    protected final String semicolonD = ";";
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String indentTwo = lineSeparator + "  ";
    protected final String publicVoidPrefix = lineSeparator + "  public void ";
    /**
     * Together these produce an onReceive override that first calls super. It then declares msg
     * and sender as casts of _msg_xjal and _sender_xjal to caller-supplied types, and forwards the
     * message with fireEvent on a caller-named target.
     */
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String indentFour = lineSeparator + "    ";
    protected final String lineBeforeMsg = lineSeparator;
    protected final String spaceBeforeMsg = " ";
    protected final String objectTypeNameB = "Object";
    protected final String msgDeclPrefix = " msg = ";
    protected final String castOpenParen = "(";
    protected final String castCloseSpace = ") ";
    protected final String msgParamSuffix = "_msg_xjal;";
    protected final String indentFourB = lineSeparator + "    ";
    protected final String senderDeclPrefix = " sender = ";
    protected final String castOpenParenB = "(";
    protected final String castCloseSpaceB = ") ";
    protected final String senderParamSuffix = "_sender_xjal;" + lineSeparator + "    ";
    protected final String lineBeforeFireEvent = lineSeparator;
    protected final String spaceBeforeFireEvent = " ";
    protected final String indentFourC = lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    protected final String closeBraceNewline = lineSeparator + "  }" + lineSeparator;
    protected final String lineBeforeBlockA = lineSeparator;
    protected final String spaceAfterPrefix = " ";
    protected final String lineBeforeBlockB = lineSeparator;
    protected final String assignEqualsF = " = ";
    protected final String lineBeforeIntValue = lineSeparator;
    protected final String spaceBeforeDouble = " ";
    protected final String lineBeforeRadio = lineSeparator;
    protected final String semicolonRadio = ";";
    protected final String lineBeforeEquals = lineSeparator;
    protected final String assignEqualsG = " = ";
    protected final String semicolonE = ";";
    protected final String lineBeforeSlider = lineSeparator;
    protected final String assignEqualsH = " = ";
    protected final String lineBeforeSliderB = lineSeparator;
    protected final String spaceBeforeSlider = " ";
    protected final String lineBeforeSetter = lineSeparator;
    protected final String semicolonSetter = ";";
    protected final String argSeparatorG = ", ";
    /**
     * MarkupSegmentLine and MarkupSegmentArc constructor templates with a three-space indent. Each
     * element ends with a comma so that it can sit directly inside an array initializer.
     */
    protected final String markupSegmentLineStart = lineSeparator + "   new MarkupSegmentLine( ";
    protected final String argSeparatorH = ", ";
    protected final String argSeparatorI = ", ";
    protected final String argSeparatorJ = ", ";
    protected final String argSeparatorK = ", ";
    protected final String argSeparatorL = ", ";
    protected final String closeSegmentComma = "),";
    protected final String markupSegmentArcStart = lineSeparator + "   new MarkupSegmentArc( ";
    protected final String argSeparatorM = ", ";
    protected final String argSeparatorN = ", ";
    protected final String argSeparatorO = ", ";
    protected final String argSeparatorP = ", ";
    protected final String argSeparatorQ = ", ";
    protected final String argSeparatorR = ", ";
    protected final String argSeparatorS = ", ";
    protected final String argSeparatorT = ", ";
    protected final String segmentSeparatorLine = "," + lineSeparator + "\t\t";
    protected final String argSeparatorU = ", ";
    protected final String argSeparatorV = ", ";
    protected final String argSeparatorW = ", ";
    protected final String argSeparatorX = ", ";
    protected final String commaOnly = ",";
    protected final String segmentIndentTwo = lineSeparator + "\t\t";
    protected final String argSeparatorY = ", ";
    protected final String argSeparatorZ = ", ";
    protected final String argSeparatorAA = ", ";
    protected final String argSeparatorAB = ", ";
    protected final String segmentIndentTwoB = lineSeparator + "\t\t";
    protected final String argSeparatorAC = ", ";
    protected final String zeroArgsSuffix = ", 0, 0, 0";
    protected final String closeArcParen = " ),";
    protected final String indentTwoAnnotation = lineSeparator + "  ";
    /**
     * With a shape name, the optional ID prefix and the counter, this yields one constant per
     * element, for example protected static final int rectangle = 3; with the internal-API
     * annotation on the line above.
     */
    protected final String internalConstantDecl = lineSeparator + "  protected static final int ";
    protected final String assignEqualsI = " = ";
    protected final String semicolonInt = ";";
    protected final String lineBeforeInternal = lineSeparator;
    /**
     * Comes before the declaration of _SHAPE_NEXT_ID_xjal, the number after the last assigned ID.
     * semicolonLineBreak ends that declaration and leaves a blank line.
     */
    protected final String internalConstantComment = lineSeparator + "  /** Internal constant, shouldn't be accessed by user */";
    protected final String indentTwoC = lineSeparator + "  ";
    protected final String shapeNextIdDecl = lineSeparator + "  protected static final int _SHAPE_NEXT_ID_xjal = ";
    protected final String semicolonLineBreak = ";" + lineSeparator;
    protected final String indentTwoD = lineSeparator + "  ";
    /**
     * Opens isPublicPresentationDefined() and its return expression. The caller may insert
     * superPresentationOr and then appends a boolean expression, for example return
     * super.isPublicPresentationDefined() || true; and presentationReturnEnd closes the method.
     */
    protected final String publicPresentationHead = lineSeparator + "  public boolean isPublicPresentationDefined() {" + lineSeparator + "    return ";
    protected final String superPresentationOr = "super.isPublicPresentationDefined() || ";
    protected final String presentationReturnEnd = ";" + lineSeparator + "  }" + lineSeparator;
    protected final String indentTwoE = lineSeparator + "  ";
    /**
     * isEmbeddedAgentPresentationVisible is built from one if (_a == owner) { return true; } line
     * per matching embedded owner. A fallback call to the superclass method comes last.
     */
    protected final String embeddedPresentationHead = lineSeparator + "  public boolean isEmbeddedAgentPresentationVisible( Agent _a ) {";
    protected final String embeddedAgentCheckPrefix = lineSeparator + "    if (_a == ";
    protected final String embeddedAgentCheckSuffix = ") { return true; }";
    protected final String embeddedPresentationTail = lineSeparator + "    return super.isEmbeddedAgentPresentationVisible( _a );" + lineSeparator + "  }";
    protected final String indentTwoF = lineSeparator + "  ";
    /**
     * Point-array method templates. The shape name goes after the leading underscore, and every
     * coordinate is followed by a separator, so the array ends with a trailing comma, which Java
     * permits in array initializers. Example for two points: return new double[] { 0.0, 10.0,  };
     */
    protected final String protectedPointsDecl = lineSeparator + "  protected static final double[] _";
    protected final String pointsDxHead = "_pointsDX_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String argSeparatorDx = ", ";
    protected final String pointsArrayTail = " };" + lineSeparator + "  }";
    protected final String indentTwoG = lineSeparator + "  ";
    protected final String pointsDyDecl = lineSeparator + "  protected static final double[] _";
    protected final String pointsDyHead = "_pointsDY_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String argSeparatorDy = ", ";
    protected final String pointsDyTail = " };" + lineSeparator + "  }";
    protected final String indentTwoH = lineSeparator + "  ";
    protected final String pointsDzDecl = lineSeparator + "  protected static final double[] _";
    protected final String pointsDzHead = "_pointsDZ_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String argSeparatorDz = ", ";
    protected final String pointsDzTail = " };" + lineSeparator + "  }";
    protected final String indentTwoI = lineSeparator + "  ";
    /**
     * Opens private void _initialize_<name>_xjal(). addAllCall and addAllEnd wrap the element
     * list. assignFromPrefix and initializeCallEnd produce lines such as light = _light_xjal();
     * for traffic lights.
     */
    protected final String initializeMethodHead = lineSeparator + "  private void _initialize_";
    protected final String initializeMethodTail = "_xjal() {" + lineSeparator + "\t  ";
    protected final String addAllCall = ".addAll(";
    protected final String addAllEnd = ");";
    protected final String indentSixC = lineSeparator + "      ";
    protected final String assignFromPrefix = " = _";
    protected final String initializeCallEnd = "_xjal();";
    protected final String indentSixD = lineSeparator + "      ";
    protected final String addCall = ".add(";
    protected final String addCallEnd = ");";
    protected final String initializeMethodClose = lineSeparator + "  }";
    protected final String indentTwoJ = lineSeparator + "  ";
    /**
     * Produces a factory returning RoadLanesConnector[] that lists connector names one per line.
     * Each name has a trailing comma, which Java accepts before the closing brace.
     */
    protected final String laneConnectorsDecl = lineSeparator + "  private RoadLanesConnector[] _";
    protected final String laneConnectorsHead = "_laneConnectors_xjal() {" + lineSeparator + "    return new RoadLanesConnector[] {";
    protected final String indentSixE = lineSeparator + "      ";
    protected final String laneSeparatorComma = ",";
    protected final String laneConnectorsTail = lineSeparator + "    };" + lineSeparator + "  }";
    protected final String indentTwoK = lineSeparator + "  ";
    /**
     * Segment array templates for markup with handles. A line segment takes start and end x, y and
     * z. An arc takes those six values, two angles and a length ratio, then optionally control
     * points. Every element ends in a comma, so closeSegmentsBlock can close the array directly.
     */
    protected final String segmentsDeclPrefix = lineSeparator + "  private static MarkupSegment[] _";
    protected final String segmentsHead = "_segments_xjal() {" + lineSeparator + "    return new MarkupSegment[] {";
    protected final String segmentLineStart = lineSeparator + "       new MarkupSegmentLine( ";
    protected final String argSeparatorDg = ", ";
    protected final String argSeparatorDh = ", ";
    protected final String argSeparatorDi = ", ";
    protected final String argSeparatorDj = ", ";
    protected final String argSeparatorDk = ", ";
    protected final String closeSegmentParenComma = " ),";
    protected final String segmentArcStart = lineSeparator + "       new MarkupSegmentArc( ";
    protected final String argSeparatorDl = ", ";
    protected final String argSeparatorDm = ", ";
    protected final String argSeparatorDn = ", ";
    protected final String argSeparatorDo = ", ";
    protected final String argSeparatorDp = ", ";
    protected final String argSeparatorDq = ", ";
    protected final String argSeparatorDr = ", ";
    protected final String argSeparatorDs = ", ";
    protected final String segmentSeparatorLine2 = "," + lineSeparator + "\t\t\t";
    protected final String argSeparatorDt = ", ";
    protected final String argSeparatorDu = ", ";
    protected final String argSeparatorDv = ", ";
    protected final String argSeparatorDw = ", ";
    protected final String commaOnly2 = ",";
    protected final String segmentIndentThree = lineSeparator + "\t\t\t";
    protected final String argSeparatorDxB = ", ";
    protected final String argSeparatorDyB = ", ";
    protected final String argSeparatorDzB = ", ";
    protected final String argSeparatorEaB = ", ";
    protected final String segmentIndentThreeB = lineSeparator + "\t\t\t";
    protected final String argSeparatorEbB = ", ";
    /**
     * Closes a control point that has only a position: its z and both of its angles are written as
     * zeros.
     */
    protected final String zeroArgsSuffixB = ", 0, 0, 0";
    protected final String closeArcParenB = " ),";
    protected final String closeSegmentsBlock = " };" + lineSeparator + "  }";
    protected final String indentTwoL = lineSeparator + "  ";
    protected final String segmentsDeclPrefixB = lineSeparator + "  private static MarkupSegment[] _";
    protected final String segmentsHeadB = "_segments_xjal() {" + lineSeparator + "    return new MarkupSegment[] {";
    protected final String segmentsBlockEnd = " };" + lineSeparator + "  }";
    protected final String indentTwoM = lineSeparator + "  ";
    protected final String segmentsDeclPrefixC = lineSeparator + "  private static MarkupSegment[] _";
    /**
     * The serpentine and pipe templates spread each MarkupSegmentLine over several tab-indented
     * lines. Only the start and end coordinates are filled in.
     */
    protected final String segmentsHeadC = "_segments_xjal() {" + lineSeparator + "\treturn new MarkupSegment[] {";
    protected final String segmentLineBlockStart = "      " + lineSeparator + "\t\tnew MarkupSegmentLine" + lineSeparator + "\t\t(" + lineSeparator + "\t\t\t";
    protected final String argSeparatorEc = ", ";
    protected final String argSeparatorEd = ", ";
    protected final String segmentSeparatorLine3 = "," + lineSeparator + "\t\t\t";
    protected final String argSeparatorEe = ", ";
    protected final String argSeparatorEf = ", ";
    protected final String segmentBlockEnd2 = lineSeparator + "\t\t),\t";
    protected final String segmentsBlockEnd2 = lineSeparator + "\t};" + lineSeparator + "  }";
    protected final String tabIndent = lineSeparator + "\t";
    protected final String segmentsDeclPrefixD = lineSeparator + "\tprivate static MarkupSegment[] _";
    protected final String segmentsHeadD = "_segments_xjal() {" + lineSeparator + "\t  return new MarkupSegment[] {";
    protected final String segmentLineBlockStart2 = "      " + lineSeparator + "\t\tnew MarkupSegmentLine" + lineSeparator + "\t\t(" + lineSeparator + "\t\t\t";
    protected final String argSeparatorEg = ", ";
    protected final String argSeparatorEh = ", ";
    protected final String segmentSeparatorLine4 = "," + lineSeparator + "\t\t\t";
    protected final String argSeparatorEi = ", ";
    protected final String argSeparatorEj = ", ";
    protected final String segmentBlockEnd3 = lineSeparator + "\t\t),\t";
    protected final String segmentsBlockEnd3 = "\t\t\t" + lineSeparator + "\t};" + lineSeparator + "  }";
    protected final String indentTwoN = lineSeparator + "  ";
    /**
     * Pathway segments are two-dimensional. The literal 0 fills both z coordinates, giving new
     * MarkupSegmentLine( x1, y1, 0, x2, y2, 0 ),.
     */
    protected final String segmentLineDeclPrefix = lineSeparator + "  private static MarkupSegmentLine[] _";
    protected final String segmentLineHead = "_segments_xjal() {" + lineSeparator + "    return new MarkupSegmentLine[] {";
    protected final String segmentLineStart2 = lineSeparator + "       new MarkupSegmentLine( ";
    protected final String argSeparatorEk = ", ";
    protected final String lineSuffixZero = ", 0, ";
    protected final String argSeparatorEl = ", ";
    protected final String segmentLineEnd = ", 0 ),";
    protected final String segmentLineBlockEnd = lineSeparator + "    };" + lineSeparator + "  }";
    protected final String indentTwoO = lineSeparator + "  ";
    protected final String pointsDxDecl2 = lineSeparator + "  protected static final double[] _";
    protected final String pointsDxHead2 = "_pointsDX_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String argSeparatorEm = ", ";
    protected final String pointsDxTail = " };" + lineSeparator + "  }" + lineSeparator;
    protected final String indentTwoP = lineSeparator + "  ";
    protected final String pointsDyDecl2 = lineSeparator + "  protected static final double[] _";
    protected final String pointsDyHead2 = "_pointsDY_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String argSeparatorEn = ", ";
    protected final String pointsDyTail2 = " };" + lineSeparator + "  }";
    protected final String indentTwoQ = lineSeparator + "  ";
    /**
     * Attractor array template. Names are inserted after it, and indentEightAttr breaks the list
     * into rows.
     */
    protected final String attractorsDecl = lineSeparator + "  private Attractor[] _";
    protected final String attractorsHead = "_attractors_xjal() {" + lineSeparator + "    return new Attractor[] {";
    protected final String indentEightAttr = lineSeparator + "        ";
    protected final String argSeparatorEo = ", ";
    protected final String attractorsTail = lineSeparator + "    };" + lineSeparator + "  }";
    protected final String newlineOnly = lineSeparator;
    protected final String indentTwoR = lineSeparator + "  @Override";
    protected final String indentTwoS = lineSeparator + "  ";
    /**
     * onShapeClick switches on the shape ID. Each case wraps its body in if (true) { ... }, so a
     * return at the end of user code does not make the following break an unreachable statement,
     * which Java rejects. The block also limits the self local to its own case. Unmatched IDs
     * return the superclass result, and the closing return false is reached after a case breaks.
     */
    protected final String onShapeClickHead = lineSeparator + "  public boolean onShapeClick( int _shape, int index, double clickx, double clicky ){" + lineSeparator + "    switch( _shape ){";
    protected final String caseLabelStart = lineSeparator + "      case ";
    protected final String caseBodyStart = ":" + lineSeparator + "        if (true) {";
    protected final String indentTenSpacesB = lineSeparator + "          ";
    protected final String selfAssignStart = " self = this.";
    protected final String getIndexCallB = ".get( index )";
    protected final String semicolonF = ";";
    protected final String indentTenSpacesC = lineSeparator + "          ";
    protected final String lineBeforeOnClick = lineSeparator;
    protected final String spaceBeforeOnClick = " ";
    protected final String caseBreakClose = lineSeparator + "        }" + lineSeparator + "        break;";
    protected final String onShapeClickTail = lineSeparator + "      default: return super.onShapeClick( _shape, index, clickx, clicky );" + lineSeparator + " \t}" + lineSeparator + " \treturn false;" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideAnnotationB = lineSeparator + "  @Override";
    protected final String indentTwoT = lineSeparator + "  ";
    /**
     * onShapeGroupDraw and the methods that follow share one pattern: a switch on _shape, case
     * bodies supplied by the caller, a break after each case, and a default that delegates to the
     * superclass with the same arguments.
     */
    protected final String onShapeGroupDrawHead = lineSeparator + "  public void onShapeGroupDraw( int _shape, int index ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartB = lineSeparator + "      case ";
    protected final String caseBodyStartB = ":" + lineSeparator + "          ";
    protected final String lineBeforeDrawAction = lineSeparator;
    protected final String spaceBeforeDraw = " ";
    protected final String breakLineIndent = lineSeparator + "        break;";
    protected final String onShapeGroupDrawTail = lineSeparator + "      default:" + lineSeparator + "        super.onShapeGroupDraw( _shape, index );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideAnnotationC = lineSeparator + "  @Override";
    protected final String indentTwoU = lineSeparator + "  ";
    /**
     * The executeShapeControlAction overloads differ only in their value parameter: none, boolean,
     * int, double, String, or String with String[] values. Each tail passes the same parameters on
     * to super.
     */
    protected final String executeShapeControlHead = lineSeparator + "  public void executeShapeControlAction( int _shape, int index ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartC = lineSeparator + "      case ";
    protected final String colon = ":";
    protected final String breakLineIndentB = lineSeparator + "        break;";
    protected final String executeShapeControlTail = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationD = lineSeparator + "  @Override";
    protected final String indentTwoV = lineSeparator + "  ";
    protected final String executeShapeControlHeadBool = lineSeparator + "  public void executeShapeControlAction( int _shape, int index, boolean value ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartD = lineSeparator + "      case ";
    protected final String colonB = ":";
    protected final String breakLineIndentC = lineSeparator + "        break;";
    protected final String executeShapeControlTailBool = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationE = lineSeparator + "  @Override";
    protected final String indentTwoW = lineSeparator + "  ";
    protected final String executeShapeControlHeadInt = lineSeparator + "  public void executeShapeControlAction( int _shape, int index, int value ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartE = lineSeparator + "      case ";
    protected final String colonC = ":";
    protected final String breakLineIndentD = lineSeparator + "        break;";
    protected final String executeShapeControlTailInt = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationF = lineSeparator + "  @Override";
    protected final String indentTwoX = lineSeparator + "  ";
    protected final String executeShapeControlHeadDouble = lineSeparator + "  public void executeShapeControlAction( int _shape, int index, double value ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartF = lineSeparator + "      case ";
    protected final String colonD = ":";
    protected final String breakLineIndentE = lineSeparator + "        break;";
    protected final String executeShapeControlTailDouble = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "        ";
    protected final String lineBeforeOverride = lineSeparator;
    protected final String overrideAnnotationG = lineSeparator + "  @Override";
    protected final String indentTwoY = lineSeparator + "  ";
    protected final String executeShapeControlHeadString = lineSeparator + "  public void executeShapeControlAction( int _shape, int index, String value ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartG = lineSeparator + "      case ";
    protected final String colonE = ":";
    protected final String breakLineIndentF = lineSeparator + "        break;";
    protected final String executeShapeControlTailString = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "        ";
    protected final String spaceNewline = " " + lineSeparator;
    protected final String overrideAnnotationH = lineSeparator + "  @Override";
    protected final String indentTwoZ = lineSeparator + "  ";
    protected final String executeShapeControlHeadStringArr = lineSeparator + "  public void executeShapeControlAction( int _shape, int index, String value, String[] values ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartH = lineSeparator + "      case ";
    protected final String colonF = ":";
    protected final String breakLineIndentG = lineSeparator + "        break;";
    protected final String executeShapeControlTailStringArr = lineSeparator + "      default:" + lineSeparator + "        super.executeShapeControlAction( _shape, index, value, values );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String spaceOverrideAnnotation = " " + lineSeparator + "  @Override";
    protected final String indentTwoAA = lineSeparator + "  ";
    /**
     * onSelectionChanged_xjal cases open a brace right after the label, so each case's self
     * declaration lives in its own block. Without those blocks, two cases in one switch could not
     * both declare self.
     */
    protected final String onSelectionChangedHead = lineSeparator + "  public void onSelectionChanged_xjal( int _shape, int index, int[] selectedIndices, boolean programmatically ) {" + lineSeparator + "    switch( _shape ) {";
    protected final String caseLabelStartI = lineSeparator + "      case ";
    protected final String caseOpenBrace = ": {";
    protected final String indentEightSpaces = lineSeparator + "        ";
    protected final String selfAssignStartB = " self = this.";
    protected final String getIndexCallC = ".get( index )";
    protected final String semicolonNewlineIndent = ";" + lineSeparator + "        ";
    protected final String lineBeforeOnSelection = lineSeparator;
    protected final String spaceBeforeOnSelection = " ";
    /**
     * Puts the semicolon on a new line before the closing brace. After user code that already ends
     * in a semicolon it is an empty statement, and after a bare expression it ends that statement.
     * Starting on a new line also keeps a trailing line comment in the user code from hiding it.
     */
    protected final String caseBreakEnd = lineSeparator + ";}" + lineSeparator + "        break;";
    protected final String onSelectionChangedTail = lineSeparator + "      default:" + lineSeparator + "        super.onSelectionChanged_xjal( _shape, index, selectedIndices, programmatically );" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + lineSeparator;
    protected final String spaceBeforeDefault = " ";
    protected final String overrideAnnotationI = lineSeparator + "  @Override";
    protected final String indentTwoAB = lineSeparator + "  ";
    /**
     * The default-value methods return each case's expression directly, so their cases need no
     * break. The separator before the semicolon fragments puts the terminator below any trailing
     * line comment in the user expression.
     */
    protected final String getDefaultBoolHead = lineSeparator + "  public boolean getShapeControlDefaultValueBoolean( int _shape, int index ) {" + lineSeparator + "    switch(_shape) {";
    protected final String caseLabelStartJ = lineSeparator + "      case ";
    protected final String returnLiteralPrefix = ": return ";
    protected final String lineBeforeDefaultValue = lineSeparator;
    protected final String spaceBeforeDefaultValue = " ";
    protected final String semicolonDefault = lineSeparator + ";";
    protected final String getDefaultBoolTail = lineSeparator + "      default: return super.getShapeControlDefaultValueBoolean( _shape, index );" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationJ = lineSeparator + "  @Override";
    protected final String indentTwoAC = lineSeparator + "  ";
    protected final String getDefaultIntHead = lineSeparator + "  public int getShapeControlDefaultValueInt( int _shape, int index ) {" + lineSeparator + "    switch(_shape) {";
    protected final String caseLabelStartK = lineSeparator + "      case ";
    protected final String returnLiteralPrefixB = ": return ";
    protected final String lineBeforeDefaultInt = lineSeparator;
    protected final String spaceBeforeDefaultInt = " ";
    protected final String semicolonDefaultInt = lineSeparator + ";";
    protected final String getDefaultIntTail = lineSeparator + "      default: return super.getShapeControlDefaultValueInt( _shape, index );" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationK = lineSeparator + "  @Override";
    protected final String indentTwoAD = lineSeparator + "  ";
    protected final String getDefaultDoubleHead = lineSeparator + "  public double getShapeControlDefaultValueDouble( int _shape, int index ) {" + lineSeparator + "    switch(_shape) {";
    protected final String caseLabelStartL = lineSeparator + "      case ";
    protected final String returnLiteralPrefixC = ": return ";
    protected final String lineBeforeDefaultDouble = lineSeparator;
    protected final String spaceBeforeDefaultDouble = " ";
    protected final String semicolonDefaultDouble = lineSeparator + ";";
    protected final String getDefaultDoubleTail = lineSeparator + "      default: return super.getShapeControlDefaultValueDouble( _shape, index );" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideAnnotationL = lineSeparator + "  @Override";
    protected final String indentTwoAE = lineSeparator + "  ";
    protected final String getDefaultStringHead = lineSeparator + "  public String getShapeControlDefaultValueString( int _shape, int index ) {" + lineSeparator + "    switch(_shape) {";
    protected final String caseLabelStartM = lineSeparator + "      case ";
    protected final String returnLiteralPrefixD = ": return ";
    /**
     * Wraps a linked value that is not a String, so that the String-returning method still
     * compiles. closeStringValueOf then closes the call and the statement together.
     */
    protected final String stringValueOfCall = "String.valueOf(";
    protected final String lineBeforeDefaultString = lineSeparator;
    protected final String spaceBeforeDefaultString = " ";
    protected final String closeStringValueOf = lineSeparator + ");";
    protected final String semicolonDefaultString = lineSeparator + ";";
    protected final String getDefaultStringTail = lineSeparator + "      default: return super.getShapeControlDefaultValueString( _shape, index );" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator;
    /**
     * Javadoc block with an italic line, placed before each generated helper method that follows.
     * The variants differ only in their leading blank lines and closing indentation.
     */
    protected final String javadocBlockStart = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEnd = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAF = lineSeparator + "  ";
    /**
     * Heads a data-item value method, for example private double _chart_DataItem0Value() { return
     * expr; }. replicatedIndexParam goes between the parentheses for replicated charts.
     */
    protected final String privateDoubleFieldDecl = lineSeparator + "  private double _";
    protected final String dataItemSuffix = "_DataItem";
    protected final String valueMethodSuffix = "Value(";
    protected final String replicatedIndexParam = " final int index ";
    protected final String valueMethodBodyStart = ") {" + lineSeparator + "    return ";
    protected final String lineBeforeReturnExpr = lineSeparator;
    protected final String spaceBeforeExpr = " ";
    protected final String valueMethodEnd = ";" + lineSeparator + "  }";
    protected final String javadocBlockStartB = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndB = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAG = lineSeparator + "  ";
    /**
     * Queue-choice templates. The line-level manual form takes serviceUnit of a caller-supplied
     * type and returns a QueuePath, and the priority form takes a QueuePath and returns int. The
     * unit-level pair takes no parameter or a QueueUnit.
     */
    protected final String queuePathFieldDecl = lineSeparator + "  public QueuePath _";
    protected final String customSelectQueueSuffix = "_customSelectQueue_xjal(";
    protected final String customSelectQueueParamEnd = " serviceUnit) {" + lineSeparator + "        return ";
    protected final String lineBeforeCustomSelect = lineSeparator;
    protected final String spaceBeforeCustomSelect = " ";
    protected final String customSelectQueueEnd = lineSeparator + ";" + lineSeparator + "  }";
    protected final String javadocBlockStartC = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndC = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAH = lineSeparator + "  ";
    protected final String intPriorityFieldDecl = lineSeparator + "  public int _";
    protected final String queuePriorityHead = "_queuePriority_xjal(QueuePath queue) {" + lineSeparator + "        return ";
    protected final String lineBeforeQueuePriority = lineSeparator;
    protected final String spaceBeforeQueuePriority = " ";
    protected final String queuePriorityEnd = lineSeparator + ";" + lineSeparator + "  }";
    protected final String javadocBlockStartD = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndD = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAI = lineSeparator + "  ";
    protected final String queueUnitFieldDecl = lineSeparator + "  public QueuePath _";
    protected final String customSelectQueueHead2 = "_customSelectQueue_xjal() {" + lineSeparator + "        return ";
    protected final String lineBeforeQueueSelect = lineSeparator;
    protected final String spaceBeforeQueueSelect = " ";
    protected final String customSelectQueueEnd2 = lineSeparator + ";" + lineSeparator + "  } ";
    protected final String javadocBlockStartE = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndE = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAJ = lineSeparator + "  ";
    protected final String queuePriorityFieldDecl2 = lineSeparator + "  public int _";
    protected final String queuePriorityHead2 = "_queuePriority_xjal(QueueUnit queue) {" + lineSeparator + "        return ";
    protected final String lineBeforeQueuePriority2 = lineSeparator;
    protected final String spaceBeforeQueuePriority2 = " ";
    protected final String queuePriorityEnd2 = lineSeparator + ";" + lineSeparator + "  }  ";
    protected final String javadocBlockStartF = lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndF = "</i>" + lineSeparator + "  */";
    protected final String indentTwoAK = lineSeparator + "  ";
    /**
     * Escalator methods for speed and for walking percentages up and down. Each returns the user
     * expression placed on its own line between a tab-indented return and semicolon.
     */
    protected final String speedFieldDecl = lineSeparator + "  public double _";
    protected final String speedHead = "_speed_xjal() {" + lineSeparator + "\t  return ";
    protected final String lineBeforeSpeed = lineSeparator;
    protected final String spaceBeforeSpeed = " ";
    protected final String speedEnd = lineSeparator + "\t;" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String javadocBlockStartG = lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndG = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAL = lineSeparator + "  ";
    protected final String walkUpFieldDecl = lineSeparator + "  public double _";
    protected final String walkUpHead = "_walkingPercentageUp_xjal() {" + lineSeparator + "\t    return ";
    protected final String lineBeforeWalkUp = lineSeparator;
    protected final String spaceBeforeWalkUp = " ";
    protected final String walkUpEnd = lineSeparator + "\t;" + lineSeparator + "  }";
    protected final String javadocBlockStartH = lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndH = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAM = lineSeparator + "  ";
    protected final String walkDownFieldDecl = lineSeparator + "  public double _";
    protected final String walkDownHead = "_walkingPercentageDown_xjal() {" + lineSeparator + "\t    return ";
    protected final String lineBeforeWalkDown = lineSeparator;
    protected final String spaceBeforeWalkDown = " ";
    protected final String walkDownEnd = lineSeparator + "\t;" + lineSeparator + "  }";
    protected final String javadocBlockStartI = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocBlockEndI = "</i>" + lineSeparator + "   */";
    protected final String indentTwoAN = lineSeparator + "  ";
    /**
     * The custom density color method takes density, binds DensityMap self to the map's field, and
     * then returns the user's Color expression.
     */
    protected final String colorFieldDecl2 = lineSeparator + "  public Color _";
    protected final String customColorHead = "_customColor_xjal(double density) {" + lineSeparator + "    DensityMap self = ";
    protected final String customColorReturn = ";" + lineSeparator + "    return ";
    protected final String lineBeforeCustomColor = lineSeparator;
    protected final String spaceBeforeCustomColor = " ";
    protected final String customColorEnd = lineSeparator + ";" + lineSeparator + "  }  ";
    protected final String lineCommentStart = lineSeparator + "  // ";
    protected final String indentTwoAO = lineSeparator + "  ";
    /**
     * Opens the private method _stubForReplication_xjal. Each replication expression inside it is
     * assigned to int _result_xjal in its own block, so the generated class compiles only when
     * every such expression is assignable to int.
     */
    protected final String stubForReplicationHead = lineSeparator + "  private void _stubForReplication_xjal() {";
    protected final String replicationResultStart = lineSeparator + "    {" + lineSeparator + "      int _result_xjal = ";
    protected final String lineBeforeReplicationCode = lineSeparator;
    protected final String spaceBeforeReplicationCode = " ";
    protected final String replicationEnd = lineSeparator + ";" + lineSeparator + "    }";
    protected final String closeClassBraceStub = lineSeparator + "  }" + lineSeparator;
    
    

    /**
     * Returns the generated text for one container, which must be non-null because its model and
     * generation mode are read. When aoc is non-null it offsets the IDs and turns on the super
     * call in isPublicPresentationDefined. idObjects fixes which elements get ID constants and in
     * what order. The dispatch methods use the same getShapeVariableName names as case labels.
     */
    public String generateShapeSource(AbstractContainerElement container,
            final ActiveObjectClass aoc,
            Collection<AbstractShape> shapes,
            Collection<com.miremex.objectmodel.elements.graphical.controls.Control> controls,
            Collection<AbstractChart> charts,
            Collection<AbstractGraphicalElement> shapeOrControlOrChartToMarkupGroupMap,
            Collection<AbstractGraphicalElement> idObjects,
            Collection<MarkupCollection<?>> markupGroupList,
            Collection<com.miremex.objectmodel.elements.graphical.EmbeddedObject> embeddedObjects,
            List<ISourceMarker> allMarkers
    ) {
        // The single buffer for all output. ShapeContext and QueueCodeWriter receive it too, so
        // their appends interleave with this method's in call order.
        StringBuffer sb = new StringBuffer();
        Model model = container.getModel();
        ModelCodegenUtils.getContainerNameOrHyperArrays((AbstractModelElement) container);

        // Local helper for optional sections. mark records the buffer length, setContent flags
        // that real content was written, and finish deletes everything after the mark when nothing
        // was flagged, re-marks, and reports whether content was kept. Example: mark at length
        // 120, a 40-character header appended, no setContent; finish removes characters 120 to 160
        // and returns false.
        class Checkpoint {
            int markPos = 0;
            boolean hasContent = false;
            
            void mark() {
                markPos = sb.length();
                hasContent = false;
            }
            
            void setContent() {
                hasContent = true;
            }
            
            boolean finish() {

                boolean result = hasContent;
                if (!hasContent) {
                    sb.delete(markPos, sb.length());
                }
                mark();
                return result;
            }
        }

        new Checkpoint();

        // The context receives this generator, the buffer, the marker list and the model. The
        // queue writer gets the same context, so the user code it writes is recorded in the same
        // way.
        ShapeContext context = new ShapeContext(this, sb, allMarkers, model);
        QueueCodeWriter qp = new QueueCodeWriter(this, sb, context, allMarkers);
       
        // Iterate through declared shapes and output integer constants for IDs
        int n = 1;
        // Prefix for every ID value. It is empty when aoc is null; otherwise it is a reference
        // such as pkg.Agent._SHAPE_NEXT_ID_xjal + so each constant reads
        // pkg.Agent._SHAPE_NEXT_ID_xjal + 1, + 2 and so on, counting up from that class's next-ID
        // value.
        String shapeNextId = "";
        if (aoc == null) {
            shapeNextId = "";
        } else {
            shapeNextId = ModelUtilities.getFullyQualifiedClassName(aoc) + "._SHAPE_NEXT_ID_xjal + ";
        }
        // The ID constants form one section, bracketed by this mark and the finish call below.
        // startItem is called once for each constant written.
        context.mark();
        for (AbstractGraphicalElement el : idObjects) {
            context.startItem();
            sb.append(indentTwoAnnotation);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(internalConstantDecl);
            sb.append(ModelCodegenUtils.getShapeVariableName(el));
            sb.append(assignEqualsI);
            sb.append(shapeNextId);
            // n runs 1, 2, and so on in idObjects order. With three elements the constants get 1,
            // 2 and 3, and n is left at 4 for the next-ID constant.
            sb.append(n++);
            sb.append(semicolon);
        }
        // This separator is appended before finish, so it belongs to the ID section.
        sb.append(lineBeforeInternal);
        context.finish();
        // _SHAPE_NEXT_ID_xjal is written outside the bracketed section whether or not any IDs were
        // emitted. With no idObjects it gets 1, or the prefix plus 1.
        sb.append(internalConstantComment);
        sb.append(indentTwoC);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(shapeNextIdDecl);
        sb.append(shapeNextId);
        sb.append(n++);
        sb.append(semicolonLineBreak);

        // The presentation methods are generated only for agent-class containers, and the super
        // call is added only when aoc is non-null.
        if (container instanceof ActiveObjectClass){
            sb.append(indentTwoD);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(publicPresentationHead);
            if (aoc != null) {
                sb.append(superPresentationOr);
            }
            sb.append(ModelCodegenUtils.hasVisibleAnimation((ActiveObjectClass)container));
            sb.append(presentationReturnEnd);

            sb.append(indentTwoE);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(embeddedPresentationHead);
            for (AbstractShape shape : shapes) {
                // Casting through Object lets instanceof test against a type the compiler would
                // otherwise reject as unrelated to the declared element type. The same idiom
                // recurs throughout the method.
                if ((Object) shape instanceof EmbeddedObjectPresentation) {
                    final EmbeddedObject owner = ((EmbeddedObjectPresentation) (Object) shape).getOwner();
                    // Replicated owners get no equality check, so for their agents the generated
                    // method falls through to the superclass.
                    if (!ModelUtilities.isReplicated(owner)) {
                        sb.append(embeddedAgentCheckPrefix);
                        sb.append(owner.getName());
                        sb.append(embeddedAgentCheckSuffix);
                    }
                }
            }
            // The fallback to super ends the generated method even when no owner check was
            // written.
            sb.append(embeddedPresentationTail);
        }

        // Every Polyline among the shapes gets three static methods returning its X, Y and Z
        // coordinates, taken directly from its 3D point list without adding the shape's position.
        // Each loop fetches the list again, and all three arrays have one entry per list entry.
        Iterator<Polyline> iter = new FilteredIterator<Polyline>(shapes, Polyline.class);
        while (iter.hasNext()) {
            Polyline polyline = iter.next();

            sb.append(indentTwoF);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(protectedPointsDecl);
            sb.append(polyline.getName());
            sb.append(pointsDxHead);
            for (Iterator<Vector3D> i = polyline.getPointList3D().iterator(); i.hasNext(); ) {
                Vector3D pl = i.next();
                // StringBuffer prints doubles as Double.toString does, for example 10.0 or 1.0E-4,
                // and both forms are valid Java double literals.
                sb.append(pl.getX());
                sb.append(argSeparatorDx);
            }
            sb.append(pointsArrayTail);

            sb.append(indentTwoG);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(pointsDyDecl);
            sb.append(polyline.getName());
            sb.append(pointsDyHead);
            for (Iterator<Vector3D> i = polyline.getPointList3D().iterator(); i.hasNext(); ) {
                Vector3D pl = i.next();
                sb.append(pl.getY());
                sb.append(argSeparatorDy);
            }
            sb.append(pointsDyTail);

            sb.append(indentTwoH);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(pointsDzDecl);
            sb.append(polyline.getName());
            sb.append(pointsDzHead);
            for (Iterator<Vector3D> i = polyline.getPointList3D().iterator(); i.hasNext(); ) {
                Vector3D pl = i.next();
                sb.append(pl.getZ());
                sb.append(argSeparatorDz);
            }
            sb.append(pointsDzTail);
        }

        // Each item in each markup group gets an initializer method that adds its child elements
        // in one addAll call. appendElementNames writes the names, and its third argument is true
        // only for rail yards, road networks and conveyor networks.
        markupGroupList.stream().flatMap(g -> g.getItems().stream()).forEach((item) -> {
            String name = item.getName();
            sb.append(indentTwoI); // private void _initialize_<name>_xjal() {
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(initializeMethodHead);
            sb.append(name);
            sb.append(initializeMethodTail);
            sb.append(name);
            sb.append(addAllCall);
            // Children of a Level are kept when they are runtime-renderable, and children of any
            // other item are kept when they are not ignored. The class array is passed through to
            // appendElementNames unchanged.
            ModelCodegenUtils.appendElementNames(sb, item, false ||
                    (Object) item instanceof Railyard ||
                    (Object) item instanceof RoadNetwork ||
                    (Object) item instanceof ConveyorNetwork,
                    false, false,
                    (Object) item instanceof Level ? child -> ModelCodegenUtils.isRuntimeRenderable((AbstractAnimationLayerElement) child)
                            : child -> ModelUtilities.isNotIgnored(child),
                    new Class[]{LibraryElementController.class, LaneConnector.class, NetworkPort.class});
            sb.append(addAllEnd);
            
            // Road networks also create each non-ignored traffic light through its generated
            // factory and add it to the network. Ignored lights produce no lines.
            if ((Object) item instanceof RoadNetwork) {
                RoadNetwork rn = (RoadNetwork) (Object) item;
                
                // The double cast through a raw List only retypes the filtered result for the
                // loop. Generic casts are unchecked, so no conversion happens at run time.
                for (TrafficLight tl : (List<TrafficLight>) (List) ModelUtilities.filterIgnored(rn.getTrafficLights())) {
                    sb.append(indentSixC); // tl = _tl_xjal();
                    sb.append(tl.getName());
                    sb.append(assignFromPrefix);
                    sb.append(tl.getName());
                    sb.append(initializeCallEnd);
                    sb.append(indentSixD); // r.add(tl);
                    sb.append(name);
                    sb.append(addCall);
                    sb.append(tl.getName());
                    sb.append(addCallEnd);
                }
            }
            sb.append(initializeMethodClose);
        });
        
        // A single pass over the markup elements writes geometry helpers. Junctions get
        // lane-connector arrays, an else-if chain picks one geometry form by the first type that
        // matches, and attractable elements separately get attractor arrays. Because the junction
        // and attractor tests are separate ifs, one element can receive more than one helper.
        for (AbstractGraphicalElement el : shapeOrControlOrChartToMarkupGroupMap) {
            if (el instanceof RoadJunction) {
                final RoadJunction roadJunction = (RoadJunction) el;
                sb.append(indentTwoJ);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(laneConnectorsDecl);
                sb.append(el.getName());
                sb.append(laneConnectorsHead);
                
                // Each child of the junction is assigned to a LaneConnector variable, so the loop
                // expects only lane connectors as children. A child of another type would raise
                // ClassCastException at the loop variable.
                for (LaneConnector lc : (Collection<LaneConnector>)(Collection)roadJunction.getChildren()) {
                    sb.append(indentSixE);
                    sb.append(lc.getName());
                    sb.append(laneSeparatorComma);
                }
                sb.append(laneConnectorsTail);
            }
            if (el instanceof Path ||
                    el instanceof Wall ||
                    el instanceof Road ||
                    el instanceof BulkConveyorBelt ||
                    (Object) el instanceof LaneConnector || el instanceof Conveyor) {
                // Markup made of segments

                sb.append(indentTwoK);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(segmentsDeclPrefix);
                sb.append(el.getName());
                sb.append(segmentsHead);
                // Point coordinates are relative to the element, so its x, y and z are added to
                // every point written for it.
                double xOffset_sl = el.getX();
                double yOffset_sl = el.getY();
                double zOffset_sl = ((IXYZ) el).getZ();

                
                PointList3D pL3d;
                List segments;
                if((Object) el instanceof LaneConnector){
                    // Lane connectors are written from the connector returned by
                    // createElevatedLaneConnector. Its position, points and segments replace the
                    // original's.
                    LaneConnector lc =  ModelCodegenUtils.createElevatedLaneConnector((LaneConnector) (Object) el);
                    xOffset_sl =  lc.getX();
                    yOffset_sl =  lc.getY();
                    zOffset_sl =  lc.getZ();
                    pL3d = (PointList3D) (Object) lc.getPointList();
                    segments = lc.getSegments();
                } else {    
                    pL3d = ((IPolylineModel3D) el).getPointList3D();
                    segments = ((ISegmentModel) el).getSegments();
                }
                
                // The 3D list stores three entries per vertex: the vertex at 3k and two handle
                // entries at 3k+1 and 3k+2. So nPoints / 3 is the vertex count.
                int nPoints = pL3d.size();
                int n_sl = nPoints / 3;
                
                // Example: four vertices give 12 entries, which makes 4 segments for a closed wall
                // and 3 for any other element.
                if (!(el instanceof Wall  && ((Wall) el).isClosed())) {
                    n_sl--; // only a closed wall has a segment back to its first point
                }

                // Segment i joins vertex i to vertex i+1, using handle entry 3i+2 of the start and
                // handle entry 3i+4, the first handle of the end vertex. The modulo wraps only the
                // closing segment of a closed wall: with 12 entries and i = 3, the end vertex is
                // entry 0 and its handle is entry 1.
                for (int i_sl = 0; i_sl < n_sl; i_sl++) {
                    int j_sl = 3 * i_sl;
                    Vector3D pt0 = pL3d.get(j_sl);
                    Vector3D h1 = pL3d.get(j_sl + 2);
                    Vector3D pt1 = pL3d.get((j_sl + 3) % nPoints);
                    Vector3D h2 = pL3d.get((j_sl + 4) % nPoints);

                    // Don't dump zero-length segments
                    if (pt0.equals(pt1)) continue;

                    // A straight line is written when the segment list is shorter than this index
                    // or the entry is a LineSegment. Every other kind is written as an arc.
                    if (i_sl >= segments.size() || segments.get(i_sl) instanceof LineSegment) {
                        sb.append(segmentLineStart);
                        sb.append(xOffset_sl + pt0.getX());
                        sb.append(argSeparatorDg);
                        sb.append(yOffset_sl + pt0.getY());
                        sb.append(argSeparatorDh);
                        sb.append(zOffset_sl + pt0.getZ());
                        sb.append(argSeparatorDi);
                        sb.append(xOffset_sl + pt1.getX());
                        sb.append(argSeparatorDj);
                        sb.append(yOffset_sl + pt1.getY());
                        sb.append(argSeparatorDk);
                        sb.append(zOffset_sl + pt1.getZ());
                        sb.append(closeSegmentParenComma);
                    } else {
                        // The arc tangents come from the handle vectors. Each angle is the
                        // handle's direction plus a quarter turn, and the last value is the
                        // start-handle length divided by the end-handle length. Example: a start
                        // handle of (3, 0) and an end handle of (0, 6) give angles of π/2 and π
                        // and a ratio of 0.5.
                        double dx0 = h1.getX() - pt0.getX();
                        double dy0 = h1.getY() - pt0.getY();
                        double dx1 = h2.getX() - pt1.getX();
                        double dy1 = h2.getY() - pt1.getY();
                        double l0 = Utilities.getLength(dx0, dy0);
                        double l1 = Utilities.getLength(dx1, dy1);

                        sb.append(segmentArcStart);
                        sb.append(xOffset_sl + pt0.getX());
                        sb.append(argSeparatorDl);
                        sb.append(yOffset_sl + pt0.getY());
                        sb.append(argSeparatorDm);
                        sb.append(zOffset_sl + pt0.getZ());
                        sb.append(argSeparatorDn);
                        sb.append(xOffset_sl + pt1.getX());
                        sb.append(argSeparatorDo);
                        sb.append(yOffset_sl + pt1.getY());
                        sb.append(argSeparatorDp);
                        sb.append(zOffset_sl + pt1.getZ());
                        sb.append(argSeparatorDq);
                        sb.append(Math.PI / 2 + Math.atan2(dy0, dx0));
                        sb.append(argSeparatorDr);
                        sb.append(Math.PI / 2 + Math.atan2(dy1, dx1));
                        sb.append(argSeparatorDs);
                        // When the end handle has zero length the ratio is written as 0. Dividing
                        // would print Infinity or NaN, which are not Java literals.
                        sb.append(l1 != 0 ? l0 / l1 : 0);
                        // Extra control points are appended only for curved segments and single
                        // control points. A curved segment contributes its start and end points
                        // with both angles, and a lone control point contributes its position
                        // followed by zeros.
                        if (i_sl < segments.size() && (segments.get(i_sl) instanceof CurvedSegment || segments.get(i_sl) instanceof ControlPoint)) {
                            PathSegment ps = (PathSegment) segments.get(i_sl);
                            ControlPoint cp = ps instanceof CurvedSegment ? ((CurvedSegment) ps).getStartPoint() : (ControlPoint) ps;
                            sb.append(segmentSeparatorLine2);
                            sb.append(xOffset_sl + cp.x);
                            sb.append(argSeparatorDt);
                            sb.append(yOffset_sl + cp.y);
                            sb.append(argSeparatorDu);
                            sb.append(cp.z);
                            sb.append(argSeparatorDv);
                            // Control-point angles are negated and converted from degrees to
                            // radians, so 90 becomes about -1.5708.
                            sb.append(Math.toRadians(-cp.angleA));
                            sb.append(argSeparatorDw);
                            sb.append(Math.toRadians(-cp.angleB));
                            sb.append(commaOnly2);
                            if (ps instanceof CurvedSegment) {
                                cp = ((CurvedSegment) ps).getEndPoint();
                                sb.append(segmentIndentThree);
                                sb.append(xOffset_sl + cp.x);
                                sb.append(argSeparatorDxB);
                                sb.append(yOffset_sl + cp.y);
                                sb.append(argSeparatorDyB);
                                sb.append(cp.z);
                                sb.append(argSeparatorDzB);
                                sb.append(Math.toRadians(-cp.angleA));
                                sb.append(argSeparatorEaB);
                                sb.append(Math.toRadians(-cp.angleB));
                            } else {
                                sb.append(segmentIndentThreeB);
                                sb.append(xOffset_sl + cp.x);
                                sb.append(argSeparatorEbB);
                                sb.append(yOffset_sl + cp.y);
                                sb.append(zeroArgsSuffixB);
                            }
                        }
                        sb.append(closeArcParenB);
                    }
                }
                // closeSegmentsBlock ends both the array and the method. When no segment
                // qualifies, the array is empty: for example, a single vertex gives 3 entries, and
                // n_sl falls to 0 for an open element.
                sb.append(closeSegmentsBlock);
            }
            else if ((Object) el instanceof QueueLine) {
                // QueueCodeWriter writes the queue line's segments, between this array head and
                // its closing fragment.
                sb.append(indentTwoL);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(segmentsDeclPrefixB);
                sb.append(el.getName());
                sb.append(segmentsHeadB);
                
                qp.appendQueueCode((QueueLine) (Object) el, false, false, false);
                sb.append(segmentsBlockEnd);
            }
            else if (el instanceof QueueSerpentine) {
                QueueSerpentine s = (QueueSerpentine) el;
                sb.append(indentTwoM);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(segmentsDeclPrefixC);
                sb.append(el.getName());
                sb.append(segmentsHeadC);
                double xOffset = s.getX(), yOffset = s.getY(), zOffset = s.getZ();
                // Only vertex entries, every third one, are read, so handles are ignored and each
                // segment is straight. Nine entries give the segments 0→3 and 3→6, each shifted by
                // the serpentine's position.
                Vector3D from = s.getPointList3D().get(0);
                for (int m = 3; m < s.getPointList3D().size(); m += 3) {
                    Vector3D to = s.getPointList3D().get(m);
                    sb.append(segmentLineBlockStart);
                    sb.append(xOffset + from.getX());
                    sb.append(argSeparatorEc);
                    sb.append(yOffset + from.getY());
                    sb.append(argSeparatorEd);
                    sb.append(zOffset + from.getZ());
                    sb.append(segmentSeparatorLine3);
                    sb.append(xOffset + to.getX());
                    sb.append(argSeparatorEe);
                    sb.append(yOffset + to.getY());
                    sb.append(argSeparatorEf);
                    sb.append(zOffset + to.getZ());
                    sb.append(segmentBlockEnd2);
                    from = to;
                }
                sb.append(segmentsBlockEnd2);
            } else if (el instanceof Pipe) {
                Pipe p = (Pipe) el;
                sb.append(tabIndent);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(segmentsDeclPrefixD);
                sb.append(el.getName());
                sb.append(segmentsHeadD);
                double xOffset = p.getX(), yOffset = p.getY(), zOffset = p.getZ();
                // Pipe points are read as consecutive vertices with no handle entries, so each
                // adjacent pair becomes one straight segment; four points give three segments. The
                // first point is read before the loop starts.
                Vector3D from = p.getPointList3D().get(0);
                for (int m = 1; m < p.getPointList3D().size(); m++) {
                    Vector3D to = p.getPointList3D().get(m);
                    sb.append(segmentLineBlockStart2);
                    sb.append(xOffset + from.getX());
                    sb.append(argSeparatorEg);
                    sb.append(yOffset + from.getY());
                    sb.append(argSeparatorEh);
                    sb.append(zOffset + from.getZ());
                    sb.append(segmentSeparatorLine4);
                    sb.append(xOffset + to.getX());
                    sb.append(argSeparatorEi);
                    sb.append(yOffset + to.getY());
                    sb.append(argSeparatorEj);
                    sb.append(zOffset + to.getZ());
                    sb.append(segmentBlockEnd3);
                    from = to;
                }
                sb.append(segmentsBlockEnd3);
            }
            else if (el instanceof Pathway) {
                Pathway pw = (Pathway) el;
                // Pathways use the two-dimensional PointList. In each group of three points the
                // first is not read, and the second and third become one segment. Example: six
                // points give two segments, points 1 to 2 and 4 to 5, each shifted by the
                // pathway's x and y.
                PointList pl = pw.getPointList();

                // One PrecisionPoint is refilled by every getPoint call. preciseX and preciseY
                // keep the fractional coordinates.
                PrecisionPoint p = new PrecisionPoint();
                double xOffset = pw.getX();
                double yOffset = pw.getY();

                // declare segment lines
                sb.append(indentTwoN);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(segmentLineDeclPrefix);
                sb.append(el.getName());
                sb.append(segmentLineHead);

                // total nr of segment lines
                int n_sl = pl.size() / 3;

                // traverse all segments and add one line per segment
                for (int i_sl = 0; i_sl < n_sl; i_sl++) {
                    int j_sl = 3 * i_sl;
                    pl.getPoint(p, j_sl + 1);
                    sb.append(segmentLineStart2);
                    sb.append(xOffset + p.preciseX());
                    sb.append(argSeparatorEk);
                    sb.append(yOffset + p.preciseY());
                    sb.append(lineSuffixZero);
                    pl.getPoint(p, j_sl + 2);
                    sb.append(xOffset + p.preciseX());
                    sb.append(argSeparatorEl);
                    sb.append(yOffset + p.preciseY());
                    sb.append(segmentLineEnd);
                }
                sb.append(segmentLineBlockEnd);
            } else if (el instanceof IPolylineModel && !((Object) el instanceof AbstractPointableGIS)) {
                IPolylineModel p = (IPolylineModel) el;

                PointList pl = p.getPointList();

                PrecisionPoint p_float = new PrecisionPoint();

                // Dump X coordinates
                sb.append(indentTwoO);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(pointsDxDecl2);
                sb.append(el.getName());
                sb.append(pointsDxHead2);

                for (int j = 0; j < pl.size(); j++) {
                    pl.getPoint(p_float, j);
                    sb.append(p_float.preciseX());
                    sb.append(argSeparatorEm);
                }
                sb.append(pointsDxTail);

                sb.append(indentTwoP);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(pointsDyDecl2);
                sb.append(el.getName());
                sb.append(pointsDyHead2);

                for (int j = 0; j < pl.size(); j++) {
                    pl.getPoint(p_float, j);
                    sb.append(p_float.preciseY());
                    sb.append(argSeparatorEn);
                }
                sb.append(pointsDyTail2);
            }

            // An attractor array is written only when the collection is non-empty. If every
            // attractor is excluded from the build, the array is written empty.
            if (el instanceof IAttractable) {
                IAttractable attractable = (IAttractable) el;

                Collection<Attractor> attractors = attractable.getAttractors();
                if (!attractors.isEmpty()) {
                    sb.append(indentTwoQ);
                    sb.append("@MireMexInternalCodegenAPI");
                    sb.append(attractorsDecl);
                    sb.append(el.getName());
                    sb.append(attractorsHead);
                    // nCount starts at 10, so the first included name triggers a line break; after
                    // that, a break comes before every eleventh name. Excluded attractors are
                    // skipped before counting, so they affect neither the list nor the breaks.
                    int nCount = 10;
                    for (Attractor attractor : attractors) {
                        if (attractor.isExcludeFromBuild()) {
                            continue;
                        }

                        nCount++;
                        if (nCount > 10) {
                            nCount = 0;
                            sb.append(indentEightAttr);
                        }
                        sb.append(attractor.getName());
                        sb.append(argSeparatorEo);
                    }
                    sb.append(attractorsTail);
                }
            }
        }

        
        sb.append(newlineOnly);
        // Each event method that follows is bracketed by a context mark and finish, and startItem
        // is called before each case label is written.
        context.mark();
        // Iterate through declared shapes and output switch cases for onClick trivial events
        
        sb.append(indentTwoR);
        sb.append(indentTwoS);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(onShapeClickHead);
        // Only shapes with non-null click code get a case. All other IDs fall to the default,
        // which asks the superclass.
        for (AbstractShape shape : shapes) {
            String onClickCode = shape.getOnClickCode();
            if (onClickCode != null) {
                context.startItem();
                sb.append(caseLabelStart);
                sb.append(ModelCodegenUtils.getShapeVariableName(shape));
                sb.append(caseBodyStart);
                // self is declared unless the shape is a replicated embedded-object presentation.
                // For other replicated shapes it takes the element at index, for example Rectangle
                // self = this.rect.get( index );
                if (!((Object) shape instanceof EmbeddedObjectPresentation) || !ModelUtilities.isReplicated(shape)) {
                    sb.append(indentTenSpacesB);
                    sb.append(ModelCodegenUtils.getShapeClassName(shape));
                    sb.append(selfAssignStart);
                    sb.append(shape.getName());
                    if (ModelUtilities.isReplicated(shape)) {
                        sb.append(getIndexCallB);
                    }
                    sb.append(semicolonF);
                }
                sb.append(indentTenSpacesC);
                // setItem and endItem bracket exactly the user text, so the context ties that span
                // to the shape and the named property. The separator before the text and the
                // fragments after it keep generated closing text off the line where user code
                // ends, so a trailing line comment cannot swallow it.
                context.setItem(shape, "On Click Code");
                sb.append(lineBeforeOnClick);
                sb.append(onClickCode);
                sb.append(spaceBeforeOnClick);
                
                context.endItem();
                // caseBreakClose closes the if (true) block and then breaks out of the switch.
                sb.append(caseBreakClose);
            }
        }
        sb.append(onShapeClickTail);

        context.finish();
        // Iterate through declared groups and output switch cases for onDraw events
        
        
        sb.append(overrideAnnotationB);
        sb.append(indentTwoT);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(onShapeGroupDrawHead);
        // Only groups with draw code get a case. No self local is declared in these cases.
        Iterator<Group> groupIterator = new FilteredIterator<Group>(shapes, Group.class);
        while (groupIterator.hasNext()) {
            Group group = groupIterator.next();
            String onDrawCode = group.getOnDrawCode();
            if (onDrawCode != null) {
                context.startItem();
                sb.append(caseLabelStartB);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) group));
                sb.append(caseBodyStartB);
                context.setItem(group, "On Draw Code");
                sb.append(lineBeforeDrawAction);
                sb.append(onDrawCode);
                sb.append(spaceBeforeDraw);
                
                context.endItem();
                sb.append(breakLineIndent);
            }
        }
        sb.append(onShapeGroupDrawTail);

        context.finish();
        // Iterate through declared controls and output switch cases for onAction events
        //  ...but only for Button
        
        sb.append(overrideAnnotationC);
        sb.append(indentTwoU);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHead);
        // Buttons need only non-null action code. The value type is null because this overload has
        // no value parameter.
        Iterator<Button> buttonIterator = new FilteredIterator<Button>(controls, Button.class);
        while (buttonIterator.hasNext()) {
            Button control = buttonIterator.next();
            String action = control.getActionCode();
            if (action != null) {
                context.startItem();
                sb.append(caseLabelStartC);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
                sb.append(colon);
                // appendControlBinding writes the case body. Only the label and the closing break
                // come from this method.
                qp.appendControlBinding(control, null);
                sb.append(breakLineIndentB);
            }
        }
        sb.append(executeShapeControlTail);

        context.finish();
        // Iterate through declared controls and output switch cases for onAction events
        //  ...but only for CheckBox
        
        sb.append(overrideAnnotationD);
        sb.append(indentTwoV);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHeadBool);
        Iterator<CheckBox> checkBoxIterator = new FilteredIterator<CheckBox>(controls, CheckBox.class);
        while (checkBoxIterator.hasNext()) {
            CheckBox control = checkBoxIterator.next();
            // A case is added when the control has action code or when
            // ModelCodegenUtils.getShapeClassName yields true for it. The type string passed to
            // appendControlBinding matches the value parameter of the method being built.
            if (control.getActionCode() != null || ModelCodegenUtils.getShapeClassName((Object) control)) 
            {
                context.startItem();
                sb.append(caseLabelStartD);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
                sb.append(colonB);
                qp.appendControlBinding(control, "boolean");
                sb.append(breakLineIndentC);
            }
        }
        sb.append(executeShapeControlTailBool);

        context.finish();
        // Iterate through declared controls and output switch cases for onAction events
        //  ...but only for RadioButtons
        
        sb.append(overrideAnnotationE);
        sb.append(indentTwoW);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHeadInt);
        Iterator<RadioButtons> radioIterator = new FilteredIterator<RadioButtons>(controls, RadioButtons.class);
        while (radioIterator.hasNext()) {
            RadioButtons control = radioIterator.next();
            if (control.getActionCode() != null || ModelCodegenUtils.getShapeClassName((Object) control)) {
                context.startItem();
                sb.append(caseLabelStartE);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
                sb.append(colonC);
                qp.appendControlBinding(control, "int");
                sb.append(breakLineIndentD);
            }
        }
        sb.append(executeShapeControlTailInt);


        context.finish();
        // Iterate through declared controls and output switch cases for onAction events
        //  ...but only for Slider
        
        sb.append(overrideAnnotationF);
        sb.append(indentTwoX);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHeadDouble);
        Iterator<Slider> sliderIterator = new FilteredIterator<Slider>(controls, Slider.class);
        while (sliderIterator.hasNext()) {
            Slider control = sliderIterator.next();
            if (control.getActionCode() != null || ModelCodegenUtils.getShapeClassName((Object) control)) {
                context.startItem();
                sb.append(caseLabelStartF);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
                sb.append(colonD);
                qp.appendControlBinding(control, "double");
                sb.append(breakLineIndentE);
            }
        }
        sb.append(executeShapeControlTailDouble);

        context.finish();
        // Iterate through declared string controls and output switch cases for onAction events
        //  ...but only for EditBox, ComboBox, FileChooser
        
        sb.append(lineBeforeOverride);
        sb.append(overrideAnnotationG);
        sb.append(indentTwoY);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHeadString);
        for (Control control : controls) {
            // EditBox, ComboBox and FileChooser all report through the String overload, so a
            // single loop over all controls selects them by type.
            if (((Object) control instanceof EditBox || (Object) control instanceof ComboBox || (Object) control instanceof FileChooser) &&
                    (control.getActionCode() != null || ModelCodegenUtils.getShapeClassName((Object) control))) {
                context.startItem();
                sb.append(caseLabelStartG);
                sb.append(ModelCodegenUtils.getShapeVariableName(control));
                sb.append(colonE);
                qp.appendControlBinding(control, "String");
                sb.append(breakLineIndentF);
            }
        }
        sb.append(executeShapeControlTailString);

        context.finish();
        // Iterate through declared controls and output switch cases for onAction events
        //  ...but only for ListBox
        
        sb.append(spaceNewline);
        sb.append(overrideAnnotationH);
        sb.append(indentTwoZ);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(executeShapeControlHeadStringArr);
        Iterator<ListBox> listBoxIterator = new FilteredIterator<ListBox>(controls, ListBox.class);
        while (listBoxIterator.hasNext()) {
            ListBox control = listBoxIterator.next();
            if (control.getActionCode() != null || ModelCodegenUtils.getShapeClassName((Object) control)) {
                context.startItem();
                sb.append(caseLabelStartH);
                sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
                sb.append(colonF);
                // List boxes pass the same String type name as the single-value overload, but
                // their method also receives the String[] values parameter.
                qp.appendControlBinding(control, "String");
                sb.append(breakLineIndentG);
            }
        }
        sb.append(executeShapeControlTailStringArr);

        context.finish();
        // Iterate through declared charts and output switch cases for selection change events
        
        sb.append(spaceOverrideAnnotation);
        sb.append(indentTwoAA);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(onSelectionChangedHead);
        // Charts without selection code are skipped. Each remaining chart gets a braced case that
        // binds self to the chart, or to chart.get( index ) when replicated, before the user code
        // runs.
        for (AbstractChart chart : charts) {

            String code = chart.getOnSelectionChangeCode();
            if (code == null) {
                continue;
            }

            context.startItem();

            sb.append(caseLabelStartI);
            sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) chart));
            sb.append(caseOpenBrace);

            sb.append(indentEightSpaces);
            sb.append(ModelCodegenUtils.getShapeClassName(chart));
            sb.append(selfAssignStartB);
            sb.append(chart.getName());
            if (ModelUtilities.isReplicated(chart)) {
                sb.append(getIndexCallC);
            }
            sb.append(semicolonNewlineIndent);
            
            context.setItem(chart, "On Selection Change Code");
            sb.append(lineBeforeOnSelection);
            sb.append(code);
            sb.append(spaceBeforeOnSelection);
            
            context.endItem();
            // The closing fragment ends the user code with a semicolon on its own line and closes
            // the case block before the break.
            sb.append(caseBreakEnd);
        }
        sb.append(onSelectionChangedTail);


        context.finish();
        sb.append(spaceBeforeDefault);
        // Iterate through declared controls and output switch cases for getDefaultValue
        //  ...but only for CheckBox
        

        sb.append(overrideAnnotationI);
        sb.append(indentTwoAB);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(getDefaultBoolHead);
        // For check boxes, a linked variable expression takes priority over default value code,
        // and the context label records which one was used. When neither exists the control gets
        // no case, and the default asks the superclass.
        for (com.miremex.objectmodel.elements.graphical.controls.Control  control : controls) {
            if (control instanceof CheckBox) {
                String linkedVarExpression = getLinkName((IVariableLinkable) control);
                String evaluationContext = "Default Value Code";
                if (linkedVarExpression == null) {
                    evaluationContext = "Default Value Code";
                } else {
                    evaluationContext = "Link";
                }
                String code;
                if (linkedVarExpression != null) {
                    code = linkedVarExpression;
                } else {
                    code = ((com.miremex.objectmodel.elements.graphical.controls.CheckBox)control).getDefaultValueCode();
                }
                if (code == null) {
                    continue;
                }
                context.startItem();
                sb.append(caseLabelStartJ);
                sb.append(ModelCodegenUtils.getShapeVariableName(control));
                sb.append(returnLiteralPrefix);
                context.setItem(control, evaluationContext);
                sb.append(lineBeforeDefaultValue);
                sb.append(code);
                sb.append(spaceBeforeDefaultValue);
                context.endItem();
                sb.append(semicolonDefault);
            }
        }
        sb.append(getDefaultBoolTail);

        context.finish();
        // Iterate through declared controls and output switch cases for getDefaultValue
        //  ...but only for RadioButtons
        
        sb.append(overrideAnnotationJ);
        sb.append(indentTwoAC);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(getDefaultIntHead);
        // Radio buttons follow the same link-before-default rule, selected here through a
        // type-filtered iterator.
        Iterator<RadioButtons> radioDefaultIterator = new FilteredIterator<RadioButtons>(controls, RadioButtons.class);
        while (radioDefaultIterator.hasNext()) {
            RadioButtons control = radioDefaultIterator.next();
            String linkedVarExpression = getLinkName((IVariableLinkable) control);
            String evaluationContext = "Default Value Code";
            if (linkedVarExpression == null) {
                evaluationContext = "Default Value Code";
            } else {
                evaluationContext = "Link";
            }
            String code;
            if (linkedVarExpression != null) {
                code = linkedVarExpression;
            } else {
                code = control.getDefaultValueCode();
            }
            if (code == null) {
                continue;
            }
            context.startItem();
            sb.append(caseLabelStartK);
            sb.append(ModelCodegenUtils.getShapeVariableName((AbstractGraphicalElement) control));
            sb.append(returnLiteralPrefixB);
            context.setItem(control, evaluationContext);
            sb.append(lineBeforeDefaultInt);
            sb.append(code);
            sb.append(spaceBeforeDefaultInt);
            context.endItem();

            sb.append(semicolonDefaultInt);
        }
        sb.append(getDefaultIntTail);

        context.finish();
        // Iterate through declared controls and output switch cases for getDefaultValue
        //  ...but only for Slider
        
        sb.append(overrideAnnotationK);
        sb.append(indentTwoAD);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(getDefaultDoubleHead);
        // Sliders follow the same link-before-default rule and feed the double overload.
        for (com.miremex.objectmodel.elements.graphical.controls.Control  control : controls) {
            if (control instanceof Slider) {
                String linkedVarExpression = getLinkName((IVariableLinkable) control);
                String evaluationContext = "Default Value Code";
                if (linkedVarExpression == null) {
                    evaluationContext = "Default Value Code";
                } else {
                    evaluationContext = "Link";
                }
                String code;
                if (linkedVarExpression != null) {
                    code = linkedVarExpression;
                } else {
                    code = ((com.miremex.objectmodel.elements.graphical.controls.Slider)control).getDefaultValueCode();
                }
                if (code == null) {
                    continue;
                }
                context.startItem();
                sb.append(caseLabelStartL);
                sb.append(ModelCodegenUtils.getShapeVariableName(control));
                sb.append(returnLiteralPrefixC);
                context.setItem(control, evaluationContext);
                sb.append(lineBeforeDefaultDouble);
                sb.append(code);
                sb.append(spaceBeforeDefaultDouble);
                context.endItem();

                sb.append(semicolonDefaultDouble);
            }
        }
        sb.append(getDefaultDoubleTail);

        context.finish();
        // Iterate through declared controls and output switch cases for getDefaultValue
        //  ...but only for EditBox, ComboBox and ListBox
        
        sb.append(overrideAnnotationL);
        sb.append(indentTwoAE);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(getDefaultStringHead);
        for (com.miremex.objectmodel.elements.graphical.controls.Control  control : controls) {
            
            if ((Object) control instanceof EditBox || (Object) control instanceof ComboBox || control instanceof ListBox) {
                String linkedVarExpression = getLinkName((IVariableLinkable) control);
                String evaluationContext = "Default Value Code";
                String code;
                boolean wrapCode = false;
                
                if (linkedVarExpression == null) {
                    evaluationContext = "Default Value Code";
                } else {
                    evaluationContext = "Link";
                }
                if (linkedVarExpression != null) {
                    code = linkedVarExpression;
                } else {
                    code = ((IDefaultValueCode) control).getDefaultValueCode();
                }
                // Wrapping applies only when the value comes from a link, the control's generation
                // mode is nonzero, and the linked variable's type is neither String nor
                // java.lang.String. Example: a link to an int variable count produces return
                // String.valueOf( count ); spread over several lines.
                if (linkedVarExpression != null && control.getGenerationMode() != 0) {
                    final String linkType = ModelCodegenUtils.getLinkedVariableType((IVariableLinkable) control);
                    wrapCode = !"String".equals(linkType) && !"java.lang.String".equals(linkType);
                }
                if (code == null) {
                    continue;
                }
                context.startItem();
                sb.append(caseLabelStartM);
                sb.append(ModelCodegenUtils.getShapeVariableName(control));
                sb.append(": return ");
                if (wrapCode) {
                    sb.append(stringValueOfCall);
                }
                context.setItem(control, evaluationContext);
                sb.append(lineBeforeDefaultString);
                sb.append(code);
                sb.append(spaceBeforeDefaultString);
                context.endItem();

                if (wrapCode) {
                    sb.append(closeStringValueOf);
                } else {
                    sb.append(semicolonDefaultString);
                }
            }
        }
        sb.append(getDefaultStringTail);

        context.finish();
        // Each data item of every ordinary chart gets a value method named after the chart and the
        // item's position in its list.
        Iterator<AbstractOrdinaryChart> chartIterator = new FilteredIterator<AbstractOrdinaryChart>(charts, AbstractOrdinaryChart.class);
        while (chartIterator.hasNext()) {
            AbstractOrdinaryChart chart = chartIterator.next();
            List<DataItem> dataItems = chart.getDataItems();
            for (int i = 0; i < dataItems.size(); i++) {
                DataItem dataItem = dataItems.get(i);
                sb.append(javadocBlockStart);
                sb.append(CodegenMessages.generatedCodeJavadoc);
                sb.append(javadocBlockEnd);
                sb.append(indentTwoAF);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(privateDoubleFieldDecl);
                sb.append(chart.getName());
                sb.append(dataItemSuffix);
                sb.append(i);
                sb.append(valueMethodSuffix);
                // Example: a replicated chart sales with two items gets _sales_DataItem0Value(
                // final int index ) and _sales_DataItem1Value( final int index ), so the
                // expressions can use index.
                if (ModelUtilities.isReplicated(chart)) {
                    sb.append(replicatedIndexParam);
                }
                sb.append(valueMethodBodyStart);
                context.setItem(dataItem, "Item Expression");
                sb.append(lineBeforeReturnExpr);
                sb.append(dataItem.getExpression());
                sb.append(spaceBeforeExpr);
                context.endItem();
                sb.append(valueMethodEnd);
            }
        }

        // Service-with-line elements get a line-level queue-choice method only for the MANUAL and
        // PRIORITY_QUEUE policies. Both tests read the same policy, so at most one method is
        // written per line.
        Iterator<ServiceWithLine> serviceIterator = new FilteredIterator<ServiceWithLine>(shapeOrControlOrChartToMarkupGroupMap, ServiceWithLine.class);
        while (serviceIterator.hasNext()) {
            ServiceWithLine swl = serviceIterator.next();
            if (swl.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.MANUAL) {
                sb.append(javadocBlockStartB);
                sb.append(CodegenMessages.generatedCodeJavadoc);
                sb.append(javadocBlockEndB);
                sb.append(indentTwoAG);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(queuePathFieldDecl);
                sb.append(swl.getName());
                sb.append(customSelectQueueSuffix);
                // The parameter type is the service type's engine service unit class name, so each
                // service type yields a signature that matches it.
                sb.append(swl.getServiceType().getEngineServiceUnitClassName());
                sb.append(customSelectQueueParamEnd);
                context.setItem(swl, "Manual Queue Choice");
                sb.append(lineBeforeCustomSelect);
                sb.append(swl.getManualQueueChoice());
                sb.append(spaceBeforeCustomSelect);
                context.endItem();
                sb.append(customSelectQueueEnd);
            }
            if (swl.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.PRIORITY_QUEUE) {
                sb.append(javadocBlockStartC);
                sb.append(CodegenMessages.generatedCodeJavadoc);
                sb.append(javadocBlockEndC);
                sb.append(indentTwoAH);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(intPriorityFieldDecl);
                sb.append(swl.getName());
                sb.append(queuePriorityHead);
                context.setItem(swl, "Queue Priority Choice");
                sb.append(lineBeforeQueuePriority);
                sb.append(swl.getQueuePriorityChoice());
                sb.append(spaceBeforeQueuePriority);
                context.endItem();
                sb.append(queuePriorityEnd);
            }

            // Unit-level methods are written only for units that override the line's policy,
            // following the same MANUAL or PRIORITY_QUEUE rule. Other units produce nothing here.
            for (AbstractServiceUnit su : (List<AbstractServiceUnit>) (List) swl.getServices()) {
                if (su.isOverrideQueueChoicePolicy()) {
                    if (su.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.MANUAL) {
                        sb.append(javadocBlockStartD);
                        sb.append(CodegenMessages.generatedCodeJavadoc);
                        sb.append(javadocBlockEndD);
                        sb.append(indentTwoAI);
                        sb.append("@MireMexInternalCodegenAPI");
                        sb.append(queueUnitFieldDecl);
                        sb.append(su.getName());
                        sb.append(customSelectQueueHead2);
                        context.setItem(su, "Manual Queue Choice");
                        sb.append(lineBeforeQueueSelect);
                        sb.append(su.getManualQueueChoice());
                        sb.append(spaceBeforeQueueSelect);
                        context.endItem();
                        sb.append(customSelectQueueEnd2);
                    }
                    if (su.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.PRIORITY_QUEUE) {
                        sb.append(javadocBlockStartE);
                        sb.append(CodegenMessages.generatedCodeJavadoc);
                        sb.append(javadocBlockEndE);
                        sb.append(indentTwoAJ);
                        sb.append("@MireMexInternalCodegenAPI");
                        sb.append(queuePriorityFieldDecl2);
                        sb.append(su.getName());
                        sb.append(queuePriorityHead2);
                        context.setItem(su, "Queue Priority Choice");
                        sb.append(lineBeforeQueuePriority2);
                        sb.append(su.getQueuePriorityChoice());
                        sb.append(spaceBeforeQueuePriority2);
                        context.endItem();
                        sb.append(queuePriorityEnd2);
                    }
                }
            }
        }

        // Every escalator group gets a speed method. A walking-percentage method is added for a
        // direction only when pedestrians going that way walk on the left or the right side.
        Iterator<EscalatorGroup> escalatorIterator = new FilteredIterator<EscalatorGroup>(shapeOrControlOrChartToMarkupGroupMap, EscalatorGroup.class);
        while (escalatorIterator.hasNext()) {
            EscalatorGroup eg = escalatorIterator.next();
            sb.append(javadocBlockStartF);
            sb.append(CodegenMessages.generatedCodeJavadoc);
            sb.append(javadocBlockEndF);
            sb.append(indentTwoAK);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(speedFieldDecl);
            sb.append(eg.getName());
            sb.append(speedHead);
            context.setItem(eg, "Speed");
            sb.append(lineBeforeSpeed);
            // The speed text comes from the code of the speed property, whereas the other
            // escalator expressions are appended as returned.
            sb.append(eg.getSpeed().getCode());
            sb.append(spaceBeforeSpeed);
            context.endItem();
            sb.append(speedEnd);

            if (eg.getPedestrianBehaviorUp() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE ||
                eg.getPedestrianBehaviorUp() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE
            ) {
                sb.append(javadocBlockStartG);
                sb.append(CodegenMessages.generatedCodeJavadoc);
                sb.append(javadocBlockEndG);
                sb.append(indentTwoAL);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(walkUpFieldDecl);
                sb.append(eg.getName());
                sb.append(walkUpHead);
                context.setItem(eg, "Escalator Pedestrian Walking Percentage Up Code");
                sb.append(lineBeforeWalkUp);
                sb.append(eg.getWalkingPercentageUpCode());
                sb.append(spaceBeforeWalkUp);
                context.endItem();
                sb.append(walkUpEnd);
            }
            
            if (eg.getPedestrianBehaviorDown() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE ||
                eg.getPedestrianBehaviorDown() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE
            ) {
                sb.append(javadocBlockStartH);
                sb.append(CodegenMessages.generatedCodeJavadoc);
                sb.append(javadocBlockEndH);
                sb.append(indentTwoAM);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(walkDownFieldDecl);
                sb.append(eg.getName());
                sb.append(walkDownHead);
                context.setItem(eg, "Escalator Pedestrian Walking Percentage Down Code");
                sb.append(lineBeforeWalkDown);
                sb.append(eg.getWalkingPercentageDownCode());
                sb.append(spaceBeforeWalkDown);
                context.endItem();
                sb.append(walkDownEnd);
            }
        }

        Iterator<DensityMap> densityMapIterator = new FilteredIterator<DensityMap>(shapeOrControlOrChartToMarkupGroupMap, DensityMap.class);
        while (densityMapIterator.hasNext()) {
            DensityMap dm = densityMapIterator.next();
            // A density map gets a color method only when it uses the CUSTOM scheme and has a
            // non-null color expression.
            if (dm.getColorScheme() == DencityMapColorSchemeEnum.CUSTOM) {
                if (dm.getCustomColor() != null) {
                    sb.append(javadocBlockStartI);
                    sb.append(CodegenMessages.generatedCodeJavadoc);
                    sb.append(javadocBlockEndI);
                    sb.append(indentTwoAN);
                    sb.append("@MireMexInternalCodegenAPI");
                    sb.append(colorFieldDecl2);
                    sb.append(dm.getName());
                    sb.append(customColorHead);
                    // The map's name appears twice: once in the method name and once as the value
                    // bound to self.
                    sb.append(dm.getName());
                    sb.append(customColorReturn);
                    context.setItem(dm, "Custom color");
                    sb.append(lineBeforeCustomColor);
                    sb.append(dm.getCustomColor());
                    sb.append(spaceBeforeCustomColor);
                    context.endItem();
                    sb.append(customColorEnd);
                }
            }
        }
        
        // ----- REPLICATION STUB -----

        context.mark();
        if (container.getGenerationMode() == 0) {
            sb.append(lineCommentStart);
            sb.append(CodegenMessages.replicationStubComment);
            sb.append(indentTwoAO);
            sb.append("@MireMexInternalCodegenAPI");
            sb.append(stubForReplicationHead);
            
            // Embedded objects and ID elements are combined and then filtered to replicatable
            // ones. Excluded ones are skipped, and only non-replicated ones add a block.
            Iterator<IReplicatable> iterator =
                new FilteredIterator<IReplicatable>(
                    new JointCollection(new Collection[]{embeddedObjects, idObjects}),
                    IReplicatable.class
                );

            while (iterator.hasNext()) {
                IReplicatable replicatable = iterator.next();
                if (ModelCodegenUtils.isExcludedFromBuild(replicatable))
                    continue;
                if (!ModelUtilities.isReplicated(replicatable)) {
                    context.startItem();
                    sb.append(replicationResultStart);
                    context.setItem((AbstractModelElement) replicatable, "ReplicationCode");
                    sb.append(lineBeforeReplicationCode);
                    sb.append(ModelCodegenUtils.getCodeValueText(replicatable.getReplicationCode()));
                    sb.append(spaceBeforeReplicationCode);
                    context.endItem();
                    sb.append(replicationEnd);
                }
            }
            // This fragment closes the stub method; each inner block was already closed by
            // replicationEnd.
            sb.append(closeClassBraceStub);
        }

        context.finish();

        return sb.toString();
    }

}
