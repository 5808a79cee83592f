/*
 * A RecyclerView that keeps its own scroll offset, asks for more data near the end, and simulates
 * a pull-down by changing that offset rather than moving views. onScrolled adds each dy to scrollY
 * and forwards the call to the listener from setListener. When hasMore is set, a load listener
 * exists and no load is running, reaching the last item calls onLoadMore and sets loading.
 * setHasMore or showFooter clears loading again. onTouchEvent turns a downward drag at the top
 * into a negative scrollY, as low as minus scrollOverHeight, and on release animates it back to 0.
 * In those cases the listener gets dx and dy of 0 and must read getViewScrollY.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeRecycleView extends RecyclerView{
	private PullAndLoadListView.OnLoadMoreListener loadMoreListener;
	private View footerView;
	private boolean loading = false;
    private boolean hasMore = false;
    /**
     * Running sum of every dy seen outside animations, read through getViewScrollY. A value at or
     * below 0 starts a pull.
     */
    private int scrollY = 0;
    private OnScrollListener scrollListener;
    private int scrollOverHeight = 0;
	private boolean animating = false;
	private ValueAnimator animator = null;
	//松开弹回
	private boolean pulling = false;
	private int pullDownY = 0;
	private int pullStartY = 0; 
	
	/**
	 * State codes for onListStateChanged; setHasMore sends MORE or NO_MORE.
	 */
	public static int LIST_STATE_MORE = 1; // 可显示更多
	public static int LIST_STATE_LOADING = 2; // 正在加载数据
	public static int LIST_STATE_NO_MORE = 3; // 没有更多数据

	private final static int PULL_RESISTANCE = 4; 

	public UserHomeRecycleView(Context context) {
		super(context);
		initScrollListener();
	}
	
	public UserHomeRecycleView(Context context, AttributeSet att) {
		super(context, att);
		initScrollListener();
	}
	
	public UserHomeRecycleView(Context context, AttributeSet att, int defStyle) {
		super(context, att, defStyle);
		initScrollListener();
	}
	
    private void initScrollListener(){
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                if(!animating){
                    // Only scrolls outside the spring-back are added, since the animator writes
                    // scrollY directly.
                    scrollY += dy;
                    // Clamped so the offset never goes below minus the pull height.
                    if(scrollY <= -scrollOverHeight){
                    	scrollY = -scrollOverHeight;
                    }
                    if(null != scrollListener){
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }

                // loading stays true after a request, so further scrolls ask for nothing until
                // setHasMore or showFooter clears it.
                if (hasMore && loadMoreListener != null && !loading) {
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    if(layoutManager == null){
                        return ;
                    }
                    RecyclerView.Adapter adapter = getAdapter();
                    if(adapter == null){
                        return;
                    }
                    if (layoutManager instanceof LinearLayoutManager) {
                        int loc = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        // Fires when the last completely visible position is the final one. With
                        // 20 items, position 19 triggers it, and a list of 0 or 1 item never does.
                        if (adapter.getItemCount() > 1 && loc >= adapter.getItemCount() - 1) {
                            // 不在加载的过程中
                            loading = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // The array holds two spans' last visible positions. The second span's
                        // entry plus one is used when non-zero, else the first's. With locs {18,
                        // 19} and 20 items, loc is 20 and a load is requested.
                        int[] locs = new int[2];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(locs);
                        int loc = 0;
                        if (locs[1] != 0) {
                            loc = locs[1] + 1;
                            locs[1] = loc;
                        } else {
                            loc = locs[0] + 1;
                            locs[0] = loc;
                        }
                        if (loc >= adapter.getItemCount()) {
                            // 不在加载的过程中
                            loading = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }
    
    public int getViewScrollY(){
		return scrollY;
	}
    
    /**
     * Clears loading so the next scroll to the end can request again.
     */
    public void showFooter() {
        loading = false;
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls the listener directly, without checking or setting loading or hasMore.
     */
    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Empty hook that subclasses can override to react to the list states.
     */
    protected void onListStateChanged(int state) {

    }

    public void setOnLoadMoreListener(PullAndLoadListView.OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Besides setting hasMore, this clears loading so another request can follow.
     */
    public void setHasMore(boolean flag) {
        loading = false;
        hasMore = flag;
        onListStateChanged(flag ? LIST_STATE_MORE : LIST_STATE_NO_MORE);
    }
    
	public void setListener(OnScrollListener listener){
		scrollListener = listener;
	}

	private void cancelAnimator(){
		if(null != animator){
			animator.cancel();
			animator.end();
			animator = null;
			animating = false;
		}
	}
	
	/**
	 * Zero, the default, makes onTouchEvent pass touches straight to RecyclerView.
	 */
	public void setScrollOverHeight(int height){
		scrollOverHeight = height;
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(final MotionEvent event)
	{
		if(animating){
			// Touches are swallowed while the spring-back runs.
			return true;
		}
		
		if(0 == scrollOverHeight){
			return super.onTouchEvent(event); 
		}
		
		int y = 0;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A pull starts only when the tracked offset is at or above the top.
				if(this.getViewScrollY() <= 0 && !pulling){
					pulling = true; 
					pullDownY = (int) event.getY();
					setOverScrollMode(OVER_SCROLL_ALWAYS);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(pulling){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						// Runs from the pull depth to 0 over 400 ms. For scrollY of -50 the values
						// go 50 down to 0, so scrollY goes from -50 up to 0.
						animator = ValueAnimator.ofInt(-scrollY, 0);
						animator.setTarget(UserHomeRecycleView.this);
						animator.setDuration(400).start();
						animating = true;
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int value = (Integer) animation.getAnimatedValue();
								
								scrollY = -value;
								if(null != scrollListener){
									scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
								}
							}
						});

						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// pulling is cleared only when the animation ends, so no new pull
								// starts mid-animation.
								animating = false;
								setOverScrollMode(OVER_SCROLL_NEVER);
								scrollY = 0;
								if(null != scrollListener){
									scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
								}
								pulling = false;
								animator = null;
							}
						});
					}else{
						// Without ValueAnimator the offset snaps back to 0 at once.
						setOverScrollMode(OVER_SCROLL_NEVER);
						scrollY = 0;
						if(null != scrollListener){
							scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
						}
						pulling = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				y = (int) event.getY();
				if(this.getViewScrollY() <= 0 && !pulling){
					pulling = true; 
					pullDownY = (int) event.getY();
					setOverScrollMode(OVER_SCROLL_ALWAYS);
				}
				
				// Moving above the start point, or the offset having gone positive, ends the pull.
				if((y < pullDownY || getViewScrollY() > 0) && pulling){
					pulling = false;
					setOverScrollMode(OVER_SCROLL_NEVER);
				}
				if(pulling && !animating && y > pullStartY){
					// A 200 px drag divided by PULL_RESISTANCE gives 50, so scrollY becomes -50,
					// capped at minus scrollOverHeight. Only the offset and the listener change;
					// no view moves.
					int distance = (y - pullDownY) / PULL_RESISTANCE;
					int pullDis = Math.min(scrollOverHeight, distance);
					
					scrollY = -pullDis;
					if(null != scrollListener){
						scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
					}
				}
				break;
			default:
				break;
		}

		// Every event still reaches RecyclerView, so ordinary scrolling continues alongside the
		// tracked pull.
		return super.onTouchEvent(event);
	}
}
