/*
 * Builds one shared regex from the word list and uses it to collect the listed words that occur in
 * a text. initPattern must run before doFilter, and calling it again replaces the pattern.
 */
package com.miritor.aijia.util;

import android.content.Context;

import com.miritor.aijia.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 敏感词过滤：词表来自 R.string.words（以"|"分隔）
 */
public class KeyWordFilter {
	private static Pattern pattern;

	public static void initPattern(Context context) {
		StringBuilder regex = new StringBuilder();
		for (String word : context.getString(R.string.words).split("\\|")) {
			if (word.trim().length() > 0) {
				// Each word is trimmed, blank entries are skipped and every word is quoted, so
				// characters like . or * match literally.
				regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(word.trim()));
			}
		}
		pattern = regex.length() == 0 ? null : Pattern.compile(regex.toString());
	}

	/**
	 * Returns the sensitive words found in the text, joined by ",", or "" when there are none.
	 */
	public static String doFilter(String text) {
		if (pattern == null) {
			return "";
		}
		// The set keeps first-seen order and drops repeats: with words bad and worse, a text
		// holding bad twice and then worse gives bad,worse.
		Set<String> found = new LinkedHashSet<String>();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			found.add(matcher.group());
		}
		StringBuilder result = new StringBuilder();
		for (String word : found) {
			result.append(result.length() == 0 ? "" : ",").append(word);
		}
		return result.toString();
	}
}
