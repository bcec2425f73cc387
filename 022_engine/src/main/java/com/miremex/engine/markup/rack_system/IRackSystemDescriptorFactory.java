/*
 * Loads an optional descriptor factory by class name from the system class loader once, keeps it
 * in the shared INSTANCE, and builds rack-system descriptors through it. Callers go through the
 * static create methods. These either fail or return null when no factory was found, and they
 * reset each new descriptor's parameters to defaults before handing it out.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ad;

public interface IRackSystemDescriptorFactory {

    final String LIBRARY_FACTORY_CLASS = ad.a + ".DescriptorFactory";

    /**
     * Set once when the interface is initialized. It stays null for the whole run if loading
     * failed, and create checks for that.
     */
    public static final IRackSystemDescriptorFactory INSTANCE = createInstance();

    static IRackSystemDescriptorFactory createInstance() {

        try {

            Class<?> factoryClass =
                    ClassLoader.getSystemClassLoader().loadClass(LIBRARY_FACTORY_CLASS);

            // A missing class, a failed instantiation or an inaccessible constructor ends in null
            // here rather than an exception.
            return (IRackSystemDescriptorFactory) factoryClass.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    <T extends Agent> IStorageDescriptor createStorageDescriptor();

    static <T extends IRackSystemDescriptor> T create(Class<T> clazz) {
        // Defaults to throwing when no factory was loaded.
        return create(clazz, false);
    }

    static <T extends IRackSystemDescriptor> T create(Class<T> clazz, boolean nullIfNotLoaded) {

        if (INSTANCE == null) {

            if (nullIfNotLoaded) {
                return null;
            } else {
                throw new RuntimeException(
                        "'Rack System Module' is not loaded! Please contact with support!");
            }
        }

        IRackSystemDescriptor descriptor = null;

        // Only IStorageDescriptor is mapped. Any other requested class leaves descriptor null and
        // reaches the error below, as does a null returned by the factory.
        if (clazz == IStorageDescriptor.class) {
            descriptor = INSTANCE.createStorageDescriptor();
        }

        // Every built descriptor is cast to Agent and reset to default parameters before the
        // caller receives it.
        if (descriptor == null) {
            throw new RuntimeException("Internal error: Unsupported library descriptor type");
        } else {
            ((Agent) descriptor).setParametersToDefaultValues();
            return (T) descriptor;
        }
    }
}
