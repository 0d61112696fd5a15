package unnamed;

import android.support.v4.app.DialogFragment;

/**
 * Base of the picker dialogs (a support DialogFragment).
 */
public abstract class PickerDialog extends DialogFragment {
}
