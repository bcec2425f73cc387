/*
 * Guards model edits against licence limits and loads the licence content. checkLimitations is the
 * entry point for edits: it runs LicenseManager.checkLicense, then per-type element limits from
 * ModelLimits, then library restriction budgets that count new embedded objects against those
 * already in the affected models, turning any LimitationException into an information dialog and a
 * false result. loadLicenseContent gets the licence content from a local licence, a licence server
 * or a dongle, depending on LicenseSettings.getLicenseType. On failure it loops through
 * showRetryDialog until content arrives or the user's choice ends the loop. The dialog helpers run
 * their dialogs on the display thread through syncExec and hand back the index of the pressed
 * button; dialogShowing is the one shared state.
 */
package com.miremex.ui;

import com.miremex.actions.help.SupportServicesAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServerManager;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.support.CompiledRestriction;
import com.miremex.objectmodel.support.LibraryRestrictionManager;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LimitationChecks {
	
	/**
	 * getPropertyValue looks up this key in the parsed properties text.
	 */
	private static final String propertyKey = new LongArrayString(new long[] { -813587580598355182L, -6736201077819582685L, 2843170118599473606L }).toString();
	
	

	/**
	 * Set while the retry dialog is open
	 */
	public final static AtomicBoolean dialogShowing = new AtomicBoolean(false);

	/** The mode flags the code generation of the models takes: the licence's modification flags. */
	public static long getMode(long modification) {
		return modification;
	}

	/** The name another copy of the licence read gives {@link #showRetryDialog()}. */
	public static int getMode() {
		return showRetryDialog();
	}

	/** The name another copy of the licence read gives {@link #showLicenseDialog()}. */
	public static void enforce() {
		showLicenseDialog();
	}

	/**
	 * Reports at most one flag, taking the first that LicenseManager.hasFlag accepts in the order
	 * 1, 512, 32, 4096; for example, flags 544 (512 and 32) give only textForFlag512, and none of
	 * them gives an empty string.
	 */
	public static String describeFlags(long flags) {
		String description = "";
		if (LicenseManager.hasFlag(flags, 1L)) {
			description = DialogsMessages.textForFlag1;
		} else if (LicenseManager.hasFlag(flags, 512L)) {
			description += DialogsMessages.textForFlag512;
		} else if (LicenseManager.hasFlag(flags, 32L)) {
			description += DialogsMessages.textForFlag32;
		} else if (LicenseManager.hasFlag(flags, 4096L)) {
			description += DialogsMessages.textForFlag4096;
		}
		return description;
	}

	/**
	 * Runs in a fixed order: the licence check, then element limits only when ModelLimits has
	 * limits, then library restrictions. Any LimitationException raised along the way becomes an
	 * information dialog and a false result, so callers just abandon the edit; other exceptions
	 * pass through.
	 */
	public static final boolean checkLimitations(IContainer destination, Collection<AbstractModelElement> newChildren) {
		try {
			LicenseManager.checkLicense();
			
			if (!ModelLimits.getInstance().hasNoLimits()) {
				checkElementLimits(destination, newChildren);
			}
			checkEmbeddedRestrictions(destination, newChildren);
						
		} catch (LimitationException ex) {
			showMessage(ex.getMessage());
			return false;
		}
		return true;
		
	}

	/**
	 * Counts only the new children, per type, and each element by the first type it matches. A
	 * Model destination limits classes, dimensions and option lists, an ActiveObjectClass
	 * destination limits embedded objects and dynamic variables, and other destinations are not
	 * checked. The first failing check throws, so later types are not checked.
	 */
	private static void checkElementLimits(IContainer destination, Collection<AbstractModelElement> newChildren) {
	    ModelLimits lm = ModelLimits.getInstance();
	    if (destination instanceof Model) {
            Model model = (Model) destination;
            
            int aoc = 0;
            int dim = 0;
            int opt = 0;
            for (AbstractModelElement elem : newChildren) {
                if (elem instanceof ActiveObjectClass) {
                    aoc++;
                } else if (elem instanceof Dimension) {
                    dim++;
                } else if (elem instanceof OptionsList) {
                    opt++;
                }
            }
            // A zero count skips the check, so adding none of a type never fails on that type's
            // limit.
            if (aoc != 0) {
                throwIfError(lm.checkModelLimit(model, ActiveObjectClass.class, aoc));
            }
            if (dim != 0) {
                throwIfError(lm.checkModelLimit(model, Dimension.class, dim));
            }
            if (opt != 0) {
                throwIfError(lm.checkModelLimit(model, OptionsList.class, opt));
            }
            
        } else if (destination instanceof ActiveObjectClass) {
            ActiveObjectClass theClass = (ActiveObjectClass) destination;

            int embd = 0;
            int dvar = 0;
            for (AbstractModelElement elem : newChildren) {
                if (elem instanceof EmbeddedObject) {
                    embd++;
                } else if (elem instanceof DynamicVariable) {
                    dvar++;
                }
            }
            if (embd != 0) {
                throwIfError(lm.checkObjectLimit(theClass, EmbeddedObject.class, embd));
            }
            if (dvar != 0) {
                throwIfError(lm.checkObjectLimit(theClass, DynamicVariable.class, dvar));
            }
        }
	}
	
    /**
     * A null error string from ModelLimits means the addition is within its limit.
     */
    private static void throwIfError(String error) {
        if (error != null) {
            throw new LimitationException(error);
        }
    }


    /**
     * Builds a remaining budget for each restriction that a new embedded object matches. Each
     * budget starts at its maximum and drops by one for every new embedded object, then for every
     * embedded object already in the destination's model, then, when the destination is a class,
     * in every other model that embeds that class. Example: a maximum of 3 with two new objects
     * leaves 1; two matches in the model bring it to -1, which throws.
     */
    private static void checkEmbeddedRestrictions(IContainer destination, Collection<AbstractModelElement> newChildren) {
        Map<CompiledRestriction,Integer> counts = new HashMap<>(); 
       
        for (AbstractModelElement elem : newChildren) {
            if (elem instanceof EmbeddedObject) {
                countRestriction((EmbeddedObject) elem, counts);
            }
        }
        
        // No new embedded object matched a restriction, so no model needs scanning.
        if (counts.isEmpty()) return;
        
        // Assumes the destination is also an AbstractModelElement; the cast fails otherwise.
        Model model = ((AbstractModelElement)destination).getModel();
        countModelRestrictions(model, counts);
        
        if (destination instanceof ActiveObjectClass) {
            // Also count the other models that embed this class
            List<Model> modelsImplementThisClass = new ArrayList<>();

            // The labelled continue adds each other model at most once, at the first of its
            // embedded objects that refers to the destination class.
            nextModel:
            for (Model m : MiremexWorkspace.getWorkspace().getModels()) {
                // The destination's own model was already counted above, so counting it here would
                // charge its objects twice.
                if (m.equals(model)) continue;
                ActiveObjectClass otherDestination = (ActiveObjectClass) destination;
                for (ActiveObjectClass aoc : m.getActiveObjectClasses()) {
                    for (EmbeddedObject eobj : aoc.getEmbeddedObjects()) {
                        if (eobj.getAocReference().isResolved()
                                && ((ActiveObjectClass) eobj.getAocReference().getElement()).equals(otherDestination)) {
                            modelsImplementThisClass.add(m);
                            continue nextModel;
                        }
                    }
                }
            }
            for (Model m2: modelsImplementThisClass) {
                countModelRestrictions(m2, counts);
            }
        } 
        
    }

    /**
     * Looks up the restrictions for the reference's package and charges the class name against
     * every restriction that matches it. The first charge on a restriction gives its maximum minus
     * 1, and later charges subtract from the stored value. With a maximum of 1, the first object
     * leaves 0 and a second one gives -1, which throws with the restriction's library name.
     */
    private static void countRestriction(EmbeddedObject eobj, Map<CompiledRestriction,Integer> counts) {
        ClassReference ref = eobj.getAocReference();
        String packageName = ref.getPackageName();
        String className = ref.getElementName();
        LibraryRestrictionManager mgr = (LibraryRestrictionManager) MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.LIBRARY_RESTRICTION);
        List<CompiledRestriction> restrictions = mgr.getRestrictionList(packageName);
        if (restrictions != null) {
            for (CompiledRestriction r : restrictions) {
                if (r.matches(className)) {
                    if (r != null) {
                        Integer count = counts.get(r);
                        count = count == null ? r.getMaxCount() - 1 : count - 1;
                        System.out.println(r.getPattern() + " : Count -1 for " + ref.getElementName());
                        if (count < 0) {
                            throw new LimitationException(String.format(ErrorMessages.libraryLimitExceeded, r.getLibraryName()));
                        }
                        counts.put(r, count);
                    }                    
                }
            }
        }
    }
	
	/**
	 * Charges every class of the model through countClassRestrictions, so only restrictions
	 * already in the map are affected.
	 */
	private static void countModelRestrictions(Model aocOwner, Map<CompiledRestriction,Integer> counts) {
        
        for (ActiveObjectClass aoc : aocOwner.getActiveObjectClasses()) {
            countClassRestrictions(aoc, counts);
        }
        
    }
	
	/**
	 * Charges each embedded object of the class against the restrictions already in the map,
	 * matching both the package and the element name, and updates the entry in place. It then
	 * descends into the referenced class, so objects that the embedded class itself embeds are
	 * charged too, unless that class sits directly in a Library.
	 */
	private static void countClassRestrictions(ActiveObjectClass aoc, Map<CompiledRestriction,Integer> counts) {
	    List<EmbeddedObject> embeddedObjects = aoc.getEmbeddedObjects();
	    
	    for (EmbeddedObject eobj : embeddedObjects) {
	        ClassReference ref = eobj.getAocReference();
	        
	        for (Map.Entry<CompiledRestriction, Integer> e : counts.entrySet()) {
	            CompiledRestriction r = e.getKey();
                if (ref.getPackageName().equals(r.getPackageName()) && r.matches(ref.getElementName())) {
                    Integer count = e.getValue() - 1;
                    System.out.println(r.getRegex() + " :: Count -1 for " + ref.getElementName());
                    // setValue on an entry is allowed while iterating a HashMap's entry set,
                    // unlike put, so the budget can drop during the loop.
                    e.setValue(count);
                    if (count < 0) {
                        throw new LimitationException(String.format(ErrorMessages.libraryLimitExceeded, r.getLibraryName()));
                    }
                }
            }

	        // if exported class in library, then we do not consider his inner classes
            if (ref.isResolved() && !(((ActiveObjectClass) ref.getElement()).getParent() instanceof Library)) {
                countClassRestrictions((ActiveObjectClass) ref.getElement(), counts);
            }
	    }
	    
    }
	
	
	/**
	 * Opens a blocking information dialog on the active workbench window's shell; SWT requires
	 * this call on the UI thread.
	 */
	public static void showMessage(String message) {
	    MessageDialog.openInformation(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                "MireMex",
                message);
	}
	
	/**
	 * Convenient method to check limitations and show error dialog if limit is exceeded
	 */
	public static boolean checkModelLimit(Model model, 
	        Class<? extends AbstractModelElement> clazz,
	        int count) {
	    // ModelLimits returns null when the count fits, and a message to show otherwise.
	    String error = ModelLimits.getInstance().checkModelLimit(model, clazz, count);
	    if (error == null) {
	        return true;
	    } else {
	        showMessage(error);
	        return false;
	    }
	}
	
	/**
     * Convenient method to check limitations and show error dialog if limit is exceeded
     */
    public static boolean checkClassLimit(ActiveObjectClass model, 
            Class<? extends AbstractModelElement> clazz,
            int count) {
        // Same as checkModelLimit, but checks the per-class object limits.
        String error = ModelLimits.getInstance().checkObjectLimit(model, clazz, count);
        if (error == null) {
            return true;
        } else {
            showMessage(error);
            return false;
        }
    }
	
// ----------------------------------------------------------
	private final static LicenseContent loadLicenseContent() {
        // Loops until some source yields content. Types 1 and 4 read it through LicenseManager,
        // type 3 checks a licence-server reply, type 2 questions the dongle, and any other type
        // fails at once. Every failure lands in the inner catch, which logs it, shows the retry
        // dialog and acts on the pressed button before the loop tries again.
        LicenseContent content = null;
        try {
            while (content == null) {
                try {
                    
                    if (LicenseSettings.getLicenseType() == 1 || LicenseSettings.getLicenseType() == 4) {
                        content = LicenseManager.getInstance().readLicenseContent();
                    } else if (LicenseSettings.getLicenseType() == 3) {
                        License license = LicenseServerManager.getInstance().getLicense();
                        byte[] remoteMachineSignature = DatatypeConverter.parseHexBinary(license.getMachineDigest());
                        byte[] dataBytes = DatatypeConverter.parseHexBinary(license.getMessage());
                        // Checks the server's machine digest as a signature over the decoded
                        // message using the bundled public key before any licence data is trusted.
                        Signature publicSignature = Signature.getInstance(new LongArrayString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
                        PublicKey publicKey = PublicKeyProvider.getPublicKey();
                        if (publicKey != null) {
                            publicSignature.initVerify(publicKey);
                            publicSignature.update(dataBytes);
                            if (!publicSignature.verify(remoteMachineSignature)) throw new Exception();  
                        }
                        
                        byte[] licenseDataBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
                        ObjectInputStream dataIn = new ObjectInputStream(new ByteArrayInputStream(licenseDataBytes));
                        // The licence data is a serialized LData object, and its stored hardware
                        // hash must equal the one HIA computes for this machine.
                        LData licenseData = (LData) dataIn.readObject();
                        
                        HIA hasher = HIA.createInstance();
                        if (hasher != null && !Arrays.equals(hasher.getHash(), licenseData.getHardwareInformationHash())) {
                            throw new Exception();
                        }
                        
                        content = new LicenseContent();
                        content.setExtra(licenseData);
                        
                        
                    } else if (LicenseSettings.getLicenseType() == 2) {
                        // Holds the DongleDriver class lock so that only one thread talks to the
                        // dongle at a time.
                        synchronized (DongleDriver.class) {
                            DongleDriver session = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
                            
                            ChannelSession channel = new ChannelSession(session);
                            
                            StringBuilder challengeBuilder = new StringBuilder();
                            Random r = new SecureRandom();
                            // The challenge is 40 decimal digits from SecureRandom, so every
                            // request asks the dongle to sign fresh data; the digits are ASCII, so
                            // getBytes gives the same bytes in any common charset.
                            for (int i = 0; i < 40; i++) {
                                challengeBuilder.append(r.nextInt(10));
                            }
                            String challenge = challengeBuilder.toString();
                            EncryptedPayload signature = new EncryptedPayload(challenge.getBytes());
                            signature.setKey(LicenseManager.DONGLE_KEY);
                            
                            
                            channel.send(signature);
                            
                            byte[] remoteMachineSignature = signature.getSignature();
                            
                            Signature publicSignature = Signature.getInstance("SHA1withRSA");
                            
                            PublicKey publicKey = PublicKeyProvider.getPublicKey();
                            
                            if (publicKey != null) {
                                publicSignature.initVerify(publicKey);
                                publicSignature.update(challenge.getBytes());
                                // The dongle's answer must verify as an SHA1withRSA signature over
                                // the exact challenge bytes before the licence is read from it.
                                if (!publicSignature.verify(remoteMachineSignature)) throw new Exception();    
                            }
                            
                            LicenseReader readreq = new LicenseReader(false);
                            readreq.setKey(LicenseManager.DONGLE_KEY);
                            
                            channel.send(readreq);
                            
                            content = readreq.getLicenseContent();
                        }
                    } else {
                        throw new Exception(ErrorMessages.licenseUnavailable);
                    }
                } catch (Exception ex) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                    int dialogResult = showRetryDialog();
                    // Button 0 invokes a static method located by reflection with the argument 0,
                    // button 1 opens the licence options unless a dongle is in use, and any other
                    // result just retries.
                    switch (dialogResult) {
                    case 0:
                        try {
                            Class.forName(
                                    new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString())
                                    .getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
                                    .invoke(null, 0);
                       } catch (Throwable t) {
                           ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                           // Failures of the reflective call leave the loop as
                           // IllegalStateException and are caught by the outer handler below.
                           throw new IllegalStateException(t);
                       }
                       break;
                    case 1:
                        if (LicenseSettings.getLicenseType() != 2) showLicenseDialog();
                        break;
                    case 2:
                        break;
                    }
                }
            }
            

        } catch (Exception ex) {
            // Reached only when handling a failure inside the loop itself throws; after one more
            // dialog the method returns whatever content holds, without looping again.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
            int dialogResult = showRetryDialog();
            switch (dialogResult) {
            case 0:
               try {
                    Class.forName(
                            new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString())
                            .getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
                            .invoke(null, 0);
               } catch (Throwable t) {
                   ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                   throw new IllegalStateException(t);
               }
               break;
            case 1:
                if (LicenseSettings.getLicenseType() != 2) showLicenseDialog();
                break;
            case 2:
                break;
            }
        }
        return content;
    }
	
	/**
	 * Clears bits 0x2e (2, 4, 8 and 32) and sets at most one of them again from the product code;
	 * unlisted codes keep them all cleared. Example: flags 0x3 with code 20 give 0x3 & ~0x2e =
	 * 0x1, then 0x1 | 8 = 0x9. With code 1232 and flags 0x26, the cleared value is 0 and the
	 * original has bit 4, so the result is 0x8000.
	 */
	public final static long adjustFlags(long flags) {
	    long adjusted = flags & ~0x2eL;
        switch (LicenseManager.getProductCode()) {
        case 20:
            adjusted |= 8L;
            break;
        case 56:
            adjusted |= 0x20L;
            break;
        case 74:
            adjusted |= 4L;
            break;
        case 307:
            adjusted |= 2L;
            break;
        case 1232:
            // bit 4 is cleared in the adjusted value, so the original flags are checked
            if ((adjusted & 0x8200L) == 0L && (flags & 4L) != 0L) {
                adjusted |= 0x8000L;
            }
            break;
        }
	    return adjusted;
	}

	/**
	 * syncExec blocks until the dialog closes on the display thread, so result is filled before
	 * get(0). The list carries the value out of the Runnable, since locals it captures must be
	 * effectively final. Button 1 is the default and reads Retry for dongle licences (type 2) and
	 * licence options otherwise.
	 */
	public static int showRetryDialog() {
	    dialogShowing.set(true);
	    final List<Integer> result = new LinkedList<>();
		WorkbenchEditorOpener.display().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(null, "MireMex", null, ErrorMessages.licenseUnavailable, MessageDialog.ERROR, 
						new String[] { ErrorMessages.exitButton, LicenseSettings.getLicenseType() == 2 ? ErrorMessages.retryButton : ErrorMessages.licenseOptionsButton  }, 1);
				result.add(dialog.open());
			}
		});
		dialogShowing.set(false);
		return result.get(0);
	}
	
	/**
	 * Shows the exception's message with exit, continue and licence-option buttons, exit being the
	 * default, and returns the pressed index as showRetryDialog does.
	 */
	public static int showErrorDialog(final Exception e) {
		final List<Integer> result = new LinkedList<>();
		WorkbenchEditorOpener.display().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(null, "MireMex", null, e.getMessage(), MessageDialog.ERROR, 
						new String[] { ErrorMessages.exitButton, ActionStrings.continueButton, ErrorMessages.licenseOptionsButton  }, 0);
				result.add(dialog.open());
			}
		});
		return result.get(0);
	}
	
	/**
	 * Null or empty labels fall back to the defaults of showErrorDialog, in the same positions.
	 */
	public static int showCustomErrorDialog(final Exception e, final String b1, final String b2, final String b3) {
        final List<Integer> result = new LinkedList<>();
        WorkbenchEditorOpener.display().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog dialog = new MessageDialog(null, "MireMex", null, e.getMessage(), MessageDialog.ERROR, 
                        new String[] { 
                            b1 != null && b1.length() > 0 ? b1 : ErrorMessages.exitButton, 
                            b2 != null && b2.length() > 0 ? b2 : ActionStrings.continueButton, 
                            b3 != null && b3.length() > 0 ? b3 : ErrorMessages.licenseOptionsButton  
                        }, 0);
                result.add(dialog.open());
            }
        });
        return result.get(0);
    }
	
	/**
	 * Builds the support action for the active workbench window with the exception and runs it at
	 * once.
	 */
	public static void showSupportServices(LDataException e) {
        SupportServicesAction service = 
            new SupportServicesAction(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow(), e);
        service.run();
	}
	
    /**
     * When called off the UI thread, it re-enters itself on the display thread through syncExec
     * and blocks the caller until the dialog is done. The parent shell is forced to null, so the
     * dialog opens on its own rather than under a workbench window. A result of 1, the JFace
     * Window.CANCEL code, or a shown getting-started page triggers the same reflective call as
     * button 0 of the retry dialog.
     */
    public static void showLicenseDialog() {
        if (Display.getCurrent() == null) {
            WorkbenchEditorOpener.display().syncExec(() -> showLicenseDialog());
        } else {
            final LicenseWizard w = new LicenseWizard();
            w.setOpenOnFinish(true);
            int code = new LicenseOptionsDialog(null, w) {
                @Override
                protected Shell getParentShell() {
                    return null;
                }
            }.open();
            if (code == 1 || w.getGettingStartedShown()) {
                try {
                    Class.forName(
                            new LongArrayString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString())
                            .getMethod(new LongArrayString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class)
                            .invoke(null, 0);
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            }
        }
    }
    

    /**
     * Parses the message as properties text and returns the value under propertyKey, or null when
     * that key is absent. An IOException is rethrown unwrapped even though this method declares no
     * checked exceptions.
     */
    public static String getPropertyValue(final String message) {
        String result = "unknown";
        final Properties properties = new Properties();
        try {
            properties.load(new ByteArrayInputStream(message.getBytes("UTF-8")));
            result = properties.getProperty(propertyKey);
        } catch (IOException exc) {
            throw sneakyThrow(exc);
        }
        return result;
    }

    /** Rethrows the given exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Picks the dongle format when the exception's data carries additional information, and the
     * hashKey format otherwise. It fills in the text between the first "(" and the first ")", or
     * "undefine". Example: "Check failed (A1B2)" without additional information gives "hashKey:
     * A1B2"; "x) (y)" finds ")" before "(" and gives "hashKey: undefine".
     */
    public static String describeError(LDataException ex) {
        if (ex == null) return "";
        String message = ex.getMessage();
        String description = 
                ex.getData().getAdditionalInformation() != null ? "dongle: %s" : "hashKey: %s";
                String m = "undefine";
        if (message != null && message.length() > 0) {
            int ix1 = message.indexOf("(");
            int ix2 = message.indexOf(")");
            if (ix1 >= 0 && ix2 >= ix1) {
                m = message.substring(ix1 + 1, ix2);
                description = String.format(description, m);
            } else {
                description = String.format(description, m);
            }
        } else {
            description = String.format(description, m);
        }
        return description;        
    }
    
    /**
     * Hashes the certificate's DER encoding with SHA-1 and returns the digest as uppercase hex, 40
     * characters for the 20 bytes.
     */
    private static String sha1Hex(Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(cert.getEncoded());
        
        byte[] digest = md.digest();
        return DatatypeConverter.printHexBinary(digest);
    }

    /**
     * Loads the certificate through CertificateLoader and returns its SHA-1 fingerprint in
     * uppercase hex.
     */
    public static String getCertificateHash(String certPath) throws NoSuchAlgorithmException, CertificateEncodingException {
        return sha1Hex(CertificateLoader.loadCertificate(certPath));
        
        
    }
    
    

    
}
