/*
 * Describes a second cyclocomputer model that shares the memory geometry, serial settings, file
 * check and most of the record decoding of the sibling class. Its configuration block holds more
 * settings, such as pulse limits and countdowns, and its record words also carry a pulse change.
 * The constructor sets every inherited field before any override of the name. validateRawData
 * accepts a file only when the header matches and the last hex word equals the 16-bit sum of all
 * earlier words. getSettings turns fixed slots of the int array into an ordered map of CCSetting
 * entries.
 */
package dalvatec.device;

import dalvatec.rxtx.SerialParameters;
import dalvatec.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Defines all parameters for the cyclocomputer HAC4 Device.
 */
public class CCDeviceHAC4 extends CCDevice {
  /**
   * Must equal the fifth header byte for validateRawData to accept a file.
   */
  private static final byte RAW_HARDWARE_ID = 0x0;

  /**
   * Initializes the Device with the preset values for the HAC4.
   * 
   */
  public CCDeviceHAC4() {
    this.ccDeviceId = 46901;
    this.ccOffsetDeviceId = 0x81;
    this.ccDeviceName = "HAC4";
    this.ccDeviceManufacturer = "CicloSport\u00AE";
    this.fileExtension = "dat";
    this.canReadFromDevice = true;
    this.automaticReadFromDevice = false;
    this.startSequenceSize = 6;
    this.startSequence = new byte[startSequenceSize];
    this.rawDataSize = 81930;
    this.startCommandSerialTransfer = 0x00;
    this.offsetTourDataStart = 153;
    this.recordLength = 16;
    this.numberOfDatasets = 2029;
    // Computed from the two fields set above it: 2029 * 8 + 153 = 16385.
    this.lengthOfMemory = numberOfDatasets * 8 + offsetTourDataStart;
    
    this.portParams = this.getPortParams("");
  }

  /**
   * Initializes the Device with the preset values for the HAC4 and and a
   * specific name.
   * 
   * @param deviceName
   */
  public CCDeviceHAC4(String deviceName) {
    this();
    ccDeviceName = deviceName;
  }

  /**
   * Returns the serial port parameter.
   * 
   * @param portname
   */
  public SerialParameters getPortParams(String portname) {
    SerialParameters portParameters = new SerialParameters(portname, 9600, 0, 0, 8, 1, 0);
    return portParameters;
  }
  
  /**
   * Validates the raw data file by its header and checksum.
   * 
   * @param filename
   *            the filename
   * @return true, if valid
   */
  public boolean validateRawData(String filename) {
    boolean isValid = false;
    BufferedInputStream inStream = null;
    try {
      int sum = 0;
      int remoteChecksum = 0;
      String value;
      byte[] data = new byte[5];
      File file = new File(filename);
      
      inStream = new BufferedInputStream(new FileInputStream(file));

      // file header "AFRO" and hardware id
      inStream.read(data);
      if ("AFRO".equalsIgnoreCase(new String(data, 0, 4)) && data[4] == RAW_HARDWARE_ID ) {
          // the last value is the checksum of all values before it
          while (inStream.read(data) != -1) {
              sum = (sum + remoteChecksum) & 0xFFFF;
              value = new String(data, 0, 4);
              // Parsing runs one word behind summing. At loop end, sum covers all words but the
              // last, and the last word remains in remoteChecksum for the comparison.
              remoteChecksum = Integer.parseInt(value, 16);
          }
          isValid = sum == remoteChecksum;
      } else {
          isValid = false;
      }
    } catch (NumberFormatException nfe) {
        isValid = false;
    } catch (FileNotFoundException e) {
        isValid = false;
    } catch (Exception e) {
      // Other read errors are only printed. isValid stays false because it is assigned only after
      // the loop or in the other handlers.
      e.printStackTrace();
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return isValid;
  }

  /**
   * Gets the CC settings for this HAC4 device.
   * 
   * @param rawData raw data 
   * @return the settings
   */
  public LinkedHashMap getSettings(int[] rawData) {
    LinkedHashMap settings = new LinkedHashMap(21);
    settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", rawData[0x82],	// 0x82: 0x81 + 0x01
        String.valueOf(rawData[0x82]), "mm"));
    settings.put("ccDevWeight", new CCSetting("ccDevWeight", rawData[0x83],	// 0x83: 0x81 + 0x02
        String.valueOf(rawData[0x83]), "kg"));
    int homeAlt = 0;
    homeAlt = rawData[0x84]; // 0x84: 0x81 + 0x03
    settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt,
        String.valueOf(homeAlt), "m"));
        
    settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", rawData[0x85],	// 0x85: 0x81 + 0x04
        String.valueOf(rawData[0x85]), "bpm"));
    settings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", rawData[0x86],	// 0x86: 0x81 + 0x05
        String.valueOf(rawData[0x86]), "bpm"));
    settings.put("ccDev2ndUpperPulseLimit", new CCSetting("ccDev2ndUpperPulseLimit", rawData[0x87],	// 0x87: 0x81 + 0x06
    String.valueOf(rawData[0x87]), "bpm"));
    settings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", rawData[0x88],	// 0x88: 0x81 + 0x07
    String.valueOf(rawData[0x88]), "bpm"));
        
    // The countdown value is minutes times 60 plus seconds, taken from the high and low bytes
    // after Utils.hexstr2int. The display text instead pads the raw bytes into mm:ss. Example:
    // converted parts 5 and 30 give 330.
    settings.put("ccDevCountdown1", new CCSetting("ccDevCountdown1", Utils.hexstr2int(rawData[0x89] / 256) * 60 + Utils.hexstr2int(rawData[0x89] % 256), new StringBuffer("").append(Utils.pad(rawData[0x89] / 256, 2)).append(":").append(Utils.pad(rawData[0x89] % 256, 2)).toString(), "[mm:ss]"));
    settings.put("ccDevCountdown2", new CCSetting("ccDevCountdown2", Utils.hexstr2int(rawData[0x8A] / 256) * 60 + Utils.hexstr2int(rawData[0x8A] % 256), new StringBuffer("").append(Utils.pad(rawData[0x8A] / 256, 2)).append(":").append(Utils.pad(rawData[0x8A] % 256, 2)).toString(), "[mm:ss]"));
        
    int odoMeter = 0;
    // Slot 0x8C supplies the upper 16 bits and 0x8D the lower 16, and the sum is then scaled to
    // metres. Example: 1 and 5 give 65541, stored as 65541000.
    odoMeter = (rawData[0x8D] + (rawData[0x8C] << 16)) * 1000;
    settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter,
        String.valueOf(odoMeter), "m"));
        
    settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", rawData[0x91],	// 0x91: 0x81 + 0x10
        String.valueOf(rawData[0x91]), "m"));
    settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", rawData[0x92],	// 0x92: 0x81 + 0x11
        String.valueOf(rawData[0x92]), "m"));
    settings.put("ccDevMaxAlt", new CCSetting("ccDevMaxAlt", rawData[0x93],	// 0x93: 0x81 + 0x12
        String.valueOf(rawData[0x93]), "m"));
        
    // Unlike the sibling class, slot 0x95 keeps minutes in its low byte and seconds in its high
    // byte. Slot 0x94 holds hundreds of hours in its low byte and hours in its high byte. Example:
    // parts 0, 12, 5 and 40 give 43200 + 300 + 40 = 43540 s.
    int totTime = Utils.hexstr2int(rawData[0x94] % 256) * 100 * 60 * 60 + Utils.hexstr2int(rawData[0x94] / 256) * 60 * 60 + Utils.hexstr2int(rawData[0x95] % 256) * 60 + Utils.hexstr2int(rawData[0x95] / 256);
    settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
    
    int nextFreeMemoryCell;
    // Cell numbers are halved and incremented, then 16384 is subtracted once if the result exceeds
    // 16384. Example: raw 40000 gives 3617, shown as E21.
    nextFreeMemoryCell = rawData[0x8E] / 2 + 1 > 16384?(rawData[0x8E] / 2 + 1 - 16384):(rawData[0x8E] / 2 + 1);
    int recordCell = rawData[0x96] / 2 + 1 > 16384?(rawData[0x96] / 2 + 1 - 16384):(rawData[0x96] / 2 + 1);
    settings.put("iccDevLastCCRecordCell", new CCSetting("iccDevLastCCRecordCell", recordCell, Integer.toString(recordCell, 16).toUpperCase(), ""));
    // Reuses recordCell for the second record pointer, read from slot 0x97.
    recordCell = rawData[0x97] / 2 + 1 > 16384?(rawData[0x97] / 2 + 1 - 16384):(rawData[0x97] / 2 + 1);
    settings.put("iccDevLastDDRecordCell", new CCSetting("iccDevLastDDRecordCell", recordCell, Integer.toString(recordCell, 16).toUpperCase(), ""));
    settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));
    return settings;
  }

  public int getIncPulse(int arg) {
      // The top nibble is a 4-bit two's-complement value: when bit 15 is set, the OR with -8
      // extends it to -8..-1, and the result is then doubled. Examples: 0xF000 gives -1 and then
      // -2, and 0x3000 gives 3 and then 6, so results run from -16 to 14.
      return (((arg & 0x8000) == 0?0:-8) | (arg & 0xF000) >> 12) * 2;
  }

  public int getIncDist(int arg) {
      int incDist = (arg & 0x3F) * 10;
      return incDist;
  }

  public int getIncAlt(int arg) {
    int incAlt = 0;
    if ((arg & 0x800) != 0) {
      incAlt =  arg & 0xFC0;
      incAlt >>= 6;
      // Bit 11 signs the six-bit field in bits 6 to 11, and this OR extends it to -32..-1.
      // Magnitudes past 16 are then scaled by 7, so -32 becomes -128.
      incAlt |= 0xFFFFFFC0;
      if(incAlt < -16) {
        incAlt = -16 +(incAlt + 16) * 7;
      }
    } else {
      incAlt =  arg & 0xFC0;
      incAlt >>= 6;
      if(incAlt > 16) {
        incAlt = 16 +(incAlt - 16) * 7;
        }
    }
    return incAlt;
  }

  public int getStartPulse(int arg) {
    return arg;
  }

  public int getStartAltimeter(int arg) {
    // Keeps the low 16 bits as a signed value: 0xFFF6 gives -10.
    return (short) arg;
  }

  public String getDefaultMode() {
    return "Bike";
  }
  
  public String getMode(int arg) {
    String mode = "?";
    // The mode code is the high byte; codes not listed return "?".
    int modeVal = arg / 256;
    switch (modeVal) {
    	case 0x0e:
    	case 0x81:
    		mode = "Run";
    		break;
    	case 0x2e:
    		mode = "Bike2";
    		break;
    	case 0x3e:
    		mode = "Bike1";
    		break;
    	case 0x91:
    		mode = "Ski";
    		break;
    	case 0xa1:
    		mode = "Bike";
    		break;
    	case 0xb1:
    		mode = "Ski/Bike";
    		break;
    }
    return mode;
  }

  public int getMonth(int arg) {
    int month = Utils.hexstr2int(arg / 256);
    return month;
  }

  public Calendar getDate(int arg1, int arg2, int arg3) {
    Calendar cal = Calendar.getInstance();
    // Calendar months are zero-based, hence the -1. Seconds and milliseconds keep the current
    // time's values, because only five fields are set.
    cal.set(arg1, Utils.hexstr2int(arg2/256) - 1, Utils.hexstr2int(arg2 % 256), Utils.hexstr2int(arg3/256), Utils.hexstr2int(arg3 % 256));
    return cal;
  }

  public int getMark(int arg) {
      return arg / 256;
    }

  public int getCadence(int arg) {
      return arg % 256;
    }

  public int getBalanceTime(int arg) {
    return arg / 256;
    }

  public int getTemperature(int arg) {
    return Utils.sign(arg / 256);
    }

  public int getInterval(int arg) {
    // Fixed at 20; the word passed in is ignored.
    return 20;
    }

}
