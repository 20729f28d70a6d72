package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.leftmenu.PropertiesPanel;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

/**
 * Copies a font file to a hashed name under the fonts folder in the background, then applies it on
 * success.
 */
final class FontInstallTask implements com.selrara.fiinote.dlg.Task {
        final AttachmentHelper host;
        final File sourceFile;
        File fontFile;
        FontInstallTask(AttachmentHelper host, File sourceFile) {
            this.host = host;
            this.sourceFile = sourceFile;
        }
        @Override
        public final Object run()
        {
            // Null means the copy failed; fontFile is read later by onResult, so it must be set
            // here.
            fontFile = CommonUtils.moveToHashedName(sourceFile, PathUtils.getFontsPath(), ".ttf", false);
            return fontFile!=null;
        }
        @Override
        public final void onResult(Object result)
        {
            // A null result counts as failure, as does false.
            if (result!=null&&(Boolean)result)
            {
                NoteDocument.applyTypeface((FiiNoteBase) host.host, fontFile.getName(), false);
                ((FiiNote) host.host).scrollView.showLayout(R.layout.nest_menu_skin_layout, false, true, SettingsPanel2.settingsOpener, false);
                // Applies the typeface, reopens the skin menu, and rebuilds the properties panel
                // so it shows the new font.
                new PropertiesPanel(((FiiNote) host.host));
            }
        }
    }
