package com.miremex.executor.basic.sessions;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.lib.ioutil.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

/**
 * Utility class for static animation session.
 *
 */
public class Utilities
{

	/**
	 * Keys must be upper case to match getMediaType. Collectors.toMap throws on a duplicate key,
	 * which would fail class initialization.
	 */
	private static final Map<String, String> MEDIA_TYPE_BY_EXT = Stream.of(
			new String[][]{
					{"JPG", "image/jpeg"},
					{"JPEG", "image/jpeg"},
					{"PNG", "image/png"},
					{"GIF", "image/gif"},
					{"DAE", "model/vnd.collada+xml"}
			}).collect(Collectors.toMap(s -> s[0], s -> s[1]));

	/**
	 * Only COLLADA is listed, so every image type reports false.
	 */
	private static final Set<String> COMPRESSABLE_MEDIA_TYPES =
			Stream.of("model/vnd.collada+xml").collect(Collectors.toSet());

	/**
	 * Extract resource bytes from the list of jars and returns errorResult value if any exception
	 * occurs.
	 *
	 * @param jarFilePaths - paths to extracting jars
	 * @param resourcePath - resource path within those jars
	 * @param errorResult  - value that returns in case of any exception
	 * @param errorHandler - error handler will be run in case of any exception
	 * @return the bytes from the resource contents
	 */
	public static byte[] getModelResourceSafely(List<Path> jarFilePaths, String resourcePath, byte[] errorResult,
			Consumer<Throwable> errorHandler)
	{
		return ExceptionUtils.callSafely(() -> getModelResource(jarFilePaths, resourcePath), errorResult, errorHandler);
	}

	/**
	 * Extract resource bytes from the list of jars.
	 *
	 * @param jarFilePaths - paths to extracting jars
	 * @param resourcePath - resource path within those jars
	 * @return the bytes from the resource contents
	 */
	public static byte[] getModelResource(List<Path> jarFilePaths, String resourcePath) throws IOException
	{
		return getJarResource(jarFilePaths, resourcePath);
	}

	/**
	 * Extract resource bytes from the list of jars.
	 *
	 * @param jarFilePaths - paths to extracting jars
	 * @param resourcePath - resource path within those jars
	 * @return the bytes from the resource contents
	 */
	public static byte[] getJarResource(List<Path> jarFilePaths, String resourcePath) throws IOException
	{
		for (Path jarFile : jarFilePaths)
		{
			byte[] result;
			// The first jar in list order that has the entry wins; later jars are not opened. An
			// empty list or no match gives null. An IOException from any jar ends the search.
			if ((result = getJarResource(jarFile, resourcePath)) != null)
			{
				return result;
			}
		}
		return null;
	}

	/**
	 * Extract resource bytes from the jar.
	 *
	 * @param jarPath      - path jar file
	 * @param resourcePath - resource path within that jar
	 * @return the bytes from the resource contents
	 */
	public static byte[] getJarResource(Path jarPath, String resourcePath) throws IOException
	{
		// Every lookup opens and closes the jar again; nothing is cached.
		try (JarFile jarFile = new JarFile(jarPath.toFile()))
		{
			ZipEntry entry = jarFile.getEntry(resourcePath);
			if (entry == null)
			{
				// A missing entry gives null rather than an exception, so the list search moves on
				// to the next jar.
				return null;
			}
			try (InputStream inputStream = jarFile.getInputStream(entry))
			{
				return IOUtil.getBytes(inputStream);
			}
		}
	}

	/**
	 * Safely extract internal resource bytes from the directory.
	 * 
	 * @param modelDir - absolute path to directory with model resources
	 * @param resourcePath - resource path within that directory
	 * @param errorResult - value that returns in case of any exception
	 * @param errorHandler - error handler will be run in case of any exception
	 * @return the bytes from the internal resource contents
	 */
	public static byte[] getModelResourceSafely(Path modelDir, String resourcePath, byte[] errorResult,
			Consumer<Throwable> errorHandler)
	{
		return ExceptionUtils.callSafely(() -> getModelResource(modelDir, resourcePath), errorResult, errorHandler);
	}

	/**
	 * Extract model internal resource bytes from the directory.
	 * 
	 * @param modelDir - absolute path to directory with model resources
	 * @param resourcePath - resource path within that directory
	 * @return the bytes from the internal resource contents
	 */
	public static byte[] getModelResource(Path modelDir, String resourcePath) throws IOException
	{
		return getResource(modelDir, resourcePath);
	}

	/**
	 * Extract resource from the directory.
	 * 
	 * @param modelDir - absolute path to directory with model resources
	 * @param resourcePath - resource path within that directory
	 * @return the bytes from the resource contents
	 */
	public static byte[] getResource(Path modelDir, String resourcePath) throws IOException
	{
		Path baseDir = modelDir.toAbsolutePath().normalize();
		// An absolute resourcePath is returned unchanged by resolve, so only the startsWith check
		// decides for it.
		Path resourceFilePath = baseDir.resolve(resourcePath).normalize();
		// Both paths are normalized first, so "../" segments cannot escape modelDir: base /m with
		// "../etc/x" gives /etc/x and returns null, like a missing file. Path.startsWith compares
		// whole name elements, so /m is not a prefix of /mx.
		if (!resourceFilePath.startsWith(baseDir))
		{
			return null;
		}

		File resourceFile = resourceFilePath.toFile();
		// A file that does not exist gives null rather than NoSuchFileException.
		if (!resourceFile.exists())
		{
			return null;
		}

		try (InputStream inputStream = Files.newInputStream(resourceFilePath))
		{
			return IOUtil.getBytes(inputStream);
		}
	}

	/**
	 * Retrieves media type by resource path.
	 *
	 * @param path resource path
	 * @return media type of the resource or null if it is not supported
	 */
	public static String getMediaType(String path)
	{
		int idx = path.lastIndexOf('.');
		if (idx < 0)
		{
			return null;
		}
		// Only the text after the last dot is used, upper-cased so "a.b.jpg" matches "JPG".
		// "dir.v2/file" yields "V2/FILE" and therefore null.
		String imageType = path.substring(idx + 1).toUpperCase();
		return MEDIA_TYPE_BY_EXT.get(imageType);
	}

	/**
	 * Checks whether user agents can compress resources of the given media type.
	 *
	 * @param mediaType media type of the resource
	 * @return true if user agents can perform compression for resources with such media type
	 */
	public static boolean isMediaTypeCompressable(String mediaType)
	{
		return COMPRESSABLE_MEDIA_TYPES.contains(mediaType);
	}

	private Utilities()
	{
		// Throwing also blocks instantiation through reflection.
		throw new UnsupportedOperationException("can not construct instance of utility class");
	}
}
