/*
 * Keeps a pedestrian's active behaviors as a chain linked backwards from the tail. add appends a
 * command as the new tail and links it to the old one. The tail supplies the current action type
 * and target point. remove unwinds the chain back to a command's predecessor.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * Linked list of commands; the most recently added command (the tail)
 * is the current one, and each command links to the previous one.
 */
final class CommandList implements Serializable {

	private static final long serialVersionUID = 1L;

	private PedBehavior head;
	private PedBehavior tail;

	private PedBehavior getHead() {
		return this.head;
	}

	protected final PedBehavior getTail() {
		return this.tail;
	}

	protected final PedConstants.PedAction getType() {
		if (this.tail == null) {
			return PedConstants.PedAction.NULL;
		}
		return this.tail.getType();
	}

	protected final PedTarget getCurrentPoint() {
		if (this.tail == null) {
			return null;
		}
		return this.tail.currentPoint();
	}

	/**
	 * The first command added becomes the head; each later one gets the old tail as its previous
	 * link.
	 */
	protected final void add(PedBehavior command) {
		if (this.tail == null) {
			this.head = command;
		} else {
			command.setPrevious(this.tail);
		}
		this.tail = command;
	}

	/**
	 * Removing the head empties the list. Removing any other command makes its previous command
	 * the tail, so commands added after it are no longer reachable either. Throws when the command
	 * cannot be reached by walking back from the tail.
	 */
	protected final void remove(PedBehavior command) {
		if (!this.contains(command)) {
			throw new RuntimeException("Command not found");
		}
		if (this.head == command) {
			this.head = null;
			this.tail = null;
		} else {
			this.tail = command.getPrevious();
		}
		command.setPrevious(null);
	}

	private boolean contains(PedBehavior command) {
		PedBehavior node = this.tail;
		while (node != null) {
			if (node == command) {
				return true;
			}
			node = node.getPrevious();
		}
		return false;
	}
}
