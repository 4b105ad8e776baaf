/*
 * Maps vendor names, node and sensor type numbers, and OS type numbers to drawable resources,
 * string resources and one-letter symbols for display. Each lookup is a prefix chain or switch
 * that returns a sentinel (0, an empty string or a fallback drawable) when nothing matches. Sensor
 * type values of 100000 and above are shifted down and resolved through SensorTypes, so the two
 * classes must agree on that code space. codeIndex turns a node's type into a sort rank using a
 * fixed ordering table.
 */
package app.monitor;

import android.content.Context;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

public abstract class DeviceInfo {

    /**
     * Matches the lower-cased name against vendor prefixes in order and returns the first hit.
     * Because matching is by prefix, any name beginning with those letters matches; for example,
     * "HPE" and "hp inc" both give the hp logo. For some vendors a true lightTheme picks the
     * regular drawable and false picks the white variant, while others have one drawable. The
     * method returns 0 when no prefix matches, so callers must treat 0 as no logo; a null name
     * throws. Example: "ASUS ROG" becomes "asus rog" and yields ic_logo_asus.
     */
    public static int vendorLogo(String name, boolean lightTheme) {
        name = name.toLowerCase();
        if (name.startsWith("acer")) {
            return R.drawable.ic_logo_acer;
        } else if (name.startsWith("alienware")) {
            return R.drawable.ic_logo_alienware;
        } else if (name.startsWith("amd")) {
            return lightTheme ? R.drawable.ic_logo_amd : R.drawable.ic_logo_amd_white;
        } else if (name.startsWith("asrock")) {
            return R.drawable.ic_logo_asrock;
        } else if (name.startsWith("asus")) {
            return R.drawable.ic_logo_asus;
        } else if (name.startsWith("ati")) {
            return R.drawable.ic_logo_ati;
        } else if (name.startsWith("biostar")) {
            return lightTheme ? R.drawable.ic_logo_biostar : R.drawable.ic_logo_biostar_white;
        } else if (name.startsWith("corsair")) {
            return lightTheme ? R.drawable.ic_logo_corsair : R.drawable.ic_logo_corsair_white;
        } else if (name.startsWith("crucial")) {
            return lightTheme ? R.drawable.ic_logo_crucial : R.drawable.ic_logo_crucial_white;
        } else if (name.startsWith("dell")) {
            return R.drawable.ic_logo_dell;
        } else if (name.startsWith("ecs")) {
            return R.drawable.ic_logo_ecs;
        } else if (name.startsWith("evga")) {
            return R.drawable.ic_logo_evga;
        } else if (name.startsWith("foxconn")) {
            return R.drawable.ic_logo_foxconn;
        } else if (name.startsWith("fujitsu")) {
            return R.drawable.ic_logo_fujitsu;
        } else if (name.startsWith("gigabyte")) {
            return R.drawable.ic_logo_gigabyte;
        } else if (name.startsWith("hitachi")) {
            return R.drawable.ic_logo_hitachi;
        } else if (name.startsWith("hp") || name.startsWith("hewlett")) {
            return R.drawable.ic_logo_hp;
        } else if (name.startsWith("intel")) {
            return R.drawable.ic_logo_intel;
        } else if (name.startsWith("ite")) {
            return R.drawable.ic_logo_ite;
        } else if (name.startsWith("jetway")) {
            return lightTheme ? R.drawable.ic_logo_jetway : R.drawable.ic_logo_jetway_white;
        } else if (name.startsWith("jw") || name.startsWith("j&w")) {
            return R.drawable.ic_logo_jw;
        } else if (name.startsWith("kingston")) {
            return lightTheme ? R.drawable.ic_logo_kingston : R.drawable.ic_logo_kingston_white;
        } else if (name.startsWith("lenovo")) {
            return R.drawable.ic_logo_lenovo;
        } else if (name.startsWith("medion")) {
            return R.drawable.ic_logo_medion;
        } else if (name.startsWith("msi")) {
            return R.drawable.ic_logo_msi;
        } else if (name.startsWith("nec")) {
            return R.drawable.ic_logo_nec;
        } else if (name.startsWith("nuvoton")) {
            return R.drawable.ic_logo_nuvoton;
        } else if (name.startsWith("nvidia")) {
            return R.drawable.ic_logo_nvidia;
        } else if (name.startsWith("ocz")) {
            return R.drawable.ic_logo_ocz;
        } else if (name.startsWith("samsung")) {
            return R.drawable.ic_logo_samsung;
        } else if (name.startsWith("sapphire")) {
            return lightTheme ? R.drawable.ic_logo_sapphire : R.drawable.ic_logo_sapphire_white;
        } else if (name.startsWith("seagate")) {
            return R.drawable.ic_logo_seagate;
        } else if (name.startsWith("sis")) {
            return R.drawable.ic_logo_sis;
        } else if (name.startsWith("sony")) {
            return R.drawable.ic_logo_sony;
        } else if (name.startsWith("supermicro")) {
            return R.drawable.ic_logo_supermicro;
        } else if (name.startsWith("toshiba")) {
            return R.drawable.ic_logo_toshiba;
        } else if (name.startsWith("tyan")) {
            return R.drawable.ic_logo_tyan;
        } else if (name.startsWith("via")) {
            return R.drawable.ic_logo_via;
        } else if (name.startsWith("wd")) {
            return R.drawable.ic_logo_wd;
        } else if (name.startsWith("winbond")) {
            return R.drawable.ic_logo_winbond;
        } else if (name.startsWith("zotac")) {
            return R.drawable.ic_logo_zotac;
        }
        return 0;
    }

    /**
     * Display ranking of node types: codeIndex returns a type's position here, so earlier entries
     * sort first. Types absent from the table get the last index, which ties them with type 200.
     */
    private static final int nodeTypeOrder[] = new int[]{
            1024, 1025, 1026, 1027, 1028, 100, 0, 9, 1, 2, 3, 12, 4, 5, 11, 500, 8, 10, 102, 6, 110, 200
    };

    /**
     * Returns 0 for any unmapped value, and sensorTypeLabel turns that into an empty string;
     * 100011 and 100012 share the data label.
     */
    private static int sensorTypeResId(int sensorType) {
        switch (sensorType) {
            case 8:
                return R.string.sensor_type_cooler;
            case 102:
                return R.string.sensor_type_network;
            case 100000:
                return R.string.sensor_type_voltage;
            case 100001:
                return R.string.sensor_type_clock;
            case 100002:
                return R.string.sensor_type_temperature;
            case 100003:
                return R.string.sensor_type_load;
            case 100005:
                return R.string.sensor_type_fan;
            case 100006:
                return R.string.sensor_type_flow;
            case 100007:
                return R.string.sensor_type_control;
            case 100008:
                return R.string.sensor_type_level;
            case 100009:
                return R.string.sensor_type_factor;
            case 100010:
                return R.string.sensor_type_power;
            case 100011:
            case 100012:
                return R.string.sensor_type_data;
            case 100016:
                return R.string.sensor_type_energy;
            case 100014:
                return R.string.sensor_type_current;
            case 100017:
                return R.string.sensor_type_noise;
            case 100500:
                return R.string.sensor_type_frame_rate;
        }
        return 0;
    }

    /**
     * Unmapped types yield "" instead of calling getString with id 0, which would throw a
     * resource-not-found exception.
     */
    public static String sensorTypeLabel(Context context, int sensorType) {
        int id = sensorTypeResId(sensorType);
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * Values of 100000 and above have the offset removed and go through SensorTypes.toSensorCode
     * and symbol. For example, 100002 becomes 2, maps to code 2 and gives "t", while 100013
     * becomes 13, maps to code 17 and gives "i". A shifted value with no code yields -1 and then
     * "". Lower values use the table below, and unlisted ones return "".
     */
    public static String sensorTypeSymbol(int sensorType) {
        if (sensorType >= 100000) {
            return SensorTypes.symbol(SensorTypes.toSensorCode(sensorType - 100000));
        }
        switch (sensorType) {
            case 0:
                return "m";
            case 1:
                return "q";
            case 2:
                return "p";
            case 3:
                return "r";
            case 4:
            case 5:
                return "s";
            case 6:
                return "H";
            case 7:
                return "n";
            case 8:
                return "f";
            case 9:
                return "m";
            case 10:
                return "v";
            case 11:
                return "s";
            case 12:
                return "r";
            case 100:
                return "o";
            case 102:
                return "n";
            case 110:
                return "H";
            case 111:
                return "C";
            case 112:
                return "H";
            case 113:
                return "1";
            case 114:
                return "r";
            case 115:
                return "u";
            case 200:
                return "b";
            case 500:
                return "F";
            case 1024:
            case 1025:
            case 1026:
            case 1027:
            case 1028:
                return "x";
            case 2000:
                return "0";
            case 2001:
                return "1";
            case 2002:
                return "2";
            case 2003:
                return "3";
            case 2004:
                return "4";
            case 2005:
                return "5";
            case 2006:
                return "6";
        }
        return "";
    }

    /**
     * Only 1025 to 1028 have specific icons; every other value, including 1024, gets
     * ic_list_unknown.
     */
    public static int osLogo(int osType) {
        switch (osType) {
            case 1025:
                return R.drawable.ic_list_winxp;
            case 1026:
                return R.drawable.ic_list_vista;
            case 1027:
                return R.drawable.ic_list_win7;
            case 1028:
                return R.drawable.ic_list_winuwp;
        }
        return R.drawable.ic_list_unknown;
    }

    /**
     * Linear scan of nodeTypeOrder for sn.type. For example, type 100 returns 5 and type 0 returns
     * 6, while an unlisted type such as 7 returns 21, the last index. A null node throws.
     */
    public static int codeIndex(SensorNode sn) {
        for (int i = 0; i < nodeTypeOrder.length; i++)
            if (sn.type == nodeTypeOrder[i]) {
                return i;
            }
        return nodeTypeOrder.length - 1;
    }
}
