/*
 * Snaps a RecyclerView to whole pages, each one view width or height long. ScrollListener adds
 * every onScrolled delta to running offsets. When scrolling goes idle, it checks whether the drift
 * from the last settled offset exceeds half a page and passes a synthetic velocity to
 * FlingListener.onFling, which is also the view's real fling handler. onFling picks a target page
 * from the settled page and the velocity sign, then runs one shared ValueAnimator that scrolls by
 * the remaining distance for 300 ms. When the animation ends, the settled offset moves, the page
 * listener is told, and offsets may be zeroed. attachToRecyclerView must come first.
 */
package com.company.browser.recyclerviewHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.company.browser.listener.TagListener;

public class PagingScrollHelper {

	private OnPageChangeListener pageListener;
	TagListener host;
	private RecyclerView recyclerView = null;
	private ValueAnimator animator = null;
	private ScrollListener scrollListener = new ScrollListener();
	private FlingListener flingListener = new FlingListener();

	/**
	 * Pixel offset summed from onScrolled since the last resetScrollState; it includes scrolling
	 * done by the animator.
	 */
	private int
	/** RecyclerView 当前滑动的距离 */
	scrollY = 0,
	scrollX = 0;

	/**
	 * Copied from scrollX/scrollY when an animation ends, so scroll minus snap is the distance
	 * dragged since then.
	 */
	private int
	/** recyclerView 已经稳定处于某个位置，即RecyclerView处于空闲状态时所在的位置. **/
	snapY = 0,
	snapX = 0;

	/**
	 * Filled only at animation end and only for a LinearLayoutManager; otherwise the starting
	 * values stay.
	 */
	private int lastVisiblePosition = -1;
	private int firstVisiblePosition = -2;

	private int itemCount;
	/**
	 * Pages to jump when onFling receives a velocity equal to Integer.MAX_VALUE.
	 */
	private int extraPageCount;
	/**
	 * One-based page; when not -1 and the velocity is zero, onFling targets forcedPage-1 and
	 * animates from offset 0.
	 */
	private int forcedPage = -1;

	private ORIENTATION orientation = ORIENTATION.HORIZONTAL;
	private NoOpTouchListener touchListener = new NoOpTouchListener();
	private boolean pagingEnabled = false;
	/**
	 * 获取当前页面的页码,基于0开始.
	 */
	private int getCurrentPage() {
		// Integer division truncates, so with width 1080 a scrollX of 1500 is page 1. It needs a
		// laid-out view with a non-zero size.
		if (orientation == ORIENTATION.VERTICAL)
			return scrollY / recyclerView.getHeight();
		return scrollX / recyclerView.getWidth();
	}

	/**
	 * 获取当前RecyclerView 正处于页码，基于0开始.
	 */
	private int getSettledPage() {
		if (orientation == ORIENTATION.VERTICAL)
			return snapY / recyclerView.getHeight();
		return snapX / recyclerView.getWidth();
	}

	public PagingScrollHelper(TagListener listener) {
		this.host = listener;
	}

	/**
	 * 重置状态
	 */
	public void resetScrollState() {
		// Needs attachToRecyclerView first, since recyclerView starts null. With no layout
		// manager, nothing changes.
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager != null) {
			// Vertical wins when the layout manager can scroll both ways.
			if (layoutManager.canScrollVertically()) {
				orientation = ORIENTATION.VERTICAL;
			} else if (layoutManager.canScrollHorizontally()) {
				orientation = ORIENTATION.HORIZONTAL;
			} else {
				orientation = ORIENTATION.NULL;
			}

			//cancel any in-progress animations.
			if (animator != null) {
				// On a running animator, cancel also fires onAnimationEnd, so snap and page
				// callbacks run before the zeroing below.
				animator.cancel();
			}
			// Only the bookkeeping is zeroed, not the view, so later page numbers count from the
			// current position.
			snapX = 0;
			snapY = 0;
			scrollX = 0;
			scrollY = 0;
		}
	}

	public void attachToRecyclerView(RecyclerView recycleView) {
		if (recycleView == null) {
			throw new IllegalArgumentException("recycleView must be not null");
		}

		recyclerView = recycleView;
		//set FlingListener
		recycleView.setOnFlingListener(flingListener);
		recycleView.setOnScrollListener(scrollListener);
		recycleView.setOnTouchListener(touchListener);

		// If no layout manager is set yet, orientation keeps its HORIZONTAL default.
		resetScrollState();
	}

	public interface OnPageChangeListener {
		public void onPageChanged(int nowPage);
	}

	public void setPageListener(final OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	public class NoOpTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
				// never consumes the touch, so the RecyclerView handles it
				return false;
		}
	}

	/**
	 * 滑动监听.
	 */
	private class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE && orientation != ORIENTATION.NULL) {
				boolean triggered = false;
				int targetX = 0;
				int targetY = 0;

				// Example: width 1080, dragged 600 px, and 600 > 540, so the helper moves on a
				// page; a 300 px drag gives zero velocity and snaps back.
				triggered = (orientation == ORIENTATION.VERTICAL ?
						Math.abs(scrollY - snapY) > recyclerView.getHeight() / 2
						: Math.abs(scrollX - snapX) > recyclerView.getWidth() / 2);

				if (orientation == ORIENTATION.VERTICAL) {
					if (triggered) {
						// onFling only reads the sign of this value.
						targetY = scrollY - snapY >= 0 ? 1000 : -1000;
					}
				} else {
					if (triggered) {
						targetX = scrollX - snapX >= 0 ? 1000 : -1000;
					}
				}

				flingListener.onFling(targetX, targetY);
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			scrollY += dy;
			scrollX += dx;
		}
	}

	/**
	 * 飞抛事件监听.
	 */
	private class FlingListener extends RecyclerView.OnFlingListener {

		@Override
		public boolean onFling(int velocityX, int velocityY) {
			boolean isScroll = false;
			if (orientation != ORIENTATION.NULL) {/*NULL when the layout manager can scroll in neither direction*/
				int
				/** 当前页面的页码. */
				now_page = getSettledPage(),
				fromScroll = 0,
				/** destination scroll location. */
				scrollDestination = 0;

				if (orientation == ORIENTATION.VERTICAL) {/*vertical*/
					fromScroll = scrollY;

					if (velocityY == Integer.MAX_VALUE) {
						now_page += extraPageCount;
					} else if (velocityY < 0) {
						now_page--;
					} else if (velocityY > 0) {
						now_page++;
					} else if (forcedPage != -1) {
						now_page=forcedPage-1;
						fromScroll=0;
					}

					scrollDestination = now_page * recyclerView.getHeight();
				} else {/*horizontal*/
					fromScroll = scrollX;

					if (velocityX == Integer.MAX_VALUE) {
						now_page += extraPageCount;
					} else if (velocityX < 0) {
						now_page--;
					} else if (velocityX > 0) {
						now_page++;
					} else if (forcedPage != -1) {
						now_page=forcedPage-1;
						fromScroll=0;
					}

					scrollDestination = now_page * recyclerView.getWidth();
				}

				// Created once; both listeners read the fields live, so later runs reuse them with
				// new start and end values.
				if (animator == null) {
					animator = ValueAnimator.ofInt(fromScroll, scrollDestination);
					animator.setDuration(300);

					/** 滑动函数监听*/
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {

							// The animated value is an absolute offset; subtracting the live
							// scrollX gives the next step, e.g. 1150 - 1200 → scrollBy(-50).
							int intValue = (int) animation.getAnimatedValue();
							if (orientation == ORIENTATION.VERTICAL) {
								int dY = intValue - scrollY;
								if (dY != 0) {
									recyclerView.scrollBy(0, dY);
								}
							} else {
								int dX = intValue - scrollX;
								recyclerView.scrollBy(dX, 0);
							}

						}
					});

					/**  动画监听. */
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Reported before snap is updated, using the scroll offset where the
							// animation stopped.
							if (pageListener != null) {
								pageListener.onPageChanged(getCurrentPage());
							}

							snapY = scrollY;
							snapX = scrollX;

							RecyclerView.LayoutManager layoutmanager = recyclerView.getLayoutManager();
							if (layoutmanager instanceof LinearLayoutManager) {
								LinearLayoutManager m = (LinearLayoutManager) layoutmanager;
								lastVisiblePosition = m.findLastVisibleItemPosition();
								firstVisiblePosition = m.findFirstVisibleItemPosition();
							}


							itemCount = recyclerView.getAdapter().getItemCount();

							/** reset when the list end position is reached.*/
							if (itemCount == (lastVisiblePosition + 1)) {
								resetScrollState();
							}

							if (firstVisiblePosition == 0) {
								resetScrollState();
							}
						}
					});
				} else {
					// Cancelling a running animation fires onAnimationEnd for the old run before
					// the new range starts.
					animator.cancel();
					animator.setIntValues(fromScroll, scrollDestination);
				}

				animator.start();
				isScroll = true;
			}

			/**  return the truth means we had intercept this event,
			 * then consume this event, or not to consume . */
			return isScroll;
		}
	}

	private enum ORIENTATION {
		HORIZONTAL,
		VERTICAL,
		NULL
	}
}
