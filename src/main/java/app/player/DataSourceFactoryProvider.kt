/*
 * Each call builds a new DefaultDataSource.Factory from the attached fragment's context.
 */
package app.player

import androidx.media3.datasource.DefaultDataSource

class DataSourceFactoryProvider(val fragment: PlayerFragment) :
    Function0<DefaultDataSource.Factory> {
    override fun invoke() = DefaultDataSource.Factory(fragment.requireContext())
}
