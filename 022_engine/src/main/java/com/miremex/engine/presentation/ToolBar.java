/*
 * Builds and drives the simulation window's toolbar. It lays out buttons, text fields, a
 * navigation tree combo and a replica spinner in six sections that can be shown or hidden as
 * groups, plus a customize button and a logo button pinned at the right end. refresh() reads the
 * experiment, engine and panel state and updates each control's enabled state, text and icon.
 * updateNavigation() rebuilds a label-sorted tree of the agent hierarchy for the combo. Selecting
 * a combo node, or a spinner value, walks reflected fields back to a live object and hands it to
 * presentation.setPresentable(). Two popup menus toggle sections and open settings, help and
 * reset. A warning icon blinks next to the logo whenever a new message is added.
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
import com.miremex.engine.internal.InternalUtils;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.HighlightedIcon;
import com.miremex.engine.internal.presentation.PresentationDialogs;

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
import java.lang.reflect.Method;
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

/**
* The simulation toolbar.
*/
public class ToolBar extends JToolBar implements ActionListener, ChangeListener, PopupMenuListener
{
	private static final long serialVersionUID = 5721104171135357188L;

	/**
	 * Denotes sections of the simulation toolbar, where buttons are grouped. Buttons of the same group can be 
	 * collectively hidden/shown by {@link ToolBar#setSectionVisible(ToolBar.Section, boolean)}.
	 */
	public enum Section
	{
		FILE,
        EXECUTION,
        TIME_SCALE,
        ANIMATION,
        VIEW,
        NAVIGATION
	}
	/**
	 * Aliases of the enum values, so callers can write ToolBar.FILE instead of
	 * ToolBar.Section.FILE.
	 */
	public static final Section FILE = Section.FILE;
	public static final Section EXECUTION = Section.EXECUTION;
	public static final Section TIME_SCALE = Section.TIME_SCALE;
	public static final Section ANIMATION = Section.ANIMATION;
	public static final Section VIEW = Section.VIEW;
	public static final Section NAVIGATION = Section.NAVIGATION;
	
	/**
	 * Shows or hides all buttons in the section.
	 */
    public void setSectionVisible(Section section, boolean visible)
    {
        // Each case switches every control of its section together with the section's trailing
        // separator. Buttons go through setButtonVisible and fixed-width fields through
        // setFieldVisible, because FixedWidthTextField ignores plain setVisible.
        switch (section) {
            case FILE 	   : 
            	
            	openResultsButton.setButtonVisible(visible);
            	saveResultsButton.setButtonVisible(visible);
                openSnapshotButton.setButtonVisible(visible);
                saveSnapshotButton.setButtonVisible(visible);
                fileSeparator.setVisible(visible);            
	            	break;
            case EXECUTION :
            	runButton.setButtonVisible(visible);
                stepButton.setButtonVisible(visible);
                stopButton.setButtonVisible(visible);
                executionSeparator.setVisible(visible);
                    break;
            case TIME_SCALE :
            	realTimeScaleButton.setButtonVisible(visible);
                slowDownButton.setButtonVisible(visible);
                scaleField.setFieldVisible(visible);
                speedUpButton.setButtonVisible(visible);
                virtualTimeToggle.setButtonVisible(visible);
                timeScaleSeparator.setVisible(visible);
                break;
            case ANIMATION:
            	refreshButton.setButtonVisible(visible);
                adaptiveToggle.setButtonVisible(visible);
                framesRareButton.setButtonVisible(visible);
                framesRateField.setFieldVisible(visible);
                framesFrequentButton.setButtonVisible(visible);
                antiAliasingToggle.setButtonVisible(visible);
                enhancedAnimationToggle.setButtonVisible(visible);
                // The disable-shaders button appears only while a shader reset is pending (see
                // resetShaderToggle), so hiding the section hides it, but showing the section does
                // not always show it.
                disableShadersButton.setButtonVisible(shadersDisabledPending && visible);
                animationSeparator.setVisible(visible);
                    break;
            case VIEW:
            	homeButton.setButtonVisible(visible);
                zoomOutButton.setButtonVisible(visible);
                zoomField.setFieldVisible(visible);
                zoomInButton.setButtonVisible(visible);
                fullScreenToggle.setButtonVisible(visible);
                viewSeparator.setVisible(visible);
                break;
            case NAVIGATION:
            	levelTopButton.setButtonVisible(visible);
                // The level-root button is offered only when the experiment is an
                // ExperimentSimulation, even if the section itself is shown.
                levelRootButton.setButtonVisible(visible && presentation.getExperiment() instanceof ExperimentSimulation);
                levelUpButton.setButtonVisible(visible);
                navigationCombo.setVisible(visible);
                
                // The spinner is shown only when the section is shown and the panel currently
                // presents a replicated Agent. Every other case, including no panel, hides it.
                if (!visible){
                	replicaSpinner.setVisible(false);	
                } else if (presentation.getPanel() != null) {
            	
	                Presentable pres = presentation.getPanel().getPresentable();
	                
	                if (pres instanceof Agent) {
	
	                    Agent agent = (Agent)pres;
	
	                        replicaSpinner.setVisible(agent.isReplicated());
	                } else {
	                    replicaSpinner.setVisible(false);
	                }
	            } else
	            	replicaSpinner.setVisible(false);
            
                showAreaButton.setButtonVisible(visible);
                navigationSeparator.setVisible(visible);
           		break;
            default : break;
        	}
	    }
    
	/**
	 * Sets enabled status to all buttons in the section.
	 */
    public void setSectionEnabled(Section section, boolean enabled)
    {
        // Only buttons, the zoom field, the combo and the spinner are touched. The time-scale and
        // frame-rate fields keep their state, since refresh() controls them through
        // setFieldEnabled.
        switch (section) {
            case FILE : 
            	
            	openResultsButton.setButtonEnabled(enabled ? true : false);
            	saveResultsButton.setButtonEnabled(enabled ? true : false);
                openSnapshotButton.setButtonEnabled(enabled);
                saveSnapshotButton.setButtonEnabled(enabled);            
	            	break;
            case EXECUTION :
            	runButton.setButtonEnabled(enabled);
                stepButton.setButtonEnabled(enabled);
                stopButton.setButtonEnabled(enabled);
                    break;
            case TIME_SCALE :
            	realTimeScaleButton.setButtonEnabled(enabled);
                slowDownButton.setButtonEnabled(enabled);
                speedUpButton.setButtonEnabled(enabled);
                virtualTimeToggle.setButtonEnabled(enabled);
                break;
            case ANIMATION:
            	refreshButton.setButtonEnabled(enabled);
                adaptiveToggle.setButtonEnabled(enabled);
                framesRareButton.setButtonEnabled(enabled);
                framesFrequentButton.setButtonEnabled(enabled);
                antiAliasingToggle.setButtonEnabled(enabled);
                enhancedAnimationToggle.setButtonEnabled(enabled);
                disableShadersButton.setButtonEnabled(enabled);
                    break;
            case VIEW:
            	homeButton.setButtonEnabled(enabled);
                zoomOutButton.setButtonEnabled(enabled);
                // The zoom field is toggled through setEditable because FixedWidthTextField
                // ignores setEnabled.
                zoomField.setEditable(enabled);
                zoomInButton.setButtonEnabled(enabled);
                fullScreenToggle.setButtonEnabled(enabled);
                break;
            case NAVIGATION:
            	levelTopButton.setButtonEnabled(enabled);
                levelRootButton.setButtonEnabled(enabled);
                levelUpButton.setButtonEnabled(enabled);
                navigationCombo.setEnabled(enabled);
                replicaSpinner.setEnabled(enabled);
                showAreaButton.setButtonEnabled(enabled);
           		break;
            default : break;
        	}
	    }
    
    /**
     * The flag is read when the sections menu is built and again on each SectionsPopupMenu.show(),
     * which rebuilds the menu if the flag has changed since then, so a change takes effect the
     * next time the menu opens.
     */
    public void setAllowCustomization(boolean allowCustomization) {
    	
    	this.customizationAllowed = allowCustomization;
    }
    
    //
    // private part
	//
    
    // set while the toolbar itself changes its visibility
    private boolean visibilityOverride = false;
    
    // component state
	private Set<String> messages = null;
	/**
	 * Set while popupMenuWillBecomeVisible closes and reopens the combo popup, so the listener
	 * call that reopening fires does not rebuild the tree a second time.
	 */
	private boolean popupRefreshing = false;
	
	// time of the last refresh; calls not made on timer run only within 200 ms of it
	private long lastRefreshTime = Long.MIN_VALUE;
	
	/**
	 * The owning presentation; it supplies icons, the experiment, the panel and the action
	 * buttons, which are its inner classes.
	 */
	final Presentation presentation;
	
	/**
	 * The presentable last passed to updateNavigation(). It seeds path resolution in
	 * actionPerformed, tree rebuilds when the combo opens, and the area menu.
	 */
	private Presentable presentable = null;
	

	/**
	 * True by default; when false, the sections menu leaves out its section check items.
	 */
	private boolean customizationAllowed = true;
    
	// <File> section		
	private final Presentation.ActionButton openResultsButton;
	private final Presentation.ActionButton saveResultsButton;
	private final Presentation.ActionButton openSnapshotButton;
    private final Presentation.ActionButton saveSnapshotButton;
    private final JToolBar.Separator fileSeparator;
    
    // <Execution> section
    private final Presentation.ActionButton runButton;
    private final Presentation.PopupButton runPopupButton;
    /**
     * Shared with the run-options popup menu; refresh() reads hasTarget()/getTarget() from it to
     * pick the run icon and tooltip.
     */
    final RunStatus runStatus = new RunStatus();
    private final Presentation.ActionButton stepButton;
    private final Presentation.ActionButton stopButton;
    private final JToolBar.Separator executionSeparator;
    
    // <TimeScale> section
    private final Presentation.ActionButton realTimeScaleButton;
    private final Presentation.ActionButton slowDownButton;
    private final FixedWidthTextField scaleField;
    private final Presentation.ActionButton speedUpButton;
    private final Presentation.ToggleButton virtualTimeToggle;
    private final JToolBar.Separator timeScaleSeparator;
    
    // <Animation> section
    private final Presentation.ActionButton refreshButton;
    private final Presentation.ToggleButton adaptiveToggle;
    private final Presentation.ActionButton framesRareButton;
    private final FixedWidthTextField framesRateField;
    private final Presentation.ActionButton framesFrequentButton;
    private final Presentation.ToggleButton antiAliasingToggle;
    private final Presentation.ToggleButton enhancedAnimationToggle;
    /**
     * Becomes true in resetShaderToggle() and false again once refresh() sees the panel report
     * shaders disabled. It decides whether the disable-shaders button may be shown.
     */
    private boolean shadersDisabledPending = false;
    private final Presentation.ActionButton disableShadersButton;
    private final JToolBar.Separator animationSeparator;
    
    // <View> section
    private final Presentation.ActionButton homeButton;
    private final Presentation.ActionButton showAreaButton;
    private final Presentation.ActionButton zoomOutButton;
    private final FixedWidthTextField zoomField;
    private final Presentation.ActionButton zoomInButton;
    private final Presentation.ToggleButton fullScreenToggle;
    private final JToolBar.Separator viewSeparator;
    
    // <Navigation> section
    private final Presentation.ActionButton levelTopButton;
    private final Presentation.ActionButton levelRootButton;
    private final Presentation.ActionButton levelUpButton;
    private final TreeComboBox navigationCombo;
    private final JSpinner replicaSpinner;  
    private final JToolBar.Separator navigationSeparator;

    // <system> section
    private final Presentation.ActionButton customizeButton;
    private final Presentation.ActionButton logoButton;
    /**
     * Created on the first addMessage() call and null until then.
     */
    private JLabel iconLabel;
  
    // context menus
    private final SectionsPopupMenu sectionsMenu;
    private final SingleItemPopupMenu customizeMenu;
    
    // a couple of helper things...
    private static final DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * English symbols keep the decimal separator a dot whatever the default locale is.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat(Messages.FRAME_RATE_PATTERN, decimalSymbols);
    
    /**
     * Package-private; only the presentation creates the toolbar. Components are created section
     * by section, then added in the same order, so component index and grid column stay equal;
     * addMessage relies on this.
     */
    ToolBar(Presentation presentation)
    {
    	// GridBagLayout is used only on platform 789
    	final boolean useGBLayout = InternalUtils.getPlatformId() == 789;
    	
        // Under GridBagLayout every component gets an explicit column. Otherwise the toolbar's
        // default layout places them in add() order with null constraints.
        if (useGBLayout)
        	setLayout(new GridBagLayout());
        
        this.presentation = presentation;
        
        sectionsMenu = new SectionsPopupMenu(presentation);
        customizeMenu = new SingleItemPopupMenu(presentation);
        
        // All section separators share this 16 by 22 size.
        Dimension rigidArea = new Dimension(16, 22);
      
        setFloatable(false);
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        setBorder(BorderFactory.createEmptyBorder(3, 8, 2, 4));
        
        // <File> section
        
        PresentationIcons res = presentation.icons;
        
        openResultsButton = presentation.new ActionButton(res.openResults, Presentation.CMD_OPEN_RESULTS, Messages.OPEN_RESULTS_TOOLTIP);
        saveResultsButton = presentation.new ActionButton(res.saveResults, Presentation.CMD_SAVE_RESULTS, Messages.SAVE_RESULTS_TOOLTIP);
        openSnapshotButton = presentation.new ActionButton(res.openSnapshot, Presentation.CMD_OPEN_SNAPSHOT, Messages.OPEN_SNAPSHOT_TOOLTIP);
        saveSnapshotButton = presentation.new ActionButton(res.saveSnapshot, Presentation.CMD_SAVE_SNAPSHOT, Messages.SAVE_SNAPSHOT_TOOLTIP);
        fileSeparator = new JToolBar.Separator(rigidArea);
        
        // <Execution> section
        
        runButton = presentation.new ActionButton(res.run, "Run", Messages.RUN_TOOLTIP);

        // The dropdown half of the run button exists only for ExperimentSimulation experiments;
        // other experiments get a single run button and runPopupButton stays null.
        if (presentation.getExperiment() instanceof ExperimentSimulation) {
            
            runPopupButton = presentation.new PopupButton(runButton, Messages.RUN_TOOLTIP) {
                
                private static final long serialVersionUID = 173963333302341645L;

                @Override
                protected JPopupMenu createPopupMenu() {
                    // The menu gets the toolbar and the shared runStatus so that choices made in
                    // it show on the run button at the next refresh.
                    return new RunButtonMenu(ToolBar.this.presentation, ToolBar.this, runStatus);
                }
            };
        } else
            runPopupButton = null;
        
        stepButton = presentation.new ActionButton(res.step, "Step", Messages.STEP_TOOLTIP);
        stopButton = presentation.new ActionButton(res.stop, "Stop", Messages.STOP_TOOLTIP);
        executionSeparator = new JToolBar.Separator(rigidArea);
        
        // <TimeScale> section
        
        realTimeScaleButton = presentation.new ActionButton(res.realTimeScaleX1, "RTScaleX1", Messages.REAL_TIME_SCALE_X1_TOOLTIP);
        slowDownButton = presentation.new ActionButton(res.slowDown, "SlowDown", Messages.SLOW_DOWN_TOOLTIP);
        
        // 50 pixels wide, 20 high, centered, read-only, with its tooltip; see FixedWidthTextField.
        scaleField = new FixedWidthTextField(50, Messages.TIME_SCALE_TOOLTIP);
        
        speedUpButton = presentation.new ActionButton(res.speedUp, "SpeedUp", Messages.SPEED_UP_TOOLTIP);
        virtualTimeToggle = presentation.new ToggleButton(res.virtualTime, "VT", Messages.VIRTUAL_TIME_TOOLTIP);
        timeScaleSeparator = new JToolBar.Separator(rigidArea);
        
        // <Animation> section
        
        refreshButton = presentation.new ActionButton(res.refresh, "Refresh", Messages.REFRESH_TOOLTIP);
        adaptiveToggle = presentation.new ToggleButton(res.adaptiveFrameRate, "AdaptiveFR", Messages.ADAPTIVE_FRAME_RATE_TOOLTIP);
        framesRareButton = presentation.new ActionButton(res.framesRare, "FramesRare", Messages.FRAMES_RARE_TOOLTIP);
        framesRateField = new FixedWidthTextField(50, Messages.FRAME_FIELD_TOOLTIP);
        framesFrequentButton = presentation.new ActionButton(res.framesFrequent, "FramesFrequent", Messages.FRAMES_FREQUENT_TOOLTIP);
        antiAliasingToggle = presentation.new ToggleButton(res.antiAliasing, "AntiAliasing", Messages.ANTI_ALIASING_TOOLTIP);
        enhancedAnimationToggle = presentation.new ToggleButton(res.enhancedAnimation, "SDEnhancedAnimation", Messages.ENHANCED_ANIMATION_TOOLTIP);
        disableShadersButton = presentation.new ActionButton(res.disableShaders, "DisableShaders", Messages.DISABLE_SHADERS_TOOLTIP);
        // shadersDisabledPending is still false here because its initializer has already run, so
        // the disable-shaders button always starts hidden.
        if (!shadersDisabledPending) disableShadersButton.setButtonVisible(false);
        animationSeparator = new JToolBar.Separator(rigidArea);
        
        // <View> section
        
        homeButton = presentation.new ActionButton(res.home, "Home", Messages.HOME_TOOLTIP);
        zoomOutButton = presentation.new ActionButton(res.zoomOut, "ZoomOut", Messages.ZOOM_OUT_TOOLTIP);
        zoomField = new FixedWidthTextField(50, Messages.ZOOM_TOOLTIP);
        // One listener object handles Enter, focus loss and typing, so commit and validation share
        // its parse logic and re-entry flag.
        ZoomFieldListener zfl = new ZoomFieldListener();
        zoomField.addActionListener(zfl);
        zoomField.addFocusListener(zfl);
        zoomField.addKeyListener(zfl);
        zoomInButton = presentation.new ActionButton(res.zoomIn, "ZoomIn", Messages.ZOOM_IN_TOOLTIP);
        fullScreenToggle = presentation.new ToggleButton(res.fullScreen, "FullScreen", Messages.FULL_SCREEN_TOOLTIP);
        viewSeparator = new JToolBar.Separator(rigidArea);
        
        // <Navigation> section
        
        levelTopButton = presentation.new ActionButton(res.levelTop, "LevelTop", Messages.LEVEL_TOP_TOOLTIP);
        levelRootButton = presentation.new ActionButton(res.levelRoot, "LevelRoot", Messages.LEVEL_ROOT_TOOLTIP);
        levelUpButton = presentation.new ActionButton(res.levelUp, "LevelUp", Messages.LEVEL_UP_TOOLTIP);
        
        // The combo is attached to the presentation's container, which it presumably uses to place
        // its popup.
        navigationCombo = new TreeComboBox(presentation.getContainer());
        // Draws tree items that cannot be navigated to in the inactive text color, while keeping
        // the normal or selection foreground for the rest.
        navigationCombo.setRenderer(new TreeComboBox.ItemRenderer() {            
            private static final long serialVersionUID = 2787469906448660645L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected,
                    boolean cellHasFocus) {
                
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                
                if (c instanceof JComponent) {
                    
                    JComponent comp = (JComponent)c;  
                    
                    boolean navigable = true;
                    if (value instanceof TreeComboBox.ComboItem) {

                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)((TreeComboBox.ComboItem)value).getNode();   
                        // The top node (no parent) always counts as navigable. Every other node
                        // asks its TreeNodeData, so for example empty populations come out greyed.
                        navigable = node.getParent() == null || ((TreeNodeData)node.getUserObject()).isNavigable();
                    }
                    
                    comp.setForeground(navigable ? isSelected ? list.getSelectionForeground() : 
                            list.getForeground() : SystemColor.textInactiveText);
                }
                
                return c;
            }
        });
        
        // Starts 120 pixels wide and may grow to 620; the height stays 20 in both.
        Dimension navigationComboMinimumSize = new Dimension(120, 20);
        Dimension navigationComboMaximumSize = new Dimension(620, 20);
        navigationCombo.setPreferredSize(navigationComboMinimumSize);
        navigationCombo.setMaximumSize(navigationComboMaximumSize);
        navigationCombo.addActionListener(this);
        navigationCombo.addPopupMenuListener(this);
        
        // Value, minimum and maximum all start at 0; updateNavigation() sets the real maximum and
        // value once a replicated agent is shown.
        replicaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 0, 1));
        Dimension spinnerMaxSize = new Dimension(75, 20);
        replicaSpinner.setPreferredSize(spinnerMaxSize);
        replicaSpinner.setMaximumSize(spinnerMaxSize);
        // Changes go to stateChanged(), which switches to the chosen population member.
        replicaSpinner.addChangeListener(this);
        
        showAreaButton = presentation.new ActionButton(res.showArea, "ShowArea", Messages.SHOW_AREA_TOOLTIP);
        navigationSeparator = new JToolBar.Separator(rigidArea);
        
        // <system> section
        
        customizeButton = presentation.new ActionButton(res.customize, "CustomizeToolBar", Messages.CUSTOMIZE_TOOLTIP);
        
        logoButton = presentation.new LogoButton(res.logo, "Logo", Messages.LOGO_TOOLTIP);

        // handle layouting
       
        final GridBagConstraints gbConstraints = new GridBagConstraints();
        // Shared template: no horizontal weight, no fill, centered, all in row 0. Only gridx
        // changes between components.
        gbConstraints.weightx = 0d;
        gbConstraints.weighty = 1d;
        gbConstraints.fill = GridBagConstraints.NONE;
        gbConstraints.anchor = GridBagConstraints.CENTER;
        gbConstraints.gridy = 0;
        gbConstraints.gridx = 0;
        
        // <File> section
        
        add(openResultsButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(saveResultsButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(openSnapshotButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(saveSnapshotButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(fileSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        

        // <Execution> section
        
        add(runButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        // The column counter advances only when the popup half was actually added, so the columns
        // stay contiguous.
        if (runPopupButton != null) {
            
            add(runPopupButton, useGBLayout ? gbConstraints.clone() : null);
            gbConstraints.gridx++;
        }
        
        add(stepButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(stopButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(executionSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        

        // <TimeScale> section
        
        add(realTimeScaleButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(slowDownButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(scaleField, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(speedUpButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(virtualTimeToggle, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(timeScaleSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        
        // <Animation> section
        
        add(refreshButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(adaptiveToggle, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(framesRareButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(framesRateField, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(framesFrequentButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(antiAliasingToggle, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(enhancedAnimationToggle, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(disableShadersButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(animationSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        // <View> section
        
        add(homeButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(zoomOutButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(zoomField, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(zoomInButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(fullScreenToggle, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(viewSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        // <Navigation> section
        
        add(levelTopButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(levelRootButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(levelUpButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(navigationCombo, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(replicaSpinner, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(showAreaButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        add(navigationSeparator, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        

        // <system> section
        
        add(customizeButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        // The filler is the only component with horizontal weight (or the glue in the non-grid
        // layout), so it takes all spare width and pushes the logo button to the right edge.
        gbConstraints.weightx = 1d;
        add(useGBLayout ? new JPanel() : 
        	Box.createHorizontalGlue(), useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;
        
        // Weight goes back to zero so the logo keeps its natural width.
        gbConstraints.weightx = 0d;
        add(logoButton, useGBLayout ? gbConstraints.clone() : null);
        gbConstraints.gridx++;

        // Right-clicking the toolbar opens the section toggles menu.
        setComponentPopupMenu(sectionsMenu);
                
        // some initial states
        fullScreenToggle.setButtonEnabled(presentation.getFrame() != null && presentation.getFrame().isResizable());
        
        // Only the execution, view and navigation sections start visible.
        setSectionVisible(FILE, false);
        setSectionVisible(TIME_SCALE, false);
        setSectionVisible(ANIMATION, false);
        
        setAlignmentX(0);
		setAlignmentY(0);
		
    }
    
    /**
     * Removal by index is refused when the index points to the logo button; every other component
     * can be removed.
     */
    @Override
    @MireMexInternalAPI
    public final void remove(int index) {
    	
    	if (isRemovable(getComponent(index))) {
    		super.remove(index);
    	}
    }
    
    /**
     * Same guard as remove(int): the logo button cannot be removed this way.
     */
    @Override
    @MireMexInternalAPI
    public final void remove(Component comp) {
    	
    	if (isRemovable(comp)) {
    		super.remove(comp);
    	}
    }
    
    /**
     * The logo button is the only component this rule protects.
     */
    private boolean isRemovable(Component c) {
    	
    	return c != logoButton;
    }
    
   /**
    * Overridden as a no-op, so removeAll() leaves the toolbar untouched.
    */
   @Override
   @MireMexInternalAPI
   public final void removeAll() {
    	
    	// Removing all components is not allowed
    }

    /**
     * A throwaway menu whose items AgentMenuBuilder fills for the given presentable; showAreaMenu
     * builds a new one on each call.
     */
    private class AgentPopupMenu extends JPopupMenu
    {
    	AgentPopupMenu(Presentable presentable)
		{
			new AgentMenuBuilder(presentation, presentable).populate(this);
		}
    	
    	private static final long serialVersionUID = 7744684885991768822L;
    }
    
    /**
     * Tells resolution in actionPerformed how to reach a node's object: the experiment itself, the
     * engine root, a field holding an agent, or a field holding a population.
     */
    private enum TreeNodeKind
    {
        EXPERIMENT,
        ROOT,
        ACTIVE_OBJECT,
        NON_EMPTY_REPLICATED_ACTIVE_OBJECT,
        EMPTY_REPLICATED_ACTIVE_OBJECT,
    }
    
    /**
     * The user object of each navigation tree node: its kind, the public field that reaches it
     * from its parent agent (null for the experiment, the root and a field-less top agent), and
     * its display label. Ordering compares labels only.
     */
    private static class TreeNodeData implements Comparable
    {
        public TreeNodeData(TreeNodeKind kind, Field field2, String label)
        {
            this.kind = kind;                
            this.reflectField = field2;              
            this.label = label;
        }
        
        public TreeNodeKind getKind() { return kind; }
        public Field getField2() { return reflectField; }
        
        @Override public String toString() { return label; }
        
        public int compareLabel(TreeNodeData other)
        {
            return this.label.compareToIgnoreCase(other.label);
        }
        
        /**
         * A node with no field, or an empty population, is navigable only if it is the experiment
         * or the root; any other node is navigable. So an empty population never is, and neither
         * is a population whose field lookup failed.
         */
        public boolean isNavigable() {
            
            return reflectField == null || kind == TreeNodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT
                    ? kind == TreeNodeKind.EXPERIMENT || kind == TreeNodeKind.ROOT : true;
        }
       
        private final TreeNodeKind kind;
        private final Field reflectField;
        private final String label;

        /**
         * Casts the argument, so comparing with anything but a TreeNodeData throws
         * ClassCastException.
         */
        @Override public int compareTo(Object o) { return compareLabel((TreeNodeData)o); }
    }
    
    /**
     * Recursively builds the subtree for presentable and inserts it into node in label order. It
     * returns node, or the new subtree when node is null. An Experiment gets a prefixed node with
     * the engine root built beneath it. Agents get one node each, and populations get one node
     * that stands for all members. Any presentable that is neither is skipped and node comes back
     * unchanged, which can be null.
     */
    private static DefaultMutableTreeNode buildTree(DefaultMutableTreeNode node, Presentable presentable, Field field, String label)
    {
        DefaultMutableTreeNode result;
        if (presentable instanceof Experiment)
        {
            Experiment experiment = (Experiment) presentable;
            
            String text = Messages.EXPERIMENT_NODE_PREFIX + experiment.getName();
            result = new DefaultMutableTreeNode(new TreeNodeData(TreeNodeKind.EXPERIMENT, null, text));
            
            buildTree(result, experiment.getEngine().getRoot(), null, null);
        }
        else if (presentable instanceof Agent)
        {
            Agent agent = (Agent) presentable;

            TreeNodeKind kind;
            String text;
            // A null label means a plain agent: the owner decides ROOT or ACTIVE_OBJECT. A
            // non-null label comes only from the population branch below, which makes the node a
            // non-empty population.
            if (label == null)
            {
                text = agent.getName();
                if (agent.getOwner() == null)
                {
                    kind = TreeNodeKind.ROOT;
                    // The root's label carries its class name, e.g. an agent named root of class
                    // Main reads root:Main.
                    text += ':' + agent.getClass().getSimpleName();
                }
                else
                {
                    kind = TreeNodeKind.ACTIVE_OBJECT;
                }
            }
            else
            {
                kind = TreeNodeKind.NON_EMPTY_REPLICATED_ACTIVE_OBJECT;
                text = label;
            }

            result = new DefaultMutableTreeNode(new TreeNodeData(kind, field, text));
            
            // Each embedded object becomes a child. Any object that is not an Agent is cast to
            // AgentList, so other types would throw ClassCastException here.
            List<?> embeddedObjects = agent.getEmbeddedObjects();
            if (embeddedObjects != null)
	            for (Object object : embeddedObjects)
	            {
	                if (object instanceof Agent)
	                {
	                    Agent a = (Agent)object;
	                    
	                    // an agent whose field cannot be found is left out of the tree
	                    try 
	                    {
							// getField finds public fields only. If the lookup fails, the
							// exception goes to handleError and that agent and its whole subtree
							// are left out.
							buildTree(result, a, agent.getClass().getField(agent.getNameOf(a)), null);
						}
	                    catch (Throwable ex)
	                    {
	                    	InternalUtils.handleError(ex);
						}
	                }
	                else
	                {
	                    AgentList<?> population = (AgentList<?>)object;
	                    String name = agent.getNameOf(population);
	                    int size = population.size();
	                    // A population of 5 is labeled name[0..4]; an empty one gets the
	                    // empty-population suffix instead.
	                    text = name + (size == 0 ? Messages.EMPTY_POPULATION_SUFFIX : "[0.." + (size - 1) + "]");
	                    
	                    Field f = null;
	                    // A failed lookup is ignored and leaves f null, which makes the node
	                    // non-navigable (see isNavigable).
	                    try { f = agent.getClass().getField(agent.getNameOf(population)); } catch (Exception e) {}
	                    if (size > 0)
	                    {
	                        // Only the first member's subtree is built; it stands for the whole
	                        // population, and the spinner picks other members.
	                        Presentable populationMember = (Presentable)population.iterator().next();
	                        buildTree(result, populationMember, f, text);
	                    }
	                    else
	                    {
	                        // An empty population becomes a leaf with no subtree, so there is
	                        // nothing under it to navigate to.
	                        DefaultMutableTreeNode replica = new DefaultMutableTreeNode(new 
	                                TreeNodeData(TreeNodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT, f, text));
	                        
	                        insertSorted(result, replica);
	                    }
	                }
	            }	
        } else {
            return node;
        }
        
        // At the top call there is no parent yet, so the new subtree becomes the returned root.
        // Deeper calls add their result to the caller's node instead.
        if (node == null) {
            node = result;
        } else {
            insertSorted(node, result);
        }
        
        return node;
    }
    
    /**
     * Inserts item among node's children so labels stay in ascending case-insensitive order. It
     * checks both ends first and then binary-searches the inside. It assumes the existing children
     * are already sorted, which holds when all of them come through this method.
     */
    private static void insertSorted(DefaultMutableTreeNode node, DefaultMutableTreeNode item)
    {
        TreeNodeData data = (TreeNodeData)item.getUserObject();
        
        int index = 0;
        if (!node.isLeaf())
        {
            // A label equal to the first child's goes in front of it; one equal to the last
            // child's goes after it.
            if (data.compareLabel((TreeNodeData)((DefaultMutableTreeNode)node.getFirstChild()).getUserObject()) <= 0)
            {
                index = 0;
            }
            else if (data.compareLabel((TreeNodeData)((DefaultMutableTreeNode)node.getLastChild()).getUserObject()) >= 0)
            {
                index = node.getChildCount();
            }
            else
            {
                // Invariant: child a sorts at or below the new label and child b above it. Example
                // with children [a, c, e] and new label d: a=0, b=2, c=1 gives res>0 so a=1, the
                // loop ends and d goes in at index 2, before e.
                int a = 0;
                int b = node.getChildCount() - 1;
                while (b - a > 1)
                {
                    int c = (a + b) / 2;
                    int res = data.compareLabel((TreeNodeData)((DefaultMutableTreeNode)node.getChildAt(c)).getUserObject());
                    if (res < 0)
                    {
                        b = c;
                    }
                    else
                    {
                        a = c;
                    }
                }
                
                index = b;
            }
        }
        
        node.insert(item, index);
    }
    
    /**
     * Runs when the user picks a combo item. It walks the picked node's path from the tree root,
     * turning each TreeNodeData into a live object, then shows that object. When the path cannot
     * be resolved, the combo goes back to its first item.
     */
    @Override
    @MireMexInternalAPI
    public void actionPerformed(ActionEvent e)
    {
        TreeComboBox combo = (TreeComboBox)e.getSource();
        if (combo.getItemCount() == 0 || combo.getSelectedItem() == null)
        {
            return;
        }
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)combo.getSelectedNode();
        // Picking the top node does nothing; it is the current tree root.
        if (node.getParent() == null) return;
        
        Object[] path = node.getUserObjectPath();
        
        Experiment experiment = presentation.getExperiment();
        
        // Same lock order as updateNavigation(), write mutex before read mutex, so the reflective
        // field reads see a stable model. Keep this order in both places.
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {

                Presentable target = null;
                try
                {                    
                    // Each step narrows target: experiment, then root or current agent, then
                    // fields read from the previous target. Any failed step stops the walk.
                    for (Object item : path)
                    {
                        if (item instanceof TreeNodeData) {
                        
	                        TreeNodeData data = (TreeNodeData)item;
                            
	                        if (data.getKind() == TreeNodeKind.EXPERIMENT)
	                        {
	                            target = experiment;
	                        }
	                        else if (data.getKind() == TreeNodeKind.ROOT)
	                        {
	                            target = experiment.getEngine().getRoot();
	                        }
	                        else if (data.getField2() == null)
	                        {
	                            // A field-less node that is neither experiment nor root is the top
	                            // of a tree built from an agent. It maps to the stored
	                            // presentable, but only as the first step, and never when the tree
	                            // was built from an Experiment.
	                            if (target == null && !(presentable instanceof Experiment))
	                            {
	                                target = presentable;
	                                continue;
	                            }
	                            break;
	                        }
	                        else
	                        {
	                            if (target == null) break;
	                            if (data.getKind() == TreeNodeKind.ACTIVE_OBJECT)
	                            {
	                                // Reads the child agent from the parent object through the
	                                // stored public field.
	                                target = (Agent)data.getField2().get(target);
	                            }
	                            else if (data.getKind() == TreeNodeKind.EMPTY_REPLICATED_ACTIVE_OBJECT)
	                            {
	                                target = null;
	                                break;
	                            }
	                            else if (data.getKind() == TreeNodeKind.NON_EMPTY_REPLICATED_ACTIVE_OBJECT)
	                            {
	                                // A non-empty population resolves to its first member,
	                                // matching how buildTree built that subtree. If the population
	                                // has emptied since then, resolution fails.
	                                AgentList<?> population = (AgentList<?>)data.getField2().get(target);
	                                if (population.isEmpty()) {
	                                    target = null;
	                                    break;
	                                }
	                                
	                                target = (Presentable)population.iterator().next();
	                            }
	                        }
                        }
                    }
                }
                catch (Exception e2)
                {
                    // Reflection errors and class-cast errors both end in the reset branch below
                    // instead of navigating.
                    target = null;
                }
                
                if (target != null) {

                    presentation.setPresentable(target);
                    
                } else {
                    // Resetting to item 0 shows the tree root again after an unusable choice.
                    navigationCombo.setSelectedIndex(0);
                    navigationCombo.repaint();
                }
            }
        }    	
    }
    
    @Override
    @MireMexInternalAPI
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    @Override
    @MireMexInternalAPI
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    /**
     * Rebuilds the tree each time the combo opens, so the list matches the current model, for
     * example after a population changes size.
     */
    @Override
    @MireMexInternalAPI
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Reopening the popup below fires this listener again; the flag makes that nested call
        // return at once.
        if (popupRefreshing) return;
        
        if (presentable != null)
        {
            int c1 = navigationCombo.getItemCount();
            updateNavigation(presentable);
            int c2 = navigationCombo.getItemCount();
            // The popup was sized for the old item count, so closing and reopening it lets it fit
            // the new list.
            if (c1 != c2)
            {
                popupRefreshing = true;
                navigationCombo.hidePopup();
                navigationCombo.showPopup();
                popupRefreshing = false;
            }
        }
    }
    
    @Override
    @MireMexInternalAPI
    public void stateChanged(ChangeEvent e)
    {
        JSpinner spin = (JSpinner)e.getSource();
        int index = (Integer)spin.getValue();
        AgentList<?> population = ((Agent)presentation.getPanel().getPresentable()).getPopulation();
        // _size is the last valid index; a population of 5 gives 4.
        int _size = population.size() - 1;
        // If the population shrank, e.g. spinner at 7 and 5 members, the index becomes 4 and the
        // spinner maximum and tooltip are lowered to 4.
        if (index > _size) {
            
            index = _size;
            SpinnerNumberModel model = (SpinnerNumberModel)spin.getModel();
            model.setMaximum(_size);
            spin.setToolTipText(String.format(Messages.REPLICA_LIMIT_TOOLTIP_FORMAT, _size));
        }
        // An empty population gives _size of -1, so the index is negative and no navigation
        // happens.
        if (index >= 0) presentation.setPresentable(population.get(index));
    }
    
    /**
     * Overridden as a no-op: outside code cannot hide or show the toolbar through setVisible. Only
     * setToolBarVisible can.
     */
    @Override
    public void setVisible(boolean aFlag) {
    	
    	// disallow arbitrary visibility 
    	// state changes: 
    }
   
    /**
     * Sets the flag around super.setVisible because Component.setVisible reaches show()/hide(),
     * which the overrides below block unless the flag is set. The finally clears it even if the
     * call throws.
     */
    void setToolBarVisible(boolean aFlag) {
    	
    	visibilityOverride = true;
    	try {
    		super.setVisible(aFlag);	
    	} finally {
    		visibilityOverride = false;
    	}
    }

    @Override
    @MireMexInternalAPI
	public void hide() {
	
    	// hide() acts only during setToolBarVisible.
    	if (visibilityOverride) {
    		super.hide();
    	}
	}

    @Override
    @MireMexInternalAPI
	public void show(boolean aFlag) {
	
    	// show(boolean) likewise acts only during setToolBarVisible.
    	if (visibilityOverride) {
    		super.show(aFlag);
    	}
	}
    
    /**
     * Marks a shader reset as pending. The disable-shaders button shows only if the animation
     * section is visible, with adaptiveToggle standing in for that section; refresh() hides it
     * again once the panel reports shaders disabled.
     */
    void resetShaderToggle()
    {
        shadersDisabledPending = true;
        disableShadersButton.setButtonVisible(adaptiveToggle.isVisible());
    }
    
    /**
     * Scales of 1 or more show as whole multiples, e.g. 4.0 gives x4. Smaller scales show as a
     * reciprocal, e.g. 0.25 gives x1/4. Fractions are cut off by the int casts.
     */
    private static String formatRealTimeScale(double x)
    {
        if (x >= 1)
        {
            return "x" + (int)x;
        }
        else
        {
            return "x" + "1/" + (int)(1d / x);
        }
    }
    
    /**
     * Rates below 1 use the frame-rate pattern with dot decimals. Others are rounded and get the
     * suffix, e.g. 24.6 becomes 25 plus the suffix.
     */
    private static String formatFrameRate(double x)
    {
        if (x < 1)
        {
            return decimalFormat.format(x);
        }
        
        return (int)Math.round(x) + Messages.FRAME_RATE_SUFFIX;
    }
    
    /**
     * Writes the balance as a ratio: 0.5 gives 2 : 1 and 3.0 gives 1 : 3, rounded to whole
     * numbers.
     */
    private static String formatFrameBalance(double x)
    {
        if (x < 1)
        {
            return (int)Math.round(1d / x) + " : " + 1;
        }
        else
        {
            return "1 : " + (int)Math.round(x);
        }
    }
    
    /**
     * Zoom factor as a rounded percentage, e.g. 1.5 gives 150%.
     */
    private static String formatZoom(double x)
    {
        return (int)Math.round(x * 100d) + "%";
    }
    
    /**
     * A text field pinned to one width and a height of 20, centered and read-only by default. Its
     * plain setVisible and setEnabled do nothing, so only the toolbar's explicit setField* calls
     * change those states.
     */
    private static class FixedWidthTextField extends JTextField
    {
        FixedWidthTextField(int width, String toolTip)
        {
            super();
            Dimension size = new Dimension(width, 20);
            setMinimumSize(size);
            setPreferredSize(size);
            setMaximumSize(size);
            setHorizontalAlignment(JTextField.CENTER);
            setEditable(false);
            setToolTipText(toolTip);
        }
        
        /**
         * The only path that changes the field's visibility, used by setSectionVisible.
         */
        public void setFieldVisible(boolean visible) { super.setVisible(visible); }
        @Override public void setVisible(boolean visible) { }
        
        /**
         * The only path that changes the enabled state, used by refresh() for the time-scale
         * field.
         */
        public void setFieldEnabled(boolean visible) { super.setEnabled(visible); }
        @Override public void setEnabled(boolean enabled) { }
        
        private static final long serialVersionUID = 4143748195635903349L;
    }
    
    /**
     * Records a warning message. The first call creates the warning icon and places it just before
     * the logo button. Each message that is not already present makes the icon blink; a duplicate
     * changes nothing.
     */
    void addMessage(String message)
    {
        // A LinkedHashSet drops duplicates and keeps arrival order for the dialog.
        if (messages == null)
        {
        	messages = new LinkedHashSet<String>();
                      
            {
                iconLabel = new JLabel(presentation.icons.warning);
                iconLabel.setToolTipText(Messages.MESSAGES_TOOLTIP);
                
                iconLabel.addMouseListener(new MouseAdapter()
                {
                    @Override
					public void mousePressed(MouseEvent e)
                    {
                        StringBuilder b = new StringBuilder();
                        
                        // Joins all messages in arrival order with the line separator, without one
                        // after the last, and shows them in a single warning dialog.
                        for (Iterator<String> i = messages.iterator(); i.hasNext(); )
                        {
                            String m = i.next();
                            b.append(m);
                            if (i.hasNext())
                                b.append(InternalUtils.LINE_SEPARATOR);
                        }
                        JOptionPane.showMessageDialog(presentation.getContainer(), b.toString(), Messages.MESSAGES_TITLE, JOptionPane.WARNING_MESSAGE);                        
                    }
                    
                });
                
                // The index of the last component is the logo's slot when it is still last, which
                // the constructor sets up, so the label goes just before it.
                if (InternalUtils.getPlatformId() != 789){
                	
                	add(iconLabel, getComponentCount()-1);
					
				} else { 
					
					// insert the label right before
					// the logo button 
					GridBagConstraints gbConstraints = new GridBagConstraints();
		        	gbConstraints.weightx = 0d;
		        	gbConstraints.weighty = 1d;
		        	gbConstraints.fill = GridBagConstraints.NONE;
		        	gbConstraints.anchor = GridBagConstraints.CENTER;
		        	gbConstraints.gridy = 0;
		        	
		        	// check if last component is the logo button
		        	if (getComponent(getComponentCount()-1) == logoButton) {
		        	
		        		// take the logo button out to add it again after the label
		        		super.remove(getComponentCount()-1);
		        		
		        		// Each grid component's column equals its index, so after the logo is
		        		// taken out the count is the logo's old column. The label takes that
		        		// column and the logo moves one to the right. super.remove is used because
		        		// this class's remove refuses the logo.
		        		gbConstraints.gridx = getComponentCount();
		        		
		        		add(iconLabel, gbConstraints.clone());
		        		gbConstraints.gridx++;
		        		
		        		add(logoButton, gbConstraints.clone());
		        		gbConstraints.gridx++;
		        		
		        	} else {
		        	
		        		gbConstraints.gridx = getComponentCount();        		

		        		// When the logo is not last, the label simply takes the next free column.
		        		add(iconLabel, gbConstraints);
		        	}
		        }
            }
            
        }
        
        // Set.add returns false for a message already held; it is not blinked again.
        if (!messages.add(message)) return;
        
        // blink the label icon for a new message
        final Timer timer = new Timer(500, null);
        // The first toggle comes after one second and later toggles every 500 ms, so 16 toggles
        // take about 8.5 seconds.
        timer.setInitialDelay(1000);
        timer.addActionListener(new ActionListener()
        {
            Icon icon = new HighlightedIcon(presentation.icons.warning);
            // Counts down the toggles. Even counts show the highlighted icon and odd counts the
            // plain one, so the last toggle (t=1) leaves the plain icon before the timer stops.
            int t = 16;
            
            @Override
			public void actionPerformed(ActionEvent e)
            {
                iconLabel.setIcon(t % 2 == 0 ? icon : presentation.icons.warning);
                t--;
                if (t == 0)
                    timer.stop();
            }
        });
        timer.start();
    }
    
    /**
     * The toolbar's right-click menu. It holds section check items (when customization is
     * allowed), an optional custom option item, an optional extra action item, then settings and
     * help.
     */
    private class SectionsPopupMenu extends PopupMenuBasic
    {
    	
        SectionsPopupMenu(Presentation presentation)
        {
            // The section items already exist when buildItems runs, because field initializers of
            // this class run right after super() returns.
            super();
            	buildItems(presentation);
        }
               
        private void buildItems(Presentation presentation) { 
        			
        	// The menu's first component is fileItem exactly when this block ran; show() uses that
        	// to spot a changed customizationAllowed.
        	if (customizationAllowed) {
        	
	            add(fileItem);
	            addSeparator();
	            add(executionItem);
	            add(timeScaleItem);
	            addSeparator();
	            add(animationItem);
	            add(viewItem);
	            add(navigationItem);
	            
        	}
            
            // A custom option, when the presentation has one, becomes a check item bound to
            // isCustomOptionSelected.
            if (presentation.hasCustomOption())
            {
                addSeparator();
                customItem = new Item(Messages.CUSTOM_OPTION_ITEM);
                add(customItem);
            }
            if (!presentation.isExtraActionDisabled())
            {
                Action action = null;
                // Not tried in applet mode. Elsewhere a class and method named by encoded strings
                // are looked up by reflection, and that static method is called with the
                // presentation to get an Action. Any failure goes to handleError and leaves action
                // null.
                if (presentation.getMode() != Presentation.MODE_APPLET)
                {
                    try
                    {
                        Class<?> clazz = Class.forName(new EncodedString(new long[] { -8040247076966091561L, -3676464454311367240L, -988910075794283818L, 1367204966240052411L, 6651667832139014038L }).toString());
                        Method method = clazz.getMethod(new EncodedString(new long[] { 3807514215397454957L, 905197092610157713L }).toString(), new Class<?>[] { Object.class });
                        action = (Action)method.invoke(clazz, new Object[] { presentation });
                    }
                    catch (Throwable e)
                    {
                        InternalUtils.handleError(e);
                    }
                }
                                    
                // The entry appears only when the reflective call produced an action.
                if (action != null)
                {
                    addSeparator();
                    customItemMenuEntry = new JMenuItem(action);
                    add(customItemMenuEntry);
                }
            } 
            addSeparator();
            addDefaultItems();
        }
        
        /**
         * Rebuilds the items if customizationAllowed changed since the last build. Then it syncs
         * each check item to the section's real visibility before showing.
         */
        @Override public void show(Component component, int x, int y)
        {
            // JPopupMenu's own removeAll is used here, not the toolbar's no-op one.
            if (customizationAllowed != (getComponentCount() > 0 && getComponent(0) == fileItem)) {
                removeAll();
                buildItems(presentation);
            }
            
        	if (customizationAllowed) {
        	        	
	        	boolean simulation = presentation.getExperiment() instanceof ExperimentSimulation;
	            
	            fileItem.setSelected(openSnapshotButton.isVisible());
	            executionItem.setSelected(runButton.isVisible());
	            timeScaleItem.setSelected(simulation && realTimeScaleButton.isVisible());
	            timeScaleItem.setEnabled(simulation);
	            animationItem.setSelected(adaptiveToggle.isVisible());
	            viewItem.setSelected(homeButton.isVisible());
	            navigationItem.setSelected(simulation && navigationCombo.isVisible());
	            navigationItem.setEnabled(simulation);
	            
        	}
            
            if (customItem != null)
            {
                customItem.setSelected(presentation.isCustomOptionSelected());
            }
            
            // An empty menu is not shown at all.
            if (getComponentCount() > 0)
            {
                super.show(component, x, y);
            }
        }
        
        /**
         * value is the check state after the click, so ticking an item shows its section and
         * unticking hides it. Items not matched here fall through to settings/help handling.
         */
        @Override protected void handleItem(JMenuItem item, boolean value)
        {
            if (item == fileItem)
            {
                setSectionVisible(FILE, value);
            }
            else if (item == executionItem)
            {
                setSectionVisible(EXECUTION, value);
            }
            else if (item == timeScaleItem)
            {
                setSectionVisible(TIME_SCALE, value);
            }
            else if (item == animationItem)
            {
                setSectionVisible(ANIMATION, value);
            }
            else if (item == viewItem)
            {
                setSectionVisible(VIEW, value);
            }
            else if (item == navigationItem)
            {
                setSectionVisible(NAVIGATION, value);
            }
            else if (item == customItem)
            {
                // The extra action entry is matched by an empty branch so it never reaches the
                // base handler; its own Action handles the click.
                if (customItem != null)
                    presentation.setCustomOptionSelected(value);
            }
            else if (item == customItemMenuEntry)
            {
            }
            else
            {
                super.handleItem(item, value);
            }
        }
        
        /**
         * Check items; each one registers the menu as its action listener through the Item
         * constructor.
         */
        private Item fileItem = new Item(Messages.FILE_SECTION_ITEM);
        private Item executionItem = new Item(Messages.EXECUTION_SECTION_ITEM);
        private Item timeScaleItem = new Item(Messages.TIME_SCALE_SECTION_ITEM);
        private Item animationItem = new Item(Messages.ANIMATION_SECTION_ITEM);
        private Item viewItem = new Item(Messages.VIEW_SECTION_ITEM);
        private Item navigationItem = new Item(Messages.NAVIGATION_SECTION_ITEM);
        
        private Item customItem = null;
        private JMenuItem customItemMenuEntry = null;
        
        private static final long serialVersionUID = 3134695023516730593L;
    }
    
    /**
     * The menu opened from the logo button: reset, then settings and help.
     */
    private class SingleItemPopupMenu extends PopupMenuBasic
    {
        SingleItemPopupMenu(Presentation presentation)
        {
            super();
            
            add(resetItem);
            addSeparator();
            addDefaultItems();
        }
        
        /**
         * Reset goes to presentation.reset(); other items reach the base handler.
         */
        @Override protected void handleItem(JMenuItem item, boolean value)
        {
            if (item == resetItem)
            {
                presentation.reset();
            }
            else
            {
                super.handleItem(item, value);
            }
        }
                
        private JMenuItem resetItem = new SimpleItem(Messages.RESET_ITEM);
        
        private static final long serialVersionUID = -4673309606410029346L;
    }
    
    /**
     * Base class for both menus. Items register the menu as their listener, clicks reach
     * handleItem() with the item's check state, and settings and help are handled here.
     */
    private abstract class PopupMenuBasic extends JPopupMenu implements ActionListener
    {
        protected void addDefaultItems()
        {
            add(settingsItem);
            add(helpItem);
        }
                
        @Override
		public void addSeparator()
        {
            // A separator is added only after at least one item, so the menu never starts with
            // one, e.g. when customization is off and no custom option exists.
            if (getComponentCount() > 0)
            {
                super.addSeparator();
            }
        }
        
        @Override
		@MireMexInternalAPI
        public void actionPerformed(ActionEvent e)
        {
            // For a SimpleItem isSelected() is normally false and the value is ignored.
            JMenuItem item = (JMenuItem)e.getSource();
            handleItem(item, item.isSelected());
        }
        
        protected void handleItem(JMenuItem item, boolean value)
        {
            if (item == settingsItem)
            {
                PresentationDialogs.showSettings(presentation, presentation.getFrame());
            }
            else if (item == helpItem)
            {
                PresentationDialogs.showHelp(presentation);
            }
        }
                
        /**
         * Menu setup happens before subclass constructors add items.
         */
        PopupMenuBasic() { InternalUtils.setupPopupMenu(this); }
        
        private JMenuItem settingsItem = new SimpleItem(Messages.SETTINGS_ITEM);
        private JMenuItem helpItem = new SimpleItem(Messages.HELP_ITEM);

        protected class Item extends JCheckBoxMenuItem
        {
            Item(String text) { super(text); addActionListener(PopupMenuBasic.this); }
            private static final long serialVersionUID = -174378769051568888L;
        }
        
        protected class SimpleItem extends JMenuItem
        {
            SimpleItem(String text) { super(text); addActionListener(PopupMenuBasic.this); }
            private static final long serialVersionUID = -174378769051568888L;
        }
        
        private static final long serialVersionUID = 8646210589735457952L;
    }
    
    /**
     * Commits a typed zoom on Enter or focus loss and marks the field invalid while the text
     * cannot be parsed.
     */
    private class ZoomFieldListener implements ActionListener, FocusListener, KeyListener
    {
        /**
         * Set while commitZoom runs, so a nested call, for example from the focus change it
         * causes, returns at once.
         */
        boolean committing = false;
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            commitZoom(e);
        }
        
        @Override public void focusGained(FocusEvent e)
        {
        }
        
        @Override public void focusLost(FocusEvent e)
        {
            commitZoom(e);
        }
        
        /**
         * Unparseable text puts back the panel's current zoom and clears the invalid mark.
         * Otherwise the value is clamped to 0.25..1000, applied to the panel and the toolbar is
         * refreshed. Focus then goes back to the toolbar so the field shows the formatted value
         * again.
         */
        private void commitZoom(AWTEvent e) 
        {
            if (committing) return;
            
            committing = true;
            
            // Listeners are attached only to zoomField, so the source is always that field.
            FixedWidthTextField field = (FixedWidthTextField)e.getSource();
            Panel panel = presentation.getPanel();
            
            double zoom = parseZoom(field);
            
            if (Double.isNaN(zoom))
            {
                zoom = panel.getZoom();
                field.setText(formatZoom(zoom));
                FieldHighlighter.markValid(field, true);
            }
            else
            {
                // These bounds match the ones refresh() uses to enable zoom-out and zoom-in, e.g.
                // 12.5% (0.125) is raised to 0.25.
                if (zoom > 1e3) zoom = 1e3;
                else if (zoom < 0.25) zoom = 0.25;
                
                panel.applyZoom(zoom, false, null);
                ToolBar.this.refresh(true);
            }
            
            // Only when the field still owns focus (the Enter path); on focus loss it already lost
            // it.
            if (field.isFocusOwner())
            {
            	ToolBar.this.requestFocus();
            }
            
            committing = false;
        }
        
        @Override public void keyPressed(KeyEvent e) { }
        
        @Override public void keyReleased(KeyEvent e) 
        {
            validateZoom(e);
        }
        
        @Override public void keyTyped(KeyEvent e)
        {
            validateZoom(e);
        }
        
        /**
         * Accepts 1 to 9 integer digits, an optional fraction of up to 9 digits, an optional
         * percent sign and surrounding spaces, e.g. " 150 %" or "12.5"; signs, exponents and
         * commas do not match.
         */
        final Pattern zoomPattern = Pattern.compile("\\s*(\\d{1,9}(?:\\.\\d{1,9})?)\\s*\\%?\\s*");
        
        private double parseZoom(FixedWidthTextField field)
        {
            String text = field.getText();
            
            Matcher matcher = zoomPattern.matcher(text);
            
            if (!matcher.matches()) {
                
                return Double.NaN;
                
            } else {
            	
            	try {
            	
            		// Text is a percentage, so 150 gives a zoom factor of 1.5.
            		return Double.parseDouble(matcher.group(1)) / 100d;
            	
            	}catch (Exception e) {
            		            		
            		return Double.NaN;
            		
            	}
            }
        }
        
        /**
         * Runs on each key event, so the highlight follows the text as it is typed; nothing is
         * applied until commit.
         */
        private void validateZoom(KeyEvent e)
        {
            FixedWidthTextField field = (FixedWidthTextField)e.getSource();
            FieldHighlighter.markValid(field, !Double.isNaN(parseZoom(field))); 
        }
    }

    /**
     * Updates every control from the current experiment, engine and panel state. Calls from other
     * threads are reposted to the event dispatch thread, where all of this must run.
     */
    void refresh(boolean onTimer) {
    	
    	// ensure invocation in the event dispatch thread
    	if (!SwingUtilities.isEventDispatchThread()) {
    		// invoke later
    		SwingUtilities.invokeLater(new Runnable() {

    			@Override
				public void run() {
    			
    				refresh(onTimer);
    			}
    		});
    		
    		return;
    	}
    	
    	long ctm = System.currentTimeMillis();
    	if (!onTimer && ctm - lastRefreshTime > 200)
    		return;
    		
    	// Recorded only for calls that get past the check above.
    	lastRefreshTime = ctm;
    	
    	// refresh animation and simulation states
    	final Experiment experiment = presentation.getExperiment();
        final Engine engine = experiment.getEngine();
        final Panel panel = presentation.getPanel();
        
          // File Section //
        
        saveResultsButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.SAVE_RESULTS));
        openResultsButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.OPEN_RESULTS));
        saveSnapshotButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.SAVE_SNAPSHOT));
        openSnapshotButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.OPEN_SNAPSHOT));
        
        // execution section //
        
        // Run button has changing appearance.
        // determine current appearance.
        final boolean isRunCaption = "Run".equals(runButton.getActionCommand());
        
        // get new state: considering 
        // both run and pause commands
        final boolean runEnabled = 
        experiment.isCommandEnabled(Experiment.RUN);
        // Run and pause share one button; both commands are read to pick its caption.
        final boolean pauseEnabled = 
        experiment.isCommandEnabled(Experiment.PAUSE);
        
        // enable run button when either 
        // run or pause is enabled.
        runButton.setButtonEnabled(runEnabled || pauseEnabled);
        
        // show the run caption unless
        // only pause is available
        final boolean runCaption = runEnabled | !pauseEnabled;    
        
        // The run button's visuals are rebuilt on every timer refresh, so a changed runStatus
        // target shows up. Otherwise they are rebuilt only when the caption flips. The caption is
        // the pause one only when pause is enabled and run is not; when both are disabled the
        // button keeps the run caption but is disabled.
        if (onTimer || isRunCaption != runCaption) {
            
            // change run button visuals
        	runButton.setButtonIcon(runCaption ? 
               runStatus.hasTarget() ? 
            		 presentation.icons.runWithTarget : 
            		 presentation.icons.run : 
            		 presentation.icons.pause);
        	
        	runButton.setButtonToolTip(runCaption ? 
                   runStatus.hasTarget() ? 
                     String.format(Messages.RUN_WITH_TARGET_TOOLTIP_FORMAT, runStatus.getTarget()) :
                     Messages.RUN_TOOLTIP :
                    Messages.PAUSE_TOOLTIP);
            
            // The action command doubles as the caption state that isRunCaption reads on the next
            // refresh.
            runButton.setButtonActionCommand(runCaption ? "Run" : "Pause");
            
            if (runPopupButton != null) {

            	runPopupButton.setPopupToolTip(runCaption ? Messages.RUN_OPTIONS_TOOLTIP : Messages.PAUSE_OPTIONS_TOOLTIP);
                
                // An open run menu is refreshed so its items follow the new caption.
                if (runPopupButton.isPopupVisible())
                    runPopupButton.refreshPopup();
            }
        }
        
        stepButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.STEP));
        stopButton.setButtonEnabled(experiment.isCommandEnabled(Experiment.STOP));
        
        // time-scaling section //
        
        final boolean realTime = engine.getRealTimeMode();
        final double realTimeScale = engine.getRealTimeScale();

        // The x1 button is disabled only when real-time mode is already on at scale 1.
        realTimeScaleButton.setButtonEnabled(realTimeScale != 1d || realTime == false);
        // Slowing and speeding up need real-time mode and stop at the presentation's scale bounds.
        slowDownButton.setButtonEnabled(realTime && realTimeScale > Presentation.MIN_REAL_TIME_SCALE);
        
        // The scale always shows and is greyed when running in virtual time.
        scaleField.setText(formatRealTimeScale(realTimeScale));
        scaleField.setFieldEnabled(realTime);
                
        speedUpButton.setButtonEnabled(realTime && realTimeScale < Presentation.MAX_REAL_TIME_SCALE);
        
        virtualTimeToggle.setSelected(!realTime);
        
        // animation section //
        adaptiveToggle.setSelected(panel.isFrameManagementAdaptive());
        
        final double frameBalance = panel.getFrameManagementBalance();
        final double frameRate = panel.getFrameRate();
        
        // Adaptive mode shows the frame balance as a ratio with limits 0.25..16. Fixed mode shows
        // frames per second with limits 0.1..50. Each button is disabled at its end of the range.
        if (panel.isFrameManagementAdaptive())
        {
            framesRareButton.setButtonEnabled(frameBalance < 16);
            framesRateField.setText(formatFrameBalance(frameBalance));
            framesRateField.setToolTipText(Messages.FRAME_BALANCE_TOOLTIP);
            framesFrequentButton.setButtonEnabled(frameBalance > 0.25);
        }
        else
        {
            framesRareButton.setButtonEnabled(frameRate > 0.1);
            framesRateField.setText(formatFrameRate(frameRate));
            framesRateField.setToolTipText(Messages.FRAME_RATE_TOOLTIP);
            framesFrequentButton.setButtonEnabled(frameRate < 50);
        }
        
        antiAliasingToggle.setSelected(panel.isAnimationParameterEnabled(1));
        enhancedAnimationToggle.setSelected(panel.isAnimationParameterEnabled(2));
        
        // The panel now reports shaders disabled, so the pending reset is cleared and the button
        // hidden for good.
        if (shadersDisabledPending && panel.areShadersDisabled())
        {
            shadersDisabledPending = false;
            disableShadersButton.setButtonVisible(false);
        }
        
        // navigation section //
        
        final Presentable p = panel.getPresentable();
        levelTopButton.setButtonEnabled(p instanceof Agent);
        // Disabled when there is no root, or when the root is already shown.
        levelRootButton.setButtonEnabled(experiment.getEngine().getRoot() != null && p != experiment.getEngine().getRoot());
        levelUpButton.setButtonEnabled(p instanceof Agent);
        
        // zoom section
        
        final double zoom = panel.getZoom();
        
        // Zoom buttons follow the same 0.25..1000 range that commitZoom clamps to.
        zoomOutButton.setButtonEnabled(presentation.isZoomEnabled() && zoom > 0.25);
        zoomField.setEditable(presentation.isZoomEnabled());
        
        // Text being typed is not overwritten while the field has focus.
        if (!zoomField.isFocusOwner())
        {
            zoomField.setText(formatZoom(zoom));
        }
        
        zoomInButton.setButtonEnabled(presentation.isZoomEnabled() && zoom < 1e3);
        
        fullScreenToggle.setButtonEnabled(presentation.getFrame() != null && presentation.getFrame().isResizable());
        fullScreenToggle.setSelected(presentation.isFullScreen());
        
        // getViewAreas(null) is taken as a count; the button is enabled when it is above zero.
        showAreaButton.setButtonEnabled(p.getViewAreas(null) > 0);
    }

    /**
     * Remembers presentable and rebuilds the combo tree from it. For a replicated agent it also
     * sets the spinner range and value. Non-Experiment presentables are cast to Agent.
     */
    void updateNavigation(Presentable presentable)
    {
        this.presentable = presentable;
        
        Experiment experiment = presentation.getExperiment();
        
        DefaultMutableTreeNode root = null;
        
        // Same write-then-read lock order as actionPerformed, so the model does not change while
        // it is walked.
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
        
                root = buildTree(null, presentable, null, null);
            }
        }
        
        navigationCombo.setTree(root);
        if (presentable instanceof Experiment)
        {            
            replicaSpinner.setVisible(false);            
            Experiment experiment2 = (Experiment)presentable;
            navigationCombo.setToolTipText(experiment2.getName());
        }
        else
        {
            Agent agent = (Agent)presentable;
            navigationCombo.setToolTipText(agent.getFullName());
            if (agent.isReplicated())
            {
                // The spinner shows only if the combo does, so a hidden navigation section keeps
                // it hidden.
                replicaSpinner.setVisible(navigationCombo.isVisible());
                SpinnerNumberModel model = (SpinnerNumberModel)replicaSpinner.getModel();
                // A population of 5 gives maximum 4, and the value becomes this agent's own index.
                int maximum = ((Agent)agent).getPopulation().size() - 1;
                model.setMaximum(maximum);
                model.setValue(((Agent)agent).getIndex());
                replicaSpinner.setToolTipText(String.format(Messages.REPLICA_TOOLTIP_FORMAT, maximum));
            }
            else
            {
                replicaSpinner.setVisible(false);
            }
        }
    }
    
    /**
     * Builds a new area menu for the stored presentable and drops it just below the show-area
     * button.
     */
    void showAreaMenu()
    {
        new AgentPopupMenu(presentable).show(this, showAreaButton.getX(), showAreaButton.getY() + showAreaButton.getHeight());
    }
    
    /**
     * Opens the section toggles menu below the customize button; show() first syncs the check
     * items.
     */
    void showCustomizeMenu()
    {
        sectionsMenu.show(this, customizeButton.getX(), customizeButton.getY() + customizeButton.getHeight());
    }
    
    /**
     * Opens the reset/settings/help menu below the logo button.
     */
    void showNavigationMenu()
    {
        int x = logoButton.getX();
        // The width is 0 until the menu has been shown once. After that the menu's right edge is
        // aligned with the logo's right edge.
        if (customizeMenu.getWidth() > 0)
            x += logoButton.getWidth() - customizeMenu.getWidth();
        int y = logoButton.getY() + logoButton.getHeight();
        customizeMenu.show(this, x, y);
    }
}
