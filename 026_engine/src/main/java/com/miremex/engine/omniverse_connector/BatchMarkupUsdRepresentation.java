/*
 * Representation of a collection of markups in which each markup gets its own
 * AbstractUsdRepresentation, made by the given factory and keyed by the markup's USD path.
 * Updaters registered here are stored as name and getter pairs and copied onto each per-markup
 * representation when it is created. On each fillFrame the collection is walked, existing
 * representations are reused so that their change tracking carries over, and the map is rebuilt
 * from only the markups that are present.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.markup.AbstractMarkup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

@MireMexInternalAPI
public class BatchMarkupUsdRepresentation<T extends AbstractMarkup> extends AbstractInstancingUsdRepresentation<T> {

    private final BiFunction<T, String,AbstractUsdRepresentation<T>> factory;
    private final String innerPath;
    private final String parentContainerPath;
    private Map<String, AbstractUsdRepresentation<T>> dataGenerators;

    /**
     * Kept in registration order and applied in that order, and only to representations created
     * after the registration.
     */
    private final Collection<Pair<String, Function<T, Object>>> attrUpdaters = new ArrayList<>();
    private final Collection<Pair<String, Function<T, Object>>> variantUpdaters = new ArrayList<>();

    public BatchMarkupUsdRepresentation(UsdContext context, Iterable<T> collection, List<String> assetPaths, String containerPath, String innerPath, String parentContainerPath, BiFunction<T, String, AbstractUsdRepresentation<T>> factory) {
        super(collection, assetPaths, containerPath);
        this.parentContainerPath = parentContainerPath;
        this.innerPath = innerPath;
        this.factory = factory;
        this.dataGenerators = new HashMap<>();
    }


    @Override
    @MireMexInternalAPI
    public void fillFrame(OmniFrame frame) {
        Map<String, AbstractUsdRepresentation<T>> newRepresentations = new HashMap<>();

        for (T agent : collection) {
            // The path comes from the markup, the inner path and the parent container path, so a
            // markup whose path changes gets a new representation.
            String usdPath = MarkupCollectionUsdRepresentation.getMarkupUsdPath(agent, innerPath, parentContainerPath);
            AbstractUsdRepresentation<T> representation = dataGenerators.get(usdPath);
            if (representation == null){
                // A new representation starts with an empty last-frame set, so its first fillFrame
                // sends all of its fields.
                representation = createRepresentation(agent, usdPath);
            }
            representation.fillFrame(frame);
            newRepresentations.put(usdPath, representation);
        }
        // Markups no longer in the collection drop out here; if one comes back later it starts
        // fresh and is sent in full.
        dataGenerators = newRepresentations;
    }

    private AbstractUsdRepresentation<T> createRepresentation(T agent, String usdPath) {
        AbstractUsdRepresentation gen = factory.apply(agent, usdPath);
        attrUpdaters.forEach(a -> gen.addAttrUpdater(a.getFirst(), a.getSecond()));
        variantUpdaters.forEach(v -> gen.addVariantUpdater(v.getFirst(), v.getSecond()));
        return gen;
    }

    @Override
    public void addAttrUpdater(String name, Function<T, Object> getter) {
        attrUpdaters.add(new Pair<>(name, getter));
    }
    @Override
    public void addVariantUpdater(String name, Function<T, Object> getter) {
        variantUpdaters.add(new Pair<>(name, getter));
    }

    @Override
    public void addVariantUpdater(String primPath, String fieldName, Function<T, Object> getter) {
        // Only field names relative to each markup's own prim are supported, so the path-qualified
        // overloads throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addAttrUpdater(String path, String fieldName, Function<T, Object> getter) {
        throw new UnsupportedOperationException();
    }
}
