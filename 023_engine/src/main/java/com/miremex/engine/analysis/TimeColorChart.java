/*
 * Draws one horizontal colored band per data set, where x is time and the color of each stretch
 * comes from the set's y value through a ColorMap or the presentable's own color lookup.
 * Constructors store the window length, bar width and date pattern in properties, then
 * checkDataSets validates the window mode and builds the optional time grid. refresh works out
 * where the window starts, from engine time or from the largest x across all sets, and pushes that
 * range to the grid. paintBackground reads the range back and draws every set through drawBars,
 * greying unselected sets whenever a selection exists.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Отображает значения наборов данных во времени цветными полосами.
 *
 * <p>Каждому набору данных соответствует своя строка; цвет участка полосы определяется значением набора на этом
 * участке времени. Элемент имеет две оси: временную (горизонтальную) и категориальную (вертикальную).</p>
 */
public class TimeColorChart extends Chart2D {
	private static final long serialVersionUID = -1945226205240078170L;

	/**
	 * Абстрактный класс, предоставляющий метод для преобразования значения в цвет.
	 * Производные классы сами решают, какой цвет соответствует заданному значению.
	 */
	public abstract static class ColorMap implements Serializable {
		private static final long serialVersionUID = -2279736616773309803L;
		/**
		 * May return null; drawBars then leaves that stretch unfilled, except in grey mode, where
		 * the value color is ignored anyway.
		 */
		public abstract Color colorFromDouble(double colorValue);
	}

	// Происходит ли перемещение окна с течением времени.
	private boolean timeFollowsEngine;
	/**
	 * When null, colorAt falls back to the presentable's chart color for this control's indices.
	 */
	private ColorMap colorMap;

	/**
	 * Exists only when gridPositionX is not GRID_NONE; without it, painting takes the range from
	 * lastWindowStart and maximumX directly.
	 */
	private GridAxis gridLines;
	/**
	 * Left edge of the visible time window; it stays 0 until the current time passes the window
	 * length.
	 */
	private double lastWindowStart;

	/** Сохраняется по причине обратной совместимости. */
	@Deprecated
	public TimeColorChart(
		Presentable parentContainer,
		boolean enabled,
		int positionX,
		int positionY,
		int width,
		int height,
		Color color,
		Color colorBorder,
		int pictureAreaX,
		int pictureAreaY,
		int pictureAreaWidth,
		int pictureAreaHeight,
		Color colorTextAxis,
		Color colorAxis, Color gridColor,
		int barHeightInPix,
		Direction axisDir,
		double maxX,
		String dateGridPattern,
		double barWidth,
		GridPosition gridPositionX,
		Color textLegendColor,
		Color legendBackgroundColor, List<DataSet> dataSets, List<String> legendTexts, ColorMap manager) {

		// Widens the int geometry to double and delegates.
		this(parentContainer, enabled, (double) positionX, (double) positionY, (double) width, (double) height, color, colorBorder,
				(double) pictureAreaX, (double) pictureAreaY, (double) pictureAreaWidth, (double) pictureAreaHeight, colorTextAxis, colorAxis, gridColor,
				(double) barHeightInPix, axisDir, maxX, dateGridPattern, barWidth, gridPositionX, textLegendColor, legendBackgroundColor, dataSets,
				legendTexts, manager);
	}
	/**
	 * Picks WINDOW_MOVES_WITH_TIME only for an Agent parent, so this overload never reaches the
	 * agent check failure in checkDataSets.
	 */
	@MireMexLegacyAPI
	public TimeColorChart(
		Presentable parentContainer,
		boolean enabled,
		double positionX,
		double positionY,
		double width,
		double height,
		Color color,
		Color colorBorder,
		double pictureAreaX,
		double pictureAreaY,
		double pictureAreaWidth,
		double pictureAreaHeight,
		Color colorTextAxis,
		Color colorAxis, Color gridColor,
		double barHeightInPix,
		Direction axisDir,
		double maxX,
		String dateGridPattern,
		double barWidth,
		GridPosition gridPositionX,
		Color textLegendColor,
		Color legendBackgroundColor, List<DataSet> dataSets, List<String> legendTexts, ColorMap manager) {
		// окно движется со временем, только если parentContainer является агентом
		this(parentContainer, enabled, positionX, positionY, width, height, color, colorBorder, pictureAreaX, pictureAreaY, pictureAreaWidth,
				pictureAreaHeight, colorTextAxis, colorAxis, gridColor, barHeightInPix, axisDir, maxX,
				(parentContainer instanceof Agent) ? WINDOW_MOVES_WITH_TIME : WINDOW_MOVES_WITH_DATA, dateGridPattern, barWidth,
						gridPositionX, textLegendColor, legendBackgroundColor , dataSets, legendTexts, manager);
	}
	public TimeColorChart(
			Presentable parentContainer,
			boolean enabled,
			double positionX,
			double positionY,
			double width,
			double height,
			Color color,
			Color colorBorder,
			double pictureAreaX,
			double pictureAreaY,
			double pictureAreaWidth,
			double pictureAreaHeight,
			Color colorTextAxis,
			Color colorAxis, Color gridColor,
			double barHeightInPix,
			Direction axisDir,
			double maxX,
			TimeWindowMovementType timeWindowMovementType,
			String dateGridPattern,
			double barWidth,
			GridPosition gridPositionX,
			Color textLegendColor,
			Color legendBackgroundColor, List<DataSet> dataSets, List<String> legendTexts, ColorMap manager) {
			super(parentContainer, enabled, positionX, positionY, width, height, color, colorBorder, pictureAreaX, pictureAreaY, pictureAreaWidth, pictureAreaHeight, colorTextAxis, colorAxis, gridColor, barHeightInPix, axisDir, SCALE_AUTO, 0, 0, gridPositionX, GRID_NONE, textLegendColor, legendBackgroundColor, dataSets, legendTexts);

		properties.timeWindowMovementType = timeWindowMovementType;
		properties.maximumX = maxX;
		properties.relativeBarWidth = barWidth;
		properties.dateFormatPattern = dateGridPattern;
		this.colorMap = manager;

		// Must run after the properties assignments above, because it reads the movement type,
		// maximumX and date pattern.
		checkDataSets();
	}
	
	@MireMexInternalAPI
	public TimeColorChart(Presentable parentContainer, int i, int j) {
		super(parentContainer, i, j);
		// Here the properties come from the base class, so checkDataSets still throws if the
		// inherited window length is not positive.
		checkDataSets();
	}
	
	/**
	 * Добавляет набор данных в диаграмму.
	 * @param dataSet набор данных {@link DataSet} для добавления в диаграмму
	 * @param defLegendText текст легенды для этого набора данных
	 */
	@Override
	public void addDataSet(DataSet dataSet, String defLegendText) {
		super.addDataSet(dataSet, defLegendText);
		refreshIfNotRunning();
	}

	public void addDataSet(DataSet dataSet) {
		addDataSet(dataSet, UiMessages.defaultLegendText);
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		// With no data sets, lastWindowStart keeps its previous value.
		if (dataSets.size() > 0) {
			double maxX = Double.NEGATIVE_INFINITY;
			for (DataSet dataSet : dataSets) {
				if (dataSet.getXMax() > maxX) maxX = dataSet.getXMax();
			}
			// For example, with maximumX 100 and current time 250 the window starts at 150 and
			// covers 150 to 250; at time 60 it starts at 0 and covers 0 to 100.
			double currentTime = (timeFollowsEngine) ?  presentable.getEngine().time() : maxX;
			lastWindowStart = (currentTime < properties.maximumX) ? 0 : currentTime - properties.maximumX;
			if (gridLines != null) { gridLines.setRange(lastWindowStart, lastWindowStart + properties.maximumX); }
		}
		super.refresh();
	}

	private void checkDataSets() {
		// A window that moves with time needs an engine clock, which is read only through an Agent
		// presentable.
		if (properties.timeWindowMovementType == WINDOW_MOVES_WITH_TIME && !(presentable instanceof Agent)) {
			throw new RuntimeException(UiMessages.timeWindowRequiresAgentError);
		}
		// Once the check above has passed, this is true exactly when the movement type is
		// WINDOW_MOVES_WITH_TIME.
		timeFollowsEngine = properties.timeWindowMovementType == WINDOW_MOVES_WITH_TIME && presentable instanceof Agent;
		if (properties.maximumX <= 0) {
			throw EngineUtils.presentableError(presentable, UiMessages.nonPositiveTimeWindowError);
		}
		if (properties.gridPositionX != GRID_NONE) {
			// A date pattern selects date-labelled grid lines; without one a plain numeric axis is
			// used.
			if (properties.dateFormatPattern != null) {
				gridLines = new DateGridLines(presentable, properties.gridPositionX, LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true, properties.dateFormatPattern);
			} else {
				gridLines = new GridAxis(EAST, true, false, properties.gridPositionX, LineArrowGeometry.defaultFont(), properties.gridLineColor, properties.gridTextColor, true);
			}
			gridLines.setSize(properties.picWidth, properties.picHeight);
			gridLines.setRange(0, properties.maximumX);
			lastWindowStart = 0;
		}
	}

	private Color colorAt(double value) {
		if (colorMap != null) {
			return colorMap.colorFromDouble(value);
		}
		return presentable.getShapeChartColorFromDouble(controlIndex, controlSubIndex, value);
	}

	@Override
	long computeDataStamp() {
		// Taking the bits of engine time makes the stamp change whenever time advances, even when
		// no data set has changed.
		return timeFollowsEngine ?  Double.doubleToLongBits(presentable.getEngine().time()) : super.computeDataStamp();
	}

	@Override
	protected void paintBackground(Graphics2D g2D, int width, int height) {
		super.paintBackground(g2D, width, height);

		if (gridLines != null) {
			gridLines.setSize(width, height);
		}
		
		if (dataSets.size() > 0) {			
			// Clipping keeps bars that straddle the window edges inside the plot area.
			g2D.setClip(0, 0, width, height);

			// currentTime is read only by drawBars when timeFollowsEngine is true, so NaN is never
			// used in arithmetic.
			double currentTime = (timeFollowsEngine) ? presentable.getEngine().time() : Double.NaN; // NaN: время модели не используется
			double minX = (gridLines == null) ? lastWindowStart : gridLines.getRangeStart();
			double maxX = (gridLines == null) ? lastWindowStart + properties.maximumX : gridLines.getRangeEnd();
			double xDelta = maxX - minX;

			// With a selection, unselected sets are drawn grey first so that the selected ones
			// paint over them.
			if (hasSelection() == false) {
				for (int i = 0; i < dataSets.size(); i++) {
					drawBars(g2D, i, false, minX, xDelta, currentTime, width, height);
				}
			} else {
				// сначала рисуем серым все наборы данных не в фокусе...
				for (int i = 0; i < dataSets.size(); i++) {
					if (isSelected(i) == false) {
						drawBars(g2D, i, true, minX, xDelta, currentTime, width, height);
					}
				}
				// ... затем наборы в фокусе поверх них.
				for (int i = 0; i < dataSets.size(); i++) {
					if (isSelected(i) == true) {
						drawBars(g2D, i, false, minX, xDelta, currentTime, width, height);
					}
				}
			}

			g2D.setClip(null);
			// Labels are drawn outside the clip, to the left of the plot, with antialiasing off;
			// it is switched back on afterwards.
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2D.setColor(properties.legendTextColor);
			for (int i = 0; i < dataSets.size(); i++) {
				// Centers each label on its row; with height 200 and 4 sets, row 1 gets pos 75 and
				// its text baseline at 79.
				int pos = (int) ((i + 0.5) * height / dataSets.size());
				g2D.drawString(String.valueOf(i) + ":", -15, pos + 4);
			}
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		if (gridLines != null) {
			gridLines.paint(g2D);
		}
	}

	/**
	 * Выполняет сравнение с возможным значением null
	 * @return равны ли объекты
	 */
	private static boolean equalsNullSafe(Object o1, Object o2) {
		// Two nulls count as equal, so adjacent stretches with no color still merge in drawBars.
		return o1 != null ? o1.equals(o2) : o2 == null;
	}

	private void drawBars(Graphics2D g2D, int dataSetNumber, boolean grey, double minX, double xDelta, double currentTime, int width, int height) {
		// x — время, y — значение, отображаемое цветом полосы.
		DataSet dataSet = dataSets.get(dataSetNumber);
		int count = dataSet.size();
		
		// For example, height 200, 4 sets and relativeBarWidth 0.5 give partHeight 50, thickness
		// 25, and set 2 at py 112 with ph 25.
		double partHeight = (double) height / dataSets.size();
		double thickness = partHeight * properties.relativeBarWidth;
		int py = (int) (partHeight * dataSetNumber + (partHeight - thickness) / 2);
		int ph = (int) thickness;
		
		// Пропускаем точки левее окна, но последнюю из них оставляем: её шаг заходит в окно.
		int start = 0;
		// The cut-off is measured from this set's own largest x, not from the window start.
		double leftMaxX = dataSet.getXMax() - properties.maximumX;
		while (start < count && dataSet.getX(start) < leftMaxX) start++;
		if (start == count) return;
		// With x values 0, 10, 20, 30 and maximumX 15, leftMaxX is 15: the scan stops at 20, then
		// steps back to 10, whose step spans 10 to 20.
		if (start > 0 && dataSet.getX(start) > leftMaxX) start--;

		// When following the engine, the last point gets its own stretch reaching to current time;
		// otherwise the last point only closes the stretch before it.
		int finish = timeFollowsEngine ? count : count - 1;
		for (int i = start; i < finish; ) {
			int px = (int) ((dataSet.getX(i) - minX) / xDelta * width);
			Color color = colorAt(dataSet.getY(i));
			// Consecutive points of the same color merge into one rectangle; the comparison never
			// reaches the last point, which always ends the run.
			do {
				i++;
			} while (i < count - 1 && equalsNullSafe(colorAt(dataSet.getY(i)), color));
			// Only a run that goes past the last point, which happens only when following the
			// engine, ends at currentTime; any other run ends at the x of the point where it
			// stopped.
			int endX = (i >= count && timeFollowsEngine) ? (int) ((currentTime - minX) / xDelta * width) :
					(int)((dataSet.getX(i) - minX) / xDelta * width);
			int pw = endX - px;
			if (pw < 0) throw EngineUtils.presentableError(presentable, UiMessages.negativeBarWidthError);
			// Skips rectangles lying wholly outside 0 to width and zero-width ones.
			if ((px + pw >= 0) && (px <= width) && (pw != 0)) {
				if (grey) {
					g2D.setColor(gainsboroColor);
					g2D.fillRect(px, py, pw, ph);
					g2D.setColor(whiteSmokeColor);
					g2D.drawRect(px, py, pw, ph);
				} else {
					if (color != null) {
						g2D.setColor(color);
						g2D.fillRect(px, py, pw, ph);
					}
				}
			}
		}
	}
	
	@Override
	protected void paintChart(Graphics2D g2D, int dataSetNumber) {
		// Draws this set's index as its legend label, white when the set is selected.
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (isSelected(dataSetNumber)) {
			g2D.setColor(whiteColor);
		} else {
			g2D.setColor(properties.legendTextColor);
		}
		g2D.setFont(LineArrowGeometry.defaultFont());     
		g2D.drawString(String.valueOf(dataSetNumber) + ":", 5, 14);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	
	@MireMexInternalAPI
	public void setIDEDrivenMode_xjal(Date endTime, long scale) {
		// Requires gridLines to be a DateGridLines, that is, a chart built with a date pattern and
		// a grid position.
		DateGridLines dgl = (DateGridLines) gridLines;
		dgl.setIDEDrivenMode(endTime, scale);
	}
	
    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object newOwner) {
    	super.restoreOwner(newOwner);
    	// The date grid was built with the presentable, so it gets the new owner as well.
    	if (gridLines instanceof DateGridLines) {
    		((DateGridLines)gridLines).restoreOwner(newOwner);
    	}
    }
}
