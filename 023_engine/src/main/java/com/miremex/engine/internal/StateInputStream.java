/*
 * Reads the trailer that StateOutputStream.writeAllData appends after the ordinary objects and
 * applies it to objects already read. Each block starts with SPECIFIC_DATA_START, then gives each
 * object followed by one value per custom field and CUSTOM_CHILD_END, then each presentable
 * followed by its own data and CUSTOM_PRESENTABLE_END; SPECIFIC_DATA_END_OF_ALL ends the trailer.
 * Both sides take field order from ClassInfoCache, so reading relies on it listing fields as they
 * were when written.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

/**
 * State inputting stream.
 */
public class StateInputStream extends ObjectInputStream {
    private final SnapshotVersion registry;
    private final Engine engine;

    /**
     * Per-stream cache of class field data, emptied by close.
     */
    ClassInfoCache classInfo = new ClassInfoCache();
    
    private Engine fallbackEngine = null;
    
    public StateInputStream(InputStream ins, SnapshotVersion registry, Engine engine) throws java.io.IOException {
        super(ins);
        this.registry = registry;
        this.engine = engine;
    }
    
    public Engine getEngine() {
        return engine;
    }
    
    public void setFallbackEngine(Engine fallbackEngine) {
        // The engine given to the constructor wins when non-null; the argument is used only when
        // that engine is null.
        this.fallbackEngine = engine != null ? engine : fallbackEngine;
    }
    
    /**
     * Reads only the fallback engine, so it throws unless setFallbackEngine has stored a non-null
     * engine.
     */
    public static Engine engineOf(ObjectInputStream objectIn) {
        if (objectIn instanceof StateInputStream) {
            Engine engine = ((StateInputStream) objectIn).fallbackEngine;
            if (engine != null) {
                return engine;
            }
        }
        throw new RuntimeException(UiMessages.noEngineMessage);
    }
    
    public SnapshotVersion getRegistry() {
        return registry;
    }

    public void readAllData() throws IOException, ClassNotFoundException {
        for(;;) {
            Object marker = readObject();
            if (marker == StreamMarker.SPECIFIC_DATA_START) {
                children:
                for(;;) {
                    Object o = readObject();
                    if (o == StreamMarker.CUSTOM_CHILDREN_END_OF_ALL) break;

                    ClassInfoCache.ClassInfo classInfo = this.classInfo.infoFor(o.getClass());
                    for (Field field : classInfo.customFields) {
                        Object child = readObject();
                        // Meeting the end marker here means the stream carries fewer values than
                        // the class has custom fields.
                        if (child == StreamMarker.CUSTOM_CHILD_END) {
                            throw EngineUtils.runtimeError(UiMessages.missingChildEndMessage, o.getClass());
                        }
                        try {
                            field.set(o, child);
                        } catch (Exception e) {
                            System.err.println(String.format(new StringLiteralCodec(3808567948664032895L, -4864391651832821756L, -8520135460421119067L, 5370199942270424271L, 1729809489099933727L, 3852398523859219829L, 1921759230431196802L, 3819089904344722911L, -1584255543476644713L, 7422659159567881833L).toString(), field.getName(), EngineUtils.safeToString(child), EngineUtils.classOf(o), EngineUtils.safeToString(o)));
                            e.printStackTrace();
                            // Skip the remaining children for this object, as well as its end-of-data marker
                            while (readObject() != StreamMarker.CUSTOM_CHILD_END) {}
                            continue children;
                        }
                    }
                    // Any other value where the end marker should be means the stream carries more
                    // values than fields.
                    if (readObject() != StreamMarker.CUSTOM_CHILD_END) {
                        throw EngineUtils.runtimeError(UiMessages.missingChildEndMessage, o.getClass());
                    }
                }
                for(;;) {
                    Object o = readObject();
                    if (o == StreamMarker.CUSTOM_PRESENTABLES_END_OF_ALL) break;
                    if (!(o instanceof Presentable)) {
                        throw EngineUtils.runtimeError(UiMessages.invalidPresentableMessage, o.getClass());
                    }
                    Presentable p = (Presentable) o;
                    // The presentable reads its own data, which must stop right before its end
                    // marker.
                    p.readCustomData(this);
                    if (readObject() != StreamMarker.CUSTOM_PRESENTABLE_END) {
                        throw EngineUtils.runtimeError(UiMessages.invalidPresentableMessage, o.getClass());
                    }
                }
            } else if (marker == StreamMarker.SPECIFIC_DATA_END_OF_ALL) {
                break;
            } else {
                throw EngineUtils.runtimeError(UiMessages.unexpectedObjectMessage, marker);
            }
        }
    }
    
    @Override
    public void close() throws IOException {
        try {
            // The finally closes the underlying stream even if clearing the cache throws.
            classInfo.clear();
        } finally {
            super.close();
        }
    }

}
