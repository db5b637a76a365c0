// Stand-in for metaps' offer: the app reads nothing from it; see README.
package net.metaps.sdk;

public class Offer {
}
