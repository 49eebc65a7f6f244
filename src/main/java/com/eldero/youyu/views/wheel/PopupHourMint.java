/*
 * Builds a time-range picker from four wheels: start hour, start minute, end hour and end minute.
 * The hour wheels list "0" to "23" and the minute wheels "0" to "59". Every wheel reports back to
 * this view. On each change the view copies the selected text into one of four string fields and
 * enlarges the selected label. getDate and getState read those fields, and setData fills them from
 * a "H:M~H:M" string and moves the wheels to match. The two buttons only forward to an
 * OnHmListener, which must be set before either button is tapped.
 */
package com.eldero.youyu.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.views.wheel.adapter.AbstractWheelTextAdapter;
import com.eldero.youyu.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

public class PopupHourMint extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * 开始时间
	 */
	private String startHour = "0";
	private String startMinute = "0";
	
	/**
	 * 结束时间
	 */
	private String endHour = "0";
	private String endMinute = "0";

	private WheelView hm_sh; // 开始小时
	private WheelView hm_sm; // 开始分钟
	private WheelView hm_eh; // 结束小时
	private WheelView hm_em; // 结束分钟

	private CalendarTextAdapter shAdapter;
	private CalendarTextAdapter smAdapter;
	private CalendarTextAdapter ehAdapter;
	private CalendarTextAdapter emAdapter;

	private TextView hm_no;
	private TextView hm_text;
	private TextView hm_yes;

	private View datePopup;

	// 时间选项
	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> minutes = new ArrayList<String>();

	private int maxSize;// 大号字体
	private int minSize;// 小号字体

	public PopupHourMint(Context context) {
		super(context, null, 0);
		// The font sizes are read first because initView hands them to each adapter. initData must
		// fill hours and minutes before the adapters are built on those lists, and initShow needs
		// the wheels that initView looks up.
		maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
		minSize = (int) CsUtil.getDimension(R.dimen.minSize);
		initData();
		initView(context);
		initShow();
		addView(datePopup);
	}

	public void setNo(String no) {
		hm_no.setText(no);
	}
	public void setText(String text) {
		hm_text.setText(text);
	}
	public void setYes(String yes) {
		hm_yes.setText(yes);
	}
	public String getDate()
	{
		// Joins the stored texts without padding, so start 8:30 and end 17:5 give "8:30~17:5".
		return startHour+":"+startMinute+"~"+endHour+":"+endMinute;
	}
	/**
	 * 判断开始时间是否早于结束时间
	 * @return
	 */
	public boolean getState()
	{
		// Hours decide unless they are equal, and then minutes decide. 8:15~8:30 gives true, while
		// 8:30~8:15, 9:00~8:59 and equal times such as 8:30~8:30 give false, so true means
		// strictly earlier.
		boolean result = true;
		int SH = Integer.parseInt(startHour);
		int EH = Integer.parseInt(endHour);
		if(SH>=EH)
		{
			int SM = Integer.parseInt(startMinute);
			int EM = Integer.parseInt(endMinute);
			if(SH>EH || SM>=EM)
			{
				result = false;
			}
		}
		return result;
	}

	public void setData(String Date) {
		// A null or empty string skips parsing and only re-applies the current fields to the
		// wheels. Otherwise "8:30~17:05" is split on "~" and then ":", giving startHour "8",
		// startMinute "30", endHour "17" and endMinute "05". Any segment after the first counts as
		// end time, and any part after the first counts as minutes.
		if (!TextUtils.isEmpty(Date)) {
			String[] hs = Date.split("~");
			for(int i = 0;i < hs.length ; i ++)
			{
				if (!TextUtils.isEmpty(hs[i])) {
					String[] hl = hs[i].split(":");
					for(int j = 0;j < hl.length ; j ++)
					{
						if(i==0)
						{
							if(j==0)
							{
								startHour = hl[j];
							}else
							{
								startMinute = hl[j];
							}
						}else
						{
							if(j==0)
							{
								endHour = hl[j];
							}else
							{
								endMinute = hl[j];
							}
						}
					}
				}
			}
		}
		// The item index equals the numeric value because the lists hold the text of i at index i,
		// so "05" moves the minute wheel to index 5. A part that is not an integer throws
		// NumberFormatException.
		hm_sh.setCurrentItem(Integer.parseInt(startHour));
		hm_sm.setCurrentItem(Integer.parseInt(startMinute));
		hm_eh.setCurrentItem(Integer.parseInt(endHour));
		hm_em.setCurrentItem(Integer.parseInt(endMinute));
	}

	/**
	 * 初始化View
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		datePopup = View.inflate(context, R.layout.popup_hourmint, null);
		hm_no = (TextView) datePopup.findViewById(R.id.hm_no);
		hm_text = (TextView) datePopup.findViewById(R.id.hm_text);
		hm_yes = (TextView) datePopup.findViewById(R.id.hm_yes);
		hm_no.setOnClickListener(this);
		hm_yes.setOnClickListener(this);
		hm_sh = (WheelView) datePopup.findViewById(R.id.hm_sh);
		shAdapter = new CalendarTextAdapter(getContext(), hours, maxSize, minSize);
		hm_sm = (WheelView) datePopup.findViewById(R.id.hm_sm);
		smAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
		hm_eh = (WheelView) datePopup.findViewById(R.id.hm_eh);
		ehAdapter = new CalendarTextAdapter(getContext(), hours, maxSize, minSize);
		hm_em = (WheelView) datePopup.findViewById(R.id.hm_em);
		emAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
	}
	
	private void initShow() {
		initAdapter(hm_sh, shAdapter, 0);
		initAdapter(hm_sm, smAdapter, 0);
		initAdapter(hm_eh, ehAdapter, 0);
		initAdapter(hm_em, emAdapter, 0);
	}

	private void initAdapter(WheelView wheel, AbstractWheelTextAdapter cta, int currenIndex) {
		// Registering this view as both listeners on every wheel lets onChanged and
		// onScrollingFinished tell the wheels apart by identity.
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(cta);
		wheel.addChangingListener(PopupHourMint.this);
		wheel.addScrollingListener(PopupHourMint.this);
		wheel.setCurrentItem(currenIndex);// 设置初始化
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hm_no:
			onCancel();
			break;
		case R.id.hm_yes:
			onDone();
			break;
		default:
			break;
		}
	}

	private void onCancel() {
		listener.onCancing();
	}

	private void onDone() {
		listener.onDoing();
	}

	private OnHmListener listener;

	public interface OnHmListener {
		public void onDoing();

		public void onCancing();
	}

	public void setOnHmListener(OnHmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == hm_sh) { // 开始小时
			// The stored field is taken from the adapter text at the wheel's current item rather
			// than from newValue.
			String currentText = (String) shAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, shAdapter);
			startHour = currentText;
		} else if (wheel == hm_sm) {
			String currentText = (String) smAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, smAdapter);
			startMinute = currentText;
		} else if (wheel == hm_eh) {
			String currentText = (String) ehAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, ehAdapter);
			endHour = currentText;
		} else if (wheel == hm_em) {
			String currentText = (String) emAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, emAdapter);
			endMinute = currentText;
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == hm_sh) {
			String currentText = (String) shAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, shAdapter);
		}
		if (wheel == hm_sm) {
			String currentText = (String) smAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, smAdapter);
		}
		if (wheel == hm_eh) {
			String currentText = (String) ehAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, ehAdapter);
		}
		if (wheel == hm_em) {
			String currentText = (String) emAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, emAdapter);
		}
	}

	public void setTextviewSize(CharSequence selectedText, AbstractWheelTextAdapter adapter) {
		// Compares the text of each label view the adapter reports with the selection. The match
		// gets maxSize and all others get minSize, with the same colour either way, so labels with
		// equal text would all be enlarged.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		TextView textvew = null;
		String currentText;
		for (int i = 0; i < size; i++) {
			textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();// 获取所有的view对象，并判断是否是选中的view
			if (selectedText.equals(currentText)) {
				textvew.setTextSize(maxSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			} else {
				textvew.setTextSize(minSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			}
		}
	}

	private void initData() {
		initHour();
		initMinute();
	}

	private void initHour() {
		// Clearing first keeps the list at exactly 24 entries if this runs again.
		hours.clear();
		for (int i = 0; i < 24; i++) {
			hours.add(i + "");
		}
	}

	private void initMinute() {
		minutes.clear();
		for (int i = 0; i < 60; i++) {
			minutes.add(i + "");
		}
	}
}
