/*
 * Keeps a grid of density cells and turns the raw density set for each cell into a displayed value
 * under one of three attenuation modes. Each cell holds its latest density as a base value, a
 * current value for peaks, a time-weighted running mean and, in WINDOW mode, a list of timestamped
 * values. setDensity passes changes through DensityCell.update and, in WINDOW mode, pruneHistory.
 * getValue and the coordinate lookups read results back through cellValue or windowValue. In
 * LINEAR mode an event that renews itself lowers current values toward the base every few seconds.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@MireMexInternalAPI
public class DensityMapGridDataStorage implements DensityMapDataStorage {

	private static final long serialVersionUID = 1403302628367720123L;

	/**
	 * NONE keeps peaks as they were set, LINEAR lowers current values toward the base over time,
	 * and WINDOW computes the max or mean over a sliding span of history.
	 */
	enum AttenuationType {
		NONE, LINEAR, WINDOW
	}

	private double originX, originY;
	private double cellSize;
	int rows, columns;

	private Agent agent;
	private DensityCell[][] cells;

	/**
	 * Amount subtracted per simulated second in LINEAR mode; with the 5-second period, each firing
	 * lowers values by 0.0002 × 5 = 0.001.
	 */
	private double attenuationRate = 0.0002;
	private static double eventPeriod = 5.0;	// apply attenuation every 5 seconds
	private DynamicEvent attenuationEvent;
	/**
	 * Time at which the pending decay event was built; applyAttenuation measures the elapsed
	 * interval from here.
	 */
	private double lastUpdateTime;

	private DensityMapDisplayedValue displayedValue;
	private double meanWindowLength;
	private AttenuationType attenuationType;
	/**
	 * Span in seconds of history that WINDOW mode looks back over and keeps.
	 */
	private double windowLength;

	DensityMapGridDataStorage(Agent agent, int rows, int columns, double originX, double originY, double cellSize,
			DensityMapDisplayedValue displayedType, AttenuationType attenuationType,
			double windowLength, double meanWindowLength) {
		this.rows = rows;
		this.columns = columns;
		this.originX = originX;
		this.originY = originY;
		this.cellSize = cellSize;
		this.agent = agent;
		this.meanWindowLength = meanWindowLength;
		this.displayedValue = displayedType;
		this.attenuationType = attenuationType;
		this.windowLength = windowLength;
		this.cells = new DensityCell[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				cells[i][j] = new DensityCell();
			}
		}
		// Only LINEAR mode needs the periodic decay event; the other modes start without one.
		if (attenuationType == AttenuationType.LINEAR) {
			scheduleAttenuation();
		}
	}
	
	/**
	 * Records the current time, then builds a DynamicEvent with the 5-second period whose execute
	 * applies decay for the time since that record and calls this method again, so each firing
	 * sets up the next and moves lastUpdateTime forward.
	 */
	private void scheduleAttenuation() {
		lastUpdateTime = agent.time(TimeUnits.SECOND);
		attenuationEvent = new DynamicEvent(agent, eventPeriod, TimeUnits.SECOND) {
			private static final long serialVersionUID = -168990688576733536L;

			@Override
			public void execute() {
				super.execute();
				applyAttenuation(agent.time(TimeUnits.SECOND));
				scheduleAttenuation();
			}
		};
	}

	@Override
	public void setAttenuationType(AttenuationType at) {
		// Setting the same mode again returns here, so no second decay event is built.
		if (this.attenuationType == at) return;
		// deal with attenuation event
		if (at == AttenuationType.LINEAR) {
			scheduleAttenuation();
		}
		// Cells initialized outside WINDOW mode have no history; each gets one entry holding its
		// present base value at the current time, so windowValue and pruneHistory have a list to
		// work on.
		if (at == AttenuationType.WINDOW) {
			double time = agent.time(TimeUnits.SECOND);
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					cells[i][j].ensureHistory(time);
				}
			}
		}
		this.attenuationType = at;
	}
	
	public double getValue(int i, int j) {
		return cellValue(cells[i][j]);
	}
	
	private void applyAttenuation(double time) {
		// Decay applies only when peaks are shown in LINEAR mode; otherwise the event still fires
		// and renews itself but changes nothing.
		if (attenuationType != AttenuationType.LINEAR || displayedValue != DensityMapDisplayedValue.DENSITY_VALUE_MAX) return;
		
		double timePassed = time - lastUpdateTime;
		double deltaValue = attenuationRate * timePassed;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				DensityCell c = cells[i][j];
				c.attenuate(deltaValue);
			}
		}
	}

	/**
	 * Coordinates map to indices by truncating the offset from the origin divided by the cell
	 * size; displayed types other than MAX and MEAN give 0.
	 */
	double valueAt(double x, double y, DensityMapDisplayedValue type) {
		int row = rowIndex(y);
		int col = columnIndex(x);
		if (type == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
			return cells[col][row].getCurrentValue();
		else if (type == DensityMapDisplayedValue.DENSITY_VALUE_MEAN) {
			return cells[col][row].meanValue(agent, meanWindowLength);
		} else 
			return 0;
	}
	
	/**
	 * Reads the windowed max or mean whatever the current mode is, so the cell must already have a
	 * history list.
	 */
	double windowValueAt(double x, double y, DensityMapDisplayedValue type) {
		int row = rowIndex(y);
		int col = columnIndex(x);
		return DensityCell.windowValue(cells[col][row], type, windowLength, agent);
	}
	
	/**
	 * Returns the latest raw density, not the decayed or averaged value.
	 */
	double densityAt(double x, double y) {
		int row = rowIndex(y);
		int col = columnIndex(x);
		return cells[col][row].getBaseValue();
	}

	void setWindowLength(double length) {
		windowLength = length;
	}

	public void initializeDensity(int i, int j, double v) {
		// Sets all of the cell's values to v; a history list seeded with v at the current time is
		// created only in WINDOW mode.
		cells[i][j].initialize(v, attenuationType == AttenuationType.WINDOW, 
				agent.time(TimeUnits.SECOND));
	}

	private int columnIndex(double x) {
		// Truncation goes toward zero: with origin 0 and cell size 2, x = 5.9 gives column 2, and
		// x = -0.5 also gives 0.
		return (int)((x - originX)/cellSize);
	}

	private int rowIndex(double y) {
		return (int)((y - originY)/cellSize);
	}

	boolean isOutOfBounds(double x, double y) {
		if (x < originX || x >= originX + cellSize * rows) return true;
		if (y < originY || y >= originY + cellSize * columns) return true;
		return false;
	}

	public void setDensity(int row, int column, double v) {
		DensityCell c = cells[row][column];
		if (c.getBaseValue() == v) return;	// nothing to update if the density is unchanged
		// update runs before the history step: it credits the old base value with the elapsed time
		// in the mean, then stores v as the new base.
		DensityCell.update(c, v, agent, meanWindowLength);
		// Only cells in WINDOW mode have a history list.
		if (attenuationType == AttenuationType.WINDOW)
			DensityCell.pruneHistory(c, agent, v, windowLength);
	}


	@Override
	public void reset() {
		double time = agent.time(TimeUnits.SECOND);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Each cell falls back to its base value and keeps only its newest history entry,
				// so peaks and means start again from the present state.
				cells[i][j].reset2(time);
			}
		}
	}
	
	private double cellValue(DensityCell c) {
		// WINDOW mode takes both max and mean from the history; other modes use the stored current
		// value for MAX and the running mean for MEAN; any other displayed value yields 0.
		if (attenuationType == AttenuationType.WINDOW)
			return DensityCell.windowValue(c, displayedValue, windowLength, agent);
		else {
			if (displayedValue == DensityMapDisplayedValue.DENSITY_VALUE_MAX) {
				return c.getCurrentValue();
			} else if (displayedValue == DensityMapDisplayedValue.DENSITY_VALUE_MEAN) {
				return c.meanValue(agent, meanWindowLength);
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Per-cell state. curValue never falls below baseValue. history stays null unless the cell was
	 * initialized in WINDOW mode or the storage later switched to it.
	 */
	private static class DensityCell implements Serializable {
		private static final long serialVersionUID = -1774357567046920586L;

		double curValue;
		double meanValue;
		double baseValue;
		/**
		 * Time already folded into meanValue, used as that mean's weight in the next weighted
		 * average.
		 */
		double timePassed;
		List<HistoryEntry> history;

		void initialize(double v, boolean integrateValues, double time) {
			curValue = v;
			baseValue = v;
			meanValue = v;
			timePassed = 0;
			if (integrateValues) {
				history = new ArrayList<HistoryEntry>();
				history.add(new HistoryEntry(time, v));
			}
		}

		/**
		 * Does nothing when a history already exists, so older entries survive a repeated switch
		 * to WINDOW.
		 */
		private void ensureHistory(double time) {
			if (history == null) {
				history = new ArrayList<HistoryEntry>();
				history.add(new HistoryEntry(time, baseValue));
			}
		}

		double getBaseValue() {
			return baseValue;
		}

		double getCurrentValue() {
			return curValue;
		}

		// time-weighted mean of the accumulated mean value and the current base value
		double meanValue(Agent agent, double meanWindowLength) {
			// Computes the same average that update would store, without saving it: the stored
			// mean weighted by timePassed plus the base value weighted by the time not yet
			// counted.
			double timeFrame = timeSince(agent, meanWindowLength, this);

			double meanSoFar = meanValue;
			double timeSoFar = timePassed;

			double meanFuture = baseValue;
			double timeFuture = timeFrame;

			return weightedAverage(meanSoFar, timeSoFar, meanFuture, timeFuture);
		}

		void attenuate(double deltaValue) {
			// apply attenuation
			double v = curValue - deltaValue;
			if (v < baseValue) {
				v = baseValue;
			}
			curValue = v;
		}

		void reset2(double time) {
			curValue = baseValue;
			meanValue = baseValue;
			trimHistory(time);
		}
		
		private void trimHistory(double time) {
			// Cells without a history are left alone. An empty list gets a fresh entry for the
			// base value at the given time; otherwise the last entry survives with its original
			// start time.
			if (history == null) return;

			HistoryEntry latestState;
			if (history.isEmpty()) {
				latestState = new HistoryEntry(time, baseValue);
			} else {
				latestState = history.get(history.size() - 1);
			}

			history.clear();
			history.add(latestState);
		}

		private static double weightedAverage(double val1, double weight1, double val2, double weight2) {
			// Divides by the sum of the weights, so two zero weights give NaN.
			return (val1 * weight1 + val2 * weight2)/(weight1 + weight2);
		}

		private static double timeSince(Agent agent, double meanWindowLength, DensityCell c) {
			return agent.time(TimeUnits.SECOND) - (c.timePassed + meanWindowLength);
		}

		/**
		 * Example with meanWindowLength 0: timePassed 10, mean 2 and base 5, called at time 14;
		 * timeFrame is 4, the mean becomes (2×10 + 5×4)/14 ≈ 2.86, timePassed becomes 14 and v
		 * becomes the base.
		 */
		static void update(DensityCell c, double v, Agent agent, double meanWindowLength) {
			double timeFrame = timeSince(agent, meanWindowLength, c);

			// update meanvalue
			double meanSoFar = c.meanValue;
			double timeSoFar = c.timePassed;

			double meanFuture = c.getBaseValue();
			double timeFuture = timeFrame;

			c.meanValue = weightedAverage(meanSoFar, timeSoFar, meanFuture, timeFuture);

			c.timePassed += timeFrame;
			c.baseValue = v;

			// keep the current value at least as high as the new base value
			if (c.curValue < v) {
				c.curValue = v;
			}

		}

		/**
		 * Appends v at the current time, then walks back from the entry before it, adding each
		 * entry's duration until the span reaches windowLength, and removes everything older than
		 * the last entry visited. Example with a window of 10 at time 30 and entries at 0, 12 and
		 * 25: the entry at 25 adds 5 and the one at 12 adds 13, giving 18, so only the entry at 0
		 * is deleted.
		 */
		static void pruneHistory(DensityCell c, Agent agent, double v, double windowLength) {
			double now = agent.time(TimeUnits.SECOND);
			double timeSoFar = 0;
			double lastEntryStartTime = now;
			List<HistoryEntry> history = c.history;
			history.add(new HistoryEntry(now, v));
			ListIterator<HistoryEntry> iterator = history.listIterator(history.size() - 1);
			while (iterator.hasPrevious() && timeSoFar < windowLength) {
				HistoryEntry entry = iterator.previous();
				timeSoFar += lastEntryStartTime - entry.startTime;
				lastEntryStartTime = entry.startTime;
			}
			while (iterator.hasPrevious()) {
				iterator.previous();
				iterator.remove();
			}
		}

		/**
		 * Walks from newest to oldest, giving each entry the time until the next entry starts (the
		 * newest runs until now), clipped so the total never passes windowLength. Example: a
		 * window of 10 at time 20 with entries (0, 1) and (15, 3); the entry at 15 gets 5 s and
		 * the one at 0 gets the remaining 5 s, so the mean is (15 + 5)/10 = 2 and the max is 3
		 * unless the base is higher.
		 */
		static double windowValue(DensityCell c, DensityMapDisplayedValue displayedType, double windowLength, Agent agent) {
			List<HistoryEntry> history = c.history;

			ListIterator<HistoryEntry> iterator = history.listIterator(history.size());
			// Starting from the base value keeps the max at or above the latest density.
			double maxValue = c.baseValue;
			double timeSoFar = 0;
			double weightedSum = 0;
			double lastEntryStartTime = agent.time(TimeUnits.SECOND);

			while (iterator.hasPrevious() && timeSoFar < windowLength) {
				HistoryEntry entry = iterator.previous();
				maxValue = Math.max(maxValue, entry.value);

				// calculate the impact of the interval to the mean value
				// for lowest and highest values counting may start and end in the middle of interval
				double dt = Math.min(windowLength - timeSoFar, lastEntryStartTime - entry.startTime);
				weightedSum += dt * entry.value;
				timeSoFar += dt;
				lastEntryStartTime = entry.startTime;
			}

			// If every visited entry starts at the current time, timeSoFar stays 0 and the mean is
			// NaN.
			double meanValue = weightedSum/timeSoFar;

			if (displayedType == DensityMapDisplayedValue.DENSITY_VALUE_MAX) {
				return maxValue;
			} else if (displayedType == DensityMapDisplayedValue.DENSITY_VALUE_MEAN) {
				return meanValue;
			} else {
				return 0;
			}
		}

		/**
		 * A value that holds from startTime until the next entry's startTime.
		 */
		private static class HistoryEntry implements Serializable {
			private static final long serialVersionUID = -8277974560115814883L;

			private double startTime;
			private double value;

			public HistoryEntry(double startTime, double value) {
				this.startTime = startTime;
				this.value = value;
			}
		}
	}
}
