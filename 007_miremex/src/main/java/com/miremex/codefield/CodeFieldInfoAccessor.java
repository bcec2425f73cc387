/*
 * Loads code field descriptions from a JSON resource next to this class. It resolves each entry's
 * dotted name to a declared field or zero-argument method and maps it to a CodeFieldInfo built
 * from the entry's types, arguments and named handlers. A holder class builds the map lazily on
 * the first get call and then serves it read-only. A private monitor can watch the compiled
 * resource folder on a daemon thread and rebuild the map when the resource file changes.
 */
package com.miremex.codefield;

import com.miremex.codefield.dto.CodeFieldInfoDTO;
import com.miremex.util.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Provides access to {@link CodeFieldInfo}s loaded from the {@code code_field_info.json} resource.
 */
public class CodeFieldInfoAccessor {

	private static final boolean hotSwapEnabled = false;

	static final String CODE_FIELD_INFO_RESOURCE = "code_field_info.json";

	private static class InfoMapHolder {
		/**
		 * Holder-class initialization runs loadCodeFieldInfos once, on first access, under the
		 * JVM's class-init locking; if loading throws, initialization fails and every later get
		 * also fails.
		 */
		private static final Map<AccessibleObject, CodeFieldInfo> infoMap =
				Collections.unmodifiableMap(loadCodeFieldInfos());
	}

	/**
	 * Returns {@link CodeFieldInfo} corresponding to the specified {@code field}.
	 * @param fieldOrMethod field
	 * @return {@link CodeFieldInfo}
	 * @throws NullPointerException if {@code field} is not a known code field
	 */
	public static CodeFieldInfo get(AccessibleObject fieldOrMethod) {
		// An unknown key gives a NullPointerException whose message is the key's toString, built
		// only when it fires.
		return Objects.requireNonNull(InfoMapHolder.infoMap.get(fieldOrMethod), fieldOrMethod::toString);
	}

	static Map<AccessibleObject, CodeFieldInfo> loadCodeFieldInfos() {
		final CodeFieldInfoDTO[] codeFieldInfoDTOs;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			try (InputStream is = CodeFieldInfoAccessor.class.getResourceAsStream(CODE_FIELD_INFO_RESOURCE)) {
				// Malformed JSON is logged and rethrown as UncheckedIOException.
				codeFieldInfoDTOs = objectMapper.readValue(is, CodeFieldInfoDTO[].class);
			}
		} catch (IOException e) {
			Logger.log(e);
			throw new UncheckedIOException(e);
		}

		Map<AccessibleObject, CodeFieldInfo> map = new HashMap<>();
		List<String> failedToFind = new ArrayList<>();
		for (CodeFieldInfoDTO codeFieldInfoDTO : codeFieldInfoDTOs) {
			// Fields are tried first, so a name matching both a field and a method resolves to the
			// field.
			AccessibleObject fieldOrMethod = findField(codeFieldInfoDTO.field);
			if (fieldOrMethod == null) {
				fieldOrMethod = findMethod(codeFieldInfoDTO.field);
				if (fieldOrMethod == null) {
					Logger.error("Couldn't find field or method %s", codeFieldInfoDTO.field);
					failedToFind.add(codeFieldInfoDTO.field);
				}
			}
			map.put(fieldOrMethod, toCodeFieldInfo(codeFieldInfoDTO));
		}
		// Every entry is resolved before failing, so the log lists all unresolved names at once
		// rather than only the first.
		if (!failedToFind.isEmpty()) {
			Logger.error("Couldn't load code field infos for these fields:\n%s", String.join("\n", failedToFind));
			throw new RuntimeException(
					Logger.formatSafe("Couldn't load code field infos for %s fields, see log for details.",
							failedToFind.size()));
		}
		return map;
	}

	private static Field findField(String className$name) {
		// Splits at the last dot: "a.b.Foo.bar" gives class "a.b.Foo" and member "bar"; a name
		// without a dot, or an unknown class or member, yields null through the catch.
		int pos = className$name.lastIndexOf('.');
		try {
			Class<?> cc = Class.forName(className$name.substring(0, pos));
			return cc.getDeclaredField(className$name.substring(pos + 1));
		} catch (Exception e) {
			return null;
		}
	}

	private static Method findMethod(String className$name) {
		int pos = className$name.lastIndexOf('.');
		try {
			Class<?> cc = Class.forName(className$name.substring(0, pos));
			// Looks up only a method with no parameters.
			return cc.getDeclaredMethod(className$name.substring(pos + 1));
		} catch (Exception e) {
			return null;
		}
	}

	private static CodeFieldInfo toCodeFieldInfo(CodeFieldInfoDTO dto) {
		List<CodeFieldArgument> arguments = Stream.of(dto.args)
				.map(arg -> new CodeFieldArgument(toType(arg[0]), arg[1]))
				.collect(Collectors.toList());
		CodeFieldInfo codeFieldInfo = new CodeFieldInfo(dto.kind, toType(dto.returnType), arguments);

		if (dto.customContextInfoHandlers != null) {
			for (String handlerName : dto.customContextInfoHandlers) {
				// Handlers are enum constants applied in listed order to the new info; an unknown
				// name throws IllegalArgumentException and aborts loading.
				CodeFieldHandler.valueOf(handlerName).handle(codeFieldInfo);
			}
		}
		return codeFieldInfo;
	}

	private static Type toType(String typeNameDTO) {
		Type type = toCustomCodeType(typeNameDTO);
		return type != null ? type : new FixedType(typeNameDTO);
	}

	/** For custom types, type string representation starts with ':' sign and looks like that: <code>':' + CustomCodeType.name()</code> */
	private static CustomCodeType toCustomCodeType(String typeNameDTO) {
		// For example ":PARENT" gives CustomCodeType.PARENT, while "int" gives null so toType
		// wraps it as a FixedType; an unknown name after the colon throws
		// IllegalArgumentException.
		return typeNameDTO.startsWith(":") ? CustomCodeType.valueOf(typeNameDTO.substring(1)) : null;
	}

	/** Watches the resource folder and reloads code field infos when the resource changes. */
	@SuppressWarnings("unused")
	private static void startHotSwapMonitor() {
		final String path;
		try {	// engine utility class is looked up reflectively
			// The monitor starts only if both reflective calls succeed and the second returns
			// true; any failure ends it silently. The first call's string is the base path
			// resolved below.
			path = (String) Class.forName("com.miremex.internal.util.cl").getMethod("l").invoke(null);
			if (!(Boolean) Class.forName("com.miremex.internal.util.cl").getMethod("a").invoke(null)) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		try {
			Thread hotSwapMonitorThread = new Thread(() -> {
				try {
					Path binPath = Paths.get(path)
							.resolve(CodeFieldInfoAccessor.class.getPackage().getName().replace('.', '/'));
					try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
						WatchKey key = binPath.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
						try {
							while (true) {
								try {
									// Ignores keys other than this folder's, then waits 50 ms so
									// more events for the same write gather before polling.
									while (watchService.take() != key) {}
									Thread.sleep(50L);
								} catch (InterruptedException e) {
									// Restores the interrupt flag and exits the loop; the finally
									// block then cancels the key.
									Thread.currentThread().interrupt();
									break;
								}
								if (key.pollEvents().stream().anyMatch(
										event -> event.context().toString().contains(CODE_FIELD_INFO_RESOURCE))) {
									reloadCodeFieldInfos();
								}
								// Without reset the key is not signalled again, and later changes
								// would go unnoticed.
								key.reset();
							}
						} finally {
							key.cancel();
						}
					}
				} catch (IOException e) {
					Logger.log(e);
				}
			});
			hotSwapMonitorThread.setName("CodeFieldInfoAccessor : Debug Hot Swap Monitor");
			hotSwapMonitorThread.setDaemon(true);
			hotSwapMonitorThread.start();
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/** Reloads {@link CodeFieldInfo}s and clears {@link CodeProcessingUtils} cache. */
	private static void reloadCodeFieldInfos() {
		try {
			InfoMapHolder.infoMap.clear();
			InfoMapHolder.infoMap.putAll(loadCodeFieldInfos());
			Field fieldCache = CodeProcessingUtils.class.getDeclaredField("i");
			fieldCache.setAccessible(true);
			Map<?, ?> cacheMap = (Map<?, ?>) fieldCache.get(null);
			cacheMap.clear();
			fieldCache.setAccessible(false);
			Logger.info("CodeFieldInfoAccessor: hot swap done.");
		} catch (Exception e) {
			Logger.log(e);
		}
	}

}
