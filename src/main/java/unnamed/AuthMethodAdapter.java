/*
 * Supplies two-line list rows for a list of AuthMethodItem entries: the title sits on top and is
 * set bold when the item is recommended, and the description sits below it. Rows are inflated from
 * the platform layout with one inflater created up front.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the auth method list: the method name over its description. List position 0 is method 1.
 */
public class AuthMethodAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<AuthMethodItem> items;

    public AuthMethodAdapter(Context context, ArrayList<AuthMethodItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The id is the position itself, so a row's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Only a missing view is inflated, so a recycled row keeps its old texts and typeface
        // until they are set below. The typeface is reset for every row so that an earlier item's
        // bold style does not carry over.
        if (itemView == null)
            itemView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);

        AuthMethodItem item = (AuthMethodItem) getItem(position);
        TextView title = itemView.findViewById(android.R.id.text1);
        title.setText(item.title);
        title.setTypeface(null, item.recommended ? Typeface.BOLD : Typeface.NORMAL);
        TextView description = itemView.findViewById(android.R.id.text2);
        description.setText(item.description);
        return itemView;
    }
}
