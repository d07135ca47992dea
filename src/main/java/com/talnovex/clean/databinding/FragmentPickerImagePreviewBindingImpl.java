/*
 * Implements the image preview binding. It maps seven view ids to slots 1 to 7 of a bindings
 * array, with the root ConstraintLayout in slot 0, and casts each slot into the parent's fields. A
 * dirty-flag word records whether a rebind is pending. Only variable id 3 is accepted, and it is
 * stored as the PickerViewModel. Storing it sets no flag, and executeBindings only clears the
 * flags, so the views are not updated from the model.
 */
package com.talnovex.clean.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talnovex.clean.R;
import com.talnovex.clean.module.picker.mv.PickerViewModel;

public class FragmentPickerImagePreviewBindingImpl extends FragmentPickerImagePreviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its bindings index. For example, R.id.viewPager maps to 4, so
        // bindings[4] is cast to ViewPager2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.checkbox, 3);
        sViewsWithIds.put(R.id.viewPager, 4);
        sViewsWithIds.put(R.id.bottomBar, 5);
        sViewsWithIds.put(R.id.finishBtn, 6);
        sViewsWithIds.put(R.id.recycleView, 7);
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true from construction onward.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentPickerImagePreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots in all: the root at index 0 plus seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentPickerImagePreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order: back from slot 1, bottomBar from 5,
        // checkbox from 3, finishBtn from 6, recycleView from 7, title from 2 and viewPager from
        // 4.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (View) bindings[5]
            , (View) bindings[3]
            , (Button) bindings[6]
            , (RecyclerView) bindings[7]
            , (TextView) bindings[2]
            , (ViewPager2) bindings[4]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with the root view so later lookups of the root return this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2 and then schedules a rebind, and the flags stay non-zero until
                // executeBindings runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the only one handled. Any other id returns false without changing
        // state.
        if (3 == variableId) {
            setViewModel((PickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable PickerViewModel ViewModel) {
        // Stores the reference only, with no dirty bit set and no rebind requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always reports that no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The binding pass consists only of resetting the flags, after which no binding is
            // pending.
            mDirtyFlags = 0;
        }
    }
}
