/*
 * Displays page views in a ViewPager with a row of dot indicators, and can page on a timer.
 * Callers add pages with addViewToPager, setupLayoutByDrawable or setupLayoutByImageUrl, then call
 * show, which builds the dots, attaches the adapter and jumps to the start position. The adapter
 * shares viewList and maps any pager position onto it by modulo. Page selections and timer ticks
 * update currentPos and currentIndex, and a handler message makes refreshIndicateView recolour the
 * dots.
 */
package calbetra.imageindicatorview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import calbetra.imageindicatorview.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageIndicatorView extends RelativeLayout {

	private Context context;

	private ViewPager viewPager;
	/**
	 * Shared by reference with the adapter, so pages added after init appear once the adapter is
	 * notified. Each entry's index is also the position its click listeners report.
	 */
	private final ArrayList<View> viewList = new ArrayList<View>();
	private MyPagerAdapter myPagerAdapter;

	private Handler indicatorHandler;
	private LinearLayout indicateLayout;

	private boolean autoScrollEnable = false;
	private Timer autoScrollTimer;
	/**
	 * Raw pager position, which can run up to the adapter count. The timer advances from it and
	 * onPageSelected overwrites it, so after a swipe to 1003 the next tick goes to 1004.
	 */
	private int currentPos;
	private int autoScrollStartPos;

	/**
	 * Number of URLs given to setupLayoutByImageUrl before any doubling. A value of 2 switches dot
	 * drawing to two dots over four views, and reset sets it back to 0.
	 */
	private int picCount;
	/**
	 * store the current focused indicator dot's position
	 * 存储当前焦点指示圆点的位置
	 */
	private int currentIndex = 0;

	private IIVOnItemClickListener onItemClickListener;
	private IIVOnItemLongClickListener onItemLongClickListener;

	public void setIIVOnItemClickListener(IIVOnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

	public void setIIVOnItemLongClickListener(IIVOnItemLongClickListener onItemLongClickListener){
		this.onItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * 以下是构造函数
	 */

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * 关闭/打开图片的自动轮询
	 * @param enable Boolean
	 */
	public void setAutoScrollEnable(boolean enable){
		this.autoScrollEnable = enable;
	}

	/**
	 * 设置指示器的当前位置
	 * @param index int
	 */
	public void setCurrentIndex(int index){
		// Takes effect on the next dot repaint, such as the one show triggers; the next page
		// selection overwrites it.
		this.currentIndex = index;}

	/**
	 * 设置主页进入时，默认的图片起始位置
	 * @param autoScrollStartPos int
	 */
	public void setAutoScrollStartPos(int autoScrollStartPos){
		this.autoScrollStartPos = autoScrollStartPos;
	}

	/**
	 * clear all pages and indicators
	 * 清空图片和指示器
	 */
	public void reset() {
		viewPager.removeAllViews();
		viewList.clear();
		picCount = 0;
		if(null != myPagerAdapter){
			myPagerAdapter.notifyDataSetChanged();
		}
		indicateLayout.removeAllViews();
	}

	/**
	 * The click position is the view's index in viewList when it is added.
	 */
	public void addViewToPager(View v){
		// Taking the size before adding gives the first view position 0, the next 1, and so on.
		int position = viewList.size();
		v.setOnClickListener(new ItemClickListener(position));
		v.setOnLongClickListener(new ItemLongClickListener(position));

		viewList.add(v);
		if(null != myPagerAdapter){
			myPagerAdapter.notifyDataSetChanged();
		}
	}

	public void setupLayoutByDrawable(Integer[] resArray) {
		if (resArray == null) {
			throw new NullPointerException();
		}
		setupLayoutByDrawable(Arrays.asList(resArray));
	}

	public void setupLayoutByDrawable(List<Integer> resList) {
		if (resList == null) {
			throw new NullPointerException();
		}
		int len = resList.size();
		if(len > 0){
			for (int i = 0; i < len; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setBackgroundResource(resList.get(i));
				addViewToPager(imageView);
			}
		}
	}

	public ArrayList<View> setupLayoutByImageUrl(List<String> urlList){
		if (urlList == null) {
			throw new RuntimeException("没有可以加载的图片...");
		}
		picCount = urlList.size();
		// With two views, the pages on either side of the current one would map to the same View
		// by modulo; doubling to a, b, a, b gives four distinct views. This appends to the
		// caller's list, and click positions then run from 0 to 3.
		if(urlList.size() == 2){
			List<String> copyList = new ArrayList<String>(urlList);
			urlList.addAll(copyList);
		}
		int len = urlList.size();
		if(len > 0){
			for (int i = 0; i < len; i++) {
				TouchImageView touchImageView = new TouchImageView(getContext());
				touchImageView.setMaxZoom(7f);
				int position = viewList.size();
				touchImageView.setOnClickListener(new ItemClickListener(position));
				touchImageView.setOnLongClickListener(new ItemLongClickListener(position));
				viewList.add(touchImageView);
			}
			// Returns the internal list itself so the caller can load images into these views. An
			// empty list returns null.
			return viewList;
		}
		return null;
	}

	public void show(){

		if(null != viewList && !viewList.isEmpty()) {
			LayoutParams layoutParams = (LayoutParams) indicateLayout.getLayoutParams();
			//控制指示器的距离底部的间距
			layoutParams.bottomMargin = 45;
			indicateLayout.setLayoutParams(layoutParams);
			//底部指示器根据图片长度实例化
			int dotCount = picCount == 2 ? picCount : viewList.size();
			for (int i = 0; i < dotCount; i++) {
				ImageView imageView = new ImageView(getContext());
				indicateLayout.addView(imageView, i);
			}
			// The handler ignores the message value and repaints all dots from currentIndex.
			indicatorHandler.sendEmptyMessage(currentIndex);
			viewPager.setAdapter(myPagerAdapter);
			// The start position is checked against the adapter's count. That count is 5000 when
			// auto-scroll is on and there is more than one page, otherwise the number of views.
			viewPager.setCurrentItem(autoScrollStartPos, true);
			if(null != myPagerAdapter){
				myPagerAdapter.notifyDataSetChanged();
			}
		}else{
			throw new RuntimeException("show with null or empty view list...");
		}
	}

	public void startAutoScroll() {
		if(null == autoScrollTimer){
			autoScrollTimer = new Timer();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(null != viewPager){
					// The TimerTask runs on the Timer's own thread, so the page change is posted
					// to run on the view's UI thread.
					viewPager.post(new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem(++currentPos);
						}
					});
				}
			}
		};
		// The first step comes after 5000 ms, then one every 5000 ms. After clearAutoScrollState,
		// a new call schedules on a fresh Timer.
		autoScrollTimer.schedule(task, 5000, 5000);
	}

	public void clearAutoScrollState(){
		if(null != autoScrollTimer){
			autoScrollTimer.cancel();
			// a cancelled Timer cannot be reused
			autoScrollTimer = null;
		}
	}

	/**
	 * init the scrollIndicateView
	 *
	 * @param context Context
	 */
	private void init(Context context) {
		// 载入image_indicator_layout布局文件
		LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this);
		viewPager = findViewById(R.id.view_pager);
		indicateLayout = findViewById(R.id.indicator_layout);

		viewPager.setOnPageChangeListener(new PageChangeListener());

		indicatorHandler = new ScrollIndicateHandler(this);
		myPagerAdapter = new MyPagerAdapter(viewList);
	}



	private static class ScrollIndicateHandler extends Handler {

		/**
		 * A SoftReference, so pending messages do not keep the view strongly reachable; a cleared
		 * reference turns the message into a no-op.
		 */
		private final SoftReference<ImageIndicatorView> scrollIndicateViewRef;

		ScrollIndicateHandler(ImageIndicatorView scrollIndicateView) {
			this.scrollIndicateViewRef = new SoftReference<ImageIndicatorView>(
					scrollIndicateView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageIndicatorView scrollIndicateView = scrollIndicateViewRef.get();
			if (scrollIndicateView != null) {
				scrollIndicateView.refreshIndicateView();
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int i) {
			currentPos = i;
			// Reduces the raw position to a view index: 1003 % 7 = 2 with seven views. With two
			// pictures (four views), page 7 gives 3, which refreshIndicateView reduces to dot 3 %
			// 2 = 1.
			i %= viewList.size();
			currentIndex = i;
			indicatorHandler.sendEmptyMessage(i);
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		private List<View> pageViews = new ArrayList<View>();
		MyPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {

			// With auto-scroll on and at least two pages, 5000 positions let the pager keep moving
			// forward, cycling through the views by modulo.
			return autoScrollEnable
					&& pageViews.size()>1
					? 5000
					: pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// A view is detached here only when there are more than three views and the position
			// is below the list size. Otherwise it stays attached until instantiateItem reuses it.
			if(pageViews.size() > 3){
				if(position < pageViews.size()){
					((ViewPager) container).removeView(
							pageViews.get(position % pageViews.size()));
				}
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View childPageLayout =
					pageViews.get(position % pageViews.size());
			// One View serves many positions, so it is detached from its current parent before
			// being added again; adding a View that still has a parent throws.
			if (childPageLayout.getParent() != null) {
				((ViewPager) container).removeView(childPageLayout);
			}
			((ViewPager) container).addView(childPageLayout, 0);
			return childPageLayout;
		}
	}

	private class ItemClickListener implements OnClickListener {

		private int position = 0;

		ItemClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(null != onItemClickListener){
				onItemClickListener.OnItemClick(v,position);
			}
		}
	}

	private class ItemLongClickListener implements View.OnLongClickListener {

		private int position = 0;

		ItemLongClickListener(int position){
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if(null != onItemLongClickListener){
				onItemLongClickListener.OnItemLongClick(v,position);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	//刷新指示底部指示器指向的图片位置
	private void refreshIndicateView(){
			//根据有效图片长度来重新绘制indicate
		if(picCount == 2){
			// Dot i is focused when currentIndex, reduced to the two real pictures, equals i.
			// Index 2, the second copy of the first picture, lights dot 0.
			for (int i = 0; i < picCount; i++) {
				View currentIndicatorView = indicateLayout.getChildAt(i);
				if(currentIndicatorView != null) {
					if (currentIndex % picCount == i) {
						currentIndicatorView.setBackgroundResource(
								R.mipmap.image_indicator_focus);
					} else {
						currentIndicatorView.setBackgroundResource(R.mipmap.image_indicator);
					}
				}
			}
		} else {
			for (int i = 0; i < viewList.size(); i++) {
				View currentIndicatorView = indicateLayout.getChildAt(i);
				// getChildAt returns null for any index without a dot, such as a view added after
				// show built the row; those indices are skipped.
				if(currentIndicatorView != null){
					if (currentIndex == i) {
						currentIndicatorView.setBackgroundResource(
								R.mipmap.image_indicator_focus);
					} else {
						currentIndicatorView.setBackgroundResource(R.mipmap.image_indicator);
					}
				}
			}
		}
	}
}
