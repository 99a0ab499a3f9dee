package com.selvatix.movie.model

/**
 * MovieDetails sets image to a thumbnail URL built from id.
 */
public class Video (
    var image: String,
    var id: String
) {
}
