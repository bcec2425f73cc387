/*
 * Holds a table's layout and styling parameters together with its data, and tracks which column is
 * shown first so the view can pan across more columns than fit. Data arrives through the
 * p_ColumnData and p_RowData parameters or through updateColumns, which swaps the headers and
 * column lists and resets the view to the first column. panRightBy and panLeftBy move
 * v_FirstColumn, clamped by the header count and p_NumberOfColumns, so p_headers must be set
 * before panning right. Access by name goes through setParameter, getParameter and
 * getParameterNames, each falling back to NoLib_UIElement for names it does not hold.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.presentation.TextAlignment;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table: headers and columns of data, shown a number of columns at a time and panned left and right.
 */
public class Table extends NoLib_UIElement
{
	/**
	 * The settings object is null by default, and nothing in this class reads it.
	 */
	public Settings p_Settings;

	@MireMexInternalCodegenAPI
	public Settings _p_Settings_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	/**
	 * Each call to the default method builds a fresh list, so tables do not share a headers list
	 * through their defaults. The size of this list also bounds panning to the right.
	 */
	public List<String> p_headers;

	@MireMexInternalCodegenAPI
	public List<String> _p_headers_DefaultValue_xjal()
	{
		Table self = this;
		return new ArrayList<>();
	}

	public boolean p_InputDataColumns;

	@MireMexInternalCodegenAPI
	public boolean _p_InputDataColumns_DefaultValue_xjal()
	{
		Table self = this;
		return true;
	}

	/**
	 * Holds one inner list per column, the shape that updateColumns fills. p_InputDataColumns
	 * defaults to true, and updateColumns leaves that flag unchanged.
	 */
	public List<List<Object>> p_ColumnData;

	@MireMexInternalCodegenAPI
	public List<List<Object>> _p_ColumnData_DefaultValue_xjal()
	{
		Table self = this;
		return new ArrayList<>();
	}

	/**
	 * Empty by default. updateColumns replaces only the column data and leaves this list as it
	 * was.
	 */
	public List<List<Object>> p_RowData;

	@MireMexInternalCodegenAPI
	public List<List<Object>> _p_RowData_DefaultValue_xjal()
	{
		Table self = this;
		return new ArrayList<>();
	}

	/**
	 * The header row height defaults to 40, data rows to 30 and row padding to 5; none of these is
	 * checked for being positive.
	 */
	public double p_RowHeightHeader;

	@MireMexInternalCodegenAPI
	public double _p_RowHeightHeader_DefaultValue_xjal()
	{
		Table self = this;
		return 40.0;
	}

	/**
	 * Colour parameters default to null, and this class sets no fallback colour.
	 */
	public Color p_ColorHeader;

	@MireMexInternalCodegenAPI
	public Color _p_ColorHeader_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public int p_NumberOfRows;

	@MireMexInternalCodegenAPI
	public int _p_NumberOfRows_DefaultValue_xjal()
	{
		Table self = this;
		return 10;
	}

	public double p_RowHeight;

	@MireMexInternalCodegenAPI
	public double _p_RowHeight_DefaultValue_xjal()
	{
		Table self = this;
		return 30.0;
	}

	public double p_RowPadding;

	@MireMexInternalCodegenAPI
	public double _p_RowPadding_DefaultValue_xjal()
	{
		Table self = this;
		return 5.0;
	}

	public Color p_ColorRows;

	@MireMexInternalCodegenAPI
	public Color _p_ColorRows_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public Color p_ColorRows_Selected;

	@MireMexInternalCodegenAPI
	public Color _p_ColorRows_Selected_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	/**
	 * Row lines default to shown and column lines (p_ShowColumnsLines) to hidden; both line
	 * colours default to null.
	 */
	public boolean p_ShowRowLines;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowRowLines_DefaultValue_xjal()
	{
		Table self = this;
		return true;
	}

	public Color p_RowLinesColor;

	@MireMexInternalCodegenAPI
	public Color _p_RowLinesColor_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public boolean p_ShowRowControls;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowRowControls_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	/**
	 * Sets how many columns are shown at once, 4 by default. panRightBy stops once the last
	 * p_NumberOfColumns headers are in view.
	 */
	public int p_NumberOfColumns;

	@MireMexInternalCodegenAPI
	public int _p_NumberOfColumns_DefaultValue_xjal()
	{
		Table self = this;
		return 4;
	}

	/**
	 * p_FixedColumnWidth (default true, with p_ColumnWidth 100) and p_DynamicColumnWidth (default
	 * false, with p_ColumnWidthArray) are separate flags. Nothing here keeps them exclusive, and
	 * the six-argument updateColumns turns on only the dynamic one.
	 */
	public boolean p_FixedColumnWidth;

	@MireMexInternalCodegenAPI
	public boolean _p_FixedColumnWidth_DefaultValue_xjal()
	{
		Table self = this;
		return true;
	}

	public double p_ColumnWidth;

	@MireMexInternalCodegenAPI
	public double _p_ColumnWidth_DefaultValue_xjal()
	{
		Table self = this;
		return 100.0;
	}

	public boolean p_DynamicColumnWidth;

	@MireMexInternalCodegenAPI
	public boolean _p_DynamicColumnWidth_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	/**
	 * Holds per-column widths and is null by default; the six-argument updateColumns sets it.
	 */
	public double[] p_ColumnWidthArray;

	@MireMexInternalCodegenAPI
	public double[] _p_ColumnWidthArray_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public double p_ColumnPadding;

	@MireMexInternalCodegenAPI
	public double _p_ColumnPadding_DefaultValue_xjal()
	{
		Table self = this;
		return 5.0;
	}

	/**
	 * Formatters, alignment arrays and widths are held as given; nothing here checks their lengths
	 * against the header count.
	 */
	public ValueFormatter[] p_Formatters;

	@MireMexInternalCodegenAPI
	public ValueFormatter[] _p_Formatters_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public boolean p_ShowColumnsLines;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowColumnsLines_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	public Color p_ColorColumnLines;

	@MireMexInternalCodegenAPI
	public Color _p_ColorColumnLines_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	/**
	 * p_showDataSorting, p_ShowScroll and p_ShowSmallScroll default to false, true and false. The
	 * pan methods move v_FirstColumn whether or not a scroll bar is shown.
	 */
	public boolean p_showDataSorting;

	@MireMexInternalCodegenAPI
	public boolean _p_showDataSorting_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	public boolean p_ShowScroll;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowScroll_DefaultValue_xjal()
	{
		Table self = this;
		return true;
	}

	public boolean p_ShowSmallScroll;

	@MireMexInternalCodegenAPI
	public boolean _p_ShowSmallScroll_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	/**
	 * The six-argument updateColumns sets this to true together with both alignment arrays; by
	 * default it is false and the arrays are null.
	 */
	public boolean p_customTextAlignment;

	@MireMexInternalCodegenAPI
	public boolean _p_customTextAlignment_DefaultValue_xjal()
	{
		Table self = this;
		return false;
	}

	public TextAlignment[] p_DataAlignment;

	@MireMexInternalCodegenAPI
	public TextAlignment[] _p_DataAlignment_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public TextAlignment[] p_HeaderAlignment;

	@MireMexInternalCodegenAPI
	public TextAlignment[] _p_HeaderAlignment_DefaultValue_xjal()
	{
		Table self = this;
		return null;
	}

	public int p_fontSize;

	@MireMexInternalCodegenAPI
	public int _p_fontSize_DefaultValue_xjal()
	{
		Table self = this;
		return 14;
	}

	/**
	 * The bold lists default to empty arrays, meaning nothing is bold, instead of null.
	 */
	public int[] p_BoldColumns;

	@MireMexInternalCodegenAPI
	public int[] _p_BoldColumns_DefaultValue_xjal()
	{
		Table self = this;
		return new int[0];
	}

	public int[] p_BoldRows;

	@MireMexInternalCodegenAPI
	public int[] _p_BoldRows_DefaultValue_xjal()
	{
		Table self = this;
		return new int[0];
	}

	/**
	 * The row callbacks receive the row's values as an array and its index. As written, both
	 * bodies do nothing.
	 */
	public void p_onRowClick( Object[] row, int rowIndex ) {
		Table self = this;
		
	}

	public void p_onClickEditRow( Object[] row, int rowIndex ) {
		Table self = this;
		
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// Runs the parent's defaults first, then each of the 33 parameters here in declaration
		// order. The list defaults are new objects on each call, so resetting drops any data
		// assigned before.
		super.setParametersToDefaultValues();
		p_Settings = _p_Settings_DefaultValue_xjal();
		p_headers = _p_headers_DefaultValue_xjal();
		p_InputDataColumns = _p_InputDataColumns_DefaultValue_xjal();
		p_ColumnData = _p_ColumnData_DefaultValue_xjal();
		p_RowData = _p_RowData_DefaultValue_xjal();
		p_RowHeightHeader = _p_RowHeightHeader_DefaultValue_xjal();
		p_ColorHeader = _p_ColorHeader_DefaultValue_xjal();
		p_NumberOfRows = _p_NumberOfRows_DefaultValue_xjal();
		p_RowHeight = _p_RowHeight_DefaultValue_xjal();
		p_RowPadding = _p_RowPadding_DefaultValue_xjal();
		p_ColorRows = _p_ColorRows_DefaultValue_xjal();
		p_ColorRows_Selected = _p_ColorRows_Selected_DefaultValue_xjal();
		p_ShowRowLines = _p_ShowRowLines_DefaultValue_xjal();
		p_RowLinesColor = _p_RowLinesColor_DefaultValue_xjal();
		p_ShowRowControls = _p_ShowRowControls_DefaultValue_xjal();
		p_NumberOfColumns = _p_NumberOfColumns_DefaultValue_xjal();
		p_FixedColumnWidth = _p_FixedColumnWidth_DefaultValue_xjal();
		p_ColumnWidth = _p_ColumnWidth_DefaultValue_xjal();
		p_DynamicColumnWidth = _p_DynamicColumnWidth_DefaultValue_xjal();
		p_ColumnWidthArray = _p_ColumnWidthArray_DefaultValue_xjal();
		p_ColumnPadding = _p_ColumnPadding_DefaultValue_xjal();
		p_Formatters = _p_Formatters_DefaultValue_xjal();
		p_ShowColumnsLines = _p_ShowColumnsLines_DefaultValue_xjal();
		p_ColorColumnLines = _p_ColorColumnLines_DefaultValue_xjal();
		p_showDataSorting = _p_showDataSorting_DefaultValue_xjal();
		p_ShowScroll = _p_ShowScroll_DefaultValue_xjal();
		p_ShowSmallScroll = _p_ShowSmallScroll_DefaultValue_xjal();
		p_customTextAlignment = _p_customTextAlignment_DefaultValue_xjal();
		p_DataAlignment = _p_DataAlignment_DefaultValue_xjal();
		p_HeaderAlignment = _p_HeaderAlignment_DefaultValue_xjal();
		p_fontSize = _p_fontSize_DefaultValue_xjal();
		p_BoldColumns = _p_BoldColumns_DefaultValue_xjal();
		p_BoldRows = _p_BoldRows_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal )
	{
		// Matches the name exactly and casts the value. Number parameters accept any numeric type,
		// so an Integer 12 for p_RowHeight becomes 12.0. Boolean parameters throw on null. The
		// generic List casts are unchecked, so a list holding other element types is accepted here
		// and fails later when it is read.
		switch( _name_xjal )
		{
			case "p_Settings": p_Settings = (Settings) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_headers": p_headers = (List<String>) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_InputDataColumns": p_InputDataColumns = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColumnData": p_ColumnData = (List<List<Object>>) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RowData": p_RowData = (List<List<Object>>) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RowHeightHeader": p_RowHeightHeader = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColorHeader": p_ColorHeader = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_NumberOfRows": p_NumberOfRows = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RowHeight": p_RowHeight = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RowPadding": p_RowPadding = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColorRows": p_ColorRows = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColorRows_Selected": p_ColorRows_Selected = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowRowLines": p_ShowRowLines = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_RowLinesColor": p_RowLinesColor = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowRowControls": p_ShowRowControls = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_NumberOfColumns": p_NumberOfColumns = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_FixedColumnWidth": p_FixedColumnWidth = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColumnWidth": p_ColumnWidth = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_DynamicColumnWidth": p_DynamicColumnWidth = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColumnWidthArray": p_ColumnWidthArray = (double[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColumnPadding": p_ColumnPadding = ((Number) _value_xjal).doubleValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_Formatters": p_Formatters = (ValueFormatter[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowColumnsLines": p_ShowColumnsLines = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ColorColumnLines": p_ColorColumnLines = (Color) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_showDataSorting": p_showDataSorting = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowScroll": p_ShowScroll = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_ShowSmallScroll": p_ShowSmallScroll = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_customTextAlignment": p_customTextAlignment = (Boolean) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_DataAlignment": p_DataAlignment = (TextAlignment[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_HeaderAlignment": p_HeaderAlignment = (TextAlignment[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_fontSize": p_fontSize = ((Number) _value_xjal).intValue(); if ( _callOnChange_xjal ) onChange(); return true;
			case "p_BoldColumns": p_BoldColumns = (int[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			case "p_BoldRows": p_BoldRows = (int[]) _value_xjal; if ( _callOnChange_xjal ) onChange(); return true;
			// Names not listed here go to the parent, whose return value tells whether the name
			// was known.
			default: return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter( String _name_xjal )
	{
		// Returns the fields themselves, not copies, so a list or array obtained here and then
		// changed also changes the table.
		switch( _name_xjal )
		{
			case "p_Settings": return (T) (Object) p_Settings;
			case "p_headers": return (T) (Object) p_headers;
			case "p_InputDataColumns": return (T) (Object) p_InputDataColumns;
			case "p_ColumnData": return (T) (Object) p_ColumnData;
			case "p_RowData": return (T) (Object) p_RowData;
			case "p_RowHeightHeader": return (T) (Object) p_RowHeightHeader;
			case "p_ColorHeader": return (T) (Object) p_ColorHeader;
			case "p_NumberOfRows": return (T) (Object) p_NumberOfRows;
			case "p_RowHeight": return (T) (Object) p_RowHeight;
			case "p_RowPadding": return (T) (Object) p_RowPadding;
			case "p_ColorRows": return (T) (Object) p_ColorRows;
			case "p_ColorRows_Selected": return (T) (Object) p_ColorRows_Selected;
			case "p_ShowRowLines": return (T) (Object) p_ShowRowLines;
			case "p_RowLinesColor": return (T) (Object) p_RowLinesColor;
			case "p_ShowRowControls": return (T) (Object) p_ShowRowControls;
			case "p_NumberOfColumns": return (T) (Object) p_NumberOfColumns;
			case "p_FixedColumnWidth": return (T) (Object) p_FixedColumnWidth;
			case "p_ColumnWidth": return (T) (Object) p_ColumnWidth;
			case "p_DynamicColumnWidth": return (T) (Object) p_DynamicColumnWidth;
			case "p_ColumnWidthArray": return (T) (Object) p_ColumnWidthArray;
			case "p_ColumnPadding": return (T) (Object) p_ColumnPadding;
			case "p_Formatters": return (T) (Object) p_Formatters;
			case "p_ShowColumnsLines": return (T) (Object) p_ShowColumnsLines;
			case "p_ColorColumnLines": return (T) (Object) p_ColorColumnLines;
			case "p_showDataSorting": return (T) (Object) p_showDataSorting;
			case "p_ShowScroll": return (T) (Object) p_ShowScroll;
			case "p_ShowSmallScroll": return (T) (Object) p_ShowSmallScroll;
			case "p_customTextAlignment": return (T) (Object) p_customTextAlignment;
			case "p_DataAlignment": return (T) (Object) p_DataAlignment;
			case "p_HeaderAlignment": return (T) (Object) p_HeaderAlignment;
			case "p_fontSize": return (T) (Object) p_fontSize;
			case "p_BoldColumns": return (T) (Object) p_BoldColumns;
			case "p_BoldRows": return (T) (Object) p_BoldRows;
			default: return super.getParameter( _name_xjal );
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built on the first call and cached in one static array for all tables. The order is the
		// parent's names, then these 33 as declared.
		if ( _parameterNames_xjal == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "p_Settings" );
			list.add( "p_headers" );
			list.add( "p_InputDataColumns" );
			list.add( "p_ColumnData" );
			list.add( "p_RowData" );
			list.add( "p_RowHeightHeader" );
			list.add( "p_ColorHeader" );
			list.add( "p_NumberOfRows" );
			list.add( "p_RowHeight" );
			list.add( "p_RowPadding" );
			list.add( "p_ColorRows" );
			list.add( "p_ColorRows_Selected" );
			list.add( "p_ShowRowLines" );
			list.add( "p_RowLinesColor" );
			list.add( "p_ShowRowControls" );
			list.add( "p_NumberOfColumns" );
			list.add( "p_FixedColumnWidth" );
			list.add( "p_ColumnWidth" );
			list.add( "p_DynamicColumnWidth" );
			list.add( "p_ColumnWidthArray" );
			list.add( "p_ColumnPadding" );
			list.add( "p_Formatters" );
			list.add( "p_ShowColumnsLines" );
			list.add( "p_ColorColumnLines" );
			list.add( "p_showDataSorting" );
			list.add( "p_ShowScroll" );
			list.add( "p_ShowSmallScroll" );
			list.add( "p_customTextAlignment" );
			list.add( "p_DataAlignment" );
			list.add( "p_HeaderAlignment" );
			list.add( "p_fontSize" );
			list.add( "p_BoldColumns" );
			list.add( "p_BoldRows" );
			_parameterNames_xjal = list.toArray( new String[list.size()] );
		}
		return _parameterNames_xjal;
	}

	/** Index of the first column shown. */
	public int v_FirstColumn;

	/** Replaces the headers and the data (one list per column), keeping the alignments and widths. */
	public void updateColumns( List<String> headers, List<List<Object>> columns )
	{
		// Stores the caller's lists themselves, so later edits to them show in the table; onChange
		// is not called here.
		p_headers = headers;
		p_ColumnData = columns;
		// Resetting to the first column keeps a narrower new table from staying panned past its
		// last column.
		v_FirstColumn = 0;
	}

	/** Replaces the headers and the data (one list per column) with their alignments and column widths. */
	public void updateColumns( List<String> headers, List<List<Object>> columns, TextAlignment[] headerAlignments, TextAlignment[] dataAlignments, double[] columnWidths )
	{
		// Runs the plain update first, so the pan position is also reset, then turns on custom
		// alignment and per-column widths. These flags stay on for later two-argument updates.
		updateColumns( headers, columns );
		p_customTextAlignment = true;
		p_HeaderAlignment = headerAlignments;
		p_DataAlignment = dataAlignments;
		p_DynamicColumnWidth = true;
		p_ColumnWidthArray = columnWidths;
	}

	public void panRight()
	{
		// Moves one column at a time; panRightBy and panLeftBy do the clamping.
		panRightBy( 1 );
	}

	public void panLeft()
	{
		panLeftBy( 1 );
	}

	/** Moves the columns shown right, as far as the last column. */
	public void panRightBy( int columns )
	{
		// Clamps to the range from 0 to the header count minus the columns shown. With 10 headers
		// and 4 shown, the last start is 6, so panning by 3 from 5 gives min(8, 6) = 6. With 3
		// headers and 4 shown, the bound is −1 and max lifts the result to 0.
		v_FirstColumn = Math.max( 0, Math.min( v_FirstColumn + columns, p_headers.size() - p_NumberOfColumns ) );
	}

	public void panLeftBy( int columns )
	{
		// Only the lower bound applies here; for example, panLeftBy(5) from 2 gives max(0, −3) =
		// 0.
		v_FirstColumn = Math.max( 0, v_FirstColumn - columns );
	}

	public Table( Engine engine, Agent owner, AgentList<? extends Table> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Table()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Table> getPopulation()
	{
		// The cast is unchecked and relies on the population holding Tables, as the constructor's
		// ownerPopulation type requires.
		return (AgentList<? extends Table>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
