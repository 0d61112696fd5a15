/*
 * Runs an over-the-air update of one file to a connected band through a dedicated BLE service.
 * run() checks the preconditions, tunes the connection parameters and calls updateFirmware, which
 * streams the file as packets on the data characteristic. Commands go out on the control
 * characteristic, and sendCommandWithTimeout blocks until the reply arrives in the shared response
 * field through the notification callback registered in initialize. initialize must succeed before
 * any command is sent. Between packets, a state other than 1 stops a running transfer.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.UpdateFwActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.CRC32;

public class FirmwareUpdateTask implements Runnable {

    public MiBandApi gattConnection;
    public FirmwareInfo firmwareInfo;
    public boolean useAssets;
    /**
     * Both characteristics stay null until initialize finds them in the service.
     */
    public BluetoothGattCharacteristic controlCharacteristic = null;
    public BluetoothGattCharacteristic dataCharacteristic = null;
    public static UUID otaServiceUuid = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    public static UUID otaControlUuid = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static UUID otaDataUuid = UUID.fromString("00001532-0000-3512-2118-0009af100700");
    /**
     * Read between packets in updateFirmware; any value other than 1 aborts the transfer. volatile
     * makes a change made on another thread visible to the transfer loop.
     */
    public volatile int state = 1;
    /**
     * Raw reply from the control characteristic. It is cleared before each command and after
     * parsing, so a reply from an earlier command is not parsed again.
     */
    public byte[] response = null;

    /**
     * Callers ignore the result, which is false on every path.
     */
    public boolean unsubscribeControl() {
        if (controlCharacteristic != null) {
            gattConnection.DisableCharacteristicNotification(controlCharacteristic);
        }
        return false;
    }

    public long computeCrc32(BufferedInputStream inputStream, int size) {
        try {
            // The mark's read limit covers the whole span, so reset() returns the stream to where
            // it stood and the caller can still send those bytes afterwards.
            inputStream.mark(size);
            int blockSize = 4096;
            CRC32 crc32 = new CRC32();
            byte[] buffer = new byte[blockSize];
            int remaining = size;
            int offset = 0;
            // Reads whole 4096-byte blocks while one fits, then the remainder. For size 10000 that
            // is two blocks (8192 bytes) and then a final read of 1808 bytes.
            while (offset + blockSize <= remaining) {
                int n = inputStream.read(buffer, 0, blockSize);
                crc32.update(buffer, 0, n);
                offset += n;
            }
            int n = inputStream.read(buffer, 0, remaining - offset);
            crc32.update(buffer, 0, n);
            inputStream.reset();
            return crc32.getValue();
        } catch (Exception e) {
            Log.d("MBM", "GetCRC32 Exception:" + e.getMessage());
            // Any failure yields 0, which the caller cannot tell apart from a real CRC of 0.
            return 0;
        }
    }

    public long[] queryFwInfo(byte type, int fsize, long crc, short offset) {
        try {
            ByteArrayOutputStream streamQuery = new ByteArrayOutputStream();
            // Query layout: command byte 1, type code, file size, CRC, and the offset only when it
            // is positive.
            streamQuery.write(1);
            streamQuery.write(type);
            streamQuery.write(AppUtils.intToBytes(fsize));
            streamQuery.write(AppUtils.intToBytes((int) crc));
            if (offset > 0)
                streamQuery.write(AppUtils.shortToBytes(offset));
            DeviceResponse response = sendCommand(streamQuery.toByteArray());
            if (response != null && response.isSuccess((byte) 1)) {
                byte[] data = response.getData();
                long[] info = new long[2];
                // Bytes 0 to 3 form a little-endian count of bytes already on the device; for
                // example, 00 10 00 00 gives 4096.
                info[0] = ((0xFF & data[0]) |
                        (0xFF & data[1]) << 8 |
                        (0xFF & data[2]) << 16 |
                        (0xFF & data[3]) << 24);
                // Bytes 4 to 7 form the device's CRC of that prefix, little-endian.
                info[1] = (0xFF & data[4]) |
                        (0xFF & data[5]) << 8 |
                        (0xFF & data[6]) << 16 |
                        (0xFF & data[7]) << 24;
                // Masking keeps the CRC as an unsigned 32-bit value so it compares equal to
                // CRC32.getValue(), which never goes negative.
                info[1] &= 0xFFFFFFFFL;
                return info;
            }
        } catch (Exception ignored) {
        }
        // null covers a missing or failed reply and any exception, including a reply shorter than
        // 8 bytes.
        return null;
    }

    public int queryStatus() {
        // Returns 0 when no reply arrives. Among the status codes, run() proceeds only on 1, and
        // the post-transfer poll treats 9 as "keep waiting".
        DeviceResponse response = sendCommand(new byte[]{1, FirmwareType.FIRMWARE_QUERY.getCode()});
        if (response == null)
            return 0;
        else {
            return response.getStatus();
        }
    }

    public int getState() {
        return state;
    }

    public FirmwareUpdateTask(MiBandApi gattConnection, FirmwareInfo firmwareInfo, boolean useAssets) {
        this.gattConnection = gattConnection;
        this.firmwareInfo = firmwareInfo;
        this.useAssets = useAssets;
    }

    public boolean initialize() {
        String error;
        // Lookups run in order (service, control characteristic, notification subscription, data
        // characteristic), and the first failure is logged and stops the setup.
        BluetoothGattService service = gattConnection.bluetoothGatt.getService(otaServiceUuid);
        if (service == null) {
            error = "MiBandApi.UpgradeExtraFirmwareRunnable.Init service == null";
        } else {
            controlCharacteristic = service.getCharacteristic(otaControlUuid);
            if (controlCharacteristic == null) {
                error = "MiBandApi.UpgradeExtraFirmwareRunnable.Init mCharCpt == null";
            } else {
                // The subscription is needed before any command, because replies come back only
                // through this callback.
                if (!gattConnection.EnableCharacteristicNotification(controlCharacteristic, new AmazfitExtraCallback(this))) {
                    error = "MiBandApi.UpgradeExtraFirmwareRunnable.Init !EnableCharacteristicNotification";
                } else {
                    dataCharacteristic = service.getCharacteristic(otaDataUuid);
                    if (dataCharacteristic == null) {
                        error = "MiBandApi.UpgradeExtraFirmwareRunnable.Init mCharPkt == null";
                    } else
                        return true;
                }
            }
        }
        AppUtils.writeLog(error);
        return false;
    }

    public boolean prepareWrite(byte b) {
        // Second byte 1 asks for a full write and 0 resumes from the offset the device reported.
        DeviceResponse response = sendCommand(new byte[]{3, b});
        return response != null && response.isSuccess((byte) 3);
    }

    public boolean sendReboot() {
        DeviceResponse response = sendCommand(new byte[]{5});
        return response != null && response.isSuccess((byte) 5);
    }

    public final DeviceResponse sendCommandWithTimeout(byte[] data, int timeout) {
        response = null;
        // The reply field is cleared before the write, so a notification that arrives quickly is
        // kept rather than wiped.
        if (!gattConnection.writeCharacteristic(controlCharacteristic, data)) {
            AppUtils.writeLog("MiBandApi.UpgradeExtraFirmwareRunnable.SendCommand !WriteCharacteristic");
            return null;
        } else {
            // the reply arrives through the control characteristic's notification callback
            if (response == null) {
                // Waits only if the callback has not already filled in the reply.
                AppUtils.waitForNotify(controlCharacteristic, timeout);
            }

            DeviceResponse result = DeviceResponse.parse(response, 1);
            // Cleared after parsing, so the next command starts with no reply.
            response = null;
            return result;
        }
    }

    public final DeviceResponse sendCommand(byte[] data) {
        return sendCommandWithTimeout(data, 5000);
    }

    /**
     * Streams the file to the device and waits for it to confirm. Returns true only on success.
     * Every exit closes the stream and drops the control subscription.
     */
    public final boolean updateFirmware(String path, FirmwareType type, int syncSize, int packetSize) {
        String error;
        BufferedInputStream inputStream = null;
        try {
            if (useAssets) {
                Resources resources = MainService.context.getResources();
                AssetManager assetManager = resources.getAssets();
                InputStream is = assetManager.open(path);
                inputStream = new BufferedInputStream(is);
            } else {
                FileInputStream fs = new FileInputStream(path);
                inputStream = new BufferedInputStream(fs);
            }
            // Both values are the full file length as reported by available(). The CRC pass below
            // resets the stream, so sending still starts at byte 0.
            int totalSize = inputStream.available();
            int curLength = inputStream.available();
            long crc = computeCrc32(inputStream, curLength);
            long[] fwInfo = queryFwInfo(type.getCode(), totalSize, crc, (short) 0);
            if (fwInfo == null) {
                Log.d("MBM", "UpdateFirmware fwInfo == null");
                inputStream.close();
                unsubscribeControl();
                // Only this failure path clears updateInProgress itself; run() clears it again
                // after updateFirmware returns.
                MainService.deviceManager.updateInProgress = false;
                return false;
            }
            int initialOffset = (int) fwInfo[0];
            long fwCrc = fwInfo[1];
            int update = 1;
            // Resume check: if the device already holds a prefix whose CRC matches the local
            // prefix, those bytes are skipped and prepareWrite(0) asks the device to continue. For
            // example, a 100000-byte file with a matching 40000-byte prefix sends only 60000
            // bytes.
            if (initialOffset > 0) {
                long mcrc = computeCrc32(inputStream, initialOffset);
                if (mcrc == fwCrc) {
                    update = 0;
                    inputStream.skip(initialOffset);
                }
            }
            if (!prepareWrite((byte) update)) {
                Log.d("MBM", "UpdateFirmware !PrepareWrite");
                inputStream.close();
                unsubscribeControl();
                return false;
            }
            byte[] chunk = new byte[packetSize];
            int readBytes;
            // countPackets counts bytes (not packets) sent since the last sync, and offset holds
            // the size of the previous chunk.
            int countPackets = 0;
            int offset = 0;
            int totalWritten = 0;
            int lastPercent = 0;
            while (true) {
                countPackets += offset;
                // Once syncSize bytes have gone out, a sync byte 0 is written on the control
                // characteristic. With 244-byte packets and syncSize 2440, this happens after
                // every ten packets. The first pass adds 0.
                if (countPackets > syncSize - 1) {
                    if (!writeRequest()) {
                        Log.d("MBM", "UpdateFirmware !WriteRequest");
                        checkTransferEnd(10000);
                        inputStream.close();
                        unsubscribeControl();
                        return false;
                    } else {
                        countPackets = 0;
                    }
                }
                readBytes = inputStream.read(chunk, 0, chunk.length);
                if (readBytes <= 0)
                    break;
                // The final short read is copied into a smaller array so the last packet carries
                // only file bytes.
                if (readBytes < chunk.length) {
                    byte[] subChunk = new byte[readBytes];
                    System.arraycopy(chunk, 0, subChunk, 0, readBytes);
                    chunk = subChunk;
                }
                if (!writeFirmwareData(chunk)) {
                    Log.d("MBM", "UpdateFirmware !WriteFirmwareData");
                    // Each abort after the data phase sends the end command 4 before closing, so
                    // the device sees the transfer stop.
                    checkTransferEnd(10000);
                    inputStream.close();
                    unsubscribeControl();
                    return false;
                }
                offset = readBytes;
                totalWritten += readBytes;
                // Progress is bytes sent in this run over the full file length, so a resumed
                // transfer starts counting from 0%.
                int percentage = 100 * totalWritten;
                // The test is true only when the integer percentage has moved past lastPercent.
                // With 200000 bytes and 2440 sent, 244000 > 0 gives 1%.
                if (lastPercent * curLength < percentage) {
                    lastPercent = percentage / curLength;
                    UpdateFwActivity.showProgress(lastPercent, String.format(
                            MainService.context.getString(R.string.firmware_progress), lastPercent, "%"));
                } else if (getState() != 1) {
                    Log.d("MBM", "UpdateFirmware GetState=" + getState());
                    checkTransferEnd(10000);
                    inputStream.close();
                    unsubscribeControl();
                    return false;
                }
            }
            // The end-of-transfer wait is 10 s, doubled for FIRMWARE_NB, then multiplied by the
            // whole number of MiB above 1 MiB. A 3.5 MiB NB file waits 20000 × 3 = 60000 ms.
            int timeout = 10000;
            if (type == FirmwareType.FIRMWARE_NB)
                timeout *= 2;
            if (curLength > 1024 * 1024) {
                timeout = timeout * (curLength / (1024 * 1024));
            }
            if (!checkTransferEnd(timeout)) {
                Log.d("MBM", "UpdateFirmware !WriteStopTimeout");
                inputStream.close();
                unsubscribeControl();
                return false;
            }
            // These types get a further wait for the device to process the data: the status is
            // polled every 5 s, and any status other than 9 ends the wait with success only for 1.
            if (type == FirmwareType.FIRMWARE_GPS ||
                    type == FirmwareType.FIRMWARE_GPS_ALM ||
                    type == FirmwareType.FIRMWARE_GPS_CEP ||
                    type == FirmwareType.RESOURCE_COMPRESSED ||
                    type == FirmwareType.RESOURCE_BASE) {
                int timeout_count = 120; //10 min
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_wait_for_response));
                while (timeout_count > 0) {
                    int status = queryStatus();
                    if (status == 9) {
                        Thread.sleep(5000);
                        timeout_count--;
                        continue;
                    }
                    inputStream.close();
                    unsubscribeControl();
                    return status == 1;
                }
                inputStream.close();
                unsubscribeControl();
                return false;
            }
            // Only main firmware is followed by the reboot command 5. After it, the connection is
            // flagged for a gatt refresh and the task pauses 2 s.
            if (type == FirmwareType.FIRMWARE) {
                if (!sendReboot()) {
                    Log.d("MBM", "UpdateFirmware !Reboot");
                    inputStream.close();
                    unsubscribeControl();
                    return false;
                } else {
                    gattConnection.setRefreshGatt(true);
                    Thread.sleep(2000);
                }
            }
            inputStream.close();
            unsubscribeControl();
            return true;
        } catch (InterruptedException e) {
            error = "UpdateFirmware InterruptedException " + e.getMessage();
        } catch (IOException e) {
            error = "UpdateFirmware IOException " + e.getMessage();
        }
        AppUtils.writeLog(error);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        unsubscribeControl();
        return false;
    }

    public boolean writeFirmwareData(byte[] data) {
        // Data packets are written without waiting for any reply; flow control relies on the
        // periodic sync and the end command.
        return gattConnection.writeCharacteristic(dataCharacteristic, data);
    }

    public boolean writeRequest() {
        return gattConnection.writeCharacteristic(controlCharacteristic, new byte[]{0});
    }

    public boolean checkTransferEnd(int timeout) {
        // End command 4 uses the caller's timeout instead of the 5 s default, since the device may
        // need time to verify a large file.
        DeviceResponse response = sendCommandWithTimeout(new byte[]{4}, timeout);
        return response != null && response.isSuccess((byte) 4);
    }

    @Override
    public void run() {
        // Nothing runs, not even the flag reset at the end, when there is no device manager.
        if (MainService.deviceManager == null)
            return;
        if (!initialize()) {
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_error));
        } else {
            // Updates are refused at 15% battery or below.
            if (gattConnection.batteryPercent <= 15) {
                AppUtils.writeLog("MiBandApi.UpgradeExtraFirmwareRunnable batteryLevel = " + gattConnection.batteryPercent);
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_battery_level_error));
            } else {
                long size;
                if (useAssets) {
                    try {
                        Resources resources = MainService.context.getResources();
                        AssetManager assetManager = resources.getAssets();
                        InputStream is = assetManager.open(firmwareInfo.getPath());
                        // An asset's size is taken from available() on a freshly opened stream.
                        // Any failure counts as size 0, which is reported as a file error.
                        size = is.available();
                        is.close();
                    } catch (Exception ex) {
                        size = 0;
                    }
                } else
                    size = AppUtils.getFileSize(firmwareInfo.getPath());
                if (size <= 0) {
                    AppUtils.writeLog("MiBandApi.UpgradeExtraFirmwareRunnable length <= 0");
                    UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_file_error));
                } else {
                    UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.preparation));
                    if (queryStatus() != 1) {
                        Log.d("MBM", "GetResponse() != 1");
                    } else {
                        // An MTU of 247 leaves 244 payload bytes after the 3-byte ATT write
                        // header; otherwise the default 23-byte MTU leaves 20.
                        int packetSize = gattConnection.mtu == 247 ? 244 : 20;
                        LatencyConfig nprefs = gattConnection.amazfitUtil.readLatency();
                        // If the minimum connection interval exceeds 12 units, faster parameters
                        // are requested on the worker executor before sending.
                        if (nprefs != null && nprefs.conIntervalMin > 12) {
                            gattConnection.workerExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    gattConnection.amazfitUtil.writeLatencyParams(6, 12, 0, 2000, 0);
                                }
                            });
                            // The wait counts in 1.25 ms interval units; a minimum interval of 24
                            // gives ceil(24 × 1.25 × 6) = 180 ms.
                            try {
                                // give the new connection parameters a few intervals to apply
                                Thread.sleep((long) Math.ceil((float) nprefs.conIntervalMin * 1.25F * 6));
                            } catch (Exception ex) {
                            }
                        }
                        if (updateFirmware(firmwareInfo.getPath(), firmwareInfo.getType(), firmwareInfo.getSyncSize(), packetSize)) {
                            UpdateFwActivity.showProgress(-1, MainService.context.getString(firmwareInfo.getType() == FirmwareType.FIRMWARE ? R.string.fw_update_ok : R.string.other_update_ok));
                        } else {
                            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_error));
                        }
                    }
                }
            }
        }
        // Reached on every path after the null check, so the in-progress flag is cleared whether
        // the update worked or not.
        MainService.deviceManager.updateInProgress = false;
    }
}
