/*
 * Shows the saved anime pictures as a two-column grid of images loaded from local files. The paths
 * are kept in shared preferences as a JSON array of strings. onResume reads them again and sets a
 * new adapter each time, so the grid always matches what is stored. A tap starts
 * AnimeGeneratorActivity with that picture's path and a flag saying it came from favourites.
 */
package com.ixnonor.crafts.animegenerator.favorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import org.json.JSONArray
import java.io.File

/** The anime pictures saved as favourites (pref "animeImageFavorites"); a tap opens one on the favourites page. */
class AnimeFavoriteActivity : AppCompatActivity() {

    /**
     * Set in onCreate, which always runs before the onResume that uses it.
     */
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_favorite)
        list = findViewById(R.id.favorites_list)
        list.layoutManager = GridLayoutManager(this, 2)
    }

    override fun onResume() {
        super.onResume()
        // Read again on each return: the favourites page may have removed the picture shown.
        val saved = JSONArray(getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("animeImageFavorites", "[]"))
        // Each element is read as a string path, in the stored order.
        list.adapter = FavoritesAdapter((0 until saved.length()).map { saved.getString(it) })
    }

    private inner class FavoritesAdapter(private val paths: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = paths.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // The height is 180 dp: at density 2.0 that is 360 px, truncated by toInt.
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (180 * resources.displayMetrics.density).toInt())
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            // The padding is in raw pixels, not scaled by density.
            image.setPadding(4, 4, 4, 4)
            // A plain anonymous holder is enough because the whole item view is the ImageView.
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val path = paths[position]
            // Glide is tied to the activity's lifecycle, and into() on a recycled view replaces
            // the load that view had before.
            Glide.with(this@AnimeFavoriteActivity).load(File(path)).into(holder.itemView as ImageView)
            holder.itemView.setOnClickListener {
                startActivity(
                    Intent(this@AnimeFavoriteActivity, AnimeGeneratorActivity::class.java)
                        .putExtra("fromFavorites", true)
                        .putExtra("favFilePath", path)
                )
            }
        }
    }
}
