/*
 * Wraps one Spark Service so that subclasses can register their endpoints under a common path
 * prefix. start() creates the service only on its first successful call and then invokes the
 * subclass hook startController(), where the route helpers below are meant to be called. Each
 * helper prepends pathPrefix to its endpoint. The non-raw get and post helpers also attach the
 * shared ResponseTransformer. The VoidRoute overloads adapt handlers that return nothing into
 * routes that reply "OK".
 */
package com.miremex.executor.basic.rest;

import spark.ResponseTransformer;
import spark.Service;

/**
 * Abstraction over spark service for use in controller implementations
 */
public abstract class BasicAbstractController implements RestController {
  protected final ResponseTransformer responseTransformer;
  protected final String pathPrefix;

  /**
   * Set only after startController() returns, so if that hook throws, the flag stays false and a
   * later start() ignites another Service.
   */
  private boolean started;
  protected Service sparkService;

  /**
   * Creates new abstract controller instance to derive from
   * @param pathPrefix Prefix for all the api endpoints in this controller
   * @param responseTransformer spark response transformer
   */
  protected BasicAbstractController(String pathPrefix, ResponseTransformer responseTransformer) {
    this.responseTransformer = responseTransformer;
    this.pathPrefix = pathPrefix;
    started = false;
  }

  /**
   * Creates new sparkService instance. Initialises endpoint handlers here.
   */
  @Override
  public final void start() {
    if (started) {
      return;
    }
    // Must come before startController(), because every route helper dereferences sparkService.
    sparkService = spark.Service.ignite();

    startController();

    started = true;
  }

  /**
   * Implement here the endpoints handlers
   */
  abstract protected void startController();

  /**
   * Endpoint is appended verbatim, e.g. prefix "/api" and "/:uuid/stop" become "/api/:uuid/stop",
   * so the endpoint needs its own leading slash.
   */
  protected final void get(String endPoint, spark.Route route) {
    sparkService.get(pathPrefix + endPoint, route, responseTransformer);
  }

  protected final void post(String endPoint, spark.Route route) {
    sparkService.post(pathPrefix + endPoint, route, responseTransformer);
  }

  protected final void post(String endPoint, String acceptType, spark.Route route) {
    sparkService.post(pathPrefix + endPoint, acceptType, route, responseTransformer);
  }

  /**
   * The raw variants skip the transformer, so the route's return value is handed to Spark as is.
   */
  protected final void getRaw(String endPoint, spark.Route route) {
    sparkService.get(pathPrefix + endPoint, route);
  }

  protected final void postRaw(String endPoint, spark.Route route) {
    sparkService.post(pathPrefix + endPoint, route);
  }

  protected final void delete(String endPoint, spark.Route route) {
    sparkService.delete(pathPrefix + endPoint, route);
  }

  /**
   * Delegates to the transformer-using post, so the "OK" reply passes through responseTransformer.
   */
  protected final void post(String endPoint, VoidRoute route) {
    post(endPoint, (spark.Route) (request, response) -> {
      route.handle(request, response);
      return "OK";
    });
  }

  protected final void postRaw(String endPoint, VoidRoute route) {
    postRaw(endPoint, (spark.Route) (request, response) -> {
      route.handle(request, response);
      return "OK";
    });
  }

  /**
   * Goes through delete, which has no transformer, so "OK" is returned untransformed.
   */
  protected final void delete(String endPoint, VoidRoute route) {
    delete(endPoint, (spark.Route) (request, response) -> {
      route.handle(request, response);
      return "OK";
    });
  }
}
