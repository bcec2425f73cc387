package com.miremex.engine.internal;

import com.miremex.engine.Presentable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * State outputting stream.
 */
public class StateOutputStream extends ObjectOutputStream {

    public StateOutputStream(OutputStream out) throws java.io.IOException {
        super(out);
        // Without this, replaceObject is never called and no pending objects or presentables are
        // collected.
        enableReplaceObject(true);
    }

    /**
     * ObjectOutputStream calls this only for an object's first write, because repeats are
     * back-references. So each object is queued at most once, and the object is returned
     * unchanged.
     */
    protected Object replaceObject(Object object) throws IOException {
        if (object != null) {
            ClassInfoCache.ClassInfo classInfo = this.classInfo.infoFor(object.getClass());
            if (classInfo.hasCustomChildren()) {
                pendingObjects.add(object);
            }
            if (classInfo.presentable) {
                pendingPresentables.add((Presentable) object);
            }
        }
        return super.replaceObject(object);
    }

    /**
     * Writes the layout readAllData expects. The finally blocks keep every end marker in place
     * even when a step throws.
     */
    public void writeAllData() throws IOException {
        try {
            // Writing presentables' custom data can queue more objects, so the whole cycle repeats
            // while any are pending.
            do {
                writeObject(StreamMarker.SPECIFIC_DATA_START);
                try {
                    // Writing pending objects can add new ones
                    // => iterate until all current objects are saved
                    while (!pendingObjects.isEmpty()) {
                        // Make a shallow copy of the current objects to be saved and clear the list at once
                        Object[] objects = pendingObjects.toArray();
                        // Clearing before writing sends objects found while writing into a fresh
                        // list, which the enclosing while loop picks up.
                        pendingObjects.clear();
                        for(Object o : objects) {
                            writeObject(o);
                            try {
                                ClassInfoCache.ClassInfo classInfo = this.classInfo.infoFor(o.getClass());
                                // Field order from ClassInfoCache must match the order the reader
                                // assigns children.
                                for (Field field : classInfo.customFields) {
                                    writeObject(field.get(o));
                                }
                            } catch (Exception e) {
                                System.err.println(
                                    String.format(UiMessages.writeErrorMessage, EngineUtils.safeToString(o), EngineUtils.classOf(o)));
                                e.printStackTrace();
                                // Do not break or return - we must write the EOF marker for correctness
                            } finally {
                                // To simplify reading, an EOF marker is written for each object
                                writeObject(StreamMarker.CUSTOM_CHILD_END);
                            }
                        }
                    }
                } finally {
                    // Marks the end of all custom children
                    writeObject(StreamMarker.CUSTOM_CHILDREN_END_OF_ALL);
                }
                try {
                    // Presentables queued while this loop runs wait for the next cycle.
                    Presentable[] presentables = pendingPresentables.toArray(new Presentable[0]);
                    pendingPresentables.clear();
                    for(Presentable p : presentables) {
                        writeObject(p);
                        try {
                            p.writeCustomData(this);
                        } catch (Exception e) {
                            System.err.println(
                                String.format(UiMessages.writeErrorMessage, EngineUtils.safeToString(p), EngineUtils.classOf(p)));
                            e.printStackTrace();
                        } finally {
                            writeObject(StreamMarker.CUSTOM_PRESENTABLE_END);
                        }
                    }
                } finally {
                    // Marks the end of all custom presentable data
                    writeObject(StreamMarker.CUSTOM_PRESENTABLES_END_OF_ALL);
                }
                // Repeat the cycle while writing the presentables queued more objects
            } while (!pendingObjects.isEmpty() || !pendingPresentables.isEmpty());
        } finally {
            // Marks the end of all data in the stream.
            writeObject(StreamMarker.SPECIFIC_DATA_END_OF_ALL);
        }
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the underlying stream even if the cleanup throws.
        try {
            enableReplaceObject(false);
            classInfo.clear();
        } finally {
            super.close();
        }
    }

    /**
     * Objects with custom children found in the stream, in the order of occurrence.
     */
    private List<Object> pendingObjects = new ArrayList<>();
    private List<Presentable> pendingPresentables = new ArrayList<>();
    ClassInfoCache classInfo = new ClassInfoCache();

}
