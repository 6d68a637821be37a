/*
 * Checks the home screen's banner pager, coupon and group-buy grids, and the category tiles, both
 * with the stub server up and after it is stopped and restarted. waitForList treats a non-null
 * adapter as the sign that loading finished. tapBanner moves the pager to a page, waits for that
 * page's view, clicks its picture and returns the intent it started. With the server down, the
 * pager falls back to three built-in pages and the error view stays until btnError retries. Two
 * further tests check that pausing and resuming keeps a single banner thread, and that
 * HomeGridAdapter resets its price views on a recycled row.
 */
package com.miritor.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.aijia.adapter.HomeGridAdapter;
import com.miritor.aijia.video.ResourceListActivity;
import com.miritor.stubs.server.StubServer;
import com.miritor.wirelesscity.entity.RecommendCommodity;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Home screen, category tiles. */
public class HomeTest extends AppTestBase {

	static void waitForList(Activity a, int id) {
		waitFor(() -> ((AdapterView<?>) a.findViewById(id)).getAdapter() != null);
	}

	/** Clicks the picture of banner page i (pages are added in order) and returns the intent it started. */
	static Intent tapBanner(Activity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_vp);
		pager.setCurrentItem(i);
		// setCurrentItem alone does not ensure page i's view exists yet, so the child count is
		// awaited before the picture is clicked.
		waitFor(() -> pager.getChildCount() > i);
		pager.getChildAt(i).findViewById(R.id.imgView).performClick();
		return nextStarted(a);
	}

	@Test
	public void homeShowsAdsGridsAndOpensLists() {
		HomeActivity home = open(HomeActivity.class);
		waitFor(() -> ((GridView) home.findViewById(R.id.home_gv)).getAdapter() != null
				&& ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter() != null);
		String text = screenText(home);
		// Coupons show a discount with 折, while group-buy items show a whole price with 元 plus the
		// original price, such as 99 and 168.0元.
		assertTrue(text, text.contains("优惠券 | 更多 | [东城区]味道餐厅 | 8.5 | 折 | [朝阳区]星光影城 | 9 | 折 | 团购 | 更多 | "
				+ "[东城区]双人套餐 | 99 | 元 | 168.0元 | [朝阳区]电影票两张 | 59 | 元 | 100.0元"));
		assertFalse(shown(home, R.id.loadingPanel));
		assertEquals(2, ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter().getCount());
		// No one is logged in here, so the web banner's userMobile is empty.
		assertEquals("http://www.example.com/spring?userMobile=", tapBanner(home, 0).getDataString());
		Intent lucky = tapBanner(home, 1);
		assertEquals("靓号专区", lucky.getStringExtra("title"));
		assertTrue(lucky.getBooleanExtra("isLiangHao", false));
		ImageView luckyPicture = (ImageView) ((ViewPager) home.findViewById(R.id.home_vp)).getChildAt(1).findViewById(R.id.imgView);
		// The second banner's picture is the bundled qie2 drawable.
		assertEquals(R.drawable.qie2, shadowOf(luckyPicture.getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.home_coupon_more).performClick();
		assertEquals("优惠券", nextStarted(home).getStringExtra("title"));
		home.findViewById(R.id.video).performClick();
		assertEquals(ResourceListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		GridView grid = (GridView) home.findViewById(R.id.home_groupon_gv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("c3", nextStarted(home).getStringExtra("commodityId"));

		home.findViewById(R.id.home_groupon_more).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The group-buy "more" link starts BrandListActivity asynchronously, so the intent is
		// awaited before it is consumed.
		BrandListActivity list = open(BrandListActivity.class, nextStarted(home));
		waitForList(list, R.id.brand_grid);
		assertTrue(screenText(list).startsWith("返回 | 团购区 | 搜索 | 分类 | 商圈 | 味道餐厅 | 星光影城 | "));
	}

	@Test
	public void stoppedServerShowsDefaultPicturesAndErrorUntilRetry() throws Exception {
		// The port is kept so the restarted stub listens at the address the app already uses.
		int port = server.getPort();
		server.stop();
		HomeActivity home = open(HomeActivity.class);
		waitFor(() -> shown(home, R.id.error) && ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter() != null);
		// Offline, three default pages are expected: the first opens the video list and the third
		// opens the lucky-number list.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter().getCount());
		assertEquals(ResourceListActivity.class.getName(), tapBanner(home, 0).getComponent().getClassName());
		assertTrue(tapBanner(home, 2).getBooleanExtra("isLiangHao", false));

		server = StubServer.start(port);
		// The retry reloads the screen; the group-buy grid getting an adapter is the sign that the
		// reload finished.
		home.findViewById(R.id.btnError).performClick();
		waitFor(() -> ((GridView) home.findViewById(R.id.home_groupon_gv)).getAdapter() != null);
		assertFalse(shown(home, R.id.error));
		assertTrue(screenText(home).contains("[东城区]双人套餐"));
	}

	@Test
	public void bannerKeepsOneThreadAcrossPauses() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		waitFor(() -> ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter() != null);
		controller.pause().resume().pause().resume();
		// Counts live threads whose class is nested in HomeActivity and whose this$0 field, the
		// enclosing-instance reference of an inner class, is this activity. After two pause/resume
		// cycles exactly one such thread must remain.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == HomeActivity.class
				&& ReflectionHelpers.getField(t, "this$0") == home).count() == 1);
	}

	@Test
	public void gridShowsWholePricesAndUnitsOnRecycledRows() {
		HomeActivity home = open(HomeActivity.class);
		RecommendCommodity noFigure = new RecommendCommodity();
		// This item has smsSign 1 and no show price, and its unit view is expected to be
		// invisible.
		noFigure.setSmsSign(1);
		noFigure.setCommodityName("会员专享");
		RecommendCommodity whole = new RecommendCommodity();
		whole.setShowPrice("12元");
		HomeGridAdapter adapter = new HomeGridAdapter(home, StateEnum.OK, Arrays.asList(noFigure, whole));
		View row = adapter.getView(0, null, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_home_price_uint).getVisibility());
		// The first row is passed back as convertView. For "12元" the adapter must show 12 and make
		// the unit visible again.
		row = adapter.getView(1, row, null);
		assertEquals("12", ((TextView) row.findViewById(R.id.tv_home_price)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_home_price_uint).getVisibility());
	}

	@Test
	public void categoryTilesOpenBrandLists() {
		CategoryActivity category = open(CategoryActivity.class);
		// Parallel arrays: tile i must open BrandListActivity titled titles[i], and only the third
		// tile sets isLiangHao.
		int[] tiles = { R.id.cate_coupon, R.id.cate_groupon, R.id.cate_phone };
		String[] titles = { "优惠券", "团购区", "靓号专区" };
		for (int i = 0; i < 3; i++) {
			category.findViewById(tiles[i]).performClick();
			Intent intent = nextStarted(category);
			assertEquals(BrandListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals(i == 2, intent.getBooleanExtra("isLiangHao", false));
		}
	}
}
