package com.miremex.engine.internal;

/**
 * A store of run-time preferences installed as {@link RuntimePreferences}' current instance, under
 * the names 026's {@link PropertiesStore} calls.
 */
public abstract class PropertyStoreBase extends RuntimePreferences {

    /** The installed store, or null when none or another kind of preferences is installed. */
    protected static PropertyStoreBase getCurrentInstance() {
        RuntimePreferences instance = getInstance();
        return instance instanceof PropertyStoreBase ? (PropertyStoreBase) instance : null;
    }

    protected static void setCurrentInstance(PropertyStoreBase store) {
        setInstance(store);
    }
}
