/*
 * Binds one sortable row to each DisplayItem in the list it is given. A row shows the item's
 * screen name and a check box that edits the item's enabled state in place. A long press passes
 * the row's id to the DynamicRecyclingView to start a drag.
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

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

/**
 * Rows of the band menu editor: a check box that shows or hides a band screen and its name. A
 * long press starts dragging the row to another place.
 */
public class ItemsAdapter extends BaseAdapter {
    public Context context;
    public DynamicRecyclingView list;
    /**
     * The caller's own list; the check boxes change its items directly.
     */
    public ArrayList<DisplayItem> items;

    public ItemsAdapter(Context context, DynamicRecyclingView list, ArrayList<DisplayItem> items) {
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
        // The id is the position, and the long-press handler passes it to the list as the row to
        // drag.
        return position;
    }

    /** The band screen's name, from the legacy or the newer screen list as the band uses. */
    public String getTitle(DisplayItem item) {
        // Bip-family and Cor bands use the legacy screen list; all others use the newer one.
        Enum<?>[] types = MainService.deviceManager.isBipFamily() || MainService.deviceManager.isCor()
                ? DisplayItem.LegacyItemType.values() : DisplayItem.ItemType.values();
        // A type outside the chosen list is shown as its number instead of throwing.
        if (item.getType() < 0 || item.getType() >= types.length) {
            return String.valueOf(item.getType());
        }
        String name = types[item.getType()].name();
        // The enum constant's name is shown with only its first letter capitalised; for example,
        // ABC_DEF is shown as Abc_def.
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item_sortable, parent, false);
        }
        final DisplayItem item = items.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(getTitle(item));
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // A recycled view still carries the previous row's listener; removing it first stops
        // setChecked from writing this state onto that other item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setEnabled(isChecked);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                list.onItemLongClicked(getItemId(position));
                return true;
            }
        });
        return view;
    }
}
