/*
 * Builds a Swing toolbar that shows the live state of the current experiment and its engine: run
 * state, model time, step and event counts, experiment and simulation progress, model date, events
 * and frames per second, heap use and run seconds. A java.util.Timer task samples step count,
 * frame count and JVM memory into volatile fields and calls refresh(true), which re-posts itself
 * to the event dispatch thread before touching any component. Sections are shown or hidden through
 * a popup of check-box items, and under ExperimentRunFast the sections whose flag is false stay
 * hidden. Network activity is shown by handlers that count open connections and drive an icon
 * animated by a shared Swing timer. addNotify and removeNotify start and stop all of this unless
 * the presentation is in MODE_APPLICATION.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.engine.ExperimentRunFast;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.presentation.SizedIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StatusBar extends JToolBar implements NetworkActivityMonitor {

	private static final long     serialVersionUID = -4689287268317406544L;

	/**
	 * Aliases of the Section constants, so callers can write StatusBar.TIME instead of
	 * StatusBar.Section.TIME.
	 */
	public static final Section STATUS     = Section.STATUS;
	public static final Section TIME       = Section.TIME;
	public static final Section STEP       = Section.STEP;
	public static final Section EXPERIMENT = Section.EXPERIMENT;
	public static final Section SIMULATION = Section.SIMULATION;
	public static final Section DATE       = Section.DATE;
	public static final Section EPS        = Section.EPS;
	public static final Section FPS        = Section.FPS;
	public static final Section MEMORY     = Section.MEMORY;
	public static final Section SECONDS    = Section.SECONDS;

	/**
	 * The flag is read only by isSectionEnabled: a false flag keeps the section hidden while the
	 * experiment is an ExperimentRunFast. It does not set the starting visibility; the constructor
	 * hides EXPERIMENT, EPS and FPS too, although their flag is true.
	 */
	public enum Section {
		STATUS(true),
		TIME(false),
		STEP(false),
		EXPERIMENT(true),
		SIMULATION(true),
		DATE(false),
		EPS(true),
		FPS(true),
		MEMORY(true),
		SECONDS(true);

		private final boolean defaultVisible;

		private Section(boolean defaultVisible) {
			this.defaultVisible = defaultVisible;
		}

		private boolean isDefaultVisible() {
			return defaultVisible;
		}

	}

	private final Presentation presentation;

	/**
	 * Time of the last label update, used to limit partial refreshes to one per 200 ms; volatile
	 * because refresh may be entered from any thread.
	 */
	private volatile long           lastRefreshTime  = Long.MIN_VALUE;

	/**
	 * Non-null exactly while updates run; startUpdates and stopUpdates test it to stay idempotent.
	 */
	private Timer        updateTimer;
	/**
	 * Created on demand by addAnimationListener and dropped in stopUpdates, so a later start
	 * builds a fresh timer.
	 */
	private javax.swing.Timer animationTimer;

	/**
	 * Written by StatsUpdateTask on the timer thread and read by refresh on the event dispatch
	 * thread, hence volatile.
	 */
	private volatile double eventsPerSecond;

	private volatile double framesPerSecond;

	/**
	 * usedMemory is the occupied part of the current heap; totalMemory holds Runtime.maxMemory, so
	 * the bar shows use against the heap limit.
	 */
	private volatile long   usedMemory, totalMemory;

	// Status
	private BoldLabel       statusLabel;

	private ValueLabel      runCountLabel;

	private IconLabel       stateIcon;

	private ValueLabel      stateText;

	private IconLabel networkIcon;

	private Separator networkSeparator;

	// Time
	private BoldLabel       timeLabel;

	private ValueLabel      timeValue;

	private IconLabel       realTimeIcon;

	private Separator       realTimeSeparator;

	// Step
	private BoldLabel       stepLabel;

	private ValueLabel      stepValue;

	private IconLabel       discreteIcon;

	private IconLabel       continuousIcon;

	private Separator       modelSeparator;

	// Experiment
	private BoldLabel           progressLabel;

	private StatusProgressBar   progressBar;

	private ValueLabel          progressText;

	private Separator progressSeparator;

	// Simulation
	private BoldLabel          simulationLabel;

	/**
	 * Either a UsageBar, for parallel evaluators, or a StatusProgressBar; code that writes to it
	 * checks which one with instanceof.
	 */
	private JComponent         simulationProgress;

	private ValueLabel          simulationText;

	private Separator simulationSeparator;

	// Date
	private BoldLabel       dateLabel;

	private ValueLabel      dateValue;

	private Separator dateSeparator;

	/**
	 * Also serves as the anchor point for showContextMenu.
	 */
	private Presentation.ToolButton      customizeButton;

	private Separator epsSeparator;

	// EPS
	private BoldLabel       epsLabel;

	private ValueLabel      epsValue;

	private Separator fpsSeparator;

	// FPS
	private BoldLabel       fpsLabel;

	private ValueLabel      fpsValue;

	private Separator memorySeparator;

	// Memory
	private BoldLabel           memoryLabel;

	private StatusProgressBar   memoryBar;

	private Presentation.ToolButton          gcButton;

	private Separator secondsSeparator;

	// Seconds
	private ValueLabel          secondsValue;

	/**
	 * Built in the constructor after presentation is set, because its items query
	 * isSectionEnabled.
	 */
	private final SectionMenu contextMenu;

	/**
	 * Number of handlers from createNetworkConnectionStatusHandler that are not yet closed.
	 */
	private final AtomicInteger connectionCount = new AtomicInteger();

	/**
	 * Created by the first network handler and reused after that.
	 */
	private volatile NetworkIndicator networkIndicator = null;

	/**
	 * Example: TIME has a false flag, so with an ExperimentRunFast it returns false; STATUS has a
	 * true flag and returns true for any experiment.
	 */
	private boolean isSectionEnabled(Section section) {
		return section.isDefaultVisible() || !(presentation.getExperiment() instanceof ExperimentRunFast);
	}

	/**
	 * A disabled section is forced to hidden, so neither the menu nor other callers can reveal it.
	 * Hiding STEP also hides the model icons; a later refresh(true) recomputes them from stepLabel
	 * visibility.
	 */
	public void setSectionVisible(Section section, boolean visible) {
		if (!isSectionEnabled(section)) {
			visible = false;
		}
		switch (section) {
		case STATUS:
			this.statusLabel.setVisible(visible);
			this.runCountLabel.setVisible(visible);
			this.stateIcon.setVisible(visible);
			this.stateText.setVisible(visible);
			this.networkSeparator.setVisible(visible);
			break;
		case TIME:
			this.timeLabel.setVisible(visible);
			this.timeValue.setVisible(visible);
			this.realTimeSeparator.setVisible(visible);
			break;
		case STEP:
			this.stepLabel.setVisible(visible);
			this.stepValue.setVisible(visible);
			this.continuousIcon.setVisible(visible);
			this.discreteIcon.setVisible(visible);
			this.modelSeparator.setVisible(visible);
			break;
		case EXPERIMENT:
			this.progressLabel.setVisible(visible);
			this.progressBar.setVisible(visible);
			this.progressText.setVisible(visible);
			this.progressSeparator.setVisible(visible);
			break;
		case SIMULATION:
			this.simulationLabel.setVisible(visible);
			this.simulationProgress.setVisible(visible);
			this.simulationText.setVisible(visible);
			this.simulationSeparator.setVisible(visible);
			break;
		case DATE:
			this.dateLabel.setVisible(visible);
			this.dateValue.setVisible(visible);
			this.dateSeparator.setVisible(visible);
			break;
		case EPS:
			this.epsSeparator.setVisible(visible);
			this.epsLabel.setVisible(visible);
			this.epsValue.setVisible(visible);
			break;
		case FPS:
			this.fpsSeparator.setVisible(visible);
			this.fpsLabel.setVisible(visible);
			this.fpsValue.setVisible(visible);
			break;
		case MEMORY:
			this.memorySeparator.setVisible(visible);
			this.memoryLabel.setVisible(visible);
			this.memoryBar.setVisible(visible);
			// The GC button is a Presentation.ToolButton and is toggled through setShown instead
			// of setVisible.
			this.gcButton.setShown(visible);
			break;
		case SECONDS:
			this.secondsSeparator.setVisible(visible);
			this.secondsValue.setVisible(visible);
			break;
		default:
			break;
		}
	}

	/**
	 * Synchronized with stopUpdates so the two cannot interleave on updateTimer. The stats task
	 * first runs after 100 ms and then at a fixed rate of once per second.
	 */
	synchronized void startUpdates() {
		if (updateTimer != null) {
			return;
		}
		NetworkActivityMonitorService.register(this);
		if (networkIndicator != null) {
			networkIndicator.startAnimation();
		}
		// The timer's thread name comes from UiMessages.lcc.
		this.updateTimer = new Timer(UiMessages.lcc);
		this.updateTimer.scheduleAtFixedRate(new StatsUpdateTask(), 100, 1000);
		// A UsageBar gets the same timer, so both run on one background thread.
		if (simulationProgress instanceof UsageBar) {
			((UsageBar) simulationProgress).setTimer(updateTimer);
		}
	}

	/**
	 * Undoes startUpdates: deregisters from the monitor service, stops the network animation and
	 * cancels the stats timer.
	 */
	synchronized void stopUpdates() {
		if (updateTimer == null) {
			return;
		}

		NetworkActivityMonitorService.unregister(this);

		if (animationTimer != null) {
			// Nulling the timer lets addAnimationListener create a new one, and add the indicator
			// to it again, on the next start.
			this.animationTimer.stop();
			this.animationTimer = null;
		}

		if (networkIndicator != null) {
			networkIndicator.stopAnimation();
		}

		this.updateTimer.cancel();
		this.updateTimer = null;

		if (simulationProgress instanceof UsageBar) {
			((UsageBar) simulationProgress).setTimer((Timer) null);
		}
	}

	/**
	 * The indicator is started on every call, but startAnimation does nothing once it is running.
	 * getAndIncrement returns the count before this handler, so 0 marks the first open connection,
	 * which arms three animation ticks through extendAnimation. Closing the handler decrements the
	 * count. After it reaches 0, actionPerformed no longer resets the ticks, so the icon keeps
	 * running for up to three 300 ms ticks and is then greyed out.
	 */
	@Override
	public NetworkConnectionHandler createNetworkConnectionStatusHandler() {
		final NetworkIndicator indicator;
		if (networkIndicator != null) {
			indicator = networkIndicator;
		} else {
			networkIndicator = indicator = new NetworkIndicator();
		}

		indicator.startAnimation();

		int connectionCount = this.connectionCount.getAndIncrement();
		if (connectionCount == 0) {
			indicator.extendAnimation();
		}

		return new NetworkConnectionHandler() {
			@Override
			public void close() {
				if (StatusBar.this.connectionCount.decrementAndGet() == 0) {
					StatusBar.this.networkIndicator.extendAnimation();
				}
			}
		};
	}

	/**
	 * Calls from other threads are re-posted to the event dispatch thread, so every component
	 * update below runs there. A partial refresh updates only the labels and is throttled.
	 * Example: after an update at 1000 ms, a call at 1150 ms is skipped because 150 is not more
	 * than 200, and a call at 1250 ms updates and becomes the new reference. A full refresh always
	 * updates and also writes the run count, model icons, rates, memory and seconds.
	 */
	void refresh(final boolean full) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refresh(full);
				}
			});
			return;
		}
		final long currentTime = System.currentTimeMillis();
		if (!full) {
			if (currentTime - lastRefreshTime > 200) {
				updateLabels();
				lastRefreshTime = currentTime;
			}
			return;
		}
		lastRefreshTime = currentTime;
		updateLabels();
		final Experiment experiment = presentation.getExperiment();
		final Engine engine = experiment.getEngine();
		final int runCount = experiment.getRunCount();
		this.runCountLabel.setText(Utilities.format(runCount));

		final boolean hasRoot = engine.getRoot() != null;
		final Engine.ModelType modelType = engine.getModelType();
		// A hybrid model shows both icons, a discrete or continuous model shows one of them, and
		// neither shows without a root or while the step section is hidden.
		discreteIcon.setVisible(hasRoot && stepLabel.isVisible() && (modelType == Engine.MODEL_TYPE_DISCRETE || modelType == Engine.MODEL_TYPE_HYBRID));
		continuousIcon.setVisible(hasRoot && stepLabel.isVisible() && (modelType == Engine.MODEL_TYPE_CONTINUOUS || modelType == Engine.MODEL_TYPE_HYBRID));
		epsValue.setText(Utilities.format((int) Math.round(this.eventsPerSecond)));
		fpsValue.setText(fpsFormat.format(this.framesPerSecond));
		// Red once use passes 70% of the heap limit. Example: limit 1000 MB and 750 MB used gives
		// red and a value of 75.
		memoryBar.setForeground(usedMemory > 0.7 * totalMemory ? UtilitiesColor.RED : UtilitiesColor.SLATE_GRAY);
		int percent = (int) (100.0 * usedMemory / totalMemory);
		this.memoryBar.setValue(percent);
		// The long division already truncates to whole MiB before Math.round, so 1.5 MiB shows as
		// 1.
		int used = Math.round(usedMemory / (1024 * 1024));
		int total = Math.round(totalMemory / (1024 * 1024));
		this.memoryBar.setString(String.format(UiMessages.nai, Utilities.format(used), Utilities.format(total)));
		secondsValue.setText(secondsFormat.format(experiment.getRunTimeSeconds()));
	}

	/**
	 * Writes the fast-changing fields and then notifies change listeners; refresh calls it on both
	 * paths. A state with no case here leaves the previous icon and text in place.
	 */
	private void updateLabels() {
		final Experiment experiment = presentation.getExperiment();
		switch (experiment.getState()) {
		case IDLE:
			stateIcon.setIcon(presentation.resources.statusIdleIcon);
			stateText.setText(UiMessages.gik);
			break;
		case PAUSED:
			stateIcon.setIcon(presentation.resources.statusPausedIcon);
			stateText.setText(UiMessages.kjl);
			break;
		case RUNNING:
			stateIcon.setIcon(presentation.resources.statusRunningIcon);
			stateText.setText(UiMessages.lna);
			break;
		case FINISHED:
			stateIcon.setIcon(presentation.resources.statusFinishedIcon);
			stateText.setText(UiMessages.nbd);
			break;
		case ERROR:
			stateIcon.setIcon(presentation.resources.statusErrorIcon);
			stateText.setText(UiMessages.bna);
			break;
		case PLEASE_WAIT:
			stateIcon.setIcon(presentation.resources.statusPleaseWaitIcon);
			stateText.setText(UiMessages.mhi);
			break;
		}

		final Engine engine = experiment.getEngine();
		final boolean hasRoot = experiment.getEngine().getRoot() != null;
		double time = engine.time();
		// Without a root model the time, step and date fields show "-".
		timeValue.setText(hasRoot ? timeFormat.format(time) : "-");

		// The warning icon appears only in real-time mode with the time section shown. It is
		// enabled, drawn in colour, when real time is not being maintained, and otherwise shows
		// the greyed icon set in the constructor.
		realTimeIcon.setVisible(timeLabel.isVisible() && hasRoot && engine.getRealTimeMode());
		if (realTimeIcon.isVisible()) {
			try {
				// An exception from the engine query is ignored and leaves the icon's enabled
				// state unchanged.
				realTimeIcon.setEnabled(timeLabel.isVisible() && engine.getRealTimeMode() && !engine.isRealTimeMaintained());
			} catch (Exception e) {
			}
		}

		// Shows the step count followed by the event count in square brackets.
		stepValue.setText(hasRoot ? Utilities.format(engine.getStep()) + " [" + Utilities.format(engine.getEventCount()) + "]" : "-");
		double progress = experiment.getProgress();
		// A negative progress means none is known: the bar is hidden and the text label is shown
		// instead, but only if the section itself is visible. Example: 0.427 becomes 43 and the
		// bar reads "43%".
		if (progress < 0) {
			progressBar.setVisible(false);
			progressText.setVisible(progressLabel.isVisible());
		} else {
			progressBar.setVisible(progressLabel.isVisible());
			int value = (int) Math.round(100 * progress);
			progressBar.setValue(value);
			progressBar.setString(value + "%");
			progressText.setVisible(false);
		}
		// Optimization and parameter-variation experiments report one entry per evaluator; any
		// other experiment gives a single entry from the engine.
		double[] array;
		if (experiment instanceof ExperimentOptimization) {
			array = ((ExperimentOptimization) experiment).getSimulationProgress_xjal(null);
		} else if (experiment instanceof ExperimentParamVariation) {
			array = ((ExperimentParamVariation) experiment).getSimulationProgress_xjal(null);
		} else {
			array = new double[] { engine.getProgress() };
		}
		// Progress counts as missing only when every entry is negative; an empty array also counts
		// as missing.
		boolean noProgress = true;
		for (double p : array) {
			if (p >= 0) {
				noProgress = false;
				break;
			}
		}
		if (noProgress) {
			simulationProgress.setVisible(false);
			simulationText.setVisible(simulationLabel.isVisible());
		} else {
			simulationProgress.setVisible(simulationLabel.isVisible());
			// A single bar shows only the first entry, while a UsageBar receives the whole array.
			if (simulationProgress instanceof StatusProgressBar) {
				StatusProgressBar progressbar = (StatusProgressBar) simulationProgress;
				int percent = (int) Math.round(100 * array[0]);
				progressbar.setValue(percent);
				progressbar.setString(percent + "%");
			} else {
				((UsageBar) simulationProgress).setValues(array);
			}
			simulationText.setVisible(false);
		}
		dateValue.setText(hasRoot ? Utilities.format(engine.date()) : "-");

		fireChangeEvent();
	}

	/**
	 * English symbols keep '.' as the decimal separator whatever the default locale is.
	 */
	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

	static final DecimalFormat timeFormat;
	static {
		timeFormat = new DecimalFormat(UiMessages.kmk, formatSymbols);
	}

	private static final DecimalFormat fpsFormat;
	static {
		fpsFormat = new DecimalFormat(UiMessages.ach, formatSymbols);
	}

	private static final DecimalFormat secondsFormat;
	static {
		secondsFormat = new DecimalFormat(UiMessages.jej, formatSymbols);
	}

	/**
	 * Right-aligned with 2 px side padding, so changing numbers line up at their right edge.
	 */
	static class ValueLabel extends JLabel {

		private static final long serialVersionUID = 7519619522599449976L;

		ValueLabel(String value, String tooltip) {
			setBorder(new EmptyBorder(0, 2, 0, 2));
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(value);
			setToolTipText(tooltip);
		}

	}

	/**
	 * Section caption in bold with a 4 px gap before its value.
	 */
	static class BoldLabel extends JLabel {

		private static final long serialVersionUID = 5732287288301324780L;

		BoldLabel(String text) {
			setBorder(new EmptyBorder(0, 0, 0, 4));
			setFont(getFont().deriveFont(Font.BOLD));
			setText(text);
			setHorizontalAlignment(SwingConstants.LEFT);
		}

	}

	private static class IconLabel extends JLabel {

		private static final long serialVersionUID = -1692452128819597098L;

		IconLabel(ImageIcon icon, String tooltip) {
			setIcon(icon);
			setBorder(new EmptyBorder(0, 1, 0, 1));
			setToolTipText(tooltip);
		}

	}

	/**
	 * The range runs from 0 to the given value, which is 100 at each call site, with the percent
	 * string painted inside. Height is fixed at 15 px and width kept between 50 and 100 px.
	 */
	private static class StatusProgressBar extends JProgressBar {

		private static final long serialVersionUID = -6580513322817927349L;

		StatusProgressBar(int value, Color background, String tooltip) {
			super(HORIZONTAL, 0, value);
			setMinimumSize(new Dimension(50, 15));
			setPreferredSize(new Dimension(100, 15));
			setMaximumSize(new Dimension(100, 15));
			setStringPainted(true);
			setFont(LineArrowGeometry.font);
			setToolTipText(tooltip);
		}

	}

	/**
	 * addItem runs only at construction, so the set of sections offered is fixed when the bar is
	 * built. Menu order differs from toolbar order: DATE is listed right after TIME.
	 */
	private class SectionMenu extends JPopupMenu implements ActionListener {

		private static final long serialVersionUID = -8062226304175127918L;

		private SectionMenuItem statusItem     = new SectionMenuItem(UiMessages.ani, STATUS);
		private SectionMenuItem timeItem       = new SectionMenuItem(UiMessages.fdi, TIME);
		private SectionMenuItem stepItem       = new SectionMenuItem(UiMessages.jim, STEP);
		private SectionMenuItem experimentItem = new SectionMenuItem(UiMessages.daa, EXPERIMENT);
		private SectionMenuItem simulationItem = new SectionMenuItem(UiMessages.bkb, SIMULATION);
		private SectionMenuItem dateItem       = new SectionMenuItem(UiMessages.mlm, DATE);
		private SectionMenuItem epsItem        = new SectionMenuItem(UiMessages.ljk, EPS);
		private SectionMenuItem fpsItem        = new SectionMenuItem(UiMessages.iac, FPS);
		private SectionMenuItem memoryItem     = new SectionMenuItem(UiMessages.age, MEMORY);
		private SectionMenuItem secondsItem    = new SectionMenuItem(UiMessages.nek, SECONDS);

		SectionMenu() {
			EngineUtils.disableLightweightPopup(this);
			addItem(statusItem);
			addSeparator();
			addItem(timeItem);
			addItem(dateItem);
			addItem(stepItem);
			addItem(experimentItem);
			addItem(simulationItem);
			addSeparator();
			addItem(epsItem);
			addItem(fpsItem);
			addItem(memoryItem);
			addItem(secondsItem);
		}


		public void addItem(SectionMenuItem item) {
			if (isSectionEnabled(item.section)) {
				super.add(item);
			}
		}

		@Override
		public void show(Component invoker, int x, int y) {
			// Ticks are synced with the current visibility just before showing, because sections
			// can also change through setSectionVisible. SECONDS has no caption label, so its
			// value label is checked instead.
			statusItem.setSelected(statusLabel.isVisible());
			timeItem.setSelected(timeLabel.isVisible());
			stepItem.setSelected(stepLabel.isVisible());
			experimentItem.setSelected(progressLabel.isVisible());
			simulationItem.setSelected(simulationLabel.isVisible());
			dateItem.setSelected(dateLabel.isVisible());
			epsItem.setSelected(epsLabel.isVisible());
			fpsItem.setSelected(fpsLabel.isVisible());
			memoryItem.setSelected(memoryLabel.isVisible());
			secondsItem.setSelected(secondsValue.isVisible());
			super.show(invoker, x, y);
		}

		@MireMexInternalAPI
		@Override
		public void actionPerformed(ActionEvent e) {
			// The cast holds because this menu is registered as a listener only on its own
			// SectionMenuItem instances.
			final SectionMenuItem item = (SectionMenuItem) e.getSource();
			boolean selected = item.isSelected();
			setSectionVisible(item.section, selected);
		}

		private class SectionMenuItem extends JCheckBoxMenuItem {

			private static final long serialVersionUID = 2739269860764275266L;

			private final Section section;

			SectionMenuItem(String text, Section section) {
				super(text);
				this.section = section;
				this.addActionListener(SectionMenu.this);
			}

		}

	}

	/**
	 * Runs on the stats timer thread and measures rates over the real time between runs. The first
	 * run has no previous sample and only records a baseline. Example: step 5000 and then 7000
	 * after 1000 ms gives 1000 × 2000 / 1000 = 2000 events per second. Math.max keeps the rate at
	 * zero or above if the step count goes down between samples.
	 */
	private class StatsUpdateTask extends TimerTask {

		private long lastTime  = 0;
		private long lastStep;
		private long lastCount;

		@Override
		public void run() {
			long time = System.currentTimeMillis();
			long step = presentation.getExperiment().getStep();
			long count = presentation.getPanel().getFrameCount();
			if (lastTime != 0) {
				long dt = time - lastTime;
				eventsPerSecond = Math.max(0.0, 1000.0 * (step - lastStep) / dt);
				framesPerSecond = 1000.0 * (count - lastCount) / dt;
			}
			lastTime = time;
			lastStep = step;
			lastCount = count;
			usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			totalMemory = Runtime.getRuntime().maxMemory();
			// refresh re-posts itself to the event dispatch thread, so this thread only writes the
			// volatile fields.
			refresh(true);
		}

	}

	void showContextMenu() {
		// Places the popup so that its bottom edge sits at the button's top edge. Example: button
		// y 3 and menu height 200 give y = −197, above the toolbar.
		contextMenu.show(this, customizeButton.getX(), customizeButton.getY() - contextMenu.getPreferredSize().height);
	}

	@MireMexInternalAPI
	@Override
	public void addNotify() {
		super.addNotify();
		// In MODE_APPLICATION being added to a hierarchy does not start the timers.
		if (presentation.getMode() == Presentation.MODE_APPLICATION) {
			return;
		}
		startUpdates();
	}

	@MireMexInternalAPI
	@Override
	public void removeNotify() {
		// The finally block makes super.removeNotify run even on the early return or if
		// stopUpdates throws.
		try {
			if (presentation.getMode() == Presentation.MODE_APPLICATION) {
				return;
			}
			stopUpdates();
		} finally {
			super.removeNotify();
		}
	}

	/**
	 * frameIndex cycles through the network icons, pendingTicks counts how many more ticks the
	 * icon stays enabled, and stopped blocks both animation and extension. startAnimation may run
	 * on the thread that opens a connection, while actionPerformed runs on the event dispatch
	 * thread.
	 */
	private class NetworkIndicator implements ActionListener {

		private int frameIndex = 0;
		private AtomicInteger pendingTicks = new AtomicInteger();
		private boolean stopped = true;

		/**
		 * stopped is cleared at once, so repeat calls return early. Showing the icon and
		 * registering with the Swing timer are deferred to the event dispatch thread.
		 */
		private void startAnimation() {
			if (!stopped) {
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					networkIcon.setVisible(true);
					addAnimationListener(NetworkIndicator.this);
				}
			});
			stopped = false;
		}

		private void stopAnimation() {
			stopped = true;
		}

		// will run until connectionCount == 0
		private void extendAnimation() {
			if (stopped) {
				return;
			}
			if (connectionCount.get() != 0) {
				pendingTicks.set(3);
			}
		}

		/**
		 * Advances one frame per tick. Example with 4 icons: frames 0, 1, 2, 3, 0. While
		 * connections are open, the tick count is reset to 3 and the icon stays enabled. After the
		 * last close it counts 3, 2, 1 with the icon enabled and is disabled on the fourth tick.
		 * The disabled icon was fixed in the constructor, so a greyed icon stays static.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (stopped) {
				return;
			}
			networkIcon.setIcon(presentation.resources.networkAccessIcons[frameIndex]);
			frameIndex = (frameIndex + 1) % presentation.resources.networkAccessIcons.length;
			if (connectionCount.get() != 0) {
				pendingTicks.set(3);
			}
			if (pendingTicks.get() <= 0) {
				networkIcon.setEnabled(false);
			} else {
				networkIcon.setEnabled(true);
				pendingTicks.decrementAndGet();
			}
		}

	}

	/**
	 * Creates and starts a 300 ms Swing timer on first use; its listeners run on the event
	 * dispatch thread.
	 */
	private void addAnimationListener(ActionListener listener) {
		if (this.animationTimer == null) {
			this.animationTimer = new javax.swing.Timer(300, null);
			this.animationTimer.start();
		}
		this.animationTimer.addActionListener(listener);
	}

	StatusBar(Presentation presentation) {

		this.presentation = presentation;

		// The vendor code decides the layout. vendorCodeC uses GridBagLayout with a constraint per
		// component; any other value keeps the toolbar's own layout, and every add below passes
		// null constraints.
		final boolean isCore4 = EngineUtils.getVendorCode() != EngineUtils.vendorCodeC;
		if (!isCore4) {
			setLayout(new GridBagLayout());
		}

		contextMenu = new SectionMenu();

		setFloatable(false);

		Icons icons = presentation.resources;

		// Every separator uses this 16 by 22 px size.
		final Dimension separatorSize = new Dimension(16, 22);
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		setBorder(BorderFactory.createEmptyBorder(1, 8, 0, 4));

		// Status
		statusLabel = new BoldLabel(UiMessages.nfn);

		runCountLabel = new ValueLabel(null, UiMessages.ibi);

		stateIcon = new IconLabel(icons.statusIdleIcon, UiMessages.anm);

		stateText = new ValueLabel(null, UiMessages.anm);

		networkIcon = new IconLabel(icons.networkAccessIcons[0], UiMessages.acn);
		// Greyed-out versions shown while the icon is disabled.
		networkIcon.setDisabledIcon(new SizedIcon(icons.networkAccessIcons[0]));
		// Stays hidden until the first network handler starts the animation.
		networkIcon.setVisible(false);
		networkIcon.setEnabled(false);

		networkSeparator = new JToolBar.Separator(separatorSize);

		// Time
		timeLabel = new BoldLabel(UiMessages.gjb);

		timeValue = new ValueLabel(null, UiMessages.fhh);

		realTimeIcon = new IconLabel(icons.rtViolationIcon, UiMessages.gmg);
		realTimeIcon.setDisabledIcon(new SizedIcon(icons.rtViolationIcon));
		realTimeIcon.setEnabled(false);

		realTimeSeparator = new JToolBar.Separator(separatorSize);

		// Step
		stepLabel = new BoldLabel(UiMessages.mdn);

		stepValue = new ValueLabel(null, UiMessages.ihg);

		discreteIcon = new IconLabel(icons.statusDiscreteIcon, UiMessages.enj);

		continuousIcon = new IconLabel(icons.statusContinuousIcon, UiMessages.djd);

		modelSeparator = new JToolBar.Separator(separatorSize);

		// Experiment
		progressLabel = new BoldLabel(UiMessages.jbb);

		progressBar = new StatusProgressBar(100, UtilitiesColor.BLUE, UiMessages.bnf);

		progressText = new ValueLabel(UiMessages.jcl, null);

		progressSeparator = new JToolBar.Separator(separatorSize);

		// Simulation
		Experiment experiment = presentation.getExperiment();
		// More than one parallel evaluator selects a multi-value UsageBar and a different caption;
		// any other experiment gets a single percent bar.
		boolean parallel = experiment instanceof ExperimentOptimization && ((ExperimentOptimization) experiment).getParallelEvaluatorsCount() > 1
				|| experiment instanceof ExperimentParamVariation && ((ExperimentParamVariation) experiment).getParallelEvaluatorsCount() > 1;

		simulationLabel = new BoldLabel(parallel ? UiMessages.bll : UiMessages.dnd);

		simulationProgress = parallel ? new UsageBar() : new StatusProgressBar(100, UtilitiesColor.BLUE, UiMessages.dmd);

		simulationText = new ValueLabel(UiMessages.gad, null);

		simulationSeparator = new JToolBar.Separator(separatorSize);

		// Date
		dateLabel = new BoldLabel(UiMessages.mke);

		dateValue = new ValueLabel(null, UiMessages.cgj);

		dateSeparator = new JToolBar.Separator(separatorSize);

		customizeButton = presentation.new ToolButton(icons.customizeIcon,
				"CustomizeStatusBar", UiMessages.gff);

		// EPS
		epsSeparator = new JToolBar.Separator(separatorSize);

		epsLabel = new BoldLabel(UiMessages.jlf);

		epsValue = new ValueLabel(null, UiMessages.mck);

		// FPS
		fpsSeparator = new JToolBar.Separator(separatorSize);

		fpsLabel = new BoldLabel(UiMessages.aba);

		fpsValue = new ValueLabel(null, UiMessages.bfn);

		// Memory
		memorySeparator = new JToolBar.Separator(separatorSize);

		memoryLabel = new BoldLabel(UiMessages.jjm);

		memoryBar = new StatusProgressBar(100, null, UiMessages.eal);

		gcButton = presentation.new ToolButton(icons.garbageCollectionIcon, "GC", UiMessages.eag);

		secondsSeparator = new JToolBar.Separator(separatorSize);

		secondsValue = new ValueLabel(null, UiMessages.ldd);

		// Each component gets its own column on row 0 through a cloned constraint, so the later
		// changes to gbc do not affect components already added. weightx 0 keeps them at their
		// preferred width.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0.0f;
		gbc.weighty = 1.0f;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;

		// Status
		add(statusLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(runCountLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(stateIcon, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(stateText, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(networkIcon, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(networkSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Time
		add(timeLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(timeValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(realTimeIcon, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(realTimeSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Step
		add(stepLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(stepValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(discreteIcon, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(continuousIcon, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(modelSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Experiment
		add(progressLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(progressBar, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(progressText, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(progressSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Simulation
		add(simulationLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(simulationProgress, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(simulationText, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(simulationSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Date
		add(dateLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(dateValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(dateSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Customize button
		add(customizeButton, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Empty space
		gbc.weightx = 1.0f;
		add(isCore4 ? Box.createHorizontalGlue() : new JPanel(), isCore4 ? null : gbc.clone());
		++gbc.gridx;
		gbc.weightx = 0.0f;

		// EPS
		add(epsSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(epsLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(epsValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// FPS
		add(fpsSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(fpsLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(fpsValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;

		// Memory
		add(memorySeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(memoryLabel, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		add(memoryBar, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		// Insets apply only in GridBagLayout, so struts provide the same spacing in the other
		// layout.
		if (isCore4) {
			add(Box.createHorizontalStrut(3));
		}

		// 3 px to the left of the GC button, reset right after so it does not spread to later
		// components.
		gbc.insets = new Insets(0, 3, 0, 0);
		add(gcButton, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		gbc.insets = new Insets(0, 0, 0, 0);

		// Seconds
		add(secondsSeparator, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		// 5 px after the seconds value, at the right end of the bar.
		gbc.insets = new Insets(0, 0, 0, 5);
		add(secondsValue, isCore4 ? null : gbc.clone());
		++gbc.gridx;
		gbc.insets = new Insets(0, 0, 0, 0);
		if (isCore4) {
			add(Box.createHorizontalStrut(5));
		}

		setComponentPopupMenu(contextMenu);

		// Only STATUS, SIMULATION, MEMORY and SECONDS start visible. The loop then hides whatever
		// isSectionEnabled rules out for this experiment.
		setSectionVisible(TIME, false);
		setSectionVisible(STEP, false);
		setSectionVisible(EXPERIMENT, false);
		setSectionVisible(DATE, false);
		setSectionVisible(EPS, false);
		setSectionVisible(FPS, false);
		for (Section section : Section.values()) {
			if (!isSectionEnabled(section)) {
				setSectionVisible(section, false);
			}
		}
	}

	/**
	 * Listeners are kept in JComponent's own listenerList and notified after each label update.
	 */
	void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * getListenerList stores pairs of class and listener, so the loop steps by two and walks from
	 * the end, calling the most recently added listener first.
	 */
	private void fireChangeEvent() {
		final ChangeEvent event = new ChangeEvent(this);
		final Object[] array = listenerList.getListenerList();
		for (int i = array.length - 2; i >= 0; i -= 2) {
			if (array[i] == ChangeListener.class) {
				((ChangeListener) array[i + 1]).stateChanged(event);
			}
		}
	}

}
