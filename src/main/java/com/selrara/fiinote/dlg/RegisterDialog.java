/*
 * Builds and runs a sign-up dialog with username, email and password fields, a terms text holding
 * two links, and an optional server chooser. The constructor assembles the AlertDialog, show()
 * displays it, and bindButtons() then installs the working button handlers once the buttons exist.
 * submit() validates the fields in order, stops at the first bad one, and otherwise starts a
 * LoginTask under a TaskProgressDialog. showError() maps a numeric result code onto a field error,
 * the server chooser or a toast.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fanli.RebateInfo;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Locale;
import java.util.regex.Pattern;

public final class RegisterDialog {
  /**
   * Accepts 1 to 256 local-part characters from letters, digits and + . _ % -, then an @, then a
   * domain label starting with a letter or digit. At least one further dot-separated label must
   * follow, so a domain without a dot is rejected.
   */
  public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
  /**
   * Allows only letters, digits and underscores, with no underscore at the start or end; length
   * limits are checked separately in submit().
   */
  public static final Pattern USERNAME_PATTERN = Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$");
  int type;
  final Activity activity;
  private EditText usernameInput;
  private EditText emailInput;
  private EditText passwordInput;
  private TextView agreeText;
  /**
   * Spinner positions: 0 is a prompt, and 1 and 2 are server choices; submit() subtracts one to
   * get the server index.
   */
  Spinner serverList;
  AlertDialog dialog;
  RebateInfo callback;

  public RegisterDialog(final Activity host) {
   this(host, 0, null);
  }

  public RegisterDialog(final Activity host, final int type, final RebateInfo callback) {
      this.activity = host;
      this.type = type;
      this.callback = callback;
      View content = ViewInflater.inflate(this.activity, R.layout.dlg_reg);
      this.usernameInput = (EditText) content.findViewById(R.id.username);
      this.emailInput = (EditText) content.findViewById(R.id.email);
      this.passwordInput = (EditText) content.findViewById(R.id.password);
      this.agreeText = (TextView) content.findViewById(R.id.reg_agree);
      SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(this.activity.getString(R.string.reg_agree));
      // Each placeholder, $1 then $2, is replaced by a link span; the second search runs after the
      // first replacement, so its index already reflects the changed length.
      final int spanIndex1 = TextUtils.indexOf(spannableBuilder, "$1");
      spannableBuilder.replace(spanIndex1, spanIndex1 + 2, SpanUtils.toLink(this.activity.getString(R.string.terms_service)));
      final int spanIndex2 = TextUtils.indexOf(spannableBuilder, "$2");
      spannableBuilder.replace(spanIndex2, spanIndex2 + 2, SpanUtils.toLink(this.activity.getString(R.string.terms_private)));
      this.agreeText.setText(spannableBuilder);
      this.agreeText.setOnClickListener(new TermsClickListener(this));
      this.serverList = (Spinner) content.findViewById(R.id.serverlist);
      // The first item is drawn in the username field's hint color, so the prompt looks like an
      // unfilled field.
      ListItemArrayAdapter serverAdapter = new ListItemArrayAdapter<CharSequence>(this.activity,
              R.layout.spinner_list_item,
              android.R.id.text1,
              new CharSequence[]{SpanUtils.colored(this.activity.getString(R.string.select_link_title) + "...",
                      this.usernameInput.getCurrentHintTextColor()),
              this.activity.getString(R.string.app_name) + "(global.example)",
              "\u968f\u624b\u5199\u4e2d\u56fd\u7ad9(cn-site.example)"}
      );

      this.serverList.setAdapter(serverAdapter);
      // isCn comes from the SIM or network country, not from the app's locale settings.
      boolean isCn = "CN".equals(getCountryCode(this.activity));

      // The chooser is shown when the settings say Chinese for China, the phone reports China, or
      // the setting forces it. It preselects the second server only if the configured country is
      // CN, and otherwise rests on the prompt, which submit() refuses until a server is picked.
      // When hidden, submit() ignores the selection and uses server index 0.
      if (("zh".equals(AppSettings.language) && "CN".equals(AppSettings.country)) || isCn || AppSettings.getInstance(this.activity).forceCnServer) {
          this.serverList.setSelection("CN".equals(AppSettings.country) ? 2 : 0);
          this.serverList.setVisibility(View.VISIBLE);
      } else {
          this.serverList.setSelection(0);
          this.serverList.setVisibility(View.GONE);
      }

      View customTitle = ViewInflater.inflate(this.activity, R.layout.dlg_move_to_title);
      ((TextView) customTitle.findViewById(R.id.title)).setText(R.string.signup);
      customTitle.findViewById(R.id.right_btn).setVisibility(View.GONE);

      // bindButtons() later replaces these builder listeners on the button views, so a failed
      // validation does not close the dialog.
      dialog = (new AlertDialog.Builder(host))
              .setView(content)
              .setCustomTitle(customTitle)
              .setNegativeButton(R.string.signin, new IgnoreButtonClickListener(this))
              .setPositiveButton(R.string.signup, new IgnoreClickListener(this))
              .setCancelable(true)
              .setOnCancelListener(new FinishOnCancelListener3(this))
              .create();

      this.usernameInput.requestFocus();
  }

  /**
   * Returns the upper-cased two-letter SIM country. Otherwise it returns the network country,
   * unless the phone type is 2. It falls back to US when neither gives two letters or the lookup
   * throws, for example when no telephony service is returned.
   */
  private static String getCountryCode(final Context context) {
      String code = "US";
      try {
          final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          final String simCountry = telephonyManager.getSimCountryIso();
          if (simCountry != null && simCountry.length() == 2) {
              code = simCountry.toUpperCase(Locale.US);
          } else {
              int phoneType = telephonyManager.getPhoneType();
              if (phoneType != 2) {
                  final String networkCountry = telephonyManager.getNetworkCountryIso();
                  if (networkCountry != null && networkCountry.length() == 2) {
                      code = networkCountry.toUpperCase(Locale.US);
                  }
              }
          }
      } catch (Exception e) {
      }

      return code;
  }

  /**
   * Must run after the dialog is shown, since AlertDialog buttons exist only then. Setting
   * listeners on the button views directly bypasses the dialog's automatic dismiss on click.
   */
  final void bindButtons() {
      this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ButtonActionListener(this));
      Button negativeBtn = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      negativeBtn.setTextColor(-8355712);
      negativeBtn.setOnClickListener(new ConfirmClickListener(this));
  }

  /**
   * Only hides the soft keyboard for the three fields before the progress dialog appears; their
   * text is left untouched.
   */
  final void resetInputs() {
      CommonUtils.hideKeyboard(this.usernameInput);
      CommonUtils.hideKeyboard(this.emailInput);
      CommonUtils.hideKeyboard(this.passwordInput);
  }

  /**
   * From API 8 the buttons are bound in an OnShowListener; older versions lack that listener, so
   * binding happens right after show().
   */
  public final void show() {
      if (Build.VERSION.SDK_INT >= 8) {
          this.dialog.setOnShowListener(new RegisterShowListener(this));
      }

      this.dialog.show();
      if (Build.VERSION.SDK_INT < 8) {
          this.bindButtons();
      }
  }

  /**
   * 101 and 102 put the name_exists error on the username. 103 and 104 put email errors on the
   * email field. 105 resets the default host and reopens the server chooser at the prompt. 3 shows
   * the network toast, and any other code shows the link-failed toast.
   */
  public final void showError(final int code) {
      if (code == 102 || code == 101) {
          this.usernameInput.requestFocus();
          this.usernameInput.setError(this.activity.getString(R.string.name_exists));
      } else if (code == 103) {
          this.emailInput.requestFocus();
          this.emailInput.setError(this.activity.getString(R.string.email_format));
      } else if (code == 104) {
          this.emailInput.requestFocus();
          this.emailInput.setError(this.activity.getString(R.string.email_exists));
      } else if (code == 105) {
          AppSettings.resetDefaultHost();
          this.serverList.setVisibility(View.VISIBLE);
          this.serverList.setSelection(0);
          this.serverList.post(new FocusSelectedItemRunnable(this));
      } else {
          Toast.makeText(this.activity, code == 3 ? R.string.prompt_err_network : R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
      }

  }

  /**
   * Checks username, email and password in that order. The first failing field gets focus and an
   * error, and submission stops. All values are trimmed first, so spaces around a password do not
   * count toward its six characters.
   */
  public final void submit() {
      String username = this.usernameInput.getText().toString().trim();
      boolean valid = false;
      // Length must be 3 to 200 after trimming before the pattern is tried.
      if (username != null && username.length() >= 3 && username.length() <= 200) {
          valid = USERNAME_PATTERN.matcher(username).matches();
      }

      if (!valid) {
          this.usernameInput.requestFocus();
          this.usernameInput.setError(this.activity.getString(R.string.user_wrong));
          return;
      }

      String email = this.emailInput.getText().toString().trim();
      valid = false;
      if (email != null) {
          valid = EMAIL_PATTERN.matcher(email).matches();
      }

      if (!valid) {
          this.emailInput.requestFocus();
          this.emailInput.setError(this.activity.getString(R.string.email_format));
          return;
      }

      String password = this.passwordInput.getText().toString().trim();
      valid = false;
      if (password != null && password.length() >= 6) {
          valid = true;
      }

      if (!valid) {
          this.passwordInput.requestFocus();
          this.passwordInput.setError(this.activity.getString(R.string.password_min));
          return;
      }

      int serverIndex;
      if (this.serverList.getVisibility() == View.GONE) {
          serverIndex = 0;
      } else {
          // Position 0 is the "select..." prompt, not a server.
          serverIndex = this.serverList.getSelectedItemPosition() - 1;
          // Still on the prompt: the spinner is focused and the shown prompt text turns red with
          // an error marker. Any failure reaching that view is ignored, and the submit simply
          // stops.
          if (-1 == serverIndex) {
              this.serverList.setFocusable(true);
              this.serverList.setFocusableInTouchMode(true);
              this.serverList.requestFocus();
              try {
                  TextView listText = (TextView) this.serverList.getSelectedView().findViewById(android.R.id.text1);
                  listText.setError("");
                  listText.setText(listText.getText().toString());
                  listText.setTextColor(Color.RED);
              } catch (Exception e) {
              }

              return;
          }
      }

      // Proceeds only when checkInternetThen returns true; otherwise nothing further happens here.
      if (CommonUtils.checkInternetThen(this.activity, false, null)) {
          // Records whether the server chooser was hidden and passes that to LoginTask.
          boolean onlyService = this.serverList.getVisibility() == View.GONE;
          this.resetInputs();
          // -1 makes an indeterminate spinner. Its task is attached below and starts when show()
          // runs, while the dialog itself appears only after 150 ms.
          TaskProgressDialog taskDialog = new TaskProgressDialog<>(this.activity, R.string.prompt_processing, -1, null);
          OfflineCheckTask offlineCheckTask = new OfflineCheckTask(this.activity, false);
          // The cancel button's listener holds both the offline-check task and this progress
          // dialog.
          DialogUtils.setCancelButton(this.activity, taskDialog, new DisableConfirmClickListener(this, offlineCheckTask, taskDialog));
          taskDialog.setTask(new LoginTask(this, serverIndex, username, password, email, onlyService, offlineCheckTask));
          taskDialog.show();
      }
  }
}
