/*
 * Checks a start with no stored refresh token: the app must land on LoginActivity, directly or
 * after an update check that fails or has no backend address.
 */
package br.cdn.tv.br.stbnative

import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A start without a stored session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class StartTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun withoutSessionOpensLogin() {
        driver.launch()
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
        assertTrue(driver.view("input").isShown && driver.view("password").isShown)
    }

    @Test
    fun updateCheckFetchesDescriptorThenLoginOnFailure() {
        driver.prefs.edit().putString("SHOULD_UPDATE_XML", "true").commit()
        // The flag turns the update check on; the descriptor then answers 500, yet it must still
        // be requested before the login screen shows.
        driver.backend.failing += "apks/update-stb.xml"
        driver.launch()
        driver.settle(3.0)
        assertTrue(driver.backend.requests.any { it.first == "apks/update-stb.xml" })
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
    }

    @Test
    fun updateCheckWithoutAddressGoesToLogin() {
        // AppDriver's init stored BackendStub's address; this later commit overwrites it with an
        // empty one.
        driver.prefs.edit().putString("SHOULD_UPDATE_XML", "true").putString("BASE_URL", "").commit()
        driver.launch()
        driver.settle(2.0)
        assertEquals(LoginActivity::class.java, driver.activity.javaClass)
    }
}
