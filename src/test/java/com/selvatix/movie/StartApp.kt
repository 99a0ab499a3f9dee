/*
 * Waits until every home row has a title, then prints each row's title and one line per movie. The
 * blank-titled last tile is printed as [more], and every other movie with its vote average. It
 * asserts nothing, so it passes whenever the rows load.
 */
package com.selvatix.movie

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvatix.movie.adapter.HomeMovieAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start command (README): runs the app as Android starts it against the local stand-in
 * server and prints the home screen, each genre row's title and its movies.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test
    fun start() {
        val home = startHome()
        // Rows fill their titles one by one as their genres load, so printing waits for all of
        // them.
        waitUntil("the genre rows") { home.views.all { it.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() } }
        println("== ${home.getString(R.string.app_name)}: home screen")
        for (row in home.views) {
            val movies = (row.findViewById<RecyclerView>(R.id.rvMain).adapter as HomeMovieAdapter).movieList
            println(row.findViewById<TextView>(R.id.tvTitle).text)
            movies.forEach { println(if (it.title == "") "  [more]" else "  ${it.title} (${it.voteAverage})") }
        }
    }
}
