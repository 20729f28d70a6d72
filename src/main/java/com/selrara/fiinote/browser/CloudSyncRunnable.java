/*
 * Reads a URL from the clipboard and offers it in a link dialog when neither the drawer nor the
 * popup is showing, or when the link parser recognises the URL. Otherwise it only stores the URL
 * through AppSettings.setClipUrl without showing anything.
 */
package com.selrara.fiinote.browser;

import android.content.Context;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.UrlDialog;

final class CloudSyncRunnable implements Runnable {
	 final BrowserActivity activity;

    CloudSyncRunnable(BrowserActivity activity) {
         this.activity = activity;
    }

	 @Override
	 public final void run() {
		 try {
		      String url = UrlDialog.getClipboardUrl(activity, true);
  	        if ((!activity.drawerHelper.isShowing() && !activity.popupHelper.isShowing()) || TklLinkParser.parseLink(activity, url) != null) {
			 		     // URLs starting with either excluded prefix, or equal to the stored
			 		     // lastClipUrl, are not offered.
			 		     if (url != null && 
			 		    		 !url.startsWith("https://www.asuswebstorage.com") &&
			 		    		 !url.startsWith("https://db.tt/") && 
			 		    		 !url.equals(AppSettings.getInstance((Context) null).lastClipUrl)) {
			 		    	    AppSettings.setClipUrl(url);
				   		   UrlDialog.showLinkDialog(activity, url, false, false, false);
			 		     }
  	        } else {
		    	   if (url != null) {
  		   		   AppSettings.setClipUrl(url);
		    	   }
	        }
        } catch (Throwable e) {
        }
	 }
	 };
