package com.miremex;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Gives the implementation of a service interface that another plug-in provides: an OSGi service
 * registered under the interface's name, else one declared for {@link ServiceLoader}
 * (META-INF/services). The first implementation found is kept for later calls.
 */
public final class DependencyInjector {

	private static final Map<Class<?>, Object> IMPLEMENTATIONS = new ConcurrentHashMap<>();

	private DependencyInjector() {
	}

	/** @throws IllegalStateException if no implementation of the type is provided */
	public static <T> T getFor(Class<T> type) {
		return find(type).orElseThrow(() -> new IllegalStateException("No implementation provided for " + type.getName())); //$NON-NLS-1$
	}

	public static <T> T getForOrElse(Class<T> type, Supplier<? extends T> fallback) {
		return find(type).orElseGet(fallback);
	}

	private static <T> Optional<T> find(Class<T> type) {
		Object known = IMPLEMENTATIONS.get(type);
		if (known != null) {
			return Optional.of(type.cast(known));
		}
		Optional<T> found = fromServiceRegistry(type).or(() -> ServiceLoader.load(type, type.getClassLoader()).findFirst());
		found.ifPresent(implementation -> IMPLEMENTATIONS.putIfAbsent(type, implementation));
		return found;
	}

	private static <T> Optional<T> fromServiceRegistry(Class<T> type) {
		Bundle bundle = FrameworkUtil.getBundle(DependencyInjector.class);
		BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		if (context == null) {
			return Optional.empty();
		}
		ServiceReference<T> reference = context.getServiceReference(type);
		return reference != null ? Optional.ofNullable(context.getService(reference)) : Optional.empty();
	}
}
