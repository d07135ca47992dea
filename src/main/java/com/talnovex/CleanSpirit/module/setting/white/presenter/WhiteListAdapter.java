/*
 * Renders each WhiteModel as a row showing its name, its formatted size with the kinds of content
 * found, the owning app text and the full path. bindView reuses the given row view when there is
 * one and sets every text field on each call, so no value from an earlier row is left behind.
 */
package com.talnovex.CleanSpirit.module.setting.white.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.white.bean.WhiteModel;
import com.talnovex.CleanSpirit.utils.Formatter;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

public class WhiteListAdapter extends BaseListAdapter<WhiteModel> {
    private final Context context;

    public WhiteListAdapter(Context context, List<WhiteModel> whiteModels) {
        super(context);
        mList = whiteModels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent when there is no recycled view.
            convertView = mInflater.inflate(R.layout.white_item, null);
        }

        // A position past the end of the list returns the view without filling it.
        if (mList.size() <= position){
            return convertView;
        }

        WhiteModel whiteModel = mList.get(position);
        TextView whiteName_tv = ViewHolder.get(convertView, R.id.white_name);
        whiteName_tv.setText(whiteModel.getName());

        TextView size_tv = ViewHolder.get(convertView, R.id.size);
        String size = Formatter.formatFileSize(whiteModel.getSize());
        // containType is a bit set. Each SdCardUtils flag that is present adds its label in the
        // order image, video, music, doc; image and doc bits together give image2 then doc2.
        byte containType = (byte)whiteModel.getContainType();
        StringBuilder sb = new StringBuilder();
        if ((SdCardUtils.IMAGE & containType) > 0) {
            sb.append(context.getString(R.string.image2));
        }
        if ((SdCardUtils.VIDEO & containType) > 0) {
            sb.append(context.getString(R.string.video2));
        }
        if ((SdCardUtils.MUSIC & containType) > 0) {
            sb.append(context.getString(R.string.music2));
        }
        if ((SdCardUtils.DOC & containType) > 0) {
            sb.append(context.getString(R.string.doc2));
        }
        if (sb.length() > 0){
            // substring(1) drops the first character of the joined labels before they are wrapped
            // in the contain text and a closing ")".
            size += context.getString(R.string.contain) + sb.substring(1) + ")";
        }
        size_tv.setText(size);

        TextView des = ViewHolder.get(convertView, R.id.des);
        if (!StringUtils.isEmpty(whiteModel.getAppName())) {
            des.setText(whiteModel.getAppName());
        }else{
            // Cleared explicitly so a recycled row does not keep another entry's app name.
            des.setText("");
        }

        TextView path = ViewHolder.get(convertView, R.id.path);
        path.setText(whiteModel.getPath());

        return convertView;
    }


}
