/*
 * Turns an inflated layout into the binding object that wraps it. DataBindingUtil asks this merged
 * mapper, which keeps the first non-null binding that any of its mappers returns. Joined is the
 * mapper given as an instance. It matches two things at once, the layout resource id and the
 * string tag on the root view, and builds the matching binding from the same component and root.
 * For anything else, and for its multi-root, tag-to-id and BR-name queries, Joined answers with
 * null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.talnovex.clean.R;
import com.talnovex.clean.databinding.ActivityAvatarBindingImpl;
import com.talnovex.clean.databinding.ActivityDeduplicateBinding;
import com.talnovex.clean.databinding.ActivityEditBindingImpl;
import com.talnovex.clean.databinding.ActivityFileRankBinding;
import com.talnovex.clean.databinding.ActivityUserBinding;
import com.talnovex.clean.databinding.ActivityRepeatBinding;
import com.talnovex.clean.databinding.ActivityVagueImageBinding;
import com.talnovex.clean.databinding.ActivityImageCompressBinding;
import com.talnovex.clean.databinding.ActivityVideoCompressBinding;
import com.talnovex.clean.databinding.CompressListBinding;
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
    /**
     * Package-private is enough, because DataBindingUtil, which creates the mapper, is in this
     * same package.
     */
    DataBinderMapperImpl() {
        // The mapper is given as a class name, not an instance. This file therefore compiles
        // without that class, and the merged mapper loads it by that name at run time.
        addMapper("com.talnovex.clean.DataBinderMapperImpl");
        // Joined is an instance, so it sits in the merged mapper's list from construction on. Each
        // of its checks needs the exact tag, so a root it doesn't know gets null from it and is
        // left to another mapper.
        addMapper(new Joined());
    }

    /**
     * Static and stateless: it holds no reference to the outer mapper and no fields, so every call
     * sees the same behaviour.
     */
    static class Joined extends DataBinderMapper {
        /**
         * Tests the branches from top to bottom and returns at the first match. Each test compares
         * the int layout id first, so the string compare runs only for the one branch with that
         * id. No two branches name the same layout, so the order of the groups doesn't change any
         * result.
         */
        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            // The tag is read once, before any test. Each equals call puts the literal first, so a
            // null tag just fails the test instead of throwing. Binding constructors such as
            // ActivityCameraBinding's set the root's tag to null, so asking again with an already
            // bound root ends at null here.
            Object tag = view.getTag();
            // ---- setting
            if (layoutId == R.layout.activity_avatar && "layout/activity_avatar_0".equals(tag)) {
                // Worked example: layoutId R.layout.activity_avatar with tag
                // "layout/activity_avatar_0" returns here. The same id with a null tag, or with
                // any other string, skips this branch, matches no other id and reaches return
                // null.
                return new ActivityAvatarBindingImpl(component, view);
            }
            if (layoutId == R.layout.activity_edit && "layout/activity_edit_0".equals(tag)) {
                // Its constructor maps the root and four views with ids, clears the root tag and
                // schedules the first pass, and that pass attaches the save click listener.
                return new ActivityEditBindingImpl(component, view);
            }
            if (layoutId == R.layout.activity_user && "layout/activity_user_0".equals(tag)) {
                return new ActivityUserBinding(component, view);
            }
            // ---- picker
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
            // ---- finders
            if (layoutId == R.layout.activity_deduplicate && "layout/activity_deduplicate_0".equals(tag)) {
                // This constructor maps the root plus six views found by id into a 7-slot array,
                // for example R.id.delete_button into slot 3, and casts each slot to its field
                // type.
                return new ActivityDeduplicateBinding(component, view);
            }
            if (layoutId == R.layout.activity_repeat && "layout/activity_repeat_0".equals(tag)) {
                return new ActivityRepeatBinding(component, view);
            }
            if (layoutId == R.layout.activity_vague_image && "layout/activity_vague_image_0".equals(tag)) {
                return new ActivityVagueImageBinding(component, view);
            }
            // ---- Moments feed, post detail, video feed
            if (layoutId == R.layout.dynamic_fragment && "layout/dynamic_fragment_0".equals(tag)) {
                // Classes without an import above are written with their full package name; the
                // class is the same as if it were imported.
                return new com.talnovex.clean.databinding.DynamicFragmentBinding(component, view);
            }
            if (layoutId == R.layout.activity_dynamic && "layout/activity_dynamic_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityDynamicBinding(component, view);
            }
            if (layoutId == R.layout.activity_comment && "layout/activity_comment_0".equals(tag)) {
                // This constructor takes the component as Object, finds its views with
                // findViewById and wires back, send and the reply text right away.
                return new com.talnovex.clean.databinding.ActivityCommentBinding(component, view);
            }
            if (layoutId == R.layout.tab_fragment && "layout/tab_fragment_0".equals(tag)) {
                return new com.talnovex.clean.databinding.TabFragmentBinding(component, view);
            }
            if (layoutId == R.layout.activity_video && "layout/activity_video_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityVideoBinding(component, view);
            }
            if (layoutId == R.layout.activity_video_fullscreen && "layout/activity_video_fullscreen_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityVideoFullscreenBinding(component, view);
            }
            if (layoutId == R.layout.activity_image && "layout/activity_image_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityImageBinding(component, view);
            }
            // ---- local media and documents, the local media viewer
            if (layoutId == R.layout.activity_media_player && "layout/activity_media_player_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityMediaPlayerBinding(component, view);
            }
            // ---- compression
            if (layoutId == R.layout.activity_image_compress && "layout/activity_image_compress_0".equals(tag)) {
                return new ActivityImageCompressBinding(component, view);
            }
            if (layoutId == R.layout.activity_video_compress && "layout/activity_video_compress_0".equals(tag)) {
                return new ActivityVideoCompressBinding(component, view);
            }
            if (layoutId == R.layout.activity_compress_list && "layout/activity_compress_list_0".equals(tag)) {
                return new CompressListBinding(component, view);
            }
            if (layoutId == R.layout.activity_local_image && "layout/activity_local_image_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityLocalImageBinding(component, view);
            }
            if (layoutId == R.layout.activity_local_doc && "layout/activity_local_doc_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityLocalDocBinding(component, view);
            }
            if (layoutId == R.layout.activity_file_rank && "layout/activity_file_rank_0".equals(tag)) {
                return new ActivityFileRankBinding(component, view);
            }
            // ---- other users, follow lists, messages, points
            if (layoutId == R.layout.activity_user_home && "layout/activity_user_home_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityUserHomeBinding(component, view);
            }
            if (layoutId == R.layout.activity_user_list && "layout/activity_user_list_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityUserListBinding(component, view);
            }
            if (layoutId == R.layout.user_fragment && "layout/user_fragment_0".equals(tag)) {
                return new com.talnovex.clean.databinding.UserFragmentBinding(component, view);
            }
            if (layoutId == R.layout.activity_message && "layout/activity_message_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityMessageBinding(component, view);
            }
            if (layoutId == R.layout.activity_exchange_integral && "layout/activity_exchange_integral_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityExchangeIntegralBinding(component, view);
            }
            // ---- publish a post, previews, the camera
            if (layoutId == R.layout.activity_upload && "layout/activity_upload_0".equals(tag)) {
                return new com.talnovex.clean.databinding.ActivityUploadBinding(component, view);
            }
            if (layoutId == R.layout.activity_video_preview && "layout/activity_video_preview_0".equals(tag)) {
                // The class returned here ends in 2 although the layout is activity_video_preview;
                // only the id and the tag choose the branch.
                return new com.talnovex.clean.databinding.ActivityVideoPreviewBinding2(component, view);
            }
            if (layoutId == R.layout.activity_camera && "layout/activity_camera_0".equals(tag)) {
                // Its constructor maps only the root, into an array of one slot, so the binding
                // exposes no views beyond the root.
                return new com.talnovex.clean.databinding.ActivityCameraBinding(component, view);
            }
            if (layoutId == R.layout.fragment_camera && "layout/fragment_camera_0".equals(tag)) {
                return new com.talnovex.clean.databinding.FragmentCameraBinding(component, view);
            }
            if (layoutId == R.layout.fragment_image && "layout/fragment_image_0".equals(tag)) {
                return new com.talnovex.clean.databinding.FragmentImageBinding2(component, view);
            }
            if (layoutId == R.layout.fragment_video && "layout/fragment_video_0".equals(tag)) {
                return new com.talnovex.clean.databinding.FragmentVideoBinding2(component, view);
            }
            // Reached for any id not listed, and for a listed id whose root tag differs. Null
            // tells the merged mapper that this mapper has no binding; it is not an error.
            return null;
        }

        /**
         * Builds nothing from a set of several root views, so every such request gets null from
         * this mapper.
         */
        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            return null;
        }

        /**
         * Answers 0, the value meaning no layout id, for every tag. Joined therefore never turns a
         * tag string into a layout id, and its bindings come only from getDataBinder calls that
         * already carry the id.
         */
        @Override
        public int getLayoutId(String tag) {
            return 0;
        }

        /**
         * Knows no BR ids, so it names none and returns null for all of them.
         */
        @Override
        public String convertBrIdToString(int id) {
            return null;
        }
    }
}
