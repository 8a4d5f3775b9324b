/*
 * Builds three wheels from the given time: 366 day labels starting on its date, plus hour and
 * minute wheels preset to its hour and minute. firstDay is that date at midnight and does not
 * change afterwards. getDate() rebuilds the chosen time from firstDay and the wheels alone. A
 * listener set before 确定 is pressed receives that value; 取消 just closes the dialog.
 */
package com.galveno.meetyou.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.galveno.meetyou.R;

/**
 * Picks a day (from the given time's day on), an hour and a minute; "确定" hands the chosen time
 * in milliseconds to the listener.
 */
public class DateTimePickerDialog extends AlertDialog {

	// days offered, counting the first
	private static final int DAYS = 366;

	private NumberPicker np_date;
	private NumberPicker np_hour;
	private NumberPicker np_minute;
	private Calendar firstDay = Calendar.getInstance();
	private OnDateTimeSetListener onDateTimeSetListener;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		np_date = (NumberPicker) view.findViewById(R.id.np_date);
		np_hour = (NumberPicker) view.findViewById(R.id.np_hour);
		np_minute = (NumberPicker) view.findViewById(R.id.np_minute);

		firstDay.setTimeInMillis(date);
		int hour = firstDay.get(Calendar.HOUR_OF_DAY);
		int minute = firstDay.get(Calendar.MINUTE);
		// Hour and minute are read before these fields are cleared. That way the wheels start at
		// the given time while firstDay becomes midnight; for example, 14:37 gives firstDay 00:00
		// of that day and wheels at 14 and 37.
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);

		String[] days = new String[DAYS];
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The day wheel's value is an index into days, not a calendar field. It starts at 0, the
		// given day, because it is never set.
		np_date.setMinValue(0);
		np_date.setMaxValue(DAYS - 1);
		np_date.setDisplayedValues(days);
		np_date.setWrapSelectorWheel(false);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setValue(hour);
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		np_minute.setValue(minute);

		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDateTimeSetListener != null) {
					onDateTimeSetListener.OnDateTimeSet(DateTimePickerDialog.this, getDate());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	private long getDate() {
		Calendar c = (Calendar) firstDay.clone();
		// Adding days lets Calendar roll into the next month or year. For example, index 10 from
		// the 25th of a 30-day month gives the 5th of the next month.
		c.add(Calendar.DAY_OF_MONTH, np_date.getValue());
		c.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
		c.set(Calendar.MINUTE, np_minute.getValue());
		return c.getTimeInMillis();
	}
}
