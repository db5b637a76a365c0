// Stand-in for AerServ's event listener interface; see README.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {

	void onAerServEvent(AerServEvent event, List<Object> params);
}
