/*
 * Data binding adapters that let layout XML attach lambdas to an EditText's text changes and to
 * its IME send action.
 */
package com.talnovex.clean.utils.binding

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.databinding.BindingAdapter

@BindingAdapter("onTextChanged")
fun EditText.onTextChanged(action: (String) -> Unit) {
    // addTextChangedListener adds to the existing watchers rather than replacing them, so each
    // invocation registers one more.
    addTextChangedListener(object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null s becomes the string "null" through Kotlin's nullable toString.
            action(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {

        }

    })
}

@BindingAdapter("afterTextChanged")
fun EditText.afterTextChanged(action: (Editable) -> Unit) {
    addTextChangedListener(object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            action(s)
        }

    })
}

@BindingAdapter("sendAction")
fun EditText.sendAction(action: () -> Unit) {
    // Returning true consumes only the send action. Any other IME action returns false, so the
    // default handling still runs.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            action()
            true
        } else {
            false
        }
    }
}
