/*
 * Builds a standard Toast and then uses reflection on the Toast's internal mTN object and its
 * mParams window parameters to replace the window animation with the given style id. If either
 * field is missing or cannot be reached, the exception is swallowed and the toast keeps its
 * default animation.
 */
package com.dalralia.company.android.widget;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 带动画的Toast
 */
public class MyToast {

    public static Toast makeTextAnim(Context context, int resId, int duration, int styleId) {
        return makeTextAnim(context, context.getResources().getText(resId), duration, styleId);
    }

    public static Toast makeTextAnim(Context context, CharSequence text, int duration, int styleId) {
        Toast toast = Toast.makeText(context, text, duration);
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            ((WindowManager.LayoutParams) paramsField.get(tn)).windowAnimations = styleId;
        } catch (Exception e) {
            // 没有该字段时使用默认动画
        }
        return toast;
    }
}
