package com.miremex.objectmodel.elements;

/**
 * Told when a transaction of model changes begins and ends, so that it can handle the changes
 * made in between at once.
 */
public interface IModelChangeTransactionListener {

    void begin();

    void end();
}
