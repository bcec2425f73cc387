/*
 * Builds and maintains a presentation's Swing tool bar: command buttons in six sections, a zoom
 * field, a tree-shaped selector of presentables with a replica spinner, a message icon and a
 * context menu that shows or hides sections. The constructor creates every component and adds them
 * in one fixed order, either to a GridBagLayout with one column per component or to the default
 * layout with horizontal glue before the logo. refresh reads state from the experiment, engine and
 * panel and writes it into button activity, icons and labels. showPresentable rebuilds the
 * selector tree by reflection over embedded agents. Picking a tree node, turning the spinner or
 * editing the zoom field calls back into the presentation or panel.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiStrings;
import com.miremex.engine.internal.presentation.CustomizeDialog;
import com.miremex.engine.internal.presentation.SizedIcon;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

/*
 * Toolbar with panel's command buttons.
 */ 
public class ToolBar extends JToolBar implements ActionListener, ChangeListener, PopupMenuListener
{
	private static final long serialVersionUID = 5721104171135357188L;

	/**
	 * Sections of the tool bar.
	 */
	public static enum Section {
		/**
		 * File operations section.
		 */
		FILE, 
		
		/**
		 * Simulation execution section.
		 */
		EXECUTION,
		
		/**
		 * Simulation time scale section.
		 */
		TIME_SCALE, 
		
		/**
		 * Animation section.
		 */
		ANIMATION, 
		
		/**
		 * View section.
		 */
		VIEW,
		
		/**
		 * Navigation section.
		 */
		NAVIGATION
	}

	/**
	 * Section of the tool bar.
	 * Default: hidden
	 */
	public static final Section FILE = Section.FILE;
	
	/**
	 * Section of the tool bar.
	 * Default: visible
	 */
	public static final Section EXECUTION = Section.EXECUTION;
	
	/**
	 * Section of the tool bar.
	 * Default: hidden
	 */
	public static final Section TIME_SCALE = Section.TIME_SCALE;
	
	/**
	 * Section of the tool bar.
	 * Default: hidden
	 */
	public static final Section ANIMATION = Section.ANIMATION; 
	
	/**
	 * Section of the tool bar.
	 * Default: visible
	 */
	public static final Section VIEW = Section.VIEW;
		
	/**
	 * Section of the tool bar.
	 * Default: visible
	 */
	public static final Section NAVIGATION = Section.NAVIGATION;
	
	/**
	 * Checked by hide() and show(boolean). It is true only while setVisibleAllowed runs, so every
	 * other attempt to change visibility is dropped.
	 */
	private boolean visibilityAllowed = false;
	
	/**
	 * Created by the first addMessage. The LinkedHashSet keeps insertion order for the dialog and
	 * ignores duplicate messages.
	 */
	private Set<String> messages = null;
	/**
	 * Set while the selector popup is hidden and shown again, so the nested
	 * popupMenuWillBecomeVisible event does not rebuild the tree a second time.
	 */
	private boolean rebuilding = false;

	/**
	 * Reference to the presentation.
	 */
	final Presentation presentation;
	
	/**
	 * Time of the last refresh that ran. With Long.MIN_VALUE, now - lastUpdateTime wraps to a
	 * negative number, so the first non-critical refresh is not skipped.
	 */
	private long lastUpdateTime = Long.MIN_VALUE;
	/**
	 * Set by showPresentable. It is used to rebuild the selector on each popup and as the tree
	 * root when a selected node has no field.
	 */
	private Presentable presentable = null;
	/**
	 * Read by ContextMenu to decide whether the section check items are built.
	 */
	private boolean customizationAllowed = true;
	
	private final Presentation.ToolButton openResultsButton;
	private final Presentation.ToolButton saveResultsButton;
	private final Presentation.ToolButton openSnapshotButton;
	private final Presentation.ToolButton saveSnapshotButton;
	private final Separator fileSeparator;
	private final Presentation.ToolButton runButton;
	private final Presentation.PopupToolButton runOptionsButton;
	/**
	 * Run-for limit shared with RunPausePopup. When it is enabled, refresh shows the run-for icon
	 * and a tip built from its description.
	 */
	final TimeoutSpec runProgress = new TimeoutSpec();
	private final Presentation.ToolButton stepButton;
	private final Presentation.ToolButton stopButton;
	private final Separator executionSeparator;	
	private final Presentation.ToolButton realTimeScaleButton;
	private final Presentation.ToolButton slowDownButton;
	private final FixedWidthField speedLabel;
	private final Presentation.ToolButton speedUpButton;
	private final Presentation.ToggleToolButton virtualTimeCheckBox;	
	private final Separator timeScaleSeparator;
	private final Presentation.ToolButton refreshButton;
	private final Presentation.ToggleToolButton adaptiveFramesCheckBox;
	private final Presentation.ToolButton framesRareButton;
	private final FixedWidthField frameRateLabel;
	private final Presentation.ToolButton framesFrequentButton;	
	private final Presentation.ToggleToolButton antiAliasingCheckBox;
	private final Presentation.ToggleToolButton enhancedAnimationCheckBox;
	/**
	 * Set to true by refreshShaderButton and back to false by refresh once the panel reports 3D
	 * enabled. The disable-shaders button is shown only while it is true.
	 */
	private boolean shadersDisabled = false;
	private final Presentation.ToolButton disableShadersButton;	
	private final Separator animationSeparator;
	private final Presentation.ToolButton homeButton;
	private final Presentation.ToolButton showAreaButton;
	private final Presentation.ToolButton zoomOutButton;
	private final FixedWidthField zoomField;
	private final Presentation.ToolButton zoomInButton;
	private final Presentation.ToggleToolButton fullScreenCheckBox;
	private final Separator viewSeparator;
	private final Presentation.ToolButton levelTopButton;
	private final Presentation.ToolButton levelRootButton;
	private final Presentation.ToolButton levelUpButton;	
	private final TreeNodeComboBox presentableSelector;
	private final JSpinner replicaSpinner;
	private final Separator navigationSeparator;
	private final Presentation.ToolButton customizeButton;
	private final Presentation.ToolButton logoButton;
	/**
	 * Created lazily by addMessage together with messages, so it is null until the first message
	 * arrives.
	 */
	private JLabel messageLabel;
	private final ContextMenu contextMenu;
	
	/**
	 * English symbols fix the decimal separator whatever the default locale is.
	 */
	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
	/**
	 * Used by formatFrameRate only for rates below 1.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat(UiStrings.FRAME_RATE_FORMAT, formatSymbols);
	
	/**
	 * Shows or hides toolbar section.
	 */	
	public void setSectionVisible(Section section, boolean visible) 
	{
		// Each branch switches every member of one section together with its separator.
		// FixedWidthField ignores setVisible, so its labels go through setVisibleForce.
		switch(section) {
		case FILE:
			openResultsButton.setShown(visible);
			saveResultsButton.setShown(visible);
			openSnapshotButton.setShown(visible);
			saveSnapshotButton.setShown(visible);
			fileSeparator.setVisible(visible);
			break;
		case EXECUTION:
			runButton.setShown(visible);
			stepButton.setShown(visible);
			stopButton.setShown(visible);
			executionSeparator.setVisible(visible);
			break;
		case TIME_SCALE:
			realTimeScaleButton.setShown(visible);
			slowDownButton.setShown(visible);
			speedLabel.setVisibleForce(visible);
			speedUpButton.setShown(visible);
			virtualTimeCheckBox.setShown(visible);
			timeScaleSeparator.setVisible(visible);
			break;
		case ANIMATION:
			refreshButton.setShown(visible);
			adaptiveFramesCheckBox.setShown(visible);
			framesRareButton.setShown(visible);
			frameRateLabel.setVisibleForce(visible);
			framesFrequentButton.setShown(visible);
			antiAliasingCheckBox.setShown(visible);
			enhancedAnimationCheckBox.setShown(visible);
			// The disable-shaders button joins the section only after shaders have been disabled.
			disableShadersButton.setShown(shadersDisabled && visible);
			animationSeparator.setVisible(visible);
			break;
		case VIEW:
			homeButton.setShown(visible);
			zoomOutButton.setShown(visible);
			zoomField.setVisibleForce(visible);
			zoomInButton.setShown(visible);
			fullScreenCheckBox.setShown(visible);
			viewSeparator.setVisible(visible);
			break;
		case NAVIGATION:
			levelTopButton.setShown(visible);			
			// The root level exists only for simulation experiments, so this button stays hidden
			// otherwise, even when the section is shown.
			levelRootButton.setShown(visible && presentation.getExperiment() instanceof ExperimentSimulation);
			levelUpButton.setShown(visible);			
			presentableSelector.setVisible(visible);
			// The spinner follows the section but appears only for a replicated agent. For
			// example, showing the section while the panel presents an experiment keeps the
			// spinner hidden.
			if (!visible) {
				replicaSpinner.setVisible(false);
			} else if ((presentation.getPanel() != null) && (presentation.getPanel().getPresentable() instanceof Agent)) {
				replicaSpinner.setVisible(((Agent)presentation.getPanel().getPresentable()).isReplicated());
			} else {
				replicaSpinner.setVisible(false);
			}
			showAreaButton.setShown(visible);
			navigationSeparator.setVisible(visible);
			break;
		}
	}
	
	/**
	 * Makes toolbar section enabled or disabled.
	 */
	public void setSectionEnabled(Section section, boolean enabled)
	{
		// Only activity changes here. refresh later resets the activity of several of these
		// buttons from experiment and engine state.
		switch(section) {
		case FILE:
			openResultsButton.setActive(enabled);
			saveResultsButton.setActive(enabled);
			openSnapshotButton.setActive(enabled);
			saveSnapshotButton.setActive(enabled); 
			break;
		case EXECUTION:
			runButton.setActive(enabled);
			stepButton.setActive(enabled);
			stopButton.setActive(enabled);
			break;
		case TIME_SCALE:
			realTimeScaleButton.setActive(enabled);
			slowDownButton.setActive(enabled);
			speedUpButton.setActive(enabled);
			virtualTimeCheckBox.setActive(enabled);
			break;
		case ANIMATION:
			refreshButton.setActive(enabled);
			adaptiveFramesCheckBox.setActive(enabled);
			framesRareButton.setActive(enabled);
			framesFrequentButton.setActive(enabled);
			antiAliasingCheckBox.setActive(enabled);
			enhancedAnimationCheckBox.setActive(enabled);
			disableShadersButton.setActive(enabled);
			break;
		case VIEW:
			homeButton.setActive(enabled);
			zoomOutButton.setActive(enabled);
			// The zoom field is made editable or read-only instead, because FixedWidthField
			// ignores setEnabled. The speed and frame labels are not touched.
			zoomField.setEditable(enabled);
			zoomInButton.setActive(enabled);
			fullScreenCheckBox.setActive(enabled);
			break;
		case NAVIGATION:
			levelTopButton.setActive(enabled);
			levelRootButton.setActive(enabled);
			levelUpButton.setActive(enabled);
			presentableSelector.setEnabled(enabled);
			replicaSpinner.setEnabled(enabled);
			showAreaButton.setActive(enabled);
			break;
		}
	}

	/**
	 * Allows user to modify set of toolbar elements.
	 */
	public void setAllowCustomization(boolean allow)
	{
		// Takes effect the next time the context menu is shown, because ContextMenu.show rebuilds
		// the menu when this setting no longer matches its contents.
		customizationAllowed = allow;
	}
	
	/**
	 * Refreshes state of toolbar components on the EDT.
	 *  
	 * @param timeCritical if true, engine and panel state are always checked and GUI updated accordingly.
	 * If false, this method only changes GUI within 200 ms after the last update.
	 */	
	void refresh(final boolean timeCritical) 
	{
		// Off the EDT the call is re-posted with the same flag, and this invocation returns at
		// once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){public void run(){  
				refresh(timeCritical);
			}});
			return;
		}
		
		// Outside time critical calls, only update within 200 ms after the last update
		final long now = System.currentTimeMillis();
		// A non-critical call goes on only if the previous run was at most 200 ms ago. For
		// example, after a run at 1000 ms, a call at 1150 ms runs but a call at 1300 ms returns. A
		// time-critical call always runs and restarts the window.
		if (!timeCritical && (now - lastUpdateTime) > 200) {
			return;
		}
		lastUpdateTime = now;
		
		// Check current state
		final Experiment experiment = presentation.getExperiment();
		final Engine engine = experiment.getEngine();
		final Panel panel = presentation.getPanel();
		
		// File
		saveResultsButton.setActive(experiment.isCommandEnabled(Experiment.SAVE_RESULTS));
		openResultsButton.setActive(experiment.isCommandEnabled(Experiment.OPEN_RESULTS));
		saveSnapshotButton.setActive(experiment.isCommandEnabled(Experiment.SAVE_SNAPSHOT));		
		openSnapshotButton.setActive(experiment.isCommandEnabled(Experiment.OPEN_SNAPSHOT));
		
		// Execution
		final boolean wasRun = "Run".equals(runButton.getActionCommand());
		final boolean canRun = experiment.isCommandEnabled(Experiment.RUN);
		final boolean canPause = experiment.isCommandEnabled(Experiment.PAUSE);
		runButton.setActive(canRun || canPause);
		// The button shows Run unless pausing is possible and running is not. canRun=false with
		// canPause=true gives Pause; both false give an inactive Run.
		final boolean showRun = canRun | !canPause;
		if (timeCritical || (wasRun != showRun)) {
			runButton.setIconOnly(showRun ? (runProgress.isEnabled() ? 
					presentation.resources.runForIcon : presentation.resources.runIcon) :
					presentation.resources.pauseIcon);
			runButton.setTip(showRun ? (runProgress.isEnabled() ? String.format(UiStrings.RUN_FOR_TIP_FORMAT, runProgress.describe()) : UiStrings.RUN_TIP): UiStrings.PAUSE_TIP);			
			runButton.setCommand(showRun ? "Run" : "Pause");
			if (runOptionsButton != null) {
				runOptionsButton.setTip(showRun ? UiStrings.RUN_OPTIONS_TIP : UiStrings.PAUSE_OPTIONS_TIP);				
				// An open options popup was built for the old Run/Pause state, so it is closed
				// when the face changes.
				if (runOptionsButton.isPopupVisible()) {
					runOptionsButton.hidePopup();
				}
			}
		}
		stepButton.setActive(experiment.isCommandEnabled(Experiment.STEP));
		stopButton.setActive(experiment.isCommandEnabled(Experiment.STOP));
		
		// Time scale
		final boolean isRealTime = engine.getRealTimeMode();
		final double realTimeFactor = engine.getRealTimeScale();
		// The x1 button is active unless the engine already runs in real time at scale 1.0.
		realTimeScaleButton.setActive(realTimeFactor != 1.0 || !isRealTime);
		slowDownButton.setActive(isRealTime && realTimeFactor > Presentation.MIN_SCALE);
		speedLabel.setText(formatTimeScale(realTimeFactor));
		// setEnabledForce is needed because FixedWidthField ignores setEnabled. The label greys
		// out in virtual time.
		speedLabel.setEnabledForce(isRealTime);
		speedUpButton.setActive(isRealTime && realTimeFactor < Presentation.MAX_SCALE);
		virtualTimeCheckBox.setSelected(!isRealTime);
		
		// Animation
		adaptiveFramesCheckBox.setSelected(panel.isFrameManagementAdaptive());
		final double frameManagementBalance = panel.getFrameManagementBalance();
		final double desiredFrameRate = panel.getFrameRate();
		// Adaptive mode shows the balance, and its buttons stop at 16 and 0.25. Fixed mode shows
		// the frame rate, and its buttons stop at 0.1 and 50.
		if (panel.isFrameManagementAdaptive()) {
			framesRareButton.setActive(frameManagementBalance < 16);
			frameRateLabel.setText(formatBalance(frameManagementBalance));
			frameRateLabel.setToolTipText(UiStrings.FRAME_BALANCE_TIP);
			framesFrequentButton.setActive(frameManagementBalance > 0.25);
		} else {
			framesRareButton.setActive(desiredFrameRate > 0.1);
			frameRateLabel.setText(formatFrameRate(desiredFrameRate));
			frameRateLabel.setToolTipText(UiStrings.FRAME_RATE_TIP);			
			framesFrequentButton.setActive(desiredFrameRate < 50);
		}
		
		antiAliasingCheckBox.setSelected(panel.isAnimationParameterEnabled(Panel.ANIM_ANTIALIASING));
		enhancedAnimationCheckBox.setSelected(panel.isAnimationParameterEnabled(Panel.ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING));
		
		// Once the panel has 3D again, the disable-shaders button is withdrawn and the flag
		// cleared.
		if (shadersDisabled && panel.is3DEnabled()) {
			shadersDisabled = false;
			disableShadersButton.setShown(false);
		}
		
		// Navigation
		final Presentable presentable = panel.getPresentable();
		// Top and up are active only when an agent, not an experiment, is presented.
		levelTopButton.setActive(presentable instanceof Agent);
		// Active only when a root agent exists and is not the one presented now.
		levelRootButton.setActive(experiment.getEngine().getRoot() != null && presentable != experiment.getEngine().getRoot());
		levelUpButton.setActive(presentable instanceof Agent);
		
		// View
		final double currentZoom = panel.getZoom();
		// The 0.25..10 range matches the clamp in ZoomFieldListener.applyZoom.
		zoomOutButton.setActive(presentation.isZoomEnabled() && currentZoom > 0.25);
		zoomField.setEditable(presentation.isZoomEnabled());
		// While the field has focus, the user may be typing, so its text is left alone.
		if (!zoomField.isFocusOwner()) {
			zoomField.setText(formatZoom(currentZoom));
		}
		zoomInButton.setActive(presentation.isZoomEnabled() && currentZoom < 10);
		fullScreenCheckBox.setActive(presentation.getFrame() != null && presentation.getFrame().isResizable());
		fullScreenCheckBox.setSelected(presentation.isFullScreen());
		
		// Active only when the presentable reports a view-area count above zero.
		showAreaButton.setActive(presentable.getViewAreas(null) > 0);
	}
	
	/**
	 * Sets the current presentable and rebuilds the presentable selector tree.
	 * Decides whether to show replicated agent spinner.
	 */
	void showPresentable(Presentable presentable)
	{
		// Stored for popup rebuilds and for resolving selections in actionPerformed.
		this.presentable = presentable;
		
		final Experiment experiment = presentation.getExperiment();
		final DefaultMutableTreeNode root;
		// Both experiment mutexes are taken, write then read, the same order as actionPerformed.
		// This keeps the embedded structure from changing while it is walked.
		synchronized(experiment.getMutexWrite_xjal()) {      
			synchronized(experiment.getMutexRead_xjal()) {
				root = buildTree(null, presentable, null, null);
			}
		}
		
		presentableSelector.loadTree(root);
		if (presentable instanceof Experiment) {
			replicaSpinner.setVisible(false);
			final Experiment e = (Experiment)presentable;
			presentableSelector.setToolTipText(e.getName());
		} else {
			// Any presentable that is not an Experiment is cast to Agent here.
			final Agent a = (Agent)presentable;
			presentableSelector.setToolTipText(a.getFullName());
			if (a.isReplicated()) {
				// The spinner appears only if the selector is visible, so a hidden navigation
				// section keeps it hidden.
				replicaSpinner.setVisible(presentableSelector.isVisible());
				final SpinnerNumberModel model = (SpinnerNumberModel)replicaSpinner.getModel();
				// The maximum index is population size minus one. For example, 5 replicas give
				// 0..4, and the value is set to this agent's index.
				final int max = a.getPopulation().size()-1;
				model.setMaximum(max); 
				model.setValue(a.getIndex());
				replicaSpinner.setToolTipText(String.format(UiStrings.REPLICA_INDEX_TIP_FORMAT, max));				
			} else {
				replicaSpinner.setVisible(false);							
			}				
		}
	}
	
	/**
	 * Opens the view-area menu for the current presentable just below the show-area button.
	 */
	void showTreeMenu() 
	{
		new TreeMenu(presentable).show(this, showAreaButton.getX(), 
				showAreaButton.getY()+  showAreaButton.getHeight());
	}
	
	/**
	 * Drops the context menu below the customize button. ContextMenu.show may rebuild it first.
	 */
	void showContextMenu() 
	{		
		contextMenu.show(this, customizeButton.getX(),
				customizeButton.getY() + customizeButton.getHeight());
	}
	
	/**
	 * Ignored: visibility is changed only by {@link #setVisibleAllowed(boolean)}.
	 */
	@Override
	public void setVisible(boolean show)
	{
	}
	
	/**
	 * Changes visibility of toolbar.
	 */
	void		setVisibleAllowed(boolean show) {
		// The flag opens hide() and show(boolean), which Component.setVisible reaches. The finally
		// block closes it again even if the call throws.
		visibilityAllowed = true;
		try {
			super.setVisible(show);
		} finally {
			visibilityAllowed = false;
		}
	}
	
	@MireMexInternalAPI
	@Override
	public void hide() {
		// Deprecated hide calls made outside setVisibleAllowed are ignored.
		if (visibilityAllowed) {
			super.hide();
		}
	}

	@MireMexInternalAPI
	@Override
	public void show(boolean show) {
		// Applies the same gate to show(boolean).
		if (visibilityAllowed) {
			super.show(show);
		}
	}
	
	/**
	 * Removes component from toolbar, unless it is the logo.
	 */ 
	@Override
	@MireMexInternalAPI
	public final void		remove(Component component)
	{
		// The logo is never removed; any other component is.
		if (isRemovable(component)) {
			super.remove(component);
		}
	}
	
	/**
	 * Removes component from toolbar, unless it is the logo.
	 */ 
	@Override
	@MireMexInternalAPI
	public final void		remove(int index)
	{
		// The index form checks the component at that index the same way.
		if (isRemovable(getComponent(index))) {
			super.remove(index);
		}
	}
	
	private boolean isRemovable(Component component)
	{
		return component != logoButton;
	}
	
	/**
	 * Removes all components from toolbar.
	 */
	@Override
	@MireMexInternalAPI
	public final void		removeAll()
	{
		// prohibited
	}
	
	/**
	 * EXPERIMENT and ROOT are resolved directly in actionPerformed. ACTIVE_OBJECT reads an agent
	 * field, and the two replicated kinds read a population field; the empty one never resolves to
	 * a presentable.
	 */
	private static enum NodeKind {
		EXPERIMENT,
		ROOT,
		ACTIVE_OBJECT,
		NON_EMPTY_REPLICATED_ACTIVE_OBJECT,
		EMPTY_REPLICATED_ACTIVE_OBJECT
	}
	
	/**
	 * Payload of each selector node: the kind, the public field holding the agent or population in
	 * its owner, and the displayed name. The field is null for top nodes and for failed lookups.
	 */
	private static class TreeItem implements Comparable {
		private final NodeKind kind;
		private final Field field;
		private final String name;
		
		public TreeItem(NodeKind kind, Field field, String name) {
			this.kind = kind;
			this.field = field;
			this.name = name;
		}
		
		public NodeKind getKind() {
			return kind;
		}
		
		public Field getField() {
			return field;
		}
		
		@Override
		public String toString() {
			return name;
		} 
		
		/**
		 * The comparison is case-insensitive, so insertSorted puts "Bus" before "car".
		 */
		public int compareName(TreeItem item) {
			return name.compareToIgnoreCase(item.name);
		}
		
		/**
		 * Experiment and root nodes are always selectable. Other nodes need a field and must not
		 * be an empty population, so a population whose field lookup failed is drawn greyed out.
		 */
		public boolean isSelectable() {
			return (field != null && kind != NodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT) ||
				kind == NodeKind.EXPERIMENT ||
				kind == NodeKind.ROOT;
		}

		@Override
		public int compareTo(Object o) {
			// Uses the same case-insensitive name order as compareName.
			return compareName((TreeItem)o);
		}
	}
	
	/**
	 * Recursively builds a node for the presentable and sorts it into parent. It returns the new
	 * node when parent is null and parent otherwise. A presentable that is neither an Experiment
	 * nor an Agent adds nothing.
	 */
	private static DefaultMutableTreeNode buildTree(DefaultMutableTreeNode parent, 
			Presentable presentable, Field field, String nameOverride) {		
		final DefaultMutableTreeNode node;
		if (presentable instanceof Experiment) {
			final Experiment e = (Experiment)presentable;
			node = new DefaultMutableTreeNode(new TreeItem(NodeKind.EXPERIMENT, null, UiStrings.EXPERIMENT_PREFIX + e.getName()));
			// An experiment node gets a single child, the engine's root agent.
			buildTree(node, e.getEngine().getRoot(), null, null);
		} else if (presentable instanceof Agent) {
			final Agent a = (Agent)presentable;
			final NodeKind kind; 
			String name;
			// Without an override, an agent with no owner is the root and is shown as
			// "name:ClassName". For example, root "main" of class Main shows "main:Main".
			if (nameOverride == null) {
				name = a.getName();
				if (a.getOwner() == null) {
					kind = NodeKind.ROOT;
					name += ':' + a.getClass().getSimpleName(); 
				} else {
					kind = NodeKind.ACTIVE_OBJECT;
				}
			} else {
				// The override is the population label, so the first replica's node stands for the
				// whole population.
				kind = NodeKind.NON_EMPTY_REPLICATED_ACTIVE_OBJECT;
				name = nameOverride;
			}
			
			node = new DefaultMutableTreeNode(new TreeItem(kind, field, name));
			
			final List objects = a.getEmbeddedObjects();
			if (objects != null) {
				for (Object o : objects) {					
					if (o instanceof Agent) {
						try {
							final Agent c = (Agent)o;
							// The child's field is found by name with Class.getField, which sees
							// public fields only. On failure the error is logged and the child is
							// left out.
							buildTree(node, c, a.getClass().getField(a.getNameOf(c)), null);
						} catch (Throwable t) {
							EngineUtils.logError(t);
						}
					} else {
						final AgentList<?> list = (AgentList<?>)o;
						final String fieldName = a.getNameOf(list);
						final int n = list.size();
						// Builds the population label with its index range. For example, "cars" of
						// size 3 becomes "cars[0..2]", and size 0 gets the empty suffix.
						final String listName = fieldName + ((n == 0) ? UiStrings.EMPTY_POPULATION_SUFFIX : ("[0.." + (n-1) + "]"));
						Field f = null;
						// A failed lookup leaves f null, which makes the node unselectable.
						try {
							f = a.getClass().getField(a.getNameOf(list));
						} catch (Exception e) {							
						}
						if (n > 0) {
							// Only the first element is recursed into, so one subtree represents
							// all replicas.
							buildTree(node, (Presentable)list.iterator().next(), f, listName);
						} else {
							insertSorted(node, new DefaultMutableTreeNode(new TreeItem(NodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT, f, listName)));
						}
					}						
				}
			}
		} else {
			// Neither an experiment nor an agent, so nothing is added.
			return parent;
		}
		
		if (parent == null) {
			return node; 
		} else {
			insertSorted(parent, node);
			return parent;
		}
	}
	
	private static void insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
	{
		// Keeps children ordered by compareName. An item equal to the first child goes before it,
		// and one equal to the last child goes after it.
		final TreeItem item = (TreeItem)child.getUserObject();
		// Binary search does not handle minimum value correctly, so checking min/max separately
		final int pos;
		if (parent.isLeaf() || item.compareName((TreeItem)((DefaultMutableTreeNode)parent.getFirstChild()).getUserObject()) <= 0) {
			// Less than min value: 0
			pos = 0;
		} else if (item.compareName((TreeItem)((DefaultMutableTreeNode)parent.getLastChild()).getUserObject()) >= 0) {
			// Greater than max value: N
			pos = parent.getChildCount();			
		} else {
			// Inside: binary search			
			int min = 0;
			// Invariant: child[min] sorts at or before the item and child[max] strictly after it.
			// The gap narrows to one, and the item goes at max. With children a, c, e, g and item
			// d: mid 1 (c) sets min 1, mid 2 (e) sets max 2, so d goes to index 2.
			int max = parent.getChildCount()-1;
			while (max - min > 1) {
				final int mid = (max + min)/2;
				if (item.compareName((TreeItem)((DefaultMutableTreeNode)parent.getChildAt(mid)).getUserObject()) < 0) {
					max = mid;
				} else {
					min = mid;
				}
			}
			pos = max;
		}
		
		parent.insert(child, pos);
	}
	
	@Override
	@MireMexInternalAPI
	public void actionPerformed(ActionEvent ae) {		
		// Something selected in presentable selector
		// Find out selected item
		final TreeNodeComboBox box = (TreeNodeComboBox)ae.getSource();
		// Also fired when the selector is reloaded or reset. An empty or unselected box is
		// ignored.
		if (box.getItemCount() == 0 || box.getSelectedItem() == null) {
			return;
		}
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)box.getSelectedNode();
		// The tree root has no parent and is never navigated to.
		if (node.getParent() == null) {
			return;
		}
		// The path runs from the tree root to the selected node, and each item moves current one
		// level down.
		final Object[] path = node.getUserObjectPath();
		
		// Get it
		final Experiment experiment = presentation.getExperiment();
		synchronized(experiment.getMutexWrite_xjal()) {      
			synchronized(experiment.getMutexRead_xjal()) {
				Presentable current = null;
				try {				
					// EXPERIMENT and ROOT resolve directly, and a field-less item stands for the
					// stored presentable. Field items read that field from the object resolved one
					// level above, by reflection.
					for (Object o : path) {
						if (o instanceof TreeItem) {
							final TreeItem item = (TreeItem)o;
							if (item.getKind() == NodeKind.EXPERIMENT) {
								current = experiment;
							} else if (item.getKind() == NodeKind.ROOT) {
								current = experiment.getEngine().getRoot();								
							} else {
								final Field f = item.getField();
								if (f == null) {
									// A second field-less item, or one under an experiment root,
									// ends the walk.
									if (current != null || presentable instanceof Experiment) {
										break; // Double root
									}
									current = presentable;
								} else {									
									// A field item needs an owner resolved above it.
									if (current == null) {
										break; // Missing root
									}
									if (item.getKind() == NodeKind.ACTIVE_OBJECT) {
										current = (Agent)f.get(current);
									} else if (item.getKind() == NodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT) {
										current = null;
										break;
									} else if (item.getKind() == NodeKind.NON_EMPTY_REPLICATED_ACTIVE_OBJECT) {
										// A population resolves to its first replica, matching the
										// subtree buildTree made. An empty population resolves to
										// nothing.
										final AgentList<?> list = (AgentList<?>)f.get(current);
										if (list.isEmpty()) {
											current = null; // Formal item
											break; 
										}
										current = (Presentable)list.iterator().next();
									}
								}
							}
						}
					}
				} catch (Exception e) {					
					// Any reflection or cast failure counts as unresolved.
					current = null;
				}
				
				// An unresolved selection snaps the selector back to its first entry instead of
				// navigating.
				if (current == null) {
					presentableSelector.setSelectedIndex(0);
					presentableSelector.repaint();
				} else {
					presentation.setPresentable(current);
				}	
			}
		}	
	}

	
	@Override
	@MireMexInternalAPI
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	
	@Override
	@MireMexInternalAPI
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {		
	}
	

	@Override
	@MireMexInternalAPI
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Scan presentable tree every time, as it may change at any moment
		if (!rebuilding) {
			// The tree is rebuilt before each opening, so agents added or removed since the last
			// build appear.
			if (presentable != null) {
				final int size = presentableSelector.getItemCount();					
				showPresentable(presentable);
				// A changed item count needs a fresh popup to resize. hidePopup and showPopup fire
				// this listener again, and the rebuilding flag makes that call skip.
				if (size != presentableSelector.getItemCount()) {
					// If size has changed, show it again to adjust popup size
					rebuilding = true;
					presentableSelector.hidePopup();
					presentableSelector.showPopup();
					rebuilding = false;
				}
			}
		}
	}
	
	
	@Override
	@MireMexInternalAPI
	public void stateChanged(ChangeEvent e) {
		// The spinner value picks a replica from the population of the presented agent.
		final JSpinner spinner = (JSpinner)e.getSource();
		int index = (Integer)spinner.getValue();
		final AgentList<?> list = ((Agent)presentation.getPanel().getPresentable()).getPopulation();
		final int maxIndex = list.size()-1;
		// The population may have shrunk since showPresentable. For example, value 8 with 6 agents
		// is cut to 5, and the maximum is lowered to 5.
		if (index > maxIndex) {
			index = maxIndex;
			((SpinnerNumberModel)spinner.getModel()).setMaximum(maxIndex);
			spinner.setToolTipText(String.format(UiStrings.REPLICA_INDEX_MAX_TIP_FORMAT, maxIndex));				
		}
		// An empty population gives maxIndex -1, so nothing is presented.
		if (index < 0) {
			return;
		}
		final Agent agent = (Agent)list.get(index); 
		presentation.setPresentable(agent);
	}	
	
	/**
	 * Shows a message icon on toolbar; the messages are displayed on mouse press.
	 */
	void addMessage(String message)
	{
		// The first message creates the set, the label and its press handler, and places the
		// label.
		if (messages == null) {
			messages = new LinkedHashSet<String>();			
			messageLabel = new JLabel(presentation.resources.warningIcon);
			messageLabel.setToolTipText(UiStrings.MESSAGES_TIP);
			// Pressing the icon shows all messages in a warning dialog, one per line in insertion
			// order.
			messageLabel.addMouseListener(new MouseAdapter(){ public void mousePressed(MouseEvent e) {
				final StringBuilder sb = new StringBuilder();
				final Iterator<String> i = messages.iterator();
				while (i.hasNext()) {
					sb.append(i.next());
					if (i.hasNext()) {
						sb.append(EngineUtils.LINE_SEPARATOR);
					}
				}
				JOptionPane.showMessageDialog(presentation.getContainer(), 
					sb.toString(), UiStrings.MESSAGES_TITLE, JOptionPane.WARNING_MESSAGE);
			}});
			// The grid layout needs an explicit column. When the logo is last, super.remove takes
			// it out, because this.remove refuses the logo. It is then re-added one column to the
			// right of the label, so it stays at the end.
			if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeC) {
				final GridBagConstraints constraints = new GridBagConstraints();
				constraints.weightx = 0.0;
				constraints.weighty = 1.0;
				constraints.fill = GridBagConstraints.NONE;
				constraints.anchor = GridBagConstraints.CENTER;
				constraints.gridy = 0;
				if (getComponent(getComponentCount()-1) == logoButton) {
					super.remove(getComponentCount()-1);
					constraints.gridx = getComponentCount();
					add(messageLabel, constraints.clone());
					constraints.gridx += 1;
					add(logoButton, constraints.clone());
					constraints.gridx += 1;					
				} else {
					constraints.gridx = getComponentCount();
					add(messageLabel, constraints);
				}
			} else {
				// In the default layout the label goes just before the last component.
				add(messageLabel, getComponentCount()-1);
			}
		}
		// Only a new message starts blinking, because the set rejects duplicates.
		if (messages.add(message)) {
			// The first tick comes after 1000 ms, then one every 500 ms for 16 ticks, alternating
			// a SizedIcon with the plain icon. Tick 16 shows the sized icon and tick 1 the plain
			// one, so blinking ends on the plain icon after about 8.5 s.
			final Timer blinkTimer = new Timer(500,null);
			blinkTimer.setInitialDelay(1000);
			blinkTimer.addActionListener(new ActionListener(){
				Icon icon = new SizedIcon(presentation.resources.warningIcon);
				int ticks = 16;
				@Override
				public void actionPerformed(ActionEvent e) {
					messageLabel.setIcon(ticks%2==0 ? icon : presentation.resources.warningIcon);
					ticks--;
					if (ticks == 0) {
						blinkTimer.stop();
					}
				}				
			});
			blinkTimer.start();
		}			
	}
	
	/**
	 * Creates every component, adds them in fixed order, then hides the file, time-scale and
	 * animation sections.
	 */
	@SuppressWarnings("deprecation")
	ToolBar(Presentation presentation) 
	{
		// When getUiMode() returns vendorCodeC a GridBagLayout with explicit columns is used; otherwise
		// components are added in order with horizontal glue.
		final boolean legacyLayout = EngineUtils.getVendorCode() != EngineUtils.vendorCodeC;
		if (!legacyLayout) {
			setLayout(new GridBagLayout());
		}
		
		this.presentation = presentation;
		// The context menu is built here, while customizationAllowed still holds its initial true.
		this.contextMenu = new ContextMenu(presentation);
				
		setFloatable(false);
		
		// Fixed size for separators
		final Dimension separatorSize = new Dimension(16, 22);
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		setBorder(BorderFactory.createEmptyBorder(3, 8, 2, 4));
		
		// File
		final Icons icons = presentation.resources;
		openResultsButton = presentation.new ToolButton(icons.openExperimentIcon, Presentation.EXPORT_MODEL_COMMAND, UiStrings.OPEN_RESULTS_TIP);
		saveResultsButton = presentation.new ToolButton(icons.saveExperimentIcon, Presentation.EXPORT_CSV_COMMAND, UiStrings.SAVE_RESULTS_TIP);
		openSnapshotButton = presentation.new ToolButton(icons.openIcon, Presentation.IMPORT_MODEL_COMMAND, UiStrings.OPEN_SNAPSHOT_TIP); 
		saveSnapshotButton = presentation.new ToolButton(icons.saveIcon, Presentation.SAVE_MODEL_COMMAND, UiStrings.SAVE_SNAPSHOT_TIP);
		fileSeparator = new Separator(separatorSize); 
		
		// Execution
		runButton = presentation.new ToolButton(icons.runIcon, "Run", UiStrings.RUN_TIP);		
		// Only simulation experiments get the run-options popup button. Its RunPausePopup shares
		// runProgress with refresh.
		if (presentation.getExperiment() instanceof ExperimentSimulation) {
			runOptionsButton = presentation.new PopupToolButton(runButton, UiStrings.RUN_TIP) {
				private static final long serialVersionUID = 173963333302341645L;

				@Override
				protected JPopupMenu createPopupMenu() {
					return new RunPausePopup(ToolBar.this.presentation, ToolBar.this, ToolBar.this.runProgress);
				}
			};			
		} else {
			runOptionsButton = null;			
		}
		stepButton = presentation.new ToolButton(icons.stepIcon, "Step", UiStrings.STEP_TIP);
		stopButton = presentation.new ToolButton(icons.stopIcon, "Stop", UiStrings.STOP_TIP);
		executionSeparator = new Separator(separatorSize);
		
		// Time scale
		realTimeScaleButton = presentation.new ToolButton(icons.x1Icon, "RTScaleX1", UiStrings.REAL_TIME_SCALE_X1_TIP);
		slowDownButton = presentation.new ToolButton(icons.slowDownIcon, "SlowDown", UiStrings.SLOW_DOWN_TIP);
		speedLabel = new FixedWidthField(50, UiStrings.TIME_SCALE_TIP);
		speedUpButton = presentation.new ToolButton(icons.speedUpIcon, "SpeedUp", UiStrings.SPEED_UP_TIP);
		virtualTimeCheckBox = presentation.new ToggleToolButton(icons.virtualTimeIcon, "VT", UiStrings.VIRTUAL_TIME_TIP);
		timeScaleSeparator = new Separator(separatorSize);
		
		// Animation
		refreshButton = presentation.new ToolButton(icons.refreshIcon, "Refresh", UiStrings.REFRESH_TIP);
		adaptiveFramesCheckBox = presentation.new ToggleToolButton(icons.frameRateIcon, "AdaptiveFR", UiStrings.ADAPTIVE_FRAMES_TIP);
		framesRareButton = presentation.new ToolButton(icons.framesDownIcon, "FramesRare", UiStrings.FRAMES_RARE_TIP);
		frameRateLabel = new FixedWidthField(50, UiStrings.FRAME_MANAGEMENT_TIP);
		framesFrequentButton = presentation.new ToolButton(icons.framesUpIcon, "FramesFrequent", UiStrings.FRAMES_FREQUENT_TIP);		
		antiAliasingCheckBox = presentation.new ToggleToolButton(icons.antiAliasingIcon, "AntiAliasing", UiStrings.ANTI_ALIASING_TIP);
		enhancedAnimationCheckBox = presentation.new ToggleToolButton(icons.enhancedModelAnimationIcon, "SDEnhancedAnimation", UiStrings.ENHANCED_ANIMATION_TIP);
		disableShadersButton = presentation.new ToolButton(icons.disableShadersIcon, "DisableShaders", UiStrings.DISABLE_SHADERS_TIP);
		// shadersDisabled is still false from its initializer, so the button starts hidden.
		if (!shadersDisabled) {
			disableShadersButton.setShown(false);
		}		
		animationSeparator = new Separator(separatorSize);
		
		// View
		homeButton = presentation.new ToolButton(icons.homeIcon, "Home", UiStrings.HOME_TIP);
		zoomOutButton = presentation.new ToolButton(icons.zoomOutIcon, "ZoomOut", UiStrings.ZOOM_OUT_TIP);
		zoomField = new FixedWidthField(50, UiStrings.ZOOM_TIP);
		// One listener applies the zoom on Enter and on focus loss, and validates the text on each
		// key.
		final ZoomFieldListener zoomListener = new ZoomFieldListener();
		zoomField.addActionListener(zoomListener);
		zoomField.addFocusListener(zoomListener);
		zoomField.addKeyListener(zoomListener);
		zoomInButton = presentation.new ToolButton(icons.zoomInIcon, "ZoomIn", UiStrings.ZOOM_IN_TIP);
		fullScreenCheckBox = presentation.new ToggleToolButton(icons.fullScreenIcon, "FullScreen", UiStrings.FULL_SCREEN_TIP);		
		viewSeparator = new Separator(separatorSize);
				
		// Navigation
		levelTopButton = presentation.new ToolButton(icons.levelTopIcon, "LevelTop", UiStrings.LEVEL_TOP_TIP);
		levelRootButton = presentation.new ToolButton(icons.levelRootIcon, "LevelRoot", UiStrings.LEVEL_ROOT_TIP);
		levelUpButton = presentation.new ToolButton(icons.levelUpIcon, "LevelUp", UiStrings.LEVEL_UP_TIP);
		presentableSelector = new TreeNodeComboBox(presentation.getContainer());
		// Non-selectable tree items are drawn in inactive text colour. The top node is always
		// drawn as selectable.
		presentableSelector.setRenderer(new TreeNodeComboBox.TreeNodeRenderer(){
			private static final long serialVersionUID = 2787469906448660645L;
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {			
				Component component = super.getListCellRendererComponent(list, value, index, selected, focus);
				if (component instanceof JComponent) {
					final JComponent c = (JComponent)component;
					boolean selectable = true;
					if (value instanceof TreeNodeComboBox.TreeNodeIcon) {
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode)((TreeNodeComboBox.TreeNodeIcon)value).getNode();					
						selectable = node.getParent() == null || ((TreeItem)node.getUserObject()).isSelectable();
					}
					c.setForeground(selectable ? (selected ? list.getSelectionForeground() : list.getForeground()) : SystemColor.textInactiveText);
				}
				return component;
			}
		});
		// The selector and spinner get fixed sizes, so the bar's width does not follow item names.
		Dimension sizeTree = new Dimension(120,20);
		presentableSelector.setPreferredSize(sizeTree);
		presentableSelector.setMaximumSize(sizeTree);
		presentableSelector.addActionListener(this);
		presentableSelector.addPopupMenuListener(this);
		// The range stays 0..0 until showPresentable sets the maximum for a replicated agent.
		replicaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
		Dimension sizeSpinner = new Dimension(75,20);
		replicaSpinner.setPreferredSize(sizeSpinner);
		replicaSpinner.setMaximumSize(sizeSpinner);			
		replicaSpinner.addChangeListener(this);
		showAreaButton = presentation.new ToolButton(icons.showAreaIcon, "ShowArea", UiStrings.SHOW_AREA_TIP);
		navigationSeparator = new Separator(separatorSize);
		
		// Logo
		customizeButton = presentation.new ToolButton(icons.customizeIcon, "CustomizeToolBar", UiStrings.CUSTOMIZE_TIP);
		logoButton = presentation.new LogoButton(icons.logoHighlightedIcon, "Logo", UiStrings.LOGO_TIP);
		
		// Layout
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy = 0;
		// In grid mode each component takes the next column in row 0. In legacy mode the null
		// constraint keeps add order. runOptionsButton takes a column only when it exists.
		constraints.gridx = 0;
		add(openResultsButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(saveResultsButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(openSnapshotButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(saveSnapshotButton, legacyLayout ? null : constraints.clone());		
		constraints.gridx += 1;
		add(fileSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(runButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		if (runOptionsButton != null) {
			add(runOptionsButton, legacyLayout ? null : constraints.clone());
			constraints.gridx += 1;
		}		
		add(stepButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(stopButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(executionSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(realTimeScaleButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(slowDownButton, legacyLayout ? null : constraints.clone());		
		constraints.gridx += 1;
		add(speedLabel, legacyLayout ? null : constraints.clone());	
		constraints.gridx += 1;
		add(speedUpButton, legacyLayout ? null : constraints.clone());	
		constraints.gridx += 1;
		add(virtualTimeCheckBox, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(timeScaleSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(refreshButton, legacyLayout ? null : constraints.clone());		
		constraints.gridx += 1;
		add(adaptiveFramesCheckBox, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(framesRareButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(frameRateLabel, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(framesFrequentButton, legacyLayout ? null : constraints.clone()); 
		constraints.gridx += 1;
		add(antiAliasingCheckBox, legacyLayout ? null : constraints.clone());		
		constraints.gridx += 1;
		add(enhancedAnimationCheckBox, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(disableShadersButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;		
		add(animationSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(homeButton, legacyLayout ? null : constraints.clone());		
		constraints.gridx += 1;
		add(zoomOutButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(zoomField,legacyLayout ? null :  constraints.clone());
		constraints.gridx += 1;
		add(zoomInButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(fullScreenCheckBox, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(viewSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;		
		add(levelTopButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(levelRootButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(levelUpButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(presentableSelector, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(replicaSpinner, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(showAreaButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(navigationSeparator, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		add(customizeButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		// Only the filler has weight 1, so it takes all spare width and pushes the logo to the
		// right end.
		constraints.weightx = 1.0;
		add(legacyLayout ? Box.createHorizontalGlue() : new JPanel(), legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;
		constraints.weightx = 0.0;
		add(logoButton, legacyLayout ? null : constraints.clone());
		constraints.gridx += 1;

		// Context menu
		setComponentPopupMenu(contextMenu);
		
		// Defaults
		fullScreenCheckBox.setActive(presentation.getFrame() != null && presentation.getFrame().isResizable());
		// The file, time-scale and animation sections start hidden; execution, view and navigation
		// stay shown.
		setSectionVisible(FILE, false);		
		setSectionVisible(TIME_SCALE, false);
		setSectionVisible(ANIMATION, false);
		setAlignmentX(0);
		setAlignmentY(0);
	}		
	
	/**
	 * Popup with one check item per section, an optional real-time sync item and customization
	 * entries. It opens from the customize button and as the bar's component popup menu.
	 */
	private class ContextMenu extends JPopupMenu implements ActionListener 
	{	
		private static final long serialVersionUID = 3134695023516730593L;
		
		private class PlainMenuItem extends JMenuItem {
			private static final long serialVersionUID = -174378769051568888L;
		
			PlainMenuItem(String text) {
				super(text);
				// Every item reports to the enclosing ContextMenu.actionPerformed.
				addActionListener(ContextMenu.this);			
			}
		}	
	
		private class CheckMenuItem extends JCheckBoxMenuItem {
			private static final long serialVersionUID = -174378769051568888L;
		
			CheckMenuItem(String text) {
				super(text);
				addActionListener(ContextMenu.this);			
			}
		}	
	
		private CheckMenuItem fileItem = new CheckMenuItem(UiStrings.FILE_SECTION_ITEM);
		private CheckMenuItem executionItem = new CheckMenuItem(UiStrings.EXECUTION_SECTION_ITEM);
		private CheckMenuItem timeScaleItem = new CheckMenuItem(UiStrings.TIME_SCALE_SECTION_ITEM);
		private CheckMenuItem animationItem = new CheckMenuItem(UiStrings.ANIMATION_SECTION_ITEM);
		private CheckMenuItem viewItem = new CheckMenuItem(UiStrings.VIEW_SECTION_ITEM);
		private CheckMenuItem navigationItem = new CheckMenuItem(UiStrings.NAVIGATION_SECTION_ITEM);
		/**
		 * Built only when real-time sync is available.
		 */
		private CheckMenuItem optionItem = null;
		/**
		 * Built only when the reflected action could be obtained.
		 */
		private JMenuItem actionItem = null;
		private JMenuItem customizeItem = new PlainMenuItem(UiStrings.CUSTOMIZE_ITEM);
		
		ContextMenu(Presentation presentation) {
			EngineUtils.disableLightweightPopup(this);			
			buildMenu(presentation);
		}
		
		private void buildMenu(Presentation presentation)
		{
			// Tracks whether anything has been added, so separators go only between groups.
			boolean emptyMenu = true;
			
			if (customizationAllowed) {
				add(fileItem);
				addSeparator();				
				add(executionItem);
				add(timeScaleItem);
				addSeparator();
				add(animationItem);
				add(viewItem);
				add(navigationItem);	
				
				emptyMenu = false;
			}
			
			if (presentation.isRealTimeSyncAvailable()) {
				if (!emptyMenu) {
					addSeparator();
				}				
				optionItem = new CheckMenuItem(UiStrings.REAL_TIME_SYNC_ITEM);
				add(optionItem);
				emptyMenu = false;
			}
			
			if (!presentation.isCustomizeMenuHidden()) {
				if (!emptyMenu) {
					addSeparator();
				}
				
				Action action = null;
				// Outside applet mode, an Action is looked up by reflection from encoded class and
				// method names, with the presentation as argument. Any failure is logged and that
				// entry is left out.
				if (presentation.getMode() != Presentation.MODE_APPLET) {
					final Class c;
					try {
						c = Class.forName(new EncodedString(new long[]{-8040247076966091561L, -3676464454311367240L,
								-988910075794283818L, 1367204966240052411L, 6651667832139014038L}).toString());
						action = (Action)c.getMethod(new EncodedString(new long[]{3807514215397454957L, 905197092610157713L}).toString(), new Class[]{Object.class}).invoke(c, new Object[]{presentation});
					} catch (Throwable t) {
						EngineUtils.logError(t);
					}
				}
				if (action != null) {
					actionItem = new JMenuItem(action);
					add(actionItem);					
				} 				
				add(customizeItem);
				emptyMenu = false;
			}
		}
		
		@Override
		public void show(Component component, int x, int y)
		{
			// Fill menu (lazily)
			if (customizationAllowed != (getComponentCount() > 0 && getComponent(0) == fileItem)) {
				removeAll();
				buildMenu(presentation);
			}
			
			// Refresh menu
			if (customizationAllowed) {
				// Check marks mirror the visibility of one component per section. The time-scale
				// and navigation items apply only to simulation experiments and stay disabled and
				// unchecked otherwise.
				final boolean rt = presentation.getExperiment() instanceof ExperimentSimulation;
				fileItem.setSelected(openSnapshotButton.isVisible());
				executionItem.setSelected(runButton.isVisible());
				timeScaleItem.setSelected(rt && realTimeScaleButton.isVisible());
				timeScaleItem.setEnabled(rt);
				animationItem.setSelected(adaptiveFramesCheckBox.isVisible());
				viewItem.setSelected(homeButton.isVisible());
				navigationItem.setSelected(rt && presentableSelector.isVisible());
				navigationItem.setEnabled(rt);				
			}
			if (optionItem != null) {
				optionItem.setSelected(presentation.isRealTimeRunning());
			}			
			
			// An empty menu is not shown.
			if (getComponentCount() > 0) {
				super.show(component, x, y);
			}
		}
		
		@Override
		@MireMexInternalAPI
		public void actionPerformed(ActionEvent ae)
		{	
			final JMenuItem item = (JMenuItem)ae.getSource();			
			// For check items this is already the new state after the click.
			final boolean selected = item.isSelected();
			
			if (item == fileItem) {
				setSectionVisible(FILE, selected);
			} else if (item == executionItem) {
				setSectionVisible(EXECUTION, selected);
			} else if (item == timeScaleItem) {
				setSectionVisible(TIME_SCALE, selected);
			} else if (item == animationItem) {
				setSectionVisible(ANIMATION, selected);
			} else if (item == viewItem) {
				setSectionVisible(VIEW, selected);
			} else if (item == navigationItem) {
				setSectionVisible(NAVIGATION, selected);
			} else if (item == optionItem && optionItem != null) {
				presentation.setRealTimeSync(selected);				
			} else if (item == actionItem) {
				// Handled by the item's own action
			} else if (item == customizeItem) {
				CustomizeDialog.open(presentation);
			}
		}
	}
	
	private class ZoomFieldListener implements ActionListener, FocusListener, KeyListener 
	{
		/**
		 * Accepts one to nine digits, an optional fraction of one to nine digits, an optional
		 * percent sign and surrounding spaces. " 150 % " and "12.5" match; "1e3" and "-5" do not.
		 */
		final Pattern zoomPattern = Pattern.compile ("\\s*(\\d{1,9}(?:\\.\\d{1,9})?)\\s*\\%?\\s*");
		boolean updating = false;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			applyZoom(e);
		}
		
		private void applyZoom(AWTEvent e)
		{
			// Guards against re-entry; for example, the focus loss caused by requestFocus below
			// would call applyZoom again.
			if (updating) {
				return;
			}
			updating = true;
			
			final FixedWidthField field = (FixedWidthField)e.getSource();
			final Panel panel = presentation.getPanel();
			final double zoom = parseZoom(field);
			// Invalid text is replaced by the current zoom, and the field state is reset.
			if (Double.isNaN(zoom)) {
				field.setText(formatZoom(panel.getZoom()));
				ComponentStyles.setTextFieldState(field, true);
			} else {
				double newZoom = zoom;
				// Clamped to 0.25..10. For example, "2000" parses to 20.0 and becomes 10, and "5"
				// gives 0.05 and becomes 0.25.
				if (newZoom > 10) {
					newZoom = 10;
				} else if (newZoom < 0.25) {
					newZoom = 0.25;
				}
				panel.zoomAt(newZoom, false, null);
				refresh(true);				
			}			
			
			if (field.isFocusOwner()) {
				// Moves focus to the toolbar, since requestFocus here resolves to ToolBar. This
				// lets refresh overwrite the field with the formatted zoom.
				requestFocus();
			}
			
			updating = false;			
		}
		
		private double parseZoom(FixedWidthField field)
		{
			final String text = field.getText();
			final Matcher matcher = zoomPattern.matcher(text);
			if (!matcher.matches()) {
				return Double.NaN;
			}			
			try {
				// Converts percent to a factor, so "150" gives 1.5. Any parse error still maps to
				// NaN.
				return Double.parseDouble(matcher.group(1))/100.0;
			} catch (Exception e) {
				return Double.NaN;
			}
		}
		
		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Leaving the field applies its value, just as Enter does.
			applyZoom(e);
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			validateZoom (e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			validateZoom (e);
		}
		
		private void validateZoom(KeyEvent e)
		{
			final FixedWidthField field = (FixedWidthField)e.getSource();
			// Marks the field valid or invalid while typing, without applying anything.
			ComponentStyles.setTextFieldState(field, !Double.isNaN(parseZoom(field)));
		}
	}
	
	/**
	 * Text field with a fixed width and 20-pixel height, read-only by default. setVisible and
	 * setEnabled do nothing, so only the Force variants that ToolBar calls change them.
	 */
	private static class FixedWidthField extends JTextField 
	{
		private static final long serialVersionUID = 4143748195635903349L;

		FixedWidthField(int width, String tip) {
			final Dimension size = new Dimension(width,20);
			setMinimumSize(size);
			setPreferredSize(size);
			setMaximumSize(size);
			setHorizontalAlignment(JTextField.CENTER);		
			setEditable(false);
			setToolTipText(tip);
		}
		
		public void setVisible(boolean v) { }
		void setVisibleForce(boolean v) {
			super.setVisible(v);
		}
		public void setEnabled(boolean e) { }
		void setEnabledForce(boolean e) {
			super.setEnabled(e);
		}
	}	
	
	private class TreeMenu extends JPopupMenu
	{
		private static final long serialVersionUID = 7744684885991768822L;

		TreeMenu(Presentable presentable)
		{
			// The items come from ViewAreaMenu for the given presentable.
			new ViewAreaMenu(presentation, presentable).populate(this);
		}
	}	
	
	// Formatting utils
	
	private static String formatTimeScale(double timeScale)
	{
		// Shows an integer multiplier at 1 or above and a reciprocal below 1. For example, 4 gives
		// "x4", 0.25 gives "x1/4", and 2.5 truncates to "x2".
		return (timeScale >= 1) ? ("x" + ((int)timeScale)) : ("x1/" + ((int)(1/timeScale)));
	}
	
	private static String formatFrameRate(double frameRate)
	{
		// Below 1 frame the decimal pattern is used; otherwise the rate is rounded, so 24.6 gives
		// "25" plus the suffix.
		return frameRate < 1 ? decimalFormat.format(frameRate) : (Integer.toString((int)Math.round(frameRate)) + UiStrings.FRAME_RATE_SUFFIX);
	}
	
	private static String formatBalance(double balance)
	{
		// Shows the balance as a ratio. For example, 0.25 gives "4 : 1", 3 gives "1 : 3", and 1
		// gives "1 : 1".
		return balance < 1 ? (Integer.toString((int)Math.round(1/balance)) + " : 1") : 
				("1 : " + (Integer.toString((int)Math.round(balance))));
	}
	
	private static String formatZoom(double zoom)
	{
		// Rounds to a whole percent; for example, 1.234 gives "123%".
		return Integer.toString ((int)Math.round(zoom * 100)) + "%";
	}
	
	void refreshShaderButton()
	{
		// The button appears only if the animation section is visible, judged by
		// adaptiveFramesCheckBox. refresh clears the flag once 3D is enabled again.
		shadersDisabled = true;
		disableShadersButton.setShown(adaptiveFramesCheckBox.isVisible());
	}
	
}
