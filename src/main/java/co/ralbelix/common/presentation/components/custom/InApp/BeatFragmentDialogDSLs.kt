/*
 * Kotlin DSL helpers: one configures a Builder through a lambda, then builds and shows the dialog
 * in one call.
 */
package co.ralbelix.common.presentation.components.custom.InApp

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

fun <ContentFragment : Fragment> Context.showBeatFragmentDialog(
    fragment: KClass<ContentFragment>,
    block: BeatFragmentDialog.Builder<ContentFragment>.() -> Unit
): BeatFragmentDialog<ContentFragment> {
    return BeatFragmentDialog.Builder(fragment)
        .apply(block)
        .build(this)
        .also {
            it.show()
        }
}

inline fun <ContentFragment : Fragment> BeatFragmentDialog.Builder<ContentFragment>.withArguments(
    block: Bundle.() -> Unit
): Bundle {
    // The Bundle is filled by the block, then stored as the builder's arguments, replacing any set
    // before.
    return Bundle()
        .also {
            it.apply(block)
            arguments = it
        }
}
