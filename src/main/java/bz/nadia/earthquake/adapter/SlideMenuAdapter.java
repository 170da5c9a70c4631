/*
 * Binds a list of slide menu items to single TextView rows, with distinct styling for the selected
 * item. A click reports the row position to the SlideMenuItemClick callback, and the owner changes
 * selection by passing a new list to updateAdapter, which redraws every row.
 */
package bz.nadia.earthquake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.model.SlideItemModel;

import java.util.ArrayList;

public class SlideMenuAdapter extends RecyclerView.Adapter<SlideMenuAdapter.MyViewHolder> {

  private ArrayList<SlideItemModel> mDataset;
  private Context mContext;
  private SlideMenuItemClick slideMenuItemClick;

  public SlideMenuAdapter(ArrayList<SlideItemModel> myDataSet, Context context, SlideMenuItemClick itemClick) {
    mDataset = myDataSet;
    mContext = context;
    slideMenuItemClick = itemClick;
  }

  /**
   * Keeps the caller's list rather than a copy, so later changes to that list appear only after
   * another notify.
   */
  public void updateAdapter(ArrayList<SlideItemModel> data) {
    mDataset = data;
    notifyDataSetChanged();
  }

  public static class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView mTextView;

    /**
     * The row layout's root view must itself be a TextView, because onCreateViewHolder casts the
     * inflated view to one.
     */
    public MyViewHolder(TextView v) {
      super(v);
      mTextView = v;
    }
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    TextView v = (TextView) LayoutInflater.from(parent.getContext())
      .inflate(R.layout.slide_menu_item, parent, false);

    return new MyViewHolder(v);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    holder.mTextView.setText(mDataset.get(position).getTitle());
    // Both branches set the background and the text colour, because recycled holders would
    // otherwise keep the styling of the previous item.
    if (mDataset.get(position).isSelected()) {
      holder.mTextView.setBackgroundResource(R.drawable.slide_item_selected_background);
      holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.slide_background));
    } else {
      holder.mTextView.setBackgroundResource(R.drawable.slide_item_unselected_background);
      holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_white));
    }
    holder.mTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The position is fixed at bind time; it stays correct because updateAdapter rebinds every
        // row.
        slideMenuItemClick.onItemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mDataset.size();
  }

  public interface SlideMenuItemClick {
    void onItemClick(int position);
  }
}
