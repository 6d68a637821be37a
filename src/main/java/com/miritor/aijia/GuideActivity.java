/*
 * Shows a swipeable intro guide on first run, or whenever it is opened with the "isMore" extra;
 * otherwise it goes straight to WelcomeActivity. onCreate reads the "isFirstRun" preference and
 * stores false in it. initUI then builds one dot per image in defaultImg and attaches MyAdapter,
 * and the page listener keeps the dots in step and shows the enter button only on the last page.
 * The length of defaultImg drives the dot count, the page count and the last-page check, so all
 * three stay in step when images are added.
 */
package com.miritor.aijia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity
{
	Button btnEnter;

	private ViewPager mViewPager;
	/**
	 * Page images in display order; with four entries, page 3 is the one that reveals btnEnter.
	 */
	private int[] defaultImg =
	{ R.drawable.daohang1, R.drawable.daohang2, R.drawable.daohang3,
			R.drawable.daohang4 };
	private LinearLayout mLinearLayout;
	private ImageView[] mImageViews;
	private ImageView mImageView;
	/**
	 * Set from the "isMore" extra; it bypasses the first-run check, and finishing then returns to
	 * the caller instead of opening WelcomeActivity.
	 */
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isMore = getIntent().getBooleanExtra("isMore", false);

		SharedPreferencesUtils share = new SharedPreferencesUtils(this);
		boolean isFirstRun = share.getBooleanValue("isFirstRun");
		// Once the else branch has stored false, later launches without isMore skip the guide
		// entirely.
		if (!isFirstRun && !isMore)
		{
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else
		{
			share.setBooleanValue("isFirstRun", false);
			setContentView(R.layout.user_guide);

			btnEnter = (Button) this.findViewById(R.id.btnEnter);
			// Hidden until the last page is selected; onPageSelected toggles it.
			btnEnter.setVisibility(View.GONE);
			if (isMore)
				btnEnter.setText("结束指南");
			btnEnter.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// When the guide was opened with isMore it just closes, handing control back
					// to whatever started it.
					if (!isMore)
					{
						Intent intent = new Intent(GuideActivity.this,
								WelcomeActivity.class);
						startActivity(intent);
					}
					finish();
				}
			});
			initUI();
		}
	}

	void initUI()
	{
		mViewPager = (ViewPager) findViewById(R.id.home_vp);
		mLinearLayout = (LinearLayout) findViewById(R.id.mybottomviewgroup);

		// mImageViews keeps every dot so onPageSelected can recolor all of them on each page
		// change.
		mImageViews = new ImageView[defaultImg.length];
		for (int i = 0; i < defaultImg.length; i++)
		{
			mImageView = new ImageView(this);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 29);
			lp.setMargins(10, 0, 10, 0);
			mImageView.setLayoutParams(lp);

			// The first dot starts selected to match the pager's initial page 0, before any
			// onPageSelected call.
			if (i == 0)
			{
				mImageView.setBackgroundResource(R.drawable.radio_selected);
			} else
			{
				mImageView.setBackgroundResource(R.drawable.radio_unselected);
			}
			mImageViews[i] = mImageView;
			mLinearLayout.addView(mImageViews[i]);
		}

		MyAdapter adapter = new MyAdapter(this);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				for (int i = 0; i < mImageViews.length; i++)
				{
					if (i == position)
					{
						mImageViews[i]
								.setBackgroundResource(R.drawable.radio_selected);
					} else
					{
						mImageViews[i]
								.setBackgroundResource(R.drawable.radio_unselected);
					}
				}
				// With four images only position 3 shows btnEnter, and swiping back hides it
				// again.
				if (position == (defaultImg.length - 1))
				{
					btnEnter.setVisibility(View.VISIBLE);
				} else
				{
					btnEnter.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Inflates one page view per image up front and reuses them. instantiateItem adds the view for
	 * a position and returns it as the key, which isViewFromObject matches by identity.
	 */
	public class MyAdapter extends PagerAdapter
	{
		private List<View> views;
		private LayoutInflater listContainer;

		public MyAdapter(Context context)
		{
			listContainer = LayoutInflater.from(context);
			views = new ArrayList<View>();
			for (int i = 0; i < defaultImg.length; i++)
			{
				View view = listContainer.inflate(R.layout.article_item, null);
				views.add(view);
			}
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(views.get(position));

			ImageView imgPhoto = (ImageView) views.get(position).findViewById(
					R.id.imgView);
			// The image is set again each time the page is instantiated, onto the same reused
			// view.
			imgPhoto.setImageResource(defaultImg[position]);

			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
