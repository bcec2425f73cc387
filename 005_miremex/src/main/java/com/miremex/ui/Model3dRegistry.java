/*
 * Maps hex digest strings to COLLADA (.dae) model files in an application resources folder, and
 * answers a lookup by hashing the caller's string with MD5 and returning the matching file path
 * when that file is present on disk. The single enum constant builds the table once, during class
 * initialization, by asking DependencyInjector for the resource context and resolving each file
 * name against the folder it returns for the 3d resources. After that the table is only read:
 * findResource computes a digest, looks it up, then checks the filesystem, and it does all three
 * on every call. A caller never sees an Exception from a lookup, because an unknown digest, an
 * absent file and any Exception thrown along the way all end in Optional.empty().
 */
package com.miremex.ui;

import com.miremex.DependencyInjector;
import com.miremex.IApplicationResourceContext;
import com.miremex.util.DigestUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * An enum with one constant gives a single shared registry that the JVM creates during class
 * initialization, with no constructor to call and no way for other code to make a second instance.
 * Enum serialization also resolves back to the same constant, so only one index can exist per
 * class loader.
 */
public enum Model3dRegistry {
	/**
	 * The only constant. Creating it runs the field initializer below, so the whole index is built
	 * when the enum class is first initialized, normally on the first access to INSTANCE.
	 * DependencyInjector must already be able to supply IApplicationResourceContext at that
	 * moment, or class initialization fails and the enum cannot be used in this class loader.
	 */
	INSTANCE;

	/**
	 * Keys are the digest strings written out in createPathIndex and values are the file paths
	 * resolved for them. The map is private, filled completely before class initialization ends,
	 * and never written again, since findResource only reads it. Class initialization publishes it
	 * to every thread that later reaches INSTANCE, so concurrent lookups all see the full table
	 * without locking.
	 */
	private final Map<String, Path> pathsByDigest = createPathIndex();

	/**
	 * Turns an arbitrary string into a model path in three steps: digest the string, find the
	 * digest among the keys, then confirm the file exists now. For example, if getDigest returns
	 * "38609d655faa4dd64ff15792b46ad837" for the given value, the lookup finds the path ending in
	 * car.dae, and the method returns it only if Files.exists reports that file as present. A
	 * digest that differs in any character, including letter case, misses, because the keys are
	 * plain Strings compared with equals.
	 */
	public Optional<Path> findResource(String value) {
		try {
			// The algorithm name is passed as a string, so the result depends on what getDigest
			// returns for "MD5"; a match is only possible when its output is exactly the text
			// stored as a key in createPathIndex. Whatever getDigest throws, for this or any
			// input, is caught below and turns into an empty result rather than reaching the
			// caller.
			String digest = DigestUtils.getDigest(value, "MD5");

			// HashMap.get returns null for a digest that is not a key. This also covers a null
			// digest: HashMap accepts a null key, but none is ever put, so get(null) returns null
			// here rather than throwing.
			Path path = this.pathsByDigest.get(digest);
			// The existence check runs on each call and is not cached, so a model file removed or
			// added after startup changes later answers without rebuilding the index. Files.exists
			// returns false both when the file is missing and when its existence cannot be
			// determined, so an unreadable location also leads to an empty result. Checking for
			// null first keeps Files.exists from being called with a null path.
			if (path != null && Files.exists(path)) {
				// The path is known to be non-null here, so Optional.of cannot throw. The stored
				// Path instance is returned directly; Path objects are immutable, so a caller that
				// derives new paths from it cannot alter the table.
				return Optional.of(path);
			}
		} catch (Exception ignored) {}

		// The single exit for every failed case: digest not in the table, file not on disk, or an
		// Exception from getDigest or Files.exists. Callers cannot tell these cases apart from the
		// result; they only learn that no usable file was found for the value.
		return Optional.empty();
	}

	/**
	 * Static because it runs from the instance field initializer of INSTANCE and needs no instance
	 * state; it executes once per loading of the enum class. It builds a fresh HashMap, fills it
	 * with one put per model file and hands it back to become pathsByDigest. Anything it throws
	 * propagates out of class initialization, not into the try block of findResource, since
	 * findResource can only be reached after this method has already finished.
	 */
	private static Map<String, Path> createPathIndex() {
		// Fetches the resource context through the dependency injector by its interface type. Any
		// exception raised here surfaces as an ExceptionInInitializerError on first use of the
		// enum, and later attempts to use the enum in the same class loader fail with
		// NoClassDefFoundError, so the injector has to be set up before anything touches this
		// registry.
		IApplicationResourceContext context = DependencyInjector.getFor(IApplicationResourceContext.class);
		// The returned Path is the base for every entry below. If it were null, the first resolve
		// call would throw a NullPointerException and class initialization would fail as described
		// above; no entry is added until this base is available.
		Path applicationResourcesFolder = context.getApplicationResourcesFolder("com.miremex.ui", "/resources/3d");

		// HashMap ignores insertion order, so the order of the put lines that follow has no effect
		// on lookups; they may be kept in any order that suits editing. Resizing during the fill
		// happens once, at class initialization, and never again.
		Map<String, Path> map = new HashMap<>();
		// Every entry follows the same shape: a digest string as the key and the base folder
		// resolved with a file name as the value. resolve only combines path strings and does not
		// touch the disk, so an entry whose file is missing does not break initialization;
		// findResource simply returns empty for it. To add a model, put its digest, written
		// exactly as getDigest produces it, together with its file name.
		map.put("f6e41364072500229fde4f17f443711c", applicationResourcesFolder.resolve("abrams.dae"));
		map.put("d0bfed69eb1f1a7c1e7f41560777aaed", applicationResourcesFolder.resolve("ad.dae"));
		map.put("7095230c852d6f3dc478735d31545280", applicationResourcesFolder.resolve("agv.dae"));
		map.put("d225a590d68920e506011225eda0ae90", applicationResourcesFolder.resolve("aircraft_carrier.dae"));
		map.put("0a472249e40e61053ee1aedf491e468a", applicationResourcesFolder.resolve("aircraft_carrier_empty.dae"));
		map.put("c072f0731a7355382f9287ed23b7d230", applicationResourcesFolder.resolve("airliner.dae"));
		map.put("d3a509b0063397e03721adfef9df4419", applicationResourcesFolder.resolve("ambulance_car.dae"));
		// Parts and states of one object are separate files with separate keys, here a body, a
		// cart and two state files under the anfo_charger prefix. The registry does not link
		// related files together, so a caller that wants to switch states must look up a different
		// value, which yields a different digest and a different file.
		map.put("44b2bc130fa1f07727385f68f48c6747", applicationResourcesFolder.resolve("anfo_charger_1_body.dae"));
		map.put("62352947a0c2d797205bfc631c418d4e", applicationResourcesFolder.resolve("anfo_charger_1_cart.dae"));
		map.put("e2b242085ff1be601de9b211a5c30436", applicationResourcesFolder.resolve("anfo_charger_1_state_1.dae"));
		map.put("86ca6751131431dbce1291d99ad5fb30", applicationResourcesFolder.resolve("anfo_charger_1_state_2_1.dae"));
		map.put("8f8606ee3ad32184dfc4b6205eaa354a", applicationResourcesFolder.resolve("anfo_charger_2.dae"));
		map.put("ee0f5ea657121a360440a16710de239a", applicationResourcesFolder.resolve("apc.dae"));
		map.put("5a3986b513b27b4a37108b3b0ce58917", applicationResourcesFolder.resolve("asphalt_compactor.dae"));
		map.put("8538dff7d974b50466f6bed27e376e77", applicationResourcesFolder.resolve("atm.dae"));
		map.put("90259e2e3c76472059388b7cfad6423a", applicationResourcesFolder.resolve("auto_service.dae"));
		map.put("378ecd4dba5faf6b62681001939dc9d0", applicationResourcesFolder.resolve("barrel.dae"));
		map.put("4ae931e5e582cb9ca1a79936f3d6440b", applicationResourcesFolder.resolve("barrier_1.dae"));
		map.put("d1c44fc2487d9c7162677c75f5c7b8f2", applicationResourcesFolder.resolve("barrier_2.dae"));
		// Numbered variants such as bar_feeder_1 through bar_feeder_7 are independent entries.
		// Nothing here derives one file name from another or counts variants, so adding or
		// dropping a number only means adding or removing its own put line.
		map.put("11819de9eac4881f4b3f9277b5cbe102", applicationResourcesFolder.resolve("bar_feeder_1.dae"));
		map.put("2a5be7a5add522ffbae58dbb0a6da634", applicationResourcesFolder.resolve("bar_feeder_2.dae"));
		map.put("500a839f5ec3cb0aec5671bfebca5b88", applicationResourcesFolder.resolve("bar_feeder_3.dae"));
		map.put("28d78d2cf76611596becfa551d5473ed", applicationResourcesFolder.resolve("bar_feeder_4.dae"));
		map.put("93b5c1d731d70fca7345a25f84541091", applicationResourcesFolder.resolve("bar_feeder_5.dae"));
		map.put("cc956f0667f6501684e926c3ea6dba73", applicationResourcesFolder.resolve("bar_feeder_6.dae"));
		map.put("6c04019daf5feacc2cbe8f28588563fe", applicationResourcesFolder.resolve("bar_feeder_7.dae"));
		// Resolving against the base folder yields paths in that same folder only for plain names
		// like these. A file name containing a separator would place the model in a subfolder, and
		// an absolute name would replace the base entirely, because resolve returns an absolute
		// argument as it is.
		map.put("e8d3e5ea4e0134b712fc93fa8d19b06e", applicationResourcesFolder.resolve("bed.dae"));
		map.put("6d0178c345b8162d029f88b5408a2ea4", applicationResourcesFolder.resolve("bed_2.dae"));
		map.put("fe9ef888bfd736582989cc2755c7b237", applicationResourcesFolder.resolve("bed_2_with_patient.dae"));
		map.put("a8e6d7da32e2833e29f49bbaf2c40ea3", applicationResourcesFolder.resolve("bench.dae"));
		map.put("1b8d65497c0b6e3769e9a571b188c392", applicationResourcesFolder.resolve("bfv.dae"));
		map.put("85f40c01b172761c6c85ceb6766caea7", applicationResourcesFolder.resolve("billboard.dae"));
		map.put("e20951709da65a5de5e28274778a9dfa", applicationResourcesFolder.resolve("blasthole_drilling_rig_state_1.dae"));
		map.put("71a76ef3d3735a5752225a514f222381", applicationResourcesFolder.resolve("blasthole_drilling_rig_state_2.dae"));
		map.put("1c0e37b877eee3c2b3988567cd86385f", applicationResourcesFolder.resolve("bomb.dae"));
		map.put("52cec61d525fdcd79479fff07ac57826", applicationResourcesFolder.resolve("bomber.dae"));
		map.put("629dbc524d8c72be3bb8e67a2d9213f2", applicationResourcesFolder.resolve("bottle_1.dae"));
		map.put("9a1ffbd791cc1ecc1b297555f2af4ee1", applicationResourcesFolder.resolve("bottle_2.dae"));
		map.put("858241e5f994001481665206054a69a9", applicationResourcesFolder.resolve("bottle_3.dae"));
		map.put("4153e4e0d87c3c862c278245c9351a48", applicationResourcesFolder.resolve("bottle_4.dae"));
		map.put("eac3747e885f4d1e088e188124709dd9", applicationResourcesFolder.resolve("bottle_5.dae"));
		map.put("e6e5fe2b0835e19b9c2dd703114e2c8b", applicationResourcesFolder.resolve("bottle_6.dae"));
		map.put("f0e557e293a36896160d2c1637e7fdb6", applicationResourcesFolder.resolve("bottle_7.dae"));
		map.put("ef69e256e93909e167e6dec6c94692f0", applicationResourcesFolder.resolve("boxcar.dae"));
		map.put("a3c97bdcedb26d622550a5637e0f15e9", applicationResourcesFolder.resolve("box_1_closed.dae"));
		map.put("8c9939dcb12cbfa4fadf26aaae5d7ec4", applicationResourcesFolder.resolve("box_1_open.dae"));
		map.put("5ed38a9615216a1b9ea671c14f88f4d2", applicationResourcesFolder.resolve("box_2_closed.dae"));
		map.put("193c3dfa7a61b966c80a31806a86d543", applicationResourcesFolder.resolve("box_2_open.dae"));
		// Names with a length in them, such as box_car_55.6ft.dae, keep their inner dots as
		// ordinary characters. resolve treats the whole string as one file name, and the file on
		// disk must carry exactly that name, dots and all, for Files.exists to find it.
		map.put("9de28e28cc6f128031de39c79bd3537b", applicationResourcesFolder.resolve("box_car_55.6ft.dae"));
		map.put("31437bdef41f2db2f5b9a23cdd5b78c2", applicationResourcesFolder.resolve("box_car_57.3ft.dae"));
		map.put("27e30cd00d7aa0e7569650802efd20ac", applicationResourcesFolder.resolve("box_car_58.2ft.dae"));
		map.put("85784a3bc55f66259ae58cb86cf995f6", applicationResourcesFolder.resolve("box_car_67.2ft.dae"));
		map.put("0928360c603b046a2be1f0bf23599e57", applicationResourcesFolder.resolve("box_car_67.8ft.dae"));
		map.put("da8260bb2ea053fd18f042d14e8cc824", applicationResourcesFolder.resolve("box_car_68.4ft.dae"));
		// Names are matched on disk exactly as written here, so files that differ only slightly,
		// such as box_closed.dae and box_1_closed.dae, are separate files. Renaming a file in the
		// resources folder requires changing the string on its put line, otherwise findResource
		// returns empty for that key.
		map.put("e411075effbb9436c0ab0346e85cec18", applicationResourcesFolder.resolve("box_closed.dae"));
		map.put("3a0c79826ae7309adae9c77ffe25b2d3", applicationResourcesFolder.resolve("box_opened.dae"));
		map.put("5bc1639d4bc9d9f6a1488455d4a0c65f", applicationResourcesFolder.resolve("boy.dae"));
		map.put("3458d323e52024268332a112bf611b81", applicationResourcesFolder.resolve("building_1.dae"));
		map.put("f47cff7c3789edb03a78868fbc026c69", applicationResourcesFolder.resolve("building_1_night.dae"));
		map.put("3957383984d3e69117e3362f9036b3f0", applicationResourcesFolder.resolve("building_2.dae"));
		map.put("0274fd8c6b6265598f4a765f4417042f", applicationResourcesFolder.resolve("building_3.dae"));
		map.put("bffda6565d56ce5126544d02852a7a58", applicationResourcesFolder.resolve("bulkhead_flat_car_73.5ft.dae"));
		map.put("58e71365046dae149400c22921b0d178", applicationResourcesFolder.resolve("bulkhead_flat_car_with_cp_80.4ft.dae"));
		map.put("4a5282615bdb8344d470704039217a85", applicationResourcesFolder.resolve("bulk_carrier.dae"));
		map.put("86df7708bb9e10438d661b06ac1cdf54", applicationResourcesFolder.resolve("bus_1.dae"));
		map.put("ff07694268e483fa46fa7492035aa468", applicationResourcesFolder.resolve("bus_2.dae"));
		map.put("cf7340f6107aab28f91006f4c27f9761", applicationResourcesFolder.resolve("bus_3.dae"));
		map.put("afc8e5353fbb0f0a7849d42d1a389131", applicationResourcesFolder.resolve("bus_stop.dae"));
		map.put("7327a61b5beb6c78419fe8d09bc334b9", applicationResourcesFolder.resolve("cable_spool.dae"));
		map.put("38609d655faa4dd64ff15792b46ad837", applicationResourcesFolder.resolve("car.dae"));
		map.put("51fbe3cc080e9447337adf9dba1f8637", applicationResourcesFolder.resolve("carm.dae"));
		map.put("62c4f43b2dae660d47eee9fe471a24df", applicationResourcesFolder.resolve("carm_part_1.dae"));
		map.put("8730cf83ba207c7085b1b8ee256e0261", applicationResourcesFolder.resolve("cart.dae"));
		map.put("ff7c8a1989c56dbacba43ce180b1b8c4", applicationResourcesFolder.resolve("cart2.dae"));
		map.put("9937b94c0c5f731c18c6d476dc56d808", applicationResourcesFolder.resolve("casecart.dae"));
		map.put("992ec6bdf1c57649921867cddc48b828", applicationResourcesFolder.resolve("cash_desk.dae"));
		map.put("12d2fb03f6156a1774a51bed0004ab56", applicationResourcesFolder.resolve("chair.dae"));
		map.put("3553050c5aad28716491b2a827e6b59f", applicationResourcesFolder.resolve("chemical_tanker.dae"));
		map.put("cbaff327699939b4df694cfba534b0d9", applicationResourcesFolder.resolve("chimney_tower.dae"));
		// The cnc machine entries come in pairs of state_1 and state_2 for each numbered machine,
		// and each state file has its own key. A caller showing a machine in its other state
		// passes a different value, so the switch happens entirely in the caller's choice of value
		// and not in this registry.
		map.put("f29af8cfefec8c638bcb7980908ea4aa", applicationResourcesFolder.resolve("cnc_bending_machine_1_state_1.dae"));
		map.put("eb29113b2bf3e745f8cc0c1e15bf2dfb", applicationResourcesFolder.resolve("cnc_bending_machine_1_state_2.dae"));
		map.put("f6dc66094a7dd0903ca9fb3543374942", applicationResourcesFolder.resolve("cnc_bending_machine_2_state_1.dae"));
		map.put("969f30e4e06bfc7fd984536e15a18d76", applicationResourcesFolder.resolve("cnc_bending_machine_2_state_2.dae"));
		map.put("b0aa4610b445b52bf9fa154148b1f0da", applicationResourcesFolder.resolve("cnc_bending_machine_3_state_1.dae"));
		map.put("ddc0cf2365b8f8eec4c1d0b67f37f963", applicationResourcesFolder.resolve("cnc_bending_machine_3_state_2.dae"));
		map.put("0f7dcee685c6c536cfa51ba8c63a3c32", applicationResourcesFolder.resolve("cnc_bending_machine_4_state_1.dae"));
		map.put("fd5ecef212ca76f02bd35023e64fb52f", applicationResourcesFolder.resolve("cnc_bending_machine_4_state_2.dae"));
		map.put("a0c48de2bc8bd72333790cdf0fcd2243", applicationResourcesFolder.resolve("cnc_cutting_machine_1_state_1.dae"));
		map.put("4afa93df2f4dc6190c94c993becda9ef", applicationResourcesFolder.resolve("cnc_cutting_machine_1_state_2.dae"));
		map.put("fe1f62b383ede35b6f0d29c8eee37e0d", applicationResourcesFolder.resolve("cnc_cutting_machine_2_state_1.dae"));
		map.put("34100d76569c8af602c063928054bcce", applicationResourcesFolder.resolve("cnc_cutting_machine_2_state_2.dae"));
		map.put("24a592510be174ec85c82bdf604c232c", applicationResourcesFolder.resolve("cnc_cutting_machine_3_state_1.dae"));
		map.put("80996796628c4dbc7fc246876b310b78", applicationResourcesFolder.resolve("cnc_cutting_machine_3_state_2.dae"));
		map.put("863c7ab557f0bbd72c24ce1440db5da1", applicationResourcesFolder.resolve("cnc_cutting_machine_4_state_1.dae"));
		map.put("10b690aa9553b1f79bc7cb77b1d8ea90", applicationResourcesFolder.resolve("cnc_cutting_machine_4_state_2.dae"));
		map.put("78ae75ca46d18a030141d60c48ba48db", applicationResourcesFolder.resolve("cnc_cutting_machine_5_state_1.dae"));
		map.put("07d62b7136efea8870114f5c1c062908", applicationResourcesFolder.resolve("cnc_cutting_machine_5_state_2.dae"));
		map.put("e4e4f06f8f7fc6d059b95eb4b6d648a8", applicationResourcesFolder.resolve("cnc_cutting_machine_6_state_1.dae"));
		map.put("9450eb6f9c6574cc572f2aeed1721ad5", applicationResourcesFolder.resolve("cnc_cutting_machine_6_state_2.dae"));
		// The grinding, horizontal machining, lathe and vertical machining groups follow the same
		// numbered state pattern as the entries above. Because every pair is spelled out in full,
		// a missing state file shows up only as an empty Optional at lookup time and not as any
		// error while the table is built.
		map.put("a943755ca625f3f756286981e00c9277", applicationResourcesFolder.resolve("cnc_grinding_machine_1_state_1.dae"));
		map.put("f4c68cc6ea3226e22897e4203e158615", applicationResourcesFolder.resolve("cnc_grinding_machine_1_state_2.dae"));
		map.put("871f854883954a56ae1dddf094c7a239", applicationResourcesFolder.resolve("cnc_grinding_machine_2_state_1.dae"));
		map.put("1e8c6b323fd145d24ec760b8f0073392", applicationResourcesFolder.resolve("cnc_grinding_machine_2_state_2.dae"));
		map.put("37ae00f2ebf419e43fc99cd07256ea0e", applicationResourcesFolder.resolve("cnc_grinding_machine_3_state_1.dae"));
		map.put("7d9cb52972ee859d5258b3a73adaedc7", applicationResourcesFolder.resolve("cnc_grinding_machine_3_state_2.dae"));
		map.put("990da3a076dd68fe2417e280041bc8e2", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_1_state_1.dae"));
		map.put("9f084ee58db2af86681d0ea55f0f7df9", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_1_state_2.dae"));
		map.put("95e00827b8c90c4526f4712609ef09c0", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_2_state_1.dae"));
		map.put("d28497cbe681134e28dc19432dfc91ef", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_2_state_2.dae"));
		map.put("3790a0ea137ebaed19ee841c95f05934", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_3_state_1.dae"));
		map.put("0e83bfce1453f29b25309a80a922281c", applicationResourcesFolder.resolve("cnc_horizontal_machining_center_3_state_2.dae"));
		map.put("5766fba25336491bbc1c659e0a63dad1", applicationResourcesFolder.resolve("cnc_lathe_machine_1_state_1.dae"));
		map.put("a52e93e8f93ece3caa199d7e3358f404", applicationResourcesFolder.resolve("cnc_lathe_machine_1_state_2.dae"));
		map.put("e7fa492817e9e36d2e74c0fb90fbd142", applicationResourcesFolder.resolve("cnc_lathe_machine_2_state_1.dae"));
		map.put("af47b6e2ad0066bc17df82694997db83", applicationResourcesFolder.resolve("cnc_lathe_machine_2_state_2.dae"));
		map.put("95fd35b6d6bd1d04cc469a60aadbe76f", applicationResourcesFolder.resolve("cnc_lathe_machine_3_state_1.dae"));
		map.put("ce75ed0cbd3756578b717e447fd07156", applicationResourcesFolder.resolve("cnc_lathe_machine_3_state_2.dae"));
		map.put("21779ead7b3c6ee2bf627bd8d06381c0", applicationResourcesFolder.resolve("cnc_lathe_machine_4_state_1.dae"));
		map.put("3d8e91739764200389050545f5601e47", applicationResourcesFolder.resolve("cnc_lathe_machine_4_state_2.dae"));
		map.put("9c18c9492976bf64432739806611ab65", applicationResourcesFolder.resolve("cnc_lathe_machine_5_state_1.dae"));
		map.put("a37eb1133fddde7c3fe301bc4b5a57d8", applicationResourcesFolder.resolve("cnc_lathe_machine_5_state_2.dae"));
		// The rolling machine groups have three states per machine instead of two. Nothing in this
		// class assumes a fixed number of states per machine, so groups of different sizes sit
		// side by side in the same flat table.
		map.put("0148e998b4f6e4dd749966cba668f5bf", applicationResourcesFolder.resolve("cnc_rolling_machine_1_state_1.dae"));
		map.put("e20b659f76e0cdf305219edea156fda2", applicationResourcesFolder.resolve("cnc_rolling_machine_1_state_2.dae"));
		map.put("9a29d9f30b1632a700d7a3d1a2a06043", applicationResourcesFolder.resolve("cnc_rolling_machine_1_state_3.dae"));
		map.put("30373a351393826c477973b085821ae3", applicationResourcesFolder.resolve("cnc_rolling_machine_2_state_1.dae"));
		map.put("603190fdc1888b4b58a402d2b1523a88", applicationResourcesFolder.resolve("cnc_rolling_machine_2_state_2.dae"));
		map.put("5190cc4f36d2a311466225ed0c46ee9b", applicationResourcesFolder.resolve("cnc_rolling_machine_2_state_3.dae"));
		map.put("53c002b172e640a7acc6020b062fac7a", applicationResourcesFolder.resolve("cnc_rolling_machine_3_state_1.dae"));
		map.put("5ca993e7cba16a5236f0bf02e944bf3c", applicationResourcesFolder.resolve("cnc_rolling_machine_3_state_2.dae"));
		map.put("d7b6ac8b2324aaaf179aa240cfdde0f8", applicationResourcesFolder.resolve("cnc_rolling_machine_3_state_3.dae"));
		map.put("a8b5fc62d5627bcca94366353e7dcd0d", applicationResourcesFolder.resolve("cnc_vertical_machining_center_1_state_1.dae"));
		map.put("b8e17067c571c8c2bc3c9e15ed6db841", applicationResourcesFolder.resolve("cnc_vertical_machining_center_1_state_2.dae"));
		map.put("e87760711bba09df466ae833f4011c50", applicationResourcesFolder.resolve("cnc_vertical_machining_center_2_state_1.dae"));
		map.put("2fa543948d9544f59d2299b3d9c17c88", applicationResourcesFolder.resolve("cnc_vertical_machining_center_2_state_2.dae"));
		map.put("b33f719ccb21cffcde681d134231b087", applicationResourcesFolder.resolve("cnc_vertical_machining_center_3_state_1.dae"));
		map.put("a4318d16f4190a89ae86af107c1e0d83", applicationResourcesFolder.resolve("cnc_vertical_machining_center_3_state_2.dae"));
		map.put("5cbf33ad03a503308ce342fdbed20a42", applicationResourcesFolder.resolve("cnc_vertical_machining_center_4_state_1.dae"));
		map.put("967a57a02321031caf94dc74dc2c36d3", applicationResourcesFolder.resolve("cnc_vertical_machining_center_4_state_2.dae"));
		map.put("63cc9abf6793a20af912df7858d65c69", applicationResourcesFolder.resolve("cnc_vertical_machining_center_5_state_1.dae"));
		map.put("b6963a88228e1108c31d0b6b3e0ddbef", applicationResourcesFolder.resolve("cnc_vertical_machining_center_5_state_2.dae"));
		map.put("4e72d9c0d6a72b1f8f99148cdab01ca9", applicationResourcesFolder.resolve("column.dae"));
		map.put("cfedc1530a7393484d9fab716b5c1e4f", applicationResourcesFolder.resolve("computer_on.dae"));
		map.put("526b81e1472f9209e6d8b849a85912e0", applicationResourcesFolder.resolve("concrete_mixer_car.dae"));
		map.put("cd1cacb3e0b485b1252976d187423bb0", applicationResourcesFolder.resolve("cone.dae"));
		// container.dae, container20.dae, container40.dae and container_1.dae to container_4.dae
		// are distinct file names with distinct keys. Lookup is a single exact match on the
		// digest, with no fallback from a numbered name to a base name when the numbered file is
		// missing.
		map.put("507da14d1b36bbe9dfcd0686430d8a27", applicationResourcesFolder.resolve("container.dae"));
		map.put("77c6a2a3fa31031e72126c27c9bb85f2", applicationResourcesFolder.resolve("container20.dae"));
		map.put("005e1343fbf9d7c5b1d6dc9497032dc9", applicationResourcesFolder.resolve("container40.dae"));
		map.put("076b2497ce3717cf68333ad1383164a5", applicationResourcesFolder.resolve("container_1.dae"));
		map.put("fe6a13f479cf86479f275f659fb73774", applicationResourcesFolder.resolve("container_2.dae"));
		map.put("1574b8ef74876cf50f781a6d6267cff4", applicationResourcesFolder.resolve("container_3.dae"));
		map.put("791a96262ceec9170e80ab40d088285c", applicationResourcesFolder.resolve("container_4.dae"));
		map.put("f65ae5902567a08b2bb8592fefd49822", applicationResourcesFolder.resolve("container_ship_empty.dae"));
		map.put("0bdaa7bf6b35a45331276645bc52e928", applicationResourcesFolder.resolve("container_ship_loaded.dae"));
		map.put("a9c3a749770a519e82d6b86b76599204", applicationResourcesFolder.resolve("container_stack_long.dae"));
		map.put("7426900ae7b43adbfc6eb5a264fe1a27", applicationResourcesFolder.resolve("container_stack_short.dae"));
		map.put("3098408e030feab073e5c173991abaf1", applicationResourcesFolder.resolve("continuous_miner.dae"));
		map.put("5bb6536cbc05db8ee9e4a78b07ed4b5e", applicationResourcesFolder.resolve("controller_1.dae"));
		map.put("a62003164ec08ef8823a4e93dceac30a", applicationResourcesFolder.resolve("controller_2.dae"));
		map.put("4cf91991ac44a3aed441e805bad4c51d", applicationResourcesFolder.resolve("conveyor_system_part.dae"));
		map.put("e0509c290daa4947043c2b219df894c9", applicationResourcesFolder.resolve("cooler_tower.dae"));
		map.put("504defc487baf44b0f9c805763efa614", applicationResourcesFolder.resolve("cooler_tower_2.dae"));
		map.put("e91259d1efb2cff832bdce75bf274195", applicationResourcesFolder.resolve("couch_1.dae"));
		map.put("c1a7f6756f02ad423eb040031f3bf0b6", applicationResourcesFolder.resolve("couch_2.dae"));
		// The covered hopper lengths are part of each file name and carry no meaning for this
		// class; it never parses a length or any other value out of a name.
		map.put("6dff99a8164b1d44880673a574286e0e", applicationResourcesFolder.resolve("covered_hopper_41.9ft.dae"));
		map.put("d649619a10874138682f6e7d53b11828", applicationResourcesFolder.resolve("covered_hopper_58.0ft.dae"));
		map.put("e75dd13dafb39e0d1079701300e0a37b", applicationResourcesFolder.resolve("covered_hopper_59.0ft.dae"));
		map.put("297211d0b9af643db9d7cdaf6888c94a", applicationResourcesFolder.resolve("covered_hopper_60.0ft.dae"));
		map.put("df1d15a25a23c22c4f96f4c8ba5b96a8", applicationResourcesFolder.resolve("covered_hopper_64.7ft.dae"));
		map.put("712886d81dbd349a26f697234bac30ff", applicationResourcesFolder.resolve("covered_hopper_68.3ft.dae"));
		map.put("4e35d942db1348454489acbaf30a994d", applicationResourcesFolder.resolve("covered_hopper_70.0ft.dae"));
		map.put("7b056d95c32c1d6a58e6b456216f58ca", applicationResourcesFolder.resolve("cow.dae"));
		map.put("290fbcfd029c16b72c0ba6343304072c", applicationResourcesFolder.resolve("crane_part_1.dae"));
		map.put("ccb93480a58dac21e3c7bb1dcbd21576", applicationResourcesFolder.resolve("crane_part_2.dae"));
		map.put("16e561432ca59c79069e0c01a71491ed", applicationResourcesFolder.resolve("cruise_ship.dae"));
		map.put("15b655532fffb481667f8a623fa1886a", applicationResourcesFolder.resolve("dc.dae"));
		map.put("6807b32e844797cb45293c95aeebd853", applicationResourcesFolder.resolve("detector.dae"));
		map.put("492dd5cb721cb763fc2f9663f2eb3c09", applicationResourcesFolder.resolve("doctor.dae"));
		map.put("4cfc579e3b79a9dc2ac9724b5d153fe1", applicationResourcesFolder.resolve("door.dae"));
		map.put("3352a109b8dc43e84117dbca6b411be0", applicationResourcesFolder.resolve("dozer.dae"));
		map.put("3b1ec96de3618d242016bab33885af97", applicationResourcesFolder.resolve("dragline.dae"));
		map.put("aad085f486991057e69aba28a7d4d492", applicationResourcesFolder.resolve("ecg.dae"));
		map.put("f1be4be129dc20a7a386c72d67ebf1bb", applicationResourcesFolder.resolve("explosion_1.dae"));
		map.put("ca37473e79258e7e0ba9eead67f66b2e", applicationResourcesFolder.resolve("explosion_2.dae"));
		map.put("59e4932a98315299eadc62b5ba772395", applicationResourcesFolder.resolve("face_drill_rig.dae"));
		map.put("ffbcedc65e3cb4bef0a6a8670bbfc087", applicationResourcesFolder.resolve("factory.dae"));
		map.put("e558978872fc9815275465d5f783b554", applicationResourcesFolder.resolve("factory_2.dae"));
		map.put("968a0ffc21e22a95a9f3b325847d415e", applicationResourcesFolder.resolve("fence.dae"));
		map.put("17a7323b1fca533a31c17822d7247462", applicationResourcesFolder.resolve("fighter.dae"));
		map.put("d1878ef6b653a57843ebb0e475214e5a", applicationResourcesFolder.resolve("fire.dae"));
		map.put("de007d5c08b85febb2d6d14f99463a74", applicationResourcesFolder.resolve("fire_big.dae"));
		map.put("d96f9a05b990b956c064fe5878ca7efa", applicationResourcesFolder.resolve("fire_extinguisher.dae"));
		map.put("2549b756881fd84b9b53688659dbf985", applicationResourcesFolder.resolve("forklift.dae"));
		// The lowercase short names here and elsewhere are taken as literal file names. Whatever
		// they stand for is decided by whoever chooses the value passed to findResource, not by
		// this table.
		map.put("d5f47a83a269d3057c591a0b3cedfd1f", applicationResourcesFolder.resolve("fpso.dae"));
		map.put("dcbfe5954a645c06cf6608ea29be0eb1", applicationResourcesFolder.resolve("gantry_crane.dae"));
		map.put("ddbed8ef887a7b301cfbc46a32df1559", applicationResourcesFolder.resolve("garbage_truck.dae"));
		map.put("8dd4c30a0620a06c7cd333971c85b88e", applicationResourcesFolder.resolve("gas_carrier.dae"));
		map.put("4629f8ea2f5bc4480e7e916f0a89e52c", applicationResourcesFolder.resolve("gas_station.dae"));
		map.put("905c5e54f7e68d28f092d0d45495ecd3", applicationResourcesFolder.resolve("generator.dae"));
		map.put("8f526a4e9dfb08f2c18afd8b2c7f940a", applicationResourcesFolder.resolve("girl.dae"));
		// gondolacar.dae and the gondola_car_ files with lengths are unrelated entries in this
		// table. A lookup that lands on one never considers the others, even if their names look
		// alike.
		map.put("70b147196c48cbd6bbfd05fc5115c689", applicationResourcesFolder.resolve("gondolacar.dae"));
		map.put("61eda8333cc7821b817c881986906cfd", applicationResourcesFolder.resolve("gondola_car_34.1ft.dae"));
		map.put("cf38f7c266035cbf1154b94cd08a1146", applicationResourcesFolder.resolve("gondola_car_44.9ft.dae"));
		map.put("a44a2148cf4c412644b85b162bbb11a8", applicationResourcesFolder.resolve("gondola_car_48.7ft.dae"));
		map.put("be66b397965f871cb34fba58ab81c739", applicationResourcesFolder.resolve("gondola_car_51.9ft.dae"));
		map.put("f7e7a0bab2cd4f7da30ce9b3edc2c826", applicationResourcesFolder.resolve("gondola_car_56.9ft.dae"));
		map.put("dcc4ba2f701449a36b6ea09c3485591c", applicationResourcesFolder.resolve("gondola_car_64.9ft.dae"));
		map.put("84cd9fe515de391fa51970193cc07f4a", applicationResourcesFolder.resolve("gondola_car_70.4ft.dae"));
		map.put("7b500a2ff52715c47ed2d1eb6fef0112", applicationResourcesFolder.resolve("gurney.dae"));
		map.put("a3336396174e3f38345cfb9421ac8e4d", applicationResourcesFolder.resolve("hangar_2.dae"));
		map.put("2606ea8f71d1258b09e1a49ea7f21582", applicationResourcesFolder.resolve("hangar_closed.dae"));
		map.put("64375646f871234373fc3f5b776f872f", applicationResourcesFolder.resolve("hangar_open.dae"));
		map.put("62c5ca856459041d77e62ec2736ae465", applicationResourcesFolder.resolve("haul_truck.dae"));
		map.put("751577d470fba583ba1ded65c2feead5", applicationResourcesFolder.resolve("helicopter.dae"));
		map.put("4cb435cdde3f4abf8b00bb7455154cce", applicationResourcesFolder.resolve("hopper.dae"));
		map.put("47ca8fa298a008ba4980524d28ff6978", applicationResourcesFolder.resolve("hoppercar.dae"));
		map.put("7cd91128858387635871606feefaa4f6", applicationResourcesFolder.resolve("hopper_2.dae"));
		map.put("8c4c2284296448dd55d12b4f8de6f5d6", applicationResourcesFolder.resolve("hopper_3.dae"));
		map.put("9dbf115dd113447400013b5ae3f8aae7", applicationResourcesFolder.resolve("hospital.dae"));
		map.put("5ffa7ec063da87598aca5d9a4c359925", applicationResourcesFolder.resolve("house.dae"));
		map.put("da6f731d9e68f0cc72600e826cba3054", applicationResourcesFolder.resolve("house_2.dae"));
		map.put("3b85e11beabd4a9ae38320078daff497", applicationResourcesFolder.resolve("house_2_night.dae"));
		map.put("72f262a1048a8555fea85437559c0127", applicationResourcesFolder.resolve("humvee.dae"));
		// The intermodal flat car entries come as loaded and unloaded pairs for each length. As
		// with the machine states, swapping between the two is done by passing a different value
		// to findResource.
		map.put("fcdf1a89917f2d59f65e43ac751747b0", applicationResourcesFolder.resolve("intermodal_flat_car_64.8ft_loaded.dae"));
		map.put("6a1a71aad09a884dd1523cd06274bb7c", applicationResourcesFolder.resolve("intermodal_flat_car_64.8ft_unloaded.dae"));
		map.put("bb20e46877a706f6363f391469533629", applicationResourcesFolder.resolve("intermodal_flat_car_87.8ft_loaded.dae"));
		map.put("f7179ab9835b449f7dd0240b4a176526", applicationResourcesFolder.resolve("intermodal_flat_car_87.8ft_unloaded.dae"));
		map.put("6d646ede9e3e22eae3a2fbae99eadd6b", applicationResourcesFolder.resolve("intermodal_flat_car_90.6ft_loaded.dae"));
		map.put("66a648de167edc4d0da5a5c38ba6c8c8", applicationResourcesFolder.resolve("intermodal_flat_car_90.6ft_unloaded.dae"));
		map.put("9adb00ed1c74c0e3c7ef7528d384b9bd", applicationResourcesFolder.resolve("intermodal_flat_car_94.7ft_loaded.dae"));
		map.put("c139304b8549f7da82aac729cef18614", applicationResourcesFolder.resolve("intermodal_flat_car_94.7ft_unloaded.dae"));
		map.put("2d622aa6ada8fd5c22d1d6b9e8a64303", applicationResourcesFolder.resolve("keyboard.dae"));
		map.put("2d82159afc35521a38de8b6af9c5fd23", applicationResourcesFolder.resolve("lamp.dae"));
		map.put("d5b2ab17e0e1cac7875d78dc5df2341e", applicationResourcesFolder.resolve("laptop_open_off.dae"));
		map.put("1034084208c7955cc96c7ee994804ba8", applicationResourcesFolder.resolve("launch_vehicle.dae"));
		map.put("cd5354914fc99fe1d6920c178c008f38", applicationResourcesFolder.resolve("lhd_vehicle.dae"));
		map.put("fe802d66eff6a3108e2973d77f577f5a", applicationResourcesFolder.resolve("locker.dae"));
		map.put("be894f397a3bc240d00fd40b25d7fc3d", applicationResourcesFolder.resolve("locker_2.dae"));
		map.put("9ae98556b0928e9da748e41904e411e5", applicationResourcesFolder.resolve("locker_3.dae"));
		map.put("e80f3d0af6f946b74f96755b2252e412", applicationResourcesFolder.resolve("locomotive.dae"));
		// The left and right locomotive files are separate entries. The registry does not mirror a
		// model or derive one side from the other; each side needs its own file on disk.
		map.put("2ba986e8d549bff6987b5212b324419d", applicationResourcesFolder.resolve("locomotive_1_left.dae"));
		map.put("4429ae678f3a8c0d87208b3da633a41c", applicationResourcesFolder.resolve("locomotive_1_right.dae"));
		map.put("a1d4b099f81e115597ab00ab83859ee1", applicationResourcesFolder.resolve("locomotive_2_left.dae"));
		map.put("b61732218e5264f585cd23298a52fb32", applicationResourcesFolder.resolve("locomotive_2_right.dae"));
		map.put("77891ee7fbacd8a30686821f6c79c259", applicationResourcesFolder.resolve("lorry.dae"));
		map.put("f6345710c5cd95274dd77e790e7d06bc", applicationResourcesFolder.resolve("lsv.dae"));
		map.put("2128f7bd6dd85b660c63aa9f72d1f6f1", applicationResourcesFolder.resolve("mdr.dae"));
		map.put("1c084a031d40f0b30f513b3d899db799", applicationResourcesFolder.resolve("mine_truck.dae"));
		map.put("85b1bce569bccb02740469c28806181c", applicationResourcesFolder.resolve("monitor_on.dae"));
		map.put("1dc6998357292a5a8ca7d81c05076657", applicationResourcesFolder.resolve("motorcycle.dae"));
		map.put("d07376e657d66fd3f68c2aeaf49882ba", applicationResourcesFolder.resolve("nurse.dae"));
		map.put("b621fc67969aa281e7c4da12bd747d58", applicationResourcesFolder.resolve("officer.dae"));
		map.put("800e65b1083d01d7d81329379b06f863", applicationResourcesFolder.resolve("officeworker.dae"));
		map.put("20129d29b5aebf7c3496d13394954eb7", applicationResourcesFolder.resolve("oil_refinery.dae"));
		map.put("ffa5d897a083af7ecdc339793f9bd907", applicationResourcesFolder.resolve("oil_rig.dae"));
		map.put("883a3033975f7e627cc073b8e73cb6b3", applicationResourcesFolder.resolve("oil_rig_2.dae"));
		map.put("8a94930053b68b02783ca5826ec5328e", applicationResourcesFolder.resolve("oil_rig_platform.dae"));
		map.put("5133ae8a839ecb0601d0ccb8cba7b5af", applicationResourcesFolder.resolve("oil_tanker_1.dae"));
		map.put("56db00ecf25ca29ef69b589faec1475b", applicationResourcesFolder.resolve("oil_tanker_2.dae"));
		map.put("71a15ec8bcd4860b99c6ca61142433ce", applicationResourcesFolder.resolve("ol.dae"));
		map.put("40c67c9eb97797104e3fa1858b8a1559", applicationResourcesFolder.resolve("opencar.dae"));
		map.put("839ef4ab8e737a6b5e8e6f6a6194f922", applicationResourcesFolder.resolve("open_top_hopper_48.8ft.dae"));
		map.put("5ed6702d0d56c1af3c0e804db8a044cf", applicationResourcesFolder.resolve("open_top_hopper_51ft.dae"));
		map.put("525ffe8b50f92791a51f559161f9c97a", applicationResourcesFolder.resolve("open_top_hopper_53.1ft.dae"));
		map.put("6a0bf6721df3bf28c3ed31b25b558d29", applicationResourcesFolder.resolve("ot.dae"));
		map.put("39d9c408e734c3f4acce29c7ad74798e", applicationResourcesFolder.resolve("pallet.dae"));
		map.put("433ec7a3f15be96561fd1ebc51fd013a", applicationResourcesFolder.resolve("pallettrolley.dae"));
		map.put("591928f34efc2217e3ee0662e76bdd06", applicationResourcesFolder.resolve("pallet_trolley_2.dae"));
		// Every value in the table shares the same base folder, so moving all models to another
		// folder only needs a change to the folder the resource context returns, not to any of
		// these lines.
		map.put("fabed696b5e6c18567f7b46ee0725e10", applicationResourcesFolder.resolve("panel_1.dae"));
		map.put("d6d92ce51b1b82bddaf119229a28f228", applicationResourcesFolder.resolve("panel_2.dae"));
		map.put("adf853f0c3d76abfd666625331c9475e", applicationResourcesFolder.resolve("panel_3.dae"));
		map.put("b58af9fb2be4095267bb7b0244e9b479", applicationResourcesFolder.resolve("parking.dae"));
		map.put("ea18d33f783bb3f66c926bc8dd3f78dd", applicationResourcesFolder.resolve("passenger_car_1.dae"));
		map.put("f9f9504573f30b83900888d26ddc7b14", applicationResourcesFolder.resolve("passenger_car_4_state_1.dae"));
		map.put("eeb13d026b2b1413a581bdd48246bbf8", applicationResourcesFolder.resolve("passenger_car_4_state_2.dae"));
		map.put("f142cef4a128634f73ec281ce3ae4ae0", applicationResourcesFolder.resolve("passenger_car_5_state_1.dae"));
		map.put("c44ea57a1385318197d04f28cb906d3d", applicationResourcesFolder.resolve("patient_2_state_1.dae"));
		map.put("b59b1861a2aa306557ac9eac08a4d7ec", applicationResourcesFolder.resolve("patient_2_state_2.dae"));
		map.put("5472b870fd3e37498f385db7b350887e", applicationResourcesFolder.resolve("patriot.dae"));
		map.put("2b53c105aaa5d2f6241ea21eae98dcb3", applicationResourcesFolder.resolve("person.dae"));
		map.put("49cc34f3e7def7d08fa0dd70fbed4a71", applicationResourcesFolder.resolve("person_sitting.dae"));
		map.put("4abd03bc7cadd639774061db44b17303", applicationResourcesFolder.resolve("phone.dae"));
		map.put("26c5b1065e08a35d4b744fb6d55bdc4f", applicationResourcesFolder.resolve("pipe_corner.dae"));
		map.put("65afc32ba5659a2cb1fce1f5db7ca751", applicationResourcesFolder.resolve("pipe_junction.dae"));
		map.put("b01ba70b7a3cf09ab033e090789744d4", applicationResourcesFolder.resolve("pipe_t_junction.dae"));
		map.put("dfb58384339b80d1591cb0e5cc6c8fc6", applicationResourcesFolder.resolve("pipe_valve.dae"));
		map.put("2a23dcdabe35df6556de1be2f5ff5764", applicationResourcesFolder.resolve("plain_flat_car_64.7ft.dae"));
		map.put("1c798810796a774e55e6b292d8b94738", applicationResourcesFolder.resolve("plain_flat_car_80.7ft.dae"));
		map.put("8937c3e5b09a42b6ff2fc2febe45d0bb", applicationResourcesFolder.resolve("plain_flat_car_93.8ft.dae"));
		map.put("cd06044d05e4bf6ffd2c84b5e8fef2c3", applicationResourcesFolder.resolve("policeman.dae"));
		map.put("7d2b2348b4e4105929e152e6fcc1f0a5", applicationResourcesFolder.resolve("projector.dae"));
		map.put("6dd0f28f483e4c0da0cf9da41bf144e4", applicationResourcesFolder.resolve("pyramid.dae"));
		// The file names in this part are used letter for letter, whatever their spelling, and
		// must match the names on disk exactly for Files.exists to succeed.
		map.put("336962aced46f1eb3cf72366c4056a1c", applicationResourcesFolder.resolve("reseption_1.dae"));
		map.put("67e1d0bc0ccf71a3cecb0606a28d5d8e", applicationResourcesFolder.resolve("reseption_2.dae"));
		map.put("4cdd3727f0e67fe90f1112245362b3a7", applicationResourcesFolder.resolve("rider.dae"));
		map.put("d1ed6f7fa60d28081d8972d85038076e", applicationResourcesFolder.resolve("rider_position_2.dae"));
		map.put("a79c48424c2d6e21e082e6c06d8a9a63", applicationResourcesFolder.resolve("rider_position_3.dae"));
		map.put("97d6957dc6a650cd6d221e17e800b45d", applicationResourcesFolder.resolve("robot_1.dae"));
		map.put("4f3397020a375174815b7b4b09835b70", applicationResourcesFolder.resolve("rocket.dae"));
		map.put("e3445c973880f881e7b6cf1749636654", applicationResourcesFolder.resolve("roof_bolter.dae"));
		map.put("e3d969bc27f5c47c641935edfaa4578d", applicationResourcesFolder.resolve("roof_bolter_body.dae"));
		map.put("948ad8f089effc884c16333a0fc5f07e", applicationResourcesFolder.resolve("roof_bolter_part.dae"));
		map.put("c86caa41af72bbf14dc33e9ee38f471c", applicationResourcesFolder.resolve("scooter.dae"));
		map.put("84100532810ba97eea9f3ff852633eeb", applicationResourcesFolder.resolve("security_camera.dae"));
		map.put("a026ae466ef1b1e168849b13d85f9b7e", applicationResourcesFolder.resolve("sheep.dae"));
		map.put("0add64bd36927b1ada294f42f244f9c8", applicationResourcesFolder.resolve("sink.dae"));
		map.put("0220cfecf2b9311cb5cc4de38c4a8cd0", applicationResourcesFolder.resolve("sink_2.dae"));
		map.put("eb0e4c9534e3954320ac4edda65a0a69", applicationResourcesFolder.resolve("sittingworker.dae"));
		map.put("961632a8380d26faea2466f5ae80ed72", applicationResourcesFolder.resolve("solar_panel.dae"));
		map.put("e02a00a7b779fbc3ed995eaf5aa6a5e3", applicationResourcesFolder.resolve("soldier.dae"));
		map.put("4768edd6780b48c7b305351ed9e9f151", applicationResourcesFolder.resolve("sphere.dae"));
		// The stack car entries pair loaded and unloaded files per length, the same pattern as the
		// intermodal flat cars, and again each file has its own key.
		map.put("6b676aaff0cc2c125d29cdb26d402141", applicationResourcesFolder.resolve("stack_car_53ft_loaded.dae"));
		map.put("cb1d0733f17d831a64482f5d4d09c807", applicationResourcesFolder.resolve("stack_car_53ft_unloaded.dae"));
		map.put("f3ff1b999841bfecceac0cbbc6e6277d", applicationResourcesFolder.resolve("stack_car_67ft_loaded.dae"));
		map.put("ae985cfe52fe758726a4ca239b5ea384", applicationResourcesFolder.resolve("stack_car_67ft_unloaded.dae"));
		map.put("66e3625889a2e831ae7420a1fd9c1ea5", applicationResourcesFolder.resolve("steel_ladle_car.dae"));
		map.put("0fe08b2dcc752cd0222382248309575b", applicationResourcesFolder.resolve("steel_ladle_empty.dae"));
		map.put("4f5c0a322730bfd75f1cbd342d2be6ad", applicationResourcesFolder.resolve("steel_ladle_full.dae"));
		map.put("4ea26746cb47a263778817e6e56791b2", applicationResourcesFolder.resolve("store.dae"));
		map.put("f819c07aea39eab8fe9631449d2be285", applicationResourcesFolder.resolve("structure_1.dae"));
		map.put("c22eca39bc97c6e0b5cf0745f752c63f", applicationResourcesFolder.resolve("structure_2.dae"));
		map.put("2b04e748a9aaf3d6487518e471fdd3b8", applicationResourcesFolder.resolve("structure_3.dae"));
		map.put("e715de1640ed41dd405e111520a1d4d5", applicationResourcesFolder.resolve("structure_4.dae"));
		map.put("a3ff835fd3cf6fdede76724d439617d7", applicationResourcesFolder.resolve("structure_5.dae"));
		map.put("d99d8884677a8996de2bee5bb90b238b", applicationResourcesFolder.resolve("submarine.dae"));
		map.put("1d804ffe586038bfcdc89bc3391c723d", applicationResourcesFolder.resolve("subway_car.dae"));
		map.put("2024abe0ab8fef4c86361feeb13f015c", applicationResourcesFolder.resolve("subway_car_open.dae"));
		map.put("d767d8acbd49790fadc229ebb8577a57", applicationResourcesFolder.resolve("suitcase_1.dae"));
		map.put("3dbf181a760ac127bbccc8533339b488", applicationResourcesFolder.resolve("suitcase_2.dae"));
		map.put("9f290a912db9235addefad0d133465fa", applicationResourcesFolder.resolve("suitcase_3.dae"));
		map.put("90910ab4b538fc66b1e10c5de7c5707e", applicationResourcesFolder.resolve("suitcase_4.dae"));
		map.put("c7012aa590baa2deb11e3e8c759eb40f", applicationResourcesFolder.resolve("suitcase_5.dae"));
		map.put("da90ae610bf8ce3708c45e82068af29c", applicationResourcesFolder.resolve("suitcase_6.dae"));
		map.put("5bd80a1c2113bee6652702701be974d2", applicationResourcesFolder.resolve("table.dae"));
		map.put("67f632e06ef781168f80e3994ad75145", applicationResourcesFolder.resolve("table_2.dae"));
		map.put("803c65c25097034f3f19b8d443401ab1", applicationResourcesFolder.resolve("table_3.dae"));
		map.put("e8b10aca3a732d99eff19dfd58387eb3", applicationResourcesFolder.resolve("tank.dae"));
		map.put("0d2ff645d59fa51f6bad295edec6c1c3", applicationResourcesFolder.resolve("tankcar.dae"));
		map.put("acf98d0960a670ce5dc15b1c869a157e", applicationResourcesFolder.resolve("tank_1.dae"));
		map.put("3b562703623187a5211f0792f779bf11", applicationResourcesFolder.resolve("tank_2.dae"));
		map.put("26f7153daed41aa078914c1c06d1ecd0", applicationResourcesFolder.resolve("tank_3.dae"));
		map.put("b105c9f869d1551058f72c8a9fdf384e", applicationResourcesFolder.resolve("tank_4.dae"));
		map.put("152e08f4dcaf0439b06588f6e25a071e", applicationResourcesFolder.resolve("tank_5.dae"));
		map.put("136738c7bb82ed7ed2b79ce5d89aa8b8", applicationResourcesFolder.resolve("tank_6.dae"));
		// The tank car lengths, like the other length-suffixed names, are plain text inside the
		// file name and are never read or compared as numbers.
		map.put("6bc237ec8e6e52d3e81697232b76f67b", applicationResourcesFolder.resolve("tank_car_43.1ft.dae"));
		map.put("2c40f3cd22a755b2b8d819623f60ad9c", applicationResourcesFolder.resolve("tank_car_49.1ft.dae"));
		map.put("7d30be02d39f60d4f9e6ec6ed9f69bdd", applicationResourcesFolder.resolve("tank_car_55.4ft.dae"));
		map.put("603f8351b2508cced71b8726994f23c8", applicationResourcesFolder.resolve("tank_car_59.3ft.dae"));
		map.put("b0c77af2b2149a17697742f255f7e753", applicationResourcesFolder.resolve("tank_car_60.3ft.dae"));
		map.put("16f6eaff017ced69014531d72b4109c0", applicationResourcesFolder.resolve("tank_car_65.8ft.dae"));
		map.put("4ca7f1ad0c6bee0dd6de2cb1f2c72553", applicationResourcesFolder.resolve("tank_car_67.1ft.dae"));
		map.put("cb095273179d88164f509791ae88e4d1", applicationResourcesFolder.resolve("tank_car_68.8ft.dae"));
		map.put("c28d150dfc9a0e438233334c545ac051", applicationResourcesFolder.resolve("tank_terminal.dae"));
		map.put("db7a953f6db999e2f71c746a3026362f", applicationResourcesFolder.resolve("tank_terminal_2.dae"));
		map.put("b97d4ec44e276234a143e093c7e76cb9", applicationResourcesFolder.resolve("tank_truck.dae"));
		map.put("d0f63d080a2e87f7e3f96e938702b16f", applicationResourcesFolder.resolve("technician.dae"));
		map.put("db262955a1f86007d0a019c9725acc07", applicationResourcesFolder.resolve("ticket_vending_machine_1.dae"));
		map.put("8d9413ecbbbbc3650d916f6f76ce9bf3", applicationResourcesFolder.resolve("ticket_vending_machine_2.dae"));
		map.put("81f97a87718e5216ed5a4ed74d929d00", applicationResourcesFolder.resolve("tip_truck.dae"));
		map.put("b2b27c5f017c8b8a1ca7dfe795299ee9", applicationResourcesFolder.resolve("toilet.dae"));
		map.put("d540a2582f6261ed7fe80dec644a775c", applicationResourcesFolder.resolve("toilet_2.dae"));
		map.put("6fb49bb892dfa8c0324721fc04a20201", applicationResourcesFolder.resolve("tomograph.dae"));
		map.put("747f5f74ff26e41f5bb20f4df34d3038", applicationResourcesFolder.resolve("tower.dae"));
		map.put("32e451962c7653e82ec5a6237ff0360e", applicationResourcesFolder.resolve("tractor.dae"));
		map.put("e543f384a406afd78e49dcba7684c854", applicationResourcesFolder.resolve("tractor_2.dae"));
		map.put("7b41c3d38d82d06b48d4f8524f5eb117", applicationResourcesFolder.resolve("tractor_3.dae"));
		map.put("3f22146a72da320e6d879a592a86d210", applicationResourcesFolder.resolve("traffic_cone.dae"));
		// Each traffic light has a base file plus separate files for particular light or sign
		// states, and each of those files has its own key. Showing a different light means looking
		// up a different value and loading a different file; this class keeps no state about which
		// light is on.
		map.put("c89317a0534935e2579526997c1f859e", applicationResourcesFolder.resolve("traffic_light_1.dae"));
		map.put("a2f0fac68d729217d5eaad8641702e4c", applicationResourcesFolder.resolve("traffic_light_1_green_light.dae"));
		map.put("fb66877b2e80cc5f6b1bf544c7290dd7", applicationResourcesFolder.resolve("traffic_light_1_red_light.dae"));
		map.put("1074b79163d38cabdef247cc8a4cbf3b", applicationResourcesFolder.resolve("traffic_light_1_yellow_light.dae"));
		map.put("57a7eac033b935aaccc6ec23c7435ebe", applicationResourcesFolder.resolve("traffic_light_2.dae"));
		map.put("d948aa1ab08b3142f3f99751557c156f", applicationResourcesFolder.resolve("traffic_light_2_green_light.dae"));
		map.put("c75d5809fbddf7e2d7a09c46c2fbca3d", applicationResourcesFolder.resolve("traffic_light_2_red_light.dae"));
		map.put("08a3a3db0bbf2f4e09c4114be0b68708", applicationResourcesFolder.resolve("traffic_light_3.dae"));
		map.put("1319e354e17b7bbeef096a741628f716", applicationResourcesFolder.resolve("traffic_light_3_green_light.dae"));
		map.put("485e4823e18796612e4f723d7e444073", applicationResourcesFolder.resolve("traffic_light_4.dae"));
		map.put("234eef9d150e7e7c3fadc3c4715484e3", applicationResourcesFolder.resolve("traffic_light_4_go_sign.dae"));
		map.put("ae556e663d854ed5dc8db5127dfd535e", applicationResourcesFolder.resolve("traffic_light_4_stop_sign.dae"));
		// Lines from here on follow the same pattern of a digest key and a resolved file name; the
		// notes above on exact names, lookup by a different value for each variant and checking
		// existence at lookup time hold for these entries too.
		map.put("3cc1487bf7095af03dd6d8b6425f56bc", applicationResourcesFolder.resolve("traffic_sign_primitive_1.dae"));
		map.put("e410616d46f04a18fb0dd51f6e5f21f4", applicationResourcesFolder.resolve("traffic_sign_primitive_2.dae"));
		map.put("b852c3f4ebe58e2d2e2bcd84182f2185", applicationResourcesFolder.resolve("traffic_sign_primitive_3.dae"));
		map.put("4e64c72e4b7efcd2eefd6577d7566c2a", applicationResourcesFolder.resolve("traffic_sign_primitive_4.dae"));
		map.put("f9c90210af1e5fe894a92f10b312ea23", applicationResourcesFolder.resolve("traffic_sign_primitive_5.dae"));
		map.put("99a1a4d114764681b4b95e33f415debd", applicationResourcesFolder.resolve("trailer.dae"));
		map.put("b135057c686e4dd91eb57c5bb06edb04", applicationResourcesFolder.resolve("trailer_2.dae"));
		map.put("976480e5494755f35d616b49930e191d", applicationResourcesFolder.resolve("trailer_3.dae"));
		map.put("39d4e0e90e2e6ddbd3580b41bbcf6212", applicationResourcesFolder.resolve("train_1_state_1.dae"));
		map.put("1dcce13c3207ac8b1fc583eb540b9210", applicationResourcesFolder.resolve("train_1_state_2.dae"));
		map.put("29953de67253cff97ba31610ca5c7e85", applicationResourcesFolder.resolve("train_2.dae"));
		map.put("277d947549b2d675411e314dbca8288a", applicationResourcesFolder.resolve("transmission_tower.dae"));
		map.put("146577c74d6ec67e516cafbf3bf751a0", applicationResourcesFolder.resolve("transmission_tower_2.dae"));
		map.put("a3b51db2c87b37d3fb9b0a13be8c45cb", applicationResourcesFolder.resolve("tree_1.dae"));
		map.put("d515c914a96e7e4ddf008a7048d96ca6", applicationResourcesFolder.resolve("tree_2.dae"));
		map.put("beecddfa44a5d041ec86315b0fb3f6cb", applicationResourcesFolder.resolve("tree_3.dae"));
		map.put("2b788cefac4f907f7760b04ce64b2b8f", applicationResourcesFolder.resolve("trolley.dae"));
		map.put("05101e19583b7af8b4296c9ec5aef4a0", applicationResourcesFolder.resolve("trolley_2.dae"));
		map.put("ea139fabf8fcce8e9f5db1218daa410d", applicationResourcesFolder.resolve("trolley_3.dae"));
		map.put("c1a43ad625bd54029add0ad4b3b3a9cd", applicationResourcesFolder.resolve("truck.dae"));
		map.put("1eacfb958312b149c3f650b57a48f81b", applicationResourcesFolder.resolve("tug.dae"));
		map.put("421eb153826c69f82442a3f16aad14ef", applicationResourcesFolder.resolve("turnstile_closed.dae"));
		map.put("02db9df7b8ebb584ee9f6e4455e7b876", applicationResourcesFolder.resolve("turnstile_open.dae"));
		map.put("c9d42101d4635c8c044f52535f510a87", applicationResourcesFolder.resolve("type62.dae"));
		map.put("fa645cffc4ade54f129e87a981285988", applicationResourcesFolder.resolve("ultrasound_scanner.dae"));
		map.put("02c71d3eddab5ce1adfacad6457aadfa", applicationResourcesFolder.resolve("vehicle_flat_car_93.8ft.dae"));
		map.put("4785c85080465a36743c0be3e20c72c8", applicationResourcesFolder.resolve("vending_machine.dae"));
		map.put("d2ce0a0e7967ff1a9b00d847282cde53", applicationResourcesFolder.resolve("warehouse.dae"));
		map.put("ade3bb9dc7cdd6180b3cd763f166b513", applicationResourcesFolder.resolve("warehouse_2.dae"));
		map.put("619b2957fcb9061a0465ea334b176875", applicationResourcesFolder.resolve("warehouse_3.dae"));
		map.put("fa1c1143f9aa0920aec425e50de861ad", applicationResourcesFolder.resolve("warship.dae"));
		map.put("987b122e219437900a66b42eadbd2f0e", applicationResourcesFolder.resolve("warship_2.dae"));
		map.put("75d4d1d549a36375ef75b712f0511373", applicationResourcesFolder.resolve("washer.dae"));
		map.put("d28aed94e093e53ad97b05dba5db8c7b", applicationResourcesFolder.resolve("washer_door.dae"));
		map.put("5004468264ec8b2659d883f3f1470bab", applicationResourcesFolder.resolve("washer_no_door.dae"));
		map.put("fd42ef40978c792c0a03021634d2f2b4", applicationResourcesFolder.resolve("wastecart.dae"));
		map.put("e64ec5dd9f971845ac20cd96ed7f2618", applicationResourcesFolder.resolve("wheelchair.dae"));
		map.put("68543c4dfcf41c7f2159be386cc4f530", applicationResourcesFolder.resolve("wheelchair_with_person.dae"));
		map.put("db5006e8b061a868d288c985150ab9da", applicationResourcesFolder.resolve("wind_turbine_blades.dae"));
		map.put("cd6916f71057f0b192c5a9b7732f1194", applicationResourcesFolder.resolve("wind_turbine_blades_centered.dae"));
		map.put("71b0fc8f51d1ccab8281b911063b8f11", applicationResourcesFolder.resolve("wind_turbine_tower.dae"));
		map.put("93947ab857d5ad958aafcd59e453f4b2", applicationResourcesFolder.resolve("woman_1.dae"));
		map.put("4cdedcf1e34a340513b93f85d4ccbeb8", applicationResourcesFolder.resolve("woman_2.dae"));
		map.put("b50c9c05a01fd5aff7dc91877d0abcab", applicationResourcesFolder.resolve("worker.dae"));
		map.put("a6e06bce63a45c6d669f166164bd5cea", applicationResourcesFolder.resolve("worker_sitting.dae"));
		// x-ray_2.dae and x-ray_scanner.dae include a hyphen that is kept as part of the file
		// name. xray.dae on the line after next is a different name and a different file.
		map.put("e4b9d3beb3eac25d94cb581633f2b1bd", applicationResourcesFolder.resolve("x-ray_2.dae"));
		map.put("b11f0b9e53683e95758d785d6e80a2f2", applicationResourcesFolder.resolve("x-ray_scanner.dae"));
		map.put("86d1f02c1b654537c71a8aba05fee194", applicationResourcesFolder.resolve("xray.dae"));
		// The filled HashMap becomes the value of pathsByDigest. No reference to it is kept
		// anywhere else, so it can only be read through findResource.
		return map;
	}
}
