/*
 * Horizontal pager. Every child is measured to the container's full size and laid out side by
 * side, and a scroll offset of mCurScreen * width shows one page. onInterceptTouchEvent takes the
 * gesture from the children once the finger moves sideways past the touch slop. onTouchEvent then
 * follows the finger and, on release, picks a page from the fling velocity or the nearest
 * position. The snap is animated by the Scroller, which computeScroll drives frame by frame, and
 * the PageListener is told when a drag starts and after each snap or switch.
 */
package com.drabedex.android.poetry.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页的容器: 子页面并排摆放, 一次显示一页, 拖动或快速滑动后对齐到最近的一页.
 */
public class RollingCycle extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;// 翻页的最小速度(像素/秒)
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Changed as soon as a snap begins, not when its animation ends.
	 */
	private int mCurScreen = 0;// 当前页
	private int mTouchSlop;
	/**
	 * Shared by the intercept and touch handlers; SCROLLING means this view owns the gesture.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * X of the last processed event; each move scrolls by the distance from it.
	 */
	private float mLastMotionX;
	private PageListener pageListener;

	public RollingCycle(Context context) {
		super(context);
		init(context);
	}

	public RollingCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context mContext) {
		mScroller = new Scroller(mContext);
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 每一页都占满整个容器
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// 第i页放在 x = i * width
		for (int i = 0; i < getChildCount(); i++) {
			// With a width of 480, page 0 spans 0 to 480 and page 2 spans 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 尺寸变化后重新对齐到当前页
		mScroller.forceFinished(true);
		// Jumps without animation to the page's new offset; for example, page 1 at a new width of
		// 800 gives scrollX 800.
		scrollTo(mCurScreen * w, 0);
	}

	@Override
	public void computeScroll() {
		// Returns true while a snap is running; postInvalidate leads to another draw, which calls
		// computeScroll again until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Once a drag has started, every move is taken without further checks.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			mLastMotionX = x;
			// A touch that lands during a snap animation is taken at once, so the finger catches
			// the moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			// 横向移动超过touch slop, 从GridView手里接过拖动
			if (Math.abs(mLastMotionX - x) > mTouchSlop) {
				// mLastMotionX is not updated on moves here, so the slop is measured from the down
				// point.
				startDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker can be null here, because it is dropped after each up or cancel and events
		// may arrive without going through the intercept.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap so the finger takes over.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child consumed the down event and moves come straight here, so the
			// drag starts on the first move.
			if (mTouchState == TOUCH_STATE_REST) {
				startDrag();
			}
			// If the last x was 300 and x is now 280, this scrolls by 20, moving the content left
			// toward the next page.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			// 补上最后一段移动
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			mVelocityTracker.computeCurrentVelocity(1000);
			// A positive velocity means the finger moved right. The tracker was set to pixels per
			// second, which SNAP_VELOCITY is compared against.
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A velocity of 900 on page 2 goes to page 1; a velocity of 300 falls through to the
			// nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快速滑动: 上一页
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 向左快速滑动: 下一页
				snapToScreen(mCurScreen + 1);
			} else {
				// Covers a slow release and a fling past the first or last page.
				snapToDestination();
			}
			recycleVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles on the nearest page.
			snapToDestination();
			recycleVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void startDrag() {
		mTouchState = TOUCH_STATE_SCROLLING;
		if (pageListener != null) {
			pageListener.removePlayer(true);
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 对齐到离当前位置最近的一页
	 */
	private void snapToDestination() {
		int width = getWidth();
		// With a width of 480, scrollX 700 gives (700+240)/480 = 1, while scrollX 730 gives
		// 970/480 = 2. The page changes once more than half of it has been passed.
		int destScreen = width > 0 ? (getScrollX() + width / 2) / width : mCurScreen;
		snapToScreen(destScreen);
	}

	private void snapToScreen(int whichScreen) {
		// 开始滚动时就更新当前页
		mCurScreen = clamp(whichScreen);
		// The distance from the current offset to the target page's offset, which may be negative.
		int delta = mCurScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds; 240 px takes 480 ms, and a distance
		// of 0 finishes at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener is called even when the page did not change.
		notifyPage();
	}

	private int clamp(int whichScreen) {
		// With no children this gives 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	private void notifyPage() {
		if (pageListener != null) {
			pageListener.page(mCurScreen);
			// The flags say whether the current page is the first and whether it is the last.
			pageListener.startPalyer(mCurScreen == 0, mCurScreen == getChildCount() - 1);
		}
	}

	public int getCurrentScreen() {
		return mCurScreen;
	}

	/**
	 * 切换到指定页, animate为false时直接跳过去
	 */
	public void switchScreen(int whichScreen, boolean animate) {
		if (animate) {
			snapToScreen(whichScreen);
		} else {
			// Stops any running animation so computeScroll cannot override the jump.
			mScroller.forceFinished(true);
			mCurScreen = clamp(whichScreen);
			scrollTo(mCurScreen * getWidth(), 0);
			notifyPage();
		}
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public interface PageListener {
		void startPalyer(boolean ishead, boolean isfoot);

		void removePlayer(boolean isgone);

		void page(int page);
	}
}
