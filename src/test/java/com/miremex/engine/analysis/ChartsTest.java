package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Presentation;

import org.junit.jupiter.api.Test;

/**
 * Each chart draws its picture (100 x 100 pixels) into an image; the test reads the colors where
 * the bars, slices, areas and lines must be.
 */
class ChartsTest {

	private static final Color A = new Color(200, 0, 0), B = new Color(0, 0, 200), BACK = Color.WHITE;

	/** The owner of the charts; for the charts built from the model's shape data, chart 0 of shape 0. */
	static class Owner extends Presentable {
		private static final long serialVersionUID = 1L;

		final ArrayList<DataSet> dataSets = new ArrayList<>();

		@Override
		public Engine getEngine() {
			return null;
		}

		@Override
		public Presentation getPresentation() {
			return null;
		}

		@Override
		public double getShapeWidth(int i, int replica) {
			return 200;
		}

		@Override
		public double getShapeHeight(int i, int replica) {
			return 200;
		}

		@Override
		public Chart.Properties getShapeChartProperties(int i, int item) {
			Chart.Properties p = new Chart.Properties();
			p.picOffsetX = 0;
			p.picOffsetY = 0;
			p.picWidth = 100;
			p.picHeight = 100;
			p.legendSize = 50;
			p.picBackgroundColor = BACK;
			p.picBorderColor = null;
			p.gridPositionX = Chart.GRID_NONE;
			p.gridPositionY = Chart.GRID_NONE;
			return p;
		}

		@Override
		public ArrayList<DataSet> getShapeChartDataSets(int i, int item) {
			return dataSets;
		}

		@Override
		public ArrayList<String> getShapeChartDataTitles(int i, int item) {
			ArrayList<String> titles = new ArrayList<>();
			for (int k = 0; k < dataSets.size(); k++)
				titles.add("set " + k);
			return titles;
		}

		@Override
		public ArrayList<Chart2DPlot.Appearance> getShapeChartDataPlotOptions(int i, int item) {
			ArrayList<Chart2DPlot.Appearance> appearances = new ArrayList<>();
			appearances.add(new Chart2DPlot.Appearance(A, true, Chart.INTERPOLATION_LINEAR, 3, Chart.POINT_NONE));
			return appearances;
		}
	}

	private static List<DataItem> items(double... values) {
		List<DataItem> items = new ArrayList<>();
		for (double v : values) {
			DataItem item = new DataItem();
			item.setValue(v);
			items.add(item);
		}
		return items;
	}

	private static BufferedImage draw(Chart chart) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		chart.refresh();
		chart.paintBackground(g, 100, 100);
		g.dispose();
		return image;
	}

	private static Color at(BufferedImage image, int x, int y) {
		return new Color(image.getRGB(x, y));
	}

	/** Bars grow north from zero; the highest value spans the picture. */
	@Test
	void barChart() {
		BarChart chart = new BarChart(new Owner(), true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 50,
				Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0, 0, 0.5, Chart.GRID_NONE, Color.GRAY, Color.BLACK,
				items(1, 3), new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList(A, B)));
		BufferedImage image = draw(chart);
		assertEquals(A, at(image, 25, 90));
		assertEquals(BACK, at(image, 25, 50));
		assertEquals(B, at(image, 75, 5));
		assertEquals(BACK, at(image, 50, 50));
	}

	/** Slices start at twelve o'clock and go clockwise: a quarter, then three quarters. */
	@Test
	void pieChart() {
		PieChart chart = new PieChart(new Owner(), true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 50,
				Chart.SOUTH, items(1, 3), new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList(A, B)));
		BufferedImage image = draw(chart);
		assertEquals(A, at(image, 75, 25));
		assertEquals(B, at(image, 25, 25));
		assertEquals(B, at(image, 75, 75));
		assertEquals(0.25, chart.shares.get(0), 1e-12);
	}

	/** The chart's data as its copy command gives it: per item the title, the value and the share of the sum. */
	@Test
	void pieChartDataTable() {
		PieChart chart = new PieChart(new Owner(), true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 50,
				Chart.SOUTH, items(1, 3), new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList(A, B)));
		chart.refresh();
		assertEquals(Arrays.asList(Arrays.asList("a", 1.0, 0.25), Arrays.asList("b", 3.0, 0.75)), chart.getDataTable());
	}

	/** The stack piles the values from the bottom: one quarter, then three. */
	@Test
	void stackChart() {
		StackChart chart = new StackChart(new Owner(), true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 50,
				Chart.SOUTH, Chart.NORTH, Chart.SCALE_AUTO, 0, 0.5, Chart.GRID_NONE, Color.GRAY, Color.BLACK,
				items(1, 3), new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList(A, B)));
		BufferedImage image = draw(chart);
		assertEquals(A, at(image, 50, 90));
		assertEquals(B, at(image, 50, 50));
		assertEquals(B, at(image, 50, 5));
		assertEquals(BACK, at(image, 10, 50));
	}

	/** A time plot built from the model's shape data draws its data set as a line. */
	@Test
	void timePlot() {
		Owner owner = new Owner();
		DataSet ds = new DataSet(100);
		ds.add(0, 0);
		ds.add(10, 10);
		owner.dataSets.add(ds);
		TimePlot plot = new TimePlot(owner, 0, 0);
		BufferedImage image = draw(plot);
		assertEquals(A, at(image, 50, 50));
		assertEquals(BACK, at(image, 20, 20));
	}

	/**
	 * A time plot made as the editor's figure makes one (its look, a time window of 10 moving with the
	 * data, a fixed vertical scale) whose data set fills the area under its line.
	 */
	@Test
	void timePlotFillsTheAreaUnderItsLine() {
		DataSet ds = new DataSet(100);
		ds.add(0, 0);
		ds.add(10, 10);
		TimePlot plot = new TimePlot(null, true, 0, 0, 200, 200, BACK, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 0,
				Chart.SOUTH, 10, Chart.WINDOW_MOVES_WITH_DATA, null, Chart.SCALE_FIXED, 0, 10, Chart.GRID_NONE, Chart.GRID_NONE,
				Color.GRAY, Color.BLACK, new ArrayList<>(List.of(ds)), new ArrayList<>(List.of("level")),
				new ArrayList<>(List.of(new Chart2DPlot.Appearance(B, true, true, Chart.INTERPOLATION_LINEAR, 1, Chart.POINT_NONE))));
		BufferedImage image = draw(plot);
		assertEquals(B, at(image, 80, 90));
		assertEquals(BACK, at(image, 20, 10));
	}

	/** Histogram bars stand on the bins of the data: the fullest bin spans the picture. */
	@Test
	void histogram() {
		HistogramSimpleData data = new HistogramSimpleData(4, 0, 4, false, false, 0, 0);
		for (double v : new double[] { 0.5, 1.5, 1.6, 3.5 })
			data.add(v);
		List<HistogramData> list = new ArrayList<>();
		list.add(data);
		List<Histogram.Appearance> appearances = new ArrayList<>();
		appearances.add(new Histogram.Appearance(A, A, B, Color.BLACK, 1, Color.GREEN));
		Histogram chart = new Histogram(new Owner(), true, 0, 0, 200, 200, null, null, 0, 0, 100, 100, BACK, null, Color.BLACK, 50,
				Chart.SOUTH, Chart.GRID_NONE, Chart.GRID_NONE, Color.GRAY, Color.BLACK, true, false, false, 0.8,
				list, new ArrayList<>(Arrays.asList("h")), appearances);
		BufferedImage image = draw(chart);
		assertEquals(B, at(image, 37, 5));   // bin [1, 2): two of four values, the tallest
		assertEquals(B, at(image, 12, 60));  // bin [0, 1): half as tall
		assertEquals(BACK, at(image, 12, 40));
		assertEquals(BACK, at(image, 62, 90)); // bin [2, 3): empty
	}
}
