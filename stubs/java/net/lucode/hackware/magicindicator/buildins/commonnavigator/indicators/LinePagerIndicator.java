package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator: a line along the bottom under the current
 * title (as wide as the title, or as its text in MODE_WRAP_CONTENT), sliding as the pager scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
	public static final int MODE_MATCH_EDGE = 0;
	public static final int MODE_WRAP_CONTENT = 1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMode = MODE_MATCH_EDGE;
	/**
	 * Three pixels, whereas the library's default is three dp.
	 */
	private float mLineHeight = 3;
	private List<View> mTitles = new ArrayList<>();
	private int mPosition;
	private float mOffset;

	public LinePagerIndicator(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * Only the first colour is used here. The library fades between the given colours as the pager
	 * moves from one tab to the next.
	 */
	public void setColors(Integer... colors) {
		if (colors.length > 0) mPaint.setColor(colors[0]);
	}

	public void setLineHeight(float lineHeight) {
		mLineHeight = lineHeight;
	}

	@Override
	public void onPositionDataProvide(List<View> titleViews) {
		mTitles = titleViews;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	private float[] edges(View title) {
		float left = title.getLeft(), right = title.getRight();
		if (mMode == MODE_WRAP_CONTENT && title instanceof TextView) {
			TextView tv = (TextView) title;
			float w = tv.getPaint().measureText(tv.getText().toString());
			float mid = (left + right) / 2;
			left = mid - w / 2;
			right = mid + w / 2;
		}
		return new float[]{left, right};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPosition < 0 || mPosition >= mTitles.size()) return;
		float[] a = edges(mTitles.get(mPosition));
		float[] b = mPosition + 1 < mTitles.size() ? edges(mTitles.get(mPosition + 1)) : a;
		float left = a[0] + (b[0] - a[0]) * mOffset;
		float right = a[1] + (b[1] - a[1]) * mOffset;
		canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
	}
}
