/*
 * Saves the single selected model under a new name, folder and Java package chosen in a wizard,
 * then reinitializes it at the new location. run takes the first selected model and trims the
 * model's own name off the last-used folder when that name is the folder's final path segment. It
 * then opens the wizard and, on OK, runs the relocation steps under the workbench progress
 * service. Reinitialization needs a source manager factory, which loadSourceManagerFactory builds
 * only after license content has been read and checked, taking its flags from that content.
 * selectionChanged keeps the action enabled only while exactly one model is selected.
 */
package com.miremex.actions.file;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.ModelExporter;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.codegen.ISourceManagerFactory;
import com.miremex.codegen.ModelGenerationManager;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.SaveAsWizard;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DongleDriver;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SaveAsAction extends AbstractSelectionListenerAction {
	
	/**
	 * Shared image lookup for this plug-in's bundle, used for the toolbar icon.
	 */
	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Loops until license content is obtained, branching on LicenseSettings.getLicenseType():
     * types 1 and 4 load it locally, 3 reads it from the license server, 2 reads it from a
     * hardware key, and any other type throws. After the loop, the LData modification value is
     * passed through LimitationChecks.adjustFlags to build the factory. If the outer handler runs
     * and its reflective call returns normally, result is still null and null is returned.
     */
    private static final ISourceManagerFactory loadSourceManagerFactory() {
        Object result = null;
        try {
            LicenseContent lc = null;
            while (lc == null) {
                try {
                    // check for license
                    if ((LicenseSettings.getLicenseType() == 1) || (LicenseSettings.getLicenseType() == 4)) {
                        lc = com.miremex.ui.LicenseManager.getInstance().loadContent();
                    } else if (LicenseSettings.getLicenseType() == 3) {
                        // network
                        License net = LicenseServerManager.getInstance().getLicense();
                        // The server's machine digest is the signature and its message is the
                        // signed payload that the signature is checked against.
                        byte[] host = DatatypeConverter.parseHexBinary(net.getMachineDigest());
                        byte[] payload = DatatypeConverter.parseHexBinary(net.getMessage());
                        Signature s = Signature.getInstance(new LongArrayString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
                        PublicKey pk = PublicKeyProvider.getPublicKey();
                        if (pk != null) {
                            s.initVerify(pk);
                            s.update(payload);
                            if (!s.verify(host)) {
                                throw new Exception();
                            }
                        }
                        // The license data is hex text holding a Java-serialized LData object.
                        byte[] encFile = DatatypeConverter.parseHexBinary(net.getLicenseData());
                        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(encFile));
                        LData data = (LData) in.readObject();
                        // hardware checksum
                        HIA nhid = HIA.createInstance();
                        if (nhid != null) {
                            // A hardware hash that differs from the one stored in the license data
                            // throws, which sends control to the retry handling below.
                            if (!Arrays.equals(nhid.getHash(), data.getHardwareInformationHash())) {
                                throw new Exception();
                            }
                        }
                        // Only this branch builds the content directly, so the LData cast after
                        // the loop depends on the other loaders for types 1, 2 and 4.
                        lc = new LicenseContent();
                        lc.setExtra(data);
                    } else if (LicenseSettings.getLicenseType() == 2) {
                        // hardware key
                        synchronized (DongleDriver.class) {
                            final DongleDriver dongle = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
                            final ChannelSession channel = new ChannelSession(dongle);
                            // challenge
                            final StringBuilder challengeStr = new StringBuilder();
                            Random r = new Random();
                            for (int i = 0; i < 40; i++) {
                                challengeStr.append(r.nextInt(10));
                            }
                            final String challenge = challengeStr.toString();
                            // challenge
                            final EncryptedPayload challengePayload = new EncryptedPayload(challenge.getBytes());
                            challengePayload.setKey(LicenseManager.DONGLE_KEY);
                            channel.send(challengePayload);
                            byte[] answer = challengePayload.getSignature();
                            // check
                            Signature s = Signature.getInstance("SHA1withRSA");
                            PublicKey pk = PublicKeyProvider.getPublicKey();
                            if (pk != null) {
                                s.initVerify(pk);
                                s.update(challenge.getBytes());
                                if (!s.verify(answer)) {
                                    throw new Exception();
                                }
                            }
                            // read
                            final LicenseReader getter = new LicenseReader(false);
                            getter.setKey(LicenseManager.DONGLE_KEY);
                            channel.send(getter);
                            lc = getter.getLicenseContent();
                        }
                    } else {
                        // An unsupported type fails like any other step and goes to the retry
                        // dialog.
                        throw new Exception(ErrorMessages.UNSUPPORTED_LICENSE_TYPE);
                    }
                } catch (final Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    // Choice 0 invokes a reflectively loaded static method with argument 0, and a
                    // failure there becomes an IllegalStateException that the outer catch handles.
                    // Choice 1 shows the license dialog, except for hardware-key licenses. Each
                    // choice that returns normally leaves lc null, so the loop tries again.
                    switch (LimitationChecks.showRetryDialog()) {
                        case 0:
                            try {
                                Class targetClass = Class.forName(new LongArrayString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
                                Method targetMethod = targetClass.getMethod(new LongArrayString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class);
                                targetMethod.invoke(null, new Object[]{0});
                            } catch (final Throwable ex) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                                throw new IllegalStateException(ex);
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
                }
            }
            // A null or non-LData extra throws here and is handled by the outer catch.
            long mod = ((LData) lc.getExtra()).getModification();
            result = new SourceManagerFactory(LimitationChecks.adjustFlags(mod));
        } catch (final Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            try {
                Class targetClass = Class.forName(new LongArrayString(new long[]{5659522442139855883L, 8382724367566734212L, -6037789192744827590L}).toString());
                Method targetMethod = targetClass.getMethod(new LongArrayString(new long[]{389958774570676494L, 8712034979648661212L}).toString(), int.class);
                targetMethod.invoke(null, new Object[]{0});
            } catch (final Throwable ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                throw new IllegalStateException(ex);
            }
        }
        return (ISourceManagerFactory) result;
    }

	/**
	 * Starts disabled; selectionChanged enables it once exactly one model is selected.
	 */
	public SaveAsAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.saveas"); //$NON-NLS-1$
		setText(ActionStrings.SAVE_AS);
		setToolTipText(ActionStrings.SAVE_AS_TOOLTIP);
		setImageDescriptor(im.findImage("icons/etool16/SaveAs_edit.gif")); //$NON-NLS-1$
		setEnabled(false);
	}	

	@Override
	public void run() {
		// Only the first model is used; while the action is enabled, selectionChanged guarantees
		// there is exactly one.
		final Model model = ActionUtilities.getSelectedModels(actualSelecton).get(0);
		MiremexWorkspace ws = MiremexWorkspace.getWorkspace();
		String modelName = ws.getFreeElementName(model.getName());
		String folder = LayoutUtils.getLastModelFolder();
		Object javaPackage = null;
		final String patternStr = File.separator;
		// Pattern.LITERAL is needed because a backslash separator would otherwise be read as a
		// regex escape. Example: "/home/m/Shop" with model "Shop" splits to ["", "home", "m",
		// "Shop"], and the loop rebuilds "/home/m/".
		final String[] split = Pattern.compile(patternStr, Pattern.LITERAL).split(folder);
		StringBuffer buf = new StringBuffer();
		if (split[split.length - 1].equals(model.getName())) {
			for (int i = 0; i < split.length - 1; i++) {
				buf.append(split[i]);
				buf.append(patternStr);
			}
			folder =  buf.toString();
		}
		
		// The wizard is seeded with the workspace-proposed name, the trimmed folder, the original
		// name and the current package.
		final SaveAsWizard wizard = new SaveAsWizard(modelName, folder, model.getName(), model.getJavaPackageName(), ws);
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog wd = new WizardDialog(shell, wizard);
		if (wd.open() == Window.OK) {
			try {				
				// With fork false the runnable executes on the UI thread, so the error dialog
				// below can be opened directly. With cancelable false the user cannot interrupt
				// it.
				PlatformUI.getWorkbench().getProgressService().run(false, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) {
						try {
							monitor.beginTask(DialogsMessages.SAVING_MODEL, IProgressMonitor.UNKNOWN);
							
							// first delete autosave file (if any)
							SaveAction.deleteAutosave(model);
							
							String newFolder = wizard.getTargetFolder();
							// copy module class path entries to the new folder
							ModelExporter.copyModuleClassPathEntries(model, newFolder, false);
							
							model.setName(wizard.getNewModelName());
							// The model is disposed before its location changes and is initialized
							// only afterwards, so initialization works on the new files.
							// loadSourceManagerFactory may loop on license dialogs at this point.
							model.dispose();
							model.changeLocation(newFolder, wizard.getNewFileName());
							model.initialize(loadSourceManagerFactory());
							try {
								MiremexWorkspace.getWorkspace().getDatabaseManager().initializeDatabaseIfExists(model);
							} catch (SQLException e) {
								// A database failure is only logged, so the save still completes.
								ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), e);	
							}
							ModelGenerationManager.recreateJavaResources(model);
							if (!model.getJavaPackageName().equals(wizard.getJavaPackage())) {
								model.setJavaPackageName(wizard.getJavaPackage());
							}
							OpenModelAction.updateModelSVNRevision(model);
							showModelInTree(model);
							// Saving happens after the package and tree updates, and the history
							// and open-models list then record the new file name.
							SaveAction.save(model, false);
							MiremexWorkspace.getWorkspace().getSettings().addModelFileToHistory(model.getFileName());
							MireMexWorkbenchAdvisor.saveOpenModelsList();	
						} catch (Throwable e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
							MessageDialog.openError(shell, ErrorMessages.SAVE_AS_ERROR_TITLE, ErrorMessages.SAVE_AS_ERROR_PREFIX + e.getLocalizedMessage());
						} finally {
							monitor.done();
						}
					}										
				});
			 } catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "SaveAs action failed.", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Opens or activates the model tree view and selects the model. A view that fails to open is
	 * ignored, so saving continues.
	 */
	private void showModelInTree(Model model) {
		IWorkbenchPage page = window.getActivePage();
		try { 
			ModelTreeView view = (ModelTreeView)page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
			view.setSelection(new StructuredSelection(model));
		} catch (PartInitException e) {
		}
	}	

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		// Enabling on exactly one model matches run's use of get(0).
		setEnabled(ActionUtilities.getSelectedModels(actualSelecton).size() == 1);
	}

}
