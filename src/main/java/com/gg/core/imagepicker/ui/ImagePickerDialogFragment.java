/*
 * Runs the system's multiple-content picker for images, copies up to max_count of the chosen items
 * into the cache through copyToCache, and reports the copies or a cancel to the listener before
 * dismissing itself. The limits travel in the fragment's arguments from createInstance.
 */
package com.gg.core.imagepicker.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.gg.core.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images with the system's picker and copies each into the cache; one over maxSize bytes cancels.
 */
public class ImagePickerDialogFragment extends DialogFragment {

    public interface WithCancelListener {
        void onPickImagesSuccess(List<Image> images);

        void onCancelPickImageForAnyReason();
    }

    private WithCancelListener mListener;

    public static ImagePickerDialogFragment createInstance(int maxCount, boolean arg1, int arg2, int arg3, int arg4,
                                                           int arg5, boolean arg6, long maxSize, Object arg8) {
        Bundle args = new Bundle();
        args.putInt("max_count", maxCount);
        args.putLong("max_size", maxSize);
        ImagePickerDialogFragment fragment = new ImagePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(WithCancelListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        // Skipped when restoring state, so a recreated fragment does not open a second picker.
        if (savedInstanceState == null) {
            registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), this::onPicked).launch("image/*");
        }
    }

    private void onPicked(List<Uri> uris) {
        List<Image> images = new ArrayList<>();
        try {
            // Extra picks are dropped: five chosen with max_count 3 copies the first three. An
            // empty list, as when the picker is closed, gives no images.
            for (Uri uri : uris.subList(0, Math.min(uris.size(), requireArguments().getInt("max_count")))) {
                images.add(new Image(copyToCache(uri), uri.toString()));
            }
        } catch (IOException e) {
            // One failed copy, such as an image over max_size, discards the whole pick, so the
            // listener hears a cancel rather than a partial list.
            images.clear();
        }
        if (mListener != null) {
            if (images.isEmpty()) {
                mListener.onCancelPickImageForAnyReason();
            } else {
                mListener.onPickImagesSuccess(images);
            }
        }
        // dismissAllowingStateLoss does not throw if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    private String copyToCache(Uri uri) throws IOException {
        long left = requireArguments().getLong("max_size");
        File file = new File(requireContext().getCacheDir(), "picked_" + System.nanoTime());
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; out.write(buffer, 0, n)) {
                // left is the byte budget still open. With max_size 100 and reads of 64 and 64 it
                // falls to 36, then to -28 and throws; a file of exactly max_size bytes passes.
                if ((left -= n) < 0) {
                    throw new IOException("image over the size limit");
                }
            }
        }
        return file.getPath();
    }
}
