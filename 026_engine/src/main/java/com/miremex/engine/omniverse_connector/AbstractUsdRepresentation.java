/*
 * Per-object USD representation that keeps two lists of field updaters, one for attributes and one
 * for variants, each turning the wrapped object into the value of a field at some prim path.
 * Registration methods build the full prim path by putting this representation's primPath in
 * front, unless an absolute path is requested, and re-sort the list by path. fillFrame evaluates
 * every updater, formats the values as strings, and passes to the frame only those absent from the
 * previous call's set, or all of them for a full frame. Position updaters wrap a function in an
 * AbstractPositionWatcher that produces the formatted position string.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.presentation.Shape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/*
 * Accumulates UsdAttribute info for animated/not agents also takes into account their visibility
 */
@MireMexInternalAPI
public class AbstractUsdRepresentation<A> implements UsdRepresentation<A> {

    public static final String USD_ATTR_VISIBILITY = "visibility";

    protected final A alObject;

    /**
     * Prefix for every relative path given to the updater methods; an empty relative path targets
     * this prim itself.
     */
    protected final String primPath;

    private final List<FieldUpdater<A>> attributes = new ArrayList<>();
    private final List<FieldUpdater<A>> variants = new ArrayList<>();

    protected final UsdContext context;


    public AbstractUsdRepresentation(UsdContext context, A alObject, String primPath) {
        this.alObject = alObject;
        this.primPath = primPath;
        this.context = context;
    }

    /**
     * Adds an updater for the field <code>path2</code> of the prim at this prim path followed by <code>path1</code>.
     *
     * @param path1 path relative to this prim
     * @param path2 field name
     * @param updater value getter
     */
    @Override
    public void addAttrUpdater(String path1, String path2, Function<A, Object> updater) {
        // path1 is appended as it is: "/World/a" plus "/Child" gives "/World/a/Child", while
        // "Child" would give "/World/aChild".
        addUpdater(new FieldUpdater<>(primPath + path1, path2, updater));
    }

    /**
     * Adds an updater for a field of this prim.
     *
     * @param path field name
     * @param updater value getter
     */
    @Override
    public void addAttrUpdater(String path, Function<A, Object> updater) {
        addUpdater(new FieldUpdater<>(primPath, path, updater));
    }

    /**
     * Adds an updater whose path, field name and value come from the given provider.
     *
     * @param provider field provider
     */
    @MireMexInternalAPI
    public void addAttrUpdater(FieldProvider<A> provider) {
        // The method reference keeps the provider, so its value is computed again on every
        // fillFrame rather than once here.
        addAttrUpdater(provider.getFieldPath(), provider.getFieldName(), provider::getFieldValue);
    }

    private void addUpdater(FieldUpdater<A> updater) {
        if (!attributes.add(updater)) {
            throw new RuntimeException(String.format("Updater for attribute [%s:%s] is already present", updater.getPath(), updater.getFieldName()));
        }

        // List.sort is stable and compares paths only, so updaters with the same path keep the
        // order in which they were added.
        attributes.sort(Comparator.<FieldUpdater<A>, String>comparing(u -> u.getPath()));
    }

    public void addPositionUpdater(Function<A, PositionAndScale> positionProvider) {
        // Empty relative path and no transformator: the position goes to this prim's "position"
        // field in the WORLD basis.
        addPositionUpdater("", positionProvider, null, AbstractPositionWatcher.BasisType.WORLD);
    }

    @MireMexInternalAPI
    public void addPositionUpdater(String path, Function<A, PositionAndScale> positionProvider, Consumer<PositionAndScale> t) {
        addPositionUpdater(path, positionProvider, t, AbstractPositionWatcher.BasisType.WORLD);
    }

    @MireMexInternalAPI
    public void addPositionUpdater(String path, Function<A, PositionAndScale> positionProvider, Consumer<PositionAndScale> t, AbstractPositionWatcher.BasisType basis) {
        AbstractPositionWatcher<A> positionUpdater = createPositionWatcher(path, positionProvider);
        if (t != null) {
            positionUpdater.addTransformator(t);
        }
        positionUpdater.setBasis(basis);
        addAttrUpdater(positionUpdater);
    }

    /**
     * The primPath parameter hides the field: the watcher reports the relative path it was given,
     * and addAttrUpdater(provider) then puts the field primPath in front of it.
     */
    AbstractPositionWatcher<A> createPositionWatcher(final String primPath, final Function<A, PositionAndScale> positionProvider) {
        return new AbstractPositionWatcher<A>(context) {
            @Override
            public PositionAndScale getPosition(A instance) {
                return positionProvider.apply(instance);
            }

            @Override
            public String getFieldPath() {
                return primPath;
            }
        };
    }

    /**
     * updater for variants which are child properties of agent,
     * it means the agent is parent of variant.
     */
    @Override
    public void addVariantUpdater(String primPath, String path, Function<A, Object> updater) {
        addVariantEntry(new FieldUpdater<>(this.primPath + primPath, path, updater));
    }

    /**
     * updater for variants of this prim.
     */
    @Override
    public void addVariantUpdater(String path, Function<A, Object> updater) {
        addVariantEntry(new FieldUpdater<>(primPath, path, updater));
    }

    /**
     * updaters for variants
     *
     * @param absolutePath - the prim path is relative if false
     */
    @MireMexInternalAPI
    public void addVariantUpdater(boolean absolutePath, String primPath, String path, Function<A, Object> updater) {
        // With absolutePath true the given path is used as it is; otherwise it is joined to this
        // prim's path like in the other overloads.
        primPath = absolutePath ? primPath : this.primPath + primPath;
        addVariantEntry(new FieldUpdater<>(primPath, path, updater));
    }

    private void addVariantEntry(FieldUpdater<A> updater) {
        if (!variants.add(updater)) {
            throw new RuntimeException(String.format("Updater for variant [%s:%s] already presented", updater.getPath(), updater.getFieldName()));
        }
        variants.sort(Comparator.<FieldUpdater<A>, String>comparing(u -> u.getPath()));
    }


    /**
     * Adds a "visibility" attribute whose value is "inherited" while the shape or markup is
     * visible and "invisible" otherwise; any other object type throws. The entry is appended
     * without re-sorting, so it stays last until a later addAttrUpdater sorts the list.
     */
    public void addVisibilityListener() {
        if (alObject instanceof Shape) {
            attributes.add(new FieldUpdater(primPath, USD_ATTR_VISIBILITY, o -> visibilityState(ShapeUsdRepresentation.isVisible((Shape)o))));
        } else if (alObject instanceof AbstractMarkup){
            attributes.add(new FieldUpdater(primPath, USD_ATTR_VISIBILITY, o -> visibilityState(MarkupCollectionUsdRepresentation.isVisible((AbstractMarkup)o))));
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Field infos built in the previous fillFrame call; the whole set is replaced at the end of
     * each call.
     */
    private Set<OmniFrame.StaticFieldInfo> lastFrame = new HashSet<>();

    @Override
    @MireMexInternalAPI
    public void fillFrame(OmniFrame frame) {
        // Values go through %s, so a null value becomes the text "null"; the streams are lazy, so
        // the updaters run inside the forEach loops below, in list order.
        Stream<OmniFrame.StaticFieldInfo> staticAttributes = attributes.stream().map(i -> new OmniFrame.StaticFieldInfo(i.getPath(), i.getFieldName(), String.format("%s", i.getFieldValue(alObject))));
        Stream<OmniFrame.StaticFieldInfo> staticVariants    = variants
                .stream().map(i -> new OmniFrame.StaticFieldInfo(i.getPath(), i.getFieldName(), String.format("%s", i.getFieldValue(alObject))));

        //only fields changed since the last frame are sent, unless a full frame is requested
        Set<OmniFrame.StaticFieldInfo> currentFrame = new HashSet<>();

        staticAttributes.forEach(i -> {
            currentFrame.add(i);
            // Membership uses the equals and hashCode of StaticFieldInfo, so a field whose info
            // matches one from the previous frame is skipped; attributes and variants share one
            // set.
            if (frame.isFullFrame() || !lastFrame.contains(i))
                frame.addStaticAttributesInfo(i);
        });


        staticVariants.forEach(i -> {
            currentFrame.add(i);
            if (frame.isFullFrame() || !lastFrame.contains(i))
                frame.addStaticVariantsInfo(i);
        });

        // Every evaluated field is recorded whether it was sent or not, so the next call compares
        // against all values computed now.
        lastFrame = currentFrame;

    }

    @Override
    @MireMexInternalAPI
    public A getObject() {
        return alObject;
    }

    /**
     * The two strings are USD visibility tokens: "inherited" follows the parent's visibility, and
     * "invisible" hides the prim.
     */
    static String visibilityState(boolean isVisible) {
        return isVisible ? "inherited" : "invisible";
    }
}
