package cn.lorlemex.superrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于ScrollView中或固定高度的列表，所有行都会显示
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Inside a ScrollView the height is unbounded (UNSPECIFIED), yet it still carries the
     * screen's size: laying out past it makes the list measure, and so show, every row.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : super.getExtraLayoutSpace(state);
    }
}
