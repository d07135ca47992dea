/*
 * Kotlin wrapper over CustomDialog.Builder for a dialog with a message, a confirm button and a
 * cancel button. The setters fill fields; show() creates the dialog, restyles and rewires its
 * positive button, then shows it.
 */
package com.talnovex.clean.widget.Dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.talnovex.CleanSpirit.R

/** A confirm dialog (CustomDialog) built by setters: message, positive text, its colour and action. */
class DialogBuilder(private val context: Context) {
    private var message: String? = null
    private var positive: String? = null
    private var positiveColor: Int? = null
    private var positiveListener: ((View) -> Unit)? = null

    /**
     * apply returns this builder, so the nullable return type is never null here.
     */
    fun setMessage(message: String): DialogBuilder? = apply { this.message = message }

    fun setPositiveButton(text: String): DialogBuilder? = apply { positive = text }

    fun setPositiveColor(color: Int): DialogBuilder? = apply { positiveColor = color }

    fun setPositiveListener(listener: (View) -> Unit): DialogBuilder? = apply { positiveListener = listener }

    /** The positive button runs the action and closes the dialog; cancel only closes it. */
    fun show() {
        // A null message or positive text reaches CustomDialog.Builder as null and hides that
        // view.
        val dialog = CustomDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positive) { d, _ -> d.dismiss() }
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .create()
        // Looked up after create(), which has already set the content view. The click listener set
        // below replaces the dismiss-only listener given above.
        val button = dialog.window!!.decorView.findViewById<TextView>(R.id.positiveButton)!!
        positiveColor?.let { button.setTextColor(it) }
        // Dismisses first, then runs the action with the clicked view.
        button.setOnClickListener { v ->
            dialog.dismiss()
            positiveListener?.invoke(v)
        }
        dialog.show()
    }
}
