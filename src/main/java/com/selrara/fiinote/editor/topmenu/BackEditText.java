/*
 * Edit text that lets a registered listener take the back key before the input method sees it.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Performable backKeyListener;

    public final void setBackKeyListener(Performable l) {
        this.backKeyListener = l;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Key code 4 is the back key; its event goes to the listener, whose result decides whether
        // the event counts as handled.
        return (this.backKeyListener != null && event.getKeyCode() == 4) ? this.backKeyListener.perform() : super.dispatchKeyEventPreIme(event);
    }
}
