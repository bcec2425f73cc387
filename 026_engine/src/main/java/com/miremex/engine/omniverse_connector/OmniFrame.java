package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of the model for an omniverse session, as the connector serves it (as JSON): the
 * attributes and variants of single prims and the populations of instanced prims, either all of
 * them (a full frame) or those changed since the last frame.
 */
@MireMexInternalAPI
public class OmniFrame
{
  /** A field of a single prim and its value. */
  public record StaticFieldInfo(String path, String name, String value)
  {
  }

  /** A field of one instance (by its id) of a population and its value. */
  public record InstancedFieldInfo(String id, String path, String name, String value)
  {
  }

  /** The data of a collection of prims in a frame. */
  public interface FrameInfo
  {
  }

  /** A population of instances under a container prim: the ids of all of them, and the fields sent. */
  public record PopulationInfo(String containerPath, List<String> ids, List<InstancedFieldInfo> attributes,
      List<InstancedFieldInfo> variants) implements FrameInfo
  {
  }

  private final boolean fullFrame;
  private final List<StaticFieldInfo> staticAttributes = new ArrayList<>();
  private final List<StaticFieldInfo> staticVariants = new ArrayList<>();
  private final List<FrameInfo> populations = new ArrayList<>();

  public OmniFrame(boolean fullFrame)
  {
    this.fullFrame = fullFrame;
  }

  /** Whether every value is sent, not only the changed ones. */
  public boolean isFullFrame()
  {
    return fullFrame;
  }

  public void addStaticAttributesInfo(StaticFieldInfo info)
  {
    staticAttributes.add(info);
  }

  public void addStaticVariantsInfo(StaticFieldInfo info)
  {
    staticVariants.add(info);
  }

  public void addPopulationInfo(FrameInfo info)
  {
    populations.add(info);
  }

  public List<StaticFieldInfo> getStaticAttributes()
  {
    return staticAttributes;
  }

  public List<StaticFieldInfo> getStaticVariants()
  {
    return staticVariants;
  }

  public List<FrameInfo> getPopulations()
  {
    return populations;
  }
}
