/*
 * Builds and shows the app's dialogs; each call creates a new dialog, shows it and returns it.
 * Layouts mark their two buttons with the string tags "0" and "1". The private tag helper finds
 * each one and swaps its tag for the Integer of the same value, so callers find the buttons with
 * findViewWithTag(0) or (1) and attach their own listeners. Only createDialogString wires a
 * listener itself, on the cancel button.
 */
package com.dalralia.company.android.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalralia.company.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 各种对话框。布局里的按钮用android:tag="0"/"1"，这里换成Integer的0/1，调用方用findViewWithTag(0/1)取
 */
public class DialogTool {

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Outside touches are ignored, but Back still cancels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Context context, int resId) {
        return createProgressDialog(context, context.getString(resId));
    }

    /**
     * 底部选择图片来源：tag 0 相册，tag 1 拍照
     */
    public static AlertDialog createUploadDialog(Context context, View view) {
        tag(view, 0);
        tag(view, 1);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown and would replace the custom view.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        // Full width, wrapped height and bottom gravity give a sheet along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return dialog;
    }

    /**
     * 评价卖家：tag 0 好评，tag 1 差评
     */
    public static AlertDialog createRatingDialog(Context context, View view, String sellerName, String sellerHead) {
        tag(view, 0);
        tag(view, 1);
        ((TextView) view.findViewById(R.id.rating_name)).setText(sellerName);
        // The head address is Base64-encoded and is decoded into a URI string before loading.
        if (!Tools.isEmpty(sellerHead)) {
            ((SimpleDraweeView) view.findViewById(R.id.rating_head)).setImageURI(Uri.parse(Tools.Base64ToString(sellerHead)));
        }
        // Not cancelable, so only the caller's button listeners can close it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    /**
     * 提示框：tag 0 取消（关闭对话框），tag 1 确定（由调用方设置）
     */
    public static AlertDialog createDialog(Context context, View view, int text, int cancel, int confirm) {
        return createDialogString(context, view, context.getString(text), cancel, confirm);
    }

    public static AlertDialog createDialogString(Context context, View view, String text, int cancel, int confirm) {
        ((TextView) view.findViewById(R.id.dialog_text)).setText(text);
        // dialog is final so the cancel listener below can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        TextView btnCancel = (TextView) tag(view, 0);
        // cancel and confirm are string resource ids, resolved by setText(int).
        btnCancel.setText(cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) tag(view, 1)).setText(confirm);
        dialog.show();
        return dialog;
    }

    private static View tag(View view, int tag) {
        // Call once per tag value on a layout: afterwards the tag is an Integer, a second String
        // lookup finds nothing, and setTag on null throws NullPointerException, as it does when
        // the layout lacks the tag.
        View tagView = view.findViewWithTag(String.valueOf(tag));
        tagView.setTag(tag);
        return tagView;
    }
}
