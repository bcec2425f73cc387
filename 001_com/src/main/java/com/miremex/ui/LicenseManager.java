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
	 * session is opened with it.
	 */
	public static final byte[] DONGLE_KEY = null;

	/**
	 * Aliases of the licence certificates in their key stores (CertificateLoader): the server's
	 * store kept in the preferences, its certificate, and the root certificate in the plug-in. The
	 * vendor's stores are not in the sources, so none of them is found.
	 */
	public static final String SERVER_ALIAS = "server", SERVER_CERTIFICATE_ALIAS = "servercert", ROOT_CERTIFICATE_ALIAS = "root";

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

	/** The product code the exported models are marked with: the running edition's. */
	public static int getWatermark() {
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
	 * The licence's identifying text: its order id, followed by the licensee's name unless only
	 * the order is asked for.
	 */
	public static String getLicenseString(LData data, boolean orderOnly) {
		return orderOnly ? data.getOrderId() : data.getOrderId() + " " + data.getFirstName() + " " + data.getLastName(); //$NON-NLS-1$ //$NON-NLS-2$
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

	/** The licence key file the licence wizard writes the pasted key into. */
	public static File getSoftwareKeyFile() {
		return new File(getProgramDataFolder(), "miremex.key"); //$NON-NLS-1$
	}

	/** Where the previous key is kept while a new one is tried. */
	public static File getBackupKeyFile() {
		return new File(getProgramDataFolder(), "miremex.key.bak"); //$NON-NLS-1$
	}

	/** The key file of a licence leased from the licence server. */
	public static File getServerKeyFile() {
		return new File(getProgramDataFolder(), "miremex-server.key"); //$NON-NLS-1$
	}

	/** The licence file of the licence type in force, which a restored evaluation key keeps. */
	public static File getLicenseTypeCode() {
		return LicenseSettings.getLicenseFile();
	}

	/**
	 * Reads and verifies the licence of a key file. Keys are signed with the vendor's licence
	 * certificate, which is not in the sources (see {@link PublicKeyProvider}): no key verifies,
	 * and every key file is refused.
	 */
	public static LicenseContent loadLicense(File keyFile) throws LDataException, ApplicationException {
		if (keyFile == null || !keyFile.isFile()) {
			throw new ApplicationException(ErrorMessages.licenseUnavailable);
		}
		try {
			PublicKeyProvider.getPublicKey();
		} catch (IllegalStateException e) {
			throw new ApplicationException(e.getMessage(), e);
		}
		throw new ApplicationException(ErrorMessages.licenseUnavailable);
	}

	/**
	 * The licensee record of a licence, checked: it must carry one and be unexpired. (Its binding
	 * to the hardware or the dongle is checked where it is read.)
	 */
	public static LData getLicenseInfo(LicenseContent license) throws LDataException, ApplicationException {
		if (license == null || !(license.getExtra() instanceof LData)) {
			throw new ApplicationException(ErrorMessages.licenseUnavailable);
		}
		LData data = (LData) license.getExtra();
		Date notAfter = license.getNotAfter();
		if (notAfter != null && notAfter.before(new Date())) {
			throw new LDataException(data, ErrorMessages.licenseUnavailable);
		}
		return data;
	}

	/**
	 * Makes the checked licence current. A licence of the licence server (flags 0x200, 0x8000) is
	 * current only while the server leases it, which the licence-server client checks
	 * (LicenseClient, not built yet): it is refused here.
	 */
	public static void installLicense(LData info) throws LicenseServerException {
		if (hasFlag(info.getModification(), 0x200L) || hasFlag(info.getModification(), 0x8000L)) {
			throw new LicenseServerException(ErrorMessages.licenseUnavailable);
		}
		LicenseContent license = new LicenseContent();
		license.setExtra(info);
		installLicense(license);
	}

	/**
	 * The licence activated on the dongle, checked; null if the dongle holds none. Throws when no
	 * dongle can be read.
	 */
	public static LicenseContent loadPendingLicense() throws LicenseRequestException, LDataException, ApplicationException {
		LicenseContent license;
		synchronized (DongleDriver.class) {
			try {
				ChannelSession session = new ChannelSession(DongleDriver.open(ChannelSession.DEFAULT_CHANNEL));
				LicenseReader reader = new LicenseReader(true);
				reader.setKey(DONGLE_KEY);
				session.send(reader);
				license = reader.getLicenseContent();
			} catch (DongleException e) {
				throw new LicenseRequestException(e.getMessage(), e);
			}
		}
		if (license != null) {
			getLicenseInfo(license);
		}
		return license;
	}

	/**
	 * Takes the key store the licence server sent with a leased key. It must come from the
	 * vendor's licence certificate, which is not in the sources, so none is taken.
	 */
	public static void storeServerKey(LData data, String serverStore) throws Exception {
		PublicKeyProvider.getPublicKey();
		throw new ApplicationException(ErrorMessages.licenseUnavailable);
	}

	/**
	 * Reads the licence anew; throws if none is installed. (The leased licence of the licence
	 * server is read by the licence-server client, LicenseClient, not built yet.)
	 */
	public static void refreshLicense() throws Exception {
		resetLicenseState();
		checkLicense();
	}

	/** Forgets the current licence after the licence settings changed; it is read anew. */
	public static void resetLicenseState() {
		currentLicense = null;
	}

	/**
	 * The licence leased from the licence server: the licence of its key file, read and verified;
	 * null if there is none.
	 */
	public static LicenseContent getLease() {
		try {
			return loadLicense(getServerKeyFile());
		} catch (LDataException | ApplicationException e) {
			return null;
		}
	}

	/** The licence store, which the licence wizard clears after restoring a key. */
	public static LicenseStore getStore() {
		return LicenseStore.getInstance();
	}
}
