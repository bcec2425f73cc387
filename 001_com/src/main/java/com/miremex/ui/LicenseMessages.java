package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * The licence texts of the editor, one public static field per message key (Eclipse's NLS fills
 * them from the bundle named below when the class is initialized), and the dialog that tells what
 * the running licence is for.
 */
public class LicenseMessages extends MessageDialog {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.license_messages"; //$NON-NLS-1$

	public static String expirationWarningPattern;
	public static String modificationNotice;
	public static String licenseeLabel;
	public static String licenseKeyLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
	}

	public LicenseMessages(Shell parent) {
		super(parent, ActionStrings.label, null, LicenseManager.getLicenseInfo(), INFORMATION, 0, IDialogConstants.OK_LABEL);
	}
}
