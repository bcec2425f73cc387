/*
 * Writes fragments of generated Java source into one shared StringBuffer. The fragments are
 * parameter lists, per-property setters for shapes, controls and markup, parameter initialisation
 * with unit conversion, links from controls to variables, agent message handlers, and markup path
 * segments. Fixed text comes from the CodeTemplates2 fields, and model-supplied code is pasted
 * between them. Each span of pasted user code is wrapped in beginPlace/endPlace calls on the
 * CodePlaceWriter for its element and property. Every method appends at the end of the buffer, so
 * the order of calls is the order of the output. Embedded-object code comes from a lazily created
 * child writer, whose diagnostic markers are shifted to this buffer's offsets.
 */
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
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.Function;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * One emitter is bound to one template, buffer, tracker and diagnostics list for its lifetime. Its
 * methods keep no per-call state between them apart from the cached child writer. Callers
 * therefore compose a generated class by calling the append methods one after another in the order
 * the text must read.
 */
class ShapeCodeEmitter {
   /**
    * Holds the fixed text fragments, such as line breaks with indentation and statement endings,
    * that the methods place around model code. It also builds the child writer for embedded
    * objects.
    */
   final CodeTemplates2 template;
   /**
    * Output buffer shared with the caller; all methods append to its end. The only place that
    * shortens it is the trailing-separator trim in appendSegmentPoints.
    */
   private final StringBuffer strbuf;
   /**
    * Receives markBlockUsed whenever a setter or statement is emitted. It also receives the
    * beginPlace/endPlace pairs that bracket pasted model code with the element and property that
    * code came from.
    */
   private final CodePlaceWriter sourceTracker;
   private final long stamp;
   /**
    * Diagnostics list shared with the child writer; appendEmbeddedObject uses its size before and
    * after a child run to find the entries that run added.
    */
   private final List diags;
   /**
    * Stays null until the first embedded object is written, then is reused for every later one.
    */
   CodeTemplates childCodeWriter;
   List<ISourceMarker> sourceMarkers;

   /**
    * Stores the collaborators as given; the child writer starts unset and the marker list starts
    * empty.
    */
   ShapeCodeEmitter(CodeTemplates2 template, StringBuffer strbuf, CodePlaceWriter sourceTracker, long stamp, List diags) {
      this.template = template;
      this.strbuf = strbuf;
      this.sourceTracker = sourceTracker;
      this.stamp = stamp;
      this.diags = diags;
      this.childCodeWriter = null;
      this.sourceMarkers = new ArrayList<>();
   }

   <T extends IAgentInstanceContext> void appendTypedParameters(List<? extends ITypedElement> elements, boolean leadingComma, boolean trailingComma, T context, IGenericParamHolder<T> holder) {
      // Only included elements are counted, so excluded ones neither get a separator nor shift the
      // position of the last element.
      int count = 0;

      for(ITypedElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            ++count;
         }
      }

      // The leading separator is written only when something follows it. With no included elements
      // and no trailing comma, nothing at all is appended, which avoids a dangling ", ".
      if (leadingComma && (count > 0 || trailingComma)) {
         this.strbuf.append(", ");
      }

      // Starts at 1 and rises only for included elements, so "index < count" is false exactly at
      // the last included one.
      int index = 1;

      for(ITypedElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            // The declared type is taken from ModelUtilities.getGeneratedType and then passed
            // through the holder, which may substitute generic parameters using the context.
            this.strbuf.append(holder.substituteGenericForType(ModelUtilities.getGeneratedType(element), context));
            this.strbuf.append(" ");
            this.strbuf.append(element.getName());
            // A separator follows every element but the last. The last one also gets one when
            // trailingComma asks for more text to follow.
            if (index < count || trailingComma) {
               this.strbuf.append(", ");
            }

            ++index;
         }
      }
   }

   /**
    * Same output as appendTypedParameters, but with a null context and the shared empty holder in
    * place of a real substitution source.
    */
   void appendParameterDeclarations(List<? extends ITypedElement> elements, boolean leadingComma, boolean trailingComma) {
      this.appendTypedParameters(elements, leadingComma, trailingComma, null, (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE);
   }

   /**
    * Writes only the names of the included elements, for call argument lists, with the same
    * counting and separator rules as the typed variant. Example: two included names, leadingComma
    * false and trailingComma true give "a, b, ".
    */
   void appendParameterNames(List<? extends ITypedElement> elements, boolean leadingComma, boolean trailingComma) {
      int count = 0;

      for(ITypedElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            ++count;
         }
      }

      if (leadingComma && (count > 0 || trailingComma)) {
         this.strbuf.append(", ");
      }

      int index = 1;

      for(ITypedElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            this.strbuf.append(element.getName());
            if (index < count || trailingComma) {
               this.strbuf.append(", ");
            }

            ++index;
         }
      }
   }

   /**
    * Name list with the same separator rules, taken from any Iterable of model elements. The
    * Iterable is walked twice, once to count and once to write, so it must yield the same elements
    * in the same order both times.
    */
   void appendElementNames(Iterable<? extends AbstractModelElement> elements, boolean leadingComma, boolean trailingComma) {
      int count = 0;

      for(AbstractModelElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            ++count;
         }
      }

      if (leadingComma && (count > 0 || trailingComma)) {
         this.strbuf.append(", ");
      }

      int index = 1;

      for(AbstractModelElement element : elements) {
         if (!ModelCodegenUtils.isExcludedFromBuild(element)) {
            this.strbuf.append(element.getName());
            if (index < count || trailingComma) {
               this.strbuf.append(", ");
            }

            ++index;
         }
      }
   }

   /**
    * Writes one setter call "set<property>( code );" for a non-null code string; a null code emits
    * nothing. The property argument is the suffix of the setter name, and sourceProperty names the
    * model property the code came from. Example: code "10" with property "X" and viaShape true
    * gives "shape.setX(" followed by the template line break, "10 ", and the closing fragment.
    */
   void appendPropertySetter(AbstractModelElement element, String code, String property, String sourceProperty, boolean viaShape) {
      if (code != null) {
         // Tells the tracker that the surrounding block now holds at least one emitted statement.
         this.sourceTracker.markBlockUsed();
         this.strbuf.append(this.template.indentFourLine);
         // viaShape selects a call on a local named shape rather than on the enclosing object.
         if (viaShape) {
            this.strbuf.append("shape.");
         }

         this.strbuf.append("set");
         this.strbuf.append(property);
         this.strbuf.append("(");
         // A null sourceProperty writes the code without a tracked place. appendShapeCode uses
         // this for the literal null progress string, which has no model property behind it.
         if (sourceProperty != null) {
            this.sourceTracker.beginPlace(element, sourceProperty);
         }

         // The line-break fragment and the space written after the code both fall inside the
         // tracked place, so the span covers the code on its own lines.
         this.strbuf.append(this.template.lineBreakSetterValue);
         this.strbuf.append(code);
         this.strbuf.append(" ");
         if (sourceProperty != null) {
            this.sourceTracker.endPlace();
         }

         // The closing fragment is written after endPlace, so it is never part of the tracked user
         // code.
         this.strbuf.append(this.template.closeParenSemicolonLine);
      }
   }

   <T extends AbstractModelElement & INumericRangeControl> void appendRangeAnnotation(T control, boolean viaShape) {
      if (control.getMinValue() != null || control.getMaxValue() != null) {
         this.sourceTracker.markBlockUsed();
         // The fragments between here and setRangeLine declare the min and max locals that the
         // final setRange call reads. The internal codegen annotation is written before each
         // declaration.
         this.strbuf.append(this.template.openBraceIndentLine);
         this.strbuf.append(this.template.indentSixLine);
         this.strbuf.append("@MireMexInternalCodegenAPI");
         this.strbuf.append(this.template.minVarDeclLine);
         // A configured bound is pasted as tracked model code under the "Minimum Value" property.
         if (((INumericRangeControl)control).getMinValue() != null) {
            this.sourceTracker.beginPlace(control, "Minimum Value");
            this.strbuf.append(this.template.lineBreakMinValue);
            this.strbuf.append(((INumericRangeControl)control).getMinValue());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(";");
         } else {
            this.strbuf.append(viaShape ? "shape." : "");
            this.strbuf.append("getMin();");
         }

         this.strbuf.append(this.template.indentSixB);
         this.strbuf.append("@MireMexInternalCodegenAPI");
         this.strbuf.append(this.template.maxVarDeclLine);
         // A configured maximum is pasted as tracked code under "Maximum Value", in the same way
         // as the minimum.
         if (((INumericRangeControl)control).getMaxValue() != null) {
            this.sourceTracker.beginPlace(control, "Maximum Value");
            this.strbuf.append(this.template.lineBreakMaxValue);
            this.strbuf.append(((INumericRangeControl)control).getMaxValue());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(";");
         } else {
            this.strbuf.append(viaShape ? "shape." : "");
            this.strbuf.append("getMax();");
         }

         // Written last, so the call can refer to both locals declared above.
         this.strbuf.append(this.template.indentSixC);
         this.strbuf.append(viaShape ? "shape." : "");
         this.strbuf.append(this.template.setRangeLine);
      }
   }

   /**
    * Like appendPropertySetter, but it still emits the setter when code is null and a fallback is
    * given, using the fallback as the argument. Only real model code is tracked, because the
    * fallback is fixed text with no model property behind it. Example: code null with fallback "1"
    * writes "setScale(" and then "1 " without any beginPlace/endPlace.
    */
   void appendSetterWithFallback(AbstractModelElement element, String code, String fallback, String property, String sourceProperty, boolean viaShape) {
      if (code != null || fallback != null) {
         this.sourceTracker.markBlockUsed();
         this.strbuf.append(this.template.indentFourB);
         if (viaShape) {
            this.strbuf.append("shape.");
         }

         this.strbuf.append("set");
         this.strbuf.append(property);
         this.strbuf.append("(");
         // The place is opened only for model code, never for the fallback literal.
         if (sourceProperty != null && code != null) {
            this.sourceTracker.beginPlace(element, sourceProperty);
         }

         this.strbuf.append(this.template.lineBreakFallbackValue);
         // Model code takes precedence whenever it is present.
         this.strbuf.append(code != null ? code : fallback);
         this.strbuf.append(" ");
         if (sourceProperty != null && code != null) {
            this.sourceTracker.endPlace();
         }

         this.strbuf.append(this.template.closeParenSemicolonB);
      }
   }

   /**
    * The child writer (the older generator's templates, as the newer writers' embedded-object code
    * uses them) is created on first use, in this template's mode, and then reused.
    */
   void appendEmbeddedObject(AbstractContainerElement container, IGenericParamHolder<EmbeddedObject> holder, AbstractGraphicalElement element, String name, boolean firstFlag, boolean secondFlag, String suffix) {
      // createWithMode receives a constructor reference for the older template class, so the child
      // writer is built in this template's mode. It is cached so later calls reuse it.
      if (this.childCodeWriter == null) {
         this.childCodeWriter = this.template.createWithMode((Supplier<CodeTemplates>) CodeTemplates::new);
      }

      // Records how many diagnostics exist before the child runs; entries at or beyond this index
      // are the ones the child adds.
      int markerCount = this.diags.size();
      // The child produces a standalone string, so its marker positions are relative to that
      // string. The buffer length before the append is the offset that turns them into positions
      // in this buffer.
      int offset = this.strbuf.length();
      // The child writes its diagnostics into the same list, and its returned text is appended as
      // one piece.
      this.strbuf.append(this.childCodeWriter.generate(container, (IGenericParamHolder) holder, element, this.diags, name, firstFlag, secondFlag, suffix, null));
      // Moves only the markers added by this child run by the offset captured above. Earlier
      // entries, already in buffer coordinates, are left alone.
      ModelCodegenUtils.shiftMarkerPositions(this.diags, markerCount, offset);
   }

   /**
    * Emits the dynamic-property statements for one graphical element. It picks a branch from the
    * element's runtime type and writes one setter for each non-null code property of that type.
    * When the element has visible code, all of these setters are written inside the visibility
    * block opened at the top and closed at the end. The instanceof chain is checked in order and
    * only the first match is written, so moving a branch changes which setters a type matching
    * several branches receives.
    */
   void appendShapeCode(AbstractGraphicalElement element, boolean viaShape) {
      // Opens the visibility section only when visible code is set. The same test is repeated at
      // the end to append the closing fragment, so the two must stay in step.
      if (element instanceof IVisibleCode && ((IVisibleCode)element).getVisibleCode() != null) {
         this.sourceTracker.markBlockUsed();
         this.strbuf.append(this.template.visibleDeclLine);
         // A replicated presentation calls a generated "_<name>_Visible();" method instead of
         // pasting the visible code inline, so that code is not tracked here.
         if (element instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated((EmbeddedObjectPresentation)element)) {
            this.strbuf.append("_");
            this.strbuf.append(element.getName());
            this.strbuf.append("_Visible();");
         } else {
            this.sourceTracker.beginPlace(element, "Visible Code");
            this.strbuf.append(this.template.lineBreakVisibleCode);
            this.strbuf.append(((IVisibleCode)element).getVisibleCode());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(this.template.semicolonC2);
         }

         // After the visibility value is set up, it is applied through the element itself or
         // through the local shape.
         this.strbuf.append(this.template.indentFourC);
         if (viaShape) {
            this.strbuf.append("shape.");
         }

         this.strbuf.append(this.template.setVisibleLine);
      }

      // Each shape branch maps code getters to setter suffixes. The string passed last is the
      // model property that the tracker records for that span.
      if (element instanceof Arc) {
         Arc arc = (Arc)element;
         this.appendPropertySetter(arc, arc.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(arc, arc.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(arc, arc.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", viaShape);
         this.appendPropertySetter(arc, arc.getDZCode(), "Dz", "dZ Code", viaShape);
         this.appendPropertySetter(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         this.appendPropertySetter(arc, arc.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         // A circle emits a single setRadius from the X radius code, and its Y radius code is not
         // emitted. Otherwise each radius gets its own setter.
         if (arc.isCircle()) {
            this.appendPropertySetter(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", viaShape);
         } else {
            this.appendPropertySetter(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", viaShape);
            this.appendPropertySetter(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", viaShape);
         }

         this.appendPropertySetter(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", viaShape);
         this.appendPropertySetter(arc, arc.getAngleCode(), "Angle", "Angle Code", viaShape);
         this.appendPropertySetter(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof Image) {
         Image image = (Image)element;
         this.appendPropertySetter(image, image.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(image, image.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(image, image.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(image, image.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(image, image.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(image, image.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(image, image.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(image, image.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(image, image.getImageIndexExpression(), "Index", "Image Index Code", viaShape);
      } else if (element instanceof Object3D) {
         Object3D object3D = (Object3D)element;
         this.appendPropertySetter(object3D, object3D.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(object3D, object3D.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(object3D, object3D.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(object3D, object3D.getScaleCode(), "Scale", "Scale Code", viaShape);
         this.appendPropertySetter(object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", viaShape);
      } else if (element instanceof CADDrawing) {
         CADDrawing drawing = (CADDrawing)element;
         this.appendPropertySetter(drawing, drawing.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(drawing, drawing.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(drawing, drawing.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(drawing, drawing.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(drawing, drawing.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(drawing, drawing.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
      } else if (element instanceof Oval) {
         Oval oval = (Oval)element;
         this.appendPropertySetter(oval, oval.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(oval, oval.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(oval, oval.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(oval, oval.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         // Same circle rule as for Arc: a circle emits only setRadius from the X radius code.
         if (oval.isCircle()) {
            this.appendPropertySetter(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", viaShape);
         } else {
            this.appendPropertySetter(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", viaShape);
            this.appendPropertySetter(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", viaShape);
         }

         this.appendPropertySetter(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", viaShape);
         this.appendPropertySetter(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         this.appendPropertySetter(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof RoundRectangle) {
         RoundRectangle roundRectangle = (RoundRectangle)element;
         this.appendPropertySetter(roundRectangle, roundRectangle.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getRadiusCode(), "Radius", "Radius Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(roundRectangle, roundRectangle.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof Rectangle) {
         Rectangle rectangle = (Rectangle)element;
         this.appendPropertySetter(rectangle, rectangle.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof Text) {
         Text text = (Text)element;
         this.appendPropertySetter(text, text.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(text, text.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(text, text.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(text, text.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(text, text.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(text, text.getColorCode(), "Color", "Color Code", viaShape);
         this.appendPropertySetter(text, text.getTextCode(), "Text", "Text Code", viaShape);
         this.appendPropertySetter(text, text.getFontCode(), "Font", "Font Code", viaShape);
         this.appendPropertySetter(text, text.getAlignmentCode(), "Alignment", "Alignment Code", viaShape);
      } else if (element instanceof Line) {
         Line line = (Line)element;
         this.appendPropertySetter(line, line.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(line, line.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(line, line.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(line, line.getDXCode(), "Dx", "dX Code", viaShape);
         this.appendPropertySetter(line, line.getDYCode(), "Dy", "dY Code", viaShape);
         this.appendPropertySetter(line, line.getDZCode(), "Dz", "dZ Code", viaShape);
         this.appendPropertySetter(line, line.getZHeightCode(), "ZHeight", "z Height Code", viaShape);
         this.appendPropertySetter(line, line.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         this.appendPropertySetter(line, line.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         // Lines use setColor for their line color, not setLineColor as the filled shapes do.
         this.appendPropertySetter(line, line.getLineColorCode(), "Color", "Line Color Code", viaShape);
         this.appendPropertySetter(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof Polyline) {
         Polyline polyline = (Polyline)element;
         this.appendPropertySetter(polyline, polyline.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
         // The points code sets the number of points; the per-point loops below then apply the dX,
         // dY and dZ code to each point index.
         this.appendPropertySetter(polyline, polyline.getPointsCode(), "NPoints", "Points Code", viaShape);
         // Each coordinate code is wrapped in a loop over the point indices, with the code
         // evaluated once per point as the second argument of setPointDx( indexPt, ... ). Example:
         // a polyline with 4 points and dX code "indexPt*10" calls setPointDx four times, with
         // indexPt 0 to 3.
         if (polyline.getDXCode() != null) {
            this.sourceTracker.markBlockUsed();
            this.strbuf.append(this.template.forLoopHeaderStart);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            this.strbuf.append(this.template.getNPointsLoopB);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            // indexPt is the loop variable declared by the template's loop header, and the pasted
            // code may refer to it.
            this.strbuf.append("setPointDx( indexPt, ");
            this.sourceTracker.beginPlace(polyline, "dX Code");
            this.strbuf.append(this.template.lineBreakPointDx);
            this.strbuf.append(polyline.getDXCode());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(this.template.setPointDxEnd);
         }

         // Same per-point loop for the Y offsets, with its own template fragments.
         if (polyline.getDYCode() != null) {
            this.sourceTracker.markBlockUsed();
            this.strbuf.append(this.template.forLoopHeaderB);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            this.strbuf.append(this.template.getNPointsLoopDy);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            this.strbuf.append("setPointDy( indexPt, ");
            this.sourceTracker.beginPlace(polyline, "dY Code");
            this.strbuf.append(this.template.lineBreakPointDy);
            this.strbuf.append(polyline.getDYCode());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(this.template.setPointDyEnd);
         }

         // Same per-point loop for the Z offsets.
         if (polyline.getDZCode() != null) {
            this.sourceTracker.markBlockUsed();
            this.strbuf.append(this.template.forLoopHeaderC);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            this.strbuf.append(this.template.getNPointsLoopC);
            if (viaShape) {
               this.strbuf.append("shape.");
            }

            this.strbuf.append("setPointDz( indexPt, ");
            this.sourceTracker.beginPlace(polyline, "dZ Code");
            this.strbuf.append(this.template.lineBreakPointDz);
            this.strbuf.append(polyline.getDZCode());
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(this.template.setPointDzEnd);
         }
      } else if ((Object) element instanceof Group) {
         Group group = (Group) (Object) element;
         this.appendPropertySetter(group, group.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(group, group.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(group, group.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(group, group.getScaleXCode(), "ScaleX", "X Scale Code", viaShape);
         this.appendPropertySetter(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", viaShape);
         this.appendPropertySetter(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", viaShape);
         // Groups write the Y and X rotations before the general rotation code, which is sent to
         // setRotationZ.
         this.appendPropertySetter(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", viaShape);
         this.appendPropertySetter(group, group.getRotationXCode(), "RotationX", "Rotation X Code", viaShape);
         this.appendPropertySetter(group, group.getRotationCode(), "RotationZ", "Rotation Code", viaShape);
      } else if (element instanceof EmbeddedObjectPresentation) {
         // Only the position and rotation setters are unconditional; the scale setter is written
         // under the rule in the comment below.
         EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation)element;
         this.appendPropertySetter(presentation, presentation.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(presentation, presentation.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(presentation, presentation.getZCode(), "Z", "z Code", viaShape);
         // The scale setter appears only for an explicitly defined scale. The presentation has one
         // scale code for all axes; the setter falls back to 1 when it has no code.
         if (presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
            this.appendSetterWithFallback(presentation, presentation.getScaleCode(), "1", "Scale", "Scale Code", viaShape);
         }

         this.appendPropertySetter(presentation, presentation.getRotationCode(), "Rotation", "Rotation Code", viaShape);
      } else if (element instanceof Camera3D) {
         // A camera has no general rotation code here, only separate X and Z rotations.
         Camera3D camera = (Camera3D)element;
         this.appendPropertySetter(camera, camera.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(camera, camera.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(camera, camera.getZCode(), "Z", "z Code", viaShape);
         this.appendPropertySetter(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", viaShape);
         this.appendPropertySetter(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", viaShape);
      } else if (element instanceof Light3D) {
         Light3D light = (Light3D)element;
         // The enabled code is written for every light type; position and angles depend on the
         // type.
         this.appendPropertySetter(light, light.getEnabledCode(), "Enabled", "Enabled Code", viaShape);
         // Point and spot lights get a position. The switch has no default, so other types skip
         // this part.
         switch(light.getLightType()) {
            case point:
            case spot:
               this.appendPropertySetter(light, light.getXCode(), "X", "x Code", viaShape);
               this.appendPropertySetter(light, light.getYCode(), "Y", "y Code", viaShape);
               this.appendPropertySetter(light, light.getZCode(), "Z", "z Code", viaShape);
         }

         // Directional and spot lights get angles, so a spot light receives both the position and
         // the angle setters.
         switch(light.getLightType()) {
            case directional:
            case spot:
               this.appendPropertySetter(light, light.getAngleXCode(), "AngleX", "Angle X Code", viaShape);
               this.appendPropertySetter(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", viaShape);
         }
      } else if (element instanceof Button) {
         Button button = (Button)element;
         this.appendPropertySetter(button, button.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(button, button.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(button, button.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(button, button.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(button, button.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(button, button.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
         this.appendPropertySetter(button, button.getFontCode(), "Font", "Font Code", viaShape);
         // The label code goes to setText, not to a label setter.
         this.appendPropertySetter(button, button.getLabelCode(), "Text", "Label Code", viaShape);
      } else if (element instanceof CheckBox) {
         CheckBox checkBox = (CheckBox)element;
         this.appendPropertySetter(checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getFontCode(), "Font", "Font Code", viaShape);
         this.appendPropertySetter(checkBox, checkBox.getLabelCode(), "Text", "Label Code", viaShape);
      } else if (element instanceof EditBox) {
         EditBox editBox = (EditBox)element;
         this.appendPropertySetter(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(editBox, editBox.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
         this.appendPropertySetter(editBox, editBox.getFontCode(), "Font", "Font Code", viaShape);
         // A range is written only when the edit box holds an integer or a double value, as
         // reported by getControlValueType; text boxes get no range.
         String valueType = ModelCodegenUtils.getControlValueType(editBox);
         if ("ShapeControl.TYPE_INT".equals(valueType) || "ShapeControl.TYPE_DOUBLE".equals(valueType)) {
            this.appendRangeAnnotation(editBox, viaShape);
         }
      } else if (element instanceof RadioButtons) {
         RadioButtons radioButtons = (RadioButtons)element;
         this.appendPropertySetter(radioButtons, radioButtons.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
         this.appendPropertySetter(radioButtons, radioButtons.getFontCode(), "Font", "Font Code", viaShape);
      } else if (element instanceof ComboBox) {
         ComboBox comboBox = (ComboBox)element;
         this.appendPropertySetter(comboBox, comboBox.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(comboBox, comboBox.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
      } else if (element instanceof ListBox) {
         ListBox listBox = (ListBox)element;
         this.appendPropertySetter(listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(listBox, listBox.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(listBox, listBox.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(listBox, listBox.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(listBox, listBox.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
      } else if (element instanceof FileChooser) {
         FileChooser chooser = (FileChooser)element;
         this.appendPropertySetter(chooser, chooser.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(chooser, chooser.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(chooser, chooser.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(chooser, chooser.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(chooser, chooser.getHeightCode(), "Height", "Height Code", viaShape);
         this.appendPropertySetter(chooser, chooser.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(chooser, chooser.getTextColorCode(), "TextColor", "Text Color Code", viaShape);
      } else if (element instanceof Slider) {
         Slider slider = (Slider)element;
         this.appendPropertySetter(slider, slider.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(slider, slider.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(slider, slider.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(slider, slider.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(slider, slider.getHeightCode(), "Height", "Height Code", viaShape);
         // Sliders always go through appendRangeAnnotation, which itself writes nothing when
         // neither bound is set.
         this.appendRangeAnnotation(slider, viaShape);
      } else if (element instanceof ProgressBar) {
         ProgressBar progressBar = (ProgressBar)element;
         this.appendPropertySetter(progressBar, progressBar.getEnableExpression(), "Enabled", "Enable Expression", viaShape);
         this.appendPropertySetter(progressBar, progressBar.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(progressBar, progressBar.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(progressBar, progressBar.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(progressBar, progressBar.getHeightCode(), "Height", "Height Code", viaShape);
         // The range is written before the value, so the value is applied against the new bounds.
         this.appendRangeAnnotation(progressBar, viaShape);
         this.appendPropertySetter(progressBar, progressBar.getValueCode(), "Value", "Value Code", viaShape);
         // With the progress string shown and its code set, the code is placed inside a block that
         // first declares the current value and percent. The user code can then refer to them.
         // With the string shown but no code, nothing is written.
         if (progressBar.isShowProgressString()) {
            if (progressBar.getProgressStringCode() != null) {
               // This branch appends fixed text without calling markBlockUsed itself; the nested
               // appendPropertySetter call marks the block.
               this.strbuf.append(this.template.valueBlockStart);
               if (viaShape) {
                  this.strbuf.append("shape.");
               }

               this.strbuf.append(this.template.getValueLine);
               if (viaShape) {
                  this.strbuf.append("shape.");
               }

               this.strbuf.append("getPercent();");
               this.appendPropertySetter(progressBar, progressBar.getProgressStringCode(), "ProgressString", "Progress String Code", viaShape);
               this.strbuf.append(this.template.closeBraceLine);
            }
         } else {
            // When the string is hidden, the literal null is set with no source property, so no
            // place is tracked.
            this.appendPropertySetter(progressBar, "null", "ProgressString", null, viaShape);
         }

         this.appendPropertySetter(progressBar, progressBar.getDeterminateCode(), "Determinate", "Determinate Code", viaShape);
      } else if (element instanceof AbstractChart) {
         AbstractChart chart = (AbstractChart)element;
         this.appendPropertySetter(chart, chart.getXCode(), "X", "x Code", viaShape);
         this.appendPropertySetter(chart, chart.getYCode(), "Y", "y Code", viaShape);
         this.appendPropertySetter(chart, chart.getWidthCode(), "Width", "Width Code", viaShape);
         this.appendPropertySetter(chart, chart.getHeightCode(), "Height", "Height Code", viaShape);
      } else if (element instanceof AbstractAreaMarkup) {
         AbstractAreaMarkup areaMarkup = (AbstractAreaMarkup)element;
         this.appendPropertySetter(areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         this.appendPropertySetter(areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof Path) {
         Path path = (Path)element;
         this.appendPropertySetter(path, path.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         // Only solid and dashed line paths get a line width; other path types get just the color.
         switch(path.getPathType()) {
            case dashedLine:
            case line:
               this.appendPropertySetter(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         }
      } else if (element instanceof AbstractWall) {
         AbstractWall wall = (AbstractWall)element;
         // Walls, flow statistics, target lines and fluid markup all set their line color through
         // setColor.
         this.appendPropertySetter(wall, wall.getLineColorCode(), "Color", "Line Color Code", viaShape);
         this.appendPropertySetter(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
      } else if (element instanceof FlowStatistics) {
         FlowStatistics statistics = (FlowStatistics)element;
         this.appendPropertySetter(statistics, statistics.getLineColorCode(), "Color", "Line Color Code", viaShape);
      } else if (element instanceof TargetLine) {
         TargetLine targetLine = (TargetLine)element;
         this.appendPropertySetter(targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", viaShape);
      } else if (element instanceof AbstractLevelLineElement) {
         AbstractLevelLineElement levelLine = (AbstractLevelLineElement)element;
         this.appendPropertySetter(levelLine, levelLine.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
      } else if (element instanceof PointNode) {
         PointNode node = (PointNode)element;
         this.appendPropertySetter(node, node.getColorCode(), "FillColor", "Color Code", viaShape);
      } else if (element instanceof Crane) {
         Crane crane = (Crane)element;
         this.appendPropertySetter(crane, crane.getColorCode(), "Color", "\ufffdrane color code", viaShape);
         this.appendPropertySetter(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", viaShape);
      } else if (element instanceof OverheadCrane) {
         OverheadCrane overheadCrane = (OverheadCrane)element;
         this.appendPropertySetter(overheadCrane, overheadCrane.getColorCode(), "Color", "\ufffdrane color code", viaShape);
         this.appendPropertySetter(overheadCrane, overheadCrane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", viaShape);
      } else if (element instanceof OverheadCraneBridge) {
         OverheadCraneBridge bridge = (OverheadCraneBridge)element;
         this.appendPropertySetter(bridge, bridge.getColorCode(), "BridgeColor", "\ufffdrane color code", viaShape);
      } else if (element instanceof AbstractFluidMarkup) {
         AbstractFluidMarkup fluidMarkup = (AbstractFluidMarkup)element;
         this.appendPropertySetter(fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", viaShape);
      } else if (element instanceof Storage) {
         Storage storage = (Storage)element;
         this.appendPropertySetter(storage, storage.getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         this.appendPropertySetter(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
      } else if (element instanceof AbstractGISMarkup) {
         if (element instanceof ILineColorable) {
            this.appendPropertySetter(element, ((ILineColorable)element).getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         }

         if (element instanceof IFillable) {
            this.appendPropertySetter(element, ((IFillable)element).getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         }

         if (element instanceof GISPoint) {
            this.appendPropertySetter(element, ((GISPoint)element).getRadiusCode(), "Radius", "Radius Code", viaShape);
         }

         AbstractGISMarkup gisMarkup = (AbstractGISMarkup)element;
         this.appendPropertySetter(gisMarkup, gisMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", viaShape);
         this.appendPropertySetter(gisMarkup, gisMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", viaShape);
      } else if (element instanceof IMaterialElement) {
         if (element instanceof ILineColorable) {
            this.appendPropertySetter(element, ((ILineColorable)element).getLineColorCode(), "LineColor", "Line Color Code", viaShape);
         }

         if (element instanceof IFillable) {
            this.appendPropertySetter(element, ((IFillable)element).getFillColorCode(), "FillColor", "Fill Color Code", viaShape);
         }
      }

      // Closes the section opened at the top under the same condition, after all property setters.
      if (element instanceof IVisibleCode && ((IVisibleCode)element).getVisibleCode() != null) {
         this.strbuf.append(this.template.closeTabBraceLine);
      }
   }

   /**
    * Works out whether the generated code should end with "return value": that is when no target
    * variable is given and the parameter is a method but not an action. It then delegates.
    */
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInit(T element, String sourceProperty, ActiveObjectClass agentClass, Parameter parameter, ICodeValue value, String variableName, int indent, IGenericParamHolder<T> holder) {
      boolean method = ModelUtilities.isMethod(parameter);
      boolean action = ModelUtilities.isAction(parameter);
      // Example: a method parameter with variableName null and no action modifier gives
      // returnValue true. An action parameter gives false, whatever name is passed.
      boolean returnValue = variableName == null && method && !action;
      this.appendParameterInitChecked(element, sourceProperty, agentClass, parameter, value, variableName, indent, returnValue, holder);
   }

   /**
    * Writes the statements that evaluate a parameter's value: an optional local declaration, the
    * assignment, an optional unit conversion, and an optional return. Pasted value code is tracked
    * under sourceProperty when both the element and the property are non-null.
    */
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInitChecked(
      T element, String sourceProperty, ActiveObjectClass agentClass, Parameter parameter, ICodeValue value, String variableName, int indent, boolean returnValue, IGenericParamHolder<T> holder
   ) {
      ModelUtilities.isMethod(parameter);
      boolean action = ModelUtilities.isAction(parameter);
      boolean needsSemicolon = true;
      // When a return is wanted but the template reports a dynamic return array, the value code is
      // written as an action. That means no assignment, no semicolon and no return statement.
      if (returnValue) {
         returnValue = !template.isDynamicReturnArray(parameter, value);
         if (!returnValue) {
            action = true;
            needsSemicolon = false;
         }
      }

      // Arrayed expressions are wrapped in a HyperArray constructor, but never for actions, which
      // have no assignment target.
      boolean hyperArray = !action && ModelUtilitiesCore.isArrayedExpression(parameter, value);
      String type = ModelUtilities.getGeneratedType(parameter);
      // Only generation mode 1 falls back to Object for a blank type; other modes keep the blank
      // type.
      if ((type == null || type.trim().length() == 0) && parameter.getModel().getGenerationMode() == 1) {
         type = "Object";
      }

      // Generic substitution is applied when a local is declared or when the type is a plain
      // array. It needs a holder; with a null holder, the type is used unchanged.
      if ((variableName == null && !action || !hyperArray && type.contains("[]")) && holder != null) {
         type = holder.substituteGenericForType(type, element);
      }

      // Without a target variable, a local named "_value" is declared with the indentation given
      // and becomes the target of every later line.
      if (variableName == null && !action) {
         variableName = "_value";
         this.strbuf.append(this.template.lineBreakValueDecl);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append(type);
         this.strbuf.append(" ");
         this.strbuf.append(variableName);
         this.strbuf.append(";");
      }

      // Starts the assignment or action line. For actions, the code stands alone with no "name = "
      // prefix.
      this.strbuf.append(this.template.lineBreakValueAssign);
      this.strbuf.append(StringUtilities.getIndent(indent));
      if (!action) {
         this.strbuf.append(variableName);
         this.strbuf.append(" = ");
      }

      // A hyper array opens "new HyperArray( new double[] " here, and the dimension list and
      // closing parenthesis are added after the value code.
      if (hyperArray) {
         this.strbuf.append("new HyperArray( new double[] ");
      } else if (type.contains("[]")) {
         // Plain array types get an initializer prefix built from the value and the type before
         // the value code.
         this.strbuf.append(CommonCodegenUtils.processArrayInitializer(value, type));
      }

      // Tracking needs both an element and a property name; without either, the code is written
      // untracked.
      if (element != null && sourceProperty != null) {
         this.sourceTracker.beginPlace(element, sourceProperty);
         this.strbuf.append(this.template.lineBreakParamCode);
      }

      // The template may substitute a different value for this agent class and parameter, so the
      // code written is the resolved value's, not the raw value's.
      ICodeValue resolvedValue = template.resolveValue(agentClass, parameter, value);
      this.strbuf.append(resolvedValue == null ? null : resolvedValue.getCode());
      if (element != null && sourceProperty != null) {
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
      }

      this.strbuf.append(this.template.lineBreakParamCodeEnd);
      // Closes the HyperArray call with the names of the parameter's dimension references, joined
      // by ModelCodegenUtils.
      if (hyperArray) {
         this.strbuf.append(", ");
         this.strbuf.append(ModelCodegenUtils.joinReferenceNames(parameter.getDimensionReferences()));
         this.strbuf.append(" )");
      }

      // Skipped only in the dynamic-return-array case above, where the value code is written bare.
      if (needsSemicolon) {
         this.strbuf.append(";");
      }

      boolean convertUnits = false;
      IUnitEnum parameterUnit = null;
      IUnitEnum valueUnit = null;
      // Units are compared only for a parameter with a unit type, a non-action use and a value
      // that carries its own unit. The comparison is by identity of the unit constants.
      if (!action && parameter.getUnitType() != UnitType.NONE && value instanceof ICodeUnitValue) {
         parameterUnit = ModelUtilities.getParameterUnitOfValue(agentClass, parameter);
         valueUnit = ((ICodeUnitValue)value).getUnit();
         convertUnits = valueUnit != parameterUnit;
      }

      if (convertUnits) {
         this.strbuf.append(this.template.lineBreakUnitConversion);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append(variableName);
         this.strbuf.append(" = ");
         this.strbuf.append(valueUnit.getEngineConstant());
         this.strbuf.append(".convertTo( ");
         this.strbuf.append(variableName);
         this.strbuf.append(", ");
         this.strbuf.append(parameterUnit.getEngineConstant());
         this.strbuf.append(" );");
      }

      // Written after any conversion, so the returned value is already in the parameter's unit.
      if (returnValue) {
         this.strbuf.append(this.template.lineBreakReturnValue);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append("return ");
         this.strbuf.append(variableName);
         this.strbuf.append(";");
      }
   }

   /**
    * Declares "double _<property>_xjal" with the element's unit-valued code, tracked under the
    * property name. When the value's unit differs from the requested unit, a conversion line is
    * added, and the method returns the variable name. The getter's result is dereferenced without
    * a check, so it must not return null.
    */
   public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueVariable(
      T element, String property, Function<T, ICodeUnitValue<?, U>> getter, U unit, int indent
   ) {
      // The variable name is built from the property after sanitizeIdentifier, between a leading
      // underscore and a fixed "_xjal" suffix. The same property always yields the same name.
      String varName = new StringBuilder("_").append(ModelCodegenUtils.sanitizeIdentifier(property)).append("_xjal").toString();
      ICodeUnitValue value = getter.apply(element);
      this.strbuf.append(this.template.lineBreakUnitVarDecl);
      this.strbuf.append(StringUtilities.getIndent(indent));
      this.strbuf.append("double ");
      this.strbuf.append(varName);
      this.strbuf.append(" = ");
      this.sourceTracker.beginPlace(element, property);
      this.strbuf.append(this.template.lineBreakUnitVarCode);
      // Only the code is inside the tracked place; the declaration and semicolon around it are
      // not.
      this.strbuf.append(value.getCode());
      this.strbuf.append(" ");
      this.sourceTracker.endPlace();
      this.strbuf.append(this.template.lineBreakUnitVarEnd);
      this.strbuf.append(StringUtilities.getIndent(indent));
      this.strbuf.append(";");
      // Identity comparison of unit constants: equal units emit no conversion line.
      if (unit != value.getUnit()) {
         this.strbuf.append(this.template.lineBreakUnitVarConversion);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append(varName);
         this.strbuf.append(" = ");
         this.strbuf.append(((IUnitEnum)value.getUnit()).getEngineConstant());
         this.strbuf.append(".convertTo( ");
         this.strbuf.append(varName);
         this.strbuf.append(", ");
         this.strbuf.append(unit.getEngineConstant());
         this.strbuf.append(" );");
      }

      return varName;
   }

   /**
    * Declares a variable of the given functional type and assigns it a lambda built from the
    * element's property code, then returns the variable name. The lambda is an expression when
    * expressionLambda holds and the value has no unit; otherwise it is a block. Example: type T,
    * params "a", code "a+1", expression form gives "T _<p>_xjal = a -> a+1 ;" with line-break
    * fragments around the code.
    */
   public String appendPropertyCodeVariable(AbstractModelElement element, String type, String lambdaParams, boolean expressionLambda, String property, int indent) {
      String varName = new StringBuilder("_").append(ModelCodegenUtils.sanitizeIdentifier(property)).append("_xjal").toString();
      Object propertyValue = element.getPropertyValue(property);
      this.strbuf.append(this.template.lineBreakPropertyVarDecl);
      this.strbuf.append(StringUtilities.getIndent(indent));
      this.strbuf.append(type);
      this.strbuf.append(" ");
      this.strbuf.append(varName);
      this.strbuf.append(" = ");
      // A missing property or an empty code value assigns null, so callers can still use the
      // returned name and must allow for a null lambda.
      if (propertyValue == null || propertyValue instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue)propertyValue)) {
         this.strbuf.append("null;");
         return varName;
      } else {
         // The property may hold either a code value or a plain String; anything else would fail
         // this cast.
         String code = propertyValue instanceof ICodeValue ? ((ICodeValue)propertyValue).getCode() : (String)propertyValue;
         this.strbuf.append(lambdaParams);
         this.strbuf.append(" -> ");
         // unit values always need a block body for the conversion and return
         boolean needsBraces = !expressionLambda || propertyValue instanceof ICodeUnitValue;
         if (needsBraces) {
            this.strbuf.append("{");
         }

         // For unit values the body first stores the code in a local _value, two indent steps
         // deeper, so it can be converted before it is returned.
         if (propertyValue instanceof ICodeUnitValue) {
            indent += 2;
            this.strbuf.append(this.template.lineBreak);
            this.strbuf.append(StringUtilities.getIndent(indent));
            this.strbuf.append("double _value = ");
         }

         // Only the property code itself is tracked, not the lambda scaffolding.
         this.sourceTracker.beginPlace(element, property);
         this.strbuf.append(this.template.lineBreakPropertyCode);
         this.strbuf.append(code);
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
         this.strbuf.append(this.template.lineBreakPropertyCodeEnd);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append(";");
         // A unit value is converted to its standard unit from ModelCodegenUtils.getStandardUnit
         // before it is returned. When the unit already is the standard one, only the return is
         // written.
         if (propertyValue instanceof ICodeUnitValue) {
            IUnitEnum unit = ((ICodeUnitValue)propertyValue).getUnit();
            IUnitEnum standardUnit = ModelCodegenUtils.getStandardUnit(unit);
            if (unit != standardUnit) {
               this.strbuf.append(this.template.lineBreakPropertyConversion);
               this.strbuf.append(StringUtilities.getIndent(indent));
               this.strbuf.append("_value = ");
               this.strbuf.append(unit.getEngineConstant());
               this.strbuf.append(".convertTo( _value, ");
               this.strbuf.append(standardUnit.getEngineConstant());
               this.strbuf.append(" );");
            }

            this.strbuf.append(this.template.lineBreakPropertyReturn);
            this.strbuf.append(StringUtilities.getIndent(indent));
            this.strbuf.append("return _value;");
         }

         if (needsBraces) {
            this.strbuf.append("};");
         }

         return varName;
      }
   }

   /**
    * Writes a parameter's generated type, optionally tracked under its "Type" property.
    */
   public void appendParameterType(Parameter parameter, boolean markSource) {
      String type = ModelUtilities.getGeneratedType(parameter);
      // A blank or missing type becomes an untracked Object in every generation mode except 0; in
      // mode 0 the type is written as it is.
      if ((type == null || type.trim().length() <= 0) && parameter.getModel().getGenerationMode() != 0) {
         this.strbuf.append("Object");
      } else {
         // Action parameters are never tracked here, even when the caller asks for it.
         if (markSource && parameter.getModificator() == ModificatorEnum.ACTION) {
            markSource = false;
         }

         if (markSource) {
            this.sourceTracker.beginPlace(parameter, "Type");
            this.strbuf.append(this.template.lineBreakParamType);
         }

         this.strbuf.append(type);
         if (markSource) {
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
         }
      }
   }

   /**
    * Emits the statement that copies a control's value into its linked variable, then an optional
    * action-code block. Nothing is written for the link when the control is not linkable, has no
    * linked type, or valueType is null; the action code is still handled.
    */
   public void appendControlLink(Control control, String valueType) {
      // The linked type comes from ModelCodegenUtils and is null for controls that cannot be
      // linked.
      String linkedType = control instanceof IVariableLinkable ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)control) : null;
      if (linkedType != null && valueType != null) {
         VariableReference link = (VariableReference) ((IVariableLinkable)control).getLink();
         Variable variable = (Variable) link.getVariable();
         String compoundName = link.getCompoundName();
         // 91 is the character code of '['. A parameter counts as an array when its generated type
         // has a bracket after the first character.
         boolean arrayParameter = variable instanceof Parameter && ModelUtilities.getGeneratedType((Parameter)variable).indexOf(91) > 0;
         String hyperIndex = ModelCodegenUtils.getHyperArrayIndex(variable, compoundName);
         // A hyper-array element is set through the array: the compound name up to its first '['
         // is followed by ".set( value, index );".
         if (hyperIndex != null) {
            this.strbuf.append(this.template.indentThreeTabs);
            this.strbuf.append(compoundName.substring(0, compoundName.indexOf(91)));
            this.strbuf.append(".set( ");
         } else if (variable instanceof Parameter && !arrayParameter) {
            // A scalar parameter is set through its setter, keeping any qualifier in front of the
            // name. Example: compound name "a.speed" for parameter "speed" gives "a.set_speed(
            // value );". Math.max keeps the cut at 0 if the compound name is shorter than the
            // name.
            this.strbuf.append(this.template.indentEightA);
            this.strbuf.append(compoundName.substring(0, Math.max(0, compoundName.length() - variable.getName().length())));
            this.strbuf.append("set_");
            this.strbuf.append(variable.getName());
            this.strbuf.append("( ");
         } else {
            // Variables and array parameters get a plain assignment to the compound name.
            this.strbuf.append(this.template.indentEightB);
            this.strbuf.append(compoundName);
            this.strbuf.append(" = ");
         }

         // Converts the control's value to the linked type. A String value is parsed for double or
         // int targets, a String target takes String.valueOf, and a double value into an int
         // target is cast. Example: an edit box with value type String linked to a double writes
         // "Double.parseDouble(value)".
         if ("String".equals(valueType)) {
            if ("double".equals(linkedType)) {
               this.strbuf.append("Double.parseDouble(value)");
            } else if ("int".equals(linkedType)) {
               this.strbuf.append("Integer.parseInt(value)");
            } else {
               this.strbuf.append("value");
            }
         } else if ("String".equals(linkedType)) {
            this.strbuf.append("String.valueOf(value)");
         } else if ("int".equals(linkedType) && "double".equals(valueType)) {
            this.strbuf.append("(int) value");
         } else {
            this.strbuf.append("value");
         }

         // The statement end must match the form chosen above: the hyper-array call and the setter
         // both close a parenthesis, the assignment does not.
         if (hyperIndex != null) {
            this.strbuf.append(", ");
            this.strbuf.append(hyperIndex);
            this.strbuf.append(" );");
         } else if (variable instanceof Parameter && !arrayParameter) {
            this.strbuf.append(" );");
         } else {
            this.strbuf.append(";");
         }

         // For an array parameter that has on-change code, a comment built from a message template
         // is appended. It names the parent (or "?" when there is none), the parameter and the
         // control.
         if (arrayParameter && ((Parameter)variable).getOnChangeCode() != null) {
            this.strbuf.append(" /* ");
            this.strbuf.append(String.format(CodegenMessages.hyperArrayOnChangeComment, variable.getParent() != null ? variable.getParent().getName() : "?", variable.getName(), control.getName()));
            this.strbuf.append(" */");
         }
      }

      // Action code runs in a block that first binds self to this control, typed with its shape
      // class name.
      if (control.getActionCode() != null) {
         this.strbuf.append(" {");
         this.strbuf.append(this.template.indentTenSpaces);
         this.strbuf.append(ModelCodegenUtils.getShapeClassName(control));
         this.strbuf.append(" self = this.");
         this.strbuf.append(control.getName());
         // For a replicated control, self is the copy at index, which the surrounding generated
         // code is expected to provide.
         if (ModelUtilities.isReplicated(control)) {
            this.strbuf.append(".get( index )");
         }

         this.strbuf.append(";");
         this.sourceTracker.beginPlace(control, "Control Action Code");
         this.strbuf.append(this.template.lineBreakActionCode);
         this.strbuf.append(control.getActionCode());
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
         this.strbuf.append(this.template.closeBraceSemicolonB);
      }
   }

   /**
    * Declares a private color field only for a non-null color that has no named engine constant. A
    * color with such a name writes nothing, and the caller can refer to the named constant
    * instead. The field is named "<element>_<suffix>" and initialised with the color code from
    * ModelCodegenUtils.getColorCode.
    */
   public void appendColorConstant(AbstractGraphicalElement element, String property, Integer color, String suffix) {
      if (color != null) {
         String engineConstant = ModelCodegenUtils.getColorName(element.getClass(), property, color);
         // A null name from getColorName means the color has no named constant, so a field is
         // needed.
         if (engineConstant == null) {
            this.strbuf.append(this.template.indentTwo2);
            this.strbuf.append("@MireMexInternalCodegenAPI");
            this.strbuf.append(this.template.privateColorField);
            this.strbuf.append(element.getName());
            this.strbuf.append("_");
            this.strbuf.append(suffix);
            this.strbuf.append(" = ");
            this.strbuf.append(ModelCodegenUtils.getColorCode(element.getClass(), property, color));
            this.strbuf.append(";");
         }
      }
   }

   /**
    * The field suffix is the property name after ModelCodegenUtils.spacesToUnderscores.
    */
   public void appendColorField(AbstractGraphicalElement element, String property, Integer color) {
      this.appendColorConstant(element, property, color, ModelCodegenUtils.spacesToUnderscores(property));
   }

   /**
    * Writes a public void handler named methodName, taking the raw message and the sender agent.
    * Inside it come an optional super call, the link's on-receive code with typed msg and sender
    * locals, and one fireEvent call per usable statechart entry point. The method is always
    * closed, even when it has no body.
    */
   public void appendMessageHandler(String methodName, boolean override, AgentLink link) {
      // The override annotation and the super call come from the same flag, so an overriding
      // handler always calls the base handler first.
      if (override) {
         this.strbuf.append(this.template.overrideAnnotation);
      }

      this.strbuf.append(this.template.indentTwoB);
      this.strbuf.append("@MireMexInternalCodegenAPI");
      this.strbuf.append(this.template.publicVoidPrefix);
      this.strbuf.append(methodName);
      this.strbuf.append("( Object _msg_xjal, Agent _sender_xjal ) {");
      if (override) {
         this.strbuf.append(this.template.superOnReceiveLine);
      }

      // The msg and sender locals are declared only when there is on-receive code to use them.
      if (link.getOnReceive() != null) {
         ActiveObjectClass agentType = (ActiveObjectClass) link.getAgentType();
         // Without a resolved agent type the sender is declared as a plain Agent with no cast.
         String senderType = agentType != null ? agentType.getName() : "Agent";
         String messageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());
         this.strbuf.append(this.template.indentFourD);
         // A blank message type in any generation mode other than 0 is declared as an untracked
         // Object. Otherwise the type is tracked under "Message Type".
         if ((messageType == null || messageType.trim().length() <= 0) && link.getModel().getGenerationMode() != 0) {
            this.strbuf.append("Object");
         } else {
            this.sourceTracker.beginPlace(link, "Message Type");
            this.strbuf.append(this.template.lineBreakMessageType);
            this.strbuf.append(messageType);
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
         }

         this.strbuf.append(" msg = ");
         // The cast is added only for a non-blank message type; an Object declaration needs none.
         if (messageType != null && messageType.trim().length() > 0) {
            this.strbuf.append("(");
            this.strbuf.append(messageType);
            this.strbuf.append(") ");
         }

         this.strbuf.append("_msg_xjal;");
         this.strbuf.append(this.template.indentFourE);
         this.strbuf.append(senderType);
         this.strbuf.append(" sender = ");
         if (agentType != null) {
            this.strbuf.append("(");
            this.strbuf.append(senderType);
            this.strbuf.append(") ");
         }

         this.strbuf.append(this.template.senderParamLine);
         this.sourceTracker.beginPlace(link, "On Receive Code");
         this.strbuf.append(this.template.lineBreakOnReceive);
         this.strbuf.append(link.getOnReceive());
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
      }

      // Every statechart entry point reached by the link gets the raw message, whether or not
      // on-receive code exists.
      List<ItemReference> statechartRefs = (List<ItemReference>)(List)link.getStatechartRefs();

      for(ItemReference reference : statechartRefs) {
         // Unresolved references are skipped without a diagnostic.
         if (reference.isResolved()) {
            EntryPoint entryPoint = (EntryPoint)reference.getElement();
            // Entry points excluded from build are skipped so the generated code never names them.
            if (!entryPoint.isExcludeFromBuild()) {
               this.sourceTracker.markBlockUsed();
               this.strbuf.append(this.template.indentFourF);
               this.strbuf.append(entryPoint.getName());
               this.strbuf.append(".fireEvent( _msg_xjal );");
            }
         }
      }

      this.strbuf.append(this.template.closeBraceLineB);
   }

   /**
    * Pastes the element's custom modifier code, tracked under "Custom Modifier Code"; null writes
    * nothing.
    */
   public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T element) {
      if (((ICustomModifierCode)element).getCustomModifierCode() != null) {
         this.sourceTracker.beginPlace(element, "Custom Modifier Code");
         this.strbuf.append(this.template.lineBreakCustomModifier);
         this.strbuf.append(((ICustomModifierCode)element).getCustomModifierCode());
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
      }
   }

   /**
    * Convenience form: the source place is marked only when the value is read from the element,
    * not when the caller supplies it.
    */
   public void appendUnitProperty(AbstractModelElement element, String property, boolean useGivenValue, Object value, String target, int indent) {
      this.appendUnitPropertyFull(element, property, !useGivenValue, useGivenValue, value, target, indent);
   }

   /**
    * Writes a time or rate property converted to model units. With a target, it writes two
    * statements: "target = code;" and then "target = toModelTime( target, <unit> );" or the
    * toModelRate form. Without a target, it writes the single inline expression "toModelTime(
    * code, <unit> )". Example: a time value "5" with target "t" gives "t = 5;" and then "t =
    * toModelTime( t, <unit> );".
    */
   public void appendUnitPropertyFull(AbstractModelElement element, String property, boolean markSource, boolean useGivenValue, Object value, String target, int indent) {
      Object propertyValue = useGivenValue ? value : element.getPropertyValue(property);
      String prefix = "";
      String suffix = "";
      // Any property value without a unit, including null, is a hard failure rather than being
      // written unconverted.
      if (!(propertyValue instanceof ICodeUnitValue)) {
         throw new RuntimeException(String.format("Property %s should have units (element %s): %s", property, element, propertyValue));
      } else {
         ICodeUnitValue unitValue = (ICodeUnitValue)propertyValue;
         String code = unitValue.getCode();
         IUnitEnum unit = unitValue.getUnit();
         // Time units use toModelTime; rate units use toModelRate; any other unit type throws
         // before anything is appended.
         if (unit instanceof TimeUnits) {
            prefix = "toModelTime( ";
            suffix = new StringBuilder(", ").append(unit.getEngineConstant()).append(" )").toString();
         } else {
            if (!(unit instanceof RateUnits)) {
               throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", property, unit, element));
            }

            prefix = "toModelRate( ";
            suffix = new StringBuilder(", ").append(unit.getEngineConstant()).append(" )").toString();
         }

         // With a target, the raw code is assigned first. Without one, the conversion prefix opens
         // the inline expression around it.
         if (target != null) {
            this.strbuf.append(this.template.lineBreakUnitPropertyAssign);
            this.strbuf.append(StringUtilities.getIndent(indent));
            this.strbuf.append(target);
            this.strbuf.append(" = ");
         } else {
            this.strbuf.append(prefix);
         }

         // Tracking covers only the code, so the place is the same in both the statement and the
         // inline form.
         if (markSource) {
            this.sourceTracker.beginPlace(element, property);
            this.strbuf.append(this.template.lineBreakUnitPropertyCode);
         }

         this.strbuf.append(code);
         if (markSource) {
            this.strbuf.append(" ");
            this.sourceTracker.endPlace();
            this.strbuf.append(this.template.lineBreakUnitPropertyCodeEnd);
         }

         // The second statement converts the already-assigned target in place.
         if (target != null) {
            this.strbuf.append(";");
            if (prefix.length() != 0 || suffix.length() != 0) {
               this.strbuf.append(this.template.lineBreakUnitPropertyConversion);
               this.strbuf.append(StringUtilities.getIndent(indent));
               this.strbuf.append(target);
               this.strbuf.append(" = ");
               this.strbuf.append(prefix);
               this.strbuf.append(target);
               this.strbuf.append(suffix);
               this.strbuf.append(";");
            }
         } else {
            // The inline form is closed by the suffix, which adds the unit's engine constant and
            // the closing parenthesis.
            this.strbuf.append(suffix);
         }
      }
   }

   /**
    * Writes a code property either as "target = code;" or bare, when target is null. Code values
    * are reduced to their code string and plain Strings are used as they are. Anything else, null
    * included, throws. As with the unit variant, only code read from the element itself is
    * tracked.
    */
   public void appendCodeProperty(AbstractModelElement element, String property, boolean useGivenValue, Object value, String target, int indent) {
      boolean markSource = !useGivenValue;
      Object propertyValue = useGivenValue ? value : element.getPropertyValue(property);
      // The ICodeValue is replaced by its code text before anything is written.
      if (propertyValue instanceof ICodeValue) {
         propertyValue = ((ICodeValue)propertyValue).getCode();
      } else if (!(propertyValue instanceof String)) {
         throw new RuntimeException(String.format("Property %s should have code (element %s): %s", property, element, propertyValue));
      }

      if (target != null) {
         this.strbuf.append(this.template.lineBreakCodePropertyAssign);
         this.strbuf.append(StringUtilities.getIndent(indent));
         this.strbuf.append(target);
         this.strbuf.append(" = ");
      }

      // Code supplied by the caller has no model place, so only element-read values are tracked.
      if (markSource) {
         this.sourceTracker.beginPlace(element, property);
         this.strbuf.append(this.template.lineBreakCodePropertyCode);
      }

      this.strbuf.append(propertyValue);
      if (markSource) {
         this.strbuf.append(" ");
         this.sourceTracker.endPlace();
         this.strbuf.append(this.template.lineBreakCodePropertyCodeEnd);
      }

      if (target != null) {
         this.strbuf.append(";");
      }
   }

   // Emits one markup segment per group of three points; the last separator is trimmed unless a trailing comma is wanted.
   <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendSegmentPoints(T markup, boolean useZ, boolean leadingComma, boolean trailingComma) {
      // Point coordinates are relative to the markup, so its x and y are added to every written
      // coordinate.
      double x = markup.getX();
      double y = markup.getY();
      // Without useZ, every point is written at height 0.
      double z = useZ ? ((IXYZ)markup).getZ() : 0.0;
      PointList points = (PointList) ((IPolylineModel)markup).getPointList();
      List segments = ((ISegmentModel)markup).getSegments();
      // Points come in groups of three for each segment. Example: 10 points give 10 / 3 - 1 = 2
      // segments; the second reads points 3, 5, 6 and 7. Fewer than 6 points give no segments, and
      // then nothing is written.
      int segmentCount = points.size() / 3 - 1;
      PrecisionPoint start = new PrecisionPoint();
      PrecisionPoint startHandle = new PrecisionPoint();
      PrecisionPoint end = new PrecisionPoint();
      PrecisionPoint endHandle = new PrecisionPoint();
      // The leading separator is written once, just before the first segment, and only when at
      // least one segment exists.
      boolean needComma = leadingComma;

      // Segment i reads its start at 3i, the start handle at 3i+2, its end at 3i+3 and the end
      // handle at 3i+4, so consecutive segments share their boundary points.
      for(int index = 0; index < segmentCount; ++index) {
         points.getPoint(start, index * 3);
         points.getPoint(startHandle, index * 3 + 2);
         points.getPoint(end, index * 3 + 3);
         points.getPoint(endHandle, index * 3 + 4);
         if (needComma) {
            this.strbuf.append(", ");
            needComma = false;
         }

         // A segment is written as a curve only when a segment model exists at that index and is
         // not a straight one. Indexes beyond the segment list are written as straight lines.
         if (index < segments.size() && !(segments.get(index) instanceof LineSegment)) {
            // The handle vectors give the tangent directions and lengths written for the curve.
            double startDx = startHandle.preciseX() - start.preciseX();
            double startDy = startHandle.preciseY() - start.preciseY();
            double endDx = endHandle.preciseX() - end.preciseX();
            double endDy = endHandle.preciseY() - end.preciseY();
            double startLength = Utilities.getLength(startDx, startDy);
            double endLength = Utilities.getLength(endDx, endDy);
            this.strbuf.append(this.template.markupArcStart);
            this.strbuf.append(x + start.preciseX());
            this.strbuf.append(", ");
            this.strbuf.append(y + start.preciseY());
            this.strbuf.append(", ");
            this.strbuf.append(z);
            this.strbuf.append(", ");
            this.strbuf.append(x + end.preciseX());
            this.strbuf.append(", ");
            this.strbuf.append(y + end.preciseY());
            this.strbuf.append(", ");
            this.strbuf.append(z);
            this.strbuf.append(", ");
            // The tangent angle is the handle direction turned by a quarter turn. Example: a
            // handle straight along +x (dx 3, dy 0) gives atan2 0, so π/2 ≈ 1.5708 is written.
            this.strbuf.append(Math.PI / 2 + Math.atan2(startDy, startDx));
            this.strbuf.append(", ");
            this.strbuf.append(Math.PI / 2 + Math.atan2(endDy, endDx));
            this.strbuf.append(", ");
            // Ratio of the start and end handle lengths, or 0 when the end handle has zero length.
            // Example: lengths 10 and 5 give 2.0.
            this.strbuf.append(endLength != 0.0 ? startLength / endLength : 0.0);
            if (index < segments.size()
               && segments.get(index) instanceof ArcSegment) {
               // A curved segment is the object model's ArcSegment: its two arcs are the control
               // points (center, start and end angle; the arcs are flat, z 0). The first is
               // written here and the second one after it.
               PathSegment segment = (PathSegment)segments.get(index);
               ArcGeometry controlPoint = ((ArcSegment)segment).getFirstArc();
               this.strbuf.append(this.template.commaTabLine);
               this.strbuf.append(x + controlPoint.centerX);
               this.strbuf.append(", ");
               this.strbuf.append(y + controlPoint.centerY);
               this.strbuf.append(", ");
               this.strbuf.append(0.0);
               this.strbuf.append(", ");
               // Model angles are in degrees with the opposite sign, so they are negated and
               // converted. Example: start 90 and extent 45 give -π/2 and -3π/4 radians.
               this.strbuf.append(Math.toRadians(-controlPoint.startAngle));
               this.strbuf.append(", ");
               this.strbuf.append(Math.toRadians(-(controlPoint.startAngle + controlPoint.angleExtent)));
               this.strbuf.append(",");
               if (segment instanceof ArcSegment) {
                  controlPoint = ((ArcSegment)segment).getSecondArc();
                  this.strbuf.append(this.template.tabsLine);
                  this.strbuf.append(x + controlPoint.centerX);
                  this.strbuf.append(", ");
                  this.strbuf.append(y + controlPoint.centerY);
                  this.strbuf.append(", ");
                  this.strbuf.append(0.0);
                  this.strbuf.append(", ");
                  this.strbuf.append(Math.toRadians(-controlPoint.startAngle));
                  this.strbuf.append(", ");
                  this.strbuf.append(Math.toRadians(-(controlPoint.startAngle + controlPoint.angleExtent)));
               } else {
                  this.strbuf.append(this.template.tabsLineB);
                  this.strbuf.append(x + controlPoint.centerX);
                  this.strbuf.append(", ");
                  this.strbuf.append(y + controlPoint.centerY);
                  this.strbuf.append(", 0, 0, 0");
               }
            }

            // Every segment, curved or straight, ends in a comma, which the trim below relies on.
            this.strbuf.append(" ),");
         } else {
            // Straight segments carry only their two endpoints at the common height.
            this.strbuf.append(this.template.markupLineStart);
            this.strbuf.append(x + start.preciseX());
            this.strbuf.append(", ");
            this.strbuf.append(y + start.preciseY());
            this.strbuf.append(", ");
            this.strbuf.append(z);
            this.strbuf.append(", ");
            this.strbuf.append(x + end.preciseX());
            this.strbuf.append(", ");
            this.strbuf.append(y + end.preciseY());
            this.strbuf.append(", ");
            this.strbuf.append(z);
            this.strbuf.append("),");
         }
      }

      // Cuts the buffer at its last comma, which is the one after the final segment. The guard
      // matters because with zero segments nothing was appended, and the cut would remove text
      // written by the caller.
      if (!trailingComma && segmentCount > 0) {
         this.strbuf.setLength(this.strbuf.lastIndexOf(","));
      }
   }
}
