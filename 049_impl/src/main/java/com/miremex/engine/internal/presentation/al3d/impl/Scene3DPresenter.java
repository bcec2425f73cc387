/*
 * Turns scene sync actions from the model thread into an Aviatrix3D scene graph and renders it on
 * one render-manager thread. The model thread calls queueAction to fill a batch under syncLock.
 * flushPending then moves that batch into a two-slot queue and interrupts the render thread. On
 * each frame, updateSceneGraph takes at most one batch and applies its actions, which call back
 * into the on* handlers. It then runs runtime-component behaviors, limits view size and may switch
 * to the no-shader fallback. onShapeCreated maps each shape type to a node class, and later
 * handlers update that node only when its type matches.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.sync.ArcChange;
import com.miremex.engine.internal.sync.AxisOrderParams;
import com.miremex.engine.internal.sync.ClockScaleChange;
import com.miremex.engine.internal.sync.ConveyorChange;
import com.miremex.engine.internal.sync.EscalatorChange;
import com.miremex.engine.internal.sync.FallbackRequest;
import com.miremex.engine.internal.sync.GroupAttach;
import com.miremex.engine.internal.sync.GroupChange;
import com.miremex.engine.internal.sync.GroupLink;
import com.miremex.engine.internal.sync.ImageChange;
import com.miremex.engine.internal.sync.ImageSourceChange;
import com.miremex.engine.internal.sync.IntersectionChange;
import com.miremex.engine.internal.sync.LightAttach;
import com.miremex.engine.internal.sync.LightChange;
import com.miremex.engine.internal.sync.LightColorChange;
import com.miremex.engine.internal.sync.LightPositionChange;
import com.miremex.engine.internal.sync.LineChange;
import com.miremex.engine.internal.sync.NavigationState;
import com.miremex.engine.internal.sync.Notification;
import com.miremex.engine.internal.sync.OvalChange;
import com.miremex.engine.internal.sync.PalletRackChange;
import com.miremex.engine.internal.sync.ParentChange;
import com.miremex.engine.internal.sync.PathChange;
import com.miremex.engine.internal.sync.PhantomChange;
import com.miremex.engine.internal.sync.PipeChange;
import com.miremex.engine.internal.sync.PolygonChange;
import com.miremex.engine.internal.sync.RectangleChange;
import com.miremex.engine.internal.sync.RoadChange;
import com.miremex.engine.internal.sync.SceneEvent;
import com.miremex.engine.internal.sync.ScenePresenterBase;
import com.miremex.engine.internal.sync.ServiceLineChange;
import com.miremex.engine.internal.sync.ShapeCreation;
import com.miremex.engine.internal.sync.ShapeDataChange;
import com.miremex.engine.internal.sync.ShapeRemoval;
import com.miremex.engine.internal.sync.StorageTankChange;
import com.miremex.engine.internal.sync.SyncAction;
import com.miremex.engine.internal.sync.TextChange;
import com.miremex.engine.internal.sync.TextShapeChange;
import com.miremex.engine.internal.sync.TextStyleChange;
import com.miremex.engine.internal.sync.WindowContentChange;
import com.miremex.engine.internal.sync.WindowStateChange;
import com.miremex.engine.markup.BulkConveyorBelt;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.CircularWall;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.Pipe;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.RectangularWall;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.presentation.Configuration3D;
import com.miremex.engine.presentation.Element3D_xjal;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.Light3DAmbient;
import com.miremex.engine.presentation.Light3DDirectional;
import com.miremex.engine.presentation.Light3DPoint;
import com.miremex.engine.presentation.Light3DSpot;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.Shape3DPhantom;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeWindow3D;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.ApplicationUpdateObserver;
import org.j3d.aviatrix3d.Geometry;
import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.ShaderObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.SharedGroup;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.SimpleViewport;
import org.j3d.aviatrix3d.Texture2D;
import org.j3d.aviatrix3d.TextureComponent2D;
import org.j3d.aviatrix3d.TextureSource;
import org.j3d.aviatrix3d.VertexGeometry;
import org.j3d.aviatrix3d.management.RenderManager;
import org.j3d.aviatrix3d.management.SingleThreadRenderManager;
import org.j3d.aviatrix3d.output.graphics.BaseSurface;
import org.j3d.aviatrix3d.output.graphics.SimpleAWTSurface;
import org.j3d.aviatrix3d.pipeline.graphics.GraphicsOutputDevice;
import org.j3d.renderer.aviatrix3d.loader.AVModel;
import org.j3d.renderer.aviatrix3d.loader.AVRuntimeComponent;
import org.j3d.renderer.aviatrix3d.nodes.BufferGeometry;
import org.xj3d.core.loading.LoaderThreadPool;
import org.xj3d.loaders.ogl.Web3DLoader;
import org.xj3d.loaders.ogl.Xj3DClockRuntime;

/**
 * Presentation stage for 3D visuals.
 */
public class Scene3DPresenter extends ScenePresenterBase
{
  /**
   * Queue of action batches from the model thread. Data passes asynchronously.
   */
  private final ArrayBlockingQueue<PendingBatch> pendingBatches = new ArrayBlockingQueue<PendingBatch>(2);

  /**
   * Guards pendingBatch in queueAction and flushPending. It is transient, so the constructor and
   * restoreFromStream, through initLock, each create a fresh instance.
   */
  private transient Object syncLock;

  /** The batch currently being filled. Accessed under syncLock. */
  private PendingBatch pendingBatch;

  /**
   * Root scene graph tree.
   */
  private final PresentationNode sceneState;

  /** Renderable views. */
  private final List<ShapeWindow3DNavigator> windows = new ArrayList<ShapeWindow3DNavigator>();

  /**
   * Current number of lights.
   */
  private int lightCount = 0;

  /** Model loader. */
  private Web3DLoader modelLoader = null;

  /** Texture cache. */
  private final TextureResolver textureCache = new TextureResolver(this);

  /** Rendering engine. */
  private final RenderManager renderManager;

  /** Render thread (null if unused). */
  private Thread renderThread = null;

  /** Shader provider. */
  private ShaderFactory shaderProvider = useShaders() ? new ShaderFactory(this) : new NullShaderBehavior(this);

  /** Whether OpenGL Shading Language is available. */
  public boolean useShaders()
  {
    // True only when the base class enables shading, the shader runtime reports support, and
    // shaders have not been disabled by the constructor argument or by onFallbackRequested.
    return isShadingEnabled() && ShaderObject.isAvailable_xjal() && !this.shadersDisabled;
  }

  /** Whether the fallback has been applied. */
  private boolean fallbackApplied = false;

  /** Whether shaders are disabled. */
  private boolean shadersDisabled = false;

  /**
   * Runtime components whose model behaviors are executed each frame.
   */
  private final List<AVRuntimeComponent> runtimeComponents;

  /**
   * Clock scale override, null by default.
   */
  private Float clockScale = null;

  /**
   * X Y Z order transform.
   */
  private final Matrix4f xyzAxisMatrix;

  /**
   * Y Z X order transform.
   */
  private final Matrix4f yzxAxisMatrix;

  /**
   * Z X Y order transform.
   */
  private final Matrix4f zxyAxisMatrix;

  /**
   * AWT output device.
   */
  private BaseSurface surface;

  /**
   * Placeholder instance for failed resources.
   */
  private final SharedNode failedNode;

  /**
   * Cache of loaded model nodes.
   */
  private KeyedCache<String, SharedNode> nodeCache;

  ImageIcon icon;

  ImageIcon altIcon;

  /**
   * @param shaderDisabled true to disable shaders
   */
  public Scene3DPresenter(boolean shaderDisabled)
  {
    // Created before anything else because the field is transient and has no initializer.
    syncLock = new Object();

    this.runtimeComponents = new ArrayList<AVRuntimeComponent>();

    this.clockScale = null;

    // Identity: the model's axes are used as they are.
    this.xyzAxisMatrix = new Matrix4f();
    this.xyzAxisMatrix.setIdentity();

    // Permutation matrix mapping (x, y, z) to (z, x, y); for example (1, 2, 3) becomes (3, 1, 2),
    // since row 0 takes z, row 1 takes x and row 2 takes y.
    this.yzxAxisMatrix = new Matrix4f();
    this.yzxAxisMatrix.m02 = 1;
    this.yzxAxisMatrix.m10 = 1;
    this.yzxAxisMatrix.m21 = 1;
    this.yzxAxisMatrix.m33 = 1;

    // Permutation matrix mapping (x, y, z) to (y, z, x); for example (1, 2, 3) becomes (2, 3, 1).
    // It is the transpose, and so the inverse, of the YZX matrix.
    this.zxyAxisMatrix = new Matrix4f();
    this.zxyAxisMatrix.m01 = 1;
    this.zxyAxisMatrix.m12 = 1;
    this.zxyAxisMatrix.m20 = 1;
    this.zxyAxisMatrix.m33 = 1;

    this.failedNode = new SharedNode();
    this.nodeCache = new KeyedCache<String, SharedNode>();

    // Resource paths are held as EncodedString and resolved relative to the Configuration3D class.
    this.icon = new ImageIcon(Configuration3D.class.getResource(new EncodedString(new long[]{697911102273960003L,
        7797351573818221273L, -3645274969990647948L, -1977855045309283880L}).toString()));
    this.altIcon = new ImageIcon(Configuration3D.class.getResource(new EncodedString(new long[]{3980363676584831786L,
        2764469851096007424L, -2472861354056502830L, -4449580841816564070L}).toString()));

    // Assigned before sceneState is built, so the PresentationNode gets a useShaders result that
    // honours the constructor argument.
    this.shadersDisabled = shaderDisabled;

    // Throws a RuntimeException if either required class cannot be loaded, so construction stops
    // before any render objects exist.
    loadNativeClasses();

    this.sceneState = new PresentationNode(useShaders());

    this.renderManager = new SingleThreadRenderManager();
    // 40 ms is the minimum time between frames.
    this.renderManager.setMinimumFrameInterval(40); // 25 Hz

    // The render manager calls updateSceneGraph on its own thread before every frame; this is the
    // only place the queued work is applied while displays exist.
    this.renderManager.setApplicationObserver(new ApplicationUpdateObserver()
    {
      @Override
      public void appShutdown()
      {
      }

      @Override
      public void updateSceneGraph()
      {
        // The first call records the thread running the frames; wakeRenderer interrupts it, and
        // removeDisplay clears it when the last display goes.
        if (Scene3DPresenter.this.renderThread == null)
        {
          Scene3DPresenter.this.renderThread = Thread.currentThread();
        }
        // Actions are applied before behaviors so behaviors see the newest scene state. Viewport
        // limits and the fallback check come last. Any Throwable is caught and logged so one bad
        // frame does not stop the render loop.
        try
        {
          // dispatch events
          Scene3DPresenter.this.drainPending();

          // execute model behaviors prior to rendering
          Scene3DPresenter.this.executeBehaviors();

          // restrict view scale
          Scene3DPresenter.this.applyViewportLimits();

          // load fallback
          Scene3DPresenter.this.switchToFallback();
        }
        catch (Throwable ex)
        {
          EngineUtils.logError(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs at most one real switch per request: once fallbackApplied is true it returns at once,
   * until onFallbackRequested clears the flag.
   */
  void switchToFallback()
  {
    if (this.fallbackApplied)
    {
      // already switched
      return;
    }
    // The flag stays false here, so the check repeats on later frames until shader availability is
    // known or shaders are disabled.
    if (!ShaderObject.isAvailabilityKnown_xjal() && !this.shadersDisabled)
    {
      // too early to determine whether shaders are supported
      return;
    }
    // With shading off there is nothing to replace; the method only marks itself applied.
    if (isShadingEnabled())
    {
      if (!ShaderObject.isAvailable_xjal() || this.shadersDisabled)
      {
        // switch to fallback
        this.sceneState.refreshShapes();
        // Shapes are refreshed and cached textures released so that they are rebuilt without
        // shader state.
        this.textureCache.releaseTextures();
        if (!(this.shaderProvider instanceof NullShaderBehavior))
        {
          this.shaderProvider = new NullShaderBehavior(this);
        }
        // Shaded cache entries have their shaders cleared and are re-keyed from "S" to "N". For
        // example, "S" + separator + path becomes "N" + separator + path, so later non-shaded
        // loads reuse the stripped node. Entries with null values are dropped.
        final KeyedCache<String, SharedNode> newCache = new KeyedCache<String, SharedNode>();
        final ShaderRemover fallbackNodes = new ShaderRemover();
        for (String key : this.nodeCache.keySet())
        {
          final SharedNode node = this.nodeCache.get(key);
          if (node == null)
          {
            continue;
          }
          if (key.startsWith("S"))
          {
            key = "N" + key.substring(1); // replace prefix with N
            fallbackNodes.clearShaders(node);
          }
          newCache.put(key, node);
        }
        this.nodeCache = newCache;
      }
    }
    this.fallbackApplied = true;
  }

  /**
   * Executes pending updates. Render thread only.
   */
  protected void drainPending()
  {
    // drainTo with a limit of 1 takes at most one batch per frame and does not block; an empty
    // queue returns 0 and nothing runs.
    final List<PendingBatch> request = new ArrayList<PendingBatch>();
    if (pendingBatches.drainTo(request, 1) == 0)
    {
      return;
    }
    this.onBatchReceived(request);

    // dispatch batches to appropriate overrides
    this.dispatchBatch(request);
  }

  /**
   * Executes model behaviors when scene state is complete.
   */
  private void executeBehaviors()
  {
    for (AVRuntimeComponent component : this.runtimeComponents)
    {
      // The override is applied only to clock runtimes; other components just execute their
      // behavior.
      if (this.clockScale != null && component instanceof Xj3DClockRuntime)
      {
        ((Xj3DClockRuntime) component).setClockScaleFactor(this.clockScale);
      }
      component.executeModelBehavior();
    }
    this.clockScale = null;
  }

  /**
   * Applies each action in each batch in order. Each action's apply calls back into one of this
   * class's on* handlers.
   */
  private final void dispatchBatch(final List<PendingBatch> batches)
  {
    this.onBeforeUpdate();

    for (PendingBatch batch : batches)
    {
      for (SyncAction response : batch)
      {
        // Each action has its own try block, so a failing action is reported and the rest of the
        // batch still runs.
        try
        {
          response.apply(this);
        }
        catch (Exception ex)
        {
           System.err.println(String.format(new EncodedString(new long[]{588193046779557567L, 5376219342219524962L,
               -8931026782687035986L, 9194220859456542780L, 4012730213742592241L, -62465482957132417L,
               -7455243162667714131L, 2092096065042838394L, -2059728514865607862L}).toString(), ex.toString()));
           ex.printStackTrace();
        }
      }
    }

    // Empty hook in this class, called once after every action of the drained batches has been
    // attempted.
    this.onAfterUpdate();
  }

  @Override
  public void queueAction(SyncAction action)
  {
    // Runs on the model thread; the lock keeps flushPending from swapping the batch out while an
    // action is being added.
    synchronized (syncLock)
    {
      if (this.pendingBatch == null)
      {
        this.pendingBatch = new PendingBatch();
      }
      this.pendingBatch.add(action);
    }
  }

  @Override
  public void flushPending()
  {
    // With no registered display, the batch is left in place, so actions keep piling up in
    // pendingBatch until a window exists.
    if (this.windows.isEmpty())
    {
      return;
    }

    synchronized (syncLock)
    {
      if (this.pendingBatch == null)
      {
        return;
      }
      final PendingBatch currentBatch = this.pendingBatch;
      this.pendingBatch = null;
      try
      {
        // offer waits up to two seconds for a free slot in the two-slot queue, and the lock is
        // held meanwhile, so queueAction blocks too. On timeout the batch becomes pendingBatch
        // again, later actions append to it, and the next flush retries.
        if (!this.pendingBatches.offer(currentBatch, 2, TimeUnit.SECONDS))
        {
          this.pendingBatch = currentBatch;
        }
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
    }
    // Interrupts the render thread so it stops waiting and picks up the new batch.
    wakeRenderer();
  }

  /**
   * Interrupts the render thread.
   */
  void wakeRenderer()
  {
    // renderThread is null before the first frame and after the last display is removed; in both
    // cases nothing is interrupted.
    if (this.renderThread != null)
    {
      this.renderThread.interrupt();
    }
  }

  /**
   * Observer called each time a new batch of actions is received.
   */
  private void onBatchReceived(final List<PendingBatch> batches)
  {
  }

  /**
   * Reads the default serialized fields, then recreates the transient lock that queueAction and
   * flushPending need.
   */
  private void restoreFromStream(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    initLock();
  }

  private void initLock()
  {
    this.syncLock = new Object();
  }

  /**
   * Queue of async actions.
   */
  private static final class PendingBatch extends ArrayList<SyncAction>
  {
    private static final long serialVersionUID = -7080383272436194797L;
  }

  /**
   * Limits the minimum view size.
   */
  private void applyViewportLimits()
  {
    // The list is copied under its lock so that refresh and viewport reads run without holding it
    // while addDisplay or removeDisplay change the list.
    final ShapeWindow3DNavigator[] snapshot;
    synchronized (this.windows)
    {
      if (this.windows.isEmpty())
      {
        return;
      }

      snapshot = this.windows.toArray(new ShapeWindow3DNavigator[this.windows.size()]);
    }

    // Takes the smallest side over all viewports; for 800x600 and 300x400 the result is min(600,
    // 300) = 300.
    int minViewSize = Integer.MAX_VALUE;
    for (ShapeWindow3DNavigator navigator : snapshot)
    {
      navigator.refresh();
      SimpleViewport viewport = navigator.getViewport();
      minViewSize = Math.min(minViewSize, Math.min(viewport.getWidth(), viewport.getHeight()));
    }
    // Integer.MAX_VALUE remains only if no navigator was seen, in which case no limit is set.
    if (minViewSize < Integer.MAX_VALUE)
    {
      this.sceneState.applyTransform().setMinSize(minViewSize);
    }
  }

  private void loadNativeClasses()
  {
    // checks that the required classes are present
    try
    {
      Class.forName(new EncodedString(new long[]{-403810644260718158L, 8225509754698886841L, -2375076971661749920L,
          1063266113338584797L, -8008338685964584974L, 5141317215329303115L}).toString());
      Class.forName(new EncodedString(new long[]{-2721560899508537607L, -4845907355394442902L, -6413182340617142059L,
          -6656240939645721517L, -6433544027100492824L, 2857288449827726092L, 1364170732731692000L,
          -3772794425941528320L}).toString());
    }
    catch (ClassNotFoundException e)
    {
      // The failure is wrapped with the library-missing message and passed through keepLastFrame
      // before being thrown out of the constructor.
      throw com.miremex.engine.internal.EngineUtils.keepLastFrame(new RuntimeException(com.miremex.engine.internal.MagicStrings.LIBRARY_MISSING, e));
    }
  }

  @Override
  protected void onSceneEvent(SceneEvent sce)
  {
    this.sceneState.applyTransform().applyStyle(sce);
  }

  @Override
  protected void onFallbackRequested(FallbackRequest request)
  {
    // Already-disabled shaders make this a no-op. Otherwise fallbackApplied is cleared so the next
    // frame's switchToFallback performs the switch.
    if (!this.shadersDisabled)
    {
      this.shadersDisabled = true;
      this.fallbackApplied = false;
    }
  }

  @Override
  protected void onNotification(Notification notification)
  {
    this.sceneState.getStaticNodes().setColor(notification);
  }

  @Override
  protected void onClockScaleChanged(ClockScaleChange change)
  {
    // Read by executeBehaviors in the same frame, because drainPending runs before it in
    // updateSceneGraph.
    this.clockScale = change.scale;
  }

  @Override
  protected void onTextChanged(TextChange change)
  {
    // Like the other change handlers, this ignores shapes with no element or an element of another
    // type.
    Element3D_xjal el = change.getShape().get3DElement_xjal();
    if (el instanceof TransformedNode)
    {
      ((TransformedNode) el).setTransformParams(change);
    }
  }

  @Override
  protected void onGroupChanged(GroupChange change)
  {
    // TransformGroupNode is tested before TransformNode, so group nodes always take the first
    // branch.
    Element3D_xjal el = change.getShape().get3DElement_xjal();
    if (el instanceof TransformGroupNode)
    {
      ((TransformGroupNode) el).setRotation(change);
    }
    else if (el instanceof TransformNode)
    {
      ((TransformNode) el).setRotation(change);
    }
  }

  /**
   * Gets the matrix related to a given enum value.
   */
  private Matrix4f axisMatrixFor(Object3DAxisOrder axisOrder)
  {
    // Any value other than XYZ and YZX, including ZXY, gets the ZXY matrix; a null value makes the
    // switch throw NullPointerException.
    switch (axisOrder)
    {
    case OBJECT_3D_XYZ_AXIS_ORDER:
      return this.xyzAxisMatrix;
    case OBJECT_3D_YZX_AXIS_ORDER:
      return this.yzxAxisMatrix;
    default:
      return this.zxyAxisMatrix;
    }
  }

  @Override
  protected void onShapeCreated(ShapeCreation request)
  {
    final Element3DHolder p = request.getShape();
    // A shape that already has an element is left as it is, so a repeated creation request does
    // nothing.
    if (p.get3DElement_xjal() != null)
    {
      return;
    }

    AbstractNodeElement node;

    // For groups, the last GroupLink among the initial actions gives the enclosing group. That
    // group's element must already be a TransformGroupNode for the cast. With no link, the group
    // gets a transform of its own.
    if (p instanceof ShapeGroup || p instanceof ShapeEmbeddedObjectPresentation)
    {
      // reverse iteration to locate the immediate group's transform
      Element3DHolder grp = null;
      for (int i = request.actions.length - 1; i >= 0; i--)
      {
        if (request.actions[i] instanceof GroupLink)
        {
          grp = ((GroupLink) request.actions[i]).group;
          break;
        }
      }
      if (grp == null)
      {
        node = new TransformGroupNode();
      }
      else
      {
        node = new TransformGroupNode((TransformGroupNode) grp.get3DElement_xjal());
      }
    }
    else if (p instanceof Shape3DObject)
    {
      // reverse iteration to locate the axis order
      Object3DAxisOrder axisOrder = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
      boolean hasDepth = useShaders();
      for (int i = request.actions.length - 1; i >= 0; i--)
      {
        if (request.actions[i] instanceof AxisOrderParams)
        {
          AxisOrderParams params = (AxisOrderParams) request.actions[i];
          axisOrder = params.axisOrder;
          hasDepth &= params.shaded;
          break;
        }
      }
      final Shape3DObject shape = (Shape3DObject) p;
      // loadModelNode returns null for a model that failed to load, and that null is what
      // ExcludedMarker receives.
      node = new ExcludedMarker(
        loadModelNode(
          shape.getFilePath_xjal(),
          shape.getCustomColors_xjal(),
          hasDepth),
        axisMatrixFor(axisOrder)
        );
    }
    else if (p instanceof ShapePolyLine)
    {
      node = new RoundedPolygonMesh();
    }
    else if (p instanceof ShapeLine)
    {
      node = new ArrowLineShape();
    }
    else if (p instanceof ShapeRectangle)
    {
      node = new RectangleMesh();
    }
    else if (p instanceof ShapeArc)
    {
      node = new DiscSectorMesh();
    }
    else if (p instanceof ShapeOval)
    {
      node = new SectorMeshBase();
    }
    else if (p instanceof ShapeText)
    {
      node = new TextLabelNode();
    }
    else if (p instanceof ShapeImage)
    {
      node = new TexturedQuadNode(shaderProvider);
    }
    else if (p instanceof Light3DAmbient)
    {
      node = new AmbientLightHolder();
    }
    else if (p instanceof Light3DDirectional)
    {
      node = new DirectionalLightNode();
    }
    else if (p instanceof Light3DPoint)
    {
      node = new PointLightNode();
    }
    else if (p instanceof Light3DSpot)
    {
      node = new SpotLightNode();
    }
    else if (p instanceof Shape3DPhantom)
    {
      node = new TransformNode();
    }
    else if (p instanceof RectangularNode)
    {
      node = new RectangleMesh();
    }
    else if (p instanceof Path)
    {
      node = new PathShape();
    }
    else if (p instanceof PolygonalNode)
    {
      node = new RoundedPolygonMesh();
    }
    else if (p instanceof RectangularWall)
    {
      node = new RectangleMesh();
    }
    else if (p instanceof CircularWall)
    {
      node = new SectorMeshBase();
    }
    else if (p instanceof Wall)
    {
      node = new PathShape();
    }
    else if (p instanceof PalletRack)
    {
      node = new PalletRackShape();
    }
    else if (p instanceof RailwayTrack)
    {
      node = new PathShape();
    }
    else if (p instanceof ShapeGISMap)
    {
      node = new TexturedQuadNode(shaderProvider);
    }
    else if (p instanceof StorageTank)
    {
      node = new StorageTankShape();
    }
    else if (p instanceof Pipe)
    {
      node = new PipeMesh();
    }
    else if (p instanceof BulkConveyorBelt)
    {
      node = new ConveyorBeltShape();
    }
    else if (p instanceof ServiceWLine)
    {
      node = new ServiceLineNode((ServiceWLine) p);
    }
    else if (p instanceof EscalatorGroup)
    {
      node = new EscalatorMesh();
    }
    else if (p instanceof Road)
    {
      node = new PathOutlineNode();
    }
    else if (p instanceof Intersection)
    {
      node = new MarkupLabel();
    }
    else if (p instanceof ParkingLot)
    {
      node = new MarkupLabel();
    }
    else if (p instanceof BusStop)
    {
      node = new MarkupLabel();
    }
    else if (p instanceof StopLine)
    {
      node = new MarkupLabel();
    }
    else
    {
      throw new IllegalStateException(p.getClass().getName());
    }

    if (p instanceof Light3D)
    {
      // Only seven lights are enabled. Each of the first seven increments lightCount and refreshes
      // shaders, and the eighth and later are created disabled. onShapeRemoved resets the count
      // when a top-level group leaves the root.
      if (this.lightCount < 7)
      {
        this.lightCount++;
        this.shaderProvider.refreshShaders();
      }
      else
      {
        ((LightNode) node).disable();
      }
    }

    // The element is attached before the initial actions run, so handlers those actions call can
    // find it.
    p.set3DElement_xjal(node);

    // process initial playback requests in creation order
    for (SyncAction sync : request.actions)
    {
      sync.apply(this);
    }

    if (p instanceof ShapeTopLevelPresentationGroup)
    {
      this.sceneState.clearPresentation((ShapeTopLevelPresentationGroup) p);
    }
  }

  @Override
  protected void onShapeRemoved(ShapeRemoval request)
  {
    final Element3DHolder p = request.getShape();
    // Shapes never created, or already detached, have no element to remove.
    if (p.get3DElement_xjal() == null)
    {
      return;
    }

    final AbstractNodeElement e = (AbstractNodeElement) p.get3DElement_xjal();
    // Removing a top-level group that hangs directly under the root resets lightCount, so lights
    // created afterwards are enabled again.
    if (p instanceof ShapeTopLevelPresentationGroup && e.getParent() == this.sceneState)
    {
      this.lightCount = 0;
    }
    // The node is detached from its parent, but the shape keeps its element reference.
    e.setParent((TransformGroupNode) null);
  }

  @Override
  protected void onShapeParentChanged(ParentChange request)
  {
    final Element3DHolder p = request.getShape();
    // A null parent detaches the node. A non-null parent's element is cast to TransformGroupNode,
    // so only groups can be parents.
    if (p.get3DElement_xjal() instanceof AbstractNodeElement)
    {
      ((AbstractNodeElement) p.get3DElement_xjal()).setParent(
        request.parent != null ? (TransformGroupNode) request.parent.get3DElement_xjal() : null);
    }
  }

  @Override
  protected void onWindowStateChanged(WindowStateChange request)
  {
    final ShapeWindow3D presentation = (ShapeWindow3D) request.getShape();
    switch (request.kind)
    {
    // CREATE builds a navigator only if the window has none, through createWindowDisplay.
    case CREATE:
      createWindowDisplay(presentation, request.navigationState);
      break;

    case DESTROY:
      // DESTROY clears the window's element before removing the navigator's transform group from
      // the root.
      if (presentation.get3DElement_xjal() instanceof ShapeWindow3DNavigator)
      {
        final ShapeWindow3DNavigator navigator = (ShapeWindow3DNavigator) presentation.get3DElement_xjal();
        presentation.set3DElement_xjal(null);
        this.sceneState.removeChild(navigator.getTransformGroup());
      }
      break;

    case RESIZE:
      if (presentation.get3DElement_xjal() instanceof ShapeWindow3DNavigator)
      {
        final ShapeWindow3DNavigator navigator = (ShapeWindow3DNavigator) presentation.get3DElement_xjal();
        final JComponent component = presentation.getJComponent();
        // RESIZE takes the component's size at the time the action is applied, not when it was
        // queued.
        navigator.requestBounds(0, 0, component.getWidth(), component.getHeight());
      }
      break;

    default:
      break;
    }
  }

  @Override
  protected void onWindowUpdated(NavigationState request)
  {
    final ShapeWindow3D presentation = (ShapeWindow3D) request.getShape();
    if (presentation.get3DElement_xjal() instanceof ShapeWindow3DNavigator)
    {
      ((ShapeWindow3DNavigator) presentation.get3DElement_xjal()).applyNavigationState(request);
    }
  }

  @Override
  protected void onWindowContentChanged(WindowContentChange request)
  {
    final ShapeWindow3D presentation = (ShapeWindow3D) request.getShape();
    if (presentation.get3DElement_xjal() instanceof ShapeWindow3DNavigator)
    {
      ((ShapeWindow3DNavigator) presentation.get3DElement_xjal()).setNavigationType(request.content);
    }
  }

  @Override
  protected void onLightChanged(LightChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    // Only DynamicGeometryNode elements take light changes; they also receive the texture cache
    // and current shader provider.
    if (el instanceof DynamicGeometryNode)
    {
      ((DynamicGeometryNode) el).applyChange(request, this.textureCache, this.shaderProvider);
    }
  }

  @Override
  protected void onPolygonChanged(PolygonChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof RoundedPolygonMesh)
    {
      ((RoundedPolygonMesh) el).rebuild(request, this.textureCache);
    }
  }

  @Override
  protected void onRectangleChanged(RectangleChange change)
  {
    final Element3D_xjal el = change.getShape().get3DElement_xjal();
    if (el instanceof RectangleMesh)
    {
      ((RectangleMesh) el).update(change, this.textureCache);
    }
  }

  @Override
  protected void onOvalChanged(OvalChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof SectorMeshBase)
    {
      ((SectorMeshBase) el).buildFromArc(request, this.textureCache);
    }
  }

  @Override
  protected void onArcChanged(ArcChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof DiscSectorMesh)
    {
      ((DiscSectorMesh) el).buildShape(request, this.textureCache);
    }
  }

  @Override
  protected void onLightPositionChanged(LightPositionChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    // Position settings and color flags apply only to LightNode elements.
    if (el instanceof LightNode)
    {
      ((LightNode) el).applyParams(request.settings);
    }
  }

  @Override
  protected void onLightColorChanged(LightColorChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof LightNode)
    {
      ((LightNode) el).setUseColors(request.useColors);
    }
  }

  @Override
  protected void onTextShapeChanged(TextShapeChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof TextLabelNode)
    {
      ((TextLabelNode) el).setLabel(request);
    }
  }

  @Override
  protected void onTextStyleChanged(TextStyleChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof TextLabelNode)
    {
      ((TextLabelNode) el).setFont(request);
    }
  }

  @Override
  protected void onGroupAttached(GroupAttach request)
  {
    final Element3DHolder parent = request.parent;
    final ShapeTopLevelPresentationGroup group = (ShapeTopLevelPresentationGroup) request.getShape();
    // The parent contributes a node only when its element is an AbstractNodeElement; otherwise
    // setPresentation receives null for this top-level group.
    final boolean parentHasNode = parent != null && parent.get3DElement_xjal() instanceof AbstractNodeElement;
    this.sceneState.setPresentation(parentHasNode ? ((AbstractNodeElement) parent.get3DElement_xjal()).createNode() : null, group);
  }

  @Override
  protected void onLightAttached(LightAttach request)
  {
    final Element3DHolder p = request.getShape();
    // Only a null target or a TransformedNode target is accepted. A null target clears the light's
    // target, and other target types leave the light unchanged.
    if (p.get3DElement_xjal() instanceof TransformNode &&
        (request.target == null || request.target.get3DElement_xjal() instanceof TransformedNode))
    {
      ((TransformNode) p.get3DElement_xjal()).setTarget(
        request.target != null ? (TransformedNode) request.target.get3DElement_xjal() : null);
    }
  }

  @Override
  protected void onShapeDataChanged(ShapeDataChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    // Visibility applies to every TransformedNode element, whatever the concrete shape.
    if (el instanceof TransformedNode)
    {
      ((TransformedNode) el).setVisible(request.visible);
    }
  }

  @Override
  protected void onServiceLineChanged(ServiceLineChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof ServiceLineNode)
    {
      ((ServiceLineNode) el).applyChange(request, this.textureCache);
    }
  }

  @Override
  protected void onPalletRackChanged(PalletRackChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof PalletRackShape)
    {
      ((PalletRackShape) el).rebuild(request, this.textureCache);
    }
  }

  @Override
  protected void onConveyorChanged(ConveyorChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof ConveyorBeltShape)
    {
      ((ConveyorBeltShape) el).update(request, this.textureCache);
    }
  }

  @Override
  protected void onPhantomChanged(PhantomChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof TransformedNode)
    {
      ((TransformedNode) el).applyRotation(request);
    }
  }

  @Override
  protected void onStorageTankChanged(StorageTankChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof StorageTankShape)
    {
      ((StorageTankShape) el).update(request, this.textureCache);
    }
  }

  @Override
  protected void onRoadChanged(RoadChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof PathOutlineNode)
    {
      ((PathOutlineNode) el).buildGeometry(request, this.textureCache);
    }
  }

  @Override
  protected void onEscalatorChanged(EscalatorChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof EscalatorMesh)
    {
      ((EscalatorMesh) el).buildEscalator(request, this.textureCache);
    }
  }

  @Override
  protected void onPipeChanged(PipeChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof PipeMesh)
    {
      ((PipeMesh) el).buildPipe(request, this.textureCache);
    }
  }

  @Override
  protected void onLineChanged(LineChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof ArrowLineShape)
    {
      ((ArrowLineShape) el).rebuild(request, this.textureCache);
    }
  }

  @Override
  protected void onPathChanged(PathChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof PathShape)
    {
      ((PathShape) el).update(request, this.textureCache);
    }
  }

  @Override
  protected void onIntersectionChanged(IntersectionChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof MarkupLabel)
    {
      ((MarkupLabel) el).layout(request, this.textureCache);
    }
  }

  @Override
  protected void onImageSourceChanged(ImageSourceChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    // The source and the vertices of an image are updated by separate actions, ImageSourceChange
    // and ImageChange.
    if (el instanceof TexturedQuadNode)
    {
      ((TexturedQuadNode) el).setSource(request, this.textureCache);
    }
  }

  @Override
  protected void onImageChanged(ImageChange request)
  {
    final Element3D_xjal el = request.getShape().get3DElement_xjal();
    if (el instanceof TexturedQuadNode)
    {
      ((TexturedQuadNode) el).updateVertices(request);
    }
  }

  /**
   * Initializes a 3D window.
   */
  private void createWindowDisplay(ShapeWindow3D presentation, NavigationState createRequest)
  {
    // A window gets at most one navigator; its transform group is added under the scene root.
    if (presentation.get3DElement_xjal() == null)
    {
      final ShapeWindow3DNavigator navigator = new ShapeWindow3DNavigator(presentation, this.sceneState, this, createRequest);
      presentation.set3DElement_xjal(navigator);
      this.sceneState.addChild(navigator.getTransformGroup());
    }
  }

  /**
   * Attaches a new navigator to the render thread.
   */
  void addDisplay(ShapeWindow3DNavigator navigator)
  {
    // The manager is disabled while its display set changes. The windows list is changed under its
    // lock because applyViewportLimits copies it on the render thread.
    this.renderManager.setEnabled(false);
    this.renderManager.addDisplay(navigator.getDisplayCollection());
    synchronized (this.windows)
    {
      this.windows.add(navigator);
    }
    this.renderManager.setEnabled(true);
  }

  /**
   * Detaches a navigator from the render thread.
   */
  void removeDisplay(ShapeWindow3DNavigator navigator)
  {
    this.renderManager.setEnabled(false);
    this.renderManager.removeDisplay(navigator.getDisplayCollection());
    boolean isEmpty;
    synchronized (this.windows)
    {
      this.windows.remove(navigator);
      isEmpty = this.windows.isEmpty();
    }
    // The manager stays disabled once no display is left.
    this.renderManager.setEnabled(!isEmpty);
    if (isEmpty)
    {
      // With no display there is no frame loop, so renderThread is cleared and drainPending runs
      // on the calling thread. That applies at most one queued batch.
      this.renderThread = null;

      // no render thread any more, process the pending updates here
      try
      {
        this.drainPending();
      }
      catch (Throwable ex)
      {
        EngineUtils.logError(ex);
        ex.printStackTrace();
      }
    }
  }

  /**
   * Creates a new OpenGL surface, optionally with multisampling.
   */
  GraphicsOutputDevice createOutputDevice(boolean highQuality)
  {
    // Double buffering and hardware acceleration are always requested; highQuality adds sample
    // buffers with 4 samples for multisampling.
    final GLCapabilities requiredCaps = new GLCapabilities(GLProfile.getDefault());
    requiredCaps.setDoubleBuffered(true);
    requiredCaps.setHardwareAccelerated(true);
    if (highQuality)
    {
      requiredCaps.setSampleBuffers(true);
      requiredCaps.setNumSamples(4);
    }
    return new SimpleAWTSurface(requiredCaps, this.surface, this.lightweight);
  }

  /**
   * Terminates the rendering engine and any resources used by it.
   */
  @Override
  public void shutdown2()
  {
    renderManager.shutdown();
    // The loader pool is shut down only when its thread group exists.
    if (LoaderThreadPool.getThreadGroup() != null)
    {
      LoaderThreadPool.getLoaderThreadPool().shutdown();
    }
  }

  /**
   * Fires after processing a batch of events.
   */
  protected void onAfterUpdate()
  {
  }

  /**
   * Returns the current number of lights.
   */
  int getShapeDepth()
  {
    // Returns the count of enabled lights, which onShapeCreated caps at seven.
    return this.lightCount;
  }

  private Web3DLoader getModelLoader()
  {
    // Created on first use and then reused for every model load.
    if (this.modelLoader == null)
    {
      this.modelLoader = new Web3DLoader();
      this.modelLoader.setLoadFlags(119);
    }
    return this.modelLoader;
  }

  /**
   * Loads a shared model node.
   */
  SharedNode loadModelNode(String path, Color[] customColors, boolean isShaded)
  {
    // A classpath resource is tried first; only when none is found is the path treated as a file.
    URL url = this.getClass().getResource(path);
    File modelFile = null;
    if (url == null)
    {
      modelFile =  new File(path);
    }
    // use resource locator or canonical file path to load the model

    String colorKey = "";
    // Each color adds "_" plus its ARGB value in hex, and a null entry adds only "_". For example,
    // pure opaque red then null gives "_ffff0000_". Without custom colors the suffix is empty.
    if (customColors != null)
    {
      StringBuilder colorsBuilder = new StringBuilder();
      for (Color c : customColors)
      {
        colorsBuilder.append('_');
        if (c != null)
        {
          colorsBuilder.append(Integer.toHexString(c.getRGB()));
        }
      }
      colorKey = colorsBuilder.toString();
    }

    // the same model may have plain and shaded versions
    final String nodeKey = (isShaded ? "S" : "N") + File.separatorChar + (url != null ? url.toString() : Utilities.getCanonicalPath(modelFile)) + colorKey;
    // The key joins the shading prefix, a separator, the location and the color suffix, so the
    // same file with other colors or shading is cached apart.
    SharedNode rootShape = this.nodeCache.get(nodeKey);
    if (rootShape == null)
    {
      try
      {
        AVModel model = null;
        // With custom colors, the file is copied through the color substitution into memory. If
        // the substitution returns false, the unmodified file is loaded below instead.
        if (customColors != null)
        {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          InputStream is = url != null ? url.openStream() : new FileInputStream(modelFile);
          boolean progress;
          try
          {
            progress = SharedUtils.substitudeObject3DColorMappings(is, bos, customColors);
          }
          finally
          {
            is.close();
            bos.flush();
            bos.close();
          }
          if (progress)
          {
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            model = url != null ? this.getModelLoader().load(bis, url) : this.getModelLoader().load(bis, modelFile);
          }
        }

        if (model == null)
        {
          model = url != null ? this.getModelLoader().load(url) : this.getModelLoader().load(modelFile);
        }

        // apply texture files to the model
        resolveExternalTextures(model, url != null ? url : modelFile);

        // Only shaded variants get shader overrides; plain variants keep their appearances.
        if (isShaded)
        {
          collectModelNodes(model);
        }
        final Group root = model.getModelRoot();
        rootShape = new SharedNode();
        rootShape.setUserData(nodeKey);
        rootShape.setChild(root);
      }
      catch (IOException ex)
      {
        // An IOException caches the failure marker, so the path is not loaded again and callers
        // get null. Other exceptions propagate and nothing is cached.
        rootShape = this.failedNode;
        System.err.println(String.format(com.miremex.engine.internal.MagicStrings.FILE_NOT_LOADED, path));
        ex.printStackTrace();
      }

      this.nodeCache.put(nodeKey, rootShape);
    }

    return rootShape != this.failedNode ? rootShape : null;
  }

  /**
   * Collects model nodes recursively to override shaders.
   */
  private void collectModelNodes(AVModel model)
  {
    // The visited set starts empty for each model so shared subgraphs within it are processed
    // once.
    applyShadersRecursively(model.getModelRoot(), new HashSet<Node>());
  }

  /** Assigns shaders to nodes if necessary. */
  private void applyShadersRecursively(Node root, Set<Node> visited)
  {
    if (root instanceof Group)
    {
      // A shared group reached a second time is skipped, so graphs that reuse or loop back to it
      // are not walked again. Plain groups are not tracked.
      if (root instanceof SharedGroup && !visited.add(root))
      {
        return;
      }
      final Group group = (Group) root;
      final Node[] children = group.getAllChildren();
      for (int i = 0, cnt = group.numChildren(); i < cnt; i++)
      {
        applyShadersRecursively(children[i], visited);
      }
      return;
    }

    if (root instanceof SharedNode)
    {
      if (visited.add(root))
      {
        final Node n = ((SharedNode) root).getChild();
        if (n != null)
        {
          applyShadersRecursively(n, visited);
        }
      }
      return;
    }

    if (root instanceof Shape3D)
    {
      final Shape3D shape = (Shape3D) root;
      final Geometry geometry = shape.getGeometry();
      // Geometry with per-vertex colors is left alone.
      if (geometry instanceof VertexGeometry && ((VertexGeometry) geometry).isColorSet_xjal() ||
          geometry instanceof BufferGeometry && ((BufferGeometry) geometry).isColorSet_xjal())
      {
        // no shader override if per-vertex colors are present
        return;
      }

      Appearance ap = shape.getAppearance();
      // A shader is set only when the appearance has none and its material is absent or its
      // transparency is exactly 1.0. The shader is plain without texture units and textured with
      // them.
      if (ap != null && ap.getShader() == null &&
          (ap.getMaterial() == null ||
           ap.getMaterial().getTransparency() == 1.0))
      {
        if (ap.numTextureUnits() == 0)
        {
          ap.setShader(this.shaderProvider.getPlainShader());
        }
        else
        {
          ap.setShader(this.shaderProvider.getTexturedShader());
        }
      }
    }
  }

  private void resolveExternalTextures(AVModel model, Object root)
  {
    // Maps texture nodes to the file names the model referenced; a model with none needs no work.
    final Map externDefs = model.getExternallyDefinedFiles();
    if (externDefs.size() == 0)
    {
      return;
    }

    String temp, pathRoot;
    // The base directory is the file's parent or, for a URL, everything before the last '/'. For
    // example, ".../models/car.x3d" gives ".../models", and a URL without '/' is kept whole.
    if (root instanceof File)
    {
      pathRoot = ((File) root).getParent();
    }
    else
    {
      temp = ((URL) root).toString();
      final int separatorIndex = temp.lastIndexOf('/');
      pathRoot = separatorIndex < 0 ? temp : temp.substring(0, separatorIndex); // trim file name
    }

    for (final Object entrySetObj : externDefs.entrySet())
    {
      final Map.Entry entrySet = (Map.Entry) entrySetObj;
      temp = null;
      final Object value = entrySet.getValue();
      // A String value is used as it is, while a String array contributes only its first element.
      // Empty arrays, other value types and keys that are not Texture2D are skipped.
      if (value instanceof String)
      {
        temp = (String) value;
      }
      else if (value instanceof String[])
      {
        final String[] urls = (String[]) value;
        if (urls.length > 0)
        {
          temp = urls[0];
        }
      }
      if (temp == null)
      {
        continue;
      }
      if (!(entrySet.getKey() instanceof Texture2D))
      {
        continue;
      }

      final Texture2D tex = (Texture2D) entrySet.getKey();
      final Object filePath;
      if (root instanceof File)
      {
        // accept both file:///path and /path
        if (temp.startsWith("file://"))
        {
          temp = temp.substring(7);
        }
        File textureFile = new File(temp);
        // On platform code 123, a missing path that starts with "/" is retried without the slash,
        // as a relative path.
        if (!textureFile.exists() && EngineUtils.getPlatformCode() == 123 && temp.startsWith("/"))
        {
          // relative file path given as "/file"
          temp = temp.substring(1);
          textureFile = new File(temp);
        }
        // If the file still does not exist, it is looked up under the model's directory. When that
        // fails too, the texture is reported and skipped.
        if (!textureFile.exists())
        {
          // fall back to model directory
          final File textureDir = new File(pathRoot, temp);
          if (!textureDir.exists())
          {
            System.err.println(String.format(com.miremex.engine.internal.MagicStrings.FILE_NOT_LOADED, textureFile));
            continue;
          }
          textureFile = textureDir;
        }
        filePath = textureFile;
      }
      else
      {
        try
        {
          // For file URLs, platform separators become '/'. The value is then resolved against the
          // base directory plus "/", so "tex/a.png" under ".../models" becomes
          // ".../models/tex/a.png".
          if (temp.startsWith("file://"))
          {
            temp = temp.replace(File.separatorChar, '/');
          }
          filePath = new URL(new URL(pathRoot + "/"), temp);
        }
        catch (Exception ex)
        {
          System.err.println(String.format(com.miremex.engine.internal.MagicStrings.FILE_NOT_LOADED, temp));
          continue;
        }
      }

      // A texture that cannot be loaded is skipped, and the model keeps its own texture setting.
      final TextureComponent2D texture = this.textureCache.getComponent(filePath);

      if (texture == null)
      {
        continue;
      }

      // The loaded image becomes the only source, at level 0, in the GL format derived from it.
      tex.setSources(0, GeometryUtil.textureFormatToGl(texture), new TextureSource[]{texture}, 1);
    }
  }

  public void handleWindowEvent(ShapeWindow3D w,
                              WindowStateChange.Kind eventType,
                              NavigationState request)
  {
    // While no display is registered, flushPending does not forward batches, so the first CREATE
    // is applied here directly instead of being queued.
    if (eventType == WindowStateChange.Kind.CREATE)
    {
      boolean hasNoWindows;
      synchronized (this.windows)
      {
        hasNoWindows = this.windows.isEmpty();
      }
      if (hasNoWindows)
      {
        createWindowDisplay(w, request);
        return;
      }
    }
    else if (eventType == WindowStateChange.Kind.DESTROY)
    {
      // If the destroyed window's device is the shared surface, the field is cleared so
      // createOutputDevice no longer passes it to new surfaces.
      if (w.get3DElement_xjal() != null &&
          ((ShapeWindow3DNavigator) w.get3DElement_xjal()).getOutputDevice() == this.surface)
      {
        this.surface = null;
      }
    }
    // All other events, and CREATE once displays exist, go through the normal queue and are
    // applied on the render thread.
    this.queueAction(new WindowStateChange(w, eventType, request));
  }
}
