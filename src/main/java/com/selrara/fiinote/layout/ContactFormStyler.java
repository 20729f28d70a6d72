/*
 * Resizes the views of the R.layout.www form to the current display density: a fixed-width scroll
 * container, a text field, four icon-and-label rows (http, mailto, file, tel) and three buttons.
 * Every pixel value is a dp figure multiplied by AppSettings.density and truncated by the int
 * cast, and every text size is scaled by density/spDensity. The caller must pass the view inflated
 * from that same resource, because each lookup is cast to a concrete widget and layout-params type
 * with no null or type check.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ContactFormStyler implements LayoutAdjuster {

	@Override
	public final void adjust(final View layout, final int resId) {
		// Any other resource id returns without changing the view.
		if(resId==R.layout.www){ // www.xml
			ScrollView mainlayout= (ScrollView)layout.findViewById(R.id.id8182);
			// Only width and height are set, so the generic ViewGroup.LayoutParams is enough and
			// the scroll view's parent type does not matter; at density 1.5 the width is 200*1.5 =
			// 300 px.
			ViewGroup.LayoutParams params=mainlayout.getLayoutParams();
			params.width=(int)(200*AppSettings.density);
			params.height=LayoutParams.MATCH_PARENT;
			// Reassigning the params makes the view request a new layout, which editing the fields
			// in place does not do.
			mainlayout.setLayoutParams(params);


			LinearLayout mainlayout2= (LinearLayout)layout.findViewById(R.id.id8183);
			mainlayout2.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(5*AppSettings.density), 0);

			TextView tiptv=(TextView)layout.findViewById(R.id.id8184);
			tiptv.setPadding(0, 0, 0, (int)(2*AppSettings.density));
			// setTextSize(float) reads its argument as sp, so dividing by spDensity cancels the
			// sp-to-pixel factor: with density 2 and spDensity 2 the text is 12*2/2 = 12 sp, about
			// 24 px, scaled by density like the other sizes.
			tiptv.setTextSize(12*AppSettings.density/AppSettings.spDensity);

			EditText tv3=(EditText)layout.findViewById(R.id.text);
			// The cast requires the field's parent to be a LinearLayout; any other parent type
			// throws ClassCastException.
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) tv3.getLayoutParams();
			params1.width=LayoutParams.MATCH_PARENT;
			// The int cast truncates: at density 1.5 the 38 dp heights become 57 px, while the 5
			// dp paddings become 7 px, not 8.
			params1.height=(int)(38*AppSettings.density);
			tv3.setLayoutParams(params1);
			tv3.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			ImageView tv4=(ImageView)layout.findViewById(R.id.http);
			// refreshDensity runs before this icon's padding and params are set; the mailto, file
			// and tel icons repeat the same sequence.
			CommonUtils.refreshDensity(tv4);
			tv4.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) tv4.getLayoutParams();
			params2.width=LayoutParams.WRAP_CONTENT;
			params2.height=(int)(38*AppSettings.density);
			tv4.setLayoutParams(params2);

			TextView tv5=(TextView)layout.findViewById(R.id.http_txt);
			LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams) tv5.getLayoutParams();
			// A width of 0 gives the label horizontal space only through a layout weight in its
			// LinearLayout; without a weight it collapses to nothing.
			params3.width=0;
			params3.height=(int)(38*AppSettings.density);
			tv5.setLayoutParams(params3);
			tv5.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			ImageView tv6=(ImageView)layout.findViewById(R.id.mailto);
			CommonUtils.refreshDensity(tv6);
			tv6.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params4=(LinearLayout.LayoutParams) tv6.getLayoutParams();
			params4.width=LayoutParams.WRAP_CONTENT;
			params4.height=(int)(38*AppSettings.density);
			tv6.setLayoutParams(params4);

			TextView tv7=(TextView)layout.findViewById(R.id.mailto_txt);
			LinearLayout.LayoutParams params5=(LinearLayout.LayoutParams) tv7.getLayoutParams();
			params5.width=0;
			params5.height=(int)(38*AppSettings.density);
			tv7.setLayoutParams(params5);
			tv7.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			ImageView tv8=(ImageView)layout.findViewById(R.id.file);
			CommonUtils.refreshDensity(tv8);
			tv8.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params6=(LinearLayout.LayoutParams) tv8.getLayoutParams();
			params6.width=LayoutParams.WRAP_CONTENT;
			params6.height=(int)(38*AppSettings.density);
			tv8.setLayoutParams(params6);

			TextView tv9=(TextView)layout.findViewById(R.id.file_txt);
			LinearLayout.LayoutParams params7=(LinearLayout.LayoutParams) tv9.getLayoutParams();
			params7.width=0;
			params7.height=(int)(38*AppSettings.density);
			tv9.setLayoutParams(params7);
			tv9.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			ImageView tv10=(ImageView)layout.findViewById(R.id.tel);
			CommonUtils.refreshDensity(tv10);
			tv10.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params8=(LinearLayout.LayoutParams) tv10.getLayoutParams();
			params8.width=LayoutParams.WRAP_CONTENT;
			params8.height=(int)(38*AppSettings.density);
			tv10.setLayoutParams(params8);

			TextView tv11=(TextView)layout.findViewById(R.id.tel_txt);

			LinearLayout.LayoutParams params9=(LinearLayout.LayoutParams) tv11.getLayoutParams();
			params9.width=0;
			params9.height=(int)(38*AppSettings.density);
			tv11.setLayoutParams(params9);
			tv11.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			LinearLayout bazhanglayout = (LinearLayout)layout.findViewById(R.id.id8185);
			LinearLayout.LayoutParams bzlparams = (LinearLayout.LayoutParams) bazhanglayout.getLayoutParams();
			bzlparams.width = LayoutParams.MATCH_PARENT;
			bzlparams.height = LayoutParams.WRAP_CONTENT;
			// Only the top margin needs scaling here; MATCH_PARENT and WRAP_CONTENT are not pixel
			// values.
			bzlparams.topMargin = (int)(20*AppSettings.density);
			bazhanglayout.setLayoutParams(bzlparams);

			final Button ok=(Button)layout.findViewById(R.id.ok);
			LinearLayout.LayoutParams params10=(LinearLayout.LayoutParams) ok.getLayoutParams();
			params10.width=LayoutParams.WRAP_CONTENT;
			params10.height=(int)(38*AppSettings.density);
			ok.setLayoutParams(params10);
			ok.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			// The 60 dp minimum (120 px at density 2) is a floor shared by all three buttons, and
			// WRAP_CONTENT still lets a longer label widen its button.
			ok.setMinWidth((int)(60*AppSettings.density));

			final Button cancel=(Button)layout.findViewById(R.id.cancel);
			LinearLayout.LayoutParams params11=(LinearLayout.LayoutParams) cancel.getLayoutParams();
			params11.width=LayoutParams.WRAP_CONTENT;
			params11.height=(int)(38*AppSettings.density);
			cancel.setLayoutParams(params11);
			cancel.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			cancel.setMinWidth((int)(60*AppSettings.density));

			final Button removeBtn= (Button) layout.findViewById(R.id.remove);
			LinearLayout.LayoutParams params12=(LinearLayout.LayoutParams) removeBtn.getLayoutParams();
			params12.width=LayoutParams.WRAP_CONTENT;
			params12.height=(int)(38*AppSettings.density);
			removeBtn.setLayoutParams(params12); //删除按钮
			removeBtn.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			removeBtn.setMinWidth((int)(60*AppSettings.density));
		}
	}
}
