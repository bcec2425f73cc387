/*
 * Provides a workbench action that puts one selected model that is not yet under SVN into a
 * repository through a wizard. selectionChanged records the current selection and clears the
 * cached enablement. isEnabled then recomputes that enablement through isShareable, which also
 * stores the chosen model in selectedModel. run first obtains license content and checks its
 * feature bits. It then saves the model, stops any execution and database that use it, opens
 * SvnShareWizard, and refreshes the model tree when the wizard ends with OK. run depends on
 * isEnabled having set selectedModel beforehand.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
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
import com.miremex.ui.SvnAccess;
import com.miremex.ui.SvnShareWizard;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Action for adding new project to SVN repository.
 */
public class SVNShareAction extends AbstractSelectionListenerAction {
	/** Selected model. The model must be shared */
	private Model selectedModel; // = null
	/**
	 * Cached result of isShareable; null means it must be recomputed, and selectionChanged resets
	 * it for every structured selection.
	 */
	private Boolean enabledState; // = null

	public SVNShareAction(final IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.svn.SVNShareAction");
		setText(ActionStrings.svnShareText);
		setToolTipText(ActionStrings.svnShareToolTip);
		setImageDescriptor(im.findImage("Import", ImageManager.ImageType.TOOLBAR, false));
		// Starts disabled; isEnabled turns it on once a single model without SVN info is selected.
		setEnabled(false);
	}

	@Override
	public void run() {
// check the license and whether it allows SVN features
try
{LicenseContent content = null;
// Repeats until one of the license sources yields content; each failure goes to the retry dialog
// in the catch below, and the loop then runs again unless that handling throws.
while (content == null)
{
try
{
// Types 1 and 4 read from LicenseManager, 3 from the license server and 2 from the dongle; any
// other type throws and is handled like a failed check.
if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4)
{
content = LicenseManager.getInstance().getLicenseContent();
}
else if (LicenseSettings.getLicenseType() == 3)
{
License license = LicenseServerManager.getInstance().getLicense();

// Digest and message arrive hex-encoded, so both are turned into bytes before the message
// signature is verified against the digest.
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

// The license data is a Java-serialized LData object, decoded after the message signature check.
byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(licenseData));
LData data = (LData)inputStream.readObject();

HIA hia = HIA.createInstance();
// The data is accepted when no HIA instance exists or its hash equals the hardware hash stored in
// the license; otherwise the attempt throws and a retry is offered.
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
// Locking on the DongleDriver class keeps two threads from talking to the dongle at once.
synchronized (DongleDriver.class)
{
DongleDriver dongle = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
ChannelSession ds = new ChannelSession(dongle);

StringBuilder sb = new StringBuilder();
Random r = new Random();
// Builds a new random 40-digit decimal challenge on each attempt; the dongle's signature over
// those bytes is then verified with SHA1withRSA.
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

// License content is read from the dongle only after the challenge check above has passed.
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
// Reply 0 invokes, by reflection, a static method that takes an int, passing 0; any error there is
// logged and rethrown as IllegalStateException. Reply 1 opens the license dialog unless the
// license type is 2. Other replies just let the loop retry.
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
// The feature is allowed when bit 4 or bit 8 of the mask is set and the check code is 74. For
// example, mask 12 passes, while mask 3 fails because 3 & 4 and 3 & 8 are both 0.
long modification = ((LData)content.getExtra()).getModification();
if((modification & 4L) != 4L && (modification & 8L) != 8L || LicenseManager.getCheckCode() != 74)
{
MessageDialog.openInformation(window.getShell(), "Modelworks", ErrorMessages.featureNotLicensed);
return;
}
}
catch (Exception e)
{
// Errors raised outside the loop get the same logging and retry dialog handling as those inside
// it.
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

		// selectedModel is filled in by isShareable, so isEnabled must have returned true for this
		// selection beforehand.
		Assert.isNotNull(selectedModel);
		// If saveDirtyModel returns false, the method returns and the wizard is not opened.
		if(!SaveAction.saveDirtyModel(selectedModel)){
			return;
		}
		
		// Any execution and database tied to the model are stopped before the wizard runs.
		shutdownDatabaseIfUsed();
		
		SvnShareWizard wizard = new SvnShareWizard(selectedModel);
		Shell shell = window.getShell();
		assert (shell != null);
		WizardDialog wDialog = new WizardDialog(shell, wizard);
		// Open the wizard dialog and refresh model tree after it was closed
		int result = wDialog.open();
		// Only a wizard closed with OK refreshes the tree and reapplies the selection the action
		// last recorded.
		if( result == Window.OK){
			// update model tree view
			ModelTreeView mtv = (ModelTreeView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findView(
							"com.miremex.views.modeltree.ModelTreeView");
			if (mtv != null) {
				mtv.getViewer().refresh();
				mtv.setSelection(actualSelecton);
			}
		}
	}
	
	/**
	 * Does nothing unless the model uses a database. Otherwise it stops execution if execution is
	 * running this model's build project, shuts the database down, and wraps any SQLException in a
	 * RuntimeException.
	 */
	private void shutdownDatabaseIfUsed(){
		IDatabaseManager databaseManager = MiremexWorkspace.getWorkspace().getDatabaseManager();
		if(!databaseManager.isDatabaseUsed(selectedModel)){
			return;
		}
		//used database
		ExecutionManager executionManager = ExecutionManager.getInstance();
		// The running project is compared with the model's build project by identity, not by
		// equals.
		if (executionManager.isRunning()
				&& executionManager.getRunningProject() == selectedModel
						.getJavaProjectForBuild()) {
			executionManager.stop();
		}
		
		try {
			databaseManager.shutdownIfExists(selectedModel);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A non-structured selection is stored but leaves actualSelecton and the cached enablement
	 * untouched. A non-empty structured selection becomes both current and previous. An empty one
	 * keeps the previous selection while the property sheet is the active part, so focusing that
	 * view does not disable the action.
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
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				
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
	 * The recomputed value is also passed to setEnabled so the action's enabled property matches
	 * the cached value.
	 */
	@Override
	public  boolean isEnabled(){
		// computed once and cached until the selection changes
		if (enabledState == null) {
			enabledState = isShareable();
			setEnabled(enabledState);
		}
		return enabledState;
	}
	
	/**
	 * Returns true if exactly one model is selected and it is not already under version control.
	 */
	private boolean isShareable(){
		// For example, two selected models give false without any SVN lookup. A false result
		// leaves selectedModel at whatever an earlier call set.
		boolean isShareable = false;
		List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		if(selectedModels.size() == 1){
			Model selected = selectedModels.get(0);
			isShareable = (SvnAccess.getInstance().getInfo(new File(selected.getModelFolder())) == null);
			if(isShareable){
				this.selectedModel = selected;
			}
		}
		return isShareable;
	}
}
