/*
 * Saves workspace models to their .alp files. saveModels reads the version from each model file's
 * prologue; when the file is older than the serializer's version and the model is outside the
 * examples folder, it asks the user before keeping the model. The accepted models are then saved
 * either in a scheduled background job or on the calling thread. Each save loops until license
 * content is obtained, renames the existing file to a backup, serializes the model (optionally
 * reporting an MD5 of the bytes), and restores the backup if anything throws. After a successful
 * save, the autosave file is deleted, .x3d/.wrl files matching .dae objects are zipped and
 * removed, and Java sources are saved.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.util.DateUtils;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.splitalp.SplitAlp;
import com.miremex.ui.ChannelSession;
import com.miremex.ui.DongleDriver;
import com.miremex.ui.EncryptedPayload;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseReader;
import com.miremex.ui.LicenseSettings;
import com.miremex.ui.LicenseStore;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.ModelFileHashes;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This action will save the currently selected models.
 */
public class SaveAction extends AbstractSelectionListenerAction {
	/**
	 * Suffix appended to the model name by both getAutosaveFileName overloads; the path-based
	 * overload first strips the model file's own extension.
	 */
	public static final String AUTOSAVE_EXTENSION = ".alp.autosave";
	/**
	 * Extra pause the background job waits after saving before it reports OK status.
	 */
	private static final long SAVE_DELAY_MILLIS = 1000;

	public SaveAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}

	/**
	 * The action starts disabled; nothing here enables it.
	 */
	private void configure() {
		setId("com.miremex.actions.file.SaveAction");
		setText(ActionStrings.SAVE_TEXT);
		setToolTipText(ActionStrings.SAVE_TOOLTIP);
		setImageDescriptor(im.findImage("icons/etool16/Save_edit.gif")); //$NON-NLS-1$
		setActionDefinitionId("com.miremex.commands.SaveCommand"); //$NON-NLS-1$
		setEnabled(false);
	}

	@Override
	public void run() {
		// Pending changes are applied first, and only then are the models taken from the current
		// selection and saved in a background job.
		ActionUtilities.applyChanges();

		// Save model
		SaveAction.saveModels(ActionUtilities.getSelectedModels(actualSelecton));
	}

	/**
	 * Defaults to saving in a background job, so the result reflects only which models were
	 * accepted, not whether the writes succeeded.
	 */
	public static boolean saveModels(Collection<Model> models) {
		return SaveAction.saveModels(models, true);
	}

	/**
	 * this is static as it's used by the save-all action
	 * @param models - a collection of models
	 * @param asyncTask - whether the models are saved in a background job
	 * @return - whether all given models were accepted for saving and, when not in a background job, saved
	 */
	public static boolean saveModels(Collection<Model> models, boolean asyncTask) {
		// An empty collection returns true with no dialog and no job scheduled.
		if (models.isEmpty()) {
			return true;
		}

		final List<Model> modelsToSave = new ArrayList<Model>();
		for (Model model : models) {
			// readAlpVersion returns null when the file does not exist yet or has no version
			// marker, so such models skip the prompt and are always added.
			ALPVersion modelVersion = readAlpVersion(model);
			// A negative compareTo means the file on disk was written in an older format than the
			// one the serializer will write.
			if (modelVersion != null && modelVersion.compareTo(ObjectModelSerializerImpl.ALP_VERSION) < 0) {
				if (!isExampleModel(model)) {
					ALPSaveAlertDialog alert = new ALPSaveAlertDialog(model.getName());
					// If the alert reports itself inactive, the model is saved without asking.
					if (alert.isActive()) {
						int answer = alert.open();
						// Any answer other than OK drops this model from the list, which later
						// makes the sizes differ and the method return false.
						if (answer != Window.OK)
							continue;
					}
				}
			} 
			modelsToSave.add(model);
		}

		if (asyncTask) {
			// In async mode, saveModelsNow's result is discarded; a failed write is only logged
			// and shown by the save method's own error dialog.
			Job.create(UiStrings.SAVE_JOB_NAME, monitor -> {
				try {
					saveModelsNow(modelsToSave);
					// Sleeps only after saving has finished, so the job stays scheduled one more
					// second; an interrupt is logged and the job still returns OK.
					Thread.sleep(SAVE_DELAY_MILLIS);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(e);
				}
				return Status.OK_STATUS;
			}).schedule();
		} else if (!saveModelsNow(modelsToSave)) {
			return false;
		}
		
		// Example: three models passed in and one declined at the prompt give 2 versus 3, so false
		// even though both remaining models were written.
		if (modelsToSave.size() == models.size()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Performs the actual saving
	 * @return - whether all given models were saved
	 */
	private static boolean saveModelsNow(final List<Model> models) {
		// Collects models whose write failed, so one failure does not stop the other models from
		// being saved.
		final List<Model> failed = new ArrayList<Model>();
		try {
			models.forEach(model -> {
				// A null path makes save write to the model's own file; dirty is reset, and the
				// MD5 of the written bytes is stored through ModelFileHashes.
				if (!save(null, model, true, (hash) -> {
					ModelFileHashes.saveMd5Hash(model, hash);
				})) {
					// A failed model skips the cleanup below, so its autosave file, 3D files and
					// Java sources are left untouched.
					failed.add(model);
					return;
				}
				deleteAutosave(model);
				deleteUnusedX3dFiles(model);
				saveJavaSources(model);
			});
		} catch (IllegalStateException e) {
			ErrorHandlingUtils.log(e);
			return false;
		}
		return failed.isEmpty();
	}
	
	/**
	 * returns whether model is from AL built-in examples
	 */
	public static boolean isExampleModel(Model model) {
		// Plain substring test on the model folder path, so any folder path containing that text
		// counts as an example.
		return model.getModelFolder().contains("com.miremex.examples");
	}

	/**
	 * Saves model if necessary
	 * 
	 * @return Returns false if the model was not accepted for saving or, when not in a
	 *         background job, could not be saved. Returns true in remaining cases
	 */
	public static boolean save(Model model, boolean useStatusJob) {
		// Wraps a single model; useStatusJob is passed straight through as the async flag.
		return saveModels(Collections.singletonList(model), useStatusJob);
	}

	/**
	 * Saves Java Code in java class and active objects
	 * 
	 * @param model
	 *            Active model
	 */
	private static void saveJavaSources(Model model) {
		// Active Object Classes java classes
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			// Each class is saved independently; a CoreException is logged and the loop moves on
			// to the next class.
			try {
				aoc.getJavaResource().getCompilationUnit().save(null, true);
			} catch (CoreException e) {
				ErrorHandlingUtils.log(e);
			}
		}

		// Standalone java classes
		for (JavaClass jc : (Collection<JavaClass>) (Collection) model.getJavaClasses()) {
			try {
				// Only the resource at index 0 of each standalone class is saved.
				jc.getJavaResource(0).save();
			} catch (CoreException e) {
				ErrorHandlingUtils.log(e);
			}
		}
	}
	
	/**
	 * Reads model prologue to get model alpVersion of ALP models.
	 * @return - ALPVersion of given model or null if error
	 */
	private static ALPVersion readAlpVersion(Model model) {
		// Reads 256-char chunks and searches the whole accumulated text each time, so a marker
		// split across chunks is still found; e.g. AlpVersion="X" yields X. Without a marker, the
		// whole file is read.
		try {
			String modelFileName = model.getFileName();
			File modelFile = new File(modelFileName);
			if (modelFile.exists()) {
				try (FileReader modelFr = new FileReader(modelFile)) {
					final String supportedAlp = "AlpVersion";
					final char[] prologueBuf = new char[256];
					StringBuilder modelPrologue = new StringBuilder();
					int n = 0;
					while ((n = modelFr.read(prologueBuf)) > 0) {
						modelPrologue.append(new String(prologueBuf, 0, n));
						int pos = modelPrologue.indexOf(supportedAlp);
						if (pos >= 0) {
							// The +1 steps past the opening quote. If no closing quote has been
							// read yet, the check below fails and reading continues with the next
							// chunk.
							int openQuotePos = modelPrologue.indexOf("\"", pos) + 1;
							int closeQuotePos = modelPrologue.indexOf("\"", openQuotePos);
							if (closeQuotePos > openQuotePos && openQuotePos >= 0) {
								return ALPVersion.get(modelPrologue.substring(openQuotePos, closeQuotePos));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// Reached when the file is missing, the marker or its quoted value never appears, or an
		// IOException was logged.
		return null;
	}

	/**
	 * Deletes autosave file for a model
	 */
	public static void deleteAutosave(Model model) {
		// The result of delete is ignored, so a locked autosave file just stays in place.
		String fileName = getAutosaveFileName(model);
		File autosaveFile = new File(fileName);
		if (autosaveFile.exists())
			autosaveFile.delete();
	}

	/**
	 * Moves x3d files that belong to .dae objects of the model into x3dFiles.zip
	 * and deletes them from the model folder.
	 */
	private static synchronized void deleteUnusedX3dFiles(Model model) {
		// Any exception, including a zip failure, is logged here and never changes the model's
		// save result.
		try {
			Set<File> suspicious = collectX3dFiles(model);
			if (suspicious.isEmpty()) {
				return;
			}
			// Deletes exactly the files collectX3dFiles returned, then hands the model folder to
			// FileUtils.deleteEmptyDirectory.
			deleteFilesAndEmptyDir(model.getModelFolder(), suspicious);
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
	}

	private static void deleteFilesAndEmptyDir(String modelFolder, Set<File> suspicious) {
		suspicious.forEach(File::delete);
		FileUtils.deleteEmptyDirectory(modelFolder);
	}

	/**
	 * Finds .x3d and .wrl files in the model folder that have a matching .dae object in the model.<br>
	 * Puts them together with their resource files to x3dFiles.zip<br>
	 * and returns the files that may be deleted.
	 */
	private static Set<File> collectX3dFiles(Model model) throws IOException {
		// Only .dae objects whose file exists under the model folder count; without them, nothing
		// is zipped or deleted.
		Collection<Object3D> objects3D = ModelUtilities.get3DObjects(model, false);
		if (objects3D.isEmpty()) {
			return Collections.emptySet();
		}
		String modelFolder = model.getModelFolder();
		File modelFile = new File(modelFolder);
		Set<File> files = new HashSet<>();
		Set<String> objectNames = objects3D.stream()
											.map(Object3D::getFileName)
											.filter(name -> StringUtilities.endsWithIgnoreCase(name, ".dae"))
											.filter(name -> {
												name = new File(modelFolder, name).getAbsolutePath();
												return new File(name).exists();
				})
											.collect(Collectors.toSet());
		if (objectNames.isEmpty()) {
			return Collections.emptySet();
		}
		final Set<File> x3dForZip = new HashSet<>();
		final String extensionX3d = ".x3d";
		final String extensionWrl = ".wrl";
		// Files.walk recurses into subfolders; paths are normalized to forward slashes so they
		// match the object names compared below.
		Set<String> modelResources = Files.walk(Paths.get(modelFolder))
				.filter(Files::isRegularFile)
				.filter(path -> {
					String fileName = FileUtils.getFileName(path.toAbsolutePath().toString());
					return ((StringUtilities.endsWithIgnoreCase(fileName, extensionX3d)) || 	StringUtilities.endsWithIgnoreCase(fileName, extensionWrl));
				})
				.map(path -> path.toAbsolutePath().toString().replace(File.separatorChar, '/'))
				.collect(Collectors.toSet());
		for (String resourcePath : modelResources) { 
			String relativePath = FileUtils.getRelativePath(modelFolder, resourcePath);
			// Paths under an x3d prefix are mapped to the 3d prefix: e.g. x3d/car.x3d becomes
			// modelFolder/3d/car.x3d, then relative 3d/car.x3d.
			if (StringUtilities.startsWithIgnoreCase(relativePath, "x3d")) {
				relativePath = modelFolder + "/3d" + relativePath.substring(3);
				relativePath = FileUtils.getRelativePath(modelFolder, relativePath);
			}
			// Both extensions are three letters, so replacing the last three characters turns
			// 3d/car.x3d or 3d/car.wrl into 3d/car.dae for the lookup.
			String fileName = relativePath.substring(0, relativePath.length() - 3) + "dae";
			if (objectNames.contains(fileName.replace(File.separatorChar, '/')))
				x3dForZip.add(new File(resourcePath));
		}
		if (x3dForZip.isEmpty()) {
			return files;
		}
		final String name = "x3dFiles";
		final String ext = ".zip";
		String zipFileName;
		// An existing x3dFiles.zip is never overwritten; the new archive gets a minute-resolution
		// yyyyMMddHHmm suffix instead.
		if (new File(modelFolder, name + ext).exists()) {
			String date = DateUtils.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
			zipFileName = name + "_" + date + ext;
		} else {
			zipFileName = name + ext;
		}
		Set<File> filesWithAuxiliaryResources = new HashSet<>(x3dForZip);
		Set<File> resourceFilesSet = get3DResourceFiles(modelFile, x3dForZip);
		filesWithAuxiliaryResources.addAll(resourceFilesSet);
		File x3dFiles[] = filesWithAuxiliaryResources.toArray(new File[filesWithAuxiliaryResources.size()]);
		
		/* create zip-file and copy it to the model folder after that */
		File zipFile = ZipUtils.addFolderToZip(modelFolder, zipFileName, x3dFiles, false);
		FileUtils.copyFile(new File(modelFolder, zipFileName), zipFile);
		FileUtils.deleteDirectory(zipFile.getParentFile());
		
		//Return initial file list 
		files.addAll(x3dForZip);
		// Of the auxiliary resource files, only those under an x3d-prefixed path are returned for
		// deletion; the others are zipped but stay on disk.
		final Set<File> specialX3d = new HashSet<>();
		for (File file : resourceFilesSet) {
			String relativePath = FileUtils.getRelativePath(modelFolder, file.toString());
			if (StringUtilities.startsWithIgnoreCase(relativePath, "x3d")) {
				specialX3d.add(file);
			}
		}
		files.addAll(specialX3d);
		return files;
	}
	
	/**
	 * Turns the matched files into paths relative to the model folder, asks FileUtils for their
	 * resource names, and keeps those that exist.
	 */
	private static Set<File> get3DResourceFiles(File modelFolder, Set<File> files) {
		Set<String> fileNames = files.stream().map(file -> FileUtils.getRelativePath(modelFolder, file))
				.collect(Collectors.toSet());
		Set<String> resourceNames = FileUtils.get3DObjectResourceFiles(fileNames, modelFolder);
		return resourceNames.stream().map(name -> new File(modelFolder, name))
				.filter(File::exists)
				.collect(Collectors.toSet());
	}

	/**
	 * @return name of autosave file for the model
	 */
	public static String getAutosaveFileName(Model model) {
		// Built from the model's name and folder, not from its file name, so it matches the
		// path-based overload only when those agree.
		String modelFolder = model.getModelFolder();
		String name = model.getName() + SaveAction.AUTOSAVE_EXTENSION;
		return new File(modelFolder, name).getAbsolutePath();
	}

	/**
	 * Gets autosave file name using its path
	 */
	public static String getAutosaveFileName(String modelName /* full path to model */) {
		// Strips the last extension: /m/Model.alp gives /m/Model.alp.autosave. The file name must
		// contain a dot, or substring throws.
		File modelFile = new File(modelName);
		String path = modelFile.getParent() + File.separator;
		String nameWithExt = modelFile.getName();
		String name = nameWithExt.substring(0, nameWithExt.lastIndexOf("."));

		// make autosave file name
		return path + name + SaveAction.AUTOSAVE_EXTENSION;
	}

	/**
	 * Backs up the existing file (model.alp.bak). Shows all exceptions.
	 * @return whether the model was saved
	 */
	public static boolean save(String savePath, Model model, boolean isResetDirty, @Nullable Consumer<String> callback) {
		// obtain and verify the license content, retrying until it is available
		LicenseContent resultContent = null;
		// The loop exits only when license content is obtained or when the reflective call after
		// answer 0 fails; every caught Exception shows the retry dialog and tries again.
		while (resultContent == null) {
			try {
				// Types 1 and 4 read the content straight from LicenseStore.
				if (LicenseSettings.getLicenseType() == 1
						|| LicenseSettings.getLicenseType() == 4) {
					resultContent = LicenseStore.getInstance().getLicenseContent();
				}
				else if (LicenseSettings.getLicenseType() == 3) {
					// Type 3 verifies the server signature over the message, deserializes the
					// license data, and compares its hardware hash with the local one.
					com.miremex.internal.application.licenseserver.License license = com.miremex.internal.application.licenseserver.LicenseManager
							.getInstance().getLicense();
					byte[] signatureBytes = DatatypeConverter.parseHexBinary(license.getMachineDigest());
					byte[] hash = DatatypeConverter.parseHexBinary(license.getMessage());
					// The algorithm name is built by LongArrayString from the numbers.
					Signature signature = Signature.getInstance(new LongArrayString(new long[] {
							-3324808917914538811L, -3115036010294539395L, 4790671793363594163L
					}).toString());
					PublicKey publicKey = PublicKeyProvider.getPublicKey();
					// With no public key, the signature check is skipped and processing continues.
					if (publicKey != null) {
						signature.initVerify(publicKey);
						signature.update(hash);
	
						if (!signature.verify(signatureBytes)) {
							throw new Exception();
						}
					}
	
					byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(licenseData));
					LData licenseContent = (LData) ois.readObject();
	
					HIA hasher = HIA.createInstance();
					// When HIA.createInstance returns null, the hardware comparison is skipped.
					if (hasher != null && !Arrays.equals(hasher.getHash(), licenseContent.getHardwareInformationHash())) {
						throw new Exception();
					}
	
					resultContent = new LicenseContent();
					resultContent.setExtra(licenseContent);
				}
				else if (LicenseSettings.getLicenseType() == 2) {
					// Locking on DongleDriver.class keeps concurrent saves from using the dongle
					// channel at the same time.
					synchronized (DongleDriver.class) {
						DongleDriver driver = DongleDriver.open(ChannelSession.DEFAULT_CHANNEL);
						ChannelSession channelSession = new ChannelSession(driver);
		
						// send challenge and get its signature
						StringBuilder randomString = new StringBuilder();
						Random random = new Random();
						// The challenge is 40 random decimal digits.
						for (int i = 0; i < 40; i++) {
							randomString.append(random.nextInt(10));
						}
						String challenge = randomString.toString();
						EncryptedPayload challengePayload = new EncryptedPayload(challenge.getBytes());
						challengePayload.setKey(LicenseStore.CHANNEL_KEY);
		
						channelSession.send(challengePayload);
		
						// The signature is read from the payload after send, which fills it in.
						byte[] challengeSignature = challengePayload.getSignature();
		
						// verify signature of challenge
						Signature signature = Signature.getInstance("SHA1withRSA");
						PublicKey publicKey = PublicKeyProvider.getPublicKey();
						if (publicKey != null) {
							signature.initVerify(publicKey);
							signature.update(challenge.getBytes());
		
							if (!signature.verify(challengeSignature)) {
								throw new Exception();
							}
						}
		
						// get license info
						LicenseReader licenseReader = new LicenseReader(true);
						licenseReader.setKey(LicenseStore.CHANNEL_KEY);
						channelSession.send(licenseReader);

						resultContent = licenseReader.getLicenseContent();
					}
				}
				else {
					// Any other license type goes straight to the retry dialog below.
					throw new Exception(ErrorMessages.LICENSE_ERROR);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

				// Answer 0 reflectively calls a static int method with 0, naming the class and
				// method with LongArrayString; if that throws, save aborts with
				// IllegalStateException. Answer 1 shows the license dialog except for type 2, and
				// any other answer simply retries.
				int answer = LimitationChecks.showRetryDialog();
				switch (answer) {
				case 0:
					try {
						Class.forName(new LongArrayString(new long[] {
								-4245313438466783589L, 3817369350433706829L, -1333480530263546341L
						}).toString())
								.getMethod(new LongArrayString(new long[] {
										6302221240974918402L, 7343216803912882386L
								}).toString(), int.class).invoke(null, 0);
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
					break;
				case 1:
					if (LicenseSettings.getLicenseType() != 2) {
						LimitationChecks.showLicenseDialog();
					}
				}

			}
		}

		// An explicit path marks the save as not to the model's own file, which skips the split
		// step.
		boolean fromParameter = false;
		if (savePath != null)
			fromParameter = true;
		else
			savePath = model.getFileName();
		File file = new File(savePath);
		File backupFile = null;
		boolean savedSuccessfully = false;

		try {
			// Static synchronized deleteUnusedX3dFiles locks the same SaveAction.class monitor, so
			// writes and 3D cleanup from parallel jobs never interleave.
			synchronized (SaveAction.class) {
				File modelFolder = new File(model.getModelFolder());
				if (!modelFolder.exists())
					modelFolder.mkdirs();
				
				// Tries savePath.bak first, then up to nine UUID-named backups. Here
				// savedSuccessfully means a backup exists; if all ten renames fail, the save
				// proceeds with no backup.
				if (file.exists()) {
					int i = 0;
					String ext = ".bak";
					for (i = 0; i < 10; i++) {
						backupFile = new File(savePath + ext);
						savedSuccessfully = file.renameTo(backupFile);
						if (savedSuccessfully)
							break;
						ext = "." + UUID.randomUUID() + ".bak";
					}
				}

				// Opening with append false truncates the target before writing.
				try (FileOutputStream fos = new FileOutputStream(savePath, false)) {
					ObjectModelSerializer serializer = new ObjectModelSerializerImpl(MireMexUIPlugin.getMireMexVersion(),
							0L);
					BufferedOutputStream os = new BufferedOutputStream(fos);
					// The digest is updated as bytes pass through to the buffer, so it covers the
					// full serialized output; encodeHex gives lowercase hex.
					if (callback != null) {
						MessageDigest digest = MessageDigest.getInstance("MD5");
						serializer.write(model, new DigestOutputStream(os, digest));
						callback.accept(new String(Hex.encodeHex(digest.digest())));
					} else {
						serializer.write(model, os);
					}
					// The buffered stream is not closed by try-with-resources, so without this
					// flush the last buffered bytes would be lost when fos closes.
					os.flush();
				}

				if (isResetDirty)
					model.setDirty(false);

				// Once the new file is written, the backup is deleted and nulled, so a later
				// failure no longer restores it.
				if (savedSuccessfully && backupFile != null) {
					backupFile.delete();
					backupFile = null;
				}

				// Save split alp
				if (model.isAlpSplit() && !fromParameter) {
					// savedSuccessfully and backupFile are set to this copy, so if SplitAlp.split
					// throws, the catch deletes the file and renames the copy back.
					Path backupPath = Paths.get(savePath + ".split.bak");
					Files.copy(Paths.get(savePath), backupPath, StandardCopyOption.REPLACE_EXISTING);
					backupFile = backupPath.toFile();
					savedSuccessfully = true;
					SplitAlp.split(savePath, savePath);
					backupFile.delete();
				}

				// Non-split models drop the _alp_content directory next to the file and clear
				// backupFile.
				if (!model.isAlpSplit()) {
					// remove temporary files
					backupFile = null;
					FileUtils.deleteDirectory(Paths.get(savePath).getParent().resolve("_alp_content").toFile());
				}
			}
			return true;
		} catch (final Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);

			// Restores only when a backup exists: the partial file is deleted and the backup
			// renamed back; failures here are only logged.
			try {
				if (savedSuccessfully && backupFile != null) {
					file.delete();
					backupFile.renameTo(file);
				}
			} catch (final Throwable t2) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t2);
			}

			// syncExec shows the error on the UI thread, because this method also runs inside the
			// background save job.
			WorkbenchEditorOpener.display().syncExec(() -> {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						ActionStrings.SAVE_TOOLTIP,
						String.format(ErrorMessages.SAVE_ERROR_FORMAT, model.getName(), t.getMessage()));
			});
			return false;
		}
	}

	/**
	 * This method is used by the other actions or commands.
	 *
	 * @param model
	 * @return Returns false if saving was unsuccessful. Returns true in
	 *         remaining cases
	 */
	public static boolean saveDirtyModel(Model model) {
		// A model that is not dirty returns true without any dialog.
		boolean result = true;

		if (model.isDirty()) {
			// confirm
			result = SaveAction.confirmSave(model);

			if (result) {
				// save & reset dirty
				result = SaveAction.save(model, false);
			}
		}

		return result;
	}

	/**
	 * Return codes of MessageDialog.open: the index of the pressed button, or -1 when the dialog
	 * is closed with Escape.
	 */
	public static final int DIALOG_ESC = -1;
	public static final int DIALOG_YES = 0;

	public static final int DIALOG_CANCEL = 1;

	/**
	 * Button order must match DIALOG_YES = 0 and DIALOG_CANCEL = 1.
	 */
	public static final String DIALOG_BUTTON_LABELS[] = {ActionStrings.YES_LABEL, ActionStrings.CANCEL_LABEL};

	/**
	 * Asks the user whether the model should be saved.
	 *
	 * @return true if the user confirmed saving
	 */
	static boolean confirmSave(Model model) {
		// Only an explicit Yes returns true; Cancel, Escape and any unexpected code return false.
		boolean result = true;
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String message = String.format(ErrorMessages.SAVE_CONFIRMATION_FORMAT, model.getName());
		MessageDialog saveDialog = new MessageDialog(shell, ErrorMessages.SAVE_CONFIRMATION_TITLE, null, message,
				MessageDialog.WARNING, SaveAction.DIALOG_BUTTON_LABELS, DIALOG_YES);
		int answer = saveDialog.open();
		switch (answer) {
		case DIALOG_YES:
			break;
		case DIALOG_CANCEL:
		case DIALOG_ESC:
		default:
			result = false;
			break;
		}

		return result;
	}

}
