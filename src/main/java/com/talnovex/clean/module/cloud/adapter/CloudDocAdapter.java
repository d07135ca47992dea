/*
 * Binds cloud backup document rows into one layout, showing an icon from the cloud path's file
 * type, the file name from the local path, the creation time, a selection checkbox in select mode
 * and a recovery marker.
 */
package com.talnovex.clean.module.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.module.cloud.bean.BackupFileRet;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CloudDocAdapter extends BaseListAdapter<BackupFileRet.DataBean> {
    public CloudDocAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.cloud_other_list_item, null);
        }
        BackupFileRet.DataBean file = getList().get(position);

        //文档类图标
        ImageView fileIcon = ViewHolder.get(convertView, R.id.file_icon);
        // The title and the icon come from different fields: the title from the local path's file
        // name, and the icon from the cloud path's type.
        String path = StringUtils.getPathFileName(file.getLocalPath());
        FileType fileType = FileUtils.getFileType(file.getCloudPath());
        switch (fileType) {
            case WORD:
                fileIcon.setBackgroundResource(R.mipmap.doc_icon);
                break;
            case PPT:
                fileIcon.setBackgroundResource(R.mipmap.ppt_icon);
                break;
            case XLS:
                fileIcon.setBackgroundResource(R.mipmap.xls_icon);
                break;
            case PDF:
                fileIcon.setBackgroundResource(R.mipmap.pdf_icon);
                break;
            // Other file types set no background here, so the icon view keeps whatever background
            // it already had.
            default:
                break;
        }

        //标题
        Object title = ViewHolder.get(convertView, R.id.title);
        ((TextView) title).setText(path);

        //时间
        Object date = ViewHolder.get(convertView, R.id.date);
        // The creation value goes through Date(long), so it is read as milliseconds since the
        // epoch and printed to the second with a fixed Chinese locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        ((TextView) date).setText(simpleDateFormat.format(new Date(file.getCreateDate())));

        //checkbox
        Object o3 = ViewHolder.get(convertView, R.id.checkbox);
        // mIsSelectStatus comes from the base adapter; in select mode the box mirrors the item's
        // isSelect flag, and otherwise it is removed with GONE.
        if (mIsSelectStatus) {
            ((CheckBox) o3).setVisibility(View.VISIBLE);
            if (file.isSelect()) {
                ((CheckBox) o3).setChecked(true);
            } else {
                ((CheckBox) o3).setChecked(false);
            }
        } else {
            ((CheckBox) o3).setVisibility(View.GONE);
        }

        //云盘标记
        Object o = ViewHolder.get(convertView, R.id.cloud_tag);
        // The cloud tag is shown only for items flagged as recover.
        if (file.isRecover()) {
            ((View) o).setVisibility(View.VISIBLE);
        } else {
            ((View) o).setVisibility(View.GONE);
        }
        return convertView;
    }
}
