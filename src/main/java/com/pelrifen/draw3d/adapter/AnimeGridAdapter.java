/*
 * Feeds a list of Anime to a BaseAdapter-driven view, one cell per item, showing the name, the
 * step count and an image fetched from the category's file URL. The host view may hand back an old
 * cell for reuse, so getView resets the image to a placeholder before it starts the asynchronous
 * load.
 */
package com.pelrifen.draw3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Anime;

import java.util.List;

public class AnimeGridAdapter extends BaseAdapter {
	private Context context;
	private List<Anime> animes;

	public AnimeGridAdapter(Context context, List<Anime> animes) {
		this.context = context;
		this.animes = animes;
	}

	@Override
	public int getCount() {
		return animes.size();
	}

	@Override
	public Object getItem(int i) {
		return animes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so an item's id changes if the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		Anime anime = animes.get(i);
		
		if (view == null) {
			// With attachToRoot false, the parent attaches the cell itself; later calls get it
			// back as view.
			view = LayoutInflater.from(context).inflate(R.layout.grid_anime_view, parent, false);
		}
		
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView countView = (TextView) view.findViewById(R.id.count);
		
		// Clear the previous image
		imageView.setImageResource(R.drawable.place_holder);
		
		nameView.setText(anime.getName());
		countView.setText("Steps: " + anime.getStep());
		
		// Load image
		String imageUrl = String.format("%s%s_0.png", anime.getCategory().getFileUrl(), anime.getKey());
		// The file URL and key are joined with no separator, so a file URL "files/" and key "k1"
		// give "files/k1_0.png".
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
		
		return view;
	}
}
