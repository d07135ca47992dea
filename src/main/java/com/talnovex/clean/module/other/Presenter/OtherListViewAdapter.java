/*
 * Binds each OtherData entry to a reused row view: a file-type icon, the name, the modification
 * time, a checkbox shown only in selection mode, and a cloud tag for backed-up entries. getCount
 * and bindView both read the same list held by BaseListAdapter.
 */
package com.talnovex.clean.module.other.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.other.bean.OtherData;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtherListViewAdapter extends BaseListAdapter<OtherData> {

    public OtherListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public View bindView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is, and a fresh one is inflated without a parent, so the
        // parent's layout params are not applied to it.
        if (view == null) {
            view = mInflater.inflate(R.layout.other_list_child_layout, null);
        }
        final OtherData data = getList().get(position);
        ImageView icon = ViewHolder.get(view, R.id.file_icon);

        // The stored type is used as an index into FileType's constants, so it must lie within
        // their range. Types other than the four listed leave the icon background untouched.
        switch (FileType.values()[data.getType()]) {
            case WORD:
                icon.setBackgroundResource(R.mipmap.doc_icon);
                break;
            case PPT:
                icon.setBackgroundResource(R.mipmap.ppt_icon);
                break;
            case XLS:
                icon.setBackgroundResource(R.mipmap.xls_icon);
                break;
            case PDF:
                icon.setBackgroundResource(R.mipmap.pdf_icon);
                break;
            default:
                break;
        }
        TextView title = ViewHolder.get(view, R.id.title);
        title.setText(data.getName());

        TextView date = ViewHolder.get(view, R.id.date);
        // The time is in epoch milliseconds and is shown in the device's default zone, so an entry
        // with time 0 shows the epoch start adjusted to that zone.
        date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(data.getTime())));

        CheckBox checkBox = ViewHolder.get(view, R.id.checkbox);

        // Visibility and checked state are set explicitly in every branch because a reused row may
        // still carry the previous entry's values.
        if (mIsSelectStatus) {
            checkBox.setVisibility(View.VISIBLE);
            if (data.isSelect()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        View cloudTage = ViewHolder.get(view, R.id.cloud_tag);
        if (data.isBackup()) {
            cloudTage.setVisibility(View.VISIBLE);
        } else {
            cloudTage.setVisibility(View.GONE);
        }
        return view;
    }
}
