/*
 * Turns typed method calls into HTTP requests and parses the answers. Every public method passes
 * call its entity class, the server method name and alternating name/value pairs. call encodes the
 * pairs, posts them and maps each kind of failure to a StateEnum code instead of throwing. All
 * calls block on the network, so they belong on a background thread, as the tasks do in
 * doInBackground. On Android's main thread the platform throws a RuntimeException, which call
 * turns into ERROR.
 */
package com.miritor.wirelesscity.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miritor.wirelesscity.entity.Advertisement;
import com.miritor.wirelesscity.entity.Area;
import com.miritor.wirelesscity.entity.Brand;
import com.miritor.wirelesscity.entity.BusinessInfo;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Company;
import com.miritor.wirelesscity.entity.Node;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.entity.RecommendCommodity;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.entity.Version;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;
import com.miritor.wirelesscity.setting.PackageSettingLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Each call is one form-encoded POST to PackageSettingLib.WEB_SERVICE_URL + the method name, its
 * arguments named like the parameters; the JSON answer is read as a WebListResult of the method's
 * entity type. A failed call still returns a result, whose code names the failure and whose
 * returnNote reads "failed".
 */
public class WebService<T> {

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a slow answer can
	 * take longer than ten seconds in total.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Never returns null: a null from Gson ends in the NullPointerException branch, which builds a
	 * fresh result.
	 */
	private <E> WebListResult<E> call(Class<E> type, String method, Object... params) {
		WebListResult<E> result = new WebListResult<E>();
		try {
			StringBuilder body = new StringBuilder();
			// params alternate name and value, so their count must be even. An odd count reads
			// past the array end, and the RuntimeException branch reports ERROR.
			for (int i = 0; i < params.length; i += 2) {
				// Names go in raw, values are URL-encoded as UTF-8 and null values become empty.
				// For example ("nodeName", "a b", "page", 2, "area", null) becomes
				// nodeName=a+b&page=2&area=.
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(params[i + 1] == null ? "" : URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			// The method name is appended straight onto the base URL, so that URL alone decides
			// the path prefix.
			HttpURLConnection conn = (HttpURLConnection) new URL(PackageSettingLib.WEB_SERVICE_URL + method).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as a failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result.setCode(StateEnum.STATE_EROOR);
			} else {
				Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
				// Builds WebListResult<E> as a runtime type so Gson knows the entity class of
				// object and data. With a plain class token, those would come back as generic
				// maps.
				result = new Gson().fromJson(reader, TypeToken.getParameterized(WebListResult.class, type).getType());
				reader.close();
				// The code is set after parsing, so every answer that parses is reported to
				// callers as OK.
				result.setCode(StateEnum.OK);
			}
		} catch (SocketTimeoutException e) {
			result.setCode(StateEnum.SOCKET_TIME_OUT_EXCEPTION);
		} catch (IOException e) {
			result.setCode(StateEnum.IO_EXCEPTION);
		} catch (IllegalStateException e) {
			result.setCode(StateEnum.ILLEGAL_STATE_EXCEPTION);
		} catch (NullPointerException e) {
			// The result is rebuilt because it may be the null that Gson returned, as for an empty
			// body, and calling setCode on it is what threw.
			result = new WebListResult<E>();
			result.setCode(StateEnum.NULL_POINTER_EXCEPTION);
		} catch (RuntimeException e) {
			result.setCode(StateEnum.ERROR);
		}
		// Any failure code also overwrites a returnNote the answer may have held, such as when
		// closing the reader fails after parsing.
		if (result.getCode() != StateEnum.OK) {
			result.setReturnNote("failed");
		}
		return result;
	}

	public WebListResult<UserInfo> wxcsUserLogin(String mobile) {
		return call(UserInfo.class, "wxcsUserLogin", "mobile", mobile);
	}

	public WebListResult<UserInfo> userLogin(String mobile, String psw) {
		return call(UserInfo.class, "userLogin", "mobile", mobile, "psw", psw);
	}

	/**
	 * With no parameters, the body is empty but is still posted.
	 */
	public WebListResult<Version> update() {
		return call(Version.class, "update");
	}

	public WebListResult<Node> getAllNodes() {
		return call(Node.class, "getAllNodes");
	}

	public WebListResult<Node> getNodesByParentID(String parentID) {
		return call(Node.class, "getNodesByParentID", "parentID", parentID);
	}

	/**
	 * page is sent through String.valueOf, so 2 becomes page=2.
	 */
	public WebListResult<Brand> getBrandList(String nodeName, String area, int page) {
		return call(Brand.class, "getBrandList", "nodeName", nodeName, "area", area, "page", page);
	}

	public WebListResult<Area> getAllArea() {
		return call(Area.class, "getAllArea");
	}

	public WebListResult<Brand> getBrandDetailById(String id) {
		return call(Brand.class, "getBrandDetailById", "id", id);
	}

	public WebListResult<Commodity> getCommodityInfo(String id) {
		return call(Commodity.class, "getCommodityInfo", "id", id);
	}

	/**
	 * String.class makes Gson read object and data as plain strings.
	 */
	public WebListResult<String> modifyUserInfo(String phone, String name, String idCard, String address) {
		return call(String.class, "modifyUserInfo", "phone", phone, "name", name, "idCard", idCard, "address", address);
	}

	public WebListResult<String> submitOrder(String mobile, String json) {
		return call(String.class, "submitOrder", "mobile", mobile, "json", json);
	}

	public WebListResult<String> joinShopCart(String mobile, String id) {
		return call(String.class, "joinShopCart", "mobile", mobile, "id", id);
	}

	public WebListResult<String> getDownloadcode(String mobile, String id) {
		return call(String.class, "getDownloadcode", "mobile", mobile, "id", id);
	}

	public WebListResult<String> joinCollect(String mobile, String id) {
		return call(String.class, "joinCollect", "mobile", mobile, "id", id);
	}

	public WebListResult<String> deleteCommodityFormShopCart(String mobile, String id) {
		return call(String.class, "deleteCommodityFormShopCart", "mobile", mobile, "id", id);
	}

	public WebListResult<Commodity> myShopCart(String mobile) {
		return call(Commodity.class, "myShopCart", "mobile", mobile);
	}

	public WebListResult<String> saveConsignee(String data) {
		return call(String.class, "saveConsignee", "data", data);
	}

	public WebListResult<String> judgeRecord(String mobile, String friend) {
		return call(String.class, "judgeRecord", "mobile", mobile, "friend", friend);
	}

	public WebListResult<Order> myOrders(String mobile, int type) {
		return call(Order.class, "myOrders", "mobile", mobile, "type", type);
	}

	public WebListResult<String> updateOrderExistState(String orderSen, int state) {
		return call(String.class, "updateOrderExistState", "orderSen", orderSen, "state", state);
	}

	public WebListResult<Order> orderDetail(String orderId) {
		return call(Order.class, "orderDetail", "orderId", orderId);
	}

	public WebListResult<String> goldPay(String orderSen, int score) {
		return call(String.class, "goldPay", "orderSen", orderSen, "score", score);
	}

	/**
	 * Doubles become text through String.valueOf; 120.5 is sent as longitude=120.5.
	 */
	public WebListResult<Company> getCompanyByLocate(double longitude, double latitude, int range) {
		return call(Company.class, "getCompanyByLocate", "longitude", longitude, "latitude", latitude, "range", range);
	}

	public WebListResult<BusinessInfo> getCompanyCommodityList(String companyId) {
		return call(BusinessInfo.class, "getCompanyCommodityList", "companyId", companyId);
	}

	public WebListResult<String> insertShare(String mobile) {
		return call(String.class, "insertShare", "mobile", mobile);
	}

	public WebListResult<String> deleteCollection(String id, String mobile) {
		return call(String.class, "deleteCollection", "id", id, "mobile", mobile);
	}

	public WebListResult<Commodity> getCouponBymobile(String mobile) {
		return call(Commodity.class, "getCouponBymobile", "mobile", mobile);
	}

	public WebListResult<String> deleteCoupon(String downloadId) {
		return call(String.class, "deleteCoupon", "downloadId", downloadId);
	}

	public WebListResult<String> updateOrderState(String result, String orderId) {
		return call(String.class, "updateOrderState", "result", result, "orderId", orderId);
	}

	public WebListResult<Advertisement> getAdvertisementList() {
		return call(Advertisement.class, "getAdvertisementList");
	}

	public WebListResult<RecommendCommodity> getRecommendCommodityList(int page) {
		return call(RecommendCommodity.class, "getRecommendCommodityList", "page", page);
	}

	public WebListResult<Commodity> getCollectionList(String mobile) {
		return call(Commodity.class, "getCollectionList", "mobile", mobile);
	}

	public WebListResult<String> sendCrashReport(String report) {
		return call(String.class, "sendCrashReport", "report", report);
	}

	/**
	 * Fetches the picture at the url itself; null when it cannot be had.
	 */
	public Bitmap getImage(String url) {
		// A plain GET of the absolute url, not the base URL plus a method. An HTTP error status
		// makes getInputStream throw. Any exception, or data that BitmapFactory cannot decode,
		// gives null.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
