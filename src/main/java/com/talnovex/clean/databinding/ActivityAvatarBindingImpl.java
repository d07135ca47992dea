/*
 * Implements the avatar binding by wiring the screen's four buttons to AvatarActivity methods. The
 * constructor maps the layout's six views into slots, creates one click callback per button and
 * marks everything dirty; executeBindings then attaches the callbacks, and each click is routed by
 * its source id through _internalCallbackOnClick to the current mActivity. Dirty bits, read and
 * written under synchronized(this), track what still needs binding between these steps.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnovex.clean.R;

public class ActivityAvatarBindingImpl extends ActivityAvatarBinding implements com.talnovex.clean.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression; cropImageView gets slot 5, after the root
     * at 0 and the four bound buttons at 1 to 4.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cropImageView, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public ActivityAvatarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array with the root, the four buttons and cropImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityAvatarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            , (com.isseiaoki.simplecropview.CropImageView) bindings[5]
            , (android.widget.Button) bindings[4]
            );
        // Clears the tags the layout used to locate these views.
        this.back.setTag(null);
        this.buttonRotateLeft.setTag(null);
        this.buttonRotateRight.setTag(null);
        this.finish.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.talnovex.clean.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.talnovex.clean.generated.callback.OnClickListener(this, 2);
        mCallback4 = new com.talnovex.clean.generated.callback.OnClickListener(this, 3);
        mCallback2 = new com.talnovex.clean.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means every binding must rerun; it is the only bit that makes
                // executeBindings attach the listeners.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2, the same id passed to notifyPropertyChanged, is accepted; any other
        // id returns false to show the variable does not belong to this binding.
        if (2 == variableId) {
            setActivity((com.talnovex.clean.module.setting.avatar.AvatarActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.talnovex.clean.module.setting.avatar.AvatarActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 records an activity change; executeBindings rebinds nothing for it because
            // the callbacks read mActivity only when clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, since the superclass was given a local field count of 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock so that changes arriving during binding are
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnovex.clean.module.setting.avatar.AvatarActivity Activity = mActivity;

        if ((dirtyFlags & 0x2L) != 0) {
            this.back.setOnClickListener(mCallback2);
            this.buttonRotateLeft.setOnClickListener(mCallback3);
            this.buttonRotateRight.setOnClickListener(mCallback4);
            this.finish.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids 1 to 4 lead to closeActivity, rotateLeft, rotateRight and cropAndSave; when
        // mActivity is null the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.talnovex.clean.module.setting.avatar.AvatarActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.onBack()
                    activity.closeActivity();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.talnovex.clean.module.setting.avatar.AvatarActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.onRotateLeft()
                    activity.rotateLeft();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.talnovex.clean.module.setting.avatar.AvatarActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.onRotateRight()
                    activity.rotateRight();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.talnovex.clean.module.setting.avatar.AvatarActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.onFinish()
                    activity.cropAndSave();
                }
                break;
            }
            default: {
            }
        }
    }
}
