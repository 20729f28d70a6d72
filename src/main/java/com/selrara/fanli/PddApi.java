/*
 * Calls a shopping-guide API through signed form posts and turns its JSON replies into rebate
 * items. Each public method builds a parameter map holding the type, client id and timestamp. It
 * signs that map with TaobaoClient.signParams and RebateCache.instance.nickname, then posts it to
 * RebateCache.instance.pddApiUrl using the caller's byte buffer. Every method stops quietly when
 * the request fails or the reply holds an error_response. searchGoods returns a new RebateList of
 * filtered items, or null, while the other three public methods fill fields of an existing
 * RebateItem and leave it unchanged on failure.
 */
package com.selrara.fanli;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

public final class PddApi
{
    /**
     * Returns -1 when the text lacks the character with code 19975 and Integer.parseInt rejects
     * it, as with "10+"; a plain "230" gives 230. When that character is present, the number
     * before it is scaled by 10000, so "1.5" followed by it gives 15000.
     */
    private static int parseSalesCount(String salesTip)
    {
        int salesCount = -1;
        int index = salesTip.indexOf(19975);
        if (index != -1)
        {
            double d = CommonUtils.parseDoubleOrZero(salesTip.substring(0, index).trim());
            // Adding 0.5 before the cast rounds to the nearest integer, so a product such as
            // 6999.9999 from floating-point error becomes 7000 rather than truncating to 6999.
            salesCount = (int)((d * 10000.0D) + 0.5D);
        }
        else
            try
            {
                salesCount = Integer.parseInt(salesTip.trim());
            }
            catch(Exception ignored)
            {

            }
        return salesCount;
    }

    /**
     * count must be non-zero because the page number is start/count + 1; a start of 40 with count
     * 20 asks for page 3. orderBy 0 and 1 pick two sort types, and any other value picks a third.
     * Returns null when the post fails, the body isn't JSON, syncCheck reports cancellation or the
     * reply holds error_response.
     */
    public static RebateList searchGoods(String keyword, int minPrice, int maxPrice, int orderBy, String listId, String merchantListId, boolean cat50Only, String merchantType, boolean popularOnly, int start, int count, byte[] buffer, SyncCheck syncCheck)
    {
        int page = start/count + 1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "pdd.ddk.goods.search");
        params.put("client_id", "YOUR_PDD_CLIENT_ID");
        params.put("timestamp", (System.currentTimeMillis()/1000)+"");

        if(keyword != null)
            params.put("keyword", keyword);
        // The uid suffix is epoch seconds divided by 1000, so it changes once every 1000 seconds;
        // listId prefixes it when given, and a fixed prefix is used otherwise.
        String uid = ""+System.currentTimeMillis()/1000/1000;
        if(listId != null)
            params.put("custom_parameters", "{\"uid\":\""+listId+"_"+uid+"\",\"new\":1}");
        else
            params.put("custom_parameters", "{\"uid\":\"flyable_"+uid+"\",\"new\":1}");

        params.put("pid", "YOUR_PDD_SEARCH_PID");
        params.put("page_size", count+"");
        params.put("page", page+"");
        if(cat50Only)
            params.put("is_brand_goods", "true");

        if(merchantType != null)
            params.put("merchant_type_list", "["+merchantType+"]");

        // range_list is built as a JSON array: each block writes "[" before the first entry or ","
        // after an earlier one, and "]" is appended once at the end. The later blocks always add
        // an entry, so the array is never empty.
        StringBuilder range = new StringBuilder();
        if(minPrice > 0 || maxPrice > 0)
        {
            // A max of zero means no upper limit and becomes 100000000; the per-item net-price
            // check further down uses this changed value too.
            if (maxPrice == 0)
                maxPrice = 100000000;
            if (range.length() == 0)
                range.append("[");
            else
                range.append(",");
            // The upper bound sent is 10% above maxPrice, so a max of 1000 sends range_to 1100,
            // while each item is later checked against maxPrice itself.
            range.append("{\"range_id\":1,\"range_from\":" + minPrice + ",\"range_to\":" + (int) (maxPrice * 1.1f) + "}");
        }

        // Entries with ids 7 and 9 always share the same bounds: the lower bound is 470 when
        // popularOnly is set, 350 when no merchant type is given, and 400 otherwise.
        if(popularOnly)
        {
            if(range.length() == 0)
                range.append("[");
            else
                range.append(",");
            range.append("{\"range_id\":7,\"range_from\":470,\"range_to\":501},{\"range_id\":9,\"range_from\":470,\"range_to\":501}");
        }
        else if(merchantType == null)
        {
            if (range.length() == 0)
                range.append("[");
            else
                range.append(",");
            range.append("{\"range_id\":7,\"range_from\":350,\"range_to\":501},{\"range_id\":9,\"range_from\":350,\"range_to\":501}");
        }
        else
        {
            if(range.length() == 0)
                range.append("[");
            else
                range.append(",");
            range.append("{\"range_id\":7,\"range_from\":400,\"range_to\":501},{\"range_id\":9,\"range_from\":400,\"range_to\":501}");
        }

        // The id 6 entry's lower bound is 29 when popularOnly or a merchant type is set, and 47
        // otherwise.
        if(popularOnly || merchantType != null)
        {
            if(range.length() == 0)
                range.append("[");
            else
                range.append(",");
            range.append("{\"range_id\":6,\"range_from\":29,\"range_to\":10000000}");
        }
        else
        {
            if (range.length() == 0)
                range.append("[");
            else
                range.append(",");
            range.append("{\"range_id\":6,\"range_from\":47,\"range_to\":10000000}");
        }
        if(range.length() > 0)
            params.put("range_list", range.append("]").toString());

        if(orderBy == 0)
            params.put("sort_type", "9");
        else if(orderBy == 1)
            params.put("sort_type", "10");
        else
            params.put("sort_type", "6");
        if(merchantListId != null)
        {
            params.put("list_id", merchantListId);
        }

        // category filter is switched off
        if(0L != 0L)
            params.put("cat_id", "0");

        // Every parameter must be in the map before this point, because the signature is computed
        // over the map. Keys come out in HashMap order with URL-encoded values, and sign is
        // appended last without being part of the signed map.
        StringBuilder params_str = new StringBuilder();

        for(Map.Entry<String, String>param: params.entrySet())
            params_str.append(param.getKey()).append("=").append(CommonUtils.urlEncode(param.getValue())).append("&");
        params_str.append("sign=").append(TaobaoClient.signParams(params, RebateCache.instance.nickname));

        JSONObject js;

        try
        {
            byte[] data = HttpClient.post(RebateCache.instance.pddApiUrl, params_str.toString().getBytes(), syncCheck, buffer);
            String txt = new String(data, "UTF-8");
            js = new JSONObject(new JSONTokener(txt));
        }
        catch(Exception e)
        {
            return null;
        }

        // A cancellation noticed after the reply has arrived still discards the result.
        if(syncCheck.isCancelled())
            return null;

        if(js.optJSONObject("error_response") != null)
            return null;

        JSONObject searchResult = js.optJSONObject("goods_search_response");
        RebateList items = new RebateList();
        // count records how many items the pages so far cover, so page 3 of 20 gives 60. isLoaded
        // is true only when total_count exceeds that number.
        items.version = 3;
        items.count = page*count;
        items.isLoaded = searchResult.optLong("total_count") > items.count;
        // LinkedHashMap keeps the reply order; a repeated key replaces the earlier value but keeps
        // its original position.
        items.itemsById = new LinkedHashMap<Long, RebateItem>();

        items.name = searchResult.optString("list_id");
        items.source = searchResult.optString("search_id");

        JSONArray goodsList = searchResult.optJSONArray("goods_list");
        if(goodsList != null)
        {
            int jsCount = goodsList.length();
            for(int i = 0; i < jsCount; i++)
            {
                JSONObject item = goodsList.optJSONObject(i);

                RebateItem rebate;
                // Any exception while reading one goods entry, such as a missing required field,
                // skips only that entry through the empty catch below.
                try
                {
                    // Required fields are read with get* calls, which throw when the field is
                    // absent. The thumbnail URL goes into title, the mall id into timestamp, the
                    // mall name into keywords and merchant_type into subType.
                    rebate = new RebateItem(items, item.getLong("goods_id"));
                    rebate.isDirty = cat50Only;
                    rebate.title = item.getString("goods_thumbnail_url");
                    rebate.alternateTitles = null;
                    rebate.normalizedName = rebate.name = item.getString("goods_name");

                    rebate.timestamp = item.getLong("mall_id");
                    rebate.keywords = item.getString("mall_name");

                    rebate.subType = item.getInt("merchant_type");
                    // category holds the parsed sales count, or -1 when sales_tip can't be read.
                    // isFavorite marks a positive clt_cpn_discount.
                    rebate.category = parseSalesCount(item.getString("sales_tip"));

                    rebate.isFavorite = item.optLong("clt_cpn_discount") > 0;
                    rebate.brand = item.optString("goods_desc");

                    {
                        // The first unified tag, when there is one, takes precedence; labels from
                        // service_tags fill tag only while it is still null.
                        JSONArray tags = item.optJSONArray("unified_tags");
                        if (tags != null)
                        {
                            if (tags.length() > 0)
                                rebate.tag = tags.optString(0);
                        }
                    }

                    {
                        JSONArray tags = item.optJSONArray("service_tags");
                        if (tags != null)
                        {
                            for(int ti = 0; ti < tags.length(); ti++)
                            {
                                // Tag 17 sets isDefault. The loop stops once isDefault is set and
                                // a label is known, since no later tag could change either one.
                                int tag = tags.optInt(ti);
                                if(tag == 17)
                                {
                                    rebate.isDefault = true;
                                    if(rebate.tag != null)
                                        break;
                                }
                                else if(rebate.tag == null)
                                {
                                    if (tag == 9)
                                        rebate.tag = "坏果包赔";
                                    else if (tag == 19)
                                        rebate.tag = "全国联保";
                                    else if (tag == 25)
                                        rebate.tag = "品质保障";
                                }
                            }
                        }
                    }

                    {
                        // typeCode is 2 when desc_txt and serv_txt are both 高, and 1 when each is
                        // one of 高, 中 or 低 but not both 高. It is 0 when either is missing or holds
                        // any other value.
                        String descTxt = item.optString("desc_txt");
                        String servTxt = item.optString("serv_txt");
                        if(("高".equals(descTxt) || "低".equals(descTxt) || "中".equals(descTxt)) &&
                           ("高".equals(servTxt) || "低".equals(servTxt) || "中".equals(servTxt)))
                            rebate.typeCode = ("高".equals(descTxt) && "高".equals(servTxt)) ? 2 : 1;
                        else
                            rebate.typeCode = 0;
                    }

                    {
                        // The price is the smaller of the group and normal prices when both are
                        // positive, otherwise the positive normal price, otherwise the group
                        // price; for example, 1990 and 2490 give 1990. textLength keeps this price
                        // from before any coupon.
                        long group_price = item.optLong("min_group_price");
                        long norm_price = item.optLong("min_normal_price");
                        if(group_price > 0 && norm_price > 0)
                            rebate.textEnd = (int) Math.min(group_price, norm_price);
                        else if(norm_price > 0)
                            rebate.textEnd = (int) norm_price;
                        else
                            rebate.textEnd = (int) group_price;
                        rebate.textLength = rebate.textEnd;
                    }

                    {
                        // A coupon applies only when the price meets its minimum order: a price of
                        // 3000 with a 500 coupon needing 2000 becomes 2500, and weight records
                        // 500. Otherwise both price and weight are left as they were.
                        long coupon_discount = item.optLong("coupon_discount");
                        long coupon_cond = item.optLong("coupon_min_order_amount");
                        if(coupon_discount > 0)
                        {
                            if(rebate.textEnd >= coupon_cond)
                            {
                                rebate.textEnd -= coupon_discount;
                                rebate.weight = (int) coupon_discount;
                            }
                        }
                    }

                    {
                        // predict_promotion_rate is preferred; when it is missing or not an int,
                        // promotion_rate is used instead, or 0 if that is absent as well.
                        int rate = 0;
                        try
                        {
                            rate = item.getInt("predict_promotion_rate");
                        }
                        catch(Exception e)
                        {
                            rate = item.optInt("promotion_rate");
                        }
                        // The rebate is rate times price divided by 1000, minus a tenth, all in
                        // integer steps. Rate 200 on price 5000 gives 1000, then 900, which is
                        // then passed through applyRate; a result that isn't positive becomes 0.
                        rate *= rebate.textEnd;
                        rate /= 1000;
                        rate -= rate/10;
                        if(rate > 0)
                            rate = RebateCache.instance.applyRate(rate);
                        else
                            rate = 0;
                        rebate.textStart = rate;
                        if(maxPrice > 0 && rebate.textEnd-rebate.textStart > maxPrice) // 返利后价格太高
                            continue;

                        // Only items with a rebate of at least 20 are kept. Among those, an item
                        // stays only when its sales exceed 1000 with typeCode 2, its subType is 3,
                        // or its rebate reaches 40.
                        if(rate >= 20)
                        {
                            if((rebate.category > 1000 && rebate.typeCode == 2) || rebate.subType == 3 || rate >= 40)
                            {
                                // Up to the first three cat_ids go into cacheKeyA, cacheKeyB and
                                // cacheKeyC. getJSONArray throws when cat_ids is absent, which
                                // drops the item through the catch.
                                JSONArray cat_ids = item.getJSONArray("cat_ids");
                                if (cat_ids != null && cat_ids.length() > 0)
                                {
                                    rebate.cacheKeyA = cat_ids.optLong(0);
                                    if (cat_ids.length() > 1)
                                    {
                                        rebate.cacheKeyB = cat_ids.optLong(1);
                                        if (cat_ids.length() > 2)
                                            rebate.cacheKeyC = cat_ids.optLong(2);
                                    }
                                }
                                // The description is looked up from the first two keys. The item
                                // joins the list only when isValid accepts it, stored under
                                // RebateList.makeKey(type, id).
                                rebate.description = RebateCache2.INSTANCE.lookupName(rebate.cacheKeyA, rebate.cacheKeyB);
                                if (rebate.isValid())
                                    items.itemsById.put(RebateList.makeKey(rebate.type, rebate.id), rebate);
                            }
                        }
                    }
                }
                catch(Exception ignored)
                {
                }
            }
        }

        return items;
    }

    /**
     * Requests a link for mallId, using the same custom_parameters uid scheme as searchGoods, and
     * stores the first returned link in item.shortUrl. It takes url when desktop is true and
     * mobile_url otherwise. No SyncCheck is passed to the post. On failure, an error_response, an
     * empty list or an empty link, item is left untouched.
     */
    public static void generateMallUrl(RebateItem item, long mallId, String listId, boolean desktop, byte[] buffer)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "pdd.ddk.mall.url.gen");
        params.put("client_id", "YOUR_PDD_CLIENT_ID");
        params.put("timestamp", (System.currentTimeMillis()/1000)+"");

        params.put("mall_id", mallId+"");
        String uid = ""+System.currentTimeMillis()/1000/1000;
        if(listId != null)
            params.put("custom_parameters", "{\"uid\":\""+listId+"_"+uid+"\",\"new\":1}");
        else
            params.put("custom_parameters", "{\"uid\":\"flyable_"+uid+"\",\"new\":1}");
        params.put("pid", "YOUR_PDD_MALL_PID");

        StringBuilder params_str = new StringBuilder();

        for(Map.Entry<String, String>param: params.entrySet())
            params_str.append(param.getKey()).append("=").append(CommonUtils.urlEncode(param.getValue())).append("&");
        params_str.append("sign=").append(TaobaoClient.signParams(params, RebateCache.instance.nickname));

        JSONObject js;

        try
        {
            byte[] data = HttpClient.post(RebateCache.instance.pddApiUrl, params_str.toString().getBytes(), null, buffer);
            js = new JSONObject(new JSONTokener(new String(data, "UTF-8")));
        }
        catch(Exception e)
        {
            return;
        }

        if(js.optJSONObject("error_response") != null)
            return;

        JSONObject resp = js.optJSONObject("mall_coupon_generate_url_response");
        JSONArray urls = resp.optJSONArray("list");
        if(urls != null && urls.length() > 0)
        {
            String url = urls.optJSONObject(0).optString(desktop ? "url" : "mobile_url");
            if(url != null && url.length() > 0)
                item.shortUrl = url;
        }
    }

    /**
     * Looks up the single mall mallId and copies a non-empty img_url into item.imageUrl. It grades
     * desc_txt and serv_txt into item.priceCode by the same 2/1/0 rule that searchGoods uses for
     * typeCode.
     */
    public static void fetchMerchantInfo(RebateItem item, long mallId, byte[] buffer)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "pdd.ddk.merchant.list.get");
        params.put("client_id", "YOUR_PDD_CLIENT_ID");
        params.put("timestamp", (System.currentTimeMillis()/1000)+"");
        params.put("mall_id_list", "["+mallId+"]");

        StringBuilder params_str = new StringBuilder();

        for(Map.Entry<String, String> param : params.entrySet())
            params_str.append(param.getKey()).append("=").append(CommonUtils.urlEncode(param.getValue())).append("&");
        params_str.append("sign=").append(TaobaoClient.signParams(params, RebateCache.instance.nickname));

        JSONObject js;

        try
        {
            byte[] data = HttpClient.post(RebateCache.instance.pddApiUrl, params_str.toString().getBytes(), null, buffer);
            js = new JSONObject(new JSONTokener(new String(data, "UTF-8")));
        }
        catch(Exception e)
        {
            return;
        }

        if(js.optJSONObject("error_response") != null)
            return;

        JSONObject resp = js.optJSONObject("merchant_list_response");
        JSONArray mall_list = resp.optJSONArray("mall_search_info_vo_list");
        if(mall_list != null && mall_list.length() > 0)
        {
            JSONObject mall = mall_list.optJSONObject(0);

            String img_url = mall.optString("img_url");
            if (img_url != null && img_url.length() > 0)
                item.imageUrl = img_url;

            String descTxt = mall.optString("desc_txt");
            String servTxt = mall.optString("serv_txt");
            if(("高".equals(descTxt) || "低".equals(descTxt) || "中".equals(descTxt)) &&
               ("高".equals(servTxt) || "低".equals(servTxt) || "中".equals(servTxt)))
                item.priceCode = ("高".equals(descTxt) && "高".equals(servTxt)) ? 2 : 1;
            else
                item.priceCode = 0;
        }
    }

    /**
     * Fetches details for item.id and replaces item.alternateTitles with the gallery URLs, but
     * only when there are more than two. With two or fewer, or on any failure, the existing array
     * stays.
     */
    public static void fetchGoodsDetail(RebateItem item, byte[] buffer)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "pdd.ddk.goods.detail");
        params.put("client_id", "YOUR_PDD_CLIENT_ID");
        params.put("timestamp", (System.currentTimeMillis()/1000)+"");
        params.put("goods_id_list", "["+item.id+"]");

        StringBuilder params_str = new StringBuilder();

        for(Map.Entry<String, String> param : params.entrySet())
            params_str.append(param.getKey()).append("=").append(CommonUtils.urlEncode(param.getValue())).append("&");
        params_str.append("sign=").append(TaobaoClient.signParams(params, RebateCache.instance.nickname));

        JSONObject js;

        try
        {
            byte[] data = HttpClient.post(RebateCache.instance.pddApiUrl, params_str.toString().getBytes(), null, buffer);
            js = new JSONObject(new JSONTokener(new String(data, "UTF-8")));
        }
        catch(Exception e)
        {
            return;
        }

        if(js.optJSONObject("error_response") != null)
            return;

        JSONObject resp = js.optJSONObject("goods_detail_response");
        JSONArray items = resp.optJSONArray("goods_details");
        if(items != null && items.length() > 0)
        {
            JSONObject item2 = items.optJSONObject(0);
            JSONArray img_list = item2.optJSONArray("goods_gallery_urls");
            if (img_list != null && img_list.length() > 2)
            {
                item.alternateTitles = new String[img_list.length()];
                for(int ii = 0; ii < item.alternateTitles.length; ii++)
                {
                    item.alternateTitles[ii] = img_list.optString(ii);
                    if(item.alternateTitles[ii].startsWith("//"))
                        item.alternateTitles[ii] = "http:"+item.alternateTitles[ii];
                    else if(item.alternateTitles[ii].indexOf("://") == -1)
                        item.alternateTitles[ii] = "http://"+item.alternateTitles[ii];
                }
            }
        }
    }
}
