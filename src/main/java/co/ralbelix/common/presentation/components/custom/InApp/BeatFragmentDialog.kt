/*
 * Shows an instance of a given Fragment class inside a dialog layout that has a content container,
 * a background view and a close text. The nested Builder copies its settings onto a new dialog,
 * taking the fragment manager from the Context cast to AppCompatActivity, and show() then uses
 * that manager. Once the view exists, listeners are wired and, on a fresh start only, the content
 * fragment is created by reflection, given its arguments and added through the child fragment
 * manager.
 */
package co.ralbelix.common.presentation.components.custom.InApp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.ralbelix.common.R
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.bind
import kotlin.reflect.KClass

class BeatFragmentDialog<ContentFragment : Fragment> : DialogFragment() {
    init {
        // Setting the style in the constructor puts it in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.TBLabsTheme_BeatFragmentDialog)
    }

    /**
     * Assigned only in Builder.build, so reading it on a dialog made any other way throws.
     */
    lateinit var fragment: KClass<out ContentFragment>; private set
    var fragmentArguments: Bundle? = null; private set
    lateinit var supportFragmentManager: FragmentManager; private set
    /**
     * These defaults stay in force whenever the Builder leaves the matching value null.
     */
    var autoDismiss = true; private set
    var dismissOnBackgroundClick = true; private set
    var closeContentDescription = "fragmentDialogCloseButton"; private set

    private val container by bind<FrameLayout>(R.id.dialogContainerLayout)
    private val background by bind<View>(R.id.dialogBackgroundView)
    private val close by bind<TaxibeatTextView>(R.id.dialogCloseText)

    override fun onPause() {
        // With autoDismiss on, the dialog closes each time this fragment is paused, for example
        // when the app goes to the background.
        if (autoDismiss && (dialog?.isShowing == true)) {
            dialog?.dismiss()
        }
        super.onPause()
    }

    fun show() {
        // The tag is this dialog class's canonical name.
        show(supportFragmentManager, javaClass.canonicalName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.layout_beat_fragment_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()

        // On restore the child fragment manager brings back the content fragment itself, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            initFragment()
        }
    }

    private fun initViews() {
        // Consumes clicks on the content so they don't reach the background
        container.setOnClickListener { }
        // When this is false, background taps do nothing and the close text remains the way to
        // dismiss.
        if (dismissOnBackgroundClick)
            background.setOnClickListener { dismiss() }
        close.contentDescription = closeContentDescription
        close.setOnClickListener { dismiss() }
    }

    private fun initFragment() {
        // newInstance needs a public no-argument constructor, or it throws; arguments are attached
        // only when a Bundle was given.
        val instance = fragment.java
            .newInstance()
            .also {
                fragmentArguments?.let { args ->
                    it.arguments = args
                }
            }
        transact(instance)
    }

    private fun transact(instance: ContentFragment) {
        childFragmentManager.beginTransaction().run {
            // Tagged with the content class's canonical name so it can be found again by that tag.
            add(container.id, instance, fragment.java.canonicalName)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Each setting left null means build keeps the dialog's default for it.
     */
    @Suppress("UNCHECKED_CAST")
    data class Builder<ContentFragment : Fragment>(
        private val fragment: KClass<out ContentFragment>,
        var arguments: Bundle? = null,
        var autoDismiss: Boolean? = null,
        var dismissOnBackgroundClick: Boolean? = null,
        var closeContentDescription: String? = null
    ) {

        fun withFragmentArguments(arguments: Bundle) = apply {
            this.arguments = arguments
        }

        fun withAutoDismiss(autoDismiss: Boolean) = apply {
            this.autoDismiss = autoDismiss
        }

        fun withDismissOnBackgroundClick(dismissOnBackgroundClick: Boolean) = apply {
            this.dismissOnBackgroundClick = dismissOnBackgroundClick
        }

        fun withCloseContentDescription(closeContentDescription: String) = apply {
            this.closeContentDescription = closeContentDescription
        }

        fun build(context: Context): BeatFragmentDialog<ContentFragment> {
            return BeatFragmentDialog<ContentFragment>().also {
                // The context must be an AppCompatActivity, or this cast throws
                // ClassCastException.
                it.supportFragmentManager = (context as AppCompatActivity).supportFragmentManager
                it.fragment = fragment
                it.fragmentArguments = arguments
                autoDismiss?.let { autoDismiss -> it.autoDismiss = autoDismiss }
                dismissOnBackgroundClick?.let { dismissOnBackgroundClick ->
                    it.dismissOnBackgroundClick = dismissOnBackgroundClick
                }
                closeContentDescription?.let { contentDescription ->
                    it.closeContentDescription = contentDescription
                }
            }
        }
    }
}
