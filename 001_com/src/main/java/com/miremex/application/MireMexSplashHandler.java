/*
 * Sets up the startup splash screen. The progress area, message area and text colour come from
 * product properties, with fallbacks, and two text lines are drawn aligned to a fixed right edge.
 * The first line is the product name and version. The second is a label chosen from the
 * modification bits of license data, obtained according to the configured license type: from the
 * license store, from a license server response checked by signature and hardware hash, or from a
 * dongle. The progress monitor and shell are kept in static fields for other code, such as the
 * silent export.
 */
package com.miremex.application;

import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerClient;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.branding.IProductConstants;
import org.eclipse.ui.splash.BasicSplashHandler;

/**
 * Shows the startup splash screen with progress bar, product version and license information.
 */
public class MireMexSplashHandler extends BasicSplashHandler {

	/**
	 * Set in init and null until the splash has been initialised, which exportModels checks before
	 * using it.
	 */
	private static IProgressMonitor progressMonitor;
	private static Shell shell;

	@SuppressWarnings("nls")
	@Override
	public void init(final Shell splash) {
		super.init(splash);
		String progressRectString = null;
		String messageRectString = null;
		String foregroundString = null;
		IProduct product = Platform.getProduct();
		if (product != null) {
			progressRectString = product.getProperty(IProductConstants.STARTUP_PROGRESS_RECT);
			messageRectString = product.getProperty(IProductConstants.STARTUP_MESSAGE_RECT);
			foregroundString = product.getProperty(IProductConstants.STARTUP_FOREGROUND_COLOR);

		}

		// A missing or unparsable property falls back to these rectangles.
		Rectangle progressRect = StringConverter.asRectangle(progressRectString, new Rectangle(10, 10, 300, 15));
		setProgressRect(progressRect);

		Rectangle messageRect = StringConverter.asRectangle(messageRectString, new Rectangle(10, 35, 300, 15));
		setMessageRect(messageRect);
		
		int foreground;
		try {
			// A missing property makes parseInt throw; the colour then falls back to 0xd2d7ff
			// after the error is logged.
			foreground = Integer.parseInt(foregroundString, 16);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			foreground = 0xd2d7ff;
		}
		// Splits 0xRRGGBB into its channels; for example, 0xd2d7ff gives RGB(210, 215, 255).
		setForeground(new RGB((foreground & 0xff0000) >> 16, (foreground & 0xff00) >> 8, foreground & 0xff));
		
		// Filled once before any painting; the paint listener reads the same array on every
		// repaint.
		final String[] messages = new String[2];
		fillSplashMessages(messages);
		
		final Point textAnchor = new Point(460, 40);
		getContent().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());
				Point extent = e.gc.textExtent(messages[0]);
				extent.y += e.gc.getFontMetrics().getLeading();
				// Both lines start at the x that makes the first line end at 460. The second line
				// is placed one text height plus leading lower.
				e.gc.drawText(messages[0], textAnchor.x - extent.x, textAnchor.y, true);
				if (messages[1] != null) {
					e.gc.drawText(messages[1], textAnchor.x - extent.x, textAnchor.y + extent.y, true);
				}
			}
		});
		progressMonitor = super.getBundleProgressMonitor();
		shell = splash;
	}
	
	@SuppressWarnings("nls")
	private void fillSplashMessages(String[] messages) {
		String fullVersion = MireMexUIPlugin.getMireMexVersion();
		messages[0] = LicenseManager.getProductName() + " " + 
				fullVersion.substring(0, fullVersion.lastIndexOf("."));
		try {
			LicenseContent licenseContent = null;
			// License types 1 and 4 read the license store, 3 uses the license server and 2 the
			// dongle. Any other type leaves licenseContent null and the second line empty.
			if (LicenseSettings.getLicenseType() == 1 ||
					LicenseSettings.getLicenseType() == 4) {
				licenseContent = LicenseManager.getLicenseStore()
						.getLicenseContent();
			} else if (LicenseSettings.getLicenseType() == 3) {
				License license = LicenseServerClient.getInstance().getLicense();
				// The machine digest is used as the signature bytes over the message. Verification
				// is skipped when no public key is available.
				byte[] hash = DatatypeConverter.parseHexBinary(license.getMachineDigest());
				byte[] message = DatatypeConverter.parseHexBinary(license.getMessage());

				Signature signature = Signature.getInstance(
						new LongArrayString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
				PublicKey verifyKey = PublicKeyProvider.getPublicKey();

				if (verifyKey != null) {
					signature.initVerify(verifyKey);
					signature.update(message);

					if (! signature.verify(hash)) {
						// A failed check throws, and the catch below logs it, leaving the second
						// line null so that it is not drawn.
						throw new Exception();
					}
				}

				byte[] bdata = DatatypeConverter.parseHexBinary(license.getLicenseData());
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bdata));
				LData data = (LData) ois.readObject();
				HIA hia = HIA.createInstance();

				// The hardware hash comparison is skipped when HIA.createInstance returns null.
				if (hia != null && !Arrays.equals(hia.getHash(), data.getHardwareInformationHash())) {
					throw new Exception();
				}
				
				licenseContent = new LicenseContent();
				licenseContent.setExtra(data);
			} else if (LicenseSettings.getLicenseType() == 2) {
				// Access to the dongle is serialised by locking on the DongleDriver class.
				synchronized (DongleDriver.class) {
					DongleDriver driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL); 
					ChannelSession session = new ChannelSession(driver);
					StringBuilder sb = new StringBuilder();
					Random rand = new Random();
					// Sends a random 40-digit decimal challenge to the dongle and checks the
					// returned signature over it with SHA1withRSA.
					for (int i = 0; i < 40; i++) {
						sb.append(rand.nextInt(10));
					}
					String s = sb.toString();
					EncryptedPayload signature = new EncryptedPayload(s.getBytes());
					signature.setKey(LicenseManager.DONGLE_KEY);
					session.send(signature);
					byte[] simple = signature.getSignature();
					Signature dongleSignature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
					PublicKey dongleRSAPublicKey = PublicKeyProvider.getPublicKey();
					
					if (dongleRSAPublicKey != null) {
						dongleSignature.initVerify(dongleRSAPublicKey);
						dongleSignature.update(s.getBytes());
						
						if (!dongleSignature.verify(simple)) {
							throw new Exception();
						}
					}

					LicenseReader reader = new LicenseReader(true);

					reader.setKey(LicenseManager.DONGLE_KEY);
					session.send(reader);
					licenseContent = reader.getLicenseContent();
				}
			}
			
			if (licenseContent != null) {
				LData data = (LData)licenseContent.getExtra(); 
				// Bits 0, 9 and 12 are tested in that order, and the first one set picks the
				// label. If none is set, the second line stays null.
				if ((data.getModification() & 1L) == 1L) {
					messages[1] = ErrorMessages.modificationBit0Label;
				} else if ((data.getModification() & 0x200L) == 0x200L) {
					messages[1] = ErrorMessages.modificationBit9Label;
				} else if ((data.getModification() & 0x1000L) == 0x1000L) {
					messages[1] = ErrorMessages.modificationBit12Label;
				}
			} else {
				messages[1] = ""; //$NON-NLS-1$
			}
			
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
	
	/**
	 * Getter for the progress monitor for initializing MireMex splash dialog.
	 * @return Progress monitor for initializing MireMex splash dialog
	 */
	public static IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}
	
	public static Shell getShell() {
		return shell;
	}
}
