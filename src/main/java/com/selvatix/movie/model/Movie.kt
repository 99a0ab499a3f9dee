/*
 * Holds one movie's list fields, converting its JSON genre ids to strings when constructed.
 */
package com.selvatix.movie.model

import java.io.Serializable

import org.json.JSONArray

class Movie(var genreIdArray: JSONArray,
            var id: String, var posterPath: String,
            var title: String, var voteAverage: String) : Serializable {

    var genreIds = ArrayList<String>()
    init {
        val length = genreIdArray.length()
        for (i in 0 until length) {
            genreIds.add(genreIdArray.get(i).toString())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Movie) return false
        // Movies with the same id are equal regardless of their title, poster or rating.
        return id == other.id
    }
}
