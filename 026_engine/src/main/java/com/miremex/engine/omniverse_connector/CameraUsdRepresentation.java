/*
 * Publishes a Camera3D as a USD camera prim. On the first fillFrame it registers one position
 * updater at the prim's own path. Every position watcher it builds writes the translation, a
 * rotation derived from two camera angles, unit scale and the LOC tag as one colon-separated
 * string. Consumers collected by addTransformator are handed to each watcher only when that
 * watcher is created.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Camera3D;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class CameraUsdRepresentation extends AbstractUsdRepresentation<Camera3D> {
  private boolean init = false;
  private final List<Consumer<PositionAndScale>> transformators = new ArrayList<>();

  public CameraUsdRepresentation(UsdContext context, Camera3D camera, String usdPath) {
    super(context, camera, usdPath);
  }

  private void addCameraPositionUpdater() {
    // The provider ignores its argument and reads the represented camera directly. The constructor
    // receives its X, Y and Z, a zero, rotationZ, rotationX and a scale of 1.
    addPositionUpdater("",
        cam -> new PositionAndScale(
            alObject.getX(),
            alObject.getY(),
            alObject.getZ(),
            0,
            alObject.getRotationZ(),
            alObject.getRotationX(),
            1),
        null,
        AbstractPositionWatcher.BasisType.LOCAL);
  }

  @Override
  AbstractPositionWatcher<Camera3D> createPositionWatcher(
      String usdPath,
      Function<Camera3D, PositionAndScale> positionProvider) {

    AbstractPositionWatcher<Camera3D> res = new AbstractPositionWatcher<>(context) {

      @Override
      public PositionAndScale getPosition(Camera3D owner) {
        return positionProvider.apply(owner);
      }

      @Override
      public String getFieldPath() {
        return usdPath;
      }

      @Override
      protected String formatPosition(PositionAndScale position, BasisType basis) {
        // Angles are normalized to [-PI, PI); the pitch is written relative to PI / 2
        double a = position.rotationZ;
        double b = position.rotationY;
        // Example: b = 3π/2 gives (5π/2 mod 2π) − π = −π/2, so the first rotation component
        // written below is π/2 − (−π/2) = π.
        b = ((b + Math.PI) % (Math.PI * 2) - Math.PI);
        a = ((a + Math.PI) % (Math.PI * 2) - Math.PI);

        String translation = String.format("(%s, %s, %s)", position.x, position.y, position.z);
        String rotation = String.format("(%s, %s, %s)", Math.PI / 2 - b, 0.0, a);
        // Scale is fixed at 1 and the basis argument is not used, so the suffix is always LOC.
        String scale = String.format("(%s, %s, %s)", 1, 1, 1);
        return translation
            + ":" + rotation
            + ":" + scale + ":" + "LOC";

      }
    };
    // Only consumers added before this call are copied into the watcher; consumers added later
    // don't reach it.
    transformators.forEach(res::addTransformator);
    return res;
  }

  @Override
  @MireMexInternalAPI
  public void fillFrame(OmniFrame frame) {
    if (!init) {
      initialize();
    }
    super.fillFrame(frame);
  }

  private void initialize() {
    addCameraPositionUpdater();
    init = true;
  }

  public void addTransformator(Consumer<PositionAndScale> consumer) {
    transformators.add(consumer);
  }
}
