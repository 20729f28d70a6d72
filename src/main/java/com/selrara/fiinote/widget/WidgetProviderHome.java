package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

public class WidgetProviderHome extends AppWidgetProvider {
    @Override
	public void onUpdate(Context ctx, AppWidgetManager am, int[] widgetIds) {
    	// A null id array makes the whole update a no-op.
    	if(widgetIds != null){
			RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.appwidget_home);
			Intent i = new Intent(ctx, FiiNote.class);
			i.putExtra("RUN_SELF", true);
			i.setData(Uri.parse("fiinote_open://1"));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// All five PendingIntents use request code 0. They stay separate because Intent
			// matching compares the data URI, so FLAG_UPDATE_CURRENT on one button never
			// overwrites another's extras.
			rv.setOnClickPendingIntent(R.id.pagelist, PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			i = new Intent(ctx, FiiNote.class);
			i.putExtra("RUN_SELF", true);
			i.setData(Uri.parse("fiinote_open://0"));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			rv.setOnClickPendingIntent(R.id.pageadd, PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			i = new Intent(ctx, FiiNote.class);
			i.putExtra("RUN_SELF", true);
			i.setData(Uri.parse("fiinote_open://3"));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			rv.setOnClickPendingIntent(R.id.pagemic, PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			i = new Intent(ctx, FiiNote.class);
			i.putExtra("RUN_SELF", true);
			i.setData(Uri.parse("fiinote_open://4"));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			rv.setOnClickPendingIntent(R.id.pagecam, PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			i = new Intent(ctx, FiiNote.class);
			i.putExtra("RUN_SELF", true);
			i.setData(Uri.parse("fiinote_open://11"));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			rv.setOnClickPendingIntent(R.id.pagealarm, PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
			
			// An id of -1 is skipped; every other id receives the same shared RemoteViews, last id
			// first.
			for(int j=widgetIds.length-1;j>=0;j--) {
	    		int widgetId = widgetIds[j];
	    		if(widgetId != -1)
	    			am.updateAppWidget(widgetId, rv);
	    	}
    	}
	}
}
