/*
 * Provides a workbench action that brings one selected, SVN-controlled model up to date with its
 * repository. selectionChanged tracks the selection and clears the cached enablement.
 * updateSelection then picks the model, moves the dispose listener onto it and records its
 * repository URL. run checks the license, saves the model and runs UpdateRunnable in a progress
 * dialog. An authentication failure can prompt for new credentials and repeat the whole update.
 * When an update changed something, the model's database is shut down and RevertAction.revert is
 * applied to the model.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.RevertAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.internal.wizards.svn.handlers.UpdateEventHandler;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.ConflictResolver;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.SvnAccess;
import com.miremex.ui.SvnCredentialsDialog;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;

/**
 * Action for updating model project with the latest version from SVN repository.
 */
public class SVNUpdateAction extends AbstractSelectionListenerAction {

	/** The model folder URl of the model's repository. */
	private SVNURL remoteUrl; // = null

	/**
	 * A model for update. The datasets used by the model will be shutting down before updating. They will be
	 * refreshed after update finished successfully.
	 */
	private Model selectedModel; // = null

	/** Listen for close model event. The selection gain to default state in this case */
	private Runnable disposeListener = () -> {
		// Clearing selectedModel and disabling the action stop run from acting on a model that has
		// been closed.
		selectedModel = null;
		setEnabled(false);
	};
	
	/**
	 * Cached updateSelection result; null makes the next isEnabled call recompute it, and
	 * selectionChanged resets it.
	 */
	private Boolean enabledState; // = null
	
	public SVNUpdateAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.svn.SVNUpdateAction");
		setText(ActionStrings.svnUpdateText);
		setToolTipText(ActionStrings.svnUpdateToolTip);
		setImageDescriptor(im.findImage("Update", ImageManager.ImageType.TOOLBAR, false));
		// Stays disabled until a single selected model whose folder has SVN info is found.
		setEnabled(false);
	}

	@Override
	public void run() {
// check the license and whether it allows SVN features
try
{LicenseContent content = null;
// Loops until license content is obtained; every failure is logged and answered through the retry
// dialog, and then the attempt is made again.
while (content == null)
{
try
{
// The license type chooses the source: 1 or 4 means LicenseManager, 3 means the license server, 2
// means the dongle. Any other type throws and counts as a failure.
if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4)
{
content = LicenseManager.getInstance().getLicenseContent();
}
else if (LicenseSettings.getLicenseType() == 3)
{
License license = LicenseServerManager.getInstance().getLicense();

// Hex decoding yields the signature bytes and the signed message used in the check just below.
byte[] signatureBytes = DatatypeConverter.parseHexBinary(license.getMachineDigest());
byte[] signedData = DatatypeConverter.parseHexBinary(license.getMessage());

Signature signature = Signature.getInstance(new LongArrayString(new long[]{-3324808917914538811L,
		-3115036010294539395L, 4790671793363594163L}).toString());
PublicKey publicKey = PublicKeyProvider.getPublicKey();

if (publicKey != null)
{
signature.initVerify(publicKey);
signature.update(signedData);

if (!signature.verify(signatureBytes))
{
throw new Exception();
}
}

// The serialized LData is decoded only once the message signature has been checked.
byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(licenseData));
LData data = (LData)inputStream.readObject();

HIA hia = HIA.createInstance();
// With no HIA instance the data is accepted as is; otherwise the current hash must equal the
// stored hardware hash, or the attempt fails.
if(hia == null || Arrays.equals(hia.getHash(), data.getHardwareInformationHash()))
{
content = new LicenseContent();
content.setExtra(data);
}
else
{
throw new Exception();
}
}
else if (LicenseSettings.getLicenseType() == 2)
{
// Class-level lock so concurrent actions cannot use the dongle channel at the same time.
synchronized (DongleDriver.class)
{
DongleDriver dongle = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
ChannelSession ds = new ChannelSession(dongle);

StringBuilder sb = new StringBuilder();
Random r = new Random();
// Forty random decimal digits form this attempt's challenge; the signature the dongle returns must
// verify over exactly these bytes.
for (int i = 0; i < 40; i++)
{
sb.append(r.nextInt(10));
}
String challengeStr = sb.toString();

EncryptedPayload p = new EncryptedPayload(challengeStr.getBytes());
p.setKey(LicenseManager.DONGLE_KEY);
ds.send(p);
byte[] response = p.getSignature();
Signature signature = Signature.getInstance("SHA1withRSA");
PublicKey publicKey = PublicKeyProvider.getPublicKey();

if (publicKey != null)
{
signature.initVerify(publicKey);
signature.update(challengeStr.getBytes());

if (!signature.verify(response))
{
throw new Exception();
}
}

// Reached only after the challenge verification; the reader fetches the license content over the
// same session.
LicenseReader q = new LicenseReader(false);
q.setKey(LicenseManager.DONGLE_KEY);
ds.send(q);
content = q.getLicenseContent();
}
}
else
{
throw new Exception(ErrorMessages.unsupportedLicenseType);
}
}
catch (Exception e)
{
ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
// Reply 0 looks up a class and static int method by built names and invokes it with 0; failures
// are logged and rethrown as IllegalStateException. Reply 1 shows the license dialog for all types
// except 2. Other replies go back to the loop.
int reply = LimitationChecks.showRetryDialog();
switch (reply)
{
case 0:
{
try {
Class.forName(new LongArrayString(new long[]{-4245313438466783589L, 3817369350433706829L,
		-1333480530263546341L}).toString())
		.getMethod(new LongArrayString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
		int.class).invoke(null, 0);
} catch (Throwable error) {
ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), error);
throw new IllegalStateException(error);
}
}
break;

case 1:
{
if (LicenseSettings.getLicenseType() != 2)
{
LimitationChecks.showLicenseDialog();
}
}
break;
}
}
}
// Updating requires bit 4 or bit 8 in the mask together with check code 74. For example, mask 8
// with code 74 passes, and mask 1 fails whatever the code.
long modification = ((LData)content.getExtra()).getModification();
if((modification & 4L) != 4L && (modification & 8L) != 8L || LicenseManager.getCheckCode() != 74)
{
MessageDialog.openInformation(window.getShell(), "Modelworks", ErrorMessages.featureNotLicensed);
return;
}
}
catch (Exception e)
{
// Failures outside the loop are handled with the same logging and retry dialog.
ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
int reply = LimitationChecks.showRetryDialog();
switch (reply)
{
case 0:
{
try {
Class.forName(new LongArrayString(new long[]{-4245313438466783589L, 3817369350433706829L,
		-1333480530263546341L}).toString())
		.getMethod(new LongArrayString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
		int.class).invoke(null, 0);
} catch (Throwable error) {
ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), error);
throw new IllegalStateException(error);
}
}
break;

case 1:
{
if (LicenseSettings.getLicenseType() != 2)
{
LimitationChecks.showLicenseDialog();
}
}
break;
}
}

		// updateSelection sets selectedModel, so the action must have been found enabled before
		// run is called.
		Assert.isNotNull(selectedModel);
		// When saveDirtyModel returns false, no update is attempted.
		if(!SaveAction.saveDirtyModel(selectedModel)){
			return;
		}
		SvnAccess sa = SvnAccess.getInstance();
		
		// repeat becomes true only after new credentials are entered, so the do-while repeats the
		// update with them; every other outcome ends after one pass.
		boolean repeat = false;
		UpdateRunnable operation = null;
		do{
			repeat = false;
			boolean failed = false;
			try {
				// A new dialog and UpdateRunnable are created on each pass, so isUpdated reflects
				// only the latest attempt.
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(window.getShell());
				operation = new UpdateRunnable(new File(
						selectedModel.getModelFolder()));
				// Runs the update on a worker thread with no cancel button;
				// InvocationTargetException and InterruptedException thrown there come back here.
				pmd.run(true, false, operation);
			} catch (InvocationTargetException e) {
				failed = true;
				Throwable cause = e.getCause(); 
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
				// An authentication failure with a known URL asks for credentials. A two-element
				// answer is stored in SvnAccess and triggers another pass; any other answer only
				// shows the error.
				if(cause instanceof SVNAuthenticationException){
					SVNAuthenticationException ex = (SVNAuthenticationException)cause;
					if(remoteUrl != null){
						String[] cred = SvnCredentialsDialog.promptOnUiThread(
							remoteUrl, sa.getUserName(), sa.getPassword());
						if(cred != null &&  cred.length == 2){
							repeat = true;
							// We got new credentials
							sa.setCredentials(cred[0], cred[1]);
						}else{
							SvnCredentialsDialog.showError(window.getShell(), ex);
						}
					} else {
						SvnCredentialsDialog.showError(window.getShell(), ex);
					}
				} else if (cause instanceof SVNException){
					SvnCredentialsDialog.showError(window.getShell(), (SVNException)cause);
				} else { 
					// Any other cause, such as the RuntimeException wrapping an SQLException from
					// the database refresh, is shown with its message.
					MessageDialog.openError(window.getShell(), DialogsMessages.errorTitle, cause.getMessage());
				}
			} catch (InterruptedException e) {
				// An interrupted update, including an SVN cancellation turned into
				// InterruptedException, is only logged.
				failed = true;
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}finally{
				// Although it sits in finally, this acts only when the pass ended without an
				// exception and the handler reports changes.
				if(!failed && operation != null && operation.isUpdated()){
					DatabaseUtils.shutdownDatabaseIfNeeded(selectedModel);
					RevertAction.revert(new StructuredSelection(selectedModel));
				}
			}
			
		}while(repeat);
	}
	
	/**
	 * Runnable which do update in background thread.
	 */
	class UpdateRunnable implements IRunnableWithProgress{

		/**
		 * Working copy passed to SvnAccess.update; fixed at construction.
		 */
		private File modelFolder;
		/**
		 * Set by run once the update returns; it stays null if update throws, and isUpdated then
		 * reports false.
		 */
		private UpdateEventHandler updateHandler;
		
		/**
		 * Constructor
		 * @param modelFolder the project folder for update.
		 */
		public UpdateRunnable(File modelFolder) {
			this.modelFolder = modelFolder;
		}
		
		/**
		 * Shuts the model's database down, updates the folder, and resolves each conflicted path
		 * with the choice ConflictResolver makes for it. It then refreshes the database if the
		 * model uses one. SVNCancelException becomes InterruptedException and any other
		 * SVNException becomes InvocationTargetException, the two exceptions
		 * IRunnableWithProgress.run declares.
		 */
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				DatabaseUtils.shutdownDatabaseIfNeeded(selectedModel);
				this.updateHandler = SvnAccess.getInstance().update(modelFolder, monitor);
				
				// resolve each conflicted file with the choice made for it
				for (File conflictedFile : this.updateHandler.getConflictedPathsList()) {
					SVNConflictChoice resolutionChoice = ConflictResolver
							.chooseResolution(conflictedFile);
					SvnAccess.getInstance().resolveConflict(conflictedFile,
							resolutionChoice);
				}
				
				// refresh the model's database after the update
				IDatabaseManager databaseManager = MiremexWorkspace.getWorkspace().getDatabaseManager();
				// Returning here skips only the database refresh; the update and conflict
				// resolution have already finished.
				if(!databaseManager.isDatabaseUsed(selectedModel)){
					return;
				}
				//used database
				try {
					databaseManager.refresh(selectedModel);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			} catch (SVNCancelException e){
				throw new InterruptedException();
			} catch (SVNException e) {
				throw new InvocationTargetException(e);
			}
		}
	
		/**
		 * Checks did last update actually update something or not.
		 * @return true if any update applied successfully.
		 */
		public boolean isUpdated() {
			// For example, a handler whose updated() is true gives true, and a pass where update
			// threw leaves the handler null and gives false.
			if(updateHandler!= null && updateHandler.updated()){
				return true;
			}else {
				return false;
			}
		}
	}
	
	/**
	 * Same selection rules as the share action: non-structured selections leave the cached state
	 * alone. Non-empty ones become current and previous. An empty one keeps the previous selection
	 * while the property sheet is active.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;
		if (!(selection instanceof IStructuredSelection)) {
            return;
        }

		if (this.selection != null && !isEmpty(this.selection)) {
			previousSelection = this.selection;
		}
		actualSelecton = selection;
		if (isEmpty(selection)) {
			try {
				IWorkbenchPart controlPart = null;
				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				
				if (window != null && window.getActivePage() != null) {
					controlPart = window.getActivePage().getActivePart();
				}
				
				if (controlPart != null && controlPart instanceof PropertySheet) {
					actualSelecton = previousSelection;
				} else {
					previousSelection = selection;
				}

			} catch (NullPointerException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				previousSelection = selection;
			}
		}
		enabledState = null;
	}
	
	/**
	 * The freshly computed value is passed to setEnabled as well as being cached.
	 */
	@Override
	public boolean isEnabled() {
		// computed once and cached until the selection changes
		if (enabledState == null) {
			enabledState = updateSelection();
			setEnabled(enabledState);
		}
		return enabledState;
	}
	
	/**
	 * True only for exactly one selected model whose folder has SVN info. The dispose listener is
	 * removed from the old model before being added to the new one, so it follows the current
	 * model. On false, selectedModel and remoteUrl keep their earlier values.
	 */
	private boolean updateSelection(){
		
		boolean modelSelected = false;
		List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		if(selectedModels.size() == 1){
			Model selected = selectedModels.get(0);
			SVNInfo info = SvnAccess.getInstance().getInfo(
					new File( selected.getModelFolder()));
			modelSelected = (info != null);
			if(modelSelected){
				if(selectedModel != null){
					selectedModel.removeDisposeListener(disposeListener);
				}
				this.selectedModel = selected;
				if(selectedModel != null){
					selectedModel.addDisposeListener(disposeListener);
				}
				// Stored so run can show this URL in the credentials prompt after an
				// authentication failure.
				this.remoteUrl = info.getURL();
			}
		}
		return modelSelected;
	}
}
