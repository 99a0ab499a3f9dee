/*
 * Pairs a thumbnail image URL with the video key that MovieDetails builds it from.
 */
package com.selvatix.movie.model

class Video(
    var image: String,
    var id: String
)
