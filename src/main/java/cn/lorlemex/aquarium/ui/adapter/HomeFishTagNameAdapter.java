/*
 * Supplies fixed-size tag labels to an AdapterView, coloring the selected tag blue and the rest
 * dark gray. Selection is kept both as a position and as a tag name, but only the name decides the
 * highlight. It starts as the app's "all" string and position 0.
 */
package cn.lorlemex.aquarium.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorlemex.aquarium.AppApplication;
import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.model.TagName;
import cn.lorlemex.aquarium.utils.DensityUtil;

import java.util.List;

public class HomeFishTagNameAdapter extends BaseAdapter {

    private Context context;
    List<TagName> mFishTagNames;
    private int selectPosition = 0;
    /**
     * Until a selection is made, the highlighted row is any tag whose name is exactly this
     * resource text.
     */
    private String selectTagName = AppApplication.getInstance().getResources().getString(R.string.all);

    public HomeFishTagNameAdapter(Context context, List<TagName> fishTagNames) {
        this.context = context;
        this.mFishTagNames = fishTagNames;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Keeps the name in step with the position. The list must be non-null and the position in
        // range, or List.get throws.
        selectTagName = mFishTagNames.get(selectPosition).getName();
    }

    @Override
    public int getCount() {
        return mFishTagNames == null ? 0 : mFishTagNames.size();
    }

    public String getSelectTagName() {
        return selectTagName;
    }

    /**
     * Changes only the name and leaves selectPosition as it was, so after this call the two can
     * disagree.
     */
    public void setSelectTagName(String selectTagName) {
        this.selectTagName = selectTagName;
    }

    @Override
    public Object getItem(int position) {
        return mFishTagNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is inflated on every call, so the layout's root view must be a TextView
        // for this cast to succeed.
        TextView tvFishTagName = (TextView) View.inflate(context, R.layout.item_home_fish_tag, null);
        // Matching is by name, so every tag carrying the selected name is highlighted, not just
        // the one at selectPosition.
        if (selectTagName != null && selectTagName.equals(mFishTagNames.get(position).getName())) {
            tvFishTagName.setTextColor(Color.parseColor("#00A2FF"));
        } else {
            tvFishTagName.setTextColor(Color.parseColor("#333333"));
        }
        tvFishTagName.setText(mFishTagNames.get(position).getName());
        // Each label is 95 by 31 dp, converted to pixels for the current screen density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(DensityUtil.dip2px(context, 95), DensityUtil.dip2px(context, 31));
        tvFishTagName.setLayoutParams(layoutParams);

        return tvFishTagName;
    }

}
