/*
 * Declares a graphical element holding settings for a connection to an external scene. These are a
 * scene path and password, a connector port, flags for opening the scene, starting the connector,
 * mirroring the basis and using generated objects, and a connection mode. Offsets, scales and
 * rotations for each axis are kept as Strings rather than numbers.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;

public interface OMOmniverseConnector extends NotEngineClass, OMAbstractGraphicalElement {

    String getScenePath();
    void setScenePath(String path);
    String getPassword();
    void setPassword(String password);
    boolean isOpenScene();
    void setOpenScene(boolean openScene);
    boolean isStartConnector();
    void setStartConnector(boolean startConnector);
    boolean isMirrorBasis();
    void setMirrorBasis(boolean mirrorBasis);
    boolean isUseGeneratedObjects();
    void setUseGeneratedObjects(boolean useGeneratedObjects);
    /**
     * The port is a plain int with no declared range.
     */
    int getConnectorPort();
    void setConnectorPort(int connectorPort);
    /**
     * Per-axis offset, scale and rotation are all Strings, so any conversion to numbers happens
     * outside this interface.
     */
    String getDX();
    void setDX(String dx);
    String getDY();
    void setDY(String dy);
    String getDZ();
    void setDZ(String dz);
    String getScaleX();
    void setScaleX(String scaleX);
    String getScaleY();
    void setScaleY(String scaleY);
    String getScaleZ();
    void setScaleZ(String scaleZ);
    String getRotationX();
    void setRotationX(String rotationX);
    String getRotationY();
    void setRotationY(String rotationY);
    String getRotationZ();
    void setRotationZ(String rotationZ);
    OmniverseConnectionMode getConnectionMode();

    void setConnectionMode(OmniverseConnectionMode connectionMode);
}
