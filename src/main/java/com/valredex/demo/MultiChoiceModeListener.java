/*
 * Callback for multi-select action modes that also reports each item's checked-state change by
 * position and id.
 */
package com.valredex.demo;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public abstract interface MultiChoiceModeListener extends ActionMode.Callback {

	void onItemCheckedStateChanged(ActionMode mode,
			int position, long id, boolean checked);
}
