/*
 * Describes one cycle computer model for the shared CCDevice base. The constructor fills the
 * inherited fields that size and locate the raw memory image. validateRawData checks a downloaded
 * file's 6-byte header, then walks its 16-bit little-endian words up to a fixed length and reads a
 * trailing end marker, which must equal their running sum. getSettings turns a snapshot of int
 * words into an ordered map of CCSetting values keyed by setting name. The small get* methods each
 * decode one field of a tour record word by splitting bytes or masking bit groups; they share no
 * state, so any call order works.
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
 * Module representing a CICLOSPORT HAC4Pro
 */
public class CCDeviceHAC4Pro extends dalvatec.device.CCDevice {
	
	//Raw data hardware id
	private static final byte RAW_HARDWARE_ID = 0x0002;
	
	/**
	 * Constructor for a CCDeviceHAC4Pro
	 */
	public CCDeviceHAC4Pro () {		
		super();
		ccDeviceId = 0xC831;
		ccOffsetDeviceId = 262;
		ccDeviceName = "HAC4Pro";
		ccDeviceManufacturer = "CicloSport\u00ae";
		fileExtension = "dat";
		canReadFromDevice = true;		
		automaticReadFromDevice = false;
		startSequenceSize = 6;
		// startSequence takes its length from startSequenceSize, so the size has to be assigned
		// before this line.
		startSequence = new byte[startSequenceSize];
		rawDataSize = 65691;
		startCommandSerialTransfer = 0x00;
		offsetTourDataStart = 0xA0;		 
		recordLength = 16;
		numberOfDatasets = 4076;
		// 4076 * 8 + 0xA0 = 32608 + 160 = 32768, so the tour area plus its start offset spans
		// exactly 32768.
		lengthOfMemory = numberOfDatasets*8 + offsetTourDataStart;		
		// getPortParams can be overridden, and a subclass override runs here, before that
		// subclass's own constructor body.
		portParams = getPortParams("");
	}
	
	/**
	 * Specific Constructor for a CCDeviceHAC4Pro
	 * @param deviceName CC device name
	 */
	public CCDeviceHAC4Pro (String deviceName) {
		// this() runs the full default setup first; only the name is then replaced, so every other
		// field keeps this model's defaults.
		this();
		ccDeviceName = deviceName;
	}
	
	/**
	 * Method in order to get the serial port settings
	 *
	 * @param portName serial port identifier
	 * @return serial port parameters
	 */
	public SerialParameters getPortParams(String portName) {
		// Only portName varies between calls; all other serial settings are fixed for this model.
		SerialParameters portParameters = new SerialParameters (portName, 9600, 0, 0, 8, 1, 0);
		return portParameters;
	}
	
	/**
	 * Validates uploaded raw data by checksum function. A valid tour must have a proper header and data
	 *
	 * @param fileName name of the target file which will containt the raw data		 
	 * @return validation of header and data
	 */
	public boolean validateRawData(String fileName) {
		
		//Input variables
		boolean isValid = false;
		//Data starts after the 6 byte header
		int streamPointer=6;
		// lastValue holds the word read in the previous step, and checksum adds it one step late,
		// so the final word read is never summed.
		int lastValue=0, checksum=0;		
		BufferedInputStream inStream = null;
		
		try {
			byte[] bufferHeader = new byte[startSequenceSize]; 
			byte[] bufferData = new byte[2]; 						
			File dataFile = new File(fileName);
			
			//Open the input stream onto the file								
			inStream = new BufferedInputStream(new FileInputStream(dataFile));
			
			//Test on header	
			inStream.read(bufferHeader);
			// The header passes only if its first four bytes read "AFRO", ignoring case, and byte
			// 4 equals RAW_HARDWARE_ID; byte 5 is not checked. If the file is shorter than the
			// header, the unread slots stay zero.
			if ("AFRO".equalsIgnoreCase(new String(bufferHeader, 0, 4)) 
					&& bufferHeader[4] == RAW_HARDWARE_ID) {
				
				//Test on data, increments streamPointer always by two bytes (unsigned short)!
				for(; streamPointer < rawDataSize - 5 &&  inStream.read(bufferData) != -1; streamPointer+=2)
				{									
					// + binds tighter than &, so this computes (checksum + lastValue) & 0xffff and
					// keeps a 16-bit running sum, e.g. 0xFFFF + 0x0002 gives 0x0001.
					checksum = checksum + lastValue & 0xffff;
											
					//Little endian!
					lastValue = ((bufferData[0] & 0xff) << 0) + ((bufferData[1] & 0xff) << 8);													
				}
				
				//Read end-marker and calculate its integer value
				inStream.read(bufferHeader);					
				// The loop stops when streamPointer reaches rawDataSize - 5, after at most 32840
				// words, or at end of file. The next 6 bytes are then the end marker, and its
				// first four characters must parse as base 16; otherwise NumberFormatException
				// returns false.
				lastValue = Integer.parseInt(new String(bufferHeader, 0, 4), 16);									
				
				// The data are valid when the running sum equals the end marker.
				if (checksum == lastValue) {
					isValid = true;
				}
			}		
		} catch(NumberFormatException nfe) {
			// Returning from a catch still runs the finally block, so the stream is closed on this
			// path too.
			return isValid;
		}
		catch(FileNotFoundException fnfe) {			
			return isValid;
		}
		catch (Exception ex) {
			// Any other failure, such as an IOException while reading, is printed. isValid is
			// still false then, because it is set only after every read has succeeded.
			ex.printStackTrace();
		} finally {
			// inStream stays null when the file could not be opened, so close is attempted only on
			// a stream that was opened.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
		
		return isValid;	
	}	
	
	/**
	 * Extracts necessary information out of memory snapshots
	 *  
	 * @param data memory snapshot of biking computer
	 * @return device settings
	 */
	public LinkedHashMap getSettings (int[] data) {
		
		// Each put fixes the iteration order callers see, and 25 entries are added; 21 is only the
		// initial capacity. Indexes up to 0x8022 are read, so data must hold at least 0x8023 words
		// or an ArrayIndexOutOfBoundsException is thrown.
		LinkedHashMap settings = new LinkedHashMap(21);
		
		settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[0x8003], String.valueOf(data[0x8003]), "mm"));
		settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[0x8004], String.valueOf(data[0x8004]), "mm"));
		// / binds tighter than &, so this takes the high byte of word 0x8005 and keeps its upper
		// four bits, e.g. 0x3A00 gives 0x3A & 0xF0 = 0x30.
		int sex = (data[0x8005]/0x100 & 0xF0);
		settings.put("ccDevBikerSex", new CCSetting("ccDevBikerSex", sex, (sex == 0x10) ? "female" : "male" , ""));
		settings.put("ccDevWeight", new CCSetting("ccDevWeight", data[0x8006], String.valueOf(data[0x8006]), "kg"));
		settings.put("ccDevBikerWeight", new CCSetting("ccDevBikerWeight", data[0x8008], String.valueOf(data[0x8008]), "kg"));
		settings.put("ccDevBikerAge", new CCSetting("ccDevBikerAge", data[0x8009], String.valueOf(data[0x8009]), "a"));
		settings.put("ccDevBikerFitness", new CCSetting("ccDevBikerFitness", data[0x800A], String.valueOf(data[0x800A]), ""));
		settings.put("ccDevBikerQuiescentPulse", new CCSetting("ccDevBikerQuiescentPulse", data[0x800C], String.valueOf(data[0x800C]), "bpm"));
				
		int homeAlt = 0;
		if (data[0x8000] != 0) homeAlt = data[0x8000];
		settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt, String.valueOf(homeAlt), "m"));		
		
		settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", data[0x800D], String.valueOf(data[0x800D]), "bpm"));
		settings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", data[0x800E], String.valueOf(data[0x800E]), "bpm"));
		settings.put("ccDev2ndUpperPulseLimit", new CCSetting("ccDev2ndUpperPulseLimit", data[0x800F], String.valueOf(data[0x800F]), "bpm"));
		settings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", data[0x8010], String.valueOf(data[0x8010]), "bpm"));
		
		// The high byte is treated as minutes and the low byte as seconds, each passed through
		// Utils.hexstr2int before computing minutes * 60 + seconds. The display string joins the
		// two padded raw bytes with a colon.
		settings.put("ccDevCountdown1", new CCSetting("ccDevCountdown1", Utils.hexstr2int(data[0x8011]/0x100) * 60 + Utils.hexstr2int(data[0x8011] % 0x100), new StringBuffer(String.valueOf(Utils.pad(data[0x8011]/0x100,2))).append(":").append(Utils.pad(data[0x8011]%0x100,2)).toString(),"[mm:ss]"));
		settings.put("ccDevCountdown2", new CCSetting("ccDevCountdown2", Utils.hexstr2int(data[0x8012]/0x100) * 60 + Utils.hexstr2int(data[0x8012] % 0x100), new StringBuffer(String.valueOf(Utils.pad(data[0x8012]/0x100,2))).append(":").append(Utils.pad(data[0x8012]%0x100,2)).toString(),"[mm:ss]"));						
		
		int odoMeter = 0;
		int odoMeter2 = 0;
		// This combines two words plus the low byte of word 0x83, e.g. 0x8F = 1234, 0x8D = 1 and a
		// low byte of 5 give (1234 + 10000) * 1000 + 50 = 11234050 m.
		odoMeter = ((int)data[0x8F] + (int)data[0x8D] * 10000) * 1000 + (int)data[0x83]%0x100 * 10;
		odoMeter2 = ((int)data[0x90] + (int)data[0x8E] * 10000) * 1000 + (int)data[0x84]%0x100 * 10;
		
		settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter , String.valueOf(odoMeter), "m"));	
		settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2 , String.valueOf(odoMeter2), "m"));
		// Each height total is a low part plus a second word scaled by 10000, e.g. 250 and 3 give
		// 30250 m.
		settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", (data[0x85] + data[0x89]*10000), String.valueOf(data[0x85] + data[0x89]*10000), "m"));
		settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", (data[0x86] + data[0x8A]*10000), String.valueOf(data[0x86] + data[0x8A]*10000), "m"));		
		settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", (data[0x98] + data[0x9C]*10000), String.valueOf(data[0x98] + data[0x9C]*10000), "m"));			
		settings.put("ccDevTotalHeightLoss2", new CCSetting("ccDevTotalHeightLoss2", (data[0x99] + data[0x9D]*10000), String.valueOf(data[0x99] + data[0x9D]*10000), "m"));
		
		// Word 0x83 is shared: its low byte feeds the odometer, and its high byte here is weighted
		// 36000000. The other weights, 360000, 3600, 60 and 1, make the total a count of seconds
		// for Utils.formatTmSec.
		int totTime = (data[0x83]/0x100)*36000000 + Utils.hexstr2int(data[0x93]/0x100)*360000 + Utils.hexstr2int(data[0x93]%0x100)*3600 + Utils.hexstr2int(data[0x91]/0x100)*60 + Utils.hexstr2int(data[0x91]%0x100);		
		settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));		
		// This uses the same layout for the second total, with words 0x84, 0x94 and 0x92; the low
		// byte of 0x84 also feeds odoMeter2.
		totTime = (data[0x84]/0x100)*36000000 + Utils.hexstr2int(data[0x94]/0x100)*360000 + Utils.hexstr2int(data[0x94]%0x100)*3600 + Utils.hexstr2int(data[0x92]/0x100)*60 + Utils.hexstr2int(data[0x92]%0x100);
		settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
		
		//Memory in CC starts at 0xA0
		int nextFreeMemoryCell = data[0x95]/2; 
				
		settings.put("iccDevLastCCRecordCell", new CCSetting("iccDevLastCCRecordCell", data[0x8022], Integer.toString(data[0x8022], 16).toUpperCase(), ""));		
		// Both memory pointers are shown as uppercase hex with no prefix, e.g. data[0x95] = 0x1400
		// halves to 0xA00 and is shown as "A00".
		settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));
		
		return settings;
		
	}
		
	
	/**
	 * Extracts pulse factor from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return pulse factor
	 */
	public int getIncPulse(int value) {
		// Bits 12-15 form a signed nibble: when bit 15 is set, OR with -8 sign-extends it. For
		// example, 0xA000 gives 10 | -8 = -6, doubled to -12, and 0x3000 gives 6, so results run
		// from -16 to 14 in steps of 2.
		int incPulse = 2 * (((value&0xF000)>>12) | ((value&0x8000) == 0 ? 0x00 : -8));
		return incPulse;
	}
	
	/**
	 * Extracts distance factor from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return distance in meters
	 */
	public int getIncDist(int value) {		 		
		// The low six bits count tens of metres, e.g. 0x25 = 37 gives 370, with a maximum of 630.
		int incDist = 10*(value&0x3F);
		return incDist;
	}
	
	/**
	 * Extracts elevation factor from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return elevation factor
	 */
	public int getIncAlt(int value) {		
		int incAlt = 0;
		if ( (value & 0x0800) != 0 ) {			
			// Bits 6-11 form a signed 6-bit field with bit 11 as the sign. OR with 0xffffffc0
			// sign-extends it to -32..-1, e.g. a field of 0x3C gives -4.
			incAlt = 0xffffffc0 | (int)((value & 0x0FC0)>>6);
			if (incAlt < -16) {
				// Steps beyond -16 count seven times, e.g. -32 becomes -16 + (-16) * 7 = -128.
				incAlt = -16 + (incAlt + 16)*7;
			}
		} else {			
			incAlt = (int)((value & 0x0FC0)>>6);
			// On the positive side the same rule applies, so a field of 31 gives 16 + 15 * 7 =
			// 121; overall range is -128 to 121.
			if (incAlt > 16) {
				incAlt = 16 + (incAlt - 16)*7;
			}				
		}
		return incAlt;
	}
	
	/**
	 * Extracts dataset start pulse from cc data 
	 *  
	 * @param value integer base pulse value
	 * @return pulse
	 */
	public int getStartPulse(int value) {
		// Only the low byte is kept.
		return value % 0x100;
	}
	
	/**
	 * Extracts dataset start altimeter setting from cc data 
	 *  
	 * @param value integer base altimeter value
	 * @return altimeter setting
	 */
	public int getStartAltimeter(int value) {
		// The cast to short sign-extends the low 16 bits, e.g. 0xFFF6 becomes -10; higher bits are
		// dropped.
		return (int)(short)value;
	}
	
	/**
	 * Returns the default mode of the raw data
	 *  
	 * @return default mode identifier of the CICLOSPORT cycle computer
	 */
	public String getDefaultMode () {
		return "Bike1";
	}	
	
	/**
	 * Extracts mode from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return mode
	 */
	public String getMode(int value) {
		String mode = "?";
		// Bits 12-15 select the mode; values 0 and 5 to 15 leave "?".
		int modeVal = (int)((value&0x0F000)>>12);
		
		switch (modeVal) {				
				case 1 : mode = "Run";
				break;
				case 2 : mode = "Bike2";
				break;
				case 3 : mode = "Bike1";
				break;				
				case 4 : mode = "Ski";
				break;
		}		
		return mode;
	}
	
	/**
	 * Extracts month from cc data 
	 *  
	 * @param val incremental value from memory
	 * @return month
	 */
	public int getMonth(int val) {
		// The high byte goes through Utils.hexstr2int; the low byte is ignored.
		int month = Utils.hexstr2int(val / 0x100);
		return month;
	}
	
	/**
	 * Extracts date from cc data 
	 *  
	 * @param year year integer value from memory
	 * @param date date integer value from memory
	 * @param time time integer value from memory
	 * @return java.util.Calendar date
	 */
	public Calendar getDate(int year, int date, int time) {
		Calendar cal = Calendar.getInstance();
		
		// Calendar months are zero-based, hence the -1. Seconds and milliseconds keep the values
		// from getInstance, and the default lenient Calendar rolls a month byte of 0 into the
		// previous year.
		cal.set(year, Utils.hexstr2int(date/0x100)-1, Utils.hexstr2int(date%0x100), Utils.hexstr2int(time/0x100), Utils.hexstr2int(time%0x100));
		return cal;
	}
	
	/**
	 * Extracts markmethod from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return mark marking method
	 */
	public int getMark(int value) {		
		// This is the high byte of the word, 0 to 255 for a 16-bit value.
		int mark = (int)(value/0x100);
		return mark;
	}
	
	/**
	 * Extracts cadence from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return cadence in rpm
	 */
	public int getCadence(int value) {
		// Only the low byte is kept.
		return (int)(value % 0x100);
	}
	
	/**
	 * Extracts balance time from cc data
	 *  
	 * @param value incremental value from memory
	 * @return balance time
	 */
	public int getBalanceTime(int value) {
		// This model keeps balance time in the high byte.
		return (int)(value / 0x100);
	}	
	
	/**
	 * Extracts temperature from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return temperature in [°C]
	 */
	public int getTemperature(int value) {
		// The high byte is passed to Utils.sign; the low byte is ignored.
		return (int)(Utils.sign((int) (value/0x100)));
	}
	
	/**
	 * Extracts recording interval from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return recording interval in [sec]
	 */
	public int getInterval(int value) {		
		int interval = 10; //sec
		// Bits 8-11 select the interval; any value from 4 to 15 keeps the 10-second default.
		int modeVal = (int)((value&0x0F00)>>8);
		
		switch (modeVal) {				
				case 0 : interval = 2;
				break;
				case 1 : interval = 5;
				break;
				case 2 : interval = 10;
				break;				
				case 3 : interval = 20;
				break;				
		}		
		return interval;
	}
}
