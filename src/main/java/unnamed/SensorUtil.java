package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.UUID;

/* Класс, управляющий получением данных с сенсоров.
 *  Для работы класса нужно инициализировать его вручную, после подключения - вызвав метод init.
 *  Инициализация сохранит характеристики, отвечающие за работу сенсора, и создаст поток с
 *  обработчиком для запуска WatchDog-таймера.
 *  Полученные сэмплы передаются на графики.*/
public class SensorUtil {
    public MiBandApi connection;

    public BluetoothGattCharacteristic sensorDataChar;    // Характеристика данных сенсора
    public BluetoothGattCharacteristic sensorDataChar2;   // Вторая характеристика сенсора

    public static UUID sensorDataUuid;    // UUID характеристики данных сенсора
    public static UUID sensorDataUuid2;   // UUID второй характеристики сенсора

    public boolean running;    // Флаг, указывающий, что сенсоры запущены

    public byte typeTriaxial = 0x01;   // Трёхосевой сенсор
    public byte typeSingle = 0x02;     // Одноосевой сенсор

    public ArrayList<Entry> samplesX;    // Сохраняет коодинаты по оси X
    public ArrayList<Entry> samplesY;    // Сохраняет коодинаты по оси Y
    public ArrayList<Entry> samplesZ;    // Сохраняет коодинаты по оси Z

    public int sampleCount = 0; // Количество сэмплов (т.е. показаний)

    public Handler handler;

    public SensorUtil() {
        super();
    }

    // Выключаем уведомления второй характеристики сенсора
    public boolean disableNotifications() {
        // False until init() has supplied a connection. Notifications come from the second
        // characteristic, so that is the one switched off.
        if(this.connection == null) return false;
        return this.connection.DisableCharacteristicNotification(this.sensorDataChar2);
    }

    // Включаем уведомления и присваиваем им слушатель
    public boolean enableNotifications() {
        // Notifications come from sensorDataChar2, while commands are written to sensorDataChar.
        // This therefore needs a successful init() first.
        if(this.connection == null) return false;
        // Включаем уведомления
        return this.connection.EnableCharacteristicNotification(this.sensorDataChar2, new SensorNotifyListener(this));
    }

    // Loads bluetooth characteristics for sensors
    // Загрузка нужных Bluetooth-характеристик для работы с сенсором
    public boolean init(MiBandApi paramMiBandService) {
        boolean bool = true;    // Возвращаемое значение
        this.connection = paramMiBandService;   // Меняем соединение на переданное в метод

        // Создаём обработчик в новом потоке. Через него работает WatchDog-таймер
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("SensorDataHandlerThread");
            thread.start();
            // Only the first call to init() starts a HandlerThread. The handler runs the watchdog
            // messages posted with what = 0.
            this.handler = new CallbackHandler(this, thread.getLooper());
        }

        // Получаем сервис mi band
        BluetoothGattService localBluetoothGattService = this.connection.bluetoothGatt.getService(DeviceInfoProfile.miliServiceUuid);
        // Если что-то пошло не так
        if (localBluetoothGattService == null) {
            AppUtils.logError("MiBandApi.SensorUtil.Init serviceMili == null");
            DebugLog.log("[ERROR] Sensor util initializing failed! (serviceMili is null)");
            bool = false;
        } else {
            // Ищем необходимые нам характеристики
            this.sensorDataChar = localBluetoothGattService.getCharacteristic(this.sensorDataUuid);
            if (this.sensorDataChar == null) {
                AppUtils.logError("MiBandApi.SensorUtil.Init mCharSensorData == null");
                DebugLog.log("[ERROR] Sensor util initializing failed! (mCharSensorData is null)");
                bool = false;
            } else {
                // The second characteristic is only looked up once the first is found. Any missing
                // piece makes init() return false.
                this.sensorDataChar2 = localBluetoothGattService.getCharacteristic(this.sensorDataUuid2);
                if (this.sensorDataChar2 == null) {
                    AppUtils.logError("MiBandApi.SensorUtil.Init mCharSensorData2 == null");
                    DebugLog.log("[ERROR] Sensor util initializing failed! (mCharSensorData2 is null)");
                    bool = false;
                } else
                    DebugLog.log("Sensor util initializing ok");
            }
        }
        return bool;
    }

    // Разбор данных от сенсора в зависимости от типа
    public void parseSensorData(byte[] data) {
        // Bytes 0 and 1 form a header, and samples start at index 2.
        if(data == null || data.length < 2) return; // Если нет данных - выход

        byte type = data[0];    // Тип данных
        byte secondByte = data[1];  // Не используется
        int len = data.length;

        if (type == 1) // Triaxial sensor (3 coordinates)  // Трехосевой сенсор (по всем 3 координатам)
            for (int i = 2; i < len; i += 6)    // Проходим по всем сэмплам
            {
                // Counting starts at 1 after start(), so the first sample gets x = 1. The sample
                // lists are created only in start(), which must run first.
                this.sampleCount += 1;  // Смещаем указатель на следующий сэмпл
                // Знаковые 16-битные значения (little-endian)
                int rawX = (0xFF & data[(1 + i)]) << 8 | 0xFF & data[i];
                // Sign-extends the low 16 bits. For example, bytes 0xFE, 0xFF give raw 65534, and
                // x = -2.
                int x = rawX << 16 >> 16;
                int rawY = (0xFF & data[(3 + i)]) << 8 | 0xFF & data[(2 + i)];
                int y = rawY << 16 >> 16;
                int rawZ = (0xFF & data[(5 + i)]) << 8 | 0xFF & data[(4 + i)];
                int z = rawZ << 16 >> 16;
                // Добавление полученных значений в соответствующие массивы
                this.samplesX.add(new Entry(this.sampleCount, x));
                this.samplesY.add(new Entry(this.sampleCount, y));
                this.samplesZ.add(new Entry(this.sampleCount, z));
            }
        if (type == 2) // Single sensor  // Одноосевой сенсор по одной из координат
            for (int i = 2; i < len; i += 2) {
                this.sampleCount += 1;  // Смещаем указатель на следующий сэмпл
                // Беззнаковое 16-битное значение (little-endian)
                int value = (0xFF & data[(1 + i)]) << 8 | 0xFF & data[i];
                this.samplesX.add(new Entry(this.sampleCount, value));
            }
        // Each packet redraws the chart with every sample collected since start(), not just the
        // new ones.
        if(type == 1) // Все координаты
            // Обновляем данные на графике сенсоров
            ChartFragment.populateChart(samplesX, samplesY, samplesZ);
        if(type == 2)
            // Обновляем данные на графике акселерометра
            StatsGSensorFragment.setChartData(samplesX);
    }

    // Задает режим для сенсоров
    public boolean setListenerState(byte type, byte state){
        Log.d("MBM", "MiBandApi.SensorUtil.SetSensorsListenerState type=" + type + ", state=" + state);
        // The command layout is 0x01, then the sensor type (typeTriaxial or typeSingle), then the
        // state byte.
        byte[] data = { 0x01, type, state }; // Данные, которые будут посланы mi band
        DeviceResponse response = this.connection.writeWithNotify(this.sensorDataChar, data); // Ответ от миба
        // A reply counts as success only when isSuccess accepts code 1.
        if(response == null || !response.isSuccess((byte) 1)) { // Если ответ не получен, или что-то пошло не так...
            AppUtils.logError("MiBandApi.SensorUtil.SetSensorsListenerState hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 1)");
            return false;
        }
        return true;
    }

    // Запуск работы сенсоров
    public boolean start() {
        Log.d("MBM", "MiBandApi.SensorUtil.Start");
        this.sampleCount = 0;   // Для начала очищаем число сэмплов
        this.samplesX = new ArrayList();    // Аналогично, "обнуляем" массивы хранения сэмплов
        this.samplesY = new ArrayList();
        this.samplesZ = new ArrayList();

        // Массив байт, который посылается для запуска сенсоров
        byte[] arrayOfByte1 = new byte[] { 2 };
        if (!this.connection.writeCharacteristic(this.sensorDataChar, arrayOfByte1)) return false; // Если что-то пошло не так...
        // Set only after the start command was written, so a failed write starts no watchdog
        // chain.
        this.running = true;

        // Каждые 50 секунд дёргаем WatchDog-таймер
        AppUtils.setWatchDogDelay(50000);
        // Dropping pending what = 0 messages keeps repeated start() calls from running several
        // watchdog chains at once.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 50000L);
        return true;
    }

    // Остановка работы сенсора
    public boolean stop() {
        Log.d("MBM", "MiBandApi.SensorUtil.Stop");
        // The pending watchdog message is left queued. Clearing running first makes
        // scheduleWatchDog end the chain, even if the write below fails.
        this.running = false;   // выключаем этот флажок, обязательно!
        byte[] arrayOfByte = new byte[] { 3 }; // Посылаем 3 в нулевом индексе
        return this.connection.writeCharacteristic(this.sensorDataChar, arrayOfByte);
    }

    // Отправка WatchDog-команды сенсору
    public boolean feedWatchDog() {
        Log.d("MBM", "MiBandApi.SensorUtil.WatchDog");
        byte[] arrayOfByte = new byte[] { 0 }; // Посылаем ноль в нулевом индексе
        return this.connection.writeCharacteristic(this.sensorDataChar, arrayOfByte);
    }

    // Если сенсоры запущены - отправляем WatchDog и планируем следующий
    public void scheduleWatchDog() {
        // The chain stops here once stop() has cleared running.
        if(!running) return;

        Log.d("MBM", "MiBandApi.SensorUtil._WatchDog");
        // The write result is ignored. The next feed is scheduled 50 s later either way.
        feedWatchDog();
        if (this.handler != null) {
            this.handler.sendEmptyMessageDelayed(0, 50000L);
        }
    }

}
