/*
 * Generated data-binding base for the ipk_activity_imagepreview layout, giving typed access to its
 * root constraint layout, title bar, index text and view pager through final fields set once in
 * the constructor. The static inflate methods create a binding by inflating that layout through
 * ViewDataBinding.inflateInternal, while the bind methods wrap a view already inflated from it.
 * Each overload without a component argument forwards DataBindingUtil's default component.
 */
package com.gg.ec.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.gg.ec.android.R;
import com.qbw.customview.titlebar.TitleBar;

public abstract class IpkActivityImagepreviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TitleBar title;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final ViewPager vp;

  /**
   * Protected so only a generated subclass calls it, passing views it has already located in the
   * inflated hierarchy; _localFieldCount tells the base class how many observable fields to track.
   */
  protected IpkActivityImagepreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout mainLayout, TitleBar title, TextView tvIndex,
      ViewPager vp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLayout = mainLayout;
    this.title = title;
    this.tvIndex = tvIndex;
    this.vp = vp;
  }

  @NonNull
  public static IpkActivityImagepreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IpkActivityImagepreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only lends its
    // layout params, and a null root gives neither.
    return ViewDataBinding.<IpkActivityImagepreviewBinding>inflateInternal(inflater, R.layout.ipk_activity_imagepreview, root, attachToRoot, component);
  }

  @NonNull
  public static IpkActivityImagepreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IpkActivityImagepreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IpkActivityImagepreviewBinding>inflateInternal(inflater, R.layout.ipk_activity_imagepreview, null, false, component);
  }

  public static IpkActivityImagepreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IpkActivityImagepreviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view passed in must have been inflated from ipk_activity_imagepreview for this cast to
    // hold.
    return (IpkActivityImagepreviewBinding)bind(component, view, R.layout.ipk_activity_imagepreview);
  }
}
