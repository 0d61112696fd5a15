/*
 * Builds the rows of an alarm list from a list of AlarmInfo records, choosing the row text by each
 * alarm's repeat mode and wiring each row's switch, tap, long press and retry icon. Switch changes
 * go to AlarmSync. A tap opens AlarmEditActivity with the alarm id, or for mode 10 deletes the
 * alarm and refreshes MainService.dataCache and AlarmFragment's list. The row inflater comes from
 * MainActivity's action bar themed context, so that action bar must already exist when the adapter
 * is built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.alarm.AlarmEditActivity;

import java.util.ArrayList;

public class AlarmListAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so changes the caller makes to this list show up on
	 * the next redraw.
	 */
	public ArrayList<AlarmInfo> alarms;
	public Context context;
	public LayoutInflater inflater;

	public AlarmListAdapter(Context context, ArrayList<AlarmInfo> alarms) {
		this.context = context;
		this.alarms = alarms;

		if(MainActivity.actionBar != null){
			Context themedContext = MainActivity.actionBar.getThemedContext();
			if(themedContext != null) {
				// The theme is set on the themed context before the inflater is fetched, so rows
				// pick up the light or dark transparent style chosen by MainActivity.lightTheme.
				themedContext.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
				inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the alarm's hash code as its id, and -1 for a position outside the list; the
		// long-press handler below passes this value to AlarmFragment's list view.
		try {
			return alarms.get(position).hashCode();
		} catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlarmInfo alarm = (AlarmInfo) getItem(position);

		// Inflates a fresh row on every call and ignores convertView, so visibility and background
		// changes made below for one alarm never carry over into another alarm's row.
		convertView = inflater.inflate(R.layout.alarm_item, parent, false);

		TextView label = convertView.findViewById(R.id.label);
		if (alarm.label.isEmpty()) label.setText(R.string.alarm_no_label);
		else label.setText(alarm.label);
		
		// Mode 10 rows show no label; they also hide the switch, and a tap deletes them instead of
		// opening the editor.
		if (alarm.repeatMode == 10) label.setVisibility(View.GONE);
		

		TextView repeatMode = convertView.findViewById(R.id.repeat_mode);
		// Repeat modes other than 0 to 5 and 10 keep the layout's default text.
		switch (alarm.repeatMode){
			case 0: repeatMode.setText(R.string.alarm_repeat_mode0);
			break;
			case 1: repeatMode.setText(R.string.alarm_repeat_mode1);
			break;
			case 2: repeatMode.setText(R.string.alarm_repeat_mode2);
			break;
			case 3: repeatMode.setText(R.string.alarm_repeat_mode3);
			break;
			case 4: repeatMode.setText(R.string.alarm_repeat_mode4);
			break;
			case 5: repeatMode.setText(R.string.alarm_repeat_mode5);
			break;
			case 10: repeatMode.setText(R.string.alarm_repeat_mode10);
			break;
		}

		TextView repeatTime = convertView.findViewById(R.id.repeat_time);
		TextView repeatDays = convertView.findViewById(R.id.repeat_days);
		// The cast keeps only the low 8 bits of repeatDays.
		String days = AppUtils.formatDays(context, (byte)alarm.repeatDays);
		String time;
		switch (alarm.repeatMode){
			case 0:
				time = AppUtils.formatTime(alarm.hours, alarm.minutes);
				repeatDays.setText(time);
				repeatTime.setVisibility(View.GONE);
			break;
			case 1:
				String interval = "";
				// An interval with no hours is shown in minutes, one with no minutes in whole
				// hours, and a mix of both as decimal hours.
				if(alarm.repeatIntervalHours == 0) interval = String.format(context.getString(R.string.every_minutes), String.valueOf(alarm.repeatIntervalMinutes));
				else if(alarm.repeatIntervalMinutes == 0) interval = String.format(context.getString(R.string.every_hours), String.valueOf(alarm.repeatIntervalHours));
				else{
					// Example: 1 h 20 min gives 1 + 20/60 = 1.3333, which the next line rounds to
					// two places, 1.33.
					float dec_time = (float) ((float)alarm.repeatIntervalHours+((float)alarm.repeatIntervalMinutes/60.0f));
					dec_time = Math.round(dec_time*100.0f)/100.0f;
					interval = String.format(context.getString(R.string.every_hours), String.valueOf(dec_time));
				}
				repeatTime.setText(interval);
				
				// The window text uses the repeat start and end fields, not the alarm's hours and
				// minutes.
				days += " (" + AppUtils.formatTime(alarm.repeatStartHours, alarm.repeatStartMinutes) + " -> " + AppUtils.formatTime(alarm.repeatEndHours, alarm.repeatEndMinutes) + ")";
				repeatDays.setText(days);
			break;
			case 2:
				time = AppUtils.formatTime(alarm.hours, alarm.minutes);
				repeatTime.setText(time);
				repeatDays.setText(days);
			break;
			case 3:
				time = AppUtils.formatTime(alarm.hours, alarm.minutes);
				// Shows the range that formatRange builds from the alarm time and smartTime,
				// followed by the alarm time itself.
				String time2 = AppUtils.formatRange(alarm.hours, alarm.minutes, alarm.smartTime);
				time2 += " -> " + time;
				repeatTime.setText(time2);
				repeatDays.setText(days);
			break;
			case 4:
				time = AppUtils.formatTime(alarm.hours, alarm.minutes);
				repeatTime.setText(time);
				repeatDays.setText(days);
			break;
			case 5:
				// Timer rows show only the formatted duration, placed in the days field.
				String duration = DurationFormat.format(alarm.timerDuration);
				repeatDays.setText(duration);
				repeatTime.setVisibility(View.GONE);
			break;
			case 10:
				time = AppUtils.formatTime(alarm.hours, alarm.minutes);
				repeatDays.setText(time);
				repeatTime.setVisibility(View.GONE);
			break;
		}

		final SwitchCompat aswitch = convertView.findViewById(R.id.enabled_switch);
		// A mode 4 alarm whose writeStatus is 1 gets the highlight background and has its switch
		// replaced by a retry icon.
		if (alarm.repeatMode == 4) {
			if (alarm.writeStatus == 1) {
				RelativeLayout back = convertView.findViewById(R.id.back);
				back.setBackgroundColor(MainActivity.moduleHeartrate);

				aswitch.setVisibility(View.GONE);
				ImageView retry = convertView.findViewById(R.id.retry_write);
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					// Retry resends only while the device is connected; otherwise the tap does
					// nothing.
					if(MainService.deviceManager.isConnected())
						AlarmSync.sendNativeAlarm(alarm, false, null);
					}
				});
			}

		}

		// The old listener is removed first, so setting the checked state from stored data does
		// not call AlarmSync.setEnabled.
		aswitch.setOnCheckedChangeListener(null);
		aswitch.setChecked(alarm.enabled == 1);
		aswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean state) {
				// For mode 4 with no connection the toggle is undone by restoring the stored
				// state. That setChecked re-enters this listener once, and setting the same state
				// again ends the cycle.
				if (alarm.repeatMode == 4 && !MainService.deviceManager.isConnected()) {
					aswitch.setChecked(alarm.enabled == 1);
				} else {
					AlarmSync.setEnabled(alarm, state);
				}
			}
		});

		if (alarm.repeatMode == 10) aswitch.setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (alarm.repeatMode != 10) {
					Intent edit_alarm = new Intent(AlarmFragment.context, AlarmEditActivity.class);
					edit_alarm.putExtra("id", alarm.id);
					// NEW_TASK lets the activity start from AlarmFragment.context even when that
					// context is not an Activity.
					edit_alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AlarmFragment.context.startActivity(edit_alarm);
				} else {
					// Order matters here: the cache reloads only after the row is gone from the
					// database, and the list is redrawn last.
					AlarmDB.deleteAlarm(alarm.id);
					MainService.dataCache.updateAlarms();
					AlarmFragment.updateListView();
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returns true, so the long press is consumed and no click follows on release.
				AlarmFragment.listView.onItemLongClicked(getItemId(position));
				return true;
			}
		});

		// Alarms made for another band version get the highlight background.
		if (MainService.settings.mibandVersion != alarm.bandVersion) {
			RelativeLayout back = convertView.findViewById(R.id.back);
			back.setBackgroundColor(MainActivity.moduleHeartrate);
		}

		return convertView;
	}
}
