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
 * Helper class, appends end-user custom code in presentation setting methods.
 */
class ShapeCodeWriter {
	ChildCodeWriter embeddedCodeWriter;  // code writer for embedded objects
	List<ISourceMarker> sourceMarkers;

	private final StringBuffer buffer;
	private final MarkupSegmentWriter segmentWriter;
	private final List elements;
	final AnimationCodeGenerator generator;

	ShapeCodeWriter( AnimationCodeGenerator generator, StringBuffer buffer, MarkupSegmentWriter segmentWriter, List elements ) {
		this.generator = generator;
		this.buffer = buffer;
		this.segmentWriter = segmentWriter;
		this.elements = elements;
		embeddedCodeWriter = null;
		sourceMarkers = new ArrayList<ISourceMarker>();
	}

	/**
	 * Appends comma-separated list of parameter declarations like "double param1, String param2".
	 */
	<T extends IAgentInstanceContext> void appendTypedParameterList( List<? extends ITypedElement> parameters, boolean leadingSeparator, boolean trailingSeparator,
																	 T elementContext, IGenericParamHolder<T> paramHolder ) {
		// Non-excluded parameters are counted first, so the last one written is known and gets no
		// separator unless a trailing one is requested.
		int counter = 0;
		for ( ITypedElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			counter++;
		}

		// The leading separator is written only if something follows it. If all parameters are
		// excluded and no trailing separator is asked for, nothing is appended at all.
		if ( ( leadingSeparator == true ) && ( ( counter > 0 ) || ( trailingSeparator == true ) ) )
			buffer.append( ", " );

		// index counts only the parameters written. For [a, excluded b, c] with a leading
		// separator, the output is ", double a, int c".
		int index = 1;
		for ( ITypedElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			buffer.append( paramHolder.substituteGenericForType( ModelUtilities.getGeneratedType( pe ), elementContext ) );
			buffer.append( " " );
			buffer.append( pe.getName() );
			if ( ( index < counter ) || ( trailingSeparator == true ) ) {
				buffer.append( ", " );
			}
			index++;
		}
	}

	/**
	 * Appends comma-separated list of parameter declarations like "double param1, String param2".
	 */
	void appendParameterDeclarations( List<? extends ITypedElement> parameters, boolean leadingSeparator, boolean trailingSeparator ) {
		// No agent context is given, so the empty holder is used for generic substitution.
		appendTypedParameterList( parameters, leadingSeparator, trailingSeparator, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE );
	}

	/**
	 * Appends comma-separated list of parameter names like "param1, param2".
	 */
	void appendParameterNames( List<? extends ITypedElement> parameters, boolean leadingSeparator, boolean trailingSeparator ) {
		// This uses the same two-pass counting as appendTypedParameterList, but writes names only.
		int counter = 0;
		for ( ITypedElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			counter++;
		}

		if ( ( leadingSeparator == true ) && ( ( counter > 0 ) || ( trailingSeparator == true ) ) )
			buffer.append( ", " );

		int index = 1;
		for ( ITypedElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			buffer.append( pe.getName() );
			if ( ( index < counter ) || ( trailingSeparator == true ) ) {
				buffer.append( ", " );
			}
			index++;
		}
	}

	/**
	 * Appends comma-separated list of element names like "elementName1, elementName2".
	 */
	void appendElementNames( Iterable<? extends AbstractModelElement> parameters, boolean leadingSeparator, boolean trailingSeparator ) {
		// Elements are filtered by isExcludedFromBuild here, not by isExcludedObject.
		int counter = 0;
		for ( AbstractModelElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedFromBuild( pe ) )
				continue;
			counter++;
		}

		if ( ( leadingSeparator == true ) && ( ( counter > 0 ) || ( trailingSeparator == true ) ) )
			buffer.append( ", " );

		int index = 1;
		for ( AbstractModelElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedFromBuild( pe ) )
				continue;
			buffer.append( pe.getName() );
			if ( ( index < counter ) || ( trailingSeparator == true ) ) {
				buffer.append( ", " );
			}
			index++;
		}
	}

	/**
	 * Appends code like "shape.setName( name1code );" if name1code is not null. The "shape." prefix is
	 * added only if 'useShape' is true.
	 */
	void appendSetterStatement( AbstractModelElement element, String code, String propertyName, String errMsgPropName, boolean useShape ) {
		// A null code writes no statement, so the shape keeps its static value.
		if ( code != null ) {
			segmentWriter.startStatement();
			buffer.append( generator.newlineIndent4 );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( "set" );
			buffer.append( propertyName );
			buffer.append( "(" );
			// Without a property name no source marker is opened. The literal "null" for the
			// progress string relies on this.
			if ( errMsgPropName != null )
				segmentWriter.beginMarker( element, errMsgPropName );
			buffer.append( generator.newlineBeforeSetCall );
			buffer.append( code );
			buffer.append( " " );
			if ( errMsgPropName != null )
				segmentWriter.endMarker();
			buffer.append( generator.closeCallLine );
		}
	}

	<T extends AbstractModelElement & INumericRangeControl> void appendNumericRangeCode( T element, boolean useShape ) {
		// The range is written only if at least one bound is set. A missing bound reuses the
		// current getMin() or getMax(), so setting one bound keeps the other.
		if ( ( element.getMinValue() != null ) || ( element.getMaxValue() != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.numericRangeStart );
			buffer.append( generator.minValueAnnotationPrefix );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.minValueDeclaration );
			if ( element.getMinValue() != null ) {
				segmentWriter.beginMarker( element, "Minimum Value" );
				buffer.append( generator.minValueCodePrefix );
				buffer.append( element.getMinValue() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( ";" );
			}
			else {
				buffer.append( useShape ? "shape." : "" );
				buffer.append( "getMin();" );
			}
			buffer.append( generator.maxValueAnnotationPrefix );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.maxValueDeclaration );
			if ( element.getMaxValue() != null ) {
				segmentWriter.beginMarker( element, "Maximum Value" );
				buffer.append( generator.maxValueCodePrefix );
				buffer.append( element.getMaxValue() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( ";" );
			}
			else {
				buffer.append( useShape ? "shape." : "" );
				buffer.append( "getMax();" );
			}
			buffer.append( generator.numericRangeSetterPrefix );
			buffer.append( useShape ? "shape." : "" );
			buffer.append( generator.numericRangeSetterCall );
		}
	}

	/**
	 * Appends code like "shape.setName( name1code ); or, BUT if name1code is null, shape.setName( defaultCode );
	 */
	void appendOptionalSetterStatement( AbstractModelElement element, String code, String defaultCode, String propertyName,
																			final String errMsgPropName, boolean useShape ) {
		// The default is used only when no code is given, and only code given by the user is
		// marked.
		if ( ( code != null ) || ( defaultCode != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.optionalSetterStart );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( "set" );
			buffer.append( propertyName );
			buffer.append( "(" );
			if ( ( errMsgPropName != null ) && ( code != null ) )
				segmentWriter.beginMarker( element, errMsgPropName );
			buffer.append( generator.optionalSetterValuePrefix );
			buffer.append( ( code != null ) ? code : defaultCode );
			buffer.append( " " );
			if ( ( errMsgPropName != null ) && ( code != null ) )
				segmentWriter.endMarker();
			buffer.append( generator.optionalSetterEnd );
		}
	}

	/**
	 * Injects code of embedded markup element if it exists.
	 */
	void appendContainerElementCode( AbstractContainerElement containerElement, IGenericParamHolder<EmbeddedObject> paramHolder,
																	 AbstractGraphicalElement animation, String varPrefix, boolean pub, boolean asArray,
																	 String retType ) {
		// The child writer is created on first use and reused afterwards. It takes over the
		// generation counter and context of this generator only at creation.
		if ( embeddedCodeWriter == null ) {
			embeddedCodeWriter = ChildCodeWriter.create( generator.lineSeparator );
			embeddedCodeWriter.generationCounter = generator.generationCounter;
			embeddedCodeWriter.setContext( generator.codegenContext );
		}

		// Both sizes must be captured before the child writer appends anything. They give the
		// offsets by which shiftMarkerPositions moves entries the child adds to the shared
		// elements list.
		int elCountShift = elements.size();
		int lineShift = buffer.length();

		String epCode = embeddedCodeWriter.generateCode( containerElement, paramHolder, animation, elements, varPrefix, pub, asArray, retType );
		buffer.append( epCode );

		GraphicalCodegenUtils.shiftMarkerPositions( elements, elCountShift, lineShift );
	}

	void appendGraphicalElementCode( AbstractGraphicalElement element, boolean useShape ) {
		// This condition must match the one at the end of the method, which closes the visibility
		// block opened here.
		if ( ( element instanceof IVisibleCode ) && ( ( (IVisibleCode)element ).getVisibleCode() != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.visibleCheckStart );
			// A replicated presentation calls its generated "_<name>_Visible()" method instead of
			// inlining the visible code.
			if ( ( element instanceof EmbeddedObjectPresentation ) && ( ModelUtilities.isReplicated( (EmbeddedObjectPresentation) element ) ) ) {
				buffer.append( "_" );
				buffer.append( element.getName() );
				buffer.append( "_Visible();" );
			}
			else {
				segmentWriter.beginMarker( element, "Visible Code" );
				buffer.append( generator.visibleCodePrefix );
				buffer.append( ( (IVisibleCode)element ).getVisibleCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.visibleCodeEnd );
			}
			buffer.append( generator.visibleSetterPrefix );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( generator.visibleSetterCall );
		}
		if ( element instanceof Arc ) {
			final Arc arc = (Arc) element;

			appendSetterStatement( arc, arc.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( arc, arc.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( arc, arc.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( arc, arc.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( arc, arc.getDZCode(), "Dz", "dZ Code", useShape );
			appendSetterStatement( arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( arc, arc.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( arc, arc.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			// A circle gets a single Radius setter built from the X radius code, and its Y radius
			// code is not used.
			if ( arc.isCircle() )
				appendSetterStatement( arc, arc.getRadiusXCode(), "Radius", "Radius X Code", useShape );
			else {
				appendSetterStatement( arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", useShape );
				appendSetterStatement( arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape );
			}
			appendSetterStatement( arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", useShape );
			appendSetterStatement( arc, arc.getAngleCode(), "Angle", "Angle Code", useShape );
			appendSetterStatement( arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Image ) {
			final Image image = (Image) element;

			appendSetterStatement( image, image.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( image, image.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( image, image.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( image, image.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( image, image.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( image, image.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( image, image.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( image, image.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( image, image.getImageIndexExpression(), "Index", "Image Index Code", useShape );
		}
		else if ( element instanceof Object3D ) {
			final Object3D object3D = (Object3D) element;

			appendSetterStatement( object3D, object3D.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( object3D, object3D.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( object3D, object3D.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( object3D, object3D.getScaleCode(), "Scale", "Scale Code", useShape );
			appendSetterStatement( object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", useShape );
		}
		else if ( element instanceof CADDrawing ) {
			final CADDrawing cad = (CADDrawing) element;

			appendSetterStatement( cad, cad.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cad, cad.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cad, cad.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cad, cad.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cad, cad.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( cad, cad.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
		}
		else if ( element instanceof Oval ) {
			final Oval oval = (Oval) element;

			appendSetterStatement( oval, oval.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( oval, oval.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( oval, oval.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( oval, oval.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( oval, oval.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			if ( oval.isCircle() )
				appendSetterStatement( oval, oval.getRadiusXCode(), "Radius", "Radius X Code", useShape );
			else {
				appendSetterStatement( oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", useShape );
				appendSetterStatement( oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape );
			}
			appendSetterStatement( oval, oval.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof RoundRectangle ) {
			final RoundRectangle rrect = (RoundRectangle) element;

			appendSetterStatement( rrect, rrect.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rrect, rrect.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rrect, rrect.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rrect, rrect.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rrect, rrect.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( rrect, rrect.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( rrect, rrect.getRadiusCode(), "Radius", "Radius Code", useShape );
			appendSetterStatement( rrect, rrect.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( rrect, rrect.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( rrect, rrect.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( rrect, rrect.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( rrect, rrect.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Rectangle ) {
			final Rectangle rect = (Rectangle) element;

			appendSetterStatement( rect, rect.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rect, rect.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rect, rect.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( rect, rect.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rect, rect.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rect, rect.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( rect, rect.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( rect, rect.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( rect, rect.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( rect, rect.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( rect, rect.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( rect, rect.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( rect, rect.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( rect, rect.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Text ) {
			final Text text = (Text) element;

			appendSetterStatement( text, text.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( text, text.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( text, text.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( text, text.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( text, text.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( text, text.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( text, text.getColorCode(), "Color", "Color Code", useShape );
			appendSetterStatement( text, text.getTextCode(), "Text", "Text Code", useShape );
			appendSetterStatement( text, text.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( text, text.getAlignmentCode(), "Alignment", "Alignment Code", useShape );
		}
		else if ( element instanceof Line ) {
			final Line line = (Line) element;

			appendSetterStatement( line, line.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( line, line.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( line, line.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( line, line.getDXCode(), "Dx", "dX Code", useShape );
			appendSetterStatement( line, line.getDYCode(), "Dy", "dY Code", useShape );
			appendSetterStatement( line, line.getDZCode(), "Dz", "dZ Code", useShape );
			appendSetterStatement( line, line.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( line, line.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( line, line.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( line, line.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( line, line.getLineColorCode(), "Color", "Line Color Code", useShape );
			appendSetterStatement( line, line.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( line, line.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Polyline ) {
			final Polyline polyline = (Polyline) element;

			appendSetterStatement( polyline, polyline.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( polyline, polyline.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( polyline, polyline.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );

			appendSetterStatement( polyline, polyline.getPointsCode(), "NPoints", "Points Code", useShape );

			// per-point dX, dY and dZ code, evaluated for each point index
			if ( polyline.getDXCode() != null ) {
				segmentWriter.startStatement();
				buffer.append( generator.pointDxLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDxLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDx( indexPt, " );
				segmentWriter.beginMarker( polyline, "dX Code" );
				buffer.append( generator.pointDxCodePrefix );
				buffer.append( polyline.getDXCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDxEnd );
			}
			if ( polyline.getDYCode() != null ) {
				segmentWriter.startStatement();
				buffer.append( generator.pointDyLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDyLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDy( indexPt, " );
				segmentWriter.beginMarker( polyline, "dY Code" );
				buffer.append( generator.pointDyCodePrefix );
				buffer.append( polyline.getDYCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDyEnd );
			}
			if ( polyline.getDZCode() != null ) {
				segmentWriter.startStatement();
				buffer.append( generator.pointDzLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDzLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDz( indexPt, " );
				segmentWriter.beginMarker( polyline, "dZ Code" );
				buffer.append( generator.pointDzCodePrefix );
				buffer.append( polyline.getDZCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDzEnd );
			}
		}
		else if ( element instanceof Group ) {
			final Group group = (Group) element;

			appendSetterStatement( group, group.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( group, group.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( group, group.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( group, group.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( group, group.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( group, group.getRotationYCode(), "RotationY", "Rotation Y Code", useShape );
			appendSetterStatement( group, group.getRotationXCode(), "RotationX", "Rotation X Code", useShape );
			// The element's rotation code sets the Z rotation of the group.
			appendSetterStatement( group, group.getRotationCode(), "RotationZ", "Rotation Code", useShape );
		}
		else if ( element instanceof EmbeddedObjectPresentation ) {
			final EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;

			appendSetterStatement( presentation, presentation.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( presentation, presentation.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( presentation, presentation.getZCode(), "Z", "z Code", useShape );
			// Explicit scale writes all three axes. An axis without code is set to 1.
			if ( presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY ) {
				appendOptionalSetterStatement( presentation, presentation.getScaleXCode(), "1", "ScaleX", "X Scale Code", useShape );
				appendOptionalSetterStatement( presentation, presentation.getScaleYCode(), "1", "ScaleY", "Y Scale Code", useShape );
				appendOptionalSetterStatement( presentation, presentation.getScaleZCode(), "1", "ScaleZ", "Z Scale Code", useShape );
			}
			appendSetterStatement( presentation, presentation.getRotationCode(), "Rotation", "Rotation Code", useShape );
		}
		else if ( element instanceof Camera3D ) {
			final Camera3D cam = (Camera3D) element;

			appendSetterStatement( cam, cam.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cam, cam.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cam, cam.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( cam, cam.getRotationXCode(), "RotationX", "Rotation X Code", useShape );
			appendSetterStatement( cam, cam.getRotationZCode(), "RotationZ", "Rotation Z Code", useShape );
		}
		else if ( element instanceof Light3D ) {
			final Light3D light = (Light3D) element;

			appendSetterStatement( light, light.getEnabledCode(), "Enabled", "Enabled Code", useShape );
			LightTypeEnum lt = light.getLightType();
			// Both switches rely on falling through. Point and spot lights get a position, and
			// directional and spot lights get angles.
			switch ( lt ) {
				case point:
				case spot:
					appendSetterStatement( light, light.getXCode(), "X", "x Code", useShape );
					appendSetterStatement( light, light.getYCode(), "Y", "y Code", useShape );
					appendSetterStatement( light, light.getZCode(), "Z", "z Code", useShape );
				default:
					break;
			}
			switch ( lt ) {
				case directional:
				case spot:
					appendSetterStatement( light, light.getAngleXCode(), "AngleX", "Angle X Code", useShape );
					appendSetterStatement( light, light.getAngleZCode(), "AngleZ", "Angle Z Code", useShape );
				default:
					break;
			}
		}
		else if ( element instanceof Button ) {
			final Button button = (Button) element;

			appendSetterStatement( button, button.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( button, button.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( button, button.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( button, button.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( button, button.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( button, button.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( button, button.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( button, button.getLabelCode(), "Text", "Label Code", useShape );
		}
		else if ( element instanceof CheckBox ) {
			final CheckBox cb = (CheckBox) element;

			appendSetterStatement( cb, cb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( cb, cb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cb, cb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cb, cb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cb, cb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cb, cb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( cb, cb.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( cb, cb.getLabelCode(), "Text", "Label Code", useShape );
		}
		else if ( element instanceof EditBox ) {
			final EditBox eb = (EditBox) element;

			appendSetterStatement( eb, eb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( eb, eb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( eb, eb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( eb, eb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( eb, eb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( eb, eb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( eb, eb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( eb, eb.getFontCode(), "Font", "Font Code", useShape );

			String type = GraphicalCodegenUtils.getControlValueType( (IVariableLinkable) eb );
			// A numeric range is written only when the edit box is linked to an int or double
			// value.
			if ( "ShapeControl.TYPE_INT".equals( type ) || "ShapeControl.TYPE_DOUBLE".equals( type ) ) {
				appendNumericRangeCode( eb, useShape );
			}
		}
		else if ( element instanceof RadioButtons ) {
			final RadioButtons rb = (RadioButtons) element;

			appendSetterStatement( rb, rb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( rb, rb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rb, rb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rb, rb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rb, rb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rb, rb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( rb, rb.getFontCode(), "Font", "Font Code", useShape );
		}
		else if ( element instanceof ComboBox ) {
			final ComboBox cb = (ComboBox) element;

			appendSetterStatement( cb, cb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( cb, cb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cb, cb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cb, cb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cb, cb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cb, cb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( cb, cb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof ListBox ) {
			final ListBox lb = (ListBox) element;

			appendSetterStatement( lb, lb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( lb, lb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( lb, lb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( lb, lb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( lb, lb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( lb, lb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( lb, lb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof FileChooser ) {
			final FileChooser fc = (FileChooser) element;

			appendSetterStatement( fc, fc.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( fc, fc.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( fc, fc.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( fc, fc.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( fc, fc.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( fc, fc.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( fc, fc.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof Slider ) {
			final Slider slider = (Slider) element;

			appendSetterStatement( slider, slider.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( slider, slider.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( slider, slider.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( slider, slider.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( slider, slider.getHeightCode(), "Height", "Height Code", useShape );

			appendNumericRangeCode( slider, useShape );
		}
		else if ( element instanceof ProgressBar ) {
			final ProgressBar pb = (ProgressBar) element;

			appendSetterStatement( pb, pb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( pb, pb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( pb, pb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( pb, pb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( pb, pb.getHeightCode(), "Height", "Height Code", useShape );
			appendNumericRangeCode( pb, useShape );
			appendSetterStatement( pb, pb.getValueCode(), "Value", "Value Code", useShape );

			// The percent value is assigned before the progress string code so that the code can
			// use it. When the string is shown but has no code, nothing is written. When it is
			// hidden, null is set explicitly.
			if ( pb.isShowProgressString() ) {
				if ( pb.getProgressStringCode() != null ) {
					buffer.append( generator.progressPercentStart );
					if ( useShape )
						buffer.append( "shape." );
					buffer.append( generator.progressPercentAssign );
					if ( useShape )
						buffer.append( "shape." );
					buffer.append( "getPercent();" );
					appendSetterStatement( pb, pb.getProgressStringCode(), "ProgressString", "Progress String Code", useShape );
					buffer.append( generator.progressStringEnd );
				}
			}
			else
				appendSetterStatement( pb, "null", "ProgressString", null, useShape );

			appendSetterStatement( pb, pb.getDeterminateCode(), "Determinate", "Determinate Code", useShape );
		}
		else if ( element instanceof AbstractChart ) {
			final AbstractChart chart = (AbstractChart) element;

			appendSetterStatement( chart, chart.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( chart, chart.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( chart, chart.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( chart, chart.getHeightCode(), "Height", "Height Code", useShape );
		}
		else if ( element instanceof AbstractAreaMarkup ) {
			final AbstractAreaMarkup area = (AbstractAreaMarkup) element;

			appendSetterStatement( area, area.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( area, area.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( area, area.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( area, area.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Path ) {
			final Path path = (Path) element;

			appendSetterStatement( path, path.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			PathTypeEnum pt = path.getPathType();
			// Only line and dashed line paths get a line width setter.
			switch ( pt ) {
				case line:
				case dashedLine:
					appendSetterStatement( path, path.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
				default:
					break;
			}
		}
		else if ( element instanceof AbstractWall ) {
			final AbstractWall wall = (AbstractWall) element;

			appendSetterStatement( wall, wall.getLineColorCode(), "Color", "Line Color Code", useShape );
			appendSetterStatement( wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
		}
		else if ( element instanceof FlowStatistics ) {
			final FlowStatistics flowRect = (FlowStatistics) element;

			appendSetterStatement( flowRect, flowRect.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof TargetLine ) {
			final TargetLine tl = (TargetLine) element;

			appendSetterStatement( tl, tl.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof AbstractLevelLineElement ) {
			final AbstractLevelLineElement llel = (AbstractLevelLineElement) element;

			appendSetterStatement( llel, llel.getLineColorCode(), "LineColor", "Line Color Code", useShape );
		}
		else if ( element instanceof PointNode ) {
			final PointNode node = (PointNode) element;

			appendSetterStatement( node, node.getColorCode(), "FillColor", "Color Code", useShape );
		}
		else if ( element instanceof Crane ) {
			final Crane crane = (Crane) element;

			appendSetterStatement( crane, crane.getColorCode(), "Color", "\ufffdrane color code", useShape );
			appendSetterStatement( crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", useShape );
		}
		else if ( element instanceof OverheadCrane ) {
			final OverheadCrane crane = (OverheadCrane) element;

			appendSetterStatement( crane, crane.getColorCode(), "Color", "\ufffdrane color code", useShape );
			appendSetterStatement( crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", useShape );
		}
		else if ( element instanceof OverheadCraneBridge ) {
			final OverheadCraneBridge crane = (OverheadCraneBridge) element;

			appendSetterStatement( crane, crane.getColorCode(), "BridgeColor", "\ufffdrane color code", useShape );
		}
		else if ( element instanceof AbstractFluidMarkup ) {
			final AbstractFluidMarkup fluidMarkup = (AbstractFluidMarkup) element;
			appendSetterStatement( fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof Storage ) {
			final Storage block = (Storage) element;
			appendSetterStatement( block, block.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( block, block.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
		}
		else if ( element instanceof AbstractGISMarkup ) {
			// These interface checks are independent, so one GIS element can receive several
			// setters.
			if ( element instanceof ILineColorable ) {
				appendSetterStatement( element, ( (ILineColorable) element ).getLineColorCode(), "LineColor", "Line Color Code", useShape );
			}
			if ( element instanceof IFillable ) {
				appendSetterStatement( element, ( (IFillable) element ).getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			}
			if ( element instanceof GISPoint ) {
				appendSetterStatement( element, ( ( (GISPoint) element ).getRadiusCode() ), "Radius", "Radius Code", useShape );
			}
			final AbstractGISMarkup gisMarkup = (AbstractGISMarkup) element;

			appendSetterStatement( gisMarkup, gisMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( gisMarkup, gisMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof IMaterialElement ) {
			if ( element instanceof ILineColorable ) {
				appendSetterStatement( element, ( (ILineColorable) element ).getLineColorCode(), "LineColor", "Line Color Code", useShape );
			}
			if ( element instanceof IFillable ) {
				appendSetterStatement( element, ( (IFillable) element ).getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			}
		}

		// This closes the block opened at the top under the same condition.
		if ( ( element instanceof IVisibleCode ) && ( ( (IVisibleCode)element ).getVisibleCode() != null ) ) {
			buffer.append( generator.visibleBlockEnd );
		}
	}

	/**
	 * Appends code that assigns a method / action parameter value.
	 * <p>
	 * A return statement is generated if varName is null and the parameter is a method but not an action.
	 *
	 * @param element  the element used for the source marker
	 * @param tooltip  property name used for the source marker (as long as element and tooltip are not null)
	 * @param aoc      ActiveObjectClass that contains code with the parameter
	 * @param p        parameter for which evaluation should be added to the buffer
	 * @param defaultV value of the parameter
	 * @param varName  name of the variable that holds the value
	 * @param indent   number of indents to be added in the code line
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterDeclaration( T element, String tooltip,
																																			 ActiveObjectClass aoc, Parameter p,
              																																 ICodeValue defaultV, String varName,
              																																 int indent, IGenericParamHolder<T> paramHolder ) {
		// A return statement is required only when no target variable is given and the parameter
		// is a method but not an action.
		boolean isMethod = ModelUtilities.isMethod( p );
		boolean isAction = ModelUtilities.isAction( p );
		appendParameterAssignment( element, tooltip, aoc, p, defaultV, varName, indent, varName == null && isMethod && !isAction, paramHolder );
	}

	/**
	 * Appends code that assigns a method / action parameter value.
	 *
	 * @param element  the element used for the source marker
	 * @param tooltip  property name used for the source marker (as long as element and tooltip are not null)
	 * @param aoc      ActiveObjectClass that contains code with the parameter
	 * @param p        parameter for which evaluation should be added to the buffer
	 * @param defaultV value of the parameter
	 * @param varName  name of the variable that holds the value; if null, "_value" is declared unless the parameter is an action
	 * @param indent   number of indents to be added in the code line
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment( T element, String tooltip, ActiveObjectClass aoc,
																																																 Parameter p, ICodeValue defaultV, String varName, int indent,
																																																 boolean returnRequired, IGenericParamHolder<T> paramHolder ) {
		boolean isMethod = ModelUtilities.isMethod( p );
		boolean isAction = ModelUtilities.isAction( p );
		boolean scoped = true;
		if ( returnRequired ) {
			// A dynamic parameter whose code already returns a value gets no "_value" and no
			// return. It is emitted like an action, as bare code without a trailing semicolon,
			// because scoped is cleared.
			returnRequired = !GraphicalCodegenUtils.isDynamicParamWithReturn( p, defaultV );
			if ( !returnRequired ) {
				isAction = true;
				scoped = false;
			}
		}
		// Actions are never wrapped as arrays. Otherwise the value is wrapped in a HyperArray when
		// the code is an arrayed expression for this parameter.
		boolean fullArray = !isAction && ModelUtilities.isArrayedExpression( p, defaultV == null ? null : defaultV.getCode() );
		String tmpType = ModelUtilities.getGeneratedType( p );
		if ( ( tmpType == null ) || ( tmpType.trim().length() == 0 ) ) {
			// An empty generated type becomes "Object" only in generation mode 1.
			if ( p.getGenerationMode() == 1 )
				tmpType = "Object";
		}
		// Generic type variables are substituted only where the type is written out: the "_value"
		// declaration, or an array initializer that is not a full HyperArray.
		if ( ( ( ( varName == null ) && !isAction ) || ( ( !fullArray ) && tmpType.contains( "[]" ) ) ) && ( paramHolder != null ) )
			tmpType = paramHolder.substituteGenericForType( tmpType, element );
		// Without a target variable a local "_value" is declared, except for actions, which assign
		// nothing.
		if ( ( varName == null ) && !isAction ) {
			varName = "_value";
			buffer.append( generator.valueDeclarationPrefix );
			buffer.append( StringUtilities.getIndent( indent ) );
			buffer.append( tmpType );
			buffer.append( " " );
			buffer.append( varName );
			buffer.append( ";" );
		}
		buffer.append( generator.assignmentPrefix );
		buffer.append( StringUtilities.getIndent( indent ) );
		if ( !isAction ) {
			buffer.append( varName );
			buffer.append( " = " );
		}
		if ( fullArray ) {
			buffer.append( "new HyperArray( new double[] " );
		}
		else if ( tmpType.contains( "[]" ) ) {
			buffer.append( CommonCodegenUtils.processArrayInitializer( defaultV, tmpType ) );
		}
		if ( element != null && tooltip != null ) {
			segmentWriter.beginMarker( element, tooltip );
			buffer.append( generator.assignmentCodePrefix );
		}
		ICodeValue cv = GraphicalCodegenUtils.resolveDefaultParamValue( aoc, p, defaultV );
		// A null resolved value appends the text "null", because StringBuffer appends a null
		// String that way.
		buffer.append( cv == null ? null : cv.getCode() );
		if ( element != null && tooltip != null ) {
			buffer.append( " " );
			segmentWriter.endMarker();
		}
		buffer.append( generator.assignmentCodeSuffix );
		if ( fullArray ) {
			buffer.append( ", " );
			// The HyperArray constructor gets the dimension names after the data, closing the call
			// opened by "new HyperArray( new double[] ".
			buffer.append( GraphicalCodegenUtils.joinReferenceNames( p.getDimensionReferences() ) );
			buffer.append( " )" );
		}
		if ( scoped )
			buffer.append( ";" );
		boolean parameterInUnits = false;
		IUnitEnum paramUnit = null;
		IUnitEnum valueUnit = null;
		// Units are converted only when the parameter has a unit type and the value carries a unit
		// that differs from the parameter's. The conversion rewrites the variable in place.
		if ( !isAction && ( p.getUnitType() != UnitType.NONE ) && ( defaultV instanceof ICodeUnitValue ) ) {
			paramUnit = ModelUtilities.getParameterUnitOfValue( aoc, p );
			valueUnit = ( (ICodeUnitValue)defaultV ).getUnit();
			parameterInUnits = valueUnit != paramUnit;
		}
		if ( parameterInUnits ) {
			buffer.append( generator.unitConversionPrefix );
			buffer.append( StringUtilities.getIndent( indent ) );
			buffer.append( varName );
			buffer.append( " = " );
			buffer.append( valueUnit.getEngineConstant() );
			buffer.append( ".convertTo( " );
			buffer.append( varName );
			buffer.append( ", " );
			buffer.append( paramUnit.getEngineConstant() );
			buffer.append( " );" );
		}
		// The return comes after the unit conversion, so the returned value is in the parameter's
		// unit.
		if ( returnRequired ) {
			buffer.append( generator.returnStatementPrefix );
			buffer.append( StringUtilities.getIndent( indent ) );
			buffer.append( "return " );
			buffer.append( varName );
			buffer.append( ";" );
		}
	}

	/**
	 * Appends code that assigns temp variable with conversion of graphical property units to required model units.
	 *
	 * @param element      typed element, that provides a property
	 * @param tooltip      the property name for tooltip
	 * @param getter       getter for a unit value
	 * @param required     unit requested
	 * @param indentLevels number of indents to be added in the code line
	 */
	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitConvertedTemp( T element, String tooltip,
					Function<T, ICodeUnitValue<?, U>> getter, U required, int indentLevels ) {
		// generate temp variable
		String varName  = "_" + GraphicalCodegenUtils.sanitizeIdentifier( tooltip ) + "_xjal";
		// The variable name comes from the sanitized tooltip with a "_" prefix and an "_xjal"
		// suffix. Two calls with the same tooltip in one scope would declare the same name.
		ICodeUnitValue<?, U> value = getter.apply( element );
		buffer.append( generator.unitTempDeclarationPrefix );
		buffer.append( StringUtilities.getIndent( indentLevels )  );
		buffer.append( "double ");
		buffer.append( varName );
		buffer.append( " = " );
		segmentWriter.beginMarker( element, tooltip );
		buffer.append( generator.unitTempCodePrefix );
		buffer.append( value.getCode() );
		buffer.append( " " );
		segmentWriter.endMarker();
		buffer.append( generator.unitTempCodeSuffix );
		buffer.append( StringUtilities.getIndent( indentLevels ) );
		buffer.append( ";" );
		// The temp is converted in place only when the value's unit differs from the required one.
		// The returned name is the same either way.
		if ( required != value.getUnit() ) {
			buffer.append( generator.unitTempConversionPrefix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( varName );
			buffer.append( " = " );
			buffer.append( value.getUnit().getEngineConstant() );
			buffer.append( ".convertTo( " );
			buffer.append( varName );
			buffer.append( ", " );
			buffer.append( required.getEngineConstant() );
			buffer.append( " );" );
		}
		return varName;
	}

	/**
	 * Appends code that declares a local variable holding a lambda which delivers the property value,
	 * or null if no value is present.
	 *
	 * @param element      typed element, that provides a property
	 * @param propField    the property name
	 * @param propType     type of the local variable
	 * @param lambdaArgs   argument list for lambda
	 * @param lambdaUnits  if true and the value has no units, the lambda body is a plain expression without a block
	 * @param indentLevels number of indents to be added in the code line
	 */
	public String appendPropertyTemp(
			AbstractModelElement element, String propType, String lambdaArgs, boolean lambdaUnits,
			String propField, int indentLevels ) {
		AbstractModelElementPropertySource ps = element.getPropertySource();
		String varName  = "_" + GraphicalCodegenUtils.sanitizeIdentifier( propField ) + "_xjal";
		Object propVal = ps.getPropertyValue( propField );

		buffer.append( generator.propertyTempDeclarationPrefix );
		buffer.append( StringUtilities.getIndent( indentLevels )  );
		buffer.append( propType );
		buffer.append( " " );
		buffer.append( varName );
		buffer.append( " = " );
		// A missing or empty value gives the literal null, so the generated variable holds no
		// lambda.
		if ( ( propVal == null ) || ( ( propVal instanceof ICodeValue ) && ModelUtilities.isEmpty( (ICodeValue)propVal ) ) ) {
			buffer.append( "null;" );
		}
		else {
			String propCode = null;
			if ( propVal instanceof ICodeValue )
				propCode = ( (ICodeValue)propVal ).getCode();
			else
				propCode = (String)propVal;
			buffer.append( lambdaArgs );
			buffer.append( " -> " );
			// A plain expression lambda is used only when lambdaUnits is set and the value has no
			// unit. A value with units needs statements, so it always gets a block.
			boolean blockNeeded = !lambdaUnits || ( propVal instanceof ICodeUnitValue );
			if ( blockNeeded )
				buffer.append( "{" );
			if ( propVal instanceof ICodeUnitValue ){
				// The unit body is nested two levels deeper than the declaration.
				indentLevels += 2;
				buffer.append( generator.propertyTempValuePrefix );
				buffer.append( StringUtilities.getIndent( indentLevels )  );
				buffer.append( "double _value = " );
			}
			segmentWriter.beginMarker( element, propField );
			buffer.append( generator.propertyTempCodePrefix );
			buffer.append( propCode );
			buffer.append( " " );
			segmentWriter.endMarker();
			buffer.append( generator.propertyTempCodeSuffix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( ";" );
			if ( propVal instanceof ICodeUnitValue ) {
				IUnitEnum unit = ( (ICodeUnitValue<?, ?>)propVal ).getUnit();
				IUnitEnum iue = GraphicalCodegenUtils.getStandardUnit( unit );
				// Values are converted to the standard unit of their kind before being returned,
				// only when they are not already in it.
				if ( unit != iue ) {
					buffer.append( generator.propertyTempConversionPrefix );
					buffer.append( StringUtilities.getIndent( indentLevels ) );
					buffer.append( "_value = " );
					buffer.append( unit.getEngineConstant() );
					buffer.append( ".convertTo( _value, " );
					buffer.append( iue.getEngineConstant() );
					buffer.append( " );" );
				}
				buffer.append( generator.propertyTempReturnPrefix );
				buffer.append( StringUtilities.getIndent( indentLevels ) );
				buffer.append( "return _value;" );
			}
			// With a block, the ";" after the code ends a statement inside it and "};" closes both
			// the lambda and the declaration. Without a block, that ";" ends the declaration.
			if ( blockNeeded )
				buffer.append( "};" );
		}
		return varName;
	}

	public void appendParameterType( Parameter param, boolean withTooltip ) {
		String tmpType = ModelUtilities.getGeneratedType( param );
		// An empty type becomes "Object" unless the generation mode is 0.
		if ( ( ( tmpType != null ) && ( tmpType.trim().length() > 0 ) ) || ( param.getGenerationMode() == 0 ) ) {
			// Action parameters are written without a source marker.
			if ( withTooltip && param.getModificator() == ModificatorEnum.ACTION ) {
				withTooltip = false;
			}
			if ( withTooltip ) {
				segmentWriter.beginMarker( param, "Type" );
				buffer.append( generator.parameterTypePrefix );
			}
			buffer.append( tmpType );
			if ( withTooltip ) {
				buffer.append( " " );
				segmentWriter.endMarker();
			}
		}
		else {
			buffer.append( "Object" );
		}
	}

	/**
	 * Appends code that stores the control value into the linked variable or parameter (converting
	 * the value if needed), followed by the control action code if there is any.
	 *
	 * @param control     the control
	 */
	public void appendControlLinkCode( Control control, String methodParamType ) {
		String varType = ( control instanceof IVariableLinkable ) ? GraphicalCodegenUtils.getLinkedVariableType( (IVariableLinkable)control ) : null;
		// The link code needs both a linked variable type and a method parameter type. The action
		// code below is added even without a link.
		if ( ( varType != null ) && ( methodParamType != null ) ) {
			VariableReference varRef = ( (IVariableLinkable)control ).getLink();
			Variable var = varRef.getVariable();
			String refCode = varRef.getCompoundName();
			// A parameter whose generated type contains '[' after the first character is
			// array-typed. For example, "double[]" has '[' at 6. Such a parameter is assigned
			// directly instead of through its set_ method.
			boolean rectParam = ( var instanceof Parameter ) && ModelUtilities.getGeneratedType( (Parameter)var ).indexOf( '[' ) > 0;
			String index = GraphicalCodegenUtils.getHyperArrayIndex( var, refCode );
			if ( index != null ) {
				buffer.append( generator.hyperArraySetPrefix );
				// A hyper-array reference is written as name.set( value, index ), where name is
				// the reference up to its first '['.
				buffer.append( refCode.substring( 0, refCode.indexOf( '[' ) ) );
				buffer.append( ".set( " );
			}
			else if ( ( var instanceof Parameter ) && !rectParam ) {
				buffer.append( generator.parameterSetterPrefix );
				// The setter is called on the same owner as the reference. For "agent.speed" with
				// variable "speed", the prefix is "agent.", giving "agent.set_speed( ". Math.max
				// keeps the end index from going negative.
				buffer.append( refCode.substring( 0, Math.max( 0, refCode.length() - var.getName().length() ) ) );
				buffer.append( "set_" );
				buffer.append( var.getName() );
				buffer.append( "( " );
			}
			else {
				buffer.append( generator.variableAssignmentPrefix );
				buffer.append( refCode );
				buffer.append( " = " );
			}

			// A String method argument is parsed to the variable's numeric type. A String variable
			// receives String.valueOf of the argument. A double argument for an int variable is
			// cast, so 2.7 becomes 2.
			if ( "String".equals( methodParamType ) ) { // from method parameter to variable
				if ( "double".equals( varType ) )
					buffer.append( "Double.parseDouble(value)" );
				else if ( "int".equals( varType ) )
					buffer.append( "Integer.parseInt(value)" );
				else
					buffer.append( "value" );
			} else if ( "String".equals( varType ) ) { // from variable to method parameter
				buffer.append( "String.valueOf(value)" );
			} else if ( "int".equals( varType ) && "double".equals( methodParamType ) ) {
				buffer.append( "(int) value" );
			}
			else
				buffer.append( "value" );

			if ( index != null ) {
				buffer.append( ", " );
				buffer.append( index );
				buffer.append( " );" );
			}
			else if ( ( var instanceof Parameter ) && !rectParam )
				buffer.append( " );" );
			else
				buffer.append( ";" );
			// A direct assignment does not run the array parameter's on-change code, so a note is
			// appended as a comment in the generated code.
			if ( rectParam && ( (Parameter)var ).getOnChangeCode() != null ) {
				buffer.append( " /* " );
				buffer.append( String.format( GeneratedMessages.arrayParameterOnChangeNote, (var.getParent() != null) ? var.getParent().getName() : "?", var.getName(), control.getName() ) );
				buffer.append( " */" );
			}
		}
		// Action code runs in its own block with "self" bound to this control. For a replicated
		// control this is the element at "index".
		if ( control.getActionCode() != null ) {
			buffer.append( " {" );
			buffer.append( generator.controlActionStart );
			buffer.append( GraphicalCodegenUtils.getEngineShapeClassName2( control ) );
			buffer.append( " self = this." );
			buffer.append( control.getName() );
			if ( ModelUtilities.isReplicated( control ) )
				buffer.append( ".get( index )" );
			buffer.append( ";" );
			segmentWriter.beginMarker( control, "Control Action Code" );
			buffer.append( generator.controlActionCodePrefix );
			buffer.append( control.getActionCode() );
			buffer.append( " " );
			segmentWriter.endMarker();
			buffer.append( generator.controlActionEnd );
		}
	}

	public void appendColorConstantCode( AbstractGraphicalElement element, String instErrMsgPropName,
				Integer defaultColor, final String elementSubName ) {
		// A constant field is declared only for colors that have no engine constant. The field is
		// named element name, underscore, sub-name.
		if ( ( defaultColor != null ) &&
				( ColorTools.convertColorToEngine6Constant( element.getClass(), instErrMsgPropName, defaultColor ) == null ) ) {
			buffer.append( generator.colorConstantStart );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.colorConstantDeclaration );
			buffer.append( element.getName() );
			buffer.append( "_" );
			buffer.append( elementSubName );
			buffer.append( " = " );
			buffer.append( GraphicalCodegenUtils.colorLiteral( element.getClass(), instErrMsgPropName, defaultColor ) );
			buffer.append( ";" );
		}
	}

	public void appendColorConstantDefault( AbstractGraphicalElement element, String instErrMsgPropName,
				Integer defaultColor ) {
		// The sub-name is derived from the property name by spacesToUnderscores.
		appendColorConstantCode( element, instErrMsgPropName, defaultColor,
			GraphicalCodegenUtils.spacesToUnderscores( instErrMsgPropName ) );
	}

	public void appendMessageReceiverMethod( String methodName, boolean publicVis, AgentLink link ) {
		if ( publicVis )
			buffer.append( generator.publicReceiverPrefix );
		buffer.append( generator.receiverMethodStart );
		buffer.append( "@MireMexInternalCodegenAPI" );
		buffer.append( generator.receiverMethodDeclaration );
		buffer.append( methodName );
		buffer.append( "( Object _msg_xjal, Agent _sender_xjal ) {" );
		if ( publicVis )
			buffer.append( generator.publicReceiverBodyPrefix );
		if ( link.getOnReceive() != null ) {
			ActiveObjectClass ao = link.getAgentType();
			String aoClassName = ao != null ? ao.getName() : "Agent";
			String msgTypeClassName = ModelUtilities.getMessageTypeClassName( link.getMessageType() );
			buffer.append( generator.messageDeclarationPrefix );
			// The message is declared with its type when the type name is not blank or the
			// generation mode is 0. The cast is added only for a non-blank name.
			if ( ( ( msgTypeClassName != null ) && ( msgTypeClassName.trim().length() > 0 ) ) || ( link.getGenerationMode() == 0 ) ) {
				segmentWriter.beginMarker( link, "Message Type" );
				buffer.append( generator.messageTypePrefix );
				buffer.append( msgTypeClassName );
				buffer.append( " " );
				segmentWriter.endMarker();
			}
			else {
				buffer.append( "Object" );
			}
			buffer.append( " msg = " );
			if ( ( msgTypeClassName != null ) && ( msgTypeClassName.trim().length() > 0 ) ) {
				buffer.append( "(" );
				buffer.append( msgTypeClassName );
				buffer.append( ") " );
			}
			buffer.append( "_msg_xjal;" );
			buffer.append( generator.senderDeclarationPrefix );
			buffer.append( aoClassName );
			buffer.append( " sender = " );
			// Without an agent type the sender stays typed as Agent, with no cast.
			if ( ao != null ) {
				buffer.append( "(" );
				buffer.append( aoClassName );
				buffer.append( ") " );
			}
			buffer.append( generator.senderCastSuffix );
			segmentWriter.beginMarker( link, "On Receive Code" );
			buffer.append( generator.onReceiveCodePrefix );
			buffer.append( link.getOnReceive() );
			buffer.append( " " );
			segmentWriter.endMarker();
		}
		// The statechart entries are fired whether or not there is receive code. Unresolved or
		// excluded entries are skipped, and each fired entry gets the raw message.
		for ( ItemReference ref : link.getStatechartRefs() ) {
			if ( !ref.isResolved() )
				continue;
			EntryPoint entry = (EntryPoint)ref.getElement();
			if ( entry.isExcludeFromBuild() )
				continue;
			segmentWriter.startStatement();
			buffer.append( generator.fireEventPrefix );
			buffer.append( entry.getName() );
			buffer.append( ".fireEvent( _msg_xjal );" );
		}
		buffer.append( generator.receiverMethodEnd );
	}

	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCall( T model ) {
		// Nothing is written when there is no custom modifier code.
		if ( model.getCustomModifierCode() != null ) {
			segmentWriter.beginMarker( model, "Custom Modifier Code" );
			buffer.append( generator.customModifierCodePrefix );
			buffer.append( model.getCustomModifierCode() );
			buffer.append( " " );
			segmentWriter.endMarker();
		}
	}

	public void appendUnitValueArgument( AbstractModelElement element, String propertyName, boolean needSpace,
			Object propertyVal, String varName, int indentLevels ) {
		// needSpace selects the provided value and turns the source marker off. Otherwise the
		// property is read and marked.
		appendUnitValueExpression( element, propertyName, !needSpace, needSpace, propertyVal, varName, indentLevels );
	}

	/**
	 * Appends code that converts an ICodeUnitValue property value in time or rate units to model time or model rate.
	 * If resultExpr is given, the value is assigned to it and then converted in a separate statement,
	 * otherwise the value expression is wrapped into the conversion call.
	 */
	public void appendUnitValueExpression( AbstractModelElement element, String propertyName, boolean providedWithValue,
			boolean needSpace, Object providedValue, String resultExpr, int indentLevels ) {
		Object propertyVal = needSpace ? providedValue : element.getPropertyValue( propertyName );
		String lbeforeCall = "";
		String lafterCall = "";
		// Only time and rate units are accepted. Any other unit, or a value without units, throws
		// a RuntimeException.
		if ( propertyVal instanceof ICodeUnitValue ) {
			ICodeUnitValue high = (ICodeUnitValue)propertyVal;
			String code = high.getCode();
			IUnitEnum units = high.getUnit();
			if ( units instanceof TimeUnits ) {
				lbeforeCall = "toModelTime( ";
				lafterCall = ", " + units.getEngineConstant() + " )";
			}
			else if ( units instanceof RateUnits ) {
				lbeforeCall = "toModelRate( ";
				lafterCall = ", " + units.getEngineConstant() + " )";
			}
			else
				throw new RuntimeException(
					String.format( "Property %s has unsupported units: %s (element %s)", propertyName, units, element ) );

			// With a result expression the raw value is assigned first and then converted in
			// place, as in "x = code; x = toModelTime( x, UNIT );". Without one, the code is
			// wrapped as "toModelTime( code, UNIT )".
			if ( resultExpr != null ) {
				buffer.append( generator.unitValueAssignmentPrefix );
				buffer.append( StringUtilities.getIndent( indentLevels ) );
				buffer.append( resultExpr );
				buffer.append( " = " );
			}
			else 
				buffer.append( lbeforeCall );

			if ( providedWithValue ) {
				segmentWriter.beginMarker( element, propertyName );
				buffer.append( generator.unitValueCodePrefix );
			}

			buffer.append( code );
			if ( providedWithValue ) {
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.unitValueCodeSuffix );
			}

			if ( resultExpr != null ) {
				buffer.append( ";" );
				if ( ( lbeforeCall.length() != 0 ) || ( lafterCall.length() != 0 ) ) {
					buffer.append( generator.unitValueConversionPrefix );
					buffer.append( StringUtilities.getIndent( indentLevels ) );
					buffer.append( resultExpr );
					buffer.append( " = " );
					buffer.append( lbeforeCall );
					buffer.append( resultExpr );
					buffer.append( lafterCall );
					buffer.append( ";" );
				}
			}
			else 
				buffer.append( lafterCall );
		}
		else
			throw new RuntimeException( String.format( "Property %s should have units (element %s): %s",
					propertyName, element, propertyVal ) );
	}

	/**
	 * Appends code of a property (or of the provided value) without conversion. If varName is given,
	 * the code is assigned to it, otherwise only the expression is appended.
	 */
	public void appendCodeValueExpression( AbstractModelElement element, String propertyName, boolean providedValue,
			Object providedVal, String varName, int indentLevels ) {
		boolean useProperty = !providedValue;
		Object ps = useProperty ? element.getPropertyValue( propertyName ) : providedVal;
		// Code values contribute their code, and Strings are used as is. Anything else, including
		// null, throws.
		if ( ps instanceof ICodeValue ) {
			ps = ( (ICodeValue)ps ).getCode();
		}
		else if ( !( ps instanceof String ) )
			throw new RuntimeException(
				String.format( "Property %s should have code (element %s): %s", propertyName, element, ps ) );

		if ( varName != null ) {
			buffer.append( generator.codeValueAssignmentPrefix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( varName );
			buffer.append( " = " );
		}

		// Only code read from the property gets a source marker. Provided values are appended
		// unmarked.
		if ( useProperty ) {
			segmentWriter.beginMarker( element, propertyName );
			buffer.append( generator.codeValueCodePrefix );
		}
		buffer.append( ps );
		if ( useProperty ) {
			buffer.append( " " );
			segmentWriter.endMarker();
			buffer.append( generator.codeValueCodeSuffix );
		}
		if ( varName != null)
			buffer.append( ";" );
	}

	<T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylineSegmentCode( T model, boolean withZ, boolean needComma,
																																															 boolean needTralingComma ) {
		double oX = model.getX();
		double oY = model.getY();
		double oZ = withZ ? model.getZ() : 0.0;
		PointList points = model.getPointList();
		List segments = model.getSegments();
		// The point list holds three entries per node, and segment i runs from entry 3i to entry
		// 3i+3. With 9 entries n is 9 / 3 - 1 = 2. A 10th entry is ignored by the integer
		// division. For the last segment the highest index read is 3n + 1, which stays inside the
		// list.
		int n = (points.size() / 3) - 1;
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		PrecisionPoint p3 = new PrecisionPoint();
		PrecisionPoint p4 = new PrecisionPoint();
		for ( int i = 0; i < n; i++ ) {
			points.getPoint( p1, i * 3 );
			// Entry 3i+2 is read as the outgoing handle of the start node and entry 3i+4 as the
			// handle of the end node. Only curved segments use these two.
			points.getPoint( p2, i * 3 + 2 );
			points.getPoint( p3, i * 3 + 3 );
			points.getPoint( p4, i * 3 + 4 );
			// At most one leading comma is written, before the first segment. needComma is cleared
			// so later segments rely on their own trailing ",".
			if ( needComma ) {
				buffer.append( ", " );
				needComma = false;
			}
			// Segments past the end of the segment list are written as straight lines, so a point
			// list longer than the segment list still produces output.
			if ( ( i >= segments.size() ) || ( segments.get( i ) instanceof LineSegment ) ) {
				buffer.append( generator.lineSegmentPrefix );
				buffer.append( oX + p1.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p1.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				buffer.append( oX + p3.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p3.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( "),"  );
			}
			else {
				// Handle lengths are measured relative to their own node. The last argument is
				// their ratio, or 0 when the end handle has zero length, which avoids dividing by
				// zero. For example, lengths 10 and 5 give 2.0.
				double lsrL = Utilities.getLength( p2.preciseX() - p1.preciseX(), p2.preciseY() - p1.preciseY() );
				double lslR = Utilities.getLength( p4.preciseX() - p3.preciseX(), p4.preciseY() - p3.preciseY() );
				buffer.append( generator.curveSegmentPrefix );
				buffer.append( oX + p1.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p1.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				buffer.append( oX + p3.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p3.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				// The handle direction is rotated by a quarter turn. A handle pointing along +x
				// has atan2 equal to 0, so it is written as PI/2.
				buffer.append( Math.PI / 2.0 + Math.atan2( p2.preciseY() - p1.preciseY(), p2.preciseX() - p1.preciseX() ) );
				buffer.append( ", " );
				buffer.append( Math.PI / 2.0 + Math.atan2( p4.preciseY() - p3.preciseY(), p4.preciseX() - p3.preciseX() ) );
				buffer.append( ", " );
				buffer.append( lslR != 0 ? lsrL / lslR : 0 );
				if ( ( i < segments.size() ) &&
								( ( segments.get( i ) instanceof CurvedSegment ) || ( segments.get( i ) instanceof ControlPoint ) ) ) {
					PathSegment ps = (PathSegment) segments.get( i );
					ControlPoint cp = ps instanceof CurvedSegment ? ( (CurvedSegment)ps ).getFirstControlPoint() : (ControlPoint)ps;
					buffer.append( generator.firstControlPointPrefix );
					// Control point x and y are shifted by the model origin, but z is written as
					// stored, without the oZ offset.
					buffer.append( oX + cp.x );
					buffer.append( ", " );
					buffer.append( oY + cp.y );
					buffer.append( ", " );
					buffer.append( cp.z );
					buffer.append( ", " );
					// Stored angles are in degrees and are negated before conversion. For example,
					// 90 is written as -PI/2.
					buffer.append( Math.toRadians( -cp.horizontalAngle ) );
					buffer.append( ", " );
					buffer.append( Math.toRadians( -cp.verticalAngle ) );
					buffer.append( "," );
					if ( ps instanceof CurvedSegment ) {
						cp = ( (CurvedSegment)ps ).getSecondControlPoint();
						buffer.append( generator.secondControlPointPrefix );
						buffer.append( oX + cp.x );
						buffer.append( ", " );
						buffer.append( oY + cp.y );
						buffer.append( ", " );
						buffer.append( cp.z );
						buffer.append( ", " );
						buffer.append( Math.toRadians( -cp.horizontalAngle ) );
						buffer.append( ", " );
						buffer.append( Math.toRadians( -cp.verticalAngle ) );
					}
					else {
						// A single ControlPoint segment writes the same point again as the second
						// control point, with z and both angles set to 0.
						buffer.append( generator.flatControlPointPrefix );
						buffer.append( oX + cp.x );
						buffer.append( ", " );
						buffer.append( oY + cp.y );
						buffer.append( ", 0, 0, 0" );
					}
				}
				buffer.append( " ),"  );
			}
		}
		// Every segment ends with "),", so cutting at the last comma drops the separator after the
		// final segment. This is skipped when no segment was written, so earlier buffer content is
		// never cut.
		if ( !needTralingComma && ( n > 0 ) ) {
			// remove the last comma and all after it
			buffer.setLength( buffer.lastIndexOf( "," ) );
		}
	}

}
