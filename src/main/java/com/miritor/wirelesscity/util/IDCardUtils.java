/*
 * Checks a resident ID number in stages and returns at the first failure: length, digits, birth
 * date, two-digit area prefix, then, for 18 digits only, the weighted check character.
 */
package com.miritor.wirelesscity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 身份证号码校验（GB 11643：15位或18位，出生日期，省级地区码，18位校验码）
 */
public class IDCardUtils {
	private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21",
			"22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
			"46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Returns "YES" for a valid number, otherwise the message that says what is wrong.
	 */
	public static String IDCardValidate(String idCard) {
		int length = idCard.length();
		if (length != 15 && length != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// The 18th character may be a letter, so only the first 17 must be digits; a 15-digit
		// number must be all digits.
		if (!idCard.substring(0, length == 18 ? 17 : 15).matches("\\d+")) {
			return length == 18 ? "18位身份证号码除最后一位外都应为数字" : "15位身份证号码都应为数字";
		}
		// A 15-digit number carries a six-digit birth date read as 19xx, so birth digits 850612
		// become 19850612.
		String birth = length == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing turns impossible dates such as 19850230 into a ParseException instead of
		// rolling them over.
		format.setLenient(false);
		try {
			if (Integer.parseInt(birth.substring(0, 4)) < 1900 || format.parse(birth).after(new Date())) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		if (!AREAS.contains(idCard.substring(0, 2))) {
			return "身份证地区编码错误";
		}
		if (length == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			// Each digit times its weight is summed, and the sum modulo 11 indexes CHECK_CODES:
			// remainder 0 needs '1' and remainder 2 needs 'X'. A lowercase x is accepted because
			// of the uppercasing.
			if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证校验码错误，不是合法的身份证号码";
			}
		}
		return "YES";
	}
}
