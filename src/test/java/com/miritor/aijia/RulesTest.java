/*
 * Tests for standalone rules and one list screen: the ID card validator's messages, the
 * sensitive-word filter and CollectListActivity's empty, error and retry panels. The collection
 * test restarts the server on a new port and points the app at it before pressing retry.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miritor.aijia.util.KeyWordFilter;
import com.miritor.stubs.server.StubServer;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.util.IDCardUtils;

import org.junit.Test;

public class RulesTest extends AppTestBase {

	@Test
	public void idCardRules() {
		// YES for a valid number; each other case breaks one rule: 13 characters, a letter in the
		// body, month 13, region starting 99, wrong check digit.
		assertEquals("YES", IDCardUtils.IDCardValidate("11010519491231002X"));
		assertEquals("身份证号码长度应该为15位或18位", IDCardUtils.IDCardValidate("1101051949123"));
		assertEquals("18位身份证号码除最后一位外都应为数字", IDCardUtils.IDCardValidate("1101051949A231002X"));
		assertEquals("身份证出生日期无效", IDCardUtils.IDCardValidate("110105194913310020"));
		assertEquals("身份证地区编码错误", IDCardUtils.IDCardValidate("99010519491231002X"));
		assertEquals("身份证校验码错误，不是合法的身份证号码", IDCardUtils.IDCardValidate("110105194912310021"));
	}

	@Test
	public void sensitiveWords() {
		// initPattern must run before doFilter; doFilter returns the matched word, or the empty
		// string when nothing matches.
		KeyWordFilter.initPattern(app());
		assertEquals("发票", KeyWordFilter.doFilter("代开发票"));
		assertEquals("", KeyWordFilter.doFilter("王府井美食"));
	}

	@Test
	public void collectionListPanels() throws Exception {
		login("13800000002");
		CollectListActivity empty = open(CollectListActivity.class);
		// This user has no collections, so only the no-data panel is shown.
		waitFor(() -> shown(empty, R.id.liNoData));
		assertTrue(screenText(empty).contains("暂无数据"));
		assertFalse(shown(empty, R.id.listView));

		login("13800000001");
		server.stop();
		CollectListActivity failed = open(CollectListActivity.class);
		waitFor(() -> shown(failed, R.id.error));
		assertFalse(shown(failed, R.id.loadingPanel) || shown(failed, R.id.listView));

		// Port 0 starts the server on a free port; pointAt sends the app's requests there.
		server = StubServer.start(0);
		pointAt(server.getPort());
		new WebService<String>().joinCollect("13800000001", "c3");
		failed.findViewById(R.id.btnError).performClick();
		// Retry shows the loading panel and hides the error at once, before the request completes.
		assertTrue(shown(failed, R.id.loadingPanel) && !shown(failed, R.id.error));
		waitFor(() -> shown(failed, R.id.listView));
		assertTrue(screenText(failed).contains("双人套餐"));
	}
}
