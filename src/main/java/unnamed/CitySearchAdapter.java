/*
 * Adapter that turns a list of CitySearchResult into two-line rows, with each row's id equal to
 * its position.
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
 * Rows of the weather city search: the city name, then its country and id.
 */
public class CitySearchAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<CitySearchResult> items;

    public CitySearchAdapter(Context context, ArrayList<CitySearchResult> items) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused and only a missing view is inflated; both texts are
        // rewritten every time.
        View view = convertView;
        // Inflated with the list's context, so the rows take the screen's theme.
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);

        CitySearchResult city = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(city.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(city.country + " (" + city.id + ")");
        return view;
    }
}
