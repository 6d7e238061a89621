/*
 * Vertical slide-out panel built by moving the child slidView with scrollTo: scrollY 0 is open and
 * scrollY equal to minus getSlidViewHeight is closed, and the first layout starts it closed. Drags
 * are claimed in onInterceptTouchEvent, followed in onTouchEvent, and on release snapped to one
 * end by smoothScrollTo, whose Scroller frames computeScroll applies. mIsAniming blocks new drags
 * until a snap ends, and OnSlidScrollListener hears scroll positions and reaching or leaving the
 * closed end.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.Tools;

public class BottomSildView extends RelativeLayout {

	private View mSlidingView;
	private View mIconHandle;
	private View mToolHandle;
	private View mHandleLayout;
	private RelativeLayout toolContentLayout;
	private Scroller mScroller;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Reset on every ACTION_DOWN in onInterceptTouchEvent; onTouchEvent only drags or snaps while
	 * this is true.
	 */
	private boolean mIsBeingDragged = true;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private boolean mIsAniming = false;
	/**
	 * toggleContent saves canSlide here before closing, and hasClick marks that the value must be
	 * restored once the panel opens again.
	 */
	private boolean tCanSlide = true;
	private boolean hasClick = false;
	/**
	 * Fling threshold in pixels per 100 ms, the unit that computeCurrentVelocity(100) yields.
	 */
	private static final int VELOCITY = 50;

	private OnSlidScrollListener mOnSlidScrollListener;
	private boolean isInit = true;
	private Tools handleTools;

	public BottomSildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BottomSildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public BottomSildView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on the first layout, when heights are known, so the panel starts closed;
				// later layouts leave its position alone.
				if (isInit) {
					isInit = false;
					mSlidingView.scrollTo(getScrollX(), -getSlidViewHeight());

				}

			}
		});

	}

	@Override
	protected void onFinishInflate() {
		initSlidView();
	}

	private void initSlidView() {
		mSlidingView = findViewById(R.id.slidView);
		mIconHandle = findViewById(R.id.toolbox_icon_btn);
		mToolHandle = findViewById(R.id.toolbox_btn);
		mHandleLayout = findViewById(R.id.toolbox_hanldle);
		toolContentLayout = (RelativeLayout) findViewById(R.id.toolbox_content);
		mIconHandle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleContent();
			}
		});

		mToolHandle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tool shortcut launches only while the panel is closed and a Tools entry has
				// been set.
				if (isClosed()) {
					if (handleTools != null) {
						getContext().startActivity(handleTools.getIntent());
					}
				}
			}
		});

		mSlidingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// While the panel is open, claiming ACTION_DOWN lets the matching ACTION_UP arrive
				// here, and that ACTION_UP closes the panel.
				if (isOpened() && event.getAction() == MotionEvent.ACTION_DOWN)
					ret = true;
				if (isOpened()
						&& event.getAction() == MotionEvent.ACTION_UP) {
					ret = false;
					toggleContent();
				}
				return ret;
			}
		});

		toolContentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch on the content area so those touches go no further.
				return true;
			}
		});
		
		// Puts the sliding view above its siblings in both drawing and touch order.
		mSlidingView.bringToFront();

	}

	@Override
	public void computeScroll() {

		// Each frame applies the Scroller position and invalidates to request the next frame; once
		// the Scroller is done, the else branch lets drags start again.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = mSlidingView.getScrollX();
			int oldY = mSlidingView.getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				if (mSlidingView != null)
					mSlidingView.scrollTo(x, y);
			}

			invalidate();
		} else {
			// The snap has ended; drags may start again.
			mIsAniming = false;
		}
	}

	/**
	 * Cache for getSlidViewHeight; 0 means the views are not measured yet.
	 */
	private int mSlidViewHeight = 0;
    private boolean canSlide = true;

	public void setCanSliding(boolean canSlide) {
		this.canSlide = canSlide;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (mIsAniming)
			return ret;

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mIsBeingDragged = false;

			break;

		case MotionEvent.ACTION_MOVE:

			float diffY = y - mLastMotionY;
			final float xDiff = Math.abs(x - mLastMotionX);
			final float yDiff = Math.abs(diffY);
			// A drag is claimed only for a mostly vertical move past the touch slop while sliding
			// is allowed: at once if scrollY is below 0, otherwise only when the finger moves
			// down.
			if (mIsAniming == false && yDiff > mTouchSlop && yDiff > xDiff && canSlide) {
				float oldY = mSlidingView.getScrollY();
				if (oldY < 0) {
					mIsBeingDragged = true;
					mLastMotionY = y;
					break;
				}

				if (diffY > 0) {
					mIsBeingDragged = true;
					mLastMotionY = y;

				}
			}

			break;
		case MotionEvent.ACTION_UP:

			break;

		default:
			break;
		}

		// Returning true takes the rest of the gesture away from the children.
		ret = mIsBeingDragged;

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean ret = false;

		if (mVelocityTracker == null) {

			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;

			// When closed, a press above slid-view height returns false, so this view gets no more
			// of that gesture.
			if (mSlidingView.getScrollY() == -getSlidViewHeight() && mLastMotionY < getSlidViewHeight())
				return ret;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (mIsBeingDragged && mIsAniming == false) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in pixels per 100 ms; a positive value is a downward movement.
				velocityTracker.computeCurrentVelocity(100);

				float yVelocity = velocityTracker.getYVelocity();
				int oldScrollY = mSlidingView.getScrollY();
				int dy = 0;
				// Downward fling closes, upward fling opens, else the nearer end wins. With height
				// 400 and scrollY -250 at low speed, -250 < -200 gives dy = -400 + 250 = -150,
				// ending closed at -400; at scrollY -150 it gives dy = 150, ending open at 0.
				if (oldScrollY <= 0 && canSlide) {
					if (yVelocity > VELOCITY) {
						dy = -getSlidViewHeight() - oldScrollY;

					} else if (yVelocity < -VELOCITY) {
						dy = -oldScrollY;
						if (hasClick) {
							hasClick = false;
							setCanSliding(tCanSlide);

						}
					} else if (oldScrollY < -getSlidViewHeight() / 2) {

						dy = -getSlidViewHeight() - oldScrollY;

					} else if (oldScrollY >= -getSlidViewHeight() / 2) {
						dy = -oldScrollY;
						if (hasClick) {
							hasClick = false;
							setCanSliding(tCanSlide);
						}
					}

					// Reports leaving the closed end when an upward release targets a point at
					// least 10 px above it.
					if (yVelocity < 0 && oldScrollY + dy >= -getSlidViewHeight() + 10)
						if (mOnSlidScrollListener != null)
							mOnSlidScrollListener.onBottomToUp();

				}

				// Runs even when dy is 0, and still sets mIsAniming until the Scroller finishes.
				smoothScrollTo(dy);
			}

			break;

		case MotionEvent.ACTION_MOVE:

			if (mIsBeingDragged) {
				// deltaY is negative when the finger moves down, so scrollY falls and the panel
				// moves toward closed.
				final float deltaY = mLastMotionY - y;

				mLastMotionY = y;
				float oldY = mSlidingView.getScrollY();
				float newY = oldY + deltaY;

				// While sliding is allowed, the panel never scrolls past open.
				if (canSlide && newY > 0)
					newY = 0;

				if (deltaY < 0 && oldY < 0) {
					float bottomY = -getSlidViewHeight();

					if (newY > 0) {
						newY = 0;
					} else if (newY < bottomY) {
						newY = bottomY;

					}

				}

				if (mSlidingView != null) {
					mSlidingView.scrollTo(mSlidingView.getScrollX(), (int) newY);

					if (mOnSlidScrollListener != null) {
						mOnSlidScrollListener.onHandleScroll(
								mSlidingView.getScrollX(),
								mSlidingView.getScrollY());
						// onAtBottom fires only on landing exactly at the closed end; onBottomToUp
						// fires on every move that leaves scrollY 10 px or more above it.
						if (newY == -getSlidViewHeight()) {
							mOnSlidScrollListener.onAtBottom();
						}
						if (newY >= -getSlidViewHeight() + 10) {
							mOnSlidScrollListener.onBottomToUp();
						}
					}

				}
			}

			break;

		default:
			break;
		}

		return true;
	}

	private int getSlidViewHeight() {

		// Slid view height minus handle height, for example 500 - 100 = 400. While unmeasured the
		// result is 0 and is tried again on the next call.
		if (mSlidingView != null && mSlidViewHeight == 0) {

			mSlidViewHeight = mSlidingView.getHeight()
					- mHandleLayout.getHeight();
		}
		return mSlidViewHeight;
	}

	/**
	 * dy is a distance relative to the current scrollY; frames come through computeScroll over 500
	 * ms, and drags wait until computeScroll sees the snap end.
	 */
	private void smoothScrollTo(int dy) {

		mIsAniming = true;
		int duration = 500;

		int oldScrollY = mSlidingView.getScrollY();

		mScroller.startScroll(mSlidingView.getScrollX(), oldScrollY,
				mSlidingView.getScrollX(), dy, duration);

		invalidate();
		// A negative dy means closing, and onAtBottom is reported when the animation starts, not
		// when it ends.
		if (dy < 0) {
			if (mOnSlidScrollListener != null) {
				mOnSlidScrollListener.onAtBottom();
			}

		}
	}

	public void toggleContent() {

		int slidViewHeight = getSlidViewHeight();
		int scrollY = mSlidingView.getScrollY();
		// Acts only at one of the exact ends, so positions mid-drag or mid-animation are ignored.
		// Closing saves canSlide in tCanSlide and forces sliding on; opening restores the saved
		// value.
		if (scrollY == 0) {

			smoothScrollTo(-slidViewHeight);
			tCanSlide = canSlide;
			hasClick = true;
			setCanSliding(true);
		} else if (scrollY == -slidViewHeight) {
			if (mOnSlidScrollListener != null) {
				mOnSlidScrollListener.onBottomToUp();
			}
			smoothScrollTo(slidViewHeight);

			if (hasClick) {
				hasClick = false;
				setCanSliding(tCanSlide);
			}

		}

	}

	public boolean isOpened() {
		// Called only to fill the height cache; its result is not used here.
		getSlidViewHeight();
		int scrollY = mSlidingView.getScrollY();
		return scrollY == 0;
	}

	public boolean isClosed() {
		int slidViewHeight = getSlidViewHeight();
		int scrollY = mSlidingView.getScrollY();
		return scrollY == -slidViewHeight;
	}

	public void setOnSlidScrollListener(
			OnSlidScrollListener mOnSlidScrollListener) {
		this.mOnSlidScrollListener = mOnSlidScrollListener;
	}

	public void setHandleTools(Tools handleTools) {
		this.handleTools = handleTools;
	}

	public Tools getHandleTools() {
		return handleTools;
	}

	/**
	 * These callbacks come from the touch and animation paths, and onAtBottom and onBottomToUp may
	 * each fire several times in one gesture.
	 */
	public static interface OnSlidScrollListener {

		void onAtBottom();

		void onBottomToUp();

		void onHandleScroll(int x, int y);
	}

}
