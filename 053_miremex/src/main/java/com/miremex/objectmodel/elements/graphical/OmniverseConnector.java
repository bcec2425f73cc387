/*
 * Keeps a connector element's settings as plain fields: the scene path and whether to open it, and
 * the password and port of its server. It also keeps whether to start the connector, whether to
 * mirror the basis or use generated objects, and a connection mode. Offsets, scales and rotations
 * on each of the three axes are kept as strings, not numbers, so nothing here checks their
 * contents. Every getter returns its field and every setter only assigns it, with no checks and no
 * derived values.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OmniverseConnectionMode;

/**
 * The omniverse connector of an agent type: the scene its client opens, the password and port of the
 * connector's server, and where the model's objects are placed in the scene.
 */
public class OmniverseConnector extends AbstractGraphicalElement implements OMOmniverseConnector {
    private String scenePath;
    @Override public String getScenePath() { return scenePath; }
    @Override public void setScenePath(String path) { this.scenePath = path; }
    private String password;
    @Override public String getPassword() { return password; }
    @Override public void setPassword(String password) { this.password = password; }
    /**
     * The boolean flags of this class start false until their setters are called.
     */
    private boolean openScene;
    @Override public boolean isOpenScene() { return openScene; }
    @Override public void setOpenScene(boolean openScene) { this.openScene = openScene; }
    private boolean startConnector;
    @Override public boolean isStartConnector() { return startConnector; }
    @Override public void setStartConnector(boolean startConnector) { this.startConnector = startConnector; }
    private boolean mirrorBasis;
    @Override public boolean isMirrorBasis() { return mirrorBasis; }
    @Override public void setMirrorBasis(boolean mirrorBasis) { this.mirrorBasis = mirrorBasis; }
    private boolean useGeneratedObjects;
    @Override public boolean isUseGeneratedObjects() { return useGeneratedObjects; }
    @Override public void setUseGeneratedObjects(boolean useGeneratedObjects) { this.useGeneratedObjects = useGeneratedObjects; }
    /**
     * An unset port reads as 0, Java's default for an int field, and setConnectorPort stores any
     * int it is given unchanged.
     */
    private int connectorPort;
    @Override public int getConnectorPort() { return connectorPort; }
    @Override public void setConnectorPort(int connectorPort) { this.connectorPort = connectorPort; }
    /**
     * Nine string settings, three per axis for offset, scale and rotation, each null until its
     * setter is called. The getters use the names getDX, getDY and getDZ for the dX, dY and dZ
     * fields.
     */
    private String dX, dY, dZ, scaleX, scaleY, scaleZ, rotationX, rotationY, rotationZ;
    @Override public String getDX() { return dX; }
    @Override public void setDX(String dx) { this.dX = dx; }
    @Override public String getDY() { return dY; }
    @Override public void setDY(String dy) { this.dY = dy; }
    @Override public String getDZ() { return dZ; }
    @Override public void setDZ(String dz) { this.dZ = dz; }
    @Override public String getScaleX() { return scaleX; }
    @Override public void setScaleX(String scaleX) { this.scaleX = scaleX; }
    @Override public String getScaleY() { return scaleY; }
    @Override public void setScaleY(String scaleY) { this.scaleY = scaleY; }
    @Override public String getScaleZ() { return scaleZ; }
    @Override public void setScaleZ(String scaleZ) { this.scaleZ = scaleZ; }
    @Override public String getRotationX() { return rotationX; }
    @Override public void setRotationX(String rotationX) { this.rotationX = rotationX; }
    @Override public String getRotationY() { return rotationY; }
    @Override public void setRotationY(String rotationY) { this.rotationY = rotationY; }
    @Override public String getRotationZ() { return rotationZ; }
    @Override public void setRotationZ(String rotationZ) { this.rotationZ = rotationZ; }
    /**
     * Null until set; nothing here picks a default mode.
     */
    private OmniverseConnectionMode connectionMode;
    @Override public OmniverseConnectionMode getConnectionMode() { return connectionMode; }
    @Override public void setConnectionMode(OmniverseConnectionMode connectionMode) { this.connectionMode = connectionMode; }
}
