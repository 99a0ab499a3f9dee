/*
 * Checks the home screen under Robolectric by finding each genre row through its title, reaching a
 * row's tiles by scrolling its RecyclerView, and judging every click by the intent it starts. row
 * and tile poll with waitUntil because titles and tiles appear only after asynchronous loads and
 * layout passes. The drawer test takes the intents that Shadows record one at a time, right after
 * each menu action. The last test changes the static GetData.MORE_APPS_ARRAY between homeIntent()
 * and open, so the activity is built while that array is empty.
 */
package com.selvatix.movie

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.GetData
import com.google.android.material.navigation.NavigationView
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.activity.MovieDetailActivity
import com.selvatix.movie.activity.MoviesListActivity
import com.selvatix.movie.adapter.HomeMovieAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home screen's genre rows and its drawer. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    private fun row(home: MainActivity, genre: String): View {
        // A row gets its genre title only after its data loads, so the lookup polls first. first {
        // } then takes the earliest view with that title, which waitUntil has shown to exist.
        waitUntil("the $genre row") { home.views.any { it.findViewById<TextView>(R.id.tvTitle).text == genre } }
        return home.views.first { it.findViewById<TextView>(R.id.tvTitle).text == genre }
    }

    private fun tile(row: View, position: Int): View {
        val rv = row.findViewById<RecyclerView>(R.id.rvMain)
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row is scrolled there first. The wait covers the layout pass that binds the holder.
        rv.scrollToPosition(position)
        waitUntil("the tiles") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun rowsPerGenreOpenDetailsAndTheGenreList() {
        val home = startHome()
        val drama = row(home, "Drama")
        assertEquals(4, home.views.size)
        val movies = (drama.findViewById<RecyclerView>(R.id.rvMain).adapter as HomeMovieAdapter).movieList
        // the first page of popular Drama movies, then the "more" tile
        assertEquals(listOf("Iron Harbor", "The Captain's Voyage", "Quiet Rooms", "Wedding Crashers Club", "Paper Streets", ""),
            movies.map { it.title })
        // Once the row's movies are in, its pre-loader is hidden rather than kept in the layout.
        assertEquals(View.GONE, drama.findViewById<View>(R.id.llPreLoader).visibility)

        // Position 1 is the second tile, "The Captain's Voyage", so its detail intent carries
        // movieId "102".
        val details = navigate(home) { tile(drama, 1).findViewById<View>(R.id.cevgParent).performClick() }
        assertEquals(MovieDetailActivity::class.java.name, details.component!!.className)
        assertEquals("102", details.getStringExtra("movieId"))

        // Position 5 is the blank-titled last tile, which has the more button. Drama's genre id is
        // "18" and its name travels alongside it.
        val more = navigate(home) { tile(drama, 5).findViewById<View>(R.id.sibMore).performClick() }
        assertEquals(MoviesListActivity::class.java.name, more.component!!.className)
        assertEquals("18", more.getStringExtra("genre"))
        assertEquals("Drama", more.getStringExtra("genre_name"))

        // The row header's more link leads to the same genre list as the last tile, keyed by "18".
        val list = navigate(home) { drama.findViewById<View>(R.id.tvMore).performClick() }
        assertEquals("18", list.getStringExtra("genre"))
    }

    @Test
    fun drawerOpensWatchLaterPolicyShareAndBackClosesItFirst() {
        val home = startHome()
        val menu = home.findViewById<NavigationView>(R.id.navigationView).menu
        // With the default config, the more-apps item is shown.
        assertTrue(menu.findItem(R.id.nav_more_apps).isVisible)

        val watchLater = navigate(home) { menu.performIdentifierAction(R.id.nav_watch_later, 0) }
        assertEquals(MoviesListActivity::class.java.name, watchLater.component!!.className)
        assertTrue(watchLater.getBooleanExtra("wish_list", false))

        menu.performIdentifierAction(R.id.nav_privacy_policy, 0)
        // The privacy item starts a view of the URL held in R.string.policy. nextStartedActivity
        // removes the intent it returns, so the share check below sees only the share intent.
        assertEquals(home.getString(R.string.policy), shadowOf(home).nextStartedActivity.dataString)

        menu.performIdentifierAction(R.id.nav_share_app, 0)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer APIs, but it still returns the wrapped
        // intent here.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com"))

        val drawer = home.findViewById<DrawerLayout>(R.id.dLayout)
        home.findViewById<View>(R.id.cevgMenu).performClick()
        // the drawer slides as it is drawn; Robolectric does not draw, so the test steps it
        waitUntil("the drawer to open") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The first back press only closes the open drawer. The second press, once the drawer is
        // shut, finishes the activity.
        home.onBackPressed()
        waitUntil("the drawer to close") { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun moreAppsIsHiddenWhenTheConfigHasNone() {
        val intent = homeIntent()
        // The empty array is set after homeIntent() and before open, so the menu is built with no
        // apps and the item is hidden.
        GetData.MORE_APPS_ARRAY = JSONArray()
        val home = open(MainActivity::class.java, intent)
        assertFalse(home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_more_apps).isVisible)
    }
}
