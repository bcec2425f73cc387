/*
 * Turns a double into display text for a UI element. Each display mode (plain, currency,
 * percentage, time) has its own rounding setting, and all but percentage have a shorten flag, held
 * in public parameter fields. formatValue picks the settings by p_Symbol and passes them to
 * f_Format. f_Format scales to k/M/B and builds a DecimalFormat with separators chosen by
 * p_SeparatorSystem. setParametersToDefaultValues fills the fields, and setParameter and
 * getParameter read or write them by name; their case labels must match the names listed in
 * getParameterNames.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Formats values for display: plain, currency, percentage or time, shortened to k/M/B and rounded as set.
 */
public class ValueFormatter extends NoLib_UIElement
{
	/**
	 * Only the value 1 switches to comma decimals with point grouping; any other value, including
	 * the default 0, gives point decimals with comma grouping.
	 */
	public int p_SeparatorSystem;

	/**
	 * Each _DefaultValue method returns the value that setParametersToDefaultValues copies into
	 * the field above it.
	 */
	@MireMexInternalCodegenAPI
	public int _p_SeparatorSystem_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 0;
	}

	/**
	 * Any value other than 1, 2 or 3 falls to the plain branch of formatValue, not only 0.
	 */
	public int p_Symbol;

	@MireMexInternalCodegenAPI
	public int _p_Symbol_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 0;
	}

	/**
	 * Prepended with no space, so the default gives "$1.5k".
	 */
	public String p_Symbol_Currency;

	@MireMexInternalCodegenAPI
	public String _p_Symbol_Currency_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return "$";
	}

	public boolean p_ShortenValue_Currency;

	@MireMexInternalCodegenAPI
	public boolean _p_ShortenValue_Currency_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return true;
	}

	/**
	 * f_Format treats a negative count as 0, so -1 rounds to whole numbers.
	 */
	public int p_RoundValue_Currency_DecimalPlaces;

	@MireMexInternalCodegenAPI
	public int _p_RoundValue_Currency_DecimalPlaces_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 2;
	}

	public boolean p_ShortenValue_Normal;

	@MireMexInternalCodegenAPI
	public boolean _p_ShortenValue_Normal_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return true;
	}

	public int p_RoundDecimals_Normal_DecimalPlaces;

	@MireMexInternalCodegenAPI
	public int _p_RoundDecimals_Normal_DecimalPlaces_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 2;
	}

	/**
	 * Percentages have no shorten flag; formatValue always passes false for them.
	 */
	public int p_RoundDecimals_Percentage_DecimalPlaces;

	@MireMexInternalCodegenAPI
	public int _p_RoundDecimals_Percentage_DecimalPlaces_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 1;
	}

	/**
	 * Appended after a single space, as in "90 h".
	 */
	public String p_Symbol_Time;

	@MireMexInternalCodegenAPI
	public String _p_Symbol_Time_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return "h";
	}

	public boolean p_ShortenValue_Time;

	@MireMexInternalCodegenAPI
	public boolean _p_ShortenValue_Time_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return false;
	}

	public int p_RoundValue_Time_DecimalPlaces;

	@MireMexInternalCodegenAPI
	public int _p_RoundValue_Time_DecimalPlaces_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return 1;
	}

	public String p_DateFormat;

	@MireMexInternalCodegenAPI
	public String _p_DateFormat_DefaultValue_xjal()
	{
		ValueFormatter self = this;
		return "dd-MM-yyyy";
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// Runs first so the base class's parameters are set before these twelve.
		super.setParametersToDefaultValues();
		p_SeparatorSystem = _p_SeparatorSystem_DefaultValue_xjal();
		p_Symbol = _p_Symbol_DefaultValue_xjal();
		p_Symbol_Currency = _p_Symbol_Currency_DefaultValue_xjal();
		p_ShortenValue_Currency = _p_ShortenValue_Currency_DefaultValue_xjal();
		p_RoundValue_Currency_DecimalPlaces = _p_RoundValue_Currency_DecimalPlaces_DefaultValue_xjal();
		p_ShortenValue_Normal = _p_ShortenValue_Normal_DefaultValue_xjal();
		p_RoundDecimals_Normal_DecimalPlaces = _p_RoundDecimals_Normal_DecimalPlaces_DefaultValue_xjal();
		p_RoundDecimals_Percentage_DecimalPlaces = _p_RoundDecimals_Percentage_DecimalPlaces_DefaultValue_xjal();
		p_Symbol_Time = _p_Symbol_Time_DefaultValue_xjal();
		p_ShortenValue_Time = _p_ShortenValue_Time_DefaultValue_xjal();
		p_RoundValue_Time_DecimalPlaces = _p_RoundValue_Time_DecimalPlaces_DefaultValue_xjal();
		p_DateFormat = _p_DateFormat_DefaultValue_xjal();
	}

	/**
	 * The casts throw ClassCastException on a value of the wrong type, and a null for a Boolean
	 * field throws on unboxing. A Number cast accepts any boxed numeric type, so a Long 3 stores
	 * 3. The method returns true only for a name handled here; other names go to the superclass.
	 */
	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		switch( _name_xjal )
		{
			case "p_SeparatorSystem": p_SeparatorSystem = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Symbol": p_Symbol = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Symbol_Currency": p_Symbol_Currency = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShortenValue_Currency": p_ShortenValue_Currency = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RoundValue_Currency_DecimalPlaces": p_RoundValue_Currency_DecimalPlaces = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShortenValue_Normal": p_ShortenValue_Normal = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RoundDecimals_Normal_DecimalPlaces": p_RoundDecimals_Normal_DecimalPlaces = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RoundDecimals_Percentage_DecimalPlaces": p_RoundDecimals_Percentage_DecimalPlaces = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Symbol_Time": p_Symbol_Time = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShortenValue_Time": p_ShortenValue_Time = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RoundValue_Time_DecimalPlaces": p_RoundValue_Time_DecimalPlaces = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_DateFormat": p_DateFormat = (String) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		switch( _name_xjal )
		{
			// The (Object) cast boxes the primitive, so callers receive an Integer or Boolean.
			case "p_SeparatorSystem": return (T) (Object) p_SeparatorSystem;
			case "p_Symbol": return (T) (Object) p_Symbol;
			case "p_Symbol_Currency": return (T) (Object) p_Symbol_Currency;
			case "p_ShortenValue_Currency": return (T) (Object) p_ShortenValue_Currency;
			case "p_RoundValue_Currency_DecimalPlaces": return (T) (Object) p_RoundValue_Currency_DecimalPlaces;
			case "p_ShortenValue_Normal": return (T) (Object) p_ShortenValue_Normal;
			case "p_RoundDecimals_Normal_DecimalPlaces": return (T) (Object) p_RoundDecimals_Normal_DecimalPlaces;
			case "p_RoundDecimals_Percentage_DecimalPlaces": return (T) (Object) p_RoundDecimals_Percentage_DecimalPlaces;
			case "p_Symbol_Time": return (T) (Object) p_Symbol_Time;
			case "p_ShortenValue_Time": return (T) (Object) p_ShortenValue_Time;
			case "p_RoundValue_Time_DecimalPlaces": return (T) (Object) p_RoundValue_Time_DecimalPlaces;
			case "p_DateFormat": return (T) (Object) p_DateFormat;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built on the first call and kept in a static field shared by all instances, with the
		// superclass's names first. Every caller gets the same array, so changing it changes later
		// results.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_SeparatorSystem" );
			list.add( "p_Symbol" );
			list.add( "p_Symbol_Currency" );
			list.add( "p_ShortenValue_Currency" );
			list.add( "p_RoundValue_Currency_DecimalPlaces" );
			list.add( "p_ShortenValue_Normal" );
			list.add( "p_RoundDecimals_Normal_DecimalPlaces" );
			list.add( "p_RoundDecimals_Percentage_DecimalPlaces" );
			list.add( "p_Symbol_Time" );
			list.add( "p_ShortenValue_Time" );
			list.add( "p_RoundValue_Time_DecimalPlaces" );
			list.add( "p_DateFormat" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/**
	 * Reads and writes the same field as p_Symbol_Currency; the setter does not call onChange.
	 */
	public String getCurrencySymbol()
	{
		return p_Symbol_Currency;
	}

	public void setCurrencySymbol( String symbol )
	{
		p_Symbol_Currency = symbol;
	}

	/**
	 * The value as text. p_Symbol: 0 plain, 1 currency, 2 percentage (a fraction shown times 100),
	 * 3 time. p_SeparatorSystem: 0 writes 1,234.5, 1 writes 1.234,5.
	 */
	public String formatValue( double value )
	{
		switch ( p_Symbol )
		{
			// With the defaults, 1234567 scales to 1.234567 M, rounds to two places and becomes
			// "$1.23M".
			case 1: return p_Symbol_Currency + f_Format( value, p_ShortenValue_Currency, p_RoundValue_Currency_DecimalPlaces );
			// Scaled before rounding: 0.1234 becomes 12.34 and prints "12.3%". It is never
			// shortened, so 50 prints "5,000%".
			case 2: return f_Format( value * 100, false, p_RoundDecimals_Percentage_DecimalPlaces ) + "%";
			case 3: return f_Format( value, p_ShortenValue_Time, p_RoundValue_Time_DecimalPlaces ) + " " + p_Symbol_Time;
			default: return f_Format( value, p_ShortenValue_Normal, p_RoundDecimals_Normal_DecimalPlaces );
		}
	}

	/**
	 * The thresholds test the absolute value, so -2500 becomes "-2.5k". Rounding comes after the
	 * division, so 999999.9 becomes 999.9999 and prints as "1,000k" with two places.
	 */
	private String f_Format( double value, boolean shorten, int decimalPlaces )
	{
		String suffix = "";
		if ( shorten )
		{
			double magnitude = Math.abs( value );
			if ( magnitude >= 1e9 ) { value /= 1e9; suffix = "B"; }
			else if ( magnitude >= 1e6 ) { value /= 1e6; suffix = "M"; }
			else if ( magnitude >= 1e3 ) { value /= 1e3; suffix = "k"; }
		}
		// Starting from Locale.ROOT means only the two separators set here vary by setting. The
		// symbols are rebuilt on each call, so a changed p_SeparatorSystem takes effect on the
		// next call.
		java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols( java.util.Locale.ROOT );
		symbols.setDecimalSeparator( p_SeparatorSystem == 1 ? ',' : '.' );
		symbols.setGroupingSeparator( p_SeparatorSystem == 1 ? '.' : ',' );
		// The pattern groups by three and always writes at least one integer digit. No minimum
		// fraction is set, so trailing zeros are dropped: 2.50 prints "2.5".
		java.text.DecimalFormat format = new java.text.DecimalFormat( "#,##0", symbols );
		format.setMaximumFractionDigits( Math.max( 0, decimalPlaces ) );
		// HALF_UP with 0 places prints 2.5 as "3", where the default HALF_EVEN would print "2".
		format.setRoundingMode( java.math.RoundingMode.HALF_UP );
		return format.format( value ) + suffix;
	}

	public ValueFormatter( Engine engine, Agent owner, AgentList<? extends ValueFormatter> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public ValueFormatter()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends ValueFormatter> getPopulation()
	{
		return (AgentList<? extends ValueFormatter>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
