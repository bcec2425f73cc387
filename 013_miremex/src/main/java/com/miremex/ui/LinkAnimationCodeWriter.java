/*
 * Builds, as Java source text, the members an agent type needs for its links to other agents. For
 * each link it writes a static animation-settings field, the link field itself, optional onReceive
 * handlers and, at the end, a drawLinksToAgents override. All output goes into one StringBuffer. A
 * CodePlaceWriter writes into that same buffer, records where user-written code lands, and can
 * drop an optional block again when nothing in it was marked used. The local AnimationCodeEmitter
 * holds the append helpers. The template strings read the line separator chosen by create while
 * the instance is built.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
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
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.LineZOrderEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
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
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Generates code for agent links and their animation.
 */
public class LinkAnimationCodeWriter extends CodeGeneratorBase
{

  /**
   * Sets the static separator only while the constructor runs, because the instance field
   * initializers read s_lineSeparator during construction. Synchronizing on the class keeps a
   * concurrent create call from swapping the value between the assignment and the new. The static
   * is then cleared, so a later instance built without create, or a call passing null, falls back
   * to the system line separator.
   */
  public static synchronized LinkAnimationCodeWriter create(String separator)
  {
    s_lineSeparator = separator;
    LinkAnimationCodeWriter result = new LinkAnimationCodeWriter();
    s_lineSeparator = null;
    return result;
  }

  /**
   * Gives the base class the separator chosen for this instance, so any base-class code that asks
   * for it uses the same line endings as the template strings below.
   */
  @Override
  protected String getLineSeparator()
  {
    return lineSeparator;
  }

  /**
   * Appended where an optional piece such as "shape." or "!" is left out, which lets each append
   * call stay unconditional.
   */
  protected final String emptyString = "";

  /**
   * Must stay declared above every field that concatenates it. Instance initializers run in source
   * order, so a field placed above this one would see null. The system property is consulted only
   * when create supplied no separator.
   */
  public final String lineSeparator = s_lineSeparator == null ? System.getProperties().getProperty("line.separator") : s_lineSeparator;
  /**
   * Alias used when a line break is emitted on its own, mostly right before and after inserted
   * user code, so that code always sits on lines of its own.
   */
  protected final String lineBreak = lineSeparator;

  /**
   * Javadoc fragments, plus serialVersionPrefix and longSuffix, which form a complete constant
   * declaration once a number is placed between them.
   */
  protected final String javadocOpen = "/**";
  protected final String javadocLine = " * ";
  protected final String javadocClose = " */ ";

  protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
  protected final String longSuffix = "L;";

  /**
   * genericOpen, commaSpace and genericClose build type arguments such as "<Truck, Depot>" in the
   * link declaration. commaSpace also separates list items and call arguments throughout the file.
   */
  protected final String genericOpen = "<";
  protected final String commaSpace = ", ";
  protected final String space = " ";
  protected final String genericClose = ">";

  /**
   * Starts a new generated statement indented four spaces. Every setter call, visibility
   * declaration and onReceive statement begins with it, so no separate newline is written before
   * them.
   */
  protected final String indent1 = lineSeparator + "    ";
  /**
   * Prepended to setter and getter calls when isShape is true, so the generated call targets a
   * variable named shape rather than the enclosing object.
   */
  protected final String shapePrefix = "shape.";
  protected final String setPrefix = "set";
  protected final String openParen = "(";
  /**
   * The closing parenthesis goes on its own line because inserted user code may end with a //
   * comment, which would otherwise swallow the ");".
   */
  protected final String closeCallLine = lineSeparator + ");";

  /**
   * Opens braces that scope the _min and _max locals of appendRangeSetters, so two range controls
   * in one generated method do not redeclare them. setRangeEnd closes these braces.
   */
  protected final String openBlock = lineSeparator + "    {";

  protected final String indent2 = lineSeparator + "      ";
  /**
   * Begins "double _min = ". It is completed either by the user's Minimum Value code or by a call
   * to the control's current getMin().
   */
  protected final String minDeclStart = lineSeparator + "      double _min = ";
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";

  protected final String maxDeclStart = lineSeparator + "      double _max = ";
  protected final String getMaxCall = "getMax();";
  /**
   * Sets both bounds in one call and closes the block opened by openBlock. Both locals are
   * computed first, so a bound given no code keeps the control's current value.
   */
  protected final String setRangeEnd = "setRange( _min, _max );" + lineSeparator + "    }";

  /**
   * Starts the local that holds the evaluated Visible Code. setVisibleStart then applies it and
   * opens the guarding if, which elseBlockEnd closes at the end of appendPresentationCode.
   */
  protected final String visibleDeclStart = lineSeparator + "    boolean _visible = ";
  protected final String underscore = "_";
  /**
   * For a replicated embedded presentation, visibility comes from a generated method named
   * _<name>_Visible() instead of inline code.
   */
  protected final String visibleSuffix = "_Visible();";
  protected final String semicolonLine = lineSeparator + ";";

  /**
   * Opens an if block that holds every property setter of the element, so the setters of a hidden
   * element do not run. The matching close is elseBlockEnd.
   */
  protected final String setVisibleStart = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
  /**
   * forLoopStart and forLoopBody build a loop over getNPoints() with the index indexPt, which the
   * user's per-point dX, dY or dZ code can read.
   */
  protected final String forLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String forLoopBody = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String setPointDxStart = "setPointDx( indexPt, ";
  /**
   * pointDxEnd and pointEnd both close the setPoint call and then the loop. They differ only in
   * the indent before the closing brace.
   */
  protected final String pointDxEnd = lineSeparator + ");" + lineSeparator + "     }";
  protected final String setPointDyStart = "setPointDy( indexPt, ";
  protected final String pointEnd = lineSeparator + ");" + lineSeparator + "    }";
  protected final String setPointDzStart = "setPointDz( indexPt, ";
  /**
   * Opens a block declaring value and percent from the progress bar, so Progress String Code can
   * use both. blockEnd closes it after the setter.
   */
  protected final String percentBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
  protected final String valuePercentDecl = "getValue();" + lineSeparator + "      int percent = ";
  protected final String getPercentCall = "getPercent();";
  protected final String blockEnd = lineSeparator + "    }";
  protected final String elseBlockEnd = lineSeparator + " \t}";

  protected final String assignOp = " = ";
  /**
   * Wraps an arrayed parameter value as "new HyperArray( new double[] <value>, <dimensions> )".
   * The dimension names and hyperArrayEnd are appended after the value.
   */
  protected final String hyperArrayStart = "new HyperArray( new double[] ";
  protected final String hyperArrayEnd = " )";
  /**
   * convertToStart and statementEnd wrap a unit conversion: "name = <source unit>.convertTo( name,
   * <target unit> );".
   */
  protected final String convertToStart = ".convertTo( ";
  protected final String statementEnd = " );";

  protected final String returnKeyword = "return ";
  protected final String doubleKeyword = "double ";
  /**
   * Used as the whole initializer when a property has no code, so the generated variable is
   * declared as null.
   */
  protected final String nullStatement = "null;";
  /**
   * lambdaArrow through closeLambda are the pieces of a generated lambda. For a unit value, the
   * body declares _value, evaluates the code into it, converts it to the standard unit when
   * needed, and returns it.
   */
  protected final String lambdaArrow = " -> ";
  protected final String openBrace = "{";
  protected final String doubleValueDecl = "double _value = ";
  protected final String valueAssign = "_value = ";
  protected final String convertValueStart = ".convertTo( _value, ";
  protected final String returnValue = "return _value;";
  protected final String closeLambda = "};";

  /**
   * Fallback type written in build mode when the model gives a parameter or message no generated
   * type, so the declaration still has a type.
   */
  protected final String objectType = "Object";

  /**
   * Indents with tabs rather than spaces. It precedes the ".set( " call on an indexed variable in
   * appendControlLink.
   */
  protected final String indent3 =lineSeparator + "\t\t\t";
  protected final String setCallStart = ".set( ";

  /**
   * Eight-space indent used before plain assignments and before set_ calls on a control's linked
   * variable.
   */
  protected final String indent4 = lineSeparator + "        ";
  /**
   * A non-array parameter is changed through a generated set_<name>( ) call rather than by direct
   * assignment.
   */
  protected final String setterPrefix = "set_";
  protected final String openParenSpace = "( ";
  /**
   * Expressions that convert the control's value variable to the linked variable's type. A string
   * is parsed to double or int, any value is turned into a String, or a double is truncated to
   * int.
   */
  protected final String parseDoubleExpr = "Double.parseDouble(value)";
  protected final String parseIntExpr = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String stringValueExpr = "String.valueOf(value)";
  protected final String intCastExpr = "(int) value";
  /**
   * commentOpen and commentClose wrap the linked-parameter note that appendControlLink attaches to
   * an assignment.
   */
  protected final String commentOpen = " /* ";
  protected final String commentClose = " */";
  protected final String spaceBrace = " {";
  protected final String indent5 = lineSeparator + "          ";
  /**
   * Declares a local named self that refers to the control before the Control Action Code runs.
   * For a replicated control, ".get( index )" is appended to it.
   */
  protected final String selfAccess = " self = this.";
  protected final String replicatedIndex = ".get( index )";
  /**
   * Closes the block that spaceBrace opened after the assignment. It sits on a new line so that a
   * trailing comment in the action code cannot hide it.
   */
  protected final String closeStatementBrace = lineSeparator + ";}";

  protected final String indent1Short = lineSeparator + "  ";

  /**
   * Begins a "protected static final Color" constant named _<element>_<property>.
   * appendIntegerField completes it.
   */
  protected final String colorFieldStart = lineSeparator + "  protected static final Color _";

  protected final String overrideAnnotation = lineSeparator + "  @Override";
  protected final String publicVoidStart = lineSeparator + "  public void ";
  /**
   * _msg_xjal and _sender_xjal are fixed parameter names. The generated body re-exposes them to
   * user code as typed msg and sender locals.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
  protected final String msgAssign = " msg = ";
  protected final String castClose = ") ";
  protected final String msgRef = "_msg_xjal;";
  protected final String senderAssign = " sender = ";
  protected final String senderRef = "_sender_xjal;" + lineSeparator + "    ";
  /**
   * Forwards the raw message to a statechart entry point.
   */
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String methodEnd = lineSeparator + "  }" + lineSeparator;

  /**
   * Declares the static settings field. In the lazy form, the same prefix is reused to declare an
   * accessor method with the same name as the field.
   */
  protected final String animSettingsDecl = lineSeparator + "  public static LinkToAgentAnimationSettings ";
  /**
   * lazyInitStart, nullCheckStart and nullCheckClose build "() { if (own == null) { if (peer ==
   * null) {". The generated accessor first checks its own field and then the peer type's settings.
   */
  protected final String lazyInitStart = "() {" + lineSeparator + "    if (";
  protected final String nullCheckStart = " == null) {" + lineSeparator + "      if (";
  protected final String nullCheckClose = " == null) {";
  protected final String animSettingsNew = " = new LinkToAgentAnimationSettingsImpl( ";
  protected final String closeBlockIndent = lineSeparator + "      }";
  /**
   * Closes the inner if, copies the peer's settings into this field, closes the outer if and
   * returns the field. Both link directions therefore share one settings object.
   */
  protected final String endIfReturn = ";" + lineSeparator + "    } // endif (bidirectional)" + lineSeparator + "    return ";
  protected final String methodClose = ";" + lineSeparator + "  }";

  protected final String publicStart = lineSeparator + lineSeparator + "  public ";
  protected final String genericSpace = "> ";
  protected final String newAssign = " = new ";
  /**
   * The generated link constructor receives the owning agent (this) followed by the settings.
   */
  protected final String thisArgOpen = ">(this, ";
  protected final String closeParenStr = ")";

  /**
   * Ends the link field and adds an override that returns it from getLinkToAgentStandard_xjal.
   * This is written only for the agent's own standard link.
   */
  protected final String getStandardLinks = ";" + lineSeparator + "  @Override" + lineSeparator
      + "  public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {"
      + lineSeparator + "    return ";

  /**
   * The peer method receives an agent of the target type and returns that agent's link of the
   * opposite direction, so each side can reach its counterpart.
   */
  protected final String bidirectionalPeerDecl = lineSeparator + "    public AbstractLinkToAgent<";
  protected final String peerMethodSig = "> getBidirectionalPeer_xjal(";
  protected final String peerReturn = " _agent_xjal) {" + lineSeparator + "      return _agent_xjal.";
  protected final String peerClose = ";" + lineSeparator + "    }";

  /**
   * Written only when the link handles receive in connections. The generated method always returns
   * true.
   */
  protected final String deliverToAgentMethod = lineSeparator + "    public boolean isDeliverToAgent_xjal() {"
      + lineSeparator + "      return true;" + lineSeparator + "    }";

  /*
   * onReceive of the anonymous link class body, delegating to a named method
   */
  protected final String onReceiveMethodDecl = lineSeparator + "    public void onReceive( Object msg, Agent sender ) {";
  /**
   * Forwards to a named method with the message and sender, then closes both that method and the
   * anonymous class body opened after the link's constructor call.
   */
  protected final String onReceiveClose = "( msg, sender );" + lineSeparator + "    }" + lineSeparator + "  };";
  /**
   * Closes the anonymous class body when there is no onReceive to forward.
   */
  protected final String anonClose = lineSeparator + "  };";
  /**
   * The generated method calls super first and is then followed by one guarded drawLink call for
   * each drawable link.
   */
  protected final String drawLinksDecl = lineSeparator + "  public void drawLinksToAgents(boolean _underAgents_xjal, LinkToAgentAnimator _animator_xjal) {"
      + lineSeparator + "    super.drawLinksToAgents(_underAgents_xjal, _animator_xjal);";
  protected final String ifUnderAgents = lineSeparator + "    if ( ";
  /**
   * _underAgents_xjal selects the drawing pass. A link is drawn when the flag is true, unless it
   * is marked ABOVE_AGENTS; such links get a leading "!" and are drawn when the flag is false.
   */
  protected final String drawLinkCall = "_underAgents_xjal ) {" + lineSeparator + "      _animator_xjal.drawLink( this, ";
  protected final String drawLinkEnd = " );" + lineSeparator + "    }";

  /*
   * Line separator passed to create(), read by the field initializers
   */
  protected static String s_lineSeparator;

  /**
   * Generates the link fields, their animation settings, the onReceive handlers and the drawLinksToAgents method for the
   * given agent type.
   */
  public String generateLinkAnimations(final OMActiveObjectClass context, Collection<OMAgentLink> allLinks, List<ICodePlace> mappingPlaces,
      IModelGenerationContext genContext)
  {
    // Single output shared by the local helper classes and by sourceMapper, which writes into it
    // as well. Its content is what this method returns.
    StringBuffer buffer = new StringBuffer();
    OMModel model = context.getModel();
    ModelCodegenUtils.getContainerNameOrHyperArrays((OMAbstractModelElement) context);
    // The agent's standard link, if it has one. Each link is compared to it by identity to choose
    // LinkToAgentStandardImpl and the getLinkToAgentStandard_xjal override for that link only.
    OMAgentLink ownLink = ModelCodegenUtils.getOwnAgentLink(context);

    // Remembers a position in the output and can discard what was appended after it
    class OutputMark
    {
      /**
       * Buffer offset from which commit may discard text. reset sets it to the current length. It
       * must run before the first commit, because a start of 0 would discard everything written so
       * far.
       */
      int start = 0;
      boolean used = false;

      void reset()
      {
        start = buffer.length();
        used = false;
      }

      void markUsed()
      {
        used = true;
      }

      /**
       * Keeps the appended text if markUsed was called and deletes it otherwise, then re-arms at
       * the new end of the buffer. Example: with start 120, an unused mark and a buffer of length
       * 180, characters 120 to 179 are removed and the length returns to 120.
       */
      boolean commit()
      {
        // Read before reset clears the flag, so the return value reports the block that just
        // ended.
        boolean wasUsed = this.used;
        if (!this.used)
        {
          buffer.delete(start, buffer.length());
        }
        reset();
        return wasUsed;
      }
    }
    new OutputMark();
    // Writes into the same buffer and records in mappingPlaces where each beginPlace and endPlace
    // pair put user code, labelled with the element and a property name. It also tracks optional
    // blocks through startBlock, markBlockUsed and endBlock.
    final CodePlaceWriter sourceMapper = new CodePlaceWriter(this, buffer, mappingPlaces, genContext, model);

    // Declared as a local class so its methods can use buffer, sourceMapper, mappingPlaces and
    // genContext from the enclosing call without passing them around.
    class AnimationCodeEmitter
    {

      /**
       * Template generator for embedded objects. It is created on the first appendEmbeddedObject
       * call and then reused.
       */
      CodeTemplates emitter = null;
      List<ICodePlace> pendingCalls = new ArrayList<ICodePlace>();

      public AnimationCodeEmitter()
      {
      }

      /**
       * Appends the typed parameter list of the elements not excluded from build, with generic types substituted.
       *
       * @param prefix
       *          whether a separator is put before the list
       * @param comma
       *          whether a separator is put after the list
       */
      public <T extends IAgentInstanceContext> void appendParameterList(List<? extends ITypedElement> context,
                                                                        boolean prefix, boolean comma,
                                                                        T mintermMapping, IGenericParamHolder<T> mintermDomain)
      {
        // Kept elements are counted first, so the separator logic can tell which kept element is
        // last. Elements excluded from the build are skipped in both passes.
        int count = 0;
        int total = 0;
        for (ITypedElement element : context)
        {
          if (!ModelCodegenUtils.isExcludedFromBuild(element)) total++;
        }
        // A leading ", " is written only when there is something to separate from: at least one
        // kept element, or a requested trailing comma. With prefix and comma both true but nothing
        // kept, the output is a single ", ".
        if (prefix) {
          if (total > 0 || comma) {
            buffer.append(commaSpace);
          }
        }
        for (ITypedElement element2 : context)
        {
          if (ModelCodegenUtils.isExcludedFromBuild(element2)) continue;
          // Each type is the element's generated type with generic parameters replaced according
          // to mintermMapping. The empty holder used by appendSimpleParameterList receives a null
          // mapping.
          String mintermType = mintermDomain.substituteGenericForType(ModelUtilities.getGeneratedType(element2), mintermMapping);
          buffer.append(mintermType);
          buffer.append(space);
          buffer.append(element2.getName());
          // A separator follows every kept element except the last, and the last one too when
          // comma is true. Example: kept "int a" and "double c" with comma false give "int a,
          // double c".
          if (++count < total || comma) buffer.append(commaSpace);
        }
      }

      /**
       * Appends the typed parameter list without generic substitution.
       */
      void appendSimpleParameterList(List<? extends ITypedElement> context, boolean prefix, boolean comma)
      {
        // The raw cast is needed because the shared empty holder is not typed for the generic
        // parameter.
        appendParameterList(context, prefix, comma, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
      }

      /**
       * Appends the names of the elements not excluded from build, separated by commas.
       */
      public void appendParameterNames(List<? extends ITypedElement> context, boolean prefix, boolean comma)
      {
        // Uses the same two-pass counting and separator rules as appendParameterList but writes
        // only names, as needed for the argument side of a call.
        int count = 0;
        int total = 0;
        for (ITypedElement element : context)
        {
          if (!ModelCodegenUtils.isExcludedFromBuild(element)) total++;
        }
        if (prefix) {
          if (total > 0 || comma) {
            buffer.append(commaSpace);
          }
        }
        for (ITypedElement element2 : context)
        {
          if (ModelCodegenUtils.isExcludedFromBuild(element2)) continue;
          buffer.append(element2.getName());
          if (++count < total || comma) buffer.append(commaSpace);
        }
      }

      /**
       * Follows the same separator rules as appendParameterNames, over any iterable of model
       * elements. The iterable is walked twice, so it must yield the same elements both times.
       */
      public void appendElementNames(Iterable<? extends OMAbstractModelElement> list, boolean prefix, boolean comma)
      {
        int count = 0;
        int total = 0;
        for (OMAbstractModelElement element : list)
        {
          if (!ModelCodegenUtils.isExcludedFromBuild(element)) total++;
        }
        if (prefix) {
          if (total > 0 || comma) {
            buffer.append(commaSpace);
          }
        }
        for (OMAbstractModelElement element2 : list)
        {
          if (ModelCodegenUtils.isExcludedFromBuild(element2)) continue;
          buffer.append(element2.getName());
          if (++count < total || comma) buffer.append(commaSpace);
        }
      }

      /**
       * Generate setter if the code string is nonempty.
       */
      void appendPropertySetter(OMAbstractModelElement context, String value, String setter, String label, boolean isShape)
      {
        // Writes nothing for empty code, which lets call sites list every property
        // unconditionally. Otherwise it emits, for example, "shape.setX(" then a newline, the
        // code, and a newline before ");". The code sits inside a mapping place with the given
        // label, and a null label emits the call with no mapping.
        if (hasCode(value))
        {
          // Any setter written inside an optional block keeps that block from being discarded at
          // endBlock.
          sourceMapper.markBlockUsed();
          buffer.append(indent1);
          if (isShape) buffer.append(shapePrefix);
          buffer.append(setPrefix);
          buffer.append(setter);
          buffer.append(openParen);
          if (label != null) sourceMapper.beginPlace(context, label);
          buffer.append(lineBreak);
          buffer.append(value);
          buffer.append(space);
          if (label != null) sourceMapper.endPlace();
          buffer.append(closeCallLine);
        }
      }

      /**
       * Generate range setters for numeric range controls. New value are set only if corresponding code is nonempty.
       *
       * @param context
       * @param isShape
       */
      <T extends OMAbstractModelElement & INumericRangeControl> void appendRangeSetters(T context, boolean isShape)
      {
        // Runs only when at least one bound has code. Example: min code "0" and no max code
        // produce "double _min = 0; double _max = getMax(); setRange( _min, _max );" inside their
        // own braces.
        if (hasCode(context.getMinValue()) || hasCode(context.getMaxValue()))
        {
          sourceMapper.markBlockUsed();
          buffer.append(openBlock);
          buffer.append(indent2);
          buffer.append("@MireMexInternalCodegenAPI");
          buffer.append(minDeclStart);
          if (hasCode(context.getMinValue()))
          {
            sourceMapper.beginPlace(context, "Minimum Value");
            buffer.append(lineBreak);
            buffer.append(context.getMinValue());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(semicolon);
          }
          else
          {
            // Falls back to the control's current minimum, read through "shape." when isShape is
            // set.
            buffer.append(isShape ? shapePrefix : emptyString);
            buffer.append(getMinCall);
          }
          buffer.append(indent2);
          buffer.append("@MireMexInternalCodegenAPI");
          buffer.append(maxDeclStart);
          if (hasCode(context.getMaxValue()))
          {
            sourceMapper.beginPlace(context, "Maximum Value");
            buffer.append(lineBreak);
            buffer.append(context.getMaxValue());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(semicolon);
          }
          else
          {
            buffer.append(isShape ? shapePrefix : emptyString);
            buffer.append(getMaxCall);
          }
          buffer.append(indent2);
          buffer.append(isShape ? shapePrefix : emptyString);
          buffer.append(setRangeEnd);
        }
      }

      /**
       * Generate setter if the code string is nonempty or if the default value is nonnull. In the second case the default value is used.
       */
      void appendOptionalSetter(OMAbstractModelElement context, String value, String defaultValue, String setter, String label,
          boolean isShape)
      {
        // Empty code is turned into null so that a single null check decides between user code and
        // the default.
        if (!hasCode(value)) value = null;
        // Example: an embedded presentation with empty Scale Code and default "1" gets "setScale(
        // 1 )" with no mapping. With code "2*k" it gets that code inside a mapping place.
        if (value != null || defaultValue != null)
        {
          sourceMapper.markBlockUsed();
          buffer.append(indent1);
          if (isShape) buffer.append(shapePrefix);
          buffer.append(setPrefix);
          buffer.append(setter);
          buffer.append(openParen);
          // A mapping place is recorded only for user code. The default value never receives one.
          if (label != null && value != null) sourceMapper.beginPlace(context, label);
          buffer.append(lineBreak);
          buffer.append(value != null ? value : defaultValue);
          buffer.append(space);
          if (label != null && value != null) sourceMapper.endPlace();
          buffer.append(closeCallLine);
        }
      }

      /**
       * Generates the code of an embedded object with the templates generator, which is created on first use.
       *
       * @param isShape
       *          true if setter methods need "shape." prefix
       */
      void appendEmbeddedObject(OMAbstractContainerElement context, IGenericParamHolder<OMEmbeddedObject> mintermMapping, OMAbstractGraphicalElement embeddedObject, String prefix, boolean isShape, boolean isInsideInitCallback, String arrayElementName)
      {
        // Created only on first use and kept in the field for later embedded objects in the same
        // call.
        if (emitter == null) {
          emitter = createWithMode((Supplier<CodeTemplates>) CodeTemplates::new);
        }
        // The templates are invoked through a lambda handed to sourceMapper.appendGenerated. They
        // receive the same mappingPlaces list, so their mapping places join those recorded here.
        sourceMapper.appendGenerated(() -> emitter.generate (context, mintermMapping, embeddedObject, mappingPlaces, prefix, isShape, isInsideInitCallback, arrayElementName, genContext ));
      }

      /**
       * Generate presentation code.
       *
       * @param context
       * @param isShape
       *          true if setter methods need "shape." prefix
       */
      void appendPresentationCode(OMAbstractGraphicalElement context, boolean isShape)
      {
        // Visibility is handled first. When the element has Visible Code, every following setter
        // lands inside "if ( _visible ) { ... }". The closing check at the end tests the same
        // condition, so the brace is closed exactly when it was opened.
        if (context instanceof IVisibleCode && hasCode(((IVisibleCode) context).getVisibleCode()))
        {
          sourceMapper.markBlockUsed();
          buffer.append(visibleDeclStart);
          // A replicated embedded presentation calls a generated per-name method, so no mapping
          // place is recorded here for its Visible Code.
          if (context instanceof OMEmbeddedObjectPresentation && ModelUtilities.isReplicated((OMEmbeddedObjectPresentation) context))
          {
            buffer.append(underscore);
            buffer.append(context.getName());
            buffer.append(visibleSuffix);
          }
          else
          {
            sourceMapper.beginPlace(context, "Visible Code");
            buffer.append(lineBreak);
            buffer.append(((IVisibleCode) context).getVisibleCode());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(semicolonLine);
          }
          buffer.append(indent1);
          if (isShape) buffer.append(shapePrefix);
          buffer.append(setVisibleStart);
        }
        // Only the first matching branch of this instanceof chain runs. If one tested type extends
        // another, the subtype's branch must stay above the supertype's, or the subtype's extra
        // setters are lost.
        if (context instanceof OMArc)
        {
          OMArc arc = (OMArc) context;
          appendPropertySetter(arc, arc.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(arc, arc.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(arc, arc.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", isShape);
          appendPropertySetter(arc, arc.getDZCode(), "Dz", "dZ Code", isShape);
          appendPropertySetter(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(arc, arc.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          // A circle has a single radius, so only Radius X Code is used, through setRadius.
          // Otherwise the X and Y radii are set separately.
          if (arc.isCircle()) appendPropertySetter(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", isShape);
          else
          {
            appendPropertySetter(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", isShape);
            appendPropertySetter(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", isShape);
          }
          appendPropertySetter(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", isShape);
          appendPropertySetter(arc, arc.getAngleCode(), "Angle", "Angle Code", isShape);
          appendPropertySetter(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMImage)
        {
          OMImage block = (OMImage) context;
          appendPropertySetter(block, block.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(block, block.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(block, block.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(block, block.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(block, block.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(block, block.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(block, block.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(block, block.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(block, block.getImageIndexExpression(), "Index", "Image Index Code", isShape);
        }
        else if (context instanceof OMObject3D)
        {
          OMObject3D block = (OMObject3D) context;
          appendPropertySetter(block, block.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(block, block.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(block, block.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(block, block.getScaleCode(), "Scale", "Scale Code", isShape);
          appendPropertySetter(block, block.getRotationCode(), "Rotation", "Rotation Code", isShape);
        }
        else if (context instanceof OMCADDrawing)
        {
          OMCADDrawing block = (OMCADDrawing) context;
          appendPropertySetter(block, block.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(block, block.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(block, block.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(block, block.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(block, block.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(block, block.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
        }
        else if (context instanceof OMOval)
        {
          OMOval oval = (OMOval) context;
          appendPropertySetter(oval, oval.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(oval, oval.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(oval, oval.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(oval, oval.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          if (oval.isCircle()) appendPropertySetter(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", isShape);
          else
          {
            appendPropertySetter(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", isShape);
            appendPropertySetter(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", isShape);
          }
          appendPropertySetter(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", isShape);
          appendPropertySetter(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMRoundRectangle)
        {
          OMRoundRectangle rr = (OMRoundRectangle) context;
          appendPropertySetter(rr, rr.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(rr, rr.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(rr, rr.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(rr, rr.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(rr, rr.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(rr, rr.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(rr, rr.getRadiusCode(), "Radius", "Radius Code", isShape);
          appendPropertySetter(rr, rr.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(rr, rr.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(rr, rr.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(rr, rr.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(rr, rr.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMRectangle)
        {
          OMRectangle rectangle = (OMRectangle) context;
          appendPropertySetter(rectangle, rectangle.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(rectangle, rectangle.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(rectangle, rectangle.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(rectangle, rectangle.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(rectangle, rectangle.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", isShape);
          appendPropertySetter(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMText)
        {
          OMText text = (OMText) context;
          appendPropertySetter(text, text.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(text, text.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(text, text.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(text, text.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(text, text.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(text, text.getColorCode(), "Color", "Color Code", isShape);
          appendPropertySetter(text, text.getTextCode(), "Text", "Text Code", isShape);
          appendPropertySetter(text, text.getFontCode(), "Font", "Font Code", isShape);
          appendPropertySetter(text, text.getAlignmentCode(), "Alignment", "Alignment Code", isShape);
        }
        else if (context instanceof OMLine)
        {
          OMLine line = (OMLine) context;
          appendPropertySetter(line, line.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(line, line.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(line, line.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(line, line.getDXCode(), "Dx", "dX Code", isShape);
          appendPropertySetter(line, line.getDYCode(), "Dy", "dY Code", isShape);
          appendPropertySetter(line, line.getDZCode(), "Dz", "dZ Code", isShape);
          appendPropertySetter(line, line.getZHeightCode(), "ZHeight", "z Height Code", isShape);
          appendPropertySetter(line, line.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(line, line.getRotationCode(), "Rotation", "Rotation Code", isShape);
          // A line's color goes through setColor, whereas most other shapes here use setLineColor.
          appendPropertySetter(line, line.getLineColorCode(), "Color", "Line Color Code", isShape);
          appendPropertySetter(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMPolyline)
        {
          OMPolyline polyline = (OMPolyline) context;
          appendPropertySetter(polyline, polyline.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(polyline, polyline.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(polyline, polyline.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", isShape);
          appendPropertySetter(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", isShape);
          appendPropertySetter(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
          // NPoints is set before the per-point loops, so those loops run over the updated point
          // count.
          appendPropertySetter(polyline, polyline.getPointsCode(), "NPoints", "Points Code", isShape);
          // Unlike the other shapes, a polyline's dX, dY and dZ code is written inside a loop over
          // all points, with indexPt in scope for the code.
          if (hasCode(polyline.getDXCode()))
          {
            sourceMapper.markBlockUsed();
            buffer.append(forLoopStart);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(forLoopBody);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(setPointDxStart);
            sourceMapper.beginPlace(polyline, "dX Code");
            buffer.append(lineBreak);
            buffer.append(polyline.getDXCode());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(pointDxEnd);
          }
          if (hasCode(polyline.getDYCode()))
          {
            sourceMapper.markBlockUsed();
            buffer.append(forLoopStart);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(forLoopBody);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(setPointDyStart);
            sourceMapper.beginPlace(polyline, "dY Code");
            buffer.append(lineBreak);
            buffer.append(polyline.getDYCode());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(pointEnd);
          }
          if (hasCode(polyline.getDZCode()))
          {
            sourceMapper.markBlockUsed();
            buffer.append(forLoopStart);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(forLoopBody);
            if (isShape) buffer.append(shapePrefix);
            buffer.append(setPointDzStart);
            sourceMapper.beginPlace(polyline, "dZ Code");
            buffer.append(lineBreak);
            buffer.append(polyline.getDZCode());
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(pointEnd);
          }
        }
        else if (context instanceof OMGroup)
        {
          OMGroup group = (OMGroup) context;
          appendPropertySetter(group, group.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(group, group.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(group, group.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(group, group.getScaleXCode(), "ScaleX", "X Scale Code", isShape);
          appendPropertySetter(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", isShape);
          appendPropertySetter(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", isShape);
          appendPropertySetter(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", isShape);
          appendPropertySetter(group, group.getRotationXCode(), "RotationX", "Rotation X Code", isShape);
          // A group's plain Rotation Code is applied through setRotationZ.
          appendPropertySetter(group, group.getRotationCode(), "RotationZ", "Rotation Code", isShape);
        }
        else if (context instanceof OMEmbeddedObjectPresentation)
        {
          OMEmbeddedObjectPresentation embed = (OMEmbeddedObjectPresentation) context;
          // Position and rotation are set only when the owner is not placed in a space. Scale is
          // set only when the scale type is DEFINED_EXPLICITLY, falling back to 1 when no code is
          // given.
          if (!ModelUtilities.isInSpace(embed.getOwner()))
          {
            appendPropertySetter(embed, embed.getXCode(), "X", "x Code", isShape);
            appendPropertySetter(embed, embed.getYCode(), "Y", "y Code", isShape);
            appendPropertySetter(embed, embed.getZCode(), "Z", "z Code", isShape);
            appendPropertySetter(embed, embed.getRotationCode(), "Rotation", "Rotation Code", isShape);
          }
          if (embed.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) appendOptionalSetter(embed, embed.getScaleCode(), "1", "Scale", "Scale Code", isShape);
        }
        else if (context instanceof OMCamera3D)
        {
          OMCamera3D camera = (OMCamera3D) context;
          appendPropertySetter(camera, camera.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(camera, camera.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(camera, camera.getZCode(), "Z", "z Code", isShape);
          appendPropertySetter(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", isShape);
          appendPropertySetter(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", isShape);
        }
        else if (context instanceof OMLight3D)
        {
          OMLight3D light = (OMLight3D) context;
          appendPropertySetter(light, light.getEnabledCode(), "Enabled", "Enabled Code", isShape);
          // Position setters run for spot and point lights, and angle setters for spot and
          // directional lights, so a spot light receives both groups.
          switch (light.getLightType())
          {
            case spot:
            case point:
              appendPropertySetter(light, light.getXCode(), "X", "x Code", isShape);
              appendPropertySetter(light, light.getYCode(), "Y", "y Code", isShape);
              appendPropertySetter(light, light.getZCode(), "Z", "z Code", isShape);
              break;
            default:
              break;
          }
          switch (light.getLightType())
          {
            case spot:
            case directional:
              appendPropertySetter(light, light.getAngleXCode(), "AngleX", "Angle X Code", isShape);
              appendPropertySetter(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", isShape);
              break;
            default:
              break;
          }
        }
        else if (context instanceof OMButton)
        {
          OMButton button = (OMButton) context;
          appendPropertySetter(button, button.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(button, button.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(button, button.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(button, button.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(button, button.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(button, button.getTextColorCode(), "TextColor", "Text Color Code", isShape);
          appendPropertySetter(button, button.getFontCode(), "Font", "Font Code", isShape);
          appendPropertySetter(button, button.getLabelCode(), "Text", "Label Code", isShape);
        }
        else if (context instanceof OMCheckBox)
        {
          OMCheckBox checkbox = (OMCheckBox) context;
          appendPropertySetter(checkbox, checkbox.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(checkbox, checkbox.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(checkbox, checkbox.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(checkbox, checkbox.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(checkbox, checkbox.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(checkbox, checkbox.getTextColorCode(), "TextColor", "Text Color Code", isShape);
          appendPropertySetter(checkbox, checkbox.getFontCode(), "Font", "Font Code", isShape);
          appendPropertySetter(checkbox, checkbox.getLabelCode(), "Text", "Label Code", isShape);
        }
        else if (context instanceof OMEditBox)
        {
          OMEditBox editBox = (OMEditBox) context;
          appendPropertySetter(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(editBox, editBox.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(editBox, editBox.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(editBox, editBox.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(editBox, editBox.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", isShape);
          appendPropertySetter(editBox, editBox.getFontCode(), "Font", "Font Code", isShape);
          // Range setters are written only for edit boxes whose value type is the int or double
          // control constant.
          String controlType = com.miremex.ui.ModelCodegenUtils.getControlValueType((IVariableLinkable) editBox);
          if ("ShapeControl.TYPE_INT".equals(controlType)
              || "ShapeControl.TYPE_DOUBLE".equals(controlType))
          {
            appendRangeSetters(editBox, isShape);
          }
        }
        else if (context instanceof OMRadioButtons)
        {
          OMRadioButtons radio = (OMRadioButtons) context;
          appendPropertySetter(radio, radio.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(radio, radio.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(radio, radio.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(radio, radio.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(radio, radio.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(radio, radio.getTextColorCode(), "TextColor", "Text Color Code", isShape);
          appendPropertySetter(radio, radio.getFontCode(), "Font", "Font Code", isShape);
        }
        else if (context instanceof OMComboBox)
        {
          OMComboBox combo = (OMComboBox) context;
          appendPropertySetter(combo, combo.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(combo, combo.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(combo, combo.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(combo, combo.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(combo, combo.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(combo, combo.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(combo, combo.getTextColorCode(), "TextColor", "Text Color Code", isShape);
        }
        else if (context instanceof OMListBox)
        {
          OMListBox listbox = (OMListBox) context;
          appendPropertySetter(listbox, listbox.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(listbox, listbox.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(listbox, listbox.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(listbox, listbox.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(listbox, listbox.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(listbox, listbox.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(listbox, listbox.getTextColorCode(), "TextColor", "Text Color Code", isShape);
        }
        else if (context instanceof OMFileChooser)
        {
          OMFileChooser editBox = (OMFileChooser) context;
          appendPropertySetter(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(editBox, editBox.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(editBox, editBox.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(editBox, editBox.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(editBox, editBox.getHeightCode(), "Height", "Height Code", isShape);
          appendPropertySetter(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", isShape);
        }
        else if (context instanceof OMSlider)
        {
          OMSlider slider = (OMSlider) context;
          appendPropertySetter(slider, slider.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(slider, slider.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(slider, slider.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(slider, slider.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(slider, slider.getHeightCode(), "Height", "Height Code", isShape);
          appendRangeSetters(slider, isShape);
        }
        else if (context instanceof OMProgressBar)
        {
          OMProgressBar progress = (OMProgressBar) context;
          appendPropertySetter(progress, progress.getEnableExpression(), "Enabled", "Enable Expression", isShape);
          appendPropertySetter(progress, progress.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(progress, progress.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(progress, progress.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(progress, progress.getHeightCode(), "Height", "Height Code", isShape);
          appendRangeSetters(progress, isShape);
          appendPropertySetter(progress, progress.getValueCode(), "Value", "Value Code", isShape);
          // When the progress string is shown and has code, the setter is written inside the block
          // that declares value and percent. When the string is hidden, "setProgressString( null
          // )" is written with no mapping place.
          if (progress.isShowProgressString())
          {
            if (hasCode(progress.getProgressStringCode()))
            {
              buffer.append(percentBlockStart);
              if (isShape) buffer.append(shapePrefix);
              buffer.append(valuePercentDecl);
              if (isShape) buffer.append(shapePrefix);
              buffer.append(getPercentCall);
              appendPropertySetter(progress, progress.getProgressStringCode(), "ProgressString", "Progress String Code", isShape);
              buffer.append(blockEnd);
            }
          }
          else
          {
            appendPropertySetter(progress, "null", "ProgressString", null, isShape);
          }
          appendPropertySetter(progress, progress.getDeterminateCode(), "Determinate", "Determinate Code", isShape);
        }
        else if (context instanceof OMAbstractChart)
        {
          OMAbstractChart chart = (OMAbstractChart) context;
          appendPropertySetter(chart, chart.getXCode(), "X", "x Code", isShape);
          appendPropertySetter(chart, chart.getYCode(), "Y", "y Code", isShape);
          appendPropertySetter(chart, chart.getWidthCode(), "Width", "Width Code", isShape);
          appendPropertySetter(chart, chart.getHeightCode(), "Height", "Height Code", isShape);
        }
        else if (context instanceof OMAbstractAreaMarkup)
        {
          OMAbstractAreaMarkup areaMarkup = (OMAbstractAreaMarkup) context;
          appendPropertySetter(areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          appendPropertySetter(areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof OMPath)
        {
          OMPath path = (OMPath) context;
          appendPropertySetter(path, path.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          // Only line and dashed-line paths receive a line-width setter.
          switch (path.getPathType())
          {
            case line:
            case dashedLine:
              appendPropertySetter(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
              break;
            default:
              break;
          }
        }
        else if (context instanceof OMAbstractWall)
        {
          OMAbstractWall wall = (OMAbstractWall) context;
          appendPropertySetter(wall, wall.getLineColorCode(), "Color", "Line Color Code", isShape);
          appendPropertySetter(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
        }
        else if (context instanceof OMFlowStatistics)
        {
          OMFlowStatistics statistics = (OMFlowStatistics) context;
          appendPropertySetter(statistics, statistics.getLineColorCode(), "Color", "Line Color Code", isShape);
        }
        else if (context instanceof OMTargetLine)
        {
          OMTargetLine line = (OMTargetLine) context;
          appendPropertySetter(line, line.getLineColorCode(), "Color", "Line Color Code", isShape);
        }
        else if (context instanceof OMAbstractLevelLineElement)
        {
          OMAbstractLevelLineElement levelLine = (OMAbstractLevelLineElement) context;
          appendPropertySetter(levelLine, levelLine.getLineColorCode(), "LineColor", "Line Color Code", isShape);
        }
        else if (context instanceof OMPointNode)
        {
          OMPointNode levelLine = (OMPointNode) context;
          appendPropertySetter(levelLine, levelLine.getColorCode(), "FillColor", "Color Code", isShape);
        }
        else if (context instanceof OMRackStorage)
        {
          OMRackStorage storage = (OMRackStorage) context;
          appendPropertySetter(storage, storage.getLineColorCode(), "FrameColor", "Line Color Code", isShape);
          // Drive-through racks get no shelves-color setter, only the frame color.
          if (storage.getRackType() != RackTypeEnum.DRIVE_THROUGH) appendPropertySetter(storage, storage.getFillColorCode(), "ShelvesColor", "Fill Color Code", isShape);
        }
        else if (context instanceof OMCrane)
        {
          OMCrane crane = (OMCrane) context;
          appendPropertySetter(crane, crane.getColorCode(), "Color", "Crane color code", isShape);
          appendPropertySetter(crane, crane.getCabinColorCode(), "CabinColor", "Crane cabin color code", isShape);
        }
        else if (context instanceof OMOverheadCrane)
        {
          OMOverheadCrane cabin = (OMOverheadCrane) context;
          appendPropertySetter(cabin, cabin.getColorCode(), "Color", "Crane color code", isShape);
          appendPropertySetter(cabin, cabin.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", isShape);
        }
        else if (context instanceof OMOverheadCraneBridge)
        {
          OMOverheadCraneBridge railsBeam = (OMOverheadCraneBridge) context;
          appendPropertySetter(railsBeam, railsBeam.getColorCode(), "BridgeColor", "Crane color code", isShape);
        }
        else if (context instanceof OMAbstractFluidMarkup)
        {
          OMAbstractFluidMarkup fluidElement = (OMAbstractFluidMarkup) context;
          appendPropertySetter(fluidElement, fluidElement.getLineColorCode(), "Color", "Line Color Code", isShape);
        }
        else if (context instanceof OMStorage)
        {
          OMStorage storage = (OMStorage) context;
          appendPropertySetter(storage, storage.getLineColorCode(), "LineColor", "Line Color Code", isShape);
          appendPropertySetter(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code", isShape);
        }
        else if (context instanceof OMAbstractGISMarkup)
        {
          // Color setters depend on which interfaces the GIS element implements, and a GIS point
          // also gets a radius. Width and style apply to every GIS markup.
          if (context instanceof ILineColorable)
          {
            appendPropertySetter(context, ((ILineColorable) context).getLineColorCode(), "LineColor", "Line Color Code",
                isShape);
          }
          if (context instanceof IFillable)
          {
            appendPropertySetter(context, ((IFillable) context).getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          }
          if (context instanceof OMGISPoint)
          {
            appendPropertySetter(context, ((OMGISPoint) context).getRadiusCode(), "Radius", "Radius Code", isShape);
          }
          OMAbstractGISMarkup drawableGisElement = (OMAbstractGISMarkup) context;
          appendPropertySetter(drawableGisElement, drawableGisElement.getLineWidthCode(), "LineWidth", "Line Width Code", isShape);
          appendPropertySetter(drawableGisElement, drawableGisElement.getLineStyleCode(), "LineStyle", "Line Style Code", isShape);
        }
        else if (context instanceof IMaterialElement)
        {
          if (context instanceof ILineColorable)
          {
            appendPropertySetter(context, ((ILineColorable) context).getLineColorCode(), "LineColor", "Line Color Code",
                isShape);
          }
          if (context instanceof IFillable)
          {
            appendPropertySetter(context, ((IFillable) context).getFillColorCode(), "FillColor", "Fill Color Code", isShape);
          }
        }
        else if (context instanceof OMElevator)
        {
          appendPropertySetter(context, ((OMElevator) context).getWallColorCode(), "WallColor", "Wall Color Code", isShape);
          appendPropertySetter(context, ((OMElevator) context).getPlatformColorCode(), "PlatformColor", "Platform Color Code", isShape);
        }
        // Closes the if ( _visible ) block under the same condition that opened it.
        if (context instanceof IVisibleCode && hasCode(((IVisibleCode) context).getVisibleCode()))
        {
          buffer.append(elseBlockEnd);
        }
      }

      /**
       * Generates the assignment of a parameter value; the returning form is used for methods that are not actions and have
       * no target variable.
       */
      public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterInit(T animElement, String prop, OMActiveObjectClass model, OMParameter parameter, ICodeValue value,
          String name, int offset, IGenericParamHolder<T> mintermMapping)
      {
        // The returning form is chosen only for a method-type parameter that is not an action and
        // has no target name. In that case appendParameterInitImpl declares _value and ends with
        // "return _value;".
        boolean isMethod = ModelUtilities.isMethod(parameter);
        boolean isAction = ModelUtilities.isAction(parameter);
        appendParameterInitImpl(animElement, prop, model, parameter, value, name, offset, name == null && isMethod && !isAction, mintermMapping);
      }

      /**
       * Generates the assignment of a parameter value, with array wrapping and unit conversion where needed.
       *
       * @param myName
       *          variable receiving the value; a local "_value" is declared when it is null
       * @param offset
       *          indent level
       * @param isOnReturn
       *          whether the value is returned at the end
       */
      public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterInitImpl(T animElement, String prop, OMActiveObjectClass model,
                                                                                                     OMParameter parameter, ICodeValue value,
                                                                                                     String myName, int offset, boolean isOnReturn,
                                                                                                     IGenericParamHolder<T> mintermMapping)
      {
        // Code values with no code are treated as absent, so later steps see either a real value
        // or null.
        value = (value == null || hasCodeValue(value)) ? value : null;
        ModelUtilities.isMethod(parameter);
        boolean directive = ModelUtilities.isAction(parameter);
        boolean setter = true;
        // The returning form is dropped when the value is a dynamic return array. The code is then
        // written as a bare expression, with no assignment, no semicolon, no unit conversion and
        // no return.
        if (isOnReturn)
        {
          isOnReturn = !isDynamicReturnArray(parameter, value);
          if (!isOnReturn)
          {
            directive = true;
            setter = false;
          }
        }
        // HyperArray wrapping is used for arrayed expressions only when the value is assigned,
        // never for action-style output.
        boolean actionsOrHyper = !directive && ModelUtilitiesCore.isArrayedExpression(parameter, value);
        String tp = ModelUtilities.getGeneratedType(parameter);

        // In build mode a missing type becomes Object, so the _value declaration still has a type.
        if ((tp == null || tp.trim().length() == 0) && isBuildMode()) {
          tp = objectType;
        }

        // Generic substitution applies when a local _value is about to be declared, or when a
        // plain array type will be written. Java groups the condition as (A && B) || (C && D), and
        // a null mapping skips the substitution.
        if ((myName == null && !directive || !actionsOrHyper && tp.contains("[]")) && mintermMapping != null)
        {
          tp = mintermMapping.substituteGenericForType(tp, animElement);
        }

        // Declares the local _value with the parameter's type. The later steps assign it and may
        // convert and return it.
        if (myName == null && !directive)
        {
          myName = "_value";
          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(tp);
          buffer.append(space);
          buffer.append(myName);
          buffer.append(";");
        }

        buffer.append(lineBreak);
        buffer.append(StringUtilities.getIndent(offset));
        if (!directive)
        {
          buffer.append(myName);
          buffer.append(assignOp);
        }
        if (actionsOrHyper)
        {
          buffer.append(hyperArrayStart);
        }
        else if (tp.contains("[]") )
        {
          // For array-typed values, the text returned by processArrayInitializer is written in
          // front of the value code.
          buffer.append(CommonCodegenUtils.processArrayInitializer(value, tp));
        }

        if (animElement != null && prop != null)
        {
          sourceMapper.beginPlace(animElement, prop);
          buffer.append(lineBreak);
        }
        // resolveValue supplies the value whose text is written between the mapping markers for
        // this model and parameter.
        ICodeValue processed = resolveValue(model, parameter, value);
        buffer.append(processed == null ? null : ModelCodegenUtils.getCodeValueText(processed));

        if (animElement != null && prop != null)
        {
          buffer.append(space);
          sourceMapper.endPlace();
        }
        buffer.append(lineBreak);

        // The parameter's dimension references follow the value as the second HyperArray argument.
        if (actionsOrHyper)
        {
          buffer.append(commaSpace);
          buffer.append(ModelCodegenUtils.joinReferenceNames(parameter.getDimensionReferences()));
          buffer.append(hyperArrayEnd);
        }
        if (setter)
        {
          buffer.append(";");
        }
        boolean needsConverting = false;
        IUnitEnum targetUnit = null;
        IUnitEnum sourceUnit = null;

        // Conversion is needed only for an assigned, unit-typed parameter whose value carries its
        // own unit and that unit differs from the one the model expects. Example: a value in
        // minutes for a parameter in hours adds "_value = <minute constant>.convertTo( _value,
        // <hour constant> );".
        if (!directive && parameter.getUnitType() != UnitType.NONE)
        {
          if (value instanceof ICodeUnitValue)
          {
            targetUnit = ModelUtilities.getParameterUnitOfValue(model, parameter);
            sourceUnit = ((ICodeUnitValue) value).getUnit();
            needsConverting = sourceUnit != targetUnit;
          }
        }
        if (needsConverting)
        {
          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(myName);
          buffer.append(assignOp);
          buffer.append(ModelCodegenUtils.getEngineUnitConstant(sourceUnit));
          buffer.append(convertToStart);
          buffer.append(myName);
          buffer.append(", ");
          buffer.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
          buffer.append(statementEnd);
        }
        // Written last, so the returned value is the converted one.
        if (isOnReturn)
        {
          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(returnKeyword);
          buffer.append(myName);
          buffer.append(';');
        }
      }

      /**
       * Generates a double variable holding a unit value, converted to the given unit when needed.
       *
       * @param animElement
       *          element we are emitting code for
       * @param prop
       *          mapping label
       * @param getter
       *          function that gets the value from the element
       * @param base
       *          unit of the result variable
       * @param offset
       *          indent level
       * @return name of the generated variable
       */
      public <T extends OMAbstractModelElement, U extends IUnitEnum> String appendUnitValueDecl(T animElement, String prop,
          Function<T, ICodeUnitValue<?, U>> getter, U base, int offset)
      {
        // The variable name is "_" plus the sanitized label plus "_xjal". Example: a label that
        // sanitizes to Delay gives _Delay_xjal. The same label names the mapping place.
        String myName = "_" + ModelCodegenUtils.sanitizeIdentifier(prop) + "_xjal";
        ICodeUnitValue<?, U> value = getter.apply(animElement);
        buffer.append(lineBreak);
        buffer.append(StringUtilities.getIndent(offset));
        buffer.append(doubleKeyword);
        buffer.append(myName);
        buffer.append(assignOp);
        sourceMapper.beginPlace(animElement, prop);
        buffer.append(lineBreak);
        buffer.append(ModelCodegenUtils.getCodeValueText(value));
        buffer.append(space);
        sourceMapper.endPlace();
        buffer.append(lineBreak);
        buffer.append(StringUtilities.getIndent(offset));
        buffer.append(";");
        // Converts only when the value's unit differs from base, so the variable always holds the
        // value in base units.
        if (base != value.getUnit())
        {
          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(myName);
          buffer.append(assignOp);
          buffer.append(ModelCodegenUtils.getEngineUnitConstant(value.getUnit()));
          buffer.append(convertToStart);
          buffer.append(myName);
          buffer.append(", ");
          buffer.append(ModelCodegenUtils.getEngineUnitConstant(base));
          buffer.append(statementEnd);
        }
        return myName;
      }

      /**
       * Generates a variable holding a lambda that evaluates the code of a property, or null if the property has no code.
       *
       * @param base
       *          declared variable type
       * @param getter
       *          lambda parameter list
       * @param hyperArray
       *          whether the lambda body is a plain expression (ignored for unit values)
       * @param prop
       *          property name and mapping label
       * @param offset
       *          indent level
       * @return name of the generated variable
       */
      public String appendPropertyValueDecl(OMAbstractModelElement animElement, String base, String getter, boolean hyperArray, String prop,
          int offset)
      {
        // The name is built as in appendUnitValueDecl. The value is looked up on the element by
        // the property name.
        String myName = "_" + ModelCodegenUtils.sanitizeIdentifier(prop) + "_xjal";
        Object value = ModelUtilities.getPropertyValue(animElement, prop);
        buffer.append(lineBreak);
        buffer.append(StringUtilities.getIndent(offset));
        buffer.append(base);
        buffer.append(" ");
        buffer.append(myName);
        buffer.append(assignOp);
        // A null value and a code value with no code both produce a variable set to null, so
        // generated callers can test the variable instead of the model.
        if (value != null && !(value instanceof ICodeValue && isEmptyValue((ICodeValue) value)))
        {
          String code = value instanceof ICodeValue ? ModelCodegenUtils.getCodeValueText((ICodeValue) value) : (String) value;
          buffer.append(getter);
          buffer.append(lambdaArrow);

          // Braces are needed for a statement body: when hyperArray is false, and always for unit
          // values, whose body declares, converts and returns _value. Example: "a -> { double
          // _value = code; _value = <unit>.convertTo( _value, <standard> ); return _value;};".
          boolean needBraces = !hyperArray || value instanceof ICodeUnitValue;
          if (needBraces)
          {
            buffer.append(openBrace);
          }
          if (value instanceof ICodeUnitValue)
          {
            // The extra indent applies only to the rest of this lambda body, because offset is a
            // local copy.
            offset += 2;
            buffer.append(lineBreak);
            buffer.append(StringUtilities.getIndent(offset));
            buffer.append(doubleValueDecl);
          }
          sourceMapper.beginPlace(animElement, prop);
          buffer.append(lineBreak);
          buffer.append(code);
          buffer.append(space);
          sourceMapper.endPlace();

          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(";");

          if (value instanceof ICodeUnitValue)
          {
            IUnitEnum base2 = ((ICodeUnitValue) value).getUnit();
            IUnitEnum target = ModelCodegenUtils.getStandardUnit(base2);
            if (base2 != target)
            {
              buffer.append(lineBreak);
              buffer.append(StringUtilities.getIndent(offset));
              buffer.append(valueAssign);
              buffer.append(ModelCodegenUtils.getEngineUnitConstant(base2));
              buffer.append(convertValueStart);
              buffer.append(ModelCodegenUtils.getEngineUnitConstant(target));
              buffer.append(statementEnd);
            }
            buffer.append(lineBreak);
            buffer.append(StringUtilities.getIndent(offset));
            buffer.append(returnValue);
          }
          if (needBraces)
          {
            buffer.append(closeLambda);
          }
        }
        else
        {
          buffer.append(nullStatement);
        }
        return myName;
      }

      /**
       * Writes the parameter's generated type, or Object in build mode when none is set. A mapping
       * labelled Type is added when requested, except for action parameters.
       */
      public void appendParameterType(OMParameter parameter, boolean withMarker)
      {
        String type = ModelUtilities.getGeneratedType(parameter);
        if ((type == null || type.trim().length() == 0) && isBuildMode()) {
          buffer.append(objectType);
        }
        else
        {
          if (withMarker && parameter.getModificator() == ModificatorEnum.ACTION)
          {
            withMarker = false;
          }

          if (withMarker)
          {
            sourceMapper.beginPlace(parameter, "Type");
            buffer.append(lineBreak);
          }

          buffer.append(type);
          if (withMarker)
          {
            buffer.append(space);
            sourceMapper.endPlace();
          }
        }
      }

      /**
       * Generates the assignment of the control value to its linked variable, followed by the control action code.
       *
       * @param control
       * @param codegenValueType
       *          type of the control value
       */
      public void appendControlLink(OMControl control, String codegenValueType)
      {
        // When the control is linked to a variable and has a value type, writes one statement that
        // stores the control's value into that variable, in one of three forms. Any action code
        // follows after it.
        String linkType = control instanceof IVariableLinkable ? ModelCodegenUtils.getLinkedVariableType( ( IVariableLinkable ) control ) : null;
        if (linkType != null && codegenValueType != null) {
          OMVariableReference box = ((IVariableLinkable)control).getLink();
          OMVariable variable = box.getVariable();
          String variableName = box.getCompoundName();
          // A parameter whose generated type contains '[' after its first character is assigned
          // directly rather than through set_<name>.
          boolean isAgentParameter = variable instanceof OMParameter && ModelUtilities.getGeneratedType ( ( OMParameter ) variable).indexOf('[') > 0;
          // A non-null index leads to the indexed form: the name before the first '[' gets ".set(
          // value, index );", with the index taken from getHyperArrayIndex.
          String index = ModelCodegenUtils.getHyperArrayIndex(variable, variableName);
          if (index != null) {
            buffer.append(indent3);
            buffer.append(variableName.substring (0, variableName.indexOf('['))); // name without the index
            buffer.append(setCallStart);
          } else if (variable instanceof OMParameter && !isAgentParameter) {
            buffer.append(indent4);
            // Strips the variable's own name off the end of the compound name and keeps any
            // qualifying prefix. Math.max guards against a compound name shorter than the plain
            // name. Example: "sub.rate" with name "rate" yields "sub.set_rate( value );".
            buffer.append(variableName.substring(0, Math.max(0, variableName.length() - variable.getName().length() ) ));
            buffer.append(setterPrefix);
            buffer.append(variable.getName());
            buffer.append(openParenSpace);
          } else {
            buffer.append(indent4);
            buffer.append(variableName);
            buffer.append(assignOp);
          }
          // The conversion is chosen from the pair of types. A String control feeding a double or
          // int is parsed; any value feeding a String uses String.valueOf; a double feeding an int
          // is cast; otherwise value is passed as it is.
          if ("String".equals (codegenValueType)) {
            if ("double".equals (linkType)) {
              buffer.append (parseDoubleExpr);
            }
            else if ("int".equals (linkType)) {
              buffer.append (parseIntExpr);
            }
            else {
              buffer.append(valueName);
            }
          }
          else if ("String".equals (linkType)) {
            buffer.append(stringValueExpr);
          }
          else if ("int".equals (linkType) && "double".equals (codegenValueType)) {
            buffer.append(intCastExpr);
          }
          else {
            buffer.append(valueName);
          }
          if (index != null) {
            buffer.append(commaSpace);
            buffer.append(index);
            buffer.append(statementEnd); //space, semicolon
          } else if (variable instanceof OMParameter && !isAgentParameter){
            buffer.append(space);
            buffer.append(closeParenStr);
            buffer.append(semicolon);
          } else {
            buffer.append(semicolon);
          }
          // An array parameter with on-change code gets a comment built from
          // CodegenMessages.linkedParameterComment. The comment names the parent (or "?" when
          // there is none), the parameter and the control.
          if (isAgentParameter && hasCode(((OMParameter)variable).getOnChangeCode())) {
            buffer.append(commentOpen);
            buffer.append(String.format(CodegenMessages.linkedParameterComment, variable.getParent() != null ? variable.getParent().getName() : "?", variable.getName(), control.getName() ));
            buffer.append(commentClose);
          }
        }

        // The action code runs in its own block after the assignment, with self bound to the
        // control, or to its element at index when the control is replicated.
        if (hasCode(control.getActionCode())) {
          buffer.append(spaceBrace);
          buffer.append(indent5);
          buffer.append( ModelCodegenUtils.getShapeClassName(control) );
          buffer.append(selfAccess);
          buffer.append( control.getName() );
          if (ModelUtilities.isReplicated(control)) {
            buffer.append(replicatedIndex);
          }
          buffer.append(semicolon);
          sourceMapper.beginPlace(control, "Control Action Code");
          buffer.append(lineBreak);
          buffer.append(control.getActionCode());
          buffer.append(space);
          sourceMapper.endPlace();
          buffer.append(closeStatementBrace);
        }
      }

      /**
       * Generate custom code modifier.
       *
       * @param parameter
       */
      public <T extends OMAbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T parameter)
      {
        // Writes nothing for empty code. Otherwise the code sits alone inside a mapping place,
        // with no separators added around it.
        if (hasCode(parameter.getCustomModifierCode()))
        {
          sourceMapper.beginPlace(parameter, "Custom Modifier Code");
          buffer.append(lineBreak);
          buffer.append(parameter.getCustomModifierCode());
          buffer.append(space);
          sourceMapper.endPlace();
        }
      }

      /**
       * Generate declaration of property of units type (common part).
       *
       * @param animElement
       * @param prop
       *          property we take the given value from or which the method is called for
       * @param valueIsNull
       *          when true, the given value is used instead of the property value and no mapping is added
       * @param value
       *          is used only if valueIsNull
       * @param result
       *          a declared variable for the result or null for inplace calls
       * @param offset
       *          indent level
       */
      public void appendUnitPropertyAssignment(OMAbstractModelElement animElement, String prop, boolean valueIsNull,
          Object value, String result, int offset)
      {
        // Mapping is on exactly when the value comes from the property itself, so a value passed
        // in is never mapped.
        appendUnitProperty(animElement, prop, !valueIsNull, valueIsNull, value, result, offset);
      }

      /**
       * Generate declaration of property of units type (common part). See also appendCodeProperty.
       *
       * @param animElement
       * @param prop
       *          property we take the value from or which the method is called for
       * @param mapping
       *          whether mapping is needed or not (for non-property-related code)
       * @param valueIsNull
       *          when true, the given value is used instead of the property value
       * @param value
       *          is used only if valueIsNull
       * @param result
       *          a declared variable for the result or null for inplace calls
       * @param offset
       *          indent level
       */
      public void appendUnitProperty(OMAbstractModelElement animElement, String prop, boolean mapping,
          boolean valueIsNull, Object value, String result, int offset)
      {
        // Only time and rate units are supported, wrapped in toModelTime or toModelRate together
        // with the unit constant. Any other unit, or a value without units, throws a
        // RuntimeException.
        if (!valueIsNull) value = ModelUtilities.getPropertyValue(animElement, prop);
        String before = emptyString;
        String after = emptyString;
        if (value instanceof ICodeUnitValue)
        {
          String code = ModelCodegenUtils.getCodeValueText((ICodeUnitValue) value);
          IUnitEnum unit = ((ICodeUnitValue) value).getUnit();
          if (unit instanceof TimeUnits)
          {
            before = "toModelTime( ";
            after = commaSpace + ModelCodegenUtils.getEngineUnitConstant(unit) + " )";
          }
          else if (unit instanceof RateUnits)
          {
            before = "toModelRate( ";
            after = commaSpace + ModelCodegenUtils.getEngineUnitConstant(unit) + " )";
          }
          else
          {
            throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", prop, unit, animElement));
          }
          // With a result variable, the raw code is assigned first and then converted in a second
          // statement. Example: result t and code 5 in minutes give "t = 5;" then "t =
          // toModelTime( t, <minute constant> );". Without a result, the wrapped expression is
          // written inline.
          if (result != null)
          {
            buffer.append(lineBreak);
            buffer.append(StringUtilities.getIndent(offset));
            buffer.append(result);
            buffer.append(assignOp);
          }
          else
          {
            buffer.append(before);
          }
          if (mapping)
          {
            sourceMapper.beginPlace(animElement, prop);
            buffer.append(lineBreak);
          }
          buffer.append(code);
          if (mapping)
          {
            buffer.append(space);
            sourceMapper.endPlace();
            buffer.append(lineBreak);
          }
          if (result != null)
          {
            buffer.append(";");
            if (before.length() != 0 || after.length() != 0)
            {
              buffer.append(lineBreak);
              buffer.append(StringUtilities.getIndent(offset));
              buffer.append(result);
              buffer.append(assignOp);
              buffer.append(before);
              buffer.append(result);
              buffer.append(after);
              buffer.append(";");
            }
          }
          else
          {
            buffer.append(after);
          }
        }
        else
        {
          throw new RuntimeException(String.format("Property %s should have units (element %s): %s", prop, animElement, value));
        }
      }

      /**
       * Generate declaration of property of code type (common part). See also appendUnitProperty.
       *
       * @param animElement
       * @param prop
       *          property we take the value from or which the method is called for
       * @param valeIsNull
       *          when true, the given value is used instead of the property value and no mapping is added
       * @param value
       *          is used only if valeIsNull
       * @param result
       *          a declared variable for the result, or null for inline code
       * @param offset
       *          indent level
       */
      public void appendCodeProperty(OMAbstractModelElement animElement, String prop, boolean valeIsNull, Object value,
          String result, int offset)
      {
        // Accepts a code value, whose text is used, or a plain String. Anything else throws. The
        // output is either "result = code;" or the code written inline.
        boolean mapping = !valeIsNull;
        if (!valeIsNull) value = ModelUtilities.getPropertyValue(animElement, prop);
        if (value instanceof ICodeValue)
        {
          value = ModelCodegenUtils.getCodeValueText((ICodeValue) value);
        }
        else if (!(value instanceof String))
        {
          throw new RuntimeException(String.format("Property %s should have code (element %s): %s", prop, animElement, value));
        }
        if (result != null)
        {
          buffer.append(lineBreak);
          buffer.append(StringUtilities.getIndent(offset));
          buffer.append(result);
          buffer.append(assignOp);
        }
        if (mapping)
        {
          sourceMapper.beginPlace(animElement, prop);
          buffer.append(lineBreak);
        }
        buffer.append(value);
        if (mapping)
        {
          buffer.append(space);
          sourceMapper.endPlace();
          buffer.append(lineBreak);
        }
        if (result != null)
        {
          buffer.append(";");
        }
      }

      /**
       * A Color constant is written only when getColorName returns null for the value, so colors
       * that have a name need no field. The field is named _<element>_<propName>.
       */
      public void appendIntegerField(OMAbstractGraphicalElement element, String self, Integer value, String propName)
      {
        if (value != null && ModelCodegenUtils.getColorName(element.getClass(), self, value) == null)
        {
          buffer.append(indent1Short);
          buffer.append("@MireMexInternalCodegenAPI");
          buffer.append(colorFieldStart);
          buffer.append(element.getName());
          buffer.append(underscore);
          buffer.append(propName);
          buffer.append(assignOp);
          buffer.append(ModelCodegenUtils.getColorCode(element.getClass(), self, value));
          buffer.append(semicolon);
        }
      }

      /**
       * Derives the field suffix from the label with spaces turned into underscores. Example:
       * "Line Color" gives Line_Color.
       */
      public void appendIntegerConstant(OMAbstractGraphicalElement element, String self, Integer value)
      {
        String propName = ModelCodegenUtils.spacesToUnderscores( self );
        appendIntegerField(element, self, value, propName);
      }

      public void appendOnReceive(String name, boolean isInline, OMAgentLink link)
      {
        if (isInline) buffer.append(overrideAnnotation);
        buffer.append(indent1Short);
        buffer.append("@MireMexInternalCodegenAPI");
        buffer.append(publicVoidStart);
        buffer.append(name);
        buffer.append(onReceiveSignature);
        if (isInline) buffer.append(superOnReceive);
        if (hasCode(link.getOnReceive()))
        {
          OMActiveObjectClass type = link.getAgentType();
          String senderType = CommonCodegenUtils.getAgentLinkSenderType(link);
          String rawMessageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());

          buffer.append(indent1);

          // The message type is written inside a mapping place whenever one is given, and also
          // outside build mode even when it is empty. Only in build mode with no type does the
          // local become Object.
          if (rawMessageType != null && rawMessageType.trim().length() > 0 || !isBuildMode()) {
            sourceMapper.beginPlace(link, "Message Type");
            buffer.append(lineBreak);
            buffer.append(rawMessageType);
            buffer.append(space);
            sourceMapper.endPlace();
          }
          else {
            buffer.append(objectType);
          }

          buffer.append(msgAssign);
          // A cast is added only for a non-blank message type. Otherwise the raw message is
          // assigned without a cast.
          if (rawMessageType != null && rawMessageType.trim().length() > 0) {
            buffer.append(openParen);
            buffer.append(rawMessageType);
            buffer.append(castClose);
          }

          buffer.append(msgRef);
          buffer.append(indent1);
          buffer.append(senderType);
          buffer.append(senderAssign);
          // The sender is cast only when the link has an agent type.
          if (type != null)
          {
            buffer.append(openParen);
            buffer.append(senderType);
            buffer.append(castClose);
          }
          buffer.append(senderRef);
          sourceMapper.beginPlace(link, "On Receive Code");
          buffer.append(lineBreak);
          buffer.append(link.getOnReceive());
          buffer.append(space);
          sourceMapper.endPlace();
        }
        // The raw cast lets the reference list be iterated as item references. Unresolved
        // references and excluded entry points are skipped.
        for (OMItemReference ref : (List<OMItemReference>) (List) link.getStatechartRefs())
        {
          if (!ref.isResolved()) continue;
          OMEntryPoint onReceive = (OMEntryPoint) ref.getElement();
          if (onReceive.isExcludeFromBuild()) continue;
          // An entry-point call counts as content, so an enclosing optional block is kept.
          sourceMapper.markBlockUsed();
          buffer.append(indent1);
          buffer.append(onReceive.getName());
          buffer.append(fireEventCall);
        }
        buffer.append(methodEnd);
      }

    }

    // Two passes over the links follow. The first writes color constants for drawable links; the
    // second writes each link's settings field, link field and handlers.
    AnimationCodeEmitter emitter = new AnimationCodeEmitter();
    // Uses the same label and property names that getNamedColorCode receives below when it builds
    // each settings constructor.
    for (OMAgentLink link : allLinks)
    {
      if (ModelCodegenUtils.shouldGenerateAgentLink(link))
      {
        emitter.appendIntegerField(link, "Line Color", link.getLineColor(), "LineColor");
      }
    }
    // Excluded links get no settings field, no link field and no handler.
    for (OMAgentLink link : allLinks)
    {
      if (link.isExcludeFromBuild()) continue;
      OMActiveObjectClass other = link.getAgentType();
      boolean isOwnLink = link == ownLink;
      // A peer class is generated only for a bidirectional link that is not the standard link and
      // whose target type is known.
      boolean isBidirectionalPeerClass = !isOwnLink && other != null && link.isBidirectional();
      // Without a target agent type, both type arguments fall back to Agent.
      String typeContainer = other != null ? other.getName() : "Agent";
      String sourceContainer = other != null ? context.getName() : "Agent";
      String baseType = ModelCodegenUtils.getEngineConstant(link.getType());
      // The standard link uses LinkToAgentStandardImpl. Other links use the implementation class
      // named after their engine constant with "Impl" appended.
      String className = isOwnLink ? "LinkToAgentStandardImpl" : baseType + "Impl";
      String animSettingsName = com.miremex.ui.ModelCodegenUtils.getAnimationSettingsName(link);
      OMAgentLink otherLink = isBidirectionalPeerClass ? link.getBidirectionalPeer() : null;
      String otherAnimSettingsName = isBidirectionalPeerClass ? typeContainer + "." + com.miremex.ui.ModelCodegenUtils.getAnimationSettingsName(otherLink)
          : null;
      // Settings are shared lazily only when the peer link belongs to a different agent type. A
      // bidirectional link within the same type gets its static field initialized directly.
      boolean isBidirectionalInAnotherAOC = isBidirectionalPeerClass && other != context;
      // Animation settings
      buffer.append(indent1Short);
      buffer.append("@MireMexInternalCodegenAPI");
      // Static field declaration
      buffer.append(animSettingsDecl);
      buffer.append(animSettingsName);
      // in bidirectional case, generate lazy initialization
      if (isBidirectionalInAnotherAOC)
      {
        // Ends the field with ";" and declares an accessor of the same name. It generates "if (own
        // == null) { if (Peer.peerSettings == null) { Peer.peerSettings = new ...; } own =
        // Peer.peerSettings; } return own;", so whichever side is reached first creates the shared
        // object.
        buffer.append(';');
        buffer.append(indent1Short);
        buffer.append("@MireMexInternalCodegenAPI");
        buffer.append(animSettingsDecl);
        buffer.append(animSettingsName);
        buffer.append(lazyInitStart);
        buffer.append(animSettingsName);
        buffer.append(nullCheckStart);
        buffer.append(otherAnimSettingsName);
        buffer.append(nullCheckClose);
        buffer.append(indent4);
        buffer.append(otherAnimSettingsName);
      }
      // Common part
      buffer.append(animSettingsNew);
      // Constructor arguments, in order: whether the line is drawn, color, width, style, arrow,
      // and arrow position.
      buffer.append(link.isDrawLine());
      buffer.append(", ");
      buffer.append(ModelCodegenUtils.getNamedColorCode(link, "Line Color", link.getLineColor(), "LineColor"));
      buffer.append(", ");
      buffer.append(link.getLineWidth());
      buffer.append(", ");
      buffer.append(ModelCodegenUtils.getEngineConstant(link.getLineStyle()));
      buffer.append(", ");
      buffer.append(ModelCodegenUtils.getEngineConstant(link.getLineArrow()));
      buffer.append(", ");
      buffer.append(ModelCodegenUtils.getEngineConstant(link.getLineArrowPosition()));
      buffer.append( " );");
      if (isBidirectionalInAnotherAOC)
      {
        buffer.append(closeBlockIndent);
        buffer.append(indent2);
        buffer.append(animSettingsName);
        buffer.append(" = ");
        buffer.append(otherAnimSettingsName);
        buffer.append(endIfReturn);
        buffer.append(animSettingsName);
        buffer.append(methodClose);
      }
      // the link
      buffer.append(publicStart);
      buffer.append(baseType);
      buffer.append(genericOpen);
      buffer.append(typeContainer);
      buffer.append(commaSpace);
      buffer.append(sourceContainer);
      buffer.append(genericClose);
      buffer.append(space);
      buffer.append(link.getName());
      buffer.append(newAssign);
      buffer.append(className);
      buffer.append(genericOpen);
      buffer.append(typeContainer);
      buffer.append(commaSpace);
      buffer.append(sourceContainer);
      buffer.append(thisArgOpen);
      buffer.append(animSettingsName);
      // In the lazy case the link passes the accessor call, so the shared settings exist before
      // the link uses them. Otherwise it passes the field directly.
      buffer.append(isBidirectionalInAnotherAOC ? "()" : emptyString);
      buffer.append(closeParenStr);
      if (isOwnLink)
      {
        // Only the standard link gets the getLinkToAgentStandard_xjal override and, when it refers
        // to entry points, an inline onReceive override.
        buffer.append(getStandardLinks);
        buffer.append(link.getName());
        buffer.append(methodClose);
        if (ModelCodegenUtils.referencesEntryPoint(link, this)) emitter.appendOnReceive("onReceive", true, link);
      }
      else if (isBidirectionalPeerClass)
      {
        // Opens an anonymous subclass body right after the constructor call. Each path below
        // closes it, through either onReceiveClose or anonClose.
        buffer.append("{");
        sourceMapper.insertCodePlace(link, 2, false, false);
        buffer.append(lineBreak);

        // Declare bidirectionality
        buffer.append(indent1);
        buffer.append("@MireMexInternalCodegenAPI");
        buffer.append(bidirectionalPeerDecl);
        buffer.append(sourceContainer);
        buffer.append(commaSpace);
        buffer.append(typeContainer);
        buffer.append(peerMethodSig);
        buffer.append(typeContainer);
        buffer.append(peerReturn);
        buffer.append(otherLink.getName());
        buffer.append(peerClose); // no final newline

        if (link.isHandleReceiveInConnections())
        {
          // Declare delivery to the agent
          buffer.append(lineBreak);
          buffer.append(indent1);
          buffer.append("@MireMexInternalCodegenAPI");
          buffer.append(deliverToAgentMethod); // no final newline
        }

        // Declare onReceive
        if (ModelCodegenUtils.referencesEntryPoint(link, this))
        {
          // The anonymous body's onReceive forwards to an agent method with this name, which
          // appendOnReceive writes after the anonymous class is closed.
          String name = "_onReceive_" + link.getName() + "_xjal";
          buffer.append(indent1);
          buffer.append(indent1);
          buffer.append("@MireMexInternalCodegenAPI");
          buffer.append(onReceiveMethodDecl);

          buffer.append(indent2);
          buffer.append(name);
          buffer.append(onReceiveClose); // no final newline

          // Implementation
          emitter.appendOnReceive(name, false, link);
        }
        else
        {// missing onReceive
          buffer.append(anonClose);
        }
      }
      else
      {
        // Any other link is a plain field initialization.
        buffer.append(";");
      }
      buffer.append(lineBreak);
    }
    // for inherited super onReceive()
    if (ownLink == null && ModelUtilities.isAOCExtendsAOC(context))
    {
      // An agent type with no standard link of its own, but extending another agent type, still
      // gets an onReceive override. This happens when the top supertype has an included standard
      // link and the local link refers to entry points.
      OMActiveObjectClass topLevel = ModelUtilities.getTopSuperClass(context);
      OMAgentLink baseLink = topLevel.getAgentLink();
      OMAgentLink localLink = context.getAgentLink();
      if (baseLink != null && !baseLink.isExcludeFromBuild() && localLink != null && ModelCodegenUtils.referencesEntryPoint(localLink, this))
      {
        emitter.appendOnReceive("onReceive", true, localLink);
      }
    }
    // drawLinksToAgents is an optional block: kept only when a link is drawn in it.
    sourceMapper.startBlock();

    // method drawLinksToAgents
    buffer.append(lineBreak);
    buffer.append(indent1Short);
    buffer.append("@MireMexInternalCodegenAPI");
    buffer.append(drawLinksDecl);
    // Uses the same filter as the color-constant pass.
    for (OMAgentLink link : allLinks)
    {
      if (ModelCodegenUtils.shouldGenerateAgentLink(link))
      {
        sourceMapper.markBlockUsed();
        buffer.append(ifUnderAgents);
        // A "!" is written before _underAgents_xjal for links drawn above agents.
        buffer.append(link.getLineZOrder() == LineZOrderEnum.ABOVE_AGENTS ? "!" : emptyString);
        buffer.append(drawLinkCall);
        buffer.append(link.getName());
        buffer.append(commaSpace);
        // drawLink receives the link, whether it is bidirectional, and whether it is symmetrical.
        buffer.append(link.isBidirectional());
        buffer.append(commaSpace);
        buffer.append(ModelUtilities.isAgentLinkSymmetrical(link));
        buffer.append(drawLinkEnd);
      }
    }
    // Closes drawLinksToAgents. The whole method text, from the opening line break to here, is the
    // optional block.
    buffer.append(methodEnd);
    // The method is dropped again when no link was drawn.
    sourceMapper.endBlock();
    // Returns everything appended during this call, including any text that sourceMapper wrote
    // into the shared buffer.
    return buffer.toString();
  }

}
