/*
 * Pairs an image view with the cloud path of the image it shows, as a plain mutable holder.
 * Equality and hash code combine both fields, so two instances match only when the views are equal
 * by the view's own equals and the paths are equal, with a null field matching only null.
 */
package com.talnovex.CleanSpirit.module.cloud.bean;

import android.widget.ImageView;

public class BackupImgInfo {
    private ImageView imageView;
    private String cloudPath;

    public BackupImgInfo(ImageView imageView, String cloudPath) {
        this.imageView = imageView;
        this.cloudPath = cloudPath;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackupImgInfo that = (BackupImgInfo) o;

        if (imageView != null ? !imageView.equals(that.imageView) : that.imageView != null)
            return false;
        return cloudPath != null ? cloudPath.equals(that.cloudPath) : that.cloudPath == null;
    }

    @Override
    public int hashCode() {
        int result = imageView != null ? imageView.hashCode() : 0;
        // Uses the usual 31-multiplier combination, and a null field contributes 0, so an instance
        // with both fields null hashes to 0.
        result = 31 * result + (cloudPath != null ? cloudPath.hashCode() : 0);
        return result;
    }
}
