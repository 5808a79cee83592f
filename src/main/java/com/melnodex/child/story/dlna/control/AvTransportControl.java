/*
 * Drives the AVTransport service of a UPnP/DLNA renderer through a Cling control point. setUri
 * sends a media URL with generated DIDL-Lite metadata, and play, pause, seek and stop each send
 * one action to the same service type. Every action reports its outcome through the registered
 * TransportListener's onAction, and the success paths of start, play, pause and stop keep the
 * playing flag in step. setUri also creates the position and transport-info callbacks bound to
 * that device's service. requestPositionInfo and requestTransportInfo re-execute those callbacks,
 * which parse the replies and forward position in milliseconds or transport state to the listener.
 * The listener field is read when a callback fires, so it must be set before results arrive to
 * receive them.
 */
package com.melnodex.child.story.dlna.control;

import com.melnodex.child.story.dlna.time.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.seamless.util.MimeType;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.VideoItem;

public class AvTransportControl {

    /**
     * Opening of the DIDL-Lite document, declaring the namespaces behind the dc:, upnp: and dlna:
     * prefixes used in the item markup; DIDL_FOOTER closes it.
     */
    private static final String DIDL_HEADER = "<?xml version=\"1.0\"?>" +
            "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
            "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
            "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
            "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    private static final String DIDL_FOOTER = "</DIDL-Lite>";

    /**
     * Every action looks up the device's service by this type and returns without sending anything
     * when the device lacks it.
     */
    public static final ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");
    private ControlPoint controlPoint;
    /**
     * Both callbacks are cached and bound to the service they were built with. setUri replaces
     * them, while the request methods only create them when they are still null.
     */
    private PositionInfoCallback positionCallback;
    private TransportInfoCallback transportCallback;
    /**
     * Becomes true on a successful SetAVTransportURI or Play and false on a successful Pause or
     * Stop; Seek leaves it unchanged, and setPlaying can override it without contacting the
     * device.
     */
    private boolean playing = false;
    private TransportListener listener;

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped again: "a<b" becomes "a&lt;b", whereas doing "&" last would give "a&amp;lt;b".
     * Apostrophes are left alone because all attributes built here use double quotes.
     */
    private static String escapeXml(String value) {
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Assembles a single-item DIDL-Lite string by hand from the item's id, parent, title, creator,
     * class, the current time and its first resource only.
     */
    private String buildDidlMetadata(DIDLObject item) {
        StringBuilder builder = new StringBuilder();
        builder.append(DIDL_HEADER);
        // The id, parent ID and title are escaped before going into the markup.
        builder.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", escapeXml(item.getId()), escapeXml(item.getParentID()), item.isRestricted() ? "1" : "0"));
        builder.append(String.format("<dc:title>%s</dc:title>", escapeXml(item.getTitle())));
        String creator = item.getCreator();
        // The creator has angle brackets replaced, with underscores. A null creator is
        // written as the text "null" by String.format.
        if (creator != null) {
            creator = creator.replaceAll("<", "_");
            creator = creator.replaceAll(">", "_");
        }
        builder.append(String.format("<upnp:artist>%s</upnp:artist>", creator));
        // The class comes from the item itself, so a VideoItem is written as
        // object.item.videoItem.
        builder.append(String.format("<upnp:class>%s</upnp:class>", item.getClazz().getValue()));
        // The date is the local wall-clock time at build time, not a date taken from the item, and
        // carries no time-zone suffix.
        builder.append(String.format("<dc:date>%s</dc:date>", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));

        Res res = item.getFirstResource();
        if (res != null) {
            // Res properties
            ProtocolInfo pi = res.getProtocolInfo();
            String protocolinfo = pi != null ? String.format("protocolInfo=\"%s:%s:%s:%s\"",
                    pi.getProtocol(), pi.getNetwork(), pi.getContentFormatMimeType(), pi.getAdditionalInfo()) : "";
            // Missing or empty resolution and duration become empty strings, so the res tag may
            // contain extra spaces but still has valid attribute syntax.
            String resolution = res.getResolution() != null && res.getResolution().length() > 0 ? String.format("resolution=\"%s\"", res.getResolution()) : "";
            String duration = res.getDuration() != null && res.getDuration().length() > 0 ? String.format("duration=\"%s\"", res.getDuration()) : "";
            builder.append(String.format("<res %s %s %s>", protocolinfo, resolution, duration));
            // The resource URL is escaped, so an ampersand in a query string stays valid markup.
            builder.append(escapeXml(res.getValue()));
            builder.append("</res>");
        }
        builder.append("</item>");
        builder.append(DIDL_FOOTER);
        return builder.toString();
    }

    /**
     * Wraps the URL in a resource with a wildcard MIME type and size 0. The int duration is
     * written as its decimal string, for example 125 becomes "125". The item uses name as its id
     * and "0" as its parent.
     */
    private String buildDidlForUrl(String url, String name, String title, int duration, int size) {
        Res res = new Res(new MimeType("*", "*"), 0L, url);
        res.setDuration("" + duration);
        return buildDidlMetadata(new VideoItem(name, "0", title, "unknow", res));
    }

    /**
     * The metadata is built before the service and control-point checks, so nothing is sent if
     * either is missing. name is turned into the item id, for example 7 becomes "7".
     */
    private void setAvTransportUri(Device device, String url,
                                   int name, String title, int duration) {
        String metadata = buildDidlForUrl(url, name + "", title, duration, 1);
        Service service = device.findService(AvTransportControl.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        // Replacing both callbacks here makes later position and transport-info requests query the
        // device whose URI was just set.
        positionCallback = new PositionInfoCallback(service);
        transportCallback = new TransportInfoCallback(service);
        controlPoint.execute(new SetAVTransportURI(service, url, metadata) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) {
                    listener.onAction(TransportAction.START, false);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                playing = true;
                if (listener != null) {
                    listener.onAction(TransportAction.START, true);
                }
            }

        });
    }

    public TransportListener getListener() {
        return listener;
    }

    public AvTransportControl(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Reuses the cached callback, so the device argument is only consulted when no callback exists
     * yet. Unlike the actions, this does not check controlPoint for null. The reply reaches the
     * listener through PositionInfoCallback.received.
     */
    public void requestPositionInfo(Device device) {
        if (positionCallback == null) {
            positionCallback = new PositionInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
        }
        controlPoint.execute(positionCallback);
    }

    /**
     * Same caching as requestPositionInfo; the state is delivered through
     * TransportInfoCallback.received.
     */
    public void requestTransportInfo(Device device) {
        if (transportCallback == null) {
            transportCallback = new TransportInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
        }
        controlPoint.execute(transportCallback);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * On success playing becomes false; on failure only the listener is told, and the flag keeps
     * its previous value.
     */
    public void pause(Device device) {
        Service service = device.findService(AvTransportControl.AV_TRANSPORT_SERVICE);
        if (service == null)
            return;
        if (controlPoint == null) return;
        controlPoint.execute(new Pause(service) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) {
                    listener.onAction(TransportAction.PAUSE, false);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                playing = false;
                if (listener != null) {
                    listener.onAction(TransportAction.PAUSE, true);
                }
            }
        });
    }

    /**
     * On success playing becomes true; on failure only the listener is notified.
     */
    public void play(Device device) {
        Service service = device.findService(AvTransportControl.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        controlPoint.execute(new Play(service) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) {
                    listener.onAction(TransportAction.PLAY, false);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                playing = true;
                if (listener != null) {
                    listener.onAction(TransportAction.PLAY, true);
                }
            }
        });
    }

    /**
     * Like the other actions, a device without AVTransport returns silently. msec is formatted by
     * TimeUtils into the time string sent as the seek target.
     */
    public void seek(Device device, int msec) {
        Service service = device.findService(AvTransportControl.AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        String sec = TimeUtils.formatMillis(msec);
        controlPoint.execute(new Seek(service, sec) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) {
                    listener.onAction(TransportAction.SEEK, false);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                if (listener != null) {
                    listener.onAction(TransportAction.SEEK, true);
                }
            }
        });
    }

    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setUri(Device device, String url, int name, String title, int duration) {
        setAvTransportUri(device, url, name, title, duration);
    }

    /**
     * Same lookup and guards as the other actions; success clears playing.
     */
    public void stop(Device device) {
        Service service = device.findService(AvTransportControl.AV_TRANSPORT_SERVICE);
        if (service == null)
            return;
        if (controlPoint == null)
            return;
        controlPoint.execute(new Stop(service) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) {
                    listener.onAction(TransportAction.STOP, false);
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                playing = false;
                if (listener != null) {
                    listener.onAction(TransportAction.STOP, true);
                }
            }
        });
    }

    /**
     * One value per action reported through onAction. START stands for setting the transport URI,
     * not for Play.
     */
    public enum TransportAction {
        START,
        PLAY,
        PAUSE,
        STOP,
        SEEK
    }

    /**
     * onPosition receives duration and position in milliseconds as parsed by TimeUtils.
     * onTransportState receives only non-null states, and onAction reports each action's outcome.
     */
    public static interface TransportListener {

        void onPosition(int duration, int position);

        void onTransportState(TransportState state);

        void onAction(TransportAction action, boolean success);

    }

    /**
     * Failures are ignored, so a failed poll produces no listener call at all.
     */
    private class PositionInfoCallback extends GetPositionInfo {

        public PositionInfoCallback(Service service) {
            super(service);
        }

        @Override
        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        }

        @Override
        public void received(ActionInvocation invocation, PositionInfo positionInfo) {
            // Track duration and relative time arrive as time strings and are converted to
            // milliseconds before being passed on.
            int duration = TimeUtils.parseMillis(positionInfo.getTrackDuration());
            int position = TimeUtils.parseMillis(positionInfo.getRelTime());
            if (listener != null) {
                listener.onPosition(duration, position);
            }

        }
    }

    /**
     * A reply without a current transport state is dropped, and failures are ignored, so the
     * listener hears only real states.
     */
    private class TransportInfoCallback extends GetTransportInfo {

        public TransportInfoCallback(Service service) {
            super(service);
        }

        @Override
        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        }

        @Override
        public void received(ActionInvocation invocation, TransportInfo transportInfo) {
            TransportState state = transportInfo.getCurrentTransportState();
            if (state != null) {
                if (listener != null) {
                    listener.onTransportState(state);
                }
            }
        }

    }
}
