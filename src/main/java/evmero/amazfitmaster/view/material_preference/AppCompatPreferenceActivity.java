/*
 * Adapts the framework PreferenceActivity to AppCompat by sending content-view, menu, title and
 * lifecycle calls to one AppCompatDelegate that is created on first use. Subclasses keep
 * PreferenceActivity behaviour while the delegate supplies AppCompat widgets and its action bar.
 * Call order matters: onCreate prepares the delegate before super.onCreate, while the other
 * lifecycle overrides run super first and then notify the delegate.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
    public AppCompatDelegate delegate;

    /**
     * Created lazily on the first call and reused afterwards, so every override talks to the same
     * delegate; no AppCompatCallback is passed.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        getDelegate().addContentView(paramView, paramLayoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        getDelegate().onConfigurationChanged(paramConfiguration);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // The view factory must be in place before super.onCreate, because AppCompat can only swap
        // in its widgets for views inflated after the factory is installed.
        getDelegate().installViewFactory();
        getDelegate().onCreate(paramBundle);
        super.onCreate(paramBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onPostCreate(Bundle paramBundle) {
        super.onPostCreate(paramBundle);
        getDelegate().onPostCreate(paramBundle);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence paramCharSequence, int paramInt) {
        super.onTitleChanged(paramCharSequence, paramInt);
        // Keeps the AppCompat action bar title in step with the activity title.
        getDelegate().setTitle(paramCharSequence);
    }

    @Override
    public void setContentView(int paramInt) {
        // Content goes through the delegate so it lands inside the delegate's decor; the other
        // setContentView overloads and addContentView take the same route.
        getDelegate().setContentView(paramInt);
    }

    @Override
    public void setContentView(View paramView) {
        getDelegate().setContentView(paramView);
    }

    @Override
    public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        getDelegate().setContentView(paramView, paramLayoutParams);
    }
}
