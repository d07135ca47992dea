/*
 * Binds recycle-bin entries to list rows. Image and video rows load a thumbnail of the file at
 * newPath through Glide, and document rows get a fixed icon by type. Each row also shows a caption
 * and the delete time, and shows a checkbox only while the base adapter is in selection mode.
 * Recycled rows are reused, so each branch resets whatever the other branch may have left on the
 * view.
 */
package com.talnovex.clean.module.recycleBin.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.clean.R;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.recycleBin.bean.RecycleBean;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.util.Locale;

public class RecycleAdapter extends BaseListAdapter<RecycleBean> {

    private final Context context;

    public RecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recycle_item, null);
        }

        // Guards against a position past the current list, which can happen if the list shrank
        // before the framework asked for the row; the view is returned unbound.
        if (position >= mList.size()) {
            return convertView;
        }
        final RecycleBean m = mList.get(position);
        final ImageView image = ViewHolder.get(convertView, R.id.image);
        final CheckBox checkbox = ViewHolder.get(convertView, R.id.checkbox);
        if (m.getType().equals(FileType.IMAGE) || m.getType().equals(FileType.VIDEO)) {
            // The checkbox tag records which path this row last loaded, so rebinding the same
            // entry does not restart the Glide load and flicker the placeholder.
            Object tag = checkbox.getTag();
            if (tag == null || !tag.equals(m.getNewPath())) {
                checkbox.setTag(m.getNewPath());
                Glide.with(context.getApplicationContext())
                        .load("file://" + m.getNewPath())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .skipMemoryCache(true)
                                .placeholder(R.mipmap.ic_img_loading)
                                .error(R.mipmap.ic_load_fail))
                        .into(image);
            }
        } else {
            // Clearing the tag makes a later image entry in this reused row start a fresh load
            // instead of matching a stale path.
            checkbox.setTag(null);
            // Cancels any Glide load still pending on this view, so a late thumbnail cannot
            // overwrite the document icon set below.
            Glide.with(context.getApplicationContext()).clear(image);
            switch (m.getType()) {
                case PDF:
                    image.setImageResource(R.mipmap.pdf_icon);
                    break;
                case WORD:
                    image.setImageResource(R.mipmap.doc_icon);
                    break;
                case PPT:
                    image.setImageResource(R.mipmap.ppt_icon);
                    break;
                case XLS:
                    image.setImageResource(R.mipmap.xls_icon);
                    break;
                default:
                    break;
            }
        }
        TextView formTv = ViewHolder.get(convertView, R.id.form);
        formTv.setText(m.getForm());
        TextView typeTv = ViewHolder.get(convertView, R.id.type);

        if (m.getType().equals(FileType.IMAGE)) {
            typeTv.setText(R.string.image);
        } else if (m.getType().equals(FileType.VIDEO)) {
            typeTv.setText(R.string.video);
        } else {
            // Document rows replace the caption with the file name taken from newPath and leave
            // the type label empty.
            formTv.setText(StringUtils.getPathFileName(m.getNewPath()));
            typeTv.setText("");
        }

        TextView deleteTimeTv = ViewHolder.get(convertView, R.id.delete_time);
        deleteTimeTv.setText(String.format(Locale.CHINA, "%s : %s", context.getString(R.string.delete), m.getDeleteTime()));
        // mIsSelectStatus comes from the base adapter; the checked state is only synced while the
        // box is visible.
        if (mIsSelectStatus) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(m.isSelect());
        } else {
            checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
