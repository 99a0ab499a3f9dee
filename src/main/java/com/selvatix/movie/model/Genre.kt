/*
 * Describes a selectable genre that a chip view labels by name through getText.
 */
package com.selvatix.movie.model

import com.plumillonforge.android.chipview.Chip

import java.io.Serializable

class Genre(var id: String, var name: String,
        // true if selected, otherwise false
        var isSelected: Boolean = false) : Serializable, Chip {

    override fun getText(): String {
        return name
    }
}
