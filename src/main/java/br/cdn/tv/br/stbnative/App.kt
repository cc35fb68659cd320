/*
 * The application class; Hilt_App supplies its component.
 */
package br.cdn.tv.br.stbnative

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Hilt_App()
