// Stand-in for the Facebook SDK's FacebookAuthorizationException; see README.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
