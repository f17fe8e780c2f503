package com.ia.lib.util.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;

/**
 * ActionMode exists from API 11; TargetApi only silences lint, so callers must check the SDK level
 * themselves before using this callback.
 */
@TargetApi(11)
public interface MultiChoiceModeListener extends android.view.ActionMode.Callback {

	/**
	 * Called when an item is checked or unchecked during selection mode.
	 *
	 * @param mode The {@link ActionMode} providing the selection mode
	 * @param position Adapter position of the item that was checked or unchecked
	 * @param id Adapter ID of the item that was checked or unchecked
	 * @param checked <code>true</code> if the item is now checked, <code>false</code>
	 *                if the item is now unchecked.
	 */
	void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
