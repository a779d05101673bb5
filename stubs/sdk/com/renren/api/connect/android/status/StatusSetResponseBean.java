/* Stand-in for the Renren Connect SDK's status.StatusSetResponseBean. */
package com.renren.api.connect.android.status;

import com.renren.api.connect.android.common.ResponseBean;

public class StatusSetResponseBean extends ResponseBean {
	public StatusSetResponseBean(String response) {
		super(response);
	}
}
