/*
 * Turns raw JSON arrays given to the constructor into a movie's display data. The init block runs
 * once at construction and fills the typed lists and the comma-joined genre and company strings,
 * so all derived fields are ready before any caller reads them. getRunTime formats the stored
 * minute count when it is called.
 */
package com.selvatix.movie.model

import java.io.Serializable
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class MovieDetails(

    var id: String,
    var title: String,
    var overview: String,
    var genreIdArray: JSONArray,
    var posterPath: String,
    var backdropPath: String,
    var releaseDate: String,
    var voteAverage: String,
    var status: String,
    var time: Long,
    var videos: JSONArray,
    var similar: JSONArray,
    var productionCompaniesArray: JSONArray
) : Serializable {

    var genreIds: ArrayList<Genre> = ArrayList()
    var ytVideos: ArrayList<Video> = ArrayList()
    var similarMovies: ArrayList<Movie> = ArrayList()
    var productionCompanies:String = ""
    var genres:String=""
    /**
     * Declared above the init block, so it is already set when init prefixes similar-movie poster
     * paths. Kotlin runs property initializers and init blocks from top to bottom.
     */
    private val IMAGE_BASE_URL = "http://image.tmdb.org/t/p/w185"


    init {

        var builder = StringBuilder()
        for (i in (0 until genreIdArray.length())) {
            val jsonObject = genreIdArray.getJSONObject(i)
            genreIds.add(Genre(jsonObject.optString("id", ""), jsonObject.optString("name", "")))
            builder.append(jsonObject.optString("name", ""))
            builder.append(",")
        }
        // The guard keeps deleteCharAt off an empty builder. Otherwise the call drops the trailing
        // comma, so the names Action and Drama give "Action,Drama".
        if(genreIdArray.length()!=0) {
            genres = builder.deleteCharAt(builder.length - 1).toString()
        }


        for (i in 0 until videos.length()) {
            val jsonObject = videos.getJSONObject(i)

            // Entries with a missing or empty key are skipped, so ytVideos can be shorter than
            // videos.
            if (jsonObject.optString("key", "") == "") {
                continue
            }

            ytVideos.add(Video("https://i.ytimg.com/vi/${jsonObject.optString("key", "")}/mqdefault.jpg", jsonObject.optString("key", "")))
        }

        for (i in 0 until similar.length()) {

            val jsonObject: JSONObject = similar.getJSONObject(i)

            // Unlike the optString reads, getJSONArray throws JSONException when an entry has no
            // genre_ids, which aborts construction.
            val genre_ids: JSONArray = jsonObject.getJSONArray("genre_ids")
            val id: String = jsonObject.optString("id", "")
            val poster_path: String = IMAGE_BASE_URL + jsonObject.optString("poster_path", "")
            val title: String = jsonObject.optString("title", "")
            val vote_average: String = jsonObject.optString("vote_average", "")
            similarMovies.add(Movie(genre_ids, id, poster_path, title, vote_average))
        }

        builder = StringBuilder()
        for (i in (0 until productionCompaniesArray.length())) {
            val jsonObject = productionCompaniesArray.getJSONObject(i)
            builder.append(jsonObject.getString("name"))
            builder.append(",")
        }

        if(productionCompaniesArray.length()!=0) {
            productionCompanies = builder.deleteCharAt(builder.length - 1).toString()
        }
    }


    fun getRunTime():String{

        // Time is in minutes: 135 gives "2 hr 15 mins", 60 gives "1 hr " with a trailing space,
        // and 0 gives an empty string.
        val hours = time / 60
        val minutes = time % 60
        val builder = StringBuilder()
        if(hours!=0L) {
            builder.append(hours)
            builder.append(" hr ")
        }
        if(minutes!=0L) {
            builder.append(minutes)
            builder.append(" mins")
        }
        return builder.toString()
    }
}
