/*
 * Fills ImageViews with file thumbnails or type icons through Glide. Callers pass either a raw
 * path, which initImage classifies with FileUtils.getFileType, or a FolderModel, whose stored type
 * decides. Both switches end in one of the private loaders, which load a drawable resource, a
 * local image file, or a video path. Every request uses the application context, center cropping,
 * no memory cache, and shared loading and failure placeholders.
 */
package com.talnovex.clean.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;

import java.io.File;
import java.util.List;

public class FolderUtils {

    private FolderUtils() {
    }

    public static void showLogo(List<ImageView> imageViews, FolderModel model, Context context) {
        // Shows at most four icons, one per view in order, so imageViews needs at least min(icon
        // count, 4) entries; any further views are left untouched.
        for (int j = 0; j < model.getAppIcon().size() && j < 4; j++) {
            showLogo(imageViews.get(j), model.getAppIcon().get(j), context);
        }
    }

    public static void showLogo(ImageView logo, String path, Context context) {
        File file = new File(path);
        // A missing file hides the view and skips the load, so no placeholder or error image
        // appears for it.
        if (!file.exists()) {
            logo.setVisibility(View.GONE);
            return;
        } else {
            logo.setVisibility(View.VISIBLE);
        }
        // Exceptions thrown while starting the Glide request are printed and swallowed, leaving
        // the view visible with whatever it showed before.
        try {
            Glide.with(context.getApplicationContext()).load("file://" + path)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .skipMemoryCache(true)
                            .placeholder(R.mipmap.ic_img_loading)
                            .error(R.mipmap.ic_load_fail))
                    .into(logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initImage(ImageView imageView, String path, Context context) {
        FileType fileType = FileUtils.getFileType(path);
        // APK has no case in this switch, so it falls through to the default loading icon, unlike
        // showImage with a FolderModel.
        switch (fileType) {
            case MUSIC:
                showImage(imageView, R.mipmap.ic_music_cache, context);
                break;
            case FOLDER:
                showImage(imageView, R.mipmap.ic_folder, context);
                break;
            case ZIP:
                showImage(imageView, R.mipmap.ic_zip, context);
                break;
            case OTHER:
                showImage(imageView, R.mipmap.ic_unknow, context);
                break;
            case PPT:
                showImage(imageView, R.mipmap.ppt_icon, context);
                break;
            case TXT:
                showImage(imageView, R.mipmap.ic_txt, context);
                break;
            case WORD:
                showImage(imageView, R.mipmap.doc_icon, context);
                break;
            case PDF:
                showImage(imageView, R.mipmap.pdf_icon, context);
                break;
            case XLS:
                showImage(imageView, R.mipmap.xls_icon, context);
                break;
            case IMAGE:
                showImageView(imageView, path, context);
                break;
            case VIDEO:
                setVideoImage(imageView, path, context);
                break;
            default:
                showImage(imageView, R.mipmap.ic_img_loading, context);
                break;
        }
    }

    public static void showImage(ImageView logo, FolderModel model, Context context) {
        // The model's type is mapped by ordinal position into FileType, so both enums must declare
        // matching constants in the same order.
        switch (FileType.values()[model.getType().ordinal()]) {
            case MUSIC:
                showImage(logo, R.mipmap.ic_music_cache, context);
                break;
            case FOLDER:
                showImage(logo, R.mipmap.ic_folder, context);
                break;
            case ZIP:
                showImage(logo, R.mipmap.ic_zip, context);
                break;
            case OTHER:
                showImage(logo, R.mipmap.ic_unknow, context);
                break;
            case PPT:
                showImage(logo, R.mipmap.ppt_icon, context);
                break;
            case WORD:
                showImage(logo, R.mipmap.doc_icon, context);
                break;
            case TXT:
                showImage(logo, R.mipmap.ic_txt, context);
                break;
            case PDF:
                showImage(logo, R.mipmap.pdf_icon, context);
                break;
            case XLS:
                showImage(logo, R.mipmap.xls_icon, context);
                break;
            case IMAGE:
                showImageView(logo, model.getPath(), context);
                break;
            case VIDEO:
                setVideoImage(logo, model.getPath(), context);
                break;
            case APK:
                showImage(logo, R.mipmap.ic_apk, context);
                break;
            default:
                showImage(logo, R.mipmap.ic_img_loading, context);
                break;


        }
    }

    /**
     * Loads a drawable or mipmap resource by its id.
     */
    private static void showImage(ImageView logo, int id, Context context) {
        Glide.with(context.getApplicationContext()).load(id)
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .into(logo);
    }

    private static void showImageView(ImageView logo, String path, Context context) {
        // skipMemoryCache makes each load bypass Glide's memory cache and read again from the disk
        // cache or the source.
        Glide.with(context.getApplicationContext()).load("file://" + path)
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .into(logo);
    }

    /**
     * Passes the plain path to Glide, which decodes a still frame from the local video as the
     * thumbnail.
     */
    private static void setVideoImage(ImageView logo, String path, Context context) {
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(new RequestOptions()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .into(logo);
    }
}
