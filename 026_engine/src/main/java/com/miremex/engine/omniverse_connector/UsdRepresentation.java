package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.function.Function;

/**
 * The USD data of a model object (or a collection of them): the attributes and variants of its
 * prims, each read from the object by an updater, written into each omniverse frame.
 */
@MireMexInternalCodegenAPI
public interface UsdRepresentation<A>
{
  /** An attribute of the prim at this prim's path followed by the given relative path. */
  void addAttrUpdater(String primPath, String fieldPath, Function<A, Object> fieldValueProvider);

  /** An attribute of this prim. */
  void addAttrUpdater(String fieldPath, Function<A, Object> fieldValueProvider);

  /** A variant of the prim at this prim's path followed by the given relative path. */
  void addVariantUpdater(String primPath, String fieldPath, Function<A, Object> fieldValueProvider);

  /** A variant of this prim. */
  void addVariantUpdater(String fieldPath, Function<A, Object> fieldValueProvider);

  /** Writes the values (changed since the last frame, or all of them in a full frame) into the frame. */
  @MireMexInternalAPI
  void fillFrame(OmniFrame frame);

  /** The represented object. */
  @MireMexInternalAPI
  Object getObject();
}
