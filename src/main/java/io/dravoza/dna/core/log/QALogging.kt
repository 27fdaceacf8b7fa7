/*
 * Builds JSON QA log records for HTTP traffic, playback state, signaling messages, analytics
 * requests and peer-to-peer data-channel events, and passes them to Logging tagged with the QA
 * scope plus one scope for the area. Every log call goes through forQA, which returns at once
 * while QA_ENABLED is false, and each record is handed over as a lambda so its JSON is not built
 * while QA logging is off. HTTP request and response bodies are read through the BodyBridge
 * interface, so both follow one set of rules for size, encoding and content type. All P2P events
 * go through one private log helper, which wraps a value string with the connection number, the
 * remote peer id and the role.
 */
package io.dravoza.dna.core.log

import android.util.Base64
import io.dravoza.dna.core.PlaybackState
import io.dravoza.dna.core.analytics.ConnectionAnalytics
import io.dravoza.dna.core.analytics.ControlAnalytics
import io.dravoza.dna.core.analytics.EndSessionAnalytics
import io.dravoza.dna.core.analytics.StatsAnalytics
import io.dravoza.dna.core.analytics.SupportAnalytics
import io.dravoza.dna.core.analytics.TrafficAnalytics
import io.dravoza.dna.core.peer.AnswerPeerDataChannel
import io.dravoza.dna.core.peer.OfferPeerDataChannel
import io.dravoza.dna.core.peer.PeerDataChannel
import io.dravoza.dna.core.peer.asChunksRequest
import io.dravoza.dna.core.peer.asHasSegmentAnswer
import io.dravoza.dna.core.peer.asHasSegmentRequest
import io.dravoza.dna.core.peer.asHeartbeat
import io.dravoza.dna.core.peer.asInfo
import io.dravoza.dna.core.peer.getMessageType
import io.dravoza.dna.core.peer.signaling.MessageSerializer
import io.dravoza.dna.core.peer.signaling.SdpEncoder
import io.dravoza.dna.core.utils.contentType
import io.dravoza.dna.schemas.P2PProtocolMessages.MessageType
import io.dravoza.dna.schemas.SignalingMessages
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

object QALogging {
    /**
     * This is where you control if you want to log QA level messages or not.
     * Switch it to false to disable QA logs altogether.
     */
    const val QA_ENABLED = false

    /**
     * Scope array spread in front of the caller's scopes on every QA log, so each record carries
     * LogScope.QA whatever else it is tagged with.
     */
    val FAST_QA_SCOPE_ARRAY = arrayOf(LogScope.QA)

    /**
     * The jsonable lambda is not invoked here; it is passed on unevaluated, so a disabled QA build
     * does no JSON work.
     */
    fun forQA(
        logLevel: LogLevel,
        jsonable: (() -> JSONObject),
        throwable: Throwable?,
        vararg scopes: LogScope
    ) {
        // With QA_ENABLED a compile-time false constant, this early return makes every QA log call
        // a no-op.
        if (!QA_ENABLED) return
        Logging.log(logLevel, jsonable, throwable, *FAST_QA_SCOPE_ARRAY, *scopes)
    }

    /**
     * Same as the overload above, with no throwable passed on to Logging.
     */
    fun forQA(
        logLevel: LogLevel,
        jsonable: (() -> JSONObject),
        vararg scopes: LogScope
    ) {
        if (!QA_ENABLED) return
        Logging.log(logLevel, jsonable, null, *FAST_QA_SCOPE_ARRAY, *scopes)
    }

    object HTTP {
        /**
         * Shared view of a request or response body, so fillDicWithBody can apply one size and
         * encoding rule set to both.
         */
        interface BodyBridge {
            fun contentLength(): Long
            fun readBase64(): String?
            fun readUTF8(): String?
        }

        /**
         * Returns the builder with a network interceptor added when QA logging is on, and null
         * otherwise, so callers must not chain on the result unconditionally.
         */
        fun registerQAHTTPInterceptorIfRelevant(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder? {
            return if (QA_ENABLED) clientBuilder.addNetworkInterceptor(Interceptor { chain ->
                val id: String = UUID.randomUUID().toString()
                val request: Request = chain.request()
                forQA(LogLevel.INFO, { requestDicFrom(request, id) }, LogScope.HTTP)
                // The request is logged before it is sent, so it appears even if proceed throws.
                val response: Response = chain.proceed(request)
                // The body is read in full into memory and the response is rebuilt around those
                // bytes, so code further down the chain still gets a readable body.
                cloneResponseIfNeeded(response, readBody(response))
            }) else null
        }

        /**
         * A response without a body yields null from readBody and is returned unchanged. Otherwise
         * a new response with the same content type wraps the bytes already read.
         */
        private fun cloneResponseIfNeeded(response: Response, responseBodyByteArray: ByteArray?): Response =
            if (responseBodyByteArray != null) {
                response.newBuilder().body(ResponseBody.create(response.body()?.contentType(), responseBodyByteArray)).build()
            } else response

        /**
         * Reads and consumes the whole body; the original response body cannot be read again after
         * this.
         */
        private fun readBody(response: Response) = response.body()?.bytes()

        /**
         * Private constructor, so an instance exists only through create, which only ever wraps a
         * non-null request body.
         */
        class RequestBodyBridge private constructor(private val body: RequestBody) : BodyBridge {
            override fun contentLength(): Long =
                body.contentLength()

            // Each call writes the request body into a fresh okio Buffer, so it can be called
            // after readUTF8. Any failure while writing or encoding yields null.
            override fun readBase64(): String? =
                runCatching { Buffer().apply { body.writeTo(this) }.readByteArray().let { bytes -> Base64.encodeToString(bytes, Base64.DEFAULT) } }.getOrNull()

            override fun readUTF8(): String? =
                runCatching { Buffer().apply { body.writeTo(this) }.readUtf8() }.getOrNull()

            companion object {
                // Returns null for requests without a body, such as a plain GET, which
                // fillDicWithBody then treats as no body.
                fun create(req: Request): RequestBodyBridge? = req.body()?.run { RequestBodyBridge(this) }
            }
        }

        /**
         * Adds body-length, body and body-encoding to dic. Bodies under MAX_BODY_SIZE are stored
         * as UTF-8 text ("direct"). Larger bodies are dropped ("deleted") unless their content
         * type is whitelisted. Whitelisted ones, and small bodies that failed UTF-8 reading, are
         * stored as Base64 ("b64"). Example: a 50_000-byte "application/json" body skips UTF-8 and
         * is stored as b64, while a 50_000-byte "video/mp2t" body is marked deleted.
         */
        private fun fillDicWithBody(dic: JSONObject, contentType: String, bodyBridge: BodyBridge?) {
            // A null bridge or a zero length leaves dic without any body fields. An unknown length
            // such as -1 still passes and counts as under the limit.
            if (bodyBridge != null && bodyBridge.contentLength() != 0L) {
                dic.put("body-length", bodyBridge.contentLength())
                // Only bodies below the limit are read as text; larger ones go straight to the
                // whitelist check.
                val bodyUTF8 =
                    if (bodyBridge.contentLength() < MAX_BODY_SIZE) bodyBridge.readUTF8() else null

                if (bodyUTF8 != null) {
                    dic.put("body", bodyUTF8)
                    // JSONObject.put returns the same object, so this check always passes and the
                    // method stops once a direct UTF-8 body is stored.
                    if (dic.put("body-encoding", "direct") != null) return
                }
                // The content type is lowercased before the whitelist lookup, but any parameters
                // such as "; charset=utf-8" stay part of the string.
                if (!WHITE_LISTED_MTS.contains(contentType.toLowerCase()) && bodyBridge.contentLength() >= MAX_BODY_SIZE) {
                    dic.put("body-encoding", "deleted")
                } else {
                    dic.put("body", bodyBridge.readBase64())
                    dic.put("body-encoding", "b64")
                }
            }
        }

        /**
         * A header name that occurs more than once keeps only the value that headers[name] returns
         * for it.
         */
        private fun headersToJObject(headers: Headers): JSONObject =
            JSONObject().apply { headers.names().forEach { put(it, headers[it]) } }


        /**
         * Request record: type, id, url, method, headers, plus body fields when the request has a
         * body.
         */
        private fun requestDicFrom(request: Request, id: String?) =
            JSONObject().apply {
                put("type", "Request")
                put("id", id)
                put("url", request.url().toString())
                put("method", request.method())
                put("headers", headersToJObject(request.headers()))

                // "N/A" stands in for a missing content type, which never matches the whitelist,
                // so a large body without a type is marked deleted.
                fillDicWithBody(this, request.body()?.contentType()?.toString() ?: "N/A", RequestBodyBridge.create(request))
            }

        /**
         * Response record keyed by the id and url that the caller supplies, so it can be matched
         * to the request record that carries the same id.
         */
        internal fun responseDicFrom(rematchId: String, url: String, response: Response) =
            JSONObject().apply {
                put("type", "Response")
                put("id", rematchId)
                put("url", url)
                put("code", response.code())
                put("headers", headersToJObject(response.headers()))

                // Any failure while peeking the body gives a null bridge, and the record then has
                // no body fields.
                val bodyBridge = runCatching {
                    // peekBody copies the whole body without consuming the original response, and
                    // an empty peeked body is treated as no body.
                    response.peekBody(Long.MAX_VALUE).takeIf { it.contentLength() != 0L }?.let {
                        object : BodyBridge {
                            override fun contentLength(): Long = it.contentLength()

                            override fun readBase64(): String? = runCatching { it.bytes().let { bytes -> Base64.encodeToString(bytes, Base64.DEFAULT) } }.getOrNull()

                            override fun readUTF8(): String? = runCatching { it.bytes().toString(Charsets.UTF_8) }.getOrNull()
                        }
                    }
                }.getOrNull()

                fillDicWithBody(this, response.contentType() ?: "N/A", bodyBridge)
            }

        /**
         * Compared against the lowercased content-type string; only exact matches count.
         */
        private val WHITE_LISTED_MTS = listOf("application/json", "application/vnd.apple.mpegurl")

        /**
         * Size limit in bytes for logging a body as text, and for dropping bodies whose type is
         * not whitelisted.
         */
        private var MAX_BODY_SIZE = 30_000L
    }

    object Media {
        /**
         * Labels for the QA log; note PAUSING is reported as "Paused".
         */
        private fun PlaybackState.qaValue(): String = when (this) {
            PlaybackState.IDLE -> "Idle"
            PlaybackState.PLAYING -> "Playing"
            PlaybackState.BUFFERING -> "Buffering"
            PlaybackState.PAUSING -> "Paused"
            PlaybackState.SEEKING -> "Seeking"
            PlaybackState.ENDED -> "Ended"
        }

        /**
         * Logs {"media":{"state":...}} under the MEDIA scope.
         */
        fun logPlaybackState(state: PlaybackState) {
            forQA(
                LogLevel.INFO,
                {
                    JSONObject().apply {
                        put(
                            "media",
                            JSONObject().apply {
                                put("state", state.qaValue())
                            }
                        )
                    }
                },
                LogScope.MEDIA
            )
        }
    }

    object Signaling {
        /**
         * Built on first use, so nothing is created while no signaling payload has been
         * deserialized.
         */
        private val serializer: MessageSerializer by lazy {
            MessageSerializer(
                SdpEncoder()
            )
        }

        private fun qaValue(type: SignalingMessages.ConnectionMessage.Type) =
            when (type) {
                SignalingMessages.ConnectionMessage.Type.OFFER -> "offer"
                SignalingMessages.ConnectionMessage.Type.ANSWER -> "answer"
                SignalingMessages.ConnectionMessage.Type.UNRECOGNIZED -> "unknown"
            }

        /**
         * Deserialization failures are swallowed: rawMsg is then null, jsonObj is null, and
         * Kotlin's toString on null returns the text "null", which ends up as the data field.
         */
        private fun deserializedMessageAsUTF8JsonString(source: ByteString): String {
            val rawMsg =
                runCatching {
                    serializer.deserialize(source)
                }.getOrNull()

            val jsonObj = rawMsg?.let {
                JSONObject().apply {
                    put("type", qaValue(it.type))
                    put("senderID", it.senderId)
                    put("connectionID", it.connectionId)
                    put("accepted", it.accepted)
                    put("hasSdp", it.sdp != null)
                    put("decodedSDPIPV4", it.sdp)
                }
            }

            return jsonObj.toString()
        }

        /**
         * Kinds of signaling event; value is the label written into the record's type field.
         */
        enum class SignalingMsgType(val value: String) {
            OPEN("open"),
            ERROR("error"),
            SEND("send"),
            RECV("recv"),
            CLOSE("close");

            /**
             * Builds {"signaling":{"type","url","data"}}; the data key is left out when data is
             * null.
             */
            fun makeWithUrlNData(url: String, data: String?) = JSONObject().apply {
                put("signaling", JSONObject().apply {
                    put("type", value)
                    put("url", url)
                    data?.let {
                        put("data", it)
                    }
                })
            }
        }

        /**
         * responseSource holds the raw serialized signaling message; it is decoded only inside the
         * lambda, so decoding happens only when QA logging is on.
         */
        fun logSignalingMessage(
            type: SignalingMsgType,
            url: String,
            responseSource: ByteString? = null
        ) {
            forQA(
                LogLevel.INFO,
                {
                    val sigData =
                        responseSource?.let { deserializedMessageAsUTF8JsonString(it) }
                    type.makeWithUrlNData(url, sigData)
                }, LogScope.SIGNALING
            )
        }

        /**
         * The caller's data lambda is evaluated only inside the QA lambda, and its JSON is stored
         * as a string under data.
         */
        fun logSignalingMessage(type: SignalingMsgType, url: String, data: () -> JSONObject) {
            forQA(LogLevel.INFO, { type.makeWithUrlNData(url, data()?.toString()) }, LogScope.SIGNALING)
        }

        /**
         * Reads the whole body source into a ByteString, so the body is consumed when this runs.
         */
        fun logSignalingMessage(
            type: SignalingMsgType,
            url: String,
            response: Response?
        ) {
            forQA(
                LogLevel.INFO,
                {
                    val sigData =
                        response?.body()?.let { deserializedMessageAsUTF8JsonString(it.source().readByteString()) }
                    type.makeWithUrlNData(url, sigData)
                }, LogScope.SIGNALING
            )
        }
    }

    object Analytics {
        /**
         * Falls back to "unknown" for any Analytics subtype not listed here.
         */
        private fun io.dravoza.dna.core.analytics.Analytics.toQaValue() =
            when (this) {
                is ConnectionAnalytics -> "connection"
                is ControlAnalytics -> "control"
                is EndSessionAnalytics -> "end"
                is StatsAnalytics -> "stats"
                is SupportAnalytics -> "support"
                is TrafficAnalytics -> "traffic"
                else -> "unknown"
            }

        /**
         * Logs the analytics type and the request body read as UTF-8; when the request has no
         * body, data is null and JSONObject.put leaves the key out.
         */
        fun logAnalytics(type: io.dravoza.dna.core.analytics.Analytics, request: Request) {
            forQA(
                LogLevel.INFO,
                {
                    JSONObject().apply {
                        put(
                            "analytics",
                            JSONObject().apply {
                                put("type", type.toQaValue())
                                put(
                                    "data",
                                    HTTP.RequestBodyBridge.create(request)?.readUTF8()
                                )
                            }
                        )
                    }
                }, LogScope.ANALYTICS
            )
        }
    }

    object P2P {
        enum class Role(val value: String) {
            OFFERER("offerer"), ANSWERER("answerer")
        }

        /**
         * Any PeerDataChannel that is neither offer nor answer type is reported as the offerer.
         */
        private fun role(pdc: PeerDataChannel) =
            when (pdc) {
                is OfferPeerDataChannel -> Role.OFFERER
                is AnswerPeerDataChannel -> Role.ANSWERER
                else -> Role.OFFERER
            }

        private enum class EventType(val value: String) {
            ICE_CONNECTION_STATE_CHANGE("iceConnectionStateChange"),
            SIGNALING_STATE_CHANGE("signalingStateChange"),
            DATA_CHANNEL_STATE_CHANGE("dataChannelStateChange"),
            ICE_GATHERING_STATE_CHANGE("iceGatheringStateChange"),
            ICE_CANDIDATE_GENERATED("iceCandidateGenerated"),
            ICE_CANDIDATE_REMOVED("iceCandidateRemoved"),
            NEW_SDP_SET("newSDPSet");

            companion object {
                /**
                 * Builds names such as "rtcSend.msgHasSegmentRequest" for send=true with
                 * HAS_SEGMENT_REQUEST, or "rtcRecv.msgChunk" for a received CHUNK. with(P2P)
                 * supplies the receiver that the member extension qaEventType needs.
                 */
                fun makeMessageEventType(send: Boolean, messageType: MessageType) =
                    "rtc${if (send) "Send" else "Recv"}.${with(P2P) { messageType.qaEventType() }}"
            }
        }

        /**
         * Message-type labels used both in the event name and in the type field of the message
         * JSON.
         */
        fun MessageType.qaEventType(): String =
            when (this) {
                MessageType.CHUNK -> "msgChunk"
                MessageType.CHUNK_MISSED -> "msgChunkMissed"
                MessageType.HEARTBEAT -> "msgHeartbeat"
                MessageType.INFO -> "msgInfo"
                MessageType.HAS_SEGMENT_REQUEST -> "msgHasSegmentRequest"
                MessageType.HAS_SEGMENT_ANSWER -> "msgHasSegmentAnswer"
                MessageType.CHUNKS_REQUEST -> "msgChunksRequest"
                MessageType.UNRECOGNIZED -> "msgUnknown"
            }

        /**
         * State labels for ICE connection changes; the SignalingState, DataChannel.State and
         * IceGatheringState mappings below follow the same pattern.
         */
        fun PeerConnection.IceConnectionState.qaEventType(): String =
            when (this) {
                PeerConnection.IceConnectionState.CLOSED -> "closed"
                PeerConnection.IceConnectionState.CHECKING -> "checking"
                PeerConnection.IceConnectionState.COMPLETED -> "completed"
                PeerConnection.IceConnectionState.CONNECTED -> "connected"
                PeerConnection.IceConnectionState.DISCONNECTED -> "disconnected"
                PeerConnection.IceConnectionState.FAILED -> "failed"
                PeerConnection.IceConnectionState.NEW -> "new"
            }

        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.IceConnectionState) =
            log(pdc, EventType.ICE_CONNECTION_STATE_CHANGE.value) { state.qaEventType() }

        fun PeerConnection.SignalingState.qaEventType(): String =
            when (this) {
                PeerConnection.SignalingState.CLOSED -> "closed"
                PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> "have-local-offer"
                PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER -> "have-local-pr-answer"
                PeerConnection.SignalingState.HAVE_REMOTE_OFFER -> "have-remote-offer"
                PeerConnection.SignalingState.HAVE_REMOTE_PRANSWER -> "have-remote-pr-answer"
                PeerConnection.SignalingState.STABLE -> "stable"
            }

        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.SignalingState) =
            log(pdc, EventType.SIGNALING_STATE_CHANGE.value) { state.qaEventType() }

        fun DataChannel.State.qaEventType(): String =
            when (this) {
                DataChannel.State.CONNECTING -> "connecting"
                DataChannel.State.OPEN -> "open"
                DataChannel.State.CLOSING -> "closing"
                DataChannel.State.CLOSED -> "closed"
            }

        internal fun logState(pdc: PeerDataChannel, state: DataChannel.State) =
            log(pdc, EventType.DATA_CHANNEL_STATE_CHANGE.value) { state.qaEventType() }

        fun PeerConnection.IceGatheringState.qaEventType(): String =
            when (this) {
                PeerConnection.IceGatheringState.NEW -> "new"
                PeerConnection.IceGatheringState.GATHERING -> "gathering"
                PeerConnection.IceGatheringState.COMPLETE -> "complete"
            }

        internal fun logState(pdc: PeerDataChannel, state: PeerConnection.IceGatheringState) =
            log(pdc, EventType.ICE_GATHERING_STATE_CHANGE.value) { state.qaEventType() }

        /**
         * Common path for every P2P event. crossinline is needed because value is called inside
         * the jsonable lambda rather than directly, so the value string is only computed when
         * forQA goes on to build the record.
         */
        private inline fun log(pdc: PeerDataChannel, type: String, crossinline value: () -> String) {
            // Record shape: {"rtc":{"id","remotePeerId","role","type","value"}}, where value is a
            // plain string, even when it holds serialized JSON.
            val jsonable = {
                JSONObject().apply {
                    put(
                        "rtc",
                        JSONObject().apply {
                            put("id", pdc.connectionNumber)
                            put("remotePeerId", pdc.remotePeerId)
                            put("role", role(pdc).value)
                            put("type", type)
                            put("value", value())
                        }
                    )
                }
            }
            forQA(LogLevel.INFO, jsonable, LogScope.P2P)
        }

        /**
         * Labels telling which SDP was set; qaValue is written into the type field of the
         * newSDPSet value.
         */
        enum class SDPType(val qaValue: String) {
            LOCAL_NAKED("local_naked"),
            LOCAL_FULL("local_full"),
            REMOTE("remote")
        }


        /**
         * The SDP is wrapped as a JSON string inside value, not as a nested object.
         */
        internal fun logSDP(pdc: PeerDataChannel, sdpType: SDPType, sdp: String) =
            log(pdc, EventType.NEW_SDP_SET.value) {
                JSONObject()
                    .put("type", sdpType.qaValue)
                    .put("sdp", sdp)
                    .toString()
            }

        /**
         * isGenerated picks iceCandidateGenerated or iceCandidateRemoved; the candidate's server
         * URL is logged under the key "stun".
         */
        internal fun logIceCandidateChange(pdc: PeerDataChannel, isGenerated: Boolean, candidate: IceCandidate) =
            log(pdc, if (isGenerated) EventType.ICE_CANDIDATE_GENERATED.value else EventType.ICE_CANDIDATE_REMOVED.value) {
                JSONObject()
                    .put("stun", candidate.serverUrl)
                    .put("candidate", candidate.sdp)
                    .toString()
            }

        /**
         * Only binary buffers with at least one byte are logged; text buffers and empty ones are
         * skipped.
         */
        private fun logP2PMessageIfRelevant(pdc: PeerDataChannel, isSend: Boolean, buffer: DataChannel.Buffer) {
            val data = if (buffer.binary) buffer.data else null
            // The duplicate shares the bytes but has its own position, limit and byte order, so
            // the reads below leave the caller's buffer as it was.
            val duplicated = data?.duplicate()
            duplicated?.rewind()
            // remaining() after the rewind is the buffer's full limit; a zero here means there is
            // nothing to decode.
            val byteBuffer = duplicated?.remaining()?.takeIf { it != 0 }?.let { duplicated }
            byteBuffer?.let { logP2PMessage(pdc, isSend, it) }
        }

        internal fun logP2PMessageSend(pdc: PeerDataChannel, buffer: DataChannel.Buffer) =
            logP2PMessageIfRelevant(pdc, true, buffer)

        internal fun logP2PMessageReceived(pdc: PeerDataChannel, buffer: DataChannel.Buffer) =
            logP2PMessageIfRelevant(pdc, false, buffer)

        private fun logP2PMessage(pdc: PeerDataChannel, isSend: Boolean, byteBuffer: ByteBuffer) {
            // Read once, outside the lambda, so the event name is known even when decoding the
            // message later fails.
            val messageType = byteBuffer.getMessageType()
            val messageString: () -> String = {
                runCatching {
                    JSONObject().apply {
                        put("type", messageType.qaEventType())
                        when (messageType) {
                            MessageType.CHUNK, MessageType.CHUNK_MISSED -> {
                                // Chunk headers are read as two little-endian shorts, requestId
                                // then index, starting from wherever getMessageType left the
                                // position.
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                put("requestId", byteBuffer.short)
                                put("index", byteBuffer.short)
                            }
                            MessageType.INFO -> {
                                byteBuffer.asInfo().run {
                                    put("analyticsToken", analyticsToken)
                                    put("platform", platform)
                                    put("property", property)
                                    put("uaName", uaName)
                                    put("uaOs", uaOs)
                                }
                            }
                            MessageType.HAS_SEGMENT_REQUEST -> {
                                byteBuffer.asHasSegmentRequest().run {
                                    put("segment", segment)
                                    put("track", track)
                                }
                            }
                            MessageType.HAS_SEGMENT_ANSWER -> {
                                byteBuffer.asHasSegmentAnswer().run {
                                    put("hasSegmentInfo", hasSegmentInfo())
                                    // segmentInfo is only read when hasSegmentInfo() is true, so
                                    // an answer without info gets hasSegmentInfo false and no
                                    // segmentInfo key.
                                    if (hasSegmentInfo()) {
                                        val info = segmentInfo
                                        put("segmentInfo", JSONObject().apply {
                                            put("isTrusted", info.isTrusted)
                                            put("track", info.track)
                                            put("segment", info.segment)
                                            put("hash", info.hash)
                                            put("size", info.size)
                                        })
                                    }
                                }
                            }
                            MessageType.CHUNKS_REQUEST -> {
                                byteBuffer.asChunksRequest().run {
                                    put("track", track)
                                    put("segment", segment)
                                    put("requestID", requestId)
                                    put("chunkBatch", chunkBatch)
                                    put("isSafe", isSafe)
                                }
                            }
                            MessageType.HEARTBEAT -> {
                                put("track", byteBuffer.asHeartbeat().track)
                            }
                            else -> {
                            }
                        }

                        // Every type except CHUNK also gets its bytes as Base64 under raw, which
                        // keeps large chunk payloads out of the log.
                        when (messageType) {
                            MessageType.CHUNK -> {
                                /* Chunk payloads are not logged as raw data */
                            }
                            else -> {
                                // Rewinds so the copy below starts at the first byte instead of
                                // where decoding stopped. A buffer backed by an array is logged
                                // through that whole array, and any other buffer has its remaining
                                // bytes copied out.
                                byteBuffer.rewind()

                                (if (byteBuffer.hasArray()) byteBuffer.array() else ByteArray(byteBuffer.remaining()).apply {
                                    byteBuffer.get(this)
                                }).also {
                                    put(
                                        "raw",
                                        Base64.encodeToString(it, Base64.DEFAULT)
                                    )
                                }
                            }
                        }
                    }.toString()
                }.getOrDefault("serialization failed")
            }

            // Any exception while building the message JSON turns the value into "serialization
            // failed", so a malformed message still produces an event with its name.
            log(pdc, EventType.makeMessageEventType(isSend, messageType)) { messageString() }
        }
    }
}
