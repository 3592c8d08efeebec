/*
 * Implements the CCDevice decoding contract for a second model. The constructor sizes the memory
 * image and turns on automatic reading from the device. validateRawData accepts a file whose
 * 16-bit words after the 6-byte header sum, modulo 65536, to their own last word. getSettings
 * reads settings and 32-bit running totals from a word snapshot into an ordered map of CCSetting
 * entries. The per-record get* methods decode bit groups and bytes from single words; several
 * share names with the other model's methods but read different bits or skip Utils.hexstr2int, so
 * the two models' results are not interchangeable.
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
 * Module representing a CICLOSPORT HAC5
 */
public class CCDeviceHAC5 extends dalvatec.device.CCDevice {
	
	//Raw data hardware id
	private static final byte RAW_HARDWARE_ID = 0x0003;
	
	/**
	 * Constructor for a CCDeviceHAC5 
	 */
	public CCDeviceHAC5 () {		
		super();
		ccDeviceId = 0x4f42;
		ccOffsetDeviceId = 902;
		ccDeviceName = "HAC5";
		ccDeviceManufacturer = "CicloSport\u00ae";
		fileExtension = "dat";
		canReadFromDevice = true;		
		automaticReadFromDevice = true;
		startSequenceSize = 6;
		startSequence = new byte[startSequenceSize];
		rawDataSize = 65544;
		startCommandSerialTransfer = 0xD8;
		offsetTourDataStart = 0x0400;		 
		recordLength = 16;
		numberOfDatasets = 3968;
		// 3968 * 8 + 0x400 = 31744 + 1024 = 32768, the same span as the other model with a larger
		// start offset.
		lengthOfMemory = numberOfDatasets*8 + offsetTourDataStart;		
		// A subclass override of getPortParams would run here, before that subclass's constructor
		// body.
		portParams = getPortParams("");
	}
	
	/**
	 * Specific Constructor for a CCDeviceHAC5
	 * @param deviceName CC device name
	 */
	public CCDeviceHAC5 (String deviceName) {
		// this() must run first so the full default setup happens; only the name is then replaced.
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
		// Only portName varies; the other serial settings are fixed, with 4800 as the second
		// argument for this model.
		SerialParameters portParameters = new SerialParameters (portName, 4800, 0, 0, 8, 1, 0);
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
		// lastValue trails one word behind, and checksum adds it one step late, so the last word
		// of the file is left out of the sum.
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
			// Bytes 0-3 must read "AFRO", ignoring case, and byte 4 must equal RAW_HARDWARE_ID;
			// byte 5 is not checked and is not part of the sum.
			if ("AFRO".equalsIgnoreCase(new String(bufferHeader, 0, 4)) 
				&& bufferHeader[4] == RAW_HARDWARE_ID
				){
				
				//Test on data					
				while(inStream.read(bufferData) != -1) {								
					// + binds tighter than &, so this is (checksum + lastValue) & 0xffff, a 16-bit
					// running sum. The loop has no length limit, so every word up to end of file
					// takes part.
					checksum = checksum + lastValue & 0xffff;
					
					//Little endian!
					lastValue = ((bufferData[0] & 0xff) << 0) + ((bufferData[1] & 0xff) << 8);									
				}
				
				// For example, the words 1, 2, 3 give checksum 0 + 1 + 2 = 3, which equals the
				// last word 3, so the file is valid.
				if (checksum == lastValue){
					isValid = true;
				}	
			}									
			
		} catch(NumberFormatException nfe) {
			// The finally block still runs after this return and closes the stream.
			return isValid;
		}catch(FileNotFoundException fnfe) {			
			return isValid;
		}
		catch (Exception ex) {
			// Other failures are printed, and isValid is still false because it is set only after
			// the whole file has been read.
			ex.printStackTrace();
		} finally {
			// inStream is null when opening failed, so close is attempted only on an opened
			// stream.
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
		
		// The map keeps insertion order and receives 29 entries; 21 is only the initial capacity.
		// Index 0x1DF is the highest one read, so data needs at least 0x1E0 words.
		LinkedHashMap settings = new LinkedHashMap(21);		
		
		settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[0x43], String.valueOf(data[0x43]),"mm"));
		settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[0x103], String.valueOf(data[0x103]),"mm"));
		// The low nibble of word 0x0D gives sex: 0 means female and any other value male. The high
		// byte of the same word is the fitness value.
		int sex = ((int)data[0x0D] & 0x0F);
		settings.put("ccDevBikerSex", new CCSetting("ccDevBikerSex", sex, (sex == 0x00) ? "female" : "male", ""));
		// Body weight is the high byte of word 0x0C.
		int bikerWeight = ((int)data[0x0C])/0x100;
		settings.put("ccDevBikerWeight", new CCSetting("ccDevBikerWeight", bikerWeight, String.valueOf(bikerWeight), "kg"));
		// Age is stored as 105 minus the high byte, e.g. 70 gives 35.
		settings.put("ccDevBikerAge", new CCSetting("ccDevBikerAge", (int) (105 - (data[0x0B])/0x100), String.valueOf((int) (105 - (data[0x0B]/0x100))), "a"));
		settings.put("ccDevBikerFitness", new CCSetting("ccDevBikerFitness", (data[0x0D])/0x100, String.valueOf(data[0x0D]/0x100), ""));
		
		int totEnergy = (data[0x1CA] == '\uffff') ? 0 : data[0x1CA] + (data[0x1CB] << 0x10);
		settings.put("ccDevBikerEnergyConsumption",  new CCSetting("ccDevBikerEnergyConsumption", totEnergy, String.valueOf(totEnergy), "kcal"));
		totEnergy = (data[0x1D4] == '\uffff') ? 0 : data[0x1D4] + (data[0x1D5] << 0x10);
		settings.put("ccDevBikerEnergyConsumption2",  new CCSetting("ccDevBikerEnergyConsumption2", totEnergy, String.valueOf(totEnergy), "kcal"));
		totEnergy = (data[0x1DE] == '\uffff') ? 0 : data[0x1DE] + (data[0x1DF] << 0x10);
		settings.put("ccDevBikerEnergyConsumptionRDS",  new CCSetting("ccDevBikerEnergyConsumptionRDS", totEnergy, String.valueOf(totEnergy), "kcal"));
		
		int homeAlt = 0;		
		// No memory word is read for home altitude, so it is always 0 for this model.
		settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt, String.valueOf(homeAlt),"m"));
		
		// Each limit word packs the upper limit in its high byte and the lower limit in its low
		// byte, e.g. 0xA082 gives 160 and 130.
		settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", data[0x0E]/0x100, String.valueOf(data[0x0E]/0x100),"bpm"));
		settings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", data[0x0E]%0x100, String.valueOf(data[0x0E]%0x100),"bpm"));
		settings.put("ccDev2ndUpperPulseLimit", new CCSetting("ccDev2ndUpperPulseLimit", data[0x0F]/0x100, String.valueOf(data[0x0F]/0x100),"bpm"));
		settings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", data[0x0F]%0x100, String.valueOf(data[0x0F]%0x100),"bpm"));
		
		// The bytes are used raw without Utils.hexstr2int, e.g. 0x051E gives 5 * 60 + 30 = 330
		// seconds.
		settings.put("ccDevCountdown1", new CCSetting("ccDevCountdown1", (data[0x10]/0x100)*60 + data[0x10] % 0x100, new StringBuffer(String.valueOf(Utils.pad(data[0x10]/0x100,2,0xA))).append(":").append(Utils.pad(data[0x10]%0x100,2,0xA)).toString(),"[mm:ss]"));		
		
		int odoMeter = 0;
		int odoMeter2 = 0;
		int odoMeterRDS = 0;
		// Each odometer uses the same two-word rule with the 65535 unset check on its low word.
		odoMeter = (data[0x1C4] == '\uffff') ? 0 : (int)data[0x1C4] + (int)(data[0x1C5] << 0x10);		
		odoMeter2 = (data[0x1CE] == '\uffff') ? 0 :(int)data[0x1CE] + (int)(data[0x1CF] << 0x10);
		odoMeterRDS = (data[0x1D8] == '\uffff') ? 0 :(int)data[0x1D8] + (int)(data[0x1D9] << 0x10);
		
		settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter, String.valueOf(odoMeter), "m"));	
		settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2, String.valueOf(odoMeter2), "m"));
		settings.put("ccDevTotalDistRDS", new CCSetting("ccDevTotalDistRDS", odoMeterRDS, String.valueOf(odoMeterRDS), "m"));
		
		int totHeight = 0;
		totHeight = (data[0x1C6] == '\uffff') ? 0 : (int)data[0x1C6] + (int)(data[0x1C7] << 0x10);		
		settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", totHeight, String.valueOf(totHeight), "m"));
		totHeight = (data[0x1C8] == '\uffff') ? 0 : (int)data[0x1C8] + (int)(data[0x1C9] << 0x10);
		settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", totHeight, String.valueOf(totHeight), "m"));
		
		totHeight = (data[0x1D0] == '\uffff') ? 0 : (int)data[0x1D0] + (int)(data[0x1D1] << 0x10);
		settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", totHeight, String.valueOf(totHeight), "m"));
		totHeight = (data[0x1D2] == '\uffff') ? 0 : (int)data[0x1D2] + (int)(data[0x1D3] << 0x10);
		settings.put("ccDevTotalHeightLoss2", new CCSetting("ccDevTotalHeightLoss2", totHeight, String.valueOf(totHeight), "m"));
		
		totHeight = (data[0x1DA] == '\uffff') ? 0 : (int)data[0x1DA] + (int)(data[0x1DB] << 0x10);
		settings.put("ccDevTotalHeightGainRDS", new CCSetting("ccDevTotalHeightGainRDS", totHeight, String.valueOf(totHeight), "m"));
		totHeight = (data[0x1DC] == '\uffff') ? 0 : (int)data[0x1DC] + (int)(data[0x1DD] << 0x10);
		settings.put("ccDevTotalHeightLossRDS", new CCSetting("ccDevTotalHeightLossRDS", totHeight, String.valueOf(totHeight), "m"));
		
		
		// Time totals are seconds for Utils.formatTmSec, built with the same two-word rule.
		int totTime = (data[0x1C2] == '\uffff') ? 0 : (int)data[0x1C2] + (int)(data[0x1C3] << 0x10);		
		settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));		
		totTime = (data[0x1CC] == '\uffff') ? 0 : (int)data[0x1CC] + (int)(data[0x1CD] << 0x10);		
		settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
		totTime = (data[0x1D6] == '\uffff') ? 0 : (int)data[0x1D6] + (int)(data[0x1D7] << 0x10);		
		settings.put("ccDevTotalTimeRDS", new CCSetting("ccDevTotalTimeRDS", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));	
		
		//Memory in CC starts at 0x400
		int nextFreeMemoryCell = (int)data[0x1C1]/2;		
		
		// The firmware value is data[4] * 100 + data[5], e.g. 2 and 15 give 215; the display joins
		// the padded parts with a dot.
		settings.put("ccDevFirmware", new CCSetting("ccDevFirmware", (int) data[4] * 100 + (int) data[5], new StringBuffer(String.valueOf(Utils.pad((int)data[4],2,10))).append(".").append(Utils.pad((int)data[5],2,10)).toString(), ""));		
		// The pointer is word 0x1C1 halved and shown as uppercase hex with no prefix.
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
		// This is the same signed nibble from bits 12-15 as in the other model but not doubled,
		// e.g. 0xA000 gives -6; the range is -8 to 7.
		int incPulse = (int)((value&0x0F000)>>12) | ((value&0x8000) == 0 ? 0x00 : -8);
		return incPulse;
	}
	
	/**
	 * Extracts distance factor from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return distance in meters
	 */
	public int getIncDist(int value) {		 		
		// The low six bits count tens of metres, up to 630.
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
			// Bits 6-11 form a signed field with bit 11 as the sign; steps beyond ±16 count
			// sevenfold, giving -128 to 121.
			incAlt = 0xffffffc0 | (int)((value & 0x0FC0)>>6);
			if (incAlt < -16) {
				incAlt = -16 + (incAlt + 16)*7;
			}
		} else {			
			incAlt = (int)((value & 0x0FC0)>>6);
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
		// The cast to short sign-extends the low 16 bits, e.g. 0xFFF6 gives -10.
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
		// The mode number sits in bits 12-15; values 0-4 map to names, and 5 to 15 leave "?".
		int modeVal = (int)((value&0x0F000)>>12);
		
		switch (modeVal) {
				case 0 : mode = "Bike1";
				break;
				case 1 : mode = "Bike2";
				break;
				case 2 : mode = "RDS";
				break;
				case 3 : mode = "Alpine";
				break;
				case 4 : mode = "Run";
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
		// The high byte is taken as the month number directly, with no Utils.hexstr2int
		// conversion.
		int month = val / 0x100;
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
		
		// Raw bytes go straight into Calendar; month is zero-based, hence the -1, and seconds and
		// milliseconds keep their getInstance values.
		cal.set(year, date/0x100-1, date%0x100, time/0x100, time%0x100);		
		return cal;
	}
	
	/**
	 * Extracts markmethod from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return mark marking method
	 */
	public int getMark(int value) {		
		int mark = (int)(value/0x100);
		// A high byte of 0xFF is mapped to 0, so an unset byte reads as no mark.
		mark = (mark == 0xff) ? 0x00 : mark;
		return mark;
	}
	
	/**
	 * Extracts cadence from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return cadence in rpm
	 */
	public int getCadence(int value) {
		return (int)(value % 0x100);
	}
	
	/**
	 * Extracts balance time from cc data
	 *  
	 * @param value incremental value from memory
	 * @return balance time
	 */
	public int getBalanceTime(int value) {
		// This model keeps balance time in the low byte, the same byte getCadence returns.
		return (int)(value % 0x100);
	}
		
	/**
	 * Extracts temperature from cc data 
	 *  
	 * @param value incremental value from memory
	 * @return temperature in [°C]
	 */
	public int getTemperature(int value) {
		// The high byte goes to Utils.sign; the low byte is ignored.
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
		// Bits 8-11 pick 2, 5, 10 or 20 seconds; the values 4 to 15 keep 10.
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
