package androidx.databinding;

import android.view.View;

import com.talnovex.clean.R;
import com.talnovex.clean.databinding.ActivityAvatarBindingImpl;
import com.talnovex.clean.databinding.ActivityDeduplicateBinding;
import com.talnovex.clean.databinding.ActivityEditBindingImpl;
import com.talnovex.clean.databinding.ActivityUserBinding;
import com.talnovex.clean.databinding.ActivityRepeatBinding;
import com.talnovex.clean.databinding.ActivityVagueImageBinding;
import com.talnovex.clean.databinding.FragmentPickerBindingImpl;
import com.talnovex.clean.databinding.FragmentPickerImagePreviewBindingImpl;
import com.talnovex.clean.databinding.FragmentVideoPreviewBindingImpl;
import com.talnovex.clean.databinding.MediaFileItemBindingImpl;
import com.talnovex.clean.databinding.PickerImagePreviewItemBinding;
import com.talnovex.clean.databinding.PickerSelectPreviewItemBinding;

/**
 * What the data-binding processor generates for an app (DataBindingUtil loads it by this name):
 * the merged mapper of the app's modules. The program's own mapper,
 * com.talnovex.clean.DataBinderMapperImpl, is added by name and serves once it is in the build
 * (it names the binding classes of every feature). Until then {@link Joined} binds the layouts
 * whose binding classes are in the build, by the same rule: the root carries the tag
 * "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.talnovex.clean.DataBinderMapperImpl");
        addMapper(new Joined());
    }

    static class Joined extends DataBinderMapper {
        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            Object tag = view.getTag();
            // ---- setting (issue 11)
            if (layoutId == R.layout.activity_avatar && "layout/activity_avatar_0".equals(tag)) {
                return new ActivityAvatarBindingImpl(component, view);
            }
            if (layoutId == R.layout.activity_edit && "layout/activity_edit_0".equals(tag)) {
                return new ActivityEditBindingImpl(component, view);
            }
            if (layoutId == R.layout.activity_user && "layout/activity_user_0".equals(tag)) {
                return new ActivityUserBinding(component, view);
            }
            // ---- picker (issue 11)
            if (layoutId == R.layout.fragment_picker && "layout/fragment_picker_0".equals(tag)) {
                return new FragmentPickerBindingImpl(component, view);
            }
            if (layoutId == R.layout.fragment_picker_image_preview && "layout/fragment_picker_image_preview_0".equals(tag)) {
                return new FragmentPickerImagePreviewBindingImpl(component, view);
            }
            if (layoutId == R.layout.fragment_video_preview && "layout/fragment_video_preview_0".equals(tag)) {
                return new FragmentVideoPreviewBindingImpl(component, view);
            }
            if (layoutId == R.layout.media_file_item && "layout/media_file_item_0".equals(tag)) {
                return new MediaFileItemBindingImpl(component, view);
            }
            if (layoutId == R.layout.picker_image_preview_item && "layout/picker_image_preview_item_0".equals(tag)) {
                return new PickerImagePreviewItemBinding(component, view);
            }
            if (layoutId == R.layout.picker_select_preview_item && "layout/picker_select_preview_item_0".equals(tag)) {
                return new PickerSelectPreviewItemBinding(component, view);
            }
            // ---- finders (issue 15)
            if (layoutId == R.layout.activity_deduplicate && "layout/activity_deduplicate_0".equals(tag)) {
                return new ActivityDeduplicateBinding(component, view);
            }
            if (layoutId == R.layout.activity_repeat && "layout/activity_repeat_0".equals(tag)) {
                return new ActivityRepeatBinding(component, view);
            }
            if (layoutId == R.layout.activity_vague_image && "layout/activity_vague_image_0".equals(tag)) {
                return new ActivityVagueImageBinding(component, view);
            }
            // ---- local media and documents, the local media viewer (issue 10)
            if (layoutId == R.layout.activity_media_player && "layout/activity_media_player_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityMediaPlayerBinding(component, view);
            }
            if (layoutId == R.layout.activity_local_image && "layout/activity_local_image_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityLocalImageBinding(component, view);
            }
            if (layoutId == R.layout.activity_local_doc && "layout/activity_local_doc_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityLocalDocBinding(component, view);
            }
            return null;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            return 0;
        }

        @Override
        public String convertBrIdToString(int id) {
            return null;
        }
    }
}
