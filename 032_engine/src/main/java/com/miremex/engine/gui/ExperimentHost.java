/*
 * Connects one experiment to a browser-side viewer: it tracks which presentable (the experiment
 * itself or one of its agents) is shown, the visible rectangle of it, and a newest-first
 * navigation history, and it feeds these to an SVGFrameProducer that the FrameSource turns into
 * frames. Client requests arrive through executeCommand (run control, navigation, snapshots,
 * speed) and executeUserAction (clicks and control input on SVG elements). Navigation methods
 * first set the view fields and then call pushFrame, which either records a new HistoryEntry or
 * replaces the newest one, and makes that entry the producer's root view. Reads of model state are
 * done while holding the experiment's read mutex. launch creates the history, checks whether
 * launching is allowed and can start a local server and browser; close stops the experiment and
 * releases the frame source, console buffer and servers.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.Presentable;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.internal.omniverse.OmniverseWebServer;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.localization.EngineVMethods;
import com.miremex.engine.internal.localization.InternalUtils;
import com.miremex.engine.internal.localization.Settings;
import com.miremex.engine.internal.localization.Locales;
import com.miremex.engine.internal.localization.EncodedString;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.omniverse_connector.CollectionUsdRepresentation;
import com.miremex.engine.omniverse_connector.OmniFrame;
import com.miremex.engine.omniverse_connector.UsdContext;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectIcon;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeInputControl;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeModelPrimitives;
import com.miremex.engine.presentation.ViewArea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Implements IExperimentHost for a single experiment and registers itself with that experiment in
 * the constructor. The history stays null until launch, so navigation done before launch updates
 * the view but records no entries.
 */
@MireMexInternalAPI
public class ExperimentHost implements IExperimentHost {
   // Directories removed on close if they are left empty
   private static final String[] tempDirectories = {"al_internal/al_temp", "al_uploads", "al_internal"};
   /**
    * Fixed for the host's lifetime; it supplies the read and write mutexes and the command queues
    * that the methods below rely on.
    */
   private final Experiment<?> experiment;
   /**
    * Volatile because the frame source reads it from its own thread when building frames, while
    * navigation replaces it.
    */
   private volatile Presentable presentable;
   /**
    * Collects queued dialogs, commands, the root view and the back-button state, and turns them
    * into frames.
    */
   private final SVGFrameProducer frameProducer = (new SVGFrameProducer());
   /**
    * Frame builder used by getUpdate; it asks the producer for a frame and attaches pending
    * console output to every frame it returns.
    */
   private final FrameSource frameSource = new FrameSource(this) {
      @Override
      SVGFrame buildFrame(boolean fullFrame) {
         SVGFrame frame;
         // Holding the read mutex keeps the model from changing while the producer walks the
         // presentable's shapes.
         synchronized (ExperimentHost.this.experiment.getMutexRead_xjal()) {
            frame = ExperimentHost.this.withConsoleUpdate(ExperimentHost.this.frameProducer.buildFrame(ExperimentHost.this.experiment, ExperimentHost.this.presentable, fullFrame));
         }
         return frame;
      }

      @Override
      SVGFrame buildExperimentFrame() {
         // The posted frame is built from the experiment alone and, unlike buildFrame, without
         // taking the read mutex.
         return ExperimentHost.this.withConsoleUpdate(ExperimentHost.this.frameProducer.buildPostedFrame(ExperimentHost.this.experiment));
      }
   };
   /**
    * Console output buffer, started and stopped by syncConsoleUpdates and drained into each frame
    * by withConsoleUpdate.
    */
   private final ConsoleUpdateBuffer consoleUpdates = new ConsoleUpdateBuffer(500);
   /**
    * Shared by every USD collection representation created in getOmniUpdate.
    */
   private final UsdContext omniContext = new UsdContext();
   /**
    * One representation per collection key, created on the first getOmniUpdate that sees the key
    * and reused by every later call.
    */
   private final Map<Object, CollectionUsdRepresentation<Object>> omniCollections = new HashMap<>();
   /**
    * True by default, so launch starts the console buffer unless it is switched off first.
    */
   private boolean sendConsoleItems = true;
   /**
    * Null for experiments that are not simulations; saveSnapshot and loadSnapshot reject those
    * experiments before using it.
    */
   private final SnapshotSerializer snapshotSerializer;
   /**
    * View rectangle in the presentable's coordinates; navigateHome resets it to the experiment
    * window size, and zoom and setCenter move it.
    */
   private double viewX;
   private double viewY;
   private double viewWidth;
   private double viewHeight;
   private boolean zoomAndPanningEnabled;
   private boolean developerPanelEnabled;
   private boolean developerPanelVisibleOnStart;
   /**
    * Title sent with the root view: an agent or experiment name, a view area title, or the key
    * under which a view area is registered.
    */
   private String currentTitle;
   /**
    * Newest entry first; the first entry always describes the current view once pushFrame has run.
    * Replaced by an empty list on launch and after a snapshot load.
    */
   private Deque<ExperimentHost.HistoryEntry> history;
   /**
    * Set only in launch when a server is requested, and stopped in close.
    */
   private volatile IExperimentServer experimentServer;

   public Presentable getPresentable() {
      return this.presentable;
   }

   /**
    * A presentable equal to the current one is ignored. When the switch is refused (an agent in a
    * non-simulation experiment) the view is left as it was; otherwise navigateHome resets the view
    * and records a new history entry.
    */
   public void setPresentable(Presentable presentable) {
      if (presentable != this.presentable) {
         if (this.switchPresentable(presentable)) {
            this.navigateHome();
         }
      }

   }

   public Experiment<?> getExperiment() {
      return this.experiment;
   }

   /**
    * Resolves a dot-separated path to an agent, starting from the root agent. Each component after
    * the second is a name or name[index]; for "E.root.people[3].house" it picks element 3 of the
    * embedded agent list people, then the embedded agent house inside it. matches ends up false
    * when some component did not resolve exactly, yet navigation still goes to the deepest agent
    * found.
    */
   private void navigateToPath(String path) {
      boolean matches = true;
      Presentable target = this.experiment;

      // split takes a regular expression, so the dot is escaped.
      String[] components = path.split("\\.");
      // A non-simulation experiment, or a path of one component, keeps the experiment as target.
      if (this.isSimulation() && components.length > 1) {
         Agent top = this.experiment.getEngine().getRoot();
         if (top != null) {
            // The first two path components name the experiment and the root agent
            for(int i = 2; i < components.length; ++i) {
               int sqindex = components[i].indexOf("[");
               String className = sqindex < 0 ? components[i] : components[i].substring(0, sqindex);
               // A bracket without a closing "]" or a non-numeric index throws out of this method,
               // before anything is navigated.
               int index = sqindex < 0 ? 0 : Integer.parseInt(components[i].substring(sqindex + 1, components[i].indexOf("]")));
               // A negative index marks a mismatch but is clamped to 0 so a nearest agent is still
               // chosen.
               matches &= index >= 0;
               index = Math.max(0, index);
               // The "<population>" component selects from the current agent's default population
               // instead of its embedded objects.
               if (className.equals("<population>")) {
                  AgentList<?> population = top.getDefaultPopulation();
                  if (population != null && population.size() > 0) {
                     // An index past the end selects the last agent and marks the path as not
                     // matched; for a population of 5, index 7 picks element 4.
                     matches &= index <= population.size() - 1;
                     top = population.get(Math.min(index, population.size() - 1));
                  } else {
                     matches = false;
                  }
                  continue;
               }

               // When there are no embedded objects the component is skipped, and later components
               // are looked up from the same agent.
               List<Object> children = top.getEmbeddedObjects();
               if (children == null) {
                  matches = false;
                  continue;
               }

               boolean parentMatched = false;

               for(Object child : children) {
                  // A plain name matches only a single embedded agent; a bracketed name matches
                  // only an embedded agent list.
                  if (sqindex < 0 && child instanceof Agent && top.getNameOf((Agent)child).equals(className)) {
                     top = (Agent)child;
                     parentMatched = true;
                     break;
                  }

                  if (sqindex >= 0 && child instanceof AgentList && top.getNameOf((AgentList<?>)child).equals(className)) {
                     AgentList<?> list = (AgentList<?>)child;
                     if (list.size() > 0) {
                        matches &= index <= list.size() - 1;
                        top = list.get(Math.min(index, list.size() - 1));
                     } else {
                        matches = false;
                     }

                     parentMatched = true;
                     break;
                  }
               }

               // A component with no matching child leaves top unchanged and marks the path as not
               // matched.
               matches &= parentMatched;
            }

            target = top;
         } else {
            matches = false;
         }
      }

      // An unresolved path whose nearest agent is already shown only refreshes the frame,
      // replacing the newest history entry. An exact match to the current presentable reaches
      // setPresentable, which ignores it, so no frame is pushed.
      if (!matches && target == this.presentable) {
         this.pushFrame(false);
      } else {
         this.setPresentable(target);
      }

   }

   /**
    * Resets the view to the whole experiment window, takes the title from the presentable's name
    * and records a new history entry. Any presentable that is not an Agent is cast to Experiment
    * here.
    */
   public void navigateHome() {
      synchronized (this.experiment.getMutexRead_xjal()) {
         this.viewX = 0.0D;
         this.viewY = 0.0D;
         this.viewWidth = (double)this.experiment.getWindowWidth();
         this.viewHeight = (double)this.experiment.getWindowHeight();
         if (this.presentable == null) {
            this.currentTitle = null;
         } else if (this.presentable instanceof Agent) {
            this.currentTitle = ((Agent)this.presentable).getName();
         } else {
            this.currentTitle = ((Experiment)this.presentable).getName();
         }

         this.pushFrame(true);
      }

   }

   /**
    * Looks for a view area of the current presentable whose title or registration key equals the
    * name, and navigates to the first one found. Because the areas are gathered into a HashMap,
    * which of several matching areas wins is not defined. Monitors are reentrant, so navigateTo
    * can take the read mutex again while it is held here.
    */
   private void navigateToViewArea(String name) {
      synchronized (this.experiment.getMutexRead_xjal()) {
         if (this.presentable != null) {
            Map<String, ViewArea> targetAreas = new HashMap();
            this.presentable.getViewAreas(targetAreas);
            Iterator iterator = targetAreas.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry<String, ViewArea> e = (Entry)iterator.next();
               ViewArea vv = e.getValue();
               if (vv.getTitle() != null && vv.getTitle().equals(name) || e.getKey().equals(name)) {
                  this.navigateTo(vv);
                  break;
               }
            }

            return;
         }
      }

   }

   @MireMexInternalAPI
   public void navigateTo(ViewArea viewArea) {
      // Compared before the switch, so a new history entry is recorded only when the owner
      // changes; moving to another area of the same presentable replaces the newest entry.
      boolean isDifferent = viewArea.getOwner() != this.presentable;
      // When the owner is an agent in a non-simulation experiment the switch is refused and
      // nothing changes.
      if (this.switchPresentable(viewArea.getOwner())) {
         this.viewX = viewArea.getX();
         this.viewY = viewArea.getY();
         this.viewWidth = viewArea.getWidth();
         this.viewHeight = viewArea.getHeight();
         // An untitled area takes the key under which its owner registers that very object
         // (identity comparison); if no key refers to it, the previous title is kept.
         if (viewArea.getTitle() == null) {
            Map<String, ViewArea> viewAreas = new HashMap();
            this.presentable.getViewAreas(viewAreas);
            Iterator iterator = viewAreas.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry<String, ViewArea> e = (Entry)iterator.next();
               if (e.getValue() == viewArea) {
                  this.currentTitle = e.getKey();
                  break;
               }
            }
         } else {
            this.currentTitle = viewArea.getTitle();
         }

         synchronized (this.experiment.getMutexRead_xjal()) {
            this.pushFrame(isDifferent);
         }

      }
   }

   /**
    * Shrinks the view around its fixed centre. Example: view 0,0 800x600 with zoom 2 becomes
    * 200,150 400x300, and the centre stays at 400,300. The newest history entry is replaced, not
    * added.
    */
   public void zoomIn(double zoom) {
      this.viewX += this.viewWidth * (1.0D - 1.0D / zoom) / 2.0D;
      this.viewY += this.viewHeight * (1.0D - 1.0D / zoom) / 2.0D;
      this.viewWidth /= zoom;
      this.viewHeight /= zoom;
      this.pushFrame(false);
   }

   /**
    * Inverse of zoomIn with the same factor: from 200,150 400x300 with zoom 2 the view grows back
    * to 0,0 800x600.
    */
   public void zoomOut(double zoom) {
      this.viewX -= this.viewWidth * (zoom - 1.0D) / 2.0D;
      this.viewY -= this.viewHeight * (zoom - 1.0D) / 2.0D;
      this.viewWidth *= zoom;
      this.viewHeight *= zoom;
      this.pushFrame(false);
   }

   /**
    * Keeps the view size and moves its top-left corner so that x,y become the middle.
    */
   public void setCenter(double x, double y) {
      this.viewX = x - this.viewWidth / 2.0D;
      this.viewY = y - this.viewHeight / 2.0D;
      this.pushFrame(false);
   }

   /**
    * The flag is part of the history entry and the root view, so a frame is pushed for the client
    * to receive it.
    */
   public void setZoomAndPanningEnabled(boolean b) {
      this.zoomAndPanningEnabled = b;
      this.pushFrame(false);
   }

   public boolean isZoomAndPanningEnabled() {
      return this.zoomAndPanningEnabled;
   }

   /**
    * Only read by getConfiguration; changing it does not push a frame.
    */
   public void setDeveloperPanelEnabled(boolean b) {
      this.developerPanelEnabled = b;
   }

   public void setDeveloperPanelVisibleOnStart(boolean b) {
      this.developerPanelVisibleOnStart = b;
   }

   /**
    * Works on the host's current presentable; requireNonNull turns a missing model-elements shape
    * into a NullPointerException carrying that message.
    */
   public void addInspect(double screenX, double screenY, Presentable presentable, String watchName) {
      synchronized (this.experiment.getMutexRead_xjal()) {
         Objects.requireNonNull(this.presentable.getModelElementsShape(), "Can't add inspect on basic Agent type").addInspect(screenX, screenY, watchName);
      }
   }

   /**
    * Unlike addInspect, a presentable without a model-elements shape fails here with a plain
    * NullPointerException.
    */
   public void removeInspect(Presentable presentable, String watchName) {
      synchronized (this.experiment.getMutexRead_xjal()) {
         this.presentable.getModelElementsShape().removeInspect(watchName);
      }
   }

   /**
    * Queued in the producer and delivered with a later frame; the arguments are kind, details and
    * text, so the details come before the message.
    */
   public void showMessageDialog(String message) {
      this.frameProducer.addMessage("message", "", message);
   }

   public void showErrorDialog(String message, String details) {
      this.frameProducer.addMessage("error", details, message);
   }

   public void showErrorInModelDialog(String message, String details) {
      this.frameProducer.addMessage("error", details, message);
   }

   /**
    * Runs the save later on the model execution command queue, and success or error is reported
    * through the callbacks instead of a return value. A running experiment is paused for the write
    * and resumed afterwards. Because success runs inside the try block, an exception it throws is
    * also passed to error.
    */
   public void saveSnapshot(final String file, final Runnable success, final Consumer<Throwable> error) {
      if (!this.isSimulation()) {
         throw new UnsupportedOperationException("Snapshot operations are only available in simulation experiment");
      } else {
         // Level 0 of the engine's methods object rules snapshots out; the exception is thrown to
         // the caller at once, not through the error callback.
         if (((EngineVMethods)this.experiment.getEngine().getVMethods()).getLevel() == 0) {
            RuntimeException ex = new RuntimeException(Messages.snapshotsNotAvailable);
            StackTraceElement[] stack = ex.getStackTrace();
            // Keeps only the last element of the stack trace; an empty trace is left as it is.
            ex.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
            throw ex;
         } else {
            this.experiment.modelExecutionCommandQueue.add(new Runnable() {
               public void run() {
                  File f = new File(file);
                  // Captured before pausing so the finally block resumes only an experiment that
                  // was running.
                  Experiment.State state = ExperimentHost.this.currentState();
                  if (state == Experiment.RUNNING) {
                     ExperimentHost.this.experiment.pause();
                  }

                  try {
                     try (OutputStream os = new FileOutputStream(f)) {
                        ExperimentHost.this.snapshotSerializer.save(os, ExperimentHost.this.new ProgressListener());
                        if (success != null) {
                           success.run();
                        }
                     }
                  } catch (Throwable th) {
                     th.printStackTrace();
                     if (error != null) {
                        error.accept(th);
                     }
                  } finally {
                     if (state == Experiment.RUNNING) {
                        ExperimentHost.this.experiment.run();
                     }

                  }

               }
            });
         }
      }
   }

   /**
    * For simulation experiments the state is read while holding the engine's monitor; other
    * experiments are read without a lock.
    */
   private Experiment.State currentState() {
      Experiment.State state;
      if (this.isSimulation()) {
         synchronized (this.experiment.getEngine()) {
            state = this.experiment.getState();
         }
      } else {
         state = this.experiment.getState();
      }

      return state;
   }

   /**
    * The state of the experiment, as the omniverse connector reads it.
    */
   public Experiment.State getExperimentState() {
      return this.currentState();
   }

   /**
    * The model's omniverse frame: the agents and shapes the model keeps in its USD collections (the
    * root's custom object "UsdCollections", a container path to the objects under it), each by its id
    * with its position; all of them in a full frame, else only what changed since the last frame.
    */
   public OmniFrame getOmniUpdate(boolean fullFrame) {
      OmniFrame frame = new OmniFrame(fullFrame);
      synchronized (this.experiment.getMutexRead_xjal()) {
         // Maps each collection key, used as the USD path, to the set of objects in that
         // collection.
         Map<Object, Set<Object>> collections = this.rootCustomObject("UsdCollections");
         if (collections != null) {
            for (Entry<Object, Set<Object>> collection : collections.entrySet()) {
               // The representation keeps the set it was built with; a different set returned for
               // the same key in a later call is not picked up.
               this.omniCollections.computeIfAbsent(collection.getKey(), path -> {
                  // Ids: an agent by its numeric id, any other object cast to Shape and identified
                  // by its USD id, so an object of another type fails with ClassCastException.
                  CollectionUsdRepresentation<Object> r = new CollectionUsdRepresentation<>(this.omniContext, collection.getValue(),
                        List.of(), String.valueOf(path), o -> o instanceof Agent ? Integer.toString(((Agent) o).getId()) : Long.toString(((Shape) o).getOrGenerateUSDId()));
                  r.addPositionUpdater("", o -> o instanceof Agent ? new PositionAndScale((Agent) o) : new PositionAndScale((Shape) o));
                  return r;
               }).fillFrame(frame);
            }
         }
      }
      return frame;
   }

   /**
    * The session parameters of the model's omniverse connector: its settings (the root's custom
    * object "OmniverseConnector", by the connector element's property names) without the password.
    */
   public Map<String, Object> getOmniParams() {
      // Copies in the connector's own order so the password can be removed without altering the
      // model's map.
      Map<String, Object> params = new LinkedHashMap<>();
      Map<String, Object> connector = this.rootCustomObject("OmniverseConnector");
      if (connector != null) {
         params.putAll(connector);
      }
      params.remove("password");
      return params;
   }

   /**
    * The password of the model's omniverse connector, or null when the model has none.
    */
   public String getOmniPassword() {
      Map<String, Object> connector = this.rootCustomObject("OmniverseConnector");
      return connector == null ? null : (String) connector.get("password");
   }

   /**
    * The result type is chosen by the caller, so a value of another type fails at the caller's
    * assignment. Returns null while there is no root agent.
    */
   private <T> T rootCustomObject(String key) {
      Agent root = this.experiment.getEngine().getRoot();
      return root == null ? null : root.ext(ExtRootModelAgent.class).getCustomObject(key);
   }

   /**
    * Works like saveSnapshot but replaces model state: the experiment is shown first, so no agent
    * from before the load remains the presentable. After a successful load the history is cleared
    * and the home view becomes its first entry.
    */
   public void loadSnapshot(final String file, final Runnable success, final Consumer<Throwable> error) {
      if (!this.isSimulation()) {
         throw new UnsupportedOperationException("Snapshot operations are only available in simulation experiment");
      } else {
         if (((EngineVMethods)this.experiment.getEngine().getVMethods()).getLevel() == 0) {
            RuntimeException ex = new RuntimeException(Messages.snapshotsNotAvailable);
            StackTraceElement[] stack = ex.getStackTrace();
            ex.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
            throw ex;
         } else {
            this.experiment.modelExecutionCommandQueue.add(new Runnable() {
               public void run() {
                  // Done on the command queue thread before the state is read, so a pause cannot
                  // happen between switching the view and loading.
                  ExperimentHost.this.setPresentable(ExperimentHost.this.experiment);
                  Experiment.State state = ExperimentHost.this.currentState();

                  try {
                     if (state == Experiment.RUNNING) {
                        ExperimentHost.this.experiment.pause();
                     }

                     try (InputStream is = InternalUtils.openSnapshotStream(ExperimentHost.this, file)) {
                        // The stream's currently available byte count is passed to the serializer
                        // together with the stream.
                        int available = is.available();
                        ExperimentHost.this.snapshotSerializer.load(is, available, ExperimentHost.this.new ProgressListener());
                     }

                     // Entries from before the load refer to replaced objects; navigateHome then
                     // records the first new entry.
                     ExperimentHost.this.history = new LinkedList();
                     ExperimentHost.this.navigateHome();
                     if (success != null) {
                        success.run();
                     }
                  } catch (Throwable th) {
                     th.printStackTrace();
                     System.err.println(String.format(Messages.snapshotLoadErrorFormat, InternalUtils.getErrorText(th)));
                     if (error != null) {
                        error.accept(th);
                     }

                     // Returns from the catch block, but the finally block still resumes a run
                     // that was paused.
                     return;
                  } finally {
                     if (state == Experiment.RUNNING) {
                        ExperimentHost.this.experiment.run();
                     }

                  }

               }
            });
         }
      }
   }

   /**
    * Queued in the producer and carried to the client with a later frame.
    */
   public void openWebSite(String url) {
      this.frameProducer.addWebsiteCommand(url);
   }

   /**
    * Sent to the client as a print command carrying the text.
    */
   public void copyToClipboard(String string) {
      this.frameProducer.addPrintCommand(string);
   }

   @Deprecated
   @MireMexInternalAPI
   public ExperimentHost(String experimentClassName) {
      this(createExperiment(experimentClassName));
   }

   @MireMexInternalAPI
   public ExperimentHost(Experiment<?> experiment) {
      this.experiment = experiment;
      this.snapshotSerializer = experiment instanceof ExperimentSimulation ? new SnapshotSerializer((ExperimentSimulation)experiment) : null;
      experiment.registerExperimentHost_xjal(this);
      this.viewX = 0.0D;
      this.viewY = 0.0D;
      this.viewWidth = (double)experiment.getWindowWidth();
      this.viewHeight = (double)experiment.getWindowHeight();
      this.zoomAndPanningEnabled = true;
   }

   @Deprecated
   private static Experiment<?> createExperiment(String experimentClassName) {
      try {
         return (ExperimentSimulation)Class.forName(experimentClassName).newInstance();
      } catch (Exception ex) {
         throw InternalUtils.wrapFormatted(ex, "Couldn't find experiment class %s", new Object[]{experimentClassName});
      }
   }

   /**
    * Each call builds a new configuration: host-level values first, then whatever the experiment
    * fills in through internalFillConfig.
    */
   public LaunchConfiguration getConfiguration() {
      LaunchConfiguration config = new LaunchConfiguration();
      config.language = Locales.current().toString();
      config.debug = InternalUtils.isDebug();
      config.developerPanelEnabled = this.developerPanelEnabled;
      config.developerPanelVisibleOnStart = this.developerPanelVisibleOnStart;
      this.experiment.internalFillConfig(config);
      return config;
   }

   @MireMexInternalAPI
   public void launch(boolean server, boolean runExperiment) {
      this.history = new LinkedList();
      this.syncConsoleUpdates();
      if (this.canLaunch()) {
         if (runExperiment) {
            this.runExperiment();
         } else if (this.presentable == null) {
            this.setPresentable(this.experiment);
         }

         if (server) {
            try {
               Class<?> cl = Class.forName((new EncodedString(new long[]{-5000578254879456294L, -3167900666315314108L, 473779430453534775L, 4064733791818945307L, 4466596800345572521L})).toString());
               Method m = cl.getMethod((new EncodedString(new long[]{8211775463029821959L, 1146567412597190000L})).toString(), Object.class);
               m.invoke(cl, this);
               this.experimentServer = ExperimentServerSupport.newServer(this);
            } catch (Throwable ex) {
               // Any failure in the reflective call or in server creation is wrapped with a
               // message built from an EncodedString.
               throw InternalUtils.wrap(ex, (new EncodedString(new long[]{730904674029423430L, -1917389521078376667L, -6876218842131691243L, -3348517241424694454L, -3583333573840574880L})).toString());
            }

            int port;
            try {
               // start returns the port that is appended to the address opened in the browser.
               port = this.experimentServer.start();
            } catch (Throwable ex) {
               throw InternalUtils.wrap(ex, (new EncodedString(new long[]{2288517945945488717L, -3876279223593353216L, 919044621420495466L, 8024138896529286042L})).toString());
            }

            String url = (new EncodedString(new long[]{-3607568652783599486L, -3859097454594905530L, -8513646534901850882L, 9021369654582518447L})).toString() + port;

            try {
               launchBrowser(url);
            } catch (IOException ex) {
               System.err.println(url);
               throw InternalUtils.wrap(ex, (new EncodedString(new long[]{-8354724180711025851L, -511819230810883724L, 7075055893234400357L, -8417037954070229551L, -7032215014696171770L})).toString());
            }
         }

      }
   }

   /**
    * Uses the browser path from settings when one is set, else the bundled Chromium executable and
    * its arguments. If that file is missing, a second fixed path is tried; when neither exists,
    * the system default browser is asked to open the address.
    */
   private static void launchBrowser(String url) throws IOException {
      String browserPath = Settings.get("standaloneBrowserPath", (String)null);
      String arguments;
      if (browserPath != null) {
         arguments = Settings.get("standaloneBrowserCommandArguments", (new EncodedString(new long[]{1777654948716940128L, -1036272016530744306L})).toString());
      } else {
         browserPath = SharedUtils.getChromiumExecutablePath(SharedUtils.getChromiumPackFolderName());
         arguments = SharedUtils.getChromiumExecutableArguments();
      }

      if (!(new File(browserPath)).exists()) {
         String jav = (new EncodedString(new long[]{7967472886513023047L, 9148705920396313602L, 4687941321350923204L, -7698286865959101999L, -1610412404525705956L, -5186219698894821812L, 6293058730891171466L, -6605792230288744824L, -6165166547349844697L, 4631310787781477956L})).toString();
         if ((new File(jav)).exists()) {
            browserPath = jav;
         }
      }

      if ((new File(browserPath)).exists()) {
         // The argument template is passed as one process argument after "$1" is replaced by the
         // address, so any spaces in it do not split it.
         Process process = (new ProcessBuilder(new String[]{browserPath, arguments.replace("$1", url)})).start();
         // The shutdown hook ends the browser process when the JVM exits.
         Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
         }));
      } else {
         System.err.println(String.format("Couldn't find browser: %s. Attermpting to open system-default browser for url: %s", browserPath, url));
         com.miremex.engine.internal.localization.SystemBrowser.open(url);
      }

   }

   /**
    * Reads the start origin from a fresh configuration; any origin other than one fixed
    * EncodedString value allows launching at once. Otherwise the engine's methods object is
    * fetched reflectively, falling back to the default state when that fails. Launching is allowed
    * only when its level is nonzero and bit 1 of the flags is clear: flags 2 with a nonzero level
    * pass, flags 3 are refused.
    */
   private final boolean canLaunch() {
      LaunchConfiguration conf = new LaunchConfiguration();
      this.experiment.internalFillConfig(conf);
      if (!conf.startOrigin.equals((new EncodedString(new long[]{4287048298107482002L, -7894206425680325020L, 903073952580448796L})).toString())) {
         return true;
      } else {
         Engine e = this.experiment.getEngine();

         EngineVMethods s;
         try {
            Method fields = Class.forName((new EncodedString(new long[]{-2212823354938965488L, -4240664950433524694L, -3482051246480362014L, -8541473467894356777L, 7416661422702929012L})).toString()).getMethod((new EncodedString(new long[]{3137261513399000438L, -1755638775614317720L, -7156027288404118230L})).toString());
            s = (EngineVMethods)fields.invoke(e);
         } catch (Exception ex) {
            s = new EngineVMethods(EngineVMethods.defaultState());
         }

         if (s.getLevel() != 0 && (s.getFlags() & 1) != 1) {
            return true;
         } else {
            try {
               // On refusal the engine is given a methods object in the default state; errors from
               // this reflective call are ignored.
               Method fields = Class.forName((new EncodedString(new long[]{-8001831727916587804L, 5792998333733152515L, 2063857941528788438L, 4863830052918424883L, -326163112542149475L})).toString()).getMethod((new EncodedString(new long[]{7288768629105645498L, 4866461618655679068L, 6739937593829785142L})).toString(), Class.forName((new EncodedString(new long[]{-5591646693507938405L, 2090504699285806697L, 7103264352572056730L})).toString()));
               fields.invoke(e, new EngineVMethods(EngineVMethods.defaultState()));
            } catch (Exception ex) {
            }

            System.err.println((new EncodedString(new long[]{-5607968357551559306L, 6877744188862529511L, 858026191328026704L, 9127770355153465406L, -4897600965231830400L, 5946001490082114376L, -2692975307067560596L})).toString());
            return false;
         }
      }
   }

   /**
    * Brings the buffer in line with sendConsoleItems; calling it when both already agree does
    * nothing.
    */
   private void syncConsoleUpdates() {
      if (this.sendConsoleItems && !this.consoleUpdates.isActive()) {
         this.consoleUpdates.start();
      } else if (!this.sendConsoleItems && this.consoleUpdates.isActive()) {
         this.consoleUpdates.stop();
      }

   }

   private boolean isSimulation() {
      return this.experiment instanceof ExperimentSimulation;
   }

   @MireMexInternalAPI
   public void close() {
      // the server of the model's omniverse connector, started by the connector element's generated code
      OmniverseWebServer omniServer = this.isSimulation() ? this.rootCustomObject("OmniverseWebServer") : null;
      try {
         if (this.presentable != this.experiment) {
            this.setPresentable(this.experiment);
         }

         if (this.experiment.isCommandEnabled(Experiment.STOP)) {
            this.experiment.stop();
         }

         // Stop is tried again after the queues are disposed, for the case where the command is
         // still enabled then.
         this.experiment.modelExecutionCommandQueue.dispose(true);
         this.experiment.mutexModelActionQueue.dispose(true);
         if (this.experiment.isCommandEnabled(Experiment.STOP)) {
            this.experiment.stop();
         }

         try {
            // Errors from destroying are printed and swallowed so the finally cleanup still runs.
            this.experiment.destroy_xjal();
         } catch (Throwable th) {
            th.printStackTrace();
         }
      } finally {
         this.frameSource.stop();
         this.consoleUpdates.stop();
         deleteEmptyTempDirectories();
         if (this.experimentServer != null) {
            this.experimentServer.stop();
         }
         if (omniServer != null) {
            omniServer.stop();
         }

      }

   }

   /**
    * Paths are relative to the working directory. The child al_internal/al_temp is listed before
    * its parent al_internal, so one pass can remove both when the child was the parent's only
    * content. Each failure is ignored, including the NullPointerException when list() returns
    * null.
    */
   private static void deleteEmptyTempDirectories() {
      String[] directories = tempDirectories;
      int count = directories.length;

      for(int i = 0; i < count; ++i) {
         String tempDir = directories[i];
         File directory = new File(tempDir);

         try {
            if (directory.exists() && directory.isDirectory() && directory.list().length == 0) {
               directory.delete();
            }
         } catch (Exception ex) {
         }
      }

   }

   @MireMexInternalAPI
   public AnimationPacket getUpdate(boolean includeReplay) {
      this.frameSource.awaitFrame();
      return this.frameSource.getUpdate(includeReplay);
   }

   @MireMexInternalAPI
   public long getNextFrameNumber() {
      return this.frameSource.getNextFrameNumber();
   }

   @MireMexInternalAPI
   public void executeUserAction(long id, String payload) {
      try {
         synchronized (this.experiment.getMutexWrite_xjal()) {
            synchronized (this.experiment.getMutexRead_xjal()) {
               SVGElement e = this.presentable.getPresentationShape().findSVGElement(id);
               if (e == null) {
                  ShapeModelElementsGroup g = this.presentable.getModelElementsShape();
                  if (g != null) {
                     e = g.findSVGElement(id);
                  }
               }

               if (e == null) {
                  System.out.println((new StringBuilder()).append("Unable to execute user action: SVG element with id ").append(id).append(" not found, possibly has been deleted already").toString());
               } else {
                  // Input controls, charts, model primitives and inspects interpret the payload
                  // themselves; every other element is treated as a click.
                  if (e instanceof ShapeInputControl) {
                     e.executeUserAction(payload);
                  } else {
                     if (e instanceof Chart) {
                        e.executeUserAction(payload);
                        return;
                     }

                     if (e instanceof ShapeModelPrimitives) {
                        e.executeUserAction(payload);
                        return;
                     }

                     if (e instanceof ShapeInspect) {
                        e.executeUserAction(payload);
                        return;
                     }

                     this.dispatchClick(e, payload);
                     return;
                  }

               }
            }
         }
      } catch (Throwable th) {
         InternalUtils.reportError(th);
         this.showErrorDialog(th.toString(), "Error while executing user action");
         th.printStackTrace();
      }
   }

   /**
    * Maps the command name to a case number by its hash code and then an equals check; an unknown
    * name keeps -1 and is ignored without an error. Number parsing, a missing separator or an
    * unknown time unit throw to the caller.
    */
   public void executeCommand(String command, String string) {
      String key = command;
      byte index = -1;
      switch(key.hashCode()) {
      case -1998592768:
         if (key.equals("rununtiltime")) {
            index = 9;
         }
         break;
      case -1404804362:
         if (key.equals("pauseattime")) {
            index = 8;
         }
         break;
      case -1009366285:
         if (key.equals("setpresentable")) {
            index = 5;
         }
         break;
      case -919813538:
         if (key.equals("runfor")) {
            index = 10;
         }
         break;
      case 113291:
         if (key.equals("run")) {
            index = 3;
         }
         break;
      case 3015911:
         if (key.equals("back")) {
            index = 11;
         }
         break;
      case 3208415:
         if (key.equals("home")) {
            index = 4;
         }
         break;
      case 3540684:
         if (key.equals("step")) {
            index = 0;
         }
         break;
      case 3540994:
         if (key.equals("stop")) {
            index = 2;
         }
         break;
      case 94756344:
         if (key.equals("close")) {
            index = 13;
         }
         break;
      case 106440182:
         if (key.equals("pause")) {
            index = 1;
         }
         break;
      case 155830849:
         if (key.equals("savesnapshot")) {
            index = 6;
         }
         break;
      case 1433907493:
         if (key.equals("setspeed")) {
            index = 7;
         }
         break;
      case 1504007338:
         if (key.equals("loadsnapshot")) {
            index = 12;
         }
         break;
      case 1862663084:
         if (key.equals("navigateto")) {
            index = 14;
         }
      }

      switch(index) {
      case 0:
         this.experiment.step();
         break;
      case 1:
         this.experiment.pause();
         break;
      case 2:
         this.experiment.stop();
         break;
      case 3:
         this.runExperiment();
         break;
      case 4:
         this.navigateHome();
         break;
      case 5:
         this.navigateToPath(string);
         break;
      case 6:
         String fileName;
         if (string != null && !string.isEmpty()) {
            File f = new File(string);
            if (f.exists() && f.isDirectory()) {
               // An existing directory receives a generated file name, with a trailing slash added
               // when needed.
               fileName = this.snapshotFileName(string.endsWith("/") ? string : string + "/");
            } else {
               fileName = string;
            }
         } else {
            (new File("al_internal/al_temp")).mkdirs();
            fileName = this.snapshotFileName("al_internal/al_temp/");
         }

         // fileName is assigned exactly once on every branch, so the callbacks can capture it;
         // they post snapshot-ready with the file name, or snapshot-error with the error text.
         this.saveSnapshot(fileName, () -> {
            this.postCommand("snapshot-ready", new String[]{"file-name"}, new String[]{fileName});
         }, (th) -> {
            this.postCommand("snapshot-error", new String[]{"text"}, new String[]{InternalUtils.getErrorText(th)});
         });
         break;
      case 7:
         this.setSpeed(Double.parseDouble(string));
         break;
      case 8: {
         // pauseattime and rununtiltime pass the parsed time unchanged; runfor converts its
         // duration to engine time first.
         double time = Double.parseDouble(string);
         this.getSimulation().customRunPause_xjal(false, true, time);
         break;
      }
      case 9: {
         double time = Double.parseDouble(string);
         this.getSimulation().customRunPause_xjal(true, true, time);
         break;
      }
      case 10:
         // The argument is an amount and a TimeUnits constant name separated by "|"; without "|"
         // the substring call throws.
         int sep = string.indexOf("|");
         double timeout = Double.parseDouble(string.substring(0, sep));
         TimeUnits units = TimeUnits.valueOf(string.substring(sep + 1));
         this.getSimulation().customRunPause_xjal(true, false, this.toEngineTime(units, timeout));
         break;
      case 11:
         this.navigateBack();
         break;
      case 12:
         // The loaded file is deleted after success and after failure alike.
         this.loadSnapshot(string, () -> {
            this.postSimpleCommand("snapshot-ready");
            deleteFile(string);
         }, (ex) -> {
            this.postCommand("snapshot-error", new String[]{"text"}, new String[]{InternalUtils.getErrorText(ex)});
            deleteFile(string);
         });
         break;
      case 13:
         this.close();
         break;
      case 14:
         this.navigateToViewArea(string);
      }

   }

   /**
    * Uses the experiment name, else the model name property, else "Snapshot", followed by " - "
    * and the current date and time to the minute, with dashes in place of colons; a second save
    * within the same minute gets a numbered name from uniqueFileName.
    */
   private String snapshotFileName(String baseDir) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm");
      String modelName = this.getExperiment().getName();
      if (modelName == null) {
         modelName = this.experiment.getEngine().getModelProperties().getStringProperty(ModelPropertyName.MODEL_NAME);
         if (modelName == null || modelName.trim().isEmpty()) {
            modelName = "Snapshot";
         }
      }

      return uniqueFileName((new StringBuilder()).append(baseDir).append(InternalUtils.toFileName(modelName)).append(" - ").append(df.format(new Date())).toString(), ".als");
   }

   private static void deleteFile(String filePath) {
      File f = new File(filePath);
      if (f.exists()) {
         f.delete();
      }

   }

   /**
    * Adds " (n)" until no such file exists: when "a.als" and "a (1).als" exist, it returns "a
    * (2).als".
    */
   private static String uniqueFileName(String candidate, String extension) {
      int count = 0;
      String name;

      for(name = candidate + extension; (new File(name)).exists(); name = candidate + " (" + ++count + ")" + extension) {
      }

      return name;
   }

   /**
    * The fraction is -1 while progress is unknown; a null message is sent as the text "null".
    */
   private void postSnapshotProgress(double progress, String message) {
      this.postCommand("snapshot-progress", new String[]{"fraction", "text"}, new String[]{SharedUtils.svgNumberFormat(progress), String.valueOf(message)});
   }

   private void postSimpleCommand(String commandJSON) {
      this.postCommand(commandJSON, new String[0], new String[0]);
   }

   /**
    * Names and values are parallel arrays and must have the same length.
    */
   private void postCommand(String name, String[] argumentsNames, String[] argumentsValues) {
      this.frameProducer.postInformationCommand(name, argumentsNames, argumentsValues);
   }

   /**
    * Takes effect at once by starting or stopping the buffer.
    */
   public void setSendConsoleItems(boolean sendConsoleItems) {
      this.sendConsoleItems = sendConsoleItems;
      this.syncConsoleUpdates();
   }

   /**
    * Called for every frame the frame source builds, so console output travels with the frames.
    */
   private SVGFrame withConsoleUpdate(SVGFrame f) {
      f.setConsoleUpdate(this.consoleUpdates.takeUpdate());
      return f;
   }

   public double getProgress() {
      return this.experiment.getProgress();
   }

   /**
    * Infinity turns real-time mode off, which is full speed; any finite value turns it on with
    * that scale, so 10 gives a real-time scale of 10.
    */
   public void setSpeed(double stepsPerSecond) {
      // Fails for experiments other than simulation
      this.getSimulation();
      boolean realTime = stepsPerSecond < Double.POSITIVE_INFINITY;
      this.experiment.getEngine().setRealTimeMode(realTime);
      if (realTime) {
         this.experiment.getEngine().setRealTimeScale(stepsPerSecond);
      }

   }

   private ExperimentSimulation<?> getSimulation() {
      if (this.experiment instanceof ExperimentSimulation) {
         return (ExperimentSimulation)this.experiment;
      } else {
         throw new UnsupportedOperationException("This command requires Simulation experiment");
      }
   }

   /**
    * The state is read before run, because afterwards the experiment is no longer idle. Starting a
    * simulation from idle shows the root agent unless the user has already navigated, that is, the
    * history holds more than one entry.
    */
   private void runExperiment() {
      boolean wasIdle = this.currentState() == Experiment.State.IDLE;
      this.experiment.run();
      if (this.isSimulation() && wasIdle && (this.history == null || this.history.size() <= 1)) {
         this.setPresentable(this.experiment.getEngine().getRoot());
      }

   }

   /**
    * With calendar dates the simulation converts the timeout itself; otherwise the amount is
    * converted to the engine's time unit, so 2 hours become 120 when that unit is minutes.
    */
   double toEngineTime(TimeUnits units, double timeUntil) {
      return this.experiment.getEngine().isCalendarDateUsed() ? this.getSimulation().toTimeout(units, timeUntil) : units.convertTo(timeUntil, this.experiment.getEngine().getTimeUnit());
   }

   public void setMaxFPS(double maxFPS) {
      this.frameSource.setMaxFPS(maxFPS);
   }

   /**
    * Needs at least two entries. It drops the current one, then pops entries until one refers to a
    * live presentable that, for an agent, still has a root agent, restores its view and records it
    * as the new top. Example: [C, B, A] with B collected gives [A]. If every older entry is
    * dropped, the current view is recorded as the only entry.
    */
   private void navigateBack() {
      if (this.history != null && this.history.size() >= 2) {
         this.history.removeFirst();

         while(true) {
            if (!this.history.isEmpty()) {
               ExperimentHost.HistoryEntry entry = this.history.removeFirst();
               Presentable p = (Presentable)entry.presentable.get();
               if (p == null || !hasRootAgent(p)) {
                  continue;
               }

               this.switchPresentable(p);
               this.viewX = entry.x;
               this.viewY = entry.y;
               this.viewWidth = entry.width;
               this.viewHeight = entry.height;
               this.zoomAndPanningEnabled = entry.zoomAndPanningEnabled;
               this.currentTitle = entry.title;
               synchronized (this.experiment.getMutexRead_xjal()) {
                  this.pushFrame(true);
                  break;
               }
            }

            this.pushFrame(false);
            break;
         }
      } else {
         this.pushFrame(false);
      }

   }

   public SVGFrameProducer getFrameProducer() {
      return this.frameProducer;
   }

   @MireMexInternalAPI
   public void onAgentDestroyed_xjal(Agent a) {
      if (a == this.getPresentable()) {
         Agent rootAgent = a.getRootAgent();
         if (this.history != null) {
            if (a == rootAgent) {
               this.history.clear();
            } else if (!this.history.isEmpty()) {
               this.history.removeFirst();
            }
         }

         this.setPresentable(a != rootAgent ? rootAgent : this.experiment);
      }

   }

   /**
    * Returns true with no change for the current presentable and false for an agent in a
    * non-simulation experiment. Otherwise the old presentable's SVG images are released under the
    * read mutex before the new one is set. Callers must reset the view and push a frame
    * themselves.
    */
   private boolean switchPresentable(Presentable pb) {
      if (pb == this.presentable) {
         return true;
      } else if (pb instanceof Agent && !this.isSimulation()) {
         return false;
      } else {
         if (this.presentable != null) {
            synchronized (this.experiment.getMutexRead_xjal()) {
               this.frameProducer.removeSVGImages(this.presentable);
            }
         }

         this.presentable = pb;
         return true;
      }
   }

   /**
    * Presentables that are not agents always qualify; agents without a root agent are skipped by
    * navigateBack.
    */
   private static boolean hasRootAgent(Presentable pb) {
      return !(pb instanceof Agent) || ((Agent)pb).getRootAgent() != null;
   }

   /**
    * With pushFrame true a new entry is added; with false the newest entry is replaced. Example:
    * [A] and false gives [A'] with back disabled, while true gives [A', A] with back enabled.
    * Without a history the root view is still updated and back stays disabled; without a
    * presentable nothing happens.
    */
   private void pushFrame(boolean pushFrame) {
      if (this.presentable != null) {
         ExperimentHost.HistoryEntry entry = new ExperimentHost.HistoryEntry(this.presentable, this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.zoomAndPanningEnabled, this.currentTitle);
         if (this.history != null) {
            if (this.history.size() > 0 && !pushFrame) {
               this.history.removeFirst();
            }

            this.history.addFirst(entry);
         }

         this.frameProducer.setBackEnabled(this.history != null && this.history.size() >= 2);
         this.frameProducer.setRootView(entry);
      }
   }

   /**
    * The payload is "x y", optionally followed by "dblclick". Fewer than two numbers, or
    * non-numbers, throw to executeUserAction, which reports the error.
    */
   private void dispatchClick(SVGElement e, String payload) {
      String[] args = payload.split(" ");
      double mouseX = Double.parseDouble(args[0]);
      double mouseY = Double.parseDouble(args[1]);
      boolean doubleClick = args.length > 2 && args[2].equals("dblclick");
      // The map's click handler receives the y coordinate first.
      if (e instanceof ShapeGISMap) {
         ((ShapeGISMap)e).onClick(mouseY, mouseX);
      } else {
         ShapeGroup parent;
         if (e instanceof Shape) {
            Shape shape = (Shape)e;
            // A shape that does not take the click stops dispatch here.
            if (!shape.onClick(mouseX, mouseY)) {
               return;
            }

            parent = shape.getGroup();

            // Walks up the enclosing groups to the nearest model-elements group; a shape outside
            // any such group does nothing more.
            while(true) {
               while(parent != null) {
                  if (parent instanceof ShapeModelElementsGroup) {
                     ShapeEmbeddedObjectIcon source = ((ShapeModelElementsGroup)parent).getOwner();
                     if (source != null) {
                        // A double click opens the embedded agent, or the first agent of its
                        // population; an empty population opens nothing.
                        if (doubleClick) {
                           Agent a = null;
                           AgentList<?> list = source.getPopulation();
                           if (list == null) {
                              a = source.getEmbeddedObject();
                           } else if (list.size() > 0) {
                              a = list.get(0);
                           }

                           if (a != null) {
                              this.setPresentable(a);
                           }

                           return;
                        }

                        // A single click on an embedded object's shape adds an inspect for it.
                        ShapeModelElementsGroup.addInspect(source);
                     }

                     return;
                  }

                  parent = parent.getGroup();
               }

               return;
            }
         } else if (e instanceof MarkupShape) {
            ((MarkupShape)e).onClick(mouseX, mouseY);
         } else {
            // Element types without a click handler end here; executeUserAction reports the
            // exception to the client.
            throw new RuntimeException((new StringBuilder()).append("The element ").append(e.getClass().getName()).append(" has no click handler").toString());
         }
      }
   }

   /**
    * A view shown: the presentable (held weakly) and its area, zoom mode and title.
    */
   static final class HistoryEntry {
      /**
       * Held weakly so the history does not keep removed presentables alive; navigateBack skips
       * entries whose reference has been cleared.
       */
      final WeakReference<Presentable> presentable;
      final double x;
      final double y;
      final double width;
      final double height;
      final boolean zoomAndPanningEnabled;
      final String title;

      HistoryEntry(Presentable presentable, double x, double y, double width, double height, boolean zoomAndPanningEnabled, String title) {
         this.presentable = new WeakReference<>(presentable);
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
         this.zoomAndPanningEnabled = zoomAndPanningEnabled;
         this.title = title;
      }
   }

   /**
    * Created for each snapshot save or load, and forwards every change to the client as a
    * snapshot-progress command.
    */
   private class ProgressListener implements ProgressConsumer {
      private double progress = -1.0D;
      private String message = null;

      @Override
      public void setProgress(int percent) {
         // Negative percentages mean unknown (-1) and values above 100 are clamped: 45 gives 0.45,
         // 150 gives 1.0.
         this.progress = percent < 0 ? -1.0D : (double)Math.min(percent, 100) / 100.0D;
         this.report();
      }

      @Override
      public void setMessage(String message) {
         // Reports at once with the latest progress, so each message is sent together with the
         // current fraction.
         this.message = message;
         this.report();
      }

      private void report() {
         ExperimentHost.this.postSnapshotProgress(this.progress, this.message);
      }
   }
}
