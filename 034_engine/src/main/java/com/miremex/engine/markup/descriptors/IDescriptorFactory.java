package com.miremex.engine.markup.descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.markup.rail.IRailStopLineDescriptor;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;

/**
 * Factory class for creating library descriptor objects
 *
 * @miremex.engine.internal
 */
public interface IDescriptorFactory {

    String LIBRARY_FACTORY_CLASS = ObjectDescriptions.DESCRIPTOR_LIBRARY_PACKAGE + ".DescriptorFactory";

    /**
     * The factory is resolved once, by reflection, when the interface is initialized. It stays
     * null if the library class is absent or cannot be instantiated.
     */
    IDescriptorFactory INSTANCE = createInstance();

    static IDescriptorFactory createInstance() {
        try {
            return (IDescriptorFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    <T extends Agent> IAreaNodeDescriptor<T> createAreaNodeDescriptor();

    <T extends Agent> IStopLineDescriptor<T> createStopLineDescriptor();

    <T extends Agent> IRailStopLineDescriptor<T> createRailStopLineDescriptor();

    /**
     * Creates descriptor instance of corresponding type
     *
     *        @param type        the type of descriptor to create
     *
     * @miremex.engine.internal
     */
    static <T extends IDescriptor> T create(Class<T> type) {
        return create(type, false);
    }

    /**
     * Creates descriptor instance of corresponding type
     *  @param type        the type of descriptor to create
     * @param quietIfNotSupported if true, null is returned instead of an error when the module
     *                            that supports the descriptor is not loaded
     *
     * @miremex.engine.internal
     */
    static <T extends IDescriptor> T create(Class<T> type, boolean quietIfNotSupported) {
        // When no factory is loaded, the call either returns null quietly or throws, depending on
        // the flag. An unknown type still throws even in quiet mode.
        if (INSTANCE == null) {
            if (quietIfNotSupported) return null;
            throw new RuntimeException("'Descriptor Module' is not loaded! Please contact with support!");
        }
        IDescriptor descriptor = null;

        // Types match by exact class identity, so passing a subinterface or implementation class
        // ends in the unsupported-type error.
        if (type == IAreaNodeDescriptor.class) descriptor = INSTANCE.createAreaNodeDescriptor();
        else if (type == IStopLineDescriptor.class) descriptor = INSTANCE.createStopLineDescriptor();
        else if (type == IRailStopLineDescriptor.class) descriptor = INSTANCE.createRailStopLineDescriptor();

        if (descriptor == null) throw new RuntimeException("Internal error: Unsupported library descriptor type");

        // set default initial values
        ((Agent)descriptor).setParametersToDefaultValues();

        return (T) descriptor;
    }
}
