/*
 * Binds each OtherData entry of the adapter's list to a row of other_list_child_layout: a type
 * icon, the name, the modification time as a date string, a selection checkbox and a backup tag.
 * The row view is inflated only when no recycled view is passed in. Every widget but the icon is
 * then reset from the item, so a recycled row shows the current entry.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.other.bean.OtherData;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtherListViewAdapter extends BaseListAdapter<OtherData>
{

    public OtherListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return getList().size();
    }
    @Override
    public View bindView(final int position, View view, ViewGroup parent) {
        if(view == null){
            view = mInflater.inflate(R.layout.other_list_child_layout, null);
        }
        OtherData data = getList().get(position);

        ImageView imageView = ViewHolder.get(view, R.id.file_icon);
        // The stored int type is used as an index into FileType.values(), so it must be a valid
        // ordinal; only the four document kinds set an icon, and any other type leaves the icon
        // background as it was.
        switch (FileType.values()[data.getType()])
        {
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
            default:
                break;
        }

        TextView titleTxt = ViewHolder.get(view, R.id.title);
        titleTxt.setText(data.getName());

        TextView textView = ViewHolder.get(view, R.id.date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String last_modified = format.format(new Date(data.getTime()));
        textView.setText(last_modified);

        CheckBox checkbox = ViewHolder.get(view, R.id.checkbox);
        // The checkbox is shown only in the inherited select mode, where it mirrors the item's
        // select flag; outside that mode the box is GONE.
        if(mIsSelectStatus){
            checkbox.setVisibility(View.VISIBLE);
            if(data.isSelect()){
                checkbox.setChecked(true);
            }else {
                checkbox.setChecked(false);
            }
        }else {
            checkbox.setVisibility(View.GONE);
        }

        View cloudTag = ViewHolder.get(view, R.id.cloud_tag);
        if(data.isBackup()){
            cloudTag.setVisibility(View.VISIBLE);
        }else {
            cloudTag.setVisibility(View.GONE);
        }
        return view;
    }
}
