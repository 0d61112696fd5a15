/*
 * Sends a firmware, resource, font or GPS file to the band over its GATT update service and
 * reports progress to UpdateFwActivity. run checks the device manager, sets up the service through
 * initService, checks battery and file length, then calls upgradeFirmware. upgradeFirmware sends
 * the header, a prepare byte, 20-byte data packets with a block request every 2000 bytes, and
 * finally the checksum. Commands go to the control characteristic and file bytes to the data
 * characteristic, and writeCommand waits for a reply held in lastResponse. Every path out of
 * upgradeFirmware ends with disableNotification.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.UpdateFwActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

public class FirmwareUpgradeRunnable implements Runnable
{
    /**
     * identifyFirmware compares a file's leading bytes against these signatures; the two resource
     * signatures are also searched at fixed offsets to spot compressed resources.
     */
    public static final byte[] resourceMagicPrimary = {0x48, 0x4D, 0x52, 0x45, 0x53};
    public static final byte[] resourceMagicSecondary = {0x4E, 0x45, 0x52, 0x45, 0x53};

    public static final byte[] dialMagic = {0x48, 0x4D, 0x44, 0x49, 0x41, 0x4C}; // "HMDIAL"
    public static final byte[] fontMagic = {0x4E, 0x45, 0x5A, 0x4B};

    /**
     * Any of these six 16-byte prefixes marks a GPS file; they are checked last, after every other
     * signature.
     */
    public static final byte[][] gpsMagics = { {(byte)0xCB, 0x51, (byte)0xC1, 0x30, 0x41, (byte)0x9E, 0x5E, (byte)0xD3,
            0x51, 0x35, (byte)0xDF, 0x66, (byte)0xED, (byte)0xD9, 0x5F, (byte)0xA7},
            {0x10, 0x50, 0x26, 0x76, (byte)0x8F, 0x4A, (byte)0xA1, 0x49,
                    (byte)0xA7, 0x26, (byte)0xD0, (byte)0xE6, 0x4A, 0x21, (byte)0x88, (byte)0xD4},
            {(byte)0xEB, (byte)0xFA, (byte)0xC5, (byte)0x89, (byte)0xF0, 0x5C, 0x2E, (byte)0xCC,
                    (byte)0xFA, (byte)0xF3, 0x62, (byte)0xEB, (byte)0x92, (byte)0xC6, (byte)0xA1, (byte)0xBB},
            {0x0B, 0x61, 0x53, (byte)0xED, (byte)0x83, (byte)0xAC, 0x07, 0x21,
                    (byte)0x8C, 0x36, 0x2E, (byte)0x8C, (byte)0x9C, 0x08, 0x54, (byte)0xA6},
            {(byte)0xEC, 0x51, 0x73, 0x22, 0x60, 0x02, 0x14, (byte)0xB7,
                    (byte)0xB5, (byte)0xEA, 0x4B, 0x22, 0x5D, 0x23, (byte)0xE5, 0x4F},
            {0x73, 0x75, 0x68, (byte)0xD0, 0x70, 0x73, (byte)0xBB, 0x5A,
                    0x3E, (byte)0xC3, (byte)0xD3, 0x09, (byte)0x9E, 0x1D, (byte)0xD3, (byte)0xC9} };

    public static final byte[] firmwareMagic = {0x00, (byte)0x98, 0x00, 0x20, (byte)0xA5, 0x04, 0x00, 0x20, (byte)0xAD, 0x04, 0x00, 0x20, (byte)0xC5, 0x04, 0x00, 0x20};
    public static final byte[] gpsAlmanacMagic = {(byte)0xA0, (byte)0x80, 0x08, 0x00, (byte)0x8B, 0x07};
    public static final byte[] gpsCepMagic = {0x2A, 0x12, (byte)0xA0, 0x02};

    /**
     * Supplies the GATT connection, characteristic writes and notification switching, plus the
     * battery level and latency control used by run.
     */
    public MiBandApi device;
    /**
     * Not reset by upgradeFirmware, so it keeps growing across calls on the same instance;
     * progress inside one upgrade uses a local counter instead.
     */
    public int bytesSent = 0;
    public FirmwareInfo firmwareInfo;
    /**
     * Chooses where both run and upgradeFirmware open firmwareInfo's path: the app's assets when
     * true, the file system when false.
     */
    public boolean fromAssets;

    /**
     * Service UUID, then the control characteristic that takes commands and answers them, then the
     * data characteristic that takes raw file packets.
     */
    public final UUID
            serviceUuid = UUID.fromString("00001530-0000-3512-2118-0009af100700"),
            characteristicUuid = UUID.fromString("00001531-0000-3512-2118-0009af100700"),
            packetUuid = UUID.fromString("00001532-0000-3512-2118-0009af100700");

    public BluetoothGattCharacteristic controlCharacteristic = null;
    public BluetoothGattCharacteristic dataCharacteristic = null;

    /**
     * Holds the latest control reply for writeCommand, which clears it before each write and again
     * after parsing so the next command does not reuse an old reply.
     */
    public byte[] lastResponse = null;

    public FirmwareUpgradeRunnable(MiBandApi device, FirmwareInfo firmwareInfo, boolean fromAssets)
    {
        Log.d("MBM", "UpgradeAmazfitFirmwareRunnable");
        this.device = device;
        this.firmwareInfo = firmwareInfo;
        this.fromAssets = fromAssets;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a buffer starting with a resource
     * signature is RESOURCE even if a later signature would also match.
     */
    public static FirmwareType identifyFirmware(byte[] bytes)
    {
        if(AppUtils.startsWith(bytes, resourceMagicPrimary) || AppUtils.startsWith(bytes, resourceMagicSecondary))
            return FirmwareType.RESOURCE;
        // Compressed resources carry the resource signature after a prefix: the primary one at
        // offset 9, the secondary one at offset 9 or 13.
        if(AppUtils.matchesAt(bytes, resourceMagicPrimary, 9) || AppUtils.matchesAt(bytes, resourceMagicSecondary, 9) || AppUtils.matchesAt(bytes, resourceMagicSecondary, 13))
            return FirmwareType.RESOURCE_COMPRESSED;
        if(AppUtils.startsWith(bytes, gpsAlmanacMagic))
            return FirmwareType.FIRMWARE_GPS_ALM;
        if(AppUtils.startsWith(bytes, gpsCepMagic))
            return FirmwareType.FIRMWARE_GPS_CEP;
        if(AppUtils.startsWith(bytes, firmwareMagic))
            return FirmwareType.FIRMWARE;
        if(AppUtils.startsWith(bytes, dialMagic))
            return FirmwareType.FIRMWARE_DIAL;
        // Fonts are split by byte 10 (0x01 versus 0x02 or 0x0A), so this branch needs at least 11
        // bytes; any other value falls through to the GPS check and then INVALID.
        if (AppUtils.startsWith(bytes, fontMagic)) {
            if (bytes[10] == 0x01) return FirmwareType.FONT;
            if (bytes[10] == 0x02 || bytes[10] == 0x0A) return FirmwareType.FONT_LATIN;
        }
        for(byte[] gpsMagic : gpsMagics)
            if(AppUtils.startsWith(bytes, gpsMagic))
                return FirmwareType.FIRMWARE_GPS;
        return FirmwareType.INVALID;
    }

    /**
     * Stores value little-endian in two bytes: 0x1234 at position 1 gives buffer[1]=0x34 and
     * buffer[2]=0x12.
     */
    public static void writeShort(byte[] buffer, int position, short value)
    {
        buffer[position] = (byte) (0xFF & value);
        buffer[position + 1] = (byte) (0xFF & (value >> 8));
    }
    /**
     * Turns notifications off only if initService got as far as finding the control
     * characteristic; the result is false in every case.
     */
    public boolean disableNotification()
    {
        if(controlCharacteristic != null)
            device.DisableCharacteristicNotification(controlCharacteristic);
        return false;
    }

    /**
     * Looks up the service and both characteristics, and enables notifications on the control
     * characteristic through FirmwareControlListener. Any missing piece logs an error and returns
     * false. Notifications are already on if only the data characteristic is missing.
     */
    public boolean initService()
    {
        BluetoothGattService gattService = device.bluetoothGatt.getService(serviceUuid);
        if(gattService == null)
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.Init service == null");
            return false;
        }
        controlCharacteristic = gattService.getCharacteristic(characteristicUuid);
        if(controlCharacteristic == null)
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.Init mCharCpt == null");
            return false;
        }
        if(!device.EnableCharacteristicNotification(controlCharacteristic, new FirmwareControlListener(this)))
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.Init !EnableCharacteristicNotification");
            return false;
        }

        dataCharacteristic = gattService.getCharacteristic(packetUuid);
        if(dataCharacteristic == null)
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.Init mCharPkt == null");
            return false;
        }
        return true;
    }

    /**
     * The first four bytes hold (binaryLength << 8) | 1, low byte first, so byte 0 is 0x01 and
     * bytes 1 to 3 carry the low 24 bits of the length: 0x012345 bytes gives 01 45 23 01. Every
     * type except FIRMWARE adds a fifth byte with its type code.
     */
    public boolean sendFirmwareHeader(int binaryLength, FirmwareType firmwareType)
    {
        int header = (binaryLength << 8) | 1;
        byte[] buffer = new byte[firmwareType == FirmwareType.FIRMWARE ? 4 : 5];
        buffer[0] = (byte) (0xFF & header);
        buffer[1] = (byte) (0xFF & (header >> 8));
        buffer[2] = (byte) (0xFF & (header >> 16));
        buffer[3] = (byte) (0xFF & (header >> 24));
        if(firmwareType != FirmwareType.FIRMWARE)
            buffer[4] = firmwareType.getCode();
        DeviceResponse hMiBandResponse = null;
        // For GPS_CEP and GPS, a reply with status 0x09 makes the header be resent after a 10 s
        // sleep, up to 3 or 30 attempts (about 300 s in all for GPS); any other reply, or none,
        // ends the loop at once.
        if(firmwareType == FirmwareType.FIRMWARE_GPS_CEP || firmwareType == FirmwareType.FIRMWARE_GPS)
        {
            int numTries = firmwareType == FirmwareType.FIRMWARE_GPS ? 30 : 3;
            for(int tryCount = 0; tryCount < numTries; tryCount++)
            {
                hMiBandResponse = writeCommand(buffer);
                if(hMiBandResponse != null && hMiBandResponse.getStatus() == 0x09)
                {
                    try
                    {
                        Thread.sleep(10000);
                    }
                    catch (Exception ex)
                    {
                        // continue
                    }
                }
                else {
                    break;
                }
            }
        }
        else
            hMiBandResponse = writeCommand(buffer);
        // Success needs a non-null reply for which isSuccess((byte) 1) holds.
        if(hMiBandResponse == null || !hMiBandResponse.isSuccess((byte) 1)) {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.OperateFwFile !hMNotifyResponse");
            return false;
        }
        return true;
    }

    /**
     * Writes the single byte 0x03 on the control characteristic and, unlike writeCommand, does not
     * wait for a reply.
     */
    public boolean prepareWrite()
    {
        if(!device.writeCharacteristic(controlCharacteristic, new byte[] { 0x03 }))
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.PrepareWrite !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Sends 0x05 through writeCommand and returns true whatever the reply.
     */
    public boolean sendExit()
    {
        writeCommand(new byte[] { 0x05 });
        return true;
    }

    /**
     * Streams the file in 20-byte packets after the header and prepare steps, folds each chunk
     * into a checksum through AppUtils.crc16, and reports whole-percent progress.
     */
    public final boolean upgradeFirmware(String fileName, FirmwareType type)
    {
        BufferedInputStream in = null;
        try
        {
            int length = 0;
            int read = 0;
            int progress = 0;
            int progressSent = 0;
            // The checksum is seeded with 0xFFFF, and writeCrc sends only its low 16 bits.
            int crc32 = 0xFFFF;
            byte[] buffer = new byte[20];

            if(!fromAssets) {
                File file = new File(fileName);
                FileInputStream fis = new FileInputStream(file);
                in = new BufferedInputStream(fis);
                // The value from available() on the freshly opened stream is both the length sent
                // in the header and the divisor for the progress percentage.
                length = fis.available();
            }
            else {
                InputStream is = MainService.context.getResources().getAssets().open(fileName);
                in = new BufferedInputStream(is);
                length = is.available();
            }
            if (!sendFirmwareHeader(length, type))
            {
                in.close();
                disableNotification();
                return false;
            }
            if (!prepareWrite())
            {
                disableNotification();
                return false;
            }
            Log.d("MBM", "Device firmware: " + fileName + ", " + length + " bytes");
            int written = 0;
            while (true)
            {
                // Counts the bytes sent since the last block request, including the packet just
                // sent, so with 20-byte packets the request goes out after 100 packets (2000
                // bytes).
                written += read;
                // after about 2000 bytes the device has to be asked for the next block
                if (1999 < written)
                {
                    if (!writeRequest())
                    {
                        Log.d("MBM", "!WriteRequest");
                        disableNotification();
                        return false;
                    }
                    else written = 0;
                }
                read = in.read(buffer, 0, buffer.length);
                // At end of stream the checksum is sent. For FIRMWARE, exit is also sent, the
                // gatt is flagged for a refresh, and there is a 2 s wait before notifications
                // are turned off.
                if (read < 1)
                {
                    Log.d("MBM", "crc=" + crc32);
                    if(!writeCrc(crc32))
                    {
                        disableNotification();
                        return false;
                    }
                    if(type == FirmwareType.FIRMWARE)
                    {
                        sendExit();
                        device.setRefreshGatt(true);
                        Thread.sleep(2000);
                    }
                    disableNotification();
                    return true;
                } else
                {
                    // The checksum covers exactly the bytes read, before any trimming.
                    crc32 = AppUtils.crc16(crc32, buffer, 0, read);
                    // After a short read only the bytes actually read are sent; the trimmed array
                    // also replaces buffer, so any later read is capped at that size.
                    if (read < buffer.length)
                    {
                        byte[] trimmed = new byte[read];
                        System.arraycopy(buffer, 0, trimmed, 0, read);
                        buffer = trimmed;
                    }
                }
                if (!writeDataPacket(buffer))
                {
                    Log.d("MBM", "!WriteDataPkt");
                    disableNotification();
                    return false;
                }
                bytesSent += read;
                progress += read;
                // With length 1000 and 20 bytes sent, 0*1000 < 20*100 holds, so progressSent
                // becomes 20*100/1000 = 2 and the activity shows 2 percent.
                if (progressSent * length < progress * 100)
                {
                    progressSent = progress * 100 / length;
                    UpdateFwActivity.showProgress(progressSent, String.format(MainService.context.getString(R.string.firmware_progress), progressSent, "%"));
                }
            }

        }
        catch(Exception ex)
        {
            // Any exception, including an interrupted sleep or a failed open, ends here; finally
            // then closes the stream if one was opened.
            Log.e("MBM", "exception happend!!:" + ex.getMessage());
            disableNotification();
            return false;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * After a successful write, waits on controlCharacteristic for up to 5000 ms unless
     * lastResponse is already filled, then parses it. A failed write returns null without waiting.
     */
    public final DeviceResponse writeCommand(byte[] command)
    {
        lastResponse = null;
        if(device.writeCharacteristic(controlCharacteristic, command))
        {
            if(lastResponse == null)
                AppUtils.waitOn(controlCharacteristic, 5000);
            DeviceResponse hMiBandResponse = DeviceResponse.parse(lastResponse,1);
            lastResponse = null;
            return hMiBandResponse;
        }
        else
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.WriteCommand !WriteCharacteristic");
            return null;
        }
    }

    /**
     * Sends 0x04 followed by the low 16 bits of the checksum, low byte first: 0xABCD gives 04 CD
     * AB.
     */
    public boolean writeCrc(int crc32)
    {
        byte[] buffer = new byte[3];
        buffer[0] = 0x04;
        writeShort(buffer, 1, (short) (0xFFFF & crc32));
        if(!device.writeCharacteristic(controlCharacteristic, buffer))
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.WriteCommandCpt !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Sends one file packet on the data characteristic; no reply is awaited.
     */
    public boolean writeDataPacket(byte[] buffer)
    {
        if(!device.writeCharacteristic(dataCharacteristic, buffer))
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.WriteDataPkt !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Writes the single byte 0x00 on the control characteristic and does not wait for a reply.
     */
    public boolean writeRequest()
    {
        if(!device.writeCharacteristic(controlCharacteristic, new byte[] { 0x00 }))
        {
            AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable.WriteRequest !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Order: return with no device manager, set up GATT, check battery, check file length, set
     * latency 39 (fast connection), then upgrade. Every path past the first check ends by showing its message and
     * clearing updateInProgress.
     */
    @Override
    public void run()
    {
        // Starts as the generic error; later steps swap in a specific message or success.
        int resId = R.string.firmware_update_error;

        // Returning here also skips the closing message, because the last step dereferences
        // deviceManager.
        if (MainService.deviceManager == null) return;

        if (initService())
        {
            // A battery at 15 percent or below stops the upgrade before the file is touched.
            if (device.batteryPercent <= 15)
            {
                resId = R.string.firmware_battery_level_error;
                AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable batteryLevel = " + device.batteryPercent);
            }
            else
            {
                long length = 0;
                // A local file's length comes from AppUtils.getFileLength and an asset's from
                // available(); a failed asset open leaves 0, which then reports a file error.
                if (!fromAssets)
                {
                    length = AppUtils.getFileLength(firmwareInfo.getPath());
                }
                else
                {
                    try
                    {
                        InputStream assetStream = MainService.context.getResources().getAssets().open(firmwareInfo.getPath());
                        try
                        {
                            length = assetStream.available();
                        }
                        finally
                        {
                            assetStream.close();
                        }
                    } catch (Exception ignored)
                    {

                    }
                }
                if (length <= 0)
                {
                    resId = R.string.firmware_file_error;
                    AppUtils.logError("MiBandApi.UpgradeAmazfitFirmwareRunnable length <= 0");
                }
                else
                {
                    UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.preparation));

                    device.amazfitUtil.setLatency(39);

                    // Only a true result turns the message into success; every failure keeps the
                    // generic error.
                    if (upgradeFirmware(firmwareInfo.getPath(), firmwareInfo.getType()))
                    {
                        resId = R.string.firmware_update_ok;
                    }

                }
            }
        }

        UpdateFwActivity.showProgress(-1, MainService.context.getString(resId));
        MainService.deviceManager.updateInProgress = false;
    }

}
