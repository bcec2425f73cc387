/*
 * Runs a model-creation wizard and, after OK, sets the model up inside a progress dialog on the UI
 * thread. Setup names the model, initializes it with a source-manager factory produced by a
 * license check, adds it to the workspace, may record an experiment to run, builds and saves it,
 * then opens its editor, expands it in the tree and shows the palette. The license check loops
 * over license types until one yields content, showing a retry dialog after each failure. Editor
 * and palette steps are posted with asyncExec, while tree expansion uses syncExec.
 */
package com.miremex.actions;

import com.miremex.actions.createnew.AbstractNewAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.AbstractRunAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.codegen.ISourceManagerFactory;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LocalLicenseManager;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.ModelWizardBase;
import com.miremex.ui.NewModelWizard3;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a new model with a wizard and carries out its setup routine.
 */
public class ModelProviderAction extends AbstractNewAction {

	/**
	 * Runs wizard and creates model instance.<br>
	 * Model properties specified in wizard are applied to model object and necessary routine
	 * procedures are carried out: the model is initialized, added to the workspace, built and saved.<br>
	 * If allowed by the caller and the preferences, the experiment to run is registered as the last
	 * launched one. Unless the wizard is a NewModelWizard3, the main diagram of the model is opened
	 * in graphical editor.
	 * 
	 * @param wizard Wizard for model creation
	 * @param runRecentlyAdded <code>true</code> if the experiment of the recently added model may be registered as last launched, <code>false</code> - otherwise
	 * @return <code>true</code> if model has been created, <code>false</code> - otherwise
	 */
	public static boolean perform(ModelWizardBase wizard, boolean runRecentlyAdded) {
		// The shell parents both the wizard dialog and the progress dialog below.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog wizardDialog = new WizardDialog(shell, wizard);

		// Cancelling the wizard returns false without touching the model.
		if (wizardDialog.open() == WizardDialog.OK) {

			// Result 
			final Model model = wizard.getModel();

			if (model == null) return false;

			IRunnableWithProgress runnable = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) {

					try {
						// The total of 5 matches the five worked(1) calls; an exception skips the
						// remaining ticks, but the finally block still calls done.
						monitor.beginTask(DialogsMessages.progressTitle, 5);

						model.setFileName(wizard.getModelName());
						model.setModelFolder(wizard.getProjectDir());

						monitor.worked(1);

						try {
							// loadSourceManagerFactory can loop until a license is obtained or
							// throw; any throwable here shows an error dialog and skips the
							// remaining steps.
							model.initialize(loadSourceManagerFactory());
							monitor.worked(1);

							MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
							workspace.addModelElement(model);
							// An experiment is registered only when the caller flag and the
							// preference are both true and the model has an experiment to run.
							if (runRecentlyAdded && 
								MireMexPreferences.getPreferenceStore().getBoolean("MireMex.RunRecentlyAddedModel")) {
								IExperiment experiment = AbstractRunAction.getExperimentToRun(model);
								if (experiment != null) {
									AbstractRunAction.addLastLaunchedExperiment(experiment);
								}
							}
							BuildJob.build(model, null);
							SaveAction.save(model, false);
							MireMexWorkbenchAdvisor.saveOpenModelsList();

							monitor.worked(1);

							// show GraphicalEditor
							if (!(wizard instanceof NewModelWizard3)) {
								openGraphicalEditorForModel(model);
							}

							monitor.worked(1);

							expandModelInTree(model);

							openPaletteView();
							monitor.worked(1);
						} catch (Throwable e) {
							ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogsMessages.errorTitle, e);
						}
					} finally {
						monitor.done();
					}
				}

				private void expandModelInTree(final Model model) {
					// This code already runs on the UI thread, because the dialog is run with fork
					// set to false, so syncExec runs the runnable immediately.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ModelTreeView view = CommandUtil.getTreeView();
							if (view != null && view.getViewer() != null) {
								view.getViewer().expandToLevel(model, 1);
								ModelPerspective.setBringPropertiesOnTopFlag(false);
								// The first active object class in the collection's iteration
								// order is selected, or the model itself when it has none.
								Object selection = model;
								if (!model.getActiveObjectClasses().isEmpty()) {
									selection = model.getActiveObjectClasses().toArray()[0];
								}
								view.setSelection(new StructuredSelection(selection));
							}
						}

					});
				}

				private void openGraphicalEditorForModel(final Model model) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!model.getActiveObjectClasses().isEmpty()) {	
								// Takes the last class with one of the default names, else the first class
								ActiveObjectClass selected = null;
								Collection<ActiveObjectClass> coll = model.getActiveObjectClasses();
								for (ActiveObjectClass aoc : coll) {
									// A later class replaces the choice only if it has one of the
									// three listed names. Example: [A, Main, B] picks A, then
									// Main, skips B, giving Main; [A, B] gives A; [Main, Root]
									// gives Root.
									if (selected != null && !aoc.getName().equals("Model") && 
										!aoc.getName().equals("Main") &&
										!aoc.getName().equals("Root")) {
										continue;
									}
									selected = aoc;
								}
								// selected is non-null here because the collection was checked to
								// be non-empty.
								ShowInGEAction.openGraphicalEditor(selected, null);
							}
						}
					});
				}
			};


			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);

			try {
				// fork=false runs the runnable on the UI thread, and cancelable=false offers no
				// cancel button.
				progressDialog.run(false, false, runnable);
			} catch (Throwable e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogsMessages.errorTitle, e);
			}

			// true means the wizard produced a model, not that setup succeeded, since setup errors
			// are caught inside the runnable.
			return true;
		}
		return false;
	}

	/**
	 * Shows palette view to user
	 */
	private static void showPaletteView() {
		// Posted asynchronously, so the view appears after the current UI work; a failure to
		// create it is only logged.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IViewPart viewPart = activePage.showView("com.miremex.views.palette.GEPaletteView"); //$NON-NLS-1$
					activePage.bringToTop(viewPart);
				} catch (PartInitException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		});
	}

	private static final ISourceManagerFactory loadSourceManagerFactory() {
		SourceManagerFactory factory = null;

		try {
			LicenseContent licenseParameters = null;

			// The loop ends only when an attempt yields non-null content; after a failure it logs,
			// shows the retry dialog and tries again, unless the call chosen in the dialog branch
			// throws.
			while (licenseParameters == null) {
				try {
					// Types 1 and 4 load content from LocalLicenseManager, type 3 checks a license
					// from LicenseManager, type 2 uses the dongle, and any other type throws into
					// the retry path.
					if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4) {
						LocalLicenseManager stub = LocalLicenseManager.getInstance();
						licenseParameters = stub.loadContent();
					} else if (LicenseSettings.getLicenseType() == 3) {
						License license = LicenseManager.getInstance().getLicense();
						// Check machine digest
						byte[] digest = DatatypeConverter.parseHexBinary(license.getMachineDigest());
						byte[] data = DatatypeConverter.parseHexBinary(license.getMessage());
						Signature sign = Signature.getInstance(new LongArrayString(new long[] { 
								-3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							sign.initVerify(publicKey);
							sign.update(data);
							boolean isCorrectASS = sign.verify(digest);
							if (!isCorrectASS) { throw new Exception(); }
						}

						// Read extra data
						byte[] dataBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
						// The hex license data is deserialized into LData, whose hardware hash
						// must equal the current one unless HIA.createInstance returns null.
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(dataBytes));
						LData extra = (LData) ois.readObject();

						HIA hasher = HIA.createInstance();
						if (hasher != null) {
							byte[] hash = hasher.getHash();
							if (!Arrays.equals(hash, extra.getHardwareInformationHash())) { throw new Exception(); }
						}

						licenseParameters = new LicenseContent();
						licenseParameters.setExtra(extra);

					} else if (LicenseSettings.getLicenseType() == 2) {
						// Locking on DongleDriver.class keeps two threads of this class loader
						// from using the dongle at once.
						synchronized (DongleDriver.class) {
							DongleDriver driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);

							ChannelSession session = new ChannelSession(driver);

							StringBuilder builder = new StringBuilder();
							Random randomizer = new Random();
							// Forty random decimal digits form a challenge whose returned
							// signature is verified with SHA1withRSA before the license is read
							// over the same session.
							for (int i = 0; i < 40; i++) {
								builder.append(randomizer.nextInt(10));
							}
							String sequence = builder.toString();
							EncryptedPayload encrypt = new EncryptedPayload(sequence.getBytes());
							encrypt.setKey(LocalLicenseManager.licenseKey);
							session.send(encrypt);

							byte[] signature = encrypt.getSignature();
							Signature sign = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
							PublicKey publicKey = PublicKeyProvider.getPublicKey();
							if (publicKey != null) {
								sign.initVerify(publicKey);
								sign.update(sequence.getBytes());
								boolean verified = sign.verify(signature);
								if (!verified) { throw new Exception(); }
							}

							LicenseReader loader = new LicenseReader(false);
							loader.setKey(LocalLicenseManager.licenseKey);
							session.send(loader);
							// A null result throws nothing, so the loop retries at once without
							// showing the dialog.
							licenseParameters = loader.getLicenseContent();
						}
					} else {
						throw new Exception(ErrorMessages.unsupportedLicense);
					}
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Result 0 invokes a reflected static method with argument 0 and rethrows any
					// failure as IllegalStateException; 1 opens the license dialog except for
					// dongle licenses; other values simply retry.
					int result = LimitationChecks.showRetryDialog();
					switch (result) {
					case 0:
						Class<?> clazz;
						try {
							clazz = Class.forName(new LongArrayString(new long[] { 
									-4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
							Method m = clazz.getMethod(new LongArrayString(new long[] { 
									6302221240974918402L, 7343216803912882386L }).toString(), new Class[] { int.class });
							m.invoke(null, new Object[] { 0 });
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					case 1:
						if (LicenseSettings.getLicenseType() != 2) {
							LimitationChecks.showLicenseDialog();
						}
						break;
					default:
						break;
					}
					continue;
				}

			}

			// The LData modification value, adjusted by LimitationChecks, sets the factory flags;
			// an extra that is not LData throws ClassCastException into the outer catch.
			factory = new SourceManagerFactory(LimitationChecks.adjustFlags(((LData) licenseParameters.getExtra()).getModification()));
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			try {
				Class<?> clazz = Class.forName(new LongArrayString(new long[] { 5659522442139855883L, 8382724367566734212L, -6037789192744827590L }).toString());
				Method m = clazz.getMethod(new LongArrayString(new long[] { 389958774570676494L, 8712034979648661212L }).toString(), new Class[] { int.class });
				m.invoke(null, new Object[] { 0 });
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				throw new IllegalStateException(t);
			}
		}

		return factory;
	}

	/**
	 * Package-private wrapper that calls showPaletteView.
	 */
	static void openPaletteView() {
		showPaletteView();
	}
}
