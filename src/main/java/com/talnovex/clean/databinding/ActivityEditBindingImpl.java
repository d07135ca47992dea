/*
 * Wraps an inflated activity_edit root. The constructor maps four views by id, creates one click
 * callback, adds a text watcher to the input and schedules a first pass. The pass attaches the
 * callback to the save item. The callback and the watcher both read mHandlers when they fire, so
 * setHandlers can come at any time after construction. mDirtyFlags, guarded by this object's lock,
 * tells executeBindings what to do.
 */
package com.talnovex.clean.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnovex.clean.R;
import com.talnovex.clean.module.setting.text.EditActivity;

/**
 * Binds activity_edit: a click on the save item calls handlers.save(), every edit of the input
 * goes to handlers.textWatcher (the layout's afterTextChanged).
 */
public class ActivityEditBindingImpl extends ActivityEditBinding implements com.talnovex.clean.generated.callback.OnClickListener.Listener {
    /**
     * Slots 1 to 4, with 0 for the root. The superclass constructor receives slots 4, 3, 2, 1 in
     * the order count, edit, save, toolbar.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.save_item, 2);
        sViewsWithIds.put(R.id.edit_input_edit, 3);
        sViewsWithIds.put(R.id.edit_input_count, 4);
    }
    /**
     * One callback object with source id 1 is kept for the life of the binding, and every save
     * click goes through _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback1;
    /**
     * Every bit set until the constructor's invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots = the root plus the four ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // The 1 is the source id handed back to _internalCallbackOnClick; that method ignores it,
        // since there is only one callback.
        mCallback1 = new com.talnovex.clean.generated.callback.OnClickListener(this, 1);
        // Added once in the constructor, not in executeBindings, so it stays attached across
        // passes.
        this.editInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied into a local so that the null check and the call see the same value. With
                // no handlers set, the edit is just dropped.
                EditActivity handlers = mHandlers;
                if (handlers != null) {
                    handlers.getTextWatcher().invoke(s);
                }
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x2 rather than OR-ing it in, so any earlier bits are replaced. Trace: the
            // constructor leaves 0x2, the first pass sees bit 0x2 and attaches the click callback.
            // A later setHandlers only adds 0x1, and executeBindings doesn't act on that bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, for example right after setHandlers sets 0x1 and before
            // the pass clears it.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Refuses every variable id, so handlers can be set only through setHandlers.
        return false;
    }

    @Override
    public void setHandlers(@Nullable EditActivity handlers) {
        this.mHandlers = handlers;
        synchronized(this) {
            // Sets bit 0x1 under the same lock that executeBindings uses to read and clear the
            // flags, so the bit is not lost between that read and clear.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Read and cleared in one locked step; a flag set after this point waits for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // True only after invalidateAll, so the listener is attached on the first pass and not
        // again on passes caused by setHandlers alone.
        if ((dirtyFlags & 0x2L) != 0) {
            this.saveItem.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        EditActivity handlers = mHandlers;
        if (handlers != null) {
            handlers.save();
        }
    }
}
