/*
 * Holds the selection, sorting and deletion logic for the grid's list of GridBean items. chooseAll
 * and sort work on a thread pool while holding the list's monitor, then call gridView.refreshView
 * on the Android main thread; their subscriptions collect in compositeDisposable. Sorting by size
 * rewrites each item's title to a size band, which the adapter uses as the header, while sorting
 * by time first runs analyzeGridBean when the previous sort was by size. The remaining methods
 * work on the caller's list on the calling thread.
 */
package com.talnovex.clean.module.grid.presenter;

import com.talnovex.clean.module.grid.GridView;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.grid.bean.SortType;
import com.talnovex.clean.module.video.bean.VideoBean;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SearchCreateDate;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GridPresenter {

    private final static String TAG = "GridPresenter";
    private final GridView gridView;
    private final String mediaType;
    /**
     * Gathers the subscriptions from chooseAll and sort so that a caller can dispose of them
     * together.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public GridPresenter(GridView gridView, String mediaType) {
        this.gridView = gridView;
        this.mediaType = mediaType;
    }

    /**
     * An empty list gives 0.
     */
    public int countSelect(List<GridBean> beanList) {
        int count = 0;
        for (GridBean bean : beanList) {
            if (bean.isSelect()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Toggles select-all: if every item is already selected, all are cleared; otherwise all are
     * selected. With 3 of 5 selected, count 3 differs from size 5, so all 5 become selected; with
     * 5 of 5, all are cleared.
     */
    public void chooseAll(List<GridBean> beanList) {
        Observable<Integer> observable = Observable.just(beanList)
                .map(list -> {
                    // Locking the list keeps the count and the flag writes consistent against a
                    // sort running on the same list, which locks the same object.
                    synchronized (beanList) {
                        int count = countSelect(beanList);
                        boolean select = count != list.size();
                        for (GridBean bean : list) {
                            bean.setSelect(select);
                        }
                    }
                    return 0;
                });
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (gridView != null) {
                        gridView.refreshView();
                    }
                }, throwable -> {
                    MyLog.d(TAG, "chooseAll: " + MyLog.getStackTrace(throwable));
                });
        compositeDisposable.add(disposable);
    }

    /**
     * lastType tells the time sorts whether the titles currently hold size bands.
     */
    public void sort(List<GridBean> beanList, final SortType type, final SortType lastType) {
        Observable<Integer> observable = Observable.just(beanList)
                .map(list -> {
                    synchronized (beanList) {
                        sortInThread(list, type, lastType);
                    }
                    return 0;
                });
        Disposable disposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (gridView != null) {
                        gridView.refreshView();
                    }
                }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable)));
        compositeDisposable.add(disposable);
    }

    /**
     * DEFAULT matches no case, so the list stays as it is, but the view is still refreshed.
     */
    private void sortInThread(List<GridBean> beanList,  final SortType type, final SortType lastType) {
        switch (type) {
            case BY_LAST_MODIFIED_DES:
                orderByTimeDes(beanList, lastType);
                break;
            case BY_LAST_MODIFIED_ASC:
                orderByTimeAsc(beanList, lastType);
                break;
            case BY_SIZE_DES:
                orderBySizeDes(beanList);
                break;
            case BY_SIZE_ASC:
                orderBySizeAsc(beanList);
                break;
        }
    }

    private void orderBySizeAsc(List<GridBean> beanList) {
        // Sorts smallest first, then titles every item with its size band so the headers follow
        // the new order; any mediaType other than "image" uses the video bands.
        Collections.sort(beanList, (o1, o2) -> Long.compare(o1.getSize(), o2.getSize()));
        for (GridBean bean : beanList) {
            long size = bean.getSize();
            if ("image".equals(mediaType)) {
                bean.setTitle(getImageTitle(size));
            } else {
                bean.setTitle(getVideoTitle(size));
            }
        }
    }

    private void orderBySizeDes(List<GridBean> beanList) {
        // Same as the ascending version with the comparison reversed, so the largest item comes
        // first.
        Collections.sort(beanList, (o1, o2) -> Long.compare(o2.getSize(), o1.getSize()));
        for (GridBean bean : beanList) {
            long size = bean.getSize();
            if ("image".equals(mediaType)) {
                bean.setTitle(getImageTitle(size));
            } else {
                bean.setTitle(getVideoTitle(size));
            }
        }
    }

    private void orderByTimeAsc(List<GridBean> beanList, final SortType lastType) {
        // Only after a size sort do the titles hold size bands, so the list then goes through
        // analyzeGridBean before ordering; otherwise the existing titles are used as they are.
        if (lastType == SortType.BY_SIZE_DES || lastType == SortType.BY_SIZE_ASC) {
            SearchCreateDate.instance().analyzeGridBean(beanList);
        }
        // Orders by comparing title strings in ascending order.
        Collections.sort(beanList, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
    }

    private void orderByTimeDes(List<GridBean> beanList, final SortType lastType) {
        if (lastType == SortType.BY_SIZE_DES || lastType == SortType.BY_SIZE_ASC) {
            SearchCreateDate.instance().analyzeGridBean(beanList);
        }
        // Descending title order, the mirror of orderByTimeAsc.
        Collections.sort(beanList, (o1, o2) -> o2.getTitle().compareTo(o1.getTitle()));
    }

    /**
     * Returns new objects for the selected items rather than the items themselves. A VideoBean is
     * rebuilt through its own constructor with its source, path and select flag, so the result is
     * still a VideoBean.
     */
    public List<GridBean> getSelectList(List<GridBean> beanList) {
        List<GridBean> list = new ArrayList<>();
        for (GridBean bean : beanList) {
            if (bean.isSelect()) {
                if (bean instanceof VideoBean) {
                    VideoBean videoBean = (VideoBean) bean;
                    list.add(new VideoBean(bean, videoBean.getSource(), videoBean.getPath(), videoBean.isSelect()));
                } else {
                    GridBean target = new GridBean(bean);
                    list.add(target);
                }
            }
        }
        return list;
    }

    public void delete(List<GridBean> beanList) {
        // Removes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<GridBean> iter = beanList.iterator();
        while (iter.hasNext()) {
            GridBean bean = iter.next();
            if (bean.isSelect()) {
                iter.remove();
            }
        }
    }

    /**
     * Bands have inclusive upper bounds in bytes: 100 KiB, 500 KiB, 1 MiB, 2 MiB, and anything
     * larger. A 300 KiB image (307200 bytes) fails the first test and passes the second, so it
     * gets the second band.
     */
    public String getImageTitle(long size) {
        String title;
        if (size <= 100 * 1024) {
            title = "小图";
        } else if (size <= 500 * 1024) {
            title = "中图";
        } else if (size <= 1024 * 1024) {
            title = "大图";
        } else if (size <= 2 * 1024 * 1024) {
            title = "高清";
        } else {
            title = "超高清";
        }
        return title;
    }

    /**
     * Video bands have inclusive upper bounds of 1 MiB, 10 MiB and 20 MiB. A 15 MiB file (15728640
     * bytes) is over 10 MiB but within 20 MiB, so it falls in the third band.
     */
    public String getVideoTitle(long size) {
        String title;
        if (size <= 1024 * 1024) {
            title = "微小视频";
        } else if (size <= 10 * 1024 * 1024) {
            title = "小视频";
        } else if (size <= 20 * 1024 * 1024) {
            title = "大视频";
        } else {
            title = "超大视频";
        }
        return title;
    }
}
