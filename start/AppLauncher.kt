// Starts the app under Robolectric (its host), with the backend stand-in from stubs/; not a test.
//   mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="text:input=maria;click:button;wait:3"
package br.cdn.tv.br.stbnative

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class AppLauncher {
    @Test
    fun launch() {
        val driver = AppDriver()
        // "prefs" takes key=value pairs split by ';', and pairs without '=' are ignored. They are
        // written after the driver's BASE_URL, so they can replace it, and before launch.
        System.getProperty("prefs").orEmpty().split(';').filter { '=' in it }.forEach {
            driver.prefs.edit().putString(it.substringBefore('='), it.substringAfter('=')).commit()
        }
        driver.launch()
        println("== start\n" + driver.screen())
        // Blank steps are skipped, so a trailing ';' is harmless.
        System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            driver.step(step)
            println("== $step\n" + driver.screen())
        }
        driver.close()
    }
}
