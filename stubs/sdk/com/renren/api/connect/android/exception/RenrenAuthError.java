/* Stand-in for the Renren Connect SDK's exception.RenrenAuthError (never raised here). */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
}
