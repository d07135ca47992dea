/*
 * Renders each WhiteModel as a list row showing its name, its formatted size with the kinds of
 * media it contains, the owning app name and the full path. Rows are read from the list given at
 * construction.
 */
package com.talnovex.clean.module.setting.white.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.clean.R;
import com.talnovex.clean.module.setting.white.bean.WhiteModel;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.widget.Adapter.BaseListAdapter;
import com.talnovex.clean.widget.ViewHolder;

import java.util.List;

public class WhiteListAdapter extends BaseListAdapter<WhiteModel> {

    private final Context context;

    public WhiteListAdapter(Context context, List<WhiteModel> list) {
        super(context);
        // Keeps the caller's list by reference, so later changes to it show up once the adapter is
        // notified.
        this.mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View bindView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent, while a recycled view passed back in is reused and has
            // its text fields overwritten below.
            view = mInflater.inflate(R.layout.white_item, null);
        }

        // An out-of-range position returns the view unchanged, leaving whatever a recycled view
        // last showed.
        if (mList.size() <= position) {
            return view;
        }

        WhiteModel whiteModel = mList.get(position);

        TextView title = ViewHolder.get(view, R.id.white_name);
        title.setText(whiteModel.getName());

        final TextView size = ViewHolder.get(view, R.id.size);
        String txt = Formatter.formatFileSize(whiteModel.getSize());
        // Only the low eight bits of the contain type survive the byte cast. Each SdCardUtils flag
        // is tested with a bitwise AND, and its label is appended in the fixed order image, video,
        // music, document.
        byte containType = (byte)whiteModel.getContainType();

        final StringBuilder containsSb = new StringBuilder();

        if ((SdCardUtils.IMAGE & containType) > 0) {
            containsSb.append(context.getString(R.string.image2));
        }

        if ((SdCardUtils.VIDEO & containType) > 0) {
            containsSb.append(context.getString(R.string.video2));
        }

        if ((SdCardUtils.MUSIC & containType) > 0) {
            containsSb.append(context.getString(R.string.music2));
        }

        if ((SdCardUtils.DOC & containType) > 0) {
            containsSb.append(context.getString(R.string.doc2));
        }

        if (containsSb.length() > 0) {

            // substring(1) drops the first character of the joined labels. For example, with the
            // image and doc bits set, the row reads the size, the contain text, both labels minus
            // that first character, and a closing parenthesis.
            txt = txt + context.getString(R.string.contain) + containsSb.substring(1) + ")";
        }
        size.setText(txt);
        TextView des = ViewHolder.get(view, R.id.des);
        if(!StringUtils.isEmpty(whiteModel.getAppName())){
            des.setText(whiteModel.getAppName());
        }else {
            // Cleared explicitly because a recycled row would otherwise keep the previous item's
            // app name.
            des.setText("");
        }
        TextView path = ViewHolder.get(view, R.id.path);
        path.setText(whiteModel.getPath());
        return view;
    }
}
