/*
 * Adapter that shows ContactItem entries as two-line rows through one inflater made from the
 * constructor's context.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the contact choosers: the name and, below it, the number (empty for the catch-all
 * entries).
 */
public class ContactListAdapter extends BaseAdapter {
    public ArrayList<ContactItem> items;
    public LayoutInflater inflater;

    public ContactListAdapter(Context context, ArrayList<ContactItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        // The id is the position, not the contact key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        // Only the name and number reach the row; the key stays on the item for whoever reads it
        // back with getItem.
        ContactItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.number);
        return view;
    }
}
