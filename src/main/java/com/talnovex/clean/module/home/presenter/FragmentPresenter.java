/*
 * Feeds a fragment view with media counts, the trash record count, upgrade info, an auto-upload
 * result and a storage tip. Work runs on the ThreadPoolUtils pool. Results come back on the main
 * thread either through RxJava observeOn or through MyHandler messages, which read the last*Count
 * fields the worker has just written. startScan begins a polling loop in the handler that recounts
 * until the scan status reports finished. View callbacks go through fragmentView, which onDestroy
 * nulls while clearing the Rx subscriptions.
 */
package com.talnovex.clean.module.home.presenter;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.app.bean.UpgradeBean;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.home.bean.AutoUploadBean;
import com.talnovex.clean.module.home.view.FragmentView;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.NetRequestUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPresenter {
	private final String TAG = "FragmentPresenter";

	private FragmentView fragmentView;
	/**
	 * Latest counts, written on a pool thread just before the matching message is posted and read
	 * later by the handler.
	 */
	private long imageLastCount = 0;
	private long videoLastCount = 0;
	private long otherLastCount = 0;

	/**
	 * Tracks the Rx subscriptions of the trash, upgrade, upload and storage calls so that
	 * onDestroy can cancel their callbacks.
	 */
	protected CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Holds the presenter weakly so queued messages do not keep it alive; the no-argument Handler
	 * binds to the Looper of the thread that builds the presenter.
	 */
	private final MyHandler myHandler = new MyHandler(new WeakReference<>(this));
	private static class MyHandler extends Handler {
		private static final int IMG_COUNT_MSG = 1;
		private static final int OTHER_COUNT_MSG = 2;
		private static final int VIDEO_COUNT_MSG = 3;
		private static final int DO_COUNT_MSG = 5;


		private final WeakReference<FragmentPresenter> impl;

		private MyHandler(WeakReference<FragmentPresenter> impl) {
			this.impl = impl;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				FragmentPresenter presenter = this.impl.get();
				if (presenter == null) {
					return;
				}
				switch (msg.what) {
					case IMG_COUNT_MSG:
						if (presenter.fragmentView != null) {
							presenter.fragmentView.updateImageCache(presenter.imageLastCount);
						}
						break;
					case VIDEO_COUNT_MSG:
						if (presenter.fragmentView != null) {
							presenter.fragmentView.updateVideoCache(presenter.videoLastCount);
						}
						break;
					case OTHER_COUNT_MSG:
						if (presenter.fragmentView != null) {
							presenter.fragmentView.updateOtherCache(presenter.otherLastCount);
						}
						break;
					case DO_COUNT_MSG:
						// Once the full scan is done, every queued poll is removed and one final
						// recount ends the loop; for example, two startScan calls leave two
						// pending polls, and both are cleared here.
						if (AppStatusInfo.instance().scanFinish()) {
							removeMessages(DO_COUNT_MSG);
							presenter.updateCacheNum();
						} else {
							// Otherwise the poll repeats every 1000 ms, and once the simple scan
							// has finished the counts also refresh on each tick, so partial
							// numbers appear early.
							sendEmptyMessageDelayed(DO_COUNT_MSG, 1000);
							if (AppStatusInfo.instance().simplyScanFinish()) {
								presenter.updateCacheNum();
							}
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public FragmentPresenter(FragmentView fragmentView) {
		this.fragmentView = fragmentView;
	}

	/**
	 * Later Rx and count callbacks skip the null view, but messages already queued still run.
	 */
	public void onDestroy() {
		fragmentView = null;
		compositeDisposable.clear();
	}

	public void startScan(){
		MyLog.d(TAG, "startScan  ---> ");
		// Starts the polling loop after 500 ms; from then on the handler reschedules itself.
		myHandler.sendEmptyMessageDelayed(MyHandler.DO_COUNT_MSG, 500);
	}

	public void updateCacheNum() {
		// Runs the three counts in turn on one pool task; each posts its own message, so the view
		// updates image, video and other counts in that order.
		ThreadPoolUtils.getThread().execute(() -> {
			countImageNum();
			countVideoNum();
			countOtherNum();
		});
	}

	private void countImageNum() {
		// Matches the type column against the FileType ordinal, so FileType's order must match the
		// stored values.
		imageLastCount = SqLiteProxy.instance().count("media.db", "select count(1) from media where type = ?",
			new String[]{String.valueOf(FileType.IMAGE.ordinal())});
		myHandler.sendEmptyMessage(MyHandler.IMG_COUNT_MSG);
		MyLog.d(TAG, "scanImages end");
	}

	private void countVideoNum() {
		videoLastCount = SqLiteProxy.instance().count("media.db", "select count(1) from media where type = ?",
			new String[]{String.valueOf(FileType.VIDEO.ordinal())});
		myHandler.sendEmptyMessage(MyHandler.VIDEO_COUNT_MSG);
	}

	private void countOtherNum() {
		otherLastCount = SqLiteProxy.instance().count("media.db", "select count(1) from media where type between 4 and 7 ",
			null);
		myHandler.sendEmptyMessage(MyHandler.OTHER_COUNT_MSG);
	}

	public void updateTrash() {
		// Counts delete records on a pool thread and gives the number to the view on the main
		// thread; the empty error handler swallows failures.
		Observable<Long> observable = Observable.create(e -> {
			long atomicLong = SqLiteProxy.instance().queryLong("image_delete_record.db", "select count(*) from image_delete_record",
				null);
			e.onNext(atomicLong);
		});
		compositeDisposable.add(observable
			.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(v -> {
				if (fragmentView != null) {
					fragmentView.onTrashNum(v);
				}
			}, t -> {}));
	}


	/**
	 * Sends the given version code and the installed app's own code; only response code 0 reaches
	 * the view, and other codes and errors are only logged.
	 */
	public void checkUpgrade(int versionCode) {
		Observable<UpgradeBean> upgradeBeanObservable = NetRequestUtils.getHttp("https://www.service.example/cleaner-app/upgrade/" + versionCode + "/" + AppUtils.getVersionCode(MyApplication.getContext()),
			UpgradeBean.class);
		compositeDisposable.add(upgradeBeanObservable
			.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(upgradeBean -> {
				if (upgradeBean.getCode() == 0) {
					MyLog.d(TAG, " upgradeBean.getCode() == 0");
					fragmentView.onUpgradeInfo(upgradeBean);
				} else {
					MyLog.d(TAG, " upgradeBean.getCode() = " + upgradeBean.getCode());
				}
			}, t -> MyLog.d(TAG, " upgradeBean.getCode() = " + t.getMessage())));
	}

	public void upload() {
		// Logs into the cloud account with the stored open id and user id, works out the free
		// space, then queues camera files for backup until that space runs out.
		Observable<AutoUploadBean> observable = Observable.create(emitter -> {
			String openId = SqLiteProxy.instance().queryString2("app_setting.db",
				"select value from app_setting where key = ?", new String[]{"open_id"});
			int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id", 0);

			Map<String, Object> params = new HashMap<>();
			params.put("userId", userId);
			params.put("openId", openId);

			String url = "https://www.service.example/cleaner-app/user/cloudLogin";
			CloudUserRet cloudUserRet = RsaNetworkUtils.rsaPostSyn(url, JSON.toJSONString(params),
				CloudUserRet.class);
			// Without a login result nothing is emitted, so the view gets no onUpload call for
			// this pass.
			if (cloudUserRet == null || cloudUserRet.getData() == null) {
				return;
			}
			//可以上传的文件大小（字节）
			long waitUploadSize = waitUploadSize();
			// Bytes already waiting for backup count as used; for example, total 10,000,000 minus
			// used 6,000,000 minus waiting 1,000,000 leaves 3,000,000.
			long remainSpace = cloudUserRet.getData().getTotalSize() - cloudUserRet.getData().getUsedSize() - waitUploadSize;

			boolean enoughSpace = true;
			long uploadSize = 0;
			String dcim = SdCardUtils.getSDCardPath() + "/DCIM/Camera";
			List<FileModel> wechatModels = SqLiteProxy.instance().query("file_model.db",
				"select * from file_model where parent=?", new String[]{dcim}, FileModel.class);
			for (FileModel wechatModel : wechatModels
			) {
				File file = new File(wechatModel.getPath());
				// Skips paths missing from disk, non-files, and paths that AppStatusInfo already
				// marks as backed up.
				if (!file.exists() || !file.isFile() || AppStatusInfo.instance().isBackup(wechatModel.getPath())) {
					continue;
				}
				// The limit is checked before a file is added, so the last queued file may pass
				// remainSpace; if remainSpace is 0 or less, the first eligible file stops the loop
				// with uploadSize 0.
				if (uploadSize >= remainSpace) {
					enoughSpace = false;
					emitter.onNext(new AutoUploadBean(false, uploadSize));
					break;
				}
				addToBackupService(wechatModel, file);
				// Sizes are scaled by 1024 to match the byte values, so a size of 500 adds
				// 512,000.
				uploadSize += wechatModel.getSize() * 1024L;
			}
			// Also reached when no file qualified, which emits true with uploadSize 0.
			if (enoughSpace) {
				emitter.onNext(new AutoUploadBean(true, uploadSize));
			}
		});
		compositeDisposable.add(observable
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
			.subscribe(v -> {
				if (fragmentView != null) {
					fragmentView.onUpload(v);
				}
			}, t -> MyLog.d(TAG, " upload error = " + t.getMessage())));
	}

	/**
	 * Sums the size of every queued backup row, in the same byte unit that upload and checkStorage
	 * compare it against.
	 */
	public long waitUploadSize() {
		String selectUnbackup = "select sum(size) from wait_backup2";
		//byte
		return SqLiteProxy.instance().queryLong("wait_backup2.db",
			selectUnbackup, null);
	}

	/**
	 * Marks the path before calling the service, so later passes skip it even if the call throws;
	 * images pass 1, videos 2 and Word, XLS or PDF files 3, and other types are ignored.
	 */
	private void addToBackupService(FileModel wechatModel, File file) {
		try {
			FileType fileType = FileUtils.getFileType(file);
			switch (fileType) {
				case IMAGE:
					AppStatusInfo.instance().addBackup(file.getPath());
					ServiceProxy.instance().backupControl().backupFile(file.getPath(), 1);
					break;
				case VIDEO:
					AppStatusInfo.instance().addBackup(file.getPath());
					ServiceProxy.instance().backupControl().backupFile(file.getPath(), 2);
					break;
				case WORD:
				case XLS:
				case PDF:
					AppStatusInfo.instance().addBackup(file.getPath());
					ServiceProxy.instance().backupControl().backupFile(file.getPath(), 3);
					break;
				default:
					break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works out how many bytes of the camera folder still await backup and emits that amount when
	 * it exceeds 2 MiB, so the view can show an upload tip.
	 */
	public void checkStorage() {
		Observable<Long> observable = Observable.create(emitter -> {
			//大于阈值2M，上传提示
			int progress = SdCardUtils.getHasUsedProgress();
			// Below a used-storage progress of 78 it emits 0, which the subscriber ignores.
			if (progress < 78){
				emitter.onNext(0L);
				return;
			}
			long waitBackupSize = 0;
			String dcim = SdCardUtils.getSDCardPath() + "/DCIM/Camera";
			// Unlike upload, this matches the folder's own row by path and takes its size as the
			// folder total.
			List<FileModel> wechatModels = SqLiteProxy.instance().query("file_model.db",
				"select * from file_model where path=?", new String[]{dcim}, FileModel.class);
			if (wechatModels.size() > 0) {
				FileModel wechatModel = wechatModels.get(0);
				long size = wechatModel.getSize() * 1024L;
				long waitBackupSizeDB = waitUploadSize();
				// For example, a folder size of 4096 gives 4,194,304 bytes; minus 1,000,000
				// waiting this leaves 3,194,304, which is above 2,097,152, so it is emitted.
				waitBackupSize = size - waitBackupSizeDB;
				if (waitBackupSize > 2097152) {
					emitter.onNext(waitBackupSize);
					return;
				}
			}
			emitter.onNext(0L);
		});
		compositeDisposable.add(observable
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
			.subscribe(v -> {
				if (fragmentView != null && v > 0) {
					fragmentView.onAddUploadTip(v);
				}
			}, t -> MyLog.d(TAG, " checkStorage error = " + t.getMessage())));
	}




}
