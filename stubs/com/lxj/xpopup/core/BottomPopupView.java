/*
 * Stand-in for XPopup's bottom sheet (com.lxj.xpopup), which no registry this build reaches
 * serves: a small working replacement with only the members this library calls. show() lays a
 * shade over the activity's content with the popup's layout at the bottom; dismiss() takes it away.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends FrameLayout {
    private boolean created;
    private boolean dismissOnTouchOutside = true;

    public BottomPopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        // The shade is what lies outside the sheet; the sheet itself takes its own taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    public void init() {
    }

    protected void onDismiss() {
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    public BottomPopupView show() {
        if (!created) {
            View sheet = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            sheet.setClickable(true);
            addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            created = true;
            onCreate();
            init();
        }
        if (getParent() == null) {
            ViewGroup content = findActivity(getContext()).findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            onDismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
