/*
 * Fills the settings side panel from views already present in the activity's layout. The
 * constructor shows the license text, sets up two grids of menu labels with their binders, and
 * wires each toggle with its button and label plus the two spinners. Each control's first state is
 * read from AppSettings. The static helpers share text through a chooser and build the paper size
 * labels used by the page size spinner.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class SettingsPanel
{
    ImageView pageBreaksToggle;
    ImageView forcePdfToggle;
    ImageView reportLogToggle;
    ImageView firstStrongToggle;

    /**
     * One shared callback instance, created when the class loads.
     */
    public static final ViewFilter defaultCallback = new SetMenuOpenListener();

    public SettingsPanel(final Activity activity, final boolean last)
    {
        TextView set_license = (TextView) activity.findViewById(R.id.set_license);

        final StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(R.string.license));
        // The device key is added to the license text only when the device is not registered.
        if (!AppSettings.isDeviceRegistered(activity)) {
            sb.append("\nDevice: ").append(CommonUtils.getDeviceKey(activity));
        }

        set_license.setText(sb.toString());

        RectTextViewGroup settings23 = (RectTextViewGroup) activity.findViewById(R.id.set_settings23);
        settings23.enlargeText();
        settings23.setCompact();
        settings23.setProvider(new MenuItemBinder(this, activity));
        settings23.setLabels(new String[]{activity.getString(R.string.guide),
                activity.getString(R.string.change_log), activity.getString(R.string.crash_log)});

        RectTextViewGroup settings21 = (RectTextViewGroup) activity.findViewById(R.id.set_settings21);
        settings21.enlargeText();
        settings21.setCompact();
        settings21.setProvider(new MainMenuBinder(this, activity, last));
        settings21.setLabels(new String[]{activity.getString(R.string.template),
                activity.getString(R.string.calendar), activity.getString(R.string.desktop_widget),
                activity.getString(R.string.quick_launch)});

        activity.findViewById(R.id.set_backup).setOnClickListener(new FileExportClickListener(this, activity));
        activity.findViewById(R.id.set_restore).setOnClickListener(new RestoreClickListener(this, activity));

        View.OnClickListener listener = new ToggleButtonClickListener(this, activity);
        pageBreaksToggle = (ImageView) activity.findViewById(R.id.set_page_breaks);
        // Each toggle's image and its text label get the same listener, so a tap on either one has
        // the same effect.
        pageBreaksToggle.setOnClickListener(listener);
        activity.findViewById(R.id.set_page_breaks_txt).setOnClickListener(listener);
        pageBreaksToggle.setSelected(AppSettings.getInstance(activity).pageBreaks);

        listener = new PdfToggleClickListener(this, activity);
        forcePdfToggle = (ImageView) activity.findViewById(R.id.set_forceFiiPDF);
        forcePdfToggle.setOnClickListener(listener);
        activity.findViewById(R.id.set_forceFiiPDF_txt).setOnClickListener(listener);
        // Force-PDF shows as selected only when the setting is on and the PDF plugin is
        // compatible.
        forcePdfToggle.setSelected(AppSettings.getInstance(activity).forcePdf && CommonUtils.isPdfPluginCompatible((Context) activity));
        // The force-PDF row is shown only on API 19 (KitKat) or later.
        activity.findViewById(R.id.forceFiiPDFBar).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.VISIBLE : View.GONE);

        listener = new ToggleSettingClickListener(this);
        reportLogToggle = (ImageView) activity.findViewById(R.id.report_log);
        reportLogToggle.setOnClickListener(listener);
        activity.findViewById(R.id.report_log_txt).setOnClickListener(listener);
        reportLogToggle.setSelected(AppSettings.getInstance(activity).reportLog);
        Spinner spinner = (Spinner) activity.findViewById(R.id.page_size);
        spinner.setAdapter(new ListItemArrayAdapter(spinner.getContext(), R.layout.spinner_list_item, android.R.id.text1, getPaperSizes(activity)));
        // paperIndex must be a valid position in the list from getPaperSizes.
        spinner.setSelection(AppSettings.getInstance(activity).paperIndex);
        spinner.setOnItemSelectedListener(new LevelSelectListener(this, activity));

        spinner = (Spinner) activity.findViewById(R.id.pdf_output);
        spinner.setAdapter(new ListItemArrayAdapter(spinner.getContext(),
                R.layout.spinner_list_item, android.R.id.text1,
                activity.getResources().getStringArray(R.array.pdf_list)));
        // The PDF output spinner position comes from two settings: output off gives 0, output on
        // without text reflow gives 1, output on with reflow gives 2.
        final int x = (!AppSettings.getInstance(activity).pdfOutputEnabled ? 0 : (!AppSettings.getInstance(activity).textReflow ? 1 : 2));
        spinner.setSelection(x);
        // The page breaks toggle and its label are disabled while PDF output is on.
        CommonUtils.setEnabledWithAlpha(pageBreaksToggle, !AppSettings.getInstance(activity).pdfOutputEnabled);
        CommonUtils.setEnabledWithAlpha(activity.findViewById(R.id.set_page_breaks_txt), !(AppSettings.getInstance(activity).pdfOutputEnabled));
        spinner.setOnItemSelectedListener(new PageBreakSelectListener(this, activity));

        activity.findViewById(R.id.set_rtl).setOnClickListener(new ActivityOpenListener(this, activity));

        listener = new RtlToggleListener(this, activity);
        firstStrongToggle = (ImageView) activity.findViewById(R.id.set_first_strong);
        firstStrongToggle.setOnClickListener(listener);
        activity.findViewById(R.id.set_first_strong_txt).setOnClickListener(listener);
        firstStrongToggle.setSelected(AppSettings.getInstance(activity).firstStrong);
    }

    /**
     * Opens a chooser that shares plain text. An extra named "FiiNote" marks the intent, and any
     * failure to start an activity is shown as a toast.
     */
    public static void shareText(Context context, String text)
    {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra("FiiNote", true);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setType("text/plain");

        final int maxLimit = 43194;
        // Text longer than the limit keeps only its last 43194 characters. For example, 50000
        // characters are cut to those from index 6806 on.
        if(text.length() > maxLimit) text = text.substring(text.length() - maxLimit);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});

        try {
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.choose_app)));
        }catch (Exception e){
            Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the paper size labels from resources, with symbols replaced by words from another
     * array. or_list must hold at least three entries.
     */
    public static String[] getPaperSizes(final Context context)
    {
        String[] list = context.getResources().getStringArray(R.array.paper_size);
        String[] orList = context.getResources().getStringArray(R.array.or_list);

        String[] result = new String[list.length];
        for(int i=0; i<list.length; i++)
        {
            // Each U+2193 character becomes orList[2] and each U+2192 character becomes orList[1].
            result[i] = list[i].replace("\u2193", orList[2]).replace("\u2192", orList[1]);
        }

        return result;
    }


}
