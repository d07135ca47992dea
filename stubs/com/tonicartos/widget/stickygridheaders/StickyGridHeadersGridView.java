// Stands in for StickyGridHeadersGridView of StickyGridHeaders (com.tonicartos:stickygridheaders)
// as the patched fork the program was built with: the served 1.0.1 lacks the fork's
// setOnCustomClickListener and setOnScrollSelectListener. It replaces only the grid view (same
// name, so it shadows the jar's class); the jar's adapter wrappers still insert the header rows
// (StickyGridHeadersSimpleAdapterWrapper, StickyGridHeadersBaseAdapterWrapper). Only the members
// the program calls, plus drawing the section headers and pinning the current one at the top.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StickyGridHeadersGridView extends GridView
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private StickyGridHeadersBaseAdapterWrapper mAdapter;
    private boolean mAreHeadersSticky = true;
    // set by GridView's constructor through setNumColumns, so no initializer here
    private int mNumColumns;
    private int mColumnsGiven;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnCustomClickListener mOnCustomClickListener;
    private OnScrollSelectListener mOnScrollSelectListener;
    private View mStickiedHeader;
    private float mDownX, mDownY;
    private boolean mScrollSelecting;
    private int mLastSelected = -1;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemClickListener(this);
        super.setOnItemLongClickListener(this);
    }

    public void setAreHeadersSticky(boolean useStickyHeaders) {
        mAreHeadersSticky = useStickyHeaders;
        invalidate();
    }

    public boolean areHeadersSticky() {
        return mAreHeadersSticky;
    }

    public void setOnCustomClickListener(OnCustomClickListener listener) {
        mOnCustomClickListener = listener;
    }

    public void setOnScrollSelectListener(OnScrollSelectListener listener) {
        mOnScrollSelectListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
        if (numColumns > 0) {
            giveColumns(numColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        StickyGridHeadersBaseAdapter base;
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            base = (StickyGridHeadersBaseAdapter) adapter;
        } else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            base = new StickyGridHeadersSimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
        } else {
            base = new StickyGridHeadersListAdapterWrapper(adapter);
        }
        mAdapter = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, base);
        mColumnsGiven = 0;
        mStickiedHeader = null;
        giveColumns(mNumColumns > 0 ? mNumColumns : 1);
        super.setAdapter(mAdapter);
    }

    private void giveColumns(int columns) {
        if (mAdapter != null && columns != mColumnsGiven) {
            mColumnsGiven = columns;
            mAdapter.setNumColumns(columns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mNumColumns == AUTO_FIT && getNumColumns() > 0 && getNumColumns() != mColumnsGiven) {
            giveColumns(getNumColumns());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The position in the program's adapter, or a negative value for header and filler cells. */
    private int itemPosition(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return -1;
        }
        return mAdapter.translatePosition(position).mPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int item = itemPosition(position);
        if (item < 0) {
            return;
        }
        if (mOnCustomClickListener != null) {
            mOnCustomClickListener.onClickListener(item);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(parent, view, item, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int item = itemPosition(position);
        return item >= 0 && mOnItemLongClickListener != null
                && mOnItemLongClickListener.onItemLongClick(parent, view, item, id);
    }

    /**
     * A sideways drag over the cells reports each cell reached once (the fork's slide-to-select);
     * up and down drags scroll as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnScrollSelectListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mScrollSelecting = false;
                mLastSelected = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                if (!mScrollSelecting && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > dy) {
                    mScrollSelecting = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    scrollSelect(pointToPosition((int) mDownX, (int) mDownY));
                }
                if (mScrollSelecting) {
                    scrollSelect(pointToPosition((int) ev.getX(), (int) ev.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollSelecting) {
                    mScrollSelecting = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollSelect(int position) {
        int item = itemPosition(position);
        if (item >= 0 && item != mLastSelected) {
            mLastSelected = item;
            mOnScrollSelectListener.onScrollSelect(item);
        }
    }

    private int measureHeader(View header) {
        // Headers always span the width inside the padding; the library's setHeadersIgnorePadding,
        // which lets them run edge to edge, is not offered here.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());
        return header.getMeasuredHeight();
    }

    /** Draws the header of each section row across the grid, then the current one pinned on top. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int pushUp = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getItemIdAtPosition(first + i) != StickyGridHeadersBaseAdapterWrapper.ID_HEADER
                    || !(child.getTag() instanceof View)) {
                continue;
            }
            View header = (View) child.getTag();
            measureHeader(header);
            canvas.save();
            canvas.translate(getPaddingLeft(), child.getTop());
            header.draw(canvas);
            canvas.restore();
            if (child.getTop() > getPaddingTop()) {
                pushUp = Math.min(pushUp, child.getTop());
            }
        }
        if (!mAreHeadersSticky) {
            return;
        }
        int section = mAdapter.translatePosition(first).mHeader;
        if (section < 0) {
            return;
        }
        // The pinned header is only drawn: touches fall through to the cells beneath it, and no
        // header tap is reported, while the library sends taps on a header, pinned or not, to its
        // OnHeaderClickListener.
        mStickiedHeader = mAdapter.getWrappedAdapter().getHeaderView(section, mStickiedHeader, this);
        int height = measureHeader(mStickiedHeader);
        int top = getPaddingTop() + Math.min(0, pushUp - getPaddingTop() - height);
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mStickiedHeader.draw(canvas);
        canvas.restore();
    }
}
