/*
 * Static helpers that build and show the app's AlertDialogs: message, alert, info and confirmation
 * boxes, permission-failure notices, app store prompts, a sync warning and the readme offer. Most
 * build through CommonUtils.createDialogBuilder and attach small listener classes from this
 * package. Some choose text or targets from the default locale, treating zh-CN separately. The
 * class also restyles dialog buttons to equal widths, wires a cancel button onto progress dialogs,
 * and Base64-encodes strings in a chosen charset.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class DialogUtils {
	
	/**
	 * Encodes the string's bytes in the charset named by str. An unknown charset name falls back
	 * to the platform default charset instead of failing.
	 */
	public static String encodeWithCharset(String s, String str) {
		String t;
		try {
			t = Base64Codec.encode(s.getBytes(str), false);
		} catch (UnsupportedEncodingException e) {
			t = Base64Codec.encode(s.getBytes(), false);
		}
		return t;
	}
	
	public static final void showReadmeDialog(final Activity context) {

		// The custom title is reused from another dialog layout, with its title text replaced and
		// its right-hand button hidden.
		View root = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		TextView textview = (TextView) root.findViewById(R.id.title);
		textview.setText(R.string.prompt);

		String message = readmeText(context);
		root.findViewById(R.id.right_btn).setVisibility(View.GONE);
		// Not cancelable, so back presses and outside touches do nothing; only the two buttons
		// close the dialog.
		new AlertDialog.Builder(context)
				.setCustomTitle(root).setMessage(message).setCancelable(false)
				.setNegativeButton(android.R.string.cancel,
						new CancelClickListener3())
				.setPositiveButton(R.string.order,
						new ActivityClickListener(context)).show();

	}

	/**
	 * Maps a failure code to the file the user is asked to rename, appending the name directly to
	 * the path PathUtils returns. For example, mode 10 ends the message with "{", the notes path
	 * followed by alarm.nta, then "}". Mode 5 names the template path and mode 6 the notes folder
	 * itself. Any unlisted code shows the generic storage-failure message.
	 */
	public static final void showNoFilePermission(Activity context, int mode) {
		if (mode == 1) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "pref.ntp\n\n}");
		} else if (mode == 10) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "alarm.nta\n\n}");
		} else if (mode == 13) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "sync.nts\n\n}");
		} else if (mode == 15) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath()
							+ "calendar/index.cti\n\n}");
		} else if (mode == 11) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "shortcuts.txt\n\n}");
		} else if (mode == 12) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "symbols.txt\n\n}");
		} else if (mode == 5) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getTemplatePath() + "\n\n}");
		} else if (mode == 6) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "\n\n}");
		} else if (mode == 7) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "notes/index.nti\n\n}");

		} else if (mode == 8) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "archive/index.nti\n\n}");

		} else if (mode == 9) {
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_nofilepermission),
					context.getString(R.string.prompt_try_rename) + "{\n\n"
							+ PathUtils.getNotesPath() + "trash/index.nti\n\n}");

		} else {
			// The fallback covers every mode not matched above, including 0 and negative values.
			DialogUtils.showMessageDialog(context,
					context.getString(R.string.prompt_sd_fail),
					context.getString(R.string.prompt_sd_fail_msg));
		}

	}

	/**
	 * Cancelable, so a back press runs the ActivityCancelListener built from the activity.
	 */
	public static void showMessageDialog(Activity context, String title,
			String mess) {
		CommonUtils.createDialogBuilder((Context) context)
				.setOnCancelListener(new ActivityCancelListener(context))
				.setPositiveButton(android.R.string.ok,
						new CancelClickListener2()).setCancelable(true)
				.setTitle(title).setMessage(mess).show();
	}

	/**
	 * Makes each existing button fill an equal share of the row; a bar already stacked for want of
	 * room, or any error, such as unexpected layout params, leaves the default look.
	 */
	public static final void styleDialogButtons(AlertDialog value) {
		// The orientation check reads the positive button's parent before any null check. A dialog
		// without a positive button therefore throws here, and the catch leaves every button as it
		// was.
		try {
			final AlertDialog dialog = value;
			Button button0 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Button button1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			Button button2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			// a bar stacked for want of room (vertical) keeps the platform's widths
			if (((LinearLayout) button0.getParent()).getOrientation() == LinearLayout.VERTICAL) return;

			// Weight 1 with width 0 makes the LinearLayout share leftover row width by weight, so
			// two weighted buttons each get half. A missing button is skipped.
			if (button0 != null) {
				LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) button0.getLayoutParams();
				prams.weight = 1;
				prams.width = 0;
				button0.setLayoutParams(prams);
			}

			if (button1 != null) {
				LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) button1.getLayoutParams();
				prams.weight = 1;
				prams.width = 0;
				button1.setLayoutParams(prams);
			}

			if (button2 != null) {
				LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) button2.getLayoutParams();
				prams.weight = 1;
				prams.width = 0;
				button2.setLayoutParams(prams);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Built with create() rather than show() so that touching outside can be enabled before the
	 * dialog appears.
	 */
	public static final void showEmotionSearchDialog(Context context) {
		AlertDialog dialog = CommonUtils
				.createDialogBuilder(context)
				.setTitle(R.string.prompt_search_emotions)
				.setCancelable(true)
				.setPositiveButton(R.string.enter_market,
						new MarketOpenListener(null, context))
				.setNegativeButton(android.R.string.cancel,
						new CancelClickListener4())
				.setOnCancelListener(new EmotionDialogCancelListener())
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * The single OK button sits in the negative slot and is the only button; the dialog can also
	 * be cancelled with back.
	 */
	public static final void showAlert(Context context, int resid,
			CharSequence message) {
		CommonUtils.createDialogBuilder(context).setTitle(resid)
				.setMessage(message).setCancelable(true)
				.setNegativeButton(android.R.string.ok,
						new CancelClickListener6()).show();
	}

	

	/**
	 * The confirm label comes from resid. The other button reads "no" only when resid is the yes
	 * string, and otherwise reads the platform Cancel.
	 */
	public static final void showConfirmDialog(Context context, int resTitle,
			CharSequence message, int resid,
			DialogInterface.OnClickListener listener) {
		String t = context.getString(resTitle);
		// The negative button cancels the dialog, which fires ShareInCancelListener2. From a
		// ShareIn screen, both "no" and back therefore finish that screen.
		CommonUtils
				.createDialogBuilder(context)
				.setPositiveButton(resid, listener)
				.setNegativeButton(
						(resid == R.string.yes ? R.string.no
								: android.R.string.cancel),
						new CancelButtonListener2())
				.setOnCancelListener(new ShareInCancelListener2(context))
				.setCancelable(true).setTitle(t).setMessage(message).show();
	}

	

	/**
	 * On API 8 and above, the cancel action goes in the positive slot and a ButtonBinder is
	 * attached as show listener. On older versions nothing is added, and the dialog keeps no
	 * cancel button.
	 */
	public static void setCancelButton(Context context,
			TaskProgressDialog<?> progressDialog,
			DialogInterface.OnClickListener listener) {
		if (Build.VERSION.SDK_INT >= 8) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(android.R.string.cancel), listener);
			ButtonBinder binder = new ButtonBinder(progressDialog,
					listener);
			progressDialog.setOnShowListener(binder);
		}
	}

	

	/**
	 * Like showAlert but with a free-text title; the OK button cancels through
	 * CancelOnClickListener.
	 */
	public static final void showInfoDialog(Context context, CharSequence title,
			CharSequence message) {
		CommonUtils.createDialogBuilder(context).setTitle(title)
				.setMessage(message).setCancelable(true)
				.setNegativeButton(android.R.string.ok, new CancelOnClickListener()).show();

	}

	/**
	 * Chooses the positive action by package and locale. The contact-names package always opens
	 * spec as a website. The backup package, any locale other than zh-CN, or a null spec opens the
	 * market for packageName. Only zh-CN with another package and a non-null spec opens the
	 * website. For example, an en-US user asking for any other package gets the market button.
	 */
	public static final void showAppMarketDialog(Context context, String mes,
			String packageName, String spec) {

		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(context).setTitle(R.string.prompt)
				.setMessage(mes).setCancelable(true)
				.setNegativeButton(android.R.string.cancel,
						new CancelClickListener5())
				.setOnCancelListener(new ShareInCancelListener(context));
		if ("com.selrara.fiicontactnames".equals(packageName)) {

			builder.setPositiveButton(R.string.download,
					new WebsiteOpenListener(spec, context));
		} else if ("com.selrara.fiibackup".equals(packageName)
				|| !"zh".equals(Locale.getDefault().getLanguage())
				|| !"CN".equals(Locale.getDefault().getCountry()) || spec == null) {
			
			builder.setPositiveButton(R.string.enter_market,
					new MarketOpenListener(packageName, context));
		} else {

			builder.setPositiveButton(R.string.download,
					new WebsiteOpenListener(spec, context));
		}

		// create() comes before show() so that outside touches can cancel the dialog.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	/**
	 * When noPartSyncWarning is set, the warning appears as red text inline in FiiNote or as a
	 * short toast elsewhere. Otherwise a dialog offers OK and a do-not-warn-again button.
	 */
	public static final void showPartSyncWarning(Context cx)
	{
		if(AppSettings.getInstance(cx).noPartSyncWarning)
		{
			if(cx instanceof FiiNote)
			{
				((FiiNote)cx).showMessage(SpanUtils.colored(cx.getString(R.string.prompt_part_sync), Color.RED),0);
			}else
			{
				Toast.makeText(cx,SpanUtils.colored(cx.getString(R.string.prompt_part_sync), Color.RED), Toast.LENGTH_SHORT).show();
			}
		}else
		{
			CommonUtils.createDialogBuilder(cx).setPositiveButton(android.R.string.ok,
					new CancelClickListener()).setNegativeButton(R.string.notwarnagain, new ResetDismissListener()).setCancelable(true)
					.setTitle(R.string.prompt).setMessage(R.string.prompt_part_sync).show();
		    
		}
	}

	

	/**
	 * String.replace swaps every literal %s in the template for appName before the market dialog
	 * is shown.
	 */
	public static final void showNeedAppPrompt(Context cx, String appName,
			String packageName, String spec) {
		String info = cx.getString(R.string.prompt_need_app).replace("%s",
				appName);
		showAppMarketDialog(cx, info, packageName, spec);
	}
	
	

	/**
	 * Rewrites the currency amount in the readme string. The zh-CN branch reloads the original
	 * string instead of chaining onto the first replacement. Any exception during the locale check
	 * leaves the default replacement in place.
	 */
	public static String readmeText(Context context) {
		String mes = context.getString(R.string.readme2).replace("US$17", "US$ 6");
		try {
			if ("zh".equals(Locale.getDefault().getLanguage())
					&& "CN".equals(Locale.getDefault().getCountry())) {
				mes = context.getString(R.string.readme2).replace("US$17", "31元");
			}
		} catch (Exception e) {
		}
		return mes;
	}

	
}
