/*
 * Keeps a running total of points from the SDK Receiver callbacks: retrieve adds each amount and
 * accepts it, and errors are accepted with no change to the total.
 */
package com.obdarex.perkmobile.receiver;

import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

class MeTapsReceiver implements Receiver {
	private int point = 0;

	@Override
	public boolean retrieve(int amount, Offer offer) {
		point += amount;
		return true;
	}

	@Override
	public boolean finalizeOnError(Offer offer) {
		return true;
	}

	public int getCurrentPoint() {
		return point;
	}

}
