/*
 * Opens model libraries packaged as jar files. The interactive path, run then open, first requires
 * license content for the configured license type. It retries after a dialog each time a check
 * fails, and only then shows the open dialog. loadLibraries and loadLibrary read a library
 * descriptor from a jar, skip files already present in the workspace and add the result to it,
 * while showErrorOpenLibDialog and formatFileNameForMessage help build error messages.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.ExternalizeLabelsUtility;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.serialization.LibraryDescriptorSerializer;
import com.miremex.serialization.LibraryDescriptorSerializerImpl;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseLoader;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.OpenLibraryDialog;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenLibraryAction extends AbstractSimpleAction {
	/**
	 * Paths up to this many characters are shown whole by formatFileNameForMessage.
	 */
	private static final int MAX_NAME_LENGTH = 100;

	public OpenLibraryAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.OpenAction");
		setText(ActionStrings.openLibrary);
		setToolTipText(ActionStrings.openLibraryTitle);
		setImageDescriptor(im.findImage("icons/etool16/Open_co.gif"));
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();

		open(window.getShell());
	}

	public static void open(Shell shell) {
		LicenseContent licenseContent = null;
		// Each pass tries to obtain license content for the current license type, and any
		// Exception is caught below and leads to the retry dialog, so the loop ends only once
		// content is set or an exception escapes the catch block.
		while (licenseContent == null) {
			try {
				// The type is read again on every check, so a type changed between passes is
				// picked up on the next pass.
				if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4) {
					licenseContent = LicenseLoader.getInstance().loadLicenseContent();
				} else if (LicenseSettings.getLicenseType() == 3) {

					// For type 3 the stored license is checked in steps: the hex-encoded signature
					// over the hex-encoded message is verified with the public key, the hex
					// license data is deserialized to LData, and its hardware hash is compared
					// with the hash from HIA.
					License licInfo = LicenseManager.getInstance().getLicense();
					byte[] signature = DatatypeConverter.parseHexBinary(licInfo.getMachineDigest());
					byte[] message = DatatypeConverter.parseHexBinary(licInfo.getMessage());

					Signature sig = Signature.getInstance(new LongArrayString(
							new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
					PublicKey key = PublicKeyProvider.getPublicKey();
					if (key != null) {
						sig.initVerify(key);
						sig.update(message);
						if (!sig.verify(signature)) {
							// A failed check throws a plain Exception, which the catch block logs
							// before offering a retry.
							throw new Exception();
						}
					}

					byte[] licenseData = DatatypeConverter.parseHexBinary(licInfo.getLicenseData());
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(licenseData));
					LData lData = (LData) ois.readObject();

					final HIA hia = HIA.createInstance();
					if (hia != null) {
						if (!Arrays.equals(hia.getHash(), lData.getHardwareInformationHash())) {
							throw new Exception();
						}
					}

					// The deserialized LData becomes the extra data of a fresh LicenseContent,
					// which ends the loop.
					licenseContent = new LicenseContent();
					licenseContent.setExtra(lData);
				} else if (LicenseSettings.getLicenseType() == 2) {
					// Locking on the driver class keeps concurrent callers from interleaving their
					// exchanges with the dongle.
					synchronized (DongleDriver.class) {
						DongleDriver handle = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
						ChannelSession session = new ChannelSession(handle);

						StringBuilder numbers = new StringBuilder();
						SecureRandom random = new SecureRandom();
						for (int i = 0; i < 40; i++) {
							numbers.append(random.nextInt(10));
						}
						String test = numbers.toString();

						// the dongle signs a random challenge, which is then verified
						EncryptedPayload saltReadRequest = new EncryptedPayload(test.getBytes());
						saltReadRequest.setKey(LicenseLoader.dongleKey);
						session.send(saltReadRequest);
						// The signature is read from the request object after send, so send must
						// complete before this call.
						byte[] saltFromDongleResponse = saltReadRequest.getSignature();

						Signature sig = Signature.getInstance("SHA1withRSA");
						PublicKey key = PublicKeyProvider.getPublicKey();
						if (key != null) {
							sig.initVerify(key);
							sig.update(test.getBytes());
							if (!sig.verify(saltFromDongleResponse)) {
								throw new Exception();
							}
						}

						// The license is read from the dongle in the same session only after the
						// challenge signature has been checked.
						LicenseReader licenseReader = new LicenseReader(false);
						licenseReader.setKey(LicenseLoader.dongleKey);
						session.send(licenseReader);
						licenseContent = licenseReader.getLicenseContent();
					}
				} else {
					// Any other type also ends in the retry dialog.
					throw new Exception(ErrorMessages.unsupportedLicenseType);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// Choice 0 makes a reflective static call with argument 0, and a failure there is
				// rethrown as IllegalStateException and leaves the loop. Choice 1 opens the
				// license dialog except for dongle licenses. Any other choice simply retries.
				switch (LimitationChecks.showRetryDialog()) {
				case 0:
					// reflective call with encoded class and method names
					try {
						Class.forName(
								new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L,
										-1333480530263546341L }).toString()).getMethod(new LongArrayString(
												new long[] { 6302221240974918402L, 7343216803912882386L }).toString(),
												int.class).invoke(null, 0);
					} catch (Throwable e1) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
						throw new IllegalStateException(e1);
					}
					break;
				case 1:
					if (LicenseSettings.getLicenseType() != 2) {
						LimitationChecks.showLicenseDialog();
					}
					break;
				}
			}
		}
		// Reached only after license content has been obtained.
		new OpenLibraryDialog(shell).open();
	}

	public static void loadLibraries(Collection<String> libFileNames) {
		for (String fileName : libFileNames) {
			// Entries that are null or the literal text "null" are ignored.
			if (fileName == null || fileName.equals("null")) {
				continue;
			}

			File file = new File(fileName);
			boolean skip = false;
			// Canonical paths are compared so that relative and absolute spellings of the same jar
			// match. A library whose path cannot be resolved is logged and the scan goes on.
			Iterator<?> libs = MiremexWorkspace.getWorkspace().getLibraries().iterator();
			while (libs.hasNext()) {
				Library lib = (Library) libs.next();
				File libfile = null;
				try {
					libfile = new File(lib.getLibraryFileName()).getCanonicalFile();
					if (libfile.equals(file.getCanonicalFile())) {
						skip = true;
						break;
					}
				} catch (Throwable e) { // error process other libs and load
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}

			if (skip) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Skip library: %s. It's already loaded",
						fileName);
				continue;
			}

			try {
				// Dialogs are suppressed, so the package conflict check is skipped and failures
				// are only logged. A null result is not added, and the remaining files are still
				// processed.
				Library l = OpenLibraryAction.loadLibrary(fileName, true);
				if (l != null) {
					MiremexWorkspace.getWorkspace().addModelElement(l);
				}
			} catch (Throwable e) { // error process all libs
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
						"Unable to load library: " + e.getMessage(), e);
			}
		}
	}

	public static Library loadLibrary(String fileName, boolean skipDialogs) {
		if (fileName == null || fileName.trim().length() == 0) { // sanity check
			throw new IllegalArgumentException("Invalid library file name: " + fileName);
		}

		JarFile jarFile = null;
		try {
			File file = new File(fileName);
			// A name that is not an existing file is retried relative to the platform instance
			// location.
			if (!file.isFile() || !file.exists()) {
				file = Platform.getLocation().append(fileName).toFile();
				if (!file.isFile() || !file.exists()) {
					throw new Exception("Invalid or missing library file:" + fileName);
				}
			}

			jarFile = new JarFile(file);
			// A library jar must hold a library.xml descriptor at its root.
			ZipEntry entry = jarFile.getEntry("library.xml");
			if (entry == null) {
				throw new Exception("Invalid library format. Library descriptor is missing.");
			}
			InputStream is = jarFile.getInputStream(entry);

			LibraryDescriptorSerializer serializer = new LibraryDescriptorSerializerImpl();
			BufferedInputStream bis = null;
			Library library = null;
			bis = new BufferedInputStream(is);
			library = serializer.read(bis, fileName);
			// The canonical path is stored, and loadLibraries compares against it to find
			// duplicates.
			library.setLibraryFileName(file.getCanonicalPath());

			Collection<String> modulesLibrariesJars = MiremexWorkspace.getWorkspace().getModuleLibrariesJars();
			// Developer mode is set when the name, exactly as passed in, appears among the
			// workspace's module library jars.
			if (modulesLibrariesJars.contains(fileName)) {
				library.setDeveloperMode(true);
			}

			IModule fe =
					MiremexWorkspace.getWorkspace().findPackageElement(library.getJavaPackageName());
			// A library whose Java package is already used by a model or library is rejected with
			// a warning, but only when dialogs are allowed.
			if (fe != null && !skipDialogs) {
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						ActionStrings.openLibraryTitle, String.format(ErrorMessages.packageConflict, library.getName(),
								fe instanceof Model ? ActionStrings.model : ActionStrings.library,
										((AbstractModelElement) fe).getName(), library.getJavaPackageName()));
				return null;
			}

			ExternalizeLabelsUtility lu = new ExternalizeLabelsUtility();
			// Labels are read while the jar is still open; the finally block closes it once this
			// method returns.
			lu.loadParameterLabels(library, jarFile);
			return library;
		} catch (Throwable e) { // error process single library (dialog or not)
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Every failure is logged, but the error dialog appears only when dialogs are allowed;
			// null is returned either way.
			if (!skipDialogs) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						ActionStrings.openLibraryTitle, ErrorMessages.cannotOpenLibrary + e.getMessage());
			}
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		}

		return null;
	}

	public static void showErrorOpenLibDialog(Shell shell, String text) {
		// Shows a modal error box with a single OK button and the same title as the open dialog.
		MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		dialog.setMessage(text);
		dialog.setText(ActionStrings.openLibraryTitle);
		dialog.open();
	}

	public static String formatFileNameForMessage(String filePath) {
		if (filePath.length() <= MAX_NAME_LENGTH) {
			return filePath;
		}

		// Longer paths keep their first and last 48 characters around an ellipsis, so a
		// 150-character path becomes 48 + 3 + 48 = 99 characters.
		return filePath.substring(0, 48)
				+ "..."
				+ filePath.substring(filePath.length() - 48, filePath.length());
	}

}
