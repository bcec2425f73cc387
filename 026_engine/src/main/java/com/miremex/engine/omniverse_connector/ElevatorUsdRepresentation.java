/*
 * Publishes an elevator to USD: the cabin's world position, open/closed variants for the cabin's
 * front and rear doors, and per-shaft variants for the landing gates. Setters collect paths,
 * varset names and variant functions, and the updaters are built from them on the first fillFrame.
 * After that point the gate setters throw, and values given to the cabin setters are never read.
 * Cabin positions are passed through the shared crane location transform.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorShaft;
import com.miremex.engine.markup.MarkupShape;

import java.util.function.Function;

public class ElevatorUsdRepresentation extends AbstractUsdRepresentation<Elevator<?>> {
  private boolean init;
  private Elevator<?> elevator;
  private String cabinFrontDoorVarset;
  private Function<Elevator<?>, Object> cabinFrontDoorVariantProvider = this::cabinFrontDoorVariant;
  private String cabinRearDoorVarset;
  private Function<Elevator<?>, Object> cabinRearDoorVariantProvider = this::cabinRearDoorVariant;
  private Function<Integer, String> gatePathProvider;
  private Function<ElevatorShaft, String> gateFrontDoorVarsetProvider;
  private Function<ElevatorShaft, String> gateRearDoorVarsetProvider;
  private Function<ElevatorShaft, String> gateFrontVariantProvider = this::frontDoorVariant;
  private Function<ElevatorShaft, String> gateRearVariantProvider = this::rearDoorVariant;
  /**
   * These are the default variant names returned by the built-in door functions.
   */
  private String closedDoorVariantName = "closed";
  private String openDoorVariantName = "open";
  private final AbstractPositionWatcher<MarkupShape> markupPositionWather;

  public ElevatorUsdRepresentation(UsdContext ctx, Elevator<?> owner, String usdPath) {
    super(ctx, owner, usdPath);
    this.elevator = owner;
    // Helper watcher handed to transformLocation when the cabin position is computed.
    this.markupPositionWather = new AbstractPositionWatcher<MarkupShape>(ctx) {
      PositionAndScale markupPosition(MarkupShape markupShape) {
        return null;
      }

      @Override
      PositionAndScale getPosition(MarkupShape owner) {
        return markupPosition(owner);
      }
    };

  }
  private void initUpdaters() {
    addPositionUpdater("", elevator -> computeCabinPosition(), null, AbstractPositionWatcher.BasisType.WORLD);

    if (cabinFrontDoorVarset != null) {
      addVariantUpdater(cabinFrontDoorVarset, cabinFrontDoorVariantProvider);
    }

    if (cabinRearDoorVarset != null) {
      addVariantUpdater(cabinRearDoorVarset, cabinRearDoorVariantProvider);
    }

    // Gate updaters need a path function and at least one of the two varset functions; otherwise
    // the shafts are not visited.
    boolean defineGatesUpdaters = (gateFrontDoorVarsetProvider != null || gateRearDoorVarsetProvider != null) && gatePathProvider != null;

    if (defineGatesUpdaters) {
      int doorIdx = 0;
      for (ElevatorShaft shaft : elevator.getShafts()) {

        // Shafts are numbered in iteration order starting at 0, so the first shaft's gate path is
        // gatePathProvider.apply(0).
        String doorPath = this.gatePathProvider.apply(doorIdx++);

        if (gateFrontDoorVarsetProvider != null) {
          // The varset name is fixed now for each shaft, but the variant function field is read
          // each time the lambda runs.
          addVariantUpdater(true, doorPath,
              gateFrontDoorVarsetProvider.apply(shaft), elevator -> gateFrontVariantProvider.apply(shaft));
        }

        if (gateRearDoorVarsetProvider != null) {
          addVariantUpdater(true, doorPath,
              gateRearDoorVarsetProvider.apply(shaft), elevator -> gateRearVariantProvider.apply(shaft));
        }
      }
    }

    init = true;
  }

  private PositionAndScale computeCabinPosition() {
    // The cabin is turned a quarter turn from the elevator's rotation, so a rotation of 0 becomes
    // π/2, and its height is replaced by the current cabin Z.
    final Position cabinPosition = new Position(elevator.getXYZ(), elevator.getRotation() + Math.PI / 2, 0);
    cabinPosition.z = elevator.getCabinZ();
    OverheadCraneUsdRepresentation.transformLocation(markupPositionWather, elevator, cabinPosition);
    return new PositionAndScale(cabinPosition, 1);
  }

  private String frontDoorVariant(ElevatorShaft shaft) {
    return shaft.isFrontDoorOpen() ? openDoorVariantName : closedDoorVariantName;
  }

  private String rearDoorVariant(ElevatorShaft shaft) {
    return shaft.isRearDoorOpen() ? openDoorVariantName : closedDoorVariantName;
  }

  /**
   * Guards the gate setters, which take effect only while initUpdaters has not yet run.
   */
  private void checkNotInitialized() {
    if (this.init) {
      throw new RuntimeException("The method available only before initialization");
    }
  }

  public void setGatePathProvider(Function<Integer, String> gatePathProvider) {
    checkNotInitialized();
    this.gatePathProvider = gatePathProvider;
  }

  public void setGateFrontVarsetProvider(Function<ElevatorShaft, String> gateFrontDoorVarsetProvider) {
    checkNotInitialized();
    this.gateFrontDoorVarsetProvider = gateFrontDoorVarsetProvider;
  }

  public void setGateRearVarsetProvider(Function<ElevatorShaft, String> gateRearDoorVarsetProvider) {
    checkNotInitialized();
    this.gateRearDoorVarsetProvider = gateRearDoorVarsetProvider;
  }

  public void setGateFrontVariantProvider(Function<ElevatorShaft, String> gateFrontVariantProvider) {
    checkNotInitialized();
    this.gateFrontVariantProvider = gateFrontVariantProvider;
  }

  public void setGateRearVariantProvider(Function<ElevatorShaft, String> gateRearVariantProvider) {
    checkNotInitialized();
    this.gateRearVariantProvider = gateRearVariantProvider;
  }

  @MireMexInternalAPI
  @Override
  public void fillFrame(OmniFrame frame) {
    // Updaters are registered lazily so that all setters can be called after construction.
    if (!this.init) {
      initUpdaters();
    }
    super.fillFrame(frame);
  }

  private Object cabinFrontDoorVariant(Elevator<?> elevator) {
    // The cabin front door counts as open if any shaft's front door is open; with no shafts it is
    // closed.
    return elevator.getShafts().stream().anyMatch(ElevatorShaft::isFrontDoorOpen) ? openDoorVariantName : closedDoorVariantName;
  }

  private Object cabinRearDoorVariant(Elevator<?> elevator) {
    return elevator.getShafts().stream().anyMatch(ElevatorShaft::isRearDoorOpen) ? openDoorVariantName : closedDoorVariantName;
  }

  public void setCabinFrontDoorVarset(String cabinFrontDoorVarset) {
    this.cabinFrontDoorVarset = cabinFrontDoorVarset;
  }

  /**
   * This setter has no guard: a function set after the first fillFrame is not used, because the
   * updater already holds the previous one.
   */
  public void setCabinFrontDoorVariantProvider(Function<Elevator<?>, Object> cabinFrontDoorVariantProvider) {
    this.cabinFrontDoorVariantProvider = cabinFrontDoorVariantProvider;
  }

  public void setCabinRearDoorVarset(String cabinRearDoorVarset) {
    this.cabinRearDoorVarset = cabinRearDoorVarset;
  }

  public void setCabinRearDoorVariantProvider(Function<Elevator<?>, Object> cabinRearDoorVariantProvider) {
    this.cabinRearDoorVariantProvider = cabinRearDoorVariantProvider;
  }
}
