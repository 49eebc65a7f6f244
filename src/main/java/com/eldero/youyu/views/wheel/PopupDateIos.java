/*
 * Builds a date picker from an inflated layout with three wheel views and two buttons. The year
 * wheel holds 1950 through ten years past the current year, and the month wheel holds 1 to 12.
 * Whenever the year or month wheel changes, the day list is rebuilt for that month's length and
 * the day index is kept where it fits. The buttons only forward to the listener, and getDate reads
 * the three wheels' current items.
 */
package com.eldero.youyu.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker of three wheels (year, month, day), starting at today, with cancel and confirm;
 * the day wheel follows the month's length.
 */
public class PopupDateIos extends FrameLayout implements View.OnClickListener, OnWheelChangedListener {
	private static final int FIRST_YEAR = 1950;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final int textSize;
	private OnDateIosListener listener;

	public interface OnDateIosListener {
		void onDoing();

		void onCancing();
	}

	public PopupDateIos(Context context) {
		this(context, R.layout.popup_date_ios);
	}

	/**
	 * A subclass can pass its own layout here; it must hold the same ids. A click on date_yes
	 * confirms, and a click on any other id cancels.
	 */
	protected PopupDateIos(Context context, int layout) {
		super(context);
		View view = View.inflate(context, layout, null);
		yearWheel = (WheelView) view.findViewById(R.id.date_year);
		monthWheel = (WheelView) view.findViewById(R.id.date_month);
		dayWheel = (WheelView) view.findViewById(R.id.date_day);
		view.findViewById(R.id.date_no).setOnClickListener(this);
		view.findViewById(R.id.date_yes).setOnClickListener(this);
		textSize = (int) CsUtil.getDimension(R.dimen.minSize);
		Calendar today = Calendar.getInstance();
		yearWheel.setViewAdapter(new CalendarTextAdapter(context, numbers(FIRST_YEAR, today.get(Calendar.YEAR) + 10), textSize, textSize));
		monthWheel.setViewAdapter(new CalendarTextAdapter(context, numbers(1, 12), textSize, textSize));
		// Year and month are set before the listeners are added, so neither call triggers
		// fillDays; it runs once below instead.
		yearWheel.setCurrentItem(today.get(Calendar.YEAR) - FIRST_YEAR);
		monthWheel.setCurrentItem(today.get(Calendar.MONTH));
		// The day wheel has no adapter until here, and setCurrentItem ignores a wheel without one,
		// so this must come before the day is set.
		fillDays();
		dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		addView(view);
	}

	private static ArrayList<String> numbers(int from, int to) {
		ArrayList<String> list = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	private void fillDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		// Calendar months are zero-based like the month wheel's index, so index 1 is February, and
		// in a leap year getActualMaximum gives 29.
		month.set(FIRST_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		int day = dayWheel.getCurrentItem();
		dayWheel.setViewAdapter(new CalendarTextAdapter(getContext(), numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)), textSize, textSize));
		// setViewAdapter has already clamped the day to the new length, for example index 30
		// becomes 27 for a 28-day month. Passing the old index then clamps to that same value, so
		// nothing changes.
		dayWheel.setCurrentItem(day);
	}

	/** The picked date as yyyy-MM-dd. */
	public String getDate() {
		// Items 0, 1 and 4 give 1950-02-05; Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%d-%02d-%02d", FIRST_YEAR + yearWheel.getCurrentItem(),
				monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
	}

	public void setOnDateIosListener(OnDateIosListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		fillDays();
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.date_yes) {
			listener.onDoing();
		} else {
			listener.onCancing();
		}
	}
}
