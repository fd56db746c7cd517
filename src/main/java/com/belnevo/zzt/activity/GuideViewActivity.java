/*
 * Shows a swipeable run of four pre-inflated layouts with a row of dot indicators, and leaves for
 * the login screen from a button on the last page. onCreate inflates every page up front into
 * pageViews and creates one ImageView per page in the viewGroup container, so both arrays share
 * indices with PAGES. The pager adapter only attaches and detaches these ready-made views, and the
 * page-change listener calls showIndicator so exactly one dot is highlighted at a time.
 */
package com.belnevo.zzt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevo.zzt.R;

// 第一次启动的引导页
public class GuideViewActivity extends ActivitySupport {
	private static final int[] PAGES = { R.layout.item01, R.layout.item02, R.layout.item03, R.layout.item04 };
	/**
	 * Indexed in step with PAGES, filled once in onCreate and reused by the adapter instead of
	 * being inflated again on each swipe.
	 */
	View[] pageViews = new View[PAGES.length];
	//页面指示圆点
	ImageView[] imageViews = new ImageView[PAGES.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated with a null parent because the adapter attaches each page to the pager
			// later, in instantiateItem.
			pageViews[i] = getLayoutInflater().inflate(PAGES[i], null);
			imageViews[i] = new ImageView(this);
			imageViews[i].setPadding(10, 0, 10, 0);
			group.addView(imageViews[i]);
		}
		// The pager starts on page 0, so dot 0 begins focused; without this call no dot has an
		// image until the first swipe.
		showIndicator(0);
		//最后一页的按钮进入登录
		pageViews[PAGES.length - 1].findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideViewActivity.this, LoginActivity.class));
				// Finishing removes the guide from the back stack, so Back on the login screen
				// does not return here.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewGroup) container).addView(pageViews[position]);
				return pageViews[position];
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewGroup) container).removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	//当前页圆点高亮，其余为普通圆点
	void showIndicator(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setImageResource(i == position ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
		}
	}
}
