/*
 * Implements the image preview binding for a layout with no variables or expressions, so binding
 * work amounts to clearing one dirty flag. The static table gives each view with an id a slot,
 * mapBindings fills a four-slot array from the root, and the private constructor hands those slots
 * to the base fields before invalidateAll schedules the first executeBindings.
 */
package com.gg.ec.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gg.ec.android.R;

public class IpkActivityImagepreviewBindingImpl extends IpkActivityImagepreviewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is taken by the root, so the three ids use slots 1 to 3, which is why mapBindings
        // is told 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.vp, 2);
        sViewsWithIds.put(R.id.tv_index, 3);
    }

    public IpkActivityImagepreviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private IpkActivityImagepreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are matched by id, not by parameter order: the text view sits in slot 3 and the
        // pager in slot 2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.qbw.customview.titlebar.TitleBar) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            );
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set, so hasPendingBindings already reports work before invalidateAll
     * narrows it to a single bit.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
