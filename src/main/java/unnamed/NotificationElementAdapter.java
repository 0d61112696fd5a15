/*
 * Feeds a list view of notification template elements. Each row is inflated fresh from
 * notification_element, then given a label, icon and value according to the element's type, and
 * its icon is tinted. The inflater comes from the action bar's themed context, which first gets
 * the light or dark transparent theme. Tapping a row opens NotificationElementEditActivity with
 * the element type and position. Long-pressing passes the hash-based item id to
 * NotificationTemplateActivity.listView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.notification.NotificationElementEditActivity;
import evmero.amazfitmaster.notification.NotificationTemplateActivity;

import java.util.ArrayList;

public class NotificationElementAdapter extends BaseAdapter
{
	public Context context;
	public ArrayList<NotificationElement> items;
	public LayoutInflater inflater;
	
	public NotificationElementAdapter( Context context, ArrayList<NotificationElement> items )
	{
		this.context = context;
		this.items = items;
		// Without an action bar or a themed context the inflater stays null, so the adapter has to
		// be built after the action bar exists for getView to inflate rows.
		if(MainActivity.actionBar != null)
		{
			Context themedContext = MainActivity.actionBar.getThemedContext();
			if(themedContext != null)
			{
				// The theme is set on the themed context before the inflater is fetched from it,
				// so inflated rows pick up the light or dark transparent style.
				themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
				this.inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    try
        {
	        // The id is the element's hashCode, so elements that hash alike share an id; an
	        // out-of-range position gives -1 instead of throwing.
	        return this.items.get(position).hashCode();
        }
	    catch(IndexOutOfBoundsException e)
        {
            return -1;
        }
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		final NotificationElement element = (NotificationElement) this.getItem(position);
		
		// A new row is inflated on every call, and convertView is never reused.
		View v = this.inflater.inflate(R.layout.notification_element, parent, false);
		
		ImageView icon = v.findViewById(R.id.icon);
		TextView type = v.findViewById(R.id.type);
		TextView value = v.findViewById(R.id.value);

		// An element type that matches none of the branches below keeps the layout's default
		// label, icon and value.
		if(element.type == NotificationTemplateActivity.TYPE_ICON)       // App icon
		{
			type.setText(this.context.getResources().getString(R.string.notification_element0));
			
			Drawable appIcon = IconUtils.getIcon(this.context, element.iconId);
			icon.setImageDrawable(appIcon);
			value.setVisibility(View.GONE);
		}
		else if(element.type == NotificationTemplateActivity.TYPE_VIBRATION)   // Vibration time
		{
			type.setText(this.context.getResources().getString(R.string.notification_element1));
			icon.setImageResource(R.drawable.ic_vibration_white_36dp);
			value.setText(String.valueOf(element.vibration) + " " + this.context.getString(R.string.ms));
		}
		else if(element.type == NotificationTemplateActivity.TYPE_DELAY)   // Delay time
		{
			type.setText(this.context.getResources().getString(R.string.notification_element2));
			icon.setImageResource(R.drawable.ic_access_time_white_36dp);
			value.setText(String.valueOf(element.delay) + " " + this.context.getString(R.string.ms));
		}
		else if(element.type == NotificationTemplateActivity.TYPE_TEXT)   // Text
		{
			type.setText(this.context.getResources().getString(R.string.notification_element3));
			icon.setImageResource(R.drawable.ic_text_format_white_36dp);
			value.setText(String.valueOf(element.text));
		}
		else if(element.type == NotificationTemplateActivity.TYPE_HEADER_CONTENT)   // Label depends on the template type
		{
			// The header label follows the static templateType: one text for app mode, one for
			// call mode, and a third for any other mode.
			if(NotificationTemplateActivity.templateType == NotificationTemplateActivity.MODE_APP)
				type.setText(this.context.getResources().getString(R.string.notification_element4a));
			else if(NotificationTemplateActivity.templateType == NotificationTemplateActivity.MODE_CALL)
				type.setText(this.context.getResources().getString(R.string.notification_element4b));
			else
				type.setText(this.context.getResources().getString(R.string.notification_element5b));
				
			icon.setImageResource(R.drawable.ic_text_format_white_36dp);
			value.setVisibility(View.GONE);
		}
		else if(element.type == NotificationTemplateActivity.TYPE_HIGHLIGHT)   // Highlight
		{
			type.setText(this.context.getResources().getString(R.string.notification_element6));
			icon.setImageResource(R.drawable.ic_highlight_white_36dp);
			value.setVisibility(View.GONE);
		}
		else if(element.type == NotificationTemplateActivity.TYPE_CALL)   // Phone
		{
			type.setText(this.context.getResources().getString(R.string.notification_element7));
			icon.setImageResource(R.drawable.ic_phone_white_36dp);
			value.setVisibility(View.GONE);
		}
		
		// Tinting runs after every branch, so it also applies to the app icon drawable from
		// IconUtils.
		Drawable d = icon.getDrawable();
		IconUtils.tint(d);
		icon.setImageDrawable(d);

		v.setOnClickListener(new View.OnClickListener() 
		{
			@Override
	 	        public void onClick(View view) 
	 	        {
				// The intent is started from the static appContext rather than an activity, which
				// is why FLAG_ACTIVITY_NEW_TASK is added below.
				Intent i = new Intent(NotificationTemplateActivity.appContext, NotificationElementEditActivity.class);
	
				i.putExtra("type", element.type);
				// The position is captured when the row is bound, and the editor uses it to find
				// the element.
				i.putExtra("position", position);
		
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationTemplateActivity.appContext.startActivity(i);
			}	
		});
		v.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
	 	        public boolean onLongClick(View view)
	 	        {
				// Passes the hashCode-based item id, not the position. Returning true consumes the
				// long press, so no click follows on release.
				NotificationTemplateActivity.listView.onItemLongClicked(getItemId(position));

				return true;
			}
		});

		return v;
	}
}
