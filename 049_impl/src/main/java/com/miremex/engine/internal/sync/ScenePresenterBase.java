package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.drawing.*;
import com.miremex.engine.internal.scene.AngleSource;
import com.miremex.engine.internal.scene.PointLightSettings;
import com.miremex.engine.internal.scene.ScenePresenter;
import com.miremex.engine.internal.scene.SpotLightSettings;
import com.miremex.engine.internal.scene.SunAngles;
import com.miremex.engine.internal.y.ChangeEvent;
import com.miremex.engine.presentation.ShapeWindow3D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.j3d.aviatrix3d.ShaderObject;

/**
 * The presenter of a 3D scene as the engine drives it: the engine's drawing commands become the
 * scene's changes ({@link SyncAction}), queued from the model thread and handed to the render
 * thread at the end of each frame ({@link #finish()}), where each goes to the handler of its kind.
 * A shape's creation carries the changes of its parts. Commands the engine sends for shapes this
 * presenter has no change for yet are dropped.
 */
public abstract class ScenePresenterBase extends ScenePresenter
{
  /** Whether the 3D windows use lightweight (Swing) surfaces. */
  protected boolean lightweight = false;

  /** While a creation is translated, its parts are collected here instead of queued. */
  private List<SyncAction> collecting;

  /** Queues a change for the render thread (called from the model thread). */
  public abstract void queueAction(SyncAction action);

  /** Hands the queued changes to the render thread. */
  public abstract void flushPending();

  /** Stops rendering and releases what the renderer holds. */
  public abstract void shutdown2();

  /** A 3D window is created (with its first camera), destroyed or resized. */
  public abstract void handleWindowEvent(ShapeWindow3D window, WindowStateChange.Kind kind, NavigationState state);

  /** Whether shading (shaders) is on in the settings. */
  protected boolean isShadingEnabled()
  {
    return getCachedFlag();
  }

  /** Called before a batch of changes is applied. */
  protected void onBeforeUpdate()
  {
  }

  private void emit(SyncAction action)
  {
    if (collecting != null)
    {
      collecting.add(action);
    }
    else
    {
      queueAction(action);
    }
  }

  /** The camera of a 3D window: y as the window gives it, yaw a quarter turn on from its rotation Z. */
  private static NavigationState navigationOf(AnimationCommand command)
  {
    return new NavigationState(command.getPresentation(), command.x, command.y, command.z,
        command.scale + Math.PI / 2, command.rotation, command.timestamp);
  }

  protected abstract void onSceneEvent(SceneEvent event);

  protected abstract void onFallbackRequested(FallbackRequest request);

  protected abstract void onNotification(Notification notification);

  protected abstract void onClockScaleChanged(ClockScaleChange change);

  protected abstract void onTextChanged(TextChange change);

  protected abstract void onGroupChanged(GroupChange change);

  protected abstract void onShapeCreated(ShapeCreation request);

  protected abstract void onShapeRemoved(ShapeRemoval request);

  protected abstract void onShapeParentChanged(ParentChange request);

  protected abstract void onWindowStateChanged(WindowStateChange request);

  protected abstract void onWindowUpdated(NavigationState request);

  protected abstract void onWindowContentChanged(WindowContentChange request);

  protected abstract void onLightChanged(LightChange request);

  protected abstract void onPolygonChanged(PolygonChange request);

  protected abstract void onOvalChanged(OvalChange request);

  protected abstract void onLightPositionChanged(LightPositionChange request);

  protected abstract void onLightColorChanged(LightColorChange request);

  protected abstract void onGroupAttached(GroupAttach request);

  protected abstract void onLightAttached(LightAttach request);

  protected abstract void onShapeDataChanged(ShapeDataChange request);

  protected abstract void onPalletRackChanged(PalletRackChange request);

  protected abstract void onPhantomChanged(PhantomChange request);

  protected abstract void onEscalatorChanged(EscalatorChange request);

  protected abstract void onPipeChanged(PipeChange request);

  protected abstract void onServiceLineChanged(ServiceLineChange request);

  protected abstract void onRectangleChanged(RectangleChange request);

  protected abstract void onImageSourceChanged(ImageSourceChange request);

  protected abstract void onImageChanged(ImageChange request);

  protected abstract void onTextShapeChanged(TextShapeChange request);

  protected abstract void onTextStyleChanged(TextStyleChange request);

  protected abstract void onStorageTankChanged(StorageTankChange request);

  protected abstract void onPathChanged(PathChange request);

  protected abstract void onConveyorChanged(ConveyorChange request);

  protected abstract void onArcChanged(ArcChange request);

  protected abstract void onRoadChanged(RoadChange request);

  protected abstract void onIntersectionChanged(IntersectionChange request);

  protected abstract void onLineChanged(LineChange request);

  /** Ready once it is known whether the graphics support shaders. */
  @Override
  public boolean isReady()
  {
    return ShaderObject.isAvailabilityKnown_xjal();
  }

  /** The panel stops: so does the renderer. */
  @Override
  public void flush()
  {
    shutdown2();
  }

  /** A frame of the model is complete: its changes go to the render thread. */
  @Override
  public void finish()
  {
    flushPending();
  }

  @Override
  public void draw(DrawCommand command)
  {
    command.run(this);
  }

  @Override
  public void renderWindow(ShapeWindow3D window, LifecycleNotification.Action2 action, AnimationCommand command)
  {
    handleWindowEvent(window, WindowStateChange.Kind.valueOf(action.name()), command != null ? navigationOf(command) : null);
  }

  @Override
  public void visit(StyleCommand command)
  {
  }

  @Override
  public void visit(EmptyCommand command)
  {
    // the user turns shaders off
    emit(new FallbackRequest());
  }

  @Override
  public void visit(ColorCommand command)
  {
    emit(new Notification(null, command.color));
  }

  @Override
  public void visit(OpacityCommand command)
  {
    // the scale of model time to real time
    emit(new ClockScaleChange(command.alpha));
  }

  @Override
  public void visit(RotationCommand command)
  {
    // a shape's placement: its position, its scales (sent in the rotate fields) and its rotation
    // (sent in the scale field)
    emit(new TextChange(command.getPresentation(), command.translateX, command.translateY, command.translateZ,
        command.scale, command.rotateX, command.rotateY, command.rotateZ));
  }

  @Override
  public void visit(SizeCommand command)
  {
    // a group's rotations around its Y axis (width) and X axis (height): a tilt around one of them
    emit(command.width != 0
        ? new GroupChange(command.getPresentation(), command.width, 0, 0, 0)
        : new GroupChange(command.getPresentation(), command.height, Math.PI / 2, 0, 0));
  }

  @Override
  public void visit(CompositeCommand command)
  {
    // a shape enters the scene: its parts become the actions of its creation
    final List<SyncAction> outer = collecting;
    final List<SyncAction> parts = new ArrayList<SyncAction>();
    collecting = parts;
    try
    {
      for (DrawCommand part : command.children)
      {
        if (part instanceof AxisOrderElement)
        {
          final AxisOrderElement axes = (AxisOrderElement) part;
          parts.add(new AxisOrderParams(command.getPresentation(), axes.axisOrder, !axes.reversed));
        }
        else if (part != null)
        {
          part.run(this);
        }
      }
    }
    finally
    {
      collecting = outer;
    }
    emit(new ShapeCreation(command.getPresentation(), parts.toArray(new SyncAction[parts.size()])));
  }

  @Override
  public void visit(ResetCommand command)
  {
    emit(new ShapeRemoval(command.getPresentation()));
  }

  @Override
  public void visit(GroupCommand command)
  {
    emit(new GroupLink(command.getPresentation(), command.group));
  }

  @Override
  public void visit(TopLevelGroupCommand command)
  {
    // the panel shows another presentable: its top-level group replaces the owner's
    emit(new GroupAttach(command.getPresentation(), command.owner));
  }

  @Override
  public void visit(ClipCommand command)
  {
    // a phantom shows the node of another shape
    emit(new LightAttach(command.getPresentation(), command.clipShape));
  }

  @Override
  public void visit(EnabledElement command)
  {
    emit(new ShapeDataChange(command.getPresentation(), command.enabled));
  }

  @Override
  public void visit(LifecycleNotification command)
  {
  }

  @Override
  public void visit(AnimationCommand command)
  {
    emit(navigationOf(command));
  }

  @Override
  public void visit(NavigationElement command)
  {
    emit(new WindowContentChange(command.getPresentation(), command.navigationType));
  }

  @Override
  public void visit(PaintCommand command)
  {
    emit(new LightChange(command.getPresentation(),
        command.target == PaintCommand.RenderTargetKind.FILL_COLOR ? ChangeEvent.Kind.FILL : ChangeEvent.Kind.APPEARANCE,
        command.paint));
  }

  @Override
  public void visit(PolylineCommand command)
  {
    // a polyline or polygon: its points, closed or not, its half line width (the radius of its
    // rounded corners), its height (in the stroke width), the paint of its cap (stroke) and of its
    // sides (fill)
    emit(new PolygonChange(command.getPresentation(), command.pointCount, command.segmentCount, command.xs, command.ys,
        command.zs, command.closed, command.halfStrokeWidth, command.strokeWidth, command.strokePaint, command.fillPaint));
  }

  @Override
  public void visit(ScaledStrokeCommand command)
  {
    // a rectangle: its width and height (in the scale fields), line width, z height and paints (line, fill)
    emit(new RectangleChange(command.getPresentation(), command.startScale, command.endScale, command.halfStrokeWidth,
        command.strokeWidth, command.fillPaint, command.strokePaint));
  }

  @Override
  public void visit(MarkerCommand command)
  {
    // an oval (or a circular wall): its radii (in the centre fields), segment count (sides), half
    // line width, height (in the stroke width), and paints (line in the fill, fill in the stroke)
    emit(new OvalChange(command.getPresentation(), command.strokePaint, command.fillPaint, command.halfStrokeWidth,
        command.strokeWidth, command.centerX, command.centerY, command.sides));
  }

  @Override
  public void visit(PaintedArc command)
  {
    // an arc: its radii (in the centre fields), segment count (sides), half line width, height (in
    // the stroke width), paints (fill, outline), start and sweep angles (in the origin fields) and
    // the level of its far end (in the radius)
    emit(new ArcChange(command.getPresentation(), command.fillPaint, command.strokePaint, command.halfStrokeWidth,
        command.strokeWidth, command.centerX, command.centerY, command.sides, command.originX, command.originY,
        command.radius));
  }

  @Override
  public void visit(LightCommand command)
  {
    // The light commands carry the light's colors in the order diffuse, specular, ambient, then
    // whether it is global; a point or spot light its position in the attenuation fields, its
    // attenuation in the range and cone fields; a spot light its angles X and Z, cut-off and
    // drop-off in the plane and shadow fields; a directional light its angles X and Z in range
    // and intensity. The last flag tells whether the light is on.
    final Color ambient = command.specularColor;
    final Color diffuse = command.ambientColor;
    final Color specular = command.diffuseColor;
    final boolean global = command.enabled;
    final boolean on = command.castsShadows;
    final AngleSource settings;
    if (command instanceof ShadowedLightCommand)
    {
      final ShadowedLightCommand c = (ShadowedLightCommand) command;
      settings = new SpotLightSettings(ambient, diffuse, specular, global, on,
          c.constantAttenuation, c.linearAttenuation, c.quadraticAttenuation,
          c.range, c.innerConeAngle, c.outerConeAngle,
          c.nearPlane, c.farPlane, c.shadowSoftness, c.shadowStrength);
    }
    else if (command instanceof AttenuatedLightCommand)
    {
      final AttenuatedLightCommand c = (AttenuatedLightCommand) command;
      settings = new PointLightSettings(ambient, diffuse, specular, global, on,
          c.constantAttenuation, c.linearAttenuation, c.quadraticAttenuation,
          c.range, c.innerConeAngle, c.outerConeAngle);
    }
    else if (command instanceof DirectionalLightCommand)
    {
      final DirectionalLightCommand c = (DirectionalLightCommand) command;
      settings = new SunAngles(ambient, diffuse, specular, global, on, c.intensity, c.range);
    }
    else
    {
      settings = new AngleSource(ambient, diffuse, specular, global, on);
    }
    emit(new LightPositionChange(command.getPresentation(), settings));
  }

  @Override
  public void visit(VisibilityCommand command)
  {
    // a light switched off gives black
    emit(new LightColorChange(command.getPresentation(), command.visible));
  }

  @Override
  public void visit(AlignedTextElement command)
  {
    emit(new TextShapeChange(command.getPresentation(), command.text, command.alignment));
  }

  @Override
  public void visit(FontCommand command)
  {
    emit(new TextStyleChange(command.getPresentation(), command.font, command.fontSize));
  }

  @Override
  public void visit(OffsetCommand command)
  {
    // the size of an image
    emit(new ImageChange(command.getPresentation(), command.offsetX, command.offsetY));
  }

  @Override
  public void visit(ObjectCommand command)
  {
    // the image file an image shows
    emit(new ImageSourceChange(command.getPresentation(), command.payload));
  }

  @Override
  public void visit(ArrowCommand command)
  {
  }

  @Override
  public void visit(PathCommand command)
  {
    // a path, wall or railway track: its curve, half its line width (the mesh is built that far to
    // each side), its height (in the stroke width), how it is drawn and its paint
    emit(new PathChange(command.getPresentation(), command.curve, command.halfStrokeWidth, (float) command.strokeWidth,
        true, command.drawingType, command.fillPaint));
  }

  @Override
  public void visit(IndexedStrokeCommand command)
  {
    // a pallet rack: the paints of its beams and floors, and its upright interval
    emit(new PalletRackChange(command.getPresentation(), command.fillPaint, command.strokePaint, command.index));
  }

  @Override
  public void visit(RectCommand command)
  {
  }

  @Override
  public void visit(LinearGradientCommand command)
  {
    // a storage tank: its height (in the stroke width), its paint, and its content
    emit(new StorageTankChange(command.getPresentation(), command.strokeWidth, command.fillPaint, command.colors,
        command.fractions, command.angle));
  }

  @Override
  public void visit(RadialGradientCommand command)
  {
    // a pipe: its paint, the paint of its rings, where its rings start, and its content (the
    // colors and sizes of the batches in it, out of its capacity)
    emit(new PipeChange(command.getPresentation(), command.fillPaint, command.strokePaint, command.radius,
        command.fractions, command.colors, command.focusDistance, true));
  }

  @Override
  public void visit(CircularCurveElement command)
  {
    // a bulk conveyor belt: its curve, half its line width and its paint
    emit(new ConveyorChange(command.getPresentation(), command.curve, command.halfStrokeWidth, 0, true,
        command.fillPaint));
  }

  @Override
  public void visit(MarkupSegmentsElement command)
  {
    // the barriers of a service with lines
    emit(new ServiceLineChange(command.getPresentation(), command.primarySegments, command.secondarySegments));
  }

  @Override
  public void visit(FilledPolygon command)
  {
    // an escalator group: the color of its balustrades, its step positions, whether balustrades are drawn
    emit(new EscalatorChange(command.getPresentation(), command.color, command.points, command.closed));
  }

  @Override
  public void visit(ArrowLineShape command)
  {
  }

  @Override
  public void visit(BooleanCommand command)
  {
  }

  @Override
  public void visit(CurveShape command)
  {
  }

  @Override
  public void visit(ElementRef command)
  {
  }

  @Override
  public void visit(EllipseShape command)
  {
  }

  @Override
  public void visit(GradientCommand command)
  {
    // the ground grid: its color (null: none), the background color under it and its spacing
    emit(new SceneEvent(null, command.startColor, command.endColor, command.position));
  }

  @Override
  public void visit(GroupPresentationCommand command)
  {
  }

  @Override
  public void visit(IndexedShape command)
  {
  }

  @Override
  public void visit(LightBase command)
  {
  }

  @Override
  public void visit(LightToggle command)
  {
  }

  @Override
  public void visit(NavigationCommand command)
  {
  }

  @Override
  public void visit(OriginCommand command)
  {
  }

  @Override
  public void visit(PaintedShape command)
  {
  }

  @Override
  public void visit(PathShape command)
  {
  }

  @Override
  public void visit(PayloadCommand command)
  {
  }

  @Override
  public void visit(PointCommand command)
  {
  }

  @Override
  public void visit(PolylineShape command)
  {
  }

  @Override
  public void visit(PresentationRef command)
  {
  }

  @Override
  public void visit(RectShape command)
  {
  }

  @Override
  public void visit(ScaleCommand command)
  {
  }

  @Override
  public void visit(TextCommand command)
  {
  }

  @Override
  public void visit(TopLevelGroupRef command)
  {
  }

  @Override
  public void visit(TransformCommand command)
  {
  }

  @Override
  public void visit(WindowCommand command)
  {
  }
}
