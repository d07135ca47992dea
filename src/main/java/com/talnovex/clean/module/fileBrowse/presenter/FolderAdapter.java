/*
 * Binds each FolderModel in the inherited list to a folder row, showing the last path segment,
 * linked app names coloured by path status, one or several app icons, a date, a size with
 * contained media types, a whitelist marker and a selection checkbox. setParentFolder stores a
 * total size that bindView uses to draw each entry's share as a percentage bar, so it must be
 * called before rows bind for bars to appear. updateListItemUi fills everything except that bar.
 */
package com.talnovex.clean.module.fileBrowse.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.appPath.bean.PathStatus;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;
import com.talnovex.clean.utils.FolderUtils;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.NumberProgressBar;
import com.talnovex.clean.widget.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends BaseListAdapter<FolderModel> {
    private final Context mContext;
    /**
     * Reference size for the percentage bars; zero or below hides them.
     */
    private long parentFolderSize = 0;

    public FolderAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setParentFolder(long mFolderSize) {
        parentFolderSize = mFolderSize;
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.folder_item_layout, null);
        }
        // A position past the list end returns the view unbound, so a recycled row keeps what it
        // last showed.
        if (position >= mList.size()) {
            return view;
        }
        FolderModel info = mList.get(position);
        updateListItemUi(view, info, mContext);
        NumberProgressBar mNumberProgressBar = ViewHolder.get(view, R.id.progress);
        if (parentFolderSize > 0) {
            // Float division keeps small shares from truncating to zero; a 250-byte entry in a
            // 1000-byte parent gives 0.25 * 100 = 25.
            mNumberProgressBar.setProgress(Math.round(((float) info.getSize() / parentFolderSize) * 100));
            mNumberProgressBar.setVisibility(View.VISIBLE);
        } else {
            mNumberProgressBar.setVisibility(View.GONE);
        }
        return view;
    }

    public void updateListItemUi(View convertView, FolderModel info, Context context) {
        TextView mPath = ViewHolder.get(convertView, R.id.folder_path);
        // "/a/b" gives index 2 and shows "b"; "/a/" gives index 2 with length 3, so an empty name
        // shows; a path without a slash gives -1 and shows whole.
        final int index = info.getPath().lastIndexOf("/");
        mPath.setText(info.getPath().length() > index + 1 ? info.getPath().substring(index + 1) : "");
        TextView mDes = ViewHolder.get(convertView, R.id.des);
        if (info.getAppName() != null && info.getAppName().size() > 0) {
            mDes.setText(info.getAppName().toString());
            // Uninstalled paths get the dim colour and any other status gets red, but only when
            // app names exist.
            if (PathStatus.UNINSTALL.equals(info.getPathStatus())) {
                mDes.setTextColor(context.getResources().getColor(R.color.md_black_1000_25));
            } else {
                mDes.setTextColor(context.getResources().getColor(R.color.color_red));
            }
        } else {
            mDes.setText("");
        }
        ImageView mFolder = ViewHolder.get(convertView, R.id.folder_img);
        FolderUtils.showImage(mFolder, info, context);

        // All four small icon views are toggled together and handed in this order to showLogo for
        // rows with several icons.
        List<ImageView> imgList = Arrays.asList(
                ViewHolder.get(convertView, R.id.app_logo_v3),
                ViewHolder.get(convertView, R.id.app_logo_v4),
                ViewHolder.get(convertView, R.id.app_logo_v2),
                ViewHolder.get(convertView, R.id.app_logo_v1));
        ImageView mLogo = ViewHolder.get(convertView, R.id.app_logo);
        // A non-null but empty icon list matches neither branch, so icon visibility stays as the
        // recycled view had it.
        if (info.getAppIcon() != null) {
            if (info.getAppIcon().size() == 1) {
                setImageListGone(imgList, View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                FolderUtils.showLogo(mLogo, info.getAppIcon().get(0), context);
            } else if (info.getAppIcon().size() >1) {
                mLogo.setVisibility(View.GONE);
                setImageListGone(imgList, View.VISIBLE);
                FolderUtils.showLogo(imgList, info, context);
            }
        } else {
            setImageListGone(imgList, View.GONE);
            mLogo.setVisibility(View.GONE);
        }

        TextView mTime = ViewHolder.get(convertView, R.id.time);
        TextView mDate = ViewHolder.get(convertView, R.id.date);
        mDate.setText(refFormatDate(info.getTime()));
        // A negative size marks a size not yet computed, so the computing text shows instead.
        if (info.getSize() >= 0) {
            String size = Formatter.formatFileSize(info.getSize());
            if (info.getType().equals(FileType.FOLDER)) {
                // The contain type is read as bit flags; each flag set against an SdCardUtils mask
                // appends that media label.
                byte containType = (byte) info.getContainType();
                StringBuilder types = new StringBuilder();
                if ((containType & SdCardUtils.IMAGE) > 0) {
                    types.append(context.getString(R.string.image2));
                }
                if ((containType & SdCardUtils.VIDEO) > 0) {
                    types.append(context.getString(R.string.video2));
                }
                if ((containType & SdCardUtils.MUSIC) > 0) {
                    types.append(context.getString(R.string.music2));
                }
                if ((containType & SdCardUtils.DOC) > 0) {
                    types.append(context.getString(R.string.doc2));
                }
                // the joined type labels are shown without their first character
                mTime.setText(types.length() > 0 ? size + context.getString(R.string.contain) + types.substring(1) + ")" : size);
            } else {
                mTime.setText(size);
            }
        } else {
            mTime.setText(R.string.computing);
        }

        View mDelete = ViewHolder.get(convertView, R.id.white_list);
        // The whitelist marker follows the shared AppStatusInfo state for this path.
        if (AppStatusInfo.instance().isWhitePath(info.getPath())) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
        // Outside select mode the plain checkbox view shows; in select mode the other checkbox
        // shows and mirrors the model's checked flag.
        if (!mIsSelectStatus) {
            ViewHolder.get(convertView, R.id.checkbox).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.more_check).setVisibility(View.GONE);
        } else {
            ViewHolder.get(convertView, R.id.checkbox).setVisibility(View.GONE);
            CheckBox mCheckBox = ViewHolder.get(convertView, R.id.more_check);
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(info.isCheck());
        }
    }

    /**
     * Applies whatever visibility is passed to every view in the list, not only GONE.
     */
    private void setImageListGone(List<ImageView> mImgList, int visibility){
        for (ImageView mImageView:mImgList){
            mImageView.setVisibility(visibility);
        }
    }

    /**
     * Turns epoch milliseconds into a date-time string, building a new formatter on every call.
     */
    private static String refFormatDate(long time) {
        Date dat = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(dat);
    }
}
