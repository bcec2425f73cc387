/*
 * Saves and restores an Engine as a snapshot stream. The snapshot is an uncompressed header from
 * writeHeader (marker string, then major and minor version ints), followed by a GZIP stream
 * holding four objects in fixed order: model signature, root presentable class name, model name
 * and the engine, then the reader's or writer's trailing data. loadSnapshot reads in the same
 * order and checks version support, signature equality and that the root class loads before
 * deserializing the engine. Two factory methods wrap streams to report progress to a
 * ProgressConsumer.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Engine;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SnapshotUtils {

    /**
     * Throws even when reached by reflection, so no instance can exist.
     */
    private SnapshotUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Loads an engine saved by {@link #saveSnapshot(OutputStream, Engine)} from the given stream.
     *
     * @param is     input stream to read the snapshot from
     * @param engine engine passed to the snapshot reader
     */
    public static Engine loadSnapshot(InputStream is, Engine engine) throws IOException, ClassNotFoundException {
        try {
            // header
            SnapshotVersion header = readHeader(is);
            // Rejects versions the current format cannot read, adding an extra message part when
            // the current version is newer than the snapshot's.
            if (!SnapshotVersion.CURRENT.isSupported(header)) {
                throw new RuntimeException(SharedUtils.formatSafe(Messages.fb, header,
                    SnapshotVersion.CURRENT,
                    SnapshotVersion.CURRENT.isNewer(header) ? Messages.jb : ""));
            }

            // compressed data
            try (StateInputStream in = new StateInputStream(new GZIPInputStream(new BufferedInputStream(is)), header, engine))
            {
                // check 1st object, model signature
                String snapshotSignature = (String)in.readObject();
                String currentSignature = modelSignature();
                // Any change to Engine's declared fields changes the signature, so such snapshots
                // are refused here before the engine is read.
                if (!snapshotSignature.equals(currentSignature))
                    throw EngineUtils.runtimeError(Messages.af, EngineUtils.getEngineVersion(), currentSignature, snapshotSignature);

                // check 2nd object, root agent type
                String rootType = (String)in.readObject();

                // 3rd object, model name
                String modelName = (String)in.readObject();

                try {
                    // Loading the root class first turns a missing class into an error naming the
                    // model and class, rather than a failure in the middle of deserialization.
                    Class.forName(rootType);
                } catch (Throwable e) {
                    throw EngineUtils.runtimeError(Messages.ee, modelName, rootType);
                }

                // 4th object, the engine
                Engine loadedRoot = (Engine)in.readObject();

                // Must follow the engine object, mirroring writeAllData in saveSnapshot.
                in.readAllData();

                return loadedRoot;
            }
        } finally {
            // Runs on success and on failure alike.
            System.gc();
        }
    }

    public static void saveSnapshot(OutputStream os, Engine engine) throws IOException {
        if (engine.getRoot() == null)
            throw EngineUtils.runtimeError("Missing root agent type when saving snapshot. Run the model and pause it before saving snapshot.");

        writeHeader(os, SnapshotVersion.CURRENT);
        try (StateOutputStream out = new StateOutputStream(new GZIPOutputStream(new BufferedOutputStream(os))))
        {
            // Saving is refused when the VMethods state reports level 0; the exception's stack
            // trace is cut down to its last element only.
            if(((VMethodsState)engine.getVMethods()).getLevel() == 0) {
                RuntimeException ane = new RuntimeException(Messages.dbl);
                StackTraceElement[] stackTrace = ane.getStackTrace();
                ane.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length-1]} : stackTrace);
                throw ane;
            }

            out.writeObject(modelSignature());
            // Canonical name that loadSnapshot later checks with Class.forName.
            out.writeObject(EngineUtils.getPresentableClass(engine.getRoot()).getCanonicalName());

            // save model name
            out.writeObject(engine.getModelProperties().getStringProperty(ModelPropertyName.MODEL_NAME));

            out.writeObject(engine);

            out.writeAllData();
        } finally {
            System.gc();
        }
    }

    /**
     * SHA-1 over one "Type name;" string per declared Engine field, sorted so reflection order
     * does not matter, Base64-encoded and prefixed with the engine version and a dot.
     */
    public static String modelSignature() {
        Sha1Digest buffer = new Sha1Digest();
        buffer.update(Stream.of(Engine.class.getDeclaredFields())
            .map(field -> field.getType().getCanonicalName() + " " + field.getName() + ";")
            .sorted()
            .collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8));

        byte[] b = new byte[buffer.getDigestLength()];
        buffer.finish(b, 0);
        return EngineUtils.getEngineVersion() + "." + Base64.getEncoder().encodeToString(b);
    }

    public static void writeHeader(OutputStream os, SnapshotVersion header) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        // Written in modified UTF-8 with a length prefix; readHeader checks only its prefix and
        // takes the version from the two ints that follow.
        out.writeUTF(EngineUtils.settingsKey + header + "\n");
        out.writeInt(header.major());
        out.writeInt(header.minor());
        // Flushed rather than closed, so the caller's stream stays open for the compressed part.
        out.flush();
    }

    public static SnapshotVersion readHeader(InputStream in) throws IOException {
        DataInputStream inf = new DataInputStream(in);

        String header = null;
        try {
            header = inf.readUTF();
        } catch (Exception e) { }

        if(header==null || !header.startsWith(EngineUtils.settingsKey))
            throw new RuntimeException(Messages.ke);

        int formatNumber = inf.readInt();
        int streamVersion = inf.readInt();

        return new SnapshotVersion(formatNumber, streamVersion);
    }

    public static ProgressOutputStream progressOutputStream(OutputStream os, ProgressConsumer progress)
    {
        return new ProgressOutputStream(os) {
            private static final long MEGABYTE = 1024 * 1024L; // size of reporting portions
            private long nextThreshold = MEGABYTE;

            @Override
            public void onBytesWritten(long count) {
                // Reports once per whole megabyte crossed: with the threshold at 1 MB, a count of
                // 3.5 MB shows "3" (integer division) and moves the threshold to 4 MB.
                if (count < nextThreshold) {
                    return;
                }
                progress.setMessage(SharedUtils.formatSafe(Messages.gcf, count / MEGABYTE));
                // Loops so that one large write crossing several megabytes yields a single
                // message.
                while (count >= nextThreshold) {
                    nextThreshold += MEGABYTE;
                }
            }
        };
    }

    public static ProgressInputStream progressInputStream(InputStream is, long totalLength, ProgressConsumer progress)
    {
        return new ProgressInputStream(is) {
            private final double scale = 100.0 / totalLength;
            private int lastProgress = -1;

            @Override
            public void onBytesRead(long count) {
                // Percent of totalLength read, e.g. 50 of 200 bytes gives 25; a value is sent only
                // when it differs from the last one reported.
                int newProgress = Utilities.roundToInt(count * scale);
                if (newProgress != lastProgress) {
                    progress.setProgress(newProgress);
                    lastProgress = newProgress;
                }
            }
        };
    }

}
