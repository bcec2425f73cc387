package com.miremex.executor.basic.rest;

/**
 * A group of REST endpoints served by its own Spark service.
 */
public interface RestController {

  /**
   * Creates the service and registers the endpoints.
   */
  void start();
}
