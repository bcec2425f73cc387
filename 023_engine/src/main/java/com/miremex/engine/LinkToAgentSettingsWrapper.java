/*
 * Base for agent links that keep their animation settings in a wrapped settings object, which may
 * be shared, and present those settings as their own. Getters read through to wrapped. Each setter
 * first calls ensureOwnSettings, so a shared object is replaced by a private copy, then writes the
 * value and calls the subclass hook onSettingsChanged. connect, disconnect2, deliver2 and
 * copySettings act through the target's bidirectional peer link when one exists; otherwise they
 * act on the target agent directly.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * An {@code AbstractLinkToAgent} that delegates animation settings getter/setters
 * to a {@code LinkToAgentAnimationSettings} instance.
 */
abstract class LinkToAgentSettingsWrapper<T extends Agent, A extends Agent> implements AbstractLinkToAgent<T, A>, AgentDestroyListener,
		LinkToAgentAnimationSettings {

	private static final long serialVersionUID = 5314856543691967861L;

	/**
	 * Reassigned by ensureOwnSettings, so it may start out as a shared object and later point to
	 * this link's own copy.
	 */
	LinkToAgentAnimationSettings wrapped;

	LinkToAgentSettingsWrapper(LinkToAgentAnimationSettings wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings() {
		return wrapped.getLinkToAgentCommonAnimationSettings();
	}

	@Override
	public LinkToAgentAnimationSettings getLinkToAgentMyAnimationSettings() {
		// Returns the wrapper itself, so writes made through the result pass through the
		// copy-on-write setters instead of going straight to wrapped.
		return this;
	}

	final void connect(T target) {
		AbstractLinkToAgent peer;
		// With a peer, the peer records the owner as connected; without one, this link listens for
		// the target's destruction instead.
		if ((peer = getBidirectionalPeer_xjal(target)) != null) {
			peer.doConnect_xjal(getOwner());
		} else {
			target.addDestroyListener(this);
		}
	}

	final void disconnect2(T target) {
		AbstractLinkToAgent peer;
		// Mirrors connect: the peer unlinks the owner, or the destroy listener that connect added
		// is removed.
		if ((peer = getBidirectionalPeer_xjal(target)) != null) {
			peer.doDisconnect_xjal(getOwner());
		} else {
			target.removeDestroyListener(this);
		}
	}

	final void deliver2(Object obj, T to) {
		boolean deliver = true;
		AbstractLinkToAgent peer;
		if ((peer = getBidirectionalPeer_xjal(to)) != null) {
			peer.onReceive(obj, getOwner());
			// The peer's onReceive runs first, and its flag decides whether the target agent also
			// gets receiveMessage or only an onChange notification. With no peer, the message
			// always goes to receiveMessage.
			deliver = peer.isDeliverToAgent_xjal();
		}
		if (deliver) {
			to.receiveMessage(obj, getOwner());
		} else {
			to.onChange();
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isDeliverToAgent_xjal() {
		// Unless a subclass overrides this, a peer of this kind makes deliver2 call onChange
		// rather than receiveMessage.
		return false;
	}

	// Settings may be shared with other links; make a private copy before modifying them
	private void ensureOwnSettings() {
		// A copy is made only when wrapped is reported as linked to an agent; after the swap,
		// later setters change only the copy.
		if (EngineUtils.isLinkedToAgent(wrapped)) {
			wrapped = new LinkToAgentAnimationSettingsImpl(wrapped);
		}
	}

	@Override
	@MireMexInternalAPI
	public boolean isVisible() {
		return wrapped.isVisible();
	}

	@Override
	@MireMexInternalAPI
	public void setVisible(boolean visible) {
		ensureOwnSettings();
		wrapped.setVisible(visible);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public Color getLineColor() {
		return wrapped.getLineColor();
	}

	@Override
	@MireMexInternalAPI
	public void setLineColor(Color color) {
		ensureOwnSettings();
		wrapped.setLineColor(color);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public double getLineWidth() {
		return wrapped.getLineWidth();
	}

	@Override
	@MireMexInternalAPI
	public void setLineWidth(double lineWidth) {
		ensureOwnSettings();
		wrapped.setLineWidth(lineWidth);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public LineStyle getLineStyle() {
		return wrapped.getLineStyle();
	}

	@Override
	@MireMexInternalAPI
	public void setLineStyle(LineStyle lineStyles) {
		ensureOwnSettings();
		wrapped.setLineStyle(lineStyles);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public LineArrowStyle getArrowStyle() {
		return wrapped.getArrowStyle();
	}

	@Override
	@MireMexInternalAPI
	public void setArrowStyle(LineArrowStyle arrowType) {
		ensureOwnSettings();
		wrapped.setArrowStyle(arrowType);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public double getArrowLocation() {
		return wrapped.getArrowLocation();
	}

	@Override
	@MireMexInternalAPI
	public void setArrowLocation(double arrowLocation) {
		ensureOwnSettings();
		wrapped.setArrowLocation(arrowLocation);
		onSettingsChanged();
	}

	@Override
	@MireMexInternalAPI
	public void copyFrom_xjal(LinkToAgentAnimationSettings other) {
		ensureOwnSettings();
		// Unlike the single-value setters, this bulk copy is not followed by onSettingsChanged.
		wrapped.copyFrom_xjal(other);
	}

	abstract void onSettingsChanged();

	final void copySettings(T target) {
		AbstractLinkToAgent peer;
		if ((peer = getBidirectionalPeer_xjal(target)) != null) {
			// The peer's own settings receive this link's wrapped values; when there is no peer,
			// nothing happens.
			peer.getLinkToAgentMyAnimationSettings().copyFrom_xjal(wrapped);
		}
	}

	/**
	 * No action
	 */
	@Override
	@MireMexInternalAPI
	public void onDestroy(Agent destroyed) {
	}
}
