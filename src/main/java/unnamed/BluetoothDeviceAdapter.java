/*
 * List adapter that shows Bluetooth devices as name and address rows and highlights one selected
 * row. The constructor picks an inflater from the action bar's themed context when MainActivity
 * has an action bar, and from the given context otherwise. getView fills each row from the device
 * list and scrolls the list so the selected row stays in place.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<BluetoothDevice> devices;
    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    public int selectedPosition;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        selectedPosition = -1;
        this.context = context;
        this.devices = devices;
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            // This reassigns the parameter, not the field, so this.context keeps the caller's
            // context while the inflater comes from the themed one.
            context = actionBar.getThemedContext();
            // Returning here leaves inflater null, so getView inflates nothing and can only fill
            // views it is handed.
            if (context == null) return;
            context.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Reuses a recycled row view when the list passes one and inflates a new row only
        // otherwise.
        if (itemView == null && inflater != null)
            itemView = inflater.inflate(R.layout.bt_device_item, parent, false);

        BluetoothDevice odImageItem = (BluetoothDevice) getItem(position);
        // "--" stays on screen for a missing device, name or address.
        String deviceName = "--";
        String deviceAddr = "--";
        if (odImageItem != null) {
            if (odImageItem.getName() != null) deviceName = odImageItem.getName();
            if (odImageItem.getAddress() != null) deviceAddr = odImageItem.getAddress();
        }

        if (itemView != null) {
            TextView textView = itemView.findViewById(R.id.device_name);
            textView.setText(deviceName);
            TextView textView1 = itemView.findViewById(R.id.device_address);
            textView1.setText(deviceAddr);
        }

        // The selected row takes the primary color and is pinned at its current top offset; every
        // other row is reset to transparent, since recycled views may still carry the highlight.
        if (position == selectedPosition) {
            itemView.setBackgroundColor(MainActivity.colorPrimary);
            ((ListView) parent).setSelectionFromTop(position, itemView.getTop());
        } else itemView.setBackgroundColor(Color.TRANSPARENT);
        return itemView;
    }
}
