/*
 * Shows streaming statistics in an inflated layout and refreshes them from InformationCallback
 * reports. Each onInformation call launches a coroutine on a main-looper dispatcher, so the views
 * are only touched on the main thread whatever thread reports. Every such coroutine is a child of
 * one SupervisorJob that is cancelled on detach. The chronometer and progress bar change only when
 * the reported state differs from the last one applied.
 */
package io.dravoza.dna.utils.stats

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView

import io.dravoza.dna.core.InformationCallback
import io.dravoza.dna.core.State
import io.dravoza.dna.utils.PrettyConverter
import io.dravoza.dna.utils.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.android.asCoroutineDispatcher

class StatsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), InformationCallback {

    /**
     * Parent of every update coroutine. Once it is cancelled in onDetachedFromWindow, later
     * launches start already cancelled, so a reattached view no longer updates.
     */
    private val supervisor = SupervisorJob()
    private val dispatcher = Handler(Looper.getMainLooper()).asCoroutineDispatcher()

    private val activationChronometer: Chronometer
    private val cdnTV: TextView
    private val p2pTV: TextView
    private val uploadTV: TextView
    private val connectedCountTV: TextView
    private val offloadTV: TextView

    private val statsLayout: View
    private val progressBar: View

    private fun isActivate(): Boolean {
        return State.RUNNING == latestState
    }

    /**
     * The last state applied to the chronometer and progress bar. It stays null until the first
     * update coroutine runs.
     */
    private var latestState: State? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        supervisor.cancel()
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stats_view_element, this, true)

        activationChronometer = findViewById(R.id.activationChronometer)!!
        cdnTV = findViewById(R.id.cdnTextView)!!
        p2pTV = findViewById(R.id.dnaTextView)!!
        uploadTV = findViewById(R.id.uploadTextView)!!
        connectedCountTV = findViewById(R.id.peerCountTextView)!!
        offloadTV = findViewById(R.id.offloadTextView)!!
        statsLayout = findViewById(R.id.statsLayout)!!
        progressBar = findViewById(R.id.progressBar)!!

        // Queues an initial STARTING update with zero counters, so the text views show values
        // before any real report arrives.
        onInformation(State.STARTING, 0, 0, 0, 0)
    }

    override fun onInformation(state: State, cdnByte: Long, dnaByte: Long, upByte: Long, connectedPeer: Int) {
        GlobalScope.launch(supervisor + dispatcher) {
            cdnTV.text = resources.getString(R.string.cdn, PrettyConverter.bytesToReadableFormat(cdnByte))
            p2pTV.text = resources.getString(R.string.dna, PrettyConverter.bytesToReadableFormat(dnaByte))
            uploadTV.text = resources.getString(R.string.upload, PrettyConverter.bytesToReadableFormat(upByte))
            connectedCountTV.text = resources.getString(R.string.connection_count, connectedPeer)

            val downTotal = dnaByte + cdnByte
            // Gives the percentage of downloaded bytes that came from dna rather than cdn. For
            // example, 300 dna and 100 cdn give 75. A zero total yields 0 instead of dividing by
            // zero.
            val offload = if (downTotal > 0) (dnaByte.toFloat() / downTotal) * 100f else 0f
            offloadTV.text = resources.getString(R.string.offload, offload)

            // Reset only on a state change, so repeated reports in the same state don't restart
            // the timer.
            if (latestState != state) {
                latestState = state
                // The progress bar is hidden once the state has reached RUNNING
                progressBar.visibility =
                    if (latestState != null && latestState!!.ordinal >= State.RUNNING.ordinal) View.GONE else View.VISIBLE

                if (isActivate()) {
                    // The state description is followed by the elapsed time. Setting base to now
                    // makes the count start at zero.
                    activationChronometer.format = state.description + ", duration: %s"
                    activationChronometer.base = SystemClock.elapsedRealtime()
                    activationChronometer.start()
                } else {
                    // Any state other than RUNNING freezes the timer and shows only the state
                    // description.
                    activationChronometer.stop()
                    activationChronometer.text = state.description
                }
            }
        }
    }

}
