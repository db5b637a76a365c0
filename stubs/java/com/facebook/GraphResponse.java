// Stand-in for the Facebook SDK's GraphResponse: carries nothing; see README.
package com.facebook;

public class GraphResponse {
}
