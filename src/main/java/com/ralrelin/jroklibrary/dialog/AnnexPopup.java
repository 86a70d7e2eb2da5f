/*
 * Bottom sheet with three rows that reports the tapped row to the caller's Handler.Callback as a
 * Message code: 0 for tv_photo, 1 for tv_annex and -1 for tv_cancel. The popup dismisses itself
 * after reporting.
 */
package com.ralrelin.jroklibrary.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralrelin.jroklibrary.R;
import com.lxj.xpopup.core.BottomPopupView;

public class AnnexPopup extends BottomPopupView {
    private final Context mContext;
    private final String[] ways;
    private final Handler.Callback callback;
    public AnnexPopup(Context context, String[] ways, Handler.Callback callback) {
        super(context);
        mContext = context;
        this.ways = ways;
        this.callback = callback;
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_annex;
    }
    @Override
    protected void onCreate() {
        super.onCreate();

    }
    @Override
    public void init() {
        super.init();
        findViewById(R.id.tv_photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback the click does nothing and does not dismiss the popup. The
                // other two rows behave the same way.
                if (callback != null) {
                    Message message = Message.obtain();
                    message.what = 0;
                    callback.handleMessage(message);
                    // dismiss runs only after handleMessage returns, so the callback runs while
                    // the popup is still showing.
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_annex).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    callback.handleMessage(message);
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Message.obtain with a null handler gives a message whose what is -1 and
                    // which has no target.
                    callback.handleMessage(Message.obtain(null, -1));
                    dismiss();
                }
            }
        });
    }
}
