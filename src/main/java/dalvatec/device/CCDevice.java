/*
 * Describes one cyclocomputer model: package-visible fields hold its fixed identifiers, file
 * extension and raw-data layout, which each concrete subclass fills in its constructor and callers
 * read through plain getters. The abstract methods are the per-model decoding contract. Callers
 * pass a raw memory file path to validate, the whole configuration block as an int array to turn
 * into named settings, and single packed record words to split into pulse, distance, altitude,
 * mode, date and other values. Only the name can be changed after construction.
 */
package dalvatec.device;

import dalvatec.rxtx.SerialParameters;

import java.util.Calendar;
import java.util.LinkedHashMap;

public abstract class CCDevice {
    int ccDeviceId;

    int ccOffsetDeviceId;

    String ccDeviceName;

    String ccDeviceManufacturer;

    String fileExtension;

    boolean canReadFromDevice;

    boolean automaticReadFromDevice;

    /**
     * The shown subclasses allocate startSequence with exactly this many bytes, so the size and
     * the array length agree.
     */
    int startSequenceSize;

    byte[] startSequence;

    int rawDataSize;

    int startCommandSerialTransfer;
    
    /**
     * Set in subclass constructors from their own getPortParams with an empty port name; no getter
     * here returns it.
     */
    SerialParameters portParams;
    
    /**
     * Subclasses derive lengthOfMemory as numberOfDatasets * 8 + offsetTourDataStart, so these
     * three values have to change together.
     */
    int offsetTourDataStart;
    
    int recordLength;
    
    int numberOfDatasets;
    
    /** Length of Memory */
    int lengthOfMemory;
    
    /**
     * Leaves every field at its Java default: zero, false or null.
     */
    public CCDevice() {
    }

    /**
     * Specifies the device
     * @param deviceName String representing the device name
     */
    public CCDevice(String deviceName) {
        // Sets only the name; every other field stays at its default until a subclass assigns it.
        ccDeviceName = deviceName;
    }
    
    /**
     * A flag that signalizes if the data will be read automatically.
     * This is a fixed value defined for each device.
     */
    public boolean isAutomaticReadFromDevice() {
        return automaticReadFromDevice;
    }

    /**
     * This is a fixed value defined for each device.
     */
    public boolean isCanReadFromDevice() {
        return canReadFromDevice;
    }

    public int getCcDeviceId() {
        return ccDeviceId;
    }

    public String getCcDeviceName() {
        return ccDeviceName;
    }
    
    public void setCcDeviceName(String deviceName) {
        this.ccDeviceName = deviceName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Gets the raw data size for this device.
     */
    public int getRawDataSize() {
        return rawDataSize;
    }

    public int getStartCommandSerialTransfer() {
        return startCommandSerialTransfer;
    }

    /**
     * Gets the start sequence for this device.
     */
    public byte[] getStartSequence() {
        // Returns the stored array itself, so a caller that writes into it changes the device's
        // sequence.
        return startSequence;
    }

    /**
     * Offset of deviceId in rawdata File.
     */
    public int getCcOffsetDeviceId() {
        return ccOffsetDeviceId;
    }

    /**
     * Returns the size in Bytes of the start sequence.
     * @return the start sequence size.
     */
    public int getStartSequenceSize() {
        return startSequenceSize;
    }

    /**
     * Gets the manufacturer of the device.
     * @return device manufacturer.
     */
    public String getCcDeviceManufacturer() {
        return ccDeviceManufacturer;
    }

    /**
     * Gets the offset where the tour data starts.
     */
    public int getOffsetTourDataStart() {
        return offsetTourDataStart;
    }

    /**
     * Gets the record length.
     */
    public int getRecordLength() {
        return recordLength;
    }

    /**
     * Gets the number of datasets.
     */
    public int getNumberOfDatasets() {
        return numberOfDatasets;
    }
    
    /**
     * Returns the length of memory.
     */
    public int getLengthOfMemory() {
        return lengthOfMemory;
    }

    /**
     * Gets the serial port parameters.
     * 
     * @param portname
     *            portname
     * @return serial port parameter
     */
    public abstract SerialParameters getPortParams(String portname);

    /**
     * Checks a raw data file, which device is used to create it.
     * 
     * @param path
     *            Path of raw data file
     * @return true if file is valid and false in the opposite
     */
    public abstract boolean validateRawData(String path);

    /**
     * Gets the settings from the configdata
     * 
     * @param intData
     *            HW configset
     * @return Collection from Setting-objects
     */
    public abstract LinkedHashMap getSettings(int[] intData);

    /* Getter-Methods */

    /** Increasing pulse */
    public abstract int getIncPulse(int arg);

    /** Increasing distance */
    public abstract int getIncDist(int arg);

    /** Increasing altitude */
    public abstract int getIncAlt(int arg);

    /** Start pulse */
    public abstract int getStartPulse(int arg);

    /** Start altitude */
    public abstract int getStartAltimeter(int arg);

    /** Returns the default mode as string value. */
    public abstract String getDefaultMode();

    /** Returns the parameter set (Mode). */
    public abstract String getMode(int arg);

    /**
     * The shown implementations take the month from the high byte of the packed word.
     */
    public abstract int getMonth(int arg);

    /**
     * Implementations receive the year and two packed words, one holding month and day and the
     * other hour and minute.
     */
    public abstract Calendar getDate(int arg1, int arg2, int arg3);

    /** Mark value */
    public abstract int getMark(int arg);

    /** Cadence */
    public abstract int getCadence(int arg);

    /** Balance */
    public abstract int getBalanceTime(int arg);

    /** Temperature */
    public abstract int getTemperature(int arg);

    /** Interval */
    public abstract int getInterval(int arg);
}
