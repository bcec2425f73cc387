/*
 * Fetches the social login providers from the cloud REST API and builds an immutable list of
 * SocialLoginInfo, sorted by order, with an icon for each. A load call requests the providers for
 * one image size and submits one task per provider to a shared daemon thread pool. Each task
 * downloads its icon and falls back to a bundled icon when the download fails; the load then waits
 * for every task. Icons are cached for the whole process by URL, and a static initializer preloads
 * the small and large lists in the background. A failing REST call yields the shared EMPTY list.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_3_0.api.user.SocialLogin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;

/**
 * Immutable list of social login data.
 *
 * @apiNote use loadSmall, loadLarge, loadWithSize, loadWithoutImages methods to obtaining object.
 */
public final class SocialLoginList {
    /* Images parameters */
    private static final String imageFormat = "png";
    /**
     * Sent as the imageSize query parameter and used in the bundled icon path, so "16" gives
     * /icons/social16/<name>.png.
     */
    private static final String smallSize = "16";
    private static final String largeSize = "32";


    /* Shared between SocialLoginList objects */
    private static final ConcurrentMap<String, byte[]> imageCache = new ConcurrentHashMap<>();
    private static final Bundle bundle = MireMexUIPlugin.getDefault().getBundle();
    /**
     * The cached pool grows with demand. Daemon threads let the JVM exit without the pool being
     * shut down.
     */
    private static final ExecutorService executor =
            Executors.newCachedThreadPool(SocialLoginList::newDaemonThread);
    private static final SocialLoginList EMPTY =
            new SocialLoginList(Collections.<SocialLoginInfo>emptyList());


    /**
     * Lock for synchronizing between two load calls with small and large icons.
     */
    private static final Object lock = new Object();


    static {
        // Preload social logins with small and large icons on pre-loading stage.
        newDaemonThread(SocialLoginList::loadSmall).start();
        // Both preload threads start when the class is first initialized. Their lists are
        // discarded, but the images they fetch land in imageCache for later loads.
        newDaemonThread(SocialLoginList::loadLarge).start();
    }


    // Immutable data:

    private final List<SocialLoginInfo> logins;

    public static SocialLoginList loadSmall() {
        return load(smallSize, imageLoader(smallSize));
    }

    /**
     * Synchronized on the class object, so concurrent loadLarge calls run one at a time; the other
     * load methods do not take this monitor.
     */
    public static synchronized SocialLoginList loadLarge() {
        return load(largeSize, imageLoader(largeSize));
    }

    public static SocialLoginList loadWithSize(int size) {
        return load(Integer.toString(size), imageLoader(Integer.toString(size)));
    }

    public static SocialLoginList loadWithoutImages() {
        // An empty size and a loader that returns null give logins whose image is the empty array.
        return load("", (s1, s2) -> null);
    }


    private static SocialLoginList load(String imageSize,
                                        BiFunction<String, String, byte[]> loader) {
        // server is joined with each login's endpoint subpath in loginTask and also appears in the
        // failure warning.
        final String server = CloudRestHandler.CLOUD_SERVER_HOST() + "api/";
        final String location = "social-logins?imageFormat=" + imageFormat + "&imageSize=" + imageSize;

        try {
            final SocialLogin[] ls = CloudRestHandler.getObject(location, "[]", SocialLogin[].class);

            final List<SocialLoginInfo> logins;
            // A null or empty response gives an empty list without using the pool.
            if (ls != null && ls.length != 0) {
                synchronized (lock) {
                    // The futures are collected into a list before anyone waits on them, so every
                    // task is submitted first and the images download in parallel. Waiting inside
                    // the same stream would run the tasks one after another. Failed tasks come
                    // back as null and are dropped.
                    logins = Arrays.stream(ls)
                            .map(loginTask(server, loader))
                            .map(executor::submit)
                            // Collect futures with social logins
                            .collect(Collectors.toList())
                            // Waiting of all submit-ted futures now.
                            .stream()
                            .map(SocialLoginList::awaitLogin)
                            .filter(l -> l != null)
                            // Collect social login data to result list
                            .collect(Collectors.toList());
                    // Sorted ascending by each login's order value.
                    logins.sort(Comparator.comparing(SocialLoginInfo::getOrder));
                }
            } else {
                logins = Collections.emptyList();
            }

            return new SocialLoginList(logins);
        } catch (Exception e) {
            ErrorHandlingUtils.warning("Failed to load Social Login preferences from: " +
                    server + location);
            e.printStackTrace();
            // Any exception, including one from the REST call, is logged and the shared EMPTY
            // instance is returned.
            return SocialLoginList.EMPTY;
        }
    }


    /**
     * Stores the list as given: getLogins wraps it read-only, while stream and forEachLogin read
     * it directly.
     */
    private SocialLoginList(List<SocialLoginInfo> logins) {
        this.logins = logins;
    }


    public int size() {
        return logins.size();
    }

    public Collection<String> getNames() {
        return logins.stream().map(SocialLoginInfo::getName).collect(Collectors.toList());
    }

    public Collection<SocialLoginInfo> getLogins() {
        return Collections.unmodifiableList(logins);
    }

    public Stream<SocialLoginInfo> stream() {
        return logins.stream();
    }

    public void forEachLogin(Consumer<? super SocialLoginInfo> consumer) {
        logins.forEach(consumer);
    }

    public SocialLoginInfo findByName(String name) {
        // Returns a login whose name equals the argument exactly, or null when none matches.
        return logins.stream().filter(l -> l.getName().equals(name)).findAny().orElse(null);
    }


    private static BiFunction<String, String, byte[]> imageLoader(String imageSize) {
        return (location, iconName) -> loadImage(location, iconName, imageSize);
    }

    /**
     * A cache hit returns the stored array; SocialLoginInfo copies it, so the cached bytes are not
     * handed out.
     */
    private static byte[] loadImage(final String location, final String iconName,
                                    final String imageSize) {
        byte[] result = imageCache.get(location);
        if (result != null) {
            return result;
        }

        byte[] bs = null;
        try {
            // A null or malformed location throws here, so it also takes the bundled-icon
            // fallback.
            final URL url = new URL(location);
            bs = readBytes(url);
        } catch (Exception ex) {
            ErrorHandlingUtils.warning("Failed to load Social Login image from: " + location +
                    " ; " + ex + " ; fallback to bundle image");
            // The fallback path is built from the size and the lowercased name; size "16" and name
            // "Name" give /icons/social16/name.png.
            final String localFile = "/icons/social" + imageSize
                    + "/" + iconName.toLowerCase() + "." + imageFormat;
            try {
                // getEntry returns null for a missing entry; readBytes then fails, and the error
                // is caught and logged below.
                final URL url = bundle.getEntry(localFile);
                bs = readBytes(url);
            } catch (Exception ex2) {
                ErrorHandlingUtils.error("Failed to load Social Login image: " + localFile
                        + " ; " + ex2);
            }
        }
        // Only successful reads are cached, so a URL that failed is tried again on the next load.
        // A null result becomes an empty image in SocialLoginInfo.
        if (bs != null) {
            imageCache.putIfAbsent(location, bs);
        }
        return bs;
    }

    private static byte[] readBytes(final URL url) {
        try {
            final URLConnection urlConn = url.openConnection();
            // Both timeouts are in milliseconds: 3 s to connect and 6 s between reads, so a slow
            // icon host cannot stall a load without limit.
            urlConn.setConnectTimeout(3000);
            urlConn.setReadTimeout(6000);
            try (InputStream inputStream = urlConn.getInputStream()) {
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                // An empty body counts as a failure, so loadImage falls back to the bundled icon
                // instead of caching zero bytes.
                if (buffer.size() == 0) {
                    throw new IOException("Failed to load Social Login image (zero bytes was read)");
                } else {
                    return buffer.toByteArray();
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions such as IOException escape without a throws
            // clause; loadImage catches them as Exception.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Prepare social login load operation.
     */
    private static Function<SocialLogin, Callable<SocialLoginInfo>> loginTask(final String server,
                                                                              final BiFunction<String, String, byte[]> loader) {
        // The outer function maps a SocialLogin to a Callable. The image loader runs only when the
        // pool executes that Callable, so downloads happen on pool threads.
        return login -> () -> new SocialLoginInfo(
                login.name,
                server + login.endpointSubpath,
                login.postData,
                login.headers,
                loader.apply(login.imageUrl, login.name),
                imageFormat,
                login.order
        );
    }

    /**
     * Wrapper for processing exceptions that may thrown in Future#get.
     */
    private static SocialLoginInfo awaitLogin(Future<SocialLoginInfo> future) {
        try {
            // On interruption the thread's interrupt status is restored. A failed or interrupted
            // login is returned as null, which load filters out.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a daemon thread for the given runnable.
     */
    private static Thread newDaemonThread(Runnable runnable) {
        final Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The declared RuntimeException return is never reached and only lets callers write throw.
        throw (T) thrown;
    }
}
