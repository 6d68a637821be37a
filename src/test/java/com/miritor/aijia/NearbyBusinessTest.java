/*
 * Tests for the nearby-business list and the business detail screen. nearby fixes the geocoder
 * answer and simulates a GPS fix, then checks the loaded list, keyword search, opening a row and
 * what happens once the server is stopped. locatingStopsWhenTheScreenIsLeft checks that a fix
 * arriving after the screen is destroyed no longer reaches the stored settings. business covers a
 * shop whose offers fill a list and one that only has a profile panel.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;

public class NearbyBusinessTest extends AppTestBase {

	@Test
	public void nearby() {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区东长安街");
		// The geocoder returns this one address for any position, so the header text can be
		// compared once the fix arrives.
		shadowOf(app().mBMapMan.getGeocoder()).setFromLocation(Collections.singletonList(address));
		NearbyActivity nearby = open(NearbyActivity.class);
		assertEquals("正在定位...", ((TextView) nearby.findViewById(R.id.txtContent)).getText().toString());
		((Spinner) nearby.findViewById(R.id.details_distance)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.40);
		here.setLatitude(39.90);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to listeners registered with the LocationManager, which
		// triggers the geocoding and the list request.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView list = (ListView) nearby.findViewById(R.id.details_list);
		waitFor(() -> shown(nearby, R.id.details_list));
		assertEquals("北京市东城区东长安街", ((TextView) nearby.findViewById(R.id.txtContent)).getText().toString());
		assertFalse(shown(nearby, R.id.loading));
		// Both companies come back from the server in this order.
		assertEquals("[s1, s2]", ids(list));
		assertTrue(screenText(nearby).contains("[东城区]味道餐厅王府井店 | 地址:东城区王府井大街1号 | 电话:010-88880001"));

		((EditText) nearby.findViewById(R.id.editSearch)).setText("影城");
		// Search keeps only companies whose text contains the keyword: 影城 matches s2 alone.
		nearby.findViewById(R.id.details_btnSearch).performClick();
		assertEquals("[s2]", ids(list));

		// Idling lets the ListView lay out its rows; getChildAt(0) would be null otherwise.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent shop = nextStarted(nearby);
		assertEquals(BusinessActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s2 东城区 星光影城东单店", shop.getStringExtra("companyID") + " " + shop.getStringExtra("area") + " "
				+ shop.getStringExtra("companyName"));

		// With the server stopped, the reload caused by the new distance fails and shows the error
		// panel.
		server.stop();
		((Spinner) nearby.findViewById(R.id.details_distance)).setSelection(3);
		waitFor(() -> shown(nearby, R.id.error));
		((EditText) nearby.findViewById(R.id.editSearch)).setText("餐厅");
		// Searching still shows results after the failed reload, so it filters the companies
		// already held rather than asking the server.
		nearby.findViewById(R.id.details_btnSearch).performClick();
		assertTrue(shown(nearby, R.id.details_list));
		assertEquals("[s1]", ids(list));
	}

	@Test
	public void locatingStopsWhenTheScreenIsLeft() {
		ActivityController<NearbyActivity> controller = Robolectric.buildActivity(NearbyActivity.class).setup();
		// A null location must be tolerated without crashing.
		controller.get().mLocationListener.onLocationChanged(null);
		controller.get().findViewById(R.id.imgLocate).performClick();
		// Leaving the screen must unregister the listener; the later fix then leaves the stored
		// latitude at 0.
		controller.pause().stop().destroy();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0d, app().settings.getLatitude(), 0);
	}

	/**
	 * Reads every adapter item, not only the rows on screen, and joins the company ids as "[s1,
	 * s2]" to match List.toString.
	 */
	private static String ids(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : ", ").append(((com.miritor.wirelesscity.entity.Company) list.getAdapter().getItem(i)).getCompanyID());
		}
		return "[" + out + "]";
	}

	@Test
	public void business() {
		BusinessActivity shop = open(BusinessActivity.class, new Intent(app(), BusinessActivity.class)
				.putExtra("companyID", "s1").putExtra("area", "东城区").putExtra("companyName", "味道餐厅王府井店"));
		ListView list = (ListView) shop.findViewById(R.id.listView);
		// Waits until both offer rows are laid out, since the offers load asynchronously.
		waitFor(() -> list.getChildCount() == 2);
		String text = screenText(shop);
		assertTrue(text, text.startsWith("返回 | 味道餐厅王府井店 | ") && text.contains("每桌限用一张，不与其他优惠同享 | 8.5 | 折")
				&& text.contains("双人套餐 | 99.00 | 元"));
		// The second row opens its commodity, c3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("c3", nextStarted(shop).getStringExtra("commodityId"));

		// s3 has no offers, so the profile panel is shown and the list stays hidden.
		BusinessActivity profile = open(BusinessActivity.class, new Intent(app(), BusinessActivity.class)
				.putExtra("companyID", "s3").putExtra("area", "朝阳区").putExtra("companyName", "爱家便利店"));
		waitFor(() -> shown(profile, R.id.content));
		assertFalse(shown(profile, R.id.listView));
		text = screenText(profile);
		assertTrue(text, text.contains("[朝阳区]爱家便利店 | 24小时营业") && text.contains("010-88880004")
				&& text.contains("朝阳区建国门外大街3号") && text.contains("1路"));
		profile.findViewById(R.id.business_phone).performClick();
		Intent dial = nextStarted(profile);
		// The dial intent carries only the digits: the dash shown in 010-88880004 is dropped.
		assertEquals(Intent.ACTION_DIAL + " tel:01088880004", dial.getAction() + " " + dial.getData());
	}
}
