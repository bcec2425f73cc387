/*
 * Holds the updaters for one object's USD attributes and variants, each pairing a prim path and
 * field name with a function of the wrapped object. Position updaters are AbstractPositionWatcher
 * instances built on the context's matrix cache, so a position becomes a formatted string like any
 * other attribute. fillFrame evaluates every updater. On a full frame it emits every entry;
 * otherwise it emits only the entries missing from the previous call's set, which it then
 * replaces.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.omniverse_connector.AbstractPositionWatcher.BasisType;
import com.miremex.engine.presentation.Shape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

@MireMexInternalAPI
public class AbstractUsdRepresentation<A> implements UsdRepresentation<A>
{
  public static final String USD_ATTR_VISIBILITY = "visibility";
  
  protected final A alObject;
  
  private final List<FieldUpdater<A>> attributes = new ArrayList<>();
  
  private final List<FieldUpdater<A>> variants = new ArrayList<>();
  
  protected final UsdContext context;

  /**
   * Joined to each subPath by plain string concatenation; for example, "/World/A" + "/Geom" gives
   * "/World/A/Geom".
   */
  protected final String primPath;

  /**
   * Entries produced by the previous fillFrame, used to skip values that were already sent.
   */
  private Set<OmniFrame.StaticFieldInfo> lastFrame = new HashSet<>();
  
  public AbstractUsdRepresentation(UsdContext context, A alObject, String primPath)
  {
    this.alObject = alObject;
    this.primPath = primPath;
    this.context = context;
  }
  
  @Override
  public void addAttrUpdater(String subPath, String fieldName, Function<A, Object> fieldValue)
  {
    addAttribute(new FieldUpdater<>(primPath + subPath, fieldName, fieldValue));
  }
  
  @Override
  public void addAttrUpdater(String fieldName, Function<A, Object> fieldValue)
  {
    addAttribute(new FieldUpdater<>(primPath, fieldName, fieldValue));
  }
  
  @MireMexInternalAPI
  public void addAttrUpdater(FieldProvider<A> fieldProvider)
  {
    // The provider's field path is treated as a sub-path and appended to primPath.
    addAttrUpdater(fieldProvider.getFieldPath(), fieldProvider.getFieldName(), fieldProvider::getFieldValue);
  }
  
  private void addAttribute(FieldUpdater<A> attribute) {
    if (!attributes.add(attribute))
    {
      throw new RuntimeException(String.format("Updater for attribute [%s:%s] is already present", 
          attribute.getPath(), attribute.getFieldName()));
    }
    
    // Re-sorted by path after each insertion, so fillFrame visits updaters grouped by path. The
    // sort is stable, so updaters on one path keep their insertion order.
    attributes.sort(Comparator.comparing(v -> v.getPath()));
  }
  
  public void addPositionUpdater(Function<A, PositionAndScale> positionProvider)
  {
    // An empty field path puts the position on the prim itself, in world basis, with no extra
    // transformator.
    addPositionUpdater("", positionProvider, null, BasisType.WORLD);
  }
  
  @MireMexInternalAPI
  public void addPositionUpdater(String fieldPath, Function<A, PositionAndScale> positionProvider, Consumer<PositionAndScale> transformator)
  {
    addPositionUpdater(fieldPath, positionProvider, transformator, BasisType.WORLD);
  }
  
  @MireMexInternalAPI
  public void addPositionUpdater(String fieldPath, Function<A, PositionAndScale> positionProvider, Consumer<PositionAndScale> transformator, BasisType basisType)
  {
    // Each call creates its own watcher, so the transformator applies only to this position field.
    AbstractPositionWatcher<A> pw = createPositionWatcher(fieldPath, positionProvider);
    if (transformator != null) 
    {
      pw.addTransformator(transformator);
    }
    pw.setBasis(basisType);
    addAttrUpdater(pw);
  }

  AbstractPositionWatcher<A> createPositionWatcher(String fieldPath, Function<A, PositionAndScale> positionProvider)
  {
    // Anonymous watcher supplying the position function and the field path; the field name is
    // always "position".
    return new AbstractPositionWatcher<A>(context.getCache()) {
      @Override
      public PositionAndScale getPosition(A alObject) {
        return positionProvider.apply(alObject);
      }

      @Override
      public String getFieldPath() {
        return fieldPath;
      }
    }; 
  }
  
  
  @Override
  public void addVariantUpdater(String subPath, String fieldName, Function<A, Object> variantFunction)
  {
    addVariant(new FieldUpdater<A>(primPath + subPath, fieldName, variantFunction));
  }

  @Override
  public void addVariantUpdater(String fieldName, Function<A, Object> variantFunction)
  {
    addVariant(new FieldUpdater<A>(primPath, fieldName, variantFunction));
  }
  
  @MireMexInternalAPI
  public void addVariantUpdater(boolean fromRoot, String subPath, String fieldName, Function<A, Object> variantFunction)
  {
    // With fromRoot set, subPath is used as the full path and primPath is ignored.
    String pathPrefix = fromRoot ? subPath : primPath + subPath;
    addVariant(new FieldUpdater<A>(pathPrefix, fieldName, variantFunction));
  }

  private void addVariant(FieldUpdater<A> variant) {
    if (!variants.add(variant))
    {
      throw new RuntimeException(String.format("Updater for variant [%s:%s] already presented", 
          variant.getPath(), variant.getFieldName()));
    }
    
    variants.sort(Comparator.comparing(v -> v.getPath()));
  }

  public void addVisibilityListener()
  {
    // Only Shape and AbstractMarkup objects are accepted, and any other type throws. The
    // visibility updater is appended directly, without the path sort that addAttribute applies.
    if (alObject instanceof Shape) 
    {
      FieldUpdater<A> fu= new FieldUpdater<>(USD_ATTR_VISIBILITY, object -> visibilityText(ShapeUsdRepresentation.isVisible((Shape) object)));
      attributes.add(fu);
    } 
    else if (alObject instanceof AbstractMarkup) 
    {
      FieldUpdater<A> fu= new FieldUpdater<>(USD_ATTR_VISIBILITY, object -> visibilityText(MarkupCollectionUsdRepresentation.isVisible((AbstractMarkup) object)));
      attributes.add(fu);
    } 
    else 
    {
      throw new RuntimeException();
    }
  }
  
  @Override
  @MireMexInternalAPI
  public void fillFrame(OmniFrame frame) 
  {
    // Both streams are lazy and are evaluated in the forEach calls below. Values are turned into
    // text with %s, so a null value becomes "null".
    Stream<OmniFrame.StaticFieldInfo> stAttrs = attributes.stream().map(updater -> new OmniFrame.StaticFieldInfo(updater.getPath(), updater.getFieldName(), 
        String.format("%s", updater.getFieldValue(alObject))));
    Stream<OmniFrame.StaticFieldInfo> stVariants = variants.stream().map(updater -> new OmniFrame.StaticFieldInfo(updater.getPath(), updater.getFieldName(), 
        String.format("%s", updater.getFieldValue(alObject))));

    Set<OmniFrame.StaticFieldInfo> newFrame = new HashSet<>();
    
    stAttrs.forEach(nsf -> {
      newFrame.add(nsf);
      // A full frame resends every entry. Otherwise only entries absent from lastFrame are added.
      if (frame.isFullFrame() || !lastFrame.contains(nsf)) {
        frame.addStaticAttributesInfo(nsf);
      }
    });
    stVariants.forEach(nsf -> {
      newFrame.add(nsf);
      if (frame.isFullFrame() || !lastFrame.contains(nsf)) {
        frame.addStaticVariantsInfo(nsf);
      }
    });
    // Replaced only after both streams have run, so attributes and variants are compared against
    // the same previous call.
    lastFrame = newFrame;
  }

  @Override
  @MireMexInternalAPI
  public A getObject() {
    return alObject;
  }
  
  static String visibilityText(boolean visible){
    return visible ? "inherited" : "invisible";
  }

}
