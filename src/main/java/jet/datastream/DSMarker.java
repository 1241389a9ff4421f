/*
 * Carries a web map marker's place name, latitude, longitude and location text, and streams them
 * ahead of the container's properties. Nested markers are kept as container children through add.
 * Reading, writing and the length sum follow the same field order.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A marker of a web map: a place (latitude, longitude, name), with the
 * markers grouped under it.
 */
public class DSMarker extends DSContainer {

    private String geoname;
    private float lat;
    private float lng;
    private String location;

    public void setGeoname(String geoname) {
        this.geoname = geoname;
    }

    public String getGeoname() {
        return geoname;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLat() {
        return lat;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public float getLng() {
        return lng;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Accepts only markers and passes each one to the container's add.
     */
    public void add(DSMarker marker) {
        super.add(marker);
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Each optional string is preceded by a presence boolean.
        geoname = in.readBoolean() ? in.readUTF() : null;
        lat = in.readFloat();
        lng = in.readFloat();
        location = in.readBoolean() ? in.readUTF() : null;
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(geoname != null);
        if (geoname != null)
            out.writeUTF(geoname);
        out.writeFloat(lat);
        out.writeFloat(lng);
        out.writeBoolean(location != null);
        if (location != null)
            out.writeUTF(location);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Ten fixed bytes cover the two presence booleans and the two floats. A geoname that
        // encodes to 5 bytes, with no location, adds 2 + 5, which gives 17 plus the container's
        // length.
        int len = super.propLength();
        len += 1 + (geoname == null ? 0 : 2 + UTFLength(geoname));
        len += 4;
        len += 4;
        len += 1 + (location == null ? 0 : 2 + UTFLength(location));
        return len;
    }

    @Override
    public Object clone() {
        DSMarker c = new DSMarker();
        super.dup((DSContainer) c);
        c.geoname = geoname;
        c.lat = lat;
        c.lng = lng;
        c.location = location;
        return c;
    }
}
