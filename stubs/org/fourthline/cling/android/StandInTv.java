// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.android;

import android.os.SystemClock;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.TransportState;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in TV: a MediaRenderer with an AVTransport service. It takes a URI, then play, pause,
 * seek and stop, and reports its transport state and its position, which runs on while playing.
 */
public final class StandInTv implements Service.ActionHandler {
    private static final StandInTv INSTANCE = new StandInTv();
    private static final Pattern DURATION = Pattern.compile("duration=\"([^\"]*)\"");

    private final RemoteDevice device;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private String uri;
    private long durationMs;
    private long positionMs;
    private long playingSince;

    private StandInTv() {
        Service avTransport = new Service(new UDAServiceType("AVTransport"), this);
        device = new RemoteDevice(new DeviceIdentity(UDN.valueOf("stand-in-tv-0001")),
                new UDADeviceType("MediaRenderer"), new DeviceDetails("Living Room TV"),
                new Service[]{avTransport});
    }

    public static StandInTv get() {
        return INSTANCE;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    public synchronized TransportState getState() {
        return state;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized long getPositionMs() {
        return position();
    }

    private long position() {
        long pos = positionMs;
        if (state == TransportState.PLAYING) pos += SystemClock.uptimeMillis() - playingSince;
        if (durationMs > 0 && pos >= durationMs) {
            pos = durationMs;
            if (state == TransportState.PLAYING) {
                state = TransportState.STOPPED; // reached the end
                positionMs = durationMs;
            }
        }
        return pos;
    }

    @Override
    public synchronized String execute(ActionInvocation invocation) {
        String action = invocation.getActionName();
        switch (action) {
            case "SetAVTransportURI":
                String target = invocation.getInput("CurrentURI");
                if (target == null || target.isEmpty()) return "716 Resource not found";
                uri = target;
                durationMs = parseDuration(invocation.getInput("CurrentURIMetaData"));
                positionMs = 0;
                state = TransportState.STOPPED;
                return null;
            case "Play":
                if (uri == null) return "701 Transition not available";
                if (state != TransportState.PLAYING) {
                    if (durationMs > 0 && positionMs >= durationMs) positionMs = 0;
                    playingSince = SystemClock.uptimeMillis();
                    state = TransportState.PLAYING;
                }
                return null;
            case "Pause":
                if (state != TransportState.PLAYING) return "701 Transition not available";
                positionMs = position();
                state = TransportState.PAUSED_PLAYBACK;
                return null;
            case "Stop":
                if (uri == null) return "701 Transition not available";
                positionMs = 0;
                state = TransportState.STOPPED;
                return null;
            case "Seek":
                if (uri == null) return "701 Transition not available";
                // Only the Target input is read, as h:mm:ss; the AVTransport Seek action also
                // carries InstanceID and Unit, which are ignored, so any unit is treated as a
                // relative time.
                long to = parseTime(invocation.getInput("Target"));
                if (to < 0) return "711 Illegal seek target";
                positionMs = durationMs > 0 ? Math.min(to, durationMs) : to;
                playingSince = SystemClock.uptimeMillis();
                return null;
            case "GetPositionInfo":
                // Fills only three of the outputs that the AVTransport GetPositionInfo action
                // defines; others, such as Track and AbsTime, stay unset.
                invocation.setOutput("TrackDuration", format(durationMs));
                invocation.setOutput("RelTime", format(position()));
                invocation.setOutput("TrackURI", uri == null ? "" : uri);
                return null;
            case "GetTransportInfo":
                position();
                // Only the state is set; GetTransportInfo also defines CurrentTransportStatus and
                // CurrentSpeed, which stay unset here.
                invocation.setOutput("CurrentTransportState", state.name());
                return null;
            default:
                return "401 Invalid Action";
        }
    }

    /** The DIDL-Lite res duration: "h:mm:ss" or a plain number of seconds. */
    private static long parseDuration(String metadata) {
        if (metadata == null) return 0;
        Matcher m = DURATION.matcher(metadata);
        if (!m.find()) return 0;
        String value = m.group(1).trim();
        // The DIDL-Lite duration form is H:MM:SS with optional fractions of a second; a bare
        // number of seconds is accepted here too.
        if (value.contains(":")) return Math.max(0, parseTime(value));
        try {
            return Long.parseLong(value) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseTime(String time) {
        if (time == null) return -1;
        String[] parts = time.trim().split(":");
        if (parts.length != 3) return -1;
        try {
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + (long) Double.parseDouble(parts[2])) * 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
