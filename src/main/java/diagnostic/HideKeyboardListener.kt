/*
 * Click listener that hides the soft keyboard for DiagnosticFragment's window, whatever view was
 * clicked.
 */
package diagnostic

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class HideKeyboardListener(val fragment: DiagnosticFragment): View.OnClickListener {
    override fun onClick(view: View) {
        /* hide keyboard */
        val imm = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of the fragment's root view, not the clicked view's.
        imm.hideSoftInputFromWindow(fragment.requireView().windowToken, 0)
    }
}
