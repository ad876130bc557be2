/*
 * A reusable form row that inflates a label, an underline view, a country code picker and a text
 * field, then configures them from the rfLabel, rfHint and rfInputType XML attributes. Focus
 * changes restyle the label and underline, and losing focus calls the registered
 * FocusLostListener. For the "date" type, a tap opens DatePickerFragment with this view as its
 * listener, and onDateSet or onDismiss re-enables the field. Instance state is collected per
 * instance: the children are saved into a SavedState sparse array, and the dispatch overrides keep
 * the framework from saving them into the shared container.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.hbb20.CountryCodePicker;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.fragment.userdata.DatePickerFragment;
import com.mm.neopanicguard.neopg.registration.interfaces.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings({"all"})
public class RegistryField extends LinearLayout implements OnDateSetListener {

    // Kept as a field because onDateSet and onDismiss reach it after init has finished.
    private AppCompatEditText etField;
    private CountryCodePicker ccp;
    // Null means nobody is told when focus is lost; the focus listener checks for null before
    // calling it.
    public FocusLostListener block;

    public void setFocusLostListener(FocusLostListener block) {
        this.block = block;
    }

    // Both constructors funnel into init, so inflation and attribute reading happen once for each
    // instance.
    public RegistryField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RegistryField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With this as root, the layout is attached to this LinearLayout, so the lookups below
        // search its own children.
        View view = inflate(context, R.layout.layout_register_field, this);
        // The TypedArray must be recycled; the finally block does that even if a lookup or setter
        // throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RegistryField);
        try {
            String labelText = typedArray.getString(R.styleable.RegistryField_rfLabel);
            String hint = typedArray.getString(R.styleable.RegistryField_rfHint);
            String inputType = typedArray.getString(R.styleable.RegistryField_rfInputType);

            AppCompatTextView tvLabel = view.findViewById(R.id.tvLabel);
            View vField = view.findViewById(R.id.vField);
            vField.setBackgroundColor(Color.DKGRAY);
            // Starts in the unfocused look (dark gray, 1 px), the same as the blur branch of the
            // focus listener.
            setLineViewHeight(vField, 1);

            ccp = view.findViewById(R.id.ccp);
            etField = view.findViewById(R.id.etField);
            setValuesToViews(context, labelText, hint, inputType, tvLabel, ccp, etField);

            setFocusBehavior(tvLabel, etField, vField);
        } finally {
            typedArray.recycle();
        }
    }

    private void setFocusBehavior(AppCompatTextView tvLabel, AppCompatEditText etField, View vField) {
        // Focus gained gives a white label and a 5 px gray underline; focus lost restores the 1 px
        // dark gray look, then notifies block.
        etField.setOnFocusChangeListener((view, b) -> {
            if (b) {
                tvLabel.setTextColor(Color.WHITE);
                vField.setBackgroundColor(Color.GRAY);
                setLineViewHeight(vField, 5);
            } else {
                tvLabel.setTextColor(Color.DKGRAY);
                vField.setBackgroundColor(Color.DKGRAY);
                setLineViewHeight(vField, 1);
                if (block != null) {
                    block.onFocusLost();
                }
            }
        });
    }

    // LayoutParams here resolves to LinearLayout.LayoutParams, so vField's parent must be a
    // LinearLayout or the cast throws; the height is in raw pixels, not dp, and setLayoutParams
    // triggers a relayout.
    private void setLineViewHeight(View vField, int pxHeight) {
        LayoutParams params = (LayoutParams) vField.getLayoutParams();
        params.height = pxHeight;
        vField.setLayoutParams(params);
    }

    private void setValuesToViews(Context context, String labelText, String hint, String inputType,
                                  AppCompatTextView tvLabel, CountryCodePicker ccp, AppCompatEditText etField) {
        tvLabel.setText(labelText);
        // With no rfInputType, the field keeps whatever input type the inflated layout gave it.
        if (inputType != null) {
            switch (inputType) {
                case "text":
                    etField.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case "phone":
                    // Only the phone type reveals the country code picker.
                    ccp.setVisibility(VISIBLE);
                    etField.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case "date":
                    // Not focusable in touch mode, so a tap fires the click listener instead of
                    // focusing, and TYPE_NULL keeps the soft keyboard away.
                    etField.setFocusableInTouchMode(false);
                    etField.setText(hint);
                    etField.setOnClickListener(v -> showDatePicker(context));
                    etField.setInputType(InputType.TYPE_NULL);
                    break;
                default:
                    // Any unrecognised value, such as "email", gets TYPE_NULL, so the keyboard
                    // cannot type into it.
                    etField.setInputType(InputType.TYPE_NULL);
                    break;
            }
        }

        if (hint != null){
            // The hint is written as real text, not as an Android hint, so reading the field
            // before the user edits it returns the hint string.
            etField.setText(hint);
        }
    }

    private void showDatePicker(Context context) {
        // Disabled while the dialog is up so further taps cannot open more pickers; onDateSet or
        // onDismiss turns it back on.
        etField.setEnabled(false);
        DatePickerFragment newFragmentDate = new DatePickerFragment();
        newFragmentDate.setListener(this);
        // The dialog is only shown when the context is a FragmentActivity, because it needs that
        // activity's support fragment manager.
        if (context instanceof FragmentActivity) {
            newFragmentDate.show(((FragmentActivity) context).getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, as Calendar.set expects, so day 5 of month 0 formats
        // as "05/01/" followed by the four-digit year; only the date part is formatted.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, month, dayOfMonth);
        if (etField != null) {
            etField.setEnabled(true);
            etField.setText(sdfDate.format(calendar.getTime()));
        }
    }

    @Override
    public void onDismiss() {
        // Covers the dialog closing without a chosen date, which would otherwise leave the field
        // disabled.
        etField.setEnabled(true);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.childrenStates = new SparseArray();
        // Each child writes its subtree into an array owned by this instance, so two
        // RegistryFields whose children share the same ids do not overwrite each other.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState((SparseArray) ss.childrenStates);
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.superState);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState((SparseArray) ss.childrenStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view, which Android does only if the view has an id; the children are
        // saved through SavedState instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save side: only this view is thawed here, and onRestoreInstanceState feeds
        // the children from the saved array.
        dispatchThawSelfOnly(container);
    }

}
