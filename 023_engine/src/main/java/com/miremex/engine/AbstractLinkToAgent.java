package com.miremex.engine;

import java.io.Serializable;

/**
 * A link of an agent (the owner, A) to other agents (T): connections, messages and how the link
 * is drawn.
 */
public interface AbstractLinkToAgent<T extends Agent, A extends Agent> extends LinkToAgentAnimationSettings, Serializable {

	A getOwner();

	/**
	 * Called when the owner receives a message over the link.
	 */
	void onReceive(Object message, Agent sender);

	void onDestroy();

	/** The settings of this link only. */
	LinkToAgentAnimationSettings getLinkToAgentMyAnimationSettings();

	/**
	 * The link of the given agent that leads back to the owner, for bidirectional links.
	 */
	@MireMexInternalAPI
	AbstractLinkToAgent<A, T> getBidirectionalPeer_xjal(T agent);

	@MireMexInternalAPI
	void doConnect_xjal(T agent);

	@MireMexInternalAPI
	void doDisconnect_xjal(T agent);

	@MireMexInternalAPI
	boolean isDeliverToAgent_xjal();
}
