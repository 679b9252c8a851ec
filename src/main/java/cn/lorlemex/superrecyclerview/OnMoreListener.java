package cn.lorlemex.superrecyclerview;

/**
 * 列表滑到接近底部时请求加载更多
 */
public interface OnMoreListener {

    /**
     * @param overallItemsCount      adapter中的条目总数
     * @param itemsBeforeMore        最后可见条目之后剩余多少条时触发
     * @param maxLastVisiblePosition 最后一个可见条目的位置
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
