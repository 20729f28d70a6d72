/*
 * Runs a search panel for rebate items on top of the host activity. show() inflates the layout
 * from a ViewStub once, binds views and listeners, and resets to the tip panel. setSearchMode()
 * then fills the result list in one of two ways: from a TaskWorker query built from the input text
 * and filterState, or from FavoriteStore when favOnlyMode is false. Only results whose id matches
 * pendingRequestId reach the list, so resetting it to -1 discards late replies. Opening a result
 * fills a detail view kept as the list header. onBackPressed steps back from detail to results to
 * tips before hiding, and hide() releases the image loader and task.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.AspectRatioImageView;
import com.selrara.fiinote.commonviews.LayoutSpec;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.BlueButton;
import com.selrara.fiinote.commonviews.ImgSlider;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.global.Config;
import com.selrara.fiinote.global.StoragePaths;
import com.selrara.fiinote.global.ThemeColors;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.search.WebSearch;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.Utils;
import com.image.loader.DiskCache;
import com.image.loader.ImageLoader;
import com.image.loader.ImageLoaderBuilder;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public final class SearchWindow {

    /**
     * Host activity. It is used for inflation, strings and orientation, and is checked against
     * FiiNote, BrowserActivity and HomeActivity to decide where searches and focus go.
     */
    Activity activity;
    View resultsView;
    /**
     * Backing list for resultAdapter; showItemDetail reads items.get(index), so any index passed
     * there must be valid for this list at that moment.
     */
    public ArrayList<RebateItem> items = new ArrayList<RebateItem>();
    /**
     * Index into items of the item open in the detail view, or -1 when none is open; setDetailMode
     * divides it by 2 to estimate which list row to scroll back to.
     */
    protected int selectedIndex = -1;
    TileGridAdapter resultAdapter;
    /**
     * Sort and filter options sent with every search request. Resets rebuild it from new
     * QueryParams(shopId), so only shopId survives a reset.
     */
    QueryParams filterState = new QueryParams(0L);
    /**
     * Set after a query has been split around a single one of the two characters checked in
     * setSearchMode, so the next changed query is not split again; cleared once a query has
     * neither or both of them.
     */
    private boolean priceHintToggled = false;
    /**
     * Cleared whenever a request is submitted or the panel is reset, so items from an earlier
     * request never mix with a newer one.
     */
    LinkedList<RebateItem> pendingItems = new LinkedList<RebateItem>();
    /**
     * URLs returned by imageLoader for the images of the open detail view; showItemDetail clears
     * it first, so it only holds the current item's images.
     */
    LinkedHashSet<String> loadedUrls = new LinkedHashSet<String>();
    /**
     * Id returned by searchTask.submit for the newest request; -1 after a reset, which makes
     * onSearchResult ignore every reply still in flight.
     */
    int pendingRequestId;
    /**
     * Last submitted query text, or null for a shop-only or favorites listing; setSearchMode
     * compares new text against it to decide whether paging restarts.
     */
    private String query;
    /**
     * Created lazily by setSearchMode and reused; hide() stops it and sets it to null, so the next
     * search creates a fresh one.
     */
    TaskWorker searchTask;

    /**
     * Item shown in the detail view, kept in step with selectedIndex and cleared together with it.
     */
    RebateItem selectedItem;
    
    TextView cancelButton, clearTempButton, removeFavButton;
    private TextView btn1,btn2,favButton, priceSortButton,salesSortButton, xinyongButton, filterButton,ssmHelp1,ssmHelp1Link,ssmHelp2;
    /**
     * Null until the first setSearchMode; hide() shuts it down and sets it to null. Every
     * detail-view method uses it unchecked, so they rely on a search having run first.
     */
    ImageLoader imageLoader;
    private BlueButton needButton;
    EditText searchInput;
    View topBar, filterBar, buyBar;
    View itemWindow;
    private View siwAllView;
    
    private View infoPanel, btnPanel, searchWindow;

    /**
     * Id of the item most recently opened in the detail view; it is not cleared when the detail
     * view closes.
     */
    long  lastItemId;

    ImgSlider picView;
    ImageView clearSearchButton;

    TextView shopTitle2, shopTitle, shopDesc2, shopDesc, tagView,  priceView, catView, extView;
    private TextView itemTitle;
    View logoRow, logo2Row;
    ImageView logo2Image, pddMainImage;
    LinearLayout imagesContainer;

    
    private ImageView backButton;
    /**
     * Copy of BgView.currentState taken as the window becomes visible; hide() applies it again to
     * restore the host's background.
     */
    public LayoutSpec bgState;
    ProgressBar loadingBar;
    ListView resultList;

    /**
     * favOnlyMode is true when the list holds search-task results and false when it holds
     * FavoriteStore entries; itemDetailMode mirrors setDetailMode; resultsReady is cleared on
     * every new request and reset.
     */
    boolean favOnlyMode, itemDetailMode, resultsReady;
    private boolean fullScreenMode;
    
    /**
     * No views are bound here; every view field stays null until show() runs.
     */
    public SearchWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * With iconRes 0 the plain string is returned. Otherwise a space and the object replacement
     * character U+FFFC are appended, and a DrawableSpan over that last character draws the icon
     * after the text.
     */
    private CharSequence buildIconLabel(int textRes, int iconRes) {
        if (iconRes == 0) {
            return activity.getString(textRes);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(textRes) + " \uFFFC");
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers exactly the last character,
            // the placeholder.
            ssb.setSpan(new DrawableSpan(activity.getResources().getDrawable(iconRes), 0, -2), ssb.length() - 1, ssb.length(), 33);
            return ssb;
        }
    }

    /**
     * Lays alternateTitles out as rows of three images, each loaded at about the screen width
     * minus 12 dp on both sides. Needs at least three alternates and at least two distinct ones
     * other than the title; otherwise nothing is added.
     */
    private void addImageRows(RebateItem item) {
        if (item.alternateTitles != null) {
            if (item.alternateTitles.length >= 3) {
                int targetWidth = (int) (Config.screenWidth - 12.0F * Config.density * 2.0F);
                // Adding the title first and removing it after the loop leaves only distinct
                // alternates, without the title, in their original order.
                LinkedHashSet<String> set = new LinkedHashSet<String>();
                set.add(item.title);
                for (String s : item.alternateTitles) {
                    set.add(s);
                }
                set.remove(item.title);
                if (set.size() >= 2) {
                    // Trims the count to a multiple of three. A remainder of 1 drops the first
                    // alternate; a remainder of 2 appends the title, which lands last in the
                    // LinkedHashSet. For example, 4 alternates become 3 (one row), 5 become 6 (two
                    // rows), and 2 become 3.
                    if (set.size() % 3 != 0 && set.size() % 3 == 1) {
                        Iterator<String> iter = set.iterator();
                        iter.next();
                        iter.remove();
                    }
                    if (set.size() % 3 == 2) {
                        set.add(item.title);
                    }
                    String brand = null;
                    String category = null;
                    int rowIndex = 0;
                    // Index of the last row, not a count. With 6 URLs it is 6 / 3 - 1 = 1, so
                    // rowIndex 1 is marked as the last row.
                    int totalRows = set.size() / 3 - 1;

                    // every three urls form one row of images
                    for (String url : set) {
                        // The first two URLs of each group are held back and the row is built on
                        // the third, so every group of three becomes one row.
                        if (brand == null) {
                            brand = url;
                        } else if (category == null) {
                            category = url;
                        } else {
                            LinearLayout container = imagesContainer;
                            boolean isFirstRow = rowIndex == 0;
                            boolean isLastRow = rowIndex == totalRows;
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Orientation 0 is
                            // HORIZONTAL, and the row gets 1 dp side padding.
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            LinearLayout row = new LinearLayout(activity);
                            row.setOrientation(0);
                            row.setLayoutParams(rowParams);
                            int padding = (int) (1.0F * Config.density);
                            row.setPadding(padding, 0, padding, 0);
                            // Width 0 with weight 1, shared by all three cells, splits the row
                            // into equal thirds.
                            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, -2);
                            cellParams.weight = 1.0F;

                            // Only the outer cells pass isFirstRow and isLastRow to the view; the
                            // middle cell gets all false.
                            AspectRatioImageView brandImage = new AspectRatioImageView(activity, isFirstRow, false, isLastRow, false);
                            brandImage.setLayoutParams(cellParams);
                            brandImage.setPadding(padding, padding, padding, padding);
                            // A click listener is attached only when the loader returns a non-null
                            // URL, which is also the only case in which the URL is added to
                            // loadedUrls.
                            String url1 = imageLoader.loadResized(brand, targetWidth, 0).fit().into(brandImage);
                            if (url1 != null) {
                                loadedUrls.add(url1);
                                brandImage.setOnClickListener(new ShopClickListener(this, url1));
                            }
                            row.addView(brandImage);

                            AspectRatioImageView categoryImage = new AspectRatioImageView(activity, false, false, false, false);
                            categoryImage.setLayoutParams(cellParams);
                            categoryImage.setPadding(padding, padding, padding, padding);
                            String url2 = imageLoader.loadResized(category, targetWidth, 0).fit().into(categoryImage);
                            if (url2 != null) {
                                loadedUrls.add(url2);
                                categoryImage.setOnClickListener(new CategoryClickListener(this, url2));
                            }
                            row.addView(categoryImage);

                            AspectRatioImageView promoImage = new AspectRatioImageView(activity, false, isFirstRow, false, isLastRow);
                            promoImage.setLayoutParams(cellParams);
                            promoImage.setPadding(padding, padding, padding, padding);
                            String url3 = imageLoader.loadResized(url, targetWidth, 0).fit().into(promoImage);
                            if (url3 != null) {
                                loadedUrls.add(url3);
                                promoImage.setOnClickListener(new BrandClickListener(this, url3));
                            }
                            row.addView(promoImage);

                            // Resetting both held URLs starts the next group of three; any
                            // leftover fewer than three would not form a row, but the trimming
                            // above prevents that.
                            container.addView(row);
                            brand = null;
                            category = null;
                            rowIndex++;
                        }
                    }

                }
            }
        }
    }

    /**
     * Shows the item's images in one column. Distinct tags come first; alternateTitles are added
     * only when fewer than two distinct tags were found. When collapsed, the set stops at two
     * entries and an expand button follows.
     */
    private void addDetailImages(RebateItem item, boolean expanded) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        int shown = 0;
        int total = 0;
        if (item.tags != null) {
            // total counts raw array lengths, duplicates included, and decides whether the
            // collapsed view gets the expand button.
            total = item.tags.length + 0;
            for (int i = 0; i < item.tags.length; i++) {
                if (set.add(item.tags[i])) {
                    shown++;
                    // Example with tags [a, a, b, c], collapsed: a is added, the second a is
                    // skipped, b is added, and the loop stops at size 2 with shown 2 and total 4.
                    if (!expanded && set.size() == 2) break;
                }
            }
        }
        // Unlike the tag loop, the collapsed stop here checks the set size after every add
        // attempt, successful or not.
        if (shown < 2 && item.alternateTitles != null) {
            total = item.alternateTitles.length + total;
            for (int i = 0; i < item.alternateTitles.length; i++) {
                set.add(item.alternateTitles[i]);
                if (!expanded && set.size() == 2) break;
            }
        }
        int idx = 0;
        for (String url : set) {
            // Entries beyond the first shown come from alternateTitles and get padding on all four
            // sides; tag images get horizontal padding only.
            boolean isRecommended = idx >= shown;
            boolean isFirst = idx == 0;
            boolean isLast = idx == set.size() - 1;
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
            AspectRatioImageView img = new AspectRatioImageView(activity, isFirst, isLast);
            img.setLayoutParams(p);
            int m = (int) (2.0F * Config.density);
            if (isRecommended) {
                img.setPadding(m, m, m, m);
            } else {
                img.setPadding(m, 0, m, 0);
            }
            // Loaded at original size, unlike addImageRows, which loads resized images.
            String originalUrl = imageLoader.load(url).fit().into(img);
            if (originalUrl != null) {
                loadedUrls.add(originalUrl);
                img.setOnClickListener(new ChannelClickListener(this, originalUrl));
            }
            imagesContainer.addView(img);
            idx++;
        }
        // With the collapsed example above, total 4 > 2 adds the 38 dp button. In expanded mode
        // images are appended to whatever imagesContainer already holds.
        if (!expanded && total > 2) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, (int) (38.0F * Config.density));
            TextView btn = new TextView(activity);
            btn.setTextColor(ThemeColors.textColor);
            btn.setLayoutParams(p);
            btn.setGravity(Gravity.CENTER);
            btn.setClickable(true);
            btn.setBackgroundResource(R.drawable.menu_background);
            
            SpannableStringBuilder ssb = new SpannableStringBuilder("更多内容被折叠，点击后展开 >>");
            ssb.setSpan(new BackgroundColorSpan(573088207), 0, ssb.length(), 33);
            btn.getPaint().setTextSize(14F * Config.density);
            btn.setText(ssb);
            imagesContainer.addView(btn);
            btn.setOnClickListener(new RemoveItemsListener(this, item));
        }
    }

    /**
     * Fills the detail header for items.get(index). Detail mode is switched on first, which hides
     * the keyboard and shows the item window. loadedUrls, the main image and the image container
     * are reset so nothing from the previous item remains.
     */
    static void showItemDetail(SearchWindow window, int index) {
        window.setDetailMode(true);
        window.loadedUrls.clear();
        window.selectedIndex = index;
        window.selectedItem = window.items.get(index);
        window.resultAdapter.notifyDataSetChanged();
        // Posted rather than run inline, so the scroll happens after the list has handled
        // notifyDataSetChanged.
        window.resultList.postDelayed(new ScrollToTopRunnable(window), 20L);
        window.pddMainImage.setVisibility(View.GONE);
        window.imagesContainer.removeAllViews();
        RebateItem item = window.items.get(index);
        window.lastItemId = item.id;
        // True when the list came from FavoriteStore. In that mode the button always offers
        // removal; in search mode it depends on whether the item is already a favorite.
        boolean inFavList = !window.favOnlyMode;
        int favLabel;
        if (window.favOnlyMode) {
            FavoriteStore favorites = FavoriteStore.INSTANCE;
            if (!FavoriteStore.isFavorite(item)) {
                favLabel = R.string.fanli_add_fav;
            } else {
                favLabel = R.string.fanli_remove_fav;
            }
        } else {
            favLabel = R.string.fanli_remove_fav;
        }
        window.removeFavButton.setText(favLabel);
        OpenItemLinkListener linkListener = new OpenItemLinkListener(window, item);
        window.logoRow.setOnClickListener(linkListener);
        window.logo2Row.setOnClickListener(linkListener);
        window.logo2Image.setImageDrawable(null);
        // show() stores the second logo ImageView as this view's tag, so both logos are cleared
        // and then loaded with the same URL at logo2Image's layout width.
        Object tag = window.logo2Image.getTag();
        if (tag instanceof ImageView) {
            ((ImageView) tag).setImageDrawable(null);
        }
        int width = window.logo2Image.getLayoutParams().width;
        if (item.imageUrl != null && item.imageUrl.length() > 0) {
            window.imageLoader.loadResized(item.imageUrl, width, width).fit().into(window.logo2Image);
            window.imageLoader.loadResized(item.imageUrl, width, width).fit().into((ImageView) tag);
        } else if (item.type == 2) {
            File dir = new File(StoragePaths.getRootDir() + "fanli/");
            dir.mkdirs();
            window.imageLoader.loadResized("https://" + AppSettings.defaultHost + "/fanli/jdlogo.png", width, width).fit().diskCache(dir).into(window.logo2Image);
            window.imageLoader.loadResized("https://" + AppSettings.defaultHost + "/fanli/jdlogo.png", width, width).fit().diskCache(dir).into((ImageView) tag);
        }
        // skuId takes precedence over hasImage; with neither, the tag view is emptied and removed
        // from layout.
        if (item.skuId != null && item.skuId.length() > 0) {
            window.tagView.setText("#" + item.skuId);
            window.tagView.setVisibility(View.VISIBLE);
        } else if (item.hasImage) {
            window.tagView.setText("#" + window.activity.getString(R.string.rexiao));
            window.tagView.setVisibility(View.VISIBLE);
        } else {
            window.tagView.setText("");
            window.tagView.setVisibility(View.GONE);
        }
        window.catView.setText(item.description);
        String shippingLabel;
        int shippingColor;
        // Type 1 always gets the red label. Otherwise isDefault, then a non-empty item.tag, give a
        // red label; the remaining case is gray, and its text depends on whether the item is type
        // 3.
        if (item.type == 1) {
            shippingLabel = window.activity.getString(R.string.baoyou);
            shippingColor = Color.RED;
        } else if (item.isDefault) {
            shippingLabel = item.type == 3 ? window.activity.getString(R.string.sfbaoyou)
                    : window.activity.getString(R.string.baoyou);
            shippingColor = Color.RED;
        } else if (item.tag != null && item.tag.length() > 0) {
            shippingLabel = item.tag;
            shippingColor = Color.RED;
        } else {
            shippingLabel = item.type == 3 ? window.activity.getString(R.string.fr_price)
                    : window.activity.getString(R.string.notbaoyou);
            shippingColor = Color.GRAY;
        }
        // The headline price is textEnd minus textStart, the two amounts bindPriceDetails labels
        // as purchase price and estimated rebate. The 0.6 span covers index 0 only, the currency
        // sign.
        SpannableStringBuilder priceText = new SpannableStringBuilder("\u00a5 " + Utils.formatPrice(item.textEnd - item.textStart) + " \uFFFC");
        priceText.setSpan(new RelativeSizeSpan(0.6F), 0, 1, 33);
        priceText.setSpan(new TagSpan(shippingLabel, shippingColor, 0x22808080, 11.0F * Config.density), priceText.length() - 1, priceText.length(), 33);
        // The bold span covers everything up to the space before the placeholder, and leaves the tag
        // out.
        priceText.setSpan(new BoldSpan(), 0, priceText.length() - 2, 33);
        window.priceView.setText(priceText);
        // Builds the title block with the full price breakdown; it has to run on every open
        // because it also reflects favOnlyMode.
        window.bindPriceDetails(item);
        String shopKind;
        // Shop kind depends on type and subType: type 1 splits on subType 10, type 3 has one
        // label, and every other type splits on subType 11.
        if (item.type == 1) {
            if (item.subType == 10) {
                shopKind = window.activity.getString(R.string.tianmao);
            } else {
                shopKind = window.activity.getString(R.string.taobao);
            }
        } else if (item.type == 3) {
            shopKind = window.activity.getString(R.string.pinduoduo);
        } else if (item.subType == 11) {
            shopKind = window.activity.getString(R.string.jdzy);
        } else {
            shopKind = window.activity.getString(R.string.jingdong);
        }
        String storeType;
        // A store type exists only for type 3 with subType 3, 4 or 5; every other item gets the
        // plain shop suffix instead.
        if (item.type == 3 && item.subType >= 3 && item.subType <= 5) {
            if (item.subType == 3) {
                storeType = window.activity.getString(R.string.qijian);
            } else if (item.subType == 4) {
                storeType = window.activity.getString(R.string.zhuanmai);
            } else {
                storeType = window.activity.getString(R.string.zhuanying);
            }
        } else {
            storeType = null;
        }
        String shopText;
        if (storeType != null) {
            shopText = shopKind + storeType;
        } else {
            shopText = shopKind + "店";
        }
        // Type 3 shows no score and only adds the service sentence when priceCode is 2. Other
        // types show a score: type 1 stores it times 100. For example, priceCode 48000 gives 480,
        // which is above 450 and adds the sentence.
        if (item.type == 3) {
            if (item.priceCode == 2) {
                shopText = shopText + "，店内服务高于同行业平均水平";
            }
        } else {
            int score;
            if (item.type == 1) {
                score = item.priceCode / 100;
            } else {
                score = item.priceCode;
            }
            shopText = shopText + "，店铺动态评分：" + Utils.formatPrice(score);
            if (score > 450) {
                shopText = shopText + "，店内服务高于同行业平均水平";
            }
        }
        window.shopDesc2.setText(shopText);
        // Keywords plus a shop-kind tag on the trailing placeholder; the bold span stops two
        // characters short, so it covers neither the space nor the tag.
        SpannableStringBuilder shopTitleText = new SpannableStringBuilder(item.keywords + " \uFFFC");
        shopTitleText.setSpan(new TagSpan(shopKind, -14114353, 573088207, 12.0F * Config.density),
                shopTitleText.length() - 1, shopTitleText.length(), 33);
        shopTitleText.setSpan(new BoldSpan(), 0, shopTitleText.length() - 2, 33);
        window.shopTitle.setText(shopTitleText);
        window.shopTitle2.setText(item.keywords);
        String prefix = storeType != null ? storeType + " " : "";
        // computeLevel returns 2 or 1 for the two better ratings; any other value falls back to
        // the normal string.
        int level = item.computeLevel();
        String creditText = prefix + window.activity.getString(R.string.xinyong)
                + window.activity.getString(level == 2 ? R.string.verygood : level == 1 ? R.string.good : R.string.normal);
        window.shopDesc.setText(creditText);
        // The sales prefix depends on type: type 2 uses typeCode as a percentage, type 1 uses
        // unit, and all other types use typeCode 2 versus any other positive value.
        String salesLabel = item.type == 2
                ? item.typeCode > 0 ? "好评率" + item.typeCode + "% - 月销量" : "月销量："
                : item.type == 1
                ? item.unit != null && item.unit.length() > 0 ? item.unit + " - 月销量" : "月销量："
                : item.typeCode > 0
                ? "用户评价" + (item.typeCode == 2 ? "满意" : window.activity.getString(R.string.normal)) + " - 销量"
                : "销量：";
        // item.category is shown as the sales count and capped in text. For example, 123456 prints
        // as the 10万+ label, while 5000 prints as 5000.
        String salesText = salesLabel + (item.category >= 100000 ? "10万+" : "" + item.category);
        window.extView.setText(salesText);
        if (item.type == 3) {
            window.pddMainImage.setVisibility(View.VISIBLE);
            window.pddMainImage.setImageDrawable(null);
            // For type 3 items, item.title is used as the URL of the main image.
            String mainUrl = window.imageLoader.load(item.title).fit().into(window.pddMainImage);
            if (mainUrl != null) {
                window.loadedUrls.add(mainUrl);
                window.pddMainImage.setOnClickListener(new TagClickListener(window, mainUrl));
            }
        } else {
            window.pddMainImage.setVisibility(View.GONE);
        }
        // In search mode, items of type 2 and 3 get no images here; bindLoadedItem has the
        // matching branches that add them, addDetailImages for type 2 and addImageRows for type 3.
        if (inFavList || item.type != 2 && item.type != 3) {
            if (item.type == 3) {
                window.addImageRows(item);
            } else {
                window.addDetailImages(item, false);
            }
        }
        if (window.favOnlyMode) {
            // Checks whether one particular app package is installed and passes the negated result
            // to ProductLinkTask, which only runs in search mode.
            boolean noPddApp = !Utils.isAppInstalled(window.activity, "com.xunmeng.pinduoduo");
            new ProductLinkTask(window, item, noPddApp).execute(new Boolean[0]);
        }
    }

    /**
     * Rebinds the detail view for an item after more data arrives. Both logo rows get
     * OpenItemUrlListener in place of the listener set by showItemDetail.
     */
    static void bindLoadedItem(SearchWindow window, RebateItem item) {
        OpenItemUrlListener linkListener = new OpenItemUrlListener(window, item);
        window.logoRow.setOnClickListener(linkListener);
        window.logo2Row.setOnClickListener(linkListener);
        if (item.type == 2) {
            window.bindPriceDetails(item);
            String shippingLabel;
            // This shipping label depends only on isDefault, and it is colored red exactly when it
            // equals the baoyou string.
            if (item.isDefault) {
                shippingLabel = window.activity.getString(R.string.baoyou);
            } else {
                shippingLabel = window.activity.getString(R.string.notbaoyou);
            }
            SpannableStringBuilder priceText = new SpannableStringBuilder("\u00a5 " + Utils.formatPrice(item.textEnd - item.textStart) + " \uFFFC");
            priceText.setSpan(new RelativeSizeSpan(0.6F), 0, 1, 33);
            priceText.setSpan(new TagSpan(shippingLabel,
                    shippingLabel.equals(window.activity.getString(R.string.baoyou)) ? Color.RED : Color.GRAY,
                    0x22808080, 11.0F * Config.density), priceText.length() - 1, priceText.length(), 33);
            priceText.setSpan(new BoldSpan(), 0, priceText.length() - 2, 33);
            window.priceView.setText(priceText);
            window.addDetailImages(item, false);
        } else {
            // Types other than 2 reload both logo views; the second one is reached through
            // logo2Image's tag, as in showItemDetail.
            int width = window.logo2Image.getLayoutParams().width;
            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                window.imageLoader.loadResized(item.imageUrl, width, width).fit().into(window.logo2Image);
                window.imageLoader.loadResized(item.imageUrl, width, width).fit().into((ImageView) window.logo2Image.getTag());
            }
            // Same shop and credit text as the type 3 path of showItemDetail, then the image rows
            // that showItemDetail skipped in search mode.
            if (item.type == 3) {
                String storeType = null;
                if (item.subType >= 3 && item.subType <= 5) {
                    if (item.subType == 3) {
                        storeType = window.activity.getString(R.string.qijian);
                    } else if (item.subType == 4) {
                        storeType = window.activity.getString(R.string.zhuanmai);
                    } else {
                        storeType = window.activity.getString(R.string.zhuanying);
                    }
                }
                String shopKind = window.activity.getString(R.string.pinduoduo);
                String shopText;
                if (storeType != null) {
                    shopText = shopKind + storeType;
                } else {
                    shopText = shopKind + "店";
                }
                String shopDescText = item.priceCode == 2
                        ? shopText + "，店内服务高于同行业平均水平"
                        : shopText;
                window.shopDesc2.setText(shopDescText);
                String prefix = storeType != null ? storeType + " " : "";
                int level = item.computeLevel();
                String creditText = prefix + window.activity.getString(R.string.xinyong)
                        + window.activity.getString(level == 2 ? R.string.verygood : level == 1 ? R.string.good : R.string.normal);
                window.shopDesc.setText(creditText);
                window.addImageRows(item);
            }
        }
    }

    /**
     * Package-level static bridge so other classes in this package can call the private
     * setSearchMode.
     */
    static void runSearch(SearchWindow window, boolean search, boolean warnEmpty) {
        window.setSearchMode(search, warnEmpty);
    }

    /**
     * Static bridge to addDetailImages with expanded set to true; it appends to imagesContainer
     * without clearing it.
     */
    static void expandDetailImages(SearchWindow window, RebateItem item) {
        window.addDetailImages(item, true);
    }

    /**
     * Binds views on first use and then resets the window to its tip panel whether or not it was
     * showing before. fullScreen hides the cancel button and adds right padding to the top bar.
     */
    final void show(boolean fullScreen) {

        fullScreenMode = fullScreen;
        int currentOrientation = activity.getRequestedOrientation();
        // Orientation is only changed when it is not already 1 (portrait) or 9; 9 is chosen only
        // with autoRotate on and SDK 9 or later.
        if (9 != currentOrientation && 1 != currentOrientation) {
            activity.setRequestedOrientation(!Config.get((Context) null).autoRotate || android.os.Build.VERSION.SDK_INT < 9 ? 1 : 9);
        }

        // Views and listeners are bound only while searchWindow is null, so repeated show() calls
        // reuse the same views.
        if (searchWindow == null || searchWindow == null) {
            //
            // inflating main layout.
            //

            ViewInflater.inflate((ViewStub) activity.findViewById(R.id.search_window_stub), R.layout.search_window);
            searchWindow = activity.findViewById(R.id.search_window);

            picView = (ImgSlider)activity.findViewById(R.id.searchw_picview);

            //
            // searchInput & toggle 
            //
            
            searchInput = (EditText) activity.findViewById(R.id.searchw_text);
            cancelButton = (TextView) activity.findViewById(R.id.searchw_cancel);
            cancelButton.setOnClickListener(new ToggleSearchListener(this));
            clearSearchButton = (ImageView) activity.findViewById(R.id.searchw_clear_search);
            clearSearchButton.setOnClickListener(new RefreshListener(this));
            // Input changes go to SearchTextWatcher; the editor action and focus listeners are
            // attached further down.
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
            
            backButton = (ImageView) activity.findViewById(R.id.searchw_back);

            topBar = activity.findViewById(R.id.searchw_top_bar);
            btn1 = (TextView) activity.findViewById(R.id.searchw_btn1);
            btn2 = (TextView) activity.findViewById(R.id.searchw_btn2);
            
            //
            // infoPanel
            //
            infoPanel = activity.findViewById(R.id.searchw_info_panel);
            ssmHelp1 = (TextView) activity.findViewById(R.id.searchw_ssm_help1);
            ssmHelp1Link = (TextView) activity.findViewById(R.id.searchw_ssm_help1_1);
            ssmHelp2 = (TextView) activity.findViewById(R.id.searchw_ssm_help2);

            favButton = (TextView) activity.findViewById(R.id.searchw_fav);
            clearTempButton = (TextView) activity.findViewById(R.id.searchw_cleartemp);
            
            resultsView = activity.findViewById(R.id.searchw_results);
            btnPanel = activity.findViewById(R.id.searchw_btn_panel);

            //
            // result panel
            //

            filterBar = activity.findViewById(R.id.searchw_filter_bar);
            buyBar = activity.findViewById(R.id.searchw_buy_bar);
            removeFavButton = (TextView) activity.findViewById(R.id.searchw_remove_fav);
            priceSortButton = (TextView) activity.findViewById(R.id.searchw_btn_price);
            salesSortButton = (TextView) activity.findViewById(R.id.searchw_btn_sales);
            xinyongButton = (TextView) activity.findViewById(R.id.searchw_btn_xinyong);
            filterButton = (TextView) activity.findViewById(R.id.searchw_btn_filter);
            needButton = (BlueButton) activity.findViewById(R.id.searchw_ineed);
            // applyStyle is called once, right after lookup, before the button gets its click
            // listener.
            needButton.applyStyle();

            //
            // result list
            //
            resultList = (ListView) activity.findViewById(R.id.tm_grid);
            resultList.setOnItemClickListener(null);
            resultList.setOnLongClickListener(null);
            Context viewContext = activity;
            // The item detail view is a list header, so it scrolls together with the results. The
            // list lays out a header at its measured height even while GONE, so it goes in a
            // frame, which takes no room while the detail view is gone.
            View vv = ViewInflater.inflate(viewContext, R.layout.search_item_window);
            FrameLayout header = new FrameLayout(activity);
            header.addView(vv);
            resultList.addHeaderView(header);
            
            //
            // loading panel
            //
            
            loadingBar = new ProgressBar(activity);
            loadingBar.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            FrameLayout vv2 = new FrameLayout(activity);
            vv2.addView(loadingBar);
            resultList.addFooterView(vv2);
            // The loading bar sits in its own frame as the list footer, and setSearchMode and the
            // resets toggle it between VISIBLE and GONE.
            resultList.setOnScrollListener(new ListScrollListener(this));
            
            //
            // item window
            //
            
            itemWindow = vv.findViewById(R.id.search_item_window);
            siwAllView = itemWindow.findViewById(R.id.siw_all);
            logoRow = itemWindow.findViewById(R.id.siw_logo_row);
            logo2Row = itemWindow.findViewById(R.id.siw_logo2_row);

            shopTitle2 = (TextView) itemWindow.findViewById(R.id.siw_shop_title2);
            shopTitle = (TextView) itemWindow.findViewById(R.id.siw_shop_title);
            shopTitle2.getPaint().setFakeBoldText(true);
            shopDesc2 = (TextView) itemWindow.findViewById(R.id.siw_shop_desc2);
            shopDesc = (TextView) itemWindow.findViewById(R.id.siw_shop_desc);
            logo2Image = (ImageView) itemWindow.findViewById(R.id.siw_logo2);
            // Links the second logo view to logo2Image, which is how showItemDetail and
            // bindLoadedItem load both logos from one field.
            logo2Image.setTag(itemWindow.findViewById(R.id.siw_logo));
            
            priceView = (TextView) itemWindow.findViewById(R.id.siw_price);
            itemTitle = (TextView) itemWindow.findViewById(R.id.siw_title);
            tagView = (TextView) itemWindow.findViewById(R.id.siw_tag);
            imagesContainer = (LinearLayout) itemWindow.findViewById(R.id.siw_images);
            pddMainImage = (ImageView) itemWindow.findViewById(R.id.siw_pdd_main);
            catView = (TextView) itemWindow.findViewById(R.id.siw_cat);
            extView = (TextView) itemWindow.findViewById(R.id.siw_ext);

            //
            // listeners.
            //

            backButton.setOnClickListener(new CloseDetailListener(this));

            removeFavButton.setOnClickListener(new FavoriteToggleListener(this));
            needButton.setOnClickListener(new OrderActionListener(this));
            priceSortButton.setOnClickListener(new FilterToggleListener(this));
            salesSortButton.setOnClickListener(new FilterSetListener(this));
            xinyongButton.setOnClickListener(new FilterFlagToggleListener(this));
            filterButton.setOnClickListener(new FilterMenuListener(this));
            searchInput.setOnEditorActionListener(new EditorActionListener(this));
            searchInput.setOnFocusChangeListener(new FocusChangeListener(this));
            favButton.setOnClickListener(new HideSearchListener(this));
            clearTempButton.setOnClickListener(new ClearCacheListener(this));
        }

        //
        // reset search window.
        //

        setDetailMode(false);
        updateFavBar();
        updateCacheBar();
        picView.setVisibility(View.INVISIBLE);
        // Captured only on the change from hidden to visible, before applyTheme below applies the
        // window's own LayoutSpec, so hide() can restore the host's background.
        if (searchWindow.getVisibility() != View.VISIBLE) {
            bgState = BgView.currentState.copy();
            searchWindow.setVisibility(View.VISIBLE);
        }
        applyTheme();
        
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setTextColor(Config.get((Context) null).accentColor);
        
        // Without link checking the panel is a plain search: keyboard up, find-in-page and
        // web-search buttons, and no info panel. Otherwise the help texts and the two alternative
        // buttons are set.
        if(!TklLinkParser.canCheckLinks(activity)){
        	showKeyboard();
        	btn1.setText(R.string.find_in_page);
        	btn2.setText(android.R.string.search_go);
        	infoPanel.setVisibility(View.GONE);
        	btn1.setOnClickListener(new ShowPanelListener(this));
        	btn2.setOnClickListener(new WebSearchListener(this));
        }
        else{
	        ssmHelp1.setText(activity.getString(R.string.fl_ssm_help1_1)+"\n\n"+activity.getString(R.string.fl_ssm_help1_2));
	        
	        SpannableStringBuilder sb = new SpannableStringBuilder(activity.getString(R.string.fl_ssm_help1_3) + "  " + activity.getString(R.string.tixian));
	        // The accent span covers the trailing string: its start is the total length minus that
	        // string's length. For example, with 10 chars of help text and a 2-char link, the
	        // total is 14 and the span is 12 to 14.
	        sb.setSpan(new TextColorSpan(Config.get((Context) null).accentColor), sb.length() - activity.getString(R.string.tixian).length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ssmHelp1Link.setText(sb);
	        
	        ssmHelp1Link.setOnClickListener(new UsageGuideListener(this));
	        sb = new SpannableStringBuilder(activity.getString(R.string.fl_ssm_help2) + "  " + activity.getString(R.string.preference));
	        sb.setSpan(new TextColorSpan(Config.get((Context) null).accentColor), sb.length() - activity.getString(R.string.preference).length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        ssmHelp2.setText(sb);
	        ssmHelp2.setOnClickListener(new ReloadListener(this));
	        
	        btn1.setText(fullScreen? R.string.open_ssx : R.string.fl_zbj);
	        btn2.setText(R.string.fl_ssm);
	        
	        infoPanel.setVisibility(View.VISIBLE);
	        
	        btn1.setOnClickListener(new FindMenuListener(this, fullScreen));
	        btn2.setOnClickListener(new ShowSearchListener(this));
        }
        
        // Keeps the current note's bitmaps only when the host is a FiiNote with an open note;
        // otherwise null is passed.
        BitmapCache.INSTANCE.recycleExcept(activity instanceof FiiNote && Config.currentNote != null ? Config.currentNote.noteName : null, 0, null);

        // mark window empty.
        pendingRequestId = -1;
        pendingItems.clear();
        resultsReady = false;
        query = null;
        loadingBar.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
        btnPanel.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        // The top bar gets 12 dp right padding only in full-screen mode, where the cancel button
        // is hidden.
        topBar.setPadding((int)(12.0F * Config.density), 0, fullScreen ? (int)(12.0F * Config.density) : 0, 0);
        cancelButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);

        // A new adapter on every show, so rows from the previous session are never reused.
        resultAdapter = new TileGridAdapter(this, (byte) 0);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Runs the trimmed, lower-cased input as a web search. Empty input only brings back the
     * keyboard; otherwise the panel closes and the text is added to search history before the
     * search opens.
     */
    static void searchInBrowser(SearchWindow window) {
        String text = window.searchInput.getText().toString().trim().toLowerCase();
        if (text.length() == 0) {
            window.showKeyboard();
        } else {
            window.hide();
            Config.addSearchHistory(text);
            // BrowserActivity hosts run the search themselves; any other host goes through
            // WebSearch, which is told whether the host is a HomeActivity.
            if (window.activity instanceof BrowserActivity) {
                ((BrowserActivity) window.activity).performSearch("0_" + text);
            } else {
                WebSearch.open(window.activity, "0_" + text, window.activity instanceof HomeActivity);
            }
        }
    }

    /**
     * Same input handling as searchInBrowser, but the text goes to SearchPanel.openLink; the cast
     * means the host must be a FiiNote.
     */
    static void findInPage(SearchWindow window) {
        String text = window.searchInput.getText().toString().trim().toLowerCase();
        if (text.length() == 0) {
            window.showKeyboard();
        } else {
            window.hide();
            Config.addSearchHistory(text);
            SearchPanel.openLink((FiiNote) window.activity, "0_" + text);
        }
    }

    /**
     * Does nothing unless the window is visible. The view is made INVISIBLE rather than GONE.
     * Setting imageLoader and searchTask to null forces setSearchMode to create new ones next
     * time.
     */
    final void hide() {
        if (this.isShowing()) {
            this.searchInput.setText(null);
            Utils.hideKeyboard(searchInput);
            // The config orientation is stored one higher than the platform value, hence the minus
            // one on both sides.
            if (Config.get((Context) null).orientation() - 1 != activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(Config.get((Context) null).orientation()-1);
            }

            searchWindow.setVisibility(View.INVISIBLE);
            if (imageLoader != null) {
                imageLoader.shutdown();
                imageLoader = null;
            }
            if (searchTask != null) {
                searchTask.stop();
                searchTask = null;
            }
            // Restores the background saved in show() and gives focus back to the editor when the
            // host is a FiiNote.
            BgView.applyState(activity, bgState);
            if (activity instanceof FiiNote) {
                ((FiiNote) activity).editor.requestFocus();
            }
        }
    }

    /**
     * Shows the favorites link only when FavoriteStore has entries, with %s in the tip string
     * replaced by the count, for example 3.
     */
    private void updateFavBar() {
        FavoriteStore favorites = FavoriteStore.INSTANCE;
        int count = FavoriteStore.count();
        if (count != 0) {
            favButton.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(R.string.fanli_fav_tip).replace("%s", String.valueOf(count)) + "  >>");
            ssb.setSpan(new BackgroundColorSpan(1174398479), 0, ssb.length(), 33);
            favButton.setText(ssb);
        } else {
            favButton.setVisibility(View.GONE);
        }
    }

    private void updateCacheBar() {
        // Bytes divided by 1048576 truncate to whole MiB, so a cache under 1 MiB counts as 0 and
        // hides the button; 5242880 bytes shows 5.
        int cacheMB = (int) (DiskCache.INSTANCE.size / 1048576L);
        if (cacheMB <= 0) {
            clearTempButton.setVisibility(View.GONE);
        } else {
            clearTempButton.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(activity.getString(R.string.fanli_cleartemp).replace("%s", String.valueOf(cacheMB)));
            ssb.setSpan(new BackgroundColorSpan(573088207), 0, ssb.length(), 33);
            clearTempButton.setText(ssb);
        }
    }

    // let search input field focused, and show keyboard.
    final void showKeyboard() {
        searchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);

        // Any exception from restartInput is ignored; focus and the keyboard request have already
        // been issued.
        try {
            imm.restartInput(searchInput);
        } catch (Exception e) {
        }
    }

    /**
     * Mode 2 marks sales sorting: sales is bold with a descending icon, and price is dimmed with
     * no icon. In any other mode price is bold, with an ascending icon in mode 0 and a descending
     * one otherwise.
     */
    private void updateSortButtons() {
        priceSortButton.getPaint().setFakeBoldText(filterState.mode != 2);
        priceSortButton.setTextColor(filterState.mode == 2? 0xA0808080 : ThemeColors.textColor);
        priceSortButton.setText(buildIconLabel(R.string.price, filterState.mode == 2 ? 0 : (filterState.mode == 0 ? R.drawable.sort_asc : R.drawable.sort_des)));
        salesSortButton.getPaint().setFakeBoldText(filterState.mode == 2);
        salesSortButton.setTextColor(filterState.mode != 2? 0xA0808080 : ThemeColors.textColor);
        salesSortButton.setText(buildIconLabel(R.string.sales, filterState.mode == 2 ? R.drawable.sort_des : 0));
        xinyongButton.setTextColor(filterState.reverse? Config.get((Context) null).accentColor : 0xA0808080);
        // highlight the filter button when any filter differs from the defaults
        QueryParams defaults = new QueryParams(filterState.shopId);
        filterButton.setTextColor(defaults.platform != filterState.platform || defaults.hasShopId != filterState.hasShopId
                || defaults.page != filterState.page || defaults.offset != filterState.offset
                || defaults.minValue != filterState.minValue || defaults.maxValue != filterState.maxValue
                || defaults.minSales != filterState.minSales || defaults.freeShippingOnly != filterState.freeShippingOnly
                || defaults.couponOnly != filterState.couponOnly || defaults.limitEnabled != filterState.limitEnabled
                || defaults.extraEnabled != filterState.extraEnabled || defaults.includeBrand != filterState.includeBrand
                ? ThemeColors.textColor : 0xA0808080);
        filterButton.setText(buildIconLabel(R.string.filter, R.drawable.sort_gray));
    }

    /**
     * Static so listeners can call it; clears the input, hides the clear icon and brings the
     * keyboard back.
     */
    static void clearSearch(SearchWindow window) {
        window.searchInput.setText(null);
        window.clearSearchButton.setVisibility(View.INVISIBLE);
        window.showKeyboard();
    }

    /**
     * The id check happens when the reply arrives; the list update itself is posted to the list's
     * UI thread queue along with the id and flags.
     */
    public final void onSearchResult(int requestId, LinkedList<RebateItem> results, boolean hasMore, boolean reloadData) {
        if (pendingRequestId == requestId) {
            resultList.post(new RecordListRefresher(this, requestId, hasMore, reloadData, results));
        }
    }

    /**
     * Without link checking, the window always opens non-full-screen and fullScreen is ignored.
     * Otherwise showing waits on RebateCache.runOrFetch.
     */
    public final void open(final boolean fullScreen) {
    	if(!TklLinkParser.canCheckLinks(activity))
    		show(false);
    	else
    		RebateCache.instance.runOrFetch(activity, new DeferredVisibilityRunnable(this, fullScreen));
    }

    public final boolean isShowing() {
        // False before the first show() and after release(), because searchWindow is null then.
        return searchWindow != null && searchWindow.getVisibility() == View.VISIBLE;
    }

    /**
     * Only a text color of exactly 0xFF000000 counts as the light theme; any other color gets the
     * dark backgrounds and the _b icon variants. Nothing happens while the window is hidden.
     */
    public final void applyTheme() {
    	if (searchWindow != null) {
            if (searchWindow.getVisibility() == View.VISIBLE) {
                resultList.setBackgroundColor(ThemeColors.textColor == 0xFF000000 ? 0xFFF2F2F2 : 0xFF161616);
                int  wx = ThemeColors.textColor == 0xFF000000 ? 0xFFFFFFFF : 0xFF000000;
                siwAllView.setBackgroundColor(wx);
                buyBar.setBackgroundColor(wx);
                shopDesc2.setTextColor(ThemeColors.textColor);
                shopTitle.setTextColor(ThemeColors.textColor);
                itemTitle.setTextColor(ThemeColors.textColor);
                shopTitle2.setTextColor(ThemeColors.textColor);
                removeFavButton.setTextColor(ThemeColors.textColor);
                searchInput.setBackgroundColor(Utils.withAlpha(0x10, ThemeColors.textColor));
                logo2Row.setBackgroundColor(wx);
                BgView.applyState(activity, new LayoutSpec(
                		 wx,wx, wx, ThemeColors.textColor != 0xFF000000));
                backButton.setImageResource(ThemeColors.textColor != 0xFF000000? R.drawable.backhome_b : R.drawable.backhome_w);
                searchWindow.setBackgroundColor(wx);
                searchInput.setTextColor(ThemeColors.textColor);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(ThemeColors.textColor != 0xFF000000? R.drawable.search_b : R.drawable.search_w), null, null, null);
                removeFavButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(ThemeColors.textColor != 0xFF000000? R.drawable.fav_b : R.drawable.fav_w), null, null, null);
            }
        }
    }

    /**
     * Needs show() to have run first, since resultAdapter is created there.
     */
    public final void refresh() {
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Only drops the reference to the root view; isShowing() then returns false.
     */
    public final void release() {
        searchWindow = null;
    }

	/**
	 * Returns true whenever the window is visible, whichever step it takes; false lets the host
	 * handle the back key itself.
	 */
	public final boolean onBackPressed() {
		if (this.isShowing()) {
			boolean handled;

			// from detail window: just hide it.
			if (itemDetailMode) {
				setDetailMode(false);

			// from search result window: back to search panel.
			} else if (resultsView.getVisibility() == View.VISIBLE) {
				Utils.hideKeyboard(this.searchInput);

				// hiding search bar first.
				if (this.cancelButton.getVisibility() == View.VISIBLE) {
					resultList.requestFocus();
					this.cancelButton.setVisibility(View.GONE);
					// With the cancel button gone, the top bar needs the 12 dp right padding it
					// otherwise lacks.
					topBar.setPadding(topBar.getPaddingLeft(), 0, (int) (Config.density * 12.0F), 0);
				}

				// step back to search tips panel.
				else {
					// Same reset as the end of show(), plus cancelling pending image loads and
					// queued search work so they do not fill the hidden list.
					pendingRequestId = -1;
					pendingItems.clear();
					resultsReady = false;
					query = null;
					loadingBar.setVisibility(View.GONE);
					if (imageLoader != null) {
						imageLoader.cancelAll();
					}
					if (searchTask != null) {
						searchTask.clearPending();
					}

					resultsView.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					topBar.setPadding((int)(Config.density * 12.0F), 0, fullScreenMode ? (int)(Config.density * 12.0F) : 0, 0);

					searchInput.setText("");
					// Always set to true here, so the ternary below always picks the search hint.
					favOnlyMode = true;
					searchInput.setHint(favOnlyMode ? activity.getString(android.R.string.search_go) : activity.getString(R.string.fanli_fav_hint));
					// Filters return to defaults except shopId, and the sort buttons are redrawn
					// to match.
					filterState = new QueryParams(filterState.shopId);
					updateSortButtons();
					infoPanel.setVisibility(View.VISIBLE);
					btnPanel.setVisibility(View.VISIBLE);
					resultList.requestFocus();
					this.cancelButton.setVisibility(fullScreenMode ? View.GONE : View.VISIBLE);
					this.cancelButton.setTextColor(Config.get((Context) null).accentColor);
					this.cancelButton.setText(android.R.string.cancel);

					updateFavBar();
					updateCacheBar();
				}

			// no item detail, no results, hides whole window.
			} else if (fullScreenMode) {
				// In full-screen mode the panel is the whole screen, so backing out of it finishes
				// the activity instead of hiding.
				activity.finish();
			} else {
				hide();
			}

			handled = true;

			return handled;
		}
		return false;
	}

    public final void refreshFavSearch() {
    	// Re-runs the current query only in search mode; the favorites listing is not refreshed
    	// through here.
    	if(favOnlyMode)
    		setSearchMode(true, false);
    }

	/**
	 * isFav true submits a search; false lists favorites. favOnlyMode is set before the
	 * empty-input check, so it changes even when that check returns early and leaves the panels as
	 * they were.
	 */
	void setSearchMode(boolean isFav, boolean warnEmpty) {

        favOnlyMode = isFav;
        if (favOnlyMode) {
            String text = searchInput.getText().toString().trim();
            if (text.length() == 0) {
                // Empty input is still a valid request when a non-zero shopId is active; query
                // becomes null and the shop listing is fetched.
                if(filterState.hasShopId && filterState.shopId!=0L)
                	text = null;
                else{
                	if(warnEmpty)
                		showKeyboard();
                	return;
                }
            }

            // Text equal to the previous query keeps page and offset, so paging continues; new
            // text restarts at page 0 and drops the shop restriction.
            if (text == null) {
                query = null;
            } else if (!text.equals(query)) {
                // split a single gender word out of the query once
                int mMgt = text.indexOf("\u7537");
                int fMgt = text.indexOf("\u5973");
                // Exactly one of the two characters must be present; Math.max picks its index
                // because the missing one is -1. For "abcXd" with X at index 3, this gives "abc X
                // d", trimmed with double spaces collapsed.
                if ((mMgt == -1) != (fMgt == -1)) {
                    if (!priceHintToggled) {
                        int genderMgtIdx = Math.max(mMgt, fMgt);
                        priceHintToggled = true;
                        text = (text.substring(0, genderMgtIdx) + " " + text.substring(genderMgtIdx, genderMgtIdx + 1) + " " + text.substring(genderMgtIdx + 1)).trim().replace("  ", " ");
                        searchInput.setText(text);
                    }
                } else {
                    priceHintToggled = false;
                }

                query = text;
                filterState.page = filterState.offset = 0;
                filterState.hasShopId = false;
            }
        } else {
            query = null;
        }

        setDetailMode(false);
        Utils.hideKeyboard(searchInput);
        infoPanel.setVisibility(View.GONE);
        btnPanel.setVisibility(View.GONE);
        resultsView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        resultList.requestFocus();
        updateSortButtons();

        // Created on first search, after hide(); otherwise pending loads from the previous listing
        // are cancelled.
        if (imageLoader == null) {
            imageLoader = new ImageLoaderBuilder(activity).build();
        } else {
        	imageLoader.cancelAll();
        }
        searchInput.setHint(isFav? activity.getString(android.R.string.search_go):activity.getString(R.string.fanli_fav_hint));

        // The list is emptied before either branch fills it, so old rows never show under new
        // results.
        if (items.size() > 0) {
            items.clear();
            resultAdapter.notifyDataSetChanged();
        }

        if (!isFav) {
            searchInput.setText(null);
            // Favorites are filled by FavoriteStore directly, so no request id is recorded and the
            // loading bar stays hidden.
            FavoriteStore.INSTANCE.populateList(activity, this);
            loadingBar.setVisibility(View.GONE);
        } else {
            if (searchTask == null) {
                searchTask = new TaskWorker(activity, this);
            }
            loadingBar.setVisibility(View.VISIBLE);

            pendingItems.clear();
            // Items are cleared before submit, and the returned id becomes the only one
            // onSearchResult accepts.
            pendingRequestId = searchTask.submit(query, filterState);
            resultsReady = false;
        }

	}
    
    /**
     * Builds itemTitle from a small-print price block followed by the item name. With a null name
     * the title is emptied and the whole price block is skipped.
     */
    void bindPriceDetails(RebateItem item) {
        if (item.name == null) {
            itemTitle.setText("");
        } else {
        	SpannableStringBuilder sb = new SpannableStringBuilder();
          	// Reads as purchase price textEnd equals list price textLength, minus the coupon
          	// (weight) and the cross-store discount (sizeCode) when positive, plus shipping; each
          	// amount is followed by a TagSpan label on its placeholder.
          	SpannableStringBuilder infoBlock = new SpannableStringBuilder("购买价格：" + Utils.formatPrice(item.textEnd) + "元 = " + Utils.formatPrice(item.textLength) + " \uFFFC");
          	infoBlock.setSpan(new TagSpan("标价", Color.GRAY, 0x22808080, Config.density * 11F), infoBlock.length() - 1, infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            if (item.weight > 0) {
                infoBlock.append(" - " + Utils.formatPrice(item.weight) + " \uFFFC");
                infoBlock.setSpan(new TagSpan("优惠券", Color.GRAY, 0x22808080, Config.density * 11F), infoBlock.length() - 1, infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.sizeCode > 0) {
                infoBlock.append(" - " + Utils.formatPrice(item.sizeCode) + " \uFFFC");
                infoBlock.setSpan(new TagSpan("跨店每" + Utils.formatPrice(item.rankScore) + "减" + Utils.formatPrice(item.rankBase), 
                		Color.GRAY
                		, 0x22808080, Config.density * 11F), 
                		infoBlock.length() - 1, infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Type 1 uses quantity as the shipping cost; other types show 0 when isDefault and the
            // unknown text (fei -1) otherwise.
            int fei = item.type == 1 ? item.quantity : (item.isDefault ? 0 : -1);
            infoBlock.append(new StringBuilder(" + ").append(fei < 0 ? "未知" : Utils.formatPrice(fei)).append(" \uFFFC").toString());
            infoBlock.setSpan(new TagSpan("邮费", Color.GRAY, 0x22808080, Config.density * 11F), infoBlock.length() - 1, infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoBlock.append("\n" + "预估返利：" + Utils.formatPrice(item.textStart) + "元 \uFFFC");
            infoBlock.setSpan(new TagSpan("收货后在" + activity.getString(R.string.app_name) +"提现", Color.GRAY, 0x22808080, Config.density * 11F), infoBlock.length() - 1, infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            if(item.isFavorite)
        		infoBlock.append("\n").append("可以更优惠：该商品还有店铺收藏券，进入拼多多后别忘了领取");
	        else{
                infoBlock.append("\n").append("标价仅供参考，以实际购买价格为准");
	            infoBlock.setSpan(new TextColorSpan(Color.GRAY), infoBlock.length() - "标价仅供参考，以实际购买价格为准".length(), infoBlock.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	           
	        // In the favorites listing (favOnlyMode false) the favorites hint is added to the
	        // block.
	        if (!favOnlyMode) {
	            infoBlock.append("\n").append(activity.getString(R.string.fanli_fav_hint));
	        }
	        // Scales the whole block to 0.72, including its tags; appending it to sb keeps these
	        // spans.
	        infoBlock.setSpan(new RelativeSizeSpan(0.72F), 0, infoBlock.length(), 33);
	        
	        sb.append(infoBlock).append("\n\n");
            
          	sb.append(item.name);
          	if(item.brand !=null && item.brand.length()> 0 && !item.brand.equals(item.name))
          		sb.append("\n").append(item.brand);
          	
          	// Inserting at index 0 shifts every span already in sb, and the new tag then covers
          	// the inserted placeholder at index 0.
          	if(RebateCache2.matchesPlan(item.type, item.cacheKeyA, item.cacheKeyB)){
          		sb.insert(0,"\uFFFC  ");
          		sb.setSpan(new TagSpan(activity.getString(R.string.fr_2hand), Color.WHITE, -160751, Config.density * 11F), 0, 1, 33);
          	}

            itemTitle.setText(sb);

        }
    }
    
    /**
     * Switches between the detail view and the plain list. Leaving detail mode tries to scroll
     * back near the item that was open.
     */
    private void setDetailMode(boolean enabled) {
        itemDetailMode = enabled;
        if (enabled) {
            Utils.hideKeyboard(this.searchInput);

            // hide input window.
            this.searchInput.setVisibility(View.INVISIBLE);
            clearSearchButton.setVisibility(View.INVISIBLE);

            // show item window.
            itemWindow.setVisibility(View.VISIBLE);
            filterBar.setVisibility(View.GONE);
            buyBar.setVisibility(View.VISIBLE);
            // Bottom padding equal to buyBar's height keeps the last rows from sitting under it.
            // buyBar is left INVISIBLE rather than GONE outside detail mode, so its measured
            // height stays available.
            resultList.setPadding(0, 0, 0, buyBar.getMeasuredHeight());
        }else {
            if (resultAdapter != null && selectedIndex != -1 && itemWindow.getVisibility() == View.VISIBLE) {
                int position = resultList.getFirstVisiblePosition();
                // Estimates the row from two items per row. For example, first visible position 0
                // and selectedIndex 5 give 0 + 5 / 2 = 2; firstOffset is the first child's top
                // minus list padding, never below 0.
                int selectedPos = position + selectedIndex / 2;
                View firstChild = resultList.getChildAt(0);
                int firstOffset = firstChild == null ? 0 : Math.max(0, firstChild.getTop() - resultList.getPaddingTop());
                itemWindow.setVisibility(View.GONE);
                selectedIndex = -1;
                selectedItem = null;
                resultAdapter.notifyDataSetChanged();
                // Posted with a 20 ms delay so the scroll runs after the adapter change and the
                // header collapse.
                resultList.postDelayed(new ScrollToPositionRunnable(this, selectedPos, firstOffset), 20L);
            } else {
                selectedIndex = -1;
                selectedItem = null;
                itemWindow.setVisibility(View.GONE);
            }

            this.searchInput.setVisibility(View.VISIBLE);
            topBar.setPadding(0, 0, (int) (12.0F * Config.density), 0);
            cancelButton.setVisibility(View.GONE);

            resultList.setPadding(0, 0, 0, 0);

            // Filters only apply to search results, so the filter bar is hidden in the favorites
            // listing.
            filterBar.setVisibility(favOnlyMode ? View.VISIBLE : View.GONE);
            buyBar.setVisibility(View.INVISIBLE);
        }
	}

}
