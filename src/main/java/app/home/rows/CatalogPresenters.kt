package app.home.rows

import rows.CardPresenter

/** A "banner" row's wide cards. [isFirst] marks the catalogue's first row. */
class BannerPresenter(val isFirst: Boolean, baseUrl: String) : CardPresenter(baseUrl, 320, 180)

/** A "watching" row's cards. */
class WatchingPresenter(val isFirst: Boolean, baseUrl: String) : CardPresenter(baseUrl, 200, 112)

/** Any other row's poster cards. */
class DefaultPresenter(val isFirst: Boolean, baseUrl: String) : CardPresenter(baseUrl, 120, 180)
