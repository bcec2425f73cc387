/*
 * Holds the settings of a dialog element as public fields and lets the engine reach them by name.
 * setParametersToDefaultValues fills each field from its own default method after the superclass
 * has set its own. setParameter and getParameter map a name to a field and pass any other name up
 * to the superclass. getParameterNames lists the superclass names followed by these ten.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog over the page: title, subtitle, shapes, image and warning, in the default or a custom size.
 */
public class Dialog extends NoLib_UIElement
{
	public Settings p_Settings;

	/**
	 * There is no default settings object: p_Settings stays null until a value is set by name or
	 * directly.
	 */
	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Dialog self = this;
		return null;
	}

	public String p_Title;

	@MireMexInternalCodegenAPI
	public String _p_Title_DefaultValue_xjal()
	{
		Dialog self = this;
		return "Title";
	}

	public String p_Subtitle;

	@MireMexInternalCodegenAPI
	public String _p_Subtitle_DefaultValue_xjal()
	{
		Dialog self = this;
		return "";
	}

	public Shape[] p_Shapes;

	@MireMexInternalCodegenAPI
	public Shape[] _p_Shapes_DefaultValue_xjal()
	{
		// An empty array rather than null, so code reading p_Shapes can iterate it with no null
		// check.
		Dialog self = this;
		return new Shape[0];
	}

	public ShapeImage p_Image;

	@MireMexInternalCodegenAPI
	public ShapeImage _p_Image_DefaultValue_xjal()
	{
		Dialog self = this;
		return null;
	}

	public boolean p_AutoWrapText;

	@MireMexInternalCodegenAPI
	public boolean _p_AutoWrapText_DefaultValue_xjal()
	{
		Dialog self = this;
		return true;
	}

	public String p_WarningMessage;

	@MireMexInternalCodegenAPI
	public String _p_WarningMessage_DefaultValue_xjal()
	{
		Dialog self = this;
		return "";
	}

	public boolean p_SetCustomSize;

	@MireMexInternalCodegenAPI
	public boolean _p_SetCustomSize_DefaultValue_xjal()
	{
		Dialog self = this;
		return false;
	}

	public double p_CustomWidth;

	@MireMexInternalCodegenAPI
	public double _p_CustomWidth_DefaultValue_xjal()
	{
		Dialog self = this;
		return 560.0;
	}

	public double p_CustomHeight;

	@MireMexInternalCodegenAPI
	public double _p_CustomHeight_DefaultValue_xjal()
	{
		Dialog self = this;
		return 320.0;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// The superclass sets its parameters first; the fields here are then assigned in
		// declaration order, each from its own default method.
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_Title = _p_Title_DefaultValue_xjal();
		p_Subtitle = _p_Subtitle_DefaultValue_xjal();
		p_Shapes = _p_Shapes_DefaultValue_xjal();
		p_Image = _p_Image_DefaultValue_xjal();
		p_AutoWrapText = _p_AutoWrapText_DefaultValue_xjal();
		p_WarningMessage = _p_WarningMessage_DefaultValue_xjal();
		p_SetCustomSize = _p_SetCustomSize_DefaultValue_xjal();
		p_CustomWidth = _p_CustomWidth_DefaultValue_xjal();
		p_CustomHeight = _p_CustomHeight_DefaultValue_xjal();
	}

	/**
	 * Returns true once the name matches a field here; an unknown name goes to the superclass,
	 * whose answer is returned. onChange runs after the assignment, and only when the flag asks
	 * for it.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Title": p_Title = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Subtitle": p_Subtitle = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Shapes": p_Shapes = (Shape[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Image": p_Image = (ShapeImage) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Casting to Boolean and then unboxing means a null value throws NullPointerException
			// and a value of any other type throws ClassCastException.
			case "p_AutoWrapText": p_AutoWrapText = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_WarningMessage": p_WarningMessage = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_SetCustomSize": p_SetCustomSize = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Any Number is accepted, so an Integer 600 sets 600.0.
			case "p_CustomWidth": p_CustomWidth = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_CustomHeight": p_CustomHeight = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	/**
	 * Primitive fields are boxed through Object before the unchecked cast, so the type is checked
	 * only where the caller uses the result; a Double read into an Integer variable fails there.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_Title": return (T) (Object) p_Title;
			case "p_Subtitle": return (T) (Object) p_Subtitle;
			case "p_Shapes": return (T) (Object) p_Shapes;
			case "p_Image": return (T) (Object) p_Image;
			case "p_AutoWrapText": return (T) (Object) p_AutoWrapText;
			case "p_WarningMessage": return (T) (Object) p_WarningMessage;
			case "p_SetCustomSize": return (T) (Object) p_SetCustomSize;
			case "p_CustomWidth": return (T) (Object) p_CustomWidth;
			case "p_CustomHeight": return (T) (Object) p_CustomHeight;
			default: return super.getParameter( _name_xjal );
		}
	}

	/**
	 * Built on the first call and shared by every Dialog, since the field is static.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// The list is built once: the superclass names come first, then these ten in declaration
		// order. Later calls return the same array, so a caller that changes it changes it for
		// all.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_Title" );
			list.add( "p_Subtitle" );
			list.add( "p_Shapes" );
			list.add( "p_Image" );
			list.add( "p_AutoWrapText" );
			list.add( "p_WarningMessage" );
			list.add( "p_SetCustomSize" );
			list.add( "p_CustomWidth" );
			list.add( "p_CustomHeight" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	public Dialog( Engine engine, Agent owner, AgentList<? extends Dialog> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Dialog()
	{
	}

	/**
	 * Narrows the population's type by an unchecked cast.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Dialog> getPopulation()
	{
		return (AgentList<? extends Dialog>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
