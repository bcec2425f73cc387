/*
 * Turns a collection of items into instanced USD population data for an OmniFrame. Registered
 * attribute and variant updaters, each a path, an optional field name and a value function, are
 * evaluated for every item. Each frame sends only the values that changed since the previous
 * generate call, unless a full frame is requested. Position updaters are wrapped in anonymous
 * position watchers and stored as ordinary attribute updaters. The per-item sets of produced
 * values are kept in lastFrame between calls, so the delta is always measured against the last
 * generate call.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.UsdElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

@MireMexInternalAPI
public class CollectionUsdRepresentation<A> extends AbstractInstancingUsdRepresentation<A> {
  private final List<FieldUpdater<A>> attrUpdaters = new ArrayList<>();
  private final List<FieldUpdater<A>> variantUpdaters = new ArrayList<>();
  private final Function<A, String> idProvider;
  /**
   * Maps each item id to every field value produced for it by the previous generate call; the
   * whole map is replaced at the end of each call.
   */
  private Map<String, Set<OmniFrame.InstancedFieldInfo>> lastFrame = new HashMap<>();
  private final UsdContext context;

  public CollectionUsdRepresentation(
      UsdContext context,
      Iterable<A> items,
      final List<String> usdPaths,
      String containerPath,
      Function<A, String> idProvider) {
    super(items, usdPaths, containerPath);
    this.idProvider = idProvider;
    this.context = context;
  }

  public CollectionUsdRepresentation(
      UsdContext context,
      A item, String usdPath,
      String containerPath) {
    // The id function returns containerPath for any item, so the single item is published with the
    // container path as its id.
    this(
        context,
        Collections.singletonList(item),
        Collections.singletonList(usdPath),
        containerPath,
        (A agent) -> containerPath);
  }

  public void addPositionUpdater(String fieldPath, Function<A, PositionAndScale> positionProvider) {
    addPositionUpdater(fieldPath, positionProvider, null);
  }

  @MireMexInternalAPI
  public void addPositionUpdater(
      String fieldPath,
      Function<A, PositionAndScale> positionProvider,
      Consumer<PositionAndScale> transformator) {
    final AbstractPositionWatcher<A> positionWatcher = new AbstractPositionWatcher<>(context) {
      @Override
      public PositionAndScale getPosition(A owner) {
        return positionProvider.apply(owner);
      }

      @Override
      public String getFieldPath() {
        return fieldPath;
      }
    };
    if (transformator != null) {
      positionWatcher.addTransformator(transformator);
    }
    addAttrProvider(positionWatcher);
  }

  @Override
  public void addAttrUpdater(String fieldPath, String fieldName, Function<A, Object> fieldValueProvider) {
    registerAttrUpdater(new FieldUpdater<A>(fieldPath, fieldName, fieldValueProvider));
  }

  @Override
  public void addAttrUpdater(String fieldPath, Function<A, Object> fieldValueProvider) {
    registerAttrUpdater(new FieldUpdater<A>(fieldPath, fieldValueProvider));
  }

  @MireMexInternalAPI
  void addAttrProvider(FieldProvider<A> attrProvider) {
    // The provider's getFieldValue becomes the updater's value function, so it is called again on
    // each generate.
    registerAttrUpdater(new FieldUpdater<A>(attrProvider.getFieldPath(), attrProvider.getFieldName(), attrProvider::getFieldValue));
  }

  private void registerAttrUpdater(FieldUpdater<A> updater) {
    final boolean added = attrUpdaters.add(updater);
    if (!added) {
      throw new RuntimeException(String.format(
          "Updater for attribute [%s:%s] already presented",
          updater.getPath(),
          updater.getFieldName()));
    }
    // List.sort is stable, so updaters with the same path keep their registration order while the
    // list stays grouped by path.
    attrUpdaters.sort(Comparator.comparing(FieldUpdater::getPath));
  }

  @Override
  public void addVariantUpdater(String fieldPath, String fieldName, Function<A, Object> fieldValueProvider) {
    registerVariantUpdater(new FieldUpdater<A>(fieldPath, fieldName, fieldValueProvider));
  }

  @Override
  public void addVariantUpdater(String fieldPath, Function<A, Object> fieldValueProvider) {
    registerVariantUpdater(new FieldUpdater<A>(fieldPath, fieldValueProvider));
  }

  @MireMexInternalAPI
  void addVariantProvider(FieldProvider<A> provider) {
    registerVariantUpdater(new FieldUpdater<A>(provider.getFieldPath(), provider.getFieldName(), provider::getFieldValue));
  }

  private void registerVariantUpdater(FieldUpdater<A> updater) {
    final boolean added = variantUpdaters.add(updater);
    if (!added) {
      throw new RuntimeException(String.format(
          "Updater for variant [%s:%s] already presented",
          updater.getPath(),
          updater.getFieldName()));
    }
    variantUpdaters.sort(Comparator.comparing(FieldUpdater::getPath));
  }

  protected Stream<A> streamItems(){
    // The stream is parallel, so the updaters' value functions may run on several threads at once
    // for different items.
    return StreamSupport.stream(collection.spliterator(), true);
  }

  /**
   * Subclasses can return false to skip an item's fields in partial frames. The item's id is still
   * listed, and full frames include the item regardless.
   */
  protected boolean includeInFrame(A item){
    return true;
  }

  @MireMexInternalAPI
  public OmniFrame.FrameInfo generate(boolean fullFrame) {
    final List<String> ids = new ArrayList<>();
    final List<OmniFrame.InstancedFieldInfo> attributes = new ArrayList<>();
    final List<OmniFrame.InstancedFieldInfo> variants = new ArrayList<>();
    final Map<String, Set<OmniFrame.InstancedFieldInfo>> newLastFrame = new HashMap<>();

    for (FrameGenerationResult result : streamItems().collect(ConcurrentLinkedQueue<FrameGenerationResult>::new,
        (queue, item) -> {
          final FrameGenerationResult generationResult = new FrameGenerationResult(idProvider.apply(item));
          if (fullFrame || includeInFrame(item)) {
            // A null previous set means the id was absent last time, so all its values are sent.
            // An empty set, left by an item that was skipped last time, has the same effect.
            final Set<OmniFrame.InstancedFieldInfo> previousFrame = lastFrame.get(generationResult.id);
            attrUpdaters.forEach(updater -> {
              final OmniFrame.InstancedFieldInfo fieldInfo = createFieldInfo(updater, generationResult.id, item);
              generationResult.newSet.add(fieldInfo);
              // The delta check relies on InstancedFieldInfo equality. If an item's value was "5"
              // last frame and is "5" again, it is not sent; a value of "6" is a new entry and is
              // sent.
              if (fullFrame ||
                  previousFrame == null ||
                  !previousFrame.contains(fieldInfo)) {
                generationResult.attributes.add(fieldInfo);
              }
            });
            variantUpdaters.forEach(updater -> {
              final OmniFrame.InstancedFieldInfo fieldInfo = createFieldInfo(updater, generationResult.id, item);
              generationResult.newSet.add(fieldInfo);
              if (fullFrame ||
                  previousFrame == null ||
                  !previousFrame.contains(fieldInfo)) {
                generationResult.variants.add(fieldInfo);
              }
            });
          }
          queue.add(generationResult);
        },
        (q1, q2) -> q1.addAll(q2))) {

      ids.add(result.id);
      attributes.addAll(result.attributes);
      variants.addAll(result.variants);
      // Every item gets an entry here, even one skipped by includeInFrame, whose set stays empty.
      // If an id repeats among the items, only the result merged last is kept.
      newLastFrame.put(result.id, result.newSet);
    }
    // prepare lastFrame data for a next call of `generate`
    lastFrame = newLastFrame;
    return new OmniFrame.PopulationInfo(containerPath, ids, attributes, variants);
  }

  private OmniFrame.InstancedFieldInfo createFieldInfo(FieldUpdater<A> updater, String id, A item) {
    return new OmniFrame.InstancedFieldInfo(id,
        updater.getPath(),
        updater.getFieldName(),
        String.valueOf(updater.getFieldValue(item)));
  }

  @MireMexInternalAPI
  @Override
  public void fillFrame(OmniFrame frame) {
    OmniFrame.FrameInfo frameInfo = generate(frame.isFullFrame());
    frame.addPopulationInfo(frameInfo);
  }


  /**
   * Resolves an agent's USD path. With no agent or an empty path, the owner's numeric USD id is
   * used. A path starting with /World is returned unchanged. Otherwise the path is combined with a
   * folder made of the prefix (or "Agent" when the prefix is null) plus the agent id; for example,
   * a null prefix, id 7 and path "Body" combine "Agent7" with "Body".
   */
  protected static String resolveAgentPath(UsdElement owner, Agent a, String path, String folderPrefix){
    if(a==null || path == null || path.length() == 0){
      return Long.toString(owner.getOrGenerateUSDId());
    }else if(path.startsWith("/World")) {
      return path;
    }else if(folderPrefix == null) {
      return OmniverseHelper.combineUsdPaths("Agent" + a.getId(), path);
    }else {
      return OmniverseHelper.combineUsdPaths(folderPrefix + a.getId(), path);
    }
  }

  /**
   * Per-item output of the parallel pass: newSet holds all values produced for the item, while
   * attributes and variants hold only those to send this frame.
   */
  private record FrameGenerationResult(
      String id,
      Set<OmniFrame.InstancedFieldInfo> newSet,
      List<OmniFrame.InstancedFieldInfo> attributes,
      List<OmniFrame.InstancedFieldInfo> variants) {
    FrameGenerationResult(String id) {
      this(
          id,
          new HashSet<>(),
          new ArrayList<>(),
          new ArrayList<>());
    }
  }
}
