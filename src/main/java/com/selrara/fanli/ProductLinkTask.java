/*
 * Loads extra details for one rebate item off the UI thread and fills fields of that item in place
 * according to item.type. onPostExecute runs on the UI thread. It binds the item only when
 * owner.lastItemId still equals the item's id and itemDetailMode is on, so results for an item the
 * user has left are dropped.
 */
package com.selrara.fanli;

import android.os.AsyncTask;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.util.CommonUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

final class ProductLinkTask extends AsyncTask {

	final SearchWindow owner;
	final RebateItem item;
	final boolean forceRefresh;

	ProductLinkTask(SearchWindow searchWindow1, RebateItem item, final boolean forceRefresh) {
		this.owner = searchWindow1;
		this.item = item;
		this.forceRefresh = forceRefresh;
	}

	private Boolean fetchInBackground() {
		final RebateItem item = this.item;
		final boolean forceRefresh = this.forceRefresh;
		final byte[] tempBuffer = new byte[1024 * 4];
		if (item.type == 1) {
			TaobaoClient.loadShopInfo(item, item.keywords, item.timestamp, tempBuffer);
		} else if (item.type == 2) {
			// A shop URL is first built from timestamp. It is replaced by the returned
			// data.shortURL only when error is "0" and shortURL is non-empty; a fetch or parse
			// failure leaves json null and keeps the built URL.
			item.shortUrl = "https://mall.jd.com/index-" + item.timestamp + ".html";
			final String url = RebateCache.instance.promoByUidUrl + "materialId=" + CommonUtils.urlEncode(item.shortUrl) + "&unionId=YOUR_UNION_ID&positionId=YOUR_POSITION_ID";
			JSONObject json;
			try {
				json = new JSONObject(new JSONTokener(new String(HttpClient.fetchBytes(url, null, null, tempBuffer), "UTF-8")));
			} catch (Exception e2) {
				json = null;
			}

			if (json != null) {
				final String error = json.optString("error");
				if (error == null || "0".equals(error)) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						final String shortUrl = data.optString("shortURL");
						if (shortUrl != null && shortUrl.length() > 0) {
							item.shortUrl = shortUrl;
						}
					}
				}
			}

			ProductFetcher.loadSkuDetails(item, item.id, tempBuffer);

			item.isDefault = ProductFetcher.hasFreeShipping(item.id, tempBuffer);
		} else if (item.type == 3) {
			final SyncState state = SyncState.getInstance();
			final String accessToken = state == null ? null : state.token;
			// The sync token is passed when a SyncState instance exists, otherwise null.
			PddApi.generateMallUrl(item, item.timestamp, accessToken, forceRefresh, tempBuffer);
			PddApi.fetchMerchantInfo(item, item.timestamp, tempBuffer);
			PddApi.fetchGoodsDetail(item, tempBuffer);
		}
		// onPostExecute ignores this value; the item itself carries the loaded data.
		return false;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return fetchInBackground();
	}

	@Override
	protected final void onPostExecute(Object result) {
		final RebateItem item = this.item;
		if (owner.lastItemId == item.id && owner.itemDetailMode) {
			SearchWindow.bindLoadedItem(owner, item);
		}
	}
}
