/*
 * Binds a list of Fish to RecyclerView rows that show the name, small cover image, characteristic
 * text and a difficulty icon, and passes row taps on to a listener. The list arrives later through
 * setData, each bind reads the item at its position, and getItemCount reports zero while no list
 * is set. The click listener is looked up when a row is tapped, not when it is bound, so it can be
 * set before or after rows appear.
 */
package cn.lorlemex.aquarium.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.listener.OnRecyclerViewItemClickListener;
import cn.lorlemex.aquarium.model.Fish;
import cn.lorlemex.aquarium.utils.LogUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FishItemViewAdapter extends RecyclerView.Adapter<FishItemViewAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied: setData stores the caller's list, and changes to
     * it reach the rows only after the RecyclerView is notified.
     */
    private List<Fish> fishList;
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public FishItemViewAdapter(Context context) {
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fish, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // If the list is empty or missing, the row is left as it was. Otherwise position indexes
        // the list directly, which holds while getItemCount matches the list size.
        if (fishList != null && fishList.size() > 0) {
            final Fish fish = fishList.get(position);
            holder.mTVName.setText(fish.getName());
            holder.mSDFish.setImageURI(fish.getSmallCoverImageUrl());
            holder.mTVContent.setText(fish.getCharacteristic());
            holder.mIVHardLevel.setImageResource(getHardLevelImgResId(fish.getHard()));

            // The listener captures the Fish bound at this moment. Rebinding a recycled holder
            // replaces the listener, so a tap reports the item last bound to that row.
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so while none is set the tap is ignored.
                    if (onRecyclerViewItemClickListener != null) {
                        onRecyclerViewItemClickListener.onItemClick(fish);
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return fishList != null ? fishList.size() : 0;
    }

    /**
     * Maps the difficulty text to one of six icons and defaults to level 0. For example "3" gives
     * level_hard3 and "9" is capped to level_hard5, while "0", "-2", null or "" all end up with
     * level_hard0.
     */
    private int getHardLevelImgResId(String hardLevelStr) {
        int resId = R.mipmap.level_hard0;
        if (!TextUtils.isEmpty(hardLevelStr)) {
            try {
                int hardLevel = Integer.parseInt(hardLevelStr);
                if (hardLevel > 5) {
                    resId = R.mipmap.level_hard5;
                } else {
                    switch (hardLevel) {
                        case 1:
                            resId = R.mipmap.level_hard1;
                            break;
                        case 2:
                            resId = R.mipmap.level_hard2;
                            break;
                        case 3:
                            resId = R.mipmap.level_hard3;
                            break;
                        case 4:
                            resId = R.mipmap.level_hard4;
                            break;
                        case 5:
                            resId = R.mipmap.level_hard5;
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                // Non-numeric text such as "easy" only logs an error and keeps the level 0 icon.
                LogUtil.e(FishItemViewAdapter.class.getSimpleName() + "#getHardLevelImgResId:" + "非法的难度等级");
            }
        }

        return resId;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so rows refresh only once
     * the caller triggers a notify.
     */
    public void setData(List<Fish> fishList) {
        this.fishList = fishList;
    }

    public List<Fish> getData() {
        return this.fishList;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public SimpleDraweeView mSDFish;
        public TextView mTVName;
        public ImageView mIVHardLevel;
        public TextView mTVContent;

        /**
         * Child views are looked up once, when the row is inflated, and every later bind reuses
         * these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mSDFish = (SimpleDraweeView) itemView.findViewById(R.id.sd_fish);
            mTVName = (TextView) itemView.findViewById(R.id.tv_title);
            mIVHardLevel = (ImageView) itemView.findViewById(R.id.iv_hard_level);
            mTVContent = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }
}
