/*
 * Supplies the fixed memory layout and serial settings of one cyclocomputer model and decodes its
 * data. The no-argument constructor sets every inherited field, and it must run before the
 * name-taking constructor overrides the name. validateRawData checks a saved memory file by its
 * header and a trailing 16-bit sum of hex words. getSettings reads fixed slots of the
 * configuration array into an ordered map of CCSetting objects. The small getters each split one
 * 16-bit record word into a field, mostly by taking its high byte (arg / 256) or its low byte (arg
 * % 256).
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
 * Defines all parameters for the cyclocomputer CM4XXM Device.
 */
public class CCDeviceCM4XXM extends CCDevice {
  private static final byte RAW_HARDWARE_ID = 0x0;

  /**
   * Initializes the Device with the preset values for the CM4XXM.
   * 
   */
  public CCDeviceCM4XXM() {
    this.ccDeviceId = 46883;
    this.ccOffsetDeviceId = 0x81;
    this.ccDeviceName = "CM4XXM";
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
    // Derived rather than preset: 2029 * 8 + 153 = 16385. It must stay after the two fields it
    // reads.
    this.lengthOfMemory = numberOfDatasets * 8 + offsetTourDataStart;
    
    // Calls the overriding method during construction, so the stored parameters carry an empty
    // port name; callers pass a real name to getPortParams.
    this.portParams = this.getPortParams("");
  }

  /**
   * Initializes the Device with the preset values for the CM4XXM and and a
   * specific name.
   * 
   * @param deviceName
   */
  public CCDeviceCM4XXM(String deviceName) {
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
      // The first five bytes form the header: four characters matched case-insensitively, and one
      // byte that must equal RAW_HARDWARE_ID.
      if ("AFRO".equalsIgnoreCase(new String(data, 0, 4)) && data[4] == RAW_HARDWARE_ID ) {
          // the last value is the checksum of all values before it
          while (inStream.read(data) != -1) {
              // Adds the word parsed in the previous pass before parsing the current one. When the
              // loop ends, sum holds the 16-bit total of every word except the last, and the last
              // word sits in remoteChecksum. Example: words 0001, 0002 and 0003 give sum 3 and
              // remoteChecksum 3, so the file is valid.
              sum = (sum + remoteChecksum) & 0xFFFF;
              value = new String(data, 0, 4);
              // Each further 5-byte chunk holds four hex digits plus a fifth byte that is never
              // inspected. A non-hex digit throws NumberFormatException, which marks the file
              // invalid.
              remoteChecksum = Integer.parseInt(value, 16);
          }
          // A header-only file never enters the loop, and 0 equals 0, so it passes.
          isValid = sum == remoteChecksum;
      } else {
          isValid = false;
      }
    } catch (NumberFormatException nfe) {
        isValid = false;
    } catch (FileNotFoundException e) {
        isValid = false;
    } catch (Exception e) {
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
   * Gets the CC settings for this device.
   * 
   * @param rawData raw data 
   * @return the settings
   */
  public LinkedHashMap getSettings(int[] rawData) {
    // Insertion order is kept, so the settings come out in the order they are put here; 21 is only
    // the initial capacity.
    LinkedHashMap settings = new LinkedHashMap(21);
    settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", rawData[0x82],	// 0x82: 0x81 + 0x01
        String.valueOf(rawData[0x82]), "mm"));
    settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", rawData[0x83],	// 0x83: 0x81 + 0x02
        String.valueOf(rawData[0x83]), "mm"));
    settings.put("ccDevWeight", new CCSetting("ccDevWeight", rawData[0x86],	// 0x86: 0x81 + 0x05
        String.valueOf(rawData[0x86]), "kg"));
    int homeAlt = 0;
    homeAlt = rawData[0x85]; // 0x85: 0x81 + 0x04
    settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt,
        String.valueOf(homeAlt), "m"));
        
    int odoMeter = 0;
    int odoMeter2 = 0;
    odoMeter = rawData[0x93] * 1000;
    odoMeter2 = rawData[0x94] * 1000;
    settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter,
        String.valueOf(odoMeter), "m"));
    settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2,
        String.valueOf(odoMeter2), "m"));
        
    settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", rawData[0x8D],	// 0x8D: 0x81 + 0x0C
        String.valueOf(rawData[0x8D]), "m"));
    settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", rawData[0x8E],	// 0x8E: 0x81 + 0x0D
        String.valueOf(rawData[0x8E]), "m"));
        
    // Total time in seconds. The low byte of slot 0x97 counts hundreds of hours and its high byte
    // hours; the high byte of 0x95 gives minutes and its low byte seconds, each passed through
    // Utils.hexstr2int. Example: parts 1, 2, 30 and 15 give 360000 + 7200 + 1800 + 15 = 369015 s.
    int totTime = Utils.hexstr2int(rawData[0x97] % 256) * 100 * 60 * 60 + Utils.hexstr2int(rawData[0x97] / 256) * 60 * 60 + Utils.hexstr2int(rawData[0x95] / 256) * 60 + Utils.hexstr2int(rawData[0x95] % 256);
    settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
    
    totTime = Utils.hexstr2int(rawData[0x98] % 256) * 100 * 60 * 60 + Utils.hexstr2int(rawData[0x98] / 256) * 60 * 60 + Utils.hexstr2int(rawData[0x96] / 256) * 60 + Utils.hexstr2int(rawData[0x96] % 256);
    settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
    int nextFreeMemoryCell;
    // A stored cell value is halved and incremented, then 16384 is subtracted once if the result
    // exceeds 16384. Example: 40000 gives 20001 and then 3617, shown as hex E21.
    nextFreeMemoryCell = rawData[0x8B] / 2 + 1 > 16384?(rawData[0x8B] / 2 + 1 - 16384):(rawData[0x8B] / 2 + 1);
    int recordCell = rawData[0x8C] / 2 + 1 > 16384?(rawData[0x8C] / 2 + 1 - 16384):(rawData[0x8C] / 2 + 1);
    settings.put("iccDevLastDDRecordCell", new CCSetting("iccDevLastDDRecordCell", recordCell, Integer.toString(recordCell, 16).toUpperCase(), ""));
    settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));
    return settings;
  }

  public int getIncPulse(int arg) {
    return 0;
  }

  public int getIncDist(int arg) {
    // The low six bits count tens: 0x25 (37) gives 370.
    int incDist = (arg & 0x3F) * 10;
    return incDist;
    }

  public int getIncAlt(int arg) {
    int incAlt = 0;
    if ((arg & 0x800) != 0) {
      incAlt =  arg & 0xFC0;
      incAlt >>= 6;
      incAlt |= 0xFFFFFFC0;
      // Bits 6 to 11 form a six-bit field signed by bit 11, and the OR above extends negative
      // values to the range -32..-1. Steps beyond 16 in either direction count seven times.
      // Example: field 32 becomes -32 and then -16 + (-16) * 7 = -128, while field 20 gives 16 + 4
      // * 7 = 44, so results run from -128 to 121.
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
    // The cast keeps the low 16 bits as a signed value, so 0xFFF6 becomes -10.
    return (short) arg;
  }

  public String getDefaultMode() {
    return "Bike1";
  }
  
  public String getMode(int arg) {
    String mode = "?";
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
    // Calendar months are zero-based, hence the -1. The year is used as passed. Month and day come
    // from the high and low bytes of arg2, and hour and minute from those of arg3. Seconds and
    // milliseconds are not set, so they keep the current time's values from getInstance.
    cal.set(arg1, Utils.hexstr2int(arg2/256) - 1, Utils.hexstr2int(arg2 % 256), Utils.hexstr2int(arg3/256), Utils.hexstr2int(arg3 % 256));
    return cal;
  }

  public int getMark(int arg) {
    int mark = arg / 256;
    return mark;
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
    return 20;
    }

}
