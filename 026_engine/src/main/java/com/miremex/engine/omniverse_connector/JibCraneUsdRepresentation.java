/*
 * Publishes a jib crane to USD as four parts: an optional root position at the crane's prim path,
 * plus world positions for the jib, trolley and hook sub-prims, each with an optional variant
 * updater. Variant setters store a varset name together with its function and can be chained. The
 * variant settings and the part paths are read once, when the first fillFrame builds the updaters.
 * Every computed position is passed through the shared crane location transform and given scale 1.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.MarkupShape;

import java.util.Objects;
import java.util.function.Function;

public class JibCraneUsdRepresentation extends AbstractUsdRepresentation<JibCrane<?>> {

  private final String cranePrimPath;
  /**
   * The part paths default to these sub-prim names. Their setters have no guard, so changes made
   * after the first fillFrame are ignored.
   */
  private String trolleyPath = "/TROLLEY";
  private String jibPath = "/JIB";
  private String hookPath = "/HOOK";

  private boolean init = false;

  /**
   * A position updater is registered for the crane's own prim only when this is true.
   */
  private boolean updateCraneRootPosition;
  private String craneVarset;
  private String jibVarset;
  private String trolleyVarset;
  private String hookVarset;
  private Function<JibCrane<?>, String> craneVariantProvider;
  private Function<JibCrane<?>, String> jibVariantProvider;
  private Function<JibCrane<?>, String> trolleyVariantProvider;
  private Function<JibCrane<?>, String> hookVariantProvider;

  private final AbstractPositionWatcher<MarkupShape> markupPositionWather;

  public JibCraneUsdRepresentation(UsdContext context, JibCrane<?> owner, String usdPath) {
    super(context, owner, usdPath);
    // This is also used as the path for the root position and the crane variant.
    this.cranePrimPath = usdPath;
    this.markupPositionWather = new AbstractPositionWatcher<MarkupShape>(context) {
      PositionAndScale markupPosition(MarkupShape markupShape) {
        return null;
      }

      @Override
      PositionAndScale getPosition(MarkupShape owner) {
        return markupPosition(owner);
      }
    };
  }

  @MireMexInternalAPI
  @Override
  public void fillFrame(OmniFrame frame) {
    // Initialization is deferred to the first frame so that setters can run after construction.
    if (!this.init) {
      initUpdaters();
    }
    super.fillFrame(frame);
  }

  private void initUpdaters() {

    if (updateCraneRootPosition) {
      addPositionUpdater(
          cranePrimPath,
          crane -> computeCranePosition(crane),
          null,
          AbstractPositionWatcher.BasisType.WORLD);
    }

    if (craneVariantProvider != null) {
      // Only a provider set through setCraneVariantUpdater enables this, and that setter also
      // requires a non-null varset.
      addVariantUpdater(cranePrimPath, craneVarset, crane -> craneVariantProvider.apply(crane));
    }

    addPositionUpdater(
        jibPath,
        crane -> computeJibPosition(crane),
        null,
        AbstractPositionWatcher.BasisType.WORLD);

    if (jibVariantProvider != null) {
      addVariantUpdater(jibPath, jibVarset, crane -> jibVariantProvider.apply(crane));
    }

    addPositionUpdater(
        trolleyPath,
        crane -> computeTrolleyPosition(crane),
        null,
        AbstractPositionWatcher.BasisType.WORLD);

    if (trolleyVariantProvider != null) {
      addVariantUpdater(trolleyPath, trolleyVarset, crane -> trolleyVariantProvider.apply(crane));
    }

    addPositionUpdater(
        hookPath,
        crane -> computeHookPosition(crane),
        null,
        AbstractPositionWatcher.BasisType.WORLD);

    if (hookVariantProvider != null) {
      addVariantUpdater(hookPath, hookVarset, crane -> hookVariantProvider.apply(crane));
    }
    init = true;
  }

  private PositionAndScale computeCranePosition(JibCrane<?> crane) {
    // The root position is taken from the crane's coordinates alone.
    final Position cranePosition = new Position(crane.getXYZ());
    OverheadCraneUsdRepresentation.transformLocation(markupPositionWather, crane, cranePosition);
    return new PositionAndScale(cranePosition, 1);
  }

  private PositionAndScale computeJibPosition(JibCrane<?> crane) {
    final Position cranePosition = new Position(crane.getXYZ());
    // The jib stands at the crane's base coordinates but takes the hook's rotation, so it turns
    // with the hook.
    cranePosition.rotation = crane.getAbsoluteHookPosition().rotation;
    OverheadCraneUsdRepresentation.transformLocation(markupPositionWather, crane, cranePosition);
    return new PositionAndScale(cranePosition, 1);
  }

  private PositionAndScale computeTrolleyPosition(JibCrane<?> crane) {
    final Position trolleyPosition = crane.getAbsoluteHookPosition();
    // The trolley follows the hook horizontally but is raised to the crane's top; for example,
    // crane Z 2 and height 10 give z = 12.
    trolleyPosition.z = crane.getCraneHeight() + crane.getZ();
    OverheadCraneUsdRepresentation.transformLocation(markupPositionWather, crane, trolleyPosition);
    return new PositionAndScale(trolleyPosition, 1);
  }

  private PositionAndScale computeHookPosition(JibCrane<?> crane) {
    // The hook is written at its absolute position, unchanged before the transform.
    final Position hookPosition = crane.getAbsoluteHookPosition();
    OverheadCraneUsdRepresentation.transformLocation(markupPositionWather, crane, hookPosition);
    return new PositionAndScale(hookPosition, 1);
  }

  /**
   * Guards the variant setters so that they fail once the updaters have been built.
   */
  private void checkNotInitialized() {
    if (this.init) {
      throw new RuntimeException("The method available only before initialization");
    }
  }

  public JibCraneUsdRepresentation setTrolleyVariantUpdater(
      String trolleyVarset,
      Function<JibCrane<?>, String> trolleyVariantProvider) {
    checkNotInitialized();
    // Both the function and the varset must be non-null. Otherwise a NullPointerException is
    // thrown before any field changes.
    Objects.requireNonNull(trolleyVariantProvider);
    Objects.requireNonNull(trolleyVarset);
    this.trolleyVariantProvider = trolleyVariantProvider;
    this.trolleyVarset = trolleyVarset;
    return this;
  }

  public JibCraneUsdRepresentation setJibVariantUpdater(
      String jibVarset,
      Function<JibCrane<?>, String> jibVariantProvider) {
    checkNotInitialized();
    Objects.requireNonNull(jibVariantProvider);
    Objects.requireNonNull(jibVarset);
    this.jibVariantProvider = jibVariantProvider;
    this.jibVarset = jibVarset;
    return this;
  }

  public JibCraneUsdRepresentation setHookVariantUpdater(
      String hookVarset,
      Function<JibCrane<?>, String> hookVariantProvider) {
    checkNotInitialized();
    Objects.requireNonNull(hookVariantProvider);
    Objects.requireNonNull(hookVarset);
    this.hookVariantProvider = hookVariantProvider;
    this.hookVarset = hookVarset;
    return this;
  }

  public JibCraneUsdRepresentation setCraneVariantUpdater(
      String craneVarset,
      Function<JibCrane<?>, String> craneVariantProvider) {
    checkNotInitialized();
    Objects.requireNonNull(craneVariantProvider);
    Objects.requireNonNull(craneVarset);
    this.craneVariantProvider = craneVariantProvider;
    this.craneVarset = craneVarset;
    return this;
  }

  public void setTrolleyPath(String trolleyPath) {
    this.trolleyPath = trolleyPath;
  }

  public void setJibPath(String jibPath) {
    this.jibPath = jibPath;
  }

  public void setHookPath(String hookPath) {
    this.hookPath = hookPath;
  }
}
