package com.miremex.engine.presentation;

/**
 * Marks one network connection of the model as open for the network activity indicators; closing
 * it (at the end of a try-with-resources block) marks the connection as finished.
 */
public interface NetworkConnectionHandler extends AutoCloseable {

    @Override
    void close();
}
