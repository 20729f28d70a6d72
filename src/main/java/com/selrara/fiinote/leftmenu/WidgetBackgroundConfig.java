/*
 * Sets up the fill-style background picker on a WidgetConfigure screen. It hides the type and tile
 * groups, shows the fill group, and binds each background choice to a listener. Preset views store
 * a fixed name through BackgroundClickListener, while the gallery, file and no-image entries open
 * pickers or fall back to a plain color.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.widget.WidgetConfigure;
import com.gartabex.freenote.R;

public final class WidgetBackgroundConfig {
    /**
     * Read by BackgroundClickListener to store the chosen name and refresh the preview.
     */
    final WidgetConfigure configure;
    private final View placeholderView;

    public WidgetBackgroundConfig(WidgetConfigure configure, View placeholderView) {
        this.configure = configure;
        this.placeholderView = placeholderView;
        ((ViewGroup) configure.findViewById(R.id.bgtype)).setVisibility(View.GONE);
        ((ViewGroup) configure.findViewById(R.id.tile)).setVisibility(View.GONE);
        ((ViewGroup) configure.findViewById(R.id.fill)).setVisibility(View.VISIBLE);
        // Each preset gets its own listener, which holds a fixed name that is stored as is.
        configure.findViewById(R.id.bg_pic).setOnClickListener(new BackgroundClickListener(this, "/1"));
        configure.findViewById(R.id.bg_paper).setOnClickListener(new BackgroundClickListener(this, "/2"));
        configure.findViewById(R.id.bg_blue).setOnClickListener(new BackgroundClickListener(this, "/7"));
        configure.findViewById(R.id.bg_green).setOnClickListener(new BackgroundClickListener(this, "/a"));
        configure.findViewById(R.id.bg_wyellow).setOnClickListener(new BackgroundClickListener(this, "/8"));
        // These two presets are made visible explicitly, while the camera source further down is
        // hidden.
        configure.findViewById(R.id.bg_wyellow).setVisibility(View.VISIBLE);
        configure.findViewById(R.id.bg_wblue).setOnClickListener(new BackgroundClickListener(this, "/9"));
        configure.findViewById(R.id.bg_wblue).setVisibility(View.VISIBLE);
        configure.findViewById(R.id.gallery).setOnClickListener(new GalleryClickListener(this, configure));
        configure.findViewById(R.id.camera).setVisibility(View.GONE);
        configure.findViewById(R.id.file).setOnClickListener(new FilePickClickListener(this, configure));
        configure.findViewById(R.id.no_image).setOnClickListener(new NoImageClickListener(this, configure, placeholderView));
    }
}
