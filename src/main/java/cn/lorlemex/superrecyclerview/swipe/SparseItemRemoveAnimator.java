package cn.lorlemex.superrecyclerview.swipe;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * 可以跳过下一次删除动画的ItemAnimator
 */
public class SparseItemRemoveAnimator extends DefaultItemAnimator {

    private boolean skipNext = false;

    public void setSkipNext(boolean skipNext) {
        this.skipNext = skipNext;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (skipNext) {
            // The row is removed at once; finishing it lets RecyclerView drop the view
            skipNext = false;
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }
}
