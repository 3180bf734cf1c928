/*
 * Shows a strip of images, one full-size ImageView per URL, loaded through Glide.
 * onCreateViewHolder builds each view in code and stores the parent's context, which
 * createRequestOptions and onBindViewHolder both read, so binding depends on a holder having been
 * created first. Each bind requests the image at 30dp square with ImageConfig.STANDARD and applies
 * an ImageTransformation sized by screen density plus an ImageTransitions transition. For URLs
 * that ByteUtil.isValid accepts, it also fades alpha using the AnimParams values. Taps are
 * reported by position.
 */
package ui.gallery2;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import anim.AnimParams;

import androidx.annotation.NonNull;

import app.common.ByteUtil;

import com.bumptech.glide.RequestBuilder;

import config.ImageConfig;

import drawables.BackgroundFactory;

import views.ViewHelper;

import java.util.ArrayList;

import request.ImageRequestOptions;

import transform.ImageTransformation;

import transition.ImageTransitions;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageViewHolder> {

    public ArrayList<String> imageUrls;
    public AnimParams style;
    public OnItemClickListener listener;
    public Context context;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ImageStripAdapter(ArrayList<String> imageUrls, AnimParams style, OnItemClickListener listener) {
        this.imageUrls = imageUrls;
        this.style = style;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for later binds; every created holder overwrites it with its parent's context.
        context = parent.getContext();
        ImageView imageView = new ImageView(parent.getContext());
        ViewHelper.prepare(imageView);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return new ImageViewHolder(imageView);
    }
    public final ImageRequestOptions createRequestOptions() {
        return new ImageRequestOptions()
                .width(BackgroundFactory.dpToPx(context, 30))
                .height(BackgroundFactory.dpToPx(context, 30))
                .withConfig(ImageConfig.STANDARD);

    }
    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        int dp2 = 30;
        // Scaled by the whole-number part of the screen density only
        int densityScale = (int) context.getResources().getDisplayMetrics().density;
        // With density 2.75 the factor is 2, giving 60; below 1 the cast yields 0 and this check
        // keeps 30.
        if (densityScale > 0) {
            dp2 = dp2 * densityScale;
        }
        ((RequestBuilder) com.bumptech.glide.Glide.with(context).load(imageUrls.get(position)).apply(createRequestOptions()).transform(new ImageTransformation(dp2))).transition(ImageTransitions.create()).into(holder.imageView);

        if(ByteUtil.isValid(imageUrls.get(position))){
            // A new animator starts on every bind, so a recycled view fades again each time it is
            // rebound.
            ValueAnimator animator = ValueAnimator.ofFloat(style.from, style.to);
            animator.setDuration(style.duration);
            animator.addUpdateListener(animation -> holder.imageView.setAlpha((Float) animation.getAnimatedValue()));
            animator.start();
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured at bind time, not one looked up when the tap
                    // happens.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        // Replaces the list by reference and redraws every row.
        notifyDataSetChanged();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assumes the item view is the ImageView itself, as onCreateViewHolder creates it.
            imageView = (ImageView) itemView;
        }
    }
}
