/*
 * Turns each WebRTC statistics report into a CallStatistics snapshot for local tracks and remote
 * endpoints and hands it to a callback. processStatistics queues the work on one background
 * thread, where buildCallStats sorts the report's entries by type and media kind, pairs each track
 * entry with its RTP entry, follows ids to codec and transport entries, and sums per-track and
 * per-endpoint totals. Outbound results and per-endpoint inbound results persist between reports,
 * and accumulate keeps inbound counters cumulative across counter restarts. close stops the thread
 * and drops the stored maps, after which queued and later reports produce no snapshot.
 */
package com.melbevex.sdk.stats;

import com.melbevex.sdk.call.CallStatistics;
import com.melbevex.sdk.call.EndpointStatistics;
import com.melbevex.sdk.call.InboundAudioStatistics;
import com.melbevex.sdk.call.InboundVideoStatistics;
import com.melbevex.sdk.call.OutboundAudioStatistics;
import com.melbevex.sdk.call.OutboundVideoStatistics;
import com.melbevex.sdk.call.TrackId;
import com.melbevex.sdk.call.VideoStream;
import com.melbevex.sdk.internal.Log2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

class PcStatisticsProcessor {
    /**
     * A single worker thread builds reports one at a time in submission order, so the stored maps
     * and counter state see them in sequence.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Outbound audio results keyed by local track; entries are added or replaced each report and
     * never removed before close, and the call's audio sent totals are summed over all of them.
     */
    private HashMap<LocalAudioTrack, OutboundAudioStatistics> outboundAudioStats = new HashMap<>();
    /**
     * Like the audio map, but an entry is only written for a track whose track entry was found in
     * that report.
     */
    private HashMap<LocalVideoTrack, OutboundVideoStatistics> outboundVideoStats = new HashMap<>();
    /**
     * Long-lived record per endpoint whose per-stream inbound objects are reused every report, so
     * their cumulative counters and their counterState entries carry over; call-level received
     * totals are summed over every endpoint stored here.
     */
    private HashMap<RemoteEndpoint, EndpointStatistics> mediaStreamStats = new HashMap<>();
    // Per inbound stats object: base and last raw value for bytes, packets and packets lost, and
    // whether packets last restarted.
    private final IdentityHashMap<Object, long[]> counterState = new IdentityHashMap<>();

    /**
     * Returns a running total for one counter of one stats object. Slots 2*index and 2*index+1
     * hold base and last raw value, for index 0 bytes, 1 packets and 2 packets lost, and slot 6
     * holds the packets restart flag. A first call compares against a last value of 0, so a
     * non-negative counter never counts as a restart then. Example for packets lost with base 0:
     * last raw 12, packets restarted in this report, new raw 3 gives base 12 and result 15;
     * without that restart a fall to 10 just returns 10.
     */
    private long accumulate(Object owner, int index, long counter) {
        long[] state = counterState.get(owner);
        if (state == null) {
            // Seven slots, all starting at zero: three base and last pairs plus the flag.
            state = new long[7];
            counterState.put(owner, state);
        }
        // A small fall of packetsLost (index 2) corrects for late packets; it restarts only
        // when packetsReceived (index 1, accumulated just before) restarted.
        boolean restarted = index == 2 ? state[6] != 0 : counter < state[2 * index + 1];
        // Only the packets call records its outcome, so packets lost must be accumulated after
        // packets received within the same report; called first, it would follow the previous
        // report's restart decision.
        if (index == 1) state[6] = restarted ? 1 : 0;
        if (restarted) {
            // The old raw value joins the base before the new counter replaces it, so for a
            // non-negative counter the returned total does not fall below the previous total.
            state[2 * index] += state[2 * index + 1];
        }
        state[2 * index + 1] = counter;
        return state[2 * index] + counter;
    }

    /**
     * Returns at once; the snapshot is built and the callback invoked later on the worker thread.
     * After close the report is logged and dropped.
     */
    void processStatistics(RTCStatsReport rtcStatsReport, List<LocalAudioTrack> audioTrackList, List<LocalVideoTrack> videoTrackList, List<RemoteEndpoint> endpointList, StatsCallback statsCallback) {
        if (!executor.isShutdown()) {
            executor.execute(() -> buildCallStats(rtcStatsReport, audioTrackList, videoTrackList, endpointList, statsCallback));
        } else {
            Log2.e("PCStatisticsProcessing: already closed");
        }
    }

    /**
     * Receives each finished snapshot on the worker thread while this object's lock is held.
     */
    interface StatsCallback {
        void onCallStats(CallStatistics callStatistics);
    }

    /**
     * Being synchronized, close waits for a build already in progress to finish. shutdownNow
     * discards queued reports, and the nulled maps make any build that takes the lock afterwards
     * return early.
     */
    synchronized void close() {
        Log2.i("PCStatisticsProcessing: close");
        executor.shutdownNow();
        outboundAudioStats.clear();
        outboundAudioStats = null;
        outboundVideoStats.clear();
        outboundVideoStats = null;
        mediaStreamStats.clear();
        mediaStreamStats = null;
    }

    /**
     * Runs on the worker thread: splits the report into four lists, fills outbound audio and
     * video, then inbound data per endpoint, then call totals and transport data, and finally
     * invokes the callback.
     */
    private synchronized void buildCallStats(RTCStatsReport rtcStatsReport,
                                             List<LocalAudioTrack> audioTrackList,
                                             List<LocalVideoTrack> videoTrackList,
                                             List<RemoteEndpoint> endpointList,
                                             StatsCallback statsCallback) {
        // The maps are null only after close, so this stops a build that got the lock after
        // closing.
        if (outboundAudioStats == null || outboundVideoStats == null || mediaStreamStats == null) {
            Log2.e("PCStatisticsProcessing: buildCallStats: processing was stopped");
            return;
        }
        CallStatistics callStatistics = new CallStatistics();

        ArrayList<RTCStats> outboundAudioStatsList = new ArrayList<>();
        ArrayList<RTCStats> outboundVideoStatsList = new ArrayList<>();
        ArrayList<RTCStats> inboundAudioStatsList = new ArrayList<>();
        ArrayList<RTCStats> inboundVideoStatsList = new ArrayList<>();
        // Track entries are split by kind and by whether the source is remote, RTP entries by
        // mediaType. Track and RTP entries of one direction and kind share a list and are later
        // told apart by the id member they carry; other entry types are ignored.
        for (Map.Entry<String, RTCStats> entry : rtcStatsReport.getStatsMap().entrySet()) {
            RTCStats stats = entry.getValue();
            if (stats.getType().equals("track")) {
                HashMap<String, Object> map = (HashMap<String, Object>) stats.getMembers();
                if (map.get("kind").equals("audio") && map.get("remoteSource").equals(false)) {
                    outboundAudioStatsList.add(stats);
                }
                if (map.get("kind").equals("audio") && map.get("remoteSource").equals(true)) {
                    inboundAudioStatsList.add(stats);
                }
                if (map.get("kind").equals("video") && map.get("remoteSource").equals(false)) {
                    outboundVideoStatsList.add(stats);
                }
                if (map.get("kind").equals("video") && map.get("remoteSource").equals(true)) {
                    inboundVideoStatsList.add(stats);
                }
            }
            if (stats.getType().equals("inbound-rtp")) {
                // Media types other than audio and video match no case and are not collected.
                switch (stats.getMembers().get("mediaType").toString()) {
                    case "audio":
                        inboundAudioStatsList.add(stats);
                        break;
                    case "video":
                        inboundVideoStatsList.add(stats);
                        break;
                }
            }
            if (stats.getType().equals("outbound-rtp")) {
                switch (stats.getMembers().get("mediaType").toString()) {
                    case "audio":
                        outboundAudioStatsList.add(stats);
                        break;
                    case "video":
                        outboundVideoStatsList.add(stats);
                        break;
                }
            }
        }
        // Set from the transportId of an outbound audio RTP entry; with several audio tracks the
        // last one found wins, and with none the transport-based fields stay unset.
        RTCStats transportStats = null;
        // collect outbound audio stats
        callStatistics.localAudioStats = new HashMap<>();
        for (LocalAudioTrack audioTrack : audioTrackList) {
            // An inactive track gets no new entry, but an earlier one in outboundAudioStats stays
            // and still counts in the sent totals.
            if (!audioTrack.isActive()) {
                continue;
            }
            // Created before the lookup, so every active track gets an entry, left at default
            // values when the report has no matching stats.
            OutboundAudioStatistics outboundAudioStatistics = new OutboundAudioStatistics();
            // Two-step lookup: the track entry whose trackIdentifier equals the local track id,
            // then the RTP entry whose trackId equals that track entry's id.
            RTCStats trackStats = findStatsByMember(outboundAudioStatsList, "trackIdentifier", audioTrack.getTrackId());
            if (trackStats != null) {
                trackStats.getTimestampUs();
                outboundAudioStatistics.audioLevel = (Double)trackStats.getMembers().get("audioLevel");

                RTCStats outboundRTPStats = findStatsByMember(outboundAudioStatsList, "trackId", trackStats.getId());
                if (outboundRTPStats != null) {
                    String transportStatsId = (String)outboundRTPStats.getMembers().get("transportId");
                    transportStats = rtcStatsReport.getStatsMap().get(transportStatsId);
                    // bytesSent arrives as a BigInteger, and longValue keeps only its low 64 bits.
                    outboundAudioStatistics.bytesSent = ((BigInteger)outboundRTPStats.getMembers().get("bytesSent")).longValue();
                    outboundAudioStatistics.packetsSent = (Long)outboundRTPStats.getMembers().get("packetsSent");
                    String codecId = (String)outboundRTPStats.getMembers().get("codecId");
                    outboundAudioStatistics.codec = extractCodecName(rtcStatsReport.getStatsMap().get(codecId));
                }
            }

            outboundAudioStats.put(audioTrack, outboundAudioStatistics);
            callStatistics.localAudioStats.put(audioTrack, outboundAudioStatistics);
        }
        // Sums every track stored since creation, not only the tracks in this report.
        if (outboundAudioStats != null) {
            for (Map.Entry<LocalAudioTrack, OutboundAudioStatistics> entry : outboundAudioStats.entrySet()) {
                callStatistics.audioBytesSent += entry.getValue().bytesSent;
                callStatistics.audioPacketsSent += entry.getValue().packetsSent;
            }
        }

        // collect outbound video stats
        callStatistics.localVideoStats = new HashMap<>();
        for (LocalVideoTrack videoTrack : videoTrackList) {
            if (!videoTrack.isActive()) {
                continue;
            }
            // Unlike audio, a track without a matching track entry gets no new entry, so its
            // earlier result stays in the map and in the totals.
            RTCStats trackStats = findStatsByMember(outboundVideoStatsList, "trackIdentifier", videoTrack.getTrackId());
            if (trackStats != null) {
                OutboundVideoStatistics outboundVideoStatistics = new OutboundVideoStatistics();
                trackStats.getTimestampUs();
                // Each member is read only when present; a missing one leaves the default value.
                if (trackStats.getMembers().containsKey("frameWidth"))
                    outboundVideoStatistics.frameWidth = ((Long)trackStats.getMembers().get("frameWidth")).intValue();
                if (trackStats.getMembers().containsKey("frameHeight"))
                    outboundVideoStatistics.frameHeight = ((Long)trackStats.getMembers().get("frameHeight")).intValue();
                if (trackStats.getMembers().containsKey("inputFrameWidth"))
                    outboundVideoStatistics.inputFrameWidth = ((Long)trackStats.getMembers().get("inputFrameWidth")).intValue();
                if (trackStats.getMembers().containsKey("inputFrameHeight"))
                    outboundVideoStatistics.inputFrameHeight = ((Long)trackStats.getMembers().get("inputFrameHeight")).intValue();
                // framesPerSecond is a double truncated toward zero, so 29.97 becomes 29.
                if (trackStats.getMembers().containsKey("framesPerSecond"))
                    outboundVideoStatistics.fps = ((Double)trackStats.getMembers().get("framesPerSecond")).intValue();

                RTCStats outboundRTPStats = findStatsByMember(outboundVideoStatsList, "trackId", trackStats.getId());
                if (outboundRTPStats != null) {
                    if (outboundRTPStats.getMembers().containsKey("bytesSent"))
                        outboundVideoStatistics.bytesSent = ((BigInteger)outboundRTPStats.getMembers().get("bytesSent")).longValue();
                    if (outboundRTPStats.getMembers().containsKey("packetsSent"))
                        outboundVideoStatistics.packetsSent = (Long)outboundRTPStats.getMembers().get("packetsSent");
                    if (outboundRTPStats.getMembers().containsKey("targetBitrate"))
                        outboundVideoStatistics.targetBitrate = (Double)outboundRTPStats.getMembers().get("targetBitrate");
                    if (outboundRTPStats.getMembers().containsKey("nominalBitrate"))
                        outboundVideoStatistics.nominalBitrate = (Double)outboundRTPStats.getMembers().get("nominalBitrate");
                    if (outboundRTPStats.getMembers().containsKey("codecId")) {
                        String codecId = (String) outboundRTPStats.getMembers().get("codecId");
                        outboundVideoStatistics.codec = extractCodecName(rtcStatsReport.getStatsMap().get(codecId));
                    }
                }
                outboundVideoStats.put(videoTrack, outboundVideoStatistics);
                callStatistics.localVideoStats.put(videoTrack, outboundVideoStatistics);
            }
        }
        // Sent totals cover every video track stored since creation.
        for (Map.Entry<LocalVideoTrack, OutboundVideoStatistics> entry : outboundVideoStats.entrySet()) {
            callStatistics.videoBytesSent += entry.getValue().bytesSent;
            callStatistics.videoPacketsSent += entry.getValue().packetsSent;
        }

        // collect inbound audio and video stats
        callStatistics.endpointStats = new HashMap<>();
        // endpointStatistics is this report's output holding only currently listed streams, while
        // av is the stored record whose maps keep every stream seen for this endpoint.
        for (RemoteEndpoint endpoint : endpointList) {
            EndpointStatistics endpointStatistics = new EndpointStatistics();
            endpointStatistics.remoteAudioStats = new HashMap<>();
            endpointStatistics.remoteVideoStats= new HashMap<>();
            EndpointStatistics av = mediaStreamStats.get(endpoint);
            // An endpoint not seen before gets a fresh record, which is stored at the end of this
            // loop.
            if (av == null) {
                av = new EndpointStatistics();
                av.remoteAudioStats = new HashMap<>();
                av.remoteVideoStats= new HashMap<>();
            }
            for (TrackId trackId : endpoint.getAudioStreams()) {
                // Reusing the stored object keeps it as the identity key of its counterState
                // entry, so accumulate continues from the previous report's base and last values.
                InboundAudioStatistics oldStats = av.remoteAudioStats.get(trackId);
                if (oldStats == null) {
                    oldStats = new InboundAudioStatistics();
                }
                RTCStats trackStats = findStatsByMember(inboundAudioStatsList, "trackIdentifier", trackId.getTrackId());
                if (trackStats != null) {
                    oldStats.timestamp = trackStats.getTimestampUs();
                    if (trackStats.getMembers().containsKey("jitterBufferMs"))
                        oldStats.jitterBufferMs = (Integer)trackStats.getMembers().get("jitterBufferMs");

                    RTCStats inboundRTPStats = findStatsByMember(inboundAudioStatsList, "trackId", trackStats.getId());
                    if (inboundRTPStats != null) {
                        long bytes = ((BigInteger)inboundRTPStats.getMembers().get("bytesReceived")).longValue();
                        // When a counter is smaller than its previous raw value, it is taken to
                        // have restarted and the previous value is kept as a base that later
                        // counters are added to. For example, previous 5000 and reported 1200
                        // gives 6200, and a following 1500 gives 6500.
                        oldStats.bytesReceived = accumulate(oldStats, 0, bytes);
                        long packets = (Long)inboundRTPStats.getMembers().get("packetsReceived");
                        oldStats.packetsReceived = accumulate(oldStats, 1, packets);
                        int packetsLost = (Integer)inboundRTPStats.getMembers().get("packetsLost");
                        oldStats.packetsLost = (int) accumulate(oldStats, 2, packetsLost);

                        // Loss is lost over lost plus received, for example 50 lost with 950
                        // received gives 0.05; when the sum is zero, loss is left as it was.
                        if (oldStats.packetsReceived + oldStats.packetsLost != 0)
                            oldStats.loss = (double)oldStats.packetsLost / (oldStats.packetsReceived + oldStats.packetsLost);
                        String codecId = (String)inboundRTPStats.getMembers().get("codecId");
                        oldStats.codec = extractCodecName(rtcStatsReport.getStatsMap().get(codecId));
                    }
                }
                av.remoteAudioStats.put(trackId, oldStats);
                endpointStatistics.remoteAudioStats.put(trackId, oldStats);
            }
            for (VideoStream videoStream : endpoint.getVideoStreams()) {
                // Found only when an equal VideoStream key was stored by an earlier report;
                // otherwise a fresh object starts the counters from zero.
                InboundVideoStatistics oldStats = av.remoteVideoStats.get(videoStream);
                if (oldStats == null) {
                    oldStats = new InboundVideoStatistics();
                }
                RTCStats trackStats = findStatsByMember(inboundVideoStatsList, "trackIdentifier", videoStream.getTrackId());
                if (trackStats != null) {
                    oldStats.timestamp = trackStats.getTimestampUs();
                    if (trackStats.getMembers().containsKey("frameWidth"))
                        oldStats.frameWidth = ((Long)trackStats.getMembers().get("frameWidth")).intValue();
                    if (trackStats.getMembers().containsKey("frameHeight"))
                        oldStats.frameHeight = ((Long)trackStats.getMembers().get("frameHeight")).intValue();
                    if (trackStats.getMembers().containsKey("jitterBufferMs"))
                        oldStats.jitterBufferMs = (Integer)trackStats.getMembers().get("jitterBufferMs");

                    RTCStats inboundRTPStats = findStatsByMember(inboundVideoStatsList, "trackId", trackStats.getId());
                    if (inboundRTPStats != null) {
                        long bytes = ((BigInteger)inboundRTPStats.getMembers().get("bytesReceived")).longValue();
                        // Same accumulation rule as for audio: a counter smaller than its previous
                        // raw value adds that value to the base, and the total is base plus counter.
                        oldStats.bytesReceived = accumulate(oldStats, 0, bytes);
                        long packets = (Long)inboundRTPStats.getMembers().get("packetsReceived");
                        oldStats.packetsReceived = accumulate(oldStats, 1, packets);
                        int packetsLost = (Integer)inboundRTPStats.getMembers().get("packetsLost");
                        oldStats.packetsLost = (int) accumulate(oldStats, 2, packetsLost);

                        // Same loss formula as for audio.
                        if (oldStats.packetsReceived + oldStats.packetsLost != 0)
                            oldStats.loss = (double)oldStats.packetsLost / (oldStats.packetsReceived + oldStats.packetsLost);
                        String codecId = (String)inboundRTPStats.getMembers().get("codecId");
                        oldStats.codec = extractCodecName(rtcStatsReport.getStatsMap().get(codecId));
                    }
                }
                av.remoteVideoStats.put(videoStream, oldStats);
                endpointStatistics.remoteVideoStats.put(videoStream, oldStats);
            }
            // Sums the stored map, so a stream no longer listed still contributes its last totals.
            for (Map.Entry<TrackId, InboundAudioStatistics> entry : av.remoteAudioStats.entrySet()) {
                endpointStatistics.audioPacketsReceived += entry.getValue().packetsReceived;
                endpointStatistics.audioBytesReceived += entry.getValue().bytesReceived;
                endpointStatistics.audioPacketsLost += entry.getValue().packetsLost;
            }
            // Copied into the stored record because the call-level totals below read them from
            // mediaStreamStats.
            av.audioPacketsReceived = endpointStatistics.audioPacketsReceived;
            av.audioBytesReceived = endpointStatistics.audioBytesReceived;
            av.audioPacketsLost = endpointStatistics.audioPacketsLost;
            for (Map.Entry<VideoStream, InboundVideoStatistics> entry : av.remoteVideoStats.entrySet()) {
                endpointStatistics.videoPacketsReceived += entry.getValue().packetsReceived;
                endpointStatistics.videoBytesReceived += entry.getValue().bytesReceived;
                endpointStatistics.videoPacketsLost += entry.getValue().packetsLost;
            }
            av.videoPacketsReceived = endpointStatistics.videoPacketsReceived;
            av.videoBytesReceived = endpointStatistics.videoBytesReceived;
            av.videoPacketsLost = endpointStatistics.videoPacketsLost;
            rtcStatsReport.getTimestampUs();
            endpointStatistics.totalPacketsReceived = endpointStatistics.audioPacketsReceived + endpointStatistics.videoPacketsReceived;
            endpointStatistics.totalBytesReceived = endpointStatistics.audioBytesReceived + endpointStatistics.videoBytesReceived;
            av.totalPacketsReceived = endpointStatistics.totalPacketsReceived;
            av.totalBytesReceived = endpointStatistics.totalBytesReceived;
            // Stored so the next report reuses this record and its stream objects.
            mediaStreamStats.put(endpoint, av);
            callStatistics.endpointStats.put(endpoint, endpointStatistics);
        }
        callStatistics.timestamp = rtcStatsReport.getTimestampUs();
        // Covers every endpoint stored since creation, including endpoints absent from this
        // report's list.
        for (Map.Entry<RemoteEndpoint, EndpointStatistics> entry : mediaStreamStats.entrySet()) {
            callStatistics.audioBytesReceived += entry.getValue().audioBytesReceived;
            callStatistics.audioPacketsReceived += entry.getValue().audioPacketsReceived;
            callStatistics.videoBytesReceived += entry.getValue().videoBytesReceived;
            callStatistics.videoPacketsReceived += entry.getValue().videoPacketsReceived;
            callStatistics.audioPacketsLost += entry.getValue().audioPacketsLost;
            callStatistics.videoPacketsLost += entry.getValue().videoPacketsLost;
            callStatistics.totalPacketsLost += entry.getValue().audioPacketsLost + entry.getValue().videoPacketsLost;
        }
        // Received totals are built from the audio and video sums just computed.
        callStatistics.totalBytesReceived += callStatistics.audioBytesReceived + callStatistics.videoBytesReceived;
        callStatistics.totalPacketsReceived += callStatistics.audioPacketsReceived + callStatistics.videoPacketsReceived;
        // For example, 30 lost and 970 received give 0.03; skipped when both are zero, leaving
        // totalLoss untouched.
        if ((callStatistics.totalPacketsLost + callStatistics.totalPacketsReceived) != 0)
            callStatistics.totalLoss = (double) callStatistics.totalPacketsLost / (callStatistics.totalPacketsReceived + callStatistics.totalPacketsLost);

        // The transport's selected candidate pair supplies outgoing bitrate and round-trip time,
        // and its local candidate supplies the network type; a missing entry leaves its fields
        // unset.
        if (transportStats != null) {
            String candidatePairId = (String)transportStats.getMembers().get("selectedCandidatePairId");
            RTCStats candidatePairStats = rtcStatsReport.getStatsMap().get(candidatePairId);
            if (candidatePairStats != null) {
                callStatistics.availableOutgoingBitrate = (Double) candidatePairStats.getMembers().get("availableOutgoingBitrate");
                callStatistics.rtt = (Double) candidatePairStats.getMembers().get("currentRoundTripTime");

                String localCandidateId = (String)candidatePairStats.getMembers().get("localCandidateId");
                RTCStats localCandidateStats = rtcStatsReport.getStatsMap().get(localCandidateId);
                if (localCandidateStats != null) {
                    callStatistics.networkType = (String) localCandidateStats.getMembers().get("networkType");
                }
            }
        }

        // Called with the lock held, so close from another thread waits until the callback
        // returns.
        statsCallback.onCallStats(callStatistics);
    }

    /**
     * Linear scan returning the first entry in list order whose member equals value, or null;
     * entries lacking the member are skipped. Because track and RTP entries share a list, the
     * member name alone decides which kind is matched.
     */
    private RTCStats findStatsByMember(List<RTCStats> statsList, String member, String value) {
        for (RTCStats stats : statsList) {
            if (stats.getMembers().containsKey(member) && stats.getMembers().get(member).equals(value)) {
                return stats;
            }
        }
        return null;
    }

    /**
     * Returns the mimeType part after the first slash, so audio/opus gives opus; without a slash
     * indexOf gives -1 and the whole string is returned. Null when the codec entry or its mimeType
     * is missing.
     */
    private String extractCodecName(RTCStats codecStats) {
        if (codecStats != null && codecStats.getMembers().containsKey("mimeType")) {
            String codecString = (String) codecStats.getMembers().get("mimeType");
            return codecString.substring(codecString.indexOf("/") + 1);
        }
        return null;
    }
}
