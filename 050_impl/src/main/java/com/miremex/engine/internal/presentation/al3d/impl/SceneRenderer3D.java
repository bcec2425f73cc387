/*
 * Turns presentation shapes into an Aviatrix3D scene graph and drives its rendering. Callers on
 * any thread add RenderCommands to a pending batch with queueCommand. flushCommands moves that
 * batch into a two-slot blocking queue and interrupts the render thread. On each frame, the render
 * manager's update callback takes at most one batch and runs its commands, which call back into
 * the typed hooks here to create, attach and update scene elements. It then advances clock
 * runtimes, refreshes viewports and, once availability is known, decides whether to fall back to
 * unshaded appearances. 3D models are loaded with Web3DLoader and cached by a key that records
 * whether shading was requested and which custom colors were used.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.PackedStringDecoder;
import com.miremex.engine.internal.TextUtils;
import com.miremex.engine.internal.commands.ArcCommand;
import com.miremex.engine.internal.commands.AttachShapeCommand;
import com.miremex.engine.internal.commands.AttachTopLevelGroupCommand;
import com.miremex.engine.internal.commands.AxisOrderCommand;
import com.miremex.engine.internal.commands.BackgroundCommand;
import com.miremex.engine.internal.commands.ClockScaleCommand;
import com.miremex.engine.internal.commands.ColorStyleCommand;
import com.miremex.engine.internal.commands.ContainerCommand;
import com.miremex.engine.internal.commands.CreateShapeCommand;
import com.miremex.engine.internal.commands.DetachShapeCommand;
import com.miremex.engine.internal.commands.GroupCommand;
import com.miremex.engine.internal.commands.ImageCommand;
import com.miremex.engine.internal.commands.ImageTextureCommand;
import com.miremex.engine.internal.commands.LightCommand;
import com.miremex.engine.internal.commands.LightSettingCommand;
import com.miremex.engine.internal.commands.LineCommand;
import com.miremex.engine.internal.commands.NodeBindingCommand;
import com.miremex.engine.internal.commands.NodeContentCommand;
import com.miremex.engine.internal.commands.NodeParentCommand;
import com.miremex.engine.internal.commands.OvalCommand;
import com.miremex.engine.internal.commands.PalletRackCommand;
import com.miremex.engine.internal.commands.PathCommand;
import com.miremex.engine.internal.commands.PolylineCommand;
import com.miremex.engine.internal.commands.RectangleCommand;
import com.miremex.engine.internal.commands.RenderCommand;
import com.miremex.engine.internal.commands.RotationAngles;
import com.miremex.engine.internal.commands.SceneRendererBase;
import com.miremex.engine.internal.commands.ShapeUpdateCommand;
import com.miremex.engine.internal.commands.TextCommand;
import com.miremex.engine.internal.commands.TextDataCommand;
import com.miremex.engine.internal.commands.WindowActionCommand;
import com.miremex.engine.internal.commands.WindowActionCommand.WindowAction;
import com.miremex.engine.internal.commands.WindowContentCommand;
import com.miremex.engine.internal.commands.WindowStateCommand;
import com.miremex.engine.internal.presentation.Presentation;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.CircularWall;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.RectangularWall;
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
import java.util.Iterator;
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

public final class SceneRenderer3D extends SceneRendererBase {

    /**
     * Holds at most two flushed batches. flushCommands waits up to 2 seconds for a free slot, and
     * each frame takes only one batch, so producers are held to the render rate.
     */
    private final ArrayBlockingQueue<CommandBatch> commandQueue  = new ArrayBlockingQueue<>(2);
    /**
     * Guards pendingBatch. The field is transient, so it is null after deserialization; readObject
     * recreates it just as the constructor does.
     */
    private transient Object                       lock;
    /**
     * Commands queued since the last successful flush; null when there are none.
     */
    private CommandBatch                           pendingBatch;

    private final RootGroupHolder                  root;

    /**
     * Synchronized on the list itself wherever it is read or changed from more than one thread,
     * such as updateViewports on the render thread and add/removeDisplay.
     */
    private final List<WindowDisplay> displays           = new ArrayList<>();
    /**
     * Number of lights enabled so far. createShapeNode caps it at 7, and it is reset to 0 when the
     * top-level group attached to this root is detached.
     */
    private           int             lightCount         = 0;
    private           Web3DLoader     loader             = null;
    private final     TextureCache    textureCache       = new TextureCache(this);
    private final     RenderManager   renderManager;
    /**
     * Recorded on the first updateSceneGraph call and cleared when the last display is removed;
     * wakeRenderThread interrupts it.
     */
    private           Thread          renderThread       = null;
    /**
     * Field initializers run before the constructor body, so the disableShaders argument is not
     * yet applied here; switchToFallbackShaders replaces a shaded factory later if needed.
     */
    private           AppearanceBase  nodeFactory        = useShaders() ? new AppearanceBase(this) : new NullShaderAppearance(this);
    /**
     * True once switchToFallbackShaders has made its decision; onShadersAvailable clears it to
     * force the decision again.
     */
    private           boolean         initialized        = false;
    private           boolean         shadersDisabled    = false;
    private final     List<AVRuntimeComponent>clockRuntimes =new ArrayList<>();
    /**
     * Scale from the last ClockScaleCommand. It is applied on the next frame by runClockBehaviors
     * and then reset; null means leave the clocks unchanged.
     */
    private Float                     clockScale         = null;
    private final     Matrix4f        identityMatrix     = new Matrix4f();
    /**
     * The YZX and ZXY matrices are filled in the instance initializer below. identityMatrix is set
     * in the constructor.
     */
    private final     Matrix4f        yzxMatrix          = new Matrix4f();
    private final     Matrix4f        zxyMatrix          = new Matrix4f();
    private           BaseSurface     surface;
    /**
     * Sentinel cached for models that failed to load, so the same failing key is not loaded again;
     * loadModel returns null in its place.
     */
    private final     SharedNode      emptyNode          = new SharedNode();
    /**
     * Keys are "S" or "N", then the file separator, the resource URL or file path, and the color
     * signature. Values are weak, so an entry can vanish once no scene element holds its node.
     */
    private           WeakValueMap<String, org.j3d.aviatrix3d.SharedNode> nodeCache = new WeakValueMap<>();

    /**
     * Both icons are read from resources next to Configuration3D whose names are stored packed.
     */
    ImageIcon placeholderIcon = new ImageIcon(Configuration3D.class.getResource(
            new PackedStringDecoder(new long[]{697911102273960003L, 7797351573818221273L,
                    -3645274969990647948L, -1977855045309283880L}).toString()));
    ImageIcon loadingIcon     = new ImageIcon(Configuration3D.class.getResource(
            new PackedStringDecoder(new long[]{3980363676584831786L, 2764469851096007424L,
                    -2472861354056502830L, -4449580841816564070L}).toString()));

    {
        // axis permutation matrices for the YZX and ZXY orders
        yzxMatrix.m02 = 1;
        // In column-vector form this maps (x, y, z) to (z, x, y); for example, (1, 2, 3) becomes
        // (3, 1, 2).
        yzxMatrix.m10 = 1;
        yzxMatrix.m21 = 1;
        yzxMatrix.m33 = 1;
        // The ZXY matrix maps (x, y, z) to (y, z, x); for example, (1, 2, 3) becomes (2, 3, 1).
        zxyMatrix.m01 = 1;
        zxyMatrix.m12 = 1;
        zxyMatrix.m20 = 1;
        zxyMatrix.m33 = 1;
    }

    /**
     * The result can change over time, as the engine starts or shader availability becomes known.
     * Callers therefore capture it when they build a node, as in the root group and model cache
     * keys.
     */
    public final boolean useShaders() {
        return isRunning() && ShaderObject.isAvailable_xjal() && !shadersDisabled;
    }

    public SceneRenderer3D(boolean disableShaders) {
        // The lock must exist before anything can call queueCommand.
        createLock();
        shadersDisabled = disableShaders;
        identityMatrix.setIdentity();
        // Fails with a RuntimeException before any scene object is built if the 3D libraries are
        // absent.
        preloadClasses();
        root = new RootGroupHolder(useShaders());
        renderManager = new SingleThreadRenderManager();
        // Frames are spaced at least 40 milliseconds apart, so there are at most 25 per second.
        renderManager.setMinimumFrameInterval(40);

        renderManager.setApplicationObserver(new ApplicationUpdateObserver() {

            public void appShutdown() {
            }

            // Runs on the render thread once per frame. Commands go first so that newly created
            // nodes exist before the clocks run and the viewports are measured. Any Throwable is
            // reported and swallowed, so one bad frame does not end the render loop.
            public void updateSceneGraph() {
                if (renderThread == null) {
                    renderThread = Thread.currentThread();
                }
                try {
                    drainCommands();
                    runClockBehaviors();
                    updateViewports();
                    switchToFallbackShaders();
                } catch (Throwable e) {
                    TextUtils.reportError(e);
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Runs once per frame until it sets initialized. While shader availability is still unknown,
     * it waits, unless shaders are disabled. Once it decides, it only acts if shaders cannot be
     * used: it turns them off in the root, drops cached textures, switches to the unshaded factory
     * and re-keys cached models.
     */
    final void switchToFallbackShaders() {
        if (initialized) {
            return;
        }
        if (!ShaderObject.isAvailabilityKnown_xjal() && !shadersDisabled) {
            return;
        }
        if (isRunning()) {
            if (!ShaderObject.isAvailable_xjal() || shadersDisabled) {
                root.disableShaders();
                textureCache.releaseAll();
                if (!(nodeFactory instanceof NullShaderAppearance)) {
                    nodeFactory = new NullShaderAppearance(this);
                }
                // shaded models are re-keyed as unshaded ones
                WeakValueMap<String, org.j3d.aviatrix3d.SharedNode> newCache = new WeakValueMap<>();
                SharedNodeCollector collector = new SharedNodeCollector();
                for (String key : nodeCache.keySet()) {
                    org.j3d.aviatrix3d.SharedNode node = nodeCache.get(key);
                    if (node != null) {
                        // A key such as "S/models/box.x3d_ffff0000" becomes
                        // "N/models/box.x3d_ffff0000", so a later unshaded loadModel of the same
                        // model finds this node instead of loading it again. The node itself is
                        // passed to the collector.
                        if (key.startsWith("S")) {
                            key = "N" + key.substring(1);
                            collector.collect(node);
                        }
                        newCache.put(key, node);
                    }
                }
                nodeCache = newCache;
            }
        }
        initialized = true;
    }

    /**
     * Takes at most one batch per call, so each frame applies one flush worth of commands and the
     * rest waits for later frames. An empty queue returns at once.
     */
    protected void drainCommands() {
        List<CommandBatch> commands = new ArrayList<>();
        if (commandQueue.drainTo(commands, 1) == 0) {
            return;
        }
        executeCommands(commands);
    }

    /**
     * The pending scale reaches only Xj3DClockRuntime instances, but every runtime's behavior
     * runs. The scale is cleared afterwards, so it is applied to the clocks only once.
     */
    private void runClockBehaviors() {
        for (AVRuntimeComponent c : clockRuntimes) {
            if (clockScale != null && c instanceof Xj3DClockRuntime) {
                Xj3DClockRuntime cr = (Xj3DClockRuntime)c;
                cr.setClockScaleFactor(clockScale);
            }
            c.executeModelBehavior();
        }
        clockScale = null;
    }

    /**
     * A failing command is logged with its message and stack trace and skipped; the remaining
     * commands in the batch still run.
     */
    private void executeCommands(List<CommandBatch> batches) {

        for (CommandBatch batch : batches) {
            for (RenderCommand commandBase : batch) {
                try {
                    commandBase.execute(this);
                } catch (Exception e) {
                    System.err.println(String.format(new PackedStringDecoder(new long[]{588193046779557567L,
                            5376219342219524962L, -8931026782687035986L, 9194220859456542780L, 4012730213742592241L,
                            -62465482957132417L, -7455243162667714131L, 2092096065042838394L, -2059728514865607862L})
                            .toString(), e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callable from any thread. Commands accumulate in one batch until flushCommands hands it to
     * the render thread.
     */
    public void queueCommand(RenderCommand c) {
        synchronized (lock) {
            if (pendingBatch == null) {
                pendingBatch = new CommandBatch();
            }
            pendingBatch.add(c);
        }
    }

    public void flushCommands() {
        // With no display there is no render loop, so pending commands stay queued, not dropped,
        // until a later flush.
        if (displays.isEmpty()) {
            return;
        }

        synchronized (lock) {
            if (pendingBatch == null) {
                return;
            }
            CommandBatch batch = pendingBatch;
            pendingBatch = null;
            try {
                // The lock is held during this wait of up to 2 seconds, so queueCommand callers
                // block meanwhile. If the queue stays full, the batch goes back to pending, and
                // later commands are appended to it.
                if (!commandQueue.offer(batch, 2, TimeUnit.SECONDS)) {
                    pendingBatch = batch;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        wakeRenderThread();
    }

    /**
     * Does nothing before the first frame has recorded the thread, or after the last display was
     * removed.
     */
    void wakeRenderThread() {
        if (renderThread != null) {
            renderThread.interrupt();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        createLock();
    }

    private void createLock() {
        this.lock = new Object();
    }

    /**
     * Copies the display list under its lock, so the refresh runs without holding it. The smallest
     * side over all viewports goes to the settings; for example, viewports of 800x600 and 300x400
     * give 300.
     */
    private void updateViewports() {
        WindowDisplay[] displayArray;
        synchronized (displays) {
            if (displays.isEmpty()) {
                return;
            }
            displayArray = displays.toArray(new WindowDisplay[displays.size()]);
        }
        int minSide = Integer.MAX_VALUE;
        for (WindowDisplay display : displayArray) {
            display.refreshViewport();
            SimpleViewport vp = display.getViewport();
            minSide = Math.min(minSide, Math.min(vp.getWidth(), vp.getHeight()));
        }
        if (minSide < Integer.MAX_VALUE) {
            root.getSettings().setMinViewportSize(minSide);
        }
    }

    /**
     * Both class names are stored packed. A missing class becomes a RuntimeException with the
     * LIBRARIES_NOT_FOUND message and a cleaned stack trace.
     */
    private static void preloadClasses() {
        try {
            Class.forName(new PackedStringDecoder(new long[]{-403810644260718158L, 8225509754698886841L,
                    -2375076971661749920L, 1063266113338584797L, -8008338685964584974L, 5141317215329303115L})
                    .toString());
            Class.forName(new PackedStringDecoder(new long[]{-2721560899508537607L, -4845907355394442902L,
                    -6413182340617142059L, -6656240939645721517L, -6433544027100492824L, 2857288449827726092L,
                    1364170732731692000L, -3772794425941528320L}).toString());
        } catch (ClassNotFoundException e) {
            throw (RuntimeException) TextUtils.cleanStackTrace(new RuntimeException(Messages.LIBRARIES_NOT_FOUND, e));
        }
    }

    @Override
    protected void applyColorStyle(ColorStyleCommand command) {
        root.getSettings().applyColorStyle(command);
    }

    /**
     * Sets shadersDisabled and clears initialized, so on the next frame switchToFallbackShaders
     * runs again and moves to unshaded appearances. Once shaders are already disabled, this has no
     * effect.
     */
    @Override
    protected void onShadersAvailable() {
        if (!shadersDisabled) {
            shadersDisabled = true;
            initialized = false;
        }
    }

    @Override
    protected void applyBackground(BackgroundCommand command) {
        root.getBackground().apply(command);
    }

    /**
     * Only stores the value; runClockBehaviors applies it on the next frame.
     */
    @Override
    protected void setClockScale(ClockScaleCommand t) {
        clockScale = t.scale;
    }

    @Override
    protected void updateNodeContent(NodeContentCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof NodeHolder) {
            ((NodeHolder)el).updateContent(t);
        }
    }

    /**
     * Only TransformedGroup and ShapeGroupNode elements take a rotation; other elements ignore the
     * command.
     */
    @Override
    protected void updateNodeTransform(RotationAngles t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();

        if (el instanceof TransformedGroup) {
            ((TransformedGroup)el).setRotation(t);
        } else if (el instanceof ShapeGroupNode) {
            ((ShapeGroupNode)el).setRotation(t);
        }
    }

    /**
     * Any order other than XYZ or YZX, including ZXY, falls to the ZXY matrix.
     */
    private Matrix4f matrixFor(Object3DAxisOrder order) {
        switch (order) {
            case OBJECT_3D_XYZ_AXIS_ORDER:
                return identityMatrix;
            case OBJECT_3D_YZX_AXIS_ORDER:
                return yzxMatrix;
            default:
                return zxyMatrix;
        }
    }

    /**
     * Does nothing if the presentation already has an element, so a repeated create command is
     * harmless. Types are tested top to bottom and the first match wins; for example,
     * RectangularWall and CircularWall are tested before Wall.
     */
    @Override
    protected void createShapeNode(CreateShapeCommand command) {
        Presentation i = command.getShape();
        if (i.get3DElement_xjal() == null) {
            ShapeElement3D el;
            if (i instanceof ShapeGroup || i instanceof ShapeEmbeddedObjectPresentation) {
                ShapeGroup parent = null;
                // The last GroupCommand among the nested commands names the parent group, and its
                // element is cast to TransformedGroup. Without one, the new group starts with no
                // parent.
                for (int gci = command.commands.length - 1; gci >= 0; gci--) {
                    if (command.commands[gci] instanceof GroupCommand) {
                        parent = ((GroupCommand)command.commands[gci]).group;
                        break;
                    }
                }
                if (parent == null) {
                    el = new TransformedGroup();
                } else {
                    el = new TransformedGroup((TransformedGroup)parent.get3DElement_xjal());
                }
            } else if (i instanceof Shape3DObject) {
                // The default order is YZX. The last AxisOrderCommand overrides it, and lighting
                // is exported only if shaders are usable now and that command also asks for it.
                Object3DAxisOrder order = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
                boolean exportLighting = useShaders();
                for (int aci = command.commands.length - 1; aci >= 0; aci--) {
                    if (command.commands[aci] instanceof AxisOrderCommand) {
                        AxisOrderCommand axisOrderCommand = (AxisOrderCommand)command.commands[aci];
                        order = axisOrderCommand.order;
                        exportLighting &= axisOrderCommand.exportLighting;
                        break;
                    }
                }
                Shape3DObject shape = (Shape3DObject)i;
                // loadModel returns null when the model could not be read, and that null is what
                // the mesh receives.
                el = new MeshBase(loadModel(shape.getFilePath_xjal(), shape.getCustomColors_xjal(), exportLighting), matrixFor(order));
            } else if (i instanceof ShapePolyLine) {
                el = new PolylineShape();
            } else if (i instanceof ShapeLine) {
                el = new LineArrowShape();
            } else if (i instanceof ShapeRectangle) {
                el = new RectangleShape();
            } else if (i instanceof ShapeArc) {
                el = new ArcGeometry();
            } else if (i instanceof ShapeOval) {
                el = new CylinderShape();
            } else if (i instanceof ShapeText) {
                el = new TextPresentation();
            } else if (i instanceof ShapeImage) {
                AppearanceBase appearance = nodeFactory;
                el = new TexturedQuad();
            } else if (i instanceof Light3DAmbient) {
                el = new AmbientLightNode();
            } else if (i instanceof Light3DDirectional) {
                el = new DirectionalLightNode();
            } else if (i instanceof Light3DPoint) {
                el = new PointLightNode();
            } else if (i instanceof Light3DSpot) {
                el = new SpotLightNode();
            } else if (i instanceof Shape3DPhantom) {
                el = new ShapeGroupNode();
            } else if (i instanceof RectangularNode) {
                el = new RectangleShape();
            } else if (i instanceof Path) {
                el = new PathShape();
            } else if (i instanceof PolygonalNode) {
                el = new PolylineShape();
            } else if (i instanceof RectangularWall) {
                el = new RectangleShape();
            } else if (i instanceof CircularWall) {
                el = new CylinderShape();
            } else if (i instanceof Wall) {
                el = new PathShape();
            } else if (i instanceof PalletRack) {
                el = new PalletRackPresentation();
            } else if (i instanceof RailwayTrack) {
                el = new PathShape();
            } else {
                // Unknown presentation types throw with the class name. executeCommands catches
                // and logs this, so the rest of the batch still runs.
                throw new IllegalStateException(i.getClass().getName());
            }

            // only the first 7 lights are active
            if (i instanceof Light3D) {
                if (lightCount < 7) {
                    lightCount++;
                    nodeFactory.onLightAdded();
                } else {
                    ((LightNodeBase)el).disable();
                }
            }
            // The element is set before the nested commands run, because they find it through
            // get3DElement_xjal.
            i.set3DElement_xjal(el);

            for (RenderCommand rc : command.commands) {
                rc.execute(this);
            }
            // The top-level group is registered with the root only after its own commands have
            // been applied.
            if (i instanceof ShapeTopLevelPresentationGroup) {
                root.addTopLevelGroup((ShapeTopLevelPresentationGroup)i);
            }
        }
    }

    /**
     * The element stays on the presentation, so an AttachShapeCommand can reattach it. Detaching
     * the top-level group of this root resets the light count, so lights are counted again when
     * the scene is rebuilt.
     */
    @Override
    protected void detachShapeNode(DetachShapeCommand command) {
        Presentation i = command.getShape();
        if (i.get3DElement_xjal() != null) {
            ShapeElement3D el = (ShapeElement3D)i.get3DElement_xjal();
            if (i instanceof ShapeTopLevelPresentationGroup && el.getRoot() == root) {
                lightCount = 0;
            }
            el.setParent((TransformedGroup)null);
        }
    }

    /**
     * A null parent detaches the element; otherwise the parent's element is cast to
     * TransformedGroup.
     */
    @Override
    protected void attachShapeNode(AttachShapeCommand command) {
        Presentation i = command.getShape();
        if (i.get3DElement_xjal() instanceof ShapeElement3D) {
            ((ShapeElement3D)i.get3DElement_xjal()).setParent(command.parent != null ? (TransformedGroup)command.parent.get3DElement_xjal() : null);
        }
    }

    @Override
    protected void attachTopLevelGroup(AttachTopLevelGroupCommand command) {
        Presentation parent = command.parent;
        ShapeTopLevelPresentationGroup i = (ShapeTopLevelPresentationGroup)command.getShape();

        // The group is inserted relative to the parent's scene node, or with null when the parent
        // has no 3D element.
        root.insertTopLevelGroup(parent != null && parent.get3DElement_xjal() instanceof ShapeElement3D ? ((ShapeElement3D)parent.get3DElement_xjal()).getNode() : null, i);
    }

    /**
     * Applies only to ShapeGroupNode elements, and only when the new parent is null or holds a
     * NodeHolder; otherwise the command is ignored.
     */
    @Override
    protected void updateNodeParent(NodeParentCommand command) {
        Presentation i = command.getShape();
        if (i.get3DElement_xjal() instanceof ShapeGroupNode
                && (command.parent == null || command.parent.get3DElement_xjal() instanceof NodeHolder)) {
            ((ShapeGroupNode)i.get3DElement_xjal()).setHolder(command.parent != null ? (NodeHolder)command.parent.get3DElement_xjal() : null);
        }
    }

    @Override
    protected void updateNodeBinding(NodeBindingCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof NodeHolder) {
            ((NodeHolder)el).bind(t.value);
        }
    }

    @Override
    protected void handleWindowCommand(WindowActionCommand t) {
        ShapeWindow3D i = (ShapeWindow3D)t.getShape();
        switch (t.action) {
            case DETACH:
                if (i.get3DElement_xjal() instanceof WindowDisplay) {
                    WindowDisplay display = (WindowDisplay)i.get3DElement_xjal();
                    // Clearing the element lets a later ATTACH create a fresh WindowDisplay
                    // through attachWindow.
                    i.set3DElement_xjal(null);
                    root.removeView(display.getViewNode());
                }
                break;
            case ATTACH:
                attachWindow(i, t.containerEvent);
                break;
            case RESIZE:
                if (i.get3DElement_xjal() instanceof WindowDisplay) {
                    WindowDisplay display = (WindowDisplay)i.get3DElement_xjal();
                    JComponent c = i.getJComponent();
                    // The display is resized to the component's current size, placed at the
                    // origin.
                    display.setBounds(0, 0, c.getWidth(), c.getHeight());
                }
                break;
        }
    }

    @Override
    protected void updateWindowContent(WindowContentCommand t) {
        ShapeWindow3D i = (ShapeWindow3D)t.getShape();
        if (i.get3DElement_xjal() instanceof WindowDisplay) {
            ((WindowDisplay)i.get3DElement_xjal()).updateContent(t);
        }
    }

    @Override
    protected void updateWindowState(WindowStateCommand t) {
        ShapeWindow3D i = (ShapeWindow3D)t.getShape();
        if (i.get3DElement_xjal() instanceof WindowDisplay) {
            ((WindowDisplay)i.get3DElement_xjal()).setState(t.state);
        }
    }

    @Override
    protected void updateShape(ShapeUpdateCommand t) {
        // The update hooks below share one pattern: look up the element and apply the command only
        // when its class matches. A missing element or a different class is ignored without
        // notice.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof BaseShape3D) {
            ((BaseShape3D)el).update(t, textureCache, nodeFactory);
        }
    }

    @Override
    protected void updatePath(PolylineCommand t) {
        // PolylineShape backs both ShapePolyLine and PolygonalNode, so polyline commands update
        // either.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof PolylineShape) {
            ((PolylineShape)el).update(t, textureCache);
        }
    }

    @Override
    protected void updateRectangle(RectangleCommand t) {
        // RectangleShape backs ShapeRectangle, RectangularNode and RectangularWall.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof RectangleShape) {
            ((RectangleShape)el).update(t, textureCache);
        }
    }

    @Override
    protected void updateOval(OvalCommand t) {
        // CylinderShape backs both ShapeOval and CircularWall.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof CylinderShape) {
            ((CylinderShape)el).update(t, textureCache);
        }
    }

    @Override
    protected void updateArc(ArcCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof ArcGeometry) {
            ((ArcGeometry)el).update(t, textureCache);
        }
    }

    @Override
    protected void updateLight(LightCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof LightNodeBase) {
            ((LightNodeBase)el).update(t);
        }
    }

    @Override
    protected void updateLightSetting(LightSettingCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof LightNodeBase) {
            ((LightNodeBase)el).applySetting(t.value);
        }
    }

    @Override
    protected void updateText(TextCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof TextPresentation) {
            ((TextPresentation)el).updateText(t);
        }
    }

    @Override
    protected void updateTextFromData(TextDataCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof TextPresentation) {
            ((TextPresentation)el).updateTextData(t);
        }
    }

    @Override
    protected void updateImage(ImageCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof TexturedQuad) {
            ((TexturedQuad)el).updateImage(t);
        }
    }

    @Override
    protected void updateImageTexture(ImageTextureCommand t) {
        // The texture is resolved through the shared texture cache, while updateImage above
        // receives no cache.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof TexturedQuad) {
            ((TexturedQuad)el).updateTexture(t, textureCache);
        }
    }

    @Override
    protected void updateLineArrow(LineCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof LineArrowShape) {
            ((LineArrowShape)el).update(t, textureCache);
        }
    }

    @Override
    protected void updatePathShape(PathCommand t) {
        // PathShape backs Path, Wall and RailwayTrack.
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof PathShape) {
            ((PathShape)el).update(t, textureCache);
        }
    }

    @Override
    protected void updatePallet(PalletRackCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof PalletRackPresentation) {
            ((PalletRackPresentation)el).update(t, textureCache);
        }
    }

    /**
     * Public and not an override of the base hooks; it forwards container changes only to
     * NodeHolder elements.
     */
    public void updateContainer(ContainerCommand t) {
        Element3D_xjal el = t.getShape().get3DElement_xjal();
        if (el instanceof NodeHolder) {
            ((NodeHolder)el).updateContainer(t);
        }

    }

    /**
     * Only the first attach for a shape builds a display. Its view node is then added to the root.
     */
    private void attachWindow(ShapeWindow3D shape, WindowContentCommand containerEvent) {
        if (shape.get3DElement_xjal() == null) {
            WindowDisplay display = new WindowDisplay(shape, root, this, containerEvent);
            shape.set3DElement_xjal(display);
            root.addView(display.getViewNode());
        }
    }

    final void addDisplay(WindowDisplay display) {
        // The render manager is paused while the display set changes, so no frame runs against a
        // half-registered display.
        renderManager.setEnabled(false);
        renderManager.addDisplay(display.getDisplay());
        synchronized (displays) {
            displays.add(display);
        }
        renderManager.setEnabled(true);
    }

    /**
     * The manager stays disabled once the last display is gone. The recorded render thread is then
     * cleared, and one still-queued batch is run here on the caller's thread, since no frame will
     * drain it.
     */
    final void removeDisplay(WindowDisplay display) {
        renderManager.setEnabled(false);
        renderManager.removeDisplay(display.getDisplay());
        boolean renderManagerEnabled = false;
        synchronized (displays) {
            displays.remove(display);
            renderManagerEnabled = !displays.isEmpty();
        }
        renderManager.setEnabled(renderManagerEnabled);
        if (!renderManagerEnabled) {
            renderThread = null;
            try {
                drainCommands(); // run commands still queued
            } catch (Throwable e) {
                TextUtils.reportError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a double-buffered, hardware-accelerated GL surface. A transparent background also
     * asks for 4-sample multisampling.
     */
    final GraphicsOutputDevice createSurface(boolean backgroundTransparent) {
        GLCapabilities capabilities = new GLCapabilities(GLProfile.getDefault());
        capabilities.setDoubleBuffered(true);
        capabilities.setHardwareAccelerated(true);
        if (backgroundTransparent) {
            capabilities.setSampleBuffers(true);
            capabilities.setNumSamples(4);
        }

        return new SimpleAWTSurface(capabilities, null, sharedSurface);
    }

    /**
     * The loader thread pool is shut down only when its thread group exists.
     */
    public void dispose() {
        renderManager.shutdown();
        if (LoaderThreadPool.getThreadGroup() != null) {
            LoaderThreadPool.getLoaderThreadPool().shutdown();
        }
    }

    @Override
    protected void onStart() {
    }

    final int getLightCount() {
        return lightCount;
    }

    /**
     * Created lazily on first use and reused for every later model load.
     */
    private Web3DLoader getLoader() {
        if (loader == null) {
            loader = new Web3DLoader();
            loader.setLoadFlags(119);
        }
        return loader;
    }

    /**
     * The path is first looked up as a classpath resource and otherwise used as a file. The color
     * signature adds "_" plus the hex ARGB of each color, or nothing for null: {Color.RED, null}
     * gives "_ffff0000_". Because the key also starts with "S" or "N", shaded and unshaded loads
     * of one model are cached apart.
     */
    private SharedNode loadModel(String path, Color[] colors, boolean exportLighting) {
        URL u = this.getClass().getResource(path);
        File f = null;
        if (u == null) {
            f = new File(path);
        }
        String colorsSignature = ""; //$NON-NLS-1$ 

        if (colors != null) {
            StringBuilder s = new StringBuilder();
            for (Color c : colors) {
                s.append('_');
                if (c != null) {
                    s.append(Integer.toHexString(c.getRGB()));
                }
            }
            colorsSignature = s.toString();
        }

        String key = (exportLighting ? "S" : "N") + File.separatorChar //$NON-NLS-1$ 
                + (u != null
                ? u.toString() + colorsSignature
                : (TextUtils.pathOf(f) + colorsSignature))
                ;
        SharedNode shared = nodeCache.get(key);
        if (shared == null) {
            try {
                AVModel model = null;
                InputStream is;
                ByteArrayOutputStream out;
                // With custom colors, the model source is rewritten into memory. If the
                // substitution reports nothing found, model stays null and the original source is
                // loaded below.
                if (colors != null) {
                    out = new ByteArrayOutputStream();
                    is = u != null
                            ? u.openStream()
                            : new FileInputStream(f);
                    boolean found = true;
                    try {
                        found = SharedUtils.substitudeObject3DColorMappings(is, out, colors);
                    } finally {
                        is.close();
                        out.flush();
                        out.close();
                    }
                    if (found) {
                        is = new ByteArrayInputStream(out.toByteArray());
                        // The original URL or file is passed together with the rewritten bytes.
                        model = u != null ? getLoader().load(is, u) : getLoader().load(is, f);
                    }
                }
                if (model == null) {
                    model = u != null ? getLoader().load(u) : getLoader().load(f);
                }
                // External textures are resolved before shaders are assigned, so texture units are
                // in place when collectColorSafeNodes chooses between the color and texture
                // shader.
                resolveExternalTextures(model, u != null ? u : f);
                if (exportLighting) {
                    enableShaders(model);
                }

                Group g = model.getModelRoot();
                shared = new SharedNode();
                // The cache key is stored on the node as its user data.
                shared.setUserData(key);
                shared.setChild(g);
            } catch (IOException e) {
                // Only IOException is caught here. A failure is cached as emptyNode, which this
                // object holds strongly, so the entry stays in the weak map and the load is not
                // retried.
                shared = emptyNode;
                System.err.println(String.format(Messages.CANNOT_LOAD_FILE, path));
                e.printStackTrace();
            }
            nodeCache.put(key, shared);
        }
        // The sentinel never leaves this method; callers get null instead.
        return shared != emptyNode ? shared : null;
    }

    private void enableShaders(AVModel model) {
        collectColorSafeNodes(model.getModelRoot(), new HashSet<Node>());
    }

    /**
     * Walks the model graph depth first. SharedGroup and SharedNode are entered at most once
     * through the visited set, so reused subgraphs are processed once. Shapes with per-vertex
     * colors are left unchanged.
     */
    private void collectColorSafeNodes(final Node node, final Set<Node> visited) {
        Node child;
        if (node instanceof Group) {
            if (node instanceof SharedGroup) {
                if (!visited.add(node)) {
                    return;
                }
            }

            Group g = (Group)node;
            Node[] nodes = g.getAllChildren();
            final int numChildren = g.numChildren();
            // Only the first numChildren entries of the returned array are visited.
            for (int i = 0; i < numChildren; i++) {
                collectColorSafeNodes(nodes[i], visited);
            }
        } else if (node instanceof SharedNode) {
            if (visited.add(node) && (child = ((SharedNode)node).getChild()) != null) {
                collectColorSafeNodes(child, visited);
            }
        } else if (node instanceof Shape3D) {
            Shape3D shape = (Shape3D)node;
            Geometry geometry = shape.getGeometry();
            if (geometry instanceof VertexGeometry && ((VertexGeometry)geometry).isColorSet_xjal()
                    ||
                    geometry instanceof BufferGeometry && ((BufferGeometry)geometry).isColorSet_xjal()) {
                return;
            }
            Appearance a = shape.getAppearance();
            // A shader is added only when the appearance has none and either has no material or a
            // material with transparency exactly 1. Appearances with no texture units get the
            // color shader, the rest the texture shader.
            if (a != null && a.getShader() == null
                    && (a.getMaterial() == null || a.getMaterial().getTransparency() == 1)) {
                if (a.numTextureUnits() == 0) {
                    a.setShader(nodeFactory.getColorShader());
                } else {
                    a.setShader(nodeFactory.getTextureShader());
                }
            }
        }

    }

    /**
     * The base directory is the file's parent, or the URL up to its last '/'. For example,
     * "jar:file:/a/m.jar!/models/box.x3d" gives "jar:file:/a/m.jar!/models". Each entry's value is
     * a name or an array whose first name is used, and only Texture2D keys are resolved.
     */
    private void resolveExternalTextures(AVModel model, Object base) {
        Map texTable = model.getExternallyDefinedFiles();
        if (texTable.size() == 0) {
            return;
        }
        String baseDir;
        if (base instanceof File) {
            baseDir = ((File)base).getParent();
        } else {
            baseDir = ((URL)base).toString();
            int i = baseDir.lastIndexOf('/');
            if (i >= 0) {
                baseDir = baseDir.substring(0, i);
            }
        }
        for (Iterator it = texTable.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            Object value = entry.getValue();
            String fileName = null;
            if (value instanceof String) {
                fileName = (String)value;
            } else if (value instanceof String[]) {
                String[] a = (String[])value;
                if (a.length > 0) {
                    fileName = a[0];
                }
            }
            if (fileName == null) {
                continue;
            }
            if (!(entry.getKey() instanceof Texture2D)) {
                continue;
            }

            Texture2D tex = (Texture2D)entry.getKey();
            Object fileObject = null;
            if (base instanceof File) {
                if (fileName.startsWith("file://")) //$NON-NLS-1$ 
                {
                    fileName = fileName.substring(7);
                }
                File file = new File(fileName);
                if (!file.exists() && TextUtils.platformCode() == 123 && fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                    file = new File(fileName);
                }
                if (!file.exists()) {
                    File relativeFile = new File(baseDir, fileName);
                    if (!relativeFile.exists()) {
                        System.err.println(String.format(Messages.CANNOT_LOAD_FILE, file));
                        continue;
                    }
                    file = relativeFile;
                }
                fileObject = file;
            } else {
                try {
                    URL u;
                    if (fileName.startsWith("file://")) //$NON-NLS-1$ 
                    {
                        fileName = fileName.substring(7);
                        fileName = fileName.replace(File.separatorChar, '/');
                        if (fileName.startsWith("/")) //$NON-NLS-1$ 
                        {
                            fileName = fileName.substring(1);
                        }
                    }
                    u = new URL(new URL(baseDir + "/"), fileName); //$NON-NLS-1$ 
                    fileObject = u;
                } catch (Exception ex) {
                    System.err.println(String.format(Messages.CANNOT_LOAD_FILE, fileName));
                    continue;
                }
            }
            // Texture loading goes through the shared cache. A null result leaves the texture
            // unchanged; otherwise the image becomes its only level-0 source.
            TextureComponent2D texture = textureCache.loadComponent(fileObject);
            if (texture != null) {
                tex.setSources(0, TextureSet.toGlFormat(texture), new TextureSource[] { texture }, 1);
            }
        }
    }

    /**
     * An ATTACH with no displays runs at once on the caller's thread, because no render loop
     * exists yet to drain the queue. A DETACH whose display has no surface clears the surface
     * field. Every other case is only queued here and takes effect after the next flushCommands.
     */
    public void handleWindowAction(ShapeWindow3D shape, WindowAction action,
                                   WindowContentCommand containerEvent) {
        if (action == WindowAction.ATTACH) {
            boolean displaysEmpty;
            synchronized (displays) {
                displaysEmpty = displays.isEmpty();
            }
            if (displaysEmpty) {
                attachWindow(shape, containerEvent);
                return;
            }
        } else if (action == WindowAction.DETACH) {
            if (shape.get3DElement_xjal() != null && ((WindowDisplay)shape.get3DElement_xjal()).getSurface() == null) {
                surface = null;
            }
        }

        queueCommand(new WindowActionCommand(shape, action, containerEvent));
    }

    /**
     * The unit that flushCommands moves to the render thread. The private constructor means only
     * this class creates batches, as queueCommand does.
     */
    final static class CommandBatch extends ArrayList<RenderCommand> {
        
        private static final long serialVersionUID = -7080383272436194797L;
        
        private CommandBatch() {
        }
    }

}
