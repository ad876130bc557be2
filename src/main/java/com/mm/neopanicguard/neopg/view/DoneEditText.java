/*
 * Gives the soft keyboard a Done action whenever the field's own IME options name no action. It
 * also keeps the enter key bound to that action instead of letting it insert a newline.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class DoneEditText extends EditText {

    public DoneEditText(Context context) {
        super(context);
    }

    public DoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DoneEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // These are the action bits the superclass wrote into outAttrs, which may differ from what
        // the view itself was configured with.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The override applies only when the view's own options leave the action unspecified, so
        // an action set explicitly, such as Search or Next, is kept.
        if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Multi-line text fields set IME_FLAG_NO_ENTER_ACTION, which turns the enter key into a
        // newline key. Clearing the flag makes the keyboard show and send the action instead.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
