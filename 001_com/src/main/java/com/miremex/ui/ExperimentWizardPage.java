package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ExperimentSettingsControl.ExperimentType;
import com.miremex.util.ErrorHandlingUtils;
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ExperimentWizardPage extends WizardPage {
	private static final Boolean allowedByLicense;
	static {
		LicenseContent licenseContent = null;
		while (licenseContent == null) {
			try {
				if (LicenseSettings.getLicenseType() == 2) {
					// Verify a signed random challenge before reading the license
					synchronized (DongleDriver.class) {
						DongleDriver dongleDriver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
						ChannelSession cs = new ChannelSession(dongleDriver);
						StringBuilder randomHexBuilder = new StringBuilder();
						Random r = new Random();
						for (int i = 0; i < 40; ++i) randomHexBuilder.append(r.nextInt(10));
						String randomHex = randomHexBuilder.toString();
						EncryptedPayload rpd = new EncryptedPayload(randomHex.getBytes());
						rpd.setKey(LicenseManager.DONGLE_KEY);
						cs.send(rpd);
						byte[] encryptedBytes = rpd.getSignature();
						Signature sig_v = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							sig_v.initVerify(publicKey);
							sig_v.update(randomHex.getBytes());
							if (!sig_v.verify(encryptedBytes)) {
								throw new Exception();
							}
						}
						LicenseReader licenseReader = new LicenseReader(false);
						licenseReader.setKey(LicenseManager.DONGLE_KEY);
						cs.send(licenseReader);
						licenseContent = licenseReader.getLicenseContent();
					}
				} else if (LicenseSettings.getLicenseType() == 1 ||
						LicenseSettings.getLicenseType() == 4) {
					licenseContent = LicenseManager.getInstance().getContent();
				} else if (LicenseSettings.getLicenseType() == 3) {
					License licenseServerLicense = LicenseServerManager.getInstance().getLicense();

					byte[] declaredMachineDigest = DatatypeConverter.parseHexBinary(licenseServerLicense.getMachineDigest());
					byte[] usedMachineDigest = DatatypeConverter.parseHexBinary(licenseServerLicense.getMessage());
					Signature sg_v = Signature.getInstance(new LongArrayString(new long[]{-3324808917914538811L,
							-3115036010294539395L, 4790671793363594163L}).toString());
					PublicKey publicKey = PublicKeyProvider.getPublicKey();
					if (publicKey != null) {
						sg_v.initVerify(publicKey);
						sg_v.update(usedMachineDigest);
						if (!sg_v.verify(declaredMachineDigest)) {
							throw new Exception();
						}
					}
					byte[] licenseData = DatatypeConverter.parseHexBinary(licenseServerLicense.getLicenseData());
					LData lData = (LData) new ObjectInputStream(new ByteArrayInputStream(licenseData)).readObject();
					HIA hasher = HIA.createInstance();
					if (hasher != null) {
						if (!Arrays.equals(hasher.getHash(), lData.getHardwareInformationHash())) {
							throw new Exception();
						}
					}
					licenseContent = new LicenseContent();
					licenseContent.setExtra(lData);
				} else {
					throw new Exception(ErrorMessages.UNKNOWN_LICENSE_TYPE);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				switch (LimitationChecks.showRetryDialog()) {
					case 0:
						try {
							Class<?> targetClass = Class.forName(new LongArrayString(new long[]{-4245313438466783589L,
									3817369350433706829L, -1333480530263546341L}).toString());
							Method method = targetClass.getMethod(new LongArrayString(new long[]{6302221240974918402L,
									7343216803912882386L}).toString(), int.class);
							method.invoke(null, 0);
						} catch (Throwable ee) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ee);
							throw new IllegalStateException(ee);
						}
						break;
					case 1:
						if (LicenseSettings.getLicenseType() != 2) {
							LimitationChecks.showLicenseDialog();
						}
						break;
					default:
				}
			}
		}
		LData data = (LData) licenseContent.getExtra();
		long modification = data.getModification();
		boolean freeVersion = LicenseManager.hasFlag(modification, 4L);
		boolean nonDevelopersLicense = LicenseManager.hasFlag(modification, 32768L);
		allowedByLicense = !freeVersion && !nonDevelopersLicense;
	}

	private ExperimentSettingsControl settingsControl;
	private Model model;

	public ExperimentWizardPage(Model model) {
		super("page1"); //$NON-NLS-1$
		this.model = model;
    }
	
    /**
     * @param parent The parent panel
     */
    public void createControl(Composite parent) {
    	settingsControl = new ExperimentSettingsControl(parent, SWT.NONE, this);
     	
    	settingsControl.getNameText().selectAll();
    	
    	Combo combo = settingsControl.getActiveObjectClassCombo();
    	ActiveObjectClass rootAOC = ModelUtilities.getRootAOCCandidate(model);
    	model.getActiveObjectClasses().stream()
				.filter(aoc -> !aoc.isExcludeFromBuild())
    			.filter(ModelUtilities::isRootCapable)
    			.sorted(Comparator.comparing(AbstractModelElement::getName))
    			.forEach(aoc -> {
    				combo.add(aoc.getName());
    				if (aoc == rootAOC) {
    					combo.select(combo.getItemCount() - 1);
    				}
    			});
    	
    	setControl(settingsControl);
    	setTitle(DialogsMessages.EXPERIMENT_TITLE);
    	setDescription(DialogsMessages.EXPERIMENT_DESCRIPTION);
    }
    
    @Override
    public String getName() {
    	return settingsControl.getNameText().getText();
    }
    
    public boolean hasParameters() {
    	ActiveObjectClass aoc = getSelectedActiveObjectClass();
    	if (aoc != null) {
    		for (Parameter p : aoc.getParameters()) {
				if (!p.isExcludeFromBuild()) {
					return true;
				}
			}
    	}
    	return false;
    }
    
    public boolean hasScalarParameters() {
    	ActiveObjectClass aoc = getSelectedActiveObjectClass();
    	if (aoc != null) {
    		for (Parameter p : aoc.getParameters()) {
    			Boolean array = (Boolean) p.getPropertyValue("Array");
				if (!p.isExcludeFromBuild() && array != null && !array) {
					return true;
				}
			}
    	}
    	return false;    		
    }
    
    public ActiveObjectClass getSelectedActiveObjectClass() {
		String selection = settingsControl.getActiveObjectClassCombo().getText();
    	ActiveObjectClass aoc = null;
		if (!selection.equals("")) {
    		for (ActiveObjectClass c : model.getActiveObjectClasses()) {
    			if (c.getName().equals(selection)) {
    				aoc = c;
    				break;
    			}
    		}
    	}
		return aoc;
    }
    
    public Model          getModel()           { return model; }
    
    public ExperimentSettingsControl getSettingsControl() { return settingsControl; }
    
    public Experiment getSelectedExperiment() {
    	boolean isConfigure = settingsControl.getExperimentCheckbox().getSelection();
    	if (isConfigure) {
			String selection = settingsControl.getExperimentCombo().getText();
			@SuppressWarnings("unchecked")
			Iterator<Experiment> i = new JointCollection<Experiment>(new Collection[] {
					model.getSimulationExperiments(), 
					model.getOptimizationExperiments(), 
					model.getParamVariationExperiments()}).iterator();
			while (i.hasNext()) {
				Experiment exp = i.next();
				if (exp.getName().equals(selection)) {
					return exp;
				}
			}
    	}
    	return null;
    }
    
    @Override
    public boolean canFlipToNextPage() {
    	ExperimentType type = settingsControl.getExperimentType();
    	boolean canFlip = ((type == ExperimentType.COMPARE_RUNS && hasScalarParameters()) ||
    			type == ExperimentType.MONTE_CARLO || 
    			type == ExperimentType.CALIBRATION && hasParameters() || 
    			type == ExperimentType.CUSTOM ||
				type == ExperimentType.SENSITIVITY_ANALYSiS && hasParameters());
    	return canFlip && isBuildAllowed() && settingsControl.isSettingsValid();    
    }
    
    @Override
    public boolean isPageComplete() {
    	ExperimentType type = settingsControl.getExperimentType();
    	boolean transparent = type != null && type != ExperimentType.COMPARE_RUNS && 
    			type != ExperimentType.MONTE_CARLO && type != ExperimentType.CUSTOM &&
    			type != ExperimentType.CALIBRATION &&
				type != ExperimentType.SENSITIVITY_ANALYSiS;
    	boolean oneDimensional = true;
    	if (type == ExperimentType.OPTIMIZATION) {
    		oneDimensional = hasParameters(); 
    	}
		if ((type == ExperimentType.REINFORCEMENT_LEARNING) &&
				!model.getRLExperiments().isEmpty()) {
			return false;
		}
		return transparent && settingsControl.isSettingsValid() && oneDimensional;
    }

	/**
	 * @return Whether the current license and product code allow going to the next page
	 */
	public final boolean isBuildAllowed() {
		try {
			return !allowedByLicense && (LicenseManager.getProductCode() == 0x4a  ||
					LicenseManager.getProductCode() == 1232);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			switch (LimitationChecks.showRetryDialog()) {
				case 0:
					try {
						Class<?> targetClass = Class.forName(new LongArrayString(new long[]{-4245313438466783589L,
								3817369350433706829L, -1333480530263546341L}).toString());
						Method method = targetClass.getMethod(new LongArrayString(new long[]{6302221240974918402L,
								7343216803912882386L}).toString(), int.class);
						method.invoke(null, 0);
					} catch (Throwable ee) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ee);
						throw new IllegalStateException(ee);
					}
					break;
				case 1:
					if (LicenseSettings.getLicenseType() != 2) {
						LimitationChecks.showLicenseDialog();
					}
					break;
				default: break;
			}
			return false;
		}
	}
}
