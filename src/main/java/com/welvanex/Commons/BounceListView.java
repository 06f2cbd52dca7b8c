package com.welvanex.Commons;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.welvanex.Log.FwLog;

public class BounceListView extends ListView {

	private Context mContext = null;
	private static final String TAG = BounceListView.class.getSimpleName();
	/**
	 * scrollStatus holds one of these four values: two edge states and two direction states.
	 */
	public static int REACHED_TO_TOP=0;
	public static int REACHED_ON_BOTTOM= -2;
	public static int DOWN_SCROLL_START=-1;
	public static int UP_SCROLL_START=1;
	
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    private int mMaxYOverscrollDistance;

	public BounceListView(Context context) {
		super(context);
		mContext = context;
		initBounceListView();
	}

	private void initBounceListView() {
	    //get the density of the screen and do some maths with it on the max overscroll distance
	    //variable so that you get similar behaviors no matter what the screen size

	    final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
	    final float density = metrics.density;         

	    // Scales the base distance by screen density; for example, density 2.0 allows 400 pixels
	    // of vertical overscroll.
	    mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		//This is where the magic happens, we have replaced the incoming maxOverScrollY with our own custom variable mMaxYOverscrollDistance; 
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
	}

	public int headerViewHeight = 50;
	/**
	 * 1 and 0 are also the message codes posted to headerViewStatusHandler; it starts at 1.
	 */
	int headerViewStatus = 1;
	Handler  headerViewStatusHandler = null;
	
	// init the header view height and status control handler
	public void initHeaderViewControl(int  headerViewHeight, Handler  headerViewStatusHandler){
		// The handler may be null; status changes are then tracked but not posted.
		this.headerViewHeight = headerViewHeight;
		this.headerViewStatusHandler = headerViewStatusHandler;
	}

	Boolean scrollStatusChanged;
	int scrollStatus = REACHED_TO_TOP; // indicate the initial load.
	int prevScrollY = 0;

	// tracks the scroll status and shows or collapses the header view
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int position = getChildCount() - 1;
		// diff is how far the last visible child's bottom lies below the viewport's lower edge;
		// zero or less counts as the bottom. A list with no children ends at its top.
		int diff = ((position < 0 ? 0 : getChildAt(position).getBottom()) - (getHeight() + getScrollY()));
		int curScrollY = getScrollY();
		scrollStatusChanged = false;

		if (diff <= 0) { // has reached bottom
			if (scrollStatus != REACHED_ON_BOTTOM) {
				FwLog.d(TAG,"BouncingScrollView: Bottom has been reached");
				scrollStatus = REACHED_ON_BOTTOM;
				scrollStatusChanged = true;
			}
		} else if (curScrollY == 0) { // at top
			if (scrollStatus != REACHED_TO_TOP) {
				scrollStatus = REACHED_TO_TOP;
				FwLog.d(TAG, "BouncingScrollView: Top has been reached");
				scrollStatusChanged = true;
			}
		}

		// The direction checks run after the edge checks and overwrite their status, so after a
		// moving call only the direction survives.
		if (prevScrollY < curScrollY) {
			if (scrollStatus != UP_SCROLL_START) {
				scrollStatus = UP_SCROLL_START;
				FwLog.d(TAG, "BouncingScrollView: UP scroll start");
				scrollStatusChanged = true;
			}
		} else if (prevScrollY > curScrollY) {

			if (scrollStatus != DOWN_SCROLL_START) {
				scrollStatus = DOWN_SCROLL_START;
				FwLog.d(TAG,"BouncingScrollView: DOWN scroll start");
				scrollStatusChanged = true;
			}
		}

		// update header view
		if (curScrollY < -headerViewHeight) {
			if (headerViewStatus == 0) {
				headerViewStatus = 1;
				if (headerViewStatusHandler != null) {
					headerViewStatusHandler.obtainMessage(1).sendToTarget();
				}
			}
		} else if (curScrollY > headerViewHeight) {
			if (headerViewStatus == 1) {
				headerViewStatus = 0;
				if (headerViewStatusHandler != null) {
					headerViewStatusHandler.obtainMessage(0).sendToTarget();
				}
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
