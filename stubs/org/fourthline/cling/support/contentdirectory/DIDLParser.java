// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

/** Writes DIDL-Lite XML. */
public class DIDLParser {
    /**
     * This stub writes each item's id, parentID, restricted flag, title, class and each resource's
     * protocolInfo and URL only; Cling's DIDLParser also writes the creator and resource
     * attributes such as duration and size.
     */
    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (DIDLObject item : content.getItems()) {
            sb.append("<item id=\"").append(esc(item.getId())).append("\" parentID=\"").append(esc(item.getParentID()))
                    .append("\" restricted=\"").append(item.isRestricted() ? "1" : "0").append("\">")
                    .append("<dc:title>").append(esc(item.getTitle())).append("</dc:title>")
                    .append("<upnp:class>").append(esc(item.getClazz().getValue())).append("</upnp:class>");
            for (Res res : item.getResources()) {
                sb.append("<res protocolInfo=\"").append(esc(res.getProtocolInfo().getProtocol())).append(':')
                        .append(esc(res.getProtocolInfo().getNetwork())).append(':')
                        .append(esc(res.getProtocolInfo().getContentFormatMimeType())).append(':')
                        .append(esc(res.getProtocolInfo().getAdditionalInfo())).append("\">")
                        .append(esc(res.getValue())).append("</res>");
            }
            sb.append("</item>");
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
