/*
 * Builds and drives the Swing interface around one experiment: a frame, applet or host component
 * holding a tool bar, a drawing panel and a status bar, and turns button and menu commands into
 * calls on the experiment, its engine and the panel. The constructor checks its call stack, picks
 * or creates the container and builds the three bars, and start() then lays them out, shows the
 * experiment and starts panel and status updates. Model work goes through the experiment's two
 * command queues, while Swing work is moved onto the event dispatch thread. Snapshots are written
 * and read in one fixed field order by writeSnapshot and readSnapshot, and loading one replaces
 * the experiment field.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.BrowserLauncher;
import com.miremex.engine.internal.ChartDataCsv;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.FileChooserDialog;
import com.miremex.engine.internal.FileExtensionFilter;
import com.miremex.engine.internal.ProgressInputStream;
import com.miremex.engine.internal.ProgressOutputStream;
import com.miremex.engine.internal.RealTimeController;
import com.miremex.engine.internal.SettingsProvider;
import com.miremex.engine.internal.SnapshotVersion;
import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.StateOutputStream;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.ValueHolder;
import com.miremex.engine.internal.VMethods;
import com.miremex.engine.internal.Version;
import com.miremex.engine.internal.overlay.Job;
import com.miremex.engine.internal.overlay.JobRunner;
import com.miremex.engine.internal.overlay.MessageOverlay;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Acts as the one ActionListener for the tool buttons and menu items built here, and
 * actionPerformed dispatches on command string identity. Each instance is tied to the single
 * container chosen by its mode, while the experiment it serves can be swapped by a snapshot load.
 */
public final class Presentation implements ActionListener {

    /**
     * Where the interface lives: MODE_APPLICATION creates its own JFrame, MODE_APPLET uses a given
     * JApplet, and MODE_COMPONENT embeds into any given non-null container.
     */
    public static enum Mode {
        MODE_APPLICATION, MODE_APPLET, MODE_COMPONENT
    }

    /**
     * Aliases of the enum constants, so callers and the comparisons in this class can use them
     * without the enum prefix.
     */
    public static final Presentation.Mode MODE_APPLICATION = Mode.MODE_APPLICATION, MODE_APPLET = Mode.MODE_APPLET, MODE_COMPONENT = Mode.MODE_COMPONENT;

    /**
     * Guarded by synchronizing on the list itself; readers take an array copy, so listeners are
     * fired without the lock held.
     */
    private final List<SnapshotEventListener> snapshotListeners = new ArrayList<SnapshotEventListener>(0);

    /**
     * Parent folder of the last file picked in any chooser here; while it is null,
     * setInitialDirectory falls back to the working directory.
     */
    private java.lang.String lastDirectory = null;
    private java.text.DateFormat dateFormat = null;

    /**
     * Real-time scale steps searched by changeRealTimeScale with Arrays.binarySearch, so the array
     * must stay sorted ascending. MIN_SCALE and MAX_SCALE are its ends (0.002 and 500), and
     * UNIT_SCALE (1.0) is the reset value, which zoomSteps also uses as the point where its step
     * size changes.
     */
    static final double SCALE_STEPS[] = new double[] { 0.002, 0.004, 0.01, 0.02, 0.04, 0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 25.0, 50.0, 100.0, 250.0, 500.0}, MIN_SCALE = SCALE_STEPS[0], MAX_SCALE = SCALE_STEPS[SCALE_STEPS.length - 1], UNIT_SCALE = 1.0;

    /**
     * Range and multiplier for the adaptive frame balance in changeFrameBalance: each press
     * doubles or halves the balance within 0.25 to 16.
     */
    static final double MIN_FRAME_BALANCE = 0.25, MAX_FRAME_BALANCE = 16.0, BALANCE_FACTOR = 2.0;
    /**
     * changeFrameRate uses the first two as the lowest (0.1) and highest (50.0) frame rate,
     * compared in tenths.
     */
    static final double FRAME_RATE_STEP_SMALL = 0.1, FRAME_RATE_STEP_LARGE = 50.0, FRAME_RATE_MID = 20.0;

    /**
     * Panel zoom limits for zoomSteps; MIN_ZOOM (0.25) is also the step size, doubled to 0.5 above
     * unit zoom.
     */
    final static double MIN_ZOOM = 0.25, MAX_ZOOM = 10.0, DEFAULT_ZOOM = 1.0;

    static final java.awt.Insets BUTTON_MARGIN = new java.awt.Insets(2, 2, 2, 2);
    /**
     * Command names decoded once when the class loads. actionPerformed compares commands with ==,
     * so buttons must be given these very String objects, not equal copies.
     */
    static final java.lang.String EXPORT_MODEL_COMMAND = new StringLiteralCodec(new long[] { -8099892285126587462l, 9052478278372490l, -7043228103580979729l, -7599158614451150466l }).toString(), EXPORT_CSV_COMMAND = new StringLiteralCodec(new long[] { -3225638456542406295l, 724498540622594170l, 3284061224911293952l, 9105408805695393403l }).toString(), IMPORT_MODEL_COMMAND = new StringLiteralCodec(new long[] { 7424368633572767492l, 6492903615243720378l, -2499718366949795221l }).toString(), SAVE_MODEL_COMMAND = new StringLiteralCodec(new long[] { 2823619444230683088l, 5968771408170724306l, -4097941691632578180l }).toString();
    /**
     * String literals are interned, so these constants and any identical literal are the same
     * objects that the identity tests in actionPerformed match.
     */
    static final java.lang.String RUN_COMMAND = "Run", STEP_COMMAND = "Step", PAUSE_COMMAND = "Pause", STOP_COMMAND = "Stop";
    static final java.lang.String RT_SCALE_X1_COMMAND = "RTScaleX1", SLOW_DOWN_COMMAND = "SlowDown", SPEED_UP_COMMAND = "SpeedUp", VT_COMMAND = "VT";
    static final java.lang.String REFRESH_COMMAND = "Refresh", ADAPTIVE_FR_COMMAND = "AdaptiveFR", FRAMES_RARE_COMMAND = "FramesRare", FRAMES_FREQUENT_COMMAND = "FramesFrequent";
    static final java.lang.String ANTI_ALIASING_COMMAND = "AntiAliasing", SD_ENHANCED_ANIMATION_COMMAND = "SDEnhancedAnimation", DISABLE_SHADERS_COMMAND = "DisableShaders", ZOOM_OUT_COMMAND = "ZoomOut", ZOOM_IN_COMMAND = "ZoomIn", HOME_COMMAND = "Home",
                    FULL_SCREEN_COMMAND = "FullScreen";
    static final java.lang.String LEVEL_TOP_COMMAND = "LevelTop", LEVEL_ROOT_COMMAND = "LevelRoot", LEVEL_UP_COMMAND = "LevelUp";
    static final java.lang.String SHOW_AREA_COMMAND = "ShowArea";
    static final java.lang.String CUSTOMIZE_TOOL_BAR_COMMAND = "CustomizeToolBar", CUSTOMIZE_STATUS_BAR_COMMAND = "CustomizeStatusBar";
    static final java.lang.String LOGO_COMMAND = "Logo";
    static final java.lang.String GC_COMMAND = "GC";

    /**
     * Package-visible and not final because readSnapshot replaces it with the loaded experiment;
     * anything that cached the old reference keeps the destroyed experiment.
     */
    Experiment<?> experiment;
    private final Mode mode;
    private final Container container;
    /**
     * Fixed in the constructor from the call stack. standalone gates snapshots and real-time sync
     * through canUseSnapshots, and either flag makes closing the application frame end the JVM.
     */
    private final boolean standalone, exitOnClose;

    /**
     * Created on demand by setRealTimeSync and dropped by readSnapshot before the experiment is
     * swapped.
     */
    private transient RealTimeController realTimeController = null;
    /**
     * When true, a window-close request on the application frame asks for confirmation before
     * shutting down.
     */
    private boolean confirmWindowClose = false;

    private final ToolBar toolBar;
    private final Panel panel;
    private final StatusBar statusBar;

    /**
     * Full-screen flag plus the frame and panel geometry saved on entering full screen;
     * setFullScreen restores location, size and extended state from these, and applyPresentable
     * reuses savedPanelSize to recentre the view.
     */
    private boolean fullScreen = false;
    private java.awt.Point savedLocation;
    private java.awt.Dimension savedSize;
    private int savedExtendedState;
    private java.awt.Dimension savedPanelSize;

    /**
     * Read only by zoomSteps; panning is kept by the panel itself.
     */
    private boolean zoomEnabled = true;

    /**
     * Shared cursors put on the container around long operations; each operation that sets
     * waitCursor sets defaultCursor back at its end.
     */
    static final java.awt.Cursor defaultCursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR), waitCursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR), moveCursor = java.awt.Cursor
                    .getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR), resizeCursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SE_RESIZE_CURSOR);

    /**
     * Supplies frame icons, tool button icons and the popup arrow icon; the frame's setIconImage
     * override also asks it which images count as frame icons.
     */
    final Icons resources = new Icons();

    /**
     * Registers this presentation with the experiment first, then validates the caller, picks the
     * container for the mode and builds the bars. The tool bar, status bar and panel are created
     * only after the container field is set, and each receives this instance.
     */
    public Presentation(Experiment<?> e, Mode m, Container c) {
        experiment = e;
        experiment.registerPresentation_xjal(this);
        // Applet settings are stored only when the container really is a JApplet; other modes
        // store nothing.
        if (m == MODE_APPLET && c instanceof JApplet) {
            SettingsProvider.setApplet((JApplet)c);
        }

        // Walks the current stack for a frame of this class whose method name equals an encoded
        // name; if none matches, i ends at stack.length and construction fails with invalidCaller.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i;
        for (i = 0; i < stack.length; i++) {
            StackTraceElement se = stack[i];
            if (se.getClassName().equals(getClass().getCanonicalName()) && new StringLiteralCodec(new long[] { 9117488397211931330l, -8296739743903375711l }).toString().equals(se.getMethodName())) {
                break;
            }
        }
        if (i >= stack.length) {
            throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.invalidCaller));
        }
        // The frame directly above the match must carry a second encoded method name, and at least
        // one more frame must follow it; otherwise construction fails the same way.
        if (i + 2 < stack.length && new StringLiteralCodec(new long[] { 1520159578035889228l, -8640016862370172547l }).toString().equals(stack[i + 1].getMethodName())) {
            // standalone holds only when the outermost frame, stack[stack.length - 1], has encoded
            // class and method names and EngineUtils.isInTimeWindow() also returns true.
            standalone = new StringLiteralCodec(new long[] { -3097716756067608577l, 8394799030351360587l, 3515725385226404202l, 3016635781705968807l }).toString().equals(
                            stack[stack.length - 1].getClassName())
                            && new StringLiteralCodec(new long[] { -7979951856332124639l, -3695361194168797222l }).toString().equals(stack[stack.length - 1].getMethodName())
                            && EngineUtils.isInTimeWindow();
            // exitOnClose needs the outermost frame to be in the experiment's own class with an
            // encoded method name, and is false whenever standalone is true, so at most one of the
            // two flags is set.
            exitOnClose = !standalone && stack[stack.length - 1].getClassName().equals(e.getClass().getCanonicalName())
                            && new StringLiteralCodec(new long[] { -3147272139840040961l, 7543448091647048374l }).toString().equals(stack[stack.length - 1].getMethodName());
        } else {
            throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.invalidCaller));
        }
        mode = m;
        switch (m) {
        case MODE_APPLICATION:
            // Application mode builds its own frame, so any passed container is rejected.
            if (c != null) {
                throw EngineUtils.runtimeError(UiMessages.containerNotExpected);
            }
            // The frame starts with DO_NOTHING_ON_CLOSE, so processWindowEvent alone decides
            // whether and how the window closes.
            container = new JFrame(experiment.getEngine().getHeaderText()) {
                private static final long serialVersionUID = 5976719379797549705L;
                {
                    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                    closing = false;
                }

                // Becomes true once a window event has started close(); further WINDOW_CLOSING
                // events while shutdown runs are ignored.
                private boolean closing;

                @Override
                protected void processWindowEvent(java.awt.event.WindowEvent e) {
                    super.processWindowEvent(e);
                    if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
                        if (!closing) {
                            // With confirmation on, any answer but OK keeps the window open and
                            // leaves closing false, so the next close attempt asks again.
                            if (confirmWindowClose && JOptionPane.showConfirmDialog(this, UiMessages.confirmCloseMessage, UiMessages.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
                                return;
                            }
                            closing = true;
                            close();
                        }
                    }
                }

                // The frame's own remove methods do nothing, so calls on the frame itself can't
                // detach components after layoutChildren has added the bars.
                @Override
                public void remove(java.awt.Component c) {}

                @Override
                public void remove(int index) {}

                @Override
                public void removeAll() {}

                // Only images that resources recognizes as frame icons are applied; any other
                // image leaves the current icon unchanged.
                @Override
                public void setIconImage(java.awt.Image image) {
                    if (resources.isFrameIcon(image)) {
                        super.setIconImage(image);
                    }
                }
            };
            break;
        case MODE_APPLET:
            // Applet mode needs a JApplet container, which then gets the engine's header text as
            // its component name.
            if (c instanceof JApplet) {
                container = c;
            } else {
                throw EngineUtils.runtimeError(UiMessages.appletRequired);
            }
            ((JApplet)container).setName(experiment.getEngine().getHeaderText());
            break;
        case MODE_COMPONENT:
            // Component mode embeds into the given container, which must not be null.
            if (c != null) {
                container = c;
            } else {
                throw EngineUtils.runtimeError(UiMessages.containerRequired);
            }
            break;
        default:
            throw EngineUtils.runtimeError(UiMessages.unsupportedMode);
        }

        // Containers with a root pane get a MessageOverlay as glass pane; a plain container in
        // component mode gets none.
        if (container instanceof RootPaneContainer) {
            ((RootPaneContainer)container).setGlassPane(new MessageOverlay(this));
        }

        toolBar = new ToolBar(this);
        statusBar = new StatusBar(this);
        panel = new Panel(this);
    }

    /**
     * Shows the interface and wires the experiment into it; meant to be called once after the
     * constructor. In application mode the frame gets icons and an 800 by 600 size before it
     * becomes visible; then the bars are laid out, the experiment becomes the presentable, updates
     * start and setPanelSize fits the frame to the experiment's window size.
     */
    public void start() {
        if (mode == MODE_APPLICATION) {
            JFrame frame = (JFrame)container;

            try {
                // Looks up by reflection a frame method with an encoded name that takes a List,
                // and passes it the frame icon list; if the lookup or call throws anything other
                // than ThreadDeath, the single frameIcon image is set instead.
                frame.getClass().getMethod(new StringLiteralCodec(new long[] { -2652004290216024015l, -773593682822128386l, -2626836087254336845l }).toString(), List.class).invoke(frame,
                                resources.getFrameIcons());
            } catch (Throwable t) {
                EngineUtils.rethrowIfThreadDeath(t);
                frame.setIconImage(resources.frameIcon.getImage());
            }

            frame.setSize(800, 600);
            frame.setVisible(true);
        }

        container.setCursor(waitCursor);

        // Component mode leaves the host container's layout to the caller; only frame and applet
        // content panes receive the three bars.
        if (mode == MODE_APPLICATION || mode == MODE_APPLET) {
            Container c;
            if (mode == MODE_APPLICATION) {
                c = ((JFrame)container).getContentPane();
            } else {
                c = ((JApplet)container).getContentPane();
            }
            layoutChildren(c);
        }

        // The panel and tool bar are pointed at the experiment before the panel frame thread
        // restarts and before the frame is resized to the experiment's window size.
        panel.setPresentable(experiment);
        toolBar.showPresentable(experiment);
        statusBar.startUpdates();
        panel.restartFrameThread();
        setPanelSize(experiment.getWindowWidth(), experiment.getWindowHeight());
        refresh();

        container.setCursor(defaultCursor);

        // Pop-up text is only considered outside application mode.
        if (mode != MODE_APPLICATION) {
            java.lang.String s = experiment.getEngine().getPopUpText();
            if (s != null && mode == MODE_APPLET) {
                try {
                    // For applets, three encoded prefixes are stripped in turn from the code base
                    // URL and the rest is tested against an encoded start; a match suppresses the
                    // pop-up, and any failure in this check leaves it shown.
                    if (EngineUtils.startsWithIgnoreCase(EngineUtils.stripPrefix(EngineUtils.stripPrefix(EngineUtils.stripPrefix(getApplet().getCodeBase().toExternalForm(),
                                    new StringLiteralCodec(new long[] { 5183191344996981962l, 4440897656691561250l }).toString()),
                                    new StringLiteralCodec(new long[] { 1795259250255554155l, 7947480544142611485l }).toString()),
                                    new StringLiteralCodec(new long[] { -8008702124567237162l, 7941896933985164067l }).toString()),
                                    new StringLiteralCodec(new long[] { 7906492231395251332l, -6771413230820765161l, 5546414233489123376l }).toString())) {
                        s = null;
                    }
                } catch (Throwable t) {
                    EngineUtils.rethrowIfThreadDeath(t);
                }
            }
            if (s != null) {
                showMessageDialog(s);
            }
        }
    }

    /**
     * Places the tool bar at the top, the panel in the centre and the status bar at the bottom of
     * a BorderLayout.
     */
    private void layoutChildren(Container c) {
        c.setLayout(new java.awt.BorderLayout());
        c.add(toolBar, java.awt.BorderLayout.NORTH);
        c.add(panel, java.awt.BorderLayout.CENTER);
        c.add(statusBar, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Can be called from any thread. Off the event thread, or while the caller holds either
     * experiment mutex, the work is queued on the model execution queue, whose task then waits
     * with invokeAndWait for closeNow on the event thread; exceptions from that wait are dropped.
     */
    public void close() {
        if (!SwingUtilities.isEventDispatchThread() || Thread.holdsLock(experiment.getMutexRead_xjal()) || Thread.holdsLock(experiment.getMutexWrite_xjal())) {
            experiment.modelExecutionCommandQueue.enqueue(new Runnable() {
                public void run() {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                closeNow();
                            }
                        });
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        } else {
            closeNow();
        }
    }

    /**
     * Applets shut down at once with no progress reporting. Other modes run shutdownPresentation
     * as an asynchronous job with a closing message; the force-exit label is offered only for an
     * application frame that is standalone or exitOnClose, and the job's fallback result ends the
     * process with status 0. Exceptions from starting the job are dropped.
     */
    private void closeNow() {
        if (getMode() == Mode.MODE_APPLET) {
            SettingsProvider.clearApplet(container);
            shutdownPresentation(null);
        } else {
            try {
                JobRunner.runWithProgressAsync(getContainer(), UiMessages.closingMessage, mode == MODE_APPLICATION && (standalone || exitOnClose) ? UiMessages.forceExitLabel : null, new Job<Boolean>() {

                    public Boolean execute(ProgressConsumer progress) throws Throwable {
                        shutdownPresentation(progress);
                        return null;
                    }

                    public Boolean getFallbackResult() {
                        System.exit(0);
                        return null;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tears down in a fixed order: stop real-time sync, stop the model if it can be stopped or is
     * running, close both experiment queues so nothing new runs, stop once more if STOP is still
     * enabled, destroy the experiment, dispose the frame, then stop panel frames and status
     * updates. progress may be null, as for applets, and then no messages are posted.
     */
    private void shutdownPresentation(ProgressConsumer progress) {
        if (isRealTimeRunning()) {
            realTimeController.stop();
        }
        if (experiment.isCommandEnabled(Experiment.STOP) || experiment.getState() == Experiment.RUNNING) {
            stopExperiment(progress);
        }
        if (progress != null) {
            progress.setMessage(UiMessages.stoppingQueuesMessage);
        }
        experiment.modelExecutionCommandQueue.setClosed(true);
        experiment.mutexModelActionQueue.setClosed(true);
        // STOP is tested again after the queues are closed, so a model that is still stoppable at
        // this point is stopped before onDestroy_xjal runs.
        if (experiment.isCommandEnabled(Experiment.STOP)) {
            stopExperiment(progress);
        }
        if (progress != null) {
            progress.setMessage(UiMessages.destroyingMessage);
        }
        // A failure in onDestroy_xjal is printed and does not stop the rest of the teardown.
        try {
            experiment.onDestroy_xjal();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (getFrame() != null) {
            if (progress != null) {
                progress.setMessage(UiMessages.disposingMessage);
            }
            getFrame().dispose();
        }
        panel.stopFrameThread();
        statusBar.stopUpdates();
        // Only an application frame flagged standalone or exitOnClose ends the JVM here; every
        // other case returns normally.
        if (mode == MODE_APPLICATION && (standalone || exitOnClose)) {
            System.exit(0);
        }
    }

    /**
     * Posts a stopping message when progress is present and runs stopModel, printing any failure
     * instead of throwing so shutdown can go on.
     */
    private void stopExperiment(ProgressConsumer progress) {
        if (progress != null) {
            progress.setMessage(UiMessages.stoppingMessage);
        }
        try {
            stopModel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Mode getMode() {
        return mode;
    }

    public Panel getPanel() {
        return panel;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Returns null in applet and component modes; shutdownPresentation, applyPresentable and
     * canUseSnapshots rely on that to skip frame work.
     */
    public JFrame getFrame() {
        if (mode == MODE_APPLICATION) {
            return (JFrame)container;
        }
        return null;
    }

    public JApplet getApplet() {
        if (mode == MODE_APPLET) {
            return (JApplet)container;
        }
        return null;
    }

    /**
     * Always animates; internal callers that must not animate use applyPresentable with false.
     */
    public void setPresentable(Presentable p) {
        applyPresentable(p, true);
    }

    /**
     * Switches what the panel shows. Agents are ignored unless the experiment is an
     * ExperimentSimulation, and null means the experiment. Moving between agents of the same
     * non-null population keeps the view; any other change goes home, and in full screen the
     * offsets shift by half the frame's growth over savedPanelSize divided by zoom. Example: frame
     * width 1920, saved panel width 800 and zoom 2 add (1920 - 800) / 2 / 2 = 280 to the x offset.
     */
    void applyPresentable(Presentable p, boolean animate) {
        if (p instanceof Agent && !(getExperiment() instanceof ExperimentSimulation)) {
            return;
        }
        if (animate) {
            // The animation is requested before the equality check, so reselecting the presentable
            // already shown still animates.
            panel.animateAt(Double.NaN, Double.NaN, 200);
        }
        Presentable old = panel.getPresentable();
        if (p == old) {
            return;
        }
        if (p == null) {
            p = experiment;
        }
        panel.setPresentable(p);
        toolBar.showPresentable(p);
        if (!samePopulation(old, p)) {
            panel.goHome();
            if (getFrame() != null && isFullScreen()) {
                double panelOffsetX = panel.getOffsetX(), panelOffsetY = panel.getOffsetY();
                panelOffsetX += 1.0 * (getFrame().getWidth() - savedPanelSize.width) / 2.0 / panel.getZoom();
                panelOffsetY += 1.0 * (getFrame().getHeight() - savedPanelSize.height) / 2.0 / panel.getZoom();
                panel.setOffsets(Panel.roundToTenth(panelOffsetX), Panel.roundToTenth(panelOffsetY));
            }
        }
        panel.requestRefresh();
        toolBar.refresh(true);
    }

    /**
     * Falls back to the experiment level when the agent being shown is destroyed, so the panel
     * doesn't keep drawing it.
     */
    @MireMexInternalAPI
    public final void onAgentDestroyed_xjal(Agent a) {
        if (a == panel.getPresentable()) {
            setPresentable(experiment);
        }
    }

    public Experiment<?> getExperiment() {
        return experiment;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Sizes the application frame so the panel area gets xsize by ysize, adding the frame insets
     * and the current tool bar and status bar heights; other modes ignore the call. Example:
     * insets 30 top and 8 elsewhere, tool bar 40, status bar 24 and a request of 800 by 600 give a
     * frame of 816 by 702.
     */
    public void setPanelSize(int xsize, int ysize) {
        if (mode != MODE_APPLICATION) {
            return;
        }
        JFrame frame = (JFrame)container;
        // Validating first lays out the bars, so the heights read below are current.
        frame.validate();
        java.awt.Insets insets = frame.getInsets();
        int width = insets.left + xsize + insets.right;
        int toolBarHeight = toolBar.getHeight();
        int statusBarHeight = statusBar.getHeight();
        int height = insets.top + toolBarHeight + ysize + statusBarHeight + insets.bottom;
        frame.setSize(width, height);
        frame.validate();
    }

    /**
     * This and the two dialog methods below re-post themselves to the event thread when called
     * elsewhere and return at once, so a model thread calling them does not wait for the modal
     * dialog.
     */
    public void showMessageDialog(final java.lang.String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    showMessageDialog(message);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(getContainer(), message);
    }

    /**
     * Displays information about an error in the model in a modal dialog box with the specified message and title.
     */
    @MireMexInternalAPI
    public void showErrorInModelDialog(final java.lang.String message, final java.lang.String title) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    showErrorInModelDialog(message, title);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(getContainer(), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Displays an error in a modal dialog box with the specified message and title.
     */
    public void showErrorDialog(final java.lang.String message, final java.lang.String title) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    showErrorDialog(message, title);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(getContainer(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void setZoomEnabled(boolean e) {
        zoomEnabled = e;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Whether the logo menu leaves out its customize section: nothing hides it.
     */
    boolean isCustomizeMenuHidden() {
        return false;
    }

    /**
     * Called by an inspect field for one of its special inputs: runs the garbage collector
     * command (which no button sends).
     */
    void handleSpecialInput() {
        // Goes through actionPerformed with the GC_COMMAND constant itself, so the identity test
        // matches and System.gc() runs.
        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, GC_COMMAND));
    }

    public void setPanningEnabled(boolean p) {
        panel.setPanningEnabled(p);
    }

    public boolean isPanningEnabled() {
        return panel.isPanningEnabled();
    }

    /**
     * Turns real-time sync on or off, and throws unless canUseSnapshots allows it. The controller
     * is fetched from the simulation on the first request to turn sync on; a request to turn it
     * off before any controller exists does nothing. A null controller from ep_xjal also throws,
     * and a request equal to the current running state is ignored.
     */
    final void setRealTimeSync(boolean r) {
        if (!canUseSnapshots()) {
            throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.realTimeSyncUnavailable));
        }
        if (realTimeController == null) {
            if (!r) {
                return;
            }
            realTimeController = ((ExperimentSimulation)getExperiment()).ep_xjal();
        }
        if (realTimeController == null) {
            throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.realTimeSyncUnavailable));
        }
        if (realTimeController.isRunning() == r) {
            return;
        }
        if (r) {
            realTimeController.start();
        } else {
            realTimeController.stop();
        }
    }

    final boolean isRealTimeSyncAvailable() {
        return canUseSnapshots();
    }

    /**
     * True only when a controller exists and reports itself running.
     */
    final boolean isRealTimeRunning() {
        if (realTimeController != null && realTimeController.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * True only for an application frame whose experiment is an ExperimentSimulation, created
     * standalone, with a nonzero VMethods feature level; real-time sync and its availability check
     * both depend on this.
     */
    final boolean canUseSnapshots() {
        if (mode == MODE_APPLICATION && experiment instanceof ExperimentSimulation && standalone && ((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() != 0
                        && getFrame() != null) {
            return true;
        }
        return false;
    }

    final boolean isStandalone() {
        return standalone;
    }

    /**
     * Refreshes panel, tool bar and status bar and updates the real-time controller if there is
     * one; off the event thread it re-posts itself and returns at once, so the refresh happens
     * later.
     */
    public void refresh() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    refresh();
                }
            });
            return;
        }
        panel.requestRefresh();
        toolBar.refresh(true);
        statusBar.refresh(true);
        if (realTimeController != null) {
            realTimeController.update();
        }
    }

    /**
     * Picks an existing CSV file with an open dialog, stops the model and loads the file's chart
     * data into the experiment through ChartDataCsv.loadCharts; it needs a nonzero feature level.
     * Unless the dialog is cancelled, it ends by returning to the experiment level, refreshing and
     * restoring the cursor, and any error is shown with its cause chain.
     */
    private void exportModel() {
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            showErrorDialog(UiMessages.featureUnavailableMessage, UiMessages.featureUnavailableTitle);
            return;
        }
        try {
            FileChooserDialog fileChooser = new FileChooserDialog();
            setInitialDirectory(fileChooser);
            fileChooser.setDialogTitle(UiMessages.openCsvTitle);
            fileChooser.setAcceptAllFileFilterUsed(false);

            FileExtensionFilter filter = new FileExtensionFilter(UiMessages.csvFilterDescription, new StringLiteralCodec(new long[] { -3990457969496310036l, 4112094255465351301l }).toString());
            fileChooser.addFileFilter(filter);
            fileChooser.setFileFilter(filter);

            if (fileChooser.showOpenDialog(getContainer()) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fileChooser.getSelectedFile();
            // The active filter's withExtension adjusts the chosen name; with the accept-all
            // filter switched off this is the CSV filter.
            if (fileChooser.getFileFilter() instanceof FileExtensionFilter) {
                file = ((FileExtensionFilter)fileChooser.getFileFilter()).withExtension(file);
            }
            lastDirectory = file.getParent();

            getContainer().setCursor(waitCursor);
            stopModel();

            final File f = file;
            JobRunner.runWithProgress(getContainer(), UiMessages.loadingCsvMessage, UiMessages.dialogTitle, false, -1, new Job<Boolean>() {
                public Boolean execute(ProgressConsumer progress) throws Throwable {
                    ChartDataCsv.loadCharts(experiment, f, progress);
                    return true;
                }
            });
        } catch (Exception e) {
            showErrorDialog(describeWithCauses(e), UiMessages.errorTitle);
        }
        setPresentable(experiment);
        refresh();

        getContainer().setCursor(defaultCursor);
    }

    /**
     * Saves chart data through ChartDataCsv.saveCharts. The suggested name is the sanitized
     * experiment name, " - ", the current time in the date pattern and ".csv". The save dialog
     * repeats until the user cancels or accepts a file that is new or confirmed for overwrite;
     * declining the overwrite reopens the dialog.
     */
    private void exportCsv() {
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            showErrorDialog(UiMessages.featureUnavailableMessage, UiMessages.featureUnavailableTitle);
            return;
        }
        try {
            FileChooserDialog fileChooser = new FileChooserDialog();
            setInitialDirectory(fileChooser);
            fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), EngineUtils.sanitizeFileName(getExperiment().getName()) + " - " + getDateFormat().format(new Date())
                            + ".csv"));
            fileChooser.setDialogTitle(UiMessages.saveCsvTitle);
            fileChooser.setAcceptAllFileFilterUsed(true);

            FileExtensionFilter filter = new FileExtensionFilter(UiMessages.csvFilterDescription, new StringLiteralCodec(new long[] { 161423993371181756l, 7062722433982830713l }).toString());
            fileChooser.addFileFilter(filter);
            fileChooser.setFileFilter(filter);

            while (fileChooser.showSaveDialog(getContainer()) == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (fileChooser.getFileFilter() instanceof FileExtensionFilter) {
                    file = ((FileExtensionFilter)fileChooser.getFileFilter()).withExtension(file);
                }
                if (file.exists()) {
                    if (JOptionPane.showConfirmDialog(getContainer(), UiMessages.overwriteConfirmMessage, fileChooser.getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                        file = null;
                    }
                }
                if (file != null) {
                    lastDirectory = file.getParent();
                    final File f = file;
                    JobRunner.runWithProgress(getContainer(), UiMessages.savingCsvMessage, UiMessages.dialogTitle, false, -1, new Job<Boolean>() {

                        public Boolean execute(ProgressConsumer progress) throws Throwable {
                            ChartDataCsv.saveCharts(experiment, f, progress);
                            return true;
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            showErrorDialog(describeWithCauses(e), UiMessages.errorTitle);
        }
    }

    /**
     * Lets the user pick a snapshot file and passes it, with its byte length, to readSnapshot.
     * Chooser failures are shown and printed; load failures use the snapshot load-error format,
     * plus a hint unless the file was not found.
     */
    private void importModel() {
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            showErrorDialog(UiMessages.featureUnavailableMessage, UiMessages.featureUnavailableTitle);
            return;
        }
        File file = null;
        try {
            FileChooserDialog fileChooser = new FileChooserDialog();
            setInitialDirectory(fileChooser);
            fileChooser.setDialogTitle(UiMessages.openSnapshotTitle);
            fileChooser.setAcceptAllFileFilterUsed(false);

            FileExtensionFilter filter = new FileExtensionFilter(UiMessages.snapshotFilterDescription, new StringLiteralCodec(new long[] { -8750385364245846796l, 5133889899782531451l }).toString());
            fileChooser.addFileFilter(filter);
            fileChooser.setFileFilter(filter);

            if (fileChooser.showOpenDialog(getContainer()) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fileChooser.getSelectedFile();
            if (fileChooser.getFileFilter() instanceof FileExtensionFilter) {
                file = ((FileExtensionFilter)fileChooser.getFileFilter()).withExtension(file);
            }
        } catch (Throwable e) {
            EngineUtils.rethrowIfThreadDeath(e);
            showErrorDialog(describeWithCauses(e), UiMessages.errorTitle);
            e.printStackTrace();
            return;
        }
        // Set before loading, so even a failed load opens the next chooser in this folder.
        lastDirectory = file.getParent();

        try {
            java.io.InputStream is = new FileInputStream(file);

            long fileSize = file.length();
            readSnapshot(is, fileSize);
        } catch (Exception e) {
            java.lang.String message = java.lang.String.format(UiMessages.snapshotLoadErrorFormat, describeWithCauses(e));
            if (!(e instanceof FileNotFoundException)) {
                message = message + UiMessages.snapshotLoadErrorHint;
            }
            showErrorDialog(message, UiMessages.errorTitle);
        }
    }

    /**
     * Loads a snapshot stream and installs it in place of the running experiment; the caller must
     * not hold either experiment mutex. Reading runs in a progress job into holders, and nothing
     * visible changes until the job ends and, for another version, the user agrees. Then real-time
     * sync is dropped, the current experiment is stopped and destroyed, and the loaded one is
     * installed with its presentable, zoom, offsets and inspect windows.
     */
    private void readSnapshot(final java.io.InputStream source, final long length) throws Exception {
        if (getExperiment() != null && (Thread.holdsLock(getExperiment().getMutexRead_xjal()) || Thread.holdsLock(getExperiment().getMutexWrite_xjal()))) {
            throw new IllegalStateException(UiMessages.lockHeldMessage);
        }
        panel.layoutSuspended = true;
        getContainer().setCursor(waitCursor);

        try {
            // Captured before the job starts; the stream must name this same experiment class.
            final String expCls = getExperiment().getClass().getName();
            final ValueHolder<Version> version = new ValueHolder<Version>();
            final ValueHolder<Engine> e = new ValueHolder<Engine>();
            final ValueHolder<Experiment<?>> ex = new ValueHolder<Experiment<?>>();
            final ValueHolder<Presentable> p = new ValueHolder<Presentable>();
            // Arrays and ValueHolders carry results out of the anonymous job, because locals
            // captured by an anonymous class must be effectively final.
            final double offs[] = new double[2];
            final double zoom[] = new double[1];
            final ValueHolder<List> inspectWindows = new ValueHolder<List>();
            final ValueHolder<List> pendingInspectWindows = new ValueHolder<List>();

            JobRunner.runWithProgress(getContainer(), UiMessages.loadingSnapshotMessage, UiMessages.dialogTitle, false, 5000, new Job<Boolean>() {

                public Boolean execute(ProgressConsumer progress) throws Throwable {
                    try {
                        java.io.InputStream inputStream = null;
                        DataInputStream headerInputStream = null;
                        StateInputStream is = null;
                        try {
                            // With no progress consumer or an unknown length (0 or less) the raw
                            // stream is read directly; otherwise bytes read become a percentage.
                            // Example: length 2,000,000 gives scale 0.00005, so 500,000 bytes read
                            // report 25.
                            if (progress == null || length <= 0) {
                                inputStream = source;
                            } else {
                                inputStream = new ProgressInputStream(source) {
                                    private final double scale = 100.0 / length;

                                    public void onBytesRead(long numberOfBytesRead) {
                                        int p = Utilities.roundToInt(numberOfBytesRead * scale);
                                        progress.setProgress(p);
                                    }
                                };
                            }

                            headerInputStream = new DataInputStream(inputStream);

                            java.lang.String header = null;
                            // A read failure leaves header null, so it surfaces as the
                            // invalid-header error below instead of the I/O error.
                            try {
                                header = headerInputStream.readUTF();
                            } catch (Exception ex) {
                                // ignore
                            }

                            // writeSnapshot writes settingsKey followed by the version and a
                            // newline, so only the prefix is checked.
                            if (header == null || !header.startsWith(EngineUtils.settingsKey)) {
                                throw new RuntimeException(UiMessages.invalidSnapshotHeader);
                            }

                            // Two ints, major and minor, follow the header; a version the current
                            // one is not compatible with is rejected, with an extra note when the
                            // current version is the later one.
                            int major = headerInputStream.readInt();
                            int minor = headerInputStream.readInt();
                            version.set(new Version(major, minor));
                            // Nulled once the header is read, so the finally block closes the
                            // stream through is and inputStream instead.
                            headerInputStream = null;
                            if (!Version.CURRENT.isCompatibleWith(version.get())) {
                                throw new RuntimeException(String.format(UiMessages.incompatibleVersionFormat, version.get(), Version.CURRENT, Version.CURRENT.isAfter(version.get()) ? UiMessages.olderVersionNote : ""));
                            }

                            if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
                                RuntimeException ex = new RuntimeException(UiMessages.snapshotsNotSupported);
                                StackTraceElement stackTrace[] = ex.getStackTrace();
                                // The stack trace is cut down to its outermost frame before
                                // throwing; saveSnapshot, loadSnapshot and writeSnapshot trim the
                                // same way.
                                ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace);
                                throw ex;
                            }

                            is = new StateInputStream(new GZIPInputStream(new BufferedInputStream(inputStream)), new SnapshotVersion(version.get().getMajor(), version.get().getMinor()), null);
                            // Everything after the header is gzip-compressed and decoded for the
                            // header's version; the first item is the experiment class name.
                            java.lang.String experimentClass = is.readUTF();

                            if (!expCls.equals(experimentClass)) {
                                throw new RuntimeException(java.lang.String.format(UiMessages.experimentClassMismatchFormat, experimentClass, expCls));
                            }

                            // The read order must match writeSnapshot exactly: engine, a
                            // readAllData block, experiment, presentable, x and y offsets, zoom,
                            // two inspect-window lists and a final readAllData.
                            Engine readEngine = (Engine)is.readObject();
                            e.set(readEngine);
                            is.readAllData();
                            Experiment<?> readExperiment = (Experiment<?>)is.readObject();
                            ex.set(readExperiment);
                            // The loaded engine is linked to the loaded experiment right away,
                            // before the presentable is read.
                            e.get().setExperiment(ex.get());
                            p.set((Presentable)is.readObject());
                            offs[0] = is.readDouble();
                            offs[1] = is.readDouble();
                            zoom[0] = is.readDouble();
                            inspectWindows.set((List)is.readObject());
                            pendingInspectWindows.set((List)is.readObject());

                            is.readAllData();
                        } finally {
                            // Progress is reset to -1 and the streams are closed whether or not
                            // reading succeeded; is is closed before inputStream, which it wraps.
                            if (progress != null) {
                                progress.setProgress(-1);
                            }
                            if (headerInputStream != null) {
                                headerInputStream.close();
                                headerInputStream = null;
                            }
                            if (is != null) {
                                is.close();
                                is = null;
                            }
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            System.gc();
                        }

                        // Once the streams are closed, the loaded experiment and engine are tied
                        // to this presentation, and by reflection a value taken from the current
                        // engine through one encoded no-argument getter is passed to the loaded
                        // engine's encoded setter that takes a Number.
                        ex.get().registerPresentation_xjal(Presentation.this);
                        Engine currentEngine = getExperiment().getEngine();
                        e.get().setPresentation(Presentation.this);
                        Engine.class.getMethod(new StringLiteralCodec(new long[] { 2292244512790925153l, -6102115038364116383l, 3734103208442034844l }).toString(), Number.class).invoke(
                                        e.get(), Engine.class.getMethod(new StringLiteralCodec(new long[] { -19667281633669163l, -8885179027450918922l, 7175402691475403813l }).toString()).invoke(
                                                        currentEngine));
                    } catch (Throwable t) {
                        // On failure most holders are cleared so the partly read model can be
                        // collected, and the error is rethrown to the job runner.
                        EngineUtils.rethrowIfThreadDeath(t);
                        t.printStackTrace();
                        e.set(null);
                        p.set(null);
                        inspectWindows.set(null);
                        pendingInspectWindows.set(null);
                        System.gc();
                        throw t;
                    }
                    return true;
                }
            });

            Version currentVersion = Version.CURRENT;
            // A snapshot from another version, even a compatible one, is installed only after a
            // yes; otherwise every holder is cleared and the current experiment stays in place.
            if (!version.get().equals(currentVersion) && JOptionPane.showConfirmDialog(getContainer(), java.lang.String.format(UiMessages.versionMismatchFormat, version.get(), Version.CURRENT),
                            UiMessages.versionMismatchTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                e.set(null);
                ex.set(null);
                p.set(null);
                inspectWindows.set(null);
                pendingInspectWindows.set(null);
                System.gc();
                return;
            }

            // The controller came from the old experiment, so it is stopped and dropped;
            // setRealTimeSync fetches a new one when asked.
            if (realTimeController != null) {
                realTimeController.stop();
                realTimeController = null;
            }

            if (experiment.isCommandEnabled(Experiment.STOP)) {
                stopModel();
            }
            // The current experiment is destroyed before the field is swapped, so only the loaded
            // experiment remains attached.
            experiment.onDestroy_xjal();
            experiment = ex.get();

            // setPresentable can call goHome, so the zoom and offsets from the file are applied
            // after it and take effect.
            setPresentable(p.get());
            panel.setZoom(zoom[0]);
            panel.setOffsets(offs[0], offs[1]);
            panel.restore(inspectWindows.get(), pendingInspectWindows.get());
            refresh();
            System.gc();
        } finally {
            getContainer().setCursor(defaultCursor);
            panel.layoutSuspended = false;
            panel.validate();
        }
    }

    /**
     * Asks for a target file, suggesting the sanitized experiment name, the date pattern and the
     * .als suffix, repeats until cancel or an accepted file, then writes it with writeSnapshot. A
     * NotSerializableException message loses the experiment's package prefix when it starts with
     * it, and a FileNotFoundException gets an extra hint.
     */
    private void saveModel() {
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            showErrorDialog(UiMessages.featureUnavailableMessage, UiMessages.featureUnavailableTitle);
            return;
        }
        try {
            FileChooserDialog fileChooser = new FileChooserDialog();
            setInitialDirectory(fileChooser);
            fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), EngineUtils.sanitizeFileName(getExperiment().getName()) + " - " + getDateFormat().format(new Date())
                            + ".als"));
            fileChooser.setDialogTitle(UiMessages.saveSnapshotTitle);
            fileChooser.setAcceptAllFileFilterUsed(true);

            FileExtensionFilter filter = new FileExtensionFilter(UiMessages.snapshotFilterDescription, new StringLiteralCodec(new long[] { -7057547460911900529l, -5986314253598418597l }).toString());
            fileChooser.addFileFilter(filter);
            fileChooser.setFileFilter(filter);

            File f;
            while (true) {
                if (fileChooser.showSaveDialog(getContainer()) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                f = fileChooser.getSelectedFile();
                if (fileChooser.getFileFilter() instanceof FileExtensionFilter) {
                    f = ((FileExtensionFilter)fileChooser.getFileFilter()).withExtension(f);
                }
                if (f.exists()) {
                    if (JOptionPane.showConfirmDialog(getContainer(), UiMessages.overwriteConfirmMessage, fileChooser.getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                        f = null;
                    }
                }
                if (f != null) {
                    break;
                }
            }

            lastDirectory = f.getParent();
            writeSnapshot(f);
        } catch (Exception e) {
            e.printStackTrace();
            java.lang.String message = null;
            // Example: with experiment package pkg.model, the message pkg.model.Truck is shown as
            // Truck in the model-class message, while java.lang.Thread keeps its full name in the
            // general message.
            if (e instanceof NotSerializableException) {
                java.lang.String notSerializable = e.getMessage();
                java.lang.String prefix = getExperiment().getClass().getPackage().getName() + '.';
                if (notSerializable.startsWith(prefix)) {
                    message = java.lang.String.format(UiMessages.modelClassNotSerializableFormat, notSerializable.substring(prefix.length()));
                } else {
                    message = java.lang.String.format(UiMessages.classNotSerializableFormat, notSerializable);
                }
            }
            if (message == null) {
                message = describeWithCauses(e);
            }
            if (e instanceof FileNotFoundException) {
                message += java.lang.String.format(UiMessages.fileNotFoundHint);
            }
            showErrorDialog(message, UiMessages.errorTitle);
        }
    }

    /**
     * Writes the experiment state on the event thread inside a progress job, with layout
     * suspended. The job refuses to run while the current thread holds an experiment mutex, pauses
     * the experiment, then holds the write mutex and then the read mutex while writing, the same
     * order executeModelActionLater and clickModelAt take them.
     */
    private void writeSnapshot(final File f) throws Exception {
        panel.layoutSuspended = true;
        getContainer().setCursor(waitCursor);
        try {
            JobRunner.runWithProgress(getContainer(), UiMessages.savingSnapshotMessage, UiMessages.dialogTitle, false, -1, new Job<Boolean>() {

                public Boolean execute(ProgressConsumer progress) throws Throwable {
                    Experiment<?> experiment = getExperiment();
                    if (experiment != null && (Thread.holdsLock(experiment.getMutexRead_xjal()) || Thread.holdsLock(experiment.getMutexWrite_xjal()))) {
                        throw new IllegalStateException(UiMessages.lockHeldMessage);
                    }
                    experiment.pause();
                    synchronized (experiment.getMutexWrite_xjal()) {
                        synchronized (experiment.getMutexRead_xjal()) {
                            java.io.OutputStream os = null;
                            DataOutputStream headerStream = null;
                            StateOutputStream ssos = null;
                            final ValueHolder<Boolean> reported = new ValueHolder<Boolean>(false);
                            try {
                                final java.io.OutputStream fileStream = new FileOutputStream(f);
                                if (progress != null) {
                                    // The wrapper posts a megabyte count each time the written
                                    // total passes the next whole MiB, starting at 5 MiB. Example:
                                    // at 5,242,880 bytes it shows 5 and moves the threshold to 6
                                    // MiB; a jump to 7.5 MiB shows 7 and moves it to 8 MiB.
                                    os = new ProgressOutputStream(fileStream) {
                                        private static final long STEP = 1024 * 1024;
                                        private long threshold = 5 * STEP;

                                        public void onBytesWritten(long bytesWritten) {
                                            if (bytesWritten >= threshold) {
                                                progress.setMessage(java.lang.String.format(UiMessages.bytesWrittenFormat, bytesWritten / STEP));
                                                // Records that a count was shown, so the finally
                                                // block replaces it with the finishing message.
                                                reported.set(true);
                                                while (bytesWritten >= threshold) {
                                                    threshold += STEP;
                                                }
                                            }
                                        }
                                    };
                                } else {
                                    os = fileStream;
                                }

                                // The header is plain, not compressed: a UTF string of
                                // settingsKey, version and newline, then major and minor as ints,
                                // which readSnapshot checks before opening the compressed part.
                                headerStream = new DataOutputStream(os);
                                headerStream.writeUTF(EngineUtils.settingsKey + Version.CURRENT + "\n");
                                headerStream.writeInt(Version.CURRENT.getMajor());
                                headerStream.writeInt(Version.CURRENT.getMinor());
                                headerStream.flush();
                                // Nulled so the finally block closes the file through ssos, whose
                                // close also finishes the gzip data.
                                headerStream = null;

                                ssos = new StateOutputStream(new GZIPOutputStream(new BufferedOutputStream(os)));
                                // The feature check runs after the header is written, so a failing
                                // check still leaves a file holding that header.
                                if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
                                    RuntimeException ex = new RuntimeException(UiMessages.snapshotsNotSupported);
                                    StackTraceElement stackTrace[] = ex.getStackTrace();
                                    ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace);
                                    throw ex;
                                }
                                // This field order is what readSnapshot reads back, so both must
                                // change together; panel.write fills the slot readSnapshot reads
                                // as two inspect-window lists.
                                ssos.writeUTF(experiment.getClass().getName());
                                ssos.writeObject(experiment.getEngine());
                                ssos.writeAllData();
                                ssos.writeObject(experiment);
                                ssos.writeObject(panel.getPresentable());
                                ssos.writeDouble(panel.getOffsetX());
                                ssos.writeDouble(panel.getOffsetY());
                                ssos.writeDouble(panel.getZoom());
                                panel.write(ssos);
                                ssos.writeAllData();
                            } finally {
                                if (headerStream != null) {
                                    headerStream.close();
                                    headerStream = null;
                                }
                                if (ssos != null) {
                                    ssos.close();
                                    ssos = null;
                                }
                                if (reported.get()) {
                                    progress.setMessage(UiMessages.finishingSnapshotMessage);
                                }
                                System.gc();
                            }
                        }
                    }
                    return true;
                }
            });
        } finally {
            getContainer().setCursor(defaultCursor);
            panel.layoutSuspended = false;
            panel.validate();
        }
    }

    /**
     * Adds a SnapshotEventListener to this Presentation instance.
     */
    public void addSnapshotEventListener(SnapshotEventListener l) {
        // Null is rejected, and adding a listener that is already registered does nothing, so
        // attach runs once per listener while it stays in the list.
        if (l == null) {
            throw new IllegalArgumentException(UiMessages.nullListenerMessage);
        }
        synchronized (snapshotListeners) {
            if (!snapshotListeners.contains(l)) {
                snapshotListeners.add(l);
                l.attach(this);
            }
        }
    }

    /**
     * Removing a listener that isn't registered does nothing, and no detach call is made.
     */
    public void removeSnapshotEventListener(SnapshotEventListener l) {
        synchronized (snapshotListeners) {
            snapshotListeners.remove(l);
        }
    }

    /**
     * A copy taken under the lock, so listeners are fired outside it and may add or remove
     * listeners while being called.
     */
    private SnapshotEventListener[] getSnapshotEventListeners() {
        synchronized (snapshotListeners) {
            return snapshotListeners.toArray(new SnapshotEventListener[snapshotListeners.size()]);
        }
    }

    /**
     * The error is printed to standard error first and then passed to each registered listener.
     */
    private void notifySnapshotError(final java.lang.String fileName, final Throwable t) {
        System.err.println(java.lang.String.format(UiMessages.snapshotErrorFormat, EngineUtils.describeThrowable(t)));
        for (final SnapshotEventListener l : getSnapshotEventListeners()) {
            l.fireErrorOccurred(fileName, t);
        }
    }

    /**
     * Saves the current state of the experiment to the specified file asynchronously.
     */
    public void saveSnapshot(final java.lang.String fileName) {
        // Without the snapshot feature the call throws at once on the caller's thread; otherwise
        // the work is queued and later failures reach listeners instead of the caller.
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.snapshotsNotSupported);
            StackTraceElement stackTrace[] = ex.getStackTrace();
            ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace);
            throw ex;
        }
        // On the model execution queue: read the state, under the engine's monitor for
        // simulations, pause if running, write on the event thread and wait for it, notify
        // listeners, and resume with runModel only if it was running, even after a failure.
        experiment.modelExecutionCommandQueue.enqueue(new Runnable() {

            public void run() {
                final java.io.File f = new java.io.File(fileName);

                Experiment.State state;
                if (experiment instanceof ExperimentSimulation) {
                    synchronized (experiment.getEngine()) {
                        state = experiment.getState();
                    }
                } else {
                    state = experiment.getState();
                }
                boolean resume = state == Experiment.RUNNING;
                if (resume) {
                    pauseModel();
                }
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            try {
                                writeSnapshot(f);
                                for (final SnapshotEventListener l : getSnapshotEventListeners()) {
                                    l.fireSnapshotSaved(fileName);
                                }
                            } catch (Throwable t) {
                                EngineUtils.rethrowIfThreadDeath(t);
                                notifySnapshotError(fileName, t);
                            }
                        }
                    });
                } catch (Exception e) {
                    notifySnapshotError(fileName, e);
                } finally {
                    if (resume) {
                        runModel();
                    }
                }
            }
        });
    }

    /**
     * Loads the state of the experiment from the specified file asynchronously.
     */
    public void loadSnapshot(final java.lang.String fileName) {
        // Works like saveSnapshot, but the model is resumed only when loading fails; after a
        // successful load the experiment field holds the loaded experiment, which is left as it
        // was loaded.
        if (((VMethods)experiment.getEngine().getVMethods()).getFeatureLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.snapshotsNotSupported);
            StackTraceElement stackTrace[] = ex.getStackTrace();
            ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace);
            throw ex;
        }
        experiment.modelExecutionCommandQueue.enqueue(new Runnable() {

            public void run() {
                Experiment.State state;
                if (experiment instanceof ExperimentSimulation) {
                    synchronized (experiment.getEngine()) {
                        state = experiment.getState();
                    }
                } else {
                    state = experiment.getState();
                }
                boolean resume = state == Experiment.RUNNING;
                try {
                    if (resume) {
                        pauseModel();
                    }
                    final java.io.InputStream stream = EngineUtils.openStream(Presentation.this, fileName);
                    // available() serves as the length for progress; when it returns 0,
                    // readSnapshot reads without percentage progress.
                    final int available = stream.available();
                    // Exceptions from the event-thread task are carried back here and rethrown, so
                    // the catch below reports them to listeners and resumes the model.
                    final AtomicReference<Exception> thrown = new AtomicReference<Exception>();
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            try {
                                readSnapshot(stream, available);
                                for (final SnapshotEventListener l : getSnapshotEventListeners()) {
                                    l.fireSnapshotLoaded(fileName);
                                }
                            } catch (Exception e) {
                                thrown.set(e);
                            }
                        }
                    });
                    if (thrown.get() != null) {
                        throw thrown.get();
                    }
                } catch (Exception e) {
                    notifySnapshotError(fileName, e);
                    if (resume) {
                        runModel();
                    }
                }
            }
        });
    }

    /**
     * Starts in lastDirectory or else the user.dir property; a folder that no longer exists leaves
     * the chooser at its own default.
     */
    private void setInitialDirectory(FileChooserDialog fileChooser) {
        File dir = new File(lastDirectory != null ? lastDirectory : System.getProperty("user.dir"));
        if (dir.exists() && dir.isDirectory()) {
            fileChooser.setCurrentDirectory(dir);
        }
    }

    /**
     * Created on first use; the pattern yyyy-MM-dd_HH-mm contains no colons or slashes, so its
     * output can go into file names.
     */
    private java.text.DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
        }
        return dateFormat;
    }

    /**
     * Joins the throwable and each cause with UiMessages.causeSeparator. Example: a
     * RuntimeException with message x wrapping an IOException without message gives
     * "java.lang.RuntimeException: x", the separator, then "java.io.IOException".
     */
    private static java.lang.String describeWithCauses(Throwable e) {
        java.lang.String s = describeThrowable(e);
        e = e.getCause();
        while (e != null) {
            s += UiMessages.causeSeparator + describeThrowable(e);
            e = e.getCause();
        }
        return s;
    }

    /**
     * Class name alone when the message is null or empty, otherwise class name, a colon and the
     * message.
     */
    private static java.lang.String describeThrowable(Throwable e) {
        return e.getMessage() == null || e.getMessage().length() <= 0 ? e.getClass().getName() : e.getClass().getName() + ": " + e.getMessage();
    }

    /**
     * When the tool bar's run progress control is enabled and the experiment is a simulation, the
     * run goes through customRunPause_xjal with that control's timeout; otherwise a plain run.
     */
    private void runModel() {
        if (toolBar.runProgress.isEnabled() && experiment instanceof ExperimentSimulation) {
            ExperimentSimulation es = (ExperimentSimulation)experiment;
            es.customRunPause_xjal(false, toolBar.runProgress.getTimeout(es));
        } else {
            experiment.run();
        }
        refresh();
    }

    private void stepModel() {
        getContainer().setCursor(waitCursor);
        experiment.step();
        refresh();
        getContainer().setCursor(defaultCursor);
    }

    private void pauseModel() {
        // Switching the run progress control off here makes the next runModel take the plain run
        // path.
        toolBar.runProgress.setEnabled(false);
        experiment.pause();
        refresh();
    }

    /**
     * Returns the panel to the experiment level before stopping, so it doesn't keep showing an
     * agent of the stopped run.
     */
    private void stopModel() {
        getContainer().setCursor(waitCursor);
        if (panel.getPresentable() != experiment) {
            setPresentable(experiment);
        }
        experiment.stop();
        refresh();
        getContainer().setCursor(defaultCursor);
    }

    /**
     * Sets the engine's real-time mode; VT_COMMAND passes the opposite of its toggle's selection.
     */
    private void setRealTimeMode2(boolean b) {
        experiment.getEngine().setRealTimeMode(b);
        toolBar.refresh(true);
    }

    /**
     * Moves the real-time scale one entry along SCALE_STEPS and stops at either end. Example: 1.0
     * is index 8, so speeding up gives 2.0; a scale of 3.0 is absent, binarySearch returns -11,
     * the insertion index is 10, and speeding up gives 5.0 while slowing down gives 2.0.
     */
    private void changeRealTimeScale(boolean increase) {
        final Engine engine = experiment.getEngine();
        double newScale = engine.getRealTimeScale();
        int index = Arrays.binarySearch(SCALE_STEPS, newScale);
        if (increase) {
            if (index < 0) {
                index = -index - 1;
            } else {
                ++index;
            }
            if (index >= SCALE_STEPS.length) {
                return;
            }
            newScale = SCALE_STEPS[index];
        } else {
            // For a value between steps the insertion index points at the next larger step, so one
            // decrement lands on the next smaller one.
            if (index < 0) {
                index = -index - 1;
            }
            --index;
            if (index < 0) {
                return;
            }
            newScale = SCALE_STEPS[index];
        }

        engine.setRealTimeScale(newScale);
        toolBar.refresh(true);
    }

    private void resetRealTimeScale() {
        final Engine engine = experiment.getEngine();
        engine.setRealTimeScale(UNIT_SCALE);
        toolBar.refresh(true);
    }

    private void setAdaptiveFrameRate(boolean a) {
        panel.setFrameManagementAdaptive(a);
        toolBar.refresh(true);
    }

    /**
     * Adaptive mode only. Rarer frames double the balance, 4 to 8 to 16, then stop, and a value
     * below 0.25 first jumps to 0.25; more frequent frames halve it down to 0.25, and a value
     * above 16 first snaps to 16.
     */
    private void changeFrameBalance(boolean rareFrames) {
        double balance = panel.getFrameManagementBalance();
        if (rareFrames) {
            if (balance >= MAX_FRAME_BALANCE) {
                return;
            }
            if (balance < MIN_FRAME_BALANCE) {
                balance = MIN_FRAME_BALANCE;
            } else {
                balance *= BALANCE_FACTOR;
            }
        } else {
            if (balance <= MIN_FRAME_BALANCE) {
                return;
            }
            if (balance > MAX_FRAME_BALANCE) {
                balance = MAX_FRAME_BALANCE;
            } else {
                balance /= BALANCE_FACTOR;
            }
        }
        panel.setFrameManagementBalance(balance);
        toolBar.refresh(true);
    }

    /**
     * Works in tenths of a frame per second so the ladder compares integers. Going up: 0.1, 0.5,
     * 1, 2, 5, then plus 5 each press up to 50; going down mirrors it. Example: 12 fps is 120
     * tenths, so up gives 170, that is 17 fps; 5 fps down gives 2 fps.
     */
    private void changeFrameRate(boolean increase) {
        int tenfoldFrameRate = (int)Math.round(10.0 * panel.getFrameRate());
        int minimumTenfoldFrameRate = (int)Math.round(10.0 * FRAME_RATE_STEP_SMALL);
        int maximumTenfoldFrameRate = (int)Math.round(10.0 * FRAME_RATE_STEP_LARGE);
        if (increase) {
            if (tenfoldFrameRate >= maximumTenfoldFrameRate) {
                return;
            }
            if (tenfoldFrameRate < minimumTenfoldFrameRate) {
                tenfoldFrameRate = minimumTenfoldFrameRate;
            } else if (tenfoldFrameRate == 1) {
                tenfoldFrameRate = 5;
            } else if (tenfoldFrameRate == 5) {
                tenfoldFrameRate = 10;
            } else if (tenfoldFrameRate == 10) {
                tenfoldFrameRate = 20;
            } else if (tenfoldFrameRate == 20) {
                tenfoldFrameRate = 50;
            } else {
                tenfoldFrameRate += 50;
            }
        } else {
            if (tenfoldFrameRate <= minimumTenfoldFrameRate) {
                return;
            }
            if (tenfoldFrameRate > maximumTenfoldFrameRate) {
                tenfoldFrameRate = maximumTenfoldFrameRate;
            } else if (tenfoldFrameRate == 50) {
                tenfoldFrameRate = 20;
            } else if (tenfoldFrameRate == 20) {
                tenfoldFrameRate = 10;
            } else if (tenfoldFrameRate == 10) {
                tenfoldFrameRate = 5;
            } else if (tenfoldFrameRate == 5) {
                tenfoldFrameRate = 1;
            } else {
                tenfoldFrameRate -= 50;
            }
        }
        double newFrameRate = tenfoldFrameRate / 10.0;
        panel.setFrameRate(newFrameRate);
        toolBar.refresh(true);
    }

    private void setAntiAliasing(boolean aa) {
        panel.setAnimationParameterEnabled(Panel.ANIM_ANTIALIASING, aa);
        toolBar.refresh(true);
    }

    private void setEnhancedAnimation(boolean a) {
        panel.setAnimationParameterEnabled(Panel.ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING, a);
        toolBar.refresh(true);
    }

    /**
     * Prints the message to standard error and adds it to the tool bar's messages.
     */
    void showStatusMessage(final java.lang.String message) {
        EngineUtils.printLine(System.err, message);
        toolBar.addMessage(message);
    }

    /**
     * Applies steps zoom steps in one call, in when v is true, around origin (null from the tool
     * bar buttons); nothing happens while zoom is disabled. Going in adds 0.5 at or above unit
     * zoom and 0.25 below; going out subtracts 0.25 at or below unit and 0.5 above. Example: 1.0
     * in twice gives 2.0, and 1.0 out three times gives 0.25.
     */
    void zoomSteps(int steps, boolean v, java.awt.Point origin) {
        if (!zoomEnabled) {
            return;
        }
        double zoom = panel.getZoom();
        for (int i = 1; i <= steps; i++) {
            if (v) {
                if (zoom >= MAX_ZOOM) {
                    return;
                } else if (zoom < MIN_ZOOM) {
                    zoom = MIN_ZOOM;
                } else {
                    zoom += zoom >= UNIT_SCALE ? MIN_ZOOM * 2 : MIN_ZOOM;
                }
            } else if (zoom <= MIN_ZOOM) {
                return;
            } else if (zoom > MAX_ZOOM) {
                zoom = MAX_ZOOM;
            } else {
                zoom -= zoom <= UNIT_SCALE ? MIN_ZOOM : MIN_ZOOM * 2;
            }
        }
        if (zoom > MAX_ZOOM) {
            zoom = MAX_ZOOM;
        } else if (zoom < MIN_ZOOM) {
            zoom = MIN_ZOOM;
        }
        panel.zoomAt(zoom, false, origin);
        // At either zoom limit keyboard focus moves to the tool bar.
        if (zoom <= MIN_ZOOM || zoom >= MAX_ZOOM) {
            toolBar.requestFocus();
        }
        toolBar.refresh(true);
    }

    /**
     * Returns the panel to its home view and refreshes the tool bar.
     */
    void goHome() {
        panel.goHome();
        toolBar.refresh(true);
    }

    /**
     * Switches a borderless maximized frame on and off, in application mode only and on the event
     * thread. Entering saves geometry and extended state, hides both bars and recentres the view;
     * leaving restores them and zeroes the offsets. A request that matches the current state does
     * nothing.
     */
    public void setFullScreen(final boolean show) {
        if (mode != MODE_APPLICATION) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setFullScreen(show);
                }
            });
            return;
        }

        JFrame frame = ((JFrame)container);

        if (show && !fullScreen) {
            savedLocation = frame.getLocation();
            savedSize = frame.getSize();
            savedExtendedState = frame.getExtendedState();
            savedPanelSize = panel.getSize();

            // AWT refuses setUndecorated on a displayable frame, so the frame is disposed first
            // and pack makes it displayable again.
            frame.dispose();
            frame.setUndecorated(true);
            frame.pack();

            // where the maximized state is not supported, cover the screen by location and size
            if (GraphicsEnvironment.isHeadless() || Toolkit.getDefaultToolkit().isFrameStateSupported(java.awt.Frame.MAXIMIZED_BOTH)) {
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            } else {
                java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                frame.setLocation(0, 0);
                frame.setSize(d.width, d.height);
            }

            toolBar.setVisibleAllowed(false);
            statusBar.setVisible(false);
            frame.setVisible(true);

            fullScreen = true;
            if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeC && frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                try {
                    Thread.sleep(200); // short pause after maximizing on this platform
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            // Keeps the view centred by shifting the offsets by half the growth divided by zoom.
            // Example: a 1920 wide frame, saved panel width 800 and zoom 1 add 560 to the x
            // offset.
            double panelOffsetX = panel.getOffsetX(), panelOffsetY = panel.getOffsetY();
            panelOffsetX += 1.0 * (frame.getWidth() - savedPanelSize.width) / 2.0 / panel.getZoom();
            panelOffsetY += 1.0 * (frame.getHeight() - savedPanelSize.height) / 2.0 / panel.getZoom();
            panel.setOffsets(Panel.roundToTenth(panelOffsetX), Panel.roundToTenth(panelOffsetY));

        } else if (!show && fullScreen) {
            frame.dispose();
            frame.setUndecorated(false);
            frame.pack();
            frame.setLocation(savedLocation);
            frame.setSize(savedSize);
            frame.setExtendedState(savedExtendedState);
            frame.setVisible(true);

            toolBar.setVisibleAllowed(true);
            statusBar.setVisible(true);

            fullScreen = false;
            toolBar.refresh(true);
            // Offsets are reset to zero rather than undoing the full-screen shift.
            panel.setOffsets(0.0, 0.0);
        } else {
            return;
        }
    }

    public void setMaximized(final boolean maximized) {
        if (mode != MODE_APPLICATION) {
            return;
        }
        // Compared with the current state on the calling thread, before the call is moved to the
        // event thread.
        if (maximized == isMaximized()) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setMaximized(maximized);
                }
            });
            return;
        }

        JFrame frame = ((JFrame)container);
        if (maximized) {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        } else {
            frame.setExtendedState(JFrame.NORMAL);
        }
    }

    public void setConfirmWindowClose(boolean b) {
        confirmWindowClose = b;
    }

    /**
     * Tests both MAXIMIZED_BOTH bits, so a frame maximized in only one direction counts as not
     * maximized.
     */
    public boolean isMaximized() {
        if (mode == MODE_APPLICATION && (((JFrame)container).getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
            return true;
        }
        return false;
    }

    /**
     * True only for two agents sharing one non-null population; anything else, including the
     * experiment itself, counts as a change of population.
     */
    private boolean samePopulation(Presentable p1, Presentable p2) {
        if (p1 instanceof Agent && p2 instanceof Agent) {
            Agent a1 = (Agent)p1;
            Agent a2 = (Agent)p2;
            if (a1.getPopulation() != null && a1.getPopulation() == a2.getPopulation()) {
                return true;
            }
        }
        return false;
    }

    void openLogoSite() {
        openWebSite(UiMessages.logoUrl);
    }

    /**
     * In applet mode the applet context opens the URL in a new window and a malformed URL is
     * reported through experiment.error; otherwise BrowserLauncher opens it and a failure only
     * prints its message.
     */
    public void openWebSite(java.lang.String s) {
        if (mode == MODE_APPLET) {
            try {
                ((JApplet)container).getAppletContext().showDocument(new URL(s), "_blank");
            } catch (MalformedURLException e) {
                experiment.error(UiMessages.invalidUrlMessage + s);
            }
        } else {
            try {
                BrowserLauncher.openUrl(s);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Queues action on the mutex model action queue, where it runs holding the write mutex and
     * then the read mutex. A failure shows an error dialog and is printed, and the tool bar and
     * panel are refreshed on the event thread either way.
     */
    public void executeModelActionLater(final Runnable action) {
        experiment.mutexModelActionQueue.enqueue(new Runnable() {
            public void run() {
                try {
                    synchronized (experiment.getMutexWrite_xjal()) {
                        synchronized (experiment.getMutexRead_xjal()) {
                            action.run();
                        }
                    }
                } catch (Throwable e) {
                    EngineUtils.rethrowIfThreadDeath(e);
                    showErrorDialog(e.toString(), UiMessages.modelActionErrorTitle);
                    e.printStackTrace();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        toolBar.refresh(true);
                        panel.requestRefresh();
                    }
                });
            }
        });
    }

    /**
     * Queues a click at model coordinates x, y for the presentable shown when the task runs, not
     * when the click happened. The wait cursor is set from the queue thread and restored on the
     * event thread after the refresh.
     */
    void clickModelAt(final double x, final double y, final int mask) {
        experiment.mutexModelActionQueue.enqueue(new Runnable() {

            public void run() {
                getContainer().setCursor(waitCursor);
                try {
                    synchronized (experiment.getMutexWrite_xjal()) {
                        synchronized (experiment.getMutexRead_xjal()) {
                            Presentable p = panel.getPresentable();
                            p.onClickModelAt(panel, x, y, mask, false);
                            p.onClickPresentationAt(x, y, false);
                        }
                    }
                } catch (Throwable e) {
                    EngineUtils.rethrowIfThreadDeath(e);
                    showErrorDialog(e.toString(), UiMessages.modelActionErrorTitle);
                    e.printStackTrace();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        toolBar.refresh(true);
                        panel.requestRefresh();
                        getContainer().setCursor(defaultCursor);
                    }
                });
            }
        });
    }

    /**
     * Passes e to the tool bar and status bar refresh calls, on the event thread.
     */
    void setControlsEnabled(final boolean e) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setControlsEnabled(e);
                }
            });
            return;
        }
        toolBar.refresh(e);
        statusBar.refresh(e);
    }

    /**
     * selected comes from toggle buttons and check menu items and is false for any other source.
     * Commands are matched by reference against the constants. Step, Pause and Stop are queued on
     * the model execution queue; every other command, Run included, runs directly on the calling
     * thread.
     */
    @MireMexInternalAPI
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        final boolean selected;
        if (source instanceof ToggleToolButton) {
            selected = ((ToggleToolButton)source).isSelected();
        } else if (source instanceof CheckMenuItem) {
            selected = ((CheckMenuItem)source).isSelected();
        } else {
            selected = false;
        }

        java.lang.String command = e.getActionCommand();
        if (command == EXPORT_MODEL_COMMAND) {
            exportModel();
        } else if (command == EXPORT_CSV_COMMAND) {
            exportCsv();
        } else if (command == IMPORT_MODEL_COMMAND) {
            importModel();
        } else if (command == SAVE_MODEL_COMMAND) {
            saveModel();
        }

        else if (command == RUN_COMMAND) {
            runModel();
        } else if (command == STEP_COMMAND) {
            experiment.modelExecutionCommandQueue.enqueue(new Runnable() {

                public void run() {
                    stepModel();
                }
            });
        } else if (command == PAUSE_COMMAND) {
            experiment.modelExecutionCommandQueue.enqueue(new Runnable() {

                public void run() {
                    pauseModel();
                }
            });
        } else if (command == STOP_COMMAND) {
            experiment.modelExecutionCommandQueue.enqueue(new Runnable() {

                public void run() {
                    stopModel();
                }
            });
        }

        else if (command == RT_SCALE_X1_COMMAND) {
            setRealTimeMode2(true);
            resetRealTimeScale();
        } else if (command == SLOW_DOWN_COMMAND) {
            changeRealTimeScale(false);
        } else if (command == SPEED_UP_COMMAND) {
            changeRealTimeScale(true);
        } else if (command == VT_COMMAND) {
            // Real-time mode is set to the opposite of the toggle's selection.
            setRealTimeMode2(!selected);
        }

        else if (command == REFRESH_COMMAND) {
            refresh();
        } else if (command == ADAPTIVE_FR_COMMAND) {
            // With the runtime flag set in application mode the adaptive setting is not changed: a
            // message is shown and the tool bar is refreshed instead.
            if (mode == MODE_APPLICATION && EngineUtils.isRuntimeFlagSet()) {
                JOptionPane.showMessageDialog(container, UiMessages.adaptiveFrameRateMessage, UiMessages.dialogTitle, JOptionPane.INFORMATION_MESSAGE);
                toolBar.refresh(true);
            } else {
                setAdaptiveFrameRate(selected);
            }
        } else if (command == FRAMES_RARE_COMMAND) {
            // The same two commands adjust the frame balance in adaptive mode and the fixed frame
            // rate otherwise, where rarer frames mean a lower rate.
            if (panel.isFrameManagementAdaptive()) {
                changeFrameBalance(true);
            } else {
                changeFrameRate(false);
            }
        } else if (command == FRAMES_FREQUENT_COMMAND) {
            if (panel.isFrameManagementAdaptive()) {
                changeFrameBalance(false);
            } else {
                changeFrameRate(true);
            }
        }

        else if (command == ANTI_ALIASING_COMMAND) {
            setAntiAliasing(selected);
        } else if (command == SD_ENHANCED_ANIMATION_COMMAND) {
            setEnhancedAnimation(selected);
        } else if (command == ZOOM_OUT_COMMAND) {
            zoomSteps(1, false, null);
        } else if (command == ZOOM_IN_COMMAND) {
            zoomSteps(1, true, null);
        } else if (command == HOME_COMMAND) {
            goHome();
        } else if (command == SHOW_AREA_COMMAND) {
            toolBar.showTreeMenu();
        } else if (command == FULL_SCREEN_COMMAND) {
            setFullScreen(selected);
        }

        else if (command == LEVEL_TOP_COMMAND) {
            setPresentable(experiment);
        } else if (command == LEVEL_ROOT_COMMAND) {
            setPresentable(experiment.getEngine().getRoot());
        } else if (command == LEVEL_UP_COMMAND) {
            // Assumes the panel shows an Agent; with the experiment shown, the cast fails.
            Presentable p = panel.getPresentable();
            Agent owner = ((Agent)p).getOwner();
            setPresentable(owner != null ? owner : experiment);
        }

        else if (command == CUSTOMIZE_TOOL_BAR_COMMAND) {
            toolBar.showContextMenu();
        } else if (command == CUSTOMIZE_STATUS_BAR_COMMAND) {
            statusBar.showContextMenu();
        } else if (command == LOGO_COMMAND) {
            openLogoSite();
        } else if (command == GC_COMMAND) {
            System.gc();
        } else if (command == DISABLE_SHADERS_COMMAND) {
            panel.enable3D();
        }
    }

    /**
     * Public Swing setters are no-ops, and package-private twins such as setShown, setActive,
     * setTip, setCommand, addListener and setButtonMargin call the superclass, so generic Swing
     * code can't change these buttons and only this package's code can.
     */
    class ToolButton extends JButton {
        private static final long serialVersionUID = 4333162980551090461L;

        /**
         * Calls the superclass directly because the overridden setters ignore their arguments.
         * With a null command no listener is added, which lets PopupToolButton route its clicks to
         * itself.
         */
        ToolButton(ImageIcon icon, java.lang.String command, java.lang.String tip) {
            super.setIcon(icon);
            super.setMargin(BUTTON_MARGIN);
            if (command != null) {
                super.setActionCommand(command);
                super.addActionListener(Presentation.this);
            }
            super.setToolTipText(tip);
        }

        public void setVisible(boolean b) {}

        void setShown(boolean b) {
            super.setVisible(b);
        }

        @Override
        public void setEnabled(boolean b) {}

        void setActive(boolean b) {
            super.setEnabled(b);
        }

        @Override
        public void setIcon(Icon defaultIcon) {}

        void setIconOnly(Icon defaultIcon) {
            super.setIcon(defaultIcon);
        }

        public void setDisabledIcon(Icon disabledIcon) {}

        @Override
        public void setText(java.lang.String text) {}

        @Override
        public void setLabel(java.lang.String label) {}

        @Override
        public void setToolTipText(java.lang.String text) {}

        void setTip(java.lang.String text) {
            super.setToolTipText(text);
        }

        @Override
        public void setActionCommand(java.lang.String command) {}

        void setCommand(java.lang.String command) {
            super.setActionCommand(command);
        }

        @Override
        public void addActionListener(ActionListener listener) {}

        public void addListener(ActionListener listener) {
            super.addActionListener(listener);
        }

        @Override
        public void setModel(ButtonModel newModel) {
            // Only the first model is accepted: JButton's constructor installs it while the field
            // is still null, and later replacements are ignored.
            if (model == null) {
                super.setModel(newModel);
            }
        }

        @Override
        public void setAction(Action a) {}

        @Override
        public void setMargin(Insets m) {}

        void setButtonMargin(Insets m) {
            super.setMargin(m);
        }
    }

    /**
     * Component.setVisible goes through show(boolean), which is a no-op here, so setShown can't
     * change this button's visibility.
     */
    class FixedToolButton extends ToolButton {
        private static final long serialVersionUID = -1842157059154167088L;

        public FixedToolButton(ImageIcon icon, java.lang.String command, java.lang.String tip) {
            super(icon, command, tip);
        }

        @Override
        public void hide() {}

        @Override
        public void show(boolean b) {}

        @Override
        public void show() {}
    }

    /** The vendor logo at the end of the toolbar: drawn without a button frame, it opens the vendor's site. */
    final class LogoButton extends ToolButton {
        private static final long serialVersionUID = 1L;

        /**
         * Drawn without border or filled background and with a hand cursor; its clicks reach
         * actionPerformed through the base constructor.
         */
        LogoButton(ImageIcon icon, java.lang.String command, java.lang.String tip) {
            super(icon, command, tip);
            super.setBorderPainted(false);
            super.setContentAreaFilled(false);
            super.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        }
    }

    /**
     * Same guarded setters as ToolButton, but only visibility and enabled state have
     * package-private twins; actionPerformed reads its selection as selected.
     */
    final class ToggleToolButton extends JToggleButton {
        private static final long serialVersionUID = -4366197616639733732L;

        ToggleToolButton(ImageIcon icon, java.lang.String command, java.lang.String tip) {
            super.setIcon(icon);
            super.setMargin(BUTTON_MARGIN);
            super.setActionCommand(command);
            super.addActionListener(Presentation.this);
            super.setToolTipText(tip);
        }

        @Override
        public void setVisible(boolean b) {}

        void setShown(boolean b) {
            super.setVisible(b);
        }

        @Override
        public void setEnabled(boolean b) {}

        void setActive(boolean b) {
            super.setEnabled(b);
        }

        @Override
        public void setIcon(Icon defaultIcon) {}

        @Override
        public void setText(String text) {}

        @Override
        public void setLabel(String label) {}

        @Override
        public void setToolTipText(String text) {}

        @Override
        public void setActionCommand(String command) {}

        @Override
        public void addActionListener(ActionListener listener) {}

        @Override
        public void setModel(ButtonModel newModel) {
            if (model == null) {
                super.setModel(newModel);
            }
        }

        @Override
        public void setAction(Action a) {}

        @Override
        public void setMargin(Insets m) {}
    }

    /**
     * Reports its command to Presentation.actionPerformed when chosen.
     */
    class MenuItem extends JMenuItem {
        private static final long serialVersionUID = 5003051668694833607L;

        MenuItem(java.lang.String label, Icon icon, java.lang.String command) {
            super(label, icon);
            addActionListener(Presentation.this);
            setActionCommand(command);
        }
    }

    /**
     * Its check state is what actionPerformed reads as selected for commands such as
     * anti-aliasing.
     */
    class CheckMenuItem extends JCheckBoxMenuItem {
        private static final long serialVersionUID = -3993520023190423164L;

        CheckMenuItem(java.lang.String label, Icon icon, java.lang.String command) {
            super(label, icon);
            addActionListener(Presentation.this);
            setActionCommand(command);
        }
    }

    /**
     * An arrow button beside an anchor tool button that opens a freshly built popup menu under the
     * anchor. Change listeners on both button models mirror rollover and pressed state, and the
     * anchor's enabled property and visibility are copied to this button.
     */
    abstract class PopupToolButton extends ToolButton implements ActionListener, ComponentListener, PropertyChangeListener, ChangeListener, PopupMenuListener {
        private static final long serialVersionUID = 173963333308541722L;

        private final JButton anchor;
        private JPopupMenu popup = null;

        public PopupToolButton(ToolButton anchor, java.lang.String tip) {
            super(resources.extensionIcon, null, tip);
            // Left and right margins are zeroed through setButtonMargin because setMargin is a
            // no-op here.
            Insets ecm = getMargin();
            ecm.left = 0;
            ecm.right = 0;
            setButtonMargin(ecm);

            this.anchor = anchor;
            anchor.getModel().addChangeListener(this);
            setFocusable(false);
            getModel().addChangeListener(this);
            addListener(this);
            anchor.addPropertyChangeListener("enabled", this);
            anchor.addComponentListener(this);
        }

        /**
         * True while a popup is tracked; the field is cleared when that popup is about to hide or
         * is cancelled.
         */
        public boolean isPopupVisible() {
            if (popup != null) {
                return true;
            }
            return false;
        }

        public void hidePopup() {
            if (popup != null) {
                popup.setVisible(false);
            }
        }

        @Override
        void setShown(boolean b) {
            super.setShown(b);
            if (!b) {
                hidePopup();
            }
        }

        @Override
        void setActive(boolean b) {
            super.setActive(b);
            if (!b) {
                hidePopup();
            }
        }

        protected abstract JPopupMenu createPopupMenu();

        @MireMexInternalAPI
        public void propertyChange(PropertyChangeEvent e) {
            setActive(anchor.isEnabled());
        }

        /**
         * While the popup is open the anchor is held in rollover and this button selected.
         * Otherwise anchor events copy rollover and armed-and-pressed to this button, and this
         * button's own events copy its rollover back to the anchor.
         */
        @MireMexInternalAPI
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == anchor.getModel()) {
                if (isPopupVisible() && !anchor.getModel().isRollover()) {
                    anchor.getModel().setRollover(true);
                } else {
                    getModel().setRollover(anchor.getModel().isRollover());
                    setSelected(anchor.getModel().isArmed() && anchor.getModel().isPressed());
                }
            } else {
                if (isPopupVisible() && !getModel().isSelected()) {
                    getModel().setSelected(true);
                } else {
                    anchor.getModel().setRollover(getModel().isRollover());
                }
            }
        }

        /**
         * Each click hides any popup still tracked and builds a new one, shown below the anchor at
         * its left edge.
         */
        @MireMexInternalAPI
        public void actionPerformed(ActionEvent e) {
            if (popup != null) {
                hidePopup();
            }
            popup = createPopupMenu();

            popup.addPopupMenuListener(this);
            popup.show(anchor, 0, anchor.getHeight());
        }

        @MireMexInternalAPI
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            anchor.getModel().setRollover(true);
            getModel().setSelected(true);
        }

        /**
         * The field is cleared only if the hiding popup is the current one, since a newer popup
         * may already have replaced it; the listener is removed so old popups stop calling back.
         */
        @MireMexInternalAPI
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            JPopupMenu source = (JPopupMenu)e.getSource();
            if (popup == source) {
                popup = null;
            }
            anchor.getModel().setRollover(false);
            getModel().setSelected(false);
            source.removePopupMenuListener(this);
        }

        @MireMexInternalAPI
        public void popupMenuCanceled(PopupMenuEvent e) {
            JPopupMenu source = (JPopupMenu)e.getSource();
            if (popup == source) {
                popup = null;
            }
        }

        @MireMexInternalAPI
        public void componentResized(ComponentEvent e) {}

        @MireMexInternalAPI
        public void componentMoved(ComponentEvent e) {}

        /**
         * Shown and hidden events both copy the anchor's visibility, which also closes the popup
         * when the anchor disappears.
         */
        @MireMexInternalAPI
        public void componentShown(ComponentEvent e) {
            setShown(anchor.isVisible());
        }

        @MireMexInternalAPI
        public void componentHidden(ComponentEvent e) {
            setShown(anchor.isVisible());
        }
    }

}
