/*
 * Talks to the product-search, SKU-detail and promotion services, whose URLs come from
 * RebateCache, plus one app-host endpoint for shop links. loadProducts builds a filtered query and
 * walks result pages of 30. It checks each JSON item against price, commission and shop-quality
 * rules and gathers unique items into a RebateList, skipping ahead when pages yield little. The
 * caller's seenTitles set carries deduplication across calls. The other methods fetch one value
 * for a seller or SKU and return null, false or nothing on failure.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

public final class ProductFetcher {
    /**
     * Returns null on any request or parse failure, on an error field other than "0", or when
     * isRunning reports blocked. Paging stops once 30 or more items are held, or when pages run
     * out. buf is the read buffer shared by every page request.
     */
    public static RebateList loadProducts(String searchKeyword, HashSet<String> seenTitles,
                                           int minProfit, int maxPrice, int minPrice, int brandFilter,
                                           int storeFilter, int stockFilter, int ownerFilter,
                                           boolean highQuality, int startCount, byte[] buf,
                                           SyncCheck isRunning) {
        String query = "pageSize=30&pid=PID_PLACEHOLDER";
        if (brandFilter > 0) {
            query += "&pricefrom=" + CommonUtils.formatVersion(brandFilter);
        }
        if (storeFilter > 0) {
            // The upper price bound grows with the filter. Below 1000 it is doubled (800 gives
            // 1600); from 1000 up it is scaled by 1.5 and truncated (2000 gives 3000).
            int upperBound = storeFilter < 1000 ? storeFilter * 2 : (int) (storeFilter * 1.5f);
            query += "&priceto=" + CommonUtils.formatVersion(upperBound);
        }
        query += "&sortName=inOrderComm30Days";
        query += "&sort=desc";
        if (searchKeyword != null) {
            query += "&keyword=" + CommonUtils.urlEncode(searchKeyword);
        }
        // Only the first match applies: owner 11 asks for owner g with no shop-level floor, then
        // highQuality gives 4.5, stockFilter 2 gives 3.5, and anything else gives 3.0.
        if (ownerFilter == 11) {
            query += "&owner=g";
        } else if (highQuality) {
            query += "&shopLevelFrom=4.5";
        } else if (stockFilter == 2) {
            query += "&shopLevelFrom=3.5";
        } else {
            query += "&shopLevelFrom=3.0";
        }
        RebateList result = new RebateList();
        result.version = 2;
        result.itemsById = new LinkedHashMap<>();
        LinkedHashSet<String> imageUrls = new LinkedHashSet<>();
        // Pages are numbered from 1 on the wire, so startCount 60 gives page 2 and the first
        // request asks for pageIndex 3.
        int page = startCount / 30;
        // Caps the offset i, which the skip-ahead below also advances, so fewer pages than this
        // may be requested.
        int maxPages = stockFilter == 2 ? 7 : 13;
        // Set to 1 after a sparse page, so a second sparse page in a row skips further.
        int addedInEmptyPage = 0;
        for (int i = 0; i < maxPages; i++) {
            if (result.itemsById.size() >= 30) break;
            JSONObject body;
            try {
                byte[] response = HttpClient.request(RebateCache.instance.goodsQueryUrl + query + "&pageIndex=" + (page + 1 + i), null, isRunning, buf);
                body = new JSONObject(new JSONTokener(new String(response, "UTF-8")));
            } catch (Exception e) {
                // A failed request or an unparsable body discards every item gathered so far.
                return null;
            }
            if (isRunning.isBlocked()) {
                result = null;
                break;
            }
            String errorCode = body.optString("error");
            if (errorCode != null && !"0".equals(errorCode)) {
                result = null;
                break;
            }
            JSONArray dataArray = body.optJSONArray("data");
            long totalCount = body.optLong("totalCount");
            if (dataArray == null) {
                // With no data, the loop stops unless the previous page said more results exist;
                // in that case it tries the next page.
                if (!result.isLoaded) break;
                continue;
            }
            int addedCount = 0;
            int dataLength = dataArray.length();
            for (int j = 0; j < dataLength; j++) {
                JSONObject dataItem = dataArray.optJSONObject(j);
                try {
                    RebateItem item = new RebateItem(result, dataItem.getLong("skuId"));
                    JSONObject commInfo = dataItem.optJSONObject("commissionInfo");
                    int rateHundredth = commInfo != null ? CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(commInfo.optString("couponCommission"))) : 0;
                    if (rateHundredth == 0) {
                        rateHundredth = commInfo != null ? CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(commInfo.optString("commission"))) : 0;
                    }
                    // Removes a tenth using integer division, so 57 becomes 57 - 5 = 52.
                    int netRate = rateHundredth - rateHundredth / 10;
                    int displayRate = netRate > 0 ? RebateCache.instance.applyRate(netRate) : 0;
                    item.textStart = displayRate;
                    String materialUrl = dataItem.getString("materialUrl");
                    if (materialUrl == null || materialUrl.length() == 0) continue;
                    if (!materialUrl.toLowerCase().startsWith("http")) {
                        materialUrl = "https://" + materialUrl;
                    }
                    item.productTitle = materialUrl;
                    JSONObject priceInfo = dataItem.optJSONObject("priceInfo");
                    // Falls back from lowestPrice to price, and skips the item if neither is above
                    // zero.
                    int lowPrice = CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(priceInfo.optString("lowestPrice")));
                    if (lowPrice <= 0) {
                        lowPrice = CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(priceInfo.optString("price")));
                        if (lowPrice <= 0) continue;
                    }
                    item.textLength = lowPrice;
                    int couponPrice = CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(priceInfo.optString("lowestCouponPrice")));
                    if (couponPrice <= 0) {
                        couponPrice = lowPrice;
                    }
                    item.textEnd = couponPrice;
                    // Each bound is off when zero or negative. minProfit is checked against the
                    // low price; the other two are checked against coupon price minus display
                    // rate, e.g. 4500 - 300 = 4200.
                    if ((minProfit <= 0 || item.textLength >= minProfit) &&
                            (minPrice <= 0 || item.textEnd - item.textStart >= minPrice) &&
                            (maxPrice <= 0 || item.textEnd - item.textStart <= maxPrice)) {
                        // Coupon saving: a low price of 5000 and a coupon price of 4500 give 500.
                        item.weight = item.textLength - item.textEnd;
                        String couponUrl = null;
                        JSONObject couponInfo = dataItem.optJSONObject("couponInfo");
                        if (couponInfo != null) {
                            JSONArray couponList = couponInfo.optJSONArray("couponList");
                            if (couponList != null) {
                                for (int k = 0; k < couponList.length(); k++) {
                                    JSONObject coupon = couponList.getJSONObject(k);
                                    boolean isBest = coupon.optInt("isBest") == 1;
                                    // Takes the first coupon whose quota the low price meets. A
                                    // later best coupon that also meets it replaces that choice
                                    // and ends the scan.
                                    if ((couponUrl == null || couponUrl.length() == 0 || isBest) &&
                                            lowPrice >= CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(coupon.optString("quota")))) {
                                        couponUrl = coupon.getString("link");
                                        if (isBest) break;
                                    }
                                }
                            }
                        }
                        item.shopName = couponUrl;
                        JSONObject docInfo = dataItem.optJSONObject("documentInfo");
                        if (docInfo != null) {
                            item.brand = docInfo.optString("document");
                        }
                        JSONObject imgInfo = dataItem.optJSONObject("imageInfo");
                        if (imgInfo != null) {
                            JSONArray imgList = imgInfo.optJSONArray("imageList");
                            if (imgList != null) {
                                for (int k = 0; k < imgList.length(); k++) {
                                    JSONObject imgObj = imgList.getJSONObject(k);
                                    imageUrls.add(imgObj.getString("url"));
                                }
                            }
                            // The shared set drops repeated URLs while keeping their order, then
                            // is cleared for the next item. An empty image list makes index 0
                            // throw, and the catch drops the item.
                            item.alternateTitles = imageUrls.toArray(new String[0]);
                            imageUrls.clear();
                            item.title = item.alternateTitles[0];
                        }
                        item.category = (int) dataItem.getLong("inOrderCount30Days");
                        String shopName2 = null;
                        int sellerId = 0;
                        int shopRating = 0;
                        JSONObject shopInfo = dataItem.getJSONObject("shopInfo");
                        if (shopInfo != null) {
                            shopName2 = shopInfo.getString("shopName");
                            sellerId = shopInfo.getInt("shopId");
                            shopRating = CommonUtils.toRoundedPercent(CommonUtils.parseDoubleOrZero(shopInfo.optString("shopLevel")));
                        }
                        item.timestamp = sellerId;
                        item.keywords = shopName2;
                        item.priceCode = shopRating;
                        item.subType = "g".equals(dataItem.getString("owner")) ? 11 : 0;
                        item.skuId = dataItem.optString("brandName");
                        item.hasImage = dataItem.optInt("isHot") == 1;
                        item.typeCode = dataItem.optInt("goodCommentsShare");
                        // && binds before ||. The item passes when it is hot with shop level above
                        // 400 and good-comment share above 95, or when the owner is g, or when the
                        // display rate is at least 20 with shop level at least 470 or rate at
                        // least 40. For example, rate 25 with level 450, not hot and not g, is
                        // rejected.
                        if (item.hasImage && item.priceCode > 400 && item.typeCode > 95 ||
                                item.subType != 0 ||
                                displayRate >= 20 && (item.priceCode >= 470 || displayRate >= 40)) {
                            item.name = dataItem.getString("skuName");
                            item.normalizedName = item.name;
                            JSONObject catInfo = dataItem.optJSONObject("categoryInfo");
                            item.cacheKeyA = catInfo.optLong("cid1");
                            item.cacheKeyB = catInfo.optLong("cid2");
                            item.cacheKeyC = catInfo.optLong("cid3");
                            item.description = catInfo.optString("cid3Name");
                            // The category name falls back from level 3 to level 2 to level 1
                            // while each is empty.
                            if (item.description == null || item.description.length() == 0) {
                                item.description = catInfo.optString("cid2Name");
                                if (item.description == null || item.description.length() == 0) {
                                    item.description = catInfo.optString("cid1Name");
                                }
                            }
                            if (item.isValid()) {
                                // seenTitles persists across calls, so an item whose first image
                                // was already returned is skipped and not counted.
                                if (!seenTitles.add(item.title)) {
                                    continue;
                                }
                                addedCount++;
                                // LinkedHashMap keeps server order. An equal key replaces the
                                // earlier item without growing the map.
                                result.itemsById.put(RebateList.makeKey(item.type, item.id), item);
                            }
                        }
                    }
                } catch (Exception ex2) {
                }
            }
            // Few usable items on this page: jump further ahead in the result pages
            if (addedCount < 6 && (stockFilter != 2 || totalCount - result.count > 300)) {
                // This adds to the loop's own i++. A sparse page skips 2 pages when stockFilter is
                // not 2, or 3 right after another sparse page. With stockFilter 2 it skips 1 or 2,
                // and only while more than 300 results lie beyond count. From page 0, a sparse
                // first page sets i to 2 and count to 90, and the next request asks for pageIndex
                // 4.
                i += stockFilter != 2 ? (addedInEmptyPage != 0 ? 3 : 2) : (addedInEmptyPage != 0 ? 2 : 1);
                addedInEmptyPage = 1;
            } else {
                addedInEmptyPage = 0;
            }
            // count covers every page consumed so far, skipped pages included. isLoaded says the
            // server has more results beyond it; when false, the loop ends.
            result.count = (page + 1 + i) * 30;
            result.isLoaded = totalCount > result.count;
            if (!result.isLoaded) break;
        }
        return result;
    }

    /**
     * Asks the app host for a seller's shop link and returns it only when the trimmed reply begins
     * with http. Any failure yields null.
     */
    public static String fetchShopUrl(long sellerId) {
        try {
            String query = "sellerid=" + sellerId;
            byte[] response = HttpClient.request("https://" + AppSettings.defaultHost + "/fanli/taobaoshop.jsp?" + query, null, null, new byte[512]);
            String shopUrl = new String(response, "UTF-8").trim();
            if (shopUrl.startsWith("http")) {
                return shopUrl;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void loadSkuDetails(RebateItem item, long skuId, byte[] buf) {
        String query = "skuId=" + skuId;
        JSONObject body;
        try {
            byte[] response = HttpClient.request(RebateCache.instance.goodsIntroUrl + query, null, null, buf);
            body = new JSONObject(new JSONTokener(new String(response, "UTF-8")));
        } catch (Exception e) {
            return;
        }
        String errorCode = body.optString("error");
        if (errorCode != null && !"0".equals(errorCode)) {
            return;
        }
        JSONObject dataObj = body.optJSONObject("data");
        if (dataObj == null) return;
        JSONArray itemDetails = dataObj.optJSONArray("item_detail");
        if (itemDetails == null || itemDetails.length() <= 0) return;
        item.tags = new String[itemDetails.length()];
        for (int i = 0; i < item.tags.length; i++) {
            item.tags[i] = itemDetails.optString(i);
            if (item.tags[i].startsWith("//")) {
                item.tags[i] = "http:" + item.tags[i];
            } else {
                if (item.tags[i].indexOf("://") == -1) {
                    item.tags[i] = "http://" + item.tags[i];
                }
            }
        }
    }

    /**
     * True only when the first data entry's isFreeShipping parses to a nonzero int. A failed
     * request, an error code or empty data all give false.
     */
    public static boolean hasFreeShipping(long skuId, byte[] buf) {
        String query = "skuIds=" + skuId;
        JSONObject body;
        try {
            byte[] response = HttpClient.request(RebateCache.instance.promoInfoUrl + query, null, null, buf);
            body = new JSONObject(new JSONTokener(new String(response, "UTF-8")));
        } catch (Exception e) {
            return false;
        }
        String errorCode = body.optString("error");
        if (errorCode != null && !"0".equals(errorCode)) {
            return false;
        }
        JSONArray dataArray = body.optJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0) return false;
        JSONObject dataObj = dataArray.optJSONObject(0);
        int val = CommonUtils.parseIntOr(dataObj.optString("isFreeShipping"), 0);
        if (val != 0) {
            return true;
        }
        return false;
    }
}
