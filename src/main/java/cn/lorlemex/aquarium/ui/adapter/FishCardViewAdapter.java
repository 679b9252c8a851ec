package cn.lorlemex.aquarium.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.listener.OnFishCardViewClickListener;
import cn.lorlemex.aquarium.model.Fish;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Fish cover cards. A card click and a favourite click go to separate callbacks on one listener.
 */
public class FishCardViewAdapter extends RecyclerView.Adapter<FishCardViewAdapter.ViewHolder> {
    private List<Fish> fishList;
    /**
     * Passed through to onItemFavClick together with this adapter and the row position.
     */
    private Context mContext;
    private OnFishCardViewClickListener onFishCardViewClickListener;

    /**
     * fishList stays null until setData, and getItemCount reports 0 until then.
     */
    public FishCardViewAdapter(Context context) {
        mContext = context;
    }

    public FishCardViewAdapter(Context context, List fishList) {
        mContext = context;
        this.fishList = fishList;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mContainer;
        public SimpleDraweeView mSDFish; // 封面
        public TextView mTVName; // 名称
        public ImageView mIVCollectedState; // 收藏状态

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mSDFish = (SimpleDraweeView) itemView.findViewById(R.id.iv_home);
            mTVName = (TextView) itemView.findViewById(R.id.tv_name_home);
            mIVCollectedState = (ImageView) itemView.findViewById(R.id.iv_collected_state_home);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fish_card, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - get fish object from the data set
        final Fish fish = fishList.get(position);
        // A null entry still counts as a row but is not bound, so a recycled view keeps the
        // previous fish's image, text and listeners.
        if (fish != null) {
            // - replace the contents of the view with that element
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFishCardViewClickListener != null) {
                        onFishCardViewClickListener.onItemClick(fish);
                    }
                }
            });

            holder.mIVCollectedState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFishCardViewClickListener != null) {
                        // The row's current position: rows above it may have been removed since binding.
                        onFishCardViewClickListener.onItemFavClick(mContext, FishCardViewAdapter.this, holder.getAdapterPosition(), fish);
                    }
                }
            });

            // 封面
            String coverImageUrl = fish.getBigCoverImageUrl();
            // A cover image with no sign gives a null URL, which shows no image.
            holder.mSDFish.setImageURI(coverImageUrl);

            // 名称
            holder.mTVName.setText(fish.getName());

            // 收藏状态
            holder.mIVCollectedState.setImageResource(fish.isFavo() ? R.mipmap.collect_m_selected :
                    R.mipmap.collect_m_normal);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return fishList != null ? fishList.size() : 0;
    }

    public void setData(List<Fish> fishList) {
        // Does not notify. The caller must call notifyDataSetChanged after replacing the list.
        this.fishList = fishList;
    }

    public void setOnFishCardViewClickListener(OnFishCardViewClickListener onFishCardViewClickListener) {
        this.onFishCardViewClickListener = onFishCardViewClickListener;
    }
}
