package com.miremex.objectmodel.support.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * The transfer of model elements (copy and paste, drag and drop) inside the editor: the objects
 * stay in this transfer, the clipboard holds only a mark telling which transfer put them there.
 */
public class ObjectTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "miremex-model-elements-" + System.identityHashCode(ObjectTransfer.class); //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ObjectTransfer INSTANCE = new ObjectTransfer();
	private static final byte[] MARK = TYPE_NAME.getBytes(StandardCharsets.UTF_8);

	private Object object;

	protected ObjectTransfer() {
	}

	public static ObjectTransfer getInstance() {
		return INSTANCE;
	}

	/** @return the objects last put on the clipboard or dragged */
	public Object getObject() {
		return object;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		this.object = object;
		super.javaToNative(MARK, transferData);
	}

	@Override
	public Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		return bytes instanceof byte[] && java.util.Arrays.equals((byte[]) bytes, MARK) ? object : null;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected boolean validate(Object object) {
		return object != null;
	}
}
