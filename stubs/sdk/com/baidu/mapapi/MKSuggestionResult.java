// Stand-in for the Baidu map SDK's MKSuggestionResult: a suggestion search result (never produced here).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
