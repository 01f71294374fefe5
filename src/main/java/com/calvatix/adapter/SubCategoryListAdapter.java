/*
 * Binds CategoryList entries into rows with a name and an image. Each bind either fills the row
 * and sets its click handler or, for a null name, clears everything the recycled row held. The
 * list from the constructor is read by position and not copied.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CategoryWiseDataActivity;
import com.calvatix.model.CategoryList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists categories, and each row opens CategoryWiseDataActivity for its id.
 */
public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.ViewHolder> {
    private List<CategoryList> CategoryLists;
    private Context mContext;

    public SubCategoryListAdapter(List<CategoryList> myCategoryList, Context context) {
        mContext = context;
        CategoryLists = myCategoryList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, so inflate only borrows the parent's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener reads this row's category.
        final CategoryList list = CategoryLists.get(position);
       // Rows with a null category name get no text, image or click handler, so a recycled row
       // drops the ones it had.
       if(list.getCategoryName()!=null){
           holder.tvCategoryName.setText(list.getCategoryName());
           String url = "https://courses.example/public/files/courses/full/" + list.getCategoryImage();
           // Category images use the full course image path, and a failed load shows ic_categoty.
           Picasso.get().load(url).error(R.drawable.ic_categoty).into(holder.ivCategoryImage);

           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                       // The id is sent as a String, e.g. id 8 becomes "8", so the receiving
                       // screen has to read a string extra.
                       mContext.startActivity(new Intent(mContext, CategoryWiseDataActivity.class)
                               .putExtra("category_id", String.valueOf(list.getId()))
                               .putExtra("category_name", list.getCategoryName()));
               }
           });
       } else {
           holder.tvCategoryName.setText(null);
           // Cancelling first stops a load still running for an earlier entry from filling the
           // image after it is cleared.
           Picasso.get().cancelRequest(holder.ivCategoryImage);
           holder.ivCategoryImage.setImageDrawable(null);
           holder.itemView.setOnClickListener(null);
       }
    }

    @Override
    public int getItemCount() {
        // Counts rows with a null name too, which stay blank and do not respond to taps.
        return CategoryLists.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            ivCategoryImage = itemView.findViewById(R.id.ivCategoryImage);
            // Forced visible once per inflation, whatever the layout sets.
            ivCategoryImage.setVisibility(View.VISIBLE);
        }
    }
}
