/*
 * Lets subclasses fill in title, colour or preference key in initContent, which runs before the
 * parent onCreate reads them.
 */
package evmero.amazfitmaster.view.material_preference;

import android.os.Bundle;

public abstract class MaterialPreferenceActivity extends MaterialMainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initContent(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    public abstract void initContent(Bundle savedInstanceState);
}
