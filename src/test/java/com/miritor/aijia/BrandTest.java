/*
 * Drives the brand list and the brand page against the stub server's data. The list tests filter
 * by area, category and sub-category, search by name, and check the error state when the server is
 * down. The page test reads the whole screen and checks which detail screen a goods row opens,
 * which depends on the lucky-number flag.
 */
package com.miritor.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Brand list, brand page. */
public class BrandTest extends AppTestBase {

	static BrandListActivity openList(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class).putExtra("title", title);
		BrandListActivity list = open(BrandListActivity.class, intent);
		HomeTest.waitForList(list, R.id.brand_grid);
		return list;
	}

	/** Opens the dialog of a button once its items are loaded and picks the named item, then waits for the reload. */
	static void pick(BrandListActivity list, int button, String item) {
		// Dialog items load in the background, so the button is clicked again each round until a
		// click finally shows a dialog.
		waitFor(() -> {
			list.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing();
		});
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The name must match an item exactly; a missing one gives indexOf -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(items).indexOf(item));
		// Picking starts a reload; waiting for the loading panel to hide lets the next assertion
		// see the new grid.
		waitFor(() -> !shown(list, R.id.loadingPanel));
	}

	static String brands(BrandListActivity list) {
		StringBuilder out = new StringBuilder();
		// A hidden grid reads as an empty string rather than as its old children.
		for (int i = 0; list.gridView.isShown() && i < list.gridView.getChildCount(); i++) {
			out.append(((TextView) list.gridView.getChildAt(i).findViewById(R.id.brand_name)).getText()).append(" | ");
		}
		return out.toString();
	}

	@Test
	public void listFiltersByAreaCategoryAndSubCategory() {
		BrandListActivity list = openList("优惠券");
		assertEquals("味道餐厅 | 星光影城 | ", brands(list));
		// Narrowing to an area keeps only the second brand; choosing all areas again hides the
		// sub-category button.
		pick(list, R.id.details_btnArea, "朝阳区");
		assertEquals("星光影城 | ", brands(list));
		pick(list, R.id.details_btnArea, "全部商圈");
		assertFalse(shown(list, R.id.details_subNode));
		pick(list, R.id.details_btnNode, "美食优惠");
		// The sub-category button appears only after a category is chosen, and that category keeps
		// only the first brand.
		waitFor(() -> shown(list, R.id.details_subNode));
		assertEquals("味道餐厅 | ", brands(list));
		pick(list, R.id.details_subNode, "西餐");
		// A sub-category with no brands shows the no-data panel, and a search made in that state
		// reports failure by toast.
		assertTrue(shown(list, R.id.download_no_data));
		((EditText) list.findViewById(R.id.editSearch)).setText("餐厅");
		list.findViewById(R.id.details_btnSearch).performClick();
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
		pick(list, R.id.details_subNode, "中餐");
		assertEquals("味道餐厅 | ", brands(list));

		// The started detail intent carries the brand id and the chosen sub-category's name.
		list.gridView.performItemClick(list.gridView.getChildAt(0), 0, 0);
		Intent details = nextStarted(list);
		assertEquals("b1", details.getStringExtra("brandID"));
		assertEquals("中餐", details.getStringExtra("nodeName"));
		pick(list, R.id.details_btnNode, "全部");
		assertFalse(shown(list, R.id.details_subNode));
	}

	@Test
	public void searchByNameRefusesSensitiveWords() {
		BrandListActivity list = openList("团购区");
		EditText search = (EditText) list.findViewById(R.id.editSearch);
		search.setText("赌博");
		list.findViewById(R.id.details_btnSearch).performClick();
		assertEquals("您输入的信息包含敏感词", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("味道餐厅 | 星光影城 | ", brands(list));
		search.setText("影城");
		list.findViewById(R.id.details_btnSearch).performClick();
		// Idling lets the search result reach the grid before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("星光影城 | ", brands(list));
		search.setText("书店");
		list.findViewById(R.id.details_btnSearch).performClick();
		assertEquals("未找到商家", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stoppedServerShowsError() {
		// Stopping the server before the screen opens makes the first load fail.
		server.stop();
		BrandListActivity list = open(BrandListActivity.class);
		waitFor(() -> shown(list, R.id.error));
		// The header texts stay visible above the error panel.
		assertTrue(screenText(list).startsWith("返回 | 商家列表 | "));
		list.findViewById(R.id.details_btnNode).performClick();
		// Categories never loaded, so the category button reports this by toast instead of opening
		// a dialog.
		assertEquals("分类加载失败", ShadowToast.getTextOfLatestToast());
	}

	static Activity openBrand(String id, boolean lucky) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandDetailsActivity.class)
				.putExtra("brandID", id).putExtra("isLiangHao", lucky).putExtra("nodeName", "分类名");
		Activity brand = open(BrandDetailsActivity.class, intent);
		waitFor(() -> shown(brand, R.id.brand_content));
		ListView goods = (ListView) brand.findViewById(R.id.brand_list);
		// Clicking the first goods row records the started activity, which the caller then reads
		// with nextStarted.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		return brand;
	}

	@Test
	public void brandPageShowsIntroductionAndGoods() {
		Activity brand = openBrand("b1", false);
		assertEquals("返回 | 商家详情 | 味道餐厅 | 分类名 | 老字号京味餐厅，三十年传承。\n\n | (2条) | 每桌限用一张，不与其他优惠同享 | 8.5 | 折 | "
				+ "2030-12-31  23:59:59 | 双人套餐 | 99.00元 | 元 | 2030-12-31  23:59:59 | ", screenText(brand));
		Intent next = nextStarted(brand);
		assertEquals(CommodityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", next.getStringExtra("commodityId"));

		Activity lucky = openBrand("b4", true);
		// A lucky-number brand lists its number pair and opens NumberDetails rather than the
		// commodity page.
		assertTrue(screenText(lucky).endsWith(" | (1条) | 吉 | 13100131314\n13100135200 | 情侣号码一对，月租各28元 | "));
		next = nextStarted(lucky);
		assertEquals(NumberDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("c6", next.getStringExtra("commodityId"));
	}
}
