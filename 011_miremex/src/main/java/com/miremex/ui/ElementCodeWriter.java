package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.engine.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.INumericRangeControl;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.miremex.util.ColorTools;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

/**
 * Instances hold no output of their own: every method writes into the buffer given at
 * construction, so the caller decides where the text goes and what surrounds it. The constructor
 * used decides which methods can run. Methods that read generator or markerScope need the first
 * constructor. Methods that read codegen, actionWriter, timestamp, shapeMarkers or childGenerator
 * need the second. Each constructor leaves the other set's fields at their Java defaults, so
 * calling the other set's methods dereferences null. A few methods return the name of the local
 * they declared; the rest act only through the buffer and the marker objects.
 */
class ElementCodeWriter {
   /**
    * Shared output target owned by the caller. Both sets write to it mainly by appending. The two
    * polyline methods also shorten it with setLength to drop a trailing comma, so a caller must
    * not cache the buffer length across those calls.
    */
   private StringBuffer buffer;
   /**
    * Receives markBlockUsed and paired beginPlace/endPlace calls from the generator-based methods.
    * Each beginPlace here is closed by an endPlace in the same method call, under the same
    * condition, so no place stays open after a method returns.
    */
   private CodePlaceWriter markerScope;
   /**
    * Copied once into the container helper's idSeed, when appendEmbeddedObject first creates that
    * helper; the helper does not read this field again afterwards.
    */
   private long uniqueId;
   /**
    * Marker list handed to the container helper, which appends to it while generating.
    * appendEmbeddedObject then moves the entries added by that one call by the buffer offset at
    * which the helper's text was placed. The list is raw, so element types are not checked here.
    */
   private List embeddedMarkers;
   /**
    * Supplies the fixed text fragments used by the generator-based methods, such as separators,
    * prefixes and statement ends. It also supplies the line separator and source manager for the
    * container helper, and the resolveValue and isDynamicReturnArray decisions used by
    * appendParameterAssignment.
    */
   ElementCodeGenerator generator;
   /**
    * Stays null until the first appendEmbeddedObject call and is reused for every later one. Its
    * line separator, seed and source manager are therefore fixed at the time of that first call.
    */
   ContainerCodeGenerator containerCodeGenerator;
   /**
    * Set to a new empty list by both constructors, so it is non-null whichever constructor built
    * the writer.
    */
   List<ISourceMarker> markers;

   /**
    * Builds a writer for the generator-based methods. The container helper is created later, on
    * demand. codegen, actionWriter, shapeMarkers and childGenerator are left unset, so the
    * codegen-based methods cannot run on an instance built this way.
    */
   ElementCodeWriter(ElementCodeGenerator generator, StringBuffer buffer, CodePlaceWriter markerScope, long uniqueId, List embeddedMarkers) {
      this.generator = generator;
      this.buffer = buffer;
      this.markerScope = markerScope;
      this.uniqueId = uniqueId;
      this.embeddedMarkers = embeddedMarkers;
      this.containerCodeGenerator = null;
      this.markers = new ArrayList();
   }

    /**
     * Fragment source for the codegen-based methods, in the role generator plays for the other
     * set. It also provides the line separator and source manager handed to the child writer when
     * that writer is created.
     */
    private ElementCodegen codegen;

    /**
     * Plays the role of markerScope for the codegen-based methods. startStatement is called before
     * each setter, range block or visibility block, and beginMarker/endMarker pairs bracket each
     * piece of user code.
     */
    private ActionCodeWriter actionWriter;

    /**
     * Handed to the child writer when it is created, in the way uniqueId seeds the container
     * helper in the other set.
     */
    private long timestamp;

    /**
     * Marker list that the child writer appends to; appendEmbeddedObjectCode shifts the entries
     * added during each call by the buffer offset of the appended text.
     */
    private List shapeMarkers;

    /**
     * Created lazily by appendEmbeddedObjectCode. Because the field is package-visible, an
     * instance assigned to it from outside before the first call is used as is and is not
     * replaced.
     */
    ChildCodeWriter childGenerator;

    
    /**
     * Builds a writer for the codegen-based methods. generator, markerScope, uniqueId,
     * embeddedMarkers and containerCodeGenerator keep their defaults, so the generator-based
     * methods cannot run on an instance built this way.
     */
    ElementCodeWriter( ElementCodegen codegen, StringBuffer buffer, ActionCodeWriter actionWriter, long timestamp, List shapeMarkers )
    {
        this.codegen = codegen;
        this.buffer = buffer;
        this.actionWriter = actionWriter;
        this.timestamp = timestamp;
        this.shapeMarkers = shapeMarkers;

        // create child presentation writer on demand
        this.childGenerator = null;

        markers = new ArrayList<ISourceMarker>();
    }

   <T extends IAgentInstanceContext> void appendParameterDeclarations(List<? extends ITypedElement> parameters, boolean commaBefore, boolean commaAfter, T agenttype, IGenericParamHolder<T> helper) {
      // Writes a comma-separated list of "type name" pairs for the parameters not excluded from
      // build, with each generated type passed through the holder for agenttype. The first pass
      // only counts the active parameters. In the second pass activeParams counts down, so the
      // method can tell which kept parameter is last. A separator follows every kept parameter
      // except the last, unless commaAfter asks for a trailing one.
      int activeParams = 0;
      for (ITypedElement param : parameters) {
         if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            ++activeParams;
         }
      }

      // The leading separator is written only when something will follow it: an active parameter
      // or a trailing comma. Example: three parameters, one excluded, commaBefore true, commaAfter
      // false. activeParams is 2, so ", " is written. The first kept parameter sees 2 > 1 and gets
      // ", ". The count drops to 1, so the second gets none, giving ", int a, double b".
      if (commaBefore && (activeParams > 0 || commaAfter)) {
         this.buffer.append(", ");
      }

      for (ITypedElement param : parameters) {
         if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            // The type is written through substituteGenericForType with agenttype, so generic
            // placeholders in a parameter's type can be resolved for the agent type. The plain
            // variant passes a null agent type and the shared empty holder instance.
            this.buffer.append(helper.substituteGenericForType(ModelUtilities.getGeneratedType(param), agenttype));
            this.buffer.append(" ");
            this.buffer.append(param.getName());
            if (activeParams > 1 || commaAfter) {
               this.buffer.append(", ");
            }

            // The count is decremented only for kept parameters. Excluded entries in the middle or
            // at the end of the list therefore neither add a separator nor leave the last kept
            // parameter with a dangling one.
            --activeParams;
         }
      }
   }

   /**
    * Runs the declaration list without a generic context: a null agent type and the shared
    * EmptyGenericParamHolder instance are passed, with raw casts to match the generic signature.
    */
   void appendParameterDeclarationsPlain(List<? extends ITypedElement> parameters, boolean commaBefore, boolean commaAfter) {
      this.appendParameterDeclarations(parameters, commaBefore, commaAfter, (IAgentInstanceContext)null, (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE);
   }

   void appendParameterNames(List<? extends ITypedElement> parameters, boolean commaBefore, boolean commaAfter) {
      // Uses the same counting scheme as appendParameterDeclarations but writes names only. With
      // zero active parameters and both flags true, exactly one ", " is written, because the
      // leading separator is triggered by commaAfter alone and the loop then adds nothing.
      int activeParams = 0;
      for (ITypedElement param : parameters) {
         if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            ++activeParams;
         }
      }

      if (commaBefore && (activeParams > 0 || commaAfter)) {
         this.buffer.append(", ");
      }

      for (ITypedElement param : parameters) {
         if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            this.buffer.append(param.getName());
            if (activeParams > 1 || commaAfter) {
               this.buffer.append(", ");
            }

            --activeParams;
         }
      }
   }

   void appendElementNames(Iterable<? extends AbstractModelElement> elements, boolean commaBefore, boolean commaAfter) {
      // Name list for model elements taken from any Iterable. The iterable is walked twice, once
      // to count and once to write, so it must yield the same elements in the same order both
      // times, or the separators will not match the names written.
      int activeElements = 0;
      for (AbstractModelElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            ++activeElements;
         }
      }

      if (commaBefore && (activeElements > 0 || commaAfter)) {
         this.buffer.append(", ");
      }

      for (AbstractModelElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            this.buffer.append(element.getName());
            if (activeElements > 1 || commaAfter) {
               this.buffer.append(", ");
            }

            --activeElements;
         }
      }
   }

   void appendShapeSetter(AbstractModelElement shape, String code, String engineShapeSetter, String template, boolean visualized) {
      // Writes one "set<Name>(...)" statement only when the element has code for that property; a
      // null code writes nothing and does not mark the block. Example: code "x0 + 10", setter "X",
      // template "x Code", visualized true. The output is "shape.setX(", then the value prefix
      // fragment, the code and a space inside the "x Code" place, then the statement end fragment.
      if (code != null) {
         // markBlockUsed is called before any text is written, so the scope is told the block has
         // content even when no place is opened, as happens when the template is null.
         this.markerScope.markBlockUsed();
         this.buffer.append(this.generator.indentedLineSeparator);
         if (visualized) {
            this.buffer.append("shape.");
         }

         this.buffer.append("set");
         this.buffer.append(engineShapeSetter);
         this.buffer.append("(");
         // A null template still writes the setter, but without a place. The ProgressBar branch
         // relies on this to write its literal null progress string unmarked.
         if (template != null) {
            this.markerScope.beginPlace(shape, template);
         }

         this.buffer.append(this.generator.valuePrefix);
         this.buffer.append(code);
         // The space after the code is written inside the place, before endPlace. Every marked
         // value in this class follows that pattern, so each marked span ends with one space after
         // the user's text.
         this.buffer.append(" ");
         if (template != null) {
            this.markerScope.endPlace();
         }

         this.buffer.append(this.generator.statementEnd);
      }
   }

   <T extends AbstractModelElement & INumericRangeControl> void appendRangeLimits(T control, boolean visualized) {
      // Nothing is written unless the control has a minimum or a maximum. When only one bound is
      // set, the accessor for the other one falls back to a getMin() or getMax() call. Example:
      // min "0" and max null give a minimum body returning the marked 0 and a maximum body calling
      // shape.getMax(), or getMax() when not visualized. The final setRangeCall fragment is
      // qualified the same way.
      if (control.getMinValue() != null || control.getMaxValue() != null) {
         this.markerScope.markBlockUsed();
         this.buffer.append(this.generator.rangeLimitsIndent);
         this.buffer.append(this.generator.rangeLimitsDeclaration);
         this.buffer.append("@MireMexInternalCodegenAPI");
         this.buffer.append(this.generator.minValueDeclaration);
         if (control.getMinValue() != null) {
            // The explicit cast to AbstractModelElement matches the beginPlace parameter type. It
            // always succeeds, because the intersection bound on T includes AbstractModelElement.
            this.markerScope.beginPlace((AbstractModelElement)control, "Minimum Value");
            this.buffer.append(this.generator.minValueReturn);
            this.buffer.append(control.getMinValue());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(";");
         } else {
            // Fallback for a missing minimum; the "shape." qualifier follows the same visualized
            // flag as the setters, so the call reads the bound from the same object the range is
            // later set on.
            this.buffer.append(visualized ? "shape." : "");
            this.buffer.append("getMin();");
         }

         this.buffer.append(this.generator.rangeMaxStart);
         this.buffer.append("@MireMexInternalCodegenAPI");
         this.buffer.append(this.generator.maxValueDeclaration);
         if (control.getMaxValue() != null) {
            this.markerScope.beginPlace((AbstractModelElement)control, "Maximum Value");
            this.buffer.append(this.generator.maxValueReturn);
            this.buffer.append(control.getMaxValue());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(";");
         } else {
            this.buffer.append(visualized ? "shape." : "");
            this.buffer.append("getMax();");
         }

         // The qualifier is written between rangeLimitsEnd and setRangeCall, so only the final
         // range call is qualified, not the closing fragment before it.
         this.buffer.append(this.generator.rangeLimitsEnd);
         this.buffer.append(visualized ? "shape." : "");
         this.buffer.append(this.generator.setRangeCall);
      }

   }

   void appendOptionalShapeSetter(AbstractModelElement shape, String code, String defaultCode, String engineShapeSetter, String template, boolean visualized) {
      // Works like appendShapeSetter, but with a fallback. The setter is written when either the
      // user code or defaultCode exists, and the place opens only for user code, so a default
      // value is never attributed to the property. Example: no X scale code with default "1"
      // writes setScaleX with 1 and no place; code "s*2" writes setScaleX with the marked s*2.
      if (code != null || defaultCode != null) {
         this.markerScope.markBlockUsed();
         this.buffer.append(this.generator.optionalSetterStart);
         if (visualized) {
            this.buffer.append("shape.");
         }

         this.buffer.append("set");
         this.buffer.append(engineShapeSetter);
         this.buffer.append("(");
         if (template != null && code != null) {
            this.markerScope.beginPlace(shape, template);
         }

         this.buffer.append(this.generator.optionalSetterValue);
         // The user code wins over the default; defaultCode is used only when code is null, and
         // then without any marker.
         this.buffer.append(code != null ? code : defaultCode);
         this.buffer.append(" ");
         if (template != null && code != null) {
            this.markerScope.endPlace();
         }

         this.buffer.append(this.generator.optionalSetterEnd);
      }

   }

   /**
    * Delegates the embedded object's code to the container helper, appends the text it returns,
    * and then moves the markers the helper added by the buffer offset where that text begins. The
    * remaining arguments are passed through to generateEmbeddedObject unchanged.
    */
   void appendEmbeddedObject(AbstractContainerElement parent, IGenericParamHolder<EmbeddedObject> substitution, AbstractGraphicalElement shape, String varName, boolean staticDeclaration, boolean nestedVariable, String allVariable) {
      // Lazy creation: the helper gets the generator's line separator, this writer's uniqueId as
      // idSeed and the generator's source manager, all taken once on first use.
      if (this.containerCodeGenerator == null) {
         this.containerCodeGenerator = ContainerCodeGenerator.create(this.generator.lineSeparator);
         this.containerCodeGenerator.idSeed = this.uniqueId;
         this.containerCodeGenerator.setSourceManager(this.generator.sourceManager);
      }

      // The marker count and the buffer length must both be read before generation and append. The
      // count tells where the new markers start in the shared list, and the length tells where the
      // new text starts. Example: with 4 existing markers and a 1200-character buffer, markers
      // from index 4 onwards are shifted by 1200.
      int markersSize = this.embeddedMarkers.size();
      int offset = this.buffer.length();
      this.buffer.append(this.containerCodeGenerator.generateEmbeddedObject(parent, substitution, shape, this.embeddedMarkers, varName, staticDeclaration, nestedVariable, allVariable));
      ModelCodegenUtils.shiftMarkerPositions(this.embeddedMarkers, markersSize, offset);
   }

   /**
    * Writes the code for a shape's dynamic properties: an optional visibility block, then one
    * setter for each property that has code, chosen by the shape's type. Only the first matching
    * instanceof branch runs. A shape that passes several of these tests gets the setters of the
    * earliest branch only, so moving a branch changes the output for such shapes. multipleShapes
    * adds the "shape." qualifier to the calls.
    */
   void appendShapeProperties(AbstractGraphicalElement shape, boolean multipleShapes) {
      // The visibility fragments opened here are matched by visibleTail at the end of the method
      // under the identical condition. If one check is changed without the other, the opening and
      // closing fragments are no longer written in pairs.
      if (shape instanceof IVisibleCode && ((IVisibleCode)shape).getVisibleCode() != null) {
         this.markerScope.markBlockUsed();
         this.buffer.append(this.generator.visibleDeclaration);
         // A replicated embedded presentation does not inline its visible code. It calls a
         // generated method named after the presentation, for example "_truck_Visible();" for one
         // named truck, and opens no place.
         if (shape instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated((EmbeddedObjectPresentation)shape)) {
            this.buffer.append("_");
            this.buffer.append(shape.getName());
            this.buffer.append("_Visible();");
         } else {
            this.markerScope.beginPlace(shape, "Visible Code");
            this.buffer.append(this.generator.visibleCodeStart);
            this.buffer.append(((IVisibleCode)shape).getVisibleCode());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(this.generator.visibleCodeEnd);
         }

         this.buffer.append(this.generator.visibleBodyStart);
         if (multipleShapes) {
            this.buffer.append("shape.");
         }

         this.buffer.append(this.generator.setVisibleCall);
      }

      // Arc setters are written in a fixed order. The setter names are engine names and can differ
      // from the property labels; for example, dZ Code is written through setDz and Start Angle
      // Code through setAngleStart.
      if (shape instanceof Arc) {
         Arc arc = (Arc)shape;
         this.appendShapeSetter(arc, arc.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getDZCode(), "Dz", "dZ Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         // A circle has a single radius, so only the Radius X code is used, written through
         // setRadius. An ellipse writes setRadiusX and setRadiusY separately, and a Radius Y code
         // on a circle is not written at all.
         if (arc.isCircle()) {
            this.appendShapeSetter(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", multipleShapes);
         } else {
            this.appendShapeSetter(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", multipleShapes);
            this.appendShapeSetter(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", multipleShapes);
         }

         this.appendShapeSetter(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getAngleCode(), "Angle", "Angle Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof Image) {
         // The image index expression goes to setIndex under the label "Image Index Code". Images
         // get position, size, scale and rotation here, but no colour or line setters.
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Image)shape).getImageIndexExpression(), "Index", "Image Index Code", multipleShapes);
      } else if (shape instanceof Object3D) {
         // 3D objects take a single uniform Scale rather than per-axis scales, and only position
         // and rotation besides it.
         this.appendShapeSetter((AbstractModelElement)shape, ((Object3D)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Object3D)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Object3D)shape).getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Object3D)shape).getScaleCode(), "Scale", "Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Object3D)shape).getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
      } else if (shape instanceof CADDrawing) {
         // CAD drawings are limited to position, size and two scale axes: no Z, rotation or colour
         // setters are written for them.
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CADDrawing)shape).getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
      } else if (shape instanceof Oval) {
         Oval oval = (Oval)shape;
         this.appendShapeSetter(oval, oval.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         // Uses the same circle rule as arcs: Radius from the X radius code for a circle, RadiusX
         // and RadiusY otherwise.
         if (oval.isCircle()) {
            this.appendShapeSetter(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", multipleShapes);
         } else {
            this.appendShapeSetter(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", multipleShapes);
            this.appendShapeSetter(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", multipleShapes);
         }

         this.appendShapeSetter(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof RoundRectangle) {
         // Round rectangles are tested before plain rectangles and write a Radius setter. They
         // have no Z, ZHeight or ScaleZ setters, unlike the Rectangle branch.
         RoundRectangle roundRectangle = (RoundRectangle)shape;
         this.appendShapeSetter(roundRectangle, roundRectangle.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getRadiusCode(), "Radius", "Radius Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(roundRectangle, roundRectangle.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof Rectangle) {
         Rectangle rectangle = (Rectangle)shape;
         this.appendShapeSetter(rectangle, rectangle.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof Text) {
         // Text writes Color, Text, Font and Alignment in place of the line and fill colour
         // setters used by the geometric shapes.
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getColorCode(), "Color", "Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getTextCode(), "Text", "Text Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getFontCode(), "Font", "Font Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Text)shape).getAlignmentCode(), "Alignment", "Alignment Code", multipleShapes);
      } else if (shape instanceof Line) {
         // Lines send their line colour code to setColor rather than setLineColor. They write Dx,
         // Dy and Dz as plain setters and have no fill colour.
         Line line = (Line)shape;
         this.appendShapeSetter(line, line.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(line, line.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(line, line.getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter(line, line.getDXCode(), "Dx", "dX Code", multipleShapes);
         this.appendShapeSetter(line, line.getDYCode(), "Dy", "dY Code", multipleShapes);
         this.appendShapeSetter(line, line.getDZCode(), "Dz", "dZ Code", multipleShapes);
         this.appendShapeSetter(line, line.getZHeightCode(), "ZHeight", "z Height Code", multipleShapes);
         this.appendShapeSetter(line, line.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter(line, line.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(line, line.getLineColorCode(), "Color", "Line Color Code", multipleShapes);
         this.appendShapeSetter(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof Polyline) {
         // Points Code goes to setNPoints. The per-point offsets dX, dY and dZ are not plain
         // setters: each one is written as a separate block below.
         Polyline polyline = (Polyline)shape;
         this.appendShapeSetter(polyline, polyline.getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
         this.appendShapeSetter(polyline, polyline.getPointsCode(), "NPoints", "Points Code", multipleShapes);
         // Each per-point offset writes its loop header fragment and a call fragment, then
         // setPointDx( indexPt, ... ) with the user code placed under dX Code. multipleShapes
         // qualifies both the call fragment and setPointDx. The three blocks are independent, so
         // any subset of dX, dY and dZ can appear.
         if (polyline.getDXCode() != null) {
            this.markerScope.markBlockUsed();
            this.buffer.append(this.generator.pointLoopHeaderX);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append(this.generator.pointDxCall);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append("setPointDx( indexPt, ");
            this.markerScope.beginPlace(polyline, "dX Code");
            this.buffer.append(this.generator.pointDxValuePrefix);
            this.buffer.append(polyline.getDXCode());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(this.generator.pointDxEnd);
         }

         if (polyline.getDYCode() != null) {
            this.markerScope.markBlockUsed();
            this.buffer.append(this.generator.pointLoopHeaderY);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append(this.generator.pointDyCall);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append("setPointDy( indexPt, ");
            this.markerScope.beginPlace(polyline, "dY Code");
            this.buffer.append(this.generator.pointDyValuePrefix);
            this.buffer.append(polyline.getDYCode());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(this.generator.pointDyEnd);
         }

         // Same pattern for Z, using the generator's Z fragments and the dZ Code label; it is
         // written after X and Y when present.
         if (polyline.getDZCode() != null) {
            this.markerScope.markBlockUsed();
            this.buffer.append(this.generator.pointLoopHeaderZ);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append(this.generator.pointDzCall);
            if (multipleShapes) {
               this.buffer.append("shape.");
            }

            this.buffer.append("setPointDz( indexPt, ");
            this.markerScope.beginPlace(polyline, "dZ Code");
            this.buffer.append(this.generator.pointDzValuePrefix);
            this.buffer.append(polyline.getDZCode());
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(this.generator.pointDzEnd);
         }
      } else if (shape instanceof Group) {
         // Groups send Rotation Code to setRotationZ and write RotationY before RotationX; apart
         // from position and scale, these three rotations are their only settable properties.
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getScaleXCode(), "ScaleX", "X Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getScaleYCode(), "ScaleY", "Y Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getScaleZCode(), "ScaleZ", "Z Scale Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getRotationYCode(), "RotationY", "Rotation Y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getRotationXCode(), "RotationX", "Rotation X Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Group)shape).getRotationCode(), "RotationZ", "Rotation Code", multipleShapes);
      } else if (shape instanceof EmbeddedObjectPresentation) {
         this.appendShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getZCode(), "Z", "z Code", multipleShapes);
         // Scale setters are written only when the scale type is DEFINED_EXPLICITLY. In that case
         // all three axes are written, with "1" as the default for any axis that has no code;
         // other scale types write no scale setters.
         if (((EmbeddedObjectPresentation)shape).getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
            this.appendOptionalShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getScaleXCode(), "1", "ScaleX", "X Scale Code", multipleShapes);
            this.appendOptionalShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getScaleYCode(), "1", "ScaleY", "Y Scale Code", multipleShapes);
            this.appendOptionalShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getScaleZCode(), "1", "ScaleZ", "Z Scale Code", multipleShapes);
         }

         this.appendShapeSetter((AbstractModelElement)shape, ((EmbeddedObjectPresentation)shape).getRotationCode(), "Rotation", "Rotation Code", multipleShapes);
      } else if (shape instanceof Camera3D) {
         // Cameras take position plus rotations around X and Z only.
         this.appendShapeSetter((AbstractModelElement)shape, ((Camera3D)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Camera3D)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Camera3D)shape).getZCode(), "Z", "z Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Camera3D)shape).getRotationXCode(), "RotationX", "Rotation X Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Camera3D)shape).getRotationZCode(), "RotationZ", "Rotation Z Code", multipleShapes);
      } else if (shape instanceof Light3D) {
         // Enabled is written for every light type. Point and spot lights then get X, Y and Z.
         // Control then reaches the second switch, where directional and spot lights get AngleX
         // and AngleZ. Point lights therefore write position only, directional lights write angles
         // only, spot lights write both, and any other type writes Enabled alone.
         this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getEnabledCode(), "Enabled", "Enabled Code", multipleShapes);
         switch (((Light3D)shape).getLightType()) {
            case point:
            case spot:
               this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getXCode(), "X", "x Code", multipleShapes);
               this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getYCode(), "Y", "y Code", multipleShapes);
               this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getZCode(), "Z", "z Code", multipleShapes);
            default:
               switch (((Light3D)shape).getLightType()) {
                  case directional:
                  case spot:
                     this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getAngleXCode(), "AngleX", "Angle X Code", multipleShapes);
                     this.appendShapeSetter((AbstractModelElement)shape, ((Light3D)shape).getAngleZCode(), "AngleZ", "Angle Z Code", multipleShapes);
                  default:
               }
         }
      } else if (shape instanceof Button) {
         // Each control branch starts with the Enabled setter taken from the enable expression. A
         // button's label code goes to setText, its text colour to setTextColor.
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getFontCode(), "Font", "Font Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Button)shape).getLabelCode(), "Text", "Label Code", multipleShapes);
      } else if (shape instanceof CheckBox) {
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getFontCode(), "Font", "Font Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((CheckBox)shape).getLabelCode(), "Text", "Label Code", multipleShapes);
      } else if (shape instanceof EditBox) {
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((EditBox)shape).getFontCode(), "Font", "Font Code", multipleShapes);
         // Range limits are written only when the linked value type is one of the two numeric type
         // constants. Edit boxes linked to other types get no range block.
         String type = ModelCodegenUtils.getControlValueType((IVariableLinkable)shape);
         if ("ShapeControl.TYPE_INT".equals(type) || "ShapeControl.TYPE_DOUBLE".equals(type)) {
            // The intersection cast satisfies the bound of appendRangeLimits. It relies on EditBox
            // implementing INumericRangeControl, as Slider and ProgressBar do below.
            this.appendRangeLimits((AbstractModelElement & INumericRangeControl)((EditBox)shape), multipleShapes);
         }
      } else if (shape instanceof RadioButtons) {
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((RadioButtons)shape).getFontCode(), "Font", "Font Code", multipleShapes);
      } else if (shape instanceof ComboBox) {
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ComboBox)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
      } else if (shape instanceof ListBox) {
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ListBox)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
      } else if (shape instanceof FileChooser) {
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((FileChooser)shape).getTextColorCode(), "TextColor", "Text Color Code", multipleShapes);
      } else if (shape instanceof Slider) {
         this.appendShapeSetter((AbstractModelElement)shape, ((Slider)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Slider)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Slider)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Slider)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Slider)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         // Sliders always request range limits; appendRangeLimits itself writes nothing when
         // neither bound is set.
         this.appendRangeLimits((AbstractModelElement & INumericRangeControl)((Slider)shape), multipleShapes);
      } else if (shape instanceof ProgressBar) {
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getEnableExpression(), "Enabled", "Enable Expression", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
         // Range limits are written before the Value setter, so in the output the range block
         // comes before the value assignment.
         this.appendRangeLimits((AbstractModelElement & INumericRangeControl)((ProgressBar)shape), multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getValueCode(), "Value", "Value Code", multipleShapes);
         // Progress string, three cases. If it is shown and has code, the ProgressString setter is
         // wrapped between valueDeclaration and progressStringEnd, with a getPercent() call
         // written just before it. If it is not shown, setProgressString(null) is written without
         // a place. If it is shown but has no code, nothing is written.
         if (((ProgressBar)shape).isShowProgressString()) {
            if (((ProgressBar)shape).getProgressStringCode() != null) {
               // No markBlockUsed call here: the nested appendShapeSetter marks the block, because
               // its code is non-null in this branch.
               this.buffer.append(this.generator.valueDeclaration);
               if (multipleShapes) {
                  this.buffer.append("shape.");
               }

               this.buffer.append(this.generator.progressSetterCall);
               if (multipleShapes) {
                  this.buffer.append("shape.");
               }

               this.buffer.append("getPercent();");
               this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getProgressStringCode(), "ProgressString", "Progress String Code", multipleShapes);
               this.buffer.append(this.generator.progressStringEnd);
            }
         } else {
            // The literal text "null" is passed as the code so that appendShapeSetter writes it,
            // and the null template keeps it out of any place.
            this.appendShapeSetter((AbstractModelElement)shape, "null", "ProgressString", (String)null, multipleShapes);
         }

         this.appendShapeSetter((AbstractModelElement)shape, ((ProgressBar)shape).getDeterminateCode(), "Determinate", "Determinate Code", multipleShapes);
      } else if (shape instanceof AbstractChart) {
         // Charts take only position and size from code.
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractChart)shape).getXCode(), "X", "x Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractChart)shape).getYCode(), "Y", "y Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractChart)shape).getWidthCode(), "Width", "Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractChart)shape).getHeightCode(), "Height", "Height Code", multipleShapes);
      } else if (shape instanceof AbstractAreaMarkup) {
         // The markup branches set colours and line style only. Setter names differ between markup
         // kinds: walls, flow statistics, target lines and fluid markup send their line colour
         // code to setColor.
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractAreaMarkup)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractAreaMarkup)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractAreaMarkup)shape).getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractAreaMarkup)shape).getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof Path) {
         this.appendShapeSetter((AbstractModelElement)shape, ((Path)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         // Line width is written only for the line and dashedLine path types; other path types end
         // in the empty default case.
         switch (((Path)shape).getPathType()) {
            case dashedLine:
            case line:
               this.appendShapeSetter((AbstractModelElement)shape, ((Path)shape).getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
            default:
         }
      } else if (shape instanceof AbstractWall) {
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractWall)shape).getLineColorCode(), "Color", "Line Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractWall)shape).getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
      } else if (shape instanceof FlowStatistics) {
         this.appendShapeSetter((AbstractModelElement)shape, ((FlowStatistics)shape).getLineColorCode(), "Color", "Line Color Code", multipleShapes);
      } else if (shape instanceof TargetLine) {
         this.appendShapeSetter((AbstractModelElement)shape, ((TargetLine)shape).getLineColorCode(), "Color", "Line Color Code", multipleShapes);
      } else if (shape instanceof AbstractLevelLineElement) {
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractLevelLineElement)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
      } else if (shape instanceof PointNode) {
         // A point node's colour code drives its fill colour setter.
         this.appendShapeSetter((AbstractModelElement)shape, ((PointNode)shape).getColorCode(), "FillColor", "Color Code", multipleShapes);
      } else if (shape instanceof Crane) {
         this.appendShapeSetter((AbstractModelElement)shape, ((Crane)shape).getColorCode(), "Color", "\ufffdrane color code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Crane)shape).getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", multipleShapes);
      } else if (shape instanceof OverheadCrane) {
         this.appendShapeSetter((AbstractModelElement)shape, ((OverheadCrane)shape).getColorCode(), "Color", "\ufffdrane color code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((OverheadCrane)shape).getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", multipleShapes);
      } else if (shape instanceof OverheadCraneBridge) {
         this.appendShapeSetter((AbstractModelElement)shape, ((OverheadCraneBridge)shape).getColorCode(), "BridgeColor", "\ufffdrane color code", multipleShapes);
      } else if (shape instanceof AbstractFluidMarkup) {
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractFluidMarkup)shape).getLineColorCode(), "Color", "Line Color Code", multipleShapes);
      } else if (shape instanceof Storage) {
         this.appendShapeSetter((AbstractModelElement)shape, ((Storage)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((Storage)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
      } else if (shape instanceof AbstractGISMarkup) {
         // GIS markup adds line and fill colours only when it implements the matching interface,
         // and a radius only for points. Line width and style are then written for every GIS
         // markup.
         if (shape instanceof ILineColorable) {
            this.appendShapeSetter((AbstractModelElement)shape, ((ILineColorable)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         }

         if (shape instanceof IFillable) {
            this.appendShapeSetter((AbstractModelElement)shape, ((IFillable)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         }

         if (shape instanceof GISPoint) {
            this.appendShapeSetter((AbstractModelElement)shape, ((GISPoint)shape).getRadiusCode(), "Radius", "Radius Code", multipleShapes);
         }

         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractGISMarkup)shape).getLineWidthCode(), "LineWidth", "Line Width Code", multipleShapes);
         this.appendShapeSetter((AbstractModelElement)shape, ((AbstractGISMarkup)shape).getLineStyleCode(), "LineStyle", "Line Style Code", multipleShapes);
      } else if (shape instanceof IMaterialElement) {
         // Material elements get only the colour setters whose interface they implement; with
         // neither interface, this branch writes nothing.
         if (shape instanceof ILineColorable) {
            this.appendShapeSetter((AbstractModelElement)shape, ((ILineColorable)shape).getLineColorCode(), "LineColor", "Line Color Code", multipleShapes);
         }

         if (shape instanceof IFillable) {
            this.appendShapeSetter((AbstractModelElement)shape, ((IFillable)shape).getFillColorCode(), "FillColor", "Fill Color Code", multipleShapes);
         }
      }

      // Written after all setters, so that every setter statement falls between the opening
      // visibility fragments and this closing one.
      if (shape instanceof IVisibleCode && ((IVisibleCode)shape).getVisibleCode() != null) {
         this.buffer.append(this.generator.visibleTail);
      }

   }

   /**
    * Decides whether the assignment ends with a return statement. A return is requested only when
    * no target name is given and the parameter is a method but not an action. Example: a method
    * parameter with name null gets a local _value and "return _value;"; with name "x" it assigns
    * to x and returns nothing.
    */
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterDeclaration(T element, String propertyName, ActiveObjectClass context, Parameter parameter, ICodeValue icv, String name, int numberOfIndents, IGenericParamHolder<T> helper) {
      boolean implicitName = ModelUtilities.isMethod(parameter);
      boolean action = ModelUtilities.isAction(parameter);
      this.appendParameterAssignment(element, propertyName, context, parameter, icv, name, numberOfIndents, name == null && implicitName && !action, helper);
   }

   /**
    * Writes the statement that assigns a parameter's value, optionally declaring a local first,
    * converting units after it and returning it. When name is null and this is not an action, a
    * local named _value of the substituted type is declared and becomes the target. In action mode
    * the value is written as a bare expression, with no "name = " in front.
    */
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(T element, String propertyName, ActiveObjectClass context, Parameter parameter, ICodeValue icv, String name, int numberOfIndents, boolean isReturn, IGenericParamHolder<T> helper) {
      ModelUtilities.isMethod(parameter);
      boolean action = ModelUtilities.isAction(parameter);
      boolean addSemicolon = true;
      // A requested return is dropped for values the generator treats as dynamic return arrays.
      // Such values are written in action mode without the closing semicolon, so no local,
      // assignment, unit conversion or return is added.
      if (isReturn) {
         isReturn = !generator.isDynamicReturnArray(parameter, icv);
         if (!isReturn) {
            action = true;
            addSemicolon = false;
         }
      }

      // arrayed comes from isArrayedExpression on the parameter and the raw code, and is false in
      // action mode. When set, the value is wrapped as "new HyperArray( new double[] <value>,
      // <dimension names> )".
      boolean arrayed = !action && ModelUtilities.isArrayedExpression(parameter, icv == null ? null : icv.getCode());
      String type = ModelUtilities.getGeneratedType(parameter);
      // An empty generated type falls back to Object only in generation mode 1; in other modes the
      // type is used as returned.
      if ((type == null || type.trim().length() == 0) && parameter.getGenerationMode() == 1) {
         type = "Object";
      }

      // With an explicit target, or in action mode, no local is declared. Generic substitution is
      // then applied only to non-arrayed array types, because processArrayInitializer below builds
      // its prefix from this type.
      if (name != null || action) {
         if (!arrayed && type.contains("[]") && helper != null) {
            type = helper.substituteGenericForType(type, element);
         }
      } else {
         if (helper != null) {
            type = helper.substituteGenericForType(type, element);
         }

         // The local always has the same name, _value, so it serves as the target of the
         // assignment, of any unit conversion and of the return that follow.
         name = "_value";
         this.buffer.append(this.generator.localDeclarationStart);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append(type);
         this.buffer.append(" ");
         this.buffer.append(name);
         this.buffer.append(";");
      }

      this.buffer.append(this.generator.statementStart);
      this.buffer.append(StringUtilities.getIndent(numberOfIndents));
      if (!action) {
         this.buffer.append(name);
         this.buffer.append(" = ");
      }

      // Before the value comes either the HyperArray wrapper or an array initializer prefix from
      // processArrayInitializer, never both; scalar types get neither.
      if (arrayed) {
         this.buffer.append("new HyperArray( new double[] ");
      } else if (type.contains("[]")) {
         this.buffer.append(CommonCodegenUtils.processArrayInitializer(icv, type));
      }

      // The place needs both an owner element and a property name; if either is null, the value is
      // written with no place around it.
      if (element != null && propertyName != null) {
         this.markerScope.beginPlace(element, propertyName);
         this.buffer.append(this.generator.valueStart);
      }

      // The value is resolved through the generator for the context class. If that yields null,
      // StringBuffer appends the text "null".
      ICodeValue value = generator.resolveValue(context, parameter, icv);
      this.buffer.append(value == null ? null : value.getCode());
      if (element != null && propertyName != null) {
         this.buffer.append(" ");
         this.markerScope.endPlace();
      }

      this.buffer.append(this.generator.valueEnd);
      if (arrayed) {
         this.buffer.append(", ");
         this.buffer.append(ModelCodegenUtils.joinReferenceNames(parameter.getDimensionReferences()));
         this.buffer.append(" )");
      }

      if (addSemicolon) {
         this.buffer.append(";");
      }

      // Unit conversion runs only outside action mode, for parameters with a unit type, when the
      // value carries its own unit and that unit is a different constant from the parameter's unit
      // in this context. It then writes a second statement: "name = <value unit
      // constant>.convertTo( name, <context unit constant> );".
      boolean convertUnits = false;
      IUnitEnum contextUnit = null;
      IUnitEnum valueUnit = null;
      if (!action && parameter.getUnitType() != UnitType.NONE && icv instanceof ICodeUnitValue) {
         contextUnit = ModelUtilities.getParameterUnitOfValue(context, parameter);
         valueUnit = ((ICodeUnitValue)icv).getUnit();
         convertUnits = valueUnit != contextUnit;
      }

      if (convertUnits) {
         this.buffer.append(this.generator.unitAssignmentStart);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append(name);
         this.buffer.append(" = ");
         this.buffer.append(((IUnitEnum)valueUnit).getEngineConstant());
         this.buffer.append(".convertTo( ");
         this.buffer.append(name);
         this.buffer.append(", ");
         this.buffer.append(((IUnitEnum)contextUnit).getEngineConstant());
         this.buffer.append(" );");
      }

      // The return comes last, after any conversion, so the value returned is already in the
      // context's unit.
      if (isReturn) {
         this.buffer.append(this.generator.returnStart);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append("return ");
         this.buffer.append(name);
         this.buffer.append(";");
      }

   }

   public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueConversion(T element, String valueName, Function<T, ICodeUnitValue<?, U>> function, U destinationUnit, int numberOfIndents) {
      // Declares a double local holding a unit-carrying value and converts it to destinationUnit
      // when the units differ, then returns the local's name. The name is "_", then the sanitized
      // valueName, then "_xjal", and valueName is also the label of the place. For a name the
      // sanitizer leaves unchanged, such as delay, the local is _delay_xjal.
      String resultName = (new StringBuilder("_")).append(ModelCodegenUtils.sanitizeIdentifier(valueName)).append("_xjal").toString();
      // The getter's result is used without a null check: getCode and getUnit are called on it
      // directly.
      ICodeUnitValue<?, U> value = (ICodeUnitValue)function.apply(element);
      this.buffer.append(this.generator.unitLocalStart);
      this.buffer.append(StringUtilities.getIndent(numberOfIndents));
      this.buffer.append("double ");
      this.buffer.append(resultName);
      this.buffer.append(" = ");
      this.markerScope.beginPlace(element, valueName);
      this.buffer.append(this.generator.unitValueStart);
      this.buffer.append((String)value.getCode());
      this.buffer.append(" ");
      this.markerScope.endPlace();
      this.buffer.append(this.generator.unitValueEnd);
      this.buffer.append(StringUtilities.getIndent(numberOfIndents));
      this.buffer.append(";");
      // Units are compared by identity. When the source unit is the same constant as
      // destinationUnit, no conversion statement is written and the local keeps its raw value.
      if (destinationUnit != value.getUnit()) {
         this.buffer.append(this.generator.unitConversionStart);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append(resultName);
         this.buffer.append(" = ");
         this.buffer.append(((IUnitEnum)value.getUnit()).getEngineConstant());
         this.buffer.append(".convertTo( ");
         this.buffer.append(resultName);
         this.buffer.append(", ");
         this.buffer.append(destinationUnit.getEngineConstant());
         this.buffer.append(" );");
      }

      return resultName;
   }

   public String appendPropertyValueLocal(AbstractModelElement element, String plainType, String lambdaVariable, boolean expressionBody, String propertyName, int numberOfIndents) {
      // Declares a local of plainType named "_<sanitized name>_xjal" holding either null or a
      // lambda built from the element's property, and returns that name. Example: lambdaVariable
      // "a", expression body and plain code "a.x" give the declaration, then "a -> ", the marked
      // a.x and a closing ";".
      AbstractModelElementPropertySource propertySource = element.getPropertySource();
      String resultName = (new StringBuilder("_")).append(ModelCodegenUtils.sanitizeIdentifier(propertyName)).append("_xjal").toString();
      Object propertyValue = propertySource.getPropertyValue(propertyName);
      this.buffer.append(this.generator.propertyLocalStart);
      this.buffer.append(StringUtilities.getIndent(numberOfIndents));
      this.buffer.append(plainType);
      this.buffer.append(" ");
      this.buffer.append(resultName);
      this.buffer.append(" = ");
      // A value counts as empty when it is null, or when it is an ICodeValue that
      // ModelUtilities.isEmpty reports as empty. Values of other types count as present.
      if (propertyValue != null && (!(propertyValue instanceof ICodeValue) || !ModelUtilities.isEmpty((ICodeValue)propertyValue))) {
         String rvalue;
         if (propertyValue instanceof ICodeValue) {
            rvalue = ((ICodeValue)propertyValue).getCode();
         } else {
            // A property value that is not code is taken as the code text itself.
            rvalue = (String)propertyValue;
         }

         this.buffer.append(lambdaVariable);
         this.buffer.append(" -> ");
         // values with units always need a block body for the conversion statements
         boolean braces = !expressionBody || propertyValue instanceof ICodeUnitValue;
         if (braces) {
            this.buffer.append("{");
         }

         // For unit values the body declares double _value, converts it to the unit's standard
         // unit when the two differ, and returns it. The indent grows by two for these lines so
         // they sit inside the braced body.
         if (propertyValue instanceof ICodeUnitValue) {
            numberOfIndents += 2;
            this.buffer.append(this.generator.unitLambdaStart);
            this.buffer.append(StringUtilities.getIndent(numberOfIndents));
            this.buffer.append("double _value = ");
         }

         this.markerScope.beginPlace(element, propertyName);
         this.buffer.append(this.generator.propertyValueStart);
         this.buffer.append(rvalue);
         this.buffer.append(" ");
         this.markerScope.endPlace();
         this.buffer.append(this.generator.propertyValueEnd);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append(";");
         if (propertyValue instanceof ICodeUnitValue) {
            IUnitEnum unit = ((ICodeUnitValue)propertyValue).getUnit();
            IUnitEnum standardUnit = ModelCodegenUtils.getStandardUnit(unit);
            if (unit != standardUnit) {
               this.buffer.append(this.generator.unitLambdaConversionStart);
               this.buffer.append(StringUtilities.getIndent(numberOfIndents));
               this.buffer.append("_value = ");
               this.buffer.append(unit.getEngineConstant());
               this.buffer.append(".convertTo( _value, ");
               this.buffer.append(standardUnit.getEngineConstant());
               this.buffer.append(" );");
            }

            this.buffer.append(this.generator.unitLambdaReturn);
            this.buffer.append(StringUtilities.getIndent(numberOfIndents));
            this.buffer.append("return _value;");
         }

         // A braced body ends with "};", closing both the lambda block and the declaration. An
         // unbraced one was already ended by the ";" written after the value.
         if (braces) {
            this.buffer.append("};");
         }
      } else {
         this.buffer.append("null;");
      }

      return resultName;
   }

   /**
    * Writes the parameter's generated type, or Object when that type is empty and the generation
    * mode is not 0; the assignment methods test for mode 1 instead. In write mode the type is
    * placed under "Type", except for ACTION parameters, which are written without a place.
    */
   public void appendParameterType(Parameter parameter, boolean forWriteMode) {
      String type = ModelUtilities.getGeneratedType(parameter);
      if ((type == null || type.trim().length() <= 0) && parameter.getGenerationMode() != 0) {
         this.buffer.append("Object");
      } else {
         if (forWriteMode && parameter.getModificator() == ModificatorEnum.ACTION) {
            forWriteMode = false;
         }

         if (forWriteMode) {
            this.markerScope.beginPlace(parameter, "Type");
            this.buffer.append(this.generator.typeMarkerStart);
         }

         this.buffer.append(type);
         if (forWriteMode) {
            this.buffer.append(" ");
            this.markerScope.endPlace();
         }

      }
   }

   public void appendControlLinkCode(Control element, String returnType) {
      // Writes the statement that passes a control's value to its linked variable, followed by an
      // optional action block. The assignment is written only when the control has a linked type
      // and the caller supplies a return type. The action block depends on neither.
      String dataType = element instanceof IVariableLinkable ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)element) : null;
      if (dataType != null && returnType != null) {
         VariableReference link = ((IVariableLinkable)element).getLink();
         Variable target = link.getVariable();
         String compoundName = link.getCompoundName();
         // 1 when the linked parameter has an array type
         int arrayedParameter = target instanceof Parameter && ModelUtilities.getGeneratedType((Parameter)target).indexOf(91) > 0 ? 1 : 0;
         // There are three target forms, chosen in this order. A hyper-array element gets
         // "<array>.set( value, <index> );", with the array name cut at the first character 91 in
         // the compound name. A parameter without an array type gets a call to its set_ method.
         // Anything else gets a direct assignment to the compound name.
         String indexLink = ModelCodegenUtils.getHyperArrayIndex(target, compoundName);
         if (indexLink != null) {
            this.buffer.append(this.generator.controlLinkPrefix);
            this.buffer.append(compoundName.substring(0, compoundName.indexOf(91)));
            this.buffer.append(".set( ");
         } else if (target instanceof Parameter && arrayedParameter == 0) {
            this.buffer.append(this.generator.controlSetterPrefix);
            // The setter prefix is the compound name minus the target's own name. Example:
            // compound "main.rate" and name "rate" give prefix "main." and "main.set_rate( value
            // );". Math.max gives an empty prefix instead of a negative index when the name is
            // longer than the compound name.
            this.buffer.append(compoundName.substring(0, Math.max(0, compoundName.length() - target.getName().length())));
            this.buffer.append("set_");
            this.buffer.append(target.getName());
            this.buffer.append("( ");
         } else {
            this.buffer.append(this.generator.controlAssignmentPrefix);
            this.buffer.append(compoundName);
            this.buffer.append(" = ");
         }

         // Converts between the control's return type and the variable's type. A String control is
         // parsed into double or int. A String variable takes String.valueOf. An int variable fed
         // from a double-returning control gets "(int) value". All other pairs pass value
         // unchanged.
         if ("String".equals(returnType)) {
            if ("double".equals(dataType)) {
               this.buffer.append("Double.parseDouble(value)");
            } else if ("int".equals(dataType)) {
               this.buffer.append("Integer.parseInt(value)");
            } else {
               this.buffer.append("value");
            }
         } else if ("String".equals(dataType)) {
            this.buffer.append("String.valueOf(value)");
         } else if ("int".equals(dataType) && "double".equals(returnType)) {
            this.buffer.append("(int) value");
         } else {
            this.buffer.append("value");
         }

         // The closing text matches the opening form chosen above: ", index );" for set, " );" for
         // the set_ method and ";" for a plain assignment.
         if (indexLink != null) {
            this.buffer.append(", ");
            this.buffer.append(indexLink);
            this.buffer.append(" );");
         } else if (target instanceof Parameter && arrayedParameter == 0) {
            this.buffer.append(" );");
         } else {
            this.buffer.append(";");
         }

         if (arrayedParameter != 0 && ((Parameter)target).getOnChangeCode() != null) {
            this.buffer.append(" /* ");
            this.buffer.append(String.format(CodegenMessages.hyperArrayOnChangeComment, target.getParent() != null ? target.getParent().getName() : "?", target.getName(), element.getName()));
            this.buffer.append(" */");
         }
      }

      // Action code gets its own block opened with " {". It declares self, typed by the shape
      // class and read from this.<name>, with ".get( index )" for replicated controls, then writes
      // the action code in a place. This block is written whether or not a link assignment came
      // before it.
      if (element.getActionCode() != null) {
         this.buffer.append(" {");
         this.buffer.append(this.generator.controlActionStart);
         this.buffer.append(ModelCodegenUtils.getShapeClassName(element));
         this.buffer.append(" self = this.");
         this.buffer.append(element.getName());
         if (ModelUtilities.isReplicated(element)) {
            this.buffer.append(".get( index )");
         }

         this.buffer.append(";");
         this.markerScope.beginPlace(element, "Control Action Code");
         this.buffer.append(this.generator.controlActionCodeStart);
         this.buffer.append(element.getActionCode());
         this.buffer.append(" ");
         this.markerScope.endPlace();
         this.buffer.append(this.generator.controlActionEnd);
      }

   }

   public void appendColorConstant(AbstractGraphicalElement element, String command, Integer color, String customName) {
      // Declares a field for a colour that has no named engine constant; a null colour or a named
      // colour writes nothing. The field is named "<element>_<customName>" and initialised with
      // the colour code getColorCode returns for the element class, command and value.
      if (color != null && ModelCodegenUtils.getColorName(element.getClass(), command, color) == null) {
         this.buffer.append(this.generator.colorFieldPrefix);
         this.buffer.append("@MireMexInternalCodegenAPI");
         this.buffer.append(this.generator.colorFieldDeclaration);
         this.buffer.append(element.getName());
         this.buffer.append("_");
         this.buffer.append(customName);
         this.buffer.append(" = ");
         this.buffer.append(ModelCodegenUtils.getColorCode(element.getClass(), command, color));
         this.buffer.append(";");
      }
   }

   public void appendColorConstantDefault(AbstractGraphicalElement element, String command, Integer color) {
      // Uses the command itself, with spaces replaced by underscores, as the field suffix, so one
      // field name is derived from each colour property.
      this.appendColorConstant(element, command, color, ModelCodegenUtils.spacesToUnderscores(command));
   }

   public void appendMessageReceiver(String methodName, boolean isReplicated, AgentLink link) {
      // Writes a receiver method taking Object _msg_xjal and Agent _sender_xjal. Replicated links
      // add a prefix and a call to the superclass receiver. The body then holds the on-receive
      // code, if any, followed by one fireEvent per statechart entry point, and is closed by
      // receiverEnd.
      if (isReplicated) {
         this.buffer.append(this.generator.messageReceiverPrefix);
      }

      this.buffer.append(this.generator.receiverAnnotation);
      this.buffer.append("@MireMexInternalCodegenAPI");
      this.buffer.append(this.generator.publicVoidPrefix);
      this.buffer.append(methodName);
      this.buffer.append("( Object _msg_xjal, Agent _sender_xjal ) {");
      if (isReplicated) {
         this.buffer.append(this.generator.superOnReceiveCall);
      }

      // The on-receive part declares msg cast to the message type and sender typed as the link's
      // agent type. Example: message type Order and agent type Truck give "Order msg = (Order)
      // _msg_xjal;" and then "Truck sender = (Truck) " followed by the generator's fragment. With
      // no agent type, sender is Agent and uncast; with no message type, msg is uncast.
      if (link.getOnReceive() != null) {
         ActiveObjectClass sender = link.getAgentType();
         String AgentTypeName = sender != null ? sender.getName() : "Agent";
         String messageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());
         this.buffer.append(this.generator.onReceiveStart);
         // An empty message type with a generation mode other than 0 becomes an unmarked Object;
         // otherwise the type is written inside the "Message Type" place, even when it is empty.
         if ((messageType == null || messageType.trim().length() <= 0) && link.getGenerationMode() != 0) {
            this.buffer.append("Object");
         } else {
            this.markerScope.beginPlace(link, "Message Type");
            this.buffer.append(this.generator.messageTypeDeclaration);
            this.buffer.append(messageType);
            this.buffer.append(" ");
            this.markerScope.endPlace();
         }

         this.buffer.append(" msg = ");
         if (messageType != null && messageType.trim().length() > 0) {
            this.buffer.append("(");
            this.buffer.append(messageType);
            this.buffer.append(") ");
         }

         this.buffer.append("_msg_xjal;");
         this.buffer.append(this.generator.senderDeclaration);
         this.buffer.append(AgentTypeName);
         this.buffer.append(" sender = ");
         if (sender != null) {
            this.buffer.append("(");
            this.buffer.append(AgentTypeName);
            this.buffer.append(") ");
         }

         this.buffer.append(this.generator.onReceiveCallPrefix);
         this.markerScope.beginPlace(link, "On Receive Code");
         this.buffer.append(this.generator.onReceiveCodeStart);
         this.buffer.append(link.getOnReceive());
         this.buffer.append(" ");
         this.markerScope.endPlace();
      }

      // The double cast lets the raw reference list be iterated as ItemReference entries; each
      // element is checked by the cast the loop inserts. Only resolved references whose entry
      // point is not excluded from build write "<entry>.fireEvent( _msg_xjal );", each passing the
      // raw message object and marking the block.
      for (ItemReference reference : (List<ItemReference>)(List)link.getStatechartRefs()) {
         if (!reference.isResolved()) {
            continue;
         }

         // The cast requires each resolved statechart reference to point to an EntryPoint.
         EntryPoint entryPoint = (EntryPoint)reference.getElement();
         if (!entryPoint.isExcludeFromBuild()) {
            this.markerScope.markBlockUsed();
            this.buffer.append(this.generator.fireEventPrefix);
            this.buffer.append(entryPoint.getName());
            this.buffer.append(".fireEvent( _msg_xjal );");
         }
      }

      this.buffer.append(this.generator.receiverEnd);
   }

   public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T shape) {
      // Writes the custom modifier code inside a "Custom Modifier Code" place. When there is no
      // such code, nothing is written, not even the start fragment.
      if (((ICustomModifierCode)shape).getCustomModifierCode() != null) {
         this.markerScope.beginPlace((AbstractModelElement)shape, "Custom Modifier Code");
         this.buffer.append(this.generator.customModifierStart);
         this.buffer.append(((ICustomModifierCode)shape).getCustomModifierCode());
         this.buffer.append(" ");
         this.markerScope.endPlace();
      }

   }

   public void appendUnitPropertyCode(AbstractModelElement element, String propertyName, boolean isEngineShape, Object value, String propertyVar, int numberOfIndents) {
      // When the element is an engine shape, the given value is used and no place is written;
      // otherwise the element's own property is read and placed, as a global property.
      this.appendUnitPropertyValue(element, propertyName, !isEngineShape, isEngineShape, value, propertyVar, numberOfIndents);
   }

   public void appendUnitPropertyValue(AbstractModelElement element, String propertyName, boolean isGlobalProperty, boolean isEngineShape, Object value, String propertyVar, int numberOfIndents) {
      // Writes a unit-carrying property converted to model units: time units through toModelTime,
      // rate units through toModelRate, with the unit's engine constant as the second argument.
      // Without propertyVar it writes "toModelTime( <code>, <UNIT> )" inline, with no semicolon.
      // With propertyVar it writes "v = <code>;" and then "v = toModelTime( v, <UNIT> );".
      Object propertyValue = isEngineShape ? value : element.getPropertyValue(propertyName);
      String startCall;
      String endCall;
      String code;
      if (propertyValue instanceof ICodeUnitValue) {
         ICodeUnitValue uv = (ICodeUnitValue)propertyValue;
         code = uv.getCode();
         IUnitEnum unit = uv.getUnit();
         if (unit instanceof TimeUnits) {
            startCall = "toModelTime( ";
            endCall = (new StringBuilder(", ")).append(unit.getEngineConstant()).append(" )").toString();
         } else {
            // Units other than time or rate throw, and so does a value without units. Both checks
            // run before anything is appended, so a failing property leaves the buffer unchanged.
            if (!(unit instanceof RateUnits)) {
               throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propertyName, unit, element));
            }

            startCall = "toModelRate( ";
            endCall = (new StringBuilder(", ")).append(unit.getEngineConstant()).append(" )").toString();
         }

         if (propertyVar != null) {
            this.buffer.append(this.generator.unitPropertyAssignmentStart);
            this.buffer.append(StringUtilities.getIndent(numberOfIndents));
            this.buffer.append(propertyVar);
            this.buffer.append(" = ");
         } else {
            this.buffer.append(startCall);
         }

         if (isGlobalProperty) {
            this.markerScope.beginPlace(element, propertyName);
            this.buffer.append(this.generator.unitValueMarkerStart);
         }

         this.buffer.append(code);
         if (isGlobalProperty) {
            this.buffer.append(" ");
            this.markerScope.endPlace();
            this.buffer.append(this.generator.unitValueMarkerEnd);
         }

         if (propertyVar != null) {
            this.buffer.append(";");
            // Both call parts are non-empty whenever this point is reached, so a local always gets
            // its conversion statement.
            if (startCall.length() != 0 || endCall.length() != 0) {
               this.buffer.append(this.generator.unitConversionAssignment);
               this.buffer.append(StringUtilities.getIndent(numberOfIndents));
               this.buffer.append(propertyVar);
               this.buffer.append(" = ");
               this.buffer.append(startCall);
               this.buffer.append(propertyVar);
               this.buffer.append(endCall);
               this.buffer.append(";");
            }
         } else {
            this.buffer.append(endCall);
         }
      } else {
         throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propertyName, element, propertyValue));
      }
   }

   public void appendCodePropertyValue(AbstractModelElement element, String propertyName, boolean isEngineShape, Object value, String valueName, int numberOfIndents) {
      // Writes a code property's text, optionally as "<valueName> = <code>;". A code value
      // contributes its code, a plain String is written as is, and anything else, null included,
      // throws before any output. A place is opened only when the value comes from the element
      // rather than from an engine-shape argument.
      boolean substituteMarker = !isEngineShape;
      Object propertyValue = isEngineShape ? value : element.getPropertyValue(propertyName);
      if (propertyValue instanceof ICodeValue) {
         propertyValue = ((ICodeValue)propertyValue).getCode();
      } else if (!(propertyValue instanceof String)) {
         throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propertyName, element, propertyValue));
      }

      if (valueName != null) {
         this.buffer.append(this.generator.codeAssignmentStart);
         this.buffer.append(StringUtilities.getIndent(numberOfIndents));
         this.buffer.append(valueName);
         this.buffer.append(" = ");
      }

      if (substituteMarker) {
         this.markerScope.beginPlace(element, propertyName);
         this.buffer.append(this.generator.codeValueStart);
      }

      this.buffer.append(propertyValue);
      if (substituteMarker) {
         this.buffer.append(" ");
         this.markerScope.endPlace();
         this.buffer.append(this.generator.codeValueEnd);
      }

      if (valueName != null) {
         this.buffer.append(";");
      }

   }

   <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylineSegments(T shape, boolean useZ, boolean notEmpty, boolean noTailing) {
      // Writes one segment constructor for each pair of consecutive start and end points, offset
      // by the shape's position, separated by commas. A straight segment writes its start and end;
      // an arc segment also writes the angles of both direction vectors and the ratio of their
      // lengths. z is the shape's Z only when useZ is set, otherwise 0.
      double x = shape.getX();
      double y = shape.getY();
      double z = useZ ? shape.getZ() : 0.0;
      PointList pointList = shape.getPointList();
      List segments = shape.getSegments();
      PrecisionPoint previousPoint = new PrecisionPoint();
      PrecisionPoint previousDirectionPoint = new PrecisionPoint();
      PrecisionPoint nextPoint = new PrecisionPoint();
      PrecisionPoint nextDirectionPoint = new PrecisionPoint();
      // every segment is stored as three consecutive points
      int segmentsCount = pointList.size() / 3;
      // There is one segment fewer than the number of point triples. Nine points give 3 triples
      // and 2 segments: segment 0 reads points 0, 2, 3 and 4, and segment 1 reads 3, 5, 6 and 7,
      // so the last index read stays inside the list. Fewer than 6 points give no segments.
      --segmentsCount;

      for(int i = 0; i < segmentsCount; ++i) {
         int pointNumber = i * 3;
         pointList.getPoint(previousPoint, pointNumber);
         pointList.getPoint(previousDirectionPoint, pointNumber + 2);
         pointList.getPoint(nextPoint, pointNumber + 3);
         pointList.getPoint(nextDirectionPoint, pointNumber + 4);
         // The leading separator is written once, before the first segment, and only if a segment
         // exists; with no segments, notEmpty has no effect on the output.
         if (notEmpty) {
            this.buffer.append(", ");
            notEmpty = false;
         }

         // A segment is written as straight when it is a LineSegment, or when the segments list
         // has no entry at this index.
         if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
            // Each angle is π/2 plus the atan2 direction of its vector: a vector along +x gives
            // π/2, one along +y gives π. The last value is the first vector's length divided by
            // the second's, or 0 when the second has zero length; lengths 5 and 10 give 0.5.
            double dx1 = previousDirectionPoint.preciseX() - previousPoint.preciseX();
            double dy1 = previousDirectionPoint.preciseY() - previousPoint.preciseY();
            double dx2 = nextDirectionPoint.preciseX() - nextPoint.preciseX();
            double dy2 = nextDirectionPoint.preciseY() - nextPoint.preciseY();
            double d1 = Utilities.getLength(dx1, dy1);
            double d2 = Utilities.getLength(dx2, dy2);
            this.buffer.append(this.generator.arcSegmentStart).append(x + previousPoint.preciseX()).append(", ").append(y + previousPoint.preciseY()).append(", ").append(z).append(", ").append(x + nextPoint.preciseX()).append(", ").append(y + nextPoint.preciseY()).append(", ").append(z).append(", ").append(1.5707963267948966 + Math.atan2(dy1, dx1)).append(", ").append(1.5707963267948966 + Math.atan2(dy2, dx2)).append(", ").append(d2 != 0.0 ? d1 / d2 : 0.0);
            // Curved segments and bare control points add extra data: x and y offset by the shape
            // position, a radius, and start and end angles negated and converted to radians, so a
            // start angle of 90 gives about -1.571. A curved segment then writes its end control
            // point; a bare control point repeats its own x and y with zeros.
            if (i < segments.size() && (segments.get(i) instanceof CurvedSegment || segments.get(i) instanceof ControlPoint)) {
               PathSegment segment = (PathSegment)segments.get(i);
               boolean complex = segment instanceof CurvedSegment;
               ControlPoint startCP = complex ? ((CurvedSegment)segment).getStartPoint() : (ControlPoint)segment;
               this.buffer.append(this.generator.arcControlStart).append(x + startCP.x).append(", ").append(y + startCP.y).append(", ").append(startCP.radius).append(", ").append(Math.toRadians(-startCP.startAngle)).append(", ").append(Math.toRadians(-startCP.endAngle)).append(",");
               if (complex) {
                  ControlPoint endCP = ((CurvedSegment)segment).getEndPoint();
                  this.buffer.append(this.generator.arcSecondPrefix).append(x + endCP.x).append(", ").append(y + endCP.y).append(", ").append(endCP.radius).append(", ").append(Math.toRadians(-endCP.startAngle)).append(", ").append(Math.toRadians(-endCP.endAngle));
               } else {
                  this.buffer.append(this.generator.arcNoSecondSuffix).append(x + startCP.x).append(", ").append(y + startCP.y).append(", 0, 0, 0");
               }
            }

            // Every segment's text ends with a comma, including the last segment's; the last one
            // is removed after the loop.
            this.buffer.append(" ),");
         } else {
            this.buffer.append(this.generator.lineSegmentStart).append(x + previousPoint.preciseX()).append(", ").append(y + previousPoint.preciseY()).append(", ").append(z).append(", ").append(x + nextPoint.preciseX()).append(", ").append(y + nextPoint.preciseY()).append(", ").append(z).append(")").append(",");
         }
      }

      // drop the trailing comma after the last segment
      if (!noTailing && segmentsCount > 0) {
         // lastIndexOf finds the comma just written, because both segment forms end with one, and
         // setLength removes it. noTailing leaves it in place.
         this.buffer.setLength(this.buffer.lastIndexOf(","));
      }

   }

    /**
     * Uses the same separator rule as appendParameterDeclarations, but counts upwards: index is
     * the 1-based position among kept parameters, and a separator follows each one while index <
     * count. Example: kept a and b with followingComma false; a has index 1 < 2 and gets ", ", and
     * b has index 2 and gets none. Exclusion here is decided by CodegenUtil.isExcludedObject.
     */
    @SuppressWarnings( "cast" )
    <T extends IAgentInstanceContext> void appendTypedParameters( List<? extends ITypedElement> parameters, boolean precedingComma, boolean followingComma, T context, IGenericParamHolder<T> context2genericParam )
    {
        int index = 1;
        int count = 0;
        for ( ITypedElement var: parameters )
            if ( !CodegenUtil.isExcludedObject( var ) )
                count++;

        // The leading separator is written only when a kept parameter or a trailing comma will
        // follow it.
        if ( precedingComma && ( count > 0 || followingComma ) )
            buffer.append( ", " );
        for ( ITypedElement var: parameters )
        {
            if ( CodegenUtil.isExcludedObject( var ) )
                continue;

            buffer.append( context2genericParam.substituteGenericForType( ModelUtilities.getGeneratedType( var ), context ) );
            buffer.append( " " );
            buffer.append( var.getName() );

            if ( index < count || followingComma )
                buffer.append( ", " );

            // index advances only for kept parameters, because excluded ones hit continue before
            // reaching this step.
            ++index;
        }
    }

    void appendTypedParameterDeclarations( List<? extends ITypedElement> parameters, boolean precedingComma, boolean followingComma )
    {
        // Runs the typed list without a generic context: a null context and the raw-cast shared
        // empty holder are passed.
        appendTypedParameters( parameters, precedingComma, followingComma, null, (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE );
    }

    void appendSetterCall( AbstractModelElement element, String code,
                           String shapePropertyName, String jalPropertyName,
                           boolean withPrefix )
    {
        // Plays the role of appendShapeSetter for the codegen-based methods. startStatement is
        // called on the action writer before the setter's text is written. The value is marked
        // with beginMarker/endMarker only when a property label is given. A null code writes
        // nothing and starts no statement.
        if ( code != null )
        {
            actionWriter.startStatement();
            buffer.append( this.codegen.setterStart );
            if ( withPrefix )
                buffer.append( "shape." );
            buffer.append( "set" );
            buffer.append( shapePropertyName );
            buffer.append( "(" );
            if ( jalPropertyName != null )
                actionWriter.beginMarker( element, jalPropertyName );
            buffer.append( this.codegen.setterValueOpen );
            buffer.append( code );
            buffer.append( " " );
            if ( jalPropertyName != null )
                actionWriter.endMarker();
            buffer.append( this.codegen.setterEnd );
        }
    }

    <T extends AbstractModelElement & INumericRangeControl> void appendNumericRangeCode( T control, boolean withPrefix )
    {
        // Mirrors appendRangeLimits, with the same fallback to getMin() or getMax() for a bound
        // that is not set. Here the "shape." qualifier is joined to rangeBlockEnd in a single
        // append, after maxBodyEnd.
        if ( control.getMinValue() != null || control.getMaxValue() != null )
        {
            this.actionWriter.startStatement();
            this.buffer.append( this.codegen.rangeBlockStart );
            this.buffer.append( this.codegen.rangeMinMethodStart );
            this.buffer.append( "@MireMexInternalCodegenAPI" );
            this.buffer.append( this.codegen.minBodyStart );
            if ( control.getMinValue() != null )
            {
                this.actionWriter.beginMarker( control, "Minimum Value" );
                this.buffer.append( this.codegen.minValueStart );
                this.buffer.append( control.getMinValue() );
                this.buffer.append( " " );
                this.actionWriter.endMarker();
                this.buffer.append( ";" );
            }
            else
                this.buffer.append( ( withPrefix ? "shape." : "" ) + "getMin();" );
            this.buffer.append( this.codegen.minBodyEnd );
            this.buffer.append( "@MireMexInternalCodegenAPI" );
            this.buffer.append( this.codegen.maxBodyStart );
            if ( control.getMaxValue() != null )
            {
                this.actionWriter.beginMarker( control, "Maximum Value" );
                this.buffer.append( this.codegen.maxValueStart );
                this.buffer.append( control.getMaxValue() );
                this.buffer.append( " " );
                this.actionWriter.endMarker();
                this.buffer.append( ";" );
            }
            else
                this.buffer.append( ( withPrefix ? "shape." : "" ) + "getMax();" );
            this.buffer.append( this.codegen.maxBodyEnd );
            this.buffer.append( ( withPrefix ? "shape." : "" ) + this.codegen.rangeBlockEnd );
        }
    }

    void appendSetterCallWithAlternative( AbstractModelElement element, String code, String alternativeCode,
                                          String shapePropertyName, String jalPropertyName,
                                          boolean withPrefix )
    {
        // Mirrors appendOptionalShapeSetter: the setter is written when either code exists, the
        // alternative is used only when code is null, and the marker opens only for the element's
        // own code.
        if ( code != null || alternativeCode != null )
        {
            actionWriter.startStatement();
            buffer.append( this.codegen.altSetterStart );
            if ( withPrefix )
                buffer.append( "shape." );
            buffer.append( "set" );
            buffer.append( shapePropertyName );
            buffer.append( "(" );
            if ( jalPropertyName != null && code != null )
                actionWriter.beginMarker( element, jalPropertyName );
            buffer.append( this.codegen.altSetterValueOpen );
            buffer.append( ( code != null ) ? code : alternativeCode );
            buffer.append( " " );
            if ( jalPropertyName != null && code != null )
                actionWriter.endMarker();
            buffer.append( this.codegen.altSetterEnd );
        }
    }

    /**
     * Mirrors appendEmbeddedObject, using the child writer. The child generates the embedded
     * object's code as separate text, adding its markers to the shared shapeMarkers list, and that
     * text is appended here.
     */
    void appendEmbeddedObjectCode( AbstractContainerElement container, IGenericParamHolder<EmbeddedObject> genericParamHolder, AbstractGraphicalElement shape, String suffix, boolean usePrefix, boolean fullPresentationNeeded, String elementSetterSuffix )
    {
        //ensuring that childGenerator is not null
        if ( childGenerator == null )
        {
            childGenerator = ChildCodeWriter.create( this.codegen.lineSeparator );
            // The child receives this writer's timestamp only when it is created; a writer
            // assigned from outside keeps whatever timestamp it already had.
            childGenerator.timestamp = timestamp;

            childGenerator.setSourceManager( this.codegen.sourceManager );
        }

        // The marker count and the buffer length are read before the child generates anything. Its
        // new markers start at previousMarkerCount in the list, and its text starts at
        // initCodeOffset in the buffer.
        int previousMarkerCount = shapeMarkers.size();
        int initCodeOffset = buffer.length();

        CharSequence childBody = childGenerator.generate( container, genericParamHolder, shape, shapeMarkers, suffix, usePrefix, fullPresentationNeeded, elementSetterSuffix );

        buffer.append( childBody );

        // offset markers added by the child writer by the current buffer position
        CodegenUtil.shiftMarkerPositions( shapeMarkers, previousMarkerCount, initCodeOffset );
    }

    /**
     * Mirrors appendShapeProperties: the same branches, order, setter names and labels, with the
     * action writer in place of the marker scope. A shape type or property added to one chain is
     * not picked up by the other, and each chain runs only on writers built by its own
     * constructor.
     */
    void appendShapeCode( AbstractGraphicalElement shape, boolean withPrefix )
    {
        // Unlike appendShapeProperties, this block calls startStatement before the opening
        // fragment, and it writes the "shape." qualifier before visibleOverrideEnd.
        if ( shape instanceof IVisibleCode && ( (IVisibleCode)shape ).getVisibleCode() != null )
        {
            actionWriter.startStatement();
            buffer.append( this.codegen.visibleStart );
            if ( shape instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated( (EmbeddedObjectPresentation)shape ) )
            {
                buffer.append( "_" );
                buffer.append( shape.getName() );
                buffer.append( "_Visible();" );
            }
            else
            {
                actionWriter.beginMarker( shape, "Visible Code" );
                buffer.append( this.codegen.visibleValueOpen );
                buffer.append( ( (IVisibleCode)shape ).getVisibleCode() );
                buffer.append( " " );
                actionWriter.endMarker();
                buffer.append( this.codegen.visibleValueClose );
            }
            buffer.append( this.codegen.visibleCodeEnd );
            if ( withPrefix )
                buffer.append( "shape." );
            buffer.append( this.codegen.visibleOverrideEnd );
        }

        // write code for assigned properties of this shape
        if ( shape instanceof Arc )
        {
            Arc arc = (Arc)shape;
            appendSetterCall( arc, arc.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( arc, arc.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( arc, arc.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( arc, arc.getZHeightCode(), "ZHeight", "z Height Code", withPrefix );
            appendSetterCall( arc, arc.getDZCode(), "Dz", "dZ Code", withPrefix );
            appendSetterCall( arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( arc, arc.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( arc, arc.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            if ( arc.isCircle() )
                appendSetterCall( arc, arc.getRadiusXCode(), "Radius", "Radius X Code", withPrefix );
            else
            {
                appendSetterCall( arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", withPrefix );
                appendSetterCall( arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", withPrefix );
            }
            appendSetterCall( arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", withPrefix );
            appendSetterCall( arc, arc.getAngleCode(), "Angle", "Angle Code", withPrefix );
            appendSetterCall( arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof Image )
        {
            Image image = (Image)shape;
            appendSetterCall( image, image.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( image, image.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( image, image.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( image, image.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( image, image.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( image, image.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( image, image.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( image, image.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( image, image.getImageIndexExpression(), "Index", "Image Index Code", withPrefix );
        }
        else if ( shape instanceof Object3D )
        {
            Object3D object3D = (Object3D)shape;
            appendSetterCall( object3D, object3D.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( object3D, object3D.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( object3D, object3D.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( object3D, object3D.getScaleCode(), "Scale", "Scale Code", withPrefix );
            appendSetterCall( object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
        }
        else if ( shape instanceof CADDrawing )
        {
            CADDrawing cadDrawing = (CADDrawing)shape;
            appendSetterCall( cadDrawing, cadDrawing.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( cadDrawing, cadDrawing.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( cadDrawing, cadDrawing.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( cadDrawing, cadDrawing.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( cadDrawing, cadDrawing.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( cadDrawing, cadDrawing.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
        }
        else if ( shape instanceof Oval )
        {
            Oval oval = (Oval)shape;
            appendSetterCall( oval, oval.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( oval, oval.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( oval, oval.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( oval, oval.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( oval, oval.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            if ( oval.isCircle() )
                appendSetterCall( oval, oval.getRadiusXCode(), "Radius", "Radius X Code", withPrefix );
            else
            {
                appendSetterCall( oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", withPrefix );
                appendSetterCall( oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", withPrefix );
            }
            appendSetterCall( oval, oval.getZHeightCode(), "ZHeight", "z Height Code", withPrefix );
            appendSetterCall( oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof RoundRectangle )
        {
            RoundRectangle roundRectangle = (RoundRectangle)shape;
            appendSetterCall( roundRectangle, roundRectangle.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getRadiusCode(), "Radius", "Radius Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( roundRectangle, roundRectangle.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof Rectangle )
        {
            Rectangle rectangle = (Rectangle)shape;
            appendSetterCall( rectangle, rectangle.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof Text )
        {
            Text text = (Text)shape;
            appendSetterCall( text, text.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( text, text.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( text, text.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( text, text.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( text, text.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( text, text.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( text, text.getColorCode(), "Color", "Color Code", withPrefix );
            appendSetterCall( text, text.getTextCode(), "Text", "Text Code", withPrefix );
            appendSetterCall( text, text.getFontCode(), "Font", "Font Code", withPrefix );
            appendSetterCall( text, text.getAlignmentCode(), "Alignment", "Alignment Code", withPrefix );
        }
        else if ( shape instanceof Line )
        {
            Line line = (Line)shape;
            appendSetterCall( line, line.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( line, line.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( line, line.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( line, line.getDXCode(), "Dx", "dX Code", withPrefix );
            appendSetterCall( line, line.getDYCode(), "Dy", "dY Code", withPrefix );
            appendSetterCall( line, line.getDZCode(), "Dz", "dZ Code", withPrefix );
            appendSetterCall( line, line.getZHeightCode(), "ZHeight", "z Height Code", withPrefix );
            appendSetterCall( line, line.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( line, line.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( line, line.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( line, line.getLineColorCode(), "Color", "Line Color Code", withPrefix );
            appendSetterCall( line, line.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( line, line.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof Polyline )
        {
            Polyline polyline = (Polyline)shape;
            appendSetterCall( polyline, polyline.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( polyline, polyline.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( polyline, polyline.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", withPrefix );
            appendSetterCall( polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
            appendSetterCall( polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
            appendSetterCall( polyline, polyline.getPointsCode(), "NPoints", "Points Code", withPrefix );
            // Each per-point offset block starts its own statement and writes its loop fragment, a
            // method fragment and setPointDx( indexPt, ... ), with the code marked under dX Code;
            // dY and dZ repeat this with their own fragments.
            if ( polyline.getDXCode() != null )
            {
                actionWriter.startStatement();
                buffer.append( this.codegen.pointDxStart );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( this.codegen.pointDxMethod );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( "setPointDx( indexPt, " );
                actionWriter.beginMarker( polyline, "dX Code" );
                buffer.append( this.codegen.pointDxValueOpen );
                buffer.append( polyline.getDXCode() );
                buffer.append( " " );
                actionWriter.endMarker();
                buffer.append( this.codegen.pointDxEnd );
            }
            if ( polyline.getDYCode() != null )
            {
                actionWriter.startStatement();
                buffer.append( this.codegen.pointDyStart );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( this.codegen.pointDyMethod );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( "setPointDy( indexPt, " );
                actionWriter.beginMarker( polyline, "dY Code" );
                buffer.append( this.codegen.pointDyValueOpen );
                buffer.append( polyline.getDYCode() );
                buffer.append( " " );
                actionWriter.endMarker();
                buffer.append( this.codegen.pointDyEnd );
            }
            if ( polyline.getDZCode() != null )
            {
                actionWriter.startStatement();
                buffer.append( this.codegen.pointDzStart );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( this.codegen.pointDzMethod );
                if ( withPrefix )
                    buffer.append( "shape." );
                buffer.append( "setPointDz( indexPt, " );
                actionWriter.beginMarker( polyline, "dZ Code" );
                buffer.append( this.codegen.pointDzValueOpen );
                buffer.append( polyline.getDZCode() );
                buffer.append( " " );
                actionWriter.endMarker();
                buffer.append( this.codegen.pointDzEnd );
            }
        }
        else if ( shape instanceof Group )
        {
            Group group = (Group)shape;
            appendSetterCall( group, group.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( group, group.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( group, group.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( group, group.getScaleXCode(), "ScaleX", "X Scale Code", withPrefix );
            appendSetterCall( group, group.getScaleYCode(), "ScaleY", "Y Scale Code", withPrefix );
            appendSetterCall( group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", withPrefix );
            appendSetterCall( group, group.getRotationYCode(), "RotationY", "Rotation Y Code", withPrefix );
            appendSetterCall( group, group.getRotationXCode(), "RotationX", "Rotation X Code", withPrefix );
            appendSetterCall( group, group.getRotationCode(), "RotationZ", "Rotation Code", withPrefix );
        }
        else if ( shape instanceof EmbeddedObjectPresentation )
        {
            EmbeddedObjectPresentation eo = (EmbeddedObjectPresentation)shape;
            appendSetterCall( eo, eo.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( eo, eo.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( eo, eo.getZCode(), "Z", "z Code", withPrefix );
            if ( eo.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY )
            {
                appendSetterCallWithAlternative( eo, eo.getScaleXCode(), "1", "ScaleX", "X Scale Code", withPrefix );
                appendSetterCallWithAlternative( eo, eo.getScaleYCode(), "1", "ScaleY", "Y Scale Code", withPrefix );
                appendSetterCallWithAlternative( eo, eo.getScaleZCode(), "1", "ScaleZ", "Z Scale Code", withPrefix );
            }
            appendSetterCall( eo, eo.getRotationCode(), "Rotation", "Rotation Code", withPrefix );
        }
        else if ( shape instanceof Camera3D )
        {
            Camera3D camera3D = (Camera3D)shape;
            appendSetterCall( camera3D, camera3D.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( camera3D, camera3D.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( camera3D, camera3D.getZCode(), "Z", "z Code", withPrefix );
            appendSetterCall( camera3D, camera3D.getRotationXCode(), "RotationX", "Rotation X Code", withPrefix );
            appendSetterCall( camera3D, camera3D.getRotationZCode(), "RotationZ", "Rotation Z Code", withPrefix );
        }
        else if ( shape instanceof Light3D )
        {
            Light3D light3D = (Light3D)shape;
            appendSetterCall( light3D, light3D.getEnabledCode(), "Enabled", "Enabled Code", withPrefix );
            // With explicit breaks, the two switches are independent. Point lights write X, Y and
            // Z; directional lights write AngleX and AngleZ; spot lights write both; any other
            // type writes only Enabled.
            LightTypeEnum type = light3D.getLightType();
            switch ( type )
            {
                case point:
                case spot:
                    appendSetterCall( light3D, light3D.getXCode(), "X", "x Code", withPrefix );
                    appendSetterCall( light3D, light3D.getYCode(), "Y", "y Code", withPrefix );
                    appendSetterCall( light3D, light3D.getZCode(), "Z", "z Code", withPrefix );
                    break;
            }
            switch ( type )
            {
                case directional:
                case spot:
                    appendSetterCall( light3D, light3D.getAngleXCode(), "AngleX", "Angle X Code", withPrefix );
                    appendSetterCall( light3D, light3D.getAngleZCode(), "AngleZ", "Angle Z Code", withPrefix );
                    break;
            }
        }
        else if ( shape instanceof Button )
        {
            Button button = (Button)shape;
            appendSetterCall( button, button.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( button, button.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( button, button.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( button, button.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( button, button.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( button, button.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
            appendSetterCall( button, button.getFontCode(), "Font", "Font Code", withPrefix );
            appendSetterCall( button, button.getLabelCode(), "Text", "Label Code", withPrefix );
        }
        else if ( shape instanceof CheckBox )
        {
            CheckBox checkBox = (CheckBox)shape;
            appendSetterCall( checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( checkBox, checkBox.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getFontCode(), "Font", "Font Code", withPrefix );
            appendSetterCall( checkBox, checkBox.getLabelCode(), "Text", "Label Code", withPrefix );
        }
        else if ( shape instanceof EditBox )
        {
            EditBox editBox = (EditBox)shape;
            appendSetterCall( editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( editBox, editBox.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( editBox, editBox.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( editBox, editBox.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( editBox, editBox.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
            appendSetterCall( editBox, editBox.getFontCode(), "Font", "Font Code", withPrefix );
            // Range code is written only for the int or double type constants, with the linked
            // type taken from CodegenUtil rather than ModelCodegenUtils.
            String linkedVariableType = CodegenUtil.getControlValueType( (IVariableLinkable)editBox );
            if ( "ShapeControl.TYPE_INT".equals( linkedVariableType ) || "ShapeControl.TYPE_DOUBLE".equals( linkedVariableType ) )
                appendNumericRangeCode( editBox, withPrefix );
        }
        else if ( shape instanceof RadioButtons )
        {
            RadioButtons radioButtons = (RadioButtons)shape;
            appendSetterCall( radioButtons, radioButtons.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
            appendSetterCall( radioButtons, radioButtons.getFontCode(), "Font", "Font Code", withPrefix );
        }
        else if ( shape instanceof ComboBox )
        {
            ComboBox comboBox = (ComboBox)shape;
            appendSetterCall( comboBox, comboBox.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( comboBox, comboBox.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( comboBox, comboBox.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( comboBox, comboBox.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( comboBox, comboBox.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( comboBox, comboBox.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( comboBox, comboBox.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
        }
        else if ( shape instanceof ListBox )
        {
            ListBox listBox = (ListBox)shape;
            appendSetterCall( listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( listBox, listBox.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( listBox, listBox.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( listBox, listBox.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( listBox, listBox.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
        }
        else if ( shape instanceof FileChooser )
        {
            FileChooser fileChooser = (FileChooser)shape;
            appendSetterCall( fileChooser, fileChooser.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getHeightCode(), "Height", "Height Code", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( fileChooser, fileChooser.getTextColorCode(), "TextColor", "Text Color Code", withPrefix );
        }
        else if ( shape instanceof Slider )
        {
            Slider slider = (Slider)shape;
            appendSetterCall( slider, slider.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( slider, slider.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( slider, slider.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( slider, slider.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( slider, slider.getHeightCode(), "Height", "Height Code", withPrefix );
            appendNumericRangeCode( slider, withPrefix );
        }
        else if ( shape instanceof ProgressBar )
        {
            ProgressBar progressBar = (ProgressBar)shape;
            appendSetterCall( progressBar, progressBar.getEnableExpression(), "Enabled", "Enable Expression", withPrefix );
            appendSetterCall( progressBar, progressBar.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( progressBar, progressBar.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( progressBar, progressBar.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( progressBar, progressBar.getHeightCode(), "Height", "Height Code", withPrefix );
            appendNumericRangeCode( progressBar, withPrefix );
            appendSetterCall( progressBar, progressBar.getValueCode(), "Value", "Value Code", withPrefix );
            // The same three progress string cases as in the other set. appendSetterCall starts
            // its own statement for the ProgressString setter inside the
            // progressStringStart/progressStringEnd wrapper, while the wrapper fragments
            // themselves start none.
            if ( progressBar.isShowProgressString() )
            {
                if ( progressBar.getProgressStringCode() != null )
                {
                    buffer.append( this.codegen.progressStringStart );
                    if ( withPrefix )
                        buffer.append( "shape." );
                    buffer.append( this.codegen.percentCall );
                    if ( withPrefix )
                        buffer.append( "shape." );
                    buffer.append( "getPercent();" );
                    appendSetterCall( progressBar, progressBar.getProgressStringCode(), "ProgressString", "Progress String Code", withPrefix );
                    buffer.append( this.codegen.progressStringEnd );
                }
            }
            else
            {
                appendSetterCall( progressBar, "null", "ProgressString", null, withPrefix );
            }
            appendSetterCall( progressBar, progressBar.getDeterminateCode(), "Determinate", "Determinate Code", withPrefix );
        }
        else if ( shape instanceof AbstractChart )
        {
            AbstractChart chart = (AbstractChart)shape;
            appendSetterCall( chart, chart.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( chart, chart.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( chart, chart.getWidthCode(), "Width", "Width Code", withPrefix );
            appendSetterCall( chart, chart.getHeightCode(), "Height", "Height Code", withPrefix );
        }
        else if ( shape instanceof AbstractAreaMarkup )
        {
            AbstractAreaMarkup areaMarkup = (AbstractAreaMarkup)shape;
            appendSetterCall( areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            appendSetterCall( areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof Path )
        {
            Path parkingLot = (Path)shape;
            appendSetterCall( parkingLot, parkingLot.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            // Line width only for the line and dashedLine path types; any other path type writes
            // just the line colour.
            switch ( parkingLot.getPathType() )
            {
                case line:
                case dashedLine:
                    appendSetterCall( parkingLot, parkingLot.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
                    break;
            }
        }
        else if ( shape instanceof AbstractWall )
        {
            AbstractWall wall = (AbstractWall)shape;
            appendSetterCall( wall, wall.getLineColorCode(), "Color", "Line Color Code", withPrefix );
            appendSetterCall( wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
        }
        else if ( shape instanceof FlowStatistics )
        {
            FlowStatistics flowStatistics = (FlowStatistics)shape;
            appendSetterCall( flowStatistics, flowStatistics.getLineColorCode(), "Color", "Line Color Code", withPrefix );
        }
        else if ( shape instanceof TargetLine )
        {
            TargetLine targetLine = (TargetLine)shape;
            appendSetterCall( targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", withPrefix );
        }
        else if ( shape instanceof AbstractLevelLineElement )
        {
            AbstractLevelLineElement levelLineElement = (AbstractLevelLineElement)shape;
            appendSetterCall( levelLineElement, levelLineElement.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
        }
        else if ( shape instanceof PointNode )
        {
            PointNode pointNode = (PointNode)shape;
            appendSetterCall( pointNode, pointNode.getColorCode(), "FillColor", "Color Code", withPrefix );
        }
        else if ( shape instanceof Crane )
        {
            Crane crane = (Crane)shape;
            appendSetterCall( crane, crane.getColorCode(), "Color", "\ufffdrane color code", withPrefix );
            appendSetterCall( crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", withPrefix );
        }
        else if ( shape instanceof OverheadCrane )
        {
            OverheadCrane overheadCrane = (OverheadCrane)shape;
            appendSetterCall( overheadCrane, overheadCrane.getColorCode(), "Color", "\ufffdrane color code", withPrefix );
            appendSetterCall( overheadCrane, overheadCrane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", withPrefix );
        }
        else if ( shape instanceof OverheadCraneBridge )
        {
            OverheadCraneBridge overheadCraneBridge = (OverheadCraneBridge)shape;
            appendSetterCall( overheadCraneBridge, overheadCraneBridge.getColorCode(), "BridgeColor", "\ufffdrane color code", withPrefix );
        }
        else if ( shape instanceof AbstractFluidMarkup )
        {
            AbstractFluidMarkup road = (AbstractFluidMarkup)shape;
            appendSetterCall( road, road.getLineColorCode(), "Color", "Line Color Code", withPrefix );
        }
        else if ( shape instanceof Storage )
        {
            Storage storage = (Storage)shape;
            appendSetterCall( storage, storage.getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            appendSetterCall( storage, storage.getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
        }
        else if ( shape instanceof AbstractGISMarkup )
        {
            // Colour and radius setters are added only where the GIS element supports them, while
            // line width and style are written for every GIS markup.
            if ( shape instanceof ILineColorable )
                appendSetterCall( shape, ( (ILineColorable)shape ).getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            if ( shape instanceof IFillable )
                appendSetterCall( shape, ( (IFillable)shape ).getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            if ( shape instanceof GISPoint )
                appendSetterCall( shape, ( (GISPoint)shape ).getRadiusCode(), "Radius", "Radius Code", withPrefix );
            AbstractGISMarkup gisPolygonLike = (AbstractGISMarkup)shape;
            appendSetterCall( gisPolygonLike, gisPolygonLike.getLineWidthCode(), "LineWidth", "Line Width Code", withPrefix );
            appendSetterCall( gisPolygonLike, gisPolygonLike.getLineStyleCode(), "LineStyle", "Line Style Code", withPrefix );
        }
        else if ( shape instanceof IMaterialElement )
        {
            if ( shape instanceof ILineColorable )
                appendSetterCall( shape, ( (ILineColorable)shape ).getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            if ( shape instanceof IFillable )
                appendSetterCall( shape, ( (IFillable)shape ).getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
        }

        // Closing fragment of the visibility block, under the same test as the opening, so the
        // setters written above sit between the two fragments.
        if ( shape instanceof IVisibleCode && ( (IVisibleCode)shape ).getVisibleCode() != null )
        {
            buffer.append( this.codegen.visibleTail );
        }
    }

    /**
     * Mirrors appendParameterDeclaration, with timeTableVarName in the role of name. A return is
     * requested only when that name is null and the parameter is a method but not an action.
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInit( T paramOwner, String initNameJal, ActiveObjectClass currentActiveObject, Parameter param, ICodeValue initValue, String timeTableVarName, int indentSize, IGenericParamHolder<T> context2genericParam )
    {
        boolean inMethod = ModelUtilities.isMethod( param );
        boolean inAction = ModelUtilities.isAction( param );
        appendParameterInitWithFlag( paramOwner, initNameJal, currentActiveObject, param, initValue, timeTableVarName, indentSize, timeTableVarName == null && inMethod && !inAction, context2genericParam );
    }

    /**
     * Mirrors appendParameterAssignment step for step: dynamic-return check, arrayed test, type
     * fallback and substitution, optional _value local, assignment, wrapping, marker, semicolon,
     * unit conversion and return. reference plays the role of addSemicolon and is cleared only
     * when a requested return is dropped.
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInitWithFlag( T paramOwner, String initNameJal, ActiveObjectClass currentActiveObject, Parameter param, ICodeValue initValue, String timeTableVarName, int indentSize, boolean appendReturn, IGenericParamHolder<T> context2genericParam )
    {
        boolean inMethod = ModelUtilities.isMethod( param );
        boolean inAction = ModelUtilities.isAction( param );
        boolean reference = true;
        if ( appendReturn )
        {
            // A dynamic parameter with a return switches to action mode: no local, no assignment,
            // no semicolon and no return, only the value expression followed by its end fragment.
            appendReturn = !CodegenUtil.isDynamicParamWithReturn( param, initValue );
            if ( !appendReturn )
            {
                inAction = true;
                reference = false;
            }
        }

        // arrayed is computed after the switch to action mode, so a dynamic return value is never
        // wrapped in HyperArray.
        boolean arrayed = !inAction && ModelUtilities.isArrayedExpression( param, initValue == null ? null : initValue.getCode() );

        String variableType = ModelUtilities.getGeneratedType( param );
        if ( ( variableType == null || variableType.trim().length() == 0 ) && param.getGenerationMode() == 1 )
            variableType = "Object";

        // substitute type parameters for the local value declaration and for non-arrayed array types
        if ( ( ( timeTableVarName == null && !inAction ) || ( !arrayed && variableType.contains( "[]" ) ) ) && context2genericParam != null )
            variableType = context2genericParam.substituteGenericForType( variableType, paramOwner );

        // The local is declared only when there is no target name and the call is not in action
        // mode. It then becomes the target, so the assignment, the conversion and the return all
        // use _value.
        if ( timeTableVarName == null && !inAction )
        {
            timeTableVarName = "_value";
            this.buffer.append( this.codegen.localDeclStart );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( variableType );
            this.buffer.append( " " );
            this.buffer.append( timeTableVarName );
            this.buffer.append( ";" );
        }

        this.buffer.append( this.codegen.statementStart );
        this.buffer.append( StringUtilities.getIndent( indentSize ) );
        if ( !inAction )
        {
            this.buffer.append( timeTableVarName );
            this.buffer.append( " = " );
        }
        if ( arrayed )
            this.buffer.append( "new HyperArray( new double[] " );
        else if ( variableType.contains( "[]" ) )
            this.buffer.append( CommonCodegenUtils.processArrayInitializer( initValue, variableType ) );

        if ( paramOwner != null && initNameJal != null )
        {
            this.actionWriter.beginMarker( paramOwner, initNameJal );
            this.buffer.append( this.codegen.valueBegin );
        }

        // The default value is resolved through CodegenUtil for the current class; a null result
        // is appended by StringBuffer as the text "null".
        ICodeValue valueCode = CodegenUtil.resolveDefaultParamValue( currentActiveObject, param, initValue );
        this.buffer.append( valueCode == null ? null : valueCode.getCode() );

        if ( paramOwner != null && initNameJal != null )
        {
            this.buffer.append( " " );
            this.actionWriter.endMarker();
        }

        this.buffer.append( this.codegen.valueEnd );
        if ( arrayed )
        {
            this.buffer.append( ", " );
            this.buffer.append( CodegenUtil.joinReferenceNames( param.getDimensionReferences() ) );
            this.buffer.append( " )" );
        }
        if ( reference )
        {
            this.buffer.append( ";" );
        }

        // unit value?
        boolean needsConversion = false;
        IUnitEnum parameterUnit = null;
        IUnitEnum valueUnit = null;
        // Conversion is written only when the value's unit and the parameter's unit in this class
        // are different constants; when they are equal, nothing extra is written.
        if ( !inAction && param.getUnitType() != UnitType.NONE && initValue instanceof ICodeUnitValue )
        {
            parameterUnit = ModelUtilities.getParameterUnitOfValue( currentActiveObject, param );
            valueUnit = ( (ICodeUnitValue)initValue ).getUnit();
            needsConversion = valueUnit != parameterUnit;
        }
        if ( needsConversion )
        {
            this.buffer.append( this.codegen.unitConvertBlock );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( timeTableVarName );
            this.buffer.append( " = " );
            this.buffer.append( valueUnit.getEngineConstant() );
            this.buffer.append( ".convertTo( " );
            this.buffer.append( timeTableVarName );
            this.buffer.append( ", " );
            this.buffer.append( parameterUnit.getEngineConstant() );
            this.buffer.append( " );" );
        }

        if ( appendReturn )
        {
            this.buffer.append( this.codegen.returnStart );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( "return " );
            this.buffer.append( timeTableVarName );
            this.buffer.append( ";" );
        }
    }

    public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueLocal( T owner, String propertyName, Function<T, ICodeUnitValue<?, U>> propertyGetter,
                                                                                             U varUnit, int indentSize )
    {
        // Mirrors appendUnitValueConversion: the same local name pattern, the same marked double
        // declaration and the same identity test before converting to varUnit.
        String localVarName = new StringBuilder( "_" ).append( CodegenUtil.sanitizeIdentifier( propertyName ) ).append( "_xjal" ).toString();
        ICodeUnitValue<?, U> cuval = propertyGetter.apply( owner );

        this.buffer.append( this.codegen.unitLocalStart );
        this.buffer.append( StringUtilities.getIndent( indentSize ) );
        this.buffer.append( "double " );
        this.buffer.append( localVarName );
        this.buffer.append( " = " );

        this.actionWriter.beginMarker( owner, propertyName );
        this.buffer.append( this.codegen.unitValueOpen2 );
        this.buffer.append( cuval.getCode() );
        this.buffer.append( " " );
        this.actionWriter.endMarker();

        this.buffer.append( this.codegen.unitLocalEnd );
        this.buffer.append( StringUtilities.getIndent( indentSize ) );
        this.buffer.append( ";" );

        if ( varUnit != cuval.getUnit() )
        {
            this.buffer.append( this.codegen.unitConvertStart );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( localVarName );
            this.buffer.append( " = " );
            this.buffer.append( cuval.getUnit().getEngineConstant() );
            this.buffer.append( ".convertTo( " );
            this.buffer.append( localVarName );
            this.buffer.append( ", " );
            this.buffer.append( varUnit.getEngineConstant() );
            this.buffer.append( " );" );
        }

        return localVarName;
    }

    public String appendPropertyCodeLocal( AbstractModelElement an_element, String returnTypeName, String argumentNames, boolean expressionLambda, String propertyName, int indentSize )
    {
        // Mirrors appendPropertyValueLocal: declares "<returnTypeName> _<name>_xjal = ", then
        // either null or a lambda over argumentNames. Unit values always get a braced body that
        // converts to the standard unit and returns _value.
        AbstractModelElementPropertySource propertySource = (AbstractModelElementPropertySource)an_element.getPropertySource();

        String propertyVarName = new StringBuilder( "_" ).append( CodegenUtil.sanitizeIdentifier( propertyName ) ).append( "_xjal" ).toString();
        Object propertyValue = propertySource.getPropertyValue( propertyName );

        this.buffer.append( this.codegen.codeLocalStart );
        this.buffer.append( StringUtilities.getIndent( indentSize ) );
        this.buffer.append( returnTypeName );
        this.buffer.append( " " );
        this.buffer.append( propertyVarName );
        this.buffer.append( " = " );

        // A property that is not set, or whose code is empty, gives a null local, so the code that
        // uses this variable has to handle null.
        if ( propertyValue == null || ( propertyValue instanceof ICodeValue && ModelUtilities.isEmpty( (ICodeValue)propertyValue ) ) )
            this.buffer.append( "null;" );
        else
        {
            // get code result!
            String code;
            if ( propertyValue instanceof ICodeValue )
                code = ( (ICodeValue)propertyValue ).getCode();
            else
                code = (String)propertyValue;

            // lambda block
            this.buffer.append( argumentNames );
            this.buffer.append( " -> " );
            boolean bracedBlock = !expressionLambda || propertyValue instanceof ICodeUnitValue;
            if ( bracedBlock )
                this.buffer.append( "{" );

            if ( propertyValue instanceof ICodeUnitValue )
            {
                // Indent is increased by two only for the body lines of the unit block; the
                // declaration line above keeps the caller's indent.
                indentSize += 2;

                this.buffer.append( this.codegen.unitLocalBlockStart );
                this.buffer.append( StringUtilities.getIndent( indentSize ) );
                this.buffer.append( "double _value = " );
            }
            this.actionWriter.beginMarker( an_element, propertyName );
            this.buffer.append( this.codegen.codeValueOpen2 );
            this.buffer.append( code );
            this.buffer.append( " " );
            this.actionWriter.endMarker();
            this.buffer.append( this.codegen.codeValueEnd );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( ";" );

            if ( propertyValue instanceof ICodeUnitValue )
            {
                IUnitEnum varUnit = ( (ICodeUnitValue)propertyValue ).getUnit();
                IUnitEnum clsUnit = CodegenUtil.getStandardUnit( varUnit );
                if ( varUnit != clsUnit )
                {
                    this.buffer.append( this.codegen.unitConvertStart2 );
                    this.buffer.append( StringUtilities.getIndent( indentSize ) );
                    this.buffer.append( "_value = " );

                    this.buffer.append( varUnit.getEngineConstant() );
                    this.buffer.append( ".convertTo( _value, " );
                    this.buffer.append( clsUnit.getEngineConstant() );
                    this.buffer.append( " );" );
                }
                this.buffer.append( this.codegen.unitReturnStart );
                this.buffer.append( StringUtilities.getIndent( indentSize ) );
                this.buffer.append( "return _value;" );
            }

            // closing brace
            if ( bracedBlock )
                this.buffer.append( "};" );
        }
        return propertyVarName;
    }

    /**
     * The field suffix is the property name passed through spacesToUnderscores. Written with the
     * codegen's fragments, as this writer has no generator: only a color with no engine constant
     * gets a field, and a null color writes nothing.
     */
    public void appendColorCode( AbstractGraphicalElement an_element, String colorProperty, Integer colorValue )
    {
        if ( colorValue != null && ModelCodegenUtils.getColorName( an_element.getClass(), colorProperty, colorValue ) == null )
        {
            this.buffer.append( this.codegen.colorConstantPrefix );
            this.buffer.append( an_element.getName() );
            this.buffer.append( this.codegen.colorConstantSeparator );
            // generate color context name
            this.buffer.append( CodegenUtil.spacesToUnderscores( colorProperty ) );
            this.buffer.append( this.codegen.equalsPrefix6 );
            // The initialiser comes from getColorCode for the element class, property and value,
            // the same call the generator-based colour method uses.
            this.buffer.append( ModelCodegenUtils.getColorCode( an_element.getClass(), colorProperty, colorValue ) );
            this.buffer.append( this.codegen.semicolon14 );
        }
    }

    /**
     * Markers are set only when the value is read from the element itself, not taken from
     * argValue. Written with the codegen's fragments, as this writer has no generator: only time
     * and rate units are accepted; any other unit, or a value without units, throws.
     */
    public void appendUnitProperty( AbstractModelElement an_element, String getterName, boolean useArgValue, Object argValue, String numericResultCode, int indent )
    {
        boolean action = !useArgValue;
        Object propertyValue = useArgValue ? argValue : an_element.getPropertyValue( getterName );
        // The type check runs before anything is appended, so a property without units leaves the
        // buffer unchanged.
        if ( !( propertyValue instanceof ICodeUnitValue ) )
            throw new RuntimeException( String.format( "Property %s should have units (element %s): %s", getterName, an_element, propertyValue ) );

        String code = ( (ICodeUnitValue)propertyValue ).getCode();
        IUnitEnum unit = ( (ICodeUnitValue)propertyValue ).getUnit();
        String startCall;
        // Time units go through toModelTime and rate units through toModelRate. Other units throw,
        // again before any output.
        if ( unit instanceof TimeUnits )
            startCall = "toModelTime( ";
        else if ( unit instanceof RateUnits )
            startCall = "toModelRate( ";
        else
            throw new RuntimeException( String.format( "Property %s has unsupported units: %s (element %s)", getterName, unit, an_element ) );
        String endCall = new StringBuilder( ", " ).append( unit.getEngineConstant() ).append( " )" ).toString();

        // "v = code; v = toModelTime( v, <unit> );" with a local, else "toModelTime( code, <unit> )"
        if ( numericResultCode != null )
        {
            this.buffer.append( this.codegen.lineBreak30 );
            this.buffer.append( StringUtilities.getIndent( indent ) );
            this.buffer.append( numericResultCode );
            this.buffer.append( this.codegen.equalsPrefix7 );
        }
        else
            this.buffer.append( startCall );

        if ( action )
        {
            this.actionWriter.beginMarker( an_element, getterName );
            this.buffer.append( this.codegen.lineBreak31 );
        }
        this.buffer.append( code );
        if ( action )
        {
            this.buffer.append( this.codegen.space20 );
            this.actionWriter.endMarker();
            this.buffer.append( this.codegen.lineBreak32 );
        }

        if ( numericResultCode != null )
        {
            this.buffer.append( this.codegen.semicolon15 );
            this.buffer.append( this.codegen.lineBreak33 );
            this.buffer.append( StringUtilities.getIndent( indent ) );
            this.buffer.append( numericResultCode );
            this.buffer.append( this.codegen.equalsPrefix8 );
            this.buffer.append( startCall );
            this.buffer.append( numericResultCode );
            this.buffer.append( endCall );
            this.buffer.append( this.codegen.semicolon16 );
        }
        else
            this.buffer.append( endCall );
    }

    public void appendCodeProperty( AbstractModelElement an_element, String propName, boolean useArgValue, Object argVal, String localVar, int indent )
    {
        boolean action = !useArgValue;
        // take the argument value or the element's property value
        Object propertyValue = useArgValue ? argVal : an_element.getPropertyValue( propName );

        // fetch result
        if ( propertyValue instanceof ICodeValue )
            propertyValue = ( (ICodeValue)propertyValue ).getCode();
        else if ( !( propertyValue instanceof String ) )
            throw new RuntimeException( String.format( "Property %s should have code (element %s): %s", propName, an_element, propertyValue ) );

        // With a local, the text becomes "<localVar> = <code>;". Without one, only the bare code
        // is written, with no semicolon.
        if ( localVar != null )
        {
            this.buffer.append( this.codegen.codeAssignStart );
            this.buffer.append( StringUtilities.getIndent( indent ) );
            this.buffer.append( localVar );
            this.buffer.append( " = " );
        }

        if ( action )
        {
            this.actionWriter.beginMarker( an_element, propName );
            this.buffer.append( this.codegen.codeValueOpen );
        }

        this.buffer.append( propertyValue );

        if ( action )
        {
            this.buffer.append( " " );
            this.actionWriter.endMarker();

            this.buffer.append( this.codegen.codeValueEndWrapped );
        }

        if ( localVar != null )
        {
            this.buffer.append( ";" );
        }
    }

    <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylinePoints( T polyline, boolean addZ, boolean precedingComma, boolean followingComma )
    {
        // Mirrors appendPolylineSegments, with the same point layout, separator and trailing-comma
        // handling. It differs in the segment classes it recognises, ArcSegmentWrapper and
        // ArcSegmentGeometry, and in writing each arc's centerX, centerY, radius, start angle and
        // angle.
        double xOffset = polyline.getX();
        double yOffset = polyline.getY();
        double zOffset = addZ ? polyline.getZ() : 0;
        PointList points = polyline.getPointList();
        List segments = polyline.getSegments();
        // n is the segment count: 12 points give 4 triples and 3 segments. Fewer than 6 points
        // give none, and then neither the leading separator nor the comma removal takes place.
        int n = points.size() / 3 - 1;

        // using precise double values of the points because later we compute angles using them
        PrecisionPoint p1 = new PrecisionPoint();
        PrecisionPoint p2 = new PrecisionPoint();
        PrecisionPoint p3 = new PrecisionPoint();
        PrecisionPoint p4 = new PrecisionPoint();
        for ( int i = 0; i < n; i++ )
        {
            int pi = ( 3 * i );
            points.getPoint( p1, pi );
            points.getPoint( p2, pi + 2 );
            points.getPoint( p3, pi + 3 );
            points.getPoint( p4, pi + 4 );

            if ( precedingComma )
            {
                this.buffer.append( ", " );
                precedingComma = false;
            }

            // List entries that are absent, or that are LineSegment, are written as straight
            // segments from p1 to p3.
            if ( i < segments.size() && !( segments.get( i ) instanceof LineSegment ) )
            {
                double dx1 = p2.preciseX() - p1.preciseX();
                double dy1 = p2.preciseY() - p1.preciseY();
                double dx2 = p4.preciseX() - p3.preciseX();
                double dy2 = p4.preciseY() - p3.preciseY();
                double r1 = Utilities.getLength( dx1, dy1 );
                double r2 = Utilities.getLength( dx2, dy2 );

                // Arc prefix
                this.buffer.append( this.codegen.arcSegmentPrefix );
                this.buffer.append( xOffset + p1.preciseX() );
                this.buffer.append( ", " );
                this.buffer.append( yOffset + p1.preciseY() );
                this.buffer.append( ", " );
                this.buffer.append( zOffset );
                this.buffer.append( ", " );
                this.buffer.append( xOffset + p3.preciseX() );
                this.buffer.append( ", " );
                this.buffer.append( yOffset + p3.preciseY() );
                this.buffer.append( ", " );
                this.buffer.append( zOffset );
                this.buffer.append( ", " );
                // Same angle encoding as before, π/2 plus atan2: a direction of (-1, 0) gives π/2
                // + π, about 4.712.
                this.buffer.append( Math.PI / 2 + Math.atan2( dy1, dx1 ) );
                this.buffer.append( ", " );
                this.buffer.append( Math.PI / 2 + Math.atan2( dy2, dx2 ) );
                this.buffer.append( ", " );
                // The ratio r1 / r2 is written, or 0 when the second direction vector has zero
                // length, so no division by zero occurs.
                this.buffer.append( r2 != 0 ? ( r1 / r2 ) : 0 );

                // A wrapper writes its first arc and then its second. A bare geometry writes
                // itself and then its own centre again, followed by three zeros. Angles are
                // negated before conversion to radians, so 45 becomes about -0.785.
                if ( i < segments.size() && ( segments.get( i ) instanceof ArcSegmentWrapper || segments.get( i ) instanceof ArcSegmentGeometry ) )
                {
                    MarkupSegment segment = (MarkupSegment)segments.get( i );
                    ArcSegmentGeometry src = segment instanceof ArcSegmentWrapper ? ( (ArcSegmentWrapper)segment ).getFirstArc() : (ArcSegmentGeometry)segment; // first arc

                    // custom control points for each arc
                    // write out first arc
                    this.buffer.append( this.codegen.curveSegmentPrefix );
                    this.buffer.append( xOffset + src.centerX );
                    this.buffer.append( ", " );
                    this.buffer.append( yOffset + src.centerY );
                    this.buffer.append( ", " );
                    this.buffer.append( src.radius );
                    this.buffer.append( ", " );
                    this.buffer.append( Math.toRadians( -src.startAngle ) );
                    this.buffer.append( ", " );
                    this.buffer.append( Math.toRadians( -src.angle ) );

                    this.buffer.append( "," );

                    // write second arc
                    if ( segment instanceof ArcSegmentWrapper )
                    {
                        ArcSegmentGeometry dst = ( (ArcSegmentWrapper)segment ).getSecondArc(); // second arc

                        this.buffer.append( this.codegen.curveEndPrefix );
                        this.buffer.append( xOffset + dst.centerX );
                        this.buffer.append( ", " );
                        this.buffer.append( yOffset + dst.centerY );
                        this.buffer.append( ", " );
                        this.buffer.append( dst.radius );
                        this.buffer.append( ", " );
                        this.buffer.append( Math.toRadians( -dst.startAngle ) );
                        this.buffer.append( ", " );
                        this.buffer.append( Math.toRadians( -dst.angle ) );
                    }
                    else
                    {
                        // just treat as circular arc
                        this.buffer.append( this.codegen.curveEndDefault );
                        this.buffer.append( xOffset + src.centerX );
                        this.buffer.append( ", " );
                        this.buffer.append( yOffset + src.centerY );
                        this.buffer.append( ", 0, 0, 0" );
                    }
                }
                this.buffer.append( " )," );
            }
            else
            {
                this.buffer.append( this.codegen.straightSegmentPrefix );
                this.buffer.append( xOffset + p1.preciseX() );
                this.buffer.append( ", " );
                this.buffer.append( yOffset + p1.preciseY() );
                this.buffer.append( ", " );
                this.buffer.append( zOffset );
                this.buffer.append( ", " );
                this.buffer.append( xOffset + p3.preciseX() );
                this.buffer.append( ", " );
                this.buffer.append( yOffset + p3.preciseY() );
                this.buffer.append( ", " );
                this.buffer.append( zOffset );
                this.buffer.append( ")," );
            }
        }

        // remove trailing comma
        if ( !followingComma && n > 0 )
        {
            // Cuts at the comma the last segment wrote; followingComma keeps it in place.
            this.buffer.setLength( this.buffer.lastIndexOf( "," ) );
        }
    }
}
