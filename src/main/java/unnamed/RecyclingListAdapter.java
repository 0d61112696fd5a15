/*
 * Adapts the NotifyItem list of the menu editor. Each row binds the item's title and enabled flag,
 * and check box edits go straight into the shared items objects. A long press hands the row id to
 * DynamicRecyclingView, which drives the drag. Item ids are positions, so they change when rows
 * move.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

/**
 * Rows of the app menu editor: a check box that switches a screen's drawer entry on or off and
 * its name. A long press starts dragging the row to another place.
 */
public class RecyclingListAdapter extends BaseAdapter {
    public Context context;
    public DynamicRecyclingView list;
    public ArrayList<NotifyItem> items;

    public RecyclingListAdapter(Context context, DynamicRecyclingView list, ArrayList<NotifyItem> items) {
        this.context = context;
        this.list = list;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and the long press passes this value to the list, so the list
        // receives a position.
        return position;
    }

    /** The drawer title of the item's screen. */
    public String getTitle(NotifyItem item) {
        // Types outside MENU_TITLES, or with a 0 entry there, fall back to the enum constant's
        // name. For example, type 3 with MENU_TITLES[3] == 0 shows values()[3].name().
        int title = item.getType() >= 0 && item.getType() < MainActivity.MENU_TITLES.length ? MainActivity.MENU_TITLES[item.getType()] : 0;
        return title != 0 ? context.getString(title) : NotifyItem.ItemType.values()[item.getType()].name();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item_sortable, parent, false);
        }
        final NotifyItem item = items.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(getTitle(item));
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // The old listener is removed before setChecked; otherwise a recycled view would write
        // this item's state into the item it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isEnable());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setEnable(isChecked);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is captured as final, so each binding's listener reports the row it was
                // bound to.
                list.onItemLongClicked(getItemId(position));
                return true;
            }
        });
        return view;
    }
}
