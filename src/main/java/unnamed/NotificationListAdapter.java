/*
 * A list adapter that shows captured notifications as debug rows, each with an icon, title, status
 * and short time. Tapping a row opens NotificationDebugInfoPopup with the title and a multi-line
 * text of the item's filled fields. Rows are inflated from the action bar's themed context, set to
 * the light or dark transparent theme, so they follow MainActivity's theme. The status color comes
 * from MainActivity's module colors, picked by the item's state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.notification.NotificationDebugInfoPopup;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
	public ArrayList<NotificationInfo> items;
	public Context context;
	public LayoutInflater inflater;
	
	public NotificationListAdapter(Context paramContext, ArrayList<NotificationInfo> items) {
		this.context = paramContext;
		this.items = items;
		
		
		// inflater is assigned only when the action bar and its themed context exist. getView
		// needs it, so the adapter must be built after MainActivity.actionBar is set.
		if (MainActivity.actionBar != null) {
			Context themedContext = MainActivity.actionBar.getThemedContext();
			if (themedContext != null) {
				// The theme is set before the inflater is fetched, so rows inflated through it
				// resolve the transparent theme's attributes.
				themedContext.setTheme((MainActivity.lightTheme)?R.style.AppThemeLight_Transparent:R.style.AppThemeDark_Transparent);
				inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}
	
	@Override
	public long getItemId(int paramInt) {
		// The item's hashCode serves as its id. A position past the end gives -1 instead of
		// throwing.
		try {
			return this.items.get(paramInt).hashCode();
		} catch(IndexOutOfBoundsException e) {
			return -1;
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
		NotificationInfo paramNotificationInfo = (NotificationInfo)getItem(paramInt);
		String appContent = "";
		
		// time and status are always included, and the other fields only when non-null and
		// non-empty. For example, header "Mail" with no content adds only an "app_header: Mail"
		// line after time and status.
		appContent+= "time: "+AppUtils.formatFullTime(paramNotificationInfo.time)+"\n";
		appContent+= "status: "+paramNotificationInfo.status+"\n";
		if (paramNotificationInfo.header != null && !paramNotificationInfo.header.isEmpty())
			appContent+= "app_header: " + paramNotificationInfo.header + "\n";
		if (paramNotificationInfo.content != null && !paramNotificationInfo.content.isEmpty())
			appContent+= "app_content: " + paramNotificationInfo.content + "\n";
		// The clearable and group-summary lines appear only for items that have a package name.
		if (paramNotificationInfo.packageName != null && !paramNotificationInfo.packageName.isEmpty()) {
			appContent+= "package_name: " + paramNotificationInfo.packageName + "\n";
			appContent+= "is_clearable: " + (paramNotificationInfo.clearable?"true":"false") + "\n";
			appContent+= "is_group_summary: " + (paramNotificationInfo.groupSummary?"true":"false") + "\n";
		}
		if (paramNotificationInfo.flags != null && !paramNotificationInfo.flags.isEmpty())
			appContent+= "flags: " + paramNotificationInfo.flags + "\n";
		if (paramNotificationInfo.category != null && !paramNotificationInfo.category.isEmpty())
			appContent+= "category: " + paramNotificationInfo.category + "\n";

		final NotificationInfo info = paramNotificationInfo;
		final String details = appContent;
		// convertView is not reused; every call inflates a new row.
		View view = this.inflater.inflate(R.layout.notification_debug_item, paramViewGroup, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(context, NotificationDebugInfoPopup.class);
					intent.putExtra("title", info.title);
					intent.putExtra("text", details);
					// NEW_TASK is required when starting an activity from a context that is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		final ImageView icon = view.findViewById(R.id.icon);
		final TextView title = view.findViewById(R.id.title);
		final TextView status = view.findViewById(R.id.value);
		final TextView time = view.findViewById(R.id.time);
		
		// Non-default kinds get their drawable tinted black on the light theme and white on the
		// dark theme. The filter is set on the item's own drawable, so it stays on it.
		if (info.kind != NotificationInfo.defaultKind) {
			
			if (MainActivity.lightTheme)
				info.icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			else
				info.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		}
		icon.setImageDrawable(info.icon);
		title.setText(info.title);
		status.setText(info.status);
		time.setText(AppUtils.formatShortTime(info.time));


		// States 0 to 4 pick the label, steps, heart rate, weight and sleep colors. Any other
		// state keeps the layout's default text color.
		switch (info.state) {
			case 0:
				status.setTextColor(MainActivity.labelColor);
				break;
			case 1:
				status.setTextColor(MainActivity.moduleSteps);
				break;
			case 2:
				status.setTextColor(MainActivity.moduleHeartrate);
				break;
			case 3:
				status.setTextColor(MainActivity.moduleWeight);
				break;
			case 4:
				status.setTextColor(MainActivity.moduleSleep);
				break;
		}
		return view;
	}
}
