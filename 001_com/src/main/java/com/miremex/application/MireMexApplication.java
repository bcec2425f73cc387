/*
 * Starts an Eclipse RCP application and keeps it to one running instance. It first starts the
 * first installed bundle from a fixed candidate list. It then maps the license product code to an
 * edition and a serialization product. Next it either hands this launch's command line to an
 * instance that is already running, or takes the instance-location lock and runs the workbench.
 * The lock holder opens a ServerSocket on a port saved in preferences, and a later launch reads
 * that port and sends its arguments as one text line. The static workbenchAdvisor is only set once
 * start reaches the workbench.
 */
package com.miremex.application;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.objectmodel.support.ClassPathManager;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.Product;
import com.miremex.ui.ProductEdition;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LongArrayString;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Optional;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public final class MireMexApplication implements IApplication {

	/**
	 * Stays null until the listener job binds its port; the job thread writes it and stop closes
	 * it.
	 */
	private ServerSocket serverSocket = null;
	private static MireMexWorkbenchAdvisor workbenchAdvisor;
	private static final String bundleVersion;
	private static final String[] mainPluginIds;

	static {
		// Runs at class load, so the plug-in activator must already return a default instance; the
		// value is the Bundle-Version manifest header.
		bundleVersion = (String) MireMexUIPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
		// Candidate main plug-in ids in priority order; start tries them in turn and uses the
		// first one that is installed.
		mainPluginIds = new String[] {
				new LongArrayString(new long[] {5101880765191390210L, 6923724600105959168L, 2966209249061346028L, 1431517852228616186L}).toString(),
				new LongArrayString(new long[] {2147745859860813093L, -4892385975914968789L, 8755350119058188115L, -8133438415461489505L, -1285143667634560076L}).toString(),
				new LongArrayString(new long[] {8201930714174572639L, -1386406879486666908L, 4995947928044774538L, -6751995190317015133L}).toString(),
				new LongArrayString(new long[] {7422592623800957380L, -6077944572061181190L, -4632943889017173019L, 7432854529766934796L}).toString(),
				new LongArrayString(new long[] {8996046731004320533L, 1115180232495452156L, -552425019214476860L, -8075599059061260580L}).toString() };
	}
	
	private void saveCommandLineArg(final String commandLine) {
		MireMexPreferences.getPreferenceStore().setValue("OpenModelsCommandLineArg", commandLine);
	}

	public static void preloadPlugins() {
		// Bundles that are not installed are skipped, because loadPlugin returns null for them
		// instead of failing.
		loadPlugin("com.miremex.dongle.user");
		
		loadPlugin(new LongArrayString(new long[] {-1172253472160643862L, -6785535022543552221L,
				-8864164562312820601L, -6770810496866187140L, -5688238119979493334L}).toString());
		
		loadPlugin(new LongArrayString(new long[] {-2812548473147261863L, -8856528674379370993L, 1850986551152273398L, -5275602369081697002L}).toString());
		loadPlugin(new LongArrayString(new long[] {3065300838895677072L, 9165017574502389155L, -3480441036731066937L, 7228409980375129552L, 3730111399208086018L}).toString());
		loadPlugin(new LongArrayString(new long[] {7295148626931577184L, 2159208123116511246L, -7696952129113688028L, -8616010476527394220L}).toString());
		loadPlugin(new LongArrayString(new long[] {-6358586241163953562L, -817553111026181867L, -1762298212158110844L, -3248714922162972468L, -6317811050025719329L, -6174266242138829064L}).toString());
		loadPlugin(new LongArrayString(new long[] {-3887116400987061504L, -9061185932821286891L, 5667714090081626658L, -7283807202812814874L}).toString());
		
		// computed but not used
		int editionSupported = LicenseManager.getProductCode() != 74 && LicenseManager.getProductCode() != 1232 && LicenseManager.getProductCode() != 56 ? 0 : 1;
		
		loadPlugin(new LongArrayString(new long[] {7891884442682187148L, 1046457083595439146L, 2295730080033493430L, -8935161008605664636L, -7041855851973456351L, -8553795507046486177L}).toString());
		loadPlugin(new LongArrayString(new long[] {7832129491057798708L, 4982910655547594026L, 3960464877006072845L, -542573814924555510L, 717696445419405958L, 4147330650301300709L}).toString());
		loadPlugin(new LongArrayString(new long[] {-289752013766366867L, -1729741999632575191L, 6491640506279359332L, 2747859479651220525L, -5121049318170128634L}).toString());
		loadPlugin(new LongArrayString(new long[] {-193103727191554769L, 2329799060584179903L, -7498877617674222454L, 8692736948843641315L, 4256074445241399533L}).toString());
		
		loadPlugin(new LongArrayString(new long[] {7397933347003098385L, 4386700964620489267L, 7499095188018326369L, 5470727421677860111L, -1752704548963676836L, 8074361997238113078L}).toString());
		loadPlugin(new LongArrayString(new long[] {-5705072902130048768L, 4679855060883784496L, -7249987316643901291L, -364583805505239619L, 7823963982856280899L}).toString());

		loadPlugin(new LongArrayString(new long[] {5128863511705339985L, -664956586696604400L, -3967821432191724885L, -5648675066703082085L}).toString());
		
		// this bundle's entries are added to the system class path
		Bundle classPathBundle = loadPlugin(new LongArrayString(new long[] {-521246904143817675L, -5540539872691679523L, -4019851923058068096L, 4026554245089051066L}).toString());
		// The java.class.path property is only rewritten when that bundle exists; the new value
		// comes from ClassPathManager combining the bundle with the current path.
		if (classPathBundle != null) {
			System.setProperty("java.class.path", ClassPathManager.updateClassPath(classPathBundle, System.getProperty("java.class.path")));
		}
	}

	/** The newer applications' form (what the flag chose is in no file): the same plug-ins. */
	public static void preloadPlugins(boolean flag) {
		// The flag is ignored; both forms start the same bundles.
		preloadPlugins();
	}

	/**
	 * SneakyThrows lets a BundleException from start propagate without being declared.
	 */
	@SneakyThrows
	public static Bundle loadPlugin(final String pluginId) {
		// Platform.getBundle gives null when no bundle with that symbolic name is available.
		final Bundle bundle = Platform.getBundle(pluginId);
		if (bundle != null) {
			bundle.start();
		}
		return bundle;
	}

	/**
	 * Returns false when another process already holds the instance location lock; start treats
	 * that as a running instance.
	 */
	private final boolean lockInstanceLocation() throws IOException {
		Location instanceLocation = Platform.getInstanceLocation();
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Instance location: " + instanceLocation.getURL());
		return instanceLocation.lock();
	}
	
	public static IStatusLineManager getStatusLineManager() {
		// Valid only after start has created the advisor; before that the static field is null.
		return workbenchAdvisor.getStatusLineManager();
	}
	
	public static final String getBundleVersion() {
		return bundleVersion;
	}
	
	public Object start(IApplicationContext context) {
		
		//Load miremex
		Bundle bundle = null;
		
		// Only the winning candidate is started; later ids in the list are never touched.
		for (String pluginId : mainPluginIds) {
			//The first main plugin that is installed is used
			bundle = MireMexApplication.loadPlugin(pluginId);
			if (bundle != null) {
				break;
			}
		}
		// If no candidate is installed, the JVM exits with status 0 before any license check or UI
		// work.
		if (bundle == null) {
			System.err.println("No main plugin found. Exit");
			System.exit(0);
		}
		
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new LongArrayString(new long[] {-7181145593766360840L, 9161139961164585693L, 7733361444868683052L, -1591328553425911990L, 2119775656537088985L, 927508253154842016L, -276716834722281510L}).toString(), System.getProperty("java.vm.version"), bundleVersion);
		
		Product product; // used to initialize serialization service
		
		// The product code sets both the edition number and the serialization product; for
		// example, code 307 gives edition 1 and Product.Advanced. Any other code throws before
		// preferences, the lock or the display are touched.
		if (LicenseManager.getProductCode() == 74) {
			ProductEdition.setEdition(2);
			product = Product.Professional;
		} else if (LicenseManager.getProductCode() == 307) {
			ProductEdition.setEdition(1);
			product = Product.Advanced;
		} else if (LicenseManager.getProductCode() == 1232) {
			ProductEdition.setEdition(4);
			product = Product.University;
		} else if (LicenseManager.getProductCode() == 56) {
			ProductEdition.setEdition(5);
			product = Product.Personal;
		} else {
			throw new IllegalStateException(new LongArrayString(new long[] {5985580426524793381L, 469724305255970628L, -9073932128560202655L, 687772382152597189L}).toString());
		}
		
		// Set before any later work so the serialization layer knows the product.
		ObjectModelSerializerImpl.setProduct(product);
		
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new LongArrayString(new long[] {-6655736963855217278L, 4028096950133510736L, -5698406430696119045L, -5401508926403855447L, -1691595325021772829L, 5527114346019209629L, 2978662195959453994L}).toString(), product);

		// Changes the default time zone for the whole JVM, so all later default-zone date handling
		// uses GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$

		MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences();

		try {
			
			// Built before the lock check so that the same string can either be forwarded to a
			// running instance or saved for this one.
			String commandLine = new Arguments(context.getArguments().get("application.args")).toPreferenceString();

			// When the lock fails, no display or workbench is created; the arguments are sent over
			// the socket and the launch ends normally.
			if (!lockInstanceLocation()) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Another running instance of MireMex detected. Passing command line and exit.");
				//Another instance of MireMex is running - lock failed.
				passArgumentsToRunningInstance(commandLine);
				return IApplication.EXIT_OK;
			}
			
			// Started before the workbench runs so that later launches can already connect; their
			// work is queued with asyncExec and runs once the event loop is running.
			startArgumentListener();
			
			// Stores this launch's own arguments in preferences so the workbench side can read
			// them.
			saveCommandLineArg(commandLine);
			
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Any failure in argument parsing, locking or listener setup ends start with exit
			// object 1.
			return 1;
		}

		// create the global default display
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.RETURN_UNSTARTABLE;
			workbenchAdvisor = new MireMexWorkbenchAdvisor();
			//Run the workbench.
			returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);
			// Only RETURN_RESTART maps to a restart; every other workbench return code maps to
			// EXIT_OK.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			} else {
				return IApplication.EXIT_OK;
			}
		} finally {
			// Disposal errors are caught so the final message below is still printed.
			try {
				if (display != null && !display.isDisposed()) {
					display.dispose();
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			System.out.println(new LongArrayString(new long[] {-590814998973235104L, 2950415964913863633L, -1067558900655671892L, -1765822951331494585L, -4764607529887621081L}).toString());
		}
	}

	void startArgumentListener() {
		// Runs the accept loop on a job worker thread so it does not block startup; setSystem
		// keeps it out of the progress UI.
		Job job = new Job("Accept arguments") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// If binding fails, the job ends with an ERROR status and forwarded launches
					// cannot connect.
					serverSocket = new ServerSocket(resolveIncomingDataPort());
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					return new Status(Status.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), null, e);
				}
				// Counts failures over the whole life of the job and is never reset by successful
				// connections; after 100 exceptions the job ends.
				int retry = 100;
				while (true) {
					try (Socket socket = serverSocket.accept();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()))){
						// Connections from non-local addresses are closed by try-with-resources
						// without reading any data.
						if (!isLocalAddress(socket.getInetAddress())) {
							continue;
						}
						// Reads exactly one line per connection, which matches the single println
						// in passArgumentsToRunningInstance.
						final Arguments arguments = new Arguments(bufferedReader.readLine());
						// A user-agent message only updates a preference and never touches the UI.
						if(arguments.isUserAgent()){
							MireMexPreferences.getPreferenceStore().setValue("MireMex.BrowserUserAgent", arguments.getUserAgent());
						}else{
							// Workbench calls must run on the display thread, so the arguments are
							// queued there and this loop returns straight to accept.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									try {
										MireMexWorkbenchWindowAdvisor.processCommandLineArguments(arguments);
										// Brings the active window's shell to the front if there
										// is one; with no active window, nothing happens.
										Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).map(w -> w.getShell()).ifPresent(Shell::forceActive);
									} catch (Exception e) {
										ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
									}
								}
							});
						}
					} catch (Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						retry--;
						if (retry == 0) {
							return new Status(Status.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), null, e);
						}
					}
				}
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * An address counts as local if it is loopback, the wildcard address, or bound to one of this
	 * machine's interfaces. The last case covers the host address that
	 * passArgumentsToRunningInstance connects from.
	 */
	private static boolean isLocalAddress(InetAddress address) throws SocketException {
		return address != null && (address.isLoopbackAddress() || address.isAnyLocalAddress()
				|| NetworkInterface.getByInetAddress(address) != null);
	}

	private int resolveIncomingDataPort() {
		// Starts from the preference default rather than a stored value. If checkPort throws, a
		// free port is used instead. The chosen port is stored so a second launch can read it with
		// getInt.
		int port = MireMexPreferences.getPreferenceStore().getDefaultInt("MireMex.IncomingDataPort");
		try {
			SharedUtils.checkPort(port);
		} catch (IOException e) {
			port = SharedUtils.findFreePort();
		}
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", port);
		return port;
	}

	@SneakyThrows
	private void passArgumentsToRunningInstance(String commandLine) {
		// Connects to the local host's address, not loopback, at the stored port; the
		// PrintWriter's autoflush makes println send the line.
		try (Socket socket = new Socket(InetAddress.getLocalHost().getHostAddress(), MireMexPreferences.getPreferenceStore().getInt("MireMex.IncomingDataPort"));
				PrintWriter p_out = new PrintWriter(socket.getOutputStream(), true)) {
			p_out.println(commandLine);
		}
	}

	public void stop() {
		// Closing the socket makes a blocked accept throw, and the listener loop counts that as
		// one failure.
		if (serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}
}
