/*
 * Asks the payment server whether this device has paid and reports the outcome. run fetches the
 * reply and keeps it in response; onResult then hands it to BillingManager.verifyPurchase and
 * shows thanks, a network error or an error that carries the query. run must finish before
 * onResult, which reads only the stored field.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.gartabex.freenote.R;

import java.io.UnsupportedEncodingException;

final class PayCheckTask implements Task {
	final int payIndex;
	final String query;
	final FiiNote activity;
	final boolean subscription;
	String response;
	PayCheckTask(int idx, String query, FiiNote activity, boolean subscription) {
		this.payIndex = idx;
		this.query = query;
		this.activity = activity;
		this.subscription = subscription;
	}
	private Boolean requestPay() {
		String url = "https://"+AppSettings.hostNames[payIndex]+"/pay/checkpay.jsp?"+query;
		// A null fetch leaves response null, which verifyPurchase reports as '8', shown as a
		// network error.
		byte[] response = HttpClient.fetchBytes(url, null, null, new byte[2048]);
		if(response==null) {
			this.response = null;
			return Boolean.TRUE;
		}
		try {
			this.response = new String(response, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			this.response = new String(response);
		}
		// run always returns TRUE, so the outcome travels only through the response field.
		return Boolean.TRUE;
	}
	@Override
	public Object run() {
		return requestPay();
	}
	@Override
	public void onResult(Object result) {
		char r = BillingManager.verifyPurchase(activity, payIndex, response);
		if(r=='8')
			DialogUtils.showAlert(activity, R.string.prompt, activity.getString(R.string.prompt_err_network));
		else if(subscription&&r=='1'||!subscription&&(r=='0'||r=='2')) {
			activity.billingManager.hideView();
			DialogUtils.showAlert(activity, R.string.prompt, activity.getString(R.string.thanks));
		}
		else {
			// The error text appends "s:" or "o:" and the query with every "I" written as ":I".
			DialogUtils.showAlert(activity, R.string.prompt, activity.getString(R.string.prompt_error)
					+"["+(subscription?"s:":"o:")+query.replace("I", ":I")+"]");
		}
	}
}
