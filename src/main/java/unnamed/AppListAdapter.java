/*
 * Binds a list of AppInfo to rows in the app choosers. The adapter keeps the caller's list, not a
 * copy, so edits to it appear after notifyDataSetChanged. getView inflates app_list_item only when
 * no recycled view is passed. It then rebinds the name and an icon fetched through
 * AppUtils.getAppIcon on every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.R;

import java.util.ArrayList;

/**
 * Rows of the app choosers: the app's icon and name.
 */
public class AppListAdapter extends BaseAdapter
{
    public Context context;
    public ArrayList<AppInfo> items;
    public LayoutInflater inflater;

    public AppListAdapter(Context context, ArrayList<AppInfo> items)
    {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row still shows the old app; both the name and the icon are set again below,
        // and a null icon clears the old one.
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.app_list_item, parent, false);

        AppInfo appInfo = items.get(position);
        ((TextView) view.findViewById(R.id.app_name)).setText(appInfo.name);
        // Pseudo entries have no installed package, so they show no icon.
        Drawable icon = AppUtils.getAppIcon(context, appInfo.packageName);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(icon);
        return view;
    }
}
