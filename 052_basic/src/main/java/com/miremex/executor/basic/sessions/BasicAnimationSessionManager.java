package com.miremex.executor.basic.sessions;

import com.miremex.cloud.util.ExceptionUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the animation sessions by their uuid and runs the REST controller's requests on them.
 * A request for a session that was removed fails with status 410, one for an unknown uuid with 404.
 */
public class BasicAnimationSessionManager<S extends BasicAnimationSession> {

	private final Map<String, S> sessions = new ConcurrentHashMap<>();
	private final Set<String> terminated = ConcurrentHashMap.newKeySet();

	public void addSession(String uuid, S session) {
		terminated.remove(uuid);
		sessions.put(uuid, session);
	}

	/**
	 * Removes the session; later requests to it are answered as to a terminated session.
	 */
	public S removeSession(String uuid) {
		S session = sessions.remove(uuid);
		if (session != null) {
			terminated.add(uuid);
		}
		return session;
	}

	public <R> R applyToAnimationSvgSession(String uuid, ExceptionUtils.FunctionWithExceptions<S, R> function) throws SessionException {
		S session = getSession(uuid);
		try {
			return function.apply(session);
		} catch (SessionException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new SessionException(e);
		}
	}

	public void acceptToAnimationSvgSession(String uuid, ExceptionUtils.ConsumerWithExceptions<S> consumer) throws SessionException {
		applyToAnimationSvgSession(uuid, session -> {
			consumer.accept(session);
			return null;
		});
	}

	private S getSession(String uuid) throws SessionTerminatedException {
		S session = uuid == null ? null : sessions.get(uuid);
		if (session != null) {
			return session;
		}
		if (uuid != null && terminated.contains(uuid)) {
			throw new SessionTerminatedException(410, "Session is terminated: " + uuid);
		}
		throw new SessionTerminatedException(404, "Session not found: " + uuid);
	}
}
