package com.galridex.ml;

/**
 * Base for predictors that use an {@link MLModelConnector}.
 */
public abstract class MLModelPredictor {
    private final MLModelConnector mlModelConnector;

    /**
     * The connector is stored as given; null is not rejected.
     */
    public MLModelPredictor(MLModelConnector mlModelConnector) {
        this.mlModelConnector = mlModelConnector;
    }


}
