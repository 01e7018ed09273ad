package co.belvirex.app.webview.utils.listeners

/** Implemented by the screen that hosts a web page and shows its title. */
interface UpdatePageTitleListener {
    fun updatePageTitle(title: String?)
}
