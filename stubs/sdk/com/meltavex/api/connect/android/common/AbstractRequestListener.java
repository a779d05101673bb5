/* Stand-in for the Renren Connect SDK's common.AbstractRequestListener. */
package com.meltavex.api.connect.android.common;

import com.meltavex.api.connect.android.exception.RenrenError;

public abstract class AbstractRequestListener<T> {
	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
