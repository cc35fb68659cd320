package br.cdn.tv.br.stbnative.utils.config

/** Keys of assets/config.properties; a preference of the same name overrides each. */
enum class PropertiesEnum {
    /**
     * The entry names are the lookup keys; renaming one changes both the property and the
     * preference key.
     */
    BASE_URL,
    SHOULD_AUTO_START,
    SHOULD_UPDATE_XML,
    LASTCHAN,
}
