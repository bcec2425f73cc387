package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;
import java.util.function.Function;

@MireMexInternalAPI
public class ExperimentServerSupport {

  /**
   * Stays null until registerFactory is called. Both reads and writes synchronize on the class.
   */
  private static Function<IExperimentHost, IExperimentServer> factory;

  /**
   * Registers the factory used to create experiment servers.
   */
  public synchronized static void registerFactory(Function<IExperimentHost, IExperimentServer> factory) {
    ExperimentServerSupport.factory = factory;
  }

  synchronized static Function<IExperimentHost, IExperimentServer> getFactory() {
    return factory;
  }

  /**
   * Creates a new experiment server for the given host using the registered factory.
   */
  public static IExperimentServer newServer(IExperimentHost host) {
    // Throws NullPointerException when no factory has been registered yet.
    Function<IExperimentHost, IExperimentServer> f = getFactory();
    return Objects.requireNonNull(f).apply(host);
  }

}
