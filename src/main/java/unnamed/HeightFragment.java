/*
 * Inflates the height page and fills its field with the stored height. A text watcher saves every
 * edit to the settings database.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

/**
 * Setup wizard page for the user's height in centimetres. Each number typed is stored at once,
 * kept within 50..300 cm; a field that holds no number keeps the stored height.
 */
public class HeightFragment extends Fragment {
    public EditText heightInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.height_fragment, container, false);
        getActivity().getApplicationContext();

        heightInput = view.findViewById(R.id.height);
        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int height;
                // An empty field or non-numeric text fails to parse and returns here, leaving the
                // stored height unchanged.
                try {
                    height = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Each keystroke is clamped and saved. Typing 180 therefore stores 50 after "1"
                // and after "18", then 180 after "180".
                if (height < 50)
                    height = 50;
                if (height > 300)
                    height = 300;
                MainService.settings.userInfoHeight = height;
                SettingsDatabase.updateSettings();
            }
        });
        // The watcher is already attached, so this setText also fires afterTextChanged, which
        // writes the same value back to the database.
        heightInput.setText(String.valueOf(MainService.settings.userInfoHeight));
        return view;
    }
}
