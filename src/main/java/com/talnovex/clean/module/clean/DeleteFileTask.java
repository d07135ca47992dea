/*
 * Deletes one file on the Cleaner pool. If the file has a media row, it is moved to the trash when
 * canRecycle allows, the row is removed, image or video events are posted and media.db is
 * committed. Its file_model rows are then dropped without a commit, and image or video paths are
 * broadcast before the file itself is deleted.
 */
package com.talnovex.clean.module.clean;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.image.bean.DeleteImageNumEvent;
import com.talnovex.clean.module.image.bean.DeleteSingeImageEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteFileTask implements Runnable {

    private final String filePath;
    /**
     * Whole kilobytes, as computed in Cleaner.deleteFile.
     */
    private final long size;

    DeleteFileTask(String filePath, long size) {
        this.filePath = filePath;
        this.size = size;
    }

    @Override
    public void run() {
        List<MediaFile> mediaFiles = SqLiteProxy.instance().query("media.db",
                "select * from media where path = ?", new String[] {filePath}, MediaFile.class);

        if (mediaFiles.size() > 0) {
            if (Cleaner.instance().canRecycle(mediaFiles.get(0))) {
                FileUtils.moveToTrash(MyApplication.getContext(), filePath,
                        StringUtils.getPathFileName(filePath));
            }
            SqLiteProxy.instance().execSql("media.db", "delete from media where " +
                    "path = ?", new String[] {filePath});

            // Each removal posts a per-file event and a count of 1; other types post nothing.
            switch (FileType.values()[mediaFiles.get(0).getType()]) {
                case IMAGE: {
                    EventBus.getDefault().post(new DeleteSingeImageEvent(filePath));
                    EventBus.getDefault().post(new DeleteImageNumEvent(1));
                }
                break;
                case VIDEO: {
                    EventBus.getDefault().post(new DeleteVideoEvent(filePath));
                    EventBus.getDefault().post(new DeleteVideoNumEvent(1));
                }
                break;
            }
            SqLiteProxy.instance().commit("media.db");
        }

        Cleaner.instance().removeFileModelWithoutCommit(filePath);

        if (mediaFiles.size() > 0 &&
                (mediaFiles.get(0).getType() == FileType.IMAGE.ordinal() ||
                        mediaFiles.get(0).getType() == FileType.VIDEO.ordinal())) {
            ImageUtils.broadcast(MyApplication.getContext(), filePath);
        }

        File file = new File(filePath);
        boolean success = file.delete();
        // Only a successful delete shrinks the parent folders. The negated size is queued on the
        // single-thread update pool, and that UpdateSizeTask also ends the clean begun for this
        // path. Example: a 4 KB file submits -4.
        if (success) {
            Cleaner.instance().getUpdatePool().submit(new UpdateSizeTask(filePath, size * -1));
        }
    }
}
