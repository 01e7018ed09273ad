/*
 * Checks the domain models' parsing and serialisation under Robolectric: Gson's handling of the
 * access flags and product badges, including their defaults and JSON keys, the JSON written from
 * fields of a Parse object, and a navigation item's round trip through a Parcel. Each test builds
 * its input inline and mostly compares whole objects, so the models' equality decides the results.
 */
package co.belvirex.commondomain

import android.os.Parcel
import co.belvirex.commondomain.app.Access
import co.belvirex.commondomain.app.getJson
import co.belvirex.commondomain.app.getJsonFromHashMap
import co.belvirex.commondomain.productbadges.network.response.BadgeText
import co.belvirex.commondomain.productbadges.network.response.ProductBadge
import co.belvirex.commondomain.productbadges.network.response.ProductBadgesResponse
import co.belvirex.commondomain.productbadges.network.response.enums.BadgeCornerRadius
import co.belvirex.commondomain.productbadges.network.response.enums.HorizontalBadgePosition
import co.belvirex.commondomain.settings.NavigationItem
import com.google.gson.Gson
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonDomainTest {

    @Test
    fun parsesAccessFlagsWithDefaults() {
        // An empty JSON object must give the same flags as the no-argument constructor, so the
        // Kotlin defaults have to survive Gson's construction; a lost default would show here as
        // false or null.
        assertEquals(Access(), Gson().fromJson("{}", Access::class.java))
        // attentiveQaOnly is the one flag whose default the test pins, and it is true.
        assertEquals(true, Access().attentiveQaOnly)
        // The JSON keys differ from the property names, with hyphens and mixed case, so each
        // property must be mapped from its own key; a wrong key would leave the default and fail
        // the comparison.
        assertEquals(
            Access(insightsTracker = true, customBlocksBeta = false, badgingDev = true, attentiveQaOnly = false),
            Gson().fromJson(
                """{"insights-tracker":true,"custom-blocks-beta":false,"DEV_Only-badging":true,"attentive-QA-only":false}""",
                Access::class.java
            )
        )
    }

    @Test
    fun parsesProductBadgesWithDefaults() {
        // The first badge sets every field; the second sets only an id, an empty text object and
        // an unknown position, "diagonal".
        val response = Gson().fromJson(
            """{"badges":[
              {"id":"b1","horizontalPosition":"right","cornerRadius":"pill","fontColor":"#fff","backgroundColor":"#000",
               "tags":["sale"],"excludeTags":["gift"],"text":{"description":"Sale"}},
              {"id":"b2","horizontalPosition":"diagonal","text":{}}
            ]}""",
            ProductBadgesResponse::class.java
        )

        // b2 must equal a badge built from its id and BadgeText() alone, so the unknown position
        // has to end up as the constructor's default for that field instead of failing the parse.
        assertEquals(
            listOf(
                ProductBadge("b1", HorizontalBadgePosition.RIGHT, BadgeCornerRadius.PILL, "#fff", "#000", listOf("sale"), listOf("gift"), BadgeText("Sale")),
                ProductBadge(id = "b2", text = BadgeText())
            ),
            response.badges
        )
        // A response with no badges key must give an empty list, not null.
        assertEquals(listOf<ProductBadge>(), Gson().fromJson("{}", ProductBadgesResponse::class.java).badges)
    }

    @Test
    fun writesParseObjectFieldsAsJson() {
        // A nested ParseObject is expected to come out of getJson as a JSON object of its own
        // fields.
        val nested = ParseObject("Theme").apply { put("accent", "#123456"); put("rounded", true) }
        val app = ParseObject("App").apply {
            put("theme", nested)
            put("links", mapOf("faq" to "https://faq"))
        }

        // Read back as a Map, the nested fields keep their types: the colour as a string, rounded
        // as a boolean.
        assertEquals(mapOf("accent" to "#123456", "rounded" to true), Gson().fromJson(app.getJson("theme"), Map::class.java))
        // A plain map field is written as compact JSON, so the expected string is exact, with no
        // spaces.
        assertEquals("""{"faq":"https://faq"}""", app.getJsonFromHashMap("links"))
        // getJsonFromHashMap must give null both for a key that is absent and for a field that
        // holds a ParseObject rather than a map.
        assertNull(app.getJsonFromHashMap("missing"))
        assertNull(app.getJsonFromHashMap("theme"))
    }

    @Test
    fun parcelsNavigationItemWithSubItems() {
        // The parent carries one sub-item, and isTitleHidden is set outside the constructor, so it
        // has to travel through the parcel as well.
        val item = NavigationItem("Women", "w.png", null, listOf(NavigationItem("Dresses", null, 42L, null))).apply { isTitleHidden = true }
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // The parcel must be rewound before reading; otherwise createFromParcel would start where
        // writing ended.
        parcel.setDataPosition(0)

        val read = NavigationItem.CREATOR.createFromParcel(parcel)

        // Equality of the whole item, sub-item list included, shows that both levels survive the
        // parcel.
        assertEquals(item, read)
        assertNull(read.collectionId)
        assertEquals(42L, read.itemId)
        // The item was written with isTitleHidden set, so the copy read back must report showTitle
        // as false.
        assertEquals(false, read.showTitle)
    }
}
