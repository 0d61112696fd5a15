/*
 * Lists the weight profiles by name and opens the tapped one for editing, passing its database id
 * as the "id" extra. Ids come from ProfileItem.id and are declared stable, so the list can keep
 * row identity across changes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.weight.WeightProfileEditActivity;

import java.util.ArrayList;

/**
 * Rows of WeightProfilesSettingsActivity: the profile name. A tap opens the profile in
 * WeightProfileEditActivity.
 */
public class ProfileListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<ProfileItem> profiles;

    public ProfileListAdapter(Context context, ArrayList<ProfileItem> profiles) {
        this.context = context;
        this.profiles = profiles;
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
    public boolean hasStableIds() {
        // Stable ids rely on profile ids being unique, which the autoincrement key of the profile
        // table gives them.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        final ProfileItem profile = profiles.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(profile.name);
        // A new listener is set on each call, so a recycled view opens the profile it now shows,
        // not the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeightProfileEditActivity.class);
                intent.putExtra("id", profile.id);
                // Starting an activity from a context that is not an Activity requires NEW_TASK,
                // and context is whatever the constructor received.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
