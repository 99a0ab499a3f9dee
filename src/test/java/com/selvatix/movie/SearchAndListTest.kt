/*
 * Drives the search dialog from the home screen and the movie list screen it opens. search() opens
 * the dialog, clicks genre chips by their labels, types the text, captures the intent started by
 * the dialog's search button, and opens that intent as a new MoviesListActivity. Results arrive
 * asynchronously, so tests poll the list adapter's movieList. GetData.KEY is a static that
 * requests read, so setting it to a wrong value makes the next request fail. The paging test saves
 * the key and restores it before scrolling again.
 */
package com.selvatix.movie

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adroitandroid.chipcloud.ChipCloud
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.activity.MoviesListActivity
import com.selvatix.movie.adapter.MovieListAdapter
import com.selvatix.movie.model.Movie
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The search dialog and the movies list. */
@RunWith(RobolectricTestRunner::class)
class SearchAndListTest : AppTest() {

    @Suppress("UNCHECKED_CAST")
    private fun movies(list: MoviesListActivity): ArrayList<Movie> =
        (list.findViewById<RecyclerView>(R.id.rvMain).adapter as MovieListAdapter).movieList

    private fun search(home: MainActivity, text: String, vararg genres: String): MoviesListActivity {
        home.findViewById<View>(R.id.cevgSearch).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val chips = dialog.findViewById<ChipCloud>(R.id.ccGenres)
        // The dialog shows one chip per served genre, which makes four.
        assertEquals(4, chips.childCount)
        // find returns the first TextView with that label, and the !! fails the test if no chip
        // has it.
        for (genre in genres) find<TextView>(chips) { it.text == genre }!!.performClick()
        dialog.findViewById<EditText>(R.id.etSearch).setText(text)
        val intent = navigate(home) { dialog.findViewById<View>(R.id.cevgSearch).performClick() }
        val list = open(MoviesListActivity::class.java, intent)
        assertEquals("Search Result", list.findViewById<TextView>(R.id.tvTitle).text)
        return list
    }

    @Test
    fun textSearchIsFilteredByTheChosenGenres() {
        val home = startHome()
        // The spaces around "light" still let it match, and Drama is the only chip chosen.
        val list = search(home, " light ", "Drama")
        // "light" matches Starlight Express (Science Fiction) and Last Light (Drama, Action)
        waitUntil("the results") { movies(list).isNotEmpty() }
        assertEquals(listOf("Last Light"), movies(list).map { it.title })

        // the text goes whole, an ampersand too
        val ampersand = search(home, "Iron & Silk")
        waitUntil("the results") { movies(ampersand).isNotEmpty() }
        assertEquals(listOf("Iron & Silk"), movies(ampersand).map { it.title })

        // a search that fails stops its loader and says so
        GetData.KEY = "wrong"
        val failed = search(home, "light")
        waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "Something went wrong!" }
        assertEquals(View.GONE, failed.findViewById<View>(R.id.pvgLoader).visibility)
    }

    @Test
    fun withoutTextTheChosenGenresAreListed() {
        val home = startHome()
        val list = search(home, "", "Drama", "Action")
        // Drama is 18 and Action is 28. They are passed as one extra, joined by a comma and a
        // space.
        assertEquals("18, 28", list.intent.getStringExtra("genre"))
        waitUntil("the results") { movies(list).isNotEmpty() }
        assertEquals(listOf("Iron Harbor", "Last Light"), movies(list).map { it.title })
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    fun genreListPagesOnScrollWithNativeAdCells() {
        val home = startHome()
        // The Drama row sits at index 2 among the home rows.
        waitUntil("the Drama row") { home.views[2].findViewById<TextView>(R.id.tvTitle).text == "Drama" }
        val list = open(MoviesListActivity::class.java, navigate(home) { home.views[2].findViewById<View>(R.id.tvMore).performClick() })
        assertEquals("Drama", list.findViewById<TextView>(R.id.tvTitle).text)
        val rv = list.findViewById<RecyclerView>(R.id.rvMain)
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        // Page 1 of Drama fills 5 cells.
        waitUntil("page 1") { movies(list).size == 5 }
        // native_ad_after_position is 4: every 4th cell is an ad that spans the row
        assertEquals(4, AdsManager.NATIVE_AD_AFTER_POSITION)
        val adapter = rv.adapter as MovieListAdapter
        // With NATIVE_AD_AFTER_POSITION at 4, the fourth cell, at index 3, has type 2, and the
        // other cells have type 1.
        assertEquals(listOf(1, 1, 1, 2, 1), (0 until 5).map { adapter.getItemViewType(it) })
        // The ad cell at index 3 spans all 3 columns.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(3))

        val scroll = list.findViewById<NestedScrollView>(R.id.nsvMain)
        fun scrollToBottom() {
            scroll.scrollTo(0, scroll.getChildAt(0).bottom)
            // Android reports scrolls as it draws; Robolectric does not draw
            ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        }
        // page 2 fails once: a message, no loader, and the next scroll asks for it again
        val key = GetData.KEY
        GetData.KEY = "wrong"
        scrollToBottom()
        waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "Something went wrong!" }
        assertEquals(View.GONE, list.findViewById<View>(R.id.pvgLoader).visibility)
        GetData.KEY = key
        // The scroll is repeated on each poll, because the single scroll made during the failure
        // does not ask again. Page 2 adds three movies, which brings the list to 8 cells.
        waitUntil("page 2") { scrollToBottom(); movies(list).size == 8 }
        assertEquals("Last Light", movies(list).last().title)

        AdsManager.NATIVE_AD_AFTER_POSITION = 0
        // With the setting at 0, index 3 becomes an ordinary movie cell of type 1.
        assertEquals(1, adapter.getItemViewType(3))
    }
}
