package com.miremex.application;

import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.internal.util.SplashImageUtil;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.EncodedString;
import com.miremex.ui.LeasingRequest;
import com.miremex.ui.LicenseClient;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseMessages;
import com.miremex.ui.LicenseMode;
import com.miremex.ui.LicenseUtils;
import com.miremex.ui.LicensedFeaturesRequest;
import com.miremex.ui.RepositoryManager;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.splash.BasicSplashHandler;

public class MireMexSplashHandler extends BasicSplashHandler {

	/**
	 * Null until init finishes, so a getProductInformation call made during the first init does
	 * not redraw.
	 */
	private static IProgressMonitor progressMonitor;
	private static Shell shell;
	/**
	 * Slot 0 is always filled; slot 1 stays null unless the license notice applies.
	 */
	private static String[] productInfoLines = new String[2];

	@Override
	public void init(final Shell splash) {
		splash.setBackgroundImage(SplashImageUtil.prepare(splash.getDisplay(), splash.getBackgroundImage()));
		// Frees the prepared image when the splash shell is disposed.
		splash.addDisposeListener(e -> splash.getBackgroundImage().dispose());
		super.init(splash);
		String progressRectString = null;
		String messageRectString = null;
		String foregroundColorString = null;
		IProduct product = Platform.getProduct();
		if (product != null) {
			progressRectString = product.getProperty("startupProgressRect");
			messageRectString = product.getProperty("startupMessageRect");
			foregroundColorString = product.getProperty("startupForegroundColor");
		}
		// StringConverter returns the given default rectangle when the property is missing or
		// cannot be parsed.
		Rectangle progressRect = StringConverter.asRectangle(progressRectString, new Rectangle(10, 10, 300, 15));
		setProgressRect(progressRect);
		Rectangle messageRect = StringConverter.asRectangle(messageRectString, new Rectangle(10, 35, 300, 15));
		setMessageRect(messageRect);
		int foregroundColorInteger;
		try {
			// The colour property is read as hex; if it is missing or invalid, the error is logged
			// and the built-in value is used.
			foregroundColorInteger = Integer.parseInt(foregroundColorString, 16);
		} catch (Exception e) {
			MireMexUIPlugin defaultPlugin = MireMexUIPlugin.getDefault();
			ErrorHandlingUtils.log(defaultPlugin, e);
			foregroundColorInteger = 13817855;
		}
		// Splits the packed value into bytes; for example 0x123456 gives RGB(0x12, 0x34, 0x56).
		setForeground(new RGB((foregroundColorInteger & 0xFF0000) >> 16, (foregroundColorInteger & 0xFF00) >> 8, (foregroundColorInteger & 0xFF)));

		// The year is read once and captured by the listener below.
		int year = MireMexUIPlugin.getVersion().getDate().getYear();

		Point point = new Point(40, 350);
		getContent().addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());
				e.gc.drawText(String.format(DialogMessages.yearTextFormat, year), point.x, point.y, true);
			}

		});

		// load the product lines drawn by the listener below
		getProductInformation();

		Point point1 = new Point(460, 40);

		getContent().addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());
				Point extent = e.gc.textExtent(productInfoLines[0]);
				extent.y += e.gc.getFontMetrics().getLeading();
				e.gc.drawText(productInfoLines[0], point1.x - extent.x, point1.y, true);

				if (productInfoLines[1] != null) {
					Point extent1 = e.gc.textExtent(productInfoLines[1]);
					if (extent1.x > extent.x) {
						extent.x = extent1.x;
					}
					e.gc.drawText(productInfoLines[1], point1.x - extent.x, point1.y + extent.y, true);
				}
			}

		});

		// Assigned after super.init has created the bundle progress monitor.
		progressMonitor = super.getBundleProgressMonitor();
		shell = splash;
	}

	/**
	 * Fills in the product lines shown on the splash screen and redraws the
	 * progress monitor if it is a composite.
	 */
	public static void getProductInformation() {

		loadProductInfo(productInfoLines);

		if (progressMonitor instanceof Composite) {
			Composite composite = (Composite) progressMonitor;
			composite.redraw();
		}
	}

	/**
	 *
	 * @param productInfoLines
	 *            - the 'About' text is put into this array
	 */
	private static void loadProductInfo(String[] productInfoLines) {
		// product name
		String mireMexVersion = MireMexUIPlugin.getMireMexVersion();
		// Drops the last version segment, so "8.3.1" becomes "8.3".
		productInfoLines[0] = LicenseUtils.getProductName() + " " + mireMexVersion.substring(0, mireMexVersion.lastIndexOf("."));
		try {
			LicenseContent licenseContent = null;
			// The license content is obtained according to the current LicenseMode value; any
			// other mode leaves it null, so no notice is shown.
			if ((LicenseMode.getMode() == 1) || (LicenseMode.getMode() == 4)) {
				licenseContent = LicenseUtils.getLicenseManager().getLicenseContent();
			} else if (LicenseMode.getMode() == 3) {
				License l = LicenseServerManager.getInstance().getLicense();
				// Signature and content arrive hex-encoded and are checked with the public key; a
				// mismatch throws, and the catch below only logs it.
				byte[] signature = DatatypeConverter.parseHexBinary(l.getSignature());
				byte[] content = DatatypeConverter.parseHexBinary(l.getContent());

				Signature sign = Signature.getInstance(new EncodedString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
				PublicKey publicKey = LicenseKeys.getPublicKey();
				if (publicKey != null) {
					sign.initVerify(publicKey);
					sign.update(content);
					if (!sign.verify(signature)) {
						throw new Exception();
					}
				}

				byte[] extraBytes = DatatypeConverter.parseHexBinary(l.getExtra());
				// The extra data is deserialised as LData, and its hardware hash must equal this
				// machine's hash whenever HIA can be created.
				ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(extraBytes));
				LData extra = (LData) objectInputStream.readObject();
				HIA hia = HIA.createInstance();
				if (hia != null) {
					if (!Arrays.equals(hia.getHash(), extra.getHardwareInformationHash())) {
						throw new Exception();
					}
				}

				licenseContent = new LicenseContent();
				licenseContent.setExtra(extra);
			} else if (LicenseMode.getMode() == 2) {
				// Holds the RepositoryManager class lock across both server requests.
				synchronized (RepositoryManager.class) {
					RepositoryManager repositoryManager = RepositoryManager.getInstance(LicenseClient.REPOSITORY_KEY);
					LicenseClient client = new LicenseClient(repositoryManager);
					// random digits that the server has to sign
					StringBuilder builder = new StringBuilder();
					Random random = new Random();
					int randomQueryMaxLength = 40;
					for (int i = 0; i < randomQueryMaxLength; i++) {
						builder.append(random.nextInt(10));
					}
					String requestId = builder.toString();
					LicensedFeaturesRequest licensedFeaturesRequest = new LicensedFeaturesRequest(requestId.getBytes());
					licensedFeaturesRequest.setParameters(LicenseUtils.requestParameters);
					client.send(licensedFeaturesRequest);
					byte[] signature = licensedFeaturesRequest.getSignature();
					Signature sign = Signature.getInstance("SHA1withRSA");
					PublicKey publicKey = LicenseKeys.getPublicKey();
					if (publicKey != null) {
						sign.initVerify(publicKey);
						sign.update(requestId.getBytes());
						if (!sign.verify(signature)) {
							throw new Exception();
						}
					}

					LeasingRequest leasingRequest = new LeasingRequest(true);
					leasingRequest.setParameters(LicenseUtils.requestParameters);
					client.send(leasingRequest);
					licenseContent = leasingRequest.getLicenseContent();
				}
			}
			if (licenseContent != null) {
				// Only bit 4096 of the modification field controls the notice.
				if (LicenseUtils.hasFlag(((LData) licenseContent.getExtra()).getModification(), 4096L)) {
					productInfoLines[1] = LicenseMessages.modificationNotice;
				}
			}
		} catch (Exception e) {
			// Any failure is logged; slot 1 keeps its earlier value, which is null the first time.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	public static IProgressMonitor getProgressMonitor() {
		// Null before init has run.
		return progressMonitor;
	}

	public static Shell getShell() {
		return shell;
	}

}
