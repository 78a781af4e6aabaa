/*
 * A RecyclerView adapter shows one row per Anime with its name, category name, step count and
 * image. The adapter is also the click listener for every row. onBindViewHolder stores the row's
 * Anime as the view tag, and onClick reads that tag back to open AnimeActivity with the anime as
 * the "anime" extra. AnimeHolder looks up the child views once per created row, so binding only
 * sets their contents.
 */
package com.pelrifen.draw3d.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.ui.AnimeActivity;

import java.util.List;

public class AnimeListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Anime> animes;

    public AnimeListAdapter(List<Anime> animes) {
        this.animes = animes;
    }

    @Override public int getItemCount() {
        return animes.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.anime_item_view, viewGroup, false);
        return new AnimeHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        AnimeHolder animeHolder = (AnimeHolder) vh;
        // One listener serves all rows and tells them apart only by the tag set below.
        animeHolder.itemView.setOnClickListener(this);
        
        Anime anime = animes.get(position);
        
        animeHolder.nameView.setText(anime.getName());
        animeHolder.categoryView.setText(anime.getCategory().getName());
        animeHolder.countView.setText("Steps: " + anime.getStep());
        // The tag is reset on every bind because a recycled row still carries the previous anime,
        // and a click would open the wrong one.
        animeHolder.itemView.setTag(anime);
        
        String imageUrl = String.format("%s%s_0.png", anime.getCategory().getFileUrl(), anime.getKey());
		ImageLoader.getInstance().displayImage(imageUrl, animeHolder.imageView);
    }
    
    @Override
	public void onClick(View v) {
		Anime anime = (Anime) v.getTag();
		Intent intent = new Intent(v.getContext(), AnimeActivity.class);
		// This overload needs Anime to be Serializable or Parcelable. The receiver must read the
		// same "anime" key.
		intent.putExtra("anime", anime);

		v.getContext().startActivity(intent);
	}
    
    /**
     * Caches the row's child views so that binding avoids repeated findViewById calls.
     */
    private static class AnimeHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView categoryView;
        TextView countView;
        ImageView imageView;

        public AnimeHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            categoryView = (TextView) view.findViewById(R.id.category);
            countView = (TextView) view.findViewById(R.id.count);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
