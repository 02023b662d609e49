package app.frame;

import app.curl.CurlPixelSource;
import app.curl.PageRecord;

/**
 * A duplex/triplex frame: the B record with the last colour or power data and the PW data, from
 * which the pane takes the colour record (B + colour) and the PW record (B + PW).
 */
public class PlaybackFrame extends PageRecord {
    public Object colorData;
    public Object powerData;
    public CurlPixelSource pixelSource;

    public PlaybackFrame(PageRecord record) {
        timestamp = record.timestamp;
        name = record.name;
        attributes.putAll(record.attributes);
        Object pw = record.attributes.get("pw_data");
        if (pw instanceof CurlPixelSource) {
            pixelSource = (CurlPixelSource) pw;
        }
    }

    public void setColorRecord(PageRecord record) {
        colorData = record == null ? null : record.attributes.get("color_data");
        powerData = null;
    }

    public void setPowerRecord(PageRecord record) {
        powerData = record == null ? null : record.attributes.get("power_data");
        colorData = null;
    }

    /** The B data with the colour data, or null without colour data. */
    public PageRecord toColorRecord() {
        return withBData("color_data", colorData);
    }

    /** The B data with the PW data ("pw_data"), or null without PW data. */
    public PageRecord toPowerRecord() {
        return withBData("pw_data", pixelSource);
    }

    private PageRecord withBData(String key, Object data) {
        if (data == null) {
            return null;
        }
        PageRecord record = new PageRecord();
        record.timestamp = timestamp;
        record.name = name;
        record.attributes.put("b_data", attributes.get("b_data"));
        record.attributes.put(key, data);
        return record;
    }
}
