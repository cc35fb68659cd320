/*
 * Maps the update element with Simple XML: extra elements are tolerated, and absent ones leave the
 * field initialisers in place.
 */
package update

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** The update descriptor /apks/update-stb.xml. */
@Root(name = "update", strict = false)
class UpdateConfig {
    @field:Element(name = "versionCode", required = false)
    var versionCode: Int = 0

    @field:Element(name = "versionName", required = false)
    var versionName: String = ""

    @field:Element(name = "url", required = false)
    var url: String = ""
}
