/*
 * Mirrors an overhead crane into USD by registering position updaters for each bridge, its trolley
 * and its hook, plus optional variant updaters and an optional root-position updater for the crane
 * itself. The configuration methods only set flags, providers and varset names. The updaters are
 * built from these once, lazily, on the first fillFrame call, and after that every configuration
 * method throws. Component positions are read from the bridge, moved through the crane's space by
 * a position watcher, and sent in the world basis with scale 1.0.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The implementation of  <code>UsdRepresentation</code> to represent <code>OverheadCrane</code>
 *
 * <p>
 * Updates the positions of the bridges, trolleys and hooks of the crane (and optionally of the crane root)
 * and, when enabled, their variant sets. Prim paths and variant providers can be changed only
 * before the first frame is filled.
 *
 * <p>{@link AbstractPositionWatcher} is used to calculate the positions.
 */
public class OverheadCraneUsdRepresentation extends AbstractUsdRepresentation<OverheadCrane<?>> {

    /**
     * Default prim path segments: with the default providers, bridge 2 maps to "/BRIDGE_2", its
     * trolley to "/BRIDGE_2/TROLLEY" and its hook to "/BRIDGE_2/TROLLEY/HOOK".
     */
    private static final String bridgePrimName = "/BRIDGE_";

    private static final String trolleyPrimName = "/TROLLEY";

    private static final String hookPrimName = "/HOOK";

    private final OverheadCrane<?> crane;

    /**
     * Set once initializeUpdaters has run; from then on checkNotInitialized rejects configuration
     * changes.
     */
    private boolean init = false;

    private final String cranePrimPath;

    private boolean updateCraneRootPosition = false;

    private Function<Integer, String> bridgePathProvider = i -> bridgePrimName + i;

    /**
     * The default trolley and hook providers read the bridge provider field when they are applied.
     * Replacing only the bridge provider before initialization therefore also moves the default
     * trolley and hook paths under the new bridge path.
     */
    private Function<Integer, String> trolleyPathProvider = i -> bridgePathProvider.apply(i) + trolleyPrimName;

    private Function<Integer, String> hookPathProvider = i -> trolleyPathProvider.apply(i) + hookPrimName;

    private Consumer<PositionAndScale> cranePositionTransformator = null;

    private boolean enableBridgeVariant = false;

    private boolean enableTrolleyVariant = false;

    private boolean enableHookVariant = false;

    private boolean enableCraneVariant = false;

    /**
     * By default each component's variant is the state string of the bridge with that index,
     * written to varset "miremex_state".
     */
    private Function<Integer, String> bridgeVariantProvider = i -> getBridgeState(i);

    private Function<Integer, String> trolleyVariantProvider = i -> getBridgeState(i);

    private Function<Integer, String> hookVariantProvider = i -> getBridgeState(i);

    private Function<OverheadCrane<?>, String> craneVariantProvider;

    private String craneVarset;

    private static final String DEFAULT_VARSET_NAME = "miremex_state";

    private String bridgeVarset = DEFAULT_VARSET_NAME;

    private String trolleyVarset = DEFAULT_VARSET_NAME;

    private String hookVarset = DEFAULT_VARSET_NAME;

    /**
     * Used only through transformLocation, to offset bridge, trolley and hook positions by the
     * crane's space with agentPositionWithOffset.
     */
    private final AbstractPositionWatcher<MarkupShape> markupPositionWather;

    public OverheadCraneUsdRepresentation(UsdContext ctx, OverheadCrane<?> crane, String primPath) {
        super(ctx, crane, primPath);
        this.crane = crane;
        this.cranePrimPath = primPath;
        markupPositionWather = new AbstractPositionWatcher(ctx) {
            PositionAndScale getMarkupShapePosition(MarkupShape attrKey) {
                // never use this!
                return null;
            }

            @Override
            PositionAndScale getPosition(Object attrKey) {
                return getMarkupShapePosition((MarkupShape) attrKey);
            }
        };
    }

    @MireMexInternalAPI
    @Override
    public void fillFrame(OmniFrame frame) {
        // Updaters are created lazily so that every configuration call made between construction
        // and the first frame is honoured; the flag makes this happen only once.
        if (!init) {  initializeUpdaters(); }
        super.fillFrame(frame);
    }

    private void initializeUpdaters() {
        // The root updater takes the crane's own X, Y, Z and rotation about Z from
        // getCranePositionAndScale.
        if (updateCraneRootPosition) {
            addPositionUpdater(cranePrimPath, this::getCranePositionAndScale, cranePositionTransformator, AbstractPositionWatcher.BasisType.WORLD);
        }
        if (enableCraneVariant) {
            addVariantUpdater(cranePrimPath, craneVarset, c -> craneVariantProvider.apply(c));
        }
        // Each bridge gets its own updaters, keyed by bridge.getIndex() rather than by loop
        // position, so the path and variant providers receive the crane's bridge index.
        for (OverheadCraneBridge bridge : crane.getBridges()) {
            int i = bridge.getIndex();

            String bridgePrimPath = bridgePathProvider.apply(i);
            addPositionUpdater(bridgePrimPath, o -> getBridgePositionAndScale(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
            if (enableBridgeVariant) {
                // The variant lambdas ignore their argument and use the captured index i, so each
                // provider gets the index of its own bridge.
                addVariantUpdater(bridgePrimPath, bridgeVarset, idx -> bridgeVariantProvider.apply(i));
            }

            String trolleyPrimPath = trolleyPathProvider.apply(i);
            addPositionUpdater(trolleyPrimPath, o -> getTrolleyPositionAndScale(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
            if (enableTrolleyVariant) {
                addVariantUpdater(trolleyPrimPath, trolleyVarset, idx -> trolleyVariantProvider.apply(i));
            }

            String hookPrimPath = hookPathProvider.apply(i);
            addPositionUpdater(hookPrimPath, o -> getHookPositionAndScale(bridge), null, AbstractPositionWatcher.BasisType.WORLD);
            if (enableHookVariant) {
                addVariantUpdater(hookPrimPath, hookVarset, idx -> hookVariantProvider.apply(i));
            }
        }
        init = true;
    }

    /**
     * The provider maps the crane to a variant name in the given varset. Both arguments must be
     * non-null.
     */
    public OverheadCraneUsdRepresentation enableCraneVariant(String varsetName, Function<OverheadCrane<?>, String> variantProvider) {
        checkNotInitialized();
        Objects.requireNonNull(variantProvider);
        Objects.requireNonNull(varsetName);
        this.enableCraneVariant = true;
        this.craneVariantProvider = variantProvider;
        this.craneVarset = varsetName;
        return this;
    }

    /**
     * Calls enableBridgeVariant first, so a call after initialization throws before the arguments
     * are checked. It then replaces the default state-string provider and varset.
     */
    public OverheadCraneUsdRepresentation setBrigdeVariantUpdater(String varsetName, Function<Integer, String> variantProvider) {
        enableBridgeVariant();
        Objects.requireNonNull(variantProvider);
        Objects.requireNonNull(varsetName);
        this.bridgeVariantProvider = variantProvider;
        this.bridgeVarset = varsetName;
        return this;
    }

    /**
     * Without a provider the bridge state string is written to varset "miremex_state".
     */
    public OverheadCraneUsdRepresentation enableBridgeVariant() {
        checkNotInitialized();
        this.enableBridgeVariant = true;
        return this;
    }

    public OverheadCraneUsdRepresentation setTrolleyVariantUpdater(String varsetName, Function<Integer, String> variantProvider) {
        enableTrolleyVariant();
        Objects.requireNonNull(variantProvider);
        Objects.requireNonNull(varsetName);
        this.trolleyVariantProvider = variantProvider;
        this.trolleyVarset = varsetName;
        return this;
    }

    public OverheadCraneUsdRepresentation enableTrolleyVariant() {
        checkNotInitialized();
        this.enableTrolleyVariant = true;
        return this;
    }

    public OverheadCraneUsdRepresentation setHookVariantUpdater(String varsetName, Function<Integer, String> variantProvider) {
        enableHookVariant();
        Objects.requireNonNull(variantProvider);
        Objects.requireNonNull(varsetName);
        this.hookVariantProvider = variantProvider;
        this.hookVarset = varsetName;
        return this;
    }

    public OverheadCraneUsdRepresentation enableHookVariant() {
        checkNotInitialized();
        this.enableHookVariant = true;
        return this;
    }

    public OverheadCraneUsdRepresentation syncCraneRootPosition() {
        checkNotInitialized();
        updateCraneRootPosition = true;
        return this;
    }

    /**
     * Overwrites pos in place with its location offset by the markup's space at scale 1.0, so
     * callers must pass a Position they may mutate.
     */
    static void transformLocation(AbstractPositionWatcher<MarkupShape> watcher, MarkupShape crane, Position pos) {
        pos.setLocation(watcher.agentPositionWithOffset(crane.getSpace(), new PositionAndScale(pos, 1.0)).getPosition());
    }

    private PositionAndScale getBridgePositionAndScale(OverheadCraneBridge bridge) {
        Position bridgePos = bridge.getBridgePosition();
        // The bridge is lowered by the crane height before the space offset: with height 5, a
        // bridge reported at z 12 is offset from z 7.
        bridgePos.z -= crane.getCraneHeight();
        transformLocation(markupPositionWather, crane, bridgePos);
        return new PositionAndScale(bridgePos, 1.0);
    }

    /**
     * Looks up the bridge by index and returns its state's toString; this is the default variant
     * for bridges, trolleys and hooks.
     */
    private String getBridgeState(Integer idx) {
        return crane.getBridge(idx).getState().toString();
    }

    private PositionAndScale getTrolleyPositionAndScale(OverheadCraneBridge bridge) {
        Position trolleyPos = bridge.getTrolleyPosition();
        transformLocation(markupPositionWather, crane, trolleyPos);
        return new PositionAndScale(trolleyPos, 1.0);
    }

    private PositionAndScale getHookPositionAndScale(OverheadCraneBridge bridge) {
        Position hookPos = bridge.getHookPosition();
        transformLocation(markupPositionWather, crane, hookPos);
        return new PositionAndScale(hookPos, 1.0);
    }

    /**
     * Only the rotation about Z comes from the crane; the X and Y rotations are fixed at 0 and the
     * scale at 1.0.
     */
    private PositionAndScale getCranePositionAndScale(OverheadCrane<?> crane) {
        return new PositionAndScale(crane.getX(), crane.getY(), crane.getZ(), 0.0, 0.0, crane.getRotation(), 1.0);
    }

    /**
     * Guards every configuration method: once the first frame has built the updaters, later
     * changes would have no effect, so they are rejected with a RuntimeException.
     */
    private void checkNotInitialized() {
        if (init) { throw new RuntimeException("The method available only before initialization"); }
    }

    /**
     * The provider maps a bridge index to its prim path, and the default trolley and hook paths
     * follow it.
     */
    public OverheadCraneUsdRepresentation setBridgePathProvider(Function<Integer, String> bridgePathProvider) {
        checkNotInitialized();
        this.bridgePathProvider = bridgePathProvider;
        return this;
    }

    public OverheadCraneUsdRepresentation setTrolleyPathProvider(Function<Integer, String> trolleyPathProvider) {
        checkNotInitialized();
        this.trolleyPathProvider = trolleyPathProvider;
        return this;
    }

    public OverheadCraneUsdRepresentation setHookPathProvider(Function<Integer, String> hookPathProvider) {
        checkNotInitialized();
        this.hookPathProvider = hookPathProvider;
        return this;
    }




}
