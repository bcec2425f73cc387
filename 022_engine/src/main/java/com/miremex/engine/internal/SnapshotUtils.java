package com.miremex.engine.internal;

import com.miremex.engine.Engine;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Utilities;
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
            ge header = readHeader(is);
            if (!ge.a.a(header)) {
                throw new RuntimeException(SharedUtils.formatSafe(jf.fb, header,
                    ge.a,
                    ge.a.h(header) ? jf.jb : ""));
            }

            // compressed data
            try (ff in = new ff(new GZIPInputStream(new BufferedInputStream(is)), header, engine))
            {
                // check 1st object, model signature
                String snapshotSignature = (String)in.readObject();
                String currentSignature = modelSignature();
                if (!snapshotSignature.equals(currentSignature))
                    throw ad.e(jf.af, ad.n(), currentSignature, snapshotSignature);

                // check 2nd object, root agent type
                String rootType = (String)in.readObject();

                // 3rd object, model name
                String modelName = (String)in.readObject();

                try {
                    Class.forName(rootType);
                } catch (Throwable e) {
                    throw ad.e(jf.ee, modelName, rootType);
                }

                // 4th object, the engine
                Engine loadedRoot = (Engine)in.readObject();

                in.n();

                return loadedRoot;
            }
        } finally {
            System.gc();
        }
    }

    public static void saveSnapshot(OutputStream os, Engine engine) throws IOException {
        if (engine.getRoot() == null)
            throw ad.n("Missing root agent type when saving snapshot. Run the model and pause it before saving snapshot.");

        writeHeader(os, ge.a);
        try (em out = new em(new GZIPOutputStream(new BufferedOutputStream(os))))
        {
            if(((el)engine.getVMethods()).a() == 0) {
                RuntimeException ane = new RuntimeException(jf.dbl);
                StackTraceElement[] stackTrace = ane.getStackTrace();
                ane.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length-1]} : stackTrace);
                throw ane;
            }

            out.writeObject(modelSignature());
            out.writeObject(ad.h(engine.getRoot()).getCanonicalName());

            // save model name
            out.writeObject(engine.getModelProperties().getStringProperty(ModelPropertyName.MODEL_NAME));

            out.writeObject(engine);

            out.e();
        } finally {
            System.gc();
        }
    }

    public static String modelSignature() {
        nj buffer = new nj();
        buffer.e(Stream.of(Engine.class.getDeclaredFields())
            .map(field -> field.getType().getCanonicalName() + " " + field.getName() + ";")
            .sorted()
            .collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8));

        byte[] b = new byte[buffer.g()];
        buffer.h(b, 0);
        return ad.n() + "." + Base64.getEncoder().encodeToString(b);
    }

    public static void writeHeader(OutputStream os, ge header) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        out.writeUTF(ad.hm + header + "\n");
        out.writeInt(header.e());
        out.writeInt(header.h());
        out.flush();
    }

    public static ge readHeader(InputStream in) throws IOException {
        DataInputStream inf = new DataInputStream(in);

        String header = null;
        try {
            header = inf.readUTF();
        } catch (Exception e) { }

        if(header==null || !header.startsWith(ad.hm))
            throw new RuntimeException(jf.ke);

        int formatNumber = inf.readInt();
        int streamVersion = inf.readInt();

        return new ge(formatNumber, streamVersion);
    }

    public static je progressOutputStream(OutputStream os, ProgressConsumer progress)
    {
        return new je(os) {
            private static final long MEGABYTE = 1024 * 1024L; // size of reporting portions
            private long nextThreshold = MEGABYTE;

            @Override
            public void e(long count) {
                if (count < nextThreshold) {
                    return;
                }
                progress.setMessage(SharedUtils.formatSafe(jf.gcf, count / MEGABYTE));
                while (count >= nextThreshold) {
                    nextThreshold += MEGABYTE;
                }
            }
        };
    }

    public static eh progressInputStream(InputStream is, long totalLength, ProgressConsumer progress)
    {
        return new eh(is) {
            private final double scale = 100.0 / totalLength;
            private int lastProgress = -1;

            @Override
            public void e(long count) {
                int newProgress = Utilities.roundToInt(count * scale);
                if (newProgress != lastProgress) {
                    progress.setProgress(newProgress);
                    lastProgress = newProgress;
                }
            }
        };
    }

}
