/*
 * Holds typed references to the avatar frame, the loading container and the title text of the
 * applet loading layout, so callers do not have to look them up by ID. A caller goes through one
 * of the inflate overloads, which inflate the layout resource and pass its root to bind. bind
 * looks up each child by ID and either builds the binding or throws, naming the first ID it could
 * not find. An instance only stores the views it was given and keeps no other state.
 */
package com.raltetix.news.xinyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetix.news.xinyu.R;

public final class LayoutAppletLoadingBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout flAvatar;

    @NonNull
    public final RelativeLayout rlLoading;

    @NonNull
    public final TextView tvTitle;

    private LayoutAppletLoadingBinding(@NonNull RelativeLayout rootView,
                                       @NonNull FrameLayout flAvatar,
                                       @NonNull RelativeLayout rlLoading,
                                       @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.flAvatar = flAvatar;
        this.rlLoading = rlLoading;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAppletLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the XML root's layout params are not resolved against any container, and
        // the view is returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutAppletLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Inflation always passes false and attaches by hand afterwards, so the value returned is
        // the inflated root itself rather than the parent. Passing attachToParent as true
        // therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_applet_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutAppletLoadingBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each step stores its ID in id before searching. A break out of this labeled block
        // therefore leaves id holding the first ID that was not found, and the exception message
        // below names it.
        missingId:
        {
            id = R.id.flAvatar;
            FrameLayout flAvatar = ViewBindings.findChildViewById(rootView, id);
            if (flAvatar == null) {
                break missingId;
            }

            id = R.id.rlLoading;
            RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
            if (rlLoading == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // rootView is cast to RelativeLayout, so bind must be given the root of this layout; a
            // root of any other view type throws ClassCastException here.
            return new LayoutAppletLoadingBinding((RelativeLayout) rootView, flAvatar, rlLoading,
                    tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
