package com.miremex.objectmodel.elements.graphical.variables;

/**
 * The properties of an embedded object that a database column can set as though they were
 * parameters of its agent type: the mapping of parameters to columns refers to these for the
 * initial speed and the location of each agent.
 */
public final class FakeParameters {

    public static final OMParameter FAKE_PARAMETER_INITIAL_SPEED = create("initialSpeed");
    public static final OMParameter FAKE_PARAMETER_LOCATION_X = create("x");
    public static final OMParameter FAKE_PARAMETER_LOCATION_Y = create("y");
    public static final OMParameter FAKE_PARAMETER_LOCATION_Z = create("z");
    public static final OMParameter FAKE_PARAMETER_GIS_LOCATION_NAME = create("locationName");
    public static final OMParameter FAKE_PARAMETER_GIS_LOCATION_LATITUDE = create("latitude");
    public static final OMParameter FAKE_PARAMETER_GIS_LOCATION_LONGITUDE = create("longitude");

    private FakeParameters() {
    }

    private static OMParameter create(String name) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        return parameter;
    }
}
