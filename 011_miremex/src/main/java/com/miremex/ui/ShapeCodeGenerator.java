/*
 * Writes the Java source text for a model's shapes, controls, parameter assignments, message
 * handlers and path segments into one shared StringBuffer. Every user-written code fragment is
 * wrapped in tracker.beginPlace and tracker.endPlace, so the CodePlaceWriter can record where that
 * fragment lands in the generated text. tracker.markBlockUsed is called whenever a block receives
 * content. CodeTemplates4 supplies the fixed text pieces (indents, newlines, block openers and
 * closers). Output is appended strictly in call order, so callers must invoke the methods in the
 * order the target source needs. Embedded objects are produced by a lazily created
 * ContainerCodeGenerator, and the markers it adds are shifted by the buffer offset at which its
 * text was inserted.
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
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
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

/**
 * Holds no output state of its own: each append method writes straight into the buffer passed to
 * the constructor. Two calls therefore produce their text in the same order they were made.
 */
class ShapeCodeGenerator {

   /**
    * Stays null until the first appendEmbeddedObjectCode call, which creates it; later embedded
    * objects reuse the same instance.
    */
   ContainerCodeGenerator codeContext;

   /**
    * Markers for Java sources.
    */
   List<ISourceMarker> markers;

   /**
    * Supplies the constant text fragments and the helpers resolveValue and isDynamicReturnArray
    * that parameter assignment relies on.
    */
   final CodeTemplates4 templates;
   /**
    * The output target shared with the caller; every method appends here and none of them clears
    * it, except appendPathSegments, which may truncate its own trailing comma.
    */
   private final StringBuffer buffer;
   /**
    * Records source places for user code; each beginPlace here is matched by an endPlace before
    * the enclosing method returns.
    */
   private final CodePlaceWriter tracker;
   /**
    * Used only to initialise the seed of the embedded-object generator when it is created.
    */
   private final long seed;
   /**
    * Raw list of markers shared with the embedded-object generator; its size before and after
    * nested generation decides which markers get shifted.
    */
   private final List markerlist;

   /**
    * The buffer, tracker and marker list are kept by reference, so output and markers go into the
    * caller's objects and not into copies.
    */
   ShapeCodeGenerator(CodeTemplates4 templates, StringBuffer buffer, CodePlaceWriter tracker, long seed,
                      List markerlist) {
      this.templates = templates;
      this.buffer = buffer;
      this.tracker = tracker;
      this.seed = seed;
      this.markerlist = markerlist;

      // The embedded generator is built on demand, because it needs the template line separator
      // and source manager, which are only read when the first embedded object appears.
      this.codeContext = null;
      // Starts empty; it is separate from markerlist, which is the list the embedded-object code
      // updates.
      markers = new ArrayList<ISourceMarker>();
   }

   <T extends IAgentInstanceContext> void appendTypedParameters(
         List<? extends ITypedElement> elements,
         boolean beginComma,
         boolean endComma, T context,
         IGenericParamHolder<T> genericParamHolder) {
      // emitted starts at 1 so that the check emitted < total holds for every emitted element
      // except the last. Example: three elements with one excluded gives total 2. The first
      // emitted element sees 1 < 2 and gets a comma; the second sees 2 < 2 false and gets a comma
      // only if endComma is set.
      int emitted = 1;
      int total = 0;

      // calc number of emitted elements
      for (ITypedElement element : elements) {
         // The counting pass must skip exactly the elements the writing pass skips, or the
         // last-comma logic would misplace the final separator.
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }
         total++;
      }

      // A leading comma is written only if something follows it. With no emitted elements and
      // endComma false nothing at all is written. With no elements and both flags set, a single ",
      // " is written.
      if (beginComma && (total > 0 || endComma)) {
         buffer.append(", ");
      }

      for (ITypedElement element : elements) {
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }
         // The declared type is first resolved through the generic holder against context, so
         // generic placeholders in the parameter type become concrete types.
         buffer.append(genericParamHolder.substituteGenericForType(ModelUtilities.getGeneratedType(element), context));
         buffer.append(" ");
         buffer.append(element.getName());
         if (emitted < total || endComma) {
            buffer.append(", ");
         }
         emitted++;
      }

   }

   /**
    * Writes declarations without a context: the raw cast lets the shared empty holder stand in for
    * any T, and a null context is passed to it.
    */
   void appendTypedParameterDefaults(List<? extends ITypedElement> elements, boolean beginComma,
                                     boolean endComma) {
      appendTypedParameters(elements, beginComma, endComma, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
   }

   /**
    * Same comma rules as appendTypedParameters, but writes names only, so it suits argument lists
    * that match a declaration written by that method.
    */
   void appendParameterNames(List<? extends ITypedElement> elements, boolean beginComma,
                             boolean endComma) {
      int emitted = 1;
      int total = 0;

      // calc number of emitted elements
      for (ITypedElement element : elements) {
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }
         total++;
      }

      // As in the typed variant, the leading comma appears only when an element or the trailing
      // comma will follow.
      if (beginComma && (total > 0 || endComma)) {
         buffer.append(", ");
      }

      for (ITypedElement element : elements) {
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }

         buffer.append(element.getName());
         if (emitted < total || endComma) {
            buffer.append(", ");
         }
         emitted++;
      }

   }

   /**
    * elements is walked twice, once to count and once to write, so the Iterable must yield the
    * same sequence on both passes.
    */
   void appendElementNames(Iterable<? extends AbstractModelElement> elements, boolean beginComma, boolean endComma) {
      int emitted = 1;
      int total = 0;

      // calc number of emitted elements
      for (AbstractModelElement element : elements) {
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }
         total++;
      }

      if (beginComma && (total > 0 || endComma)) {
         buffer.append(", ");
      }

      for (AbstractModelElement element : elements) {
         if (ModelCodegenUtils.isExcludedFromBuild(element)) {
            continue;
         }

         buffer.append(element.getName());
         if (emitted < total || endComma) {
            buffer.append(", ");
         }
         emitted++;
      }

   }

   void appendSetterCall(AbstractModelElement elementForMarkup, String code, String propertyName,
                         String markerTitle, boolean isOnShape) {
      // A null code writes nothing and leaves the block unmarked, so a property with no dynamic
      // code costs no generated text.
      if (code != null) {
         // Marks the enclosing block as having content before anything is appended for this
         // setter.
         tracker.markBlockUsed();
         buffer.append(templates.indent4Newline);
         // With isOnShape the call targets a local named shape; otherwise it is an unqualified
         // call on the current object. The method name is "set" followed by propertyName, so
         // propertyName must match the runtime setter exactly.
         if (isOnShape) {
            buffer.append("shape.");
         }
         buffer.append("set");
         buffer.append(propertyName);
         buffer.append("(");
         // A null title writes the code without a tracked place; appendShapeCode uses this for the
         // literal "null" progress string, which has no source to point back to.
         if (markerTitle != null) {
            tracker.beginPlace(elementForMarkup, markerTitle);
         }
         // The tracked place spans the template newline, the code and the trailing space, so a
         // marker covers the user text plus that padding.
         buffer.append(templates.newline10);
         buffer.append(code);
         buffer.append(" ");
         if (markerTitle != null) {
            tracker.endPlace();
         }

         buffer.append(templates.closeParenSemicolonNewline);
      }
   }

   <T extends AbstractModelElement & INumericRangeControl> void appendRangeCode(T control, boolean onShape) {
      // Nothing is written unless at least one bound is set. When only one bound exists, the other
      // is read from the control's current getMin() or getMax(), so the setRange call keeps it.
      // Example: min "0" and no max produces a block where min is 0 and max is getMax() of the
      // shape.
      if (control.getMinValue() != null || control.getMaxValue() != null) {
         tracker.markBlockUsed();
         buffer.append(templates.openBlockNewline);
         buffer.append(templates.indent6Newline);
         buffer.append("@MireMexInternalCodegenAPI");
         buffer.append(templates.doubleMinDecl);
         // A user-given minimum becomes a tracked place titled Minimum Value; otherwise the
         // current minimum is read back from the shape or the current object.
         if (control.getMinValue() != null) {
            tracker.beginPlace(control, "Minimum Value");
            buffer.append(templates.newline11);
            buffer.append(control.getMinValue());
            buffer.append(" ");
            tracker.endPlace();
            buffer.append(";");
         } else {
            buffer.append(onShape ? "shape." : "");
            buffer.append("getMin();");
         }
         buffer.append(templates.indent6Newline2);
         buffer.append("@MireMexInternalCodegenAPI");
         buffer.append(templates.doubleMaxDecl);
         // Mirrors the minimum branch for the upper bound, with its own place title.
         if (control.getMaxValue() != null) {
            tracker.beginPlace(control, "Maximum Value");
            buffer.append(templates.newline12);
            buffer.append(control.getMaxValue());
            buffer.append(" ");
            tracker.endPlace();
            buffer.append(";");
         } else {
            buffer.append(onShape ? "shape." : "");
            buffer.append("getMax();");
         }
         // The closing template finishes the block; it is prefixed with shape. when onShape, so
         // the range setter and the getters target the same object.
         buffer.append(templates.indent6Newline3);
         buffer.append(onShape ? "shape." : "");
         buffer.append(templates.setRangeBlockEnd);
      }

   }

   void appendSetterCallWithValue(AbstractModelElement elementForMarkup, String code,
                                  String defaultValue,
                                  String propertyName, String markerTitle, boolean isOnShape) {
      // Writes a setter when either the user code or the fallback exists; user code wins when both
      // are present.
      if (code != null || defaultValue != null) {
         tracker.markBlockUsed();
         buffer.append(templates.indent4Newline2);
         if (isOnShape) {
            buffer.append("shape.");
         }
         buffer.append("set");
         buffer.append(propertyName);
         buffer.append("(");
         // Only user code gets a tracked place; a substituted default has no source in the model.
         // Example: a null X scale code with default "1" yields setScaleX( 1 ) with no place
         // recorded.
         if (markerTitle != null && code != null) {
            tracker.beginPlace(elementForMarkup, markerTitle);
         }
         buffer.append(templates.newline13);
         buffer.append(code != null ? code : defaultValue);
         buffer.append(" ");
         if (markerTitle != null && code != null) {
            tracker.endPlace();
         }
         buffer.append(templates.closeParenSemicolonNewline2);
      }

   }

   void appendEmbeddedObjectCode(AbstractContainerElement eoType,
                                 IGenericParamHolder<EmbeddedObject> genericHolder,
                                 AbstractGraphicalElement topShape, String containerJavaClassName, boolean isForTablePresentation,
                                 boolean insertBraces, String paramInitializationLines) {

      // The nested generator is configured only once; seed and source manager are not refreshed on
      // later calls.
      if (codeContext == null) {
         codeContext = ContainerCodeGenerator.create(templates.lineSeparator);
         codeContext.seed = seed;
         codeContext.setSourceManager(templates.sourceManager);
      }

      // Both values are taken before the nested text is appended. shiftMarkerPositions receives
      // the index of the first marker added by this call and the offset where the embedded text
      // begins in this buffer.
      int currentMarkerCount = markerlist.size();
      int currentBufferLength = buffer.length();

      // The nested generator writes its own markers into markerlist, with positions measured
      // within the string it returns.
      buffer.append(codeContext
              .generateEmbeddedObject(eoType, genericHolder, topShape, markerlist, containerJavaClassName, isForTablePresentation, insertBraces,
                      paramInitializationLines));

      ModelCodegenUtils.shiftMarkerPositions(markerlist, currentMarkerCount, currentBufferLength);

   }

   /**
    * The visible-code check opens an if block whose body is every setter written below; the same
    * check at the end closes it. The element's visible code must therefore give the same null or
    * non-null answer both times, or the braces will not balance.
    */
   void appendShapeCode(AbstractGraphicalElement element, boolean isOnShape) {

      // 1. visibleCode;
      if ((element instanceof IVisibleCode) && (((IVisibleCode) element).getVisibleCode() != null)) {
         tracker.markBlockUsed();

         buffer.append(templates.visibleDecl);
         // Non-replicated elements get their visible expression inlined as a tracked Visible Code
         // place, followed by a template terminator.
         if ((element instanceof EmbeddedObjectPresentation) && ModelUtilities
                 .isReplicated((EmbeddedObjectPresentation) element)) {
            // replicated presentation calls its generated _Visible() method
            buffer.append("_");
            buffer.append(element.getName());
            buffer.append("_Visible();");
         } else {
            tracker.beginPlace(element, "Visible Code");
            buffer.append(templates.newline14);
            buffer.append(((IVisibleCode) element).getVisibleCode());
            buffer.append(" ");
            tracker.endPlace();
            buffer.append(templates.semicolon32);

         }
         // After the condition, the template setVisibleBlock writes the visibility setter, on
         // shape when isOnShape.
         buffer.append(templates.indent4Newline3);
         if (isOnShape) {
            buffer.append("shape.");
         }
         buffer.append(templates.setVisibleBlock);
      }

      // The instanceof chain stops at the first match, so an element matching two branches gets
      // only the earlier branch's setters. Any new type must be placed before a more general type
      // it extends.
      if (element instanceof Arc) {
         final Arc arc = (Arc) element;
         this.appendSetterCall(arc, arc.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(arc, arc.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(arc, arc.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", isOnShape);
         this.appendSetterCall(arc, arc.getDZCode(), "Dz", "dZ Code", isOnShape);
         this.appendSetterCall(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);
         this.appendSetterCall(arc, arc.getRotationCode(), "Rotation", "Rotation Code", isOnShape);
         this.appendSetterCall(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         this.appendSetterCall(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         // A circular arc uses only the X radius code with the single Radius setter; the Y radius
         // code is ignored. A non-circular arc gets separate RadiusX and RadiusY setters.
         if (arc.isCircle()) {
            this.appendSetterCall(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", isOnShape);
         } else {
            this.appendSetterCall(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", isOnShape);
            this.appendSetterCall(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", isOnShape);
         }

         this.appendSetterCall(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", isOnShape);
         this.appendSetterCall(arc, arc.getAngleCode(), "Angle", "Angle Code", isOnShape);

         this.appendSetterCall(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

      } else if (element instanceof Image) {
         final Image image = (Image) element;
         this.appendSetterCall(image, image.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(image, image.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(image, image.getZCode(), "Z", "z Code", isOnShape);

         this.appendSetterCall(image, image.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(image, image.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(image, image.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(image, image.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(image, image.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         this.appendSetterCall(image, image.getImageIndexExpression(), "Index", "Image Index Code", isOnShape);

      } else if (element instanceof Object3D) {
         final Object3D obj3D = (Object3D) element;
         this.appendSetterCall(obj3D, obj3D.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(obj3D, obj3D.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(obj3D, obj3D.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(obj3D, obj3D.getScaleCode(), "Scale", "Scale Code", isOnShape);
         this.appendSetterCall(obj3D, obj3D.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

      } else if (element instanceof CADDrawing) {
         final CADDrawing cadDrawing = (CADDrawing) element;
         this.appendSetterCall(cadDrawing, cadDrawing.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(cadDrawing, cadDrawing.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(cadDrawing, cadDrawing.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(cadDrawing, cadDrawing.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(cadDrawing, cadDrawing.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(cadDrawing, cadDrawing.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);

      } else if (element instanceof Oval) {

         final Oval oval = (Oval) element;
         this.appendSetterCall(oval, oval.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(oval, oval.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(oval, oval.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(oval, oval.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         this.appendSetterCall(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         this.appendSetterCall(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         // Same circle rule as the arc: a circle writes only setRadius from the X radius code.
         if (oval.isCircle()) {
            this.appendSetterCall(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", isOnShape);
         } else {
            this.appendSetterCall(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", isOnShape);
            this.appendSetterCall(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", isOnShape);
         }

         this.appendSetterCall(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", isOnShape);
         this.appendSetterCall(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);

         this.appendSetterCall(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

      } else if (element instanceof RoundRectangle) {
         // RoundRectangle is tested before Rectangle, so a rounded rectangle gets the Radius
         // setter and none of the Z, ZHeight or ScaleZ setters of the Rectangle branch.
         final RoundRectangle rectangle = (RoundRectangle) element;
         this.appendSetterCall(rectangle, rectangle.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getYCode(), "Y", "y Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getRadiusCode(), "Radius", "Radius Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

      } else if (element instanceof Rectangle) {
         final Rectangle rectangle = (Rectangle) element;
         this.appendSetterCall(rectangle, rectangle.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getZCode(), "Z", "z Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);
         this.appendSetterCall(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

      } else if (element instanceof Text) {

         final Text text = (Text) element;
         this.appendSetterCall(text, text.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(text, text.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(text, text.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code", isOnShape);
         this.appendSetterCall(text, text.getColorCode(), "Color", "Color Code", isOnShape);
         this.appendSetterCall(text, text.getTextCode(), "Text", "Text Code", isOnShape);
         this.appendSetterCall(text, text.getFontCode(), "Font", "Font Code", isOnShape);

         this.appendSetterCall(text, text.getAlignmentCode(), "Alignment", "Alignment Code", isOnShape);

      } else if (element instanceof Line) {

         final Line line = (Line) element;
         this.appendSetterCall(line, line.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(line, line.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(line, line.getZCode(), "Z", "z Code", isOnShape);

         this.appendSetterCall(line, line.getDXCode(), "Dx", "dX Code", isOnShape);
         this.appendSetterCall(line, line.getDYCode(), "Dy", "dY Code", isOnShape);
         this.appendSetterCall(line, line.getDZCode(), "Dz", "dZ Code", isOnShape);
         this.appendSetterCall(line, line.getZHeightCode(), "ZHeight", "z Height Code", isOnShape);

         this.appendSetterCall(line, line.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);
         this.appendSetterCall(line, line.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         // A line's color code goes to setColor, not setLineColor, because the setter name is
         // built from this property string.
         this.appendSetterCall(line, line.getLineColorCode(), "Color", "Line Color Code", isOnShape);

         this.appendSetterCall(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

      } else if (element instanceof Polyline) {

         final Polyline polygonal = (Polyline) element;
         this.appendSetterCall(polygonal, polygonal.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getZHeightCode(), "ZHeight", "z Height Code", isOnShape);

         this.appendSetterCall(polygonal, polygonal.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);
         this.appendSetterCall(polygonal, polygonal.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

         this.appendSetterCall(polygonal, polygonal.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         this.appendSetterCall(polygonal, polygonal.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         this.appendSetterCall(polygonal, polygonal.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         this.appendSetterCall(polygonal, polygonal.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);

         // setNPoints is written before the per-point loops, so the loops' bound, read from the
         // shape's getNPoints, reflects the new point count.
         this.appendSetterCall(polygonal, polygonal.getPointsCode(), "NPoints", "Points Code", isOnShape);

         // The dX code is placed inside a loop over indexPt, so it is evaluated once per point and
         // may use indexPt. Example: with 4 points it runs for indexPt 0 to 3, as far as the
         // template loop header defines.
         if (polygonal.getDXCode() != null) {
            this.tracker.markBlockUsed();
            buffer.append(templates.forLoopXStart);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append(templates.getNPointsXLoop);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append("setPointDx( indexPt, ");
            this.tracker.beginPlace(polygonal, "dX Code");
            buffer.append(templates.newline15);
            buffer.append(polygonal.getDXCode());
            buffer.append(" ");
            this.tracker.endPlace();
            buffer.append(templates.xLoopEnd);
         }

         // Same per-point loop for the Y offsets, using the dY code and its own templates.
         if (polygonal.getDYCode() != null) {
            this.tracker.markBlockUsed();
            buffer.append(templates.forLoopYStart);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append(templates.getNPointsYLoop);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append("setPointDy( indexPt, ");
            this.tracker.beginPlace(polygonal, "dY Code");
            buffer.append(templates.newline16);
            buffer.append(polygonal.getDYCode());
            buffer.append(" ");
            this.tracker.endPlace();
            buffer.append(templates.yLoopEnd);
         }

         // Same per-point loop for the Z offsets.
         if (polygonal.getDZCode() != null) {
            this.tracker.markBlockUsed();
            buffer.append(templates.forLoopZStart);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append(templates.getNPointsZLoop);
            if (isOnShape) {
               buffer.append("shape.");
            }
            buffer.append("setPointDz( indexPt, ");
            this.tracker.beginPlace(polygonal, "dZ Code");
            buffer.append(templates.newline17);
            buffer.append(polygonal.getDZCode());
            buffer.append(" ");
            this.tracker.endPlace();
            buffer.append(templates.zLoopEnd);
         }

      } else if (element instanceof Group) {
         final Group group = (Group) element;
         this.appendSetterCall(group, group.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(group, group.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(group, group.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(group, group.getScaleXCode(), "ScaleX", "X Scale Code", isOnShape);
         this.appendSetterCall(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", isOnShape);
         this.appendSetterCall(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", isOnShape);
         this.appendSetterCall(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", isOnShape);
         this.appendSetterCall(group, group.getRotationXCode(), "RotationX", "Rotation X Code", isOnShape);
         // The group's plain rotation code drives RotationZ. The order Y, X, then Z is the order
         // in which the setters are emitted.
         this.appendSetterCall(group, group.getRotationCode(), "RotationZ", "Rotation Code", isOnShape);

      } else if (element instanceof EmbeddedObjectPresentation) {

         final EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;
         this.appendSetterCall(presentation, presentation.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(presentation, presentation.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(presentation, presentation.getZCode(), "Z", "z Code", isOnShape);

         // Scale setters are written only when the scale is defined explicitly, and then always,
         // defaulting to 1. Other scale types leave scaling to the runtime.
         if (presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
            this.appendSetterCallWithValue(presentation, presentation.getScaleXCode(), "1", "ScaleX",
                    "X Scale Code", isOnShape);
            this.appendSetterCallWithValue(presentation, presentation.getScaleYCode(), "1", "ScaleY",
                    "Y Scale Code", isOnShape);
            this.appendSetterCallWithValue(presentation, presentation.getScaleZCode(), "1", "ScaleZ",
                    "Z Scale Code", isOnShape);
         }

         this.appendSetterCall(presentation, presentation.getRotationCode(), "Rotation", "Rotation Code", isOnShape);

      } else if (element instanceof Camera3D) {

         final Camera3D camera = (Camera3D) element;
         this.appendSetterCall(camera, camera.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(camera, camera.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(camera, camera.getZCode(), "Z", "z Code", isOnShape);
         this.appendSetterCall(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", isOnShape);
         this.appendSetterCall(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", isOnShape);

      } else if (element instanceof Light3D) {

         final Light3D light = (Light3D) element;

         this.appendSetterCall(light, light.getEnabledCode(), "Enabled", "Enabled Code", isOnShape);

         // Point and spot lights get position setters; spot falls through to the shared default
         // break. The light type must be non-null, since switching on a null enum throws
         // NullPointerException.
         switch (light.getLightType()) {
            case point:
            case spot:
               this.appendSetterCall(light, light.getXCode(), "X", "x Code", isOnShape);
               this.appendSetterCall(light, light.getYCode(), "Y", "y Code", isOnShape);
               this.appendSetterCall(light, light.getZCode(), "Z", "z Code", isOnShape);
            default:
               break;
         }

         // Directional and spot lights get angle setters, so a spot light receives both position
         // and angles, and a point light only position.
         switch (light.getLightType()) {
            case directional:
            case spot:
               this.appendSetterCall(light, light.getAngleXCode(), "AngleX", "Angle X Code", isOnShape);
               this.appendSetterCall(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", isOnShape);
            default:
               break;
         }

      } else if (element instanceof Button) {
         final Button button = (Button) element;
         this.appendSetterCall(button, button.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(button, button.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(button, button.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(button, button.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(button, button.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(button, button.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);
         this.appendSetterCall(button, button.getFontCode(), "Font", "Font Code", isOnShape);
         this.appendSetterCall(button, button.getLabelCode(), "Text", "Label Code", isOnShape);

      } else if (element instanceof CheckBox) {

         final CheckBox checkbox = (CheckBox) element;
         this.appendSetterCall(checkbox, checkbox.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(checkbox, checkbox.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getFontCode(), "Font", "Font Code", isOnShape);
         this.appendSetterCall(checkbox, checkbox.getLabelCode(), "Text", "Label Code", isOnShape);

      } else if (element instanceof EditBox) {

         final EditBox editbox = (EditBox) element;
         this.appendSetterCall(editbox, editbox.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(editbox, editbox.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(editbox, editbox.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(editbox, editbox.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(editbox, editbox.getHeightCode(), "Height", "Height Code", isOnShape);

         this.appendSetterCall(editbox, editbox.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         this.appendSetterCall(editbox, editbox.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);
         this.appendSetterCall(editbox, editbox.getFontCode(), "Font", "Font Code", isOnShape);

         // Range setters apply only to edit boxes whose value type is int or double; text edit
         // boxes get none.
         final String valueType = ModelCodegenUtils.getControlValueType((IVariableLinkable) editbox);
         if ("ShapeControl.TYPE_INT".equals(valueType) || "ShapeControl.TYPE_DOUBLE".equals(valueType)) {
            appendRangeCode(editbox, isOnShape);
         }

      } else if (element instanceof RadioButtons) {
         final RadioButtons radio = (RadioButtons) element;
         this.appendSetterCall(radio, radio.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(radio, radio.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(radio, radio.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(radio, radio.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(radio, radio.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(radio, radio.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);
         this.appendSetterCall(radio, radio.getFontCode(), "Font", "Font Code", isOnShape);

      } else if (element instanceof ComboBox) {

         final ComboBox combo = (ComboBox) element;
         this.appendSetterCall(combo, combo.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(combo, combo.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(combo, combo.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(combo, combo.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(combo, combo.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(combo, combo.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);
         this.appendSetterCall(combo, combo.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);

      } else if (element instanceof ListBox) {

         final ListBox listBox = (ListBox) element;
         this.appendSetterCall(listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(listBox, listBox.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(listBox, listBox.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(listBox, listBox.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(listBox, listBox.getHeightCode(), "Height", "Height Code", isOnShape);
         this.appendSetterCall(listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);
         this.appendSetterCall(listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);

      } else if (element instanceof FileChooser) {

         final FileChooser chooser = (FileChooser) element;
         this.appendSetterCall(chooser, chooser.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(chooser, chooser.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(chooser, chooser.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(chooser, chooser.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(chooser, chooser.getHeightCode(), "Height", "Height Code", isOnShape);

         this.appendSetterCall(chooser, chooser.getFillColorCode(), "FillColor", "Fill Color Code", isOnShape);

         this.appendSetterCall(chooser, chooser.getTextColorCode(), "TextColor", "Text Color Code", isOnShape);

      } else if (element instanceof Slider) {

         final Slider slider = (Slider) element;
         this.appendSetterCall(slider, slider.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(slider, slider.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(slider, slider.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(slider, slider.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(slider, slider.getHeightCode(), "Height", "Height Code", isOnShape);

         // Always called for sliders; appendRangeCode itself writes nothing when neither bound is
         // set.
         appendRangeCode(slider, isOnShape);

      } else if (element instanceof ProgressBar) {

         final ProgressBar progress = (ProgressBar) element;
         this.appendSetterCall(progress, progress.getEnableExpression(), "Enabled", "Enable Expression",
                 isOnShape);
         this.appendSetterCall(progress, progress.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(progress, progress.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(progress, progress.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(progress, progress.getHeightCode(), "Height", "Height Code", isOnShape);

         // The range is written before setValue, so the value code runs against the new bounds.
         appendRangeCode(progress, isOnShape);

         this.appendSetterCall(progress, progress.getValueCode(), "Value", "Value Code", isOnShape);

         // With the string shown and code given, a template block first reads the value and the
         // percent from the shape, then sets ProgressString, so that code can use them. With the
         // string shown but no code, nothing is written. With it hidden, setProgressString( null )
         // is written without a place.
         if (progress.isShowProgressString()) {
            if (progress.getProgressStringCode() != null) {
               this.buffer.append(this.templates.valueBlockStart);
               if (isOnShape) {
                  this.buffer.append("shape.");
               }
               this.buffer.append(this.templates.getValueCall);
               if (isOnShape) {
                  this.buffer.append("shape.");
               }
               this.buffer.append("getPercent();");
               this.appendSetterCall(progress, progress.getProgressStringCode(), "ProgressString",
                       "Progress String Code", isOnShape);
               // Closes the block opened by valueBlockStart; it must follow the setter so the
               // setter stays inside it.
               buffer.append(this.templates.blockClose);
            }
         } else {
            this.appendSetterCall(progress, "null", "ProgressString", null, isOnShape);

         }

         this.appendSetterCall(progress, progress.getDeterminateCode(), "Determinate", "Determinate Code",
                 isOnShape);

      } else if (element instanceof AbstractChart) {

         final AbstractChart abstractChart = (AbstractChart) element;
         this.appendSetterCall(abstractChart, abstractChart.getXCode(), "X", "x Code", isOnShape);
         this.appendSetterCall(abstractChart, abstractChart.getYCode(), "Y", "y Code", isOnShape);
         this.appendSetterCall(abstractChart, abstractChart.getWidthCode(), "Width", "Width Code", isOnShape);
         this.appendSetterCall(abstractChart, abstractChart.getHeightCode(), "Height", "Height Code", isOnShape);

      } else if (element instanceof AbstractAreaMarkup) {

         final AbstractAreaMarkup abstractAreaMarkup = (AbstractAreaMarkup) element;

         this.appendSetterCall(abstractAreaMarkup, abstractAreaMarkup.getLineColorCode(), "LineColor",
                 "Line Color Code", isOnShape);

         this.appendSetterCall(abstractAreaMarkup, abstractAreaMarkup.getFillColorCode(), "FillColor",
                 "Fill Color Code", isOnShape);

         this.appendSetterCall(abstractAreaMarkup, abstractAreaMarkup.getLineWidthCode(), "LineWidth",
                 "Line Width Code", isOnShape);

         this.appendSetterCall(abstractAreaMarkup, abstractAreaMarkup.getLineStyleCode(), "LineStyle",
                 "Line Style Code", isOnShape);

      } else if (element instanceof Path) {

         final Path path = (Path) element;
         this.appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", isOnShape);

         // Only line and dashed-line paths get a width setter; other path types get the color
         // setter only. pathType must be non-null for the switch.
         PathTypeEnum pathType = path.getPathType();
         switch (pathType) {
            case line:
            case dashedLine:
               this.appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

         }

      } else if (element instanceof AbstractWall) {

         final AbstractWall wall = (AbstractWall) element;
         // Walls, flow statistics, target lines and fluid markup map their line color code to
         // setColor, not setLineColor.
         this.appendSetterCall(wall, wall.getLineColorCode(), "Color", "Line Color Code", isOnShape);
         this.appendSetterCall(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);

      } else if (element instanceof FlowStatistics) {

         final FlowStatistics statistics = (FlowStatistics) element;
         this.appendSetterCall(statistics, statistics.getLineColorCode(), "Color", "Line Color Code", isOnShape);

      } else if (element instanceof TargetLine) {

         final TargetLine line = (TargetLine) element;
         this.appendSetterCall(line, line.getLineColorCode(), "Color", "Line Color Code", isOnShape);
      } else if (element instanceof AbstractLevelLineElement) {

         final AbstractLevelLineElement levelLineElement = (AbstractLevelLineElement) element;
         this.appendSetterCall(levelLineElement, levelLineElement.getLineColorCode(), "LineColor",
                 "Line Color Code", isOnShape);

      } else if (element instanceof PointNode) {

         final PointNode pointNode = (PointNode) element;
         // A point node's color code is applied through setFillColor.
         this.appendSetterCall(pointNode, pointNode.getColorCode(), "FillColor", "Color Code", isOnShape);

      } else if (element instanceof Crane) {

         // Cranes get two color setters: the body color and the cabin color.
         final Crane crane = (Crane) element;
         this.appendSetterCall(crane, crane.getColorCode(), "Color",
                 "\ufffdrane color code", isOnShape);
         this.appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor",
                 "\ufffdrane cabin color code", isOnShape);

      } else if (element instanceof OverheadCrane) {

         final OverheadCrane crane = (OverheadCrane) element;
         this.appendSetterCall(crane, crane.getColorCode(), "Color",
                 "\ufffdrane color code", isOnShape);
         this.appendSetterCall(crane, crane.getTrolleyColorCode(), "TrolleyColor",
                 "\ufffdrane trolley color code", isOnShape);

      } else if (element instanceof OverheadCraneBridge) {

         final OverheadCraneBridge crane = (OverheadCraneBridge) element;
         // An overhead crane bridge writes its color code through setBridgeColor.
         this.appendSetterCall(crane, crane.getColorCode(), "BridgeColor",
                 "\ufffdrane color code", isOnShape);

      } else if (element instanceof AbstractFluidMarkup) {

         final AbstractFluidMarkup markup = (AbstractFluidMarkup) element;
         this.appendSetterCall(markup, markup.getLineColorCode(), "Color",
                 "Line Color Code", isOnShape);

      } else if (element instanceof Storage) {

         final Storage storage = (Storage) element;
         this.appendSetterCall(storage, storage.getLineColorCode(), "LineColor", "Line Color Code",
                 isOnShape);
         this.appendSetterCall(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code",
                 isOnShape);

      } else if (element instanceof AbstractGISMarkup) {

         // GIS markup may implement any mix of the optional interfaces, so each is checked on its
         // own. Every GIS element then gets line width and line style setters.
         if (element instanceof ILineColorable) {
            final ILineColorable lineColorable = (ILineColorable) element;
            this.appendSetterCall(element, lineColorable.getLineColorCode(), "LineColor", "Line Color Code",
                    isOnShape);
         }
         if (element instanceof IFillable) {
            final IFillable fillable = (IFillable) element;
            this.appendSetterCall(element, fillable.getFillColorCode(), "FillColor", "Fill Color Code",
                    isOnShape);
         }

         if (element instanceof GISPoint) {
            final GISPoint gisPoint = (GISPoint) element;
            // Only GIS points carry a radius setter.
            this.appendSetterCall(element, gisPoint.getRadiusCode(), "Radius", "Radius Code", isOnShape);
         }

         final AbstractGISMarkup markup = (AbstractGISMarkup) element;
         this.appendSetterCall(markup, markup.getLineWidthCode(), "LineWidth", "Line Width Code", isOnShape);
         this.appendSetterCall(markup, markup.getLineStyleCode(), "LineStyle", "Line Style Code", isOnShape);
      } else if (element instanceof IMaterialElement) {
         // Material elements only get color setters, each gated by the interface the element
         // implements.
         if (element instanceof ILineColorable) {
            final ILineColorable lineColorable = (ILineColorable) element;
            this.appendSetterCall(element, lineColorable.getLineColorCode(), "LineColor", "Line Color Code",
                    isOnShape);
         }
         if (element instanceof IFillable) {
            final IFillable fillable = (IFillable) element;
            this.appendSetterCall(element, fillable.getFillColorCode(), "FillColor", "Fill Color Code",
                    isOnShape);
         }
      }

      // close the visibleCode block
      if ((element instanceof IVisibleCode) && (((IVisibleCode) element).getVisibleCode() != null)) {
         // Closes the visibility block opened at the top; it uses the same condition so the braces
         // pair up.
         buffer.append(templates.blockCloseTab);
      }

   }

   /**
    * Computes the flag that makes the assignment end with a return. The flag is set only when no
    * temporary name is given and the parameter is a method that is not an action.
    */
   @SuppressWarnings("hiding")
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(
           T context,
           String propertyName,
           ActiveObjectClass contextAoc, Parameter par, ICodeValue code,
           String nonDefaultTmpName, int ilvl,
           IGenericParamHolder<T> genericParamHolder) {

      boolean isMethod = ModelUtilities.isMethod(par);
      boolean isAction = ModelUtilities.isAction(par);
      // Example: a method parameter that is not an action and has a null temp name gets
      // isResultNeeded true. It is then written into _value and returned.
      boolean isResultNeeded = (nonDefaultTmpName == null) && isMethod && !isAction;

      this.appendParameterAssignmentWithFlag(context, propertyName, contextAoc, par, code,
              nonDefaultTmpName, ilvl, isResultNeeded, genericParamHolder);

   }

   /**
    * Writes one parameter value as a statement. The statement is either an assignment into a
    * temporary (declaring _value for default values), a bare statement for actions, or an
    * expression with no semicolon for dynamic return arrays. It is optionally followed by unit
    * conversion and a return. isFunction and isAction may be rewritten before any output.
    */
   @SuppressWarnings("hiding")
   public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignmentWithFlag(
           T element,
           String propertyName,
           ActiveObjectClass contextAoc,
           Parameter par, ICodeValue code, String nonDefaultTmpName, int ilvl, boolean isFunction,
           IGenericParamHolder<T> genericParamHolder) {

      boolean isMethod = ModelUtilities.isMethod(par);
      boolean isAction = ModelUtilities.isAction(par);
      boolean hasSemicolon = true;

      // value without a return statement: emit it without "return" and without a semicolon
      if (isFunction) {
         // Clearing isFunction and setting isAction also skips the _value declaration, the
         // assignment prefix, the HyperArray wrapper and unit conversion below. Only the resolved
         // value is written.
         isFunction = !templates.isDynamicReturnArray(par, code);
         if (!isFunction) {
            // need void method and omit semicolon
            isAction = true;
            hasSemicolon = false;
         }
      }

      String exprStr = code == null ? null : code.getCode();
      // Whether the value is wrapped as a HyperArray depends on the expression text as well as the
      // parameter. Actions are never wrapped.
      boolean isArrayed = !isAction && ModelUtilities.isArrayedExpression(par, exprStr);
      String genType = ModelUtilities.getGeneratedType(par);

      // fall back to Object for an empty generated type
      if ((genType == null || genType.trim().length() == 0) && par.getGenerationMode() == 1) {
         genType = "Object";
      }

      // substitute the resolved generic type from the initializing expression
      if (((nonDefaultTmpName == null) && !isAction || (!isArrayed && genType.contains("[]")))
              && (genericParamHolder != null)) {
         genType = genericParamHolder.substituteGenericForType(genType, element);
      }

      // declare shim variable for default parameter assignment
      if ((nonDefaultTmpName == null) && !isAction) {
         nonDefaultTmpName = "_value";
         buffer.append(templates.newline18);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append(genType);
         buffer.append(" ");
         buffer.append(nonDefaultTmpName);
         buffer.append(";");
      }

      buffer.append(templates.newline19);
      buffer.append(StringUtilities.getIndent(ilvl));
      // Actions are written as statements on their own, without an assignment target.
      if (!isAction) {
         buffer.append(nonDefaultTmpName);
         buffer.append(" = ");
      }

      // Arrayed values become "new HyperArray( new double[] " + value + ", " + dimension names + "
      // )". The dimension part is appended after the value further down.
      if (isArrayed) {
         buffer.append("new HyperArray( new double[] ");
      } else if (genType.contains("[]")) {
         // pass generated array type for array initialization
         buffer.append(CommonCodegenUtils.processArrayInitializer(code, genType));

      }
      // A place is recorded only when both an element and a property name are given; callers pass
      // nulls for values without a source.
      if (element != null && propertyName != null) {
         tracker.beginPlace(element, propertyName);
         buffer.append(templates.newline20);
      }

      // resolveValue may return a value other than the code passed in. If it returns null,
      // StringBuffer writes the text null.
      ICodeValue valueToOutput = templates.resolveValue(contextAoc, par, code);
      buffer.append(valueToOutput == null ? null : valueToOutput.getCode());

      if (element != null && propertyName != null) {
         buffer.append(" ");
         tracker.endPlace();
      }
      buffer.append(templates.newline21);
      if (isArrayed) {
         buffer.append(", ");
         buffer.append(ModelCodegenUtils.joinReferenceNames(par.getDimensionReferences()));
         buffer.append(" )");
      }
      if (hasSemicolon) {
         buffer.append(";");
      }

      // add unit conversion code, if needed
      IUnitEnum unitEnum = null;
      IUnitEnum fromUnitEnum = null;
      boolean unitConversionNeeded = false;
      // Conversion is considered only for non-actions, parameters with a unit type, and values
      // that carry their own unit. Units are compared by identity.
      if (!isAction) {
         if (par.getUnitType() != UnitType.NONE) {
            if (code instanceof ICodeUnitValue<?, ?>) {
               unitEnum = ModelUtilities.getParameterUnitOfValue(contextAoc, par);
               fromUnitEnum = ((ICodeUnitValue<?, ?>) code).getUnit();
               unitConversionNeeded = fromUnitEnum != unitEnum;
            }
         }
      }

      // Rewrites the temporary in place: tmp = FROM.convertTo( tmp, TO ). FROM is the value's unit
      // and TO the parameter's unit. Example: a value entered in one time unit for a parameter
      // declared in another gets this one extra line.
      if (unitConversionNeeded) {
         buffer.append(templates.newline22);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append(nonDefaultTmpName);
         buffer.append(" = ");
         buffer.append(fromUnitEnum.getEngineConstant());
         buffer.append(".convertTo( ");
         buffer.append(nonDefaultTmpName);
         buffer.append(", ");
         buffer.append(unitEnum.getEngineConstant());
         buffer.append(" );");
      }

      // The return comes last, after any conversion, so the converted value is the one returned.
      if (isFunction) {
         buffer.append(templates.newline23);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append("return ");
         buffer.append(nonDefaultTmpName);
         buffer.append(";");
      }
   }

   /**
    * Declares a double local named "_" + sanitized property name + "_xjal", initialised from the
    * getter's code as a tracked place. The local is converted to unit when the value's unit
    * differs, and the name is returned for the caller to reference. The getter must return a
    * non-null value.
    */
   @SuppressWarnings("hiding")
   public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueLocal(T element,
                                                                                            String propertyName, Function<T, ICodeUnitValue<?, U>> getter, U unit, int ilvl) {
      String localName = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
      ICodeUnitValue<?, U> value = getter.apply(element);
      // declare local variable holding the value
      buffer.append(templates.newline24);
      buffer.append(StringUtilities.getIndent(ilvl));
      buffer.append("double ");
      buffer.append(localName);
      buffer.append(" = ");
      tracker.beginPlace(element, propertyName);
      buffer.append(templates.newline25);
      buffer.append(value.getCode());
      buffer.append(" ");
      tracker.endPlace();
      buffer.append(templates.newline26);
      buffer.append(StringUtilities.getIndent(ilvl));
      buffer.append(";");

      // add unit conversion code, if needed
      boolean unitConversionNeeded = unit != value.getUnit();

      // Conversion goes from the value's own unit to the requested unit, and is written only when
      // the two enums differ.
      if (unitConversionNeeded) {
         buffer.append(templates.newline27);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append(localName);
         buffer.append(" = ");
         buffer.append(value.getUnit().getEngineConstant());
         buffer.append(".convertTo( ");
         buffer.append(localName);
         buffer.append(", ");
         buffer.append(unit.getEngineConstant());
         buffer.append(" );");
      }
      return localName;
   }

   /**
    * Declares a local of the given type that holds a lambda built from the property's code, read
    * through the element's property source. A null or empty property gives "= null;".
    */
   @SuppressWarnings("hiding")
   public String appendPropertyLocal(AbstractModelElement element, String type, String preparedVar,
                                     boolean supportsNull, String propertyName, int ilvl) {
      // use pre-defined property source for direct access to the underlying
      // model element.
      AbstractModelElementPropertySource ps = element.getPropertySource();

      String localName = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
      Object value = ps.getPropertyValue(propertyName);
      // declare shim variable for default property assignment
      buffer.append(templates.newline28);
      buffer.append(StringUtilities.getIndent(ilvl));
      buffer.append(type);
      buffer.append(" ");
      buffer.append(localName);
      buffer.append(" = ");

      // Both a null property and an empty code value give a null local, so callers must handle a
      // null function.
      if (value == null || (value instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue) value))) {
         buffer.append("null;");
      } else {
         String code = value instanceof ICodeValue ? ((ICodeValue) value).getCode() : (String) value;

         buffer.append(preparedVar);
         buffer.append(" -> ");
         // Braces are left out only for null-tolerant properties without units, giving an
         // expression lambda "p -> code ;". Otherwise the code sits inside "{ ... };" as a
         // statement.
         boolean isBlockOptional = supportsNull && !(value instanceof ICodeUnitValue<?, ?>);
         boolean openCurly = isBlockOptional ? false : true;
         if (openCurly) {
            buffer.append("{");
         }

         // add unit conversion code, if needed
         boolean unitConversionNeeded = false;
         IUnitEnum unitEnum = null;
         IUnitEnum fromUnitEnum = null;

         // Unit-valued code needs a statement body: it is stored in a local _value, possibly
         // converted, and returned. The indent grows by 2 for the body lines.
         if (value instanceof ICodeUnitValue<?, ?>) {
            // block is needed for unit conversion
            ilvl += 2;
            buffer.append(templates.newline29);
            buffer.append(StringUtilities.getIndent(ilvl));
            buffer.append("double _value = ");
         }

         tracker.beginPlace(element, propertyName);
         buffer.append(templates.newline30);
         buffer.append(code);
         buffer.append(" ");
         tracker.endPlace();
         buffer.append(templates.newline31);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append(";");

         // Conversion goes from the value's own unit to the standard unit given by
         // getStandardUnit. Example: a value already in its standard unit gets no conversion line,
         // only "return _value;".
         if (value instanceof ICodeUnitValue<?, ?>) {
            unitEnum = ((ICodeUnitValue<?, ?>) value).getUnit();
            fromUnitEnum = ModelCodegenUtils.getStandardUnit(unitEnum);
            unitConversionNeeded = fromUnitEnum != unitEnum;

            if (unitConversionNeeded) {
               buffer.append(templates.newline32);
               buffer.append(StringUtilities.getIndent(ilvl));
               buffer.append("_value = ");
               buffer.append(unitEnum.getEngineConstant());
               buffer.append(".convertTo( _value, ");
               buffer.append(fromUnitEnum.getEngineConstant());
               buffer.append(" );");
            }

            buffer.append(templates.newline33);
            buffer.append(StringUtilities.getIndent(ilvl));
            buffer.append("return _value;");
         }
         if (openCurly) {
            buffer.append("};");
         }
      }
      return localName;
   }

   /**
    * Writes the parameter's generated type, falling back to Object when the type is blank and
    * generation mode is not 0. Note the different mode test from the fallback in
    * appendParameterAssignmentWithFlag.
    */
   public void appendParameterType(Parameter par, boolean marked) {
      String genType = ModelUtilities.getGeneratedType(par);
      // no generated type: fall back to Object
      if ((genType == null || genType.trim().length() == 0) && par.getGenerationMode() != 0) {
         buffer.append("Object");
      } else {

         // Action parameters are never tracked as a Type place, even when marking is requested.
         if (marked && par.getModificator() == ModificatorEnum.ACTION) {
            marked = false;
         }

         if (marked) {
            tracker.beginPlace(par, "Type");
            buffer.append(templates.newline34);
         }

         buffer.append(genType);

         if (marked) {
            buffer.append(" ");
            tracker.endPlace();
         }
      }
   }

   /**
    * Generates shape control code.
    */
   public void appendControlCode(Control control, String valueType) {
      // The assignment to the linked variable is written only when the control links a variable
      // with a known type and the caller supplies the control's value type. The action code block
      // follows either way.
      String linkedVariableType = control instanceof IVariableLinkable ?
              ModelCodegenUtils.getLinkedVariableType((IVariableLinkable) control) : null;
      // Set variable value
      if (linkedVariableType != null && valueType != null) {

         VariableReference varRef = ((IVariableLinkable) control).getLink();
         Variable variable = varRef.getVariable();
         String compoundName = varRef.getCompoundName();
         // A parameter counts as indexed when its generated type has '[' after the first
         // character, i.e. an array type.
         boolean isIndexed = ((variable instanceof Parameter) &&
                 (ModelUtilities.getGeneratedType((Parameter) variable).indexOf('[') > 0));
         String indices = ModelCodegenUtils.getHyperArrayIndex(variable, compoundName);

         // Three target forms. With HyperArray indices it is name.set( value, indices ). For a
         // plain parameter it is prefix + set_name( value ). Otherwise it is a direct assignment
         // compoundName = value.
         if (indices != null) {
            buffer.append(templates.indent3Tabs);
            buffer.append(compoundName.substring(0, compoundName.indexOf('[')));
            buffer.append(".set( ");
         } else if (variable instanceof Parameter && !isIndexed) {
            buffer.append(templates.indent8);
            // Strips the variable name off the end of the compound name to keep its qualifier.
            // Example: "main.rate" with name "rate" leaves "main.", giving main.set_rate( value ).
            // Math.max keeps the end index from going negative.
            buffer.append(compoundName.substring(0, Math.max(0, compoundName.length() - variable.getName().length())));
            buffer.append("set_");
            buffer.append(variable.getName());
            buffer.append("( ");
         } else {
            buffer.append(templates.indent8b);
            buffer.append(compoundName);
            buffer.append(" = ");
         }

         // Converts the control's value to the variable's type. String input is parsed for double
         // and int; non-string values bound to a String use String.valueOf; a double bound to an
         // int is cast; anything else is passed as is. Example: a slider (double) on an int gives
         // (int) value.
         if ("String".equals(valueType)) {
            if ("double".equals(linkedVariableType)) {
               buffer.append("Double.parseDouble(value)");
            } else if ("int".equals(linkedVariableType)) {
               buffer.append("Integer.parseInt(value)");
            } else {
               buffer.append("value");
            }
         } else if ("String".equals(linkedVariableType)) {
            buffer.append("String.valueOf(value)");
         } else if ("int".equals(linkedVariableType) && "double".equals(valueType)) {
            buffer.append("(int) value");
         } else {
            buffer.append("value");
         }

         if (indices != null) {
            buffer.append(", ");
            buffer.append(indices);
            buffer.append(" );");
         } else if (variable instanceof Parameter && !isIndexed) {
            buffer.append(" );");
         } else {
            buffer.append(";");
         }

         // Indexed parameters with on-change code get an explanatory comment after the assignment.
         // It is formatted from CodegenMessages with the parent name, or "?" when there is no
         // parent.
         if (isIndexed && ((Parameter) variable).getOnChangeCode() != null) {
            buffer.append(" /* ");
            buffer.append(String.format(CodegenMessages.hyperArrayOnChangeComment,
                    variable.getParent() != null ? variable.getParent().getName() : "?",
                    variable.getName(), control.getName()));
            buffer.append(" */");
         }
      }

      // Call control action code
      if (control.getActionCode() != null) {
         // The action block declares self as this control's field, using .get( index ) for
         // replicated controls. The text returned by ModelCodegenUtils.getShapeClassName is
         // written as the type of self.
         buffer.append(" {");
         buffer.append(templates.indent10);
         buffer.append(ModelCodegenUtils.getShapeClassName(control));
         buffer.append(" self = this.");
         buffer.append(control.getName());
         if (ModelUtilities.isReplicated(control)) {
            buffer.append(".get( index )");
         }
         buffer.append(";");

         // The action code follows the self declaration, so user code can refer to self;
         // returnBlockEnd closes the block opened with " {".
         tracker.beginPlace(control, "Control Action Code");
         buffer.append(templates.newline35);
         buffer.append(control.getActionCode());
         buffer.append(" ");
         tracker.endPlace();
         buffer.append(templates.returnBlockEnd);
      }
   }

   @SuppressWarnings("hiding")
   public void appendColorConstant(AbstractGraphicalElement modelElement,
                                   String propertyName,
                                   Integer colorAsInt,
                                   String fieldName) {
      // A constant field is written only for a non-null color that has no name from getColorName.
      // Its name is the element name, an underscore and fieldName. Example: element rect1 with
      // fieldName Fill_Color gives rect1_Fill_Color.
      if ((colorAsInt != null) &&
              (ModelCodegenUtils.getColorName(modelElement.getClass(), propertyName, colorAsInt) == null)) {
         buffer.append(templates.indent2);
         buffer.append("@MireMexInternalCodegenAPI");

         buffer.append(templates.colorFieldDecl);
         buffer.append(modelElement.getName());
         buffer.append("_");
         buffer.append(fieldName);
         buffer.append(" = ");
         buffer.append(ModelCodegenUtils.getColorCode(modelElement.getClass(), propertyName, colorAsInt));
         buffer.append(";");
      }
   }

   @SuppressWarnings("hiding")
   public void appendColorConstantDefault(AbstractGraphicalElement modelElement, String propertyName,
                                          Integer colorAsInt) {
      // The field suffix is derived from the property name by ModelCodegenUtils.spacesToUnderscores.
      this.appendColorConstant(modelElement, propertyName, colorAsInt,
              ModelCodegenUtils.spacesToUnderscores(propertyName));
   }

   @SuppressWarnings("hiding")
   public void appendMessageHandler(String methodName, boolean hasOverride, AgentLink link) {
      if (hasOverride) {
         buffer.append(templates.overrideAnnotation);
      }
      buffer.append(templates.indent2b);
      buffer.append("@MireMexInternalCodegenAPI");
      buffer.append(templates.publicVoidPrefix);
      buffer.append(methodName);
      buffer.append("( Object _msg_xjal, Agent _sender_xjal ) {");
      if (hasOverride) {
         buffer.append(templates.superOnReceive);
      }
      if (link.getOnReceive() != null) {
         // compute default sender type
         ActiveObjectClass aoc = link.getAgentType();
         String defaultSenderType = aoc != null ? aoc.getName() : "Agent";

         String msgType = ModelUtilities.getMessageTypeClassName(link.getMessageType());

         /* declare message variable */
         buffer.append(templates.indent4b);
         // A blank message type becomes Object when generation mode is not 0; otherwise the
         // message type is written as a tracked Message Type place.
         if ((msgType == null || msgType.trim().length() == 0) && link
                 .getGenerationMode() != 0) {
            buffer.append("Object");
         } else {
            tracker.beginPlace(link, "Message Type");
            buffer.append(templates.newline36);
            buffer.append(msgType);
            buffer.append(" ");
            tracker.endPlace();
         }
         buffer.append(" msg = ");
         // cast reference
         if (msgType != null && msgType.trim().length() > 0) {
            buffer.append("(");
            buffer.append(msgType);
            buffer.append(") ");
         }
         buffer.append("_msg_xjal;");

         buffer.append(templates.indent4c);
         buffer.append(defaultSenderType);
         buffer.append(" sender = ");
         // cast reference
         if (aoc != null) {
            buffer.append("(");
            buffer.append(defaultSenderType);
            buffer.append(") ");
         }
         buffer.append(templates.senderArgName);

         tracker.beginPlace(link, "On Receive Code");
         buffer.append(templates.newline37);
         buffer.append(link.getOnReceive());
         buffer.append(" ");
         tracker.endPlace();
      }

      // fire events on the referenced statechart entry points
      for (ItemReference ir : link.getStatechartRefs()) {
         // Unresolved references are skipped. A resolved element is cast to EntryPoint, so a
         // reference to any other element type throws ClassCastException here.
         if (!ir.isResolved()) {
            continue;
         }
         // output entry point activation
         EntryPoint ep = (EntryPoint) ir.getElement();
         if (ep.isExcludeFromBuild()) {
            continue;
         }
         // Each entry point written marks the block used, even when there is no on-receive code.
         this.tracker.markBlockUsed();
         this.buffer.append(this.templates.indent4d);
         this.buffer.append(ep.getName());
         // Entry points receive the uncast _msg_xjal, not the typed msg local.
         this.buffer.append(".fireEvent( _msg_xjal );");
      }
      buffer.append(templates.closeBraceNewline);
   }

   public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T c) {
      // Nothing is written when the code is null; otherwise the code is written as a tracked place
      // with no separators, so the caller supplies any spacing around it.
      if (c.getCustomModifierCode() != null) {
         tracker.beginPlace(c, "Custom Modifier Code");
         buffer.append(templates.newline38);
         buffer.append(c.getCustomModifierCode());
         buffer.append(" ");
         tracker.endPlace();
      }
   }

   public void appendUnitProperty(AbstractModelElement element, String propertyName, boolean auxPropVal,
                                  Object propertyVal, String localVarName, int ilvl) {
      // Auxiliary values are not model properties, so they are never marked as places.
      appendUnitPropertyWithFlag(element, propertyName, !auxPropVal, auxPropVal, propertyVal, localVarName, ilvl);
   }

   /**
    * Generates property with units.
    */
   public void appendUnitPropertyWithFlag(AbstractModelElement element, String propertyName, boolean markProperty,
                                          boolean auxPropVal, Object propertyVal, String localVarName, int ilvl) {
      // Only time and rate units are accepted: the code is wrapped in toModelTime or toModelRate
      // with the unit's engine constant. Any other unit, or a value with no unit, throws
      // RuntimeException.
      Object value = auxPropVal ? propertyVal : element.getPropertyValue(propertyName);
      String leftPart = "";
      String rightPart = "";
      if (value instanceof ICodeUnitValue<?, ?>) {
         ICodeUnitValue<?, ?> uv = (ICodeUnitValue<?, ?>) value;
         String code = uv.getCode();
         IUnitEnum unit = uv.getUnit();
         if (unit instanceof TimeUnits) {
            leftPart = "toModelTime( ";
            rightPart = ", " + unit.getEngineConstant() + " )";
         } else if (unit instanceof RateUnits) {
            leftPart = "toModelRate( ";
            rightPart = ", " + unit.getEngineConstant() + " )";
         } else {
            throw new RuntimeException(
                    String.format("Property %s has unsupported units: %s (element %s)", propertyName, unit, element));
         }

         // With a local name, the raw code is assigned first and converted on a following line.
         // Without one, the result is a single inline expression: toModelTime( code, CONST ).
         if (localVarName != null) {
            buffer.append(templates.newline39);
            buffer.append(StringUtilities.getIndent(ilvl));
            buffer.append(localVarName);
            buffer.append(" = ");
         } else {
            buffer.append(leftPart);
         }

         // The marked region sits between the template start and end markers and covers only the
         // code plus one space, not the conversion wrapper.
         if (markProperty) {
            tracker.beginPlace(element, propertyName);
            buffer.append(templates.unitCodeMarkStart);
         }

         buffer.append(code);
         if (markProperty) {
            buffer.append(" ");
            tracker.endPlace();
            buffer.append(templates.unitCodeMarkEnd);
         }

         if (localVarName != null) {
            buffer.append(";");

            // add unit conversion

            if (leftPart.length() != 0 || rightPart.length() != 0) {
               buffer.append(templates.unitConversionLineStart);
               buffer.append(StringUtilities.getIndent(ilvl));
               buffer.append(localVarName);
               buffer.append(" = ");
               buffer.append(leftPart);
               buffer.append(localVarName);
               buffer.append(rightPart);
               buffer.append(";");
            }
         } else {
            // Closes the inline wrapper opened by leftPart at the start.
            buffer.append(rightPart);
         }

      } else {
         throw new RuntimeException(
                 String.format("Property %s should have units (element %s): %s", propertyName, element, value));
      }
   }

   public void appendCodeProperty(AbstractModelElement element, String propertyName, boolean auxPropVal,
                                  Object propertyVal, String localVarName, int ilvl) {
      // Same marking rule as the unit variant: auxiliary values are written untracked.
      boolean markProperty = !auxPropVal;
      Object value = auxPropVal ? propertyVal : element.getPropertyValue(propertyName);

      String code;
      // Accepts a code value or a plain string; anything else, including null, throws
      // RuntimeException naming the property and element.
      if (value instanceof ICodeValue) {
         code = ((ICodeValue) value).getCode();
      } else if (value instanceof String) {

         code = (String) value;

      } else {
         throw new RuntimeException(
                 String.format("Property %s should have code (element %s): %s", propertyName, element, value));
      }

      // With a local name the code becomes an assignment statement; without one it is written as a
      // bare expression with no semicolon.
      if (localVarName != null) {
         buffer.append(templates.newline43);
         buffer.append(StringUtilities.getIndent(ilvl));
         buffer.append(localVarName);
         buffer.append(" = ");
      }

      if (markProperty) {
         tracker.beginPlace(element, propertyName);
         buffer.append(templates.newline44);
      }

      buffer.append(code);

      if (markProperty) {
         buffer.append(" ");
         tracker.endPlace();
         buffer.append(templates.newline45);
      }

      if (localVarName != null) {
         buffer.append(";");
      }
   }

   /**
    * Appends segment constructor code for a path. Coordinates are offset by the
    * shape position.
    *
    * @param mt             the path shape
    * @param zAllowed       if false, z coordinates are generated as 0
    * @param commaAtStart   whether to emit a comma before the first segment
    * @param zValuesAllowed if false, the comma after the last segment is removed
    */
   @SuppressWarnings("hiding")
   <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPathSegments(T mt,
                                                                                        final boolean zAllowed, boolean commaAtStart, boolean zValuesAllowed) {
      // Each segment constructor gets start and end points offset by the shape position. z0 is
      // used only when zAllowed; otherwise z is written as 0.
      double x0 = mt.getX(), y0 = mt.getY();
      double z0 = zAllowed ? mt.getZ() : 0;

      PointList pl = mt.getPointList();
      // Points are read in groups of three, and count is one less than the number of full triples.
      // Example: 9 points give 3 triples and 2 segments; 5 or fewer points give no segments and no
      // output.
      int count = pl.size() / 3;
      List segments = mt.getSegments();
      count--; // number of segments between point triples
      PrecisionPoint sXY = new PrecisionPoint(); // start x y
      PrecisionPoint cp1XY = new PrecisionPoint(); //control point first
      PrecisionPoint cp2XY = new PrecisionPoint(); // control point second
      PrecisionPoint eXY = new PrecisionPoint(); // end x y
      for (int i = 0; i < count; i++) {
         // Segment i reads points 3i, 3i+2, 3i+3 and 3i+4. Example: i=0 reads 0, 2, 3, 4 and i=1
         // reads 3, 5, 6, 7. The highest index read is size-2, which stays in range.
         int ind = 3 * i;
         // point coordinates are relative to the shape position
         pl.getPoint(sXY, ind);
         pl.getPoint(cp1XY, ind + 2);
         pl.getPoint(cp2XY, ind + 3);
         pl.getPoint(eXY, ind + 4);

         // The leading comma is written once, before the first segment only.
         if (commaAtStart) {
            this.buffer.append(", ");
            commaAtStart = false;
         }
         // non-line segment: emit start/end angles from the control points
         if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
            double sControlPointDx = cp1XY.preciseX() - sXY.preciseX();
            double sControlPointDy = cp1XY.preciseY() - sXY.preciseY();
            double eControlPointDx = cp2XY.preciseX() - eXY.preciseX();
            double eControlPointDy = cp2XY.preciseY() - eXY.preciseY();
            double sControlPointHypotenuse = Utilities.getLength(sControlPointDx, sControlPointDy);
            double eControlPointHypotenuse = Utilities.getLength(eControlPointDx, eControlPointDy);

            this.buffer.append(this.templates.markupSegmentArcNew);
            this.buffer.append(x0 + sXY.preciseX());
            this.buffer.append(", ");
            this.buffer.append(y0 + sXY.preciseY());
            this.buffer.append(", ");
            this.buffer.append(z0);
            this.buffer.append(", ");
            this.buffer.append(x0 + eXY.preciseX());
            this.buffer.append(", ");
            this.buffer.append(y0 + eXY.preciseY());
            this.buffer.append(", ");
            this.buffer.append(z0);
            this.buffer.append(", ");
            // Each angle is pi/2 plus the direction of the control-point vector. Example: a first
            // control point straight right of the start (dx 1, dy 0) gives atan2 0, so the start
            // angle is about 1.5708.
            this.buffer.append(0.5 * Math.PI + Math.atan2(sControlPointDy, sControlPointDx));
            this.buffer.append(", ");
            this.buffer.append(0.5 * Math.PI + Math.atan2(eControlPointDy, eControlPointDx));
            this.buffer.append(", ");
            // The last argument is the ratio of the start control length to the end control
            // length, and 0 when the end control length is 0. Example: lengths 2 and 4 give 0.5.
            this.buffer.append(eControlPointHypotenuse != 0 ? sControlPointHypotenuse / eControlPointHypotenuse : 0);

            // arc segments also get their arc geometry
            if (i < segments.size() && (
                    segments.get(i) instanceof ArcSegmentWrapper || segments.get(i) instanceof ArcSegmentGeometry)) {
               MarkupSegment seg = (MarkupSegment) segments.get(i);
               ArcSegmentGeometry arc;
               if (seg instanceof ArcSegmentWrapper)
                  arc = ((ArcSegmentWrapper) seg).getStartGeometry();
               else
                  arc = (ArcSegmentGeometry) seg;
               this.buffer.append(this.templates.commaNewlineTabs);
               this.buffer.append(x0 + arc.x);
               this.buffer.append(", ");
               this.buffer.append(y0 + arc.y);
               this.buffer.append(", ");
               this.buffer.append(arc.z);
               this.buffer.append(", ");
               this.buffer.append(Math.toRadians(-arc.startAngle));
               this.buffer.append(", ");
               this.buffer.append(Math.toRadians(-arc.endAngle));
               this.buffer.append(",");

               // A wrapper supplies separate start and end geometries. A plain arc geometry
               // repeats its centre with zero z and zero angles in the second slot.
               if (seg instanceof ArcSegmentWrapper) {
                  ArcSegmentWrapper arcWr = (ArcSegmentWrapper) seg;
                  ArcSegmentGeometry nextArc = arcWr.getEndGeometry();
                  this.buffer.append(this.templates.tabs2);
                  this.buffer.append(x0 + nextArc.x);
                  this.buffer.append(", ");
                  this.buffer.append(y0 + nextArc.y);
                  this.buffer.append(", ");
                  this.buffer.append(nextArc.z);
                  this.buffer.append(", ");
                  this.buffer.append(Math.toRadians(-nextArc.startAngle));
                  this.buffer.append(", ");
                  this.buffer.append(Math.toRadians(-nextArc.endAngle));
               } else {
                  this.buffer.append(this.templates.tabs2b);
                  this.buffer.append(x0 + arc.x);
                  this.buffer.append(", ");
                  this.buffer.append(y0 + arc.y);
                  this.buffer.append(", 0, 0, 0");
               }

            }

            // Every segment ends with a trailing comma, so the caller can keep appending; the
            // final one is removed only when zValuesAllowed is false.
            this.buffer.append(" ),");

         } else {
            this.buffer.append(this.templates.markupSegmentLineNew);
            this.buffer.append(x0 + sXY.preciseX());
            this.buffer.append(", ");
            this.buffer.append(y0 + sXY.preciseY());
            this.buffer.append(", ");
            this.buffer.append(z0);
            this.buffer.append(", ");
            this.buffer.append(x0 + eXY.preciseX());
            this.buffer.append(", ");
            this.buffer.append(y0 + eXY.preciseY());
            this.buffer.append(", ");
            this.buffer.append(z0);
            this.buffer.append("),");
         }
      }
      // lastIndexOf finds the comma after the last segment's closing parenthesis, so setLength
      // cuts that comma and nothing before it. With no segments the buffer is left untouched.
      if (!zValuesAllowed && count > 0) {
         this.buffer.setLength(this.buffer.lastIndexOf(",")); //remove last ,
      }
   }
}
