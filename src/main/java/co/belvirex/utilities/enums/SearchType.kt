/*
 * Tells a search the user asked for apart from one fetching the next page.
 */
package co.belvirex.utilities.enums

enum class SearchType {
    USER_REQUESTED_SEARCH,
    NEXT_PAGE
}
