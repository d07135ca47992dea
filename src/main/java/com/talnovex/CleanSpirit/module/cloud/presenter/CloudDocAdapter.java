/*
 * Binds a list of cloud backup file records into rows. Each row shows an icon chosen from the
 * cloud path's file type, the file name taken from the local path, and the formatted creation
 * time. A checkbox mirrors each record's selection flag only while the base adapter is in select
 * mode, and a cloud tag marks records flagged for recovery.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cloud_other_list_item, null);
        }
        BackupFileRet.DataBean bean = getList().get(position);

        ImageView file_icon = ViewHolder.get(convertView, R.id.file_icon);
        String fileName = StringUtils.getPathFileName(bean.getLocalPath());
        FileType type = FileUtils.getFileType(bean.getCloudPath());
        // values()[ordinal()] yields the same constant as type; any type other than the four
        // listed leaves the icon background unchanged.
        switch (FileType.values()[type.ordinal()]) {
            case WORD:
                file_icon.setBackgroundResource(R.mipmap.doc_icon);
                break;
            case PPT:
                file_icon.setBackgroundResource(R.mipmap.ppt_icon);
                break;
            case XLS:
                file_icon.setBackgroundResource(R.mipmap.xls_icon);
                break;
            case PDF:
                file_icon.setBackgroundResource(R.mipmap.pdf_icon);
                break;
        }
        TextView title = ViewHolder.get(convertView, R.id.title);
        title.setText(fileName);
        TextView date = ViewHolder.get(convertView, R.id.date);
        // createDate is read as milliseconds since the epoch and shown as year-month-day with a
        // 24-hour hour-minute-second time in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        date.setText(sdf.format(new Date(bean.getCreateDate())));

        CheckBox checkBox = ViewHolder.get(convertView, R.id.checkbox);
        // Outside select mode the checkbox is hidden and its checked state is left as it was.
        if (mIsSelectStatus) {
            checkBox.setVisibility(View.VISIBLE);
            if (bean.isSelect()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Visibility is set on both branches, so a recycled row does not keep the tag from an
        // earlier record.
        View cloud_tag = ViewHolder.get(convertView, R.id.cloud_tag);
        if (bean.isRecover()) {
            cloud_tag.setVisibility(View.VISIBLE);
        } else {
            cloud_tag.setVisibility(View.GONE);
        }
        return convertView;
    }

}
