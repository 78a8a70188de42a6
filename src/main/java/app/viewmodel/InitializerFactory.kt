package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * This is the default Factory implementation
 * that will be used to initialize ViewModels.
 *
 * @param initializers The initializer is a lambda that can be called to instantiate the ViewModel.
 */

public class InitializerFactory(
    vararg initializers: ViewModelInitializer<*>,
) : ViewModelProvider.Factory {
    private val initializers: Array<out ViewModelInitializer<*>>

    init {
        this.initializers = initializers
    }

    /**
     * Creates a new instance of the given [Class].
     *
     *
     * Properties lifecycle.
     * When defining a [ViewModelProvider.Factory] that returns an instance of a [ViewModel], keep in mind
     * that the factory might be used multiple times to obtain ViewModel instances.
     *
     *
     * This leads to the following properties:
     *
     *  * Any number of ViewModel instances may be created by this factory.
     *  * The factory should not keep any strong references to any of the created instances.
     * The caller of this method is responsible for managing the lifecycle of the instances returned.
     *  * The created [ViewModel] should receive the dependencies it needs from the `extras` parameter
     * instead of keeping strong references.
     *
     *
     * This guarantees that calling clients of the factory can safely manage the possible
     * lifecycle of any ViewModel returned.
     *
     * @param modelClass a `Class` whose instance is requested
     * @param extras an additional information for this creation request
     * @param <T> The type parameter for the ViewModel.
     * @return a newly created ViewModel
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The loop does not stop at the first match, so when several initializers share a class,
        // the last one wins.
        var viewModel: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.viewModelClass == modelClass) {
                val createdViewModel = initializer.initializer(extras)
                // A non-ViewModel result clears any earlier match rather than keeping it.
                viewModel = if (createdViewModel is ViewModel) {
                    createdViewModel
                } else {
                    null
                }
            }
        }
        // Throws IllegalArgumentException when no initializer matches modelClass or the last match
        // returned no ViewModel.
        requireNotNull(viewModel) { "No initializer set for given class " + modelClass.name }
        // The cast is unchecked; it holds only if the initializer's result really is modelClass.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
