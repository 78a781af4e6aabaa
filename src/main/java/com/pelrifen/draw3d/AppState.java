/*
 * Static fields hold the favorite and downloaded animes, the categories and the config, shared by
 * every screen; each stays null until some code assigns it.
 */
package com.pelrifen.draw3d;

import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.model.AppConfig;
import com.pelrifen.draw3d.model.Category;

import java.util.List;

public class AppState {
	public static List<Anime> favoriteAnimes;
	public static List<Anime> downloadedAnimes;
	public static List<Category> categories;
	public static AppConfig config;
}
