/*
 * A fragment base that inflates the layout from contentView() and, once the view exists, calls
 * initialize() on first creation or restore() with the saved bundle when recreated. Subclasses
 * build their screen in those two methods rather than overriding the lifecycle.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A fragment shows its contentView(); once the view exists it is initialized, or restored from
 * its saved state when it is recreated.
 */
abstract class BaseFragment : Fragment() {

    @LayoutRes
    abstract fun contentView(): Int

    abstract fun initialize()

    abstract fun restore(savedInstanceState: Bundle)

    open fun handleBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentView(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A non-null bundle picks restore, even if the subclass saved nothing into it.
        if (savedInstanceState == null) initialize() else restore(savedInstanceState)
    }
}
