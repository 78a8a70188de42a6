package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.l0_2
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * This is used to get the Factory.
 *
 * @param <T> the type of [ViewModel].
 */

public class ViewModelInitializer<T : ViewModel>(
    viewModelClass: Class<T>
){
    /**
     * Class instance for given [ViewModel] class.
     */
    public val viewModelClass: Class<T>

    /**
     * A function that creates your ViewModel when it's needed.
     */
    public val initializer: (CreationExtras) -> T
    /**
     * Every instance shares the same library initializer whatever class is given, so only the
     * class check in the factory tells instances apart.
     */
    init {
        this.viewModelClass = viewModelClass
        // the only initializer used is the lifecycle library's own one
        @Suppress("UNCHECKED_CAST")
        this.initializer = l0_2.d.k as (CreationExtras) -> T
    }

}
