// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.types;

/** A device's unique name. */
public class UDN {
    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public static UDN valueOf(String udnString) {
        return new UDN(udnString.startsWith("uuid:") ? udnString.substring(5) : udnString);
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }
}
