/*
 * Builds the controls for naming a new Java class: a name field validated on every edit, a class
 * combo, a checkbox that starts selected and, when checkLicense returns false, a warning label.
 * Each edit sets the host page's message, error message and completion flag from the validation
 * status. checkLicense repeats until it obtains license content by a route chosen from the license
 * type, then tests feature bits and the edition code. setModel supplies the model that validation
 * uses; until it is called, validation receives null.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServer;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class displays controls responsible for choosing a JavaClass name
 */
class NewClassComposite extends Composite {

    /**
     * Page whose messages and completion flag the name listener updates.
     */
    private JavaClassSelectionPage host;
    private Label nameLabel = null;
    private Text nameText = null;
    private Label typeLabel = null;
    private Combo classCombo = null;
    private Button checkBox;

    /**
     * Null until setModel is called. The listener reads this field at each edit, so setting it
     * after construction still takes effect.
     */
    private Model model;

    /**
     * This is the constructor for creating NewClassComposite
     *
     * @param parent Composite the parent composite
     * @param style  int the style
     * @param host   JavaClassSelectionPage
     */
    public NewClassComposite(Composite parent, int style, JavaClassSelectionPage host) {
        super(parent, style);
        this.host = host;
        createControls();
    }

    private void createControls() {
        GridData classLabelGridData = new GridData();
        classLabelGridData.horizontalAlignment = GridData.END;
        classLabelGridData.horizontalIndent = 3;
        classLabelGridData.verticalAlignment = GridData.CENTER;

        GridData gdForLabelName = new GridData();
        gdForLabelName.horizontalAlignment = GridData.END;
        gdForLabelName.verticalAlignment = GridData.CENTER;

        GridData gdForCombo = new GridData();
        gdForCombo.grabExcessHorizontalSpace = true;
        gdForCombo.verticalAlignment = GridData.CENTER;
        gdForCombo.horizontalAlignment = GridData.FILL;

        GridData gdForText = new GridData();
        gdForText.grabExcessHorizontalSpace = true;
        gdForText.verticalAlignment = GridData.CENTER;
        gdForText.horizontalAlignment = GridData.FILL;


        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 8;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 18;
        gridLayout.makeColumnsEqualWidth = false;
        this.setLayout(gridLayout);

        this.setSize(new Point(314, 227));
        nameLabel = new Label(this, SWT.RIGHT);
        nameLabel.setText(UiStrings.newClassNameLabel);
        nameLabel.setLayoutData(gdForLabelName);

        nameText = new Text(this, SWT.BORDER);
        nameText.setToolTipText("");
        nameText.setLayoutData(gdForText);
        nameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // A null or OK status clears both messages and completes the page. A WARNING shows
                // a warning but still completes the page. Any other severity shows an error and
                // leaves the page incomplete.
                IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, nameText.getText(), model);
                if(status == null || status.isOK()){
                    host.setMessage(null);
                    host.setErrorMessage(null);
                    host.setPageComplete(true);
                    return;
                }
                if(status.getSeverity() == IStatus.WARNING) {
                    host.setErrorMessage(null);
                    host.setMessage(status.getMessage(), WizardPage.WARNING);
                } else {
                    host.setMessage(null);
                    host.setErrorMessage(status.getMessage());
                }
                // True only for WARNING, because the OK and null cases have already returned.
                host.setPageComplete(status.getSeverity() == IStatus.WARNING);
            }
        });


        typeLabel = new Label(this, SWT.RIGHT);
        typeLabel.setText(UiStrings.newClassTypeLabel);
        typeLabel.setLayoutData(classLabelGridData);

        classCombo = new Combo(this, SWT.BORDER);
        classCombo.setLayoutData(gdForCombo);
        classCombo.setText(""); //$NON-NLS-1$

        // Empty filler in the first column of the two-column grid, so the checkbox sits under the
        // input column.
        new Label(this, SWT.NONE);
        checkBox = new Button(this, SWT.CHECK);

        String text = UiStrings.newClassCheckBoxText;


        checkBox.setText(text);

        // Starts checked. isSelected reports the current state.
        checkBox.setSelection(true);

        // Runs during construction, so building this composite waits until the license check loop
        // ends.
        if (!checkLicense()) {
            // Filler that places the warning in the second column.
            new Label(this, SWT.NONE);

            Label warn = new Label(this, SWT.NONE);
            warn.setText(UiStrings.newClassLicenseWarning);
        }
    }

    /**
     * Loads the license and checks its modification flags and edition
     */
    private boolean checkLicense() {
        long ctr = 0L;
        LicenseContent lic = null;
        // Repeats until one of the branches produces content. Any exception is logged and then
        // handled according to LimitationChecks.getMode before the next pass.
        while (lic == null) {
            try {
                // Types 1 and 4 take the content directly from LicenseManager.
                if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4) {
                    lic = LicenseManager.getInstance().getLicenseContent();
                } else if (LicenseSettings.getLicenseType() == 3) {
                    // Type 3 uses a server license. The message is checked against the machine
                    // digest as a signature, and the license data must match this machine's
                    // hardware hash.
                    License license = LicenseServer.getInstance().getLicense();
                    byte[] digest = DatatypeConverter.parseHexBinary(license.getMachineDigest());
                    byte[] message = DatatypeConverter.parseHexBinary(license.getMessage());
                    // The algorithm name comes from LongArrayString.
                    Signature signature = Signature.getInstance(new LongArrayString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
                    PublicKey publicKey = PublicKeyProvider.getPublicKey();
                    // Signature checking is skipped when no public key is available.
                    if (publicKey != null) {
                        signature.initVerify(publicKey);
                        signature.update(message);
                        if (!signature.verify(digest)) {
                            throw new Exception();
                        }
                    }
                    byte[] payload = DatatypeConverter.parseHexBinary(license.getLicenseData());
                    // The hex payload is deserialized, and the resulting object must be an LData.
                    LData lData = (LData) new ObjectInputStream(new ByteArrayInputStream(payload)).readObject();

                    HIA hasher = HIA.createInstance();
                    // The hardware hash is compared only when an HIA instance exists. A mismatch
                    // throws, which sends control to the retry handling.
                    if (hasher != null ) {
                        byte[] hash = hasher.getHash();
                        byte[] fileHash = lData.getHardwareInformationHash();
                        if (!Arrays.equals(hash, fileHash)) {
                            throw new Exception();
                        }
                    }

                    // Wraps the LData as extra content so the feature check after the loop reads
                    // all license types the same way.
                    lic = new LicenseContent();
                    lic.setExtra(lData);
                } else if (LicenseSettings.getLicenseType() == 2) {
                    // Type 2 uses a dongle. Locking on DongleDriver.class lets only one thread use
                    // the dongle channel at a time.
                    synchronized (DongleDriver.class) {
                        DongleDriver driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
                        ChannelSession dc = new ChannelSession(driver);
                        StringBuilder random = new StringBuilder();
                        Random r = new Random();
                        // Builds a challenge of 40 random decimal digits.
                        for (int i = 0; i < 40; i++) {
                            random.append(r.nextInt(10));
                        }
                        EncryptedPayload enc = new EncryptedPayload(random.toString().getBytes());
                        enc.setKey(LicenseManager.DONGLE_KEY);
                        dc.send(enc);
                        // The dongle returns a signature over the challenge, which is verified
                        // with SHA1withRSA when a public key exists.
                        byte[] sign = enc.getSignature();

                        Signature signature = Signature.getInstance("SHA1withRSA");
                        PublicKey pk = PublicKeyProvider.getPublicKey();
                        if (pk != null) {
                            signature.initVerify(pk);
                            signature.update(random.toString().getBytes());
                            if (!signature.verify(sign)) {
                                throw new Exception();
                            }
                        }

                        // Only after the challenge succeeds is the license content read over the
                        // same channel.
                        LicenseReader reader = new LicenseReader(false);
                        reader.setKey(LicenseManager.DONGLE_KEY);
                        dc.send(reader);
                        lic = reader.getLicenseContent();
                    }
                }
            } catch (Exception e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                switch (LimitationChecks.getMode()) {
                    // Mode 0 calls a static method, found by reflection, with the argument 0. If
                    // that call fails, it is rethrown as IllegalStateException, which ends the
                    // loop and construction.
                    case 0:
                        try {
                            // static method resolved by reflection from encoded names
                            Class.forName(new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString())
                                    .getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
                                    .invoke(null, 0);
                        } catch (Throwable ee) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ee);
                            throw new IllegalStateException(ee);
                        }
                        break;
                    case 1:
                        // Mode 1 enforces limitations for every license type except the dongle.
                        if (LicenseSettings.getLicenseType() != 2) {
                            LimitationChecks.enforce();
                        }
                        break;
                    // Other modes do nothing more, and the loop tries again.
                    default:
                        break;
                }
            }
        }
        // The extra content must be an LData. For types 1 and 4 this depends on what
        // LicenseManager returns; anything else causes a ClassCastException.
        long features = ((LData) lic.getExtra()).getModification();
        // True when bit value 4 or bit value 8 is set and the edition code is 74. Example:
        // features 12 gives 12 & 4 = 4, so the result is true with edition 74. Features 1 gives
        // false, and the warning is shown.
        return ((features & 0x0000_0000_0000_0004L) == 4L || (features & 0x0000_0000_0000_0008L) == 8L) && LicenseManager.getEditionCode() == 74;

    }

    /**
     * Provides the class combo
     *
     * @return Combo the class combo
     */
    public Combo getCombo() {
        return classCombo;
    }

    /**
     * Provides text with the new class name
     *
     * @return Text the text with the name of the new Java class
     */
    public Text getNameText() {
        return nameText;
    }

    public boolean isSelected() {
        return checkBox.getSelection();
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }
}
