package com.selrara.fanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import local.shop.ShopServer;
import local.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import host.TrustStore;

import com.gartabex.freenote.R;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {
	SignInServer accounts;
	ShopServer server;
	FiiNote activity;
	private final String[] hosts = AppSettings.hostNames.clone();
	private final String host = AppSettings.defaultHost;

	@Before
	public void signIn() throws Exception {
		// the app signs in and asks its rebate pages on one host
		accounts = new SignInServer(0);
		server = new ShopServer(accounts);
		TrustStore.trust(server.certificate());
		HttpClient.init();
		AppSettings.hostNames[0] = AppSettings.hostNames[1] = AppSettings.defaultHost = server.host();
		RebateCache.instance.taobaoApiUrl = server.taobaoUrl();
		RebateCache.instance.pddApiUrl = server.pddUrl();
		activity = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		// the start reads RebateCache from its file (or its defaults); the JD search runs where a test turns it on
		RebateCache.instance.goodsQueryUrl = server.jdUrl();
		RebateCache.instance.goodsIntroUrl = server.jdIntroUrl();
		RebateCache.instance.promoInfoUrl = server.jdPromoInfoUrl();
		RebateCache.instance.promoByUidUrl = server.jdPromoByUidUrl();
		RebateCache.instance.enabled = false;
		SyncState.load(activity);
		SyncState state = SyncState.getInstance();
		state.token = "reader";
		state.expiryToken = System.currentTimeMillis() + "a" + "key";
	}

	@After
	public void stop() {
		accounts.stop();
		AppSettings.hostNames = hosts;
		AppSettings.defaultHost = host;
		TrustStore.forget();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
	}

	@Test
	public void searchFindsProductsAndKeepsAFavourite() throws Exception {
		final SearchWindow window = activity.menuBar;
		window.open(false);
		window.searchInput.setText("tea");
		window.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> window.items.size() == 5);
		// the three tea products of the stand-in's Taobao list and its two PDD ones, the best selling first
		assertEquals(1001L, window.items.get(0).id);
		// by price, a lowest price of 30 leaves out the 26 one (PDD 2002): PDD 2001, then Taobao 1001
		activity.findViewById(R.id.searchw_btn_price).performClick();
		await(() -> window.items.size() == 5);
		activity.findViewById(R.id.searchw_btn_filter).performClick();
		((EditText) activity.findViewById(R.id.min_price)).setText("30");
		activity.findViewById(R.id.filter_ok).performClick();
		await(() -> window.items.size() == 4);
		assertEquals(2001L, window.items.get(0).id);
		// the field's clear button empties it for the next words
		activity.findViewById(com.gartabex.freenote.R.id.searchw_clear_search).performClick();
		assertEquals("", window.searchInput.getText().toString());

		SearchWindow.showItemDetail(window, 1);
		final RebateItem item = window.selectedItem;
		// the detail's buy button has its label
		assertEquals(activity.getString(com.gartabex.freenote.R.string.order),
				((android.widget.TextView) activity.findViewById(com.gartabex.freenote.R.id.searchw_ineed)).getText().toString());
		window.removeFavButton.performClick();
		await(() -> FavoriteStore.isFavorite(item));
		assertTrue(FavoriteStore.isFavorite(item));
		assertEquals(1001L, (long) server.favoriteIds("reader").get(0));

		window.removeFavButton.performClick();
		await(() -> !FavoriteStore.isFavorite(item));
		assertFalse(FavoriteStore.isFavorite(item));
		assertTrue(server.favoriteIds("reader").isEmpty());

		// Order asks for the item's rebate link, and the rebate dialog opens it
		activity.findViewById(com.gartabex.freenote.R.id.searchw_ineed).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(com.gartabex.freenote.R.id.tip3) != null);
		// its rebate line stands above the shop's tip
		android.app.Dialog rebate = ShadowDialog.getLatestDialog();
		assertTrue(rebate.findViewById(com.gartabex.freenote.R.id.tip3).getTop() >= rebate.findViewById(com.gartabex.freenote.R.id.msg).getBottom());
		((AlertDialog) rebate).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(item.productTitle + "?pid="));
	}

	/** Signed out, Withdraw on the rebate panel asks to sign in; the account's favourite is kept, and listed and removed on a cleared device. */
	@Test
	public void aReaderSignedInFromTheRebatePanelKeepsFavourites() throws Exception {
		SyncState.getInstance().token = null;
		AlertDialog link = withdrawSignedOut();
		link.findViewById(R.id.reg).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog reg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) reg.findViewById(R.id.username)).setText("mei");
		((EditText) reg.findViewById(R.id.email)).setText("mei@example.com");
		((EditText) reg.findViewById(R.id.password)).setText("secret1");
		reg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "mei".equals(SyncState.getInstance().token));
		final SearchWindow window = activity.menuBar;
		window.open(false);
		window.searchInput.setText("tea");
		window.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> window.items.size() == 5);
		SearchWindow.showItemDetail(window, 0);
		final RebateItem item = window.selectedItem;
		window.removeFavButton.performClick();
		await(() -> FavoriteStore.isFavorite(item));
		assertEquals(java.util.Collections.singletonList(item.id), server.favoriteIds("mei"));

		// cleared app data, signed in again: the favourites line lists the account's favourite
		NoteRegistry.reset(true);
		CommonUtils.deleteFileTree(activity.getFilesDir());
		AppSettings.instance = null;
		activity = Robolectric.buildActivity(FiiNote.class).setup().get();
		RebateCache.instance.taobaoApiUrl = server.taobaoUrl();
		RebateCache.instance.pddApiUrl = server.pddUrl();
		RebateCache.instance.enabled = false;
		link = withdrawSignedOut();
		((EditText) link.findViewById(R.id.account)).setText("mei@example.com");
		((EditText) link.findViewById(R.id.password)).setText("secret1");
		link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "mei".equals(SyncState.getInstance().token));
		// the rebate settings that the window waits for on the app's own host bring the account's favourites
		final boolean[] settled = {false};
		RebateCache.instance.runOrFetch(activity, () -> settled[0] = true);
		await(() -> settled[0]);
		final SearchWindow again = activity.menuBar;
		again.open(false);
		again.searchInput.setText("tea");
		again.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> again.items.size() == 5);
		// back from the results, the favourites line offers the account's one
		activity.findViewById(R.id.searchw_back).performClick();
		assertTrue(activity.findViewById(R.id.searchw_fav).isShown());
		activity.findViewById(R.id.searchw_fav).performClick();
		await(() -> again.items.size() == 1);
		assertEquals(item.id, again.items.get(0).id);
		// removed from the list, it is gone from the account
		SearchWindow.showItemDetail(again, 0);
		again.removeFavButton.performClick();
		await(() -> !FavoriteStore.isFavorite(item));
		assertTrue(again.items.isEmpty());
		assertTrue(server.favoriteIds("mei").isEmpty());
	}

	/** Opens the rebate panel and presses Withdraw, which asks a signed-out reader to sign in. */
	private AlertDialog withdrawSignedOut() {
		FanliPanel.open(activity);
		activity.findViewById(R.id.tixian).performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void accountShowsTheRebates() throws Exception {
		server.addRebate("reader", 1, 250, "A1");
		FanliPanel.open(activity);
		await(() -> activity.findViewById(com.gartabex.freenote.R.id.fanli_balance) != null
				&& ((android.widget.TextView) activity.findViewById(com.gartabex.freenote.R.id.fanli_balance)).getText().toString().contains("2.5"));
		assertTrue(((android.widget.TextView) activity.findViewById(com.gartabex.freenote.R.id.fanli_balance)).getText().toString().contains("2.5"));
		// the balance line fills every part it names: the rebate is the whole balance, and all of it is what Withdraw pays out
		assertEquals(2, text(R.id.fanli_balance).split("2\\.50", -1).length - 1);
		// the panel's content shows below its title row
		assertTrue(activity.findViewById(com.gartabex.freenote.R.id.fanli_balance).getHeight() > 0);
		// the FAQ's further questions show only after "More"
		assertFalse(activity.findViewById(com.gartabex.freenote.R.id.fanli_qa_2).isShown());
		activity.findViewById(com.gartabex.freenote.R.id.fanliqabtn).performClick();
		assertTrue(activity.findViewById(com.gartabex.freenote.R.id.fanli_qa_2).isShown());
		// the rebate settings, which the search window waits for on the app's own host, give the account's level (its rebated orders)
		final boolean[] settled = {false};
		RebateCache.instance.runOrFetch(activity, () -> settled[0] = true);
		await(() -> settled[0]);
		assertEquals(1, RebateCache.instance.level);
	}

	private String text(int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void resultsShowTheirPicturesAndTheShopOpens() throws Exception {
		final SearchWindow window = activity.menuBar;
		window.open(false);
		window.searchInput.setText("tea");
		window.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> window.items.size() == 5);
		// by price, the sort bar's end buttons are wide enough for their labels with their icons: the order Price sorts in, and Filter's
		final TextView price = (TextView) activity.findViewById(R.id.searchw_btn_price);
		price.performClick();
		await(() -> price.getText() instanceof android.text.Spanned && !price.isLayoutRequested());
		for (int end : new int[]{R.id.searchw_btn_price, R.id.searchw_btn_filter}) {
			TextView button = (TextView) activity.findViewById(end);
			int width = button.getWidth();
			button.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
			assertTrue(width >= button.getMeasuredWidth());
		}
		// back to the best selling first
		activity.findViewById(R.id.searchw_btn_sales).performClick();
		await(() -> window.items.size() == 5 && window.items.get(0).id == 1001L);
		// the first tile shows the product's picture
		final ImageView tile = (ImageView) window.resultList.findViewWithTag("tpl_img0");
		await(() -> tile.getDrawable() != null);
		assertTrue(tile.getDrawable() != null);
		// the detail's shop row opens the shop's rebate link
		SearchWindow.showItemDetail(window, 0);
		final RebateItem item = window.selectedItem;
		await(() -> item.shortUrl != null);
		// the shop's logo shows once its details are in, at the foot and in the top row
		final ImageView top = (ImageView) activity.findViewById(R.id.siw_logo);
		await(() -> window.logo2Image.getDrawable() != null && top.getDrawable() != null);
		assertTrue(window.logo2Image.getDrawable() != null && top.getDrawable() != null);
		window.logoRow.performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/shop/" + item.timestamp + "?pid="));
	}

	@Test
	public void aSearchListsTaobaoPddAndJdProductsAndAPddOneOpens() throws Exception {
		RebateCache.instance.enabled = true;
		final SearchWindow window = activity.menuBar;
		window.open(false);
		window.searchInput.setText("walnut");
		window.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> window.loadingBar.getVisibility() == android.view.View.GONE);
		assertTrue(window.items.isEmpty());
		window.searchInput.setText("tea");
		window.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> window.items.size() == 7);
		int pdd = -1, jd = -1;
		java.util.Set<Long> ids = new java.util.HashSet<>();
		for (int i = window.items.size() - 1; i >= 0; i--) {
			ids.add(window.items.get(i).id);
			if (window.items.get(i).type == 3) pdd = i;
			if (window.items.get(i).id == 3001) jd = i;
		}
		// the stand-in's three Taobao, two PDD and two JD tea products
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(1001L, 1002L, 1003L, 2001L, 2002L, 3001L, 3002L)), ids);
		// opening one fetches its pictures, its shop and the shop's link
		SearchWindow.showItemDetail(window, pdd);
		final RebateItem item = window.selectedItem;
		await(() -> window.imagesContainer.getChildCount() > 0 && window.logo2Image.getDrawable() != null);
		assertEquals(3, ((android.view.ViewGroup) window.imagesContainer.getChildAt(0)).getChildCount());
		assertTrue(window.shopDesc2.getText().toString().endsWith("店内服务高于同行业平均水平"));
		window.logoRow.performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/mall/" + item.timestamp + "?pid="));
		// Order shows the rebate dialog, whose OK opens the product's rebate link
		assertTrue(order(R.string.pinduoduo).contains("/goods/" + item.id + "?pid="));
		// a JD one (from JD's own shop) fetches its detail pictures, its free shipping and its shop's short link
		SearchWindow.showItemDetail(window, jd);
		final RebateItem jdItem = window.selectedItem;
		await(() -> window.imagesContainer.getChildCount() > 0);
		// two of its three pictures and the button that shows the rest
		assertEquals(3, window.imagesContainer.getChildCount());
		assertTrue(jdItem.isDefault);
		// JD's logo stands for its shop's, in both places
		final ImageView top = (ImageView) activity.findViewById(R.id.siw_logo);
		await(() -> window.logo2Image.getDrawable() != null && top.getDrawable() != null);
		assertTrue(window.logo2Image.getDrawable() != null && top.getDrawable() != null);
		window.logoRow.performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/u/" + jdItem.timestamp + "?unionId="));
		assertTrue(order(R.string.jingdong).startsWith(jdItem.productTitle + "?unionId="));
		// with Only brand ticked, the PDD products listed are the brand ones
		activity.findViewById(R.id.searchw_btn_filter).performClick();
		// unticking Pinduoduo hides the options of its shops, ticking it shows them again
		((android.widget.CheckBox) activity.findViewById(R.id.sr_pdd)).setChecked(false);
		assertFalse(activity.findViewById(R.id.sr_onlybrand).isShown());
		((android.widget.CheckBox) activity.findViewById(R.id.sr_pdd)).setChecked(true);
		// its five shop options stand in one column under it, as Tmall only and JD self-run only do under Taobao/JD
		ShadowLooper.idleMainLooper();
		for (int option : new int[]{R.id.sr_qijian, R.id.sr_zhuanmai, R.id.sr_zhuanying, R.id.sr_other})
			assertEquals(activity.findViewById(R.id.sr_onlybrand).getLeft(), activity.findViewById(option).getLeft());
		((android.widget.CheckBox) activity.findViewById(R.id.sr_onlybrand)).setChecked(true);
		activity.findViewById(R.id.filter_ok).performClick();
		// its three Taobao, one PDD and two JD products (the loading bar stays up here, as no layout pass hides it)
		await(() -> window.items.size() == 6);
		ids.clear();
		for (RebateItem i : window.items)
			if (i.type == 3) ids.add(i.id);
		assertEquals(java.util.Collections.singleton(2001L), ids);
	}

	/** Presses Order on the opened product and OK (naming the platform) in the rebate dialog; answers the link it opens. */
	private String order(int platform) throws Exception {
		final android.app.Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.searchw_ineed).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tip3) != null);
		android.app.Dialog rebate = ShadowDialog.getLatestDialog();
		assertTrue(rebate != before && rebate.findViewById(R.id.tip3) != null);
		// it shows the rebate that the product's detail showed
		assertTrue(((TextView) rebate.findViewById(R.id.msg)).getText().toString().contains(com.selrara.fiinote.util.CommonUtils.formatVersion(activity.menuBar.selectedItem.textStart)));
		assertTrue(((AlertDialog) rebate).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().endsWith(activity.getString(platform)));
		((AlertDialog) rebate).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void moreRecordsPageThroughTheAccount() throws Exception {
		for (int i = 1; i <= 12; i++) server.addRebate("reader", 1, 100 + i, "A" + i);
		FanliPanel.open(activity);
		await(() -> text(R.id.fanlirecords).contains("1.12"));
		assertEquals(10, text(R.id.fanlirecords).split("\n").length);
		activity.findViewById(R.id.fanlirecordsbtn).performClick();
		await(() -> text(R.id.fanlirecords).split("\n").length == 12);
		// the oldest come last, and there are no more
		assertTrue(text(R.id.fanlirecords).endsWith("1.01"));
		assertFalse(activity.findViewById(R.id.fanlirecordsbtn).isShown());
	}

	@Test
	public void thePayoutAccountIsKeptAndAWithdrawalPaysOutTheBalance() throws Exception {
		server.addRebate("reader", 1, 250, "A1");
		server.setPassword("reader", "secret");
		FanliPanel.open(activity);
		await(() -> text(R.id.fanli_balance).contains("2.5"));
		activity.findViewById(R.id.setalibtn).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog set = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.aliaccount)).setText("reader@example.com");
		((EditText) set.findViewById(R.id.aliname)).setText("王小明");
		set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> alertMessage().contains("reader@example.com"));
		// the panel opened again shows the account's new payout line
		FanliPanel.open(activity);
		await(() -> text(R.id.fanlirecords).contains(activity.getString(R.string.fr_set_ali)));
		assertTrue(text(R.id.fanlirecords).contains(activity.getString(R.string.fr_set_ali)));

		// Withdraw asks for the password, then shows the kept payout account
		activity.findViewById(R.id.tixian).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.editValue)).setText("secret");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> alertMessage().contains("reader@example.com\n"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String withdrew = activity.getString(R.string.fr_tixian).replace("%1", "2.50");
		final String line = withdrew.substring(0, withdrew.indexOf("%2"));
		await(() -> alertMessage().contains(line));
		// the account opened again has the balance paid out, and the withdrawal's line
		FanliPanel.open(activity);
		await(() -> text(R.id.fanlirecords).contains(line));
		assertTrue(text(R.id.fanli_ytx).contains("2.50"));
		assertTrue(text(R.id.fanli_balance).contains("0.00"));
		// with nothing left, Withdraw tells the rule, a notice without the bonus dialog's share text field
		activity.findViewById(R.id.tixian).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog rule = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tx_rule), ((TextView) rule.findViewById(R.id.msg)).getText().toString());
		assertFalse(rule.findViewById(R.id.wen_an).isShown());
	}
}
