/*
 * Runs the home tab: a banner ViewPager that advances by itself, grids of recommended items, and
 * links to video, coupon and group-buy lists. initWidget sizes the views from screen width, wires
 * the clicks and starts RecomendCommodityTask and ArticleTask. bindData installs the banner
 * adapter and starts the banner thread. That thread shares flag, date and banner with the UI:
 * onPageScrolled stamps date to postpone the next move, onStop and onDestroy clear flag to stop
 * it, and onResume restarts it. Page moves go through handler, so the ViewPager is only touched on
 * the main thread.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.miritor.aijia.adapter.ArticleAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.task.ArticleTask;
import com.miritor.aijia.task.RecomendCommodityTask;
import com.miritor.aijia.video.ResourceListActivity;
import com.miritor.aijia.widget.MyGridView;
import com.miritor.wirelesscity.entity.Node;
import com.miritor.wirelesscity.entity.RecommendCommodity;
import com.miritor.wirelesscity.entity.TopNode;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener
{
	ViewPager pager;
	MyGridView gridView, grouponGrid;
	Dialog myDialog;
	ImageView videoView;

	/**
	 * Loop condition for the banner thread; onResume and bindData set it again before starting a
	 * new thread.
	 */
	private boolean flag = true;
	private int time = 5000;
	/**
	 * Time of the last scroll, also stamped when a banner thread starts; the thread measures
	 * elapsed time against it.
	 */
	private Date date = null;
	/**
	 * volatile so a running thread sees that it has been replaced; each thread exits once banner
	 * no longer refers to it.
	 */
	private volatile Thread banner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setHeader(getString(R.string.app_name));
		initWidget();
	}

	private void initWidget()
	{
		pager = (ViewPager) findViewById(R.id.home_vp);
		gridView = (MyGridView) findViewById(R.id.home_gv);
		grouponGrid = (MyGridView) findViewById(R.id.home_groupon_gv);
		videoView = (ImageView) findViewById(R.id.video);

		ViewGroup.LayoutParams params = pager.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Banner and video heights are 325/700 of the screen width, using integer division; a
		// 1080-pixel-wide screen gives 1080*325/700 = 501.
		params.height = metrics.widthPixels * 325 / 700;
		videoView.getLayoutParams().height = metrics.widthPixels * 325 / 700;

		settings.setXwidth(metrics.widthPixels);
		settings.setDensity(metrics.density);

		findViewById(R.id.btnError).setOnClickListener(this);
		findViewById(R.id.home_coupon_more).setOnClickListener(this);
		findViewById(R.id.home_groupon_more).setOnClickListener(this);
		videoView.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		grouponGrid.setOnItemClickListener(this);

		loadData();
	}

	private void loadData()
	{
		new RecomendCommodityTask(this, 1).execute();
		new ArticleTask(this).execute();
	}

	// Advances the banner pager every few seconds unless the user scrolled recently; a new call
	// ends the thread of the one before
	void startThread()
	{
		if (banner != null)
			banner.interrupt();
		banner = new Thread()
		{
			@Override
			public void run()
			{
				Boolean isWait = false;
				date = new Date();
				// Ends when flag is cleared or when a newer thread has replaced this one.
				while (flag && banner == this)
				{
					try
					{
						// Joining the current thread cannot finish early, so this acts as a sleep
						// of time ms. It is skipped after a shorter catch-up wait.
						if (!isWait)
							Thread.currentThread().join(time);

						long diff = new Date().getTime() - date.getTime();
						// Advances once at least time-1000 ms (4000 by default) have passed since
						// date. After a scroll 2500 ms ago, diff is 2500, so the thread waits 2500
						// more and then re-checks with isWait set, skipping the full sleep.
						if (diff >= (time - 1000))
						{
							isWait = false;
							// The message's what carries the page count so handleMessage knows
							// where to wrap.
							handler.sendEmptyMessage(pager.getAdapter()
									.getCount());
							continue;
						} else
						{
							isWait = true;
							long wait = time - diff;
							Thread.currentThread().join(wait);
						}
					} catch (InterruptedException e)
					{
						// An interrupt from startThread lands here; the loop then sees banner !=
						// this and exits.
						e.printStackTrace();
					}
				}
			}

		};
		banner.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int currentID = pager.getCurrentItem();
			// With 4 pages, current item 3 satisfies 3 >= 3 and wraps to 0; any other item moves
			// to the next page.
			if (currentID >= (msg.what - 1))
				pager.setCurrentItem(0);
			else
				pager.setCurrentItem(currentID + 1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super, so this activity itself handles no keys.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		flag = false;
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		flag = false;
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// The adapter exists only after bindData, so before the articles arrive this is skipped
		// and bindData starts the thread instead.
		if (pager != null && pager.getAdapter() != null)
		{
			flag = true;
			startThread();
		}

		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnError:
			UiUtils.resetLoadingDone(this);
			loadData();
			break;
		case R.id.video:
			Intent videoIntent = new Intent(this, ResourceListActivity.class);
			startActivity(videoIntent);
			break;
		case R.id.home_coupon_more:
			Intent intent = new Intent(this, BrandListActivity.class);
			intent.putExtra("title", "优惠券");
			startActivity(intent);
			break;
		case R.id.home_groupon_more:
			// The node list is fetched off the main thread and sent to moreHandler with what 2;
			// moreHandler also closes the dialog shown below.
			new Thread()
			{
				@Override
				public void run()
				{
					WebListResult<Node> result = new WebService<Node>()
							.getAllNodes();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					moreHandler.sendMessage(msg);
				}
			}.start();
			showDialog(this);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler moreHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			cancelDialog();
			@SuppressWarnings("unchecked")
			WebListResult<Node> result = (WebListResult<Node>) msg.obj;
			// On a non-OK code the dialog is already closed and nothing else happens.
			if (result.getCode() == WebServiceBase.StateEnum.OK)
			{	
				List<Node> ls = result.getData();
				if(ls == null || ls.size() == 0)
				{
					showToast("数据加载失败");
					return;
				}
				// Builds the top-level nodes (empty parent ID) with their direct children,
				// scanning the whole list once per root.
				List<TopNode> clist = new ArrayList<>();
				for (Node item : ls)
				{
					if (TextUtils.isEmpty(item.getParentID()))
					{
						TopNode tc = new TopNode();
						tc.setId(item.getID());
						tc.setNodeName(item.getNodeName());
						for (Node tag : ls)
						{
							if (tc.getId().equals(tag.getParentID()))
								tc.addChild(tag);
						}
						clist.add(tc);
					}
				}
				// The what of 2 sent from onClick selects "团购区"; BrandListActivity is started once
				// for each top node with that name.
				String str = msg.what == 1 ? "优惠券" : "团购区";
				Intent intent = new Intent(HomeActivity.this,
						BrandListActivity.class);
				for (TopNode top : clist)
				{
					if (str.equals(top.getNodeName()))
					{
						Bundle bundle = new Bundle();
						bundle.putString("title", top.getNodeName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

		}
	};

	public void bindData(ArticleAdapter result)
	{
		pager = (ViewPager) findViewById(R.id.home_vp);
		pager.setVisibility(View.VISIBLE);
		pager.setAdapter(result);
		// Registering this as the page listener lets user scrolls reset date through
		// onPageScrolled.
		pager.setOnPageChangeListener(this);
		flag = true;
		startThread();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		// Any scroll, including the smooth move made by the auto-advance itself, pushes the next
		// advance back a full interval.
		date = new Date();
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The cast assumes both grids' adapters return RecommendCommodity items.
		RecommendCommodity commodity = (RecommendCommodity) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, CommodityDetailActivity.class);
		intent.putExtra("commodityId", commodity.getCommodityId());
		startActivity(intent);
	}
}
