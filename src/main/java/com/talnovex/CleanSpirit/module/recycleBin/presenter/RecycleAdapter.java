/*
 * Binds recycle-bin beans to list rows. Images and videos get a Glide thumbnail loaded from the
 * recycled file, and PDF, spreadsheet, slide and Word entries get a fixed icon. Each row also
 * shows its source or file name, a type label and the delete time. The check box is shown only
 * while the base adapter's selection flag is on, and its tag records which file's thumbnail is
 * already loaded into a reused row.
 */
package com.talnovex.CleanSpirit.module.recycleBin.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.recycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.Locale;

public class RecycleAdapter extends BaseListAdapter<RecycleBean> {
    private final Context context;

    public RecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View bindView(int position, View v, ViewGroup parent) {
        View view = v;
        if (view == null) {
            // Rows are recycled; a new view is inflated only when none is passed in.
            view = mInflater.inflate(R.layout.recycle_item, null);
        }

        // A position past the end of the list returns the view without binding it.
        if (position >= mList.size()) {
            return view;
        }

        RecycleBean bean = mList.get(position);
        ImageView imageView = (ImageView) ViewHolder.get(view, R.id.image);
        CheckBox selectBox = (CheckBox) ViewHolder.get(view, R.id.checkbox);
        if (bean.getType().equals(FileType.IMAGE) || bean.getType().equals(FileType.VIDEO)) {
            // The tag holds the path last loaded into this row, so rebinding the same entry (for
            // example after a selection toggle) skips a new Glide request.
            Object pastTag = selectBox.getTag();
            if (pastTag != null && pastTag.equals(bean.getNewPath())) {
                // 已经加载好，不重复加载
            } else {// 防止重复加载
                selectBox.setTag(bean.getNewPath());

                // The memory cache is skipped, so each new load reads from the file. The loading
                // icon shows while it runs and the failure icon on error.
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop().skipMemoryCache(true)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail);
                Glide.with(context.getApplicationContext())
                        .load("file://" + bean.getNewPath())
                        .apply(requestOptions).into(imageView);
            }
        } else {
            // Clearing the tag and the Glide request keeps a reused row from later receiving a
            // thumbnail meant for an earlier media entry.
            selectBox.setTag(null);
            Glide.with(context.getApplicationContext()).clear(imageView);
            // Types outside these four get no icon set here.
            switch (bean.getType()) {
                case PDF:
                    imageView.setImageResource(R.mipmap.pdf_icon);
                    break;
                case XLS:
                    imageView.setImageResource(R.mipmap.xls_icon);
                    break;
                case PPT:
                    imageView.setImageResource(R.mipmap.ppt_icon);
                    break;
                case WORD:
                    imageView.setImageResource(R.mipmap.doc_icon);
                    break;
                default:
                    break;
            }
        }

        TextView form = (TextView) ViewHolder.get(view, R.id.form);
        form.setText(bean.getForm());

        TextView title = (TextView) ViewHolder.get(view, R.id.type);
        if (bean.getType().equals(FileType.IMAGE)) {
            title.setText(R.string.image);
        } else if (bean.getType().equals(FileType.VIDEO)) {
            title.setText(R.string.video);
        } else {
            // For non-media entries the source line is replaced with the file name, and the type
            // label is left blank.
            form.setText(StringUtils.getPathFileName(bean.getNewPath()));
            title.setText("");
        }

        TextView deleteTime = (TextView) ViewHolder.get(view, R.id.delete_time);
        // Formats the text as the delete label, a spaced colon, then the stored delete time.
        deleteTime.setText(String.format(Locale.CHINA, "%s : %s", context.getString(R.string.delete), bean.getDeleteTime()));

        if (mIsSelectStatus) {
            selectBox.setVisibility(View.VISIBLE);
            selectBox.setChecked(bean.isSelect());
        } else {
            selectBox.setVisibility(View.GONE);
        }
        return view;
    }
}
