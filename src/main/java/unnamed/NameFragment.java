/*
 * Name entry page of the welcome flow. Each text change writes the field into
 * MainService.settings.name, saves the settings, and enables the welcome page's next button only
 * while the text is non-empty. A saved name is put back into the field when the view is created.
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
import evmero.amazfitmaster.settings.WelcomePageActivity;

public class NameFragment extends Fragment {
    public EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.name_fragment, container, false);

        getActivity().getApplicationContext();

        nameInput = v.findViewById(R.id.name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, after the last character is deleted the length is 0 and the next
                // button is disabled.
                if (s.length() > 0)
                    WelcomePageActivity.nextButton.setEnabled(true);
                else
                    WelcomePageActivity.nextButton.setEnabled(false);
                // The settings are saved on every keystroke, so the stored name always matches the
                // field, including an empty string.
                MainService.settings.name = s.toString();
                SettingsDatabase.updateSettings();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The listener is already attached at this point, so this setText also fires
        // onTextChanged. That call enables the next button and saves the name again. settings.name
        // must be non-null here.
        if (!(MainService.settings.name.isEmpty()))
            nameInput.setText(MainService.settings.name);
        return v;
    }
}
