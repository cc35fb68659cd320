/*
 * The drm/license reply: one nullable value per DRM scheme.
 */
package br.cdn.tv.br.stbnative.data.model

data class LicenseData(val widevine: String?, val playready: String?)
