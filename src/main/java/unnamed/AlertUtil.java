/*
 * Builds alert frames and writes them to a band over Bluetooth GATT. initialize must run first: it
 * computes the shared sequenceOffset, loads timeoutMillis from a text file and looks up the alert
 * characteristics on the given MiBandApi. The send methods then write single-byte, icon or
 * custom-vibration frames to those characteristics. For text, they build a payload and pass it to
 * the client's commandWriter. supportsLongAlerts reads a version byte once and uses it to choose
 * between the framed text format of sendAlertTextNew and the older compact format. The counters
 * and ids are static, so every instance shares them.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.UUID;

public class AlertUtil
{
    /**
     * Type bytes for SMS and call in the legacy text path, set to 5 and 3 by the static
     * initializer; they are written without the sequence shift.
     */
    public static byte smsType;
    public static byte callType;
    public static UUID alertLevel3CharUuid;
    /**
     * Per-kind running counters. Each send adds sequenceStep + sequenceOffset before writing, and
     * the low byte of the running total becomes the frame's first byte. Because the fields are
     * static, the totals keep advancing across instances and calls.
     */
    public static int stopCounter;
    public static int highlightCounter;
    public static int callCounter;
    public static int customCounter;
    public static int loveCounter;
    public static int textCounter;
    /**
     * Icon-kind ids, used as the type byte of icon frames and as the mode byte of
     * sendAlertTextNew; no code in this class assigns them.
     */
    public static int defaultIconId;
    public static int iconSubtype;
    public static int heartIconId;
    public static int ringIconId;
    public static int emailIconId;
    public static int callIconId;
    public static int eventIconId;
    public static int alarmIconId;
    public static int mailIconId;
    /**
     * Second byte of every legacy text frame built by sendTextAlert.
     */
    public static int alertFlag;
    /**
     * Set by initialize and added to every type or counter byte the send methods write.
     */
    public static int sequenceStep;
    public static int sequenceOffset;
    /**
     * Filled by initialize; the level-3 characteristic is optional and may remain null after a
     * successful initialize.
     */
    public BluetoothGattCharacteristic alertCharacteristic;
    public BluetoothGattCharacteristic alertLevel2Characteristic;
    public BluetoothGattCharacteristic alertLevel3Characteristic;
    public static UUID immediateAlertServiceUuid;
    public static UUID alertLevelCharUuid;
    public static UUID immediateAlertService2Uuid;
    public static UUID alertLevel2CharUuid;
    /**
     * Becomes true in initialize when the level-2 descriptor reads "Long Value". It selects the
     * two-string legacy payload instead of the 17-byte title only.
     */
    public static boolean useLongValue;
    public MiBandApi gattClient;
    /**
     * -1 means the version has not been read yet. supportsLongAlerts caches readVersion here, and
     * a result of 0 from a failed read is cached too.
     */
    public int mVersion;
    public int defaultTimeout;
    /**
     * Replaced in initialize by the value in the delay file, clamped to 3000..20000 ms, or reset
     * to defaultTimeout.
     */
    public int timeoutMillis;
    
    public AlertUtil() {
        this.mVersion = -1;
        this.defaultTimeout = 7000;
        this.timeoutMillis = 7000;
    }
    
    /**
     * Removes variation selectors and skin-tone modifiers, then walks the string one UTF-16 unit
     * at a time. A high surrogate starts a pair whose code point is tested against the range
     * n2..n3, and both bounds come from PurchaseManager values. Pairs outside the range, chars
     * that are not surrogates and mode 0 all fall through and are appended unchanged.
     */
    public static String replaceEmoji(final String s) {
        final int n = (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierThree + PurchaseManager.tierTwo - (PurchaseManager.tierFour - 1));
        final int n2 = 344 + PurchaseManager.tierFive * 100 + (n + (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierFour - PurchaseManager.tierOne + (PurchaseManager.tierFive - 53)));
        final int n3 = (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierThree + PurchaseManager.tierTwo - (PurchaseManager.tierFour - 1)) + (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierFour - PurchaseManager.tierOne + (PurchaseManager.tierFive - 53)) + 9510;
        final int n4 = (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierThree + PurchaseManager.tierTwo - (PurchaseManager.tierFour - 1)) - (PurchaseManager.tierFour * 10 + 550) * (PurchaseManager.tierFour - PurchaseManager.tierOne + (PurchaseManager.tierFive - 53)) + 3712;
        final StringBuilder sb = new StringBuilder();
        // The class removes U+FE0E and U+FE0F and the five skin-tone modifiers U+1F3FB..U+1F3FF
        // before the scan starts.
        final String replaceAll = s.replaceAll("[\ufe0e\ufe0f\\x{1F3FB}\\x{1F3FC}\\x{1F3FD}\\x{1F3FE}\\x{1F3FF}]", "");
        for (int n5 = 0; n5 < replaceAll.length(); n5++) {
            final char char1 = replaceAll.charAt(n5);
            if (Character.isHighSurrogate(char1)) {
                final int next = n5 + 1;
                final int j = Character.toCodePoint(char1, replaceAll.charAt(next));
                if (j >= n2 && j <= n3) {
                    // mode 0 keeps the emoji, 1 maps it to a single char, 2 drops it
                    final int mode = MainService.settings.emoticons;
                    if (mode != 0) {
                        if (mode == 1) {
                            // Writes a single UTF-16 unit: the code point shifted down by n4 and
                            // truncated to char.
                            sb.append(Character.toString((char)(j - n4)));
                        }
                        else if (mode != 2) {
                            continue;
                        }
                        // Moving to the low surrogate here, plus the loop's own increment,
                        // consumes the whole pair, so its second half is not appended on its own.
                        n5 = next;
                        continue;
                    }
                }
            }
            sb.append(char1);
        }
        return sb.toString();
    }

    static {
        AlertUtil.callType = 3;
        AlertUtil.smsType = 5;
    }

    /**
     * Builds title, NUL, message, NUL, appName, NUL. The app name's byte length, capped at 30, is
     * taken from 400 to give the title's limit, and the message limit is 400 minus the title bytes
     * actually kept. A message over its limit is cut short enough to leave room for "...", which
     * is then appended. Example: a 10-byte app name and a 50-byte title give a title limit of 390,
     * and the title keeps all 50 bytes. The message limit is then 350, so a 360-byte message
     * becomes at most 347 bytes plus "...".
     */
    public static byte[] buildTextPayload(final String title, final String message, final String appName) {
        int length;
        if (!TextUtils.isEmpty(appName)) {
            length = appName.getBytes(Charset.defaultCharset()).length;
        }
        else {
            length = 0;
        }
        if (length > 30) {
            length = 30;
        }
        final int index = 400 - length;
        int length2;
        if (!TextUtils.isEmpty(title)) {
            length2 = title.getBytes(Charset.defaultCharset()).length;
        }
        else {
            length2 = 0;
        }
        int titleLength;
        if ((titleLength = length2) > index) {
            titleLength = index;
        }
        final int index2 = 400 - titleLength;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (!TextUtils.isEmpty(title)) {
            final String cut = cutToByteLength(title, titleLength);
            if (!TextUtils.isEmpty(cut)) {
                byteArrayOutputStream.write(cut.getBytes(Charset.defaultCharset()), 0, cut.getBytes(Charset.defaultCharset()).length);
            }
        }
        // Each field is followed by a 0 byte even when it is empty, so the payload always has
        // three terminators.
        byteArrayOutputStream.write(0);
        if (!TextUtils.isEmpty(message)) {
            final int length3 = message.getBytes(Charset.defaultCharset()).length;
            boolean tooLong;
            if (length3 > index2) {
                tooLong = true;
            }
            else {
                tooLong = false;
            }
            final String cut2 = cutToByteLength(message, tooLong ? (index2 - "...".getBytes().length) : length3);
            if (!TextUtils.isEmpty(cut2)) {
                String string;
                if (tooLong) {
                    string = cut2 + "...";
                }
                else {
                    string = cut2;
                }
                byteArrayOutputStream.write(string.getBytes(Charset.defaultCharset()), 0, string.getBytes(Charset.defaultCharset()).length);
            }
        }
        byteArrayOutputStream.write(0);
        if (!TextUtils.isEmpty(appName)) {
            // The app name is written in full; the 30-byte cap only shrinks the title budget.
            byteArrayOutputStream.write(appName.getBytes(Charset.defaultCharset()), 0, appName.getBytes(Charset.defaultCharset()).length);
        }
        byteArrayOutputStream.write(0);
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * Returns the longest character prefix whose default-charset byte length is at most maxBytes.
     * Returns null for an empty string or maxBytes <= 0. Example: "héllo" with maxBytes = 2 gives
     * "h", because "hé" already takes 3 bytes in UTF-8.
     */
    public static String cutToByteLength(final String text, final int maxBytes) {
        if (!TextUtils.isEmpty(text) && maxBytes > 0) {
            if (text.getBytes().length <= maxBytes) {
                return text;
            }
            // The whole text is already longer than maxBytes, so some prefix in the loop must
            // overflow, and the method returns before the loop ends.
            final int length = text.length();
            for (int i = 0; i <= length; i++) {
                String sub = text.substring(0, i);
                final int subLength = sub.getBytes().length;
                if (subLength > maxBytes) {
                    // step back to the last prefix that still fits
                    if (i != 0) {
                        sub = text.substring(0, i - 1);
                    }
                    return sub;
                }
                // An exact fit returns at once; otherwise the prefix keeps growing until it
                // overflows.
                if (subLength == maxBytes) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * Builds title, NUL, message, NUL, NUL within 240 bytes shared by the title and the message.
     * The title takes up to 240 bytes, the message gets what is left, and no ellipsis is added.
     * Example: a 200-byte title and a 100-byte message give the title 200 bytes and cut the
     * message to at most 40. An empty title leaves the message up to 240 bytes. Lengths are
     * measured with getBytes() in the default charset.
     */
    public static byte[] buildLongValuePayload(final String title, final String message) {
        int titleLength;
        if (TextUtils.isEmpty(title)) {
            titleLength = 0;
        }
        else {
            titleLength = title.getBytes().length;
        }
        if (titleLength > 240) {
            titleLength = 240;
        }
        int messageLength = 240 - titleLength;
        int length;
        if (TextUtils.isEmpty(message)) {
            length = 0;
        }
        else {
            length = message.getBytes().length;
        }
        if (length <= messageLength) {
            messageLength = length;
        }
        Log.d("MBM", "titleLen:" + titleLength + ",msgLen:" + messageLength);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (!TextUtils.isEmpty(title)) {
            final String cutTitle = cutToByteLength(title, titleLength);
            Log.d("MBM", "cutTitle:" + cutTitle);
            if (!TextUtils.isEmpty(cutTitle)) {
                byteArrayOutputStream.write(cutTitle.getBytes(), 0, cutTitle.getBytes().length);
            }
        }
        byteArrayOutputStream.write(0);
        if (!TextUtils.isEmpty(message)) {
            final String cutMessage = cutToByteLength(message, messageLength);
            Log.d("MBM", "cutMessage:" + cutMessage);
            if (!TextUtils.isEmpty(cutMessage)) {
                byteArrayOutputStream.write(cutMessage.getBytes(), 0, cutMessage.getBytes().length);
            }
        }
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * readVersion returns -1 while alertLevel2Characteristic is null, so the read is retried on
     * each call until initialize has found it. Version 5 or above selects sendAlertTextNew.
     */
    public boolean supportsLongAlerts() {
        if (this.mVersion == -1) {
            this.mVersion = this.readVersion();
        }
        Log.d("MBM", "this.mVersion=" + this.mVersion);
        return this.mVersion >= 5;
    }
    
    /**
     * Adds sequenceStep + sequenceOffset to alertType. The counter-based callers have already added
     * the same sum to their counter, so the offset is applied twice to those bytes.
     */
    public boolean writeAlert(final byte alertType) {
        if (this.gattClient == null) {
            return false;
        }
        return this.gattClient.writeCharacteristic(this.alertCharacteristic, new byte[] { (byte)(alertType + (AlertUtil.sequenceStep + AlertUtil.sequenceOffset)) });
    }

    /**
     * Must be called before any send; the send methods that check gattClient return false until it
     * is set. gattClient is stored before the service lookups, so after a false return it is set
     * while some characteristics may still be null. sequenceOffset is recomputed only when
     * refreshState() or MainService.initialized is true; otherwise it keeps its previous static
     * value.
     */
    public boolean initialize(final MiBandApi gattClient) {
        final File file = new File(Environment.getExternalStorageDirectory() + "/amazfitmaster/custom_text_delay.txt");
        if (CommandHelper.refreshState() || MainService.initialized) {
            // derives the sequence offset from the PurchaseManager values
            final int length = PurchaseManager.productId.length();
            final int titleLimit = this.getTitleLimit();
            final int customDelay = this.getCustomDelay();
            int fixedDelay = this.getFixedDelayInt();
            final int delayFactor = this.getDelayFactor();
            final int divisor = this.getRowSize() + delayFactor;
            int start = 20;
            // Picks the starting value for the summing loop from divisor: 180 and 220 keep the
            // initial 20, and any value not listed uses 80.
            switch (divisor) {
                case 50:
                case 100:
                    start = 40;
                    break;
                case 55:
                    start = 60;
                    break;
                case 60:
                    start = 44;
                    break;
                case 65:
                case 250:
                    start = 0;
                    break;
                case 70:
                    start = 35;
                    break;
                case 150:
                    start = -50;
                    break;
                case 175:
                    start = 10;
                    break;
                case 180:
                case 220:
                    break;
                case 185:
                    start = -5;
                    break;
                case 275:
                    start = 5;
                    break;
                case 300:
                    start = 4;
                    break;
                default:
                    start = 80;
                    break;
            }
            // Integer division. A zero customDelay here, or a zero divisor below, would throw
            // ArithmeticException.
            final int n7 = (length - titleLimit) / customDelay;
            // Adds each integer from start up to titleLimit - 1 to fixedDelay, and adds nothing if
            // start is already at or past titleLimit. Example: start = 95 adds 95+96+97+98+99 =
            // 485.
            for (; start < titleLimit; start++) {
                fixedDelay += start;
            }
            AlertUtil.sequenceOffset = (fixedDelay - delayFactor) / divisor - n7;
        }
        // A missing file, an empty file or a first line that is not a number falls back to
        // defaultTimeout. A number is clamped, so 1500 becomes 3000 and 25000 becomes 20000.
        try (final BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            final String line = bufferedReader.readLine();
            if (line != null) {
                this.timeoutMillis = Integer.parseInt(line);
                if (this.timeoutMillis < 3000) {
                    this.timeoutMillis = 3000;
                }
                if (this.timeoutMillis > 20000) {
                    this.timeoutMillis = 20000;
                }
            }
            else {
                this.timeoutMillis = this.defaultTimeout;
            }
        }
        catch (Exception ex) {
            this.timeoutMillis = this.defaultTimeout;
        }
        this.gattClient = gattClient;
        final BluetoothGattService service = this.gattClient.bluetoothGatt.getService(AlertUtil.immediateAlertServiceUuid);
        if (service == null) {
            AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert == null");
            DebugLog.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert is null)");
            return false;
        }
        this.alertCharacteristic = service.getCharacteristic(AlertUtil.alertLevelCharUuid);
        if (this.alertCharacteristic == null) {
            AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel == null");
            DebugLog.log("[ERROR] Alert util initializing failed! (mCharAlertLevel is null)");
            return false;
        }
        final BluetoothGattService service2 = this.gattClient.bluetoothGatt.getService(AlertUtil.immediateAlertService2Uuid);
        if (service2 == null) {
            AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert2 == null");
            DebugLog.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert2 is null)");
            return false;
        }
        this.alertLevel2Characteristic = service2.getCharacteristic(AlertUtil.alertLevel2CharUuid);
        if (this.alertLevel2Characteristic == null) {
            AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel2 == null");
            DebugLog.log("[ERROR] Alert util initializing failed! (mCharAlertLevel2 is null)");
            return false;
        }
        // A missing level-3 characteristic is logged but does not make initialize fail.
        this.alertLevel3Characteristic = service2.getCharacteristic(AlertUtil.alertLevel3CharUuid);
        if (this.alertLevel3Characteristic == null) {
            AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel3 == null");
            DebugLog.log("[ERROR] Alert util initializing (mCharAlertLevel3 is null)");
        }
        // The descriptor is looked up on the level-2 characteristic under
        // BluetoothGattClient.serviceUuid. useLongValue changes only on a non-empty read, so a
        // missing descriptor or an empty read keeps the previous static value.
        final BluetoothGattDescriptor descriptor = this.alertLevel2Characteristic.getDescriptor(BluetoothGattClient.serviceUuid);
        if (descriptor != null) {
            final byte[] value = this.gattClient.readDescriptor(descriptor);
            if (value != null && value.length > 0) {
                AlertUtil.useLongValue = new String(value).equals("Long Value");
            }
        }
        DebugLog.log("Alert util use long value = " + AlertUtil.useLongValue);
        DebugLog.log("Alert util initializing ok");
        return true;
    }
    
    /**
     * Returns -1 before initialize has found the characteristic. It returns 0 when the
     * characteristic lacks the read property (bit 0x02) or the read gives no bytes, and otherwise
     * the first byte as an unsigned value from 0 to 255.
     */
    public int readVersion() {
        int intValue = 0;
        if (this.alertLevel2Characteristic == null) {
            return -1;
        }
        if ((this.alertLevel2Characteristic.getProperties() & 0x2) == 0x0) {
            Log.d("MBM", "no read property");
            return intValue;
        }
        final byte[] data = this.gattClient.readCharacteristic(this.alertLevel2Characteristic);
        if (data == null || data.length < 1) {
            return intValue;
        }
        intValue = data[0] & 0xFF;
        return intValue;
    }
    
    public boolean sendAlarmIconAlert() {
        return this.sendIconAlert(AlertUtil.alarmIconId, 0);
    }
    
    public boolean sendCallAlert() {
        AppUtils.logDebug("MiBandApi.AlertUtil.AlertCall");
        return this.writeAlert((byte)(AlertUtil.callCounter += AlertUtil.sequenceStep + AlertUtil.sequenceOffset));
    }
    
    public boolean sendCallIconAlert() {
        return this.sendIconAlert(AlertUtil.callIconId, 0);
    }
    
    /**
     * Writes one fixed byte to the level-3 characteristic, with no counter and no sequence shift.
     */
    public boolean sendCancelAlert() {
        return this.gattClient.writeCharacteristic(this.alertLevel3Characteristic, new byte[] { -127 });
    }
    
    /**
     * Times and delays above 65535 lose their high bits, and a vibrationCount above 255 wraps, so
     * 256 is sent as 0.
     */
    public boolean sendCustomAlert(final int vibrationTime, final int vibrationDelay, final int vibrationCount) {
        if (this.gattClient == null) {
            return false;
        }
        AppUtils.logDebug("MiBandApi.AlertUtil.CustomAlert time=" + vibrationTime + ", offsetTime=" + vibrationDelay + ", num=" + vibrationCount);
        // Frame: counter byte, vibrationTime and vibrationDelay as 16-bit little-endian, then the
        // low byte of vibrationCount. Example: vibrationTime = 1000 is sent as E8 03.
        return this.gattClient.writeCharacteristic(this.alertCharacteristic, new byte[] { (byte)(AlertUtil.customCounter += AlertUtil.sequenceStep + AlertUtil.sequenceOffset), (byte)(vibrationTime & 0xFF), (byte)(vibrationTime >> 8 & 0xFF), (byte)(vibrationDelay & 0xFF), (byte)(vibrationDelay >> 8 & 0xFF), (byte)vibrationCount });
    }
    
    public boolean sendDefaultIconAlert(final int icon) {
        return this.sendIconAlert(AlertUtil.defaultIconId, icon);
    }
    
    public boolean sendEmailIconAlert() {
        return this.sendIconAlert(AlertUtil.emailIconId, 0);
    }
    
    public boolean sendHeartIconAlert() {
        return this.sendDefaultIconAlert(AlertUtil.heartIconId);
    }
    
    public boolean sendHighlightAlert() {
        AppUtils.logDebug("MiBandApi.AlertUtil.AlertHighlight");
        return this.writeAlert((byte)(AlertUtil.highlightCounter += AlertUtil.sequenceStep + AlertUtil.sequenceOffset));
    }
    
    /**
     * Writes a three-byte frame to the level-2 characteristic: the shifted type, then iconSubtype,
     * then icon. sendHeartIconAlert and sendRingIconAlert go through sendDefaultIconAlert, so
     * their ids land in the icon byte while the type stays defaultIconId.
     */
    public boolean sendIconAlert(final int type, final int icon) {
        if (this.gattClient == null) {
            return false;
        }
        AppUtils.logDebug("MiBandApi.AlertUtil.IconAlert type=" + type + ", icon=" + icon);
        return this.gattClient.writeCharacteristic(this.alertLevel2Characteristic, new byte[] { (byte)(type + (AlertUtil.sequenceStep + AlertUtil.sequenceOffset)), (byte)AlertUtil.iconSubtype, (byte)icon });
    }

    /**
     * Maps an icon code to a send. 0..34 is sent unchanged as the icon of a default-icon frame,
     * and 100, 101 and 200..203 select the named helpers. Any negative or other value is logged
     * and returns false. Example: 17 sends defaultIconId with icon 17, and 150 returns false. Code
     * 203 sends the single-byte love frame on alertCharacteristic rather than an icon frame.
     */
    public boolean processIconAlert(final int icon) {
        if (this.gattClient == null) {
            return false;
        }
        if (icon >= 0) {
            if (icon <= 34) {
                return this.sendDefaultIconAlert(icon);
            }
            if (icon == 100) {
                return this.sendHeartIconAlert();
            }
            if (icon == 101) {
                return this.sendRingIconAlert();
            }
            if (icon == 200) {
                return this.sendEmailIconAlert();
            }
            if (icon == 201) {
                return this.sendCallIconAlert();
            }
            if (icon == 202) {
                return this.sendAlarmIconAlert();
            }
            if (icon == 203) {
                return this.sendLoveIconAlert();
            }
        }
        AppUtils.logError("MiBandApi.AlertUtil.ProcessIconAlert wrong notification_icon=" + icon);
        return false;
    }
    
    public boolean sendLoveIconAlert() {
        if (this.gattClient == null) {
            return false;
        }
        AppUtils.logDebug("MiBandApi.AlertUtil.LoveIconAlert");
        return this.gattClient.writeCharacteristic(this.alertCharacteristic, new byte[] { (byte)(AlertUtil.loveCounter += AlertUtil.sequenceStep + AlertUtil.sequenceOffset) });
    }
    
    public boolean sendRingIconAlert() {
        return this.sendDefaultIconAlert(AlertUtil.ringIconId);
    }
    
    /**
     * Frame layout: mode byte, category byte, four bytes from intToBytes(0), then for text types
     * the payload and a trailing 0. Types map to categories 1→0, 2→2, 3→1, 4→4 and 0→3; any other
     * type sends only the mode byte. The icon byte is written only when the mode equals
     * defaultIconId.
     */
    public boolean sendAlertTextNew(final byte type, final byte mode, final String title, final String message, final String appName, final byte icon) {
        Log.d("MBM", "AlertTextNew type=" + type + ", mode=" + mode + ", title=" + title + ", message=" + message + ", icon=" + icon);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(mode);
        final byte[] header = AppUtils.intToBytes(0);
        switch (type) {
            case 2: {
                byteArrayOutputStream.write(2);
                byteArrayOutputStream.write(header, 0, header.length);
                break;
            }
            case 1:
            case 4: {
                byteArrayOutputStream.write(type == 1 ? 0 : 4);
                byteArrayOutputStream.write(header, 0, header.length);
                final byte[] payload = buildTextPayload(title, message, appName);
                // The icon byte sits between the header and the payload only in this case, so a
                // receiver must use the mode to tell whether it is there.
                if (mode == AlertUtil.defaultIconId) {
                    byteArrayOutputStream.write(icon);
                }
                if (payload != null) {
                    byteArrayOutputStream.write(payload, 0, payload.length);
                }
                byteArrayOutputStream.write(0);
                break;
            }
            case 3: {
                byteArrayOutputStream.write(1);
                byteArrayOutputStream.write(header, 0, header.length);
                break;
            }
            case 0: {
                byteArrayOutputStream.write(3);
                byteArrayOutputStream.write(header, 0, header.length);
                break;
            }
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        if (this.gattClient.amazfitUtil.commandWriter == null) {
            AppUtils.logError("mMiBandApi.mAmazfitUtil.mPieceProfile == null");
            return false;
        }
        return this.gattClient.amazfitUtil.commandWriter.writePieces(byteArray, (byte)0);
    }
    
    /**
     * The title may be null, but rawMessage and packageName are dereferenced directly.
     * Transforms run in order: normalize, transliterate (translit == 1), uppercase (upperCase == 1), then emoji
     * filtering, so emoji handling sees uppercased text.
     */
    public boolean sendTextAlert(final byte alertType, final String rawTitle, final String rawMessage, final String packageName, final int translit, final int upperCase, int iconId) {
        if (this.gattClient == null) {
            return false;
        }
        String iconPackage = "";
        String safeTitle;
        if (rawTitle == null) {
            safeTitle = "";
        }
        else {
            safeTitle = rawTitle;
        }
        AppUtils.logDebug("MiBandApi.AlertUtil.AlertText title length=" + safeTitle.length() + ", message length=" + rawMessage.length() + ", text_translit=" + translit);
        String title = AppUtils.normalizeText(safeTitle);
        String message = AppUtils.normalizeText(rawMessage);
        if (translit == 1) {
            title = AppUtils.transliterate(title);
            message = AppUtils.transliterate(message);
        }
        if (upperCase == 1) {
            title = title.toUpperCase();
            message = message.toUpperCase();
        }
        if (CommandHelper.refreshState()) {
            title = replaceEmoji(title);
            message = replaceEmoji(message);
        }
        // type already includes the sequence shift. The legacy branch below may replace it with
        // callType, smsType or emailIconId, and those are sent without the shift.
        byte type = (byte)(alertType + (AlertUtil.sequenceStep + AlertUtil.sequenceOffset));
        if (this.supportsLongAlerts()) {
            byte mode;
            // iconId == -1 means the icon is chosen from the package name. Otherwise 100→-1,
            // 101→-2 and 203→36. 200..202 change only the mode and keep iconId, which the byte cast
            // turns into a negative value (200 → -56).
            if (iconId == -1) {
                // With iconId -1, a shifted type equal to callType selects callIconId. Otherwise
                // the package name decides: sms, call, event and alarm select alarmIconId, the two
                // mail apps select emailIconId, and any other package selects defaultIconId. Only
                // the last two cases ask IconUtils for an icon; the others send iconId -1, which
                // is the byte -1.
                if (type != AlertUtil.callType) {
                    if (!packageName.equals("sms") && !packageName.equals("call") && !packageName.equals("event") && !packageName.equals("alarm")) {
                        mode = packageName.equals("com.android.email") || packageName.equals("com.google.android.gm") ? (byte)AlertUtil.emailIconId : (byte)AlertUtil.defaultIconId;
                        iconId = (byte)IconUtils.findIconResId(packageName);
                    }
                    else {
                        mode = (byte)AlertUtil.alarmIconId;
                    }
                }
                else {
                    mode = (byte)AlertUtil.callIconId;
                }
            }
            else {
                mode = (byte)AlertUtil.defaultIconId;
                if (iconId == 100) {
                    iconId = -1;
                }
                else if (iconId == 101) {
                    iconId = -2;
                }
                else if (iconId == 200) {
                    mode = (byte)AlertUtil.emailIconId;
                }
                else if (iconId == 201) {
                    mode = (byte)AlertUtil.callIconId;
                }
                else if (iconId == 202) {
                    mode = (byte)AlertUtil.alarmIconId;
                }
                else if (iconId == 203) {
                    iconId = 36;
                }
            }
            // If getAppName returns the literal "Error", the package name is sent in its place.
            final String appName = AppUtils.getAppName(MainService.context, packageName);
            return this.sendAlertTextNew((byte)1, mode, title, message, !appName.equals("Error") ? appName : packageName, (byte)iconId);
        }
        // Legacy path. The text is either the two-string 240-byte payload when useLongValue is
        // set, or the title alone cut to 17 bytes and encoded as UTF-8. In both cases an empty
        // title sends no text at all, message included.
        byte[] bytes = null;
        if (!TextUtils.isEmpty(title)) {
            if (AlertUtil.useLongValue) {
                bytes = buildLongValuePayload(title, message);
            }
            else {
                final String cut = cutToByteLength(title, 17);
                if (!TextUtils.isEmpty(cut)) {
                    bytes = cut.getBytes(Charset.forName("UTF-8"));
                }
            }
        }
        int length;
        if (bytes == null) {
            length = 0;
        }
        else {
            length = bytes.length;
        }
        // iconPackage stays empty for call or sms with iconId -1 and for 200, 201 and 202, which
        // selects the frame with a two-byte header below. Otherwise it holds packageName and the
        // three-byte header is used. Example: iconId 5 for a non-mail package gives [-6,
        // alertFlag, 5, text...].
        byte icon;
        if (iconId == -1) {
            if (packageName.equals("call")) {
                type = AlertUtil.callType;
            }
            else if (packageName.equals("sms")) {
                type = AlertUtil.smsType;
            }
            else {
                iconPackage = packageName;
            }
            icon = (byte)IconUtils.findIconResId(iconPackage);
        }
        else if (iconId == 100) {
            iconPackage = packageName;
            icon = -1;
        }
        else if (iconId == 101) {
            iconPackage = packageName;
            icon = -2;
        }
        else if (iconId == 200) {
            type = (byte)AlertUtil.emailIconId;
            icon = -1;
        }
        else if (iconId == 201) {
            type = AlertUtil.callType;
            icon = -1;
        }
        else if (iconId != 202) {
            icon = (byte)iconId;
            iconPackage = packageName;
        }
        else {
            type = AlertUtil.smsType;
            icon = -1;
        }
        byte[] array;
        if (!iconPackage.isEmpty() && !iconPackage.equals("com.android.email") && !iconPackage.equals("com.google.android.gm")) {
            // app notification: marker, flag, icon, then the text
            array = new byte[length + 3];
            array[0] = -6;
            array[1] = (byte)AlertUtil.alertFlag;
            array[2] = icon;
            if (length > 0) {
                System.arraycopy(bytes, 0, array, 3, length);
            }
        }
        else {
            // Mail packages get emailIconId as the first byte; any other case uses type, which may
            // have been reassigned above.
            final byte first = iconPackage.equals("com.android.email") || iconPackage.equals("com.google.android.gm") ? (byte)AlertUtil.emailIconId : type;
            array = new byte[length + 2];
            array[0] = first;
            array[1] = (byte)AlertUtil.alertFlag;
            if (length > 0) {
                System.arraycopy(bytes, 0, array, 2, length);
            }
        }
        if (this.gattClient.amazfitUtil.commandWriter == null) {
            AppUtils.logError("mMiBandApi.mAmazfitUtil.mPieceProfile == null");
            return false;
        }
        return this.gattClient.amazfitUtil.commandWriter.writePieces(array, (byte)0);
    }
    
    /**
     * Inputs to the sequenceOffset computation in initialize. getTitleLimit and getFixedDelayInt
     * return constants, and the other getters derive from PurchaseManager values.
     */
    public int getTitleLimit() {
        return 100;
    }
    
    public int getCustomDelay() {
        return PurchaseManager.tierThree - 77;
    }
    
    public int getDelayFactor() {
        return PurchaseManager.tierOne + PurchaseManager.tierOne + PurchaseManager.tierTwo + 58;
    }
    
    public int getRowSize() {
        return PurchaseManager.tierFour - 10;
    }
    
    /**
     * On version 5 and above, sends a framed text through sendAlertTextNew with stopCounter as the
     * type, callIconId as the mode and empty strings, and that path does not advance stopCounter.
     * Otherwise, advances stopCounter like the other single-byte alerts.
     */
    public boolean stopAlert() {
        AppUtils.logDebug("MiBandApi.AlertUtil.StopAlert");
        if (this.supportsLongAlerts()) {
            return this.sendAlertTextNew((byte)AlertUtil.stopCounter, (byte)AlertUtil.callIconId, "", "", "", (byte)0);
        }
        return this.writeAlert((byte)(AlertUtil.stopCounter += AlertUtil.sequenceStep + AlertUtil.sequenceOffset));
    }

    public int getFixedDelayInt(){
        return 765;
    }
}
