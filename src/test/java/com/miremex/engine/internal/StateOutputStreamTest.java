/*
 * Writes a small tree of presentables whose only link is held in transient fields sent through
 * writeCustomData, then reads it back through StateInputStream. The test calls writeAllData after
 * writeObject and readAllData after readObject, in that order, and then checks that the nested
 * node's custom data came back too.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Presentation;

import org.junit.jupiter.api.Test;

class StateOutputStreamTest {

	/** A presentable whose custom data is a count and, optionally, another presentable. */
	static class Node extends Presentable {
		private static final long serialVersionUID = 1L;
		/**
		 * Both fields are transient, so default serialization skips them and they travel only
		 * through the custom-data methods.
		 */
		transient int count;
		transient Node child;

		@Override
		public Engine getEngine() {
			return null;
		}

		@Override
		public Presentation getPresentation() {
			return null;
		}

		@Override
		public void writeCustomData(ObjectOutputStream s) throws IOException {
			s.writeInt(count);
			// The child is reachable only from here, which is the case the test covers.
			s.writeObject(child);
		}

		@Override
		public void readCustomData(ObjectInputStream s) throws IOException, ClassNotFoundException {
			count = s.readInt();
			// Values must be read in the order writeCustomData wrote them: the int first, then the
			// object.
			child = (Node) s.readObject();
		}
	}

	/** A presentable first met in another one's custom data gets its own custom data written too. */
	@Test
	void aPresentableReachedOnlyThroughCustomDataKeepsItsCustomData() throws Exception {
		Node root = new Node();
		root.count = 1;
		root.child = new Node();
		root.child.count = 2;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (StateOutputStream out = new StateOutputStream(bytes)) {
			out.writeObject(root);
			out.writeAllData();
		}
		Node loaded;
		try (StateInputStream in = new StateInputStream(new ByteArrayInputStream(bytes.toByteArray()), null, null)) {
			loaded = (Node) in.readObject();
			in.readAllData();
		}

		// Counts 1 and 2 show that the custom data of both the root and the child was restored.
		assertEquals(1, loaded.count);
		assertEquals(2, loaded.child.count);
	}
}
