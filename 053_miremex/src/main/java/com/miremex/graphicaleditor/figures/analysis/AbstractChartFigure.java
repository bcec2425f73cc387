package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;

import java.util.Set;

/**
 * Figure of an object-model chart, drawn by the engine's chart of the same kind (its shape) built
 * with sample data.
 */
public abstract class AbstractChartFigure
{
	protected final AbstractChart chart;

	protected AbstractChartFigure(AbstractChart chart)
	{
		this.chart = chart;
	}

	public abstract Chart getShape();

	public abstract void createShapeData();

	public abstract void createShape();

	public abstract Set<String> getRelevantProperties();

	protected abstract Set getDataRelevantProperties();

	/**
	 * The engine's time charts take the label date pattern through their constructor; nothing more
	 * is set for them here.
	 */
	protected void setupChartForDateFormatting(Chart shape, AbstractChart src)
	{
	}
}
