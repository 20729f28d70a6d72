package com.selrara.fanli;

/**
 * The filters of one product search: the sources, the price bounds in cents, the sort order and
 * the shop and merchant kinds to keep. A search works on a copy, so later edits don't reach a
 * search already running.
 */
final class QueryParams {
	/** The shop searched in, or 0; hasShopId limits the search to it. */
	long shopId;
	boolean hasShopId;
	/** Taobao and JD items. */
	boolean hasFirst = true;
	/** PDD items. */
	boolean hasSecond = true;
	/** Price bounds in cents, 0 for none. */
	int minValue;
	int maxValue;
	/** 0 price ascending, 1 price descending, 2 by sales. */
	int mode = 2;
	int platform;
	/** Only shops of high credit. */
	boolean reverse;
	/** Only Tmall shops (subtype 10). */
	boolean limitEnabled;
	/** Only JD's own shops (subtype 11). */
	boolean extraEnabled;
	/** Only brand goods. */
	boolean includeBrand;
	/** PDD merchants of any kind; else only the kinds 3, 4 and 5 that are chosen. */
	boolean skipTags = true;
	boolean wantTag3;
	boolean wantTag4;
	boolean wantTag5;
	int page;
	int offset;
	int minSales;
	boolean freeShippingOnly;
	boolean couponOnly;

	QueryParams(long shopId) {
		this.shopId = shopId;
	}

	final QueryParams copy() {
		QueryParams params = new QueryParams(shopId);
		copyTo(params);
		return params;
	}

	final void copyTo(QueryParams target) {
		target.shopId = shopId;
		target.hasShopId = hasShopId;
		target.hasFirst = hasFirst;
		target.hasSecond = hasSecond;
		target.minValue = minValue;
		target.maxValue = maxValue;
		target.mode = mode;
		target.platform = platform;
		target.reverse = reverse;
		target.limitEnabled = limitEnabled;
		target.extraEnabled = extraEnabled;
		target.includeBrand = includeBrand;
		target.skipTags = skipTags;
		target.wantTag3 = wantTag3;
		target.wantTag4 = wantTag4;
		target.wantTag5 = wantTag5;
		target.page = page;
		target.offset = offset;
		target.minSales = minSales;
		target.freeShippingOnly = freeShippingOnly;
		target.couponOnly = couponOnly;
	}
}
