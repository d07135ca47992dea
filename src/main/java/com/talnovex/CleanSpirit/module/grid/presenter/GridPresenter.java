/*
 * Keeps the selection and ordering state of a list of GridBean items shown by a GridView, using
 * image size tiers or video size tiers depending on mediaType. The caller owns the list, and the
 * methods change it in place. chooseAll and sort do their work on a pool thread from
 * ThreadPoolUtils while holding the list's monitor, then call refreshView on the Android main
 * thread. Size sorts also overwrite each item's title with a size-tier label, so a later time sort
 * checks the previous sort type and runs SearchCreateDate over the list first. countSelect,
 * getSelectList and delete run synchronously on the calling thread.
 */
package com.talnovex.CleanSpirit.module.grid.presenter;

import androidx.annotation.NonNull;

import com.talnovex.CleanSpirit.module.grid.GridView;
import com.talnovex.CleanSpirit.module.grid.bean.GridBean;
import com.talnovex.CleanSpirit.module.grid.bean.SortType;
import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SearchCreateDate;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GridPresenter {
    private final String TAG = GridPresenter.class.getSimpleName();
    private final GridView gridView;
    /**
     * Compared with "image" when titling by size; any other value gets the video size tiers.
     */
    private final String mediaType;
    /**
     * Collects the subscriptions made by chooseAll and sort.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public GridPresenter(@NonNull GridView gridView,@NonNull String mediaType) {
        this.gridView = gridView;
        this.mediaType = mediaType;
    }

    /**
     * Counts the items whose select flag is set in one linear scan and returns 0 for an empty
     * list. chooseAll calls it while holding the list's lock.
     */
    public int countSelect(@NonNull List<GridBean> List) {
        int countSelect = 0;
        for (GridBean gridBean : List) {
            if (gridBean.isSelect()) {
                countSelect++;
            }
        }
        return countSelect;
    }

    /**
     * Toggles selection for the whole list: unless every item is already selected, all become
     * selected. An empty list counts as fully selected (0 == 0), so the flag becomes false and
     * nothing changes. The work runs off the main thread, refreshView follows on the main thread,
     * and any exception is only logged.
     */
    public void chooseAll(@NonNull List<GridBean> gridBeans) {
        Observable<Object> observable = Observable.just(gridBeans).map(new Function<List<GridBean>, Object>() {
            @Override
            public Object apply(List<GridBean> gridBeans) throws Exception {
                // Locks on the list itself so this toggle and a sort on the same list cannot
                // interleave.
                synchronized (gridBeans) {
                    int countSelect = countSelect(gridBeans);
                    boolean isSelect = true;
                    if (countSelect == gridBeans.size()) {     // 如果全部选中,点击会全部不选中
                        isSelect = false;
                    }

                    for (GridBean gridBean : gridBeans) {
                        gridBean.setSelect(isSelect);             //设置数据的选择模式
                    }
                }
                // The value is only a completion signal; map must emit a non-null item for the
                // success consumer to run.
                return 0;
            }
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                           @Override
                           public void accept(Object o) throws Exception {
                               if (gridView != null) {
                                   gridView.refreshView();
                               }
                           }
                       },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MyLog.d(TAG, "chooseAll: " + MyLog.getStackTrace(throwable));
                            }
                        }));

    }

    /**
     * Reorders the list in place on a pool thread according to sortType, then refreshes the view
     * on the main thread. sourceSortType is the order the list had before this call, and the time
     * sorts use it to decide whether titles must be rebuilt first. A null title reaching a time
     * comparator throws inside map, and the error consumer only logs it.
     */
    public void sort(@NonNull List<GridBean> gridBeans, @NonNull SortType sortType, @NonNull SortType sourceSortType) {
        Observable<Object> observable = Observable.just(gridBeans).map(new Function<List<GridBean>, Object>() {
            @Override
            public Object apply(List<GridBean> gridBeans) throws Exception {
                synchronized (gridBeans) {
                    sortInThread(gridBeans, sortType, sourceSortType);
                }
                return 0;
            }
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   if (gridView != null) {
                                       gridView.refreshView();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MyLog.d(TAG, MyLog.getStackTrace(throwable));
                            }
                        }));
    }

    /**
     * Dispatches on the requested order; DEFAULT has no case, so the list stays as it is, though
     * sort still refreshes the view.
     */
    private void sortInThread(@NonNull List<GridBean> gridBeans, @NonNull SortType sortType, @NonNull SortType sourceSortType) {
        switch (sortType) {
            case BY_LAST_MODIFIED_DES:                               //当前排序方式是最近编辑优先
                orderByTimeDes(gridBeans, sourceSortType);
                break;
            case BY_LAST_MODIFIED_ASC:                              //当前排序方式是最远编辑优先
                orderByTimeAsc(gridBeans, sourceSortType);
                break;
            case BY_SIZE_DES:                                       //当前排序方式是从大到小排序
                orderBySizeDes(gridBeans);
                break;
            case BY_SIZE_ASC:                                       //当前排序方式是从小到大排序
                orderBySizeAsc(gridBeans);
                break;
        }
    }

    /**
     * Sorts ascending by byte size, then replaces every title with that item's size tier.
     * Collections.sort is stable, so items of equal size keep their previous relative order.
     */
    private void orderBySizeAsc(@NonNull List<GridBean> gridBeans) {
        Collections.sort(gridBeans, new Comparator<GridBean>() {
            @Override
            public int compare(GridBean gridBean, GridBean t1) {
                return Long.compare(gridBean.getSize(), t1.getSize());
            }
        });

        // Earlier titles are overwritten here, which is why orderByTimeAsc and orderByTimeDes look
        // at sourceSortType before comparing titles.
        for (GridBean gridBean : gridBeans) {
            long size = gridBean.getSize();
            // Example: an image of 307200 bytes is above 102400 and at most 512000, so it gets the
            // second image tier.
            if ("image".equals(mediaType)) {
                gridBean.setTitle(getImageTitle(size));
            } else {
                gridBean.setTitle(getVideoTitle(size));
            }

        }
    }

    /**
     * Same as orderBySizeAsc, but the comparator's arguments are swapped, which puts the largest
     * first.
     */
    private void orderBySizeDes(@NonNull List<GridBean> gridBeans) {
        Collections.sort(gridBeans, new Comparator<GridBean>() {
            @Override
            public int compare(GridBean gridBean, GridBean t1) {
                return Long.compare(t1.getSize(), gridBean.getSize());
            }
        });

        for (GridBean gridBean : gridBeans) {
            long size = gridBean.getSize();
            if ("image".equals(mediaType)) {
                gridBean.setTitle(getImageTitle(size));
            } else {
                gridBean.setTitle(getVideoTitle(size));
            }

        }
    }

    /**
     * Orders by comparing titles as strings, ascending, and reads no time field. After a size sort
     * the titles hold size-tier labels, so SearchCreateDate processes the list before the
     * comparison.
     */
    private void orderByTimeAsc(@NonNull List<GridBean> gridBeans, @NonNull SortType sourceSortType) {
        if (sourceSortType == SortType.BY_SIZE_DES || sourceSortType == SortType.BY_SIZE_ASC) {
            SearchCreateDate.instance().analyzeGridBean(gridBeans);
        }
        Collections.sort(gridBeans, new Comparator<GridBean>() {
            @Override
            public int compare(GridBean gridBean, GridBean t1) {
                return gridBean.getTitle().compareTo(t1.getTitle());
            }
        });
    }

    /**
     * Descending counterpart of orderByTimeAsc, with the same title check first; the comparator
     * swaps its arguments to reverse the order.
     */
    private void orderByTimeDes(@NonNull List<GridBean> gridBeans, @NonNull SortType sourceSortType) {
        if (sourceSortType == SortType.BY_SIZE_DES || sourceSortType == SortType.BY_SIZE_ASC) {
            SearchCreateDate.instance().analyzeGridBean(gridBeans);
        }
        Collections.sort(gridBeans, new Comparator<GridBean>() {
            @Override
            public int compare(GridBean gridBean, GridBean t1) {
                return t1.getTitle().compareTo(gridBean.getTitle());
            }
        });
    }

    /**
     * Returns a new list of newly constructed beans, one for each selected item, rather than the
     * grid's own objects. VideoBean items are rebuilt as VideoBean with their source, path and
     * select flag, so the subtype is kept. If nothing is selected, the list is empty.
     */
    public List<GridBean> getSelectList(@NonNull List<GridBean> gridBeans) {
        List<GridBean> selectBeans = new ArrayList<>();
        for (GridBean gridBean : gridBeans) {
            if (gridBean.isSelect()) {
                if (gridBean instanceof VideoBean){
                    VideoBean videoBean = (VideoBean)gridBean;
                    selectBeans.add(new VideoBean(gridBean,videoBean.getSource(),videoBean.getPath(),videoBean.isSelect()));
                } else {
                    selectBeans.add(new GridBean(gridBean));
                }
            }
        }
        return selectBeans;
    }

    /**
     * Removes every selected item in place. Removal goes through the iterator so it does not throw
     * ConcurrentModificationException during traversal. Runs on the calling thread and does not
     * refresh the view.
     */
    public void delete(@NonNull List<GridBean> gridBeans) {
        Iterator<GridBean> iterator = gridBeans.iterator();
        while (iterator.hasNext()) {
            GridBean gridBean = iterator.next();
            if (gridBean.isSelect()) {
                iterator.remove();
            }
        }
    }

    /**
     * Maps a byte size to one of five image tiers with inclusive upper bounds of 100 KiB, 500 KiB,
     * 1 MiB and 2 MiB, so exactly 102400 bytes is still the first tier. All the products stay
     * within int range.
     */
    public String getImageTitle(long size){
        if (size <= 100 * 1024){
            return "小图";
        } else if (size <= 500 * 1024){
            return "中图";
        } else if (size <= 1024 * 1024){
            return "大图";
        } else if (size <= 2 * 1024 * 1024){
            return "高清";
        } else {
            return "超高清";
        }
    }

    /**
     * Maps a byte size to one of four video tiers with inclusive bounds of 1 MiB, 10 MiB and 20
     * MiB. For example, 15728640 bytes exceeds 10485760 but not 20971520, so it gets the third
     * tier.
     */
    public String getVideoTitle(long size){
        if (size <= 1024 * 1024){
            return "微小视频";
        } else if (size <= 10 * 1024 * 1024){
            return "小视频";
        } else if (size <= 20 * 1024 * 1024){
            return "大视频";
        } else {
            return "超大视频";
        }
    }
}
