/*
 * Four z-order moves, each with a fixed id from 1 to 4 returned by getId.
 */
package com.miremex.actions.zorder;

public enum OrderType {
	BRING_FORWARD(1),
	BRING_TO_FRONT(2),
	SEND_TO_BACK(3),
	SEND_BACKWARD(4);

	private int orderId;

	private OrderType( int i ) {
		this.orderId = i;
	}

	public int getId() {
		return orderId;
	}
}
