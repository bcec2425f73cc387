package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

/**
 * Interface of node of network. Is used in {@link INetwork}
 */
public interface INode<N extends INode<N, P>, P extends IPath<N>>
        extends AnimationStaticLocationProvider, INetworkMarkupElement {

    /**
     * Valid indexes for getConnection are 0 to getConnectionsCount() - 1.
     */
    int getConnectionsCount();

    /**
     * Returns connection number i.
     */
    P getConnection(int i);

    /**
     * Distance covered inside this node when moving from fromPath onto toPath.
     */
    @MireMexInternalAPI
    double getTransferDistance(P fromPath, P toPath);

    /**
     * The position at the given percent of that transfer, with reverse flipping direction. The
     * result is written into outPosition.
     */
    @MireMexInternalAPI
    Position getTransferPositionByPercent(P fromPath, P toPath, double percent, boolean reverse, Position outPosition);

    /**
     * Returns name of node.
     */
    public String getName();

    /**
     * Returns line color.
     */
    Color getLineColor();

    /**
     * Sets line color to c
     */
    void setLineColor(Paint c);

    /**
     * Returns line texture
     */
    Texture getLineTexture();

    /**
     * Returns fill color.
     */
    Color getFillColor();

    /**
     * Returns fill texture
     */
    Texture getFillTexture();

    /**
     * Sets fill color to c
     */
    void setFillColor(Paint c);
    
    @MireMexInternalAPI
    Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass();
}
