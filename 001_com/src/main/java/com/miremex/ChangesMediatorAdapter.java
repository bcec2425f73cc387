package com.miremex;

/**
 * A listener that has nothing to commit until it overrides {@link #commitChangesToModel()}.
 */
public class ChangesMediatorAdapter implements ChangesMediatorListener {

	@Override
	public void commitChangesToModel() {
	}
}
