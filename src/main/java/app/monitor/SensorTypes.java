/*
 * Translates raw sensor type values into a contiguous code space from 0 to 24, and maps each code
 * to a display symbol, a name resource, a unit and back to its raw values. toSensorCode and
 * codesFor mirror each other: every raw value in codesFor(c) maps back to c, so codesFor(15) is
 * [104, 202] and both values give 15. Unknown inputs produce -1, an empty string or an empty list
 * depending on the method, so a change to one table usually needs matching edits in the others.
 */
package app.monitor;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class SensorTypes {
    /**
     * Lists every code in order, so sensorCodeCount is 25 and any code can index an array of that
     * length.
     */
    public static final int sensorCodes[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};

    public static final int sensorCodeCount = sensorCodes.length;

    /**
     * Takes a code, not a raw type. Codes 1 and 4 share "h", 11 and 12 share "d", 13, 14 and 17
     * share "i", and 19 and 24 share "W". Code 18 has no case, so it returns "" like any
     * out-of-range value.
     */
    public static String symbol(int type) {
        switch (type) {
            case 0: return "v";
            case 1: return "h";
            case 2: return "t";
            case 3: return "o";
            case 4: return "h";
            case 5: return "f";
            case 6: return "l";
            case 7: return "c";
            case 8: return "L";
            case 9: return "j";
            case 10: return "w";
            case 11: return "d";
            case 12: return "d";
            case 13: return "i";
            case 14: return "i";
            case 15: return "%";
            case 16: return "F";
            case 17: return "i";
            case 19: return "W";
            case 20: return "w";
            case 21: return "N";
            case 22: return "k";
            case 23: return "l";
            case 24: return "W";
        }
        return "";
    }

    /**
     * Raw values 0 to 12 keep their number, and 13 to 20 shift up by four to codes 17 to 24, so 15
     * gives 19. The second switch folds 103, 104 and 202, 2001 and 2002, and 500 into codes 13 to
     * 16. Anything else returns -1, which symbol, typeNameRes, unitOf and codesFor all treat as
     * unknown.
     */
    public static int toSensorCode(int reading) {
        switch (reading) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 10;
            case 11: return 11;
            case 12: return 12;
            case 13: return 17;
            case 14: return 18;
            case 15: return 19;
            case 16: return 20;
            case 17: return 21;
            case 18: return 22;
            case 19: return 23;
            case 20: return 24;
        }
        switch (reading) {
            case 104:
            case 202:
                return 15;
            case 103: return 13;
            case 2001:
            case 2002:
                return 14;
            case 500: return 16;
        }
        return -1;
    }

    public static int codeOf(Sensor s) {
        return toSensorCode(s.type);
    }

    /**
     * Returns -1, not 0, for an unknown code, so callers must check the result before passing it
     * to a resource lookup.
     */
    public static int typeNameRes(int type) {
        switch (type) {
            case 0: return R.string.sensor_type_voltage;
            case 1: return R.string.sensor_type_clock;
            case 2: return R.string.sensor_type_temperature;
            case 3: return R.string.sensor_type_load;
            case 4: return R.string.sensor_type_frequency;
            case 5: return R.string.sensor_type_fan;
            case 6: return R.string.sensor_type_flow;
            case 7: return R.string.sensor_type_control;
            case 8: return R.string.sensor_type_level;
            case 9: return R.string.sensor_type_factor;
            case 10:return R.string.sensor_type_power;
            case 11:return R.string.sensor_type_data;
            case 12:return R.string.sensor_type_small_data;
            case 13:return R.string.sensor_type_hdd_io;
            case 14:return R.string.sensor_type_network;
            case 15:return R.string.sensor_type_generic_percent;
            case 16:return R.string.sensor_type_frame_rate;
            case 17:return R.string.sensor_type_throughput;
            case 18:return R.string.sensor_type_current;
            case 19:return R.string.sensor_type_time_span;
            case 20:return R.string.sensor_type_energy;
            case 21:return R.string.sensor_type_noise;
            case 22:return R.string.sensor_type_conductivity;
            case 23:return R.string.sensor_type_humidity;
            case 24:return R.string.sensor_type_timing;
        }
        return -1;
    }

    /**
     * Returns the raw values for a code, the reverse of toSensorCode. Known codes get fixed-size
     * lists from singletonList or Arrays.asList that cannot grow; an unknown code gets a new empty
     * ArrayList.
     */
    public static List codesFor(int type) {
        switch (type) {
            case 0: return Collections.singletonList(0);
            case 1: return Collections.singletonList(1);
            case 2: return Collections.singletonList(2);
            case 3: return Collections.singletonList(3);
            case 4: return Collections.singletonList(4);
            case 5: return Collections.singletonList(5);
            case 6: return Collections.singletonList(6);
            case 7: return Collections.singletonList(7);
            case 8: return Collections.singletonList(8);
            case 9: return Collections.singletonList(9);
            case 10: return Collections.singletonList(10);
            case 11: return Collections.singletonList(11);
            case 12: return Collections.singletonList(12);
            case 13: return Collections.singletonList(103);
            case 14: return Arrays.asList(2001, 2002);
            case 15: return Arrays.asList(104, 202);
            case 16: return Collections.singletonList(500);
            case 17: return Collections.singletonList(13);
            case 18: return Collections.singletonList(14);
            case 19: return Collections.singletonList(15);
            case 20: return Collections.singletonList(16);
            case 21: return Collections.singletonList(17);
            case 22: return Collections.singletonList(18);
            case 23: return Collections.singletonList(19);
            case 24: return Collections.singletonList(20);
        }
        return new ArrayList();
    }

    /**
     * The temperature unit follows AppTools.useCelsius at call time, so a unit string a caller
     * already holds does not follow later changes. Codes 9, 11, 12, 13, 14, 17 and 18 have no unit
     * and return "", as does any unknown code.
     */
    public static String unitOf(int type) {
        switch (type) {
            case 0: return "V";
            case 1: return "Mhz";
            case 2: return AppTools.useCelsius ? "°C":"°F";
            case 3: return "%";
            case 4: return "hz";
            case 5: return "rpm";
            case 6: return "L/h";
            case 7: return "%";
            case 8: return "%";
            case 10: return "W";
            case 15: return "%";
            case 16: return "fps";
            case 19: return "s";
            case 20: return "mWh";
            case 21: return "dB";
            case 22: return "\u00b5S/cm";
            case 23: return "%";
            case 24: return "ns";
        }
        return "";
    }
}
