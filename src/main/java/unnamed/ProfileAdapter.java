/*
 * Feeds ProfileItem names into a spinner, using separate layouts for the closed view and for the
 * dropdown rows. The closed view also paints the row at selectedPosition in the primary colour, so
 * the same adapter can mark the picked profile in a plain list. Item ids are the profile ids, so
 * they follow the database rather than the position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.List;

/**
 * Weight profile names for the toolbar spinner of WeightFragment and the list of
 * WeightChooseProfile, where the picked row (setSelectedPosition) is highlighted.
 */
public class ProfileAdapter extends BaseAdapter {
    public Context context;
    public List<ProfileItem> profiles;
    /**
     * -1 highlights no row. setSelectedPosition only stores the index; views show it the next time
     * getView builds them.
     */
    public int selectedPosition = -1;

    public ProfileAdapter(Context context, List<ProfileItem> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return profiles.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_toolbar, parent, false);
        ((TextView) convertView.findViewById(R.id.spinner_item_text)).setText(profiles.get(position).name);
        // Recycled views keep their old background, so the colour is set on every call,
        // transparent for unselected rows.
        convertView.setBackgroundColor(position == selectedPosition ? MainActivity.colorPrimary : Color.TRANSPARENT);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_dropdown_item, parent, false);
        ((TextView) convertView.findViewById(R.id.spinner_item_text)).setText(profiles.get(position).name);
        return convertView;
    }
}
