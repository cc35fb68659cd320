/*
 * Exercises video on demand once signed in: the themed catalogue rows, a title's detail page,
 * search with its minimum length and delay, and playback with its countdown to the next title.
 * Each test starts on MainActivity and reaches other screens by clicks and keys or by starting
 * activities itself. Settling then lets AppDriver put the requested activity on top, which is what
 * driver.activity returns.
 */
package br.cdn.tv.br.stbnative

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ListRow
import app.home.rows.BannerPresenter
import app.home.rows.DefaultPresenter
import app.home.rows.WatchingPresenter
import app.player.PlayerFragment
import app.search.SearchFragment
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Catalogue, search, detail and VOD playback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class VodTest {
    /**
     * Built for each test, so every test starts signed in as maria against a fresh BackendStub.
     */
    private val driver = AppDriver().launch().apply { signIn("maria", "tv1234") }

    @After
    fun close() = driver.close()

    private fun shown(text: String): View? {
        // Depth-first from the decor view; only a shown TextView with exactly this text matches,
        // and null means none.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(driver.activity.window.decorView)
    }

    @Test
    fun catalogueRowsByThemeOpenDetail() {
        driver.click("vodView")
        driver.settle(2.0)
        val rows = driver.fragments().filterIsInstance<ListFragment>().single().adapter!!
        assertEquals(3, rows.size())
        // Each row's presenter is asked for with a null item, so the check expects one presenter
        // for a whole row: banner, watching, then default.
        val presenters = (0 until 3).map { (rows.get(it) as ListRow).adapter.getPresenter(null).javaClass as Class<*> }
        assertEquals(listOf(BannerPresenter::class.java, WatchingPresenter::class.java, DefaultPresenter::class.java), presenters)
        (shown("Noite na Cidade")!!.parent as View).performClick()
        driver.settle(1.0)
        assertEquals(DetailActivity::class.java, driver.activity.javaClass)
        assertTrue(driver.screen(), driver.texts().contains("Noite na Cidade"))
    }

    @Test
    fun backFromCatalogueShowsPlayerAndMenuChannelPlaysThere() {
        driver.click("vodView")
        driver.settle(2.0)
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(3.0)
        assertTrue(driver.fragments().any { it is PlayerFragment })
        assertEquals("READY playing", driver.playerState())
        driver.click("vodView")
        driver.settle(2.0)
        driver.pickChannel("Esportes", "Canal Esportes")
        // channel/2 reaches BackendStub's channel lookup, which answers 404 for a channel outside
        // the account.
        assertTrue(driver.backend.requests.any { it.first == "channel/2" })
        assertTrue(driver.screen(), driver.texts().contains("Canal Esportes"))
        assertEquals("READY playing", driver.playerState())
        assertFalse((driver.activity as MainActivity).isDrawerOpen())
    }

    @Test
    fun searchAfterThreeLettersListsResults() {
        driver.click("searchButton")
        driver.settle(0.5)
        val search = driver.fragments().filterIsInstance<SearchFragment>().single()
        driver.text("searchInput", "ri")
        assertTrue(driver.texts().contains(driver.activity.getString(R.string.enter_at_least_3_letters)))
        driver.text("searchInput", "rio")
        driver.settle(0.5)
        // With the 0.2 s settle inside text, no search is sent 0.7 s after typing, yet results are
        // in by 1.7 s.
        assertTrue(driver.backend.requests.none { it.first == "vod/search" })
        driver.settle(1.0)
        // BackendStub matches the query anywhere in a title, ignoring case.
        assertEquals(2, search.listFragment.adapter!!.size())
        driver.text("searchInput", "xyz")
        driver.settle(1.5)
        assertEquals(0, search.listFragment.adapter!!.size())
        assertTrue(driver.texts().contains(driver.activity.getString(R.string.no_search_results)))
        driver.backend.failing += "vod/search"
        driver.text("searchInput", "serra")
        driver.settle(1.5)
        assertTrue(driver.texts().contains(driver.activity.getString(R.string.failed_to_fetch_results)))
    }

    @Test
    fun detailRefreshesAndPlayOpensPlayback() {
        driver.activity.startActivity(Intent(driver.activity, DetailActivity::class.java).putExtra("vodId", 3))
        driver.settle(1.0)
        assertTrue(driver.texts().contains("Rio Abaixo"))
        val before = driver.backend.requests.count { it.first == "vod/3" }
        // Staying 5.5 s must bring at least one more vod/3 request, so the page reloads itself
        // within that time.
        driver.settle(5.5)
        assertTrue(driver.backend.requests.count { it.first == "vod/3" } > before)
        driver.click("playButton")
        driver.settle(2.0)
        assertEquals(PlaybackActivity::class.java, driver.activity.javaClass)
        assertEquals("READY playing", driver.playerState())
        // BackendStub logs paths without their query, so the playlist is matched by path alone.
        assertTrue(driver.backend.requests.any { it.first == "vodstream/3/index.m3u8" })
    }

    /**
     * Starts playback with the same stream address BackendStub gives each title, and returns the
     * activity put on top.
     */
    private fun play(id: Int): PlaybackActivity {
        driver.activity.startActivity(
            Intent(driver.activity, PlaybackActivity::class.java).putExtra("vodId", id).putExtra("stream", "vodstream/$id/index.m3u8?v=$id"),
        )
        driver.settle(2.0)
        return driver.activity as PlaybackActivity
    }

    @Test
    fun nearTheEndCountdownFillsAndNextTitlePlays() {
        val playback = play(2)
        // After this seek the countdown must show and vod/2/next be asked; BackendStub answers
        // with the first title whose id is above 2.
        playback.player().seekTo(45_000)
        driver.settle(2.0)
        assertEquals(View.VISIBLE, playback.countdownView().visibility)
        assertTrue(driver.backend.requests.any { it.first == "vod/2/next" })
        driver.settle(10.5)
        assertEquals(100, playback.circularProgressIndicator.progress)
        assertTrue(playback.isFinishing || playback.isDestroyed)
        // The activity now on top was started for title 3.
        assertEquals(3, driver.activity.intent.getIntExtra("vodId", 0))
    }

    @Test
    fun lastTitleFinishesPlayback() {
        val playback = play(4)
        // The test takes 4 as the last id; BackendStub then answers 404 to vod/4/next, and
        // playback must finish.
        playback.player().seekTo(45_000)
        driver.settle(2.0)
        assertTrue(playback.isFinishing || playback.isDestroyed)
    }
}
