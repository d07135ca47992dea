/*
 * Reduces ViewDataBinding to a holder of views: subclasses look up their views in their
 * constructors and wire listeners themselves, so every data-binding hook here does nothing. onText
 * is the one shared helper, turning a TextView's edits into calls on whichever screen listener is
 * current.
 */
package com.talnovex.clean.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kotlin.jvm.functions.Function1;

/**
 * Base of the binding classes of the Moments screens: their views are found by id once; the
 * layouts' listener expressions are set up by each binding, so there is nothing to rebind.
 */
public abstract class ViewsBinding extends ViewDataBinding {

    /**
     * Zero local fields means the base class observes nothing, so onFieldChange never has work to
     * do; setRootTag maps the root back to this binding.
     */
    protected ViewsBinding(@Nullable Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    /** Every text change of {@code view} goes to the screen's listener that {@code supplier} gives. */
    protected static void onText(TextView view, java.util.function.Supplier<Function1<String, ?>> supplier) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The supplier is asked on every edit, not once at setup, so a listener the screen
                // sets or replaces later is used; with none set yet the edit is dropped.
                Function1<String, ?> listener = supplier.get();
                if (listener != null) {
                    listener.invoke(s.toString());
                }
            }
        });
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells data binding no variable was taken, so variables set by id are
        // ignored; subclasses offer typed setters instead.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
