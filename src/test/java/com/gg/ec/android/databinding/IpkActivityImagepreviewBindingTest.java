/*
 * Checks that the image-preview binding exposes the layout's views as its fields, whether it
 * inflates the layout itself or binds a view already inflated.
 */
package com.gg.ec.android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import com.gg.ec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpkActivityImagepreviewBindingTest {

    @Test
    public void inflateAndBindGiveTheLayoutsViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Both bindings go through the same checks.
        for (IpkActivityImagepreviewBinding binding : new IpkActivityImagepreviewBinding[]{
                IpkActivityImagepreviewBinding.inflate(inflater),
                IpkActivityImagepreviewBinding.bind(inflater.inflate(R.layout.ipk_activity_imagepreview, null))}) {
            View root = binding.getRoot();
            assertEquals(R.id.main_layout, binding.mainLayout.getId());
            // The root is the main_layout view itself.
            assertSame(root, binding.mainLayout);
            // findViewById from the root returns the same objects, so each field is the view in
            // the tree, not a copy.
            assertSame(root.findViewById(R.id.title), binding.title);
            assertSame(root.findViewById(R.id.vp), binding.vp);
            assertSame(root.findViewById(R.id.tv_index), binding.tvIndex);
        }
    }
}
