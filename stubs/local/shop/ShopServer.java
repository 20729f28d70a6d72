/*
 * Stand-in for the servers that the shopping panel talks to: the Taobao and PDD open APIs that
 * the product search and the product's shop ask, JD's goods query, and the app server's
 * rebate pages (/fanli/addfav.jsp,
 * removefav.jsp, favitems.jsp, myacc.jsp, events.jsp (the account's further lines), tkl.jsp and
 * tkl_g.jsp (signed in or not), which turn a Taobao or JD product's link, or a PDD product's
 * rebate, into its rebate link, taobaoshop.jsp
 * (a shop's rebate link), setaliuid.jsp (the payout account), pretx.jsp (the password check before
 * a withdrawal), tixian.jsp (the withdrawal) and ssm.jsp (the rebate settings: the JD API's
 * addresses, the account's favourites and level, the rebate plan, the keys, the asking address,
 * the ad ids and the flags)), the product and shop pictures (/img/) and JD's logo
 * (/fanli/jdlogo.png). The
 * real services are not rebuilt: this small local HTTPS server holds a short product list and
 * searches it by the words, price bounds, shop kind and order of each request, answering in the
 * JSON form TaobaoClient parses; it holds a short PDD list as well, which it searches by the
 * keyword, the range_list (price, commission, shop score), merchant kinds, brand goods
 * (is_brand_goods) and sort_type, paging on by list_id, and for whose products it answers the
 * gallery, the shop and the shop's link
 * (pdd.ddk.goods.detail, merchant.list.get, mall.url.gen), in the JSON form PddApi parses; it
 * searches a short JD list by the words, price bounds, shop level and JD's own shops of each
 * query, a page at a time, answering in the form ProductFetcher parses, and for an opened one its
 * detail pictures, its shipping (free from JD's own shops) and its shop's short link (goodsintro,
 * promotiongoodsinfo, prombyuid); it finds the shops by
 * name; it keeps each account's favourites as the item records the app uploads, and an account whose
 * lines (rebates, withdrawals, payout account set) it reports ten at a time, the newest first, in
 * the binary form NoteRecord reads, with its payout account and its balance, which a withdrawal
 * pays out whole. The pictures are plain placeholders it draws: a disc on white, its colour
 * telling the products and shops apart (JD's logo a red one). The app finds it through
 * AppSettings.defaultHost (set to host()) and RebateCache's taobaoApiUrl and pddApiUrl (set to
 * taobaoUrl() and pddUrl()), goodsQueryUrl (set to jdUrl()) and goodsIntroUrl, promoInfoUrl and
 * promoByUidUrl (set to jdIntroUrl(), jdPromoInfoUrl() and jdPromoByUidUrl()). Its certificate is a
 * self-signed one for "localhost", the one that
 * local.LocalHttps keeps for all the stand-ins (certificate()).
 */
package local.shop;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer extends local.LocalHttps {
	/** One product: id, title, shop, Tmall or not, price and list price in cents, sales, commission in 1/10000. */
	static final class Product {
		final long id;
		final String title;
		final String shop;
		final boolean tmall;
		final int price;
		final int listPrice;
		final int sales;
		final int commission;

		Product(long id, String title, String shop, boolean tmall, int price, int listPrice, int sales, int commission) {
			this.id = id;
			this.title = title;
			this.shop = shop;
			this.tmall = tmall;
			this.price = price;
			this.listPrice = listPrice;
			this.sales = sales;
			this.commission = commission;
		}
	}

	/** One PDD product: id, name, shop, merchant kind (3 flagship, 4 exclusive, 5 specialty, 6 plain), group and single price in cents, sales, promotion rate in 1/1000, shop score (4.80 as 480), brand goods or not. */
	static final class PddProduct {
		final long id;
		final String name;
		final String mall;
		final int kind;
		final int groupPrice;
		final int price;
		final int sales;
		final int rate;
		final int score;
		final boolean brand;

		PddProduct(long id, String name, String mall, int kind, int groupPrice, int price, int sales, int rate, int score, boolean brand) {
			this.id = id;
			this.name = name;
			this.mall = mall;
			this.kind = kind;
			this.groupPrice = groupPrice;
			this.price = price;
			this.sales = sales;
			this.rate = rate;
			this.score = score;
			this.brand = brand;
		}

		/** Its value for a search's range_id: 0 and 1 the lowest price, 5 sales, 6 the commission in cents, 7 to 9 the shop score; -1 for others. */
		long range(int rangeId) {
			switch (rangeId) {
				case 0: case 1: return Math.min(groupPrice, price);
				case 5: return sales;
				case 6: return (long) Math.min(groupPrice, price) * rate / 1000;
				case 7: case 8: case 9: return score;
				default: return -1;
			}
		}

		/** The word PDD gives its shop's scores in. */
		String level() {
			return score >= 480 ? "高" : "中";
		}
	}

	/** One JD product: sku id, name, shop, JD's own shop or not, shop level in 1/100, price in cents, sales in 30 days, commission in 1/10000. */
	static final class JdProduct {
		final long sku;
		final String name;
		final String shop;
		final boolean own;
		final int shopLevel;
		final int price;
		final int sales;
		final int commission;

		JdProduct(long sku, String name, String shop, boolean own, int shopLevel, int price, int sales, int commission) {
			this.sku = sku;
			this.name = name;
			this.shop = shop;
			this.own = own;
			this.shopLevel = shopLevel;
			this.price = price;
			this.sales = sales;
			this.commission = commission;
		}
	}

	private final List<Product> products = new ArrayList<>();
	private final List<PddProduct> pddProducts = new ArrayList<>();
	/** A PDD search's list_id to the products it found, in its order, which its further pages come from. */
	private final Map<String, List<PddProduct>> pddLists = new HashMap<>();
	private final List<JdProduct> jdProducts = new ArrayList<>();
	/** Account to its favourite item records, in the order they were added. */
	private final Map<String, LinkedHashMap<String, byte[]>> favorites = new HashMap<>();
	/** Account to its lines, the oldest first: time, platform, amount in cents, order number, type (0 withdrawal, 1 rebate, 2 payout account set). */
	private final Map<String, List<Object[]>> rebates = new HashMap<>();
	/** Account to its payout account, "account|name". */
	private final Map<String, String> payouts = new HashMap<>();
	/** Account to its password, which a withdrawal asks for. */
	private final Map<String, String> passwords = new HashMap<>();
	/** Account to the key that its last password check gave for one withdrawal. */
	private final Map<String, String> withdrawalKeys = new HashMap<>();
	private final Random random = new Random();
	/** The lines that one reply holds at most. */
	static final int PAGE = 10;

	/** The account whose pid the links of guests and shops carry. */
	static final String GUEST = "guest";

	/** Port 0 picks a free port. */
	public ShopServer(int port) throws Exception {
		super(port);
		serve();
		server.start();
	}

	/** On the host of another stand-in, the sign-in one's, as the app asks its rebate pages where it signs in. */
	public ShopServer(local.LocalHttps host) throws Exception {
		super(host);
		serve();
	}

	private void serve() {
		products.add(new Product(1001, "Ceramic tea cup", "Kiln House", false, 3900, 4900, 1200, 900));
		products.add(new Product(1002, "Glass tea pot", "Kiln House", false, 8900, 9900, 650, 800));
		products.add(new Product(1003, "Bamboo tea tray", "Forest Goods", true, 12900, 15900, 300, 1200));
		products.add(new Product(1004, "Steel water bottle", "Trail Supply", true, 5900, 6900, 2400, 700));
		products.add(new Product(1005, "Notebook with dotted pages", "Paper Lane", false, 1900, 2500, 5100, 1500));
		jdProducts.add(new JdProduct(3001, "Green tea gift tin", "Jade Leaf", true, 490, 5900, 2600, 800));
		jdProducts.add(new JdProduct(3002, "Cast iron tea kettle", "Mountain Forge", false, 460, 15900, 420, 1200));
		jdProducts.add(new JdProduct(3003, "Desk lamp with dimmer", "Bright Home", false, 480, 9900, 900, 600));
		server.createContext("/goodsquery", ex -> reply(ex, jdSearch(ex.getRequestURI().getRawQuery())));
		server.createContext("/goodsintro", ex -> reply(ex, jdIntro(ex.getRequestURI().getRawQuery())));
		server.createContext("/promotiongoodsinfo", ex -> reply(ex, jdShipping(ex.getRequestURI().getRawQuery())));
		server.createContext("/prombyuid", ex -> reply(ex, jdShopLink(ex.getRequestURI().getRawQuery())));
		server.createContext("/router/rest", ex -> reply(ex, search(ex.getRequestURI().getRawQuery())));
		pddProducts.add(new PddProduct(2001, "Clay tea kettle", "Red Clay Mall", 3, 3500, 3900, 2600, 150, 490, true));
		pddProducts.add(new PddProduct(2002, "Loose leaf green tea", "Spring Hill Tea", 5, 2600, 2900, 1800, 200, 480, false));
		pddProducts.add(new PddProduct(2003, "Cotton tote bag", "Canvas Works", 6, 1500, 1800, 900, 220, 460, false));
		server.createContext("/api/router", ex -> reply(ex, pdd(form(new String(body(ex), StandardCharsets.UTF_8)))));
		server.createContext("/fanli/addfav.jsp", ex -> reply(ex, addFavorite(body(ex))));
		server.createContext("/fanli/removefav.jsp", ex -> reply(ex, removeFavorite(body(ex))));
		server.createContext("/fanli/favitems.jsp", ex -> reply(ex, listFavorites(body(ex))));
		server.createContext("/fanli/myacc.jsp", ex -> reply(ex, account(body(ex))));
		server.createContext("/fanli/tkl.jsp", ex -> reply(ex, rebateLink(body(ex), true)));
		server.createContext("/fanli/tkl_g.jsp", ex -> reply(ex, rebateLink(body(ex), false)));
		server.createContext("/fanli/events.jsp", ex -> reply(ex, moreLines(body(ex))));
		server.createContext("/fanli/setaliuid.jsp", ex -> reply(ex, setPayout(body(ex))));
		server.createContext("/fanli/pretx.jsp", ex -> reply(ex, checkPassword(body(ex))));
		server.createContext("/fanli/tixian.jsp", ex -> reply(ex, withdraw(body(ex))));
		server.createContext("/fanli/taobaoshop.jsp", ex -> reply(ex, shopRebateLink(ex.getRequestURI().getRawQuery())));
		server.createContext("/fanli/ssm.jsp", ex -> reply(ex, rebateSettings(body(ex), ex.getRemoteAddress().getAddress().getAddress())));
		// JD's logo, which the opened JD product shows for its shop's: a disc in JD's red
		server.createContext("/fanli/jdlogo.png", ex -> reply(ex, disc(new Color(0xE1251B))));
		server.createContext("/img/", ex -> {
			byte[] png = picture(ex.getRequestURI().getPath());
			if (png != null) reply(ex, png);
			else ex.sendResponseHeaders(404, -1);
			ex.close();
		});
	}

	public String taobaoUrl() {
		return "https://" + host() + "/router/rest?";
	}

	public String pddUrl() {
		return "https://" + host() + "/api/router";
	}

	public String jdUrl() {
		return "https://" + host() + "/goodsquery?";
	}

	public String jdIntroUrl() {
		return "https://" + host() + "/goodsintro?";
	}

	public String jdPromoInfoUrl() {
		return "https://" + host() + "/promotiongoodsinfo?";
	}

	public String jdPromoByUidUrl() {
		return "https://" + host() + "/prombyuid?";
	}

	/** Adds a rebate line to the account, as an order that earned amount cents would. */
	public synchronized void addRebate(String account, int platform, int amount, String orderNo) {
		addLine(account, 1, platform, amount, orderNo);
	}

	/** Sets the account's password, the one a withdrawal asks for. */
	public synchronized void setPassword(String account, String password) {
		passwords.put(account, password);
	}

	private void addLine(String account, int type, int platform, int amount, String orderNo) {
		rebates.computeIfAbsent(account, k -> new ArrayList<>()).add(new Object[]{System.currentTimeMillis(), platform, amount, orderNo, type});
	}

	/** The ids of the account's favourites, in the order they were added. */
	public synchronized List<Long> favoriteIds(String account) {
		List<Long> ids = new ArrayList<>();
		LinkedHashMap<String, byte[]> map = favorites.get(account);
		if (map != null)
			for (byte[] item : map.values()) ids.add(readLong(item, 2));
		return ids;
	}

	/** The search: q, start_price, end_price (yuan), sort (price_asc, price_des or sales), page_no, page_size, is_tmall. */
	synchronized byte[] search(String rawQuery) {
		Map<String, String> q = form(rawQuery == null ? "" : rawQuery);
		String words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
		if ("taobao.tbk.shop.get".equals(q.get("method"))) return shops(words);
		int from = cents(q.get("start_price")), to = cents(q.get("end_price"));
		boolean tmallOnly = "true".equals(q.get("is_tmall"));
		List<Product> found = new ArrayList<>();
		for (Product p : products) {
			boolean match = true;
			for (String w : words.split("\\s+"))
				if (w.length() > 0 && !p.title.toLowerCase(Locale.ROOT).contains(w)) match = false;
			if (match && (from <= 0 || p.price >= from) && (to <= 0 || p.price <= to) && (!tmallOnly || p.tmall))
				found.add(p);
		}
		String sort = q.getOrDefault("sort", "");
		if (sort.equals("price_asc")) found.sort((a, b) -> a.price - b.price);
		else if (sort.equals("price_des")) found.sort((a, b) -> b.price - a.price);
		else found.sort((a, b) -> b.sales - a.sales);
		int size = Math.max(1, parse(q.get("page_size"), 20)), page = Math.max(1, parse(q.get("page_no"), 1));
		StringBuilder sb = new StringBuilder("{\"tbk_dg_material_optional_response\":{\"total_results\":").append(found.size())
				.append(",\"result_list\":{\"map_data\":[");
		for (int i = (page - 1) * size, n = 0; i < found.size() && n < size; i++, n++) {
			Product p = found.get(i);
			if (n > 0) sb.append(',');
			String image = "https://" + host() + "/img/" + p.id + ".jpg";
			sb.append("{\"item_id\":").append(p.id).append(",\"title\":\"").append(p.title).append("\",\"short_title\":\"").append(p.title)
					.append("\",\"volume\":").append(p.sales).append(",\"seller_id\":").append(sellerId(p.shop))
					.append(",\"shop_title\":\"").append(p.shop).append("\",\"user_type\":").append(p.tmall ? 1 : 0)
					.append(",\"shop_dsr\":48500,\"pict_url\":\"").append(image).append("\",\"small_images\":{\"string\":[\"").append(image)
					.append("\"]},\"url\":\"//").append(host()).append("/item/").append(p.id)
					.append("\",\"real_post_fee\":\"0.00\",\"provcity\":\"Hangzhou\",\"commission_rate\":\"").append(p.commission)
					.append("\",\"zk_final_price\":\"").append(yuan(p.listPrice)).append("\",\"jdd_price\":\"").append(yuan(p.price))
					.append("\",\"coupon_start_fee\":\"0\",\"coupon_amount\":\"0\",\"category_name\":\"Home\"}");
		}
		return sb.append("]}}}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The PDD open API: the form's type names the call, answered in the JSON form PddApi parses. */
	synchronized byte[] pdd(Map<String, String> q) {
		String type = q.getOrDefault("type", "");
		JSONObject answer = new JSONObject();
		try {
			if (type.equals("pdd.ddk.goods.search")) answer.put("goods_search_response", pddSearch(q));
			else if (type.equals("pdd.ddk.goods.detail")) answer.put("goods_detail_response", new JSONObject().put("goods_details", pddDetails(q.get("goods_id_list"))));
			else if (type.equals("pdd.ddk.mall.url.gen")) answer.put("mall_coupon_generate_url_response", new JSONObject().put("list", mallLinks(q)));
			else if (type.equals("pdd.ddk.merchant.list.get")) answer.put("merchant_list_response", new JSONObject().put("mall_search_info_vo_list", malls(q.get("mall_id_list"))));
			else answer.put("error_response", new JSONObject().put("error_code", 10000).put("error_msg", "unknown type"));
		} catch (JSONException e) {
			return "{\"error_response\":{\"error_code\":10001,\"error_msg\":\"bad parameter\"}}".getBytes(StandardCharsets.UTF_8);
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * keyword, range_list (see PddProduct.range), merchant_type_list, is_brand_goods (brand goods
	 * only), sort_type (9 price up, 10 price down, 6 sales down, others as listed), page and
	 * page_size. A list_id pages on through
	 * the products that the search which gave it found.
	 */
	private JSONObject pddSearch(Map<String, String> q) throws JSONException {
		String listId = q.get("list_id");
		List<PddProduct> found = listId == null ? null : pddLists.get(listId);
		if (found == null) {
			found = new ArrayList<>();
			String words = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
			List<Long> kinds = q.containsKey("merchant_type_list") ? ids(q.get("merchant_type_list")) : null;
			boolean brandOnly = "true".equals(q.get("is_brand_goods"));
			JSONArray ranges = new JSONArray(q.getOrDefault("range_list", "[]"));
			for (PddProduct p : pddProducts) {
				boolean match = (kinds == null || kinds.contains((long) p.kind)) && (!brandOnly || p.brand);
				for (String w : words.split("\\s+"))
					if (w.length() > 0 && !p.name.toLowerCase(Locale.ROOT).contains(w)) match = false;
				for (int i = 0; i < ranges.length(); i++) {
					JSONObject r = ranges.getJSONObject(i);
					long v = p.range(r.getInt("range_id"));
					if (v >= 0 && (v < r.getLong("range_from") || v > r.getLong("range_to"))) match = false;
				}
				if (match) found.add(p);
			}
			String sort = q.getOrDefault("sort_type", "0");
			if (sort.equals("9")) found.sort((a, b) -> Long.compare(a.range(1), b.range(1)));
			else if (sort.equals("10")) found.sort((a, b) -> Long.compare(b.range(1), a.range(1)));
			else if (sort.equals("6")) found.sort((a, b) -> b.sales - a.sales);
			listId = "list" + (pddLists.size() + 1);
			pddLists.put(listId, found);
		}
		int size = Math.max(1, parse(q.get("page_size"), 20)), page = Math.max(1, parse(q.get("page"), 1));
		JSONArray goods = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			PddProduct p = found.get(i);
			// one category for all, as the Taobao list has one (Home)
			goods.put(new JSONObject().put("goods_id", p.id).put("goods_name", p.name).put("goods_desc", p.name + ", from " + p.mall)
					.put("goods_thumbnail_url", "https://" + host() + "/img/" + p.id + ".jpg").put("mall_id", sellerId(p.mall))
					.put("mall_name", p.mall).put("merchant_type", p.kind).put("sales_tip", String.valueOf(p.sales))
					.put("min_group_price", p.groupPrice).put("min_normal_price", p.price).put("promotion_rate", p.rate)
					.put("cat_ids", new JSONArray().put(1)).put("desc_txt", p.level()).put("serv_txt", p.level()));
		}
		return new JSONObject().put("total_count", found.size()).put("list_id", listId).put("goods_list", goods);
	}

	/** The products of goods_id_list ("[id,...]"): name, prices and the gallery, its picture and two views. */
	private JSONArray pddDetails(String idList) throws JSONException {
		JSONArray details = new JSONArray();
		List<Long> ids = ids(idList);
		for (PddProduct p : pddProducts)
			if (ids.contains(p.id)) {
				String img = "https://" + host() + "/img/" + p.id;
				details.put(new JSONObject().put("goods_id", p.id).put("goods_name", p.name).put("mall_name", p.mall)
						.put("min_group_price", p.groupPrice).put("min_normal_price", p.price)
						.put("goods_gallery_urls", new JSONArray().put(img + ".jpg").put(img + "1.jpg").put(img + "2.jpg")));
			}
		return details;
	}

	/** mall_id's shop link carrying the pid, for the web and the phone; none for no shop. */
	private JSONArray mallLinks(Map<String, String> q) throws JSONException {
		JSONArray links = new JSONArray();
		for (PddProduct p : pddProducts)
			if (String.valueOf(sellerId(p.mall)).equals(q.get("mall_id"))) {
				String tail = sellerId(p.mall) + "?pid=" + q.get("pid");
				return links.put(new JSONObject().put("url", "https://" + host() + "/mall/" + tail).put("mobile_url", "https://" + host() + "/m/mall/" + tail));
			}
		return links;
	}

	/** The shops of mall_id_list ("[id,...]"): name, kind, logo and the words for its scores. */
	private JSONArray malls(String idList) throws JSONException {
		JSONArray malls = new JSONArray();
		List<Long> ids = ids(idList);
		List<String> seen = new ArrayList<>();
		for (PddProduct p : pddProducts)
			if (ids.contains(sellerId(p.mall)) && !seen.contains(p.mall)) {
				seen.add(p.mall);
				malls.put(new JSONObject().put("mall_id", sellerId(p.mall)).put("mall_name", p.mall).put("merchant_type", p.kind)
						.put("img_url", "https://" + host() + "/img/" + sellerId(p.mall) + ".jpg").put("desc_txt", p.level()).put("serv_txt", p.level()));
			}
		return malls;
	}

	/** Whether the picture id is a PDD product's, one of its views or its shop's. */
	private boolean pddPicture(String id) {
		for (PddProduct p : pddProducts)
			if (id.equals(String.valueOf(p.id)) || id.equals(p.id + "1") || id.equals(p.id + "2") || id.equals(String.valueOf(sellerId(p.mall))))
				return true;
		return false;
	}

	/** A JSON list of numbers, "[1,2]". */
	private static List<Long> ids(String list) throws JSONException {
		JSONArray a = new JSONArray(list == null ? "[]" : list);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) ids.add(a.getLong(i));
		return ids;
	}

	/** A form or query, "a=1&b=2", decoded. */
	private static Map<String, String> form(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/**
	 * The JD goods query: keyword, pricefrom and priceto (yuan), owner (g: JD's own shops only),
	 * shopLevelFrom, sort (asc or desc) of the orders' commission in 30 days, pageIndex and
	 * pageSize. Answers in the form ProductFetcher parses.
	 */
	synchronized byte[] jdSearch(String rawQuery) {
		Map<String, String> q = form(rawQuery == null ? "" : rawQuery);
		String words = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
		int from = cents(q.get("pricefrom")), to = cents(q.get("priceto")), level = cents(q.get("shopLevelFrom"));
		boolean ownOnly = "g".equals(q.get("owner"));
		List<JdProduct> found = new ArrayList<>();
		for (JdProduct p : jdProducts) {
			boolean match = true;
			for (String w : words.split("\\s+"))
				if (w.length() > 0 && !p.name.toLowerCase(Locale.ROOT).contains(w)) match = false;
			if (match && (from <= 0 || p.price >= from) && (to <= 0 || p.price <= to) && p.shopLevel >= level && (!ownOnly || p.own))
				found.add(p);
		}
		found.sort((a, b) -> Long.compare((long) b.sales * b.price * b.commission, (long) a.sales * a.price * a.commission));
		if ("asc".equals(q.get("sort"))) java.util.Collections.reverse(found);
		int size = Math.max(1, parse(q.get("pageSize"), 20)), page = Math.max(1, parse(q.get("pageIndex"), 1));
		StringBuilder sb = new StringBuilder("{\"error\":\"0\",\"totalCount\":").append(found.size()).append(",\"data\":[");
		for (int i = (page - 1) * size, n = 0; i < found.size() && n < size; i++, n++) {
			JdProduct p = found.get(i);
			if (n > 0) sb.append(',');
			sb.append("{\"skuId\":").append(p.sku).append(",\"skuName\":\"").append(p.name).append("\",\"owner\":\"").append(p.own ? "g" : "p")
					.append("\",\"inOrderCount30Days\":").append(p.sales).append(",\"materialUrl\":\"").append(host()).append("/jd/").append(p.sku)
					.append("\",\"priceInfo\":{\"price\":\"").append(yuan(p.price)).append("\"},\"commissionInfo\":{\"commission\":\"")
					.append(yuan(p.price * p.commission / 10000)).append("\"},\"shopInfo\":{\"shopName\":\"").append(p.shop)
					.append("\",\"shopId\":").append(sellerId(p.shop)).append(",\"shopLevel\":\"").append(yuan(p.shopLevel))
					.append("\"},\"imageInfo\":{\"imageList\":[{\"url\":\"https://").append(host()).append("/img/").append(p.sku)
					.append(".jpg\"}]},\"categoryInfo\":{\"cid1\":1620,\"cid2\":1621,\"cid3\":1622,\"cid3Name\":\"Home\"}}");
		}
		return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** skuId: the JD product's detail pictures (its own and two views) as goodsintro's item_detail, or error 1 for none. */
	synchronized byte[] jdIntro(String rawQuery) {
		String sku = form(rawQuery == null ? "" : rawQuery).get("skuId");
		for (JdProduct p : jdProducts)
			if (String.valueOf(p.sku).equals(sku)) {
				String img = "\"https://" + host() + "/img/" + p.sku;
				return ("{\"error\":\"0\",\"data\":{\"item_detail\":[" + img + ".jpg\"," + img + "1.jpg\"," + img + "2.jpg\"]}}").getBytes(StandardCharsets.UTF_8);
			}
		return "{\"error\":\"1\"}".getBytes(StandardCharsets.UTF_8);
	}

	/** skuIds (comma separated): whether each JD product of them ships free, as JD's own shops do. */
	synchronized byte[] jdShipping(String rawQuery) {
		List<String> skus = java.util.Arrays.asList(form(rawQuery == null ? "" : rawQuery).getOrDefault("skuIds", "").split(","));
		StringBuilder sb = new StringBuilder("{\"error\":\"0\",\"data\":[");
		for (JdProduct p : jdProducts)
			if (skus.contains(String.valueOf(p.sku)))
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"skuId\":").append(p.sku).append(",\"isFreeShipping\":\"").append(p.own ? 1 : 0).append("\"}");
		return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * materialId (a JD shop's page, ending in index-, its shop id and .html), unionId, positionId:
	 * the shop's short link carrying the union and position, or error 1 for no shop of the JD list.
	 */
	synchronized byte[] jdShopLink(String rawQuery) {
		Map<String, String> q = form(rawQuery == null ? "" : rawQuery);
		for (JdProduct p : jdProducts)
			if (q.getOrDefault("materialId", "").endsWith("/index-" + sellerId(p.shop) + ".html"))
				return ("{\"error\":\"0\",\"data\":{\"shortURL\":\"https://" + host() + "/u/" + sellerId(p.shop) + "?unionId=" + q.get("unionId")
						+ "&positionId=" + q.get("positionId") + "\"}}").getBytes(StandardCharsets.UTF_8);
		return "{\"error\":\"1\"}".getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Body: 0, token (none when not signed in), payload, the app's mode. Answers the rebate
	 * settings, in the form RebateCache.readLegacy reads: the mode and the JD API's addresses (this
	 * server's), when signed in the keys of the account's favourites and its level (its rebated
	 * orders), then the rebate plan (the threshold, the share past it and the levels' shares, as
	 * the app's defaults), the PDD and Taobao keys, the address the request came from, the adzone id, the account's special
	 * id (0 when not signed in), and the flags: JD search on, notices on.
	 */
	synchronized byte[] rebateSettings(byte[] body, byte[] address) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		readString(in);
		int mode = in.read();
		ByteArrayOutputStream out = status0();
		out.write(0);
		out.write(1);
		out.write(mode);
		for (String url : new String[]{jdUrl(), jdIntroUrl(), jdPromoInfoUrl(), jdPromoByUidUrl()}) writeString(out, url);
		if (token != null) {
			LinkedHashMap<String, byte[]> map = favorites.getOrDefault(token, new LinkedHashMap<>());
			out.write(map.size() >> 8);
			out.write(map.size());
			for (byte[] item : map.values()) writeLong(out, readLong(item, 2) * 6 + (item[1] & 0xff));
			out.write((int) Math.min(255, rebates.getOrDefault(token, new ArrayList<>()).stream().filter(l -> (Integer) l[4] == 1).count()));
		}
		out.write(2000 >> 8);
		out.write(2000 & 0xff);
		out.write(55);
		writeString(out, "pdd-" + host());
		writeString(out, "taobao-" + host());
		out.write(address, 0, 4);
		writeLong(out, sellerId(GUEST));
		writeLong(out, token == null ? 0 : sellerId(token));
		for (int v : new int[]{75, 70, 66, 83, 3}) out.write(v);
		return out.toByteArray();
	}

	/** Body: 0, account, payload, the item record, a flag byte, the source tag. Answers the item's link. */
	synchronized byte[] addFavorite(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String account = readString(in);
		readString(in);
		if (account == null) return status(999);
		int start = body.length - in.available();
		skipItem(in);
		byte[] item = java.util.Arrays.copyOfRange(body, start, body.length - in.available());
		favorites.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(key(item[1] & 0xff, readLong(item, 2)), item);
		ByteArrayOutputStream out = status0();
		byte[] link = ("https://" + host() + "/item/" + readLong(item, 2)).getBytes(StandardCharsets.UTF_8);
		out.write(link.length >> 8);
		out.write(link.length);
		out.write(link);
		return out.toByteArray();
	}

	/** Body: 0, account, payload, the item's type, the low 16 bits of its id. */
	synchronized byte[] removeFavorite(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String account = readString(in);
		readString(in);
		if (account == null) return status(999);
		int type = in.read();
		int low = (in.read() << 8) | in.read();
		LinkedHashMap<String, byte[]> map = favorites.get(account);
		if (map != null)
			map.values().removeIf(item -> (item[1] & 0xff) == type && (readLong(item, 2) & 0xffff) == low);
		return status(0);
	}

	/** Body: 0, account, payload. Answers the count and the records. */
	synchronized byte[] listFavorites(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String account = readString(in);
		if (account == null) return status(999);
		LinkedHashMap<String, byte[]> map = favorites.getOrDefault(account, new LinkedHashMap<>());
		ByteArrayOutputStream out = status0();
		out.write(map.size() >> 8);
		out.write(map.size());
		for (byte[] item : map.values()) out.write(item);
		return out.toByteArray();
	}

	/**
	 * Body: 1, token and payload when signed in, the product's link, when signed in the rebate the
	 * app showed (a 1 and its pid, platform, item id, link and amount, or a 0), option bits, shop
	 * tag, the rebate the app showed (0 for a pasted link). Finds a Taobao product by its link's /item/ id, a JD one by its materialUrl, a
	 * PDD one by the rebate's platform 3 and item id. Answers the pid (the guest one when not
	 * signed in), the platform (1 Taobao, 2 JD, 3 PDD), the item id, a link carrying the pid (JD's
	 * the union id), and the rebate: the one shown (the previous rebate's, else the last field's),
	 * else the commission less a tenth.
	 */
	synchronized byte[] rebateLink(byte[] body, boolean signedIn) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 1) return status(1);
		String token = signedIn ? readString(in) : GUEST;
		if (signedIn) readString(in);
		if (token == null) return status(999);
		String link = readShortString(in);
		int amount = -1, type = 0;
		long time = 0;
		if (signedIn && in.read() == 1) {
			readString(in);
			type = in.read();
			time = readLong(in.readNBytes(8), 0);
			skipShortString(in);
			amount = (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
		}
		in.read();
		skipShortString(in);
		int shown = (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
		String pid = pid(token), found = null;
		int platform = 0, commission = 0;
		long id = 0;
		for (Product p : products)
			if (link != null && link.endsWith("/item/" + p.id)) {
				platform = 1;
				id = p.id;
				found = link + "?pid=" + pid;
				commission = p.price * p.commission / 10000;
			}
		for (JdProduct p : jdProducts)
			if (link != null && link.endsWith(host() + "/jd/" + p.sku)) {
				platform = 2;
				id = p.sku;
				found = link + "?unionId=" + (token.hashCode() & 0x7fffffffL);
				commission = p.price * p.commission / 10000;
			}
		for (PddProduct p : pddProducts)
			if (type == 3 && time == p.id) {
				platform = 3;
				id = p.id;
				found = "https://" + host() + "/goods/" + p.id + "?pid=" + pid;
				commission = (int) p.range(6);
			}
		if (found == null) return status(1);
		if (amount < 0) amount = shown > 0 ? shown : commission * 9 / 10;
		ByteArrayOutputStream out = status0();
		writeString(out, pid);
		out.write(platform);
		writeLong(out, id);
		byte[] url = found.getBytes(StandardCharsets.UTF_8);
		out.write(url.length >> 8);
		out.write(url.length);
		out.write(url);
		writeInt(out, amount);
		return out.toByteArray();
	}

	/**
	 * Body: 0, token, payload. Answers the account: payout account (or none), withdrawn, pending,
	 * adjustment, then the balance in four parts (what the rebates leave after the withdrawals goes
	 * in the third, the one a withdrawal pays out), level, owner, the number of lines beyond those
	 * sent, and the first lines.
	 */
	synchronized byte[] account(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		if (token == null) return status(999);
		List<Object[]> lines = rebates.getOrDefault(token, new ArrayList<>());
		int[] totals = totals(lines);
		ByteArrayOutputStream out = status0();
		writeString(out, payouts.get(token));
		for (int v : new int[]{totals[1], 0, 0, 0, 0, totals[0], 0, 1}) writeInt(out, v);
		writeString(out, token);
		writeLines(out, lines, 0);
		return out.toByteArray();
	}

	/** Body: 0, token, payload, the number of lines the app has not got. Answers the next of them. */
	synchronized byte[] moreLines(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		readString(in);
		if (token == null) return status(999);
		List<Object[]> lines = rebates.getOrDefault(token, new ArrayList<>());
		int left = (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
		ByteArrayOutputStream out = status0();
		writeLines(out, lines, Math.max(0, lines.size() - left));
		return out.toByteArray();
	}

	/** Body: 0, token, payload, the payout account as "account|name". Keeps it, with a line. */
	synchronized byte[] setPayout(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		readString(in);
		String payout = readString(in);
		if (token == null) return status(999);
		payouts.put(token, payout);
		addLine(token, 2, 0, 0, null);
		return status(0);
	}

	/**
	 * Body: 0, token, payload, password. When the password is the account's, answers as a sign-in
	 * does (the token, format 0, the counts of an unpaid account, 0, the payload), then a new key
	 * for one withdrawal and the payout account.
	 */
	synchronized byte[] checkPassword(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		String payload = readString(in);
		String password = readString(in);
		if (token == null) return status(999);
		if (password == null || !password.equals(passwords.get(token))) return status(997);
		String key = Long.toHexString(random.nextLong());
		withdrawalKeys.put(token, key);
		ByteArrayOutputStream out = status0();
		writeString(out, token);
		out.write(0);
		for (int v : new int[]{0, 0, 0, 51200, 0}) writeInt(out, v);
		writeString(out, payload);
		writeString(out, key);
		writeString(out, payouts.get(token));
		return out.toByteArray();
	}

	/**
	 * Body: 0, token, the key of the last password check. Pays the whole balance out to the payout
	 * account, with a line; answers the amount and the withdrawal's number.
	 */
	synchronized byte[] withdraw(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String token = readString(in);
		String key = readString(in);
		if (token == null) return status(999);
		if (key == null || !key.equals(withdrawalKeys.remove(token))) return status(1);
		if (payouts.get(token) == null) return status(993);
		int amount = totals(rebates.getOrDefault(token, new ArrayList<>()))[0];
		if (amount < 100) return status(992);
		String number = "TX" + System.currentTimeMillis();
		addLine(token, 0, 0, amount, number);
		ByteArrayOutputStream out = status0();
		writeInt(out, amount);
		writeString(out, number);
		return out.toByteArray();
	}

	/** The shops whose name holds the words: seller id, name, picture and link, in the shop search's form. */
	synchronized byte[] shops(String words) {
		StringBuilder sb = new StringBuilder("{\"tbk_shop_get_response\":{\"results\":{\"n_tbk_shop\":[");
		List<String> found = new ArrayList<>();
		for (Product p : products)
			if (!found.contains(p.shop) && p.shop.toLowerCase(Locale.ROOT).contains(words)) {
				if (!found.isEmpty()) sb.append(',');
				found.add(p.shop);
				sb.append("{\"user_id\":").append(sellerId(p.shop)).append(",\"shop_title\":\"").append(p.shop)
						.append("\",\"pict_url\":\"https://").append(host()).append("/img/").append(sellerId(p.shop))
						.append(".jpg\",\"shop_url\":\"").append(shopLink(p.shop)).append("\"}");
			}
		return sb.append("]}}}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Query: sellerid. Answers the shop's link carrying the guest pid, or nothing for no shop. */
	synchronized byte[] shopRebateLink(String rawQuery) {
		for (Product p : products)
			if (("sellerid=" + sellerId(p.shop)).equals(rawQuery))
				return (shopLink(p.shop) + "?pid=" + pid(GUEST)).getBytes(StandardCharsets.UTF_8);
		return new byte[0];
	}

	/** Path: /img/ and a product's id (Taobao, PDD or JD, with a view's 1 or 2 for PDD and JD) or a shop's seller id, then ".jpg". Answers its picture as a PNG, or null. */
	synchronized byte[] picture(String path) throws IOException {
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
		for (Product p : products)
			if (id.equals(String.valueOf(p.id)) || id.equals(String.valueOf(sellerId(p.shop))) || pddPicture(id) || jdProducts.stream().anyMatch(j -> id.matches(j.sku + "[12]?")))
				return disc(Color.getHSBColor((Long.parseLong(id) % 12) / 12f, 0.7f, 0.9f));
		return null;
	}

	/** A disc of the colour on white, as a PNG. */
	private static byte[] disc(Color color) throws IOException {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		g.setColor(color);
		g.fillOval(20, 20, 160, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The account's balance and what it has withdrawn, from its lines. */
	private static int[] totals(List<Object[]> lines) {
		int[] totals = new int[2];
		for (Object[] l : lines) {
			int type = (Integer) l[4], amount = (Integer) l[2];
			if (type == 1) totals[0] += amount;
			if (type == 0) {
				totals[0] -= amount;
				totals[1] += amount;
			}
		}
		return totals;
	}

	/** The number of lines beyond the page, then the page: the lines from the newest but from, at most PAGE of them. */
	private static void writeLines(OutputStream out, List<Object[]> lines, int from) throws IOException {
		int n = Math.min(PAGE, lines.size() - from);
		writeInt(out, lines.size() - from - n);
		out.write(n);
		for (int i = lines.size() - 1 - from; i >= lines.size() - from - n; i--) {
			Object[] l = lines.get(i);
			out.write(0);
			writeLong(out, (Long) l[0]);
			out.write((Integer) l[4]);
			writeInt(out, (Integer) l[2]);
			out.write((Integer) l[1]);
			writeString(out, (String) l[3]);
			out.write(0xff);
			out.write(0xff);
		}
	}

	/** A shop's seller id, made from its name. */
	private static long sellerId(String shop) {
		return shop.hashCode() & 0x7fffffffL;
	}

	private String shopLink(String shop) {
		return "https://" + host() + "/shop/" + sellerId(shop);
	}

	/** The pid that the account's rebate links carry. */
	private static String pid(String token) {
		return "mm_" + Integer.toHexString(token.hashCode());
	}

	/** Reads past one item record, in the layout RebateItem writes. */
	private static void skipItem(InputStream in) throws IOException {
		skip(in, 2 + 8 + 10 * 4);
		skip(in, in.read());
		skip(in, 2 + 8);
		skip(in, in.read());
		for (int i = 0; i < 6; i++) skipShortString(in);
		skip(in, in.read());
		for (int i = 0; i < 3; i++) skipShortString(in);
		for (int k = 0; k < 2; k++)
			for (int i = 0, n = in.read(); i < n; i++) skipShortString(in);
		skip(in, in.read());
		skip(in, 1);
	}

	private static String readShortString(InputStream in) throws IOException {
		int len = (in.read() << 8) | in.read();
		if (len == 0xffff) return null;
		byte[] b = new byte[len];
		if (in.read(b) != len) throw new IOException("short string");
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void skipShortString(InputStream in) throws IOException {
		int len = (in.read() << 8) | in.read();
		if (len != 0xffff) skip(in, len);
	}

	private static void skip(InputStream in, int n) throws IOException {
		if (n < 0 || in.skip(n) != n) throw new IOException("short record");
	}

	private static String key(int type, long id) {
		return type + ":" + id;
	}

	private static long readLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	private static int cents(String yuan) {
		try {
			return yuan == null ? 0 : (int) Math.round(Double.parseDouble(yuan) * 100);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String yuan(int cents) {
		return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
	}

	private static int parse(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String readString(InputStream in) throws IOException {
		int len = in.read();
		if (len <= 0) return null;
		byte[] b = new byte[len];
		if (in.read(b) != len) throw new IOException("short string");
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		out.write(Math.min(255, b.length));
		out.write(b, 0, Math.min(255, b.length));
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void writeLong(OutputStream out, long v) throws IOException {
		writeInt(out, (int) (v >>> 32));
		writeInt(out, (int) v);
	}

	/** A reply with its status: a leading 0, then the status in two bytes. */
	private static byte[] status(int code) {
		return new byte[]{0, (byte) (code >> 8), (byte) code};
	}

	private static ByteArrayOutputStream status0() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(0);
		return out;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
