/*
 * Holds one torrent listing's fields as mutable strings, with no parsing or validation.
 */
package com.selvatix.movie.model

class TorrentModel(
    var name: String,
    var type: String,
    var seeder: String,
    var leecher: String,
    var age: String,
    var size: String,
    var url: String,
    var magnet: String
)
