/*
 * Exports a model's RL experiment either as a local zip or by uploading a zip over HTTP, behind an
 * action that is enabled from the workbench selection. selectionChanged enables the action for
 * exactly one selected model that has a non-ignored RL experiment; run and perform save the model
 * and open ExportRLWizard. Both export helpers start with exportToTempFolder, which writes the
 * exported model into a fresh temporary directory. One helper then zips that directory to a chosen
 * path; the other zips it, uploads it through uploadToPathmind and opens the returned location.
 * Each helper deletes its temporary directory whether it succeeds or fails, and reports problems
 * in error dialogs while returning an empty Optional.
 */
package com.miremex.actions.rl;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.internal.application.licenseserver.SslConfigurator;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ExportRLWizard;
import com.miremex.ui.LayoutUtils;
import com.miremex.ui.ProgressInputStream;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportRLAction extends AbstractSelectionListenerAction {
    /**
     * uploadToPathmind posts the multipart zip to this endpoint, sending the token in the
     * API_TOKEN_HEADER header.
     */
    private static final String UPLOAD_URL = "https://api.pathmind.com/al/upload";
    private static final String API_TOKEN_HEADER = "X-PM-API-TOKEN";
    /**
     * Pause after a cancel request, before the done check repeats.
     */
    private static final long POLL_INTERVAL_MS = 500;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int RETRY_COUNT = 2;

    /**
     * Model chosen by the last selectionChanged, or null when the selection does not qualify; run
     * only exports when it is set.
     */
    private Model model;

    public ExportRLAction(IWorkbenchWindow window) {
        super(window);
        initActions();
    }

    private void initActions() {
        setId("com.miremex.actions.model.ExportRLAction");
        setText(UiStrings.RL_EXPERIMENT_ACTION_TEXT);
        setToolTipText(ActionStrings.RL_EXPORT_TOOLTIP);
        setImageDescriptor(im.findImage("RLExperiment", ImageManager.ImageType.OBJECT, false));
        setEnabled(false);
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);

        List selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        model = null;
        String disabledReason = null;
        // Zero or several models leave model null with no reason text. A single model with no
        // non-ignored RL experiment gets NO_RL_EXPERIMENTS_REASON appended to the action text in
        // parentheses.
        if (selectedModels.size() == 1) {
            Model m = (Model) selectedModels.get(0);
            if (m.getRLExperiments().stream()
                .anyMatch(ModelUtilities::notIgnored)) {
                model = m;
            } else {
                disabledReason = UiStrings.NO_RL_EXPERIMENTS_REASON;
            }
        }
        setEnabled(model != null);
        setText(UiStrings.EXPORT_RL_ACTION_TEXT + (disabledReason != null ? " (" + disabledReason + ")" : ""));
    }

    @Override
    public void run() {
        if (model != null) {
            perform(model, null);
        }
    }

    /**
     * A Model is accepted when it has at least one RL experiment, ignored ones included.
     * Otherwise the element must itself be an RLExperiment. If saving is declined, the wizard
     * never opens.
     */
    public static void perform(AbstractModelElement element, RLExportTarget chosenTarget) {
        final Model model = element.getModel();

        RLExperiment rlExperiment;

        if (element instanceof Model && !model.getRLExperiments().isEmpty()) {
            rlExperiment = (RLExperiment) model.getRLExperiments().iterator().next();
        } else if (element instanceof RLExperiment) {
            rlExperiment = (RLExperiment)element;
        } else {
            ErrorHandlingUtils.error("Not an RL experiment: " + element);
            return;
        }

        ActionUtilities.applyChanges();
        if (!SaveAction.saveDirtyModel(model)) {
            return;
        }

        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        ExportRLWizard wizard = new ExportRLWizard(model, chosenTarget);
        WizardDialog wizardDialog = new WizardDialog(activeShell, wizard);
        wizardDialog.setPageSize(400, 220);
        wizardDialog.open();
    }

    /**
     * Returns the canonical path of a new temporary directory holding the export. It returns empty
     * when exportModel reports false, when the export is interrupted, or when anything else is
     * thrown. A false result and other throwables show an error dialog; InterruptedException stays
     * silent. On every empty result a directory that was already created is deleted, so the caller
     * owns a directory only when one is returned.
     */
    protected static Optional<String> exportToTempFolder(RLExperiment rl, RLExportTarget target, Shell shell) {
        String tempDir = null;
        try {
            // The canonical form gives one absolute path string that the export, the zip steps and
            // the later deletion all share.
            tempDir = Files.createTempDirectory("temp_model_dir").toFile().getCanonicalPath();
            if (!ExportModelAction.exportModel(
                rl.getModel(),
                target.getExportType(),
                new ExportRLData(target, rl),
                rl,
                ExportConstants.ExportModeItem.RL_EXPERIMENT,
                tempDir,
                Locale.ENGLISH,
                false,
                shell
            )) {
                ErrorHandlingUtils.showErrorDialog(UiStrings.EXPORT_FAILED);
                // fall through to delete tempDir below
            } else {
                return Optional.of(tempDir);
            }
        } catch (InterruptedException e) {
            // Export was cancelled, nothing to report.
        } catch (Throwable e) {
            ErrorHandlingUtils.showErrorDialog(UiStrings.EXPORT_FAILED, e);
        }

        if (tempDir != null) {
            FileUtils.deleteDirectory(new File(tempDir));
        }
        return Optional.empty();
    }

    /**
     * Writes the exported model as a zip at zipPath and returns zipPath, or returns empty if the
     * export or the zipping fails. Zipping runs in the container's forked, non-cancelable
     * runnable. The finally block deletes the temporary export folder in every case.
     */
    public static Optional<String> exportZipForBonsai(String zipPath, RLExperiment rl, IWizardContainer container) {
        Optional<String> tempFolder = exportToTempFolder(rl, RLExportTarget.BONSAI, container.getShell());
        if (!tempFolder.isPresent()) {
            return Optional.empty();
        }

        try {
            container.run(true, /*cancelable*/false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor m) {
                    try {
                        File zip = new File(zipPath);

                        // The archive is built under the target file's name in a separate
                        // directory. It is then moved onto zipPath, which creates missing parent
                        // directories and replaces an existing file. That directory is deleted
                        // afterwards even if the move fails.
                        File tmpZip = ZipUtils.addFolderToZip(tempFolder.get(), zip.getName());
                        try {
                            Path zipPath = zip.toPath();
                            Files.createDirectories(zipPath.getParent());
                            Files.move(tmpZip.toPath(), zipPath, StandardCopyOption.REPLACE_EXISTING);
                        } finally {
                           FileUtils.deleteDirectory(tmpZip.getParentFile());
                        }
                    } catch (IOException e) {
                        // run here declares no checked exceptions, so the IOException travels
                        // unchecked and reaches the catch below through container.run.
                        throw new UncheckedIOException(e);
                    }
                }
            });
        } catch (Exception e ) {
            ErrorHandlingUtils.showErrorDialog(UiStrings.EXPORT_FAILED, e);
            return Optional.empty();
        } finally {
            FileUtils.deleteDirectory(new File(tempFolder.get()));
        }
        return Optional.of(zipPath);
    }

    /**
     * Installs the SSL setup, exports to a temporary folder, then zips and uploads it inside a
     * forked, cancelable runnable. Returns the server's Location URL, or empty on failure. Any
     * throwable from the runnable, cancellation included, is unwrapped from
     * InvocationTargetException and shown in an error dialog.
     */
    public static Optional<String> exportToPathmind(String pmToken, RLExperiment rl, IWizardContainer container) {
        try {
            SslConfigurator.installDefaultSsl();
        } catch (Throwable e) {
            // A failed SSL setup is only reported; the export still goes ahead.
            ErrorHandlingUtils.showErrorDialog(UiStrings.PATHMIND_INIT_FAILED, e);
        }

        Optional<String> tempFolder = exportToTempFolder(rl, RLExportTarget.PATHMIND, container.getShell());
        if (!tempFolder.isPresent()) {
            return Optional.empty();
        }

        AtomicReference<String> urlRef = new AtomicReference<>();
        try {
            container.run(true, /*cancelable*/true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor m) throws InvocationTargetException {
                    try {
                        // The archive is named after the model folder, so a folder named Delivery
                        // gives Delivery.zip.
                        String zipName = new File(rl.getModel().getModelFolder()).getName() + ".zip";

                        String dir = tempFolder.get();
                        File zip = null;
                        if (dir != null) {
                            // The path stream is closed by try-with-resources. Only regular files
                            // are zipped, and files whose names match the helper jar pattern,
                            // compared case-insensitively, are left out.
                            try (Stream<Path> pathStream = Files.walk(Paths.get(dir))) {
                                zip = ZipUtils.addFolderToZip(
                                    dir,
                                    zipName,
                                    pathStream
                                        .filter(Files::isRegularFile)
                                        .filter(p -> !p.getFileName().toString().matches("(?i)PathmindHelper_v.+\\.jar"))
                                        .map(Path::toFile)
                                        .toArray(File[]::new),
                                    /*keepParent*/ false);
                            }
                        }

                        // Cancel is checked between zipping and uploading, because zipping is
                        // never given the monitor.
                        if (m.isCanceled()) {
                            throw new OperationCanceledException();
                        }

                        try {
                            final int KB = 1024;
                            // Work is counted in whole kilobytes; a 2,500,000-byte zip gives
                            // totalKB 2441 after integer division.
                            int totalKB = (int) (zip.length() / KB);

                            m.beginTask(String.format(UiStrings.UPLOADING_FORMAT, "ZIP file", totalKB), totalKB);

                            UploadProgress progress = new UploadProgress();
                            // The listener adds up bytes and reports only whole kilobytes, keeping
                            // the remainder. With 1500 unreported bytes it calls worked(1) and
                            // keeps 476.
                            String url = uploadToPathmind(pmToken, zip, uploadedBytes -> {
                                progress.unreportedBytes += uploadedBytes;
                                int unreportedKB = progress.unreportedBytes / KB;
                                if (unreportedKB != 0) {
                                    m.worked(unreportedKB);
                                    progress.unreportedBytes -= unreportedKB * KB;
                                }
                            }, m::isCanceled);

                            // urlRef carries the result out of the runnable, which runs on another
                            // thread because fork is true.
                            urlRef.set(url);
                            LayoutUtils.openLink(url);

                            m.done();
                        } finally {
                            // Deletes the directory that holds the zip after the upload or a
                            // failure; the outer finally removes the exported folder.
                            FileUtils.deleteDirectory(zip.getParentFile());
                        }
                    } catch (IOException e) {
                        // Checked IO failures are wrapped so that container.run rethrows them; the
                        // outer catch unwraps the cause for the dialog.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException)e).getTargetException();
            }
            ErrorHandlingUtils.showErrorDialog(UiStrings.EXPORT_FAILED, e);
            return Optional.empty();
        } finally {
            FileUtils.deleteDirectory(new File(tempFolder.get()));
        }
        // ofNullable yields empty if the runnable ended without setting a URL.
        return Optional.ofNullable(urlRef.get());
    }

    @SneakyThrows
    protected static String uploadToPathmind(String token, File zip, IntConsumer uploadListener, BooleanSupplier cancelSupplier) {
        CloseableHttpAsyncClient httpAsyncClient = HttpAsyncClients.createDefault();
        httpAsyncClient.start();

        String error = null; // error message
        // Stays -1 when no response arrived, so a connection failure is reported with status -1.
        int errorStatus = -1; // optional HTTP error status-code

        try {
            HttpPost request = new HttpPost(UPLOAD_URL);
            request.addHeader(API_TOKEN_HEADER, token);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("file", new FileInputStream(zip), ContentType.DEFAULT_BINARY, zip.getName());

            // BufferedHttpEntity buffers the multipart body when it is not repeatable or has no
            // known length, so the request gets a fixed, re-readable body.
            HttpEntity wrappedEntity = new BufferedHttpEntity(builder.build());
            // Progress is reported only when the body is read through getContent; writeTo
            // delegates without reporting.
            request.setEntity(new ProgressReportingEntity(uploadListener, wrappedEntity));

            Future<HttpResponse> response = httpAsyncClient.execute(request, null);
            // Loops until the future completes. On a cancel request the future is cancelled and
            // the loop sleeps POLL_INTERVAL_MS before checking again.
            while (!response.isDone()) {
                if (cancelSupplier.getAsBoolean()) {
                    // Cancel the future.
                    response.cancel(true);

                    // Give a little time before checking the status again.
                    Thread.sleep(POLL_INTERVAL_MS);
                }
            }

            // For a cancelled future, get throws CancellationException. The generic catch records
            // it, and the finally then reports the cancel instead.
            HttpResponse httpResponse = response.get();

            errorStatus = httpResponse.getStatusLine().getStatusCode();
            // Only 201 Created counts as success, and its Location header is the returned URL. A
            // missing header throws IOException, which the catch records; the finally then
            // rethrows it as a formatted IOException with status 201.
            if (errorStatus == HttpStatus.SC_CREATED) {
                ErrorHandlingUtils.log(String.format(UiStrings.UPLOAD_LOGGED, zip.getAbsolutePath()));
                return Optional.ofNullable(httpResponse.getFirstHeader("Location"))
                    .map(Header::getValue)
                    .orElseThrow(() -> new IOException("Internal error: Location header not found"));
            } else {
                // Parse response's content.
                BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), StandardCharsets.UTF_8));
                error = in.lines().collect(Collectors.joining());

                // Extract error message.
                JsonNode errorNode = new ObjectMapper().readTree(error).get("error");
                if (errorNode != null) {
                    error = errorNode.asText();
                }
            }
        } catch (InterruptedException e) {
            error = e.getMessage();
        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            // The client is closed before anything else. Cancellation is checked before errors, so
            // a cancelled upload surfaces as OperationCanceledException even when an error was
            // recorded. A throw here also replaces a successful return.
            httpAsyncClient.close();

            if (cancelSupplier.getAsBoolean()) {
                throw new OperationCanceledException("Operation cancelled by user");
            }

            if (error != null) {
                throw new IOException(String.format(UiStrings.UPLOAD_FAILED_FORMAT, "ZIP file", errorStatus, error));
            }
        }

        // Fallback for a try block that neither returned nor recorded an error.
        throw new IOException(String.format(UiStrings.UPLOAD_FAILED_FORMAT, "ZIP file", -1, "Unexpected Behavior"));
    }

    /**
     * Mutable holder, because the lambda can only capture effectively final locals; it keeps the
     * byte remainder between callbacks.
     */
    private static class UploadProgress {
        int unreportedBytes;
    }

    /**
     * HttpEntity that delegates every call to the wrapped entity, except that getContent wraps the
     * stream in a ProgressInputStream feeding the listener.
     */
    private static class ProgressReportingEntity implements HttpEntity {
        private final IntConsumer progressListener;
        private HttpEntity wrappedEntity;

        public ProgressReportingEntity(IntConsumer progressListener, HttpEntity wrappedEntity) {
            this.progressListener = progressListener;
            this.wrappedEntity = wrappedEntity;
        }

        @Deprecated
        @Override
        public void consumeContent() throws IOException {
            wrappedEntity.consumeContent();
        }

        @Override
        public InputStream getContent() throws IOException {
            return new ProgressInputStream(wrappedEntity.getContent(), progressListener);
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            wrappedEntity.writeTo(outputStream);
        }

        @Override
        public Header getContentEncoding() {
            return wrappedEntity.getContentEncoding();
        }

        @Override
        public long getContentLength() {
            return wrappedEntity.getContentLength();
        }

        @Override
        public Header getContentType() {
            return wrappedEntity.getContentType();
        }

        @Override
        public boolean isChunked() {
            return wrappedEntity.isChunked();
        }

        @Override
        public boolean isRepeatable() {
            return wrappedEntity.isRepeatable();
        }

        @Override
        public boolean isStreaming() {
            return wrappedEntity.isStreaming();
        }
    }
}
