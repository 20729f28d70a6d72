/*
 * Checks purchase and subscription state against server responses and starts the purchase or
 * subscription flows. requestPurchase either thanks the user at once or runs a PayCheckTask, whose
 * reply goes to verifyPurchase. A verified one-time reply stores a device record in default shared
 * preferences, while a subscription reply writes limits into the shared SyncState under its lock.
 * subscribe opens the subscription web page only when SyncState holds a token and a fresh payload;
 * otherwise it asks the user to link an account.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editorref.EditorHolder;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class BillingManager {
	/**
	 * Epoch milliseconds of the last successful one-time verification, set only by verifyPurchase;
	 * it is zero until then.
	 */
	public static long lastCheckTime = 0;
	public EditorHolder billing;
	private final FiiNote activity;
	private View overlayView;
	public BillingManager(FiiNote a) {
		this.activity = a;
		billing = new EditorHolder(a);
	}
	// Returns the response type, '8' for an empty response or '9' when the response is rejected
	public static char verifyPurchase(FiiNote activity, int index, String response) {
		// Surrounding whitespace is dropped before any check, so " 2 " is read as "2".
		if(response!=null)
			response = response.trim();
		if(response==null||response.length()==0)
			return '8';
		char type = response.charAt(0);
		// A one-character response returns its type at once with no device or signature check,
		// e.g. "2" returns '2'.
		if(response.length()==1)
			return type;
		// Everything after the type character is a URL-style parameter string read with
		// getUrlParam.
		response = response.substring(1);
		if(type=='0') {
			// For type '0' the checks run in a chain and the first failure stops it: ac must equal
			// this device key, sg must verify the text before the last "&sg=", and mf and md must
			// equal the manufacturer and model.
			boolean valid = true;
			String ac = CommonUtils.getUrlParam(response, "ac");
			if(ac==null||!ac.equals(CommonUtils.getDeviceKey(activity)))
				valid = false;
			else {
				int idx = response.lastIndexOf("&sg=");
				if(idx==-1||!CommonUtils.verifySignature(response.substring(0, idx), CommonUtils.getUrlParam(response, "sg")))
					valid = false;
				else {
					String mf = CommonUtils.getUrlParam(response, "mf");
					if(mf==null||!mf.equals(CommonUtils.getManufacturer()))
						valid = false;
					else {
						String md = CommonUtils.getUrlParam(response, "md");
						if(md==null||!md.equals(CommonUtils.getModel()))
							valid = false;
					}
				}
			}
			if(valid) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor e;
				e = prefs.edit();
				String salt = ""+(int)(Math.random()*10000d);
				String uid = CommonUtils.getCpuSerial();
				String info = CommonUtils.getDeviceName();
				SyncState ss;
				// The stored record joins with underscores a hex timestamp, the literal 1, a
				// random salt from 0 to 9999, the CPU serial and the device name, then appends a
				// short MD5 of that whole string as a last field.
				info = Long.toHexString(System.currentTimeMillis())+"_1_"+salt+"_"+uid+"_"+info;
				info+='_'+CommonUtils.shortMd5(info);
				e.putString("PH_device", info);
				// commit writes synchronously, so the record is on disk before pro status is
				// refreshed.
				e.commit();
				lastCheckTime = System.currentTimeMillis();
				AppSettings.trialMode = false;
				activity.refreshProStatus();
				ss = SyncState.getInstance();
				// Only when no account token exists does the default host switch to
				// hostNames[index], the host that answered, with both base URLs following it.
				if(ss==null||ss.token==null) {
					AppSettings.defaultHost = AppSettings.hostNames[index];
					AppSettings.baseUrl = AppSettings.url = "https://"+AppSettings.defaultHost;
				}
				return type;
			}
			else
				Toast.makeText(activity, "Problem in-app billing: msg verify failed.  Please goto "+AppSettings.defaultHost+" for more information", Toast.LENGTH_LONG).show();
		}
		else if(type=='1') {
			// A type '1' body holds four pipe-separated integers, e.g. "3|10|20|5" sets
			// majorVersion 3, minSize 10, maxSize 20 and pageCount 5.
			String[] c = CommonUtils.splitChar(response, '|');
			try {
				SyncState ss = SyncState.getInstance();
				if(ss!=null) {
					// The fields are written and saved under ss.lock, the same lock that subscribe
					// reads under.
					synchronized(ss.lock) {
						ss.majorVersion = Integer.parseInt(c[0]);
						ss.minSize = Integer.parseInt(c[1]);
						ss.maxSize = Integer.parseInt(c[2]);
						ss.pageCount = Integer.parseInt(c[3]);
						ss.save(true);
					}
					AppSettings.trialMode = false;
					activity.refreshProStatus();
				}
				// '1' is returned even when no SyncState exists, though then nothing is stored and
				// trial mode stays as it was.
				return type;
			}
			catch (Exception e) {
				Toast.makeText(activity, "Problem subscription in-app billing: "+ e.toString()+".  Please goto "+AppSettings.defaultHost+" for more information", Toast.LENGTH_LONG).show();
			}
		}
		// Failed '0' checks, caught '1' errors and any other type with a body all end here.
		return '9';
	}
	public final boolean isViewVisible() {
		return overlayView!=null && overlayView.getVisibility()==View.VISIBLE;
	}
	public final void hideView() {
		if(overlayView!=null) {
			// INVISIBLE hides the overlay but keeps its layout space.
			overlayView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Builds the device query shared by the pay check and the subscription page: fixed cid and at,
	 * then token, device key, language, country, manufacturer and model, each URL-encoded as
	 * UTF-8. A null token falls back to the SyncState token, and to an empty value when there is
	 * none.
	 */
	private static String buildSubscriptionQuery(String token) {
		String query;
		if(token==null) {
			SyncState ss = SyncState.getInstance();
			if(ss!=null) {
				token = ss.token;
			}
		}
		query = "cid=2";
		query += "&at=0";
		query += "&u="+DialogUtils.encodeWithCharset(token==null?"":token, "UTF-8");
		query += "&ac="+DialogUtils.encodeWithCharset(CommonUtils.getDeviceKey(null), "UTF-8");
		query += "&ll="+DialogUtils.encodeWithCharset(AppSettings.language, "UTF-8");
		query += "&lu="+DialogUtils.encodeWithCharset(AppSettings.country, "UTF-8");
		query += "&mf="+DialogUtils.encodeWithCharset(CommonUtils.getManufacturer(), "UTF-8");
		query += "&md="+DialogUtils.encodeWithCharset(CommonUtils.getModel(), "UTF-8");
		return query;
	}
	/**
	 * Sends the user onward for whichever screen is showing: the editor runs subscribe, while
	 * browser and calendar close their menu and open "21" when pro is true, else "22".
	 */
	public static void refreshActivity(Activity a, boolean pro) {
		if(a instanceof FiiNote) {
			AppSettings.defaultHost.equals(AppSettings.hostNames[1]);
			((FiiNote)a).billingManager.subscribe();
		}
		else if(a instanceof BrowserActivity) {
			((BrowserActivity)a).scrollFrame.showMenu(0, false, false, null, false);
			((BrowserActivity)a).openPage(pro?"21":"22");
		}
		else if(a instanceof CalendarActivity) {
			((CalendarActivity)a).pageView.showMenu(0, false, false, null, false);
			((CalendarActivity)a).openNoteByUri(pro?"21":"22");
		}
	}
	public final void subscribe() {
		String token = null;
		String tok = null;
		SyncState ss = SyncState.getInstance();
		if(ss!=null) {
			// Token and payload are read together under ss.lock; the payload is dropped when there
			// is no token or isExpired reports true for a 30-day span (30*24*3600*1000 ms).
			synchronized(ss.lock) {
				token = ss.token;
				tok = ss.getPayload();
				if(token==null||ss.isExpired(30*24*3600*1000L))
					tok = null;
			}
		}
		// Without a usable payload, the overlay is hidden, the link-account dialog opens and a
		// sign-in prompt is shown instead of the page.
		if(tok==null) {
			hideView();
			LinkAccountDialog.show(activity, 0);
			Toast.makeText(activity, R.string.prompt_need_sign_in, Toast.LENGTH_LONG).show();
		}
		else {
			String query = "https://"+AppSettings.defaultHost+"/csub_f.jsp?"+buildSubscriptionQuery(token)
					+ "&tok="+DialogUtils.encodeWithCharset(tok, "UTF-8");
			CommonUtils.openUrl(activity, query);
		}
	}
	public static void requestPurchase(FiiNote a, boolean pro, int index) {
		boolean needPurchase = true;
		String query;
		SyncState ss = SyncState.getInstance();
		// The check is skipped when it already holds: for pro, SyncState must exist with
		// getVersion() above zero; otherwise AppSettings.getDevice() must be non-null.
		needPurchase = !(pro?(ss!=null&&ss.getVersion()>0):AppSettings.getDevice()!=null);
		if(needPurchase) {
			query = buildSubscriptionQuery(null);
			// The pay check runs behind a progress dialog against hostNames[index].
			new TaskProgressDialog<Object>(a, R.string.prompt_processing, -1, new PayCheckTask(index, query, a, pro)).show();
		}
		else {
			a.billingManager.hideView();
			DialogUtils.showAlert(a, R.string.prompt, a.getString(R.string.thanks));
		}
	}
}
