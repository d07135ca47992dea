package com.talnovex.clean.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import es.dmoral.toasty.Toasty;

/**
 * Toast helpers used across the program. Each returns the Toast without showing it; the caller
 * calls show(). A duration of 0 is Toast.LENGTH_SHORT, 1 is Toast.LENGTH_LONG.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, String text) {
        return Toasty.normal(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toasty.normal(context, text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId) {
        return Toasty.normal(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toasty.normal(context, resId, duration);
    }

    public static Toast makeTextRes(Context context, @StringRes int resId, int duration) {
        return Toasty.normal(context, resId, duration);
    }

    public static Toast normal(Context context, String text) {
        return Toasty.normal(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, String text, int duration) {
        return Toasty.normal(context, text, duration);
    }

    public static Toast normal(Context context, @StringRes int resId) {
        return Toasty.normal(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, @StringRes int resId, int duration) {
        return Toasty.normal(context, resId, duration);
    }

    public static Toast info(Context context, String text) {
        return Toasty.info(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, String text, int duration) {
        return Toasty.info(context, text, duration);
    }

    public static Toast info(Context context, @StringRes int resId) {
        return Toasty.info(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, @StringRes int resId, int duration) {
        return Toasty.info(context, resId, duration);
    }

    public static Toast success(Context context, String text) {
        return Toasty.success(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, String text, int duration) {
        return Toasty.success(context, text, duration);
    }

    public static Toast success(Context context, @StringRes int resId) {
        return Toasty.success(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, @StringRes int resId, int duration) {
        return Toasty.success(context, resId, duration);
    }

    public static Toast error(Context context, String text) {
        return Toasty.error(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, String text, int duration) {
        return Toasty.error(context, text, duration);
    }

    public static Toast error(Context context, @StringRes int resId) {
        return Toasty.error(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, @StringRes int resId, int duration) {
        return Toasty.error(context, resId, duration);
    }

    /** A short success toast. */
    public static Toast makeSuccess(Context context, String text) {
        return Toasty.success(context, text, Toast.LENGTH_SHORT);
    }

    /** A hint to the user (something to fill in or not available). */
    public static Toast makeTip(Context context, String text, int duration) {
        return Toasty.info(context, text, duration);
    }
}
