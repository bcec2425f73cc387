/*
 * Wizard with one license info page. Its finish step first obtains license content in a way chosen
 * by the configured protection type and retries until content is obtained. It then checks a model
 * limit and finally copies the key and licensee from the page. Types 1 and 4 ask the license
 * manager, type 2 challenges a dongle and reads the license from it, and type 3 verifies a signed
 * license from a license server. Each failure is logged and answered through a retry dialog.
 * addPages must run before performFinish, which reads mainPage.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.Wizard;

public class LicenseWizard2 extends Wizard {
	private LicenseInfoPage mainPage;
	private Model model;
	private String modelName;
    private String licenseKey;
    private String licensee;
	
	public LicenseWizard2(Model model) {
		this.model = model;
	}
    
	@Override
	public boolean performFinish() {
        try {
            LicenseContent lic = null;
            // Each pass tries to produce content; an exception inside a pass is handled by the
            // catch below, and the loop then tries again.
            while (lic == null) {
                try {
                    if (LicenseSettings.getProtectionType() == 1 || LicenseSettings.getProtectionType() == 4) {
                        lic = LicenseManager.getInstance().getLicenseContent();
                    } else if (LicenseSettings.getProtectionType() == 2){
                        // Dongle access is serialised across threads by holding the driver class
                        // lock.
                        synchronized (DongleDriver.class) {
                            DongleDriver driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
                            ChannelSession session = new ChannelSession(driver);
                            //verify authorization
                            StringBuilder sb = new StringBuilder();
                            Random rnd = new Random();
                            for (int i = 0; i < 40; i++) {
                                int digit = rnd.nextInt(10);
                                sb.append(digit);
                            }
                            String phrase = sb.toString();
                            EncryptedPayload auth = new EncryptedPayload(phrase.getBytes());
                            auth.setKey(LicenseManager.DONGLE_KEY);
                            session.send(auth);
                            byte[] encrypted = auth.getSignature();
                            java.security.Signature sig = java.security.Signature.getInstance("SHA1withRSA");
                            PublicKey key = PublicKeyProvider.getPublicKey();
                            // With no public key available, the signature check is skipped and the
                            // license is read anyway.
                            if (key != null) {
                                sig.initVerify(key);
                                sig.update(phrase.getBytes());
                                if (!sig.verify(encrypted)) {
                                    throw new Exception();
                                }
                            }
                    
                            // The license is read over the same session, after the challenge step.
                            LicenseReader reader = new LicenseReader(false);
                            reader.setKey(LicenseManager.DONGLE_KEY);
                            session.send(reader);
                            lic = reader.getLicenseContent();
                        }
                    } else if (LicenseSettings.getProtectionType() == 3){
                        // The server license holds hex strings: the machine digest is decoded as
                        // the signature, and the message as the signed content.
                        com.miremex.internal.application.licenseserver.License licenseFromServer = com.miremex.internal.application.licenseserver.LicenseServerManager.getInstance().getLicense();
                        byte[] signature = DatatypeConverter.parseHexBinary(licenseFromServer.getMachineDigest());
                        byte[] licContent = DatatypeConverter.parseHexBinary(licenseFromServer.getMessage());
                        
                        ObfuscatedString sig = new ObfuscatedString(new long[]{-3324808917914538811l, -3115036010294539395l, 4790671793363594163l });
                        java.security.Signature sigVerifier = java.security.Signature.getInstance(sig.toString());
                        PublicKey key = PublicKeyProvider.getPublicKey();
                        if (key != null) {
                            sigVerifier.initVerify(key);
                            sigVerifier.update(licContent);
                            if (!sigVerifier.verify(signature)) {
                                throw new Exception();
                            }
                        }
                        
                        // The license data is a hex-encoded serialized LData. Its stored hardware
                        // hash must equal the hash computed for this machine, or the attempt
                        // fails.
                        byte[] data = DatatypeConverter.parseHexBinary(licenseFromServer.getLicenseData());
                        LData licData = (LData)new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
                        HIA hasher = HIA.createInstance();
                        // With no hasher instance, the hardware comparison is skipped.
                        if (hasher != null) {
                            byte[] expectedHash = hasher.getHash();
                            if (! Arrays.equals(expectedHash, licData.getHardwareInformationHash())) {
                                throw new Exception();
                            }
                        }                        
                        // On the server path, the decoded LData is placed as the extra data of a
                        // new LicenseContent.
                        lic = new LicenseContent();
                        lic.setExtra(licData);
                        
                    }
                } catch (Exception ex) {
                    // After logging, the user's answer decides the next step. Only 0 and 1 trigger
                    // an action; any other answer just starts another attempt.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                    int ret = LimitationChecks.showRetryDialog();
                    switch (ret) {
                        // Answer 0 loads a class whose name is computed at run time and calls its
                        // static method that takes one int, with argument 0. If that call fails,
                        // the error is logged and rethrown as IllegalStateException, which ends
                        // performFinish.
                        case 0:
                            try {
                                ObfuscatedString s1 = new ObfuscatedString(new long[]{-4245313438466783589l, 3817369350433706829l, -1333480530263546341l });
                                Class c = Class.forName(s1.toString());
                                ObfuscatedString s2 = new ObfuscatedString(new long[]{6302221240974918402l, 7343216803912882386l });
                                Method m = c.getMethod(s2.toString(), int.class);
                                m.invoke(null, 0);
                                break;
                            } catch (Throwable t) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                                throw new IllegalStateException(t);
                            }
                        case 1:
                            // The license dialog is not offered under dongle protection.
                            if (LicenseSettings.getProtectionType() != 2) {
                                LimitationChecks.showLicenseDialog();
                            }
                            break;
                        default:
                    }
                }
            }
            // Checks the model against a limit of 1 for ActiveObjectClass; on failure it returns
            // false, so the wizard stays open.
            if (! LimitationChecks.checkModelLimit(model, ActiveObjectClass.class, 1)) {
                return false;            
            }
        } catch (Exception ex) {
            // Same recovery as inside the loop, for exceptions raised outside it, such as in the
            // limit check. Afterwards control falls through, reads the page values and returns
            // true.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
            int ret = LimitationChecks.showRetryDialog();
            switch (ret) {
                case 0:
                    try {
                        ObfuscatedString s1 = new ObfuscatedString(new long[]{-4245313438466783589l, 3817369350433706829l, -1333480530263546341l });
                        Class c = Class.forName(s1.toString());
                        ObfuscatedString s2 = new ObfuscatedString(new long[]{6302221240974918402l, 7343216803912882386l });
                        Method m = c.getMethod(s2.toString(), int.class);
                        m.invoke(null, 0);
                        break;
                    } catch (Throwable t) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                        throw new IllegalStateException(t);
                    }                            
                case 1:
                    if (LicenseSettings.getProtectionType() != 2) {
                        LimitationChecks.showLicenseDialog();
                    }
                    break;
                default:
            }            
        }
        // Filled only here, so both getters return null until performFinish has got this far.
        licenseKey = mainPage.getLicenseKey();
        licensee = mainPage.getLicensee();
        return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(UiStrings.licenseWizardTitle);
		// setModelName must be called before addPages, because the page gets the model name here.
		mainPage = new LicenseInfoPage(model, modelName);
		addPage(mainPage);
	}

	public void setModelName( String modelName ) {
		this.modelName = modelName;
	}

	public Model getModel() {
		return model;
	}

	public void setModel( Model model ) {
		this.model = model;
	}

    /**
     * @return the licenseKey
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * @return the licensee
     */
    public String getLicensee() {
        return licensee;
    }
}
