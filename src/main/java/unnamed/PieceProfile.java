/*
 * Sends a byte array to the band through one GATT characteristic, split into pieces that each
 * carry a three-byte header. The constructor looks up that characteristic in the mili service of
 * the connection's GATT and leaves it null if any lookup step fails; isValid reports this, and
 * writePieces refuses to run without it. Every piece but the last goes out with
 * writeCharacteristic, while the last one uses writeWithNotifyTimeout, so success also depends on
 * a reply. pieceCharacteristicUuid is static and is read when an instance is built.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

// Writes data to the band split into numbered pieces

public class PieceProfile
{
    public MiBandApi connection;

    public BluetoothGattCharacteristic pieceCharacteristic;

    public static UUID pieceCharacteristicUuid;                // "piece" characteristic

    // protocol version of the "PieceProfile". Initially unknown -1
    public int protocolVersion = -1;

    public PieceProfile(MiBandApi conn)
    {
    	// save connection
        connection = conn;

        // init gatt, service and piece characteristic
        BluetoothGatt mBluetoothGatt = connection.bluetoothGatt;
        if ( mBluetoothGatt == null )
        {
        	Log.e("", "MiBandApi.PieceProfile.Init mBluetoothGatt == null");
        	return;
        }
        
        BluetoothGattService serviceMili = mBluetoothGatt.getService(DeviceInfoProfile.miliServiceUuid);
        if ( serviceMili == null )
        {
        	Log.e("", "MiBandApi.PieceProfile.Init serviceMili == null");
        	return;
        }
        
        pieceCharacteristic = serviceMili.getCharacteristic(pieceCharacteristicUuid);
        if ( pieceCharacteristic == null )
        {
        	Log.e("", "MiBandApi.PieceProfile.Init mCharPieceAlert == null");
        	return;
        }
    }

    public boolean isValid()
    {
        return pieceCharacteristic != null;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean writePieces(byte[] myBytes, byte flag)
    {
        if (!isValid())
        {
            AppUtils.logError("PieceProfile !IsValid");
            return false;
        }

        // 20 bytes per piece by default; 244, three less than the 247 MTU, only when the protocol
        // version is at least 4 and the connection negotiated that MTU.
        int blockLen = 20;
        // check extended

        // we find to use extended if protocol version >= 4 (device support) and we device connection established in extended mode
        if (protocolVersion >= 4 && connection.mtu == 247)
        {
            blockLen = 244;
        }
        Log.d("", "PieceProfile mtu=" + blockLen);

        // Payload per piece is 17 bytes, or 241 in extended mode.
        int packetLen = blockLen - 3;       // header - 3 bytes (0 flag, piece flag, piece counter)

        // Rounds up: 40 bytes at 17 per piece gives 40 / 17 = 2 with remainder 6, so 3 pieces of
        // 17, 17 and 6 bytes.
        int pieceCount = myBytes.length / packetLen;
        if (myBytes.length % packetLen != 0) pieceCount += 1;

        int i = 0;

        // Writes every full piece except the last; i advances with i1 and ends at pieceCount - 1,
        // the index the last piece uses.
        for (int i1 = 0; i1 < pieceCount - 1; ++i1, ++i)
        {
            byte[] data = new byte[blockLen];

            byte pieceFlag1 = (byte)0x00;

            // Byte 1 marks position, ORed with the caller's flag: 0x00 for the first piece, 0x40
            // for middle ones, 0x80 for the last one, and 0xC0 when a single piece is both first
            // and last.
            if (i1 != 0) pieceFlag1 |= 0x40;

            // The counter in byte 2 runs 0 to 254 and then wraps to 0 because it is taken modulo
            // 255.
            byte pieceFlag2 = (byte)(i % 255);

            data[0] = (byte)0x00;       // flag
            data[1] = (byte)(flag | pieceFlag1);
            data[2] = pieceFlag2;

            System.arraycopy(myBytes, packetLen * i1, data, 3, packetLen);

            if (!connection.writeCharacteristic(pieceCharacteristic, data))
            {
                AppUtils.logError("MiBandApi.PieceProfile.Write write failed");
                return false;
            }
        }

        // With no remainder the last piece is full: 34 bytes at 17 per piece gives 2 pieces and a
        // 17-byte last piece.
        int lastPacketSize = 0;
        int mod = myBytes.length % packetLen;
        if (mod == 0)
		{
			lastPacketSize = packetLen;
		}
        else
        {
            lastPacketSize = mod;
        }

        // The last packet is sized to its payload plus the header, unlike the earlier ones, which
        // always have blockLen bytes.
        byte[] lastPacket = new byte[lastPacketSize + 3];

        byte lastPieceFlag1 = (byte)0x00;
        if (pieceCount > 1) lastPieceFlag1 |= 0x80;
        else lastPieceFlag1 |= 0xC0;
        byte lastPieceFlag3 = (byte)(i % 255);

        lastPacket[0] = (byte)0x00;
        lastPacket[1] = (byte)(flag | lastPieceFlag1);
        lastPacket[2] = lastPieceFlag3;

        System.arraycopy(myBytes, packetLen * i, lastPacket, 3, lastPacketSize);

        // A null reply within the 6000 timeout counts as failure even though every piece has been
        // written.
        if ( connection.writeWithNotifyTimeout(pieceCharacteristic, lastPacket, 6000) == null )
        {
        	AppUtils.logError("MiBandApi.PieceProfile.Write HMNotifyResponse is null");
        	return false;
        }

        return true;
    }
}
