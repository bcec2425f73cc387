/*
 * Creates material handling library descriptors by looking up a factory class by name and asking
 * it for the requested descriptor type. The static INSTANCE is resolved once through reflection
 * and is null when that class cannot be loaded or instantiated. In that case, when the engine runs
 * inside the application, create falls back to CustomFactory.factory. create maps each supported
 * interface class to one factory method, and it sets default parameter values only when INSTANCE
 * is used.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.internal.ObjectDescriptions;

/**
 * Factory class for creating library descriptor objects
 *
 * @miremex.engine.internal
 */
public interface IMaterialLibraryDescriptorFactory {

    /**
     * Fully qualified name built from the library package constant; Class.forName looks it up on
     * the classpath.
     */
    String LIBRARY_FACTORY_CLASS = ObjectDescriptions.MATERIAL_LIBRARY_PACKAGE + ".MaterialLibraryDescriptorFactory";

    /**
     * Set once when the interface is initialized; later classpath changes do not affect it.
     */
    IMaterialLibraryDescriptorFactory INSTANCE = createInstance();

    static IMaterialLibraryDescriptorFactory createInstance() {
        try {
            // Needs a public no-argument constructor; newInstance reflects on it.
            return (IMaterialLibraryDescriptorFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Failure gives null rather than an exception, and create treats null as "library not
            // loaded".
            return null;
        }
    }

    <A extends Agent> IPositionOnConveyorDescriptor<A> createPositonOnConveyorDescriptor();

    <A extends Agent> IConveyorSimpleStationDescriptor<A> createConveyorSimpleStationDescriptor();

    <A extends Agent> IConveyorTransferTableDescriptor<A> createConveyorTransferTableDescriptor();

    <A extends Agent> IConveyorTurnStationDescriptor<A> createConveyorTurnStationDescriptor();

    <A extends Agent> IConveyorTurntableDescriptor<A> createConveyorTurntableDescriptor();

    <A extends Agent> IConveyorPathDescriptor<A> createConveyorPathDescriptor();

    <A extends Agent> IPathDescriptor<A> createPathDescriptor();

    <A extends Agent> INodeDescriptor<A> createNodeDescriptor();

    <A extends Agent> IConveyorCustomStationDescriptor<A> createConveyorCustomStationDescriptor();

    <A extends Agent> IJibCraneDescriptor<A> createJibCraneDescriptor();

    <A extends Agent> IOverheadCraneDescriptor<A> createOverheadCraneDescriptor();

    <A extends Agent> ILiftDescriptor<A> createLiftDescriptor();

    <A extends Agent> IRobotDescriptor<A> createRobotDescriptor();

    <A extends Agent> IStackerCraneSystemDescriptor<A> createStackerCraneSystemDescriptor();

    /**
     * The only factory method here without an agent type parameter.
     */
    ILevelGateDescriptor createLevelGateDescriptor();

    /**
     * Creates descriptor instance of corresponding type
     *
     *        @param type        the type of descriptor to create
     *
     * @miremex.engine.internal
     */
    static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> type) {
        // Not quiet, so a missing library makes this throw instead of returning null.
        return create(type, false);
    }

    /**
     * Creates descriptor instance of corresponding type
     *  @param type        the type of descriptor to create
     * @param quietIfNotSupported if true, null is returned instead of an error when the library
     *                            that supports the descriptor is not loaded
     *
     * @miremex.engine.internal
     */
    static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> type, boolean quietIfNotSupported) {
        // With INSTANCE null inside the application, CustomFactory.factory is used; with INSTANCE
        // set, it is used even inside the application.
        boolean requestFromApp = INSTANCE == null && MireMexRuntimePreferences.isMireMexEngineRunsInApp();
        IMaterialLibraryDescriptorFactory factory = requestFromApp
                ? CustomFactory.factory
                : INSTANCE;

        // A null factory returns null in quiet mode and throws otherwise.
        if (factory == null) {
            if (quietIfNotSupported) return null;
            throw new RuntimeException("'Material Handling Librayry' is not loaded! Please include 'Material Handling Library' to your model!");
        }

        IMaterialMarkupLibraryDescriptor descriptor = null;

        // Matching uses class identity, so a subinterface or implementation class passed as type
        // matches no branch.
        if (type == IPositionOnConveyorDescriptor.class) descriptor = factory.createPositonOnConveyorDescriptor();
        else if (type == IConveyorSimpleStationDescriptor.class) descriptor = factory.createConveyorSimpleStationDescriptor();
        else if (type == IConveyorTransferTableDescriptor.class) descriptor = factory.createConveyorTransferTableDescriptor();
        else if (type == IConveyorTurnStationDescriptor.class) descriptor = factory.createConveyorTurnStationDescriptor();
        else if (type == IConveyorTurntableDescriptor.class) descriptor = factory.createConveyorTurntableDescriptor();
        else if (type == IConveyorPathDescriptor.class) descriptor = factory.createConveyorPathDescriptor();
        else if (type == IPathDescriptor.class) descriptor = factory.createPathDescriptor();
        else if (type == INodeDescriptor.class) descriptor = factory.createNodeDescriptor();
        else if (type == IConveyorCustomStationDescriptor.class) descriptor = factory.createConveyorCustomStationDescriptor();
        else if (type == IJibCraneDescriptor.class) descriptor = factory.createJibCraneDescriptor();
        else if (type == IOverheadCraneDescriptor.class) descriptor = factory.createOverheadCraneDescriptor();
        else if (type == ILiftDescriptor.class) descriptor = factory.createLiftDescriptor();
        else if (type == IRobotDescriptor.class) descriptor = factory.createRobotDescriptor();
        else if (type == IStackerCraneSystemDescriptor.class) descriptor = factory.createStackerCraneSystemDescriptor();
        else if (type == ILevelGateDescriptor.class) descriptor = factory.createLevelGateDescriptor();

        // Reached when the type matched no branch or the chosen factory method returned null.
        if (descriptor == null) throw new RuntimeException("Internal error: Unsupported library descriptor type");

        // set default initial values
        if (!requestFromApp) // exclude the same initialization when engine run in MireMex application
            ((Agent)descriptor).setParametersToDefaultValues();

        // Unchecked cast: the caller's type parameter is trusted to match the class passed.
        return (T) descriptor;
    }


    @MireMexInternalAPI
    class CustomFactory {
        /**
         * Read by create only when INSTANCE is null and the engine runs inside the application; it
         * must be assigned before such calls, or they fail as if the library were absent.
         */
        public static IMaterialLibraryDescriptorFactory factory;
    }
}
