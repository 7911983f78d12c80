/*
 * Progress bar that draws its filled part as an image view, sized as a share of the bar's width.
 * setProgress stores the value and posts a redraw to the main looper. Each redraw removes the
 * previous fill image and adds a new one whose width comes from getCountLength.
 */
package com.drabedex.android.poetry.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabedex.android.poetry.R;

public class MobileTokenProcessBar extends RelativeLayout {
	private int m_max = 20;
	private int m_process = 0;

	private LayoutParams params;

	private Handler mHandler;
	

	public MobileTokenProcessBar(Context context) {
		super(context);
		init();
	}

	public MobileTokenProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.empty_loadbar);
		mHandler = new Handler(getContext().getMainLooper());
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
	}

	public void setMax(int max) {
		m_max = max;
	}

	public int getMax() {
		return m_max;
	}

	public void setProgress(int process) {
		// Values above the maximum are dropped, so with max 20 a progress of 25 keeps the old
		// value; negative values are not filtered.
		if (process <= m_max) {
			m_process = process;
			mHandler.post(mThread);
		}
	}

	public int getProgress() {
		return m_process;
	}

	/**
	 * 
	 * @return 返回示积图的长度
	 */
	private int getCountLength() {
		// With width 216 and progress 5 of 20, the fill is (216 - 16) * 5 / 20 = 50 pixels. A max
		// of 0 throws ArithmeticException.
		return (getWidth() - 16) * m_process / m_max;
	}

	/**
	 * Only the Runnable matters here: the handler runs it on the main looper, and the thread
	 * itself is never started.
	 */
	private Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			reflashPorcess(m_process);
		}
	});

	private ImageView mImageView = null;
	private void reflashPorcess(int process) {
		if (mImageView != null) {
			removeView(mImageView);
		}
		mImageView = new ImageView(getContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		mImageView.setImageResource(R.drawable.loadbar);
		// The same params object is reused on every redraw, so only its width changes;
		// ALIGN_PARENT_RIGHT anchors the fill to the right edge.
		params.width = getCountLength();
		this.addView(mImageView, params);
	}

}
