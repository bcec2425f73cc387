/*
 * Wraps a progress monitor so every task, subtask and task-name string passes through a mapping
 * function first, while work, cancel and done calls go to the wrapped monitor unchanged.
 */
package com.miremex.internal.util;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.annotation.Nullable;

public class MappedProgressMonitor implements IProgressMonitor {

	private final IProgressMonitor delegate;
	private final Function<String, String> nameMapper;

	/**
	 * Keeps null as null, so callers can wrap an optional monitor without their own check; the
	 * constructor itself rejects a null monitor.
	 */
	public static @Nullable IProgressMonitor wrap(@Nullable IProgressMonitor monitor, Function<String, String> nameMapper) {
		if (monitor != null) {
			return new MappedProgressMonitor(monitor, nameMapper);
		} else {
			return null;
		}
	}

	public MappedProgressMonitor(IProgressMonitor monitor, Function<String, String> nameMapper) {
		Objects.requireNonNull(monitor);
		this.delegate = monitor;
		this.nameMapper = nameMapper;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		// Only the name is mapped; totalWork is passed through unchanged.
		delegate.beginTask(nameMapper.apply(name), totalWork);
	}

	@Override
	public void done() {
		delegate.done();
	}

	@Override
	public void internalWorked(double work) {
		delegate.internalWorked(work);
	}

	@Override
	public boolean isCanceled() {
		return delegate.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		delegate.setCanceled(value);
	}

	@Override
	public void setTaskName(String name) {
		delegate.setTaskName(nameMapper.apply(name));
	}

	@Override
	public void subTask(String name) {
		delegate.subTask(nameMapper.apply(name));
	}

	@Override
	public void worked(int work) {
		delegate.worked(work);
	}
}
