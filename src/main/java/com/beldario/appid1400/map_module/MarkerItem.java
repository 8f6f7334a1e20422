package com.beldario.appid1400.map_module;

import java.util.HashMap;

/**
 * Sorts marker rows by name or by distance, depending on the shared sortOrder.
 */
public class MarkerItem implements Comparable {

    public float distance = 0;
    public HashMap<String, String> data;
    private boolean hidden = false;
    /**
     * This is static, so changing it affects every later sort of all items.
     */
    public static int sortOrder = 0;
    final String sortTag = "MarkersSorted";

    public MarkerItem(HashMap<String, String> data, float distance, boolean hidden) {
        this.data = data;
        this.distance = distance;
        this.hidden = hidden;
    }

    @Override
    public int compareTo(Object o) {
        MarkerItem contact = (MarkerItem) o;
        // A hidden (recommended) item compares as greater than one that is not; two of a kind
        // compare by name or distance below.
        if(hidden != contact.hidden){
            return hidden ? 1 : -1;
        }

        // Arguments are swapped, so an ascending sort orders names Z to A, ignoring case. An item
        // without a name compares as smaller than a named one; two without names compare by
        // distance.
        if(sortOrder == 1 && (contact.data.get("name") == null) != (data.get("name") == null)) {
            return data.get("name") == null ? -1 : 1;
        }
        if(sortOrder == 1 && contact.data.get("name") != null && data.get("name")!=null) {
            return contact.data.get("name").compareToIgnoreCase(data.get("name"));
        }

        // The swapped order also puts larger distances first.
        return Float.compare(contact.distance, distance);
    }
}
