/*
 * Base of a link from an owner agent to peer agents: it keeps peer links matched, delivers
 * messages through them, and holds the link's line and arrow look. When a peer has a matching link
 * back (getBidirectionalPeer_xjal), connect, disconnect and deliverMessage work through that peer
 * link; otherwise this link registers as a destroy listener on the peer. Animation settings start
 * as the object passed to the constructor, and the first setter replaces it with a private copy
 * whenever EngineUtils.isLinkedToAgent reports it as linked.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

abstract class LinkToAgentBase<T extends Agent, A extends Agent> implements AbstractLinkToAgent<T, A>, AgentDestroyListener, LinkToAgentAnimationSettings {
    private static final long serialVersionUID = 5314856543691967861L;
    /**
     * May point to the settings object passed in until a setter or copyFrom_xjal makes a private
     * copy.
     */
    LinkToAgentAnimationSettings settings;

    LinkToAgentBase(LinkToAgentAnimationSettings sharedSettings) {
        this.settings = sharedSettings;
    }

    @Override
    public LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings() {
        return this.settings.getLinkToAgentCommonAnimationSettings();
    }

    @Override
    public LinkToAgentAnimationSettings getLinkToAgentMyAnimationSettings() {
        // Returns this link, so edits made through it go through the setters below and get their
        // own copy first.
        return this;
    }

    final void connect(T peer) {
        // With a back-link, the peer link records the owner; without one, this link listens for
        // the peer's destruction.
        AbstractLinkToAgent peerLink = getBidirectionalPeer_xjal(peer);
        if (peerLink != null) {
            peerLink.doConnect_xjal(getOwner());
        } else {
            peer.addDestroyListener(this);
        }
    }

    final void disconnect(T peer) {
        AbstractLinkToAgent peerLink = getBidirectionalPeer_xjal(peer);
        if (peerLink != null) {
            peerLink.doDisconnect_xjal(getOwner());
        } else {
            peer.removeDestroyListener(this);
        }
    }

    final void deliverMessage(Object message, T peer) {
        // Without a peer link the peer agent always receives the message; with one, the peer link
        // sees it first and its isDeliverToAgent_xjal decides whether the agent gets it or only
        // has onChange called.
        boolean deliverToAgent = true;
        AbstractLinkToAgent peerLink = getBidirectionalPeer_xjal(peer);
        if (peerLink != null) {
            peerLink.onReceive(message, getOwner());
            deliverToAgent = peerLink.isDeliverToAgent_xjal();
        }
        if (deliverToAgent) {
            peer.receiveMessage(message, getOwner());
        } else {
            peer.onChange();
        }
    }

    @Override
    @MireMexInternalAPI
    public void onDestroy(Agent destroyedAgent) {
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isDeliverToAgent_xjal() {
        // By default a link handles incoming messages itself and does not pass them on to its
        // agent.
        return false;
    }

    private void ensureOwnSettings() {
        // Copy-on-write: as long as the settings are linked, a new settings object is built from
        // them so later edits stay on this link.
        if (EngineUtils.isLinkedToAgent(this.settings)) {
            this.settings = new LinkToAgentAnimationSettingsImpl(this.settings);
        }
    }

    @Override
    @MireMexInternalAPI
    public boolean isVisible() {
        return this.settings.isVisible();
    }

    @Override
    @MireMexInternalAPI
    public void setVisible(boolean visible) {
        ensureOwnSettings();
        this.settings.setVisible(visible);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public Color getLineColor() {
        return this.settings.getLineColor();
    }

    @Override
    @MireMexInternalAPI
    public void setLineColor(Color lineColor) {
        ensureOwnSettings();
        this.settings.setLineColor(lineColor);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public double getLineWidth() {
        return this.settings.getLineWidth();
    }

    @Override
    @MireMexInternalAPI
    public void setLineWidth(double lineWidth) {
        ensureOwnSettings();
        this.settings.setLineWidth(lineWidth);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public LineStyle getLineStyle() {
        return this.settings.getLineStyle();
    }

    @Override
    @MireMexInternalAPI
    public void setLineStyle(LineStyle lineStyle) {
        ensureOwnSettings();
        this.settings.setLineStyle(lineStyle);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public LineArrowStyle getArrowStyle() {
        return this.settings.getArrowStyle();
    }

    @Override
    @MireMexInternalAPI
    public void setArrowStyle(LineArrowStyle arrowStyle) {
        ensureOwnSettings();
        this.settings.setArrowStyle(arrowStyle);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public double getArrowLocation() {
        return this.settings.getArrowLocation();
    }

    @Override
    @MireMexInternalAPI
    public void setArrowLocation(double arrowLocation) {
        ensureOwnSettings();
        this.settings.setArrowLocation(arrowLocation);
        onSettingsChanged();
    }

    @Override
    @MireMexInternalAPI
    public void copyFrom_xjal(LinkToAgentAnimationSettings source) {
        ensureOwnSettings();
        // The settings are copied without calling onSettingsChanged, unlike the single-value
        // setters.
        this.settings.copyFrom_xjal(source);
    }

    abstract void onSettingsChanged();

    void copySettingsToPeer(T agent) {
        AbstractLinkToAgent peerLink = getBidirectionalPeer_xjal(agent);
        if (peerLink != null) {
            // For a peer that is a LinkToAgentBase, this goes through its copyFrom_xjal, so the
            // peer gets its own copy before the values are written.
            peerLink.getLinkToAgentMyAnimationSettings().copyFrom_xjal(this.settings);
        }
    }
}
