/*
 * Holds the parameters of a sheet element and shows it over a page. showSheet records the page in
 * v_Page and makes each non-null shape in p_Shapes visible. Other parameters cover the sheet's
 * colour, whether it hides on click, and the icon and position used for hiding. Parameters start
 * from their default methods and are then read and written by name, and any name not declared here
 * goes to NoLib_UIElement.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeImage;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sheet sliding over a page, holding the given shapes.
 */
public class Sheet extends NoLib_UIElement
{
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Sheet self = this;
		return null;
	}

	/**
	 * Empty by default, in which case showSheet shows nothing; the array must not be null when
	 * showSheet runs.
	 */
	public Shape[] p_Shapes;

	@MireMexInternalCodegenAPI
	public Shape[] _p_Shapes_DefaultValue_xjal()
	{
		Sheet self = this;
		return new Shape[0];
	}

	/**
	 * True by default, while p_CustomColor is null by default.
	 */
	public boolean p_IsColorDefault;

	@MireMexInternalCodegenAPI
	public boolean _p_IsColorDefault_DefaultValue_xjal()
	{
		Sheet self = this;
		return true;
	}

	public Color p_CustomColor;

	@MireMexInternalCodegenAPI
	public Color _p_CustomColor_DefaultValue_xjal()
	{
		Sheet self = this;
		return null;
	}

	public boolean p_HideOnClick;

	@MireMexInternalCodegenAPI
	public boolean _p_HideOnClick_DefaultValue_xjal()
	{
		Sheet self = this;
		return true;
	}

	/**
	 * Int position of the hide icon, defaulting to 0.
	 */
	public int p_PositionHideIcon;

	@MireMexInternalCodegenAPI
	public int _p_PositionHideIcon_DefaultValue_xjal()
	{
		Sheet self = this;
		return 0;
	}

	public ShapeImage p_IconForHide;

	@MireMexInternalCodegenAPI
	public ShapeImage _p_IconForHide_DefaultValue_xjal()
	{
		Sheet self = this;
		return null;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Shapes = _p_Shapes_DefaultValue_xjal();
		p_IsColorDefault = _p_IsColorDefault_DefaultValue_xjal();
		p_CustomColor = _p_CustomColor_DefaultValue_xjal();
		p_HideOnClick = _p_HideOnClick_DefaultValue_xjal();
		p_PositionHideIcon = _p_PositionHideIcon_DefaultValue_xjal();
		p_IconForHide = _p_IconForHide_DefaultValue_xjal();
	}

	/**
	 * Stores the named value and returns true, calling onChange only when asked to; a value of the
	 * wrong type throws ClassCastException.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Shapes": p_Shapes = (Shape[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Boolean values are unboxed here and for p_HideOnClick, so passing null throws
			// NullPointerException.
			case "p_IsColorDefault": p_IsColorDefault = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_CustomColor": p_CustomColor = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_HideOnClick": p_HideOnClick = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Any Number is accepted and truncated, so a Double 1.9 stores 1.
			case "p_PositionHideIcon": p_PositionHideIcon = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_IconForHide": p_IconForHide = (ShapeImage) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	/**
	 * Primitives are boxed before the unchecked cast to T, so asking for the wrong type fails
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_Shapes": return (T) (Object) p_Shapes;
			case "p_IsColorDefault": return (T) (Object) p_IsColorDefault;
			case "p_CustomColor": return (T) (Object) p_CustomColor;
			case "p_HideOnClick": return (T) (Object) p_HideOnClick;
			case "p_PositionHideIcon": return (T) (Object) p_PositionHideIcon;
			case "p_IconForHide": return (T) (Object) p_IconForHide;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built once, with the base class's names first and then this sheet's seven; each later
		// call returns this same array.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Shapes" );
			list.add( "p_IsColorDefault" );
			list.add( "p_CustomColor" );
			list.add( "p_HideOnClick" );
			list.add( "p_PositionHideIcon" );
			list.add( "p_IconForHide" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** The page the sheet is shown over, or null while it is hidden. */
	public Page v_Page;

	/** Shows the sheet, with its shapes, over the page. */
	public void showSheet( Page page )
	{
		// The page is recorded before any shape is shown, and a second call replaces it.
		v_Page = page;
		for ( Shape shape : p_Shapes )
		{
			// Null entries are skipped instead of throwing, and shapes that are already visible
			// stay visible.
			if ( shape != null ) shape.setVisible( true );
		}
	}

	public Sheet( Engine engine, Agent owner, AgentList<? extends Sheet> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Sheet()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Sheet> getPopulation()
	{
		return (AgentList<? extends Sheet>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
