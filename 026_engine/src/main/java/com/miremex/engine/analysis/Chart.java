/*
 * Abstract base for a Swing chart that shows a plot area and an optional scrollable legend of
 * items, with the chart's size and layout checked when it is built. The constructor stores the
 * style and calls initLayout, which builds a PlotPanel holding a PlotCanvas and, unless the legend
 * position is NONE, a JScrollPane around a LegendPanel. Items, titles, selection flags and legend
 * components are parallel lists indexed alike, so adding and removing must touch all of them
 * together. The canvas renders into a RenderBuffer only when the summed item versions differ from
 * cachedVersion, and invalidateCache forces the next render. Selection can change through setters
 * or through an executeUserAction message, and each path reports through onSelectionChanged_xjal.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.Presentable;
import com.miremex.engine.TableTransferable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.LocaleSettings;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.RenderBuffer;
import com.miremex.engine.internal.RenderBufferCache;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public abstract class Chart<E extends ChartItem> extends ShapeControl
{
	private static final long serialVersionUID = 3486512920533731353L;
	
	public static final Direction NONE = Direction.NONE;
	public static final Direction SOUTH = Direction.SOUTH;
	public static final Direction WEST = Direction.WEST;
	public static final Direction EAST = Direction.EAST;
	public static final Direction NORTH = Direction.NORTH;
	
	public static final GridPosition GRID_NONE = GridPosition.GRID_NONE;
	public static final GridPosition GRID_DEFAULT = GridPosition.GRID_DEFAULT;
	public static final GridPosition GRID_OPPOSITE = GridPosition.GRID_OPPOSITE;
	
	public static final ScaleType SCALE_AUTO = ScaleType.SCALE_AUTO;
	public static final ScaleType SCALE_AUTO_FROM_0 = ScaleType.SCALE_AUTO_FROM_0;
	public static final ScaleType SCALE_FIXED = ScaleType.SCALE_FIXED;
	public static final ScaleType SCALE_100_PERCENT = ScaleType.SCALE_100_PERCENT;
	
	public static final PointStyle POINT_NONE = PointStyle.POINT_NONE;
	public static final PointStyle POINT_SQUARE = PointStyle.POINT_SQUARE;
	public static final PointStyle POINT_CIRCLE = PointStyle.POINT_CIRCLE;
	public static final PointStyle POINT_TRIANGLE = PointStyle.POINT_TRIANGLE;
	
	public static final InterpolationType INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP;
	public static final InterpolationType INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR;
	
	public static final TimeWindowMovementType WINDOW_MOVES_WITH_TIME = TimeWindowMovementType.WINDOW_MOVES_WITH_TIME;
	public static final TimeWindowMovementType WINDOW_MOVES_WITH_DATA = TimeWindowMovementType.WINDOW_MOVES_WITH_DATA;
	
	/**
	 * Set once in the static block below from the locale's MEDIUM styles; the SHORT_ constants get
	 * the SHORT styles.
	 */
	public static final String DEFAULT_TIME_PATTERN;
	public static final String DEFAULT_DATE_PATTERN;
	public static final String DEFAULT_DATE_TIME_PATTERN;

    public static final String SHORT_TIME_PATTERN;
    public static final String SHORT_DATE_PATTERN;
    public static final String SHORT_DATE_TIME_PATTERN;

	/**
	 * Builds date, time and date-time patterns for one DateFormat style, starting from built-in
	 * fallback strings and replacing them from the locale in up to two attempts.
	 */
	private static DatePatterns loadPatterns(int dateStyle) {
		// generate patterns (fallback values are used if the locale lookup fails)
		String defaultDateTimePattern = new EncodedString(new long[]{1820108444170837631L, -6784983449284060214L, 7529437847157933609L}).toString();
		String defaultTimePattern = new EncodedString(new long[]{-4090062331256594418L, 7791865530435662852L}).toString();
		String defaultDatePattern = new EncodedString(new long[]{-6195776370448515868L, 3558706543066444080L, 5274370089143206277L}).toString();
		// Uses the engine's configured locale rather than the JVM default.
		Locale localePattern = LocaleSettings.getLocale();
		try {
			defaultDatePattern = ((SimpleDateFormat) DateFormat.getDateInstance(dateStyle, localePattern)).toPattern();
			// The time pattern is taken with toLocalizedPattern while the date and date-time
			// patterns use toPattern.
			defaultTimePattern = ((SimpleDateFormat) DateFormat.getTimeInstance(dateStyle, localePattern)).toLocalizedPattern();
			defaultDateTimePattern = ((SimpleDateFormat) DateFormat.getDateTimeInstance(dateStyle, dateStyle, localePattern)).toPattern();
		} catch (Throwable ex) {
			PresentationUtils.logError(ex);
			try {
				String[] patterns = null;
				try {
					// The bundle class is loaded by name and its static method is called through
					// reflection with the locale; if the first class fails, a second one is tried
					// the same way.
					Class<?> resourceClass = Class.forName(new EncodedString(new long[]{-6867133922963903962L, 5709158282613311276L, -8627732044377827998L, 7238176182826298916L, 8506622297579263864L}).toString());
					patterns = ((ResourceBundle) resourceClass.getMethod(new EncodedString(new long[]{6680455029382067704L, 5705213092180305881L, 5279395775958951068L, -3100830553181705636L}).toString(), Locale.class)
						.invoke(resourceClass, localePattern)).getStringArray(new EncodedString(new long[]{4295191598435263003L, -2291409790040394115L, -3883005212028721847L}).toString());
				} catch (Throwable lookupEx) {
					PresentationUtils.logError(lookupEx);
					Class<?> resourceClass = Class.forName(new EncodedString(new long[]{2187126285837809031L, 7306039533724669628L, -8793272412724025924L, 4371719887515342036L, -8017533281439373265L}).toString());
					patterns = ((ResourceBundle) resourceClass.getMethod(new EncodedString(new long[]{-2556411048413774617L, 1715102032908810318L, -2188186222292810338L, -6834789041469548058L}).toString(), Locale.class)
						.invoke(resourceClass, localePattern)).getStringArray(new EncodedString(new long[]{7366381359116142708L, -7207579400261906289L, 1900161590047124184L}).toString());
				}
				// The array holds time patterns from index 0, date patterns from index 4 and a
				// date-time template at index 8, so MEDIUM (2) reads indices 2 and 6.
				defaultTimePattern = patterns[dateStyle];
				defaultDatePattern = patterns[dateStyle+4];
				Object[] args = new Object[] { patterns[dateStyle], patterns[dateStyle+4] };
				// The template's {0} is filled with the time pattern and {1} with the date
				// pattern.
				defaultDateTimePattern = MessageFormat.format(patterns[8], args);
			} catch (Throwable ex2) {
				// If both lookups fail, the error is logged and whichever values were already
				// assigned are kept.
				PresentationUtils.logError(ex2);
			}
		}
		return new DatePatterns(defaultDatePattern, defaultTimePattern, defaultDateTimePattern);
	}
	static {
		DatePatterns defaultPatterns = loadPatterns(DateFormat.MEDIUM);
		DEFAULT_DATE_TIME_PATTERN = defaultPatterns.dateTimePattern;
		DEFAULT_TIME_PATTERN = defaultPatterns.timePattern;
		DEFAULT_DATE_PATTERN = defaultPatterns.datePattern;
		DatePatterns shortPatterns = loadPatterns(DateFormat.SHORT);
		SHORT_DATE_TIME_PATTERN = shortPatterns.dateTimePattern;
		SHORT_TIME_PATTERN = shortPatterns.timePattern;
		SHORT_DATE_PATTERN = shortPatterns.datePattern;
	}
	
	protected static final Color defaultGridColor = ColorConstants.GAINSBORO;
	protected static final Color lightBackground = ColorConstants.WHITE_SMOKE;
	
	protected static final Color selectedTextColor = ColorConstants.WHITE;
	
	/**
	 * English symbols fix the decimal separator to a dot whatever the locale; the pattern keeps
	 * one fraction digit, so 3.14159 formats as "3.1".
	 */
	protected static final DecimalFormat valueFormat =
		new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH));
	
	/**
	 * Height of one legend row; it also sets the legend's vertical scroll step.
	 */
	protected static final int rowHeight = 20;
	/**
	 * Horizontal start of legend text, which leaves room on the left for the marker drawn by
	 * paintItem.
	 */
	protected static final int labelLeft = 22;
	protected static final int labelBaseline = 14;
	protected static final int labelPadding = 5;
	protected static final int selectionInset = 2;
	
	protected Chart<E>.PlotPanel plotPanel;
	private Chart<E>.PlotCanvas plotCanvas;
	private JScrollPane scrollPane;
	private Chart<E>.LegendPanel legendPanel;
	private JPopupMenu popupMenu;

	private Color backgroundColor;
	private Color borderColor;
	
	protected ChartStyle style;
	/**
	 * Original shape size, kept so PlotPanel.setBounds can derive the new plot size from the fixed
	 * margins around it.
	 */
	private final double baseWidth;
	private final double baseHeight;
	private final int legendThickness;
	
	/**
	 * Rounded plot origin; it does not change after construction and positions both the legend
	 * scroll pane and the plot frame.
	 */
	private final int plotLeft;
	private final int plotTop;
	/**
	 * Not final: PlotPanel.setBounds recomputes the plot size whenever the panel is resized.
	 */
	private int plotWidth;
	private int plotHeight;
	
	protected List<E> items;
	protected List<String> titles;
	// selected items
	protected List<Boolean> selection = new ArrayList<Boolean>();
	
	/**
	 * Summed item version last rendered; -1 means the next renderPlot must draw. Being transient,
	 * it is reset in readObject.
	 */
	private transient long cachedVersion = -1;
	//used for event firing
	private transient long lastVersion = -1;

	@Deprecated
	private final RenderBufferCache cacheManager = new RenderBufferCache();
	
	/**
	 * Serializable style settings with defaults; the constructor overwrites the plot-area and
	 * legend fields from its arguments.
	 */
	static class ChartStyle implements Serializable
	{
		private static final long serialVersionUID = 3522320165154423700L;
		// plot layout
		double picOffsetX = 50;
		double picOffsetY = 10;
		double picWidth, picHeight;
		Direction legendPosition = SOUTH;
		double legendSize;
		Color picFill = ColorConstants.WHITE;
		Color picStroke = ColorConstants.BLACK;
		Color legendTextColor = ColorConstants.BLACK;
		// axes style
		Direction secondaryPosition = NORTH;
		double defaultRatio = 0.6;
		GridPosition xGridPosition = GRID_DEFAULT;
		GridPosition yGridPosition = GRID_DEFAULT;
		Color gridColor = ColorConstants.GRAY;
		Color axisColor = ColorConstants.BLACK;
		// X axis
		ScaleType xScaleType = SCALE_AUTO;
		double xMin = 0.0;
		double xMax = 100.0;
		TimeWindowMovementType timeWindowMovement = WINDOW_MOVES_WITH_TIME;
		// Y axis
		ScaleType yScaleType = SCALE_AUTO;
		double yMin = 0.0;
		double yMax = 100.0;
		boolean showXGrid = true;
		boolean showYGrid = true;
		boolean showTicks = true;
		boolean showLabels = true;
		String title = null;
	}
		
	public Chart(Presentable parent, boolean many, 
		double x, double y, 
		double width, double height, 
		Color fill, Color stroke,
		double picOffsetX, double picOffsetY, double picWidth, double picHeight, 
		Color picFill, Color picStroke,
		Color legendTextColor, double legendSize, Direction legendPosition,
		List<String> titles)
	{
		// The size passed to super is read back later as shapeWidth and shapeHeight in initLayout.
		super(parent, many, x, y, width, height, true);
		
		// Both the double values in style and their rounded int copies are kept: the doubles are
		// checked against the shape size, and the ints drive pixel layout.
		this.baseWidth = width;
		this.baseHeight = height;
		this.style = new ChartStyle();
		
		this.style.picOffsetX = picOffsetX;
		this.plotLeft = (int) Math.round(picOffsetX);
		this.style.picOffsetY = picOffsetY;
		this.plotTop = (int) Math.round(picOffsetY);
		this.style.picWidth = picWidth;
		this.plotWidth = (int) Math.round(picWidth);
		this.style.picHeight = picHeight;
		this.plotHeight = (int) Math.round(picHeight);
		this.style.legendSize = legendSize;
		this.legendThickness = (int) Math.round(legendSize);
		this.style.legendPosition = legendPosition;
		this.style.picFill = picFill;
		this.style.picStroke = picStroke;
		this.style.legendTextColor = legendTextColor;
		
		this.backgroundColor = fill;
		this.borderColor = stroke;

		// A null title list becomes an empty list that the chart owns; a non-null list is used as
		// given, not copied.
		if (titles == null)
			this.titles = new ArrayList<String>();
		else
			this.titles = titles;
		
		// Must run last, because its checks read the style fields assigned above and it throws on
		// any size or fit error.
		initLayout();
	}
	
	@Deprecated
	protected void refreshUnlessRunning() {
		// Refreshes only when there is no experiment or it is not in the RUNNING state.
		Experiment experiment = owner == null ? null : owner.getExperiment();
		if(experiment == null || experiment.getState() != Experiment.RUNNING) {
			refresh();
		}
	}
	
	@Deprecated
	public void refresh() {
		// Does nothing outside the Java2D Swing presentation, where plotCanvas and plotPanel are
		// used.
		if (!isJava2DSwingPresentation()) return;
		// renderPlot returns early when the data version is unchanged, so repaint can show the
		// existing image.
		plotCanvas.renderPlot(false);
		plotPanel.repaint();
	}

	public final int getCount()
	{
		return items.size();
	}

	public final E get(int index)
	{
		return items.get(index);
	}
	
	public final String getTitle(int index)
	{
		return titles.get(index);
	}
	
	/**
	 * Records ITEMS_CHANGED only; the color itself is not stored by this class.
	 */
	public void setColor(int index, Color color) {
		markChanged(PresentationTransforms.ITEMS_CHANGED);
	}
	
	public abstract Color getColor(int index);

	public final int remove(ChartItem item)
	{
		return removeItemInternal(item, true, false);
	}
	
	/**
	 * Invalidates the cache first so the refresh below draws even if the summed item versions
	 * happen to be equal.
	 */
	private final int removeItemInternal(ChartItem item, boolean refresh, boolean fromTimer)
	{
		invalidateCache();
		
		int result = removeItemEntry(item);
		// Refreshes only when the item was found, but ITEMS_CHANGED is marked in either case.
		if (result >= 0)
			refreshUnlessRunning();
		markChanged(PresentationTransforms.ITEMS_CHANGED);

		return result;
	}
	
	/**
	 * Removes the same index from items, titles, selection and legend so the parallel lists stay
	 * aligned; it returns -1 and changes nothing when the item is absent.
	 */
	protected int removeItemEntry(ChartItem item)
	{
		int index = items.indexOf(item);
		if (index >= 0)
		{
			items.remove(index);
			titles.remove(index);
			selection.remove(index);
			if(legendPanel != null) {
				legendPanel.remove(index);
			}
		}
		return index;
	}

	public final void remove(int index)
	{
		removeIndex(index, true, false);
	}
	
	private final void removeIndex(int index, boolean refresh, boolean fromTimer)
	{
		removeItemInternal(items.get(index), refresh, fromTimer);
	}

	public void removeAll()
	{
		// Removes from the end so the remaining indices never shift during the loop.
		while (items.size() > 0)
		{
			removeIndex(items.size() - 1, true, items.size() > 1);
		}
	}
	
	public void updateData()
	{
		for (E item: items)
			item.update();
	}
	
	@Deprecated
	public String copyToClipboard() 
	{
		List<List<Object>> table = getDataTable();
		Utilities.copyToClipboard(table);
		return TableTransferable.toString(table);
	}

	/**
	 * Each item gives one row holding only its title, followed by the rows the accessor returns
	 * for that item.
	 */
	protected List<List<Object>> getDataTable() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		for(int i = 0; i < items.size(); i++) {
			List<Object> row = new ArrayList<Object>();
			row.add(titles.get(i));
			table.add(row);
			table.addAll(AnalysisInternalsAccessor_xjal.getPlainDataTable(get(i)));
		}
		return table;
	}
	
	private void initLayout()
	{
		// Negative shape or plot dimensions are rejected before the fit checks, which assume
		// non-negative values.
		if (shapeWidth < 0.0 || shapeHeight < 0.0)
			throw PresentationUtils.createError(owner,
				EngineMessages.CHART_NEGATIVE_SIZE);
		if (style.picOffsetX < 0.0 || style.picOffsetY < 0.0 || style.picWidth < 0.0 || style.picHeight < 0.0)
			throw PresentationUtils.createError(owner, EngineMessages.CHART_NEGATIVE_PLOT_AREA);
		// layout & components
		switch (style.legendPosition)
		{
		case NONE:
			if (style.picOffsetX + style.picWidth > shapeWidth 
				|| style.picOffsetY + style.picHeight > shapeHeight)
				throw PresentationUtils.createError(owner, EngineMessages.CHART_PLOT_AREA_OUT_OF_BOUNDS);
			break;
		case SOUTH:
		case NORTH:
			if (style.legendSize >= shapeHeight)
				throw PresentationUtils.createError(owner, 
					EngineMessages.CHART_LEGEND_TOO_HIGH);
			if (style.picOffsetX + style.picWidth > shapeWidth 
				|| style.picOffsetY + style.picHeight > shapeHeight - style.legendSize)
				throw PresentationUtils.createError(owner, EngineMessages.CHART_PLOT_AREA_DOES_NOT_FIT);
			break;
		case WEST:
		case EAST:
			if (style.legendSize >= shapeWidth)
				throw PresentationUtils.createError(owner, 
					EngineMessages.CHART_LEGEND_TOO_WIDE);
			if (style.picOffsetX + style.picWidth > shapeWidth - style.legendSize 
				|| style.picOffsetY + style.picHeight > shapeHeight)
				throw PresentationUtils.createError(owner, EngineMessages.CHART_PLOT_AREA_DOES_NOT_FIT);
			break;
		default:
			throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_DIRECTION, style.legendPosition));
		}

		// The canvas is added before the scroll pane, and the panel uses no layout manager;
		// PlotPanel.setBounds places both.
		plotPanel = new PlotPanel();
		
		plotCanvas = new PlotCanvas();
		plotPanel.add(plotCanvas);
	
		if (style.legendPosition != NONE)
		{
			legendPanel = new LegendPanel();
			scrollPane = new JScrollPane(legendPanel);
			
			// On Linux the basic scroll pane UI replaces the default one.
			if (SharedUtils.getOS() == SharedUtils.OperatingSystem.LINUX) {
				scrollPane.setUI(new BasicScrollPaneUI());
			}
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			scrollPane.setOpaque(false);
			scrollPane.setBackground(null);
			//prohibit propagation of scroll event to ancestor component
			scrollPane.setAutoscrolls(false);
			scrollPane.setWheelScrollingEnabled(false);
			// Removing every wheel listener means the legend does not consume wheel events, so
			// they reach the ancestor component.
			for(MouseWheelListener mwl: scrollPane.getMouseWheelListeners()) {
				scrollPane.removeMouseWheelListener(mwl);
			}
			scrollPane.getViewport().setOpaque(false);
			scrollPane.getViewport().setBackground(null);
			scrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
			// Scrollbars are never shown; the legend is clipped to the strip set in
			// PlotPanel.setBounds.
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			plotPanel.add(scrollPane);
		}	
	}

	/**
	 * The data version is the sum of item versions, so any change in one item's version changes
	 * the total.
	 */
	final long computeVersion() {
		long version = 0;
		for(ChartItem item: items) {
			version += item.getVersion();
		}
		return version;
	}
	
	@Deprecated
	long getDataVersion() {
		return computeVersion();
	}
	
	final void invalidateCache() {
		cachedVersion = -1;
	}

	/**
	 * Transient fields come back as 0 after deserialization, so cachedVersion is reset to -1 to
	 * force the first render.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		invalidateCache();
	}
	
	@MireMexInternalAPI
	@Deprecated
	public void update() {
		refresh();
	}
		
	@MireMexInternalAPI
	@Override
	public void action() {
	}
	
	@Deprecated
	public JComponent getJComponent()
	{
		return plotPanel;
	}
	
	@Override
	protected Shape createShape(ShapeGroup group) {
		// Charts are drawn by their Swing components, not built from shapes, so this always
		// throws.
		throw new UnsupportedOperationException(EngineMessages.SHAPE_NOT_SUPPORTED);
	}
	
	@Override
	public final Shape clone() {
		return super.clone();
	}
	
	@Deprecated
	class PlotPanel extends JPanel
	{
		private static final long serialVersionUID = 1816330947371104763L;
		
		/**
		 * A null background makes the panel transparent, and a null border color means no border.
		 */
		PlotPanel()
		{
			if (backgroundColor != null)
				setBackground(backgroundColor);
			else
				setOpaque(false);
			if (borderColor != null)
				setBorder(new LineBorder(borderColor));
			
			setLayout(null);
		}

		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			int oldWidth = getWidth();
			int oldHeight = getHeight();
			super.setBounds(x, y, width, height);
			// Returns when the size is unchanged, so moving the panel alone does not redo the
			// layout.
			if (oldWidth == width && oldHeight == height)
				return;
			// relayout
			// 1. get plot parameters
			plotWidth = width - (int) (baseWidth - style.picWidth);
			plotHeight = height - (int) (baseHeight - style.picHeight);
			// 2. layout
			int vx, vy, vw, vh;
			if (style.legendPosition == NONE)
			{
				vx = vy = 0;
				vw = width;
				vh = height;
			}
			else
			{
				// s* is the legend scroll pane's rectangle and v* the canvas's; the legend strip
				// starts at plotLeft or plotTop so it lines up with the plot's edge.
				int sx, sy, sw, sh;
				switch (style.legendPosition)
				{
				case NORTH:
					vx = vy = 0;
					vw = width;
					vh = height - legendThickness;
					sx = plotLeft;
					sy = 0;
					sw = width - plotLeft;
					sh = legendThickness;
					// For NORTH the canvas is shifted below the legend strip, which takes the top
					// legendThickness pixels.
					vy = legendThickness;
					break;
				case SOUTH:
					vx = vy = 0;
					vw = width;
					vh = height - legendThickness;
					sx = plotLeft;
					sy = height - legendThickness;
					sw = width - plotLeft;
					sh = legendThickness;
					break;
				case WEST:
					vx = legendThickness;
					vy = 0;
					vw = width - legendThickness;
					vh = height;
					sx = 0;
					sy = plotTop;
					sw = legendThickness;
					sh = height - plotTop;
					break;
				case EAST:
					vx = vy = 0;
					vw = width - legendThickness;
					vh = height;
					sx = width - legendThickness;
					sy = plotTop;
					sw = legendThickness;
					sh = height - plotTop;
					break;
				default:
					throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.UNKNOWN_DIRECTION, style.legendPosition));
				}
				scrollPane.setBounds(sx, sy, sw, sh);
				// The legend must be laid out after the scroll pane gets its new width, because
				// layoutItems reads scrollPane.getWidth().
				legendPanel.layoutItems();
			}
			plotCanvas.setBounds(vx, vy, vw, vh);
		}
	};
	
	@Deprecated
	private class LegendPanel extends JPanel
	{
		private static final long serialVersionUID = 7294298692708337945L;
		
		LegendPanel()
		{
			setOpaque(false);
			setBackground(null);
			setLayout(null);
		}
		
		/**
		 * Each add and remove lays the legend out again; any exception from layout is swallowed so
		 * a layout failure does not stop the change.
		 */
		@Override
		public Component add(Component comp)
		{
			super.add(comp);
			try {
				layoutItems();
			} catch(Exception ignore) {
				// layout errors are ignored
			}
			return comp;
		}

		@Override
		public void remove(int index)
		{
			super.remove(index);
			try {
				layoutItems();
			} catch(Exception ignore) {
				// layout errors are ignored
			}
		}
		
		/**
		 * Lays legend items out in equal-width columns that fit the scroll pane width, filling row
		 * by row.
		 */
		private void layoutItems()
		{
			int num = getComponentCount();
			if (num == 0)
				return;
			int columns, columnWidth;
			int prefWidth = scrollPane.getWidth();
			int maxLabelWidth = 0;
			int labelWidth;
			Font labelFont = PresentationTransforms.getDefaultFont();
			for (int i = 0; i < num; i++)
			{
				// Label width is the left inset, plus the text width in the default font, plus
				// padding, so it is always at least 27 and the division below cannot be by zero.
				labelWidth = labelLeft +
					(int) PresentationTransforms.getTextWidth(((LegendItem) getComponent(i)).text, labelFont) +
					labelPadding;
				if (labelWidth > maxLabelWidth)
					maxLabelWidth = labelWidth;
			}
			// When the pane is narrower than the widest label, one column as wide as that label is
			// used, and it may overflow the pane.
			if (prefWidth < maxLabelWidth)
			{
				columns = 1;
				columnWidth = maxLabelWidth;
			}
			else
			{
				// Example: a pane 300 wide with a widest label of 120 gives 2 columns of width
				// 150; 5 items then fill 3 rows at positions (0,0), (150,0), (0,20) and so on.
				columns = prefWidth / maxLabelWidth;
				columnWidth = prefWidth / columns;
			}
			for (int i = 0; i < num; i++)
			{
				getComponent(i).setBounds((i % columns) * columnWidth, (i / columns) * rowHeight, columnWidth, rowHeight);
			}
			// For that example the preferred size is 2*150-(150-120) = 270 by 20*3 = 60, so the
			// last column counts only the widest label's width.
			setPreferredSize(new Dimension(columns * columnWidth - (columnWidth - maxLabelWidth), 
				rowHeight * (int) Math.ceil((double) num / (double) columns)));
			// Validating the parent, the scroll pane's viewport, applies the new preferred size.
			getParent().validate();
		}
	}

	public static enum ScaleType
	{
		SCALE_AUTO,
		SCALE_AUTO_FROM_0,
		SCALE_FIXED,
		SCALE_100_PERCENT
	};

	public static enum InterpolationType
	{
		INTERPOLATION_STEP,
		INTERPOLATION_LINEAR
	};

	public static enum GridPosition
	{
		GRID_NONE,
		GRID_DEFAULT,
		GRID_OPPOSITE
	};
	
	public static enum PointStyle
	{
		POINT_NONE,
		POINT_SQUARE,
		POINT_CIRCLE,
		POINT_TRIANGLE
	};
	
	public static enum TimeWindowMovementType
	{
		WINDOW_MOVES_WITH_TIME,
		WINDOW_MOVES_WITH_DATA
	};
	
	public static enum Direction
	{
		NONE,
		SOUTH,
		WEST,
		EAST,
		NORTH
	};
	
	/**
	 * Holds the three patterns one loadPatterns call returns, so the static block can assign the
	 * final constants.
	 */
	private static class DatePatterns
	{
		final String datePattern;
		final String timePattern;
		final String dateTimePattern;
		
		DatePatterns(String datePattern, String timePattern, String dateTimePattern)
		{
			this.datePattern = datePattern;
			this.timePattern = timePattern;
			this.dateTimePattern = dateTimePattern;
		}
	}
	
	protected boolean isItemSelected(int item)
	{
		// Throws if the index is outside the selection list.
		return selection.get(item);
	}
	
	protected boolean hasSelection() {
		for(Boolean sel: selection) {
			if(sel) return true;
		}
		return false;
	}

	@Deprecated
	protected abstract void paintItem(Graphics2D g2d, int item);

	/**
	 * Collects selected indices in ascending order; an array of length 0 means nothing is
	 * selected.
	 */
	public int[] getSelectedItemIndices() {
		int selCount = 0;
		int lastInd = -1;
		for(int i = 0; i < selection.size(); i++) {
			if(selection.get(i)) {
				selCount++;
				lastInd = i;
			}
		}
		int[] ans = new int[selCount];
		// With exactly one selection the index found in the first pass is used, and the second
		// scan is skipped.
		if(selCount == 1) {
			ans[0] = lastInd;
			return ans;
		}
		int ind = 0;
		for(int i = 0; i < selection.size(); i++) {
			if(selection.get(i)) {
				ans[ind++] = i;
			}
		}
		return ans;
	}

	/**
	 * Replaces the whole selection: null clears it, and indices at or above the item count are
	 * skipped.
	 */
	public void setSelectedItemIndices(int[] selectedIndices) {
		List<Boolean> oldSelection = new ArrayList<Boolean>(selection);
		for(int i = 0; i < selection.size(); i++) {
			selection.set(i, false);
		}
		if(selectedIndices != null) {
			for(int i : selectedIndices) {
				if(i < selection.size()) {
					selection.set(i, true);
				}
			}
		}
		// Callbacks and redraw run only when the resulting flags differ from the old ones, so
		// repeating a selection has no effect.
		if(!oldSelection.equals(selection)) {
			invalidateCache();
			refresh();
			// true marks the change as coming from the model side; executeUserAction passes false.
			onSelectionChanged_xjal(getSelectedItemIndices(), true);
			markChanged(PresentationTransforms.SELECTION_CHANGED);			
		}
	}

	public void selectItem(int item, boolean value) {
		// Indices past the end are ignored, and nothing happens when the flag already has the
		// requested value.
		if(item > selection.size() - 1) {
			return;
		}
		if(selection.get(item) != value) {
			selection.set(item, value);
			invalidateCache();
			refresh();
			onSelectionChanged_xjal(getSelectedItemIndices(), true);
			markChanged(PresentationTransforms.SELECTION_CHANGED);
		}
	}

	@MireMexInternalCodegenAPI
	public void onSelectionChanged_xjal(int[] selectedIndices, boolean fromAnimation) {
		
	}

	/**
	 * Appends only the selection flag and the legend entry; items and titles are not touched here
	 * and must get their entry in the same order.
	 */
	protected void addItem(String title) {
		selection.add(false);
		if(legendPanel != null) {
			legendPanel.add(new LegendItem(title));
		}
	}

	@Deprecated
	private class LegendItem extends JComponent {
		
		private static final long serialVersionUID = 878927706798370894L;

		String text;
		
		LegendItem(String title)
		{
			text = title;
			setOpaque(false);
			setBackground(null);
		}

		/**
		 * Finds this item's position by identity among its siblings, which matches its item index
		 * while the legend stays parallel to items.
		 */
		private int indexInParent() {
			try {
				final int n = getParent().getComponentCount();
				int i = 0;
				while (i < n) {
					if (getParent().getComponent(i) == this) break;
					i++;
				}
				// When this component is not among the children the result equals the child count;
				// without a parent the exception path returns -1.
				return i;
			} catch (Exception e) {
				return -1;
			}
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			try {
				final int item = indexInParent();
				if (item < 0) return;
				Graphics2D g2d = (Graphics2D) g.create();
				try {
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					// A selected row gets a blue fill inset by selectionInset on all sides, and
					// its text is drawn in white.
					if (selection.get(item))
					{
						g2d.setColor(ColorConstants.MEDIUM_BLUE);
						g2d.fillRect(selectionInset, selectionInset, getWidth() - 2 * selectionInset, rowHeight - 2 * selectionInset);
					}
					// The subclass draws the item marker between the background and the text, so
					// the text stays on top.
					paintItem(g2d, item);
					
					// Text is drawn with antialiasing off, at labelLeft and the fixed baseline.
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					g2d.setColor(selection.get(item) ? selectedTextColor : style.legendTextColor);
					g2d.setFont(PresentationTransforms.getDefaultFont());
					g2d.drawString(text, labelLeft, labelBaseline);
				}
				finally {
					g2d.dispose();
				}
			}
			catch (Exception ignore) {
				
			}
		}
	}
	
	@Deprecated
	private class PlotCanvas extends JComponent
	{
		private static final long serialVersionUID = 2594175448593004641L;

		/**
		 * Passed to extendWithin when the buffer's covered area must grow.
		 */
		private static final int maxDimension = 100;
		private boolean printing = false;
		/**
		 * The buffer sits behind a soft reference so memory pressure can free it; getRenderBuffer
		 * then builds a new one.
		 */
		private transient AtomicReference<SoftReference<RenderBuffer>> bufferRef;
		
		PlotCanvas()
		{
			resetBuffer();
			setOpaque(false);
			setBackground(null);
		}

		@Override
		public Rectangle getVisibleRect() {
			// While printing, the whole component counts as visible so the full plot is rendered
			// instead of only the on-screen part.
			if(printing) {
				return new Rectangle(0, 0, getWidth(), getHeight());
			} else {
				return super.getVisibleRect();
			}
		}

		@Override
		protected void printComponent(Graphics g) {
			printing = true;
			try {
				super.printComponent(g);
			} finally {
				printing = false;
			}
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			try {
				// Only the visible part is buffered; an empty visible area draws nothing.
				Rectangle visible = getVisibleRect();
				if (visible.width == 0 || visible.height == 0) {
					return;
				}
				RenderBuffer buff = getRenderBuffer();
				try {
					int x, y, w, h;
					// boundsLock guards area and viewSize against concurrent setBounds and
					// removeNotify; imageLock is also taken while the image is resized and
					// redrawn.
					synchronized (buff.boundsLock) {
						buff.acquire();
						// A new render happens only when the visible rect is not already covered
						// by the buffered area.
						if (!buff.area.contains(visible))
						{
							synchronized (buff.imageLock) {
								// The rectangle tested below is the one left by extendWithin,
								// called with maxDimension and the canvas bounds.
								PresentationUtils.extendWithin(visible, maxDimension, 0, 0, getWidth(), getHeight());
								// The existing image is kept when the new view fits inside the old
								// one and is at least half its size on each axis; with an 800x600
								// view, 500x400 is reused but 300x400 is not.
								if (visible.width <= buff.viewSize.width && visible.height <= buff.viewSize.height 
									&& 2 * visible.width >= buff.viewSize.width
									&& 2 * visible.height >= buff.viewSize.height)
								{
									// current buffer can be reused
									if (buff.isScaled()) {
										// For a scaled buffer the image size keeps the old ratio;
										// the long arithmetic stops visible.width times max width
										// from overflowing int.
										buff.imageSize.width = (int)((long) visible.width * buff.getMaxImageWidth() / buff.viewSize.width);
										buff.imageSize.height = (int)((long) visible.height * buff.getMaxImageHeight() / buff.viewSize.height);
									} else {
										buff.imageSize.setSize(visible.width, visible.height);
									}
								}
								else
								{
									cacheManager.getRegistry().lock();
									try {
										// computeScale returns 1.0, so the first attempt allocates
										// an image the size of the view.
										double scale = computeScale(visible);
										while (true) {
											double scaleRoot = Math.sqrt(scale);
											int imgWidth = (int) Math.round(scaleRoot * visible.width);
											int imgHeight = (int) Math.round(scaleRoot * visible.height);
											try {
												buff.allocate(imgWidth, imgHeight, true);
												buff.imageSize.setSize(imgWidth, imgHeight);
												buff.viewSize.setSize(visible.width, visible.height);
												break;
											} catch (OutOfMemoryError e) {
												// After each OutOfMemoryError the area factor
												// shrinks by 1.5; for a 600x400 view the second try
												// is round(0.816*600) by round(0.816*400), that is
												// 490x327.
												scale /= 1.5;
											}
										}
									} finally {
										cacheManager.getRegistry().unlock();
									}
								}
								
								// The area is set before renderPlot because renderPlot returns
								// early for an empty area, and invalidateCache makes it draw even
								// if the data did not change.
								buff.area.setBounds(visible);
								invalidateCache();
								renderPlot(true);
							}
						}
						x = buff.area.x;
						y = buff.area.y;
						w = buff.area.width;
						h = buff.area.height;
					}
					// Maps the full image onto the buffered area, so a scaled-down image is
					// stretched back to view size.
					g.drawImage(buff.getDisplayImage(), x, y, x + w - 1, y + h - 1, 0, 0, buff.imageSize.width - 1, buff.imageSize.height - 1, null);
				}
				finally {
					// Pairs with acquire above and runs even when painting fails.
					buff.release();
				}
			}
			catch (Exception ignore) {
				
			}
		}
		
		private double computeScale(Rectangle bounds) {
			double zoom = 1.0;
			return zoom;
		}
		
		@Deprecated
		void renderPlot(boolean fromRepaint) {
			RenderBuffer buff = getRenderBuffer();
			synchronized (buff.imageLock) {
				if (buff.area.width == 0 || buff.area.height == 0)
					return;
				long dataVersion = getDataVersion();
				if (cachedVersion == dataVersion)
					return;
				cachedVersion = dataVersion;
				Graphics2D g2d = buff.getDrawImage().createGraphics();
				try {
					g2d.setClip(0, 0, buff.imageSize.width, buff.imageSize.height);
					PresentationTransforms.clearArea(g2d, 0, 0, buff.imageSize.width, buff.imageSize.height);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					
					// Translates so the plot origin (plotLeft, plotTop) lands correctly in an
					// image that starts at buff.area's corner.
					double offsetX = -buff.area.x + plotLeft;
					double offsetY = -buff.area.y + plotTop;
					int w = plotWidth;
					int h = plotHeight;
					// For a scaled image the offset and size are multiplied by the image-to-area
					// ratio; a 490-wide image of a 600-wide area scales a 400-wide plot to about
					// 327.
					if (buff.isScaled()) {
						double ratioX = (double)buff.imageSize.width / buff.area.width;
						double ratioY = (double)buff.imageSize.height / buff.area.height;
						offsetX *= ratioX;
						offsetY *= ratioY;
						w = (int) Math.round(w * ratioX);
						h = (int) Math.round(h * ratioY);
					}
					g2d.translate(offsetX, offsetY);
					paintBackground(g2d, w, h);
					// paint plot area frame (left+bottom)
					if (style.picStroke != null) {
						g2d.setColor(style.picStroke);
						g2d.setStroke(PresentationTransforms.getDefaultStroke());
						g2d.drawLine(0, 0, 0, h);
						g2d.drawLine(0, h, w, h);
					}
				}
				finally {
					g2d.dispose();
				}
			}			
			// Publishing happens outside imageLock, after drawing is complete.
			buff.publish(fromRepaint);
		}
		
		@Override
		public void setBounds(int x, int y, int width, int height) {
			RenderBuffer buff = getRenderBuffer();
			// A size change empties the buffered area so the next paint re-renders; viewSize is
			// cleared only when shrinking, which forces a fresh allocation instead of reuse.
			if (getWidth() != width || getHeight() != height) {
				synchronized (buff.boundsLock) {
					buff.area.setSize(0,  0);
					if (width < buff.viewSize.width || height < buff.viewSize.height)
						buff.viewSize.setSize(0,  0);
				}
			}
			
			super.setBounds(x, y, width, height);
		}
		
		@Override
		public void removeNotify() {
			// The buffer is fetched before removal, then emptied, disposed and unregistered so its
			// image does not outlive the component.
			RenderBuffer buff = getRenderBuffer();
			super.removeNotify();
			synchronized (buff.boundsLock) {
				buff.area.setSize(0,  0);
				buff.viewSize.setSize(0,  0);
				synchronized (buff.imageLock) {
					buff.dispose();
					buff.imageSize.setSize(0, 0);
				}
				// getAndSet clears the reference, so a later getRenderBuffer call builds and
				// registers a new buffer.
				SoftReference<RenderBuffer> ref = bufferRef.getAndSet(null);
				if (ref != null)
					cacheManager.getRegistry().unregister(ref);
			}
		}

		/**
		 * bufferRef is transient and comes back null after deserialization, so a fresh holder is
		 * created before any paint.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			resetBuffer();
		}
		
		/**
		 * Returns the live buffer, or creates and registers a new one when the soft reference is
		 * empty or was cleared by the collector.
		 */
		private RenderBuffer getRenderBuffer() {
			while (true) {
				SoftReference<RenderBuffer> ref = bufferRef.get();
				RenderBuffer buff;
				if (ref != null) {
					buff = ref.get();
					if (buff != null) {
						return buff;
					}
					cacheManager.getRegistry().unregister(ref);
				}
				buff = new RenderBuffer();
				SoftReference<RenderBuffer> newRef = new SoftReference<RenderBuffer>(buff);
				cacheManager.getRegistry().register(newRef);
				// compareAndSet installs the new buffer only if no other thread replaced the
				// reference meanwhile; otherwise the loop starts again and reads the winner's
				// buffer.
				if (bufferRef.compareAndSet(ref, newRef)) {
					return buff;
				}
			}
		}
		
		private void resetBuffer() {
			bufferRef = new AtomicReference<SoftReference<RenderBuffer>>(null);
		}
				
	}
	
	protected String getItemTitle(int item) { 
		// Titles here come from the legend components, so charts without a legend return null.
		if(legendPanel == null) {
			return null;
		}
		return ((LegendItem) legendPanel.getComponent(item)).text; 
	}
	
	/**
	 * Changes only the legend text; the titles list is left unchanged and nothing is repainted
	 * here.
	 */
	protected void setItemTitle(int item, String title) { 
		if(legendPanel != null) {
			((LegendItem) legendPanel.getComponent(item)).text = title; 
		}
	}
	
	@Deprecated
	protected void paintBackground(Graphics2D g2d, int w, int h)
	{
		// A null fill leaves the cleared image showing through.
		if (style.picFill != null) {
			g2d.setColor(style.picFill);
			g2d.fillRect(0, 0, w, h);
		}
	}

	@Override
	protected String getTypeName() {
		// Type name used in the shape's exported description.
		return "Chart";
	}
	
	@Override
	public void postSVGShapeSpecificAttributes(java.util.List<String> attributeNames, java.util.List<String> attributeValues, boolean styleUpdate) {
		super.postSVGShapeSpecificAttributes(attributeNames, attributeValues, styleUpdate);

		PresentationTransforms.addAttribute(attributeNames, attributeValues, "fill", backgroundColor);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "stroke", borderColor);

		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-offset-x", style.picOffsetX);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-offset-y", style.picOffsetY);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-width", style.picWidth);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-height", style.picHeight);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-fill", style.picFill);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "pic-stroke", style.picStroke);

		PresentationTransforms.addAttribute(attributeNames, attributeValues, "leg-pos", style.legendPosition);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "leg-size", style.legendSize);
		PresentationTransforms.addAttribute(attributeNames, attributeValues, "leg-text-color", style.legendTextColor);

		// Flag written after all layout attributes.
		PresentationTransforms.addFlag(attributeNames, attributeValues, "layout-completed");
	}
	
	@Override
	protected void appendDynamicAttributes(List<String> attrNames, List<String> attrValues, boolean dontAdvance) {
		super.appendDynamicAttributes(attrNames, attrValues, dontAdvance);
		// Data changes are detected by comparing the summed item versions with the value seen on
		// the previous call, not by item events.
		long newVersion = computeVersion();
		if (newVersion != lastVersion) {
			// data changed: notify presentation
			markChanged(PresentationTransforms.DATA_CHANGED);
			lastVersion = newVersion;
		}

		if(isChanged(PresentationTransforms.SELECTION_CHANGED)) {
			// Selection is sent as a space-separated list of flags, one per item, with a trailing
			// space, for example "true false true ".
			String index = "";
			for(boolean ind: selection) {
				index += ind + " ";
			}
			PresentationTransforms.addAttribute(attrNames, attrValues, "selection", index);
		}
	}
	
	@Override
	@MireMexInternalAPI
	public void executeUserAction(String message)
	{
		// Parses "setselection 0 2" into indices 0 and 2; empty tokens from extra spaces are
		// dropped, and a non-numeric token makes parseInt throw.
		if(message.startsWith("setselection ")) {
			int[] selectedItems = Arrays.stream(message.substring("setselection ".length()).split(" ")).
				filter(s -> s.length() > 0).mapToInt(Integer::parseInt).toArray();
			List<Boolean> oldSelection = new ArrayList<Boolean>(selection);
			for(int i = 0; i < selection.size(); i++) {
				selection.set(i, false);
			}
			// Indices at or above the item count are skipped, as in setSelectedItemIndices.
			for(int i : selectedItems) {
				if(i < selection.size()) {
					selection.set(i, true);
				}
			}
			// Unlike the setters, this path only reports the change, with fromAnimation false; it
			// neither refreshes nor marks SELECTION_CHANGED.
			if(!oldSelection.equals(selection)) {
				onSelectionChanged_xjal(getSelectedItemIndices(), false);
			}
		}
	}
}
