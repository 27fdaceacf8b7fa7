/*
 * Runs client activation in a coroutine. It loads the availability zone and calls the activator,
 * then stops on bypass, activation threshold, usage quota or a failed activation-ratio draw. It
 * then fetches the injected configuration and stops on a low-RAM device or VPN. Otherwise it
 * builds a DnaConfiguration and passes it to success. Each stop throws ActivationException, which
 * the catch block turns into a StateManager update. Any other failure goes to the context's
 * exception handler, if one is present, and is recorded as ACTIVATION_FAILED.
 */
package io.dravoza.dna.core.context.loader

import android.content.Context
import io.dravoza.dna.core.State
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.Infrastructure
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.getConfiguration
import io.dravoza.dna.core.utils.isLowRamDevice
import io.dravoza.dna.core.utils.isVpnConnected
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call

/**
 * Returns the launched Job; success runs only after every gate below has passed, and inside the
 * try, so an exception it throws also ends in ACTIVATION_FAILED.
 */
internal fun dnaAsyncLoad(
    androidContextRef: WeakReference<Context>,
    stateManager: StateManager,
    callFactory: Call.Factory,
    context: CoroutineContext,
    sessionInformation: SessionInformation,
    success: suspend (configuration: DnaConfiguration) -> Unit
) = GlobalScope.launch(context) {
    try {
        loadAvailabilityZone(callFactory, sessionInformation)

        val activatorResponse = activatorRequest(
            callFactory,
            sessionInformation
        )

        // Peer id and token are stored before any gate, so a session disabled below still carries
        // them.
        sessionInformation.setPeerInfos(activatorResponse.peerId, activatorResponse.token)

        if (activatorResponse.bypassed) {
            throw ActivationException(State.DISABLED_BY_BYPASS)
        }

        if (!activatorResponse.backendCounts.contentActivated) {
            throw ActivationException(State.DISABLED_BY_ACTIVATION_THRESHOLD)
        }

        if (activatorResponse.backendCounts.usageQuotaReached) {
            throw ActivationException(State.USAGE_QUOTA_REACHED)
        }

        // rollDice yields a value in [0, 1); with activationRatio 0.3, a roll of 0.45 disables the
        // client while 0.2 lets it continue.
        val diceRollResult = rollDice()

        if (diceRollResult > activatorResponse.customerProperties.activationRatio) {
            throw ActivationException(State.DISABLED_BY_ACTIVATION_RATIO)
        }

        val confResponse = injectedConfRequest(callFactory, sessionInformation)

        val lowCapacityEnabled = confResponse.nativeConf.booleanConfigurations.getConfiguration(
            Configurations.ENABLE_LOW_CAPACITY_DEVICES
        )
        // The RAM check runs only when low-capacity devices are not enabled by the configuration.
        if (!lowCapacityEnabled && isLowRamDevice(androidContextRef)) {
            throw ActivationException(State.DISABLED_FOR_INSUFFICIENT_CAPACITY)
        }

        val forceQosTesterOnVpn = confResponse.nativeConf.booleanConfigurations.getConfiguration(
            Configurations.FORCE_QOS_TESTER_ON_VPN
        )
        val killOnVpnActivation = confResponse.nativeConf.getBooleanConfiguration(
            Configurations.KILL_ON_VPN_ACTIVATION
        )
        // A collected Context reads as not connected, so the kill switch cannot fire in that case.
        val vpnConnected = isVpnConnected(androidContextRef)

        // Kill switch: stop activation on VPN unless the configuration forces the QoS tester
        if (!forceQosTesterOnVpn && killOnVpnActivation && vpnConnected) {
            throw ActivationException(
                State.DEFINITELY_DISABLED,
                "Interrupt SDK activation due to VPN"
            )
        }

        sessionInformation.run {
            peerAgentConfLabel = confResponse.peerAgentConfLabel
            sdkConfLabel = confResponse.sdkConfLabel
        }

        // Mutates customerProperties before it is handed into DnaConfiguration, so the built
        // configuration sees the SSAI variant.
        activatorResponse.customerProperties.ssaiVariant = confResponse.nativeConf.stringConfigurations.getConfiguration(
            Configurations.HLS_SSAI_VARIANT
        )

        // The `!!` throws if DnaCoroutineContext is absent from the context; that lands in the
        // generic branch as ACTIVATION_FAILED.
        val dnaContext = coroutineContext[DnaCoroutineContext]!!

        val backendUrl = dnaContext.backendUrl

        // Combines the backend URL from the coroutine context with the paths returned by the
        // activator.
        val infrastructure = Infrastructure(
            backendUrl,
            activatorResponse.backendPaths.signalingPath,
            activatorResponse.backendPaths.trackerPath,
            activatorResponse.backendPaths.klaraPath
        )

        val qosTesterRatio = confResponse.nativeConf.numberConfigurations.getConfiguration(
            Configurations.QOS_TESTER_RATIO
        ).toDouble()

        val statsSenderRatio = confResponse.nativeConf.numberConfigurations.getConfiguration(
            Configurations.ANALYTICS_STATS_SENDER_RATIO
        ).toDouble()

        val controlSenderRatio = confResponse.nativeConf.numberConfigurations.getConfiguration(
            Configurations.ANALYTICS_CONTROL_SENDER_RATIO
        ).toDouble()
        val connectionSenderRatio = confResponse.nativeConf.numberConfigurations.getConfiguration(
            Configurations.ANALYTICS_CONNECTION_SENDER_RATIO
        ).toDouble()

        // A forced tester on VPN skips the draw; with qosTesterRatio 0.1, a roll of 0.05 makes
        // this peer a tester.
        val qosTester = (forceQosTesterOnVpn && vpnConnected) || rollDice() < qosTesterRatio
        // A QoS tester always sends stats and never sends control or connection data;
        // short-circuiting skips those draws.
        val statsSender = qosTester || rollDice() < statsSenderRatio
        val controlSender = !qosTester && rollDice() < controlSenderRatio
        val connectionSender = !qosTester && rollDice() < connectionSenderRatio

        val dnaConfiguration = DnaConfiguration(
            qosTester,
            statsSender,
            controlSender,
            connectionSender,
            sessionInformation,
            activatorResponse.customerProperties,
            infrastructure,
            confResponse.nativeConf
        )

        success(dnaConfiguration)
    } catch (e: CancellationException) {
        // Ignore if job was cancelled
    } catch (e: ActivationException) {
        // Records the specific state carried by the gate that stopped activation, not
        // ACTIVATION_FAILED.
        stateManager.updateState(e.state)
    } catch (e: Exception) {
        coroutineContext[CoroutineExceptionHandler]?.apply {
            val message = "Impossible to initialize properly DNA client, cause:${e.message}"
            val throwable = DnaInitializationException(
                "Dna initialization exception.",
                message,
                e
            )

            this.handleException(coroutineContext, throwable)
        }
        // Runs whether or not a handler was found.
        stateManager.updateState(State.ACTIVATION_FAILED)
    }
}

/**
 * Both helpers fall back to false once the weak reference is cleared, so a missing Context never
 * blocks activation.
 */
private fun isLowRamDevice(reference: WeakReference<Context>): Boolean =
    reference.get()?.let { it.isLowRamDevice() } ?: false

private fun isVpnConnected(reference: WeakReference<Context>): Boolean =
    reference.get()?.let { it.isVpnConnected() } ?: false

internal fun rollDice(): Double {
    // Builds a new generator per call, seeded from a random UUID string; nextDouble returns a
    // value in [0, 1).
    val secureRandom = SecureRandom.getInstance("SHA1PRNG")
    secureRandom.setSeed(UUID.randomUUID().toString().toByteArray(Charset.forName("UTF-8")))
    return secureRandom.nextDouble()
}
