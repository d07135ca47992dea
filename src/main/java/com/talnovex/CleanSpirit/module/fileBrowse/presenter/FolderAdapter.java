/*
 * Fills each list row with one FolderModel: bindView reuses or inflates the row layout, hands the
 * model to updateListItemUi for name, owning-app text and logos, date, size label, whitelist
 * marker and checkbox, then sizes a progress bar as the item's share of the parent folder. The
 * parent size comes from setParentFolder and is shared by every row, so it must be set before rows
 * bind; while it is zero the bar is hidden. Selection mode and the item list come from the base
 * adapter.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.appPath.bean.PathStatus;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.utils.FolderUtils;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.NumberProgressBar;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends BaseListAdapter<FolderModel> {
    private final Context mContext;
    /**
     * Total size of the folder being listed; the denominator for each row's percentage, with zero
     * meaning unknown.
     */
    private long parentFolderSize = 0;

    public FolderAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setParentFolder(long size) {
        parentFolderSize = size;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.folder_item_layout, null);
        }

        // A position past the end of the list returns the row unbound rather than throwing.
        if (position >= mList.size()) {
            return view;
        }
        final FolderModel model = mList.get(position);
        updateListItemUi(view, model, mContext);
        final NumberProgressBar progressBar = ViewHolder.get(view, R.id.progress);
        if (parentFolderSize > 0) {
            // Percentage of the parent size, rounded: a 250-byte item in a 1000-byte parent gives
            // 250 / 1000 * 100 = 25.
            progressBar.setProgress(Math.round(model.getSize() / (float) parentFolderSize * 100));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }


        return view;
    }

    public void updateListItemUi(View view, FolderModel model, Context mContext) {
        TextView folderPath = ViewHolder.get(view, R.id.folder_path);
        // Shows only the last path segment: for "/sdcard/DCIM" the last slash is at index 7, so
        // "DCIM" is shown; a path ending in a slash shows an empty name.
        int pathIndex = model.getPath().lastIndexOf("/");
        folderPath.setText(model.getPath().length() > pathIndex + 1 ? model.getPath().substring(pathIndex + 1) : "");

        TextView des = ViewHolder.get(view, R.id.des);
        if (model.getAppName() != null && model.getAppName().size() > 0) {
            des.setText(model.getAppName().toString());
            // Owning app names are dimmed when the path status is UNINSTALL and shown in red
            // otherwise.
            if (PathStatus.UNINSTALL.equals(model.getPathStatus())) {
                des.setTextColor(mContext.getResources().getColor(R.color.md_black_1000_25));
            } else {
                des.setTextColor(mContext.getResources().getColor(R.color.color_red));
            }
        } else {
            des.setText("");
        }
        //加载icon
        final ImageView imageView = ViewHolder.get(view, R.id.folder_img);
        FolderUtils.showImage(imageView, model, mContext);
        //加载app logo
        final List<ImageView> imageViewList = Arrays.asList((ImageView) ViewHolder.get(view, R.id.app_logo_v3),
                (ImageView) ViewHolder.get(view, R.id.app_logo_v4),
                (ImageView) ViewHolder.get(view, R.id.app_logo_v2),
                (ImageView) ViewHolder.get(view, R.id.app_logo_v1));
        final ImageView appLogo = ViewHolder.get(view, R.id.app_logo);
        // A single icon uses the one large logo; two or more icons switch to the four small logo
        // views instead.
        if (model.getAppIcon() != null) {
            if (model.getAppIcon().size() == 1) {
                setImageListGone(imageViewList, View.GONE);
                appLogo.setVisibility(View.VISIBLE);
                FolderUtils.showLogo(appLogo, model.getAppIcon().get(0), mContext);
            } else if (model.getAppIcon().size() > 1) {
                appLogo.setVisibility(View.GONE);
                setImageListGone(imageViewList, View.VISIBLE);
                FolderUtils.showLogo(imageViewList, model, mContext);
            }
        } else {
            setImageListGone(imageViewList, View.GONE);
            appLogo.setVisibility(View.GONE);
        }
        // The view with id time holds the size text, and the date goes in its own view.
        TextView size = ViewHolder.get(view, R.id.time);
        TextView date = ViewHolder.get(view, R.id.date);
        date.setText(refFormatDate(model.getTime()));

        // A negative size means the size is still being computed, so the computing text is shown
        // instead.
        if (model.getSize() >= 0) {
            String sizeStr = Formatter.formatFileSize(model.getSize());
            if (model.getType().equals(FileType.FOLDER)) {
                // Only the low eight bits of the contain type are kept, then each media flag that
                // is set adds its label.
                byte containType = (byte) model.getContainType();
                StringBuilder sbLabel = new StringBuilder();
                if ((SdCardUtils.IMAGE & containType) > 0) {
                    sbLabel.append(mContext.getString(R.string.image2));
                }
                if ((SdCardUtils.VIDEO & containType) > 0) {
                    sbLabel.append(mContext.getString(R.string.video2));
                }
                if ((SdCardUtils.MUSIC & containType) > 0) {
                    sbLabel.append(mContext.getString(R.string.music2));
                }
                if ((SdCardUtils.DOC & containType) > 0) {
                    sbLabel.append(mContext.getString(R.string.doc2));
                }
                if (sbLabel.length() > 0) {
                    // The first character of the joined labels is dropped before they are placed
                    // between the contain text and a closing parenthesis.
                    sizeStr += mContext.getString(R.string.contain) + sbLabel.substring(1) + ")";
                }
                size.setText(sizeStr);
            } else {
                size.setText(sizeStr);
            }
        } else {
            size.setText(R.string.computing);
        }

        View whiteList = ViewHolder.get(view, R.id.white_list);
        if (AppStatusInfo.instance().isWhitePath(model.getPath())) {
            whiteList.setVisibility(View.VISIBLE);
        } else {
            whiteList.setVisibility(View.GONE);
        }

        // Outside selection mode the plain checkbox shows; in selection mode the multi-select box
        // replaces it and mirrors the model's checked flag.
        if (!mIsSelectStatus) {
            ViewHolder.get(view, R.id.checkbox).setVisibility(View.VISIBLE);
            ViewHolder.get(view, R.id.more_check).setVisibility(View.GONE);
        } else {
            ViewHolder.get(view, R.id.checkbox).setVisibility(View.GONE);
            final CheckBox checkBox = ViewHolder.get(view, R.id.more_check);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(model.isCheck());
        }
    }


    private void setImageListGone(List<ImageView> imageViewList, int type) {
        for (final ImageView tView : imageViewList) {
            tView.setVisibility(type);
        }
    }

    //时间戳转日期
    private static String refFormatDate(long ms) {
        Date date = new Date(ms);
        // Formats in the device's default time zone, and a new formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(date);
    }

}
