package com.miremex.ui;

import java.io.File;
import java.util.Date;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.serialization.Product;
import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

/**
 * The editor's licence state: the product code of the installed edition (Personal 56, Professional
 * 74, Advanced 307, University 1232), set by the edition plug-in or a headless application at
 * start, and the licence installed after its key was read and verified. Every feature the licence
 * grants is read from the licence's modification flags; without a licence there are none.
 */
public final class LicenseManager {

	/** Licence modification flags the editor tests. */
	private static final long DEBUG_FLAG = 4L;
	private static final long DEVELOPER_FLAG = 8L;
	private static final long LIMITED_EDITION_FLAG = 0x20L;

	/**
	 * The key that opens a session on the licence dongle. It is not in the sources, so no dongle
	 * session is opened with it; the other copies of the licence read name it as the aliases below.
	 */
	public static final byte[] DONGLE_KEY = null;
	public static final byte[] dongleKey = DONGLE_KEY, licenseKey = DONGLE_KEY, sessionKey = DONGLE_KEY;
	public static final int KEY_INDEX = 0;

	private static volatile int productCode;

	private static volatile LicenseContent currentLicense;

	private static final LicenseManager instance = new LicenseManager();

	private LicenseManager() {
	}

	/** The copies of the licence read that take the licence of a file from an instance. */
	public static LicenseManager getInstance() {
		return instance;
	}

	/**
	 * The licence of the licence file: the installed one, whose key was read and verified; throws
	 * as {@link #checkLicense()} while none is installed or it has expired.
	 */
	public LicenseContent readLicenseContent() {
		checkLicense();
		return currentLicense;
	}

	public LicenseContent getContent() {
		return readLicenseContent();
	}

	public LicenseContent loadContent() {
		return readLicenseContent();
	}

	/**
	 * Sets the product code of the running edition; called once at start.
	 */
	public static void initialize(int code) {
		productCode = code;
	}

	/**
	 * The product code of the running edition, 0 before an edition was set.
	 */
	public static int getProductCode() {
		return productCode;
	}

	public static int getEdition() {
		return productCode;
	}

	// the names other copies of the licence checks give the product code
	public static int getEditionCode() {
		return productCode;
	}

	public static int getProductEdition() {
		return productCode;
	}

	public static int getCheckCode() {
		return productCode;
	}

	public static int getProductId() {
		return productCode;
	}

	/**
	 * The product's name with the running edition's, e.g. "MireMex Professional"; the product's
	 * alone before an edition was set.
	 */
	public static String getProductName() {
		switch (productCode) {
		case 56:
			return "MireMex " + Product.Personal; //$NON-NLS-1$
		case 74:
			return "MireMex " + Product.Professional; //$NON-NLS-1$
		case 307:
			return "MireMex " + Product.Advanced; //$NON-NLS-1$
		case 1232:
			return "MireMex " + Product.University; //$NON-NLS-1$
		default:
			return "MireMex"; //$NON-NLS-1$
		}
	}

	/** What the running licence is for, as messages name it: the product and edition. */
	public static String getLicenseInfo() {
		return getProductName();
	}

	/** The licence of the licence file, as the splash screen's copy of the licence read takes it. */
	public static LicenseStore getLicenseStore() {
		return LicenseStore.getInstance();
	}

	/**
	 * Whether licence dongles are used on this platform: the dongle library has devices for Windows
	 * and Mac only.
	 */
	public static boolean isDongleSupported() {
		int os = PlatformInfo.getPlatform();
		return os == PlatformInfo.WINDOWS || os == PlatformInfo.MAC;
	}

	/**
	 * Whether a licence dongle is plugged in.
	 */
	public static boolean isDongleAvailable() {
		try {
			Dongle.getDongle(null);
			return true;
		} catch (DongleException e) {
			return false;
		}
	}

	/**
	 * Makes a verified licence the current one.
	 */
	public static void installLicense(LicenseContent license) {
		currentLicense = license;
	}

	/**
	 * The current licence, null while none is installed.
	 */
	public static LicenseContent getCurrentLicense() {
		return currentLicense;
	}

	/**
	 * Throws unless a licence is installed and has not expired.
	 */
	public static void checkLicense() {
		LicenseContent license = currentLicense;
		if (license == null || !(license.getExtra() instanceof LData)) {
			throw new LimitationException(ErrorMessages.licenseUnavailable);
		}
		Date notAfter = license.getNotAfter();
		if (notAfter != null && notAfter.before(new Date())) {
			throw new LimitationException(ErrorMessages.licenseUnavailable);
		}
	}

	/**
	 * The current licence, null while none is installed (as {@link #getCurrentLicense()}).
	 */
	public static LicenseContent getLicenseContent() {
		return currentLicense;
	}

	/**
	 * The product code whose settings the editor runs with.
	 */
	public static int getSettingsVersion() {
		return productCode;
	}

	/**
	 * The editor's cache folder, relative to the user's home folder.
	 */
	public static String getCacheDirectory() {
		return ".miremex" + File.separator + "cache";
	}

	/**
	 * The folder of the data the editor shares between the users of the computer.
	 */
	public static String getProgramDataFolder() {
		String programData = System.getenv("ProgramData");
		if (programData != null) {
			return programData + File.separator + "MireMex";
		}
		return System.getProperty("user.home") + File.separator + ".miremex";
	}

	public static boolean hasFlag(long flags, long flag) {
		return (flags & flag) == flag;
	}

	/**
	 * The modification flags of the current licence, 0 without a licence.
	 */
	public static long getProductFlags() {
		LicenseContent license = currentLicense;
		if (license != null && license.getExtra() instanceof LData) {
			return ((LData) license.getExtra()).getModification();
		}
		return 0L;
	}

	/** The name other copies of the licence checks give {@link #getProductFlags()}. */
	public static long getLicenseFlags() {
		return getProductFlags();
	}

	/**
	 * The licence's modification flags as the model reader and the code generation take them
	 * (LimitationChecks.adjustFlags adjusts them to the edition), 0 without a licence.
	 */
	public static long getLicenseId() {
		return getProductFlags();
	}

	/**
	 * The key the headless model reader gets: the licence's modification flags, as for
	 * {@link #getLicenseId()}.
	 */
	public static long getSerializerKey() {
		return getProductFlags();
	}

	/**
	 * Whether the licence is one of the limited (personal) edition.
	 */
	public static boolean isLimitedEdition() {
		return hasFlag(getProductFlags(), LIMITED_EDITION_FLAG);
	}

	/**
	 * The limited edition allows more embedded objects than the limits of trial licences.
	 */
	public static boolean hasExtendedLimits() {
		return isLimitedEdition();
	}

	/**
	 * Whether the licence allows debugging models (the debug or developer flag).
	 */
	public static boolean isDebugAvailable() {
		long flags = getProductFlags();
		return hasFlag(flags, DEBUG_FLAG) || hasFlag(flags, DEVELOPER_FLAG);
	}

	public static boolean isDebugEnabled() {
		return isDebugAvailable();
	}

	/**
	 * The version of the editor plug-in, which names the preference stores of older versions.
	 */
	public static String getCurrentVersion() {
		Bundle bundle = FrameworkUtil.getBundle(LicenseManager.class);
		return bundle == null ? "" : bundle.getVersion().toString();
	}
}
