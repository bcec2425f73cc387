package com.miremex.executor.basic.rest;

import spark.Request;
import spark.Response;

/**
 * A route whose handler returns nothing; the controller answers "OK" for it.
 */
@FunctionalInterface
public interface VoidRoute {
  void handle(Request request, Response response) throws Exception;
}
