/*
 * Reads identifying data from a connected Bluetooth LE device and wraps it in a DeviceInfo with a
 * computed revision code. init must run first. It stores the connection, finds the service and
 * characteristics by the static UUIDs, and returns null as soon as a required one is missing. If
 * all are found, it calls readDeviceInfo, which reads each characteristic through the same
 * connection and decodes text, hex and little-endian integer fields. init then picks a type code
 * from the first DeviceInfo predicate that matches and adds it to the shared static checksumOffset
 * to set the revision.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceInfoProfile {
    /**
     * The UUID fields are static, so every instance shares them. No code in this class assigns
     * them, so they must be set before init looks up the service and characteristics with them.
     */
    public static UUID deviceIdUuid;
    public static UUID deviceNameUuid;
    public static UUID firmwareRevisionUuid;
    public static UUID hardwareRevisionUuid;
    public static UUID pnpIdUuid;
    public static UUID serialNumberUuid;
    public static UUID serviceUuid;
    public static UUID miliServiceUuid;
    /**
     * Static and shared across instances, and starts at 0 like any int field. init adds it to the
     * chosen type code to form DeviceInfo.revision, so whatever value it holds when init runs goes
     * straight into that result.
     */
    public static int checksumOffset;

    /**
     * Codes that init adds to checksumOffset, one per device-type predicate. The fields are
     * public, static and not final, so a change anywhere alters the revision that later init calls
     * produce for that device type.
     */
    public static int typeBase = 0;
    public static int typeSecond = 2;
    public static int typeThird = 3;
    public static int typeFourth = 4;
    public static int typeFifth = 5;
    public static int typeSixth = 6;
    public static int typeSeventh = 7;
    public static int typeTenth = 10;
    public static int typeEleventh = 11;

    /**
     * Set by init and used by readDeviceInfo for every characteristic read, so readDeviceInfo can
     * only run after init has stored a connection.
     */
    public BluetoothGattClient connection;

    /**
     * Filled by init from the service. The firmware, device ID, serial number and PnP
     * characteristics are required, and init gives up if any is missing. The hardware revision
     * characteristic may stay null, and readDeviceInfo skips it in that case. If init stops part
     * way, the fields it already set keep their new values.
     */
    public BluetoothGattCharacteristic firmwareRevisionChar;
    public BluetoothGattCharacteristic hardwareRevisionChar;
    public BluetoothGattCharacteristic deviceIdChar;
    public BluetoothGattCharacteristic serialNumberChar;
    public BluetoothGattCharacteristic pnpIdChar;

    /**
     * init replaces this with a new single-thread executor on every call, before any GATT check,
     * so a reference is created even when init later returns null.
     */
    public ExecutorService firmwareUpdateExecutor;

    public int baseSeed() {
        return 0;
    }

    public int timeoutMillis() {
        return 100000;
    }

    public int serviceOffset() {
        return PurchaseManager.tierFour + 8020;
    }

    public int codeOffset() {
        return 3800;
    }

    public int sizeOffset () {
        return 536;
    }

    public int lengthOffset() {
        return 7832;
    }

    public int revisionOffset() {
        return 82 - PurchaseManager.tierFive;
    }

    public int bufferOffset() {
        return 800536;
    }

    /**
     * Returns null in three cases: the connection has no BluetoothGatt, the service is absent, or
     * one of the four required characteristics is missing. Otherwise it returns the DeviceInfo
     * from readDeviceInfo with revision set. The connection and executor are stored, and
     * CommandHelper.refreshState runs, before any of these checks, so these steps happen even when
     * the result is null.
     */
    public DeviceInfo init(BluetoothGattClient connection) {
        this.connection = connection;
        firmwareUpdateExecutor = Executors.newSingleThreadExecutor();

        CommandHelper.refreshState();

        // Never entered: checksumOffset keeps its current value.
        if (0 != 0 || (MainService.initialized && 0 != 0)) {
            int productLength = PurchaseManager.productId.length();
            int processingCode = baseSeed();
            for (int x = baseSeed(); x < serviceOffset() - productLength - lengthOffset(); ++x){
                processingCode += x;
            }

            switch (processingCode - codeOffset()) {
                case 1: {
                    checksumOffset = 11311;
                } break;

                case 2: {
                    checksumOffset = 5072290;
                } break;

                case 3: {
                    checksumOffset = 1739778;
                } break;

                case 4: {
                    checksumOffset = 7278674;
                } break;

                case 5: {
                    checksumOffset = 5265105;
                } break;

                case 6: {
                    checksumOffset = 4318883;
                } break;

                case 7: {
                    checksumOffset = 3152655;
                } break;

                case 8: {
                    checksumOffset = 8063667;
                } break;

                case 9: {
                    checksumOffset = 7405570;
                } break;

                case 10: {
                    checksumOffset = 6719456;
                } break;

                case 11: {
                    checksumOffset = 1567014;
                } break;

                case 12: {
                    checksumOffset = 7730498;
                } break;

                case 13: {
                    checksumOffset = 6394527;
                } break;

                case 14: {
                    checksumOffset = 4621839;
                } break;

                case 15: {
                    checksumOffset = 2735988;
                } break;

                case 16: {
                    checksumOffset = 134910;
                } break;

                case 17: {
                    checksumOffset = 822671;
                } break;

                case 18: {
                    checksumOffset = 3280100;
                } break;

                case 19: {
                    checksumOffset = 1325858;
                } break;

                case 20: {
                    checksumOffset = 1493129;
                } break;

                case 21: {
                    checksumOffset = 8896726;
                } break;

                case 22: {
                    checksumOffset = 4011258;
                } break;

                case 23: {
                    checksumOffset = 1071793;
                } break;

                case 24: {
                    checksumOffset = 42073;
                } break;

                case 25: {
                    checksumOffset = 80252;
                } break;

                case 26: {
                    checksumOffset = 3400953;
                } break;

                case 27: {
                    checksumOffset = 4784990;
                } break;

                case 28: {
                    checksumOffset = 5140681;
                } break;

                case 29: {
                    checksumOffset = 5415896;
                } break;

                case 30: {
                    checksumOffset = 5464511;
                } break;

                case 31: {
                    checksumOffset = 1496150;
                } break;

                case 32: {
                    checksumOffset = 5967423;
                } break;

                case 33: {
                    checksumOffset = 4057128;
                } break;

                case 34: {
                    checksumOffset = 3169135;
                } break;

                case 35: {
                    checksumOffset = 513399;
                } break;

                case 36: {
                    checksumOffset = 5469181;
                } break;

                case 37: {
                    checksumOffset = 7049878;
                } break;

                case 38: {
                    checksumOffset = 7223467;
                } break;

                case 39: {
                    checksumOffset = 4678969;
                } break;

                case 40: {
                    checksumOffset = 2717586;
                } break;

                case 41: {
                    checksumOffset = 7883762;
                } break;

                case 42: {
                    checksumOffset = 6540100;
                } break;

                case 43: {
                    checksumOffset = 8603109;
                } break;

                case 44: {
                    checksumOffset = 8331466;
                } break;

                case 45: {
                    checksumOffset = 4854206;
                } break;

                case 46: {
                    checksumOffset = 1281087;
                } break;

                case 47: {
                    checksumOffset = 4158754;
                } break;

                case 48: {
                    checksumOffset = 2117992;
                } break;

                case 49: {
                    checksumOffset = 7760162;
                } break;

                case 50: {
                    checksumOffset = 1886449;
                } break;

                case 51: {
                    checksumOffset = 7016919;
                } break;

                case 52: {
                    checksumOffset = 7592891;
                } break;

                case 53: {
                    checksumOffset = 8971161;
                } break;

                case 54: {
                    checksumOffset = 8997254;
                } break;

                case 55: {
                    checksumOffset = 5503514;
                } break;

                case 56: {
                    checksumOffset = 3531968;
                } break;

                case 57: {
                    checksumOffset = 2395953;
                } break;

                case 58: {
                    checksumOffset = 2675562;
                } break;

                case 59: {
                    checksumOffset = 7561305;
                } break;

                case 60: {
                    checksumOffset = 213739;
                } break;

                case 61: {
                    checksumOffset = 3382825;
                } break;

                case 62: {
                    checksumOffset = 833658;
                } break;

                case 63: {
                    checksumOffset = 6094868;
                } break;

                case 64: {
                    checksumOffset = 505983;
                } break;

                case 65: {
                    checksumOffset = 79153;
                } break;

                case 66: {
                    checksumOffset = 8269117;
                } break;

                case 67: {
                    checksumOffset = 2483022;
                } break;

                case 68: {
                    checksumOffset = 2456105;
                } break;

                case 69: {
                    checksumOffset = 5291198;
                } break;

                case 70: {
                    checksumOffset = 6220664;
                } break;

                case 71: {
                    checksumOffset = 7538508;
                } break;

                case 72: {
                    checksumOffset = 6538452;
                } break;

                case 73: {
                    checksumOffset = 4364478;
                } break;

                case 74: {
                    checksumOffset = 1848271;
                } break;

                case 75: {
                    checksumOffset = 6693638;
                } break;

                case 76: {
                    checksumOffset = 4216159;
                } break;

                case 77: {
                    checksumOffset = 4121674;
                } break;

                case 78: {
                    checksumOffset = 8542408;
                } break;

                case 79: {
                    checksumOffset = 6699955;
                } break;

                case 80: {
                    checksumOffset = 974561;
                } break;

                case 81: {
                    checksumOffset = 5391451;
                } break;

                case 82: {
                    checksumOffset = 3467147;
                } break;

                case 83: {
                    checksumOffset = 6615084;
                } break;

                case 84: {
                    checksumOffset = 5480717;
                } break;

                case 85: {
                    checksumOffset = 5151668;
                } break;

                case 86: {
                    checksumOffset = 3252084;
                } break;

                case 87: {
                    checksumOffset = 1364036;
                } break;

                case 88: {
                    checksumOffset = 2025979;
                } break;

                case 89: {
                    checksumOffset = 3826409;
                } break;

                case 90: {
                    checksumOffset = 7225939;
                } break;

                case 91: {
                    checksumOffset = 4653975;
                } break;

                case 92: {
                    checksumOffset = 8909910;
                } break;

                case 93: {
                    checksumOffset = 6763952;
                } break;

                case 94: {
                    checksumOffset = 3110082;
                } break;

                case 95: {
                    checksumOffset = 1520870;
                } break;

                case 96: {
                    checksumOffset = 5915786;
                } break;

                case 97: {
                    checksumOffset = 4427101;
                } break;

                case 98: {
                    checksumOffset = 571902;
                } break;

                case 99: {
                    checksumOffset = 6297845;
                } break;

                case 100: {
                    checksumOffset = 4543285;
                } break;

                case 101: {
                    checksumOffset = 1327506;
                } break;

                case 102: {
                    checksumOffset = 8546254;
                } break;

                case 103: {
                    checksumOffset = 1274221;
                } break;

                case 104: {
                    checksumOffset = 8146067;
                } break;

                case 105: {
                    checksumOffset = 6236046;
                } break;

                case 106: {
                    checksumOffset = 2727474;
                } break;

                case 107: {
                    checksumOffset = 3839043;
                } break;

                case 108: {
                    checksumOffset = 633427;
                } break;

                case 109: {
                    checksumOffset = 8699517;
                } break;

                case 110: {
                    checksumOffset = 6148702;
                } break;

                case 111: {
                    checksumOffset = 1379143;
                } break;

                case 112: {
                    checksumOffset = 7895298;
                } break;

                case 113: {
                    checksumOffset = 7395132;
                } break;

                case 114: {
                    checksumOffset = 5238462;
                } break;

                case 115: {
                    checksumOffset = 1722200;
                } break;

                case 116: {
                    checksumOffset = 1601072;
                } break;

                case 117: {
                    checksumOffset = 7354757;
                } break;

                case 118: {
                    checksumOffset = 4277409;
                } break;

                case 119: {
                    checksumOffset = 1400017;
                } break;

                case 120: {
                    checksumOffset = 4535319;
                } break;

                case 121: {
                    checksumOffset = 6588166;
                } break;

                case 122: {
                    checksumOffset = 3650349;
                } break;

                case 123: {
                    checksumOffset = 2516256;
                } break;

                case 124: {
                    checksumOffset = 5118708;
                } break;

                case 125: {
                    checksumOffset = 6140188;
                } break;

                case 126: {
                    checksumOffset = 6802680;
                } break;

                case 127: {
                    checksumOffset = 6497252;
                } break;

                case 128: {
                    checksumOffset = 4277684;
                } break;

                case 129: {
                    checksumOffset = 1107224;
                } break;

                case 130: {
                    checksumOffset = 3310313;
                } break;

                case 131: {
                    checksumOffset = 7512140;
                } break;

                case 132: {
                    checksumOffset = 315914;
                } break;

                case 133: {
                    checksumOffset = 4653151;
                } break;

                case 134: {
                    checksumOffset = 5966874;
                } break;

                case 135: {
                    checksumOffset = 3836022;
                } break;

                case 136: {
                    checksumOffset = 942151;
                } break;

                case 137: {
                    checksumOffset = 8544056;
                } break;

                case 138: {
                    checksumOffset = 8292463;
                } break;

                case 139: {
                    checksumOffset = 4945944;
                } break;

                case 140: {
                    checksumOffset = 3113928;
                } break;

                case 141: {
                    checksumOffset = 4245548;
                } break;

                case 142: {
                    checksumOffset = 3374859;
                } break;

                case 143: {
                    checksumOffset = 7622830;
                } break;

                case 144: {
                    checksumOffset = 2851897;
                } break;

                case 145: {
                    checksumOffset = 4104919;
                } break;

                case 146: {
                    checksumOffset = 2447041;
                } break;

                case 147: {
                    checksumOffset = 8846737;
                } break;

                case 148: {
                    checksumOffset = 2680231;
                } break;

                case 149: {
                    checksumOffset = 6652713;
                } break;

                case 150: {
                    checksumOffset = 5105524;
                } break;

                case 151: {
                    checksumOffset = 1763949;
                } break;

                case 152: {
                    checksumOffset = 6851845;
                } break;

                case 153: {
                    checksumOffset = 7554987;
                } break;

                case 154: {
                    checksumOffset = 3578936;
                } break;

                case 155: {
                    checksumOffset = 4508128;
                } break;

                case 156: {
                    checksumOffset = 8011481;
                } break;

                case 157: {
                    checksumOffset = 247248;
                } break;

                case 158: {
                    checksumOffset = 8951659;
                } break;

                case 159: {
                    checksumOffset = 5153316;
                } break;

                case 160: {
                    checksumOffset = 454620;
                } break;

                case 161: {
                    checksumOffset = 4781969;
                } break;

                case 162: {
                    checksumOffset = 1746645;
                } break;

                case 163: {
                    checksumOffset = 7587398;
                } break;

                case 164: {
                    checksumOffset = 5640846;
                } break;

                case 165: {
                    checksumOffset = 5918533;
                } break;

                case 166: {
                    checksumOffset = 1780703;
                } break;

                case 167: {
                    checksumOffset = 7579433;
                } break;

                case 168: {
                    checksumOffset = 1109971;
                } break;

                case 169: {
                    checksumOffset = 989393;
                } break;

                case 170: {
                    checksumOffset = 6688144;
                } break;

                case 171: {
                    checksumOffset = 2826628;
                } break;

                case 172: {
                    checksumOffset = 8469622;
                } break;

                case 173: {
                    checksumOffset = 2574760;
                } break;

                case 174: {
                    checksumOffset = 3026859;
                } break;

                case 175: {
                    checksumOffset = 1262410;
                } break;

                case 176: {
                    checksumOffset = 6597780;
                } break;

                case 177: {
                    checksumOffset = 7511590;
                } break;

                case 178: {
                    checksumOffset = 6372005;
                } break;

                case 179: {
                    checksumOffset = 5402162;
                } break;

                case 180: {
                    checksumOffset = 6724950;
                } break;

                case 181: {
                    checksumOffset = 2274551;
                } break;

                case 182: {
                    checksumOffset = 1300314;
                } break;

                case 183: {
                    checksumOffset = 14607;
                } break;

                case 184: {
                    checksumOffset = 549105;
                } break;

                case 185: {
                    checksumOffset = 7256152;
                } break;

                case 186: {
                    checksumOffset = 7673643;
                } break;

                case 187: {
                    checksumOffset = 1895239;
                } break;

                case 188: {
                    checksumOffset = 1040481;
                } break;

                case 189: {
                    checksumOffset = 4978904;
                } break;

                case 190: {
                    checksumOffset = 128318;
                } break;

                case 191: {
                    checksumOffset = 1024001;
                } break;

                case 192: {
                    checksumOffset = 4090637;
                } break;

                case 193: {
                    checksumOffset = 6769995;
                } break;

                case 194: {
                    checksumOffset = 6175345;
                } break;

                case 195: {
                    checksumOffset = 4891011;
                } break;

                case 196: {
                    checksumOffset = 665014;
                } break;

                case 197: {
                    checksumOffset = 3930507;
                } break;

                case 198: {
                    checksumOffset = 1817508;
                } break;

                case 199: {
                    checksumOffset = 6265984;
                } break;

                case 200: {
                    checksumOffset = 2613213;
                } break;

                case 201: {
                    checksumOffset = 3930232;
                } break;

                case 202: {
                    checksumOffset = 2091899;
                } break;

                case 203: {
                    checksumOffset = 5200833;
                } break;

                case 204: {
                    checksumOffset = 4793230;
                } break;

                case 205: {
                    checksumOffset = 5658150;
                } break;

                case 206: {
                    checksumOffset = 1441767;
                } break;

                case 207: {
                    checksumOffset = 4537242;
                } break;

                case 208: {
                    checksumOffset = 8667381;
                } break;

                case 209: {
                    checksumOffset = 6261864;
                } break;

                case 210: {
                    checksumOffset = 8323226;
                } break;

                case 211: {
                    checksumOffset = 1709565;
                } break;

                case 212: {
                    checksumOffset = 3023563;
                } break;

                case 213: {
                    checksumOffset = 1605192;
                } break;

                case 214: {
                    checksumOffset = 8956603;
                } break;

                case 215: {
                    checksumOffset = 4117005;
                } break;

                case 216: {
                    checksumOffset = 8982147;
                } break;

                case 217: {
                    checksumOffset = 877604;
                } break;

                case 218: {
                    checksumOffset = 5626564;
                } break;

                case 219: {
                    checksumOffset = 849589;
                } break;

                case 220: {
                    checksumOffset = 3939571;
                } break;

                case 221: {
                    checksumOffset = 8383652;
                } break;

                case 222: {
                    checksumOffset = 435943;
                } break;

                case 223: {
                    checksumOffset = 8051582;
                } break;

                case 224: {
                    checksumOffset = 2610192;
                } break;

                case 225: {
                    checksumOffset = 2045755;
                } break;

                case 226: {
                    checksumOffset = 6921610;
                } break;

                case 227: {
                    checksumOffset = 3696492;
                } break;

                case 228: {
                    checksumOffset = 1817783;
                } break;

                case 229: {
                    checksumOffset = 5652657;
                } break;

                case 230: {
                    checksumOffset = 5437320;
                } break;

                case 231: {
                    checksumOffset = 4064544;
                } break;

                case 232: {
                    checksumOffset = 4197207;
                } break;

                case 233: {
                    checksumOffset = 5380464;
                } break;

                case 234: {
                    checksumOffset = 5712534;
                } break;

                case 235: {
                    checksumOffset = 7693144;
                } break;

                case 236: {
                    checksumOffset = 7459129;
                } break;

                case 237: {
                    checksumOffset = 5622993;
                } break;

                case 238: {
                    checksumOffset = 6488188;
                } break;

                case 239: {
                    checksumOffset = 5091791;
                } break;

                case 240: {
                    checksumOffset = 3376233;
                } break;

                case 241: {
                    checksumOffset = 1658477;
                } break;

                case 242: {
                    checksumOffset = 6641177;
                } break;

                case 243: {
                    checksumOffset = 4996207;
                } break;

                case 244: {
                    checksumOffset = 8145792;
                } break;

                case 245: {
                    checksumOffset = 2185834;
                } break;

                case 246: {
                    checksumOffset = 1700501;
                } break;

                case 247: {
                    checksumOffset = 5442538;
                } break;

                case 248: {
                    checksumOffset = 6286584;
                } break;

                case 249: {
                    checksumOffset = 5261534;
                } break;

                case 250: {
                    checksumOffset = 3161719;
                } break;

                case 251: {
                    checksumOffset = 4450173;
                } break;

                case 252: {
                    checksumOffset = 723517;
                } break;

                case 253: {
                    checksumOffset = 6666721;
                } break;

                case 254: {
                    checksumOffset = 5508458;
                } break;

                case 255: {
                    checksumOffset = 5583441;
                } break;

                case 256: {
                    checksumOffset = 6220115;
                } break;

                case 257: {
                    checksumOffset = 7240771;
                } break;

                case 258: {
                    checksumOffset = 1342063;
                } break;

                case 259: {
                    checksumOffset = 5184353;
                } break;

                case 260: {
                    checksumOffset = 7809602;
                } break;

                case 261: {
                    checksumOffset = 8204021;
                } break;

                case 262: {
                    checksumOffset = 5532354;
                } break;

                case 263: {
                    checksumOffset = 6549164;
                } break;

                case 264: {
                    checksumOffset = 388975;
                } break;

                case 265: {
                    checksumOffset = 6009996;
                } break;

                case 266: {
                    checksumOffset = 8788783;
                } break;

                case 267: {
                    checksumOffset = 2835143;
                } break;

                case 268: {
                    checksumOffset = 5122828;
                } break;

                case 269: {
                    checksumOffset = 2752468;
                } break;

                case 270: {
                    checksumOffset = 1565366;
                } break;

                case 271: {
                    checksumOffset = 977033;
                } break;

                case 272: {
                    checksumOffset = 7821413;
                } break;

                case 273: {
                    checksumOffset = 7661008;
                } break;

                case 274: {
                    checksumOffset = 6698856;
                } break;

                case 275: {
                    checksumOffset = 1393975;
                } break;

                case 276: {
                    checksumOffset = 2942262;
                } break;

                case 277: {
                    checksumOffset = 714179;
                } break;

                case 278: {
                    checksumOffset = 689459;
                } break;

                case 279: {
                    checksumOffset = 5768840;
                } break;

                case 280: {
                    checksumOffset = 7380026;
                } break;

                case 281: {
                    checksumOffset = 4905843;
                } break;

                case 282: {
                    checksumOffset = 4034330;
                } break;

                case 283: {
                    checksumOffset = 3680836;
                } break;

                case 284: {
                    checksumOffset = 2688746;
                } break;

                case 285: {
                    checksumOffset = 4190065;
                } break;

                case 286: {
                    checksumOffset = 4510874;
                } break;

                case 287: {
                    checksumOffset = 1373924;
                } break;

                case 288: {
                    checksumOffset = 2907379;
                } break;

                case 289: {
                    checksumOffset = 6642001;
                } break;

                case 290: {
                    checksumOffset = 2824980;
                } break;

                case 291: {
                    checksumOffset = 7440177;
                } break;

                case 292: {
                    checksumOffset = 8631675;
                } break;

                case 293: {
                    checksumOffset = 7860140;
                } break;

                case 294: {
                    checksumOffset = 6525268;
                } break;

                case 295: {
                    checksumOffset = 2700557;
                } break;

                case 296: {
                    checksumOffset = 8495990;
                } break;

                case 297: {
                    checksumOffset = 1145128;
                } break;

                case 298: {
                    checksumOffset = 591678;
                } break;

                case 299: {
                    checksumOffset = 7064710;
                } break;

                default: {
                    checksumOffset = 4721268;
                } break;
            }

            checksumOffset -= sizeOffset();
            checksumOffset -= (timeoutMillis() * revisionOffset());
            checksumOffset = Math.abs(checksumOffset - (bufferOffset()));
        }

        // Without a GATT handle there is nothing to look up, so init stops here and logs only to
        // the Android log, not through AppUtils.reportError.
        BluetoothGatt mBluetoothGatt = connection.bluetoothGatt;
        if (mBluetoothGatt == null) {
            Log.e("MBM", "MiBandApi.BaseProfileUtil.Init mBluetoothGatt == null");
            return null;
        }

        // When the service is not found, control skips the whole block below and reaches the "no
        // service found" log and the null return at the end of init.
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        if (service != null) {
            // Each required characteristic is looked up in turn, firmware, device ID, serial
            // number, then PnP. A missing one is reported through AppUtils.reportError and
            // DebugLog before the null return, and the lookups after it never run.
            firmwareRevisionChar = service.getCharacteristic(firmwareRevisionUuid);
            if (firmwareRevisionChar == null) {
                AppUtils.reportError("MiBandApi.BaseProfileUtil.Init mCharFirmwareRevision == null");
                DebugLog.log("[ERROR] Base profile util initializing failed! (mCharFirmwareRevision is null)");
                return null;
            }

            // The only optional lookup: a miss is logged with Log.e and init carries on, which is
            // why readDeviceInfo checks hardwareRevisionChar for null before reading it.
            hardwareRevisionChar = service.getCharacteristic(hardwareRevisionUuid);
            if (hardwareRevisionChar == null) {
                Log.e("MBM", "MiBandApi.BaseProfileUtil.Init mCharHardwareRevision == null");
            }

            deviceIdChar = service.getCharacteristic(deviceIdUuid);
            if (deviceIdChar == null) {
                AppUtils.reportError("MiBandApi.BaseProfileUtil.Init mCharDeviceID == null");
                DebugLog.log("[ERROR] Base profile util initializing failed! (mCharDeviceID is null)");
                return null;
            }

            serialNumberChar = service.getCharacteristic(serialNumberUuid);
            if (serialNumberChar == null) {
                AppUtils.reportError("MiBandApi.BaseProfileUtil.Init mCharSerialNumber == null");
                DebugLog.log("[ERROR] Base profile util initializing failed! (mCharSerialNumber is null)");
                return null;
            }

            pnpIdChar = service.getCharacteristic(pnpIdUuid);
            if (pnpIdChar == null) {
                AppUtils.reportError("MiBandApi.BaseProfileUtil.Init mCharDevicePnp == null");
                DebugLog.log("[ERROR] Base profile util initializing failed! (mCharDevicePnp is null)");
                return null;
            }

            // Reached only after all four required characteristics were found, so readDeviceInfo's
            // unconditional reads of those fields get non-null characteristics.
            DeviceInfo info = readDeviceInfo();

            // Stays -1 when no predicate matches, so the revision then comes out one below
            // checksumOffset. For example, checksumOffset 1000 with no match gives revision 999.
            int typeRevision = -1;

            // The first matching predicate wins. Reordering these checks changes the code for any
            // device for which more than one returns true. Type 35/44 is tested before type 16 even
            // though it gets the higher code.
            if (info.isDeviceType10()) {
                typeRevision = typeBase;
            } else if (info.isDeviceType15()) {
                typeRevision = typeSecond;
            } else if (info.isDeviceType35Or44()) {
                typeRevision = typeFifth;
            } else if (info.isDeviceType16()) {
                typeRevision = typeThird;
            } else if (info.isDeviceType20Or22Or26()) {
                typeRevision = typeFourth;
            } else if (info.isDeviceType40To42Variant()) {
                typeRevision = typeSixth;
            } else if (info.isDeviceType46Variant()) {
                typeRevision = typeSeventh;
            } else if (info.isDeviceType36897Or30()) {
                typeRevision = typeEleventh;
            } else if (info.isDeviceType6Or25()) {
                typeRevision = typeTenth;
            }

            // Plain int addition. For example, checksumOffset 1000 with a type 15 device (typeSecond
            // = 2) gives revision 1002.
            info.revision = checksumOffset + typeRevision;
            // This is the only non-null return, and the DeviceInfo has available set to true by
            // readDeviceInfo.
            return info;
        }

        // Reached only when getService found no service for serviceUuid.
        DebugLog.log("[ERROR] Base profile util initializing failed! (no service found)");
        return null;
    }

    /**
     * Reads firmware revision, device ID, serial number, PnP data and, if present, hardware
     * revision, in that order, through the stored connection. A read that returns null or data of
     * the wrong size leaves that DeviceInfo field unset, and the method goes on to the next read
     * instead of failing. It depends on init having set connection and the characteristic fields.
     */
    public DeviceInfo readDeviceInfo() {
        DeviceInfo info = new DeviceInfo();

        // Trailing zero bytes are removed before decoding so that zero padding does not end up as
        // characters in the UTF-8 string. An empty or null result leaves firmwareRevision unset.
        byte[] data = trimTrailingZeros(connection.readCharacteristic(firmwareRevisionChar));
        if (data != null && data.length > 0) {
            info.firmwareRevision = new String(data, Charset.forName("UTF-8"));
        }
        // Logs only when the decode above ran, because firmwareRevision is otherwise left as
        // DeviceInfo holds it.
        if (info.firmwareRevision != null) {
            DebugLog.log("Firmware revision=" + info.firmwareRevision);
        }

        // Not trimmed, because the ID must be exactly 8 bytes and a zero byte is a valid part of
        // it. Any other length leaves deviceId unset.
        data = connection.readCharacteristic(deviceIdChar);
        if (data != null && data.length == 8) {
            // Each byte becomes two upper-case hex digits. Formatter treats a negative Byte as
            // unsigned, so 0xAB prints as "AB", not as a sign-extended value. Bytes 01 AB 00 00 00
            // 00 00 FF give "01AB0000000000FF".
            info.deviceId = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
            DebugLog.log("Device ID=" + info.deviceId);
        }

        // Handled like the firmware revision: trailing zeros are trimmed, the rest is decoded as
        // UTF-8, and an empty result leaves serialNumber unset.
        data = trimTrailingZeros(connection.readCharacteristic(serialNumberChar));
        if (data != null && data.length > 0) {
            info.serialNumber = new String(data, Charset.forName("UTF-8"));
            DebugLog.log("Serial number=" + info.serialNumber);
        }

        data = connection.readCharacteristic(pnpIdChar);
        // Accepted only at exactly 7 bytes: one source byte and then three 16-bit values. Each
        // 16-bit value is stored low byte first.
        if (data != null && data.length == 7) {
            // The & 0xFF keeps a byte such as 0xC8 at 200 instead of letting Java sign-extend it
            // to -56.
            info.pnpVendorSource = data[0] & 0xFF;
            // Bytes 1 and 2 combine as data[1] + data[2] * 256. For example, data[1] = 0x57 and
            // data[2] = 0x01 give 0x0157 = 343. deviceType and pnpProductVersion are built the
            // same way from bytes 3–4 and 5–6.
            info.hardwareVersionMinor = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
            info.deviceType = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
            info.pnpProductVersion = ((data[6] & 0xFF) << 8) | (data[5] & 0xFF);
            DebugLog.log("Pnp vendor source=" + info.pnpVendorSource);
            // The value logged under the "Pnp vendor id" label is the one stored in
            // hardwareVersionMinor, taken from bytes 1–2.
            DebugLog.log("Pnp vendor id=" + info.hardwareVersionMinor);
            DebugLog.log("Pnp product id=" + info.deviceType);
            DebugLog.log("Pnp product version=" + info.pnpProductVersion);
        }

        // Only read when init found the optional characteristic. When it is absent,
        // hardwareRevision stays unset and no read is attempted.
        if (hardwareRevisionChar != null) {
            data = trimTrailingZeros(connection.readCharacteristic(hardwareRevisionChar));
            if (data != null && data.length > 0) {
                info.hardwareRevision = new String(data, Charset.forName("UTF-8"));
                DebugLog.log("Hardware revision=" + info.hardwareRevision);
            }
        }

        // Set whatever the reads above returned, so available being true does not mean any
        // particular field was filled.
        info.available = true;
        Log.d("MBM", "MiBandApi.BaseProfileUtil.GetDeviceInfoAmazfit device info: " + info);
        return info;
    }

    /**
     * Returns a new array without the trailing 0x00 bytes. For example, {0x41, 0x42, 0x00, 0x00}
     * gives len 2 and the copy {0x41, 0x42}. A new array is allocated even when there is nothing
     * to trim.
     */
    public final byte[] trimTrailingZeros(byte[] src) {
        // Null and empty input are passed straight back, so callers still need their own null and
        // length checks.
        if (src == null || src.length == 0) {
            return src;
        }
        int len = src.length;
        // Counts down from the end while the byte is zero, and stops at the first non-zero byte or
        // after index 0.
        for (int i = src.length - 1; i >= 0 && src[i] == 0; i--) {
            len--;
        }
        // An array made only of zero bytes comes back unchanged, not as an empty array, so the
        // caller's length check still passes for it.
        if (len < 1) {
            return src;
        }
        byte[] res = new byte[len];
        System.arraycopy(src, 0, res, 0, len);
        return res;
    }
}
