/*
 * Edits a notification template, which is a string of one-letter codes each followed by a
 * bracketed parameter, such as I(3)V(200)T(hi). onCreate reads the template, a mode and a package
 * name from the launching intent. It parses the template into the static elements list and shows
 * that list in a reorderable view, while floating buttons append new elements. Reordering, adding
 * an element with no payload, or clearing all bring the template string back in line with the
 * list. The check menu item queues a preview message built from the current static template on a
 * background thread, and onDestroy runs destroyCallback when one is set.
 */
package evmero.amazfitmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.Settings;
import unnamed.AlarmNotificationMessage;
import unnamed.NotificationElementAdapter;
import unnamed.NotificationProcessor;
import unnamed.NotificationElement;

public class NotificationTemplateActivity extends AppCompatActivity {
    /**
     * Equals 0 like TYPE_ICON, but it is only compared against templateType, where it hides the
     * header button.
     */
    public static int TYPE_UNSET = 0;

    /**
     * Set to the application context in onCreate. updateListView does nothing while it is null,
     * and addElement starts activities from it, which is why that intent carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;
    /**
     * Run after super.onDestroy when not null; this class never assigns it.
     */
    public static Runnable destroyCallback;

    /**
     * Element type codes, written and read as I, V, D, T, H or G, N and M by toTemplateString and
     * parseTemplate.
     */
    public static int TYPE_ICON = 0;
    public static int TYPE_VIBRATION = 1;
    public static int TYPE_DELAY = 2;
    public static int TYPE_TEXT = 3;
    public static int TYPE_HEADER_CONTENT = 4;
    public static int TYPE_HIGHLIGHT = 6;
    public static int TYPE_CALL = 7;

    /**
     * Values of templateType, taken from the "type" intent extra; they pick the header button
     * title and the preview header and content.
     */
    public static int MODE_APP = 1;
    public static int MODE_CALL = 2;
    public static int MODE_SMS = 3;

    /**
     * Stays -1 when the launching intent has no "type" extra, so the header button keeps its
     * layout title but still gets a listener.
     */
    public static int templateType;
    public static String template;
    public static String packageName = "";

    /**
     * Passed into the preview message; this class never assigns them, so they keep whatever other
     * code set, 0 otherwise.
     */
    public static int translit;
    public static int upperCase;

    /**
     * The editable model: its order is the template order, the adapter and list view share it, and
     * the edit activity receives an index into it.
     */
    public static ArrayList<NotificationElement> elements;
    public static DynamicRecyclingView listView;

    /**
     * Emits one token per element in list order, and a type outside the known codes emits nothing.
     * For example, icon 3, vibration 200 and text a(b) give I(3)V(200)T(a\(b\)).
     */
    public static String toTemplateString(ArrayList<NotificationElement> formatList) {
        String result = "";

        for (int i = 0; i < formatList.size(); i++) {
            NotificationElement el = formatList.get(i);
            if (el.type == NotificationTemplateActivity.TYPE_ICON)        result += "I(" + el.iconId + ")";
            if (el.type == NotificationTemplateActivity.TYPE_VIBRATION)   result += "V(" + el.vibration + ")";
            if (el.type == NotificationTemplateActivity.TYPE_DELAY)       result += "D(" + el.delay + ")";
            if (el.type == NotificationTemplateActivity.TYPE_TEXT) {
                // escape the backslash and the brackets of the text
                String text = el.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                result += "T(" + text + ")";
            }
            if (el.type == NotificationTemplateActivity.TYPE_HEADER_CONTENT) {
                // Both letters carry iconId; only the letter records useCustomIcon, which
                // parseTemplate sets back to 1 for H and 0 for G.
                if (el.useCustomIcon == 1) result += "H("; else result += "G(";
                result += el.iconId + ")";
            }
            // Empty brackets are still needed because parseTemplate demands an opening and a
            // closing bracket for every token.
            if (el.type == NotificationTemplateActivity.TYPE_HIGHLIGHT)      result += "N()";
            if (el.type == NotificationTemplateActivity.TYPE_CALL)           result += "M()";
        }
        return result;
    }

    /**
     * Reads tokens left to right. On an unknown letter, a missing bracket or a bad number it logs
     * and stops, returning the elements parsed so far, so one bad token drops everything after it.
     * An empty string gives an empty list.
     */
    public static ArrayList<NotificationElement> parseTemplate(String format) {
        ArrayList<NotificationElement> formatList = new ArrayList<>();

        int pos = 0;
        while (pos < format.length()) {

            // Each element starts from the same Settings defaults that addElement uses, with type
            // -1 until its letter is decoded.
            int pauseLength = Settings.defaultTemplateUseCustomIcon;
            int animationDuration = Settings.animationDuration;
            int pollInterval = Settings.defaultElementVibration;
            int disappearTime = Settings.defaultElementDelay;
            String headerText = Settings.defaultElementText;

            NotificationElement el = new NotificationElement(-1, pauseLength, animationDuration, pollInterval, disappearTime, headerText);

            //type
            String type = format.substring(pos, pos + 1);
            pos++;

            // C is read as text too, but toTemplateString always writes text back as T.
            if (type.equals("I"))       el.type = TYPE_ICON;
            else if (type.equals("V"))  el.type = TYPE_VIBRATION;
            else if (type.equals("D"))  el.type = TYPE_DELAY;
            else if (type.equals("T") || type.equals("C")) el.type = TYPE_TEXT;
            else if (type.equals("H")) {
                el.type = TYPE_HEADER_CONTENT;
                el.useCustomIcon = 1;
            } else if (type.equals("G")){
                el.type = TYPE_HEADER_CONTENT;
                el.useCustomIcon = 0;
            } else if (type.equals("N")) el.type = TYPE_HIGHLIGHT;
            else if (type.equals("M"))   el.type = TYPE_CALL;
            else {
                AppUtils.log("Util.ParseNotificationTemplate error! unknown type = " + type);
                break;
            }

            //open bracket
            String symbol = format.substring(pos, pos + 1);
            pos++;
            if (!symbol.equals("(")) {
                AppUtils.log("Util.ParseNotificationTemplate error! start bracket not found!");
                break;
            }

            //read content
            boolean error = true;
            String parameter = "";
            while (pos < format.length()) {
                symbol = format.substring(pos, pos + 1);
                pos++;
                // The first unescaped closing bracket ends the parameter. For I, V and D it must
                // parse as an int, so V(abc) stops the parse while V(300) sets vibration to 300.
                if (symbol.equals(")")) {
                    if (el.type == TYPE_ICON) {
                        try {
                            el.iconId = Integer.valueOf(parameter);
                        } catch (NumberFormatException e) {
                            AppUtils.log("Util.ParseNotificationTemplate icon NumberFormatException: " + e.toString());
                            break;
                        }
                    } else if (el.type == TYPE_VIBRATION) {
                        try {
                            el.vibration = Integer.valueOf(parameter);
                        } catch (NumberFormatException e) {
                            AppUtils.log("Util.ParseNotificationTemplate vibration NumberFormatException: " + e.toString());
                            break;
                        }
                    } else if (el.type == TYPE_DELAY) {
                        try {
                            el.delay = Integer.valueOf(parameter);
                        } catch (NumberFormatException e) {
                            AppUtils.log("Util.ParseNotificationTemplate delay NumberFormatException: " + e.toString());
                            break;
                        }
                    } else if (el.type == TYPE_TEXT) {
                        el.text = parameter;
                    } else if (el.type == TYPE_HEADER_CONTENT) {
                        try {
                            el.iconId = Integer.valueOf(parameter);
                        } catch (NumberFormatException e) {}
                    }

                    // N and M ignore their parameter, so N(x) is accepted like N().
                    formatList.add(el);
                    error = false;
                    break;
                } else if (symbol.equals("\\")) {
                    symbol = format.substring(pos, pos + 1);
                    pos++;
                }
                parameter += symbol;
            }
            if (error) {
                AppUtils.log("Util.ParseNotificationTemplate error! end bracket not found!");
                break;
            }
        }

        return formatList;
    }

    /**
     * Builds a new adapter over the same list on each call, and also hands the list to the view
     * for its swap handling; listView must already be found, which onCreate does before its first
     * call.
     */
    public static void updateListView() {
        if (appContext == null) {
            AppUtils.log("NotificationTemplateActivity.UpdateListView mContext == null");
            return;
        }

        listView.setArray(elements);
        NotificationElementAdapter adapter = new NotificationElementAdapter(appContext, elements);
        listView.setAdapter(adapter);
    }

    /**
     * Must follow every change to elements, or the check action previews a stale template.
     */
    public static void refreshTemplate() {
        template = toTemplateString(elements);
    }

    /**
     * Appends an element built from Settings defaults. For types with a payload it opens the edit
     * activity with the new element's index, size minus one, and the template is not rebuilt here
     * for those types.
     */
    public void addElement(int type) {
        int mode = Settings.defaultTemplateUseCustomIcon;
        int delay = Settings.animationDuration;
        int pollInterval = Settings.defaultElementVibration;
        int timeout = Settings.defaultElementDelay;
        String text = Settings.defaultElementText;

        elements.add(new NotificationElement(type, mode, delay, pollInterval, timeout, text));

        // Highlight and call have no payload, so there is nothing to edit and the template is
        // rebuilt at once.
        if ((type == TYPE_HIGHLIGHT) || (type == TYPE_CALL)) {
            refreshTemplate();
            updateListView();
            return;
        }

        Intent intent = new Intent(appContext, NotificationElementEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", elements.size() - 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the window is created with it.
        if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Transparent);
        else                         setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_template_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.template_settings));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout layout = findViewById(R.id.drawer_layout);
        layout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        Intent intent = getIntent();
        if (intent != null) {
            // The template extra must be present, since parseTemplate calls length() on it.
            template = intent.getStringExtra("template");
            templateType = intent.getIntExtra("type", -1);
            packageName = intent.getStringExtra("package_name");
        }

        elements = parseTemplate(template);

        listView = findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // When a drag swap ends, the template is rebuilt from the new order and the list is
        // rebound.
        listView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                refreshTemplate();
                updateListView();
            }
        });

        updateListView();

        final FloatingActionsMenu menu = findViewById(R.id.multiple_actions);

        FloatingActionButton button0 = findViewById(R.id.action_a);
        button0.setTitle(getResources().getString(R.string.notification_element0));
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_ICON);
                menu.collapse();
            }
        });

        FloatingActionButton button1 = findViewById(R.id.action_b);
        button1.setTitle(getResources().getString(R.string.notification_element1));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_VIBRATION);
                menu.collapse();
            }
        });

        FloatingActionButton button2 = findViewById(R.id.action_c);
        button2.setTitle(getResources().getString(R.string.notification_element2));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_DELAY);
                menu.collapse();
            }
        });

        FloatingActionButton button3 = findViewById(R.id.action_d);
        button3.setTitle(getResources().getString(R.string.notification_element3));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_TEXT);
                menu.collapse();
            }
        });

        FloatingActionButton button4 = findViewById(R.id.action_e);
        // TYPE_UNSET hides the header button, and the check below leaves that hidden button with
        // no listener.
        if (templateType == TYPE_UNSET)       button4.setVisibility(View.GONE);
        else if (templateType == MODE_APP)   button4.setTitle(getResources().getString(R.string.notification_element4a));
        else if (templateType == MODE_CALL)   button4.setTitle(getResources().getString(R.string.notification_element4b));
        else if (templateType == MODE_SMS) button4.setTitle(getResources().getString(R.string.notification_element5b));
        if (templateType != TYPE_UNSET) {
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addElement(TYPE_HEADER_CONTENT);
                    menu.collapse();
                }
            });
        }

        FloatingActionButton button5 = findViewById(R.id.action_f);
        // The sixth button is always hidden and gets no listener.
        button5.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_check_clear, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The callback runs only after the activity's own teardown.
        if (destroyCallback != null) {
            destroyCallback.run();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_action_check:
                // With no connected device the click is consumed and nothing is sent.
                if (!MainService.deviceManager.isConnected()) return true;

                // Queueing and processing the preview runs off the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // MODE_APP uses placeholder header and content. MODE_CALL uses a sample
                        // header with empty content. Other modes use a sample header with "Hello!"
                        // as content.
                        String header = (templateType == MODE_APP) ? "header" : "Mike Test";
                        // MODE_APP gets placeholder header and content. Other modes get a sample
                        // header with "Hello!" as content.
                        String content = (templateType == MODE_APP) ? "content" : "Hello!";
                        // MODE_CALL then clears the content, so a call preview has a header only.
                        content = (templateType == MODE_CALL) ? "" : content;

                        // Sends the current template with the caller's transliteration and upper case
                        // flags, so the preview shows unsaved edits.
                        AlarmNotificationMessage cacheMessage = new AlarmNotificationMessage(
                                NotificationProcessor.removeNotificationId, null,
                                Settings.defaultTemplateUseCustomIcon, Settings.defaultNotificationIcon, Settings.defaultNotificationIcon2, Settings.defaultNotificationIconSwapDelay,
                                Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings.defaultVibrationCount, Settings.defaultUserText, 0,
                                template, 6, Settings.defaultNotificationDelay,
                                1, 0, packageName,
                                header, content,
                                Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode, Settings.defaultNotificationVibrateMode,
                                Settings.defaultNotificationNormalMode, translit, upperCase, "");

                        // The message is queued first and the queue processed right after, so the
                        // preview goes out together with anything already waiting.
                        MainService.cacheHelper.add(cacheMessage);
                        MainService.cacheHelper.processQueue();
                    }
                });
                thread.start();

                return true;
            case R.id.toolbar_action_clear:
                // Clearing both the list and the string keeps them consistent without a call to
                // refreshTemplate.
                elements.clear();
                template = "";
                updateListView();
                return true;
        }
        // Other items, including the home button, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
