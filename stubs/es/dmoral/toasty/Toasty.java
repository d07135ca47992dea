// Stands in for Toasty (com.github.GrenderG:Toasty, es.dmoral.toasty.Toasty), which no registry
// serves: the static error/warning/info/success/normal overloads the program calls, each making a
// plain android.widget.Toast with the given text and duration (the library's coloured, iconed
// look is left out). The caller shows the returned Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public final class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private Toasty() {
    }

    public static Toast normal(@NonNull Context context, @StringRes int message) {
        return custom(context, context.getString(message), LENGTH_SHORT);
    }

    public static Toast normal(@NonNull Context context, @NonNull CharSequence message) {
        return custom(context, message, LENGTH_SHORT);
    }

    public static Toast normal(@NonNull Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), duration);
    }

    public static Toast normal(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, duration);
    }

    public static Toast warning(@NonNull Context context, @StringRes int message) {
        return custom(context, context.getString(message), LENGTH_SHORT);
    }

    public static Toast warning(@NonNull Context context, @NonNull CharSequence message) {
        return custom(context, message, LENGTH_SHORT);
    }

    public static Toast warning(@NonNull Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), duration);
    }

    public static Toast warning(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, duration);
    }

    /**
     * The withIcon argument is ignored here and in the info, success and error forms, whereas
     * Toasty shows or hides its icon by it.
     */
    public static Toast warning(@NonNull Context context, @NonNull CharSequence message, int duration,
                                boolean withIcon) {
        return custom(context, message, duration);
    }

    public static Toast info(@NonNull Context context, @StringRes int message) {
        return custom(context, context.getString(message), LENGTH_SHORT);
    }

    public static Toast info(@NonNull Context context, @NonNull CharSequence message) {
        return custom(context, message, LENGTH_SHORT);
    }

    public static Toast info(@NonNull Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), duration);
    }

    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, duration);
    }

    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration,
                             boolean withIcon) {
        return custom(context, message, duration);
    }

    public static Toast success(@NonNull Context context, @StringRes int message) {
        return custom(context, context.getString(message), LENGTH_SHORT);
    }

    public static Toast success(@NonNull Context context, @NonNull CharSequence message) {
        return custom(context, message, LENGTH_SHORT);
    }

    public static Toast success(@NonNull Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), duration);
    }

    public static Toast success(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, duration);
    }

    public static Toast success(@NonNull Context context, @NonNull CharSequence message, int duration,
                                boolean withIcon) {
        return custom(context, message, duration);
    }

    public static Toast error(@NonNull Context context, @StringRes int message) {
        return custom(context, context.getString(message), LENGTH_SHORT);
    }

    public static Toast error(@NonNull Context context, @NonNull CharSequence message) {
        return custom(context, message, LENGTH_SHORT);
    }

    public static Toast error(@NonNull Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), duration);
    }

    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return custom(context, message, duration);
    }

    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration,
                              boolean withIcon) {
        return custom(context, message, duration);
    }

    private static Toast custom(Context context, CharSequence message, int duration) {
        // The application context keeps a toast from holding on to a finished activity.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return Toast.makeText(appContext, message, duration);
    }
}
