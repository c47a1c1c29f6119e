/*
 * Maps a layout id and the root view's tag to the binding for the two layouts it knows; the
 * androidx.databinding mapper adds it to the merged list that DataBindingUtil asks.
 */
package com.gg.ec.android;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gg.ec.android.databinding.ActivityMainBindingImpl;
import com.gg.ec.android.databinding.IpkActivityImagepreviewBindingImpl;

/**
 * The app's layouts and their bindings, as the data binding compiler would map them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Both the layout id and the exact tag must match; any other pair falls through to null.
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
        }
        if (layoutId == R.layout.ipk_activity_imagepreview && "layout/ipk_activity_imagepreview_0".equals(tag)) {
            return new IpkActivityImagepreviewBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
