/*
 * Turns an inflated layout's root view into its data-binding object after checking both the layout
 * resource id and the root view's tag. A static SparseIntArray, filled once at class
 * initialization, maps each known R.layout id to an internal number from 1 to 88. Every method
 * reads that table first, and an unknown layout reads back as 0, which leads to a result of null
 * or 0. The single-view getDataBinder splits the numbers at 50 between two private builders, while
 * the View[] overload builds two layouts itself. getLayoutId goes the other way, from a tag
 * through reflection on R.layout to an id.
 */
package com.talnovex.clean;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.CleanSpirit.R;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityAvatarBinding2;
import databinding.ActivityCameraBinding;
import databinding.ActivityCommentBinding2;
import databinding.ActivityDeduplicateBinding;
import databinding.ActivityDynamicBinding;
import databinding.ActivityEditBinding2;
import databinding.ActivityExchangeIntegralBinding;
import databinding.ActivityFileRankBinding;
import databinding.ActivityImageBinding;
import databinding.ActivityLocalDocBinding;
import databinding.ActivityLocalImageBinding2;
import databinding.ActivityMain2Binding;
import databinding.ActivityMediaPlayerBinding2;
import databinding.ActivityMessageBinding;
import databinding.ActivityRepeatBinding;
import databinding.ActivityUploadBinding;
import databinding.ActivityUploadListBinding;
import databinding.ActivityUserBinding;
import databinding.ActivityUserHomeBinding;
import databinding.ActivityUserListBinding;
import databinding.ActivityVagueImageBinding;
import databinding.ActivityVideoBinding;
import databinding.ActivityVideoFullscreenBinding;
import databinding.ActivityVideoPreviewBinding2;
import databinding.AdapterItemDateBinding;
import databinding.AdapterItemDocBinding;
import databinding.AdapterItemHeaderBinding;
import databinding.AdapterItemThumbnailBinding;
import databinding.BackupQualityDialogLayoutBinding;
import databinding.CommentExpandItemBinding;
import databinding.CommentItemBinding;
import databinding.CommentPackUpItemBinding;
import databinding.CommentReplyItemBinding;
import databinding.CommonEmptyBinding;
import databinding.DeduplicateItemHeaderBinding;
import databinding.DeduplicateItemThumbnailBinding;
import databinding.DialogCommentBinding;
import databinding.DynamicFragmentBinding;
import databinding.DynamicImageBinding;
import databinding.DynamicItemBinding;
import databinding.DynamicItemContentBinding;
import databinding.FileRankItemBinding;
import databinding.FragmentCameraBinding;
import databinding.FragmentCleanBinding;
import databinding.FragmentCloudBinding;
import databinding.FragmentCloudDocBinding;
import databinding.FragmentCloudImageViewerBinding;
import databinding.FragmentCloudThumbBinding;
import databinding.FragmentCloudVideoViewerBinding;
import databinding.FragmentCommentMsgBinding;
import databinding.FragmentDeduplicateImageBinding;
import databinding.FragmentDynamicMsgBinding;
import databinding.FragmentFollowMsgBinding;
import databinding.FragmentImageBinding2;
import databinding.FragmentLocalImageBinding;
import databinding.FragmentLocalImageViewerBinding;
import databinding.FragmentLocalVideoViewerBinding;
import databinding.FragmentMyBinding;
import databinding.FragmentPickerBinding;
import databinding.FragmentPickerImagePreviewBinding;
import databinding.FragmentSnsBinding;
import databinding.FragmentSnsImageViewerBinding;
import databinding.FragmentVagueImageBinding;
import databinding.FragmentVideoBinding2;
import databinding.FragmentVideoPreviewBinding;
import databinding.GridThumbnailBinding;
import databinding.ImagePagerFragmentBinding;
import databinding.IntegralListContentBinding;
import databinding.ItemProductBinding;
import databinding.ItemUploadBinding;
import databinding.LoadingLayout2Binding;
import databinding.MediaFileItemBinding;
import databinding.MsgCommentItemBinding;
import databinding.MsgDynamicItemBinding;
import databinding.MsgFollowItemBinding;
import databinding.PickerImagePreviewItemBinding;
import databinding.PickerSelectPreviewItemBinding;
import databinding.PoiItemBinding;
import databinding.RepeatItemBinding;
import databinding.SelectPreviewItemBinding;
import databinding.TabFragmentBinding2;
import databinding.UploadImgItemBinding;
import databinding.UserFragmentBinding2;
import databinding.UserItemBinding;
import databinding.VagueFileItemBinding;
import databinding.VagueItemHeaderBinding;
import databinding.VagueItemThumbnailBinding;
import databinding.VideoFragmentBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The internal numbers run from 1 upward in the alphabetical order of the layout names, one per
   * layout that has a binding here. None is 0, because SparseIntArray.get returns 0 for a key it
   * does not hold, and getDataBinder and getLayoutId read 0 as an unknown layout. A new layout
   * needs its own number, a put in the static block and a case in the builder whose group contains
   * that number. If it is slotted in alphabetically, every later number moves up by one, and the
   * layout now at 50 moves into the second group, so its case must move to bindSecondGroup as
   * well.
   */
  private static final int LAYOUT_ACTIVITYAVATAR = 1;

  private static final int LAYOUT_ACTIVITYCAMERA = 2;

  private static final int LAYOUT_ACTIVITYCOMMENT = 3;

  private static final int LAYOUT_ACTIVITYDEDUPLICATE = 4;

  private static final int LAYOUT_ACTIVITYDYNAMIC = 5;

  private static final int LAYOUT_ACTIVITYEDIT = 6;

  private static final int LAYOUT_ACTIVITYEXCHANGEINTEGRAL = 7;

  private static final int LAYOUT_ACTIVITYFILERANK = 8;

  private static final int LAYOUT_ACTIVITYIMAGE = 9;

  private static final int LAYOUT_ACTIVITYLOCALDOC = 10;

  private static final int LAYOUT_ACTIVITYLOCALIMAGE = 11;

  private static final int LAYOUT_ACTIVITYMAIN2 = 12;

  private static final int LAYOUT_ACTIVITYMEDIAPLAYER = 13;

  private static final int LAYOUT_ACTIVITYMESSAGE = 14;

  private static final int LAYOUT_ACTIVITYREPEAT = 15;

  private static final int LAYOUT_ACTIVITYUPLOAD = 16;

  private static final int LAYOUT_ACTIVITYUPLOADLIST = 17;

  private static final int LAYOUT_ACTIVITYUSER = 18;

  private static final int LAYOUT_ACTIVITYUSERHOME = 19;

  private static final int LAYOUT_ACTIVITYUSERLIST = 20;

  private static final int LAYOUT_ACTIVITYVAGUEIMAGE = 21;

  private static final int LAYOUT_ACTIVITYVIDEO = 22;

  private static final int LAYOUT_ACTIVITYVIDEOFULLSCREEN = 23;

  private static final int LAYOUT_ACTIVITYVIDEOPREVIEW = 24;

  private static final int LAYOUT_ADAPTERITEMDATE = 25;

  private static final int LAYOUT_ADAPTERITEMDOC = 26;

  private static final int LAYOUT_ADAPTERITEMHEADER = 27;

  private static final int LAYOUT_ADAPTERITEMTHUMBNAIL = 28;

  private static final int LAYOUT_BACKUPQUALITYDIALOGLAYOUT = 29;

  private static final int LAYOUT_COMMENTEXPANDITEM = 30;

  private static final int LAYOUT_COMMENTITEM = 31;

  private static final int LAYOUT_COMMENTPACKUPITEM = 32;

  private static final int LAYOUT_COMMENTREPLYITEM = 33;

  private static final int LAYOUT_COMMONEMPTY = 34;

  private static final int LAYOUT_DEDUPLICATEITEMHEADER = 35;

  private static final int LAYOUT_DEDUPLICATEITEMTHUMBNAIL = 36;

  private static final int LAYOUT_DIALOGCOMMENT = 37;

  private static final int LAYOUT_DYNAMICFRAGMENT = 38;

  private static final int LAYOUT_DYNAMICIMAGE = 39;

  private static final int LAYOUT_DYNAMICITEM = 40;

  private static final int LAYOUT_DYNAMICITEMCONTENT = 41;

  private static final int LAYOUT_FILERANKITEM = 42;

  private static final int LAYOUT_FRAGMENTCAMERA = 43;

  private static final int LAYOUT_FRAGMENTCLEAN = 44;

  private static final int LAYOUT_FRAGMENTCLOUD = 45;

  private static final int LAYOUT_FRAGMENTCLOUDDOC = 46;

  private static final int LAYOUT_FRAGMENTCLOUDIMAGEVIEWER = 47;

  private static final int LAYOUT_FRAGMENTCLOUDTHUMB = 48;

  private static final int LAYOUT_FRAGMENTCLOUDVIDEOVIEWER = 49;

  /**
   * 50 is the last number that the single-view getDataBinder forwards to bindFirstGroup, and the
   * highest one that has a case in that helper.
   */
  private static final int LAYOUT_FRAGMENTCOMMENTMSG = 50;

  /**
   * 51 is the first number of the second group: (51 - 1) / 50 is 1, so it reaches bindSecondGroup,
   * which holds its case.
   */
  private static final int LAYOUT_FRAGMENTDEDUPLICATEIMAGE = 51;

  private static final int LAYOUT_FRAGMENTDYNAMICMSG = 52;

  private static final int LAYOUT_FRAGMENTFOLLOWMSG = 53;

  private static final int LAYOUT_FRAGMENTIMAGE = 54;

  private static final int LAYOUT_FRAGMENTLOCALIMAGE = 55;

  private static final int LAYOUT_FRAGMENTLOCALIMAGEVIEWER = 56;

  private static final int LAYOUT_FRAGMENTLOCALVIDEOVIEWER = 57;

  private static final int LAYOUT_FRAGMENTMY = 58;

  private static final int LAYOUT_FRAGMENTPICKER = 59;

  private static final int LAYOUT_FRAGMENTPICKERIMAGEPREVIEW = 60;

  private static final int LAYOUT_FRAGMENTSNS = 61;

  private static final int LAYOUT_FRAGMENTSNSIMAGEVIEWER = 62;

  private static final int LAYOUT_FRAGMENTVAGUEIMAGE = 63;

  private static final int LAYOUT_FRAGMENTVIDEO = 64;

  private static final int LAYOUT_FRAGMENTVIDEOPREVIEW = 65;

  private static final int LAYOUT_GRIDTHUMBNAIL = 66;

  private static final int LAYOUT_IMAGEPAGERFRAGMENT = 67;

  private static final int LAYOUT_INTEGRALLISTCONTENT = 68;

  private static final int LAYOUT_ITEMPRODUCT = 69;

  private static final int LAYOUT_ITEMUPLOAD = 70;

  private static final int LAYOUT_LOADINGLAYOUT2 = 71;

  private static final int LAYOUT_MEDIAFILEITEM = 72;

  private static final int LAYOUT_MSGCOMMENTITEM = 73;

  private static final int LAYOUT_MSGDYNAMICITEM = 74;

  private static final int LAYOUT_MSGFOLLOWITEM = 75;

  private static final int LAYOUT_PICKERIMAGEPREVIEWITEM = 76;

  private static final int LAYOUT_PICKERSELECTPREVIEWITEM = 77;

  private static final int LAYOUT_POIITEM = 78;

  private static final int LAYOUT_REPEATITEM = 79;

  private static final int LAYOUT_SELECTPREVIEWITEM = 80;

  private static final int LAYOUT_TABFRAGMENT = 81;

  private static final int LAYOUT_UPLOADIMGITEM = 82;

  private static final int LAYOUT_USERFRAGMENT = 83;

  private static final int LAYOUT_USERITEM = 84;

  private static final int LAYOUT_VAGUEFILEITEM = 85;

  private static final int LAYOUT_VAGUEITEMHEADER = 86;

  private static final int LAYOUT_VAGUEITEMTHUMBNAIL = 87;

  /**
   * 88 is the highest number in use; it equals both the count of puts in the static block and the
   * initial capacity of the lookup table below.
   */
  private static final int LAYOUT_VIDEOFRAGMENT = 88;

  /**
   * Keyed by the R.layout resource id and valued by the internal number above. A capacity of 88
   * fits all puts, so the array does not have to grow while the static block runs. The table is
   * written only in that block, during class initialization, and is only read afterwards. Calling
   * get on an id the table does not hold returns 0 rather than throwing, and every method here
   * uses that 0 to detect a layout it does not handle.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(88);

  static {
    // Runs once, when the class is initialized, so the table is full before any method can read
    // it. Each put pairs one layout with one constant. A layout left out here reads back as 0, and
    // none of its builder cases can then be reached, even if they exist.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_avatar, LAYOUT_ACTIVITYAVATAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comment, LAYOUT_ACTIVITYCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_deduplicate, LAYOUT_ACTIVITYDEDUPLICATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dynamic, LAYOUT_ACTIVITYDYNAMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit, LAYOUT_ACTIVITYEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_exchange_integral, LAYOUT_ACTIVITYEXCHANGEINTEGRAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_file_rank, LAYOUT_ACTIVITYFILERANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image, LAYOUT_ACTIVITYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_local_doc, LAYOUT_ACTIVITYLOCALDOC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_local_image, LAYOUT_ACTIVITYLOCALIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main2, LAYOUT_ACTIVITYMAIN2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_media_player, LAYOUT_ACTIVITYMEDIAPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message, LAYOUT_ACTIVITYMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_repeat, LAYOUT_ACTIVITYREPEAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upload, LAYOUT_ACTIVITYUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upload_list, LAYOUT_ACTIVITYUPLOADLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user, LAYOUT_ACTIVITYUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_home, LAYOUT_ACTIVITYUSERHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_list, LAYOUT_ACTIVITYUSERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vague_image, LAYOUT_ACTIVITYVAGUEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_fullscreen, LAYOUT_ACTIVITYVIDEOFULLSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_preview, LAYOUT_ACTIVITYVIDEOPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_item_date, LAYOUT_ADAPTERITEMDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_item_doc, LAYOUT_ADAPTERITEMDOC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_item_header, LAYOUT_ADAPTERITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_item_thumbnail, LAYOUT_ADAPTERITEMTHUMBNAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_quality_dialog_layout, LAYOUT_BACKUPQUALITYDIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_expand_item, LAYOUT_COMMENTEXPANDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_item, LAYOUT_COMMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_pack_up_item, LAYOUT_COMMENTPACKUPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_reply_item, LAYOUT_COMMENTREPLYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_empty, LAYOUT_COMMONEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.deduplicate_item_header, LAYOUT_DEDUPLICATEITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.deduplicate_item_thumbnail, LAYOUT_DEDUPLICATEITEMTHUMBNAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_comment, LAYOUT_DIALOGCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dynamic_fragment, LAYOUT_DYNAMICFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dynamic_image, LAYOUT_DYNAMICIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dynamic_item, LAYOUT_DYNAMICITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dynamic_item_content, LAYOUT_DYNAMICITEMCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.file_rank_item, LAYOUT_FILERANKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_camera, LAYOUT_FRAGMENTCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_clean, LAYOUT_FRAGMENTCLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud, LAYOUT_FRAGMENTCLOUD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_doc, LAYOUT_FRAGMENTCLOUDDOC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_image_viewer, LAYOUT_FRAGMENTCLOUDIMAGEVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_thumb, LAYOUT_FRAGMENTCLOUDTHUMB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_video_viewer, LAYOUT_FRAGMENTCLOUDVIDEOVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_comment_msg, LAYOUT_FRAGMENTCOMMENTMSG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_deduplicate_image, LAYOUT_FRAGMENTDEDUPLICATEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dynamic_msg, LAYOUT_FRAGMENTDYNAMICMSG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_follow_msg, LAYOUT_FRAGMENTFOLLOWMSG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_image, LAYOUT_FRAGMENTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_image, LAYOUT_FRAGMENTLOCALIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_image_viewer, LAYOUT_FRAGMENTLOCALIMAGEVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_video_viewer, LAYOUT_FRAGMENTLOCALVIDEOVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my, LAYOUT_FRAGMENTMY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_picker, LAYOUT_FRAGMENTPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_picker_image_preview, LAYOUT_FRAGMENTPICKERIMAGEPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sns, LAYOUT_FRAGMENTSNS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sns_image_viewer, LAYOUT_FRAGMENTSNSIMAGEVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_vague_image, LAYOUT_FRAGMENTVAGUEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video, LAYOUT_FRAGMENTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_preview, LAYOUT_FRAGMENTVIDEOPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.grid_thumbnail, LAYOUT_GRIDTHUMBNAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.image_pager_fragment, LAYOUT_IMAGEPAGERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.integral_list_content, LAYOUT_INTEGRALLISTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_product, LAYOUT_ITEMPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_upload, LAYOUT_ITEMUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.loading_layout2, LAYOUT_LOADINGLAYOUT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.media_file_item, LAYOUT_MEDIAFILEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_comment_item, LAYOUT_MSGCOMMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_dynamic_item, LAYOUT_MSGDYNAMICITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_follow_item, LAYOUT_MSGFOLLOWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_image_preview_item, LAYOUT_PICKERIMAGEPREVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_select_preview_item, LAYOUT_PICKERSELECTPREVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.poi_item, LAYOUT_POIITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.repeat_item, LAYOUT_REPEATITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_preview_item, LAYOUT_SELECTPREVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tab_fragment, LAYOUT_TABFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upload_img_item, LAYOUT_UPLOADIMGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_fragment, LAYOUT_USERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_item, LAYOUT_USERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vague_file_item, LAYOUT_VAGUEFILEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vague_item_header, LAYOUT_VAGUEITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vague_item_thumbnail, LAYOUT_VAGUEITEMTHUMBNAIL);
    // The last put gives video_fragment the highest number, 88, which the group test in
    // getDataBinder sends to bindSecondGroup because (88 - 1) / 50 is 1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_fragment, LAYOUT_VIDEOFRAGMENT);
  }

  /**
   * Builds the binding for a layout inflated to a single root view. The layout id becomes an
   * internal number and the root's tag is required. The number then picks one of two helpers,
   * which compare the tag with the expected string and construct the binding class. For example,
   * R.layout.fragment_clean reads back 44, so bindFirstGroup checks for the tag
   * "layout/fragment_clean_0" and returns a FragmentCleanBinding. A layout not in the table yields
   * null without the view being touched.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id absent from the table reads back as 0, because SparseIntArray.get returns that
    // default for a missing key.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only numbers 1 to 88 pass this test; 0 skips straight to the null return below, meaning this
    // mapper has no binding for the layout.
    if(localizedLayoutId > 0) {
      // Each builder expects the root's tag to equal "layout/<layout name>_0". The tag is read
      // once here and passed down, so the helpers do not read it again.
      final Object tag = view.getTag();
      // A missing tag stops the call for every known layout before the switch decides anything, so
      // a root view without a tag never reaches a binding constructor.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case here only picks the group: it forwards the same arguments to bindFirstGroup,
      // which switches on the same number again to pick the binding class. Numbers 51 and above
      // match no case and drop to the group test after the switch.
      switch(localizedLayoutId) {
        // activity_avatar reads back 1 and is forwarded. bindFirstGroup then builds
        // ActivityAvatarBinding2 if the tag is "layout/activity_avatar_0" and throws
        // IllegalArgumentException otherwise.
        case  LAYOUT_ACTIVITYAVATAR:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYCAMERA:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYCOMMENT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYDEDUPLICATE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYDYNAMIC:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYEDIT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYEXCHANGEINTEGRAL:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYFILERANK:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYIMAGE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYLOCALDOC:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYLOCALIMAGE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYMAIN2:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYMEDIAPLAYER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYMESSAGE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYREPEAT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYUPLOAD:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYUPLOADLIST:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYUSER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYUSERHOME:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYUSERLIST:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYVAGUEIMAGE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYVIDEO:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYVIDEOFULLSCREEN:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ACTIVITYVIDEOPREVIEW:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ADAPTERITEMDATE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ADAPTERITEMDOC:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ADAPTERITEMHEADER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_ADAPTERITEMTHUMBNAIL:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_BACKUPQUALITYDIALOGLAYOUT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_COMMENTEXPANDITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_COMMENTITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_COMMENTPACKUPITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_COMMENTREPLYITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_COMMONEMPTY:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DEDUPLICATEITEMHEADER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DEDUPLICATEITEMTHUMBNAIL:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DIALOGCOMMENT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DYNAMICFRAGMENT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        // dynamic_image, number 39, goes through bindFirstGroup like the others even though its
        // binding class is built from an array of views; that helper wraps the single root in a
        // one-element array.
        case  LAYOUT_DYNAMICIMAGE:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DYNAMICITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_DYNAMICITEMCONTENT:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FILERANKITEM:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCAMERA:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLEAN:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLOUD:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLOUDDOC:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLOUDIMAGEVIEWER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLOUDTHUMB:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        case  LAYOUT_FRAGMENTCLOUDVIDEOVIEWER:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
        // 50 is the last number handled by this switch. Every number from 1 to 50 has a case, so
        // only 51 and above get past it.
        case  LAYOUT_FRAGMENTCOMMENTMSG:
          return bindFirstGroup(component, view, localizedLayoutId, tag);
      }
      // layouts 51 to 88 form the second group of 50
      if((localizedLayoutId - 1) / 50 == 1) {
        // Integer division groups the numbers in blocks of 50. 51 gives 50 / 50 = 1 and 88 gives
        // 87 / 50 = 1, so both go to bindSecondGroup. 50 gives 49 / 50 = 0 and could not reach
        // this line anyway, having already returned in the switch. A number of 101 or more would
        // give 2 or more and fall through to null, so numbers past 100 would need their own test
        // and helper.
        return bindSecondGroup(component, view, localizedLayoutId, tag);
      }
    }
    // Reached only when the layout id is not in the table, because every number from 1 to 88 is
    // routed above and either returns a binding or throws.
    return null;
  }

  /**
   * Builds a binding for a layout whose root is made of several views, passed as an array. Only
   * dynamic_image and dynamic_item_content are built here. Every other layout in the table, once
   * its tag check passes, comes back as null from this overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the table is read, so views[0] below is only read
    // from an array with at least one element.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as in the single-view overload: a layout id absent from the table reads back as
    // 0 and skips to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read and checked; the tags of any further views in the array
      // are not looked at here.
      final Object tag = views[0].getTag();
      // The null check comes before the switch, so a first view without a tag throws even for a
      // layout that this overload would otherwise return null for.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There are two cases only. Any other internal number leaves the switch without a match and
      // reaches the null return at the end.
      switch(localizedLayoutId) {
        case  LAYOUT_DYNAMICIMAGE: {
          // The same tag string is required here as in bindFirstGroup's case for this layout, so
          // both overloads accept the same root.
          if ("layout/dynamic_image_0".equals(tag)) {
            // The caller's whole array goes to the constructor as given, not just views[0], so the
            // number and order of the views are whatever the caller passed.
            return new DynamicImageBinding(component, views);
          }
          // A wrong tag on a known layout throws instead of returning null, which keeps it
          // distinct from a layout this mapper does not know.
          throw new IllegalArgumentException("The tag for dynamic_image is invalid. Received: " + tag);
        }
        case  LAYOUT_DYNAMICITEMCONTENT: {
          // As for dynamic_image, the tag of the first view decides, and the constructor gets
          // every view the caller passed.
          if ("layout/dynamic_item_content_0".equals(tag)) {
            return new DynamicItemContentBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for dynamic_item_content is invalid. Received: " + tag);
        }
      }
    }
    // Reached for a layout not in the table and for any layout other than the two above, provided
    // the first view has a tag.
    return null;
  }

  /** The layout id of a root tag "layout/<name>_0", for the layouts above; 0 for any other tag. */
  @Override
  public int getLayoutId(String tag) {
    // Any tag that is null, lacks the "layout/" prefix or does not end in "_0" gives 0 without any
    // reflection. For example, "layout/fragment_my_1" fails the suffix test.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // The prefix is 7 characters and the suffix 2, so the name lies between them:
      // "layout/fragment_my_0" has 20 characters and substring(7, 18) is "fragment_my". The prefix
      // ends in '/' and the suffix starts with '_', so a tag that passes both tests has at least 9
      // characters and the begin index never exceeds the end. getField finds the public static
      // field of that name on R.layout, and getInt(null) reads it; the null receiver is allowed
      // because the field is static.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // A name that exists in R.layout but has no entry in the table still gives 0. A nonzero
      // result therefore always names a layout that the single-view getDataBinder can build.
      return INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      // NoSuchFieldException, thrown when R.layout has no field with the extracted name, and
      // IllegalAccessException both extend ReflectiveOperationException, so either one gives 0
      // instead of propagating.
      return 0;
    }
  }

  /** No layout declares a variable, so 0 ("_all") is the only BR id. */
  @Override
  public String convertBrIdToString(int localId) {
    // This is a plain comparison with 0, so every other id, negative ones included, gives null.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Lists the further mappers that the data binding library consults alongside this one. Here that
   * is a single mapper from the androidx base adapters library, created fresh on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is required because that class has the same simple name,
    // DataBinderMapperImpl, as this one; an unqualified reference would mean this class itself.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds bindings for internal numbers 1 to 50. Each case compares the tag with the single
   * expected string for its layout. It then either constructs the binding from the component and
   * view, or throws IllegalArgumentException naming the layout and the tag it got. Its only caller
   * is the single-view getDataBinder, which has already rejected a null tag.
   */
  private final ViewDataBinding bindFirstGroup(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      case  LAYOUT_ACTIVITYAVATAR: {
        // The comparison calls equals on the literal with the tag as argument, so it works for a
        // tag of any type. An Integer, or any string other than exactly
        // "layout/activity_avatar_0", is simply unequal and leads to the throw.
        if ("layout/activity_avatar_0".equals(tag)) {
          // The binding class name here does not follow the layout name, so to find this layout's
          // binding, search by the tag string rather than by class name.
          return new ActivityAvatarBinding2(component, view);
        }
        // The message carries the tag that was received, so a view inflated from another layout,
        // or with a changed tag, is reported with the value it actually had.
        throw new IllegalArgumentException("The tag for activity_avatar is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCAMERA: {
        if ("layout/activity_camera_0".equals(tag)) {
          return new ActivityCameraBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCOMMENT: {
        if ("layout/activity_comment_0".equals(tag)) {
          return new ActivityCommentBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_comment is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDEDUPLICATE: {
        if ("layout/activity_deduplicate_0".equals(tag)) {
          return new ActivityDeduplicateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_deduplicate is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDYNAMIC: {
        if ("layout/activity_dynamic_0".equals(tag)) {
          return new ActivityDynamicBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dynamic is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYEDIT: {
        if ("layout/activity_edit_0".equals(tag)) {
          return new ActivityEditBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_edit is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYEXCHANGEINTEGRAL: {
        if ("layout/activity_exchange_integral_0".equals(tag)) {
          return new ActivityExchangeIntegralBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_exchange_integral is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYFILERANK: {
        if ("layout/activity_file_rank_0".equals(tag)) {
          return new ActivityFileRankBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_file_rank is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYIMAGE: {
        if ("layout/activity_image_0".equals(tag)) {
          return new ActivityImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLOCALDOC: {
        if ("layout/activity_local_doc_0".equals(tag)) {
          return new ActivityLocalDocBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_local_doc is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLOCALIMAGE: {
        if ("layout/activity_local_image_0".equals(tag)) {
          return new ActivityLocalImageBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_local_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMAIN2: {
        if ("layout/activity_main2_0".equals(tag)) {
          // activity_main2 keeps its digit in both the tag and the class, ActivityMain2Binding;
          // the tag must match the layout name character for character.
          return new ActivityMain2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main2 is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMEDIAPLAYER: {
        if ("layout/activity_media_player_0".equals(tag)) {
          return new ActivityMediaPlayerBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_media_player is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMESSAGE: {
        if ("layout/activity_message_0".equals(tag)) {
          return new ActivityMessageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_message is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYREPEAT: {
        if ("layout/activity_repeat_0".equals(tag)) {
          return new ActivityRepeatBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_repeat is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUPLOAD: {
        if ("layout/activity_upload_0".equals(tag)) {
          return new ActivityUploadBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_upload is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUPLOADLIST: {
        if ("layout/activity_upload_list_0".equals(tag)) {
          return new ActivityUploadListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_upload_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUSER: {
        if ("layout/activity_user_0".equals(tag)) {
          return new ActivityUserBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_user is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUSERHOME: {
        if ("layout/activity_user_home_0".equals(tag)) {
          return new ActivityUserHomeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_user_home is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYUSERLIST: {
        if ("layout/activity_user_list_0".equals(tag)) {
          return new ActivityUserListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_user_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVAGUEIMAGE: {
        if ("layout/activity_vague_image_0".equals(tag)) {
          return new ActivityVagueImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_vague_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEO: {
        if ("layout/activity_video_0".equals(tag)) {
          return new ActivityVideoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOFULLSCREEN: {
        if ("layout/activity_video_fullscreen_0".equals(tag)) {
          return new ActivityVideoFullscreenBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_fullscreen is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOPREVIEW: {
        if ("layout/activity_video_preview_0".equals(tag)) {
          return new ActivityVideoPreviewBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_ADAPTERITEMDATE: {
        if ("layout/adapter_item_date_0".equals(tag)) {
          return new AdapterItemDateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_item_date is invalid. Received: " + tag);
      }
      case  LAYOUT_ADAPTERITEMDOC: {
        if ("layout/adapter_item_doc_0".equals(tag)) {
          return new AdapterItemDocBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_item_doc is invalid. Received: " + tag);
      }
      case  LAYOUT_ADAPTERITEMHEADER: {
        if ("layout/adapter_item_header_0".equals(tag)) {
          return new AdapterItemHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_item_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ADAPTERITEMTHUMBNAIL: {
        if ("layout/adapter_item_thumbnail_0".equals(tag)) {
          return new AdapterItemThumbnailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_item_thumbnail is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPQUALITYDIALOGLAYOUT: {
        if ("layout/backup_quality_dialog_layout_0".equals(tag)) {
          return new BackupQualityDialogLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_quality_dialog_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMENTEXPANDITEM: {
        if ("layout/comment_expand_item_0".equals(tag)) {
          return new CommentExpandItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_expand_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMENTITEM: {
        if ("layout/comment_item_0".equals(tag)) {
          return new CommentItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMENTPACKUPITEM: {
        if ("layout/comment_pack_up_item_0".equals(tag)) {
          return new CommentPackUpItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_pack_up_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMENTREPLYITEM: {
        if ("layout/comment_reply_item_0".equals(tag)) {
          return new CommentReplyItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for comment_reply_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMONEMPTY: {
        if ("layout/common_empty_0".equals(tag)) {
          return new CommonEmptyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for common_empty is invalid. Received: " + tag);
      }
      case  LAYOUT_DEDUPLICATEITEMHEADER: {
        if ("layout/deduplicate_item_header_0".equals(tag)) {
          return new DeduplicateItemHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for deduplicate_item_header is invalid. Received: " + tag);
      }
      case  LAYOUT_DEDUPLICATEITEMTHUMBNAIL: {
        if ("layout/deduplicate_item_thumbnail_0".equals(tag)) {
          return new DeduplicateItemThumbnailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for deduplicate_item_thumbnail is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCOMMENT: {
        if ("layout/dialog_comment_0".equals(tag)) {
          return new DialogCommentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_comment is invalid. Received: " + tag);
      }
      case  LAYOUT_DYNAMICFRAGMENT: {
        if ("layout/dynamic_fragment_0".equals(tag)) {
          return new DynamicFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dynamic_fragment is invalid. Received: " + tag);
      }
      // dynamic_image is also handled by the View[] overload. When it arrives here as a single
      // root, it is wrapped in an array of length 1, the same shape of argument that overload
      // passes to this constructor.
      case  LAYOUT_DYNAMICIMAGE: {
        if ("layout/dynamic_image_0".equals(tag)) {
          return new DynamicImageBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for dynamic_image is invalid. Received: " + tag);
      }
      case  LAYOUT_DYNAMICITEM: {
        if ("layout/dynamic_item_0".equals(tag)) {
          // dynamic_item, number 40, sits between the two array-built layouts but takes the single
          // view directly; only dynamic_image and dynamic_item_content are wrapped in this helper.
          return new DynamicItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dynamic_item is invalid. Received: " + tag);
      }
      case  LAYOUT_DYNAMICITEMCONTENT: {
        if ("layout/dynamic_item_content_0".equals(tag)) {
          // Same wrapping as for dynamic_image: the one root view becomes an array of length 1,
          // which is what a caller of the View[] overload with a single view would pass.
          return new DynamicItemContentBinding(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for dynamic_item_content is invalid. Received: " + tag);
      }
      case  LAYOUT_FILERANKITEM: {
        if ("layout/file_rank_item_0".equals(tag)) {
          return new FileRankItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for file_rank_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCAMERA: {
        if ("layout/fragment_camera_0".equals(tag)) {
          return new FragmentCameraBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_camera is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLEAN: {
        if ("layout/fragment_clean_0".equals(tag)) {
          return new FragmentCleanBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_clean is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLOUD: {
        if ("layout/fragment_cloud_0".equals(tag)) {
          return new FragmentCloudBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cloud is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLOUDDOC: {
        if ("layout/fragment_cloud_doc_0".equals(tag)) {
          return new FragmentCloudDocBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cloud_doc is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLOUDIMAGEVIEWER: {
        if ("layout/fragment_cloud_image_viewer_0".equals(tag)) {
          return new FragmentCloudImageViewerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cloud_image_viewer is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLOUDTHUMB: {
        if ("layout/fragment_cloud_thumb_0".equals(tag)) {
          return new FragmentCloudThumbBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cloud_thumb is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCLOUDVIDEOVIEWER: {
        if ("layout/fragment_cloud_video_viewer_0".equals(tag)) {
          return new FragmentCloudVideoViewerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_cloud_video_viewer is invalid. Received: " + tag);
      }
      // This is the last case, number 50; no number above 50 has a case in this helper.
      case  LAYOUT_FRAGMENTCOMMENTMSG: {
        if ("layout/fragment_comment_msg_0".equals(tag)) {
          return new FragmentCommentMsgBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_comment_msg is invalid. Received: " + tag);
      }
    }
    // Every number from 1 to 50 has a case above that returns or throws, and the one caller
    // forwards only those numbers, so null comes back only for a number outside that range.
    return null;
  }

  /**
   * Builds bindings for internal numbers 51 to 88, with the same tag check and exception as
   * bindFirstGroup. Its only caller reaches it after the group test, which passes numbers 51 to
   * 100, and the table yields none above 88.
   */
  private final ViewDataBinding bindSecondGroup(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      // fragment_deduplicate_image is number 51, the first case of the second group; numbers below
      // 51 have no case here and would fall to the null return.
      case  LAYOUT_FRAGMENTDEDUPLICATEIMAGE: {
        if ("layout/fragment_deduplicate_image_0".equals(tag)) {
          return new FragmentDeduplicateImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_deduplicate_image is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDYNAMICMSG: {
        if ("layout/fragment_dynamic_msg_0".equals(tag)) {
          return new FragmentDynamicMsgBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_dynamic_msg is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTFOLLOWMSG: {
        if ("layout/fragment_follow_msg_0".equals(tag)) {
          return new FragmentFollowMsgBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_follow_msg is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTIMAGE: {
        if ("layout/fragment_image_0".equals(tag)) {
          // FragmentImageBinding2 is the class for fragment_image; as in the first group, the
          // class name does not follow the layout name, while the tag does.
          return new FragmentImageBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_image is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCALIMAGE: {
        if ("layout/fragment_local_image_0".equals(tag)) {
          return new FragmentLocalImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_local_image is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCALIMAGEVIEWER: {
        if ("layout/fragment_local_image_viewer_0".equals(tag)) {
          return new FragmentLocalImageViewerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_local_image_viewer is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCALVIDEOVIEWER: {
        if ("layout/fragment_local_video_viewer_0".equals(tag)) {
          return new FragmentLocalVideoViewerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_local_video_viewer is invalid. Received: " + tag);
      }
      // fragment_my is number 58 and arrives here because (58 - 1) / 50 is 1; with the tag
      // "layout/fragment_my_0" it becomes a FragmentMyBinding.
      case  LAYOUT_FRAGMENTMY: {
        if ("layout/fragment_my_0".equals(tag)) {
          return new FragmentMyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKER: {
        if ("layout/fragment_picker_0".equals(tag)) {
          return new FragmentPickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKERIMAGEPREVIEW: {
        if ("layout/fragment_picker_image_preview_0".equals(tag)) {
          return new FragmentPickerImagePreviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_picker_image_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSNS: {
        if ("layout/fragment_sns_0".equals(tag)) {
          return new FragmentSnsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sns is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSNSIMAGEVIEWER: {
        if ("layout/fragment_sns_image_viewer_0".equals(tag)) {
          return new FragmentSnsImageViewerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sns_image_viewer is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVAGUEIMAGE: {
        if ("layout/fragment_vague_image_0".equals(tag)) {
          return new FragmentVagueImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_vague_image is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVIDEO: {
        if ("layout/fragment_video_0".equals(tag)) {
          // fragment_video, number 64, is built as FragmentVideoBinding2; its tag still carries
          // the plain layout name.
          return new FragmentVideoBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_video is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVIDEOPREVIEW: {
        if ("layout/fragment_video_preview_0".equals(tag)) {
          return new FragmentVideoPreviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_video_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_GRIDTHUMBNAIL: {
        if ("layout/grid_thumbnail_0".equals(tag)) {
          return new GridThumbnailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for grid_thumbnail is invalid. Received: " + tag);
      }
      case  LAYOUT_IMAGEPAGERFRAGMENT: {
        if ("layout/image_pager_fragment_0".equals(tag)) {
          return new ImagePagerFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for image_pager_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_INTEGRALLISTCONTENT: {
        if ("layout/integral_list_content_0".equals(tag)) {
          return new IntegralListContentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for integral_list_content is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPRODUCT: {
        if ("layout/item_product_0".equals(tag)) {
          return new ItemProductBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_product is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMUPLOAD: {
        if ("layout/item_upload_0".equals(tag)) {
          return new ItemUploadBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_upload is invalid. Received: " + tag);
      }
      case  LAYOUT_LOADINGLAYOUT2: {
        if ("layout/loading_layout2_0".equals(tag)) {
          // loading_layout2 keeps its digit in the tag, "layout/loading_layout2_0", and in the
          // middle of the class name, LoadingLayout2Binding.
          return new LoadingLayout2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for loading_layout2 is invalid. Received: " + tag);
      }
      case  LAYOUT_MEDIAFILEITEM: {
        if ("layout/media_file_item_0".equals(tag)) {
          return new MediaFileItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for media_file_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MSGCOMMENTITEM: {
        if ("layout/msg_comment_item_0".equals(tag)) {
          return new MsgCommentItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for msg_comment_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MSGDYNAMICITEM: {
        if ("layout/msg_dynamic_item_0".equals(tag)) {
          return new MsgDynamicItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for msg_dynamic_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MSGFOLLOWITEM: {
        if ("layout/msg_follow_item_0".equals(tag)) {
          return new MsgFollowItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for msg_follow_item is invalid. Received: " + tag);
      }
      case  LAYOUT_PICKERIMAGEPREVIEWITEM: {
        if ("layout/picker_image_preview_item_0".equals(tag)) {
          return new PickerImagePreviewItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for picker_image_preview_item is invalid. Received: " + tag);
      }
      case  LAYOUT_PICKERSELECTPREVIEWITEM: {
        if ("layout/picker_select_preview_item_0".equals(tag)) {
          return new PickerSelectPreviewItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for picker_select_preview_item is invalid. Received: " + tag);
      }
      case  LAYOUT_POIITEM: {
        if ("layout/poi_item_0".equals(tag)) {
          return new PoiItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for poi_item is invalid. Received: " + tag);
      }
      case  LAYOUT_REPEATITEM: {
        if ("layout/repeat_item_0".equals(tag)) {
          return new RepeatItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for repeat_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SELECTPREVIEWITEM: {
        if ("layout/select_preview_item_0".equals(tag)) {
          return new SelectPreviewItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for select_preview_item is invalid. Received: " + tag);
      }
      case  LAYOUT_TABFRAGMENT: {
        if ("layout/tab_fragment_0".equals(tag)) {
          // tab_fragment, number 81, maps to TabFragmentBinding2. A tag other than
          // "layout/tab_fragment_0" ends in IllegalArgumentException rather than null.
          return new TabFragmentBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for tab_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_UPLOADIMGITEM: {
        if ("layout/upload_img_item_0".equals(tag)) {
          return new UploadImgItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for upload_img_item is invalid. Received: " + tag);
      }
      case  LAYOUT_USERFRAGMENT: {
        if ("layout/user_fragment_0".equals(tag)) {
          // user_fragment, number 83, maps to UserFragmentBinding2 under the same tag rule as
          // every other case.
          return new UserFragmentBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for user_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_USERITEM: {
        if ("layout/user_item_0".equals(tag)) {
          return new UserItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for user_item is invalid. Received: " + tag);
      }
      case  LAYOUT_VAGUEFILEITEM: {
        if ("layout/vague_file_item_0".equals(tag)) {
          return new VagueFileItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for vague_file_item is invalid. Received: " + tag);
      }
      case  LAYOUT_VAGUEITEMHEADER: {
        if ("layout/vague_item_header_0".equals(tag)) {
          return new VagueItemHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for vague_item_header is invalid. Received: " + tag);
      }
      case  LAYOUT_VAGUEITEMTHUMBNAIL: {
        if ("layout/vague_item_thumbnail_0".equals(tag)) {
          return new VagueItemThumbnailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for vague_item_thumbnail is invalid. Received: " + tag);
      }
      // video_fragment is number 88, the last entry in the table and the last case of this helper.
      case  LAYOUT_VIDEOFRAGMENT: {
        if ("layout/video_fragment_0".equals(tag)) {
          return new VideoFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for video_fragment is invalid. Received: " + tag);
      }
    }
    // Reached only for a number without a case here. The caller passes numbers of 51 and above,
    // and the table yields none above 88, so each number that can arrive has a case above.
    return null;
  }
}
