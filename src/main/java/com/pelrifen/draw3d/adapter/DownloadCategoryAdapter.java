/*
 * Lists one extra leading "Downloaded" row followed by one row per category, so adapter positions
 * are offset by one from list indexes. Both kinds of row use the same layout and holder. Any row
 * click opens AnimeGridActivity with the row's tag as the "animes" extra. For the Downloaded row
 * that tag is null, and its item count is read from AppState.downloadedAnimes, which must be
 * non-null before position 0 binds.
 */
package com.pelrifen.draw3d.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Category;
import com.pelrifen.draw3d.ui.AnimeGridActivity;

import java.util.List;

public class DownloadCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<Category> categories;
    
    public DownloadCategoryAdapter(List<Category> categories) {
        this.categories = categories;
    }

    @Override public int getItemCount() {
        // Add one for the downloaded group
        return categories.size() + 1; 
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // There is one view type, so getItemViewType is not overridden and any holder may be
        // rebound as either kind of row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_item_view, viewGroup, false);
        return new DownloadCategoryHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        final DownloadCategoryHolder holder = (DownloadCategoryHolder) vh;
        holder.itemView.setOnClickListener(this);
        
        if (position == 0) {
			// At the top of the list is the downloaded category (no real category)
			holder.nameView.setText("Downloaded");
			// Throws if AppState.downloadedAnimes has not been assigned yet.
			holder.countView.setText("Items: " + AppState.downloadedAnimes.size());
			// A recycled holder may still be loading a category thumbnail that would replace the icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.download);
			// With a null tag, onClick casts null to Category and the Intent gets a null "animes"
			// extra.
			holder.itemView.setTag(null);
			// Hidden explicitly because a recycled category row may have left it visible.
			holder.placeHolderView.setVisibility(View.GONE);
		}
		else {
			// Subtracts one to skip the Downloaded row, so position 1 reads categories.get(0).
			Category category = categories.get(position - 1);
			holder.placeHolderView.setVisibility(View.VISIBLE);
			holder.nameView.setText(category.getName());
			holder.countView.setText("Items: " + category.getAnimes().size());
			holder.itemView.setTag(category);
	
			// Plain concatenation with no separator, as with the anime image URLs.
			String imageUrl = category.getFileUrl() + category.getThumbnail();
			// The placeholder, shown above, stays while loading and goes away after whichever
			// callback ends the load, not only the one with a Bitmap.
			ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.placeHolderView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.placeHolderView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						holder.placeHolderView.setVisibility(View.GONE);
					}
				});
		}
    }

	@Override
	public void onClick(View v) {
		// Null when the Downloaded row was tapped; the cast still succeeds.
		Category category = (Category) v.getTag();
		Intent intent = new Intent(v.getContext(), AnimeGridActivity.class);
		intent.putExtra("animes", category);

		v.getContext().startActivity(intent);
	}
    
    /**
     * Caches the name, count, image and placeholder views for either kind of row.
     */
    private static class DownloadCategoryHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        ImageView imageView, placeHolderView;

        public DownloadCategoryHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            countView = (TextView) view.findViewById(R.id.count);
            imageView = (ImageView) view.findViewById(R.id.image);
            placeHolderView = (ImageView) view.findViewById(R.id.placeHolder);
        }
    }
}
