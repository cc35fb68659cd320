/*
 * Drives the whole app under Robolectric in a TV-sized landscape configuration and checks the live
 * player against the driver's backend. It covers tokens on channel and stream requests, zapping
 * timing, numeric channel entry, the channel drawer, the parental PIN, the error and exit dialogs,
 * stored preferences and the locale. Each test calls watch() after any backend or preference
 * setup, and the driver is closed after every test. Assertions read the backend's recorded
 * requests, the player fragment's fields, the visible texts and the driver's player-state string.
 */
package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.Lifecycle
import app.player.NoChannelFragment
import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import java.security.Permission
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The live player inside MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LiveTvTest {
    /**
     * JUnit creates a fresh instance of the class for each test method, so each test gets its own
     * driver and no app state carries over.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * The defaults are the account with channels; noChannelsShowsNoChannelFragment passes the
     * other one. The four-second settle lets sign-in and the first channel start finish before
     * anything is asserted.
     */
    private fun watch(user: String = "maria", password: String = "tv1234") {
        driver.launch()
        driver.signIn(user, password)
        driver.settle(4.0)
    }

    /**
     * single() throws unless exactly one PlayerFragment is attached, so a missing or duplicated
     * player fails the test.
     */
    private fun player() = driver.fragments().filterIsInstance<PlayerFragment>().single()
    private fun main() = driver.activity as MainActivity
    /**
     * Recorded requests are pairs: first is the path, and second is the token it carried.
     */
    private fun asked(path: String) = driver.backend.requests.any { it.first == path }
    private fun drawerOpen() = main().binding.drawerLayout.isDrawerOpen(GravityCompat.START)

    @Test
    fun watchChannelWithTokenOverlayAndGuide() {
        watch()
        val tokens = driver.backend.issuedTokens
        // Both the channel lookup and the stream manifest must carry one of the tokens the backend
        // issued.
        assertTrue(driver.backend.requests.any { it.first == "channel/1" && it.second in tokens })
        assertTrue(driver.backend.requests.any { it.first == "live/1/index.m3u8" && it.second in tokens })
        assertEquals("READY playing", driver.playerState())
        val programs = player().playerViewModel.epgFlow.value.programsList
        // The overlay must show the number, the name, and the current and next programme titles
        // from the guide flow; the screen dump is the failure message.
        assertTrue(driver.screen(), driver.texts().containsAll(listOf("101", "Canal Notícias", programs[0].title, programs[1].title)))
        assertEquals(1, driver.prefs.getInt("idLastChannel", 0))
        assertEquals("https://drm.example/widevine", driver.prefs.getString("DRM_LICENSE", null))
        // This account has VOD, so the VOD entry is visible; the account without channels hides
        // it.
        assertEquals(View.VISIBLE, main().binding.vodView.visibility)
    }

    @Test
    fun lastChannelAudioOnlyShowsPoster() {
        // A LASTCHAN preference overrides the config property, because Config.get reads
        // preferences first. commit() writes it before launch, so startup goes to channel 3 and
        // never looks up channel 1.
        driver.prefs.edit().putString("LASTCHAN", "true").putInt("idLastChannel", 3).commit()
        watch()
        assertTrue(asked("channel/3"))
        assertFalse(asked("channel/1"))
        // The audio-only channel's poster is fetched and becomes the player view's default
        // artwork.
        assertTrue(asked("posters/3"))
        assertNotNull(player().exoView.defaultArtwork)
    }

    @Test
    fun zapSlowSwitchesAndRapidPreviewsThenPlays() {
        watch()
        // The first DOWN is a slow press and switches at once: channel 2 is requested within half
        // a second.
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN)
        driver.settle(0.5)
        assertTrue(asked("channel/2"))
        // Waiting 2.5 seconds lets the rapid-press window lapse, so the next DOWN switches again,
        // to 103.
        driver.settle(2.5)
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // 103's guide arrives (and shows 103) before the rapid press, within its second.
        driver.settle(0.6)
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Pressed 0.6 seconds after the last one, this DOWN only previews: 104 is on screen, but
        // channel 4 has not been requested.
        assertTrue(driver.screen(), driver.texts().contains("104"))
        assertFalse(asked("channel/4"))
        // Once the presses stop, the previewed channel is requested within two seconds.
        driver.settle(2.0)
        assertTrue(asked("channel/4"))
        driver.settle(2.5)
        // A slow UP from 104 goes back to 103.
        driver.key(KeyEvent.KEYCODE_DPAD_UP)
        driver.settle(0.5)
        assertTrue(driver.texts().contains("103"))
    }

    @Test
    fun programmePagingStepsThroughTheGuide() {
        watch()
        val programs = player().playerViewModel.epgFlow.value.programsList
        // Opening the info overlay on the current channel lets the arrow keys page through
        // programmes.
        player().showChannelInfo(player().currentChannel)
        // RIGHT moves from the current programme to the next one and brings up the guide heading.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(driver.screen(), programs[1].title, player().currentTitleView!!.text.toString())
        assertTrue(driver.texts().contains("GUIA DE PROGRAMAÇÃO"))
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(programs[0].title, player().currentTitleView!!.text.toString())
    }

    @Test
    fun channelNumberEntryEndsOnEnterOrTimer() {
        watch()
        // A lone digit, left until the entry timer expires, ends entry with a toast and clears the
        // numeric-input flag.
        driver.key(KeyEvent.KEYCODE_5)
        driver.settle(6.0)
        assertEquals(driver.activity.getString(2132082754), ShadowToast.getTextOfLatestToast())
        assertFalse(player().numericInputActive)
        // Clearing the recorded toast lets the later assertNull prove that a valid entry raises
        // none.
        ShadowToast.reset()
        driver.key(KeyEvent.KEYCODE_1)
        driver.key(KeyEvent.KEYCODE_0)
        driver.key(KeyEvent.KEYCODE_2)
        // Digits accumulate as typed, so 1, 0, 2 reads 102; ENTER then confirms without waiting
        // for the timer.
        assertEquals("102", player().channelInputView!!.text.toString())
        assertTrue(player().channelInputView!!.isShown)
        driver.key(KeyEvent.KEYCODE_ENTER)
        driver.settle(2.0)
        assertFalse(player().channelInputView!!.isShown)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(asked("channel/2"))
        // Number 102 belongs to channel id 2, the one requested above.
        assertEquals(102, player().currentChannel!!.number)
    }

    @Test
    fun channelMenuFiltersByCategoryAndPlaysChannel() {
        watch()
        driver.settle(12.0)
        // LEFT on the player opens the start-side drawer.
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT)
        driver.settle(1.0)
        assertTrue(driver.screen(), drawerOpen())
        // The second category narrows the list to two channels; clicking the second of them plays
        // channel 4 and closes the drawer.
        main().binding.categoryGrid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle(0.5)
        val list = main().binding.channelList
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle(1.0)
        assertTrue(asked("channel/4"))
        assertFalse(drawerOpen())
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT)
        driver.settle(1.0)
        // With the reopened drawer's channel list focused, BACK closes the drawer rather than
        // leaving the player.
        main().binding.channelList.requestFocus()
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(1.0)
        assertFalse(drawerOpen())
    }

    @Test
    fun menuChannelAfterTheProfilePlays() {
        watch()
        // ENTER shows the menu first, so the profile button exists to click.
        driver.key(KeyEvent.KEYCODE_ENTER)
        driver.settle(1.0)
        driver.click("profileButton")
        driver.settle(1.0)
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(1.0)
        assertFalse(drawerOpen())
        // A channel picked by category and name from the menu still plays after the profile visit.
        driver.pickChannel("Esportes", "Canal Esportes")
        assertTrue(asked("channel/2"))
        assertTrue(driver.screen(), driver.texts().contains("Canal Esportes"))
        assertEquals("READY playing", driver.playerState())
    }

    @Test
    fun parentalControlAsksForThePin() {
        watch()
        // Waiting out the zap window makes UP a slow press; from channel 1 it lands on channel 5,
        // the protected one.
        driver.settle(2.5)
        driver.key(KeyEvent.KEYCODE_DPAD_UP)
        driver.settle(1.0)
        assertTrue(asked("channel/5"))
        // The PIN dialog shows while the player stays IDLE, so nothing plays before the PIN is
        // accepted.
        val dialog = driver.dialog()!!
        assertEquals("IDLE", driver.playerState())
        // The hash of a wrong PIN differs from parpass, so ViewClickListener clears the field and
        // the dialog stays open.
        driver.text("", "0000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(1.0)
        assertTrue(dialog.isShowing)
        // This is the PIN that ProfileTest changes from; its hash matches, so the dialog closes
        // and playback starts.
        driver.text("", "1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(2.0)
        assertFalse(dialog.isShowing)
        assertEquals("READY playing", driver.playerState())
    }

    @Test
    fun playbackErrorCountsDownAndReloads() {
        // The stream manifest fails, so playback errors out instead of starting.
        driver.backend.failing += "live/1/index.m3u8"
        watch()
        // Polls up to 20 half-second settles, ten seconds in all, until the error dialog appears.
        repeat(20) { if (driver.dialog() == null) driver.settle(0.5) }
        val dialog = driver.dialog()!!
        assertTrue(driver.screen(), driver.texts().contains(driver.activity.getString(R.string.regstatusmsg_banned_user_alert_title)))
        // With the stream healthy again, the dialog's countdown dismisses it within eleven seconds
        // and the reload plays.
        driver.backend.failing.clear()
        driver.settle(11.0)
        assertFalse(dialog.isShowing)
        driver.settle(2.0)
        assertEquals("READY playing", driver.playerState())
    }

    @Test
    fun errorDialogComesBackAfterFailedLookupOrOffline() {
        // The channel lookup fails at startup and succeeds once the failure is cleared.
        driver.backend.failing += "channel/1"
        watch()
        driver.backend.failing.clear()
        val failedLookup = driver.dialog()!!
        // The positive button dismisses the first dialog, and a different dialog instance replaces
        // it.
        failedLookup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(1.0)
        val offline = driver.dialog()!!
        assertNotSame(failedLookup, offline)
        // The dismissed dialog's countdown is over: it reloads nothing behind the new one.
        val lookups = driver.backend.requests.count { it.first == "channel/1" }
        driver.settle(8.0)
        assertEquals(lookups, driver.backend.requests.count { it.first == "channel/1" })
        val manager = driver.app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        // Offline, the positive button leads to yet another dialog instead of a reload; back
        // online, it clears every dialog and the channel plays.
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(1.0)
        val online = driver.dialog()!!
        assertNotSame(offline, online)
        shadowOf(manager).setActiveNetworkInfo(network)
        online.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(2.0)
        assertNull(driver.dialog())
        assertEquals("READY playing", driver.playerState())
    }

    @Test
    fun exitDialog() {
        watch()
        // BACK on a playing channel opens the exit dialog.
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(0.5)
        // Back on the dialog cancels it and the channel plays again.
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(2.0)
        assertNull(driver.dialog())
        assertEquals("READY playing", driver.playerState())
        // Asked a second time, the exit dialog's positive button finishes the activity captured
        // before the click.
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(0.5)
        val dialog = driver.dialog()!!
        assertTrue(driver.screen(), driver.texts().contains(driver.activity.getString(2132083079)))
        val activity = driver.activity
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(0.2)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pressAgainWhileChannelChangeIsStuckThenSecondBackExits() {
        watch()
        driver.settle(8.0)
        // LEFT opens the drawer, whose profile button then opens the profile.
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT)
        driver.settle(1.0)
        // Back from the profile, a channel click does not play: the change stays under way.
        driver.click("profileButton")
        driver.settle(1.0)
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(1.0)
        // The menu key opens the drawer and leaves inProfile set.
        driver.key(KeyEvent.KEYCODE_MENU)
        driver.settle(1.0)
        // Picks the second category and then its second channel while that change is stuck.
        main().binding.categoryGrid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle(1.0)
        main().binding.channelList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle(1.0)
        driver.key(KeyEvent.KEYCODE_MENU)
        driver.settle(1.0)
        val pressAgain = driver.activity.getString(R.string.press_again)
        // The first BACK shows the press-again hint rather than exiting.
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(0.5)
        assertTrue(driver.screen(), driver.texts().contains(pressAgain))
        // The window for the second press lasts two seconds.
        driver.settle(2.5)
        // The window has lapsed, so this BACK counts as a first press again and the activity keeps
        // running.
        driver.key(KeyEvent.KEYCODE_BACK)
        driver.settle(0.5)
        assertFalse(main().isFinishing)
        // This security manager allows every permission check but turns System.exit into a
        // SecurityException, so the app's exit can be observed without ending the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // A second BACK within the window exits, and the exception proves System.exit was
            // called.
            assertThrows(SecurityException::class.java) { driver.key(KeyEvent.KEYCODE_BACK); driver.settle(0.5) }
        } finally {
            // Removed in finally, so the remaining tests run without it.
            System.setSecurityManager(null)
        }
        assertTrue(main().isFinishing)
    }

    @Test
    fun noChannelsShowsNoChannelFragment() {
        watch("joao", "tv5678")
        assertTrue(driver.fragments().any { it is NoChannelFragment })
        // joao's account has no VOD.
        assertEquals(View.GONE, main().binding.vodView.visibility)
    }

    @Test
    fun keysReachPlayerAndStoredLanguageApplies() {
        // The stored language is applied at startup and switches the default locale.
        driver.prefs.edit().putString("SELECTED_LANGUAGE", "en").commit()
        watch()
        driver.key(KeyEvent.KEYCODE_INFO)
        assertEquals(KeyEvent.KEYCODE_INFO, player().channelReceiver.lastKeyCode)
        assertEquals("en", Locale.getDefault().language)
        // Paused and resumed, the player plays again and takes the keys.
        val manager = main().supportFragmentManager
        // Capping the player at STARTED pauses it, and raising it to RESUMED resumes it,
        // exercising pause and resume without leaving the activity.
        manager.beginTransaction().setMaxLifecycle(player(), Lifecycle.State.STARTED).commitNow()
        driver.settle(0.5)
        manager.beginTransaction().setMaxLifecycle(player(), Lifecycle.State.RESUMED).commitNow()
        driver.settle(3.0)
        assertEquals("READY playing", driver.playerState())
        driver.key(KeyEvent.KEYCODE_1)
        assertEquals(KeyEvent.KEYCODE_1, player().channelReceiver.lastKeyCode)
        // Digits typed after the resume still reach the receiver and start numeric entry.
        assertEquals("1", player().channelInputView!!.text.toString())
    }
}
