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
 * Lets the user pick images with the system's picker; each picked image is copied into the cache, at most
 * maxSize bytes, and handed on as an Image. Closes after either outcome.
 */
public class ImagePickerDialogFragment extends DialogFragment {

    public interface WithCancelListener {
        void onPickImagesSuccess(List<Image> image);

        void onCancelPickImageForAnyReason();
    }

    private static final String ARG_MAX_COUNT = "max_count";
    private static final String ARG_MAX_SIZE = "max_size";

    private WithCancelListener mListener;

    public static ImagePickerDialogFragment createInstance(int maxCount, boolean arg1, int arg2, int arg3, int arg4,
                                                           int arg5, boolean arg6, long maxSize, Object arg8) {
        Bundle args = new Bundle();
        args.putInt(ARG_MAX_COUNT, maxCount);
        args.putLong(ARG_MAX_SIZE, maxSize);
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
        if (savedInstanceState == null) {
            registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), this::onPicked).launch("image/*");
        }
    }

    private void onPicked(List<Uri> uris) {
        List<Image> images = new ArrayList<>();
        try {
            for (Uri uri : uris.subList(0, Math.min(uris.size(), requireArguments().getInt(ARG_MAX_COUNT)))) {
                images.add(new Image(copyToCache(uri).getPath(), uri.toString()));
            }
        } catch (IOException e) {
            images.clear();
        }
        if (mListener != null) {
            if (images.isEmpty()) {
                mListener.onCancelPickImageForAnyReason();
            } else {
                mListener.onPickImagesSuccess(images);
            }
        }
        dismissAllowingStateLoss();
    }

    private File copyToCache(Uri uri) throws IOException {
        long maxSize = requireArguments().getLong(ARG_MAX_SIZE);
        File file = new File(requireContext().getCacheDir(), "picked_" + System.nanoTime());
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                total += n;
                if (total > maxSize) {
                    throw new IOException("image over " + maxSize + " bytes");
                }
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
