package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

/**
 * Info tab of the Stats screen: the band, its status and firmware, and the counters of messages
 * sent kept in MainService.database. instance is set while the tab's view exists, so senders can
 * ask for a refresh.
 */
public class AppState extends Fragment {
    public static AppState instance;
    public static Context appContext;
    public ArrayAdapter<String> adapter;

    /** Rebuilds the rows. Call on the main thread; does nothing while the tab is not shown. */
    public static void refreshList() {
        if (instance == null || instance.adapter == null)
            return;
        ArrayList<String> rows = new ArrayList<>();
        if (MainService.deviceManager != null) {
            rows.add(appContext.getString(R.string.stats_device) + ": " + MainService.deviceManager.getDeviceName());
            rows.add(appContext.getString(R.string.stats_status) + ": " + MainService.deviceManager.getStatusText());
            rows.add(appContext.getString(R.string.amazfit_firmware) + ": " + (MiBandApi.firmwareVersion != null ? MiBandApi.firmwareVersion : "-"));
        }
        if (MainService.database != null) {
            rows.add(appContext.getString(R.string.stats_notifications_sent) + ": " + MainService.database.notificationCount);
            rows.add(appContext.getString(R.string.stats_sms_sent) + ": " + MainService.database.sentSmsCount);
        }
        instance.adapter.clear();
        instance.adapter.addAll(rows);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_info_fragment, container, false);
        appContext = getActivity().getApplicationContext();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.info_list)).setAdapter(adapter);
        instance = this;
        refreshList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }
}
