/*
 * Turns an editor action into a click on a shared static button, so it needs OpenWebcasts.search
 * to be set before any key is pressed.
 */
package nus.cast;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search box's keyboard action: pressing search or done on the keyboard presses
 * OpenWebcasts' search button.
 */
public class DoneClick implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any other action id returns false, which leaves the default handling to the TextView.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
			OpenWebcasts.search.performClick();
			// True marks the action as consumed, so the keyboard does not also run its own
			// default.
			return true;
		}
		return false;
	}
}
