/*
 * Handles two kinds of click chosen by type: 0 pushes a PurchaseFragment onto the home screen's
 * back stack, and any other value validates the diagnostic form and sends a report. The report
 * path checks, in order, the selected issues, the name field, the email field and the concern
 * field, stopping at the first failure. When all pass and Logger2 has an instance, it gzips the
 * log file followed by a text report and posts it to the upload URL, then shows filterLayout and
 * two seconds later calls showLinearLayoutRoutine.
 */
package app.ui.adapter

import analytics2.HttpRequestTask
import analytics2.Logger2
import analytics2.LoggingResponseListener
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import com.fentalin.app.ui.home.HomeActivity
import com.fentalin.firetv.R
import diagnostic.DiagnosticFragment
import ui.PurchaseFragment
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.GZIPOutputStream

class ClickHandler(private val type : Int, private val any: Any) : View.OnClickListener {
    override fun onClick(v : View) {
        when (type) {
            0-> {
                // For type 0 the passed object must be a PopularContentsAdapter whose context is a
                // HomeActivity, or the casts throw.
                val adapter = any as PopularContentsAdapter
                val manager = (adapter.context as HomeActivity).supportFragmentManager
                val transaction = manager.beginTransaction()
                val popularContentFragment = PurchaseFragment()
                transaction.add(R.id.container, popularContentFragment, "PurchaseFragment")
                transaction.addToBackStack(null)
                transaction.commit()
            }

            else -> {
                // Every type other than 0 expects a DiagnosticFragment.
                val fragment = any as DiagnosticFragment
                val selectedReasons = fragment.selectedIssues
                if (selectedReasons.isEmpty()) {
                    Toast.makeText(
                        fragment.context,
                        "please select a reason",
                        Toast.LENGTH_LONG
                    ).show()

                } else if (fragment.binding.queryInput.text.isNullOrEmpty() || fragment.binding.queryInput.text?.trim()
                        ?.isEmpty() == true
                ) {
                    // Whitespace-only names are rejected too, through the trim check.
                    fragment.binding.queryInput.requestFocus()
                    fragment.binding.queryInput.error =
                        fragment.getString(R.string.please_enter_your_name) // Show error
                } else if (fragment.binding.filterInput.text.isNullOrEmpty() ||
                    !android.util.Patterns.EMAIL_ADDRESS.matcher(
                        fragment.binding.filterInput.text
                    ).matches()
                ) {
                    // Only text matching the platform email pattern gets past this check.
                    fragment.binding.filterInput.requestFocus()
                    fragment.binding.filterInput.error =
                        fragment.getString(R.string.please_enter_a_valid_email_address) // Show error
                } else if (fragment.binding.searchInput.text.isNullOrEmpty() || fragment.binding.searchInput.text?.trim()
                        ?.isEmpty() == true
                ) {
                    fragment.binding.searchInput.requestFocus()
                    fragment.binding.searchInput.error =
                        fragment.getString(R.string.please_enter_your_concern) // Show error
                } else {
                    val logger = Logger2.instance
                    if (logger != null) {
                        val email = fragment.binding.filterInput.text.toString()
                        val problemTitle = fragment.binding.queryInput.text.toString()
                        val description = fragment.binding.searchInput.text.toString()
                        // The email is appended as typed after uploadUrl, and pos carries the
                        // description length, so a 40-character description adds "&pos=40".
                        val url = logger.uploadUrl + email + "&pos=" + description.length
                        Log.d("Logger", "logging for user " + email + " problem description " + description)
                        try {
                            val input = logger.resolver.openInputStream(logger.fileUri) as FileInputStream
                            val byteStream = ByteArrayOutputStream()
                            val gzipStream: OutputStream = GZIPOutputStream(byteStream)
                            // copy the log file into the compressed stream
                            var read = 1
                            // Reads whatever available() reports on each pass and stops once read
                            // returns 0 or -1.
                            while (read > 0) {
                                val available = input.available()
                                val buffer = ByteArray(available)
                                read = input.read(buffer, 0, available)
                                gzipStream.write(buffer)
                            }
                            val callback = LoggingResponseListener()
                            val manufacturer = Build.MANUFACTURER
                            // The report lists device info, name, email and one line per selected
                            // issue, and is compressed after the log bytes so both land in one
                            // gzip body.
                            var report = logger.deviceInfo + "User name: " + problemTitle + "\n"
                            report = report + "email: " + email + "\n"
                            report = report + "problem list:\n"
                            for (i in 0 until selectedReasons.size) {
                                report = report + selectedReasons[i] + "\n"
                            }
                            gzipStream.write((report + "\n\n\n***** User description: *****\n" + description).toByteArray())
                            // Closing writes the gzip trailer, which must happen before
                            // toByteArray takes the bytes.
                            gzipStream.close()
                            HttpRequestTask(callback, url, byteStream.toByteArray()).execute()
                        } catch (e: IOException) {
                            // On an IOException nothing is sent, but the confirmation below still
                            // runs.
                            e.printStackTrace()
                        }
                    }
                    // Reached whether or not a logger existed or the upload started.
                    fragment.binding.filterLayout.visibility = View.VISIBLE
                    val mRunnable = {
                        fragment.showLinearLayoutRoutine();
                    }
                    // The no-argument Handler posts to the calling thread's looper, the main
                    // thread for a click.
                    Handler().postDelayed(mRunnable, 2000)
                }

            }
        }
    }
}
