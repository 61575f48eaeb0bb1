// Stand-in for the banner demo's cycling pager: a framework Fragment paging image views in a loop, with dots and auto-advance.
package cn.androiddevelop.cycleviewpager.lib;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveto.pengyun.bean.RecommendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * In cycle mode the views come padded as [last, items..., first]: landing on a copy jumps to the
 * item it copies, so the pager loops.
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(RecommendBean info, int position, View imageView);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ImageView> views = new ArrayList<ImageView>();
	private final List<RecommendBean> infos = new ArrayList<RecommendBean>();
	private ImageCycleViewListener listener;
	private boolean cycle, wheel, center;
	private int time = 5000;
	private ViewPager viewPager;
	private LinearLayout indicator;

	private final Runnable wheelTick = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && views.size() > 1) {
				wrap();
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
			scheduleWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showDot(position);
				scheduleWheel();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					wrap();
				}
			}
		});
		root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(getActivity());
		int pad = dp(6);
		indicator.setPadding(pad, pad, pad, pad);
		root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		indicator.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
		bind();
		return root;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(wheelTick);
		viewPager = null;
		indicator = null;
		super.onDestroyView();
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setData(List<ImageView> views, List<RecommendBean> infos, ImageCycleViewListener listener) {
		this.views.clear();
		this.views.addAll(views);
		this.infos.clear();
		this.infos.addAll(infos);
		this.listener = listener;
		for (int i = 0; i < this.views.size(); i++) {
			final int index = i;
			this.views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int item = itemOf(index);
					if (CycleViewPager.this.listener != null && item >= 0) {
						CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(item),
								cycle ? item + 1 : item, v);
					}
				}
			});
		}
		bind();
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		scheduleWheel();
	}

	public void setTime(int time) {
		this.time = time;
		scheduleWheel();
	}

	public void setIndicatorCenter() {
		center = true;
		if (indicator != null) {
			indicator.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	private void bind() {
		if (viewPager == null) {
			return;
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = views.get(position);
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		indicator.removeAllViews();
		int dots = infos.isEmpty() ? 0 : Math.min(infos.size(), cycle ? views.size() - 2 : views.size());
		for (int i = 0; i < dots; i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			indicator.addView(dot, lp);
		}
		int first = cycle && views.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		showDot(first);
		scheduleWheel();
	}

	/** The index in infos that the view at this pager position shows, or -1. */
	private int itemOf(int position) {
		int n = infos.size();
		if (n == 0) {
			return -1;
		}
		return cycle ? ((position - 1) % n + n) % n : Math.min(position, n - 1);
	}

	private void showDot(int position) {
		if (indicator == null) {
			return;
		}
		int current = itemOf(position);
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == current ? Color.WHITE : Color.argb(0x88, 0x55, 0x55, 0x55));
			indicator.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	/** On a padding copy, jumps without animation to the item it copies. */
	private void wrap() {
		int n = views.size();
		if (!cycle || viewPager == null || n < 3) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position == 0) {
			viewPager.setCurrentItem(n - 2, false);
		} else if (position == n - 1) {
			viewPager.setCurrentItem(1, false);
		}
	}

	private void scheduleWheel() {
		handler.removeCallbacks(wheelTick);
		if (wheel && viewPager != null && views.size() > 1) {
			handler.postDelayed(wheelTick, time);
		}
	}

	private int dp(int value) {
		return (int) (value * getActivity().getResources().getDisplayMetrics().density + 0.5f);
	}
}
