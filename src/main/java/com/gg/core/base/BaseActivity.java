/*
 * Gives each activity a data binding for the layout its subclass names: onCreate inflates
 * getLayoutId() as the content view and keeps the binding in mBinding, which is null before
 * super.onCreate runs.
 */
package com.gg.core.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {

    protected B mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, getLayoutId());
    }

    protected abstract int getLayoutId();

    public String getStringResource(int resId) {
        return getString(resId);
    }
}
