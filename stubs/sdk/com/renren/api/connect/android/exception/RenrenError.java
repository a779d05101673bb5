/* Stand-in for the Renren Connect SDK's exception.RenrenError (never raised here). */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
}
