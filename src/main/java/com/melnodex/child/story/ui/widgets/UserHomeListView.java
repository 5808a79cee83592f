/*
 * A pull-and-load list whose header sits hidden above the top under a negative top padding.
 * Dragging down at the top reveals it with resistance, and releasing springs it back.
 * setScrollOverHeight stores the header height and hides it. onTouchEvent tracks the drag in
 * pulling and pullDownY, changes the top padding, and on release animates that padding back while
 * animating blocks touches. Scroll changes reach the listener from setOnScrollChangedListener
 * through a wrapper installed at construction, and the animation calls it directly. With a height
 * of zero, touches go straight to the superclass.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.ui.widget.DuoListView;
import com.melnodex.ui.widget.PullAndLoadListView;

import lib.common.base.log.Logger;

public class UserHomeListView extends PullAndLoadListView{
	private boolean animating = false;
	private int scrollOverHeight = 0;
	/**
	 * Kept here because setOnScrollChangedListener is overridden; the superclass keeps only the
	 * wrapper from initScrollListener.
	 */
	private DuoListView.OnScrollChangedListener scrollListener;
	private ValueAnimator animator = null;
	//松开弹回
	private boolean pulling = false;
	private int pullDownY = 0;
	private int pullStartY = 0; 
	
	private final static int PULL_RESISTANCE = 4; 

	public UserHomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}

	public UserHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}

	public UserHomeListView(Context context) {
		super(context);
		initScrollListener();
	}
	
	private void initScrollListener(){
		super.setOnScrollChangedListener(new DuoListView.OnScrollChangedListener(){

			@Override
			public void onScrollChanged(DuoListView lv, int first, int top, int oldFirst, int oldTop) {
				// Changes are dropped during the spring-back, since the animator reports scrollY
				// itself.
				if(animating){
					return;
				}
				
				Logger.d("lxpmoon", "onScrollChanged:" + scrollY);
				
				// scrollY is clamped to no less than minus the header height. The wrapper forwards
				// scrollX and scrollY where first and top were given.
				if(scrollY <= -scrollOverHeight){
					scrollY = -scrollOverHeight;
				}
				if(null != scrollListener){
					scrollListener.onScrollChanged(lv, scrollX, scrollY, oldFirst, oldTop);
				}			
			}
			
		});
	}

	private void cancelAnimator(){
		if(null != animator){
			animator.cancel();
			animator.end();
			animator = null;
			animating = false;
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(final MotionEvent event)
	{
		if(animating){
			// Touches are swallowed while the animation runs, so only the animator changes padding
			// and scrollY then.
			return true;
		}
		
		if(0 == scrollOverHeight){
			return super.onTouchEvent(event); 
		}
		
		int y = 0;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Logger.d("lxpmoon", "ACTION_DOWN:" + scrollY);
				// A pull starts only at or above the list top (scrollY <= 0). Over-scroll is
				// turned on so the drag can pass the edge.
				if(scrollY <= 0 && !pulling){
					pulling = true; 
					pullDownY = (int) event.getY();
					setOverScrollMode(OVER_SCROLL_ALWAYS);
				}
				break;
			case MotionEvent.ACTION_UP:
				Logger.d("lxpmoon", "ACTION_UP:" + scrollY);
				if(pulling){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						// Animates the top padding from the pull depth to minus the header height
						// over 400 ms, reporting scrollY as its negative.
						animator = ValueAnimator.ofInt(getPaddingTop(), scrollOverHeight * -1);
						animator.setTarget(UserHomeListView.this);
						animator.setDuration(400).start();
						animating = true;
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int value = (Integer) animation.getAnimatedValue();
								setPadding(0, value, 0, 0);
								if(null != scrollListener){
									scrollY = -value;
									scrollListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
								}
							}
						});

						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Clearing pulling here, not at release, keeps a new pull from
								// starting before the header is hidden again.
								animating = false;
								setOverScrollMode(OVER_SCROLL_NEVER);
								if(null != scrollListener){
									scrollY = 0;
									scrollListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
								}
								pulling = false;
								animator = null;
							}
						});
					}else{
						// Without ValueAnimator, the header is hidden at once and a scrollY of 0
						// is reported.
						int value = scrollOverHeight * -1;
						setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
						setOverScrollMode(OVER_SCROLL_NEVER);
						if(null != scrollListener){
							scrollY = 0;
							scrollListener.onScrollChanged(UserHomeListView.this, scrollX, scrollY, 0, 0);
						}
						pulling = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				y = (int) event.getY();
				Logger.d("lxpmoon", "ACTION_MOVE:" + scrollY);
				if(scrollY <= 0 && !pulling){
					pulling = true; 
					pullDownY = (int) event.getY();
					setOverScrollMode(OVER_SCROLL_ALWAYS);
				}
				
				// Moving above the start point, or the list having scrolled down, ends the pull.
				if((y < pullDownY || scrollY > 0) && pulling){
					pulling = false;
					setOverScrollMode(OVER_SCROLL_NEVER);
				}
				if(pulling && !animating && y > pullStartY){
					// The finger distance is divided by PULL_RESISTANCE and capped at the header
					// height. A 200 px drag gives a top padding of 50, and with a 120 px header
					// any drag of 480 px or more stays at 120.
					int distance = (y - pullDownY) / PULL_RESISTANCE;
					int pullDis = Math.min(scrollOverHeight, distance);
					setPadding(getPaddingLeft(), pullDis, getPaddingRight(), getPaddingBottom());
				}
				break;
			default:
				break;
		}

		// The event always reaches the superclass as well, so normal list scrolling still happens
		// during a pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnScrollChangedListener(DuoListView.OnScrollChangedListener listener){
		scrollListener = listener;
	}

	public void setScrollOverHeight(View header, int height){
		scrollOverHeight = height;
		// A top padding of minus the header height hides the header above the list top.
		setPadding(0, height * -1, 0, 0);
	}
	
}
