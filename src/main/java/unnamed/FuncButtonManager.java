/*
 * Shows the function-button profiles as a single-choice list and marks the selected one, which is
 * kept in MainService.settings.funcButtonProfileId. The list, the context, the profile list and
 * the open popup sit in static fields, so other screens can call updateListView, notifyChanged and
 * dismissPopup without an instance. A tap on a profile saves the selection, passes the profile to
 * the media controller and opens a popup. In the popup, each action row opens the action editor,
 * the add row creates an action with the lowest free tap count and opens it, and the last row
 * opens the profile settings. onDestroyView closes the popup and clears listView, so static
 * refreshes after that do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.func_button.FuncButtonActionEditActivity;
import evmero.amazfitmaster.func_button.FuncButtonProfileSettingsActivity;

import java.util.ArrayList;

/**
 * The drawer's function-button screen: the profiles, the selected one checked. Tapping a profile
 * selects it and opens its popup (its actions per tap count, add action, profile settings).
 */
public class FuncButtonManager extends Fragment
{
    /**
     * This is the application context, kept statically; it is used for intents and strings, never
     * for dialogs.
     */
    public static Context context;
    public static ListView listView;
    /**
     * Refilled by updateListView in the same order as the list rows, so a row's position indexes
     * this list directly.
     */
    public static ArrayList<FuncButtonProfileInfo> profiles;

    /** The open profile popup, null when none is shown. */
    public static AlertDialog popupInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.func_button_fragment, container, false);
        context = getActivity().getApplicationContext();

        // Another screen may have hidden the action bar, so it is shown again before the title and
        // colour are set.
        if (!MainActivity.actionBar.isShowing())
        {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle(context.getString(R.string.func_button));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

        if (MainActivity.statusbarChangeColor)
        {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }

        listView = rootView.findViewById(R.id.list);
        // Single choice mode lets setItemChecked mark exactly one profile.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FuncButtonProfileInfo profile = profiles.get(position);
                MainService.settings.funcButtonProfileId = profile.id;
                // The selection is saved before the popup opens, so it stays even if the popup is
                // dismissed at once.
                SettingsDatabase.updateSettings();
                if (MainService.mediaController != null)
                {
                    // The media controller gets the tapped object directly; notifyChanged instead
                    // makes it reload from storage.
                    MainService.mediaController.currentProfile = profile;
                }
                showPopup(profile);
            }
        });

        Button button = rootView.findViewById(R.id.add_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, FuncButtonProfileSettingsActivity.class);
                // The new_profile extra asks the settings screen for a new profile; the popup's
                // settings row starts the same screen without it.
                intent.putExtra("new_profile", true);
                startActivity(intent);
            }
        });

        updateListView();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing listView makes updateListView return early once this view is gone, and
        // dismissing the popup keeps the dialog from outliving the fragment.
        dismissPopup();
        listView = null;
    }

    public static void updateListView()
    {
        // Returns early while no list view is shown or the settings are not loaded yet.
        if (listView == null || MainService.settings == null)
        {
            return;
        }

        profiles = FuncButtonProfileDb.getList();
        if (profiles == null)
        {
            AppUtils.log("FuncButtonManager.UpdateListView profiles == null");
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++)
        {
            names.add(profiles.get(i).name);
        }
        // The names are added in the same order as profiles, so row i is profiles.get(i).
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, names));

        // Every profile is compared with the saved id. If none matches, for example because that
        // profile was deleted, no row is checked.
        for (int i = 0; i < profiles.size(); i++)
        {
            if (profiles.get(i).id == MainService.settings.funcButtonProfileId)
            {
                listView.setItemChecked(i, true);
            }
        }
    }

    /**
     * A profile or the selection changed: the media handler reloads the selected profile and the
     * list is rebuilt.
     */
    public static void notifyChanged()
    {
        if (MainService.mediaController != null)
        {
            MainService.mediaController.loadProfile();
        }
        updateListView();
    }

    public static void dismissPopup()
    {
        if (popupInstance != null)
        {
            popupInstance.dismiss();
            popupInstance = null;
        }
    }

    /**
     * Rows: the profile's actions ("x2 Next track"), add action, profile settings. The popup stays
     * open while an editor runs; the action editor closes it when it is done.
     */
    public void showPopup(final FuncButtonProfileInfo profile)
    {
        // Only one popup is open at a time; an older one is closed first.
        dismissPopup();

        // A null list shows no popup, while an empty list gives only the two fixed rows.
        final ArrayList<FuncButtonActionInfo> actions = FuncButtonActionDB.getList(profile.id);
        if (actions == null)
        {
            return;
        }

        // The two arrays run in parallel. An action's number is compared with each value string,
        // and the name at the matching index is used; if nothing matches, the row shows only its
        // tap count, such as "x3 ".
        String[] actionNames = getResources().getStringArray(R.array.func_button_action);
        String[] actionValues = getResources().getStringArray(R.array.func_button_action_values);

        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < actions.size(); i++)
        {
            String actionName = "";
            for (int j = 0; j < actionValues.length; j++)
            {
                if (actionValues[j].equals(String.valueOf(actions.get(i).action)))
                {
                    actionName = actionNames[j];
                }
            }
            rows.add("x" + actions.get(i).tapCount + " " + actionName);
        }
        // The fixed rows come after the actions: index actions.size() is add and actions.size()+1
        // is settings, which the click handler depends on.
        rows.add(getString(R.string.func_button_add_action));
        rows.add(getString(R.string.func_button_profile_settings));

        ListView popupList = new ListView(getActivity());
        popupList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position < actions.size())
                {
                    openAction(actions.get(position).id);
                }
                else if (position == actions.size())
                {
                    // the lowest tap count the profile does not use yet
                    int tapCount = 1;
                    // If tap counts 1, 2 and 4 are in use, this stops at 3; each step queries the
                    // database.
                    while (FuncButtonActionDB.IsTapCountExists(tapCount, profile.id))
                    {
                        tapCount++;
                    }
                    // The -1 id marks a new row, and all other values come from the Settings
                    // defaults. InsertRow returns the new id, or -1 if it fails.
                    int actionId = FuncButtonActionDB.InsertRow(new FuncButtonActionInfo(-1, profile.id, tapCount,
                            Settings.defaultAction, Settings.defaultActionOnCall, Settings.defaultTimerId, Settings.defaultTimerStateOnScreen,
                            Settings.defaultActionVibrationTime, Settings.defaultActionVibrationDelay, Settings.defaultActionVibrationCount));
                    // If the insert fails, no editor opens and the popup stays open.
                    if (actionId != -1)
                    {
                        openAction(actionId);
                    }
                }
                else
                {
                    dismissPopup();
                    startActivity(new Intent(context, FuncButtonProfileSettingsActivity.class));
                }
            }
        });

        // The dialog is built on getActivity() because an AlertDialog needs an activity window;
        // the static application context cannot host it.
        popupInstance = new AlertDialog.Builder(getActivity())
                .setTitle(profile.name)
                .setView(popupList)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // The field is cleared only when the dismissed dialog is the current one,
                        // so a late dismiss callback from an older popup does not lose the newer
                        // one.
                        if (popupInstance == dialog)
                        {
                            popupInstance = null;
                        }
                    }
                })
                .create();
        popupInstance.show();
    }

    public void openAction(int actionId)
    {
        Intent intent = new Intent(context, FuncButtonActionEditActivity.class);
        intent.putExtra("id", actionId);
        startActivity(intent);
    }
}
