/*
 * Holds one sensor's widget settings: display names, type, color, a value format with min and max
 * bounds of the matching numeric type, their texts and flags, all filled from a JSON object by
 * fromJson. Setting the long id also derives stableId, a numeric hash of it that the list adapter
 * uses as the row id.
 */
package com.bravetor.rsm.dashboardactivity.widget;

import org.json.JSONObject;

import app.monitor.Sensor;

public class SensorItem {
    public String name;
    public String idName;

    private String longId;
    public long stableId = 7;

    public int type;
    public Sensor sensor;
    public boolean checked = false;
    public boolean maxChecked;
    public boolean minChecked;
    public int color;

    public int format=0;

    public float minFloat;
    public float maxFloat;
    public int minInt;
    public int maxInt;
    public long minLong;
    public long maxLong;
    public String minText;
    public String maxText;

    public int minSizeType = 0;
    public int maxSizeType = 0;


    public String getLongId() {
        return longId;
    }

    public void fromJson(JSONObject config) {
        name = config.optString("name");
        idName = config.optString("idName");
        setLongId(config.optString("longId"));
        type = config.optInt("type");
        color = config.optInt("color", 0xFFAAAAAA);

        format = config.optInt("format", 1);

        // Format 1 reads the bounds as float, 2 as int and 3 as long, each defaulting to 0 and
        // 100; any other format leaves all six numeric bounds untouched.
        switch (format) {
            case 1:
                minFloat = (float) config.optDouble("min", 0);
                maxFloat = (float) config.optDouble("max", 100);
                break;
            case 2:
                minInt = config.optInt("min", 0);
                maxInt = config.optInt("max", 100);
                break;
            case 3:
                minLong = config.optLong("min", 0);
                maxLong = config.optLong("max", 100);
                break;
        }

        minText = config.optString("minText", "0");
        maxText = config.optString("maxText", "100");

        minSizeType = config.optInt("minSizeType",0);
        maxSizeType = config.optInt("maxSizeType",0);

        minChecked = config.optBoolean("minChecked", false);
        maxChecked = config.optBoolean("maxChecked", false);

    }

    /**
     * stableId is derived only here, so the long id should change only through this method.
     */
    public void setLongId(String longId) {
        this.longId = longId;

        if (longId == null) {
            stableId = 7;
            return;
        }

        byte bytes[] = longId.getBytes();

        final int p = 31;

        stableId = 7;

        // 31-based hash of the id bytes; -1 is avoided
        for (int i=0; i<bytes.length; i++) {
            // Each step multiplies by 31 and adds the next byte, wrapping on long overflow; "A"
            // (byte 65) gives 7*31+65 = 282. The bytes come from the platform default charset.
            stableId *= p;
            stableId += bytes[i];
        }

        // RecyclerView treats -1 as NO_ID, which would mean the item has no stable id.
        if (stableId == -1) stableId = -2L;
    }
}
