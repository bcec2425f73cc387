/*
 * Publishes a model to a cloud service and provides static helpers for the service's REST API.
 * exportToCloud saves the description, exports the model into a temporary folder and schedules a
 * background Job. The Job hashes the exported jars and other files, asks the server which hashes
 * it still lacks, and PUTs only those files to the presigned URLs it gets back. It then reorders
 * the class path entries and posts the model version JSON. The experiment template in that JSON
 * comes from the model's run configuration: inputs become ModelData entries and dashboard widgets,
 * and outputs become typed ModelData entries. Requests carry cookies stored as a JSON array and
 * read through a shared Jackson mapper.
 */
package com.miremex.actions.cloud;

import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_3_0.api.project.ExperimentTemplate;
import com.miremex.cloud.service.miremex_8_3_0.api.project.ModelVersion;
import com.miremex.cloud.service.miremex_8_3_0.api.project.RunConfiguration;
import com.miremex.cloud.service.miremex_8_3_0.api.project.UploadModelVersionRequest;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Dashboard;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Section;
import com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard.Widget;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.InputFile;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelData;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelDataType;
import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelTag;
import com.miremex.cloud.service.miremex_8_3_0.api.resources.FileResource;
import com.miremex.cloud.service.miremex_8_3_0.api.resources.PresignedURL;
import com.miremex.cloud.service.miremex_8_3_0.api.utils.ModelSystemData;
import com.miremex.cloud.service.miremex_8_3_0.api.utils.WidgetFactory;
import com.miremex.cloud.util.StringUtils;
import com.miremex.engine.UtilitiesArray;
import com.miremex.internal.application.licenseserver.SslConfigurator;
import com.miremex.internal.util.HttpUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.cloud.PreprocessedCloudInput;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CountingOutputStream;
import com.miremex.ui.CloudPublishModel;
import com.miremex.ui.ProxySettings;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.CloudJsonClient;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.ModelFileHashes;
import com.miremex.util.CollectionUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xj.miremex.application.LData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Every member is static, so the class keeps no per-instance state. The shared JSON_MAPPER is the
 * only mutable static field.
 */
@SuppressWarnings("restriction")
public class CloudRestHandler {
	/**
	 * Timeout in milliseconds, used for both the read timeout and the connect timeout of
	 * connections opened by createConnection.
	 */
	private static final int SOCKET_TIMEOUT = 5000;
	/**
	 * Inserted into every API path as "api/<version>/". checkCloudCompatibility probes a path
	 * under it, so a server without this version segment reports as unsupported.
	 */
	private final static String API_VERSION = "8.3.0";
	private final static String PATH_SEPARATOR = "/";

	/**
	 * Shared by all callers for reading the stored cookie arrays and for writing InputFile values
	 * as JSON. It is configured once in the static block below, before any method can use it.
	 */
	private static ObjectMapper JSON_MAPPER = new ObjectMapper();

	/**
	 * Milliseconds allowed for the Commons HttpClient connection in the compatibility check and in
	 * each file PUT.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Passed to DefaultHttpMethodRetryHandler together with false for requestSentRetryEnabled. As
	 * a result, a PUT whose body was already fully sent is not retried.
	 */
	public static final int RETRY_COUNT = 2;

	/**
	 * Unknown properties are ignored when reading JSON.
	 */
	static {
		// With this setting, stored cookie JSON that carries fields the Cookie class lacks still
		// loads instead of throwing during readValue.
		JSON_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Returns the fixed version string also shown in the unsupported-version message.
	 */
	public static final String CLOUD_API_VERSION() {
		return API_VERSION;
	}

	/**
	 * Throws a RuntimeException when the cloud is disabled in preferences, so getApiBaseUrl and
	 * the link builders all fail the same way. Otherwise it returns either the private host or the
	 * public host. The value is joined directly to paths such as "api/..." and "#/auth/...", so it
	 * must already end with a slash.
	 */
	public static final String CLOUD_SERVER_HOST() {
		if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud")) {
			throw new RuntimeException(DialogsMessages.cloudDisabledMessage);
		}
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UsePrivateCloud")) {
			return MireMexPreferences.getPreferenceStore().getString("MireMex.PrivateCloudHost");
		} else {
			return MireMexPreferences.getPreferenceStore().getString("MireMex.CloudHost");
		}
	}

	/**
	 * For a host value H ending in "/", this yields "Hapi/8.3.0/", and callers append a relative
	 * endpoint to it.
	 */
	private final static String getApiBaseUrl() {
		return String.format("%sapi/%s/", CLOUD_SERVER_HOST(), API_VERSION);
	}

	/**
	 * Checks whether the cloud at the given address is compatible with the
	 * current API version.
	 */
	public static IStatus checkCloudCompatibility(String hostUrl) {
		// The caller's hostUrl is used as given, not the preference host, so the address can be
		// checked before it is saved. It must end with "/" for the result to be
		// "<host>api/8.3.0/current_user".
		StringBuilder address = new StringBuilder();
		address.append(hostUrl);
		address.append(String.format("api/%s/", API_VERSION));
		address.append("current_user");
		GetMethod get = new GetMethod(address.toString());
		HttpClient client = createHttpClient();
		try {
			client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
			// Only 404 counts as incompatible, since it means the versioned path is missing. Any
			// other status, including authorisation errors, returns OK_STATUS.
			int httpResponse = client.executeMethod(get);
			if (httpResponse == 404) {
				String errorMessage = String.format(DialogsMessages.unsupportedVersionFormat, CloudRestHandler.CLOUD_API_VERSION());
				ErrorHandlingUtils.log(address.toString() + " response code: " + errorMessage);
				return new Status(Status.ERROR, "com.miremex.ui", errorMessage);
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			String message = DialogsMessages.connectionErrorMessage;
			ErrorHandlingUtils.log(message, e);
			return new Status(Status.ERROR, "com.miremex.ui", message);
		} finally {
			// The connection is released on every path out of the try, including both returns.
			get.releaseConnection();
		}
	}

	/**
	 * Each '&' is doubled so the SWT label does not treat it as a mnemonic marker, and '@' is
	 * appended. For example, "A&B" becomes "A&&B@". A name that already ends in '@' comes back
	 * unchanged, so calling this twice does not double the ampersands again. An empty name is
	 * returned as is.
	 */
	public static String escapeSpecialCharactersForSWTAction(String name) {
		if (name.isEmpty() || name.endsWith("@")) {
			return name;
		}
		return name.replaceAll("&", "&&") + '@';
	}

	/**
	 * An empty hash combined with a localPath ending in "/" is the shape isDirectoryResource
	 * treats as a class-path folder entry.
	 */
	public static FileResource createFileResource(String hash, String localPath) {
		FileResource fileResource = new FileResource();
		fileResource.hash = hash;
		fileResource.localPath = localPath;
		return fileResource;
	}

	/**
	 * Folder entries created in the upload Job have hash "" and path "name/". The sort uses this
	 * test to look up their position in dirOrder instead of jarOrder.
	 */
	private static boolean isDirectoryResource(FileResource it) {
		return it.hash.equals("") && it.localPath.endsWith(PATH_SEPARATOR);
	}

	/**
	 * Hashes the canonical path, as toFileResources does. This keeps hashes of the same exported
	 * file equal, which the jarOrder lookups depend on.
	 */
	private static String computeFileHash(File file) throws IOException {
		return ModelFileHashes.computeSha1(file.getCanonicalPath());
	}

	/**
	 * Checks only the extension of the last path segment, and the check is case-sensitive.
	 */
	private static boolean isJarFile(Resource it) {
		return it.getRelativePath().getFileName().toString().endsWith(".jar");
	}

	static boolean isJarResourceEntry(Resource it) {
		return isJarFile(it);
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent() below returns null on other threads.
	 * The steps run in this order: store the description, set up SSL, fill the request metadata,
	 * export, copy the image, then schedule the Job. Any failure before the Job shows an error
	 * dialog and returns without uploading anything.
	 */
	public static void exportToCloud(CloudPublishModel cloudModel) {
		// The description goes through the command stack into the model. This happens first
		// because createModelVersion below reads the description back from the model, not from the
		// dialog.
		MiremexWorkspace.getCommandStack().execute(
			PropertyChangeCommandFactory.createCommand(
				cloudModel.getModel(),
				"Description",
				cloudModel.description.getValue()
			)
		);
		
		try {
			// Any Throwable from SSL setup stops the publish before anything is exported.
			SslConfigurator.initSsl();
		} catch (Throwable ex) {
			ErrorHandlingUtils.showErrorDialog(DialogsMessages.sslInitErrorMessage, ex);
			return;
		}

		UploadModelVersionRequest request = new UploadModelVersionRequest();
		// This also builds the experiment template. An unsupported output or stop option therefore
		// throws IllegalArgumentException here, on the UI thread, before the export starts.
		request.modelVersion = createModelVersion(cloudModel);
		request.modelTags = collectModelTags(cloudModel);
		LocalDateTime maintenanceExpirationDate = getMaintenanceExpirationDate(); 
		// The value is null when the license has no support end date or that date has passed.
		// Otherwise it is sent as ISO-8601 local date-time text in the system time zone.
		request.maintenanceExpirationDate = maintenanceExpirationDate == null ? null : maintenanceExpirationDate.toString();
		request.publish = cloudModel.publishModel.getValue();
		request.orderId = getOrderId();
		
		File tempModelDirectory;
		String tempModelDirectoryPath;
		try {
			// A fresh, empty directory is created for each publish. The Job's finally block
			// deletes it after the upload attempt.
			tempModelDirectory = Files.createTempDirectory("temp_model_dir").toFile();
			tempModelDirectoryPath = tempModelDirectory.getCanonicalPath();
		} catch (IOException ex) {
			ErrorHandlingUtils.showErrorDialog(DialogsMessages.tempDirErrorMessage, ex);
			return;
		}

		try {
			// Exports the CLOUD variant with the English locale into the temporary folder. A false
			// result or any Throwable shows the export-failed dialog. An InterruptedException ends
			// the publish silently.
			boolean exported = ExportModelAction.exportModel(
					cloudModel.getModel(),
					ExportType.CLOUD,
					new ExportSpecificData(),
					null,
					ExportConstants.ExportModeItem.DEFAULT,
					tempModelDirectoryPath,
					Locale.ENGLISH,
					false,
					Display.getCurrent().getActiveShell()
			);
			if (!exported) {
				ErrorHandlingUtils.showErrorDialog(DialogsMessages.exportFailedMessage);
				return;
			}
		} catch (InterruptedException ex) {
			return;
		} catch (Throwable ex) {
			ErrorHandlingUtils.showErrorDialog(DialogsMessages.exportFailedMessage, ex);
			return;
		}

		// This has to run before the job lists the temporary folder. The image is copied into that
		// folder, so it is also picked up as a non-jar resource and uploaded with them.
		Optional<File> imageFile = relocateImageFile(cloudModel, tempModelDirectory);

		// The Job runs off the UI thread. It captures request, tempModelDirectory and imageFile,
		// all of which are filled before it is scheduled.
		Job job = new Job(DialogsMessages.uploadJobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.setTaskName(String.format(DialogsMessages.taskNameFormat, cloudModel.getModel().getName()));
				monitor.subTask(DialogsMessages.preparingFilesMessage);
				
				// The two lists split every regular file under the temporary folder by the ".jar"
				// suffix. Together they cover every exported file, including the copied image.
				List<File> jarFiles = listFilesRecursive(
						tempModelDirectory,
						it -> !it.isDirectory() && it.getPath().endsWith(".jar")
				);
				List<File> resources = listFilesRecursive(
						tempModelDirectory,
						it -> !it.isDirectory() && !it.getPath().endsWith(".jar")
				);
				
				try {
					// Every exported file is hashed here. Both arrays are uploaded first, then
					// replaced with reordered arrays before the request is serialised.
					request.runConfiguration = createRunConfiguration(
							cloudModel,
							toFileResources(tempModelDirectory, jarFiles),
							toFileResources(tempModelDirectory, resources)
					);

					// A new model gets ".../models/upload". An existing model with uuid U gets
					// ".../models/U/versions/upload".
					String modelVersionUrl = getUploadUrl(cloudModel);
					
					if (imageFile.isPresent()) {
						FileResource[] imageRes = toFileResources(tempModelDirectory, Collections.singletonList(imageFile.get()));
						// The image is already among the resources, so it is uploaded with them.
						// Here it is only hashed again to fill imageHash.
						request.imageHash = imageRes[0].hash;
					}
					// The sources zip is uploaded first when enabled, and its hash becomes
					// sourcesHash. When sources are not uploaded, sourcesHash is null.
					request.modelVersion.sourcesHash = uploadModelSources(cloudModel, monitor);

					// Uploads only the files whose hashes the server reports as missing (see
					// uploadFiles). Jars and resources go in one call, so their progress is
					// reported together.
					uploadFiles(
							tempModelDirectory, 
							(FileResource[]) UtilitiesArray.concatenateArrays(request.runConfiguration.jars, request.runConfiguration.resources),
							cloudModel.login.getValue(), 
							cloudModel.password.getValue(), 
							monitor
					);

					// Checked after the uploads, so a cancel during the last file still prevents
					// the model version from being posted.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					monitor.subTask(DialogsMessages.preparingModelMessage);

					final RunConfiguration config = request.runConfiguration;
					// The list starts with all exported jars. Folder entries and files found
					// inside class-path folders are appended below, and then the whole list is
					// sorted by position.
					final List<FileResource> jars = new ArrayList<>(Arrays.asList(config.jars));
					final List<FileResource> res = new ArrayList<>();
					final Map<String, List<String>> dirFilesByHash = new HashMap<>();
					// jarOrder maps a jar hash to its class-path position, and dirOrder maps a
					// "folder/" path to its position. Both draw from currentIndex, so the
					// positions interleave. For example: model.jar gets 0, lib/model0.jar 1,
					// lib/model1.jar 2, a folder entry 3, and a jar entry 4.
					final Map<String, Integer> jarOrder = new HashMap<>();
					final Map<String, Integer> dirOrder = new HashMap<>();
					int currentIndex = 0;
					File libDir = new File(tempModelDirectory, "lib");

					// order the jars of references:
					jarOrder.put(computeFileHash(new File(tempModelDirectory, "model.jar")), currentIndex++);
					// Each dependent model is expected as lib/model<i>.jar in the export, and
					// these get positions 1 to N, right after model.jar.
					int multiProcessorsJarCount = DependenciesUtils.getDependentModels(cloudModel.getModel(), false).size();
					for (int i = 0; i < multiProcessorsJarCount; i++) {
						jarOrder.put(computeFileHash(new File(libDir, String.format("model%s.jar", i))), currentIndex++);
					}
					for (ClassPathEntry classPathEntry : cloudModel.getModel().getClassPathEntries()) {
						Resource r = classPathEntry.getResource();
						// Entries whose resource is null, missing or unused get no position. Any
						// of their exported jars then sorts last with Integer.MAX_VALUE.
						if (r == null || !r.isExists() || r.isUnused()) {
							continue;
						}
						if (r.isDirectory()) {
							// Only the folder's own name plus "/" is used, so two folders with the
							// same last name share a single dirOrder key.
							String relPath = r.getRelativePath().getFileName().toString() + "/";
							FileResource mainDir = createFileResource("", relPath);
							jars.add(mainDir);
							// Every file in the folder is hashed and recorded under the path
							// traverseFileTree reports, using "/" as the separator. Identical
							// contents stored under several names collect several paths under one
							// hash.
							List<FileUtils.TraverseEntry> traverseTree = FileUtils.traverseFileTree(r.getAbsolutePath().toFile(), "/");
							for (FileUtils.TraverseEntry entry : traverseTree) {
								dirFilesByHash
									.computeIfAbsent(computeFileHash(entry.file), k -> new ArrayList<>())
									.add(entry.path);
							}
							// The folder takes the next position after any earlier jar. Its files
							// are keyed by content in dirFilesByHash, not by position.
							dirOrder.put(relPath, currentIndex++);
						} else if (isJarResourceEntry(r)) {
							// The position is keyed by content hash, so the exported copy of this
							// jar receives it whatever name it has in the temporary folder.
							String hash = computeFileHash(r.getAbsolutePath().toFile());
							jarOrder.put(hash, currentIndex++);
						}
					}
					// resources found inside class path folders go to the jar list under their paths in those folders
					for (FileResource resource : config.resources) {
						// An exported resource whose content matches a file in a class-path folder
						// moves to the jar list, once per matching path, keeping its hash. Every
						// other resource stays a resource.
						List<String> paths = dirFilesByHash.get(resource.hash);
						if (paths != null) {
							paths.forEach(t -> jars.add(createFileResource(resource.hash, t)));
						} else {
							res.add(resource);
						}
					}
					
					// Collections.sort is stable, so entries with no position (Integer.MAX_VALUE)
					// go last and keep the order in which they were added.
					Collections.sort(
							jars,
							Comparator.comparingInt((FileResource it) -> isDirectoryResource(it) 
							? dirOrder.getOrDefault(it.localPath, Integer.MAX_VALUE) 
							: jarOrder.getOrDefault(it.hash, Integer.MAX_VALUE))
					);
					
					// These arrays replace the ones used for uploading. Moved entries keep their
					// hashes, so they refer to content that was already uploaded.
					config.jars = jars.toArray(new FileResource[jars.size()]);
					config.resources = res.toArray(new FileResource[res.size()]);
					// Serialised only after every mutation above, because request.runConfiguration
					// was rewritten in place.
					String stringRequest = CloudJsonClient.getInstance().toJson(request);

					// A null response skips storing the id and opening the page, but the model is
					// still saved.
					ModelVersion response = sendModelVersion(modelVersionUrl, stringRequest, cloudModel.login.getValue(),
							cloudModel.password.getValue());
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}

					monitor.subTask(DialogsMessages.savingModelMessage);
					if (response != null) {
						// The returned id is stored on the model, and the model's GENERAL settings
						// page is opened.
						cloudModel.getModel().setCloudModelUuid(response.modelId);
						LayoutUtils.openLink(CloudRestHandler.getExportedModelLink(response.modelId), false);
					}
					// Saving after setCloudModelUuid means the stored id is written with the
					// model.
					SaveAction.save(cloudModel.getModel(), false);
				} catch (OperationCanceledException e) {
					String message = DialogsMessages.uploadCancelledMessage;
					Status status = new Status(Status.CANCEL, "com.miremex.ui", message);
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), status);
					Display.getDefault().syncExec(() -> {
						try {
							MessageDialog.openInformation(null, DialogsMessages.cancelDialogTitle, status.getMessage());
						} catch (Exception e1) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), DialogsMessages.dialogErrorMessage, e1);
						}
					});
					return status;
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					return new Status(Status.ERROR, "com.miremex.ui", e.getLocalizedMessage());
				} finally {
					// The temporary folder is removed on every exit from the try, including
					// cancellation and errors.
					FileUtils.deleteDirectory(tempModelDirectory);
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the Job as user-initiated in the Eclipse Jobs framework, so its progress is shown
		// to the user.
		job.setUser(true);
		job.schedule();
		// This runs right after scheduling, not after the upload finishes. The upload-sources
		// choice is therefore recorded even if the upload later fails.
		ALCloudManager.INSTANCE.setUploadModelSourcesState(cloudModel.getModel(), cloudModel.uploadSources.getValue());
	}

	/**
	 * Reads the support end time, in epoch milliseconds, from the current license's extra data,
	 * which is cast to LData.
	 */
	private static long getSupportEndDateMillis() {
		return ((LData) LicenseManager.getCurrentLicense().getExtra()).getSupportEndDate();
	}

	public static LocalDateTime getMaintenanceExpirationDate() {
		long supportEndDate = CloudRestHandler.getSupportEndDateMillis();
		// Zero means no support end date. Both that case and a date already in the past return
		// null.
		if (supportEndDate == 0 || supportEndDate < new Date().getTime()) {
			return null;
		} else {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(supportEndDate), ZoneId.systemDefault()); 
		}
	}

	/**
	 * Derives the order id from the current license's data by passing true to getLicenseString.
	 */
	private static String getOrderId() {
		return LicenseManager.getLicenseString((LData) LicenseManager.getCurrentLicense().getExtra(), true);
	}

	/**
	 * Errors map to CATEGORY tags, warnings to AREA, notices to METHOD and info messages to TAG,
	 * concatenated in that order. With four streams, reduce always produces a value, so orElseGet
	 * is never reached.
	 */
	private static List<ModelTag> collectModelTags(CloudPublishModel uiModel) {
		return Stream.of(
			uiModel.errors.getValue().stream().map(it -> createModelTag(it, "CATEGORY")), 
			uiModel.warnings.getValue().stream().map(it -> createModelTag(it, "AREA")),
			uiModel.notices.getValue().stream().map(it -> createModelTag(it, "METHOD")),
			uiModel.infoMessages.getValue().stream().map(it -> createModelTag(it, "TAG")))
			.reduce(Stream::concat)
			.orElseGet(Stream::empty)
			.collect(Collectors.toList());
	}

	private static ModelTag createModelTag(String value, String type) {
		ModelTag result = new ModelTag();
		result.name = value;
		result.type = type;
		return result;
	}

	/**
	 * Zips only the selected model files from the model folder and uploads the zip through
	 * uploadFiles, so the PUT is skipped if the server already has that hash. It returns the zip's
	 * hash, or null when uploading sources is off or no files are selected.
	 */
	private static String uploadModelSources(CloudPublishModel uiModel, IProgressMonitor monitor) throws IOException {
		if (uiModel.uploadSources.getValue()) {
			File[] files = uiModel.modelFiles.getValue();
			if (files != null && files.length > 0) {
				File dir = new File(uiModel.getModel().getModelFolder());
				File zipFile = ZipUtils.addFolderToZip(uiModel.getModel().getModelFolder(), dir.getName() + ".zip", files, false);
				FileResource fileRes = new FileResource();
				fileRes.hash = ModelFileHashes.computeSha1(zipFile.getPath());
				fileRes.localPath = zipFile.getName();
				uploadFiles(
						zipFile.getParentFile(), 
						new FileResource[] { fileRes }, 
						uiModel.login.getValue(),
						uiModel.password.getValue(), 
						monitor);
				// The whole parent directory of the zip is deleted, so addFolderToZip's output
				// must sit in a folder of its own.
				FileUtils.deleteDirectory(zipFile.getParentFile());
				return fileRes.hash;
			}
		}
		return null;
	}

	/**
	 * Returns the copy inside the temporary folder, or empty when an existing cloud model is being
	 * updated or no image path is set. A failed copy, including a destination that already exists,
	 * is only logged, and the publish continues without an image.
	 */
	private static Optional<File> relocateImageFile(CloudPublishModel uiModel, File tempModelDirectory) {
		// Only a new model (no cloud model yet) with a selected image path gets an image. The file
		// is copied, so it stays at the chosen path afterwards.
		if (uiModel.cloudModel.getValue() == null && !StringUtilities.isEmpty(uiModel.selectedOption.getValue())) {
			File srcFile = new File(uiModel.selectedOption.getValue());
			File dest = new File(tempModelDirectory, srcFile.getName());
			try {
				Files.copy(srcFile.toPath(), dest.toPath());
			} catch (IOException e) {
				ErrorHandlingUtils.log(e);
				return Optional.empty();
			}
			return Optional.of(dest);
		}
		return Optional.empty();
	}

	/**
	 * Copies animation size, stop mode, main class and memory from the model's run configuration.
	 * The width and height are truncated from the frame's doubles. The main class is the Java
	 * package, ".", and the run configuration name.
	 */
	private static RunConfiguration createRunConfiguration(CloudPublishModel uiModel, FileResource jarFiles[], FileResource[] resourceFiles) {
		RunConfiguration config = new RunConfiguration();
		Model model = uiModel.getModel();
		com.miremex.objectmodel.elements.cloud.RunConfiguration runConfig = model.getRunConfiguration();
		OMFrame frame = model.getFrame();
		RunConfigurationAnimationProperties animation = runConfig.getAnimationProperties();

		config.animationWidth = (int) frame.getWidth();
		config.animationHeight = (int) frame.getHeight();
		config.animationStopNever = animation.isStopNever();
		config.mainClass = model.getJavaPackageName() + "." + runConfig.getName();
		config.memory = runConfig.getMaximumMemory();
		config.jars = jarFiles;
		config.resources = resourceFiles;
		config.alVersion = MireMexUIPlugin.getMireMexVersion();
		// usesMultiProcessors is true when the model depends on the library with this id.
		config.usesMultiProcessors = DependenciesUtils.isModelDependentOnLibrary(uiModel.getModel(), 
				"com.miremex.libraries.pedestrian");

		return config;
	}

	/**
	 * Inputs, outputs and dashboard are each built independently from the same run configuration,
	 * in that order.
	 */
	private static ExperimentTemplate createExperimentTemplate(com.miremex.objectmodel.elements.cloud.RunConfiguration runConfig) {
		ExperimentTemplate template = new ExperimentTemplate();
		template.inputs = createModelDataArray(runConfig);
		template.outputs = createOutputDataArray(runConfig);
		template.dashboard = createDashboard(runConfig);
		return template;
	}

	/**
	 * Inputs become widgets in run-configuration order. A parameter may bring a Section and a
	 * separator before its own widget, and a Resource becomes a file chooser. Any other input type
	 * adds no widget. There is one output widget per output, at the same index.
	 */
	private static Dashboard createDashboard(com.miremex.objectmodel.elements.cloud.RunConfiguration runConfig) {
		Dashboard dashboard = new Dashboard();
		List<RunConfigurationInput> inputs = runConfig.getInputsList();
		List<Widget> widgets = new ArrayList<>();
		for (RunConfigurationInput input : inputs) {
			IInput element = input.getInputReference().getElement();
			String name = input.getName();
			if (element instanceof Parameter) {
				// Passing the widgets built so far lets createParameterWidgets skip a section
				// header that is already open.
				widgets.addAll(createParameterWidgets((Parameter) element, name, widgets, runConfig.getActiveObjectClass()));
			} else if (element instanceof com.miremex.objectmodel.elements.resources.Resource) {
				widgets.add(WidgetFactory.createFileChooser(name, element.getDescription()));
			}
		}

		dashboard.inputs = widgets.toArray(new Widget[0]);

		List<RunConfigurationOutput> outputs = runConfig.getOutputsList();
		dashboard.outputs = new Widget[outputs.size()];

		for (int i = 0; i < outputs.size(); i++) {
			RunConfigurationOutput output = outputs.get(i);
			dashboard.outputs[i] = CloudDashboardWidgetFactory.getInstance().createCloudOutputWidget(output);
		}

		return dashboard;
	}

	/**
	 * Suppose P1 starts section "A" and P2 follows it. P1 yields Section A, then P1's widget. For
	 * P2, the nearest section is also "A" and the last Section is "A", so only P2's widget is
	 * added. An IllegalArgumentException is logged, and that input is left out of the dashboard.
	 */
	private static List<Widget> createParameterWidgets(Parameter param, String name, List<Widget> existingWidgets, ActiveObjectClass aoc) {
		List<String> widgetNames = existingWidgets.stream()
			.filter(it -> it instanceof Section)
			.map(it -> ((Section) it).name)
			.collect(Collectors.toList());
		try {
			Widget mainWidget = createParameterWidget(param, name);

			List<Widget> result = new ArrayList<>();
			String sectionName = findSectionName(param, aoc);
			// Only the most recent Section is compared, so a section name that appears again after
			// a different section gets a new header.
			if (sectionName != null && (widgetNames.isEmpty() || !widgetNames.get(widgetNames.size() - 1).equals(sectionName))) {
				result.add(WidgetFactory.createSection(sectionName));
			}
			// A SEPARATOR delimiter places a separator right before this parameter's widget, after
			// any section header.
			if (param.getParamEditor().getDelimeterType() == DelimeterType.SEPARATOR) {
				result.add(WidgetFactory.createSeparator());
			}
			result.add(mainWidget);
			return result;
		} catch (IllegalArgumentException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format(DialogsMessages.parameterErrorFormat, name), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Walks back from the parameter's own index to the nearest parameter, including itself, that
	 * starts a section. Returns null if there is none, or if the parameter is not in the list,
	 * since indexOf then gives -1 and the loop never runs.
	 */
	private static String findSectionName(Parameter param, ActiveObjectClass aoc) {
		int startIx = aoc.getParameters().indexOf(param);
		for (int i = startIx; i >= 0; i--) {
			if (aoc.getParameters().get(i).getParamEditor().getDelimeterType() == DelimeterType.SEPARATE_SECTION) {
				return aoc.getParameters().get(i).getParamEditor().getStartSectionWithName();
			}
		}
		return null;
	}

	/**
	 * TEXT_BOX with type boolean or Boolean becomes a check box. Combo and radio controls receive
	 * matching name and value arrays, and complex editors fall back to an edit box. Any other
	 * control type throws IllegalArgumentException, which createParameterWidgets catches.
	 */
	private static Widget createParameterWidget(Parameter param, String name) {
		ParameterEditor paramEditor = param.getParamEditor();
		switch (paramEditor.getEditorControlType()) {
		case TEXT_BOX:
			if ("boolean".equals(param.getType()) || "Boolean".equals(param.getType())) {
				return WidgetFactory.createCheckBox(name, param.getDescription());
			}
			return WidgetFactory.createEditBox(name, param.getDescription());
		case CHECK_BOX:
			return WidgetFactory.createCheckBox(name, param.getDescription());
		case CALENDAR:
			return WidgetFactory.createDatePicker(name, param.getDescription());
		case COMBO:
		case EDITABLE_COMBO: {
			return WidgetFactory.createComboBox(name, param.getDescription(), getPredefinedValueNames(paramEditor),
					getPredefinedCloudValues(paramEditor));
		}
		case RADIO_BUTTONS:
			return WidgetFactory.createRadioButton(name, param.getDescription(), getPredefinedValueNames(paramEditor),
					getPredefinedCloudValues(paramEditor));
		case SLIDER:
			String xMin = paramEditor.getMinSliderValue();
			String xMax = paramEditor.getMaxSliderValue();
			// For example, "0" and "100" give 0.0 and 100.0. Text that is not a number, such as an
			// expression, raises IllegalArgumentException quoting both strings.
			try {
				double minValue = Double.parseDouble(xMin);
				double maxValue = Double.parseDouble(xMax);
				return WidgetFactory.createSlider(name, param.getDescription(), minValue, maxValue);
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException(String.format(DialogsMessages.invalidSliderFormat, xMin, xMax));
			}
		case HYPER_ARRAY_EDITOR:
		case AGENT_CREATOR:
		case PROFILE_CREATOR:
		case COLOR_PICKER:
		case ELEMENT_CHOOSER:
		case AGENT_CLASS:
		case ONE_DIMENSIONAL_ARRAY:
		case ROTATION_EDITOR:
		case TWO_DIMENSIONAL_ARRAY:
		case DATABASE_TABLE_COMBO:
			return WidgetFactory.createEditBox(name, param.getDescription());
		case UNIT_EDITOR:
			return WidgetFactory.createEditBox(name, param.getDescription());
		case FILE_CHOOSER:
			// Logged every time a file-chooser parameter is converted, but the widget is still
			// created.
			ErrorHandlingUtils.log("Input type FileChooser isn't implemented");
			return WidgetFactory.createFileChooser(name, param.getDescription());
		default:
			throw new IllegalArgumentException(String.format(DialogsMessages.unsupportedEditorTypeFormat,
					paramEditor.getEditorControlType()));
		}
	}

	/**
	 * The index of each option is passed along with it, and the result keeps the order and length
	 * of getPredefinedValueNames. This makes the two arrays parallel.
	 */
	private static String[] getPredefinedCloudValues(ParameterEditor paramEditor) {
		List<PredefParamValue> predefinedValues = paramEditor.getPredefParamValues();
		return IntStream.iterate(0, i -> i + 1)
				.limit(predefinedValues.size())
				.mapToObj(idx -> RunConfigurationUtils.getPredefinedParameterCloudOptionValue(predefinedValues.get(idx), idx))
				.toArray(String[]::new);
	}

	private static String[] getPredefinedValueNames(ParameterEditor paramEditor) {
		return paramEditor.getPredefParamValues().stream()
				.map(PredefParamValue::getName)
				.toArray(String[]::new);
	}

	/**
	 * The name and description come from the model. modelId is set only when updating an existing
	 * cloud model. When inProgress is TRUE, the name is taken from loginError instead, and the
	 * assert, checked only with -ea, requires that value to be non-blank.
	 */
	private static ModelVersion createModelVersion(CloudPublishModel uiModel) {
		ModelVersion modelVersion = new ModelVersion();
		modelVersion.name = uiModel.getModel().getName();
		modelVersion.description = uiModel.getModel().getDescription();
		if (uiModel.cloudModel.getValue() != null) {
			modelVersion.modelId = uiModel.cloudModel.getValue().uuid;
		}
		if (uiModel.inProgress.getValue() == Boolean.TRUE) {
			assert uiModel.loginError.getValue() != null && !uiModel.loginError.getValue().trim().isEmpty();
			modelVersion.name = uiModel.loginError.getValue();
		}
		modelVersion.experimentTemplate = createExperimentTemplate(uiModel.getModel().getRunConfiguration());
		// The time unit is sent as the engine unit's toString text.
		modelVersion.modelTimeUnit = uiModel.getModel().getModelTimeUnit().toObjectModelTimeUnits().getEngineUnits().toString();
		return modelVersion;
	}

	/**
	 * For example, with no cloud model this gives base + "models/upload". With uuid U it gives
	 * base + "models/U/versions/upload".
	 */
	private static String getUploadUrl(CloudPublishModel uiModel) {
		StringBuilder url = new StringBuilder(getApiBaseUrl());
		url.append("models/");
		if (uiModel.cloudModel.getValue() != null) {
			url.append(uiModel.cloudModel.getValue().uuid);
			url.append("/versions/");
		}
		url.append("upload");
		return url.toString();
	}

	/**
	 * The fragment is appended directly to the host, which therefore needs its trailing slash.
	 */
	public static String getRegisterURL() {
		return CLOUD_SERVER_HOST() + "#/auth/login;page=signup";
	}

	public static String getForgotPasswordURL() {
		return CLOUD_SERVER_HOST() + "#/auth/forgot";
	}

	/**
	 * First the distinct non-null hashes are posted to the check endpoint, and the response lists
	 * presigned URLs for the files to send. The total work is then computed in KB, and each listed
	 * file is PUT. A returned hash with no local path is logged and skipped. A cancel between
	 * files throws OperationCanceledException.
	 */
	private static void uploadFiles(File modelFolder, FileResource[] fileResources, String login, String password, IProgressMonitor monitor) throws IOException {
		monitor.subTask(DialogsMessages.checkingFilesMessage);
		ResultHolder<List<PresignedURL>> urlsRH = new ResultHolder<>();
		List<String> hashes = Stream.of(fileResources)
			.filter(it -> it.hash != null)
			.map(it -> it.hash)
			.distinct()
			.collect(Collectors.toList());
		String checkFilesURL = getApiBaseUrl() + "resources/check-files-for-upload";
		postJson(checkFilesURL, login, password, conn -> writeFileCheckRequest(conn, urlsRH, hashes));
		// Null means the check did not return 200. This becomes an IOException, and no file is
		// uploaded.
		if (urlsRH.value == null) {
			throw new IOException(DialogsMessages.missingResponseMessage);
		}
		ErrorHandlingUtils.log(DialogsMessages.filesToUploadMessage);
		// When two paths share a hash, the first one is kept, so identical content is uploaded
		// only once.
		Map<String, String> pathByHash = Stream.of(fileResources)
			.collect(Collectors.toMap(it -> it.hash, it -> it.localPath, (s1, s2) -> s1));
		
		// Work is counted in whole KB per file. For example, a 3000-byte file counts 3000/1024 = 2
		// units, and files under 1 KB count 0.
		int totalWork = urlsRH.value.stream()
			.filter(it -> it.hash != null)
			.map(it -> pathByHash.get(it.hash))
			.filter(Objects::nonNull)
			.mapToInt(it -> (int) (new File(modelFolder, it).length() / BYTES_PER_KB))
			.sum();
		monitor.beginTask(DialogsMessages.uploadProgressMessage, totalWork);

		for (PresignedURL presignedUrl : urlsRH.value) {
			final String localPath = pathByHash.get(presignedUrl.hash);
			if (localPath == null) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), IStatus.ERROR, String.format(DialogsMessages.missingHashFormat, presignedUrl.hash));
				continue;
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			File file = new File(modelFolder, localPath);
			final int fileSize = (int) (file.length() / BYTES_PER_KB);
			monitor.subTask(String.format(DialogsMessages.uploadingFileFormat, file.getName(), fileSize));
			// The counter keeps the leftover bytes between callbacks. For example, writes of 700
			// then 700 bytes give no work first (count 700). The second brings the count to 1400,
			// reports worked(1), and leaves 376.
			ProgressCounter counter = new ProgressCounter();
			uploadFile(presignedUrl.url, file, it -> {
				counter.count += it;
				int delta = counter.count / BYTES_PER_KB;
				if (delta != 0) {
					monitor.worked(delta);
					counter.count -= delta * BYTES_PER_KB;
				}
			}, monitor::isCanceled);
		}
		monitor.done();
		ErrorHandlingUtils.log(DialogsMessages.uploadCompleteMessage);
	}

	/**
	 * The body is a JSON array of hashes. The stream is closed before the response code is read so
	 * that the request body is complete. The list is parsed only on 200.
	 */
	private static void writeFileCheckRequest(HttpURLConnection conn, ResultHolder<List<PresignedURL>> urlsRH, List<String> hashes) throws IOException {
		try (OutputStream os = conn.getOutputStream()) {
			String jsonHashes = CloudJsonClient.getInstance().toJson(hashes);
			os.write(jsonHashes.getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				urlsRH.value = CloudJsonClient.getInstance().fetchList(conn, PresignedURL.class);
			}
		}
	}
	
	/**
	 * setDoOutput makes HttpURLConnection send a POST. The stored cookies are read as a JSON
	 * Cookie array, and each is added as its own Cookie header. The callback writes the body and
	 * reads the response.
	 */
	private static void postJson(String urlString, String login, String password, ConnectionConsumer<HttpURLConnection> callback) throws IOException {
		String charset = "UTF-8";
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
		Cookie[] cookies = JSON_MAPPER.readValue(ALCloudPreferences.loadCookies(), Cookie[].class);
		for (Cookie x : cookies) {
			conn.addRequestProperty("Cookie", x.toExternalForm());
		}
		conn.setDoOutput(true);
		callback.accept(conn);
	}

	/**
	 * Posts JSON that was already serialised. The ModelVersion parsed from the response reaches
	 * the caller through the holder.
	 */
	private static ModelVersion sendModelVersion(String urlString, String modelVersion, String login, String password) throws IOException {
		ResultHolder<ModelVersion> modelVersionRH = new ResultHolder<>();
		postJson(urlString, login, password, conn -> writeModelVersionRequest(modelVersion, modelVersionRH, conn));
		return modelVersionRH.value;
	}

	/**
	 * The response is parsed whatever its status code. How non-200 responses are handled depends
	 * on fetchObject.
	 */
	private static void writeModelVersionRequest(String modelVersion, ResultHolder<ModelVersion> modelVersionRH, HttpURLConnection conn) throws IOException {
		try (OutputStream os = conn.getOutputStream()) {
			os.write(modelVersion.getBytes("UTF-8"));
			os.close();
			modelVersionRH.value = CloudJsonClient.getInstance().fetchObject(conn, ModelVersion.class);
		}
	}

	/**
	 * Collects the matching files in this folder, then recurses into each subfolder, so shallower
	 * files come before deeper ones.
	 */
	private static List<File> listFilesRecursive(File directory, FileFilter accept) {
		final List<File> allFiles = new ArrayList<>();
		allFiles.addAll(Arrays.asList(directory.listFiles(accept)));
		Arrays.asList(directory.listFiles(File::isDirectory))
			.forEach(x -> allFiles.addAll(listFilesRecursive(x, accept)));
		return allFiles;
	}

	/**
	 * Paths are made relative with "/" separators. For example, base "/t/x" and file
	 * "/t/x/lib/a.jar" give "lib/a.jar". Every file must lie under baseDir for the substring to be
	 * correct.
	 */
	private static FileResource[] toFileResources(File baseDir, List<File> files) throws IOException {
		String baseDirPath = baseDir.getCanonicalPath();
		FileResource[] result = new FileResource[files.size()];
		for (int i = 0; i < files.size(); i++) {
			result[i] = new FileResource();
			String canonicalPath = files.get(i).getCanonicalPath();
			result[i].hash = ModelFileHashes.computeSha1(canonicalPath);
			result[i].localPath = canonicalPath.substring(baseDirPath.length() + 1).replace('\\', '/');
		}
		return result;
	}

	/**
	 * A mutable holder, because the progress lambda cannot reassign a captured local int.
	 */
	private static class ProgressCounter {
		int count;
	}

	/**
	 * Lets a ConnectionConsumer lambda hand back a result, since lambdas cannot assign captured
	 * locals.
	 */
	private static class ResultHolder<T> {
		T value;
	}

	/**
	 * Divisor that turns byte counts into the KB units used for progress work.
	 */
	private static final int BYTES_PER_KB = 1024;

	/**
	 * Sends a PUT with Expect: 100-continue. The body is wrapped so each write reports its byte
	 * count, then checks for cancellation and aborts the method if cancelled. Any status other
	 * than 200 raises an IOException with the status code and text.
	 */
	private static void uploadFile(String urlString, final File file, IntConsumer onProgress,
			BooleanSupplier isCancelled) throws IOException {
		HttpClient httpClient = createHttpClient();
		PutMethod method = new PutMethod(urlString);
		try {
			method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, true);
			method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(RETRY_COUNT, false));
			method.setRequestEntity(new FileRequestEntity(file, null) {
				@Override
				public void writeRequest(OutputStream out) throws IOException {
					// abort the request as soon as the upload is cancelled
					super.writeRequest(new CountingOutputStream(out, onProgress.andThen(it -> {
						if (isCancelled.getAsBoolean()) {
							method.abort();
						}
					})));
				}
			});

			// This bounds only connection setup. The body transfer has no time limit set here.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
			int status = httpClient.executeMethod(method);
			if (status == HttpStatus.SC_OK) {
				ErrorHandlingUtils.log(String.format(DialogsMessages.uploadedFileFormat, file.getAbsolutePath()));
			} else {
				throw new IOException(String.format(DialogsMessages.uploadFailedFormat, file.getName(), status,
						method.getStatusText()));
			}
		} finally {
			method.releaseConnection();
			// Thrown from finally, so once cancelled it replaces any exception from the try,
			// including the one caused by abort().
			if (isCancelled.getAsBoolean()) {
				throw new OperationCanceledException();
			}
		}
	}
	
	/**
	 * Every HttpClient in this class comes from HttpUtils.createClient, so the shared client
	 * settings apply to each of them.
	 */
	public static HttpClient createHttpClient() {
		return HttpUtils.createClient();
	}

	/**
	 * Maps the three stop options to cloud stop modes. Any other option throws
	 * IllegalArgumentException.
	 */
	private static ModelSystemData.StopMode toCloudStopMode(ExperimentModelTimeProperties properties) {
		switch (properties.getStopOption()) {
		case STOP_AT_DATE:
			return ModelSystemData.STOP_MODE_AT_DATE;
		case STOP_AT_TIME:
			return ModelSystemData.STOP_MODE_AT_TIME;
		case STOP_NEVER:
			return ModelSystemData.STOP_MODE_NEVER;
		default:
			throw new IllegalArgumentException(String.format(DialogsMessages.unknownStopOptionFormat, properties.getStopOption()));
		}
	}

	/**
	 * Six system entries come first in a fixed order: stop mode, start and stop time, start and
	 * stop date, and memory. Then there is one entry per input. Parameters whose preprocessing
	 * reports ERROR are left out. Resources become INPUT_FILE entries. Any other element is added
	 * with only its name.
	 */
	private static ModelData[] createModelDataArray(com.miremex.objectmodel.elements.cloud.RunConfiguration runConfig) {
		List<ModelData> data = new ArrayList<>();
		
		String modelTimeUnits = RunConfigurationUtils.getCloudUnits(runConfig.getModel().getModelTimeUnit().toObjectModelTimeUnits());
		ExperimentModelTimeProperties experiment = runConfig.getModelTimeProperties();
		data.add(ModelSystemData.STOP_MODE.createNewDataWithValue(toCloudStopMode(experiment).name()));
		data.add(ModelSystemData.START_TIME.createNewDataWithValue(modelTimeUnits,
				StringUtils.toString(experiment.getInitialTime())));
		data.add(ModelSystemData.STOP_TIME.createNewDataWithValue(modelTimeUnits,
				StringUtils.toString(experiment.getFinalTime())));
		data.add(ModelSystemData.START_DATE.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueDate(experiment.getInitialDate())));
		data.add(ModelSystemData.STOP_DATE.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueDate(experiment.getFinalDate())));
		data.add(ModelSystemData.MAX_MEMORY_MB.createNewDataWithValue(RunConfigurationUtils.convertToCloudValueInt(runConfig.getMaximumMemory())));

		List<RunConfigurationInput> inputs = runConfig.getInputsList();
		for (RunConfigurationInput input : inputs) {
			ModelData inputData = new ModelData();
			
			inputData.name = input.getName();
			IInput element = input.getInputReference().getElement();
			if (element instanceof Parameter) {
				PreprocessedCloudInput preprocessedInput = RunConfigurationUtils.preprocessParameter((Parameter) element);
				if (preprocessedInput.status.getSeverity() == IStatus.ERROR) {
					continue;
				}
				inputData.type = preprocessedInput.type;
				inputData.units = preprocessedInput.units;
				inputData.value = preprocessedInput.cloudValue;

			} else if (element instanceof com.miremex.objectmodel.elements.resources.Resource) {
				inputData.type = ModelDataType.INPUT_FILE;
				com.miremex.objectmodel.elements.resources.Resource resource = (com.miremex.objectmodel.elements.resources.Resource) element;
				InputFile file = new InputFile();
				// The same SHA-1 helper as the upload path, applied to the resource's absolute
				// path.
				file.hash = ModelFileHashes.computeSha1(resource.getAbsolutePath().toString());
				file.resourceName = resource.getFileName();
				file.fileName = file.resourceName;
				try {
					// If serialisation fails, the error is logged, value stays null, and the entry
					// is still added.
					inputData.value = JSON_MAPPER.writeValueAsString(file);
				} catch (JsonProcessingException e) {
					ErrorHandlingUtils.log(e);
				}
			}
			data.add(inputData);
		}
		return data.toArray(new ModelData[data.size()]);
	}

	/**
	 * Each output adds one or more entries, and the first matching branch decides how. An
	 * unmatched type throws IllegalArgumentException, which aborts the publish before export.
	 */
	private static ModelData[] createOutputDataArray(com.miremex.objectmodel.elements.cloud.RunConfiguration runConfig) {
		List<ModelData> result = new ArrayList<>();
		List<RunConfigurationOutput> outputs = runConfig.getOutputsList();
		for (RunConfigurationOutput output : outputs) {
			IOutput element = output.getOutputReference().getElement();
			if (element instanceof AbstractDataElement || element instanceof com.miremex.objectmodel.elements.cloud.Output) {
				result.add(createOutputData(output, element));
			} else if (element instanceof AbstractOrdinaryChart) {
				result.addAll(createChartData(output, (AbstractOrdinaryChart) element));
			} else if (element instanceof AbstractPlot) {
				result.addAll(createPlotData(output, (AbstractPlot) element));
			} else if (element instanceof TimeStackChart) {
				result.addAll(createTimeStackData(output, (TimeStackChart) element));
			} else if (element instanceof TimeColorChart) {
				result.addAll(createTimeColorData(output, (TimeColorChart) element));
			} else if (element instanceof Histogram) {
				result.addAll(createHistogramData(output, (Histogram) element));
			} else if (element instanceof Histogram2D) {
				result.addAll(createHistogram2DData(output, (Histogram2D) element));
			} else {
				throw new IllegalArgumentException(String.format(DialogsMessages.unsupportedOutputFormat, element));
			}
		}
		return result.toArray(new ModelData[result.size()]);
	}

	private static Collection<? extends ModelData> createHistogram2DData(RunConfigurationOutput output, Histogram2D histogram2D) {
		return createExpressionData(output, histogram2D.getHistogramDataExpressions(), ModelDataType.HISTOGRAM_2D_DATA);
	}

	private static Collection<? extends ModelData> createHistogramData(RunConfigurationOutput output, Histogram histogram) {
		return createExpressionData(output, histogram.getHistogramDataExpressions(), ModelDataType.HISTOGRAM_DATA);
	}

	private static Collection<? extends ModelData> createTimeStackData(RunConfigurationOutput output, TimeStackChart chart) {
		return createExpressionData(output, chart.getDatasetExpressions(), ModelDataType.DATA_SET);
	}

	/**
	 * The dataset entries come first. Then one DOUBLE entry is added for each colour mapping whose
	 * code is not a numeric constant. The index i still counts every mapping, so names reflect
	 * each mapping's original position.
	 */
	private static Collection<? extends ModelData> createTimeColorData(RunConfigurationOutput output, TimeColorChart chart) {
		List<ModelData> initial = new ArrayList<>();
		appendExpressionData(output, chart.getDatasetExpressions(), ModelDataType.DATA_SET, initial);
		List<ColorMapping> expressions = chart.getColorConditionExpressions();
		boolean distinctNames = CollectionUtils.isDistinct(expressions, ModelUtilities::getColorMappingLabel);
		for (int i = 0; i < expressions.size(); i++) {
			ColorMapping expr = expressions.get(i);
			if (RunConfigurationUtils.tryParseDouble(expr.getExpression().getCode()) == null) {
				String name = ModelUtilities.getChartItemCloudOutputName(output, expr, distinctNames, i);
				initial.add(createTypedData(name, ModelDataType.DOUBLE));
			}
		}
		return initial;
	}

	private static Collection<? extends ModelData> createPlotData(RunConfigurationOutput output, AbstractPlot plot) {
		return createExpressionData(output, plot.getDatasetExpressions(), ModelDataType.DATA_SET);
	}

	private static List<ModelData> createChartData(RunConfigurationOutput output, AbstractOrdinaryChart chart) {
		return createExpressionData(output, chart.getDataItems(), ModelDataType.DOUBLE);
	}

	/**
	 * Whether the titles are distinct is decided once for the whole list. That result and each
	 * index are then passed to the naming helper.
	 */
	private static List<ModelData> appendExpressionData(RunConfigurationOutput output, List<? extends ITitledExpression> expressions, ModelDataType type, List<ModelData> initial) {
		boolean distinctNames = CollectionUtils.isDistinct(expressions, ITitledExpression::getTitle);
		for (int i = 0; i < expressions.size(); i++) {
			String name = ModelUtilities.getChartItemCloudOutputName(output, expressions.get(i), distinctNames, i);
			initial.add(createTypedData(name, type));
		}
		return initial;
	}

	private static List<ModelData> createExpressionData(RunConfigurationOutput output, List<? extends ITitledExpression> expressions, ModelDataType type) {
		return appendExpressionData(output, expressions, type, new ArrayList<>());
	}

	private static ModelData createTypedData(String name, ModelDataType type) {
		ModelData result = new ModelData();
		result.name = name;
		result.type = type;
		return result;
	}

	/**
	 * Units are set only for a cloud Output whose unit type is not NONE. Histogram, dataset and
	 * statistics elements get their matching type. Any other element throws
	 * IllegalArgumentException.
	 */
	private static ModelData createOutputData(RunConfigurationOutput output, IOutput element) {
		ModelData result = new ModelData();
		result.name = output.getName();
		if (element instanceof com.miremex.objectmodel.elements.cloud.Output) {
			com.miremex.objectmodel.elements.cloud.Output cloudOutput = (com.miremex.objectmodel.elements.cloud.Output) element;
			if (cloudOutput.getUnitType() != UnitType.NONE) {
				result.units = RunConfigurationUtils.getCloudUnits(cloudOutput.getUnitOfValue());
			}
			result.type = RunConfigurationUtils.getCloudOutputType(cloudOutput);
		} else if (element instanceof Histogram || element instanceof HistogramData) {
			result.type = ModelDataType.HISTOGRAM_DATA;
		} else if (element instanceof Histogram2D || element instanceof Histogram2DData) {
			result.type = ModelDataType.HISTOGRAM_2D_DATA;
		} else if (element instanceof DataSet) {
			result.type = ModelDataType.DATA_SET;
		} else if (element instanceof Statistics) {
			result.type = ((Statistics) element).isDiscrete() ? ModelDataType.STATISTICS_DISCRETE
					: ModelDataType.STATISTICS_CONTINUOUS;
		} else {
			throw new IllegalArgumentException(String.format(DialogsMessages.unsupportedOutputFormat, element));
		}
		return result;
	}

	/**
	 * Applies the proxy settings and SSL setup on every call. The path is relative to the API
	 * base, so "current_user" becomes base + "current_user". The connection is opened before it is
	 * returned, and the caller reads the response.
	 */
	public static HttpURLConnection createConnection(String path, String cookies) throws IOException {
		ProxySettings.applyProxySettings();
		try {
			SslConfigurator.initSsl();
		} catch (GeneralSecurityException e) {
			throw (new IOException(e));
		}
		URL url = new URL(getApiBaseUrl() + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(SOCKET_TIMEOUT);
		conn.setConnectTimeout(SOCKET_TIMEOUT);
		Cookie[] array = JSON_MAPPER.readValue(cookies, Cookie[].class);
		Arrays.stream(array).forEach(x -> conn.addRequestProperty("Cookie", x.toExternalForm()));
		conn.connect();
		return conn;
	}

	/**
	 * Opens the GENERAL tab of the model's settings page.
	 */
	public static String getExportedModelLink(String modelId) {
		return getExportedModelSettingsLink("GENERAL", modelId);
	}
	
	/**
	 * Opens the SHARING tab of the model's settings page.
	 */
	public static String getExportedModelSettingsLink(String modelId) {
		return getExportedModelSettingsLink("SHARING", modelId);
	}
	
	/**
	 * The tab is concatenated into the format string itself, so a '%' in it would be read as a
	 * format specifier.
	 */
	public static String getExportedModelSettingsLink(String tab, String modelId) {
		return String.format(
				"%s#/model/%s;mode=SETTINGS;tab=" + tab,
				CLOUD_SERVER_HOST(),
				modelId
		);
	}
	
	/**
	 * Returns null when an IOException occurs, after logging it, so callers must handle null.
	 */
	public static <T> T getObject(String url, String cookies, Class<T> cls) {
		T result = null;
		try {
			result = CloudJsonClient.getInstance().fetchObject(createConnection(url, cookies), cls); 
		} catch (IOException ex) {
			ErrorHandlingUtils.log(ex);
		}		
		return result;
	}	
	
	/**
	 * Unlike getObject, this propagates I/O failures to the caller.
	 */
	public static <T> List<T> getObjects(String url, String cookies, Class<T> cls) throws IOException {
		return CloudJsonClient.getInstance().fetchList(createConnection(url, cookies), cls);
	}

	/**
	 * Like Consumer, but allowed to throw IOException, so postJson callbacks can write and read
	 * the connection.
	 */
	private interface ConnectionConsumer<T extends URLConnection> {
		void accept(T t) throws IOException;
	}
	
}
