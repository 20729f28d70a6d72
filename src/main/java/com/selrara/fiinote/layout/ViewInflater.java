package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.selrara.fiinote.config.AppSettings;

/**
 * Inflates layouts and hands the root to every LayoutAdjuster; each adjuster acts only on its own
 * layout id, sizing its views from AppSettings.density and setting what the layout files can't.
 */
public final class ViewInflater {

	private static final LayoutAdjuster[] adjusters = { new AlarmSetScaler(), new AliSetDialogLayout(),
			new BrowserContainerAdjuster(), new BrowserListItem2Adjuster(), new BrowserListItemAdjuster(),
			new BrushStylePopupLayout(), new CacheDialogSizer(), new CalendarContainerSizer(),
			new CalendarDialogSizer(), new ColorPickerLayoutBinder(), new ColorPopupSizer(), new CommandBarSizer(),
			new ContactFormStyler(), new CustomZoomDialogSizer(), new EmotionItemStyler(), new EraserMenuStyler(),
			new FanliLayoutBinder(), new Fav8MenuStyler(), new FavMenuStyler(), new FilterMenuBinder(),
			new FontMenuLayoutAdjuster(), new FptBarAdjuster(), new HomeContentLayoutAdjuster(),
			new HomeLayoutAdjuster(), new HwClockPopupLayoutAdjuster(), new ImeMenuBinder(), new InsertTxtAdjuster(),
			new KeyboardMenuLayouter(), new LaunchSetLayouter(), new LeftPopupMenuInitializer(),
			new LineStylePopupAdjuster(), new ListModeAdjuster(), new ListModePopupAdjuster(),
			new ListModeTitleAdjuster(), new ListToolbarAdjuster(), new LmTextAdjuster(), new LockAdjuster(),
			new LoginAdjuster(), new MarketTemplateStyler(), new MhtViewerAdjuster(), new MyDialogInfoAdjuster(),
			new NestMenuInitializer(), new NestMenuLayouter(), new NestMenuSet2Styler(), new NestMenuSetStyler(),
			new NestMenuSkinInitializer(), new NoteLayoutInitializer(), new NoteViewerLayoutInitializer(),
			new PaintMenuBinder(), new PenPopupLayoutInitializer(), new PopupListItem2Scaler(),
			new PopupListItem3Scaler(), new PopupListItem4Scaler(), new PopupListItemScaler(),
			new PreviewDialogLayout(), new PreviewPagesizeScaler(), new RecentMenuBinder(),
			new RegisterDialogLayout(), new SearchItemStyler(), new SearchLayoutScaler(), new SearchWindowStyler(),
			new SmileMenuLayout(), new SpinnerItemStyler(), new StylePopupAdjuster(), new StylusDialogLayout(),
			new TemplateDialogLayout(), new TemplateMenuLayout(), new TextLayoutStyler(), new TitleBarStyler(),
			new TopPopupMenuInitializer(), new TranslateDialogLayout(), new TrashToolbarStyler(),
			new UnlinkDialogLayout(), new UrlsDialogStyler(), new UsageMenuLayout(), new VoiceDialogStyler(),
			new WidgetMenuLayout(), new WriteMenuStyler() };

	public static View inflate(Context context, int layoutId) {
		return inflate(LayoutInflater.from(context), layoutId);
	}

	public static View inflate(LayoutInflater inflater, int layoutId) {
		View root = inflater.inflate(layoutId, null);
		adjustLayout(root, layoutId);
		return root;
	}

	/** Inflates the layout in place of the stub. */
	public static View inflate(ViewStub stub, int layoutId) {
		stub.setLayoutResource(layoutId);
		View root = stub.inflate();
		adjustLayout(root, layoutId);
		return root;
	}

	/**
	 * Sizes an already inflated layout from AppSettings.density, taken as the screen's density2
	 * times the dpi scale the settings hold now, so a scale swapped in around one inflation (the
	 * text size preview) applies to that layout.
	 */
	public static void adjustLayout(View root, int layoutId) {
		if (root == null)
			return;
		int dpiScale = AppSettings.getInstance(root.getContext()).dpiScale;
		float density = AppSettings.density;
		AppSettings.density = AppSettings.density2 * dpiScale / 100;
		try {
			for (LayoutAdjuster adjuster : adjusters)
				adjuster.adjust(root, layoutId);
		} finally {
			AppSettings.density = density;
		}
	}
}
