/*
 * Queries the Taobao affiliate open API for products and shop details and turns the JSON responses
 * into RebateItem objects. searchProducts builds a parameter map and signs it with signParams,
 * using RebateCache.instance.userId as the secret. It then sends a GET to
 * RebateCache.instance.taobaoApiUrl and takes each returned item through promotion, coupon,
 * commission and rebate pricing before filtering it. loadShopInfo follows the same build, sign and
 * fetch path to fill in a product's shop image and link. On network, parse or error_response
 * failures, searchProducts returns null and loadShopInfo leaves the product unchanged.
 */
package com.selrara.fanli;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

public final class TaobaoClient {
	/**
	 * Place values for up to seven digits; an eighth digit makes numberFromFirstDigitToTail give
	 * up and return 0.
	 */
	private static final int powers[] = { 1, 10, 100, 1000, 10000, 100000, 1000000 };

	// 解析字符串中最后一段整数；遇到小数点或超过7位时返回0
	private static int numberFromFirstDigitToTail(String text) {

		final char[] chars = text.toCharArray();

		int j = 0;
		int r = 0;

		// Scans right to left, so the last run of digits is built units first: "每满300" gives 0*1 +
		// 0*10 + 3*100 = 300. A '.' met before that run ends returns 0 ("1.5" gives 0), but one
		// further left is never reached ("1.5满300" gives 300). Empty or digit-free text returns 0.
		for (int i = chars.length - 1; i >= 0; --i) {

			char c = chars[i];

			if (c >= '0' && c <= '9') {
				if (j == powers.length) {
					return 0;
				}
				r += powers[j++] * (c - '0');
			} else if (c == '.') {
				return 0;
			} else if (j > 0) {
				return r;
			}
		}

		return r;
	}

	public static RebateList searchProducts(String query, int priceFrom, int priceTo, int sortBy, int subType,
			boolean strict, String deviceIp, long adSpaceId, long shopId, int pageOffset, int pageSize, byte[] data,
			SyncCheck check) {

		// Converts a zero-based item offset to a one-based page, so offset 40 with size 20 gives
		// page 3; a pageSize of 0 throws ArithmeticException here.
		final int pageNumber = pageOffset / pageSize + 1;
		final HashMap<String, String> args = new HashMap<String, String>();

		if (priceTo > 0) {
			// The cap sent to the server is raised by 10% (priceTo 10000 becomes 11000). Items
			// listed above priceTo whose final user price is below it are still returned, and the
			// exact limit is applied to userPrice further down.
			args.put("end_price", CommonUtils.formatPrice((int) (priceTo * 1.1f)));
		}

		if (priceFrom > 0) {
			args.put("start_price", CommonUtils.formatPrice(priceFrom));
		}

		// sortBy 0 sorts by ascending price, 1 by descending price, and any other value by total
		// sales.
		if (sortBy == 0) {
			args.put("sort", "price_asc");
		} else if (sortBy == 1) {
			args.put("sort", "price_des");
		} else {
			args.put("sort", "total_sales_des");
		}

		args.put("page_size", String.valueOf(pageSize));
		args.put("page_no", String.valueOf(pageNumber));
		args.put("platform", "2");

		// subType 10 restricts the search to Tmall; the same code 10 is later written to
		// item.subType when user_type is 1.
		if (subType == 10) {
			args.put("is_tmall", "true");
		}

		if (strict) {
			args.put("include_good_rate", "true");
			args.put("include_rfd_rate", "true");
			args.put("start_dsr", "43000");
		}

		if (0L != 0L) {
			args.put("cat", "0");
		}

		if (query != null) {
			args.put("q", query);
		}

		if (deviceIp != null) {
			args.put("ip", deviceIp);
		}

		args.put("adzone_id", String.valueOf(adSpaceId));

		if (shopId != 0) {
			args.put("special_id", String.valueOf(shopId));
		}

		args.put("method", "taobao.tbk.dg.material.optional");
		args.put("app_key", "YOUR_APP_KEY");
		args.put("sign_method", "md5");
		args.put("timestamp", CommonUtils.formatTimestamp(System.currentTimeMillis()));
		args.put("format", "json");
		args.put("v", "2.0");

		// HashMap order is arbitrary, which does not matter because signParams sorts the keys.
		// Values are URL-encoded here but signed raw, and the hex sign goes last with no trailing
		// '&'.
		final StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : args.entrySet()) {
			params.append(entry.getKey()).append("=").append(CommonUtils.urlEncode(entry.getValue())).append("&");
		}

		params.append("sign").append("=").append(signParams(args, RebateCache.instance.userId));

		JSONObject json;
		try {
			json = new JSONObject(new JSONTokener(new String(HttpClient
					.get(RebateCache.instance.taobaoApiUrl + params.toString(), null, check, data), "UTF-8")));
		} catch (Exception x) {
			return null;
		}
		// A blocked check discards the response even though it parsed.
		if (check.isBlocked()) {
			return null;
		}

		if (json.optJSONObject("error_response") != null) {
			return null;
		}

		json = json.optJSONObject("tbk_dg_material_optional_response");
		final RebateList items = new RebateList();

		items.version = 1;
		items.itemsById = new LinkedHashMap<Long, RebateItem>();
		// count covers every item up to and including this page. With page 3 of size 20, count is
		// 60, so 75 total results makes isLoaded true because another page exists.
		items.count = pageNumber * pageSize;

		items.isLoaded = json.optLong("total_results") > items.count;

		json = json.optJSONObject("result_list");

		if (json != null) {
			final JSONArray mapData = json.optJSONArray("map_data");

			if (mapData != null) {
				RebateItem item;
				JSONObject info;
				// Reused for every item and cleared after each one; it gathers small_images, then
				// pict_url, in order and without duplicates.
				final LinkedHashSet<String> allImages = new LinkedHashSet<String>();
				for (int i = 0, size = mapData.length(); i < size; ++i) {
					info = mapData.optJSONObject(i);
					// A missing required field from the get* calls, a non-numeric commission_rate,
					// or an item with no images and an empty white_image throws here and skips
					// only that item.
					try {
						item = new RebateItem(info.getLong("item_id"));
						item.isActive = shopId != 0;
						item.normalizedName = info.optString("title");
						item.name = info.optString("short_title");

						if (item.name == null || item.name.length() == 0) {
							item.name = item.normalizedName;
						}

						if (item.normalizedName == null || item.normalizedName.length() == 0) {
							item.normalizedName = item.name;
						}

						item.category = info.getInt("volume");
						item.timestamp = info.getLong("seller_id");
						item.keywords = info.getString("shop_title");

						item.subType = info.getInt("user_type") == 1 ? 10 : 0;

						item.brand = info.optString("item_description");
						item.priceCode = info.optInt("shop_dsr");

						JSONObject imginfo = info.optJSONObject("small_images");
						if (imginfo != null) {
							JSONArray imgarr = imginfo.optJSONArray("string");
							if (imgarr != null) {
								for (int j = 0; j < imgarr.length(); j++) {
									allImages.add(imgarr.getString(j));
								}
							}
						}
						String single_small_image = info.optString("pict_url");
						if (single_small_image != null && single_small_image.length() > 0) {
							allImages.add(single_small_image);
						}
						item.alternateTitles = allImages.toArray(new String[0]);
						allImages.clear();

						item.title = info.optString("white_image");
						if (item.title == null || item.title.length() == 0) {
							item.title = item.alternateTitles[0];
						}

						item.productTitle = info.optString("coupon_share_url");
						// A coupon_share_url shorter than five characters is treated as absent,
						// and the plain url is used instead.
						if (item.productTitle == null || item.productTitle.length() < 5) {
							item.productTitle = info.getString("url");
						}

						if (item.productTitle.startsWith("//")) {
							item.productTitle = "https:" + item.productTitle;
						} else if (item.productTitle.indexOf("://") == -1) {
							item.productTitle = "https://" + item.productTitle;
						}

						item.quantity = CommonUtils.toCents(CommonUtils.parseAmount(info.optString("real_post_fee")));

						item.unit = info.optString("provcity");
						int taobaokePrice = Integer.parseInt(info.getString("commission_rate"));
						// 佣金比率以万分之一为单位
						final double commissionRate = taobaokePrice / 10000.0f;

						int price = CommonUtils.toCents(CommonUtils.parseAmount(info.optString("jdd_price")));
						final int listPrice = CommonUtils.toCents(CommonUtils.parseAmount(info.optString("zk_final_price")));
						item.textLength = listPrice;

						// A missing, non-positive or not-lower jdd_price falls back to
						// zk_final_price, so price never exceeds listPrice.
						if (price <= 0 || price >= listPrice) {
							price = listPrice;
						}

						// 跨店满减：每满X减Y，取优惠最大的一条
						int bestPrice = price;
						String promotion = info.optString("kuadian_promotion_info");
						if (promotion != null && promotion.length() > 0) {
							// Each comma-separated rule such as "每满300减30" splits on '减' into a
							// threshold and an amount, and the *100 turns both into cents. A rule
							// counts only when threshold > off > 0.
							String[] strArry = CommonUtils.split(promotion, ',');
							for (String s : strArry) {
								String[] d = CommonUtils.split(s, '减');
								if (d.length == 2) {
									final int threshold = numberFromFirstDigitToTail(d[0]) * 100;
									final int off = numberFromFirstDigitToTail(d[1]) * 100;
									if (threshold > 0 && off > 0 && threshold > off) {
										// The discount applies once per full threshold. Price
										// 65000 with 30000/3000 gives 65000 / 30000 = 2, so 65000
										// - 6000 = 59000. A price below the threshold gets no
										// discount and never replaces bestPrice.
										final int discounted = price - price / threshold * off;
										if (discounted < bestPrice) {
											// The winning rule and its saving go into rankScore,
											// rankBase and sizeCode; they are not set when no rule
											// lowers the price.
											item.rankScore = threshold;
											item.rankBase = off;
											item.sizeCode = price - discounted;
											bestPrice = discounted;
										}
									}
								}
							}
						}
						final int promotionDiscount = price - bestPrice;

						final int couponStartFee = CommonUtils.toCents(CommonUtils.parseAmount(info.optString("coupon_start_fee")));
						final int couponAmount = CommonUtils.toCents(CommonUtils.parseAmount(info.optString("coupon_amount")));
						item.weight = 0;

						// The coupon threshold is checked against the price before the promotion,
						// and weight records the coupon only when it applies.
						if (couponAmount > 0 && price >= couponStartFee) {
							price -= couponAmount;
							item.weight = couponAmount;
						}

						// Both discounts come off the price, for example 65000 - 5000 coupon -
						// 6000 promotion = 54000.
						final int finalPrice = price - promotionDiscount;
						// Truncated to int; at rate 0.15, 54000 gives 8100, and share is then 8100
						// - 810 = 7290.
						final int commission = (int) (commissionRate * finalPrice);

						// 扣除一成后再按用户比例计算返利
						final int share = commission - commission / 10;
						int rebate = 0;
						// rebate stays 0 unless share is positive.
						if (share > 0) {
							rebate = RebateCache.instance.applyRate(share);
						}

						// textEnd is the final price plus the real_post_fee postage, and userPrice
						// subtracts the rebate from it. priceTo is compared against userPrice in
						// the same cent units.
						item.textEnd = finalPrice + item.quantity;
						item.textStart = rebate;
						final int userPrice = item.textEnd - item.textStart;

						if (priceTo <= 0 || userPrice <= priceTo) {
							// 非高评分天猫店铺时，按返利和店铺评分过滤
							if (item.subType == 0 || item.priceCode < 40000) {
								// Outside the exempt case, a rebate below 20 always drops the
								// item, and a rebate below 40 also drops it when shop_dsr is under
								// 47000. Items with subType 10 and shop_dsr of at least 40000 skip
								// both checks.
								if (rebate < 20) {
									continue;
								}
								if (item.priceCode < 47000 && rebate < 40) {
									continue;
								}
							}

							item.description = info.optString("category_name");

							if (item.isValid()) {
								// A repeated key replaces the earlier item but keeps its first
								// position, so the map keeps the response order.
								items.itemsById.put(RebateList.makeKey(item.type, item.id), item);
							}
						}
					} catch (Exception x) {
						continue;
					}
				}
			}
		}

		// A missing result_list or map_data still returns a non-null, empty list.
		return items;
	}

	/**
	 * Builds secret + key1value1 + key2value2 + ... + secret over the keys in sorted String order,
	 * skipping null or empty values, and returns its md5 hex. For example, {q=abc, v=2.0, x=""}
	 * with secret S signs "Sqabcv2.0S". Every parameter must be in the map before this call.
	 */
	public static String signParams(final Map<String, String> params, String appKey) {

		final String[] keys = params.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		final StringBuilder sign = new StringBuilder();
		sign.append(appKey);

		for (String key : keys) {
			String value = params.get(key);
			if (value != null && value.length() > 0) {
				sign.append(key).append(value);
			}
		}
		sign.append(appKey);

		return CommonUtils.md5Hex(sign.toString());
	}
	
	/**
	 * Searches shops by name (up to 100 results) and fills the product from the first result whose
	 * user_id equals sellerId. Any failure, or no match, returns with product unchanged.
	 */
	public static void loadShopInfo(RebateItem product,String name,long sellerId, byte[] data) {
		HashMap<String, String> args = new HashMap<String, String>();

		args.put("page_size", String.valueOf(100));
		args.put("format", "json");
		args.put("q",  name );
		args.put("fields", "user_id,pict_url,shop_url");
		args.put("method", "taobao.tbk.shop.get");
		args.put("app_key", "YOUR_APP_KEY");
		args.put("sign_method", "md5");
		args.put("timestamp", CommonUtils.formatTimestamp(System.currentTimeMillis()));
		args.put("v", "2.0");

		StringBuilder params = new StringBuilder();
		for(Map.Entry<String, String> entry : args.entrySet()) {
			params.append(entry.getKey()).append("=").append(CommonUtils.urlEncode(entry.getValue())).append("&");
		}

		params.append("sign").append("=").append(signParams(args, RebateCache.instance.userId));
		
		JSONObject json;

		try {
			json = new JSONObject(new JSONTokener(new String(HttpClient.get(
					RebateCache.instance.taobaoApiUrl + params.toString(), null, null, data), "UTF-8")));
		} catch (Exception x) {
			return;
		}
		
		if(json.optJSONObject("error_response") != null) {
			return;
		}
		
		json = json.optJSONObject("tbk_shop_get_response");
		
		if(json != null) {
			json = json.optJSONObject("results");
			
			if(json != null) {
				JSONArray shops = json.optJSONArray("n_tbk_shop");
				
				if(shops != null) {
					for(int i = 0,size = shops.length();i < size;++i) {
						JSONObject info = shops.optJSONObject(i);
						if( sellerId == info.optLong("user_id")) {
							product.imageUrl = info.optString("pict_url");
							// ProductFetcher.fetchShopUrl is tried first; the API's shop_url is
							// used only when it returns null.
							product.shortUrl = ProductFetcher.fetchShopUrl(sellerId);
							if(product.shortUrl == null) {
								product.shortUrl = info.optString("shop_url");
							}
							return;
						}
					}

				}
			}
		}
	}
}
