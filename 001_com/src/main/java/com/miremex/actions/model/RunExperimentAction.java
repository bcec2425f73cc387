/*
 * Launches an experiment of a model after checking its setup and a license. runExperiment rejects
 * an Experiment without an active object class. It then loops until license content is obtained
 * from the source chosen by LicenseSettings.getLicenseType(), offering a retry dialog after each
 * failure. After that it registers the console listener, runs run(...) under a busy cursor, and
 * records the experiment as last launched. run stops any running experiment, refreshes the class
 * path, builds the model and launches it through ExecutionManager; in interactive mode it replaces
 * the first process console with one that filters hyperlinks.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerConnection;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.RunMode;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.VisibleCodeMatchListener;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;

/**
 * This action runs an experiment.
 */
public class RunExperimentAction extends ExperimentOperateAction {

	/**
	 * Set by the window constructor, so the most recently constructed action is the one whose tool
	 * tip resetTitle updates.
	 */
	private static RunExperimentAction currentAction;

	/**
	 * This constructor leaves currentAction unchanged, so such instances never receive tool tip
	 * updates.
	 */
	public RunExperimentAction() { }
	
	public RunExperimentAction(IWorkbenchWindow window) {
		super(window);
		currentAction = this;
	}

	@Override
	protected void init() {
		super.init();
		setId("com.miremex.actions.model.runaction");
		setText(ActionStrings.runText);
		setToolTipText(ActionStrings.runText);
		setImageDescriptor(im.findImage("icons/etool16/Run_co.gif"));
		setActionDefinitionId("com.miremex.commands.RunCommand"); //$NON-NLS-1$
	}
		
	@Override
	protected void perform(IExperiment experiment) {
		runExperiment(experiment);
	}

	public static void run(final IExperiment experiment, RunMode mode, IProgressMonitor monitor) {
		run(experiment, mode.isInteractive(), monitor);
	}

	public static void run(final IExperiment experiment, final boolean interactive, IProgressMonitor monitor) {

		final Model model = experiment.getModel();
		ExecutionManager executionManager = ExecutionManager.getInstance();

		// Only one experiment runs at a time; starting a new one stops the current one first.
		if (executionManager.isRunning()) {
			// stop the experiment that is already running
			executionManager.stopExperiment();
		}

		// The class path is refreshed and printed before BuildJob.build, so the build sees the
		// current entries.
		model.getClassPathManager().refreshClassPath( 1 );
		model.getClassPathManager().printResolvedClassPath();
		BuildJob.build(model, monitor); // builds project

		System.out.println(String.format("Start %s experiment", experiment.getName()));

		executionManager.launch(experiment);

		// The interactive flag is set only after launch, and it alone decides whether the console
		// is replaced below.
		executionManager.setInteractive(interactive);

		if (interactive) {			
			// replace the first process console with one that only keeps
			// hyperlinks to containers and Java classes of the model
			IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
			IConsole[] consoles = manager.getConsoles();
			// With no console, or when the first one is not a ProcessConsole, the launch stands
			// and the default console is kept.
			if (consoles.length <= 0) {
				return;
			}
			IConsole console = consoles[0];
			if (console instanceof ProcessConsole == false)
				return;
			
			ProcessConsole pc = (ProcessConsole) console;
			IProcess process = pc.getProcess();
			// The replacement console overrides addHyperlink so that it keeps only links whose
			// text starts with a model container or Java class name.
			ProcessConsole newConsole = new ProcessConsole(process, new ConsoleColorProvider()) {
				@Override
				public void addHyperlink(IHyperlink hyperlink, int offset, int length) throws BadLocationException {
					IDocument document = this.getDocument();					
					String hlt = document.get(offset, length);					
					// Pattern.LITERAL makes "." a literal dot. Example: a link text
					// "Main.step(Main.java:10)" splits to first = "Main", and the link is kept
					// only if a container or Java class is named "Main". A name that matches both
					// a container and a class adds the link twice.
					Pattern p = Pattern.compile(".", Pattern.LITERAL);
					String[] split = p.split(hlt);
					final String first = split[0];
					for (AbstractContainerElement container : (Collection<AbstractContainerElement>) (Collection) model.getContainers()) {					
						if (first.equals(container.getName())) {
							super.addHyperlink(hyperlink, offset, length);
						}
					}						
					for (JavaClass jc : (Collection<JavaClass>) (Collection) model.getJavaClasses()) {
						if (jc.getName().equals(first))
							super.addHyperlink(hyperlink, offset, length);
					}
				}
			};
			// The process attribute ties the new console to the running process, as the old
			// console was.
			newConsole.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_PROCESS", process);
			// The old console is removed before the new one is added, so only the filtered console
			// shows the process output.
			manager.removeConsoles(new IConsole[] { pc });
			manager.addConsoles(new IConsole[] { newConsole });
		}
	}
	
	public static void runExperiment(final IExperiment experiment) {

		if (experiment instanceof Experiment) {
			if (((Experiment) experiment).getActiveObjectClass() == null) {
				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), ErrorMessages.runErrorTitle,
						ErrorMessages.noActiveObjectClassMessage);
				return;
			}
		}

		// check license
		LicenseContent content = null;
		// The loop ends only when content is set, or when the retry path throws
		// IllegalStateException; any other failure goes round again.
		while (content == null) {
			try {
				// Type 3 obtains the license from LicenseServerConnection: the hex message is
				// checked against the hex machine digest with a signature, then the license data
				// is read.
				if (LicenseSettings.getLicenseType() == 3) {
					LicenseServerConnection lm = LicenseServerConnection.getInstance();
					com.miremex.internal.application.licenseserver.License license = lm.getLicense();

					byte[] hdigest = DatatypeConverter.parseHexBinary(license
							.getMachineDigest());
					byte[] licinfo = DatatypeConverter.parseHexBinary(license
							.getMessage());

					// The signature algorithm name is produced by LongArrayString.
					Signature sgn = Signature.getInstance(new LongArrayString(
							new long[] {
				            -3324808917914538811L,
				            -3115036010294539395L,
				            4790671793363594163L
				            }
							).toString());
					PublicKey publicKey = PublicKeyProvider.getPublicKey();
					if (publicKey != null) {
						sgn.initVerify(publicKey);
						sgn.update(licinfo);
						if (!sgn.verify(hdigest)) {
							throw new Exception();
						}
					}

					// The license data is a Java-serialized LData. Its hardware hash must equal
					// the local HIA hash whenever HIA.createInstance returns an instance.
					byte[] liccontents = DatatypeConverter
							.parseHexBinary(license.getLicenseData());
					ObjectInputStream ois = new ObjectInputStream(
							new ByteArrayInputStream(liccontents));
					LData data = (LData) ois.readObject();
					HIA hasher = HIA.createInstance();
					if (hasher != null)
						if (!Arrays.equals(hasher.getHash(),
								data.getHardwareInformationHash())) {
							throw new Exception();
						}
					// The LData is stored as the content's extra, which is read back after the
					// loop.
					content = new LicenseContent();
					content.setExtra(data);				
				} else if (LicenseSettings.getLicenseType() == 1
						|| LicenseSettings.getLicenseType() == 4) {
					// Types 1 and 4 take the content straight from LicenseManager.
					content = LicenseManager.getInstance().getLicenseContent();
				} else if (LicenseSettings.getLicenseType() == 2) {
					// Type 2 uses the dongle. Locking on DongleDriver.class keeps concurrent runs
					// from interleaving traffic on the dongle channel.
					synchronized (DongleDriver.class) {

						DongleDriver dongle = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
						ChannelSession s = new ChannelSession(dongle);
						StringBuilder sb = new StringBuilder();
						Random r = new Random();
						// 40 random decimal digits form a challenge. The dongle signs it under
						// DONGLE_KEY, and the signature is verified with SHA1withRSA over the same
						// bytes.
						for (int i = 0; i < 40; ++i) {
							sb.append(r.nextInt(10));
						}

						String randomStr = sb.toString();
						EncryptedPayload p = new EncryptedPayload(
								randomStr.getBytes());
						p.setKey(LicenseManager.DONGLE_KEY);
						s.send(p);
						byte[] rawSignature = p.getSignature();
						Signature sgn = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							sgn.initVerify(publicKey);
							sgn.update(randomStr.getBytes());
							if (!sgn.verify(rawSignature)) {
								throw new Exception();
							}
						}
						
						// The license content is then read over the same session with the same
						// key.
						LicenseReader lr = new LicenseReader(false);
						lr.setKey(LicenseManager.DONGLE_KEY);
						s.send(lr);
						content = lr.getLicenseContent();
					}
				} else {
					// Any other license type is treated as a failure and leads to the retry
					// dialog.
					throw new Exception(ErrorMessages.unknownLicenseTypeMessage);
				}				
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// Only results 0 and 1 are handled; any other result simply starts the next
				// attempt.
				switch (LimitationChecks.showRetryDialog()) {
					case 0 : {
						try {
							// A class and a static method, both named by LongArrayString values,
							// are looked up by reflection and invoked with the int argument 0. Any
							// failure is logged and rethrown, which ends runExperiment.
							Class.forName(new LongArrayString(
									new long[] {	
											-4245313438466783589L,
											3817369350433706829L,
											-1333480530263546341L
							}
							).toString()).getMethod(
									new LongArrayString (
											new long[] {
									                6302221240974918402L,
									                7343216803912882386L
								}
							).toString(), int.class)
							.invoke(null, 0);
						} catch (Throwable e1) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
							throw new IllegalStateException(e1);
						}
						break;
					}
					case 1: {
						// The license dialog is offered only for non-dongle types; for type 2 the
						// loop just retries.
						if (LicenseSettings.getLicenseType() != 2)
							LimitationChecks.showLicenseDialog();
						break;
					}
				}
				
			}
		}

		LData extra = (LData) content.getExtra();
		extra.getModification();

		// The listener is registered before the launch, so a process console created by the launch
		// gets its code match listener when it is added.
		ConsolePlugin.getDefault().getConsoleManager()
				.addConsoleListener(consoleListener);

		try {
			// The runnable calls run with interactive false, so this path never replaces the
			// console.
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) {
						    final Model model = experiment.getModel();
                            try {
                                monitor.beginTask(new StringBuilder(String.valueOf(ErrorMessages.runTaskName)).append(model.getName()).append(" / ").append(experiment.getName()) //$NON-NLS-1$
                                        .toString(), -1);
                                RunExperimentAction.run(experiment, false, monitor);
                            }  catch (OperationCanceledException e) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                            }
                            catch (Exception e) {
                               ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                               // syncExec shows the error dialog on the UI thread, because
                               // busyCursorWhile may run the runnable on a background thread.
                               Display.getDefault().syncExec(
                                           () -> MessageDialog
                                               .openError(PlatformUI
                                                   .getWorkbench()
                                                   .getActiveWorkbenchWindow()
                                                   .getShell(),
                                                           "MireMex",
                                                           String.format(ErrorMessages.runFailedFormat,
                                                               model.getName(), e.getClass().getName(), e.getMessage())));
                           } finally {
								monitor.done();
							}
						}
					});
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// Failures inside the runnable are caught there, so the experiment is recorded as last
		// launched even when its run failed.
		addLastLaunchedExperiment(experiment);
	}

	/**
	 * Each iteration overwrites the tool tip, so the last experiment in the list wins; an empty
	 * list restores the plain run text.
	 */
	protected static void resetTitle() {		
		if (currentAction != null) {
			List<IExperiment> launchedExperiments = listLastLaunchedExperiments;
			if (launchedExperiments.isEmpty() == false) {
				for (IExperiment exp : launchedExperiments) {
					currentAction.setToolTipText(
							new StringBuilder(String.valueOf(ErrorMessages.rerunToolTipPrefix))
								.append(exp.getModel().getName())
								.append(" / ").append(exp.getName()).toString());
				}
			} else {
				currentAction.setToolTipText(ActionStrings.runText);	
			}
		}
	}

	/**
	 * Maps each process console to the listener attached to it, so the listener can be detached
	 * when the console is removed.
	 */
	private static Map<ProcessConsole, IPatternMatchListener> consoleListeners = new HashMap<ProcessConsole, IPatternMatchListener>();

	private static final IConsoleListener consoleListener = new IConsoleListener() {
		/**
		 * Attaches a code match listener to each added process console.
		 */
		public void consolesAdded(IConsole[] consoles) {
			for (IConsole temp : consoles) {
				if (temp instanceof ProcessConsole) {
					ProcessConsole pcTemp = (ProcessConsole) temp;
					VisibleCodeMatchListener listener = new VisibleCodeMatchListener(
							pcTemp);
					// A listener is constructed for every console, but it is attached only when
					// none is mapped yet, so a console added twice gets one listener.
					if (consoleListeners.get(pcTemp) == null) {
						pcTemp.addPatternMatchListener(listener);
						consoleListeners.put(pcTemp, listener);
					}
				}
			}
		}

		/**
		 * Detaches the code match listener from each removed console.
		 */
		public void consolesRemoved(IConsole[] consoles) {
			try {
				for (IConsole temp : consoles) {
					IPatternMatchListener listener = consoleListeners.get(temp);
					if (listener != null) {
						((ProcessConsole) temp)
								.removePatternMatchListener(listener);
					}
					// The map entry is removed even when no listener was found, which is harmless.
					consoleListeners.remove(temp);
				}
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			}
		}
	};
}
