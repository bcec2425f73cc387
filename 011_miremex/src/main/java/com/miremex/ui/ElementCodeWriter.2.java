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
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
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
 * Writes generated Java code for model elements into a shared buffer.
 */
class ElementCodeWriter
{
    private final ElementCodegen codegen;
    private final StringBuffer buffer;
    private final ActionCodeWriter actionWriter;
    private final long timestamp;
    private final List shapeMarkers;
    List<ISourceMarker> markers;
    ChildCodeWriter childGenerator;

    
    /**
     * Every append goes to the end of the given buffer. The child writer is built only when an
     * embedded object is first written.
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


    /**
     * Writes "Type name" pairs separated by commas and skips excluded elements. precedingComma and
     * followingComma say whether a separator is needed before and after the list. Types pass
     * through the generic-parameter holder with the given context.
     */
    @SuppressWarnings( "cast" )
    <T extends IAgentInstanceContext> void appendTypedParameters( List<? extends ITypedElement> parameters, boolean precedingComma, boolean followingComma, T context, IGenericParamHolder<T> context2genericParam )
    {
        // Excluded items are counted out first, so the last written item can be recognised. index
        // advances only for written items.
        int index = 1;
        int count = 0;
        for ( ITypedElement var: parameters )
            if ( !CodegenUtil.isExcludedObject( var ) )
                count++;

        // The leading separator is written when an item follows or a trailing separator is wanted.
        // For example, precedingComma true, followingComma false and [int a, excluded b] give ",
        // int a".
        if ( precedingComma && ( count > 0 || followingComma ) )
            buffer.append( ", " );
        for ( ITypedElement var: parameters )
        {
            if ( CodegenUtil.isExcludedObject( var ) )
                continue;

            buffer.append( context2genericParam.substituteGenericForType( ModelUtilities.getGeneratedType( var ), context ) );
            buffer.append( " " );
            buffer.append( var.getName() );

            // A comma follows every written item except the last. The last gets one too when
            // followingComma is set.
            if ( index < count || followingComma )
                buffer.append( ", " );

            ++index;
        }
    }


    void appendTypedParameterDeclarations( List<? extends ITypedElement> parameters, boolean precedingComma, boolean followingComma )
    {
        appendTypedParameters( parameters, precedingComma, followingComma, null, (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE );
    }


    /**
     * Uses the same comma rules as appendTypedParameters but writes names only.
     */
    void appendParameterNames( List<? extends ITypedElement> variables, boolean precedingComma, boolean followingComma )
    {
        int index = 1;
        int count = 0;
        for ( ITypedElement var: variables )
            if ( !CodegenUtil.isExcludedObject( var ) )
                count++;

        if ( precedingComma && ( count > 0 || followingComma ) )
            buffer.append( ", " );
        for ( ITypedElement var: variables )
        {
            if ( CodegenUtil.isExcludedObject( var ) )
                continue;

            buffer.append( var.getName() );
            if ( index < count || followingComma )
                buffer.append( ", " );

            ++index;
        }
    }


    /**
     * Uses the same comma rules, but filters with isExcludedFromBuild rather than
     * isExcludedObject.
     */
    void appendElementNames( Iterable<? extends AbstractModelElement> variables, boolean precedingComma, boolean followingComma )
    {
        int index = 1;
        int count = 0;
        for ( AbstractModelElement var: variables )
            if ( !CodegenUtil.isExcludedFromBuild( var ) )
                count++;

        if ( precedingComma && ( count > 0 || followingComma ) )
            buffer.append( ", " );
        for ( AbstractModelElement var: variables )
        {
            if ( CodegenUtil.isExcludedFromBuild( var ) )
                continue;

            buffer.append( var.getName() );
            if ( index < count || followingComma )
                buffer.append( ", " );

            ++index;
        }
    }


    /**
     * Writes one setter statement whose value is user code, and nothing when code is null. When
     * jalPropertyName is given, only the value and one trailing space fall inside the source
     * marker.
     */
    void appendSetterCall( AbstractModelElement element, String code,
                           String shapePropertyName, String jalPropertyName,
                           boolean withPrefix )
    {
        if ( code != null )
        {
            // Each statement is announced to the action writer before any of its text is appended.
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
        // Nothing is written unless at least one bound is set. A missing bound is filled with the
        // control's own getMin() or getMax() call, so the override still returns a value for it.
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


    /**
     * Like appendSetterCall, but falls back to alternativeCode when code is null. The marker opens
     * only for user code, so a fallback such as "1" is never tied to the property.
     */
    void appendSetterCallWithAlternative( AbstractModelElement element, String code, String alternativeCode,
                                          String shapePropertyName, String jalPropertyName,
                                          boolean withPrefix )
    {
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


    void appendEmbeddedObjectCode( AbstractContainerElement container, IGenericParamHolder<EmbeddedObject> genericParamHolder, AbstractGraphicalElement shape, String suffix, boolean usePrefix, boolean fullPresentationNeeded, String elementSetterSuffix )
    {
        //ensuring that childGenerator is not null
        if ( childGenerator == null )
        {
            // The child writer is created on first use and reused for every later embedded object.
            // It inherits this writer's timestamp and source manager.
            childGenerator = ChildCodeWriter.create( this.codegen.lineSeparator );
            childGenerator.timestamp = timestamp;

            childGenerator.setSourceManager( this.codegen.sourceManager );
        }

        // Both the marker count and the buffer length must be read before generate(). Markers the
        // child adds from this index on hold positions relative to the child body. The body is
        // appended at exactly initCodeOffset, so shifting those markers by it maps them into this
        // buffer. Markers that existed before are left alone.
        int previousMarkerCount = shapeMarkers.size();
        int initCodeOffset = buffer.length();

        CharSequence childBody = childGenerator.generate( container, genericParamHolder, shape, shapeMarkers, suffix, usePrefix, fullPresentationNeeded, elementSetterSuffix );

        buffer.append( childBody );

        // offset markers added by the child writer by the current buffer position
        CodegenUtil.shiftMarkerPositions( shapeMarkers, previousMarkerCount, initCodeOffset );
    }



    /**
     * Writes one setter per dynamic property that has code. The type checks form a single else-if
     * chain, so only the first matching type applies. A type placed below a supertype it extends
     * is never reached.
     */
    void appendShapeCode( AbstractGraphicalElement shape, boolean withPrefix )
    {
        // The visibility block opened here is closed by visibleTail at the end of the method. The
        // two conditions must stay identical, or the generated braces do not balance.
        if ( shape instanceof IVisibleCode && ( (IVisibleCode)shape ).getVisibleCode() != null )
        {
            actionWriter.startStatement();
            buffer.append( this.codegen.visibleStart );
            // A replicated embedded object presentation calls its generated _<name>_Visible()
            // method instead of inlining the expression, so no marker is set.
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
            // A circle uses only the X radius code, through setRadius. The Y radius code is not
            // written.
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
            // Same rule as for arcs: a circular oval writes only the X radius code.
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
            // Lines take their line color through setColor, not setLineColor.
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
            // These setters take the point index as an extra argument, so they are written here
            // rather than through appendSetterCall. The generated text refers to indexPt, which
            // the surrounding prefix must define.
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
            // The plain rotation code maps to RotationZ.
            appendSetterCall( group, group.getRotationCode(), "RotationZ", "Rotation Code", withPrefix );
        }
        else if ( shape instanceof EmbeddedObjectPresentation )
        {
            EmbeddedObjectPresentation eo = (EmbeddedObjectPresentation)shape;
            appendSetterCall( eo, eo.getXCode(), "X", "x Code", withPrefix );
            appendSetterCall( eo, eo.getYCode(), "Y", "y Code", withPrefix );
            appendSetterCall( eo, eo.getZCode(), "Z", "z Code", withPrefix );
            // Scale setters are written only for explicit scaling. In that case they are always
            // written, with "1" for any axis that has no code.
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
            LightTypeEnum type = light3D.getLightType();
            // Position applies only to point and spot lights, and direction angles only to
            // directional and spot lights. A spot light gets both; any other type gets only
            // Enabled.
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
            String linkedVariableType = CodegenUtil.getControlValueType( (IVariableLinkable)editBox );
            // Range overrides are written only when the linked value is numeric.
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
            // When the progress string is shown and has code, its setter sits inside the
            // progressStringStart/End block, after a getPercent() call. With no code, nothing is
            // written. When the string is hidden, it is set to null without a marker, since that
            // null is not user code.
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
            // Line width applies only to the line and dashedLine path types.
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
            if ( shape instanceof ILineColorable )
                appendSetterCall( shape, ( (ILineColorable)shape ).getLineColorCode(), "LineColor", "Line Color Code", withPrefix );
            if ( shape instanceof IFillable )
                appendSetterCall( shape, ( (IFillable)shape ).getFillColorCode(), "FillColor", "Fill Color Code", withPrefix );
            // GIS points also take a radius. Every GIS markup gets line width and line style.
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

        if ( shape instanceof IVisibleCode && ( (IVisibleCode)shape ).getVisibleCode() != null )
        {
            buffer.append( this.codegen.visibleTail );
        }
    }


    /**
     * A return is requested only for a method-style parameter that is not an action and has no
     * target variable.
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInit( T paramOwner, String initNameJal, ActiveObjectClass currentActiveObject, Parameter param, ICodeValue initValue, String timeTableVarName, int indentSize, IGenericParamHolder<T> context2genericParam )
    {
        boolean inMethod = ModelUtilities.isMethod( param );
        boolean inAction = ModelUtilities.isAction( param );
        appendParameterInitWithFlag( paramOwner, initNameJal, currentActiveObject, param, initValue, timeTableVarName, indentSize, timeTableVarName == null && inMethod && !inAction, context2genericParam );
    }


    /**
     * Writes code that evaluates a parameter's initial value into timeTableVarName, or into a new
     * local _value when that is null. Along the way it may wrap arrays, convert units and add a
     * return of the result.
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterInitWithFlag( T paramOwner, String initNameJal, ActiveObjectClass currentActiveObject, Parameter param, ICodeValue initValue, String timeTableVarName, int indentSize, boolean appendReturn, IGenericParamHolder<T> context2genericParam )
    {
        boolean inMethod = ModelUtilities.isMethod( param );
        boolean inAction = ModelUtilities.isAction( param );
        boolean reference = true;
        // A dynamic parameter whose code already returns is written as plain statements. It is
        // treated like an action: no assignment, no trailing semicolon and no added return.
        if ( appendReturn )
        {
            appendReturn = !CodegenUtil.isDynamicParamWithReturn( param, initValue );
            if ( !appendReturn )
            {
                inAction = true;
                reference = false;
            }
        }

        // HyperArray wrapping never applies to actions.
        boolean arrayed = !inAction && ModelUtilities.isArrayedExpression( param, initValue == null ? null : initValue.getCode() );

        String variableType = ModelUtilities.getGeneratedType( param );
        // An empty type falls back to Object only for generation mode 1.
        if ( ( variableType == null || variableType.trim().length() == 0 ) && param.getGenerationMode() == 1 )
            variableType = "Object";

        // substitute type parameters for the local value declaration and for non-arrayed array types
        if ( ( ( timeTableVarName == null && !inAction ) || ( !arrayed && variableType.contains( "[]" ) ) ) && context2genericParam != null )
            variableType = context2genericParam.substituteGenericForType( variableType, paramOwner );

        // Without a target variable the value goes into a local named _value. The unit conversion
        // and the return below then refer to that name.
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
        // An arrayed value becomes "new HyperArray( new double[] <code>, <dimension names> )".
        // Other array types get a prefix from processArrayInitializer instead.
        if ( arrayed )
            this.buffer.append( "new HyperArray( new double[] " );
        else if ( variableType.contains( "[]" ) )
            this.buffer.append( CommonCodegenUtils.processArrayInitializer( initValue, variableType ) );

        if ( paramOwner != null && initNameJal != null )
        {
            this.actionWriter.beginMarker( paramOwner, initNameJal );
            this.buffer.append( this.codegen.valueBegin );
        }

        ICodeValue valueCode = CodegenUtil.resolveDefaultParamValue( currentActiveObject, param, initValue );
        // If no value is resolved, StringBuffer.append writes the literal text null.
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
        // Conversion happens only when all of these hold: this is not an action, the parameter has
        // units, the value carries its own unit, and the two units differ. It rewrites the
        // variable in place, as in "_value = A.convertTo( _value, B );".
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

        // The return is written after the conversion, so the returned value is already in the
        // parameter's unit.
        if ( appendReturn )
        {
            this.buffer.append( this.codegen.returnStart );
            this.buffer.append( StringUtilities.getIndent( indentSize ) );
            this.buffer.append( "return " );
            this.buffer.append( timeTableVarName );
            this.buffer.append( ";" );
        }
    }


    /**
     * Declares a double local holding the property's code and returns its name. If the code's unit
     * differs from varUnit, the local is converted in place.
     */
    public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueLocal( T owner, String propertyName, Function<T, ICodeUnitValue<?, U>> propertyGetter,
                                                                                             U varUnit, int indentSize )
    {
        // If sanitizeIdentifier returns delay, the local is named _delay_xjal. The same naming is
        // used by appendPropertyCodeLocal.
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


    /**
     * Declares a local of type returnTypeName that holds a lambda over argumentNames built from
     * the property's code, and returns the local's name. A missing or empty property yields null
     * instead of a lambda.
     */
    public String appendPropertyCodeLocal( AbstractModelElement an_element, String returnTypeName, String argumentNames, boolean expressionLambda, String propertyName, int indentSize )
    {
        AbstractModelElementPropertySource propertySource = (AbstractModelElementPropertySource)an_element.getPropertySource();

        // The name depends only on propertyName, so two locals for the same property in one scope
        // would use the same name.
        String propertyVarName = new StringBuilder( "_" ).append( CodegenUtil.sanitizeIdentifier( propertyName ) ).append( "_xjal" ).toString();
        Object propertyValue = propertySource.getPropertyValue( propertyName );

        this.buffer.append( this.codegen.codeLocalStart );
        this.buffer.append( StringUtilities.getIndent( indentSize ) );
        this.buffer.append( returnTypeName );
        this.buffer.append( " " );
        this.buffer.append( propertyVarName );
        this.buffer.append( " = " );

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
            // A block body is needed for statement lambdas and for unit values. A unit value takes
            // several statements: declare _value, convert it if needed, return it.
            boolean bracedBlock = !expressionLambda || propertyValue instanceof ICodeUnitValue;
            if ( bracedBlock )
                this.buffer.append( "{" );

            if ( propertyValue instanceof ICodeUnitValue )
            {
                // Unit statements are indented two more steps inside the braces.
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
                // The value is converted only when its unit is not already the standard unit for
                // its kind.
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
     * Writes the parameter's generated type. An empty type with any non-zero generation mode
     * becomes Object. The Type marker is set only when forRealJal is requested and the parameter
     * is not an action.
     */
    public void appendParameterType( Parameter param, boolean forRealJal )
    {
        String variableType = ModelUtilities.getGeneratedType( param );
        if ( ( variableType == null || variableType.trim().length() == 0 ) && param.getGenerationMode() != 0 )
            this.buffer.append( "Object" );
        else
        {
            if ( forRealJal && param.getModificator() == ModificatorEnum.ACTION )
                forRealJal = false;

            if ( forRealJal )
            {
                this.actionWriter.beginMarker( param, "Type" );
                this.buffer.append( this.codegen.typeOpen );
            }

            this.buffer.append( variableType );

            if ( forRealJal )
            {
                this.buffer.append( " " );
                this.actionWriter.endMarker();
            }
        }
    }


    /**
     * Writes the assignment that pushes a control's value into its linked variable, then the
     * control's action code. variableType is the control's value type and controlVarType is the
     * linked variable's type. Nothing is assigned unless both are known.
     */
    public void appendControlLinkCode( Control control, String variableType )
    {
        String controlVarType = control instanceof IVariableLinkable ? CodegenUtil.getLinkedVariableType( (IVariableLinkable)control ) : null;
        if ( controlVarType != null && variableType != null )
        {
            VariableReference link = ( (IVariableLinkable)control ).getLink();
            Variable valueVariable = link.getVariable();
            String linkCode = link.getCompoundName();
            // A parameter counts as an array when its type has '[' after the first character. Such
            // parameters take the plain assignment path below, not set_.
            boolean isArray = valueVariable instanceof Parameter && ModelUtilities.getGeneratedType( (Parameter)valueVariable ).indexOf( '[' ) > 0;
            String arrayIndices = CodegenUtil.getHyperArrayIndex( valueVariable, linkCode );

            // target variable assignment
            if ( arrayIndices != null )
            {
                //target array var
                this.buffer.append( this.codegen.linkSetStart );
                // For a hyper-array element, the name before the first '[' receives .set( value,
                // indices ).
                this.buffer.append( linkCode.substring( 0, linkCode.indexOf( '[' ) ) );
                this.buffer.append( ".set( " );
            }
            else if ( valueVariable instanceof Parameter && !isArray )
            {
                this.buffer.append( this.codegen.linkSetterStart );
                // The setter is called on the link's qualifier: link agent.rate with name rate
                // writes agent.set_rate( . Math.max keeps the substring end from going negative
                // when the name is longer than the link.
                this.buffer.append( linkCode.substring( 0, Math.max( 0, linkCode.length() - valueVariable.getName().length() ) ) );
                this.buffer.append( "set_" );
                this.buffer.append( valueVariable.getName() );
                this.buffer.append( "( " );
            }
            else
            {
                this.buffer.append( this.codegen.linkAssignStart );
                this.buffer.append( linkCode );
                this.buffer.append( " = " );
            }

            // value as string
            if ( "String".equals( variableType ) )
            {
                // A String control value is parsed into the linked numeric type. Text that does
                // not parse fails at run time with NumberFormatException.
                if ( "double".equals( controlVarType ) )
                    this.buffer.append( "Double.parseDouble(value)" );
                else if ( "int".equals( controlVarType ) )
                    this.buffer.append( "Integer.parseInt(value)" );
                else
                    this.buffer.append( "value" );
            }
            else if ( "String".equals( controlVarType ) )
            {
                this.buffer.append( "String.valueOf(value)" );
            }
            else if ( "int".equals( controlVarType ) && "double".equals( variableType ) )
            {
                // An int variable fed by a double control is truncated by the cast, so 2.9 becomes
                // 2.
                this.buffer.append( "(int) value" );
            }
            else
                this.buffer.append( "value" );

            // assignment complete
            if ( arrayIndices != null )
            {
                this.buffer.append( ", " );
                this.buffer.append( arrayIndices );
                this.buffer.append( " );" );
            }
            else if ( valueVariable instanceof Parameter && !isArray )
                this.buffer.append( " );" );
            else
                this.buffer.append( ";" );

            // if the linked array parameter has on-change code, add a comment
            if ( isArray && ( (Parameter)valueVariable ).getOnChangeCode() != null )
            {
                this.buffer.append( " /* " );
                this.buffer.append( String.format( GeneratedMessages.message139, 
                                                   valueVariable.getParent() != null ? valueVariable.getParent().getName() : "?", 
                                                   valueVariable.getName(), 
                                                   control.getName() ) );
                this.buffer.append( " */" );
            }
        }

        // write user supplied code
        if ( control.getActionCode() != null )
        {
            this.buffer.append( " {" );
            this.buffer.append( this.codegen.controlActionStart );
            // The action code sees the control as self. For replicated controls, the generated
            // method must have index in scope for .get( index ).
            this.buffer.append( CodegenUtil.getControlClassName( control ) );

            this.buffer.append( " self = this." );
            this.buffer.append( control.getName() );
            if ( ModelUtilities.isReplicated( control ) )
                this.buffer.append( ".get( index )" );
            this.buffer.append( ";" );

            this.actionWriter.beginMarker( control, "Control Action Code" );
            this.buffer.append( this.codegen.actionCodeOpen );
            this.buffer.append( control.getActionCode() );
            this.buffer.append( " " );
            this.actionWriter.endMarker();
            this.buffer.append( this.codegen.actionCodeEnd );
        }
    }


    /**
     * Writes a named color field only when a color is set and the engine has no predefined
     * constant for it. The field is named <element>_<colorName>.
     */
    public void appendColorConstant( AbstractGraphicalElement an_element, String colorProperty, Integer colorValue, String colorName )
    {
        // if no explicit color constant is provided - generate
        if ( colorValue != null 
             && ColorTools.convertColorToEngine6Constant( an_element.getClass(), colorProperty, colorValue ) == null )
        {
            this.buffer.append( this.codegen.colorFieldStart );
            this.buffer.append( "@MireMexInternalCodegenAPI" );
            this.buffer.append( this.codegen.colorFieldName );
            this.buffer.append( an_element.getName() );
            this.buffer.append( "_" );
            this.buffer.append( colorName );
            this.buffer.append( " = " );
            this.buffer.append( CodegenUtil.colorLiteral( an_element.getClass(), colorProperty, colorValue ) );
            this.buffer.append( ";" );
        }
    }


    /**
     * The field suffix is the property name passed through spacesToUnderscores.
     */
    public void appendColorCode( AbstractGraphicalElement an_element, String colorProperty, Integer colorValue )
    {
        // generate color context name
        appendColorConstant( an_element, colorProperty, colorValue, CodegenUtil.spacesToUnderscores( colorProperty ) );
    }


    /**
     * Writes the receiver method for messages arriving through agentLink. It holds the on-receive
     * code with typed msg and sender locals, then fires each linked statechart entry point.
     */
    public void appendMessageReceiver( String messageName, boolean atFront, AgentLink agentLink )
    {
        if ( atFront )
        {
            this.buffer.append( this.codegen.receiverPrefix );
        }
        this.buffer.append( this.codegen.receiverDeclStart );
        this.buffer.append( "@MireMexInternalCodegenAPI" );
        this.buffer.append( this.codegen.receiverDeclName );
        this.buffer.append( messageName );
        this.buffer.append( "( Object _msg_xjal, Agent _sender_xjal ) {" );
        if ( atFront )
        {
            this.buffer.append( this.codegen.receiverBodyStart );
        }
        // When the link has no agent type, sender stays typed as Agent and is not cast.
        String senderTypeDef = "Agent";
        {
            if ( agentLink.getOnReceive() != null )
            {
                // receiver type
                ActiveObjectClass senderType = agentLink.getAgentType();
                if ( senderType != null )
                    senderTypeDef = senderType.getName();

                // message type
                String msgTypeDef = ModelUtilities.getMessageTypeClassName( agentLink.getMessageType() );

                this.buffer.append( this.codegen.onReceiveStart );
                // The marker and declared type are written when a message type name exists or the
                // generation mode is 0. Otherwise msg is declared as Object. The cast is added
                // only for a non-blank type name.
                if ( msgTypeDef != null && msgTypeDef.trim().length() > 0 || agentLink.getGenerationMode() == 0 )
                {
                    this.actionWriter.beginMarker( agentLink, "Message Type" );
                    this.buffer.append( this.codegen.messageTypeOpen );
                    this.buffer.append( msgTypeDef );
                    this.buffer.append( " " );
                    this.actionWriter.endMarker();
                }
                else
                    this.buffer.append( "Object" );
                this.buffer.append( " msg = " );
                if ( msgTypeDef != null && msgTypeDef.trim().length() > 0 )
                    this.buffer.append( "(" ).append( msgTypeDef ).append( ") " );
                this.buffer.append( "_msg_xjal;" );

                this.buffer.append( this.codegen.senderTypeStart );
                this.buffer.append( senderTypeDef );
                this.buffer.append( " sender = " );
                if ( senderType != null )
                    this.buffer.append( "(" ).append( senderTypeDef ).append( ") " );
                this.buffer.append( this.codegen.senderAssign );
                this.actionWriter.beginMarker( agentLink, "On Receive Code" );
                this.buffer.append( this.codegen.onReceiveCodeOpen );
                this.buffer.append( agentLink.getOnReceive() );
                this.buffer.append( " " );
                this.actionWriter.endMarker();
            }
        }

        // fire statechart entry points if linked
        for ( ItemReference ref: (List<ItemReference>)(List)agentLink.getStatechartRefs() )
        {
            // Unresolved references and entry points excluded from build are skipped. Each
            // remaining entry point is fired with the raw message object.
            if ( !ref.isResolved() )
                continue;

            EntryPoint entryPoint = (EntryPoint)(Object)ref.getElement();

            if ( entryPoint.isExcludeFromBuild() )
                continue;

            this.actionWriter.startStatement();
            this.buffer.append( this.codegen.statechartFireStart );
            this.buffer.append( entryPoint.getName() );
            this.buffer.append( ".fireEvent( _msg_xjal );" );
        }

        this.buffer.append( this.codegen.receiverEnd );
    }


    /**
     * Nothing is written when there is no custom modifier code.
     */
    public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode( T owner )
    {
        if ( owner.getCustomModifierCode() != null )
        {
            this.actionWriter.beginMarker( owner, "Custom Modifier Code" );
            this.buffer.append( this.codegen.customModifierStart );
            this.buffer.append( owner.getCustomModifierCode() );
            this.buffer.append( " " );
            this.actionWriter.endMarker();
        }
    }


    /**
     * Markers are set only when the value is read from the element itself, not taken from
     * argValue.
     */
    public void appendUnitProperty( AbstractModelElement an_element, String getterName, boolean useArgValue, Object argValue, String numericResultCode, int indent )
    {
        appendUnitPropertyValue( an_element, getterName, !useArgValue, useArgValue, argValue, numericResultCode, indent );
    }


    /**
     * Writes a time or rate value converted to model units. With localVar null it writes one
     * expression, such as toModelTime( <code>, <unit constant> ). With localVar set it assigns the
     * raw code first, then converts the variable in place in a second statement. Any other unit
     * kind, or a value without units, throws RuntimeException.
     */
    public void appendUnitPropertyValue( AbstractModelElement an_element, String propName, boolean action, boolean useArgValue, Object argVal, String localVar, int indent )
    {
        // fetch value
        Object propertyValue = useArgValue ? argVal : an_element.getPropertyValue( propName );

        String localPrefix = "";
        String localPostfix = "";

        // fetch result
        if ( propertyValue instanceof ICodeUnitValue )
        {
            ICodeUnitValue uval = (ICodeUnitValue)propertyValue;
            String resultCode = uval.getCode();
            IUnitEnum unit = uval.getUnit();
            if ( unit instanceof TimeUnits )
            {
                localPrefix = "toModelTime( ";
                localPostfix = ", " + unit.getEngineConstant() + " )";
            }
            else if ( unit instanceof RateUnits )
            {
                localPrefix = "toModelRate( ";
                localPostfix = ", " + unit.getEngineConstant() + " )";
            }
            else
                throw new RuntimeException( String.format( "Property %s has unsupported units: %s (element %s)", propName, unit, an_element ) );

            if ( localVar != null )
            {
                this.buffer.append( this.codegen.unitAssignStart );
                this.buffer.append( StringUtilities.getIndent( indent ) );
                this.buffer.append( localVar );
                this.buffer.append( " = " );
            }
            else
                // return expression directly
                this.buffer.append( localPrefix );

            if ( action )
            {
                this.actionWriter.beginMarker( an_element, propName );
                this.buffer.append( this.codegen.unitValueOpen );
            }

            this.buffer.append( resultCode );

            if ( action )
            {
                this.buffer.append( " " );
                this.actionWriter.endMarker();

                this.buffer.append( this.codegen.unitValueClose );
            }

            if ( localVar != null )
            {
                this.buffer.append( ";" );
                // unit transformation for statements
                if ( localPrefix.length() != 0 || localPostfix.length() != 0 )
                {
                    this.buffer.append( this.codegen.unitAssignEnd );
                    this.buffer.append( StringUtilities.getIndent( indent ) );
                    this.buffer.append( localVar );
                    this.buffer.append( " = " );
                    this.buffer.append( localPrefix );
                    this.buffer.append( localVar );
                    this.buffer.append( localPostfix );
                    this.buffer.append( ";" );
                }
            }
            else
            {
                this.buffer.append( localPostfix );
            }
        }
        else
            throw new RuntimeException( String.format( "Property %s should have units (element %s): %s", propName, an_element, propertyValue ) );
    }


    /**
     * Only ICodeValue and String values are accepted; anything else, null included, throws.
     * Markers are set only for values read from the element.
     */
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
        // Writes the polyline's segments into the buffer. Every local point is offset by the
        // shape's x and y position, and by z when addZ is set.
        double xOffset = polyline.getX();
        double yOffset = polyline.getY();
        // The same z is written for both ends of every segment. It is 0 when addZ is false.
        double zOffset = addZ ? polyline.getZ() : 0;
        PointList points = polyline.getPointList();
        List segments = polyline.getSegments();
        // Points come in groups of three per node, so n is the number of segments. For example, 7
        // points give 7/3 - 1 = 1 segment. Fewer than 6 points give none, and then nothing is
        // written, not even the leading comma.
        int n = points.size() / 3 - 1;

        // using precise double values of the points because later we compute angles using them
        PrecisionPoint p1 = new PrecisionPoint();
        PrecisionPoint p2 = new PrecisionPoint();
        PrecisionPoint p3 = new PrecisionPoint();
        PrecisionPoint p4 = new PrecisionPoint();
        for ( int i = 0; i < n; i++ )
        {
            // Segment i reads indices 3i, 3i+2, 3i+3 and 3i+4; for i = 1 that is 3, 5, 6 and 7. p1
            // and p3 are where the segment starts and ends. p2 - p1 and p4 - p3 give its start and
            // end direction vectors. Index 3i+1 is never read.
            int pi = ( 3 * i );
            points.getPoint( p1, pi );
            points.getPoint( p2, pi + 2 );
            points.getPoint( p3, pi + 3 );
            points.getPoint( p4, pi + 4 );

            // The separator is written once, before the first segment, and only when at least one
            // segment exists.
            if ( precedingComma )
            {
                this.buffer.append( ", " );
                precedingComma = false;
            }

            // Only the first segments.size() segments can be curved. LineSegment entries, and any
            // segments past the end of the list, are written as straight.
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
                // Each direction is the vector's angle turned by a quarter turn. A vector along +y
                // (dx 0, dy 1) has atan2 = π/2, so π is written.
                this.buffer.append( Math.PI / 2 + Math.atan2( dy1, dx1 ) );
                this.buffer.append( ", " );
                this.buffer.append( Math.PI / 2 + Math.atan2( dy2, dx2 ) );
                this.buffer.append( ", " );
                // This is the start vector length over the end vector length; lengths 10 and 5
                // write 2.0. It is written as 0 when the end vector has zero length, so there is
                // no division by zero.
                this.buffer.append( r2 != 0 ? ( r1 / r2 ) : 0 );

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
                    // Arc angles are kept in degrees with the opposite sign. A startAngle of 90 is
                    // written as -π/2, about -1.5708.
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
                // Every segment, curved or straight, ends with a comma. The last one is removed
                // below unless followingComma is set.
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
            // Each segment ends with a comma, so lastIndexOf finds the comma after the final
            // segment, and setLength cuts it off.
            this.buffer.setLength( this.buffer.lastIndexOf( "," ) );
        }
    }
}
