/*
 * Drives the collection list, the downloaded-coupon grid and the review screens against the stub
 * web service, checking what each screen renders and what the service holds afterwards. The two
 * list tests seed data through WebService before opening the screen. They then share
 * openAndDelete, which first checks that tapping a row opens the commodity detail for the expected
 * id, then long-presses the same row and confirms the delete dialog. The review test goes from the
 * personal-info screen into the user's own reviews. It then submits a new review on a shop page,
 * covering the empty-content rejection first.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.miritor.aijia.login.MyInfoActivity;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectDownloadReviewTest extends AppTestBase {

	@Test
	public void collections() {
		login("13800000001");
		// c3 is collected before c1, and openAndDelete below expects c3 at row 0.
		new WebService<String>().joinCollect("13800000001", "c3");
		new WebService<String>().joinCollect("13800000001", "c1");
		CollectListActivity screen = open(CollectListActivity.class);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listView);
		waitFor(() -> shown(screen, R.id.listView));
		String text = screenText(screen);
		assertTrue(text, text.contains("双人套餐 | 99.00") && text.contains("8.5") && text.contains("数据加载完成"));

		openAndDelete(screen, list, 0, "c3");
		waitFor(() -> "删除成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The adapter count is expected to stay one above the service's list size: 2 rows against
		// 1 remaining collection.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(1, new WebService<String>().getCollectionList("13800000001").getData().size());
	}

	@Test
	public void downloadedCoupons() {
		login("13800000001");
		// The code comes from the return note of the download call, so the grid text below is
		// compared with the exact code the service issued.
		String code = new WebService<String>().getDownloadcode("13800000001", "c1").getReturnNote();
		DownloadListActivity screen = open(DownloadListActivity.class);
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.down_coupon);
		waitFor(() -> grid.getAdapter() != null);
		String text = screenText(screen);
		assertTrue(text, text.contains("全场8.5折 | 有效期:2030-12-31 23:59:59 | 验证码:" + code));

		openAndDelete(screen, grid, 0, "c1");
		// With the only downloaded coupon removed, the empty-state view is shown and the grid
		// keeps no children.
		waitFor(() -> shown(screen, R.id.download_no_data));
		assertEquals(0, grid.getChildCount());
		assertTrue(new WebService<String>().getCouponBymobile("13800000001").getData().isEmpty());
	}

	/**
	 * position is passed both as the view position and as the row id to performItemClick and
	 * onItemLongClick. The tap is checked first so its started intent is consumed before the
	 * long-press raises the confirm dialog, whose positive button performs the delete.
	 */
	private static void openAndDelete(Activity screen, AdapterView<?> list, int position, String id) {
		list.performItemClick(list.getChildAt(position), position, position);
		Intent detail = nextStarted(screen);
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("commodityId"));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void reviews() {
		login("13800000001");
		MyInfoActivity me = open(MyInfoActivity.class);
		me.findViewById(R.id.relComment).performClick();
		ReviewActivity mine = open(ReviewActivity.class, nextStarted(me));
		// The back-button label is stripped so the expected text starts at the title; the sample
		// review is expected twice.
		assertEquals("我的评价 | 示例商户 | 2013-11-1 10:55:55 | 环境不错，服务热情，下次还来。 | 示例商户 | 2013-11-1 10:55:55 | 环境不错，服务热情，下次还来。 | ",
				screenText(mine).replace("返回 | ", ""));
		// The rel view stays hidden on the user's own review list.
		assertFalse(shown(mine, R.id.rel));

		ReviewActivity shop = open(ReviewActivity.class, new Intent(app(), ReviewActivity.class).putExtra("name", "爱家便利店"));
		// Submitting with no content must only show the prompt toast.
		shop.findViewById(R.id.submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("请输入评价内容"));
		((EditText) shop.findViewById(R.id.review_content)).setText("很方便");
		((RatingBar) shop.findViewById(R.id.review_score)).setRating(4);
		shop.findViewById(R.id.submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("评价成功"));
		AdapterView<?> list = (AdapterView<?>) shop.findViewById(R.id.review_list);
		// After submitting, the list is expected to hold three rows, with the new review last at
		// index 2. Its reviewer is 13800000000, its time starts with a 20xx year, and its text
		// ends the screen.
		waitFor(() -> list.getChildCount() == 3);
		String text = screenText(shop);
		assertTrue(text, text.startsWith("返回 | 爱家便利店 | ") && text.matches(".* \\| 13800000000 \\| 20\\d\\d-.* \\| 很方便 \\| $"));
		assertEquals(4f, ((RatingBar) list.getChildAt(2).findViewById(R.id.ratingBar)).getRating(), 0f);
		// The input box is cleared after a successful submit.
		assertEquals("", ((EditText) shop.findViewById(R.id.review_content)).getText().toString());
	}
}
