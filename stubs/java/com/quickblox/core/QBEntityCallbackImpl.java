// Stand-in for the chat service SDK, not rebuilt: a plain in-memory version for this app.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/**
 * Answer of a chat service call. Callers override the methods they need; the others do nothing.
 */
public class QBEntityCallbackImpl<T> {

	/** Success with a result. */
	public void onSuccess(T result, Bundle params) {
	}

	/** Success without a result. */
	public void onSuccess() {
	}

	public void onError(List<String> errors) {
	}
}
