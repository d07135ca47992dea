/*
 * Binds backed-up document records to list rows. Each row shows an icon chosen from the cloud
 * file's type, the local file name and the creation time. A selection checkbox appears only in
 * selection mode, and a cloud tag appears for records marked as recovered.
 */
package com.talnovex.CleanSpirit.module.cloud.adapter;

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
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.cloud_other_list_item, null);

        BackupFileRet.DataBean fileInfo = getList().get(position);
        ImageView imageView = ViewHolder.get(convertView, R.id.file_icon);
        // The displayed name comes from the local path, while the icon type is taken from the
        // cloud path.
        String name = StringUtils.getPathFileName(fileInfo.getLocalPath());
        FileType fileType = FileUtils.getFileType(fileInfo.getCloudPath());
        // Only Word, PowerPoint, Excel and PDF types set an icon. Any other type leaves the
        // background the row already had.
        switch (fileType) {
            case WORD:
                imageView.setBackgroundResource(R.mipmap.doc_icon);
                break;
            case PPT:
                imageView.setBackgroundResource(R.mipmap.ppt_icon);
                break;
            case XLS:
                imageView.setBackgroundResource(R.mipmap.xls_icon);
                break;
            case PDF:
                imageView.setBackgroundResource(R.mipmap.pdf_icon);
                break;
        }
        TextView textView = ViewHolder.get(convertView, R.id.title);
        textView.setText(name);

        TextView date = ViewHolder.get(convertView, R.id.date);
        // createDate is read as epoch milliseconds and formatted to the second.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        date.setText(simpleDateformat.format(new Date(fileInfo.getCreateDate())));

        CheckBox checkBox = ViewHolder.get(convertView, R.id.checkbox);
        // Outside selection mode the checkbox is hidden, and its checked state is left unchanged.
        if (mIsSelectStatus) {
            checkBox.setVisibility(View.VISIBLE);
            if (fileInfo.isSelect()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        View cloudTag = ViewHolder.get(convertView, R.id.cloud_tag);
        // The cloud tag is shown only for records whose recover flag is set.
        if (fileInfo.isRecover()) {
            cloudTag.setVisibility(View.VISIBLE);
        } else {
            cloudTag.setVisibility(View.GONE);
        }

        return convertView;
    }
}
