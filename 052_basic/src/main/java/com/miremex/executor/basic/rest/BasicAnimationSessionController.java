/*
 * Exposes one animation session per UUID over HTTP. Every route resolves the session through the
 * session manager's apply (returns a value) or accept (no value) calls, keyed by the ":uuid" path
 * parameter. Frame, configuration and resource reads are registered as raw routes. Commands return
 * the session's next frame number, and uploads are first written under the session's model home
 * directory and then passed to the session as a relative path. Exceptions from any handler are
 * mapped to HTTP statuses: 461 for session errors, the exception's own code for terminated
 * sessions, and 500 otherwise.
 */
package com.miremex.executor.basic.rest;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;
import com.miremex.executor.basic.sessions.SessionException;
import com.miremex.executor.basic.sessions.SessionTerminatedException;
import com.miremex.executor.basic.sessions.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.ResponseTransformer;
import spark.utils.IOUtils;

/**
 * REST Controller for svg animation.
 */
public class BasicAnimationSessionController<S extends BasicAnimationSession,
    SM extends BasicAnimationSessionManager<S>> extends BasicAbstractController {
  /**
   * Relative to the model home directory. Uploads land in al_uploads, while multipart temp files
   * and snapshots go to al_internal.
   */
  private static final String MODEL_SUBFOLDER_UPLOADS = "al_uploads";
  private static final String MODEL_SUBFOLDER_INTERNAL = "al_internal";
  private static final String MODEL_SUBFOLDER_TEMP = MODEL_SUBFOLDER_INTERNAL + "/al_temp"; // files here are deleted once served

  private static final Logger LOGGER = LoggerFactory.getLogger(BasicAnimationSessionController.class);
  protected final SM sessionManager;

  /**
   * Used both as the per-file and the per-request multipart limit, and checked against the
   * declared Content-Length before parsing.
   */
  private final long uploadFileSizeLimit;
  private final String resourceCacheControl;

  /**
   * A negative resourceMaxAgeInSeconds disables the Cache-Control header on resources.
   */
  public BasicAnimationSessionController(String pathPrefix, ResponseTransformer responseTransformer,
                                         SM sessionManager, long uploadFileSizeLimit, int resourceMaxAgeInSeconds) {
    super(pathPrefix, responseTransformer);

    this.sessionManager = sessionManager;
    this.uploadFileSizeLimit = uploadFileSizeLimit;

    // For example, 3600 gives "max-age=3600", 0 gives "max-age=0", and -1 gives null, which
    // suppresses the header in getResource.
    this.resourceCacheControl = resourceMaxAgeInSeconds < 0 ? null : "max-age=" + resourceMaxAgeInSeconds;
  }

  @Override
  protected void startController() {
    // application data
    getRaw("/:uuid/frames", (request, response) -> {
      // This header is set before the session lookup, so it also goes out with the 461 reply
      // below.
      response.header("Cache-Control", "no-store");
      String uuid = request.params(":uuid");
      // A request without fullFrame yields null here, so equalsIgnoreCase throws and the generic
      // Exception handler answers 500.
      boolean fullFrame = request.queryParams("fullFrame").equalsIgnoreCase("true");
      // A null packet is taken to mean the session is gone, and the reply is 461 rather than an
      // exception.
      Object animationPacket = sessionManager.applyToAnimationSvgSession(uuid, (session) -> session.getFrames(fullFrame));
      if (animationPacket == null) {
        response.status(461);
        return "Model is terminated";
      } else {
        // Only the packet is sent gzipped; the error replies go out as plain text.
        response.header("Content-Encoding", "gzip");
        return animationPacket;
      }
    });

    getRaw("/:uuid/configuration", (request, response) -> {
      String uuid = request.params(":uuid");
      response.header("Cache-Control", "no-store");
      return sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getConfiguration);
    });

    // Both resource routes share one Route factory and differ only in which session getter reads
    // the bytes.
    getRaw("/:uuid/resources", getResource(BasicAnimationSession::getResource));
    getRaw("/:uuid/internal-resources", getResource(BasicAnimationSession::getInternalResource));

    // actions with the application
    post("/:uuid/stop", svgSessionAction(BasicAnimationSession::onStop));

    post("/:uuid/action", (request, response) -> {
      String uuid = request.params(":uuid");
      // A missing or non-numeric id raises a NumberFormatException before the session is touched,
      // which becomes a 500.
      long id = Long.parseLong(request.queryParams("id"));
      String value = request.queryParams("value");

      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onAction(id, value));
      return unifiedCommandResponse(uuid);
    });

    post("/:uuid/file", "multipart/form-data", (request, response) -> {
      String uuid = request.params(":uuid");
      long id = Long.parseLong(request.queryParams("id"));
      // keep only the file name so the upload cannot escape the uploads folder
      String name = FilenameUtils.getName(request.queryParams("name"));
      // The home directory is read before saving because the upload path is built from it, and the
      // session later receives only the relative path.
      String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
      String relativePath = MODEL_SUBFOLDER_UPLOADS + "/" + name;
      // The multipart temp folder is al_internal inside the same home directory.
      saveUploadedFile(request, homeDir + "/" + relativePath, homeDir + "/" + MODEL_SUBFOLDER_INTERNAL);
      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onAction(id, relativePath));
      return unifiedCommandResponse(uuid);
    });

    post("/:uuid/snapshot", "multipart/form-data", (request, response) -> {
      String uuid = request.params(":uuid");
      // upload file
      String relativePath;
      String pathToFile;
      String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
      // Generates random names until one does not exist yet, so an earlier snapshot file is never
      // overwritten.
      while (true) {
        relativePath = MODEL_SUBFOLDER_INTERNAL + "/" + java.util.UUID.randomUUID() + ".als";
        pathToFile = homeDir + "/" + relativePath;
        if (!new File(pathToFile).exists()) // if exists then try again
        {
          break;
        }
      }
      saveUploadedFile(request, pathToFile, homeDir + "/" + MODEL_SUBFOLDER_INTERNAL);

      String parameters = relativePath;
      // Copied into an effectively final local so that the lambda can capture it, since
      // relativePath is reassigned in the loop.
      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onCommand("loadsnapshot", parameters));
      return unifiedCommandResponse(uuid);
    });

    post("/:uuid/command", (request, response) -> {
      String uuid = request.params(":uuid");
      String cmd = request.queryParams("cmd");
      String parameters = request.queryParams("parameters");

      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onCommand(cmd, parameters));
      return unifiedCommandResponse(uuid);
    });

    post("/:uuid/set-value", (request, response) -> {
      String uuid = request.params(":uuid");
      String pathtofield = request.queryParams("pathtofield");
      // The raw body is the value, unlike /action, which takes it from the query string.
      String value = request.body();

      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onSetValue(pathtofield, value));
      return unifiedCommandResponse(uuid);
    });

    get("/:uuid/get-value", (request, response) -> {
      String uuid = request.params(":uuid");
      String pathtofield = request.queryParams("pathtofield");

      return sessionManager.applyToAnimationSvgSession(uuid, (session) -> session.onGetValue(pathtofield));
    });

    get("/:uuid/get-state", (request, response) -> {
      String uuid = request.params(":uuid");

      return sessionManager.applyToAnimationSvgSession(uuid, (session) -> session.onGetState());
    });

    post("/:uuid/call-function", (request, response) -> {
      String uuid = request.params(":uuid");
      String pathtofunction = request.queryParams("pathtofunction");
      String values = request.body();

      return sessionManager.applyToAnimationSvgSession(uuid, (session) -> session.onCallFunction(pathtofunction, values));
    });

    post("/:uuid/max-fps", (request, response) -> {
      String uuid = request.params(":uuid");
      // The whole body must parse as a double, e.g. "30" or "29.97", otherwise the generic handler
      // answers 500.
      double maxFPS = Double.parseDouble(request.body());

      sessionManager.acceptToAnimationSvgSession(uuid, (session) -> session.onMaxFPSChanged(maxFPS));
      return unifiedCommandResponse(uuid);
    });

    //Exception handlers
    sparkService.exception(SessionTerminatedException.class, (e, request, response) -> {
      response.status(e.httpStatusCode());
      response.body(e.getMessage());
    });

    sparkService.exception(SessionException.class, (e, request, response) -> {
      response.status(461);
      response.body(e.getMessage());
    });

    sparkService.exception(Exception.class, (e, request, response) -> {
      LOGGER.error("Exception for request " + request.url(), e);
      response.status(500);
      response.body("Internal error");
    });
  }

  /**
   * Gives command routes a uniform reply: the session's next frame number, looked up afresh after
   * the command was applied.
   */
  private Object unifiedCommandResponse(String uuid) throws SessionException {
    return sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getNextFrameNumber);
  }

  private void saveUploadedFile(spark.Request request, String pathToFile, String pathTmp) throws IOException, ServletException {
    LOGGER.info("saveUploadedFile: " + pathToFile);

    // The target folder may not exist on the first upload for a session, so it is created here.
    File uploadDir = new File(pathToFile).getParentFile();
    uploadDir.mkdirs();

    File tmpDir = new File(pathTmp);
    tmpDir.mkdirs();
    long maxFileSize = uploadFileSizeLimit;
    long maxRequestSize = uploadFileSizeLimit;
    // Parts larger than 1024 bytes are buffered as files in tmpDir rather than in memory.
    int fileSizeThreshold = 1024;

    MultipartConfigElement multipartConfigElement = new MultipartConfigElement(tmpDir.getPath(), maxFileSize, maxRequestSize, fileSizeThreshold);
    // Jetty reads the multipart config from this request attribute, so it must be set before
    // getPart is called below.
    request.attribute("org.eclipse.jetty.multipartConfig", multipartConfigElement);

    HttpServletRequest raw = request.raw();

    // Assume that the configured limit is the request limit.
    if (raw.getContentLengthLong() > maxRequestSize) {
      String message = String.format("File request is too large: %s bytes (limit: %s).", raw.getContentLengthLong(), maxRequestSize);
      LOGGER.error(message);
      System.err.println(message);
      throw new RuntimeException(message);
    }

    Part filePart = request.raw().getPart("file");
    // Try-with-resources closes both streams, and FileOutputStream replaces any existing file at
    // that path.
    try (InputStream inputStream = filePart.getInputStream(); OutputStream outputStream = new FileOutputStream(pathToFile)) {
      IOUtils.copy(inputStream, outputStream);
    }
  }

  private interface ResourceGetter {
    byte[] apply(BasicAnimationSession session, String path) throws IOException;
  }

  private spark.Route getResource(ResourceGetter getter) {
    return (request, response) -> {
      String uuid = request.params(":uuid");
      String path = request.queryParams("path");
      // normalize returns null when ".." climbs above the root, e.g. "../x" gives null while
      // "a/../b" gives "b".
      String normalizedPath = FilenameUtils.normalize(path, true); // forward slash on all platforms
      if (normalizedPath == null) {
        // possible directory traversal, silently fail to not reveal details
        response.status(404);
        LOGGER.error("Invalid resource path: " + path);
        return null;
      }

      byte[] resourceData = this.sessionManager.applyToAnimationSvgSession(uuid, (session) -> getter.apply(session, normalizedPath));
      // support for al_temp folder: if file from al_temp, delete after it is served to the client
      if (normalizedPath.startsWith(MODEL_SUBFOLDER_TEMP + "/")) {
        String homeDir = sessionManager.applyToAnimationSvgSession(uuid, BasicAnimationSession::getModelHomeDir);
        File f = new File(homeDir + "/" + normalizedPath);
        if (f.exists()) {
          f.delete();
        }
      }

      if (resourceData == null) {
        response.status(404);
        return null;
      }
      // When no media type is known, the bytes go out without a content type, cache header or gzip
      // marker.
      String mediaType = com.miremex.executor.basic.sessions.Utilities.getMediaType(normalizedPath);
      if (mediaType != null) {
        response.type(mediaType);
        if (resourceCacheControl != null) {
          response.header("Cache-Control", resourceCacheControl);
        }
        if (com.miremex.executor.basic.sessions.Utilities.isMediaTypeCompressable(mediaType)) {
          // The bytes are sent unchanged, so this header only declares them as gzip-encoded.
          response.header("Content-Encoding", "gzip");
        }
      }
      return resourceData;
    };
  }

  /**
   * Unlike the command routes, this replies a literal "OK" and not the next frame number.
   */
  private spark.Route svgSessionAction(ExceptionUtils.ConsumerWithExceptions<S> sessionConsumer) {
    return (request, response) -> {
      String uuid = request.params(":uuid");
      sessionManager.acceptToAnimationSvgSession(uuid, sessionConsumer);
      return "OK";
    };
  }
}
