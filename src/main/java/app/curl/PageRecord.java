package app.curl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A named, timestamped page whose attributes map can hold PageData under EFFECT_DATA_ATTR.
 */
public class PageRecord {

    /**
     * Attribute key used to reference associated {@link PageData} stored in the {@link #attributes} map.
     */
    public static final String EFFECT_DATA_ATTR = "b_data";

    /**
     * Metadata attributes associated with the page.
     */
    public Map<String, Object> attributes = new HashMap<>();

    /**
     * Timestamp of the record.
     */
    public Date timestamp;

    /**
     * Name or label assigned to the page.
     */
    public String name;
}
