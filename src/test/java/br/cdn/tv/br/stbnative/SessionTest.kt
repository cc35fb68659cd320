/*
 * Covers a start with a sign-in already stored, and the token upkeep after it. Each test logs in
 * at BackendStub over HTTP and saves the refresh token where the app reads it, then launches
 * MainActivity. Time moves only through settle, which runs the main looper in 0.1 s steps while
 * BackendStub answers on its own threads. Its log of path and carried token, and its issued
 * tokens, are what the tests count.
 */
package br.cdn.tv.br.stbnative

import app.player.DelayedTaskThread
import app.player.NoChannelFragment
import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A start with a stored session, and its upkeep. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SessionTest {
    /**
     * JUnit builds one instance per test, so each test gets its own BackendStub on a free port.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Signs in at the stand-in as the app would and stores the refresh token. */
    private fun storeSession(user: String, password: String) {
        val connection = URL(driver.backend.baseUrl + "auth/login").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.write("""{"user":"$user","password":"$password"}""".toByteArray())
        // The login answer is JSON with an rtoken field; a refused login answers 401, and reading
        // the stream then throws.
        val rtoken = Regex("\"rtoken\":\"([^\"]+)\"").find(connection.inputStream.readBytes().decodeToString())!!.groupValues[1]
        // commit writes at once, so the token is stored before launch.
        driver.prefs.edit().putString("rtoken", rtoken).commit()
    }

    /**
     * single throws unless exactly one PlayerFragment is among the top activity's fragments and
     * their children.
     */
    private fun player() = driver.fragments().filterIsInstance<PlayerFragment>().single()

    @Test
    fun storedSessionRenewsAndOpensPlayerOnFirstCategory() {
        storeSession("maria", "tv1234")
        driver.launch()
        driver.settle(2.0)
        assertEquals(MainActivity::class.java, driver.activity.javaClass)
        assertEquals("Notícias", driver.prefs.getString("categoryName", null))
        // The player must hold a token that BackendStub issued on auth/renew, not the refresh
        // token.
        assertTrue(player().token in driver.backend.issuedTokens)
        // The start syncs the channels once.
        assertEquals(1, driver.backend.requests.count { it.first == "channels" })
    }

    @Test
    fun slowBackendLeavesTheMainThreadFree() {
        storeSession("maria", "tv1234")
        // Both paths answer only after 2.5 s; a step over 2 s would mean the main thread waited on
        // one.
        driver.backend.slow += mapOf("auth/renew" to 2500L, "channels" to 2500L)
        driver.launch()
        assertTrue(driver.longestStep(15.0) < 2000)
        assertTrue(player().isResumed)
    }

    @Test
    fun expiredTokenIsRenewedAtOnce() {
        storeSession("maria", "tv1234")
        driver.launch()
        driver.settle(4.0)
        val renewals = driver.backend.requests.count { it.first == "auth/renew" }
        // Puts the player's expiry a second in the past, then runs its delayed task at once on the
        // test thread.
        player().expireTime = PlayerFragment.now().time - 1000
        DelayedTaskThread(player(), 0).run()
        driver.settle(1.0)
        assertTrue(driver.backend.requests.count { it.first == "auth/renew" } > renewals)
    }

    @Test
    fun rejectedSessionEndsOnChannelHost() {
        storeSession("maria", "tv1234")
        driver.launch()
        driver.settle(1.0)
        // Both token maps are cleared, so the stored refresh token now gets 401 on auth/renew.
        driver.backend.expireSessions()
        val before = driver.backend.requests.size
        driver.launch()
        driver.settle(2.0)
        val requests = driver.backend.requests.drop(before)
        // The generic renew error is retried before the channel host takes over.
        assertTrue(requests.count { it.first == "auth/renew" } >= 4)
        assertTrue(requests.any { it.first == "channels" })
        assertTrue(driver.fragments().any { it is NoChannelFragment })
    }

    @Test
    fun tokenIsRenewedOnScheduleAndCarriedByNextRequests() {
        storeSession("ana", "tv4321")
        driver.launch()
        driver.settle(6.0)
        assertTrue(driver.backend.issuedTokens.size >= 3)
        // MainActivity's own renewals may end after the player's, so the player's token is one
        // of the renewed ones, not always the last issued.
        val renewed = player().token
        // drop(1) leaves out the start's first token, so the player must hold a later one.
        assertTrue(renewed in driver.backend.issuedTokens.drop(1))
        player().fetchEpg(player().playerViewModel.getChannelDTO(0))
        driver.settle(0.5)
        // BackendStub logs each request's t query as its token; the newest guide request must
        // carry the renewed one.
        assertEquals(renewed, driver.backend.requests.last { it.first.startsWith("guide/") }.second)
    }

    @Test
    fun authFailureGoesToLogin() {
        storeSession("maria", "tv1234")
        driver.launch()
        driver.settle(1.0)
        (driver.activity as MainActivity).channelViewModel.authFailed.value = true
        driver.settle(1.0)
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
        // With an empty default, this passes whether the token was removed or blanked.
        assertEquals("", driver.prefs.getString("rtoken", ""))
    }

    @Test
    fun emptyCategoriesGoToLogin() {
        storeSession("maria", "tv1234")
        driver.backend.failing += "categories"
        driver.launch()
        driver.settle(1.0)
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
    }
}
