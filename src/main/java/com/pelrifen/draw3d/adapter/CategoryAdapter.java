/*
 * Lists categories, one row each. A row shows the category name, a button that opens
 * AnimeGridActivity with the whole Category, and a nested horizontal RecyclerView of the
 * category's animes. That inner list is driven by AnimeRowAdapter, and tapping one of its items
 * opens AnimeActivity with that Anime. Both adapters act as their own click listeners and learn
 * which item was tapped from the view tag set during binding. Images are loaded through the shared
 * ImageLoader, while a separate placeholder view stays visible until a bitmap arrives.
 */
package com.pelrifen.draw3d.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.model.Category;
import com.pelrifen.draw3d.ui.AnimeActivity;
import com.pelrifen.draw3d.ui.AnimeGridActivity;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Category> categories;

    public CategoryAdapter(List<Category> categories) {
        this.categories = categories;
    }

    @Override public int getItemCount() {
        return categories.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_item_view, viewGroup, false);
        return new CategoryHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Category category = categories.get(position);
        CategoryHolder categoryHolder = (CategoryHolder) vh;
        
        categoryHolder.nameView.setText(category.getName());
        categoryHolder.categoryButton.setTag(category);
        categoryHolder.categoryButton.setOnClickListener(this);
        // A new inner adapter is built on each bind, so a recycled row shows this category's
        // animes instead of the previous one's.
        categoryHolder.animeListView.setAdapter(new AnimeRowAdapter(category.getAnimes()));
    }
    
    @Override
    public void onClick(View v) {
		Category category = (Category) v.getTag();
		Intent intent = new Intent(v.getContext(), AnimeGridActivity.class);
		// The extra named "animes" carries the entire Category object, not a list.
		intent.putExtra("animes", category);

		v.getContext().startActivity(intent);
	}
    
    private static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageButton categoryButton;
        RecyclerView animeListView;

        public CategoryHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            categoryButton = (ImageButton) view.findViewById(R.id.categoryButton);
            animeListView = (RecyclerView) view.findViewById(R.id.animeView);
            // The layout manager is set once, when the holder is created, so rebinding keeps it;
            // the inner list scrolls sideways.
            animeListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
    
    /**
     * Adapter for one category's horizontal strip of animes. It is created per bind with that
     * category's list.
     */
    private static class AnimeRowAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		private List<Anime> animes;

		public AnimeRowAdapter(List<Anime> animes) {
			this.animes = animes;
		}

		@Override public int getItemCount() {
			return animes.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grouped_anime_view, viewGroup, false);
			return new AnimeRowHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			Anime anime = animes.get(position);
			final AnimeRowHolder holder = (AnimeRowHolder) vh;

			// Shown again on every bind because an earlier load in a recycled row may have hidden
			// it.
			holder.placeHolderView.setVisibility(View.VISIBLE);
			holder.nameView.setText(anime.getName());
			
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(anime);

			// Clears the previous anime's bitmap from a recycled row so that it doesn't show while
			// the new image loads.
			holder.imageView.setImageDrawable(null);
			String imageUrl = String.format("%s%s_0.png", anime.getCategory().getFileUrl(), anime.getKey());
			// Only a completed load hides the placeholder; after a failure or a cancel it stays
			// visible. The holder is final so the anonymous listener can capture it.
			ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.placeHolderView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
		}

		@Override
		public void onClick(View v) {
			Anime anime = (Anime) v.getTag();
			Intent intent = new Intent(v.getContext(), AnimeActivity.class);
			intent.putExtra("anime", anime);

			v.getContext().startActivity(intent);
		}
	
		/**
		 * Holds the image, the placeholder drawn over it and the name label for one strip item.
		 */
		private static class AnimeRowHolder extends RecyclerView.ViewHolder {
			ImageView imageView, placeHolderView;
			TextView nameView;

			public AnimeRowHolder(View rowView) {
				super(rowView);
				nameView = (TextView) rowView.findViewById(R.id.name);
				imageView = (ImageView) rowView.findViewById(R.id.image);
				placeHolderView = (ImageView) rowView.findViewById(R.id.placeHolder);
			}
		}

	}
}
