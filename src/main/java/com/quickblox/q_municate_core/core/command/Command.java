package com.quickblox.q_municate_core.core.command;

import android.os.Bundle;

/**
 * Handles a result sent under the action it was added for (see BaseActivity.addAction).
 */
public interface Command {

	/** Receives the result's extras, or an empty Bundle when it has none. */
	void execute(Bundle bundle);
}
