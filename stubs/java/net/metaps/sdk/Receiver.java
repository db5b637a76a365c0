// Stand-in for metaps' offer receiver interface; see README.
package net.metaps.sdk;

public interface Receiver {

	boolean retrieve(int amount, Offer offer);

	boolean finalizeOnError(Offer offer);
}
