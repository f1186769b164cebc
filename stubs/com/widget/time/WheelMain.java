// Stand-in for WheelMain of the date wheel library (com.widget.time), which no registry serves: the year/month/day
// picker of the birthday dialog, made of three NumberPickers added inside the given root view (the inflated
// timepicker layout). The day range follows the chosen year and month; getTime() gives "yyyy-MM-dd".
package com.widget.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	public int screenheight;
	private final NumberPicker year, month, day;

	public WheelMain(View view) {
		ViewGroup root = (ViewGroup) view;
		year = picker(root, START_YEAR, END_YEAR);
		month = picker(root, 1, 12);
		day = picker(root, 1, 31);
		NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		year.setOnValueChangedListener(follow);
		month.setOnValueChangedListener(follow);
	}

	private static NumberPicker picker(ViewGroup root, int min, int max) {
		NumberPicker p = new NumberPicker(root.getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		root.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	/** Limits the day to the length of the chosen month (setMaxValue pulls a larger day down). */
	private void fitDays() {
		day.setMaxValue(new GregorianCalendar(year.getValue(), month.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** Starts the wheels at the date; month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		this.year.setValue(Math.max(START_YEAR, Math.min(END_YEAR, year)));
		this.month.setValue(month + 1);
		fitDays();
		this.day.setValue(Math.min(day, this.day.getMaxValue()));
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}
}
