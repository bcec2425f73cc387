package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.internal.UiMessages;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistogramDataTest {

	/** Values fall into equal bins of the range; PDF, CDF and the percentile bins follow them. */
	@Test
	void binsValuesAndComputesTheDistribution() {
		HistogramSimpleData h = new HistogramSimpleData(5, 0, 10, true, true, 0.1, 0.1);
		for (double v : new double[] { 0.5, 1, 3, 3.5, 5, 5.5, 5.8, 7, 9, 10 }) {
			h.add(v);
		}
		assertEquals(10, h.count());
		assertEquals(0.2, h.getPDF(0), 1e-12); // 0.5, 1
		assertEquals(0.2, h.getPDF(1), 1e-12); // 3, 3.5
		assertEquals(0.3, h.getPDF(2), 1e-12); // 5, 5.5, 5.8
		assertEquals(0.1, h.getPDF(3), 1e-12); // 7
		assertEquals(0.3, h.getMaxPDF(), 1e-12);
		assertEquals(1.0, h.getCDF(4), 1e-12);
		assertEquals(0.4, h.getCDF(1), 1e-12);
		assertEquals(0, h.lowPercentileIndex);
		assertEquals(4, h.highPercentileIndex);
		assertEquals(5.03, h.mean(), 1e-12);
	}

	/** A new range gives new bins: values across the whole new range are counted. */
	@Test
	void newRangeRebins() {
		HistogramSimpleData h = new HistogramSimpleData(10, 0, 5, false, false, 0, 0);
		h.setMinMax(0, 10);
		h.add(8);
		h.add(9.9);
		assertEquals(0.5, h.getPDF(8), 1e-12);
		assertEquals(0.5, h.getPDF(9), 1e-12);
		assertEquals(10, h.getXMax());
	}

	/** The data table starts with the column titles, followed by one row per bin. */
	@Test
	void dataTableStartsWithTheColumnTitles() {
		HistogramSimpleData h = new HistogramSimpleData(5, 0, 10, false, false, 0, 0);
		h.add(1);
		List<List<Object>> table = h.getPlainDataTable();
		assertEquals(6, table.size());
		assertEquals(Arrays.asList(UiMessages.HISTOGRAM_FROM_COLUMN, UiMessages.HISTOGRAM_TO_COLUMN, UiMessages.HISTOGRAM_PDF_COLUMN), table.get(0));
	}
}
