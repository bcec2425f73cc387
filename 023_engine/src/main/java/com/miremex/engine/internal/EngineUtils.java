package com.miremex.engine.internal;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.ModelException;
import com.miremex.engine.Path2D;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.x.PathSimplifier;
import com.miremex.engine.internal.swing.SwingOptions;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractMarkupSubunit;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.Texture;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class EngineUtils {

    public static final boolean debugDisabled = false;

    /** Whether the Engine runs in strict mode. */
    public static final boolean strictMode = false;

    /** Key of the version property in the Engine properties. */
    private final static String versionPropertyKey = new StringLiteralCodec(new long[] {-94372696568853885L, -5046797047838922763L, }).toString();

    public final static String engineLabel = new StringLiteralCodec(new long[] {879738431112968886L, -4604192808255522598L, -1749531636845785788L, 8953489600106935795L, -1088443448502539769L, -2862388422530698024L, }).toString();

    public final static String settingsKey = new StringLiteralCodec(new long[] {1335725035118611547L, 9218908525370909901L, -6112199866420826355L, -8656245710048942165L, }).toString();

    /** System-specific line separator. */
    public final static String lineSeparator =
            System.getProperty(new StringLiteralCodec(new long[] {-6129682569223820590L, -7354182668235726746L, 2851951661950460423L, }).toString());

    public final static String LINE_SEPARATOR = lineSeparator;

    /**
     * Whether the popup trigger arrives with the mouse press (everywhere but Windows, where it
     * comes with the release).
     */
    public static final boolean popupTriggerOnPress = !SerialTaskQueue.isWindows();

    public static final boolean vendorFlag = popupTriggerOnPress;

    /** Key of the build property. */
    public static final String buildPropertyKey = new StringLiteralCodec(new long[] {-2587110595732315160L, 5936341007866702657L, 1962501636980298812L, }).toString();

    public final static double defaultScale = 10.0;

    public static final boolean enabled = true;

    public static final boolean legacyMode = false;

    /**
     * "\r\n" is matched as one break before a lone '\r' could match.
     */
    public static final Pattern newlinePattern = Pattern.compile("\\r\\n?|\\n");

    /**
     * null gives false, and a lone '\r' counts as a newline too.
     */
    public static boolean containsNewline(String value) {
        return value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0);
    }

    /**
     * @return the configured number of processors to use, or the number of available processors
     *         if the setting is missing or invalid
     */
    public static int getProcessorCount() {
        // The value is cached after the first call, so later changes to the setting are not seen.
        // Values below 1 become 1. A missing or unparseable setting falls back to the processor
        // count reported by the runtime.
        Integer cpuCount = cachedProcessorCount;
        if (cpuCount == null) {
            try {
                String cpuCountSetting = getProcessorCountProperty();
                cpuCount = Math.max(1, Integer.parseInt(cpuCountSetting));
            } catch (Exception e) { // NullPointerException, NumberFormatException
                cpuCount = Runtime.getRuntime().availableProcessors();
            }
            cachedProcessorCount = cpuCount;
        }
        return cpuCount;
    }

    /** Cached value of the processor count. */
    private static Integer cachedProcessorCount;

    private static Boolean cachedFlag = null;

    public final static String processorCountKey = new StringLiteralCodec(new long[] {3183148884335748610L, 2635889862636891773L, -2171498993496049858L, 5319529647385961124L, }).toString();

    public static String getProcessorCountProperty() {
        // The default is the runtime's processor count as text, so an absent setting yields that
        // number.
        return SettingsProvider.getSetting(processorCountKey, String.valueOf(Runtime.getRuntime().availableProcessors()));
    }

    // Non-instantiable class.
    private EngineUtils() {
    }

    /**
     * Appends the relative path {@code b} to the path {@code a}, converting separators
     * to '/' and dropping a leading '/' of {@code b}.
     * @param a base path
     * @param b relative path
     * @return joined path
     */
    public static String joinPath(String a, String b) {

        // Only the platform separator is converted; where that separator is '/', backslashes stay
        // as they are. a is concatenated as is, so it must already end with '/'. Example on
        // Windows: "/pkg/" and "\img\a.png" give "/pkg/img/a.png".
        String bTrimmed = b.replace(File.separatorChar, '/');
        if (bTrimmed.length() > 0 && bTrimmed.charAt(0) == '/') {
            bTrimmed = bTrimmed.substring(1);
        }

        return a + bTrimmed;
    }

    /**
     * Resolves real relative path for the path specified by the user.<BR>
     * If specified as absolute path and file doesn't exist,
     * then only the file name is used.
     * @param presentable model presentable
     * @param ownerPackagePath complete package path of owner
     * @param path path relative to the model directory or absolute path
     * @return real path of the file
     */
    public static String resolvePath(Presentable presentable, String ownerPackagePath, String path) {

        // In applet mode the file system is never checked and the path is always joined to the
        // package path.
        if (presentable.getPresentation() != null
                && presentable.getPresentation().getMode() == Presentation.MODE_APPLET) {
            path = EngineUtils.joinPath(ownerPackagePath, path);
        } else {
            File f = new File(path);
            // An absolute path that does not exist is reduced to its file name. That name is
            // looked for relative to the working directory before falling back to the package
            // path.
            if (!f.exists() && f.isAbsolute()) {
                path = f.getName();
                f = new File(path);
            }

            if (!f.exists()) {
                path = EngineUtils.joinPath(ownerPackagePath, path);
            }
        }

        return path;
    }

    /**
     * Resolves file pointed to by relative path.<BR>
     * Depending on operation mode either interprets path as path to file in file system,
     *  or as resource path.
     * @param model model presentable
     * @param packagePath the path of the current model package
     * @param image the (relative) path to the file to be resolved
     * @return file in file system or URL to resource
     */
    public static Object resolveFile(Presentable model, String packagePath, String image) {
        Object result = null;

        // The result is a File when found on disk, a URL when found as a resource, or null.
        if (image == null) {
            return null;
        }

        if (model != null && model.getPresentation() != null
                && model.getPresentation().getMode() == Presentation.MODE_APPLET) {
            File f = new File(image);
            if (f.isAbsolute()) {
                image = f.getName();
            }
            result = findResourceUrl(model.getClass(), EngineUtils.joinPath(packagePath, image));
        } else {
            File f = new File(image);
            if (!f.exists() && f.isAbsolute()) {
                image = f.getName();
                f = new File(image);
            }
            if (f.exists()) {
                result = f;
            } else if (model != null && packagePath != null) {
                // File not found - look it up as a resource.
                result = findResourceUrl(model.getClass(), EngineUtils.joinPath(packagePath, image));
            }
        }

        return result;
    }

    /**
     * Whether drawing with the paint shows anything: a paint is set and, if it is a color, it is
     * not fully transparent.
     */
    public static boolean isVisiblePaint(java.awt.Paint paint) {
        return paint != null && !(paint instanceof java.awt.Color && ((java.awt.Color) paint).getAlpha() == 0);
    }

    /**
     * Finds a resource of the presentable's model: the file at the path, else the resource at the
     * path under the given base (a package path such as "/a/b/").
     * @return the file in the file system, the URL of the resource, or null
     */
    public static Object findResource(Presentable presentable, String base, String path) {
        return resolveFile(presentable, base, path);
    }

    /**
     * Returns the class whose package holds the resources of the presentable: its outermost class.
     */
    public static Class<?> getPresentableClass(Presentable presentable) {
        return getOutermostClass(presentable);
    }

    /**
     * Returns the package path of the presentable's class, the base its resource paths are
     * relative to.
     */
    public static String getResourceBase(Presentable presentable) {
        return getPackagePath(presentable);
    }

    private static URL findResourceUrl(Class<?> type, String resolvedPath) {
        URL image = null;
        try {
            image = (type != null) ? type.getResource(resolvedPath) : null;
            // Fall back to the context class loader.
            if (image == null) {
                ClassLoader loader = java.lang.Thread.currentThread().getContextClassLoader();
                if (loader != null) {
                    String forLoader = resolvedPath;
                    // Class.getResource treats a leading '/' as absolute and anything else as
                    // relative to the class's package. ClassLoader.getResource expects names
                    // without the leading '/', hence the strip.
                    if (forLoader.length() > 0 && forLoader.charAt(0) == '/') {
                        forLoader = forLoader.substring(1);
                    }
                    image = loader.getResource(forLoader);
                }
            }
        } catch (Throwable e) {
            // Any failure gives null, except ThreadDeath, which must keep propagating so the
            // thread stops.
            rethrowIfThreadDeath(e);

            // Do nothing, just return null.
        }
        return image;
    }

    /**
     * Returns location of the package of model or agent root class.
     * This path always has delimiters that can be used in URLs and which
     * are suitable for Class.getResource() call.
     * @param model presentable data model
     * @return package path
     * @deprecated
     */
    @Deprecated
    public static String getPackagePath (Presentable model) {
        Class<?> cls = EngineUtils.getOutermostClass(model);
        String packageName = cls.getPackage().getName();
        // Example: package a.b gives "/a/b/", and the default package gives "/".
        return packageName.length() > 0 ? '/' + packageName.replace('.', '/') + '/' : "/";
    }

    /**
     * Returns a stream to resource pointed to by given relative path.<BR>
     * Depending on operation mode either opens it as file in file system,
     *  or resolves resource and opens it.
     * This stream should be closed after use.
     * @param presentation model presentation
     * @param path the path of file
     * @return stream to resource
     * @throws Exception in case some exception occurs during stream open or resource resolution
     */
    public static InputStream openStream(Presentation presentation, String path) throws Exception {

        if (presentation != null
                && presentation.getMode() == Presentation.MODE_APPLET) {
            // With a null class, only the context class loader is searched.
            return openResource(null, path);
        } else {
            File f = new File(path);
            if (!f.exists() && f.isAbsolute()) {
                path = f.getName();
                f = new File(path);
            }
            if (f.exists()) {
                return new FileInputStream(f);
            } else {
                try {
                    return openResource(null, path);
                } catch (Exception ex) {
                    // The original exception is replaced by one that carries only the path.
                    throw new RuntimeException(String.format(UiMessages.openResourceError, path));
                }
            }

        }
    }

    /**
     * Opens a stream to a resource.
     * @param path resource path
     * @return resource stream
     * @throws IOException if any error occurs
     */
    private static InputStream openResource(Class<?> type, String path) throws IOException {

        String resolvedPath = path.replace(File.separatorChar, '/');

        URL url = findResourceUrl(type, resolvedPath);
        if (url == null) {
            throw new RuntimeException(String.format(UiMessages.resourceNotFound, resolvedPath));
        }
        return url.openStream();
    }

    /**
     * Formatting value to string depending on the type of data to format.
     * @param val the value to format
     * @return string representation
     */
    public static String formatValue (Object val) {
        if (val instanceof String) {
            return (String) val;
        } else if (val instanceof Number) {
            // Integer, Short and Byte use the int overload, and Long uses the long one. Every
            // other Number, such as Float or BigDecimal, is formatted as a double.
            if (val instanceof Integer || val instanceof Short || val instanceof Byte) {
                return Utilities.format(((Number) val).intValue());
            } else if (val instanceof Long) {
                return Utilities.format(((Long) val).longValue());
            }
            return Utilities.format(((Number) val).doubleValue());
        } else if (val instanceof Boolean) {
            return Utilities.format(((Boolean) val).booleanValue());
        } else if (val instanceof Character) {
            return Utilities.format(((Character) val).charValue());
        } else if (val instanceof Date) {
            return Utilities.format((Date) val);
        }

        // null becomes the text "null".
        return String.valueOf(val);
    }

    public static String describeThrowable(Throwable throwable) {
        String message = getMessageText(throwable);

        // Each cause in the chain adds one line after the top-level message.
        for (Throwable suppressed = throwable.getCause();
                suppressed != null;
                suppressed = suppressed.getCause()) {

            message += lineSeparator;
            message += String.format(UiMessages.causedByFormat, getMessageText(suppressed));
        }
        return message;
    }

    private static String getMessageText(Throwable throwable) {
        String message = "";
        try {
            String localizedMessage = throwable.getLocalizedMessage();
            String messageString = throwable.getMessage();
            // A model error always gets the title and a blank line, even when its message is null.
            if (throwable instanceof ModelException) {
                message = UiMessages.modelErrorTitle + lineSeparator + lineSeparator + localizedMessage;
            } else if (localizedMessage != null && localizedMessage.trim().length() != 0) {
                message = localizedMessage;
            } else if (messageString != null && messageString.trim().length() != 0) {
                message = messageString;
            } else {
                // Example: a NullPointerException without a message yields "NullPointerException".
                // Classes in subpackages of java.lang keep their full names, because the package
                // must equal java.lang exactly.
                message = throwable.toString();  // class name and string value
                // strip out java.lang package for classes directly in it
                if (message.startsWith(LANG_PACKAGE_PREFIX)
                        && LANG_PACKAGE.equals(throwable.getClass().getPackage().getName())) {
                    message = message.substring(LANG_PACKAGE.length() + 1);
                }
            }
        } catch (Throwable t) {
            rethrowIfThreadDeath(t);
        }
        return message;
    }

    private static final String LANG_PACKAGE           = "java.lang";
    private static final String LANG_PACKAGE_PREFIX    = LANG_PACKAGE + ".";

    public static <T extends Throwable> T trimStackTrace(T exception) {
        // This drops the topmost frame, which is the helper that created the exception, so the
        // trace starts at its caller.
        return trimStackTop(exception, 1);
    }

    public static <T extends Throwable> T trimStackTop(T exception, int count) {
        if (exception != null) {
            StackTraceElement[] trace = exception.getStackTrace();
            if (trace.length != 0) {
                // A count larger than the trace leaves it empty.
                int trim = Math.min(count, trace.length);
                StackTraceElement[] newTrace = new StackTraceElement[trace.length - trim];
                System.arraycopy(trace, trim, newTrace, 0, newTrace.length);
                exception.setStackTrace(newTrace);
            }
        }
        return exception;
    }

    /**
     * Goes over all exceptions in the chain and removes the stack frames below the outermost frame
     * of the specified {@code object}'s class. If there is no such frame, removes a run of bottom
     * frames whose method names belong to a fixed set.
     * @param object entry object used by the user's code
     * @param exception first element of the chain of exception
     * @return trimmed exception
     */
    public static <T extends Throwable> T filterStackTrace(Object object, T exception) {

        if (object == null) {
            return exception;
        }

        String entryFn = object.getClass().getCanonicalName();
        Throwable t = exception;
        // Each exception in the cause chain is trimmed separately, against its own trace.
        while (t != null) {
            StackTraceElement[] trace = t.getStackTrace();
            if (trace.length != 0) {
                // i counts frames from the bottom of the trace (the outermost call) up to the
                // first frame of the object's class. That frame is kept and the i frames below it
                // are dropped. Example: a 10-frame trace with the match third from the bottom
                // gives i = 2, and 8 frames are kept.
                int i = 0;
                for (; i < trace.length; i++) {
                    if (entryFn.equals(trace[trace.length - 1 - i].getClassName())) {
                        break;
                    }
                }
                // No frame of the object's class was found. Frames are then dropped only when the
                // bottom frame's method has the first fixed name: that frame goes, together with
                // the run directly above it whose methods have any of the other fixed names.
                // Otherwise i stays 0 and the trace is kept whole.
                if (i >= trace.length) {
                    i = 0;
                    if (trace.length > i
                            && new StringLiteralCodec(new long[] {7374193178250883227L, -9128189747948497042L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())) {
                        i = 1;
                        while (trace.length > i
                                && (new StringLiteralCodec(new long[] {7984041885348681105L, -1214926463512412999L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                ||  new StringLiteralCodec(new long[] {-5777893686973568028L, 7081539431081782602L, -8331673286412593072L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                || new StringLiteralCodec(new long[] {-5090230051855974091L, -869095162029649363L, -379620721265506796L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                ||  new StringLiteralCodec(new long[] {4920403315834087842L, -7424642422902580418L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                || new StringLiteralCodec(new long[] {1254520665516845147L, -7704455979412653526L, -7704019547132049554L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                || new StringLiteralCodec(new long[] {-6765403169881392127L, 2925110547501547352L, -8275893108432209948L, }).toString().equals(trace[trace.length - 1 - i].getMethodName())
                                || new StringLiteralCodec(new long[] {-2186292445984673761L, 7395013503228023677L, }).toString().equals(trace[trace.length - 1 - i].getMethodName()))) {
                            i++;
                        }
                    }
                }
                StackTraceElement[] newTrace = new StackTraceElement[trace.length - i];
                System.arraycopy(trace, 0, newTrace, 0, newTrace.length);
                t.setStackTrace(newTrace);
            }
            t = t.getCause();
        }
        return exception;
    }

    /**
     * Method for filtering StackTrace leaving only the last frame.
     * @param exception first element of the chain of exception
     * @return trimmed exception
     */
    public static <T extends Throwable> T keepLastFrame(T exception) {
        // The frame kept is the bottom one, the outermost call of the thread. This applies to
        // every exception in the cause chain.
        Throwable t = exception;
        while (t != null) {
            StackTraceElement[] trace = t.getStackTrace();
            if (trace.length != 0) {
                StackTraceElement[] newTrace = new StackTraceElement[1];
                newTrace[0] = trace[trace.length - 1] ;
                t.setStackTrace(newTrace);
            }
            t = t.getCause();
        }
        return exception;
    }

    // Replaces the characters "*:<>?\/| with allowed ones.
    public static String sanitizeFileName(String fileName) {
        // Each character is replaced one for one, so the length never changes. Example:
        // "a:b*c?.txt" becomes "a-b_c_.txt".
        StringBuilder sb = new StringBuilder(fileName);
        for (int i = 0; i < sb.length(); ++i) {
            char c = sb.charAt(i);
            char newChar = c;
            switch (c) {
                case '"':
                    newChar = '\'';
                    break;
                case '*':
                case '?':
                    newChar = '_';
                    break;
                case '/':
                case '\\':
                case '|':
                case ':':
                    newChar = '-';
                    break;
                case '<':
                    newChar = '[';
                    break;
                case '>':
                    newChar = ']';
                    break;
            }
            if (newChar != c) {
                sb.setCharAt(i, newChar);
            }
        }

        return sb.toString();
    }

    public static BufferedImage createImage(int width, int height, boolean alpha) {
        // A headless environment has no screen device to query, so a plain image of the requested
        // type is built instead.
        if (GraphicsEnvironment.isHeadless()) {
            return new BufferedImage(width, height,
                    alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        }

        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        GraphicsConfiguration config = device.getDefaultConfiguration();

        return alpha ? config.createCompatibleImage(width, height, Transparency.TRANSLUCENT) :
                config.createCompatibleImage(width, height);
    }

    public static RuntimeException toRuntimeException(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }

        // Checked exceptions and errors are wrapped as the cause; a RuntimeException is returned
        // as it is.
        return new RuntimeException(t);
    }


    public static String getEngineVersion() {
        // The value is cached after the first read; "6" is the fallback when the properties
        // resource lacks the key.
        if (cachedVersion == null) {
            cachedVersion = loadEngineProperties().getProperty(versionPropertyKey);
        }
        return cachedVersion;
    }

    private static String cachedVersion = null;

    private static Properties loadEngineProperties() {
        final String propertyValue = "6";
        Properties defaults = new Properties();
        defaults.put(versionPropertyKey, propertyValue);
        // Values loaded from the resource override the defaults only for the keys it contains.
        Properties properties = new Properties(defaults);

        try {
            InputStream stream = Engine.class.getResourceAsStream(Engine.class.getSimpleName()+".properties");
            if (stream != null) {
                properties.load(stream);
            }
        } catch (IOException e) {
        }

        return properties;
    }

    /**
     * @return true if debugging is allowed
     */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns the build property stored in a properties resource next to the {@link Engine} class.
     * @return build description, or {@code null} if not available
     */
    public static String getBuildProperty() {
        Properties properties = new Properties();
        try {
            InputStream stream = Engine.class.getResourceAsStream(new StringLiteralCodec(new long[] {3529873880786437635L, -7238812618493870436L, -7644394044463086917L, }).toString());
            // A missing resource leaves the properties empty and the result null; read errors are
            // ignored the same way.
            if (stream != null) {
                try {
                    properties.load(stream);
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
        }

        return properties.getProperty(buildPropertyKey);
    }

    /**
     * Checks if the given exception is a {@code ThreadDeath} and rethrows it
     * with the stack trace reduced to the last frame.
     * Usually calls to this method has the following form:
     * {@code catch (Throwable ex) { rethrowIfThreadDeath(ex); }}
     * @param e Exception to check
     */
    public static void rethrowIfThreadDeath(Throwable e) {
        // This lets catch-all blocks swallow errors while the ThreadDeath raised by Thread.stop
        // still reaches the top of the thread.
        if (e instanceof ThreadDeath) {
            throw keepLastFrame((ThreadDeath) e);
        }
    }

    public static final int vendorCodeA = 123;
    public static final int vendorCodeB = 456;
    public static final int vendorCodeC = 789;
    /** Code for an unknown vendor. */
    public static final int vendorCodeNone = -111;
    /** Code of a value that is not determined yet. */
    private static final int unknownCode = -1;
    /**
     * This cache must be declared, and so initialised, before the static field below that calls
     * getVendorCode while the class is being initialised. If it came after that field, it would
     * still hold 0 at that moment, 0 would be returned, and the -1 would only be stored
     * afterwards.
     */
    private static int cachedVendorCode = unknownCode;

    public static final int getVendorCode() {
        if (cachedVendorCode == unknownCode) {
            int vendorCode = vendorCodeNone;
            try {
                Class<?> t = Class.forName(new StringLiteralCodec(new long[] {-7063758999161830647L, -455895447471289684L, 2917823836801092059L, }).toString());
                Method m = t.getMethod(new StringLiteralCodec(new long[] {-6904269350696800512L, 1121908226386239456L, -7267431888026935176L, }).toString(), new Class[]{String.class});
                Object result = m.invoke(null, new Object[]{new StringLiteralCodec(new long[] {6604033945327620343L, -2303434310682422402L, }).toString()});

                // Patterns are tried in the order A, C, B, so a value matching several of them
                // gets the earliest code.
                if (!(result instanceof String)) {
                    vendorCode = vendorCodeNone;
                } else if (Pattern.compile(new StringLiteralCodec(new long[] {-7123692147255749521L, -7004989008551639431L, }).toString(), Pattern.CASE_INSENSITIVE).matcher((String) result).find()) {
                    vendorCode = vendorCodeA;
                } else if (Pattern.compile(new StringLiteralCodec(new long[] {-5945163515121094036L, -6348621527291719028L, -7278497309623447498L, }).toString(), Pattern.CASE_INSENSITIVE).matcher((String) result).find()) {
                    vendorCode = vendorCodeC;
                } else if (Pattern.compile(new StringLiteralCodec(new long[] {3017067116121029979L, 3229641636177462337L, }).toString(), Pattern.CASE_INSENSITIVE).matcher((String) result).find()) {
                    vendorCode = vendorCodeB;
                }
            } catch (Exception e) {
                // vendorCode remains vendorCodeNone
            }
            // A failed lookup is cached as vendorCodeNone too, so it is never retried.
            cachedVendorCode = vendorCode;
        }
        return cachedVendorCode;
    }

    /** Whether the vendor code differs from {@link #vendorCodeA}. */
    public static final boolean otherVendor = getVendorCode() != vendorCodeA;

    public static final int platformCodeA = 1011;
    public static final int platformCodeB = 1213;
    private static int cachedPlatformCode = unknownCode;

    /**
     * The code of the operating system, as the editor's platform info gives it: 123 on Windows, 456 on
     * macOS, 789 on Linux, 0 on any other.
     */
    public static int getBuildNumber() {
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        return os.startsWith("windows") ? 123 : os.startsWith("mac") ? 456 : os.startsWith("linux") ? 789 : 0;
    }

    public static int getPlatformCode() {
        if (cachedPlatformCode == unknownCode) {
            // Starts with vendorCodeNone, so an exception leaves that code, and it is cached like
            // a real result.
            int platformCode = vendorCodeNone;

            try {
                if (propertyContains(new StringLiteralCodec(new long[] {8647877809077365252L, -5639277743317090212L, }).toString(), new StringLiteralCodec(new long[] {-2845838141313153255L, 8951689433098583619L, }).toString())
                    || propertyContains(new StringLiteralCodec(new long[] {2302261763776785228L, 2370711953462566473L, -4864657222834008236L, 6173594958001883498L, }).toString(), new StringLiteralCodec(new long[] {6912606319035720364L, -985537112277839539L, }).toString()))
                    platformCode = platformCodeB;
                else
                    platformCode = platformCodeA;
            } catch (Exception e) {
                // platformCode remains vendorCodeNone
            }
            cachedPlatformCode = platformCode;
        }
        return cachedPlatformCode;
    }

    private static boolean propertyContains(String propertyKey, String searchString) {
        String propertyValue = System.getProperty(propertyKey);
        return propertyValue != null && propertyValue.contains(searchString);
    }

    public static void setSystemLookAndFeel() {
        try {
            String className = UIManager.getLookAndFeel().getClass().getName();
            String systemClassName = UIManager.getSystemLookAndFeelClassName();
            if (!className.equals(systemClassName)) {
            }
            UIManager.setLookAndFeel(systemClassName);
        } catch (Throwable ex) {
            rethrowIfThreadDeath(ex);

            printLine(System.err, UiMessages.lookAndFeelError);
        }
    }

    /**
     * Expands rectangle {@code r} in place by up to {@code d} on each side, without going beyond
     * the bounds with origin ({@code left}, {@code top}) and size ({@code right}, {@code bottom}).
     * @param r the rectangle to expand
     * @param d maximum amount of expanding on each side
     * @param left x of the bounds
     * @param top y of the bounds
     * @param right width of the bounds
     * @param bottom height of the bounds
     */
    public static void expandRectangle(Rectangle r, int d, int left, int top, int right, int bottom) {
        // Example: bounds at (0,0) of size 100×100, r = (5,5,10,10) and d = 8. The left and top
        // sides grow by 5 and the right and bottom by 8, giving (0,0,23,23). A side already past
        // the bounds gets a negative amount and is pulled back to the edge.
        int dl = Math.min(r.x - left, d); // Account for case when the rect is not inside the window.
        int dt = Math.min(r.y - top,  d);
        int dr = Math.min(left + right - (r.x + r.width), d);
        int db = Math.min(top  + bottom - (r.y + r.height), d);
        r.width += dl + dr;
        r.height += dt + db;
        r.x -= dl;
        r.y -= dt;
    }

    public static boolean isRuntimeFlagSet() {
        try {
            // An absent property gives false because the constant is the receiver of equals. A
            // SecurityException while reading the property also gives false.
            return new StringLiteralCodec(new long[] {9186283652446999077L, -1099244421735703182L, }).toString().equals(System.getProperty(new StringLiteralCodec(new long[] {6143020130257469987L, -8480321072974337664L, -1013346900073161549L, }).toString()));
        } catch (Throwable ex) {
            // Ignore.
        }
        return false;
    }

    /**
     * @return whether access to the system clipboard is allowed
     */
    public static boolean canAccessClipboard() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        final SecurityManager securityManager = System.getSecurityManager();
        // Without a security manager, nothing restricts clipboard access.
        if (securityManager == null) {
            return true;
        }
        try {
            securityManager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Checks whether the current time is within the ten-minute interval that starts
     * at the time encoded in a system property.
     * <p>
     * The value of the property is read from its first '0' on as a radix-36 integer,
     * whose bits (below the highest set one) are reversed to get the start time in minutes.
     * </p>
     * @return true if called in time window, false otherwise
     */
    public static boolean isInTimeWindow() {
        final long duration = 600000;

        try {
            String timeProp = System.getProperty(LocaleSupport.bundleBase);
            if (timeProp != null) {
                // Everything before the first '0' is ignored; without a '0' the whole value is
                // parsed. A missing property makes parsing fail, which ends in false.
                int timeOffset = timeProp.indexOf('0');
                if (timeOffset >= 0) {
                    timeProp = timeProp.substring(timeOffset);
                }
            }
            // The reversed value counts minutes from the epoch used by Date.getTime(). Multiplying
            // by 60000 converts it to milliseconds so the two can be compared.
            long interval = reverseBits(Integer.parseInt(timeProp, Character.MAX_RADIX)) * 60000L;

            final long timestamp = new Date().getTime();
            // The window includes its start and excludes its end, ten minutes later.
            return timestamp >= interval && timestamp < interval + duration;
        } catch (Throwable t) {
            rethrowIfThreadDeath(t);

            return false;
        }
    }

    /**
     * Reverses the bits below the highest set bit of v; the highest set bit itself is dropped.
     * Example: 13 = 1101b keeps 101b, which reversed is 101b = 5. 6 = 110b keeps 10b and gives 01b
     * = 1.
     */
    private static int reverseBits(int v) {
        if (v < 0) {
            throw new IllegalArgumentException();
        }
        final int size = Integer.SIZE;

        int msb;
        for (msb = size - 1; msb >= 0; msb--) {
            if ((v & (1 << msb)) != 0) {
                break;
            }
        }
        // 0 and 1 have no bits below the highest set one, so they are rejected, as are negative
        // values.
        msb -= 1;
        if (msb < 0) {
            throw new IllegalArgumentException();
        }
        int reversed = 0;
        for (int i = 0; i <= msb; i++) {
            int bit = (v >> (msb - i)) & 1;
            reversed = reversed | (bit << i);
        }
        return reversed;
    }

    /**
     * Computes difference between dates {@code fromDate} and {@code toDate}
     * in given {@code units}.
    */
    public static double diffInUnits(Date fromDate, Date toDate, long units) {
        // The result is positive when fromDate is later. Example: fromDate two hours after toDate
        // with units 3600000 gives 2.0.
        long diffMillis = fromDate.getTime() - toDate.getTime();
        return (double) diffMillis / units;
    }

    /**
     * Adds given {@code quantity} of {@code units} to {@code date} and returns new date.
     */
    public static Date addUnits(double quantity, Date date, long units) {
        // The cast truncates toward zero, so a product lying one rounding step below a whole
        // millisecond would lose that millisecond. Adding one ulp lifts such a value to the whole
        // number.
        double diffMillis = quantity * units;
        // Account for possible rounding errors:
        return new Date(date.getTime() + (long)(diffMillis + Math.ulp(diffMillis)));
    }

    /**
     * For specified date sets time to 0:00:00.000 keeping the other date components.
     * @param dateCalendar date calendar
     */
    public static void resetTimeOfDay(Calendar dateCalendar) {
        // The calendar is changed in place; its date fields and time zone stay as they are.
        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dateCalendar.set(Calendar.MINUTE, 0);
        dateCalendar.set(Calendar.SECOND, 0);
        dateCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Prints line to the specified stream.
     * For a certain default charset and locale language, the text is printed once more in another encoding.
     * @param println stream to print
     * @param text string
     */
    public static void printLine(PrintStream println, String text) {
        println.println(text);

        // The second copy is written only when both the default charset name and the current
        // locale's language match the fixed values. It also requires the JVM to support the fixed
        // encoding.
        if (defaultEncodingName.equals(Charset.defaultCharset().name())
                && new Locale(new StringLiteralCodec(new long[] {-2360707168061217056L, 4037524302111342390L, }).toString(), "", "").getLanguage().equals(LocaleSupport.getLocale().getLanguage())) {
            if (Charset.isSupported(consoleEncoding)) {
                try {
                    // The text is written as raw bytes, so the stream's own charset is bypassed;
                    // println then adds the line end.
                    println.write(text.getBytes(consoleEncoding));
                    println.println();
                } catch (java.io.IOException e) {
                    /* ignore */
                }
            }
        }
    }

    private static final String defaultEncodingName = new StringLiteralCodec(new long[] {-2278864674061957054L, -5177356598613344868L, 304254217370427445L, }).toString();

    /** Fixed console encoding. */
    private static final String consoleEncoding = new StringLiteralCodec(new long[] {-5468746867457485266L, -4700974423597456163L, }).toString();

    /** Returns the first class in the superclass chain of the object's class that is not nested. */
    public static Class<?> getOutermostClass(Object object) {
        Class<?> result = object.getClass();
        // This climbs superclasses, not enclosing classes: an anonymous or inner subclass of a
        // model class resolves to its first superclass that is not nested.
        while (result.getEnclosingClass() != null) {
            result = result.getSuperclass();
        }
        return result;
    }

    public static int[] getJavaVersionParts() throws Exception {
        String version = System.getProperty("java.version");
        // Example: "1.8.0_292" gives [1, 8, 0, 292] and "17" gives [17]. A part that is not a
        // number, such as "17-ea", throws NumberFormatException.
        String[] strings = version.split("\\.|\\_");
        int[] versionParts = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            versionParts[i] = Integer.parseInt(strings[i]);
        }
        return versionParts;
    }

    public static int compareVersions(int[] version1, int[] version2) {
        int count = Math.min(version1.length, version2.length);
        for (int i = 0; i < count; i++) {
            if (version1[i] > version2[i]) {
                return 1;
            } else if (version1[i] < version2[i]) {
                return -1;
            }
        }

        // When one array is a prefix of the other, the longer one ranks higher: [1, 8] is less
        // than [1, 8, 0].
        if (version1.length > version2.length) {
            return 1;
        }
        if (version1.length < version2.length) {
            return -1;
        }
        return 0;
    }

    private static final boolean hasSwingPopups;
    static {
        // true means menus are switched to heavyweight popups. It becomes false when lightweight
        // popups are requested or when the class probed by name is absent. A failure while reading
        // the option leaves it true.
        boolean swingPopups = true;
        try {
            swingPopups = !SwingOptions.lightweightPopups;
            if (swingPopups) {
                try {
                    Class.forName(new StringLiteralCodec(new long[] {-5106201125112060600L, -6751407166236990721L, -960238037861171684L, 1828533117125230260L, -1920086452322627489L, 8413617058754176190L, -4148112182834127972L, }).toString());
                } catch (ClassNotFoundException e) {
                    swingPopups = false;
                }
            }
        } catch (Throwable t) {
            rethrowIfThreadDeath(t);
        }
        hasSwingPopups = swingPopups;
    }

    /**
     * Turns off lightweight popups for the menu
     * @param menu menu to turn off lightweight popups for
     */
    public static void disableLightweightPopup(JMenu menu) {
        if (hasSwingPopups) {
            menu.getPopupMenu().setLightWeightPopupEnabled(false);
        }
    }

    /**
     * Turns off lightweight popups for the popup menu
     * @param menu menu to turn off lightweight popups for
     */
    public static void disableLightweightPopup(JPopupMenu menu) {
        if (hasSwingPopups) {
            menu.setLightWeightPopupEnabled(false);
        }
    }

    public static boolean isMiddleButtonDown(MouseEvent me) {
        if ((me.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRightButtonDown(MouseWheelEvent me) {
        if ((me.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
            return true;
        } else {
            return false;
        }
    }

    public static void validateDrawMode(Shape shape, ShapeGroup group, Presentable space) {
        // Shapes placed directly in the top-level presentation group are not checked.
        if (group instanceof ShapeTopLevelPresentationGroup) {
            return;
        }
        Presentable presentable = shape.getPresentable();
        match_drawMode:
        {
            // A 2D shape may be in no group or in a group that is not 3D. A 3D shape must be in a
            // group that is not 2D. Other draw modes pass unchecked.
            switch (shape.getDrawMode()) {
                case SHAPE_DRAW_2D: {
                    // The shape's own presentable is used for naming in the message; the space is
                    // used when the shape has none.
                    Presentable owner = presentable != null ? presentable : space;
                    if (group != null && group.getDrawMode() == ShapeDrawMode.SHAPE_DRAW_3D) {
                        throw trimStackTrace(new RuntimeException(String.format(UiMessages.shape2DInGroup3D, findFieldName(group, owner), findFieldName(shape, owner))));
                    }
                    break match_drawMode;
                }
                case SHAPE_DRAW_3D: {
                    Presentable owner = presentable != null ? presentable : space;
                    if (group == null) {
                        throw trimStackTrace(new RuntimeException(String.format(UiMessages.shape3DWithoutGroup, findFieldName(shape, owner))));
                    }
                    if (group.getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D) {
                        throw trimStackTrace(new RuntimeException(String.format(UiMessages.shape3DInGroup2D, findFieldName(group, owner), findFieldName(shape, owner))));
                    }
                    break match_drawMode;
                }
            }
        }
    }

    public static boolean isPaintSet(Paint p) {
        return p != null;
    }

    public static boolean isTexture3D(Paint paint) {
        return paint instanceof Texture && ((Texture)paint).getTexture3D() != null;
    }

    /**
     * Returns value showing whether file with specified filePath exist.
     * 
     * @param filePath string given information about path of file
     * @return if file with given path exist or not
     */
    public static boolean fileExists(String filePath) {
        if (filePath != null) {
            try {
                File file = new File(filePath);
                // Any failure, such as a SecurityException, counts as the file being absent.
                return file.exists();
            } catch (Throwable ex) {
                rethrowIfThreadDeath(ex);

                return false;
            }
        }
        return false;
    }

    /**
     * The path a file dialog shows for a file: its canonical path, or its absolute path when that
     * can't be resolved.
     */
    public static String getFilePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Searches for name of specified shape in its presentable object.
     * @param shape shape of element which name to find
     * @return name of the element
     */
    public static String describeShape(Shape shape) {
        return findFieldName(shape, shape.getPresentable());
    }

    /**
     * Searches for name of specified markup in space.
     * @param m markup to find its name
     * @return name of the shape
     */
    public static String describeMarkup(AbstractMarkup m) {
        return findFieldName(m, m.getSpace());
    }

    /**
     * Searches for name of specified markup subunit.
     * @param m subunit to find its name
     * @return name of the shape
     */
    public static String describeSubunit(AbstractMarkupSubunit<?> m) {
        return findFieldName(m, m.getOwner().getPresentable());
    }

    /**
     * Searches for name of specified object in the presentable object that holds it.
     * @param object instance which name is searched
     * @param presentable presentable which owns the shape
     * @return object's name
     */
    public static String findFieldName(Object object, Presentable presentable) {
        if (object == null) {
            return "<null>";
        }
        if (presentable == null) {
            return Shape.UNKNOWN_NAME;
        }

        // The presentable's own lookup is tried first; reflection runs only when it returns no
        // name.
        String name = presentable.getNameOfShape_xjal(object);
        if (name != null)
        {
            return name;
        }

        // Step 1: Find the field holding the object by reflection.
        final Shape s = object instanceof Shape ? (Shape)object : null;
        final Class<?> objectClass = object.getClass();

        Class<?> c;
        try {
            c = getOutermostClass(presentable);
        } catch (Exception e1) {
            return Shape.UNKNOWN_NAME;
        }
        do {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Exception e1) {
                return Shape.UNKNOWN_NAME;
            }
            for (Field f : fields) {
                Object fieldValue;
                try {
                    // A field that cannot be made accessible or read is skipped.
                    f.setAccessible(true);
                    fieldValue = f.get(presentable);
                    f.setAccessible(false);
                } catch (Exception e) {
                    continue;
                }
                // This is an identity check, not equals: only the very object stored in the field
                // matches.
                if (fieldValue == object) {
                    return f.getName();
                }
                // Step 2: For replications, find the element of ReplicatedShape with the same group and return shape.get(index).
                if (s != null && fieldValue instanceof ReplicatedShape) {
                    ReplicatedShape replicatedShape = (ReplicatedShape)fieldValue;
                    if (replicatedShape.getGroup() != s.getGroup()) {
                        continue;    // Different groups - skip it.
                    }
                    if (replicatedShape.size() > 0) {
                        Shape firstShape = replicatedShape.get(0);
                        // Elements are compared only when the first element has exactly the
                        // shape's class. The index found is the shape's position, giving names
                        // like "name[3]".
                        if (firstShape != null && firstShape.getClass() == objectClass) {
                            for (int i = 0; i < replicatedShape.size(); i++) {
                                if (replicatedShape.get(i) == s) {
                                    return f.getName() + "[" + i + "]";
                                }
                            }
                        }
                    }
                }
            }

            // For agents, continue up the hierarchy until an engine class is reached.
            if (presentable instanceof Agent && !c.getSuperclass().getCanonicalName().startsWith("com.miremex.engine.")) {
                // For agents the search moves up through superclasses and stops before the first
                // one in the engine package. Other presentables search only their outermost class.
                c = c.getSuperclass();
            } else {
                return Shape.UNKNOWN_NAME;
            }
        } while (true);
    }

    /**
     * For {@link #vendorCodeB}, sets a system property and passes an icon image to a method
     * of a class that is looked up by reflection. Missing classes or methods are ignored.
     */
    public static void installApplicationIcon() {

        if (getVendorCode() != vendorCodeB) {
            return;
        }

        // The property is set before the reflective calls, so it stays set even when they fail.
        System.setProperty(new StringLiteralCodec(new long[] {2074503929479048136L, 1015377617170184213L, -9164522094342854897L, -3139870472926052001L, -8199493335569987939L, -4743421333542061420L, -8806065494536347439L, }).toString(), new StringLiteralCodec(new long[] {651684317209032977L, -488890688092235919L, -5113376599771409704L, }).toString());

        try {
            Class<?> appCl = null;
            appCl = Class.forName(new StringLiteralCodec(new long[] {-7921942484488051963L, -7097543838447781276L, 4525391787825472815L, -7087489862716124575L, -7689687950579767047L, }).toString());
            Method instanceMethod = appCl.getMethod(new StringLiteralCodec(new long[] {7020605828530310629L, -7960494826115048276L, -9208322246374861098L, }).toString());
            Object applicationInstance = instanceMethod.invoke(appCl);

            Method iconMethod = appCl
                    .getMethod(new StringLiteralCodec(new long[] {2937418767671369554L, 3999731495602943169L, 3586437109530523098L, }).toString(), Image.class);
            iconMethod.invoke(applicationInstance, (new ImageIcon(Presentation.class.getResource(new StringLiteralCodec(new long[] {5788531947689225123L, -2354028525017995371L, 5347832715455731759L, }).toString()))).getImage());
        } catch (Throwable ex) {
            rethrowIfThreadDeath(ex);
        }
    }

    public static boolean startsWithIgnoreCase(String text, String subtext) {
        // The length check keeps substring in range.
        if (text.length() < subtext.length()) {
            return false;
        }
        return subtext.equalsIgnoreCase(text.substring(0, subtext.length()));
    }

    public static String stripPrefix(String text, String prefix) {
        if (startsWithIgnoreCase(text, prefix)) {
            // Only prefix.length() characters are removed; the rest of the text keeps its own
            // case.
            text = text.substring(prefix.length());
        }
        return text;
    }

    private static final String cdataStart = "<![CDATA["; //$NON-NLS-1$
    private static final String cdataEnd = "]]>"; //$NON-NLS-1$
    private static final Pattern cdataEndPattern = Pattern.compile(Pattern.quote(cdataEnd));
    /**
     * This replacement ends the section after "]]", opens a new one and emits ">" inside it, so no
     * "]]>" remains inside any section.
     */
    private static final String cdataEscape = "]]]]><![CDATA[>"; //$NON-NLS-1$

    public static String wrapInCdata(Object value) {
        // Example: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>". A null value is wrapped as the
        // text "null".
        String cdataContent = cdataEndPattern.matcher(String.valueOf(value)).replaceAll(cdataEscape);
        return cdataStart + cdataContent + cdataEnd;
    }

    public static float smoothStep(float x) {
        // x is clamped to [0, 1] and mapped by a half cosine: 0 gives 0, 0.5 gives 0.5 and 1 gives
        // 1, with zero slope at both ends.
        x = Math.min(1.0F, x);
        x = Math.max(0.0F, x);
        return (float) ((1.0 - Math.cos(x * Math.PI)) / 2.0);
    }

    /**
     * Returns true if all bits set in {@code mask} are also set in {@code word}.
     * @param word word to cover by mask
     * @param mask bit mask to apply over word
     * @return true if mask acts as mask over bits in {@code word}
     */
    public static boolean hasAllBits(int word, int mask) {
        // A mask of 0 always gives true.
        return (word & mask) == mask;
    }

    /**
     * Declared to return a value but always throws, so callers can write "throw runtimeError(...)"
     * and the compiler sees the branch end.
     */
    public static RuntimeException runtimeError(String message) {
        throw trimStackTrace(new RuntimeException(message));
    }

    public static RuntimeException runtimeError(Throwable t, String message) {
        throw trimStackTrace(new RuntimeException(message, t));
    }

    public static RuntimeException runtimeError(String format, Object... args) {
        throw trimStackTrace(new RuntimeException(String.format(format, args)));
    }

    /**
     * Returns the exception for an operation the object doesn't support, to be thrown by the caller.
     */
    public static UnsupportedOperationException unsupportedOperation(String message) {
        return trimStackTrace(new UnsupportedOperationException(message));
    }

    /**
     * Reports an error that is handled where it occurs (the work goes on): its text and stack
     * trace go to the error output.
     */
    public static void logError(Throwable t) {
        rethrowIfThreadDeath(t);
        System.err.println(describeThrowable(t));
        t.printStackTrace();
    }

    /**
     * Whether two colors are equal; null equals only null.
     */
    public static boolean isEqual(java.awt.Color a, java.awt.Color b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whether a mouse event navigates the view (pans it): a drag with the left or middle button
     * that nothing else has consumed.
     */
    public static boolean isNavigationEvent(MouseEvent e) {
        return !e.isConsumed() && (javax.swing.SwingUtilities.isLeftMouseButton(e) || javax.swing.SwingUtilities.isMiddleMouseButton(e));
    }

    /**
     * Whether a wheel event navigates the view (zooms it): one that nothing else has consumed.
     */
    public static boolean isNavigationEvent(MouseWheelEvent e) {
        return !e.isConsumed();
    }

    public static RuntimeException presentableError(Presentable presentable, String message) {
        if (presentable instanceof Utilities) {
            return ((Utilities)presentable).error(message);
        }
        throw trimStackTrace(new RuntimeException(message));
    }

    public static RuntimeException presentableError(Presentable presentable, Throwable t, String message) {
        if (presentable instanceof Utilities) {
            return ((Utilities)presentable).error(t, message);
        }
        throw trimStackTrace(new RuntimeException(message, t));
    }

    public static RuntimeException presentableError(Presentable presentable, String format, Object... args) {
        if (presentable instanceof Utilities) {
            return ((Utilities)presentable).error(format, args);
        }
        throw trimStackTrace(new RuntimeException(String.format(format, args)));
    }

    public static RuntimeException modelError(String message) {
        throw trimStackTrace(new ModelException(message));
    }

    public static RuntimeException modelError(Throwable t, String message) {
        throw trimStackTrace(new ModelException(message, t));
    }

    /**
     * Ensures that argument {@code val} is a valid index from 0 to 11.
     * @param val value of variable to check
     */
    public static int validateIndex(int val) {
        // The argument is returned unchanged for 0..11, so the check can be used inline.
        switch (val) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return val;
            default:
                throw new IllegalStateException(String.format(new StringLiteralCodec(new long[] {5118395309832165223L, 2671790527462596743L, -2732845250748361484L, -3976458166367511670L, }).toString(), val));
        }
    }

    public static <T> Set<T> setOf(T... values) {
        // An explicit null array yields an empty set; duplicate values collapse into one.
        if (values == null) {
            return new HashSet<T>();
        }

        Set<T> set = new HashSet<T>(values.length);
        for (T value : values) {
            set.add(value);
        }

        return set;
    }

    public static <T> ArrayList<T> listOf(T... values) {
        if (values == null) {
            return new ArrayList<T>();
        }

        ArrayList<T> list = new ArrayList<T>(values.length);
        for (T value : values) {
            list.add(value);
        }

        return list;
    }

    public static boolean sameThrowable(Throwable a, Throwable b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }

        // Cause chains are compared link by link; the recursion ends when both sides reach null.
        return a.getClass().equals(b.getClass()) &&
               equalsNullable(a.getMessage(), b.getMessage()) &&
               equalsNullable(a.getLocalizedMessage(), b.getLocalizedMessage()) &&
               Arrays.equals(a.getStackTrace(), b.getStackTrace()) &&
               sameThrowable(a.getCause(), b.getCause());
    }

    public static boolean equalsNullable(Object o1, Object o2) {
        return o1 != null ? o1.equals(o2) : o2 == null;
    }

    /**
     * Returns the location along a shape given for the specified distance from the start of the shape. If the shape
     * is shorter than distance specified, the position at the end of the line is assumed to be the location. If it's
     * a Path3D, the Z coordinate and vertical rotation are computed too.
     * @param path points of the path
     * @param distance distance along a shape
     * @param result output position. If {@code null}, returned location's position will be allocated in method call
     * @return result location containing point along a shape
     */
    public static Position getPositionAlong(Path2D path, double distance, Position result) {
        if (result == null) {
            result = new Position();
        }

        double x = path.getX();
        double y = path.getY();
        Path3D path3D = path instanceof Path3D ? (Path3D)path : null;
        double z = path3D != null ? path3D.getZ() + path3D.getZOffset() : 0;
        double angle = 0;
        double verticalAngle = 0;
        double sumDistance = 0;

        // Segments are summed starting from point 0 and moving toward the last point, so the
        // distance is counted from the start. Example: points (0,0), (10,0), (20,0) relative to
        // (x, y) with distance 3: the segment 0..10 is checked first, the remaining length is -7,
        // and the result is x = 3. A distance of 15 gives x = 15.
        for (int i = 1; i < path.getNPoints(); ++i) {
            double curSegmentLength = Utilities.getDistance(
                    path.getPointDx(i-1), path.getPointDy(i-1),
                    path.getPointDx(i),   path.getPointDy(i));
            sumDistance += curSegmentLength;
            double remainingLength = distance - sumDistance;
            if (remainingLength <= 0) {
                double x0 = x + path.getPointDx(i);
                double y0 = y + path.getPointDy(i);
                // s is zero or negative. -s is how far the location lies back along the segment
                // from point i toward point i-1. In the example above, s = -0.7 puts it 7 units
                // back from the end of a 10-unit segment.
                double s = remainingLength / curSegmentLength;
                x = x0 + s * (path.getPointDx(i) - path.getPointDx(i-1));
                y = y0 + s * (path.getPointDy(i) - path.getPointDy(i-1));
                if (path3D != null) {
                    z += path3D.getPointDz(i) + s * (path3D.getPointDz(i) - path3D.getPointDz(i - 1));
                }

                // The heading always points from point i-1 toward point i.
                angle = Math.atan2(path.getPointDy(i) - path.getPointDy(i-1),
                        path.getPointDx(i) - path.getPointDx(i-1));
                if (path3D != null) {
                    verticalAngle = Math.atan2(path3D.getPointDz(i) - path3D.getPointDz(i-1),
                            Utilities.getLength(path.getPointDy(i) - path.getPointDy(i-1),
                                    path.getPointDx(i) - path.getPointDx(i-1)));
                }

                break;
            }
        }

        // When the distance exceeds the summed length, the location is the last point and both
        // angles stay 0. With a single point the loop does not run, so any positive distance
        // lands on that point.
        if (distance > sumDistance) {
            x += path.getPointDx(path.getNPoints() - 1);
            y += path.getPointDy(path.getNPoints() - 1);

            if (path3D != null) {
                z += path3D.getPointDz(path.getNPoints() - 1);
            }
        }

        result.setLocation(x, y, z);
        result.rotation = angle;
        result.verticalRotation = path3D != null ? verticalAngle : 0;

        return result;
    }

    /**
     * Utility method for resetting a point.
     * @param point the point to reset, can be {@code null}
     * @return the argument point if it is non-null, otherwise a new instance
     */
    public static Point resetPoint(Point point) {
        return point != null ? point.setLocation(0, 0, 0) : new Point();
    }

    /**
     * Utility method for resetting a position.
     * @param position the position to reset, can be {@code null}
     * @return the argument Position if it is non-null, otherwise a new instance
     */
    public static Position resetPosition(Position position) {
        return position != null ? position.setPosition(0, 0, 0, 0, 0) : new Position();
    }

    /** Checks whether the common animation settings of the argument object are the object itself. */
    public static boolean isLinkedToAgent(LinkToAgentAnimationSettings linkedObject) {
        return linkedObject.getLinkToAgentCommonAnimationSettings() == linkedObject;
    }

    public static String safeToString(Object value) {
        try {
            return String.valueOf(value);
        } catch (Exception e) {
            // String.valueOf calls toString only on non-null values, so value is not null here.
            return "<" + value.getClass() + ": exception in toString(): " + e + ">";
        }
    }
    /** Same as getClass, but tolerates nulls. */
    public static Class<?> classOf(Object value) {
        return value != null ? value.getClass() : null;
    }

    /**
     * Computes number of segments to approximate an arc with given axes by a polygon.
     * The result is a multiple of 4 between {@link #minSegments} and {@link #maxSegments}.
     * @param axisX length of the horizontal axis of the arc contour
     * @param axisY length of the vertical axis of the arc contour
     * @return number of segments to approximate given arc with polygon
     */
    public static int segmentCount(double axisX, double axisY) {
        // Non-positive axes get the minimum count; a negative axis would otherwise make pow return
        // NaN.
        if (axisX <= 0 || axisY <= 0) {
            return minSegments;
        }

        final double x = axisX, y = axisY;
        // The length is 4·(x^e + y^e)^(1/e); for equal axes a it equals 2πa. The count is that
        // length divided by 10, rounded up to a multiple of 4 and clamped to [32, 128]. Example:
        // axes 100 and 100 give 628.3, then 62.8, rounded up to 64. Axes 10 and 10 give 8, which
        // is raised to 32.
        return Math.min(Math.max((int) (Math.ceil(4.0 * Math.pow(Math.pow(x, exponent) + Math.pow(y, exponent), inverseExponent)
                / decimalBase / 4.0) * 4.0), minSegments), maxSegments);
    }

    /** Table of values of identity function. */
    public static final int[] identityTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    private static final double decimalBase = 10.0;

    private static final int maxSegments = 128;
    private static final int minSegments = 32;

    /**
     * With this exponent (about 1.535), 2^(1/e) = π/2, which makes the formula in segmentCount
     * exact for a circle.
     */
    private static final double exponent = Math.log(2.0) / Math.log(Math.PI / 2);
    private static final double inverseExponent = 1 / exponent;

    public static final int defaultCapacity = 300;

    public static double mean(double[] array, int num) {
        // A count of 0 gives 0 instead of 0/0.
        if (num == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < num; i++) {
            sum += array[i];
        }
        return sum / num;
    }

    public static double median(double[] array, int num) {
        if (num == 0) {
            return 0;
        }
        // Works on a sorted copy of the first num values, so the input stays unsorted. Example:
        // {3, 1, 2, 5} with num 4 sorts to 1, 2, 3, 5 and gives (3 + 2) / 2 = 2.5.
        double[] copy = Arrays.copyOf(array, num);
        Arrays.sort(copy);

        int medIndex = num / 2;
        if (num == medIndex * 2) { // Even count.
            return 0.5 * (copy[medIndex] + copy[medIndex-1]);
        }
        return copy[medIndex];
    }

    /**
     * The ratio is the master's pixels per meter over the slave's: 10 and 5 give 2.0. A null
     * master gives 1.0.
     */
    public static double scaleRatio(Agent slave, Agent master) {
        // WARNING: should work with nullable master equally well!
        return master != null
                ? master.getScale().pixelsPerUnit(LengthUnits.METER) / slave.getScale().pixelsPerUnit(LengthUnits.METER)
                : 1.0;
    }

    /** Returns a copy of {@code curve} simplified with given sensitivity. */
    public static Curve simplifyCurve(Curve curve, int sensitivity) {
        // Each segment contributes its start as a latitude/longitude pair. The end of the last
        // segment is kept apart and added back as the final segment.
        double[] points = new double[curve.getSegmentCount() * 2];
        for (int i = 0; i < curve.getSegmentCount(); i++) {
            Position start = curve.getSegment(i).getStart(null);
            points[i * 2] = start.getLatitude();
            points[i * 2 + 1] = start.getLongitude();
        }
        Position lastEnd = curve.getSegment(curve.getSegmentCount() - 1).getEnd(null);

        List<Integer> newStartSegments = new ArrayList<>();
        double res[] = PathSimplifier.getInstance().simplify(points, sensitivity, newStartSegments);
        Curve newCurve = new Curve();
        // Each new segment's length is the sum of the original segments from one kept start index
        // up to the next, so the simplified curve keeps the measured length. The final segment
        // gets no such length.
        for (int i = 1; i < newStartSegments.size(); i++) {
            double distToNew = 0;
            for (int j = newStartSegments.get(i - 1); j < newStartSegments.get(i); j++) {
                distToNew += curve.getSegment(j).length();
            }
            newCurve.addSegment(new GISMarkupSegmentLine(
                    res[(i - 1) * 2], res[(i - 1) * 2 + 1],
                    res[i * 2], res[i * 2 + 1], distToNew));
        }
        newCurve.addSegment(new GISMarkupSegmentLine(
                res[res.length - 2], res[res.length - 1],
                lastEnd.getLatitude(), lastEnd.getLongitude())
        );
        newCurve.initialize();
        return newCurve;
    }

    /**
     * Shifts the given angle by -pi/2, adding a full turn if the result is less than -pi.
     * @param degrees the angle to normalize
     * @return normalized angle
     * @see #LOWER_POLAR_PI
     */
    public static double normalizeAngle(double degrees) {
        // Example: 0 gives -π/2, and -π gives -3π/2, which is wrapped to π/2.
        degrees += LOWER_POLAR_PI;
        if (degrees < -Math.PI) {
            degrees += 2 * Math.PI;
        }
        return degrees;
    }

    private static final double LOWER_POLAR_PI = -Math.PI / 2;

    /**
     * Finds the point along the great-circle arc {@code [r1..r2]} that is closest to {@code p}.
     * The output parameter {@code result} will be filled with the result and returned.
     *
     * @param result  output parameter to fill the result into
     * @param r1Latitude  latitude of the segment start point
     * @param r1Longitude longitude of the segment start point
     * @param r2Latitude  latitude of the segment end point
     * @param r2Longitude longitude of the segment end point
     * @param pLatitude  latitude of the point
     * @param pLongitude longitude of the point
     * @return the filled-in result object
     */
    public static final Point clampToSegment(Point result, double r1Latitude, double r1Longitude, double r2Latitude, double r2Longitude, double pLatitude, double pLongitude) {
        // Inputs are in degrees, and the result receives latitude first and longitude second.
        if (result == null) {
            result = new Point();
        }

        Geo r1 = new Geo(r1Latitude, r1Longitude);
        Geo r2 = new Geo(r2Latitude, r2Longitude);

        // NOTE: a1 and its antipode a2 are the projections of p onto the great circle through r1 and r2:
        Geo p = new Geo(pLatitude, pLongitude);
        // Only a projection that lies on the arc between r1 and r2 is used. If neither a1 nor its
        // antipode does, the nearer endpoint is returned.
        Geo a1 = crossProduct(r1, r2, p);
        if (isBetween(r1, r2, a1)) {
            Geo a = a1;
            double pathLatitude = a.getLatitude();
            double pathLongitude = a.getLongitude();
            double distance = greatCircleDistance(pLatitude, pLongitude, pathLatitude, pathLongitude);
            // When p already lies on the arc, its own coordinates are returned instead of ones
            // recomputed through the vector form.
            if (distance == 0) {
                result.setLocation(pLatitude, pLongitude);
            } else {
                result.setLocation(pathLatitude, pathLongitude);
            }
        } else {
            Geo a2 = a1.antipode();
            if (isBetween(r1, r2, a2)) {
                result.setLocation(a2.getLatitude(), a2.getLongitude());
            } else {
                // Equal distances pick r2.
                if (greatCircleDistance(r1Latitude, r1Longitude, pLatitude, pLongitude) < greatCircleDistance(r2Latitude, r2Longitude, pLatitude, pLongitude)) {
                    result.setLocation(r1Latitude, r1Longitude);
                } else {
                    result.setLocation(r2Latitude, r2Longitude);
                }
            }
        }

        return result;
    }

    public static boolean isBetween(Geo start, Geo end, Geo candidate) {
        // A point lies on the arc between start and end exactly when the two partial distances add
        // up to the whole. The distances are angles in radians, so 1e-15 allows only rounding
        // noise.
        final double eps = 1e-15;
        return Math.abs(start.distance(candidate) + end.distance(candidate) - start.distance(end)) < eps;
    }

    /**
     * Projects {@code c} onto the great circle through {@code a} and {@code b}.
     * @param a point of the great circle
     * @param b other point of the great circle
     * @param c point to project
     * @return projected point normalized to unit length
     */
    public static Geo crossProduct(Geo a, Geo b, Geo c) {
        // ab is the normal of the great-circle plane. ab × c is normal to the plane through that
        // normal and c, and crossing it back with ab gives the foot of c in the great-circle
        // plane.
        Geo ab = a.crossNormalize(b);
        Geo abc = ab.crossNormalize(c);
        return abc.crossNormalize(ab, ab);
    }

    public static double metersToRadians(double meters) {
        return Length.METER.toRadians(meters);
    }

    public static double radiansToMeters(double radians) {
        return Length.METER.fromRadians(radians);
    }

    public static double greatCircleDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Inputs are in degrees; the result is the central angle in radians.
        return GreatCircle.sphericalDistance(Math.toRadians(latitude1), Math.toRadians(longitude1),
                Math.toRadians(latitude2), Math.toRadians(longitude2));
    }

    public static double greatCircleAzimuth(double latitude1, double longitude1, double latitude2, double longitude2) {
        return GreatCircle.sphericalAzimuth(Math.toRadians(latitude1), Math.toRadians(longitude1),
                Math.toRadians(latitude2), Math.toRadians(longitude2));
    }

    public static double speedToPixels(Agent agent, double speed) {
        Agent space;
        try {
            // Any exception from the space check, including one raised while reporting a missing
            // space, falls back to the agent's own scale after printing the trace.
            requireSpace(agent);
            space = agent.getSpace();
        } catch (Exception e) {
            space = agent;
            e.printStackTrace();
        }
        // Example: speed 2, with toPixels giving 10 and toModelTime giving 1/60, yields 2 · 10 ·
        // 60 = 1200.
        return speed * space.getScale().toPixels(1, SpeedUnits.MPS.getLengthUnits()) / agent.toModelTime(1, SpeedUnits.MPS.getTimeUnits());
    }

    public static double speedFromPixels(Agent agent, double speed) {
        Agent space;
        try {
            requireSpace(agent);
            space = agent.getSpace();
        } catch (Exception e) {
            space = agent;
            e.printStackTrace();
        }
        return speed * space.getScale().toLengthUnits(1, SpeedUnits.MPS.getLengthUnits()) / space.toTimeUnits(1, SpeedUnits.MPS.getTimeUnits());
    }

    public static void requireSpace(Agent agent) {
        if (agent.getSpace() == null) {
            agent.error(UiMessages.agentWithoutSpace);
        }
    }
}
