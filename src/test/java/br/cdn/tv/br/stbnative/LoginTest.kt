/*
 * Checks sign-in under Robolectric against the driver's backend. Correct credentials open the
 * player and persist the session, while a wrong password, an unreachable backend, a server error
 * and an empty field each keep the login screen. signIn fills both fields, clicks and settles, and
 * assertMessage checks both the activity and the shown message.
 */
package br.cdn.tv.br.stbnative

import app.player.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Signing in, and each way it fails. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoginTest {
    /**
     * Each test starts on the launched login screen.
     */
    private val driver = AppDriver().launch()

    @After
    fun close() = driver.close()

    private fun signIn(user: String, password: String) {
        driver.text("input", user)
        driver.text("password", password)
        driver.click("button")
        driver.settle(3.0)
    }

    private fun assertMessage(id: Int) {
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
        assertTrue(driver.texts().contains(driver.activity.getString(id)))
    }

    @Test
    fun rightPasswordStoresSessionAndOpensPlayer() {
        // A slow channel sync leaves the main thread free.
        driver.backend.slow["channels"] = 2500
        driver.text("input", "maria")
        driver.text("password", "tv1234")
        driver.view("button").performClick()
        // Clicking the view directly lets longestStep measure the main thread: with the 2500 ms
        // channel sync pending, no single step may reach 2000 ms.
        assertTrue(driver.longestStep(5.0) < 2000)
        driver.settle(8.0)
        assertEquals(MainActivity::class.java, driver.activity.javaClass)
        assertTrue(driver.fragments().any { it is PlayerFragment })
        assertEquals("Maria Silva", driver.prefs.getString("userName", null))
        assertEquals("maria@example.com", driver.prefs.getString("email", null))
        assertEquals("false", driver.prefs.getString("validated_email", null))
        // The session is persisted: profile fields as strings, a non-empty refresh token, and
        // userData JSON that holds a token.
        assertTrue(driver.prefs.getString("rtoken", "")!!.isNotEmpty())
        assertTrue(driver.prefs.getString("userData", "")!!.contains("\"token\""))
        assertTrue(driver.backend.requests.any { it.first == "channels" })
    }

    @Test
    fun wrongPasswordShowsInvalidCredentials() {
        signIn("maria", "wrong")
        assertMessage(2132082865)
    }

    @Test
    fun unreachableBackendShowsNoNetwork() {
        // With the backend stopped, the login request cannot connect.
        driver.backend.stop()
        signIn("maria", "tv1234")
        assertMessage(2132082733)
    }

    @Test
    fun serverErrorShowsItsMessage() {
        driver.backend.failing += "auth/login"
        signIn("maria", "tv1234")
        assertMessage(2132082853)
    }

    @Test
    fun emptyFieldIsRefused() {
        signIn("maria", "")
        // An empty password sends no login request, and focus goes back to the user field.
        assertFalse(driver.backend.requests.any { it.first == "auth/login" })
        assertTrue(driver.view("input").isFocused)
    }
}
