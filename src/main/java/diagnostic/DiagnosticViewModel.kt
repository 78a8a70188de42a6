/*
 * Empty ViewModel; DiagnosticFragment gets a fragment-scoped instance of it.
 */
package diagnostic

import androidx.lifecycle.ViewModel

class DiagnosticViewModel : ViewModel() {
}
