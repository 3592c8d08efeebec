/*
 * Mutable holder of performance figures: distance (km), height (hm) and time totals, maxima and
 * averages, each paired with a String field for display. Other code reads and writes the fields
 * directly. The constructor calls resetValues, so the public totals start at zero and the public
 * strings start empty. Fields with declared initialisers keep those initial values.
 */
package dalvatec;

public class BestPerfData {

	public float kmInsg, kmMonth, kmYear, kmWeek, hmInsg, hmMonth, hmYear, hmWeek,
	             kmMax, hmMax, tmMax, maxAvs, maxTm, avKm, avHm, maxSpeed;
	
	public int   maxMnt;

	public int   maxYhm        = 0;      //hm for fitness
	public float maxYkm        = 0;      //km for fitness
	public int   maxYhmYear    = 0;      //hm for this year
	public float maxYkmYear    = 0;      //km for this year
	public int   maxKWt        = 0;      //km+hm for challenge weight
	public int   maxYtm        = 0;      //time for challenge tm
	public int   maxYtmYear    = 0;      //time for this year
	String maxKmMonStr        = "";     //best month km
	String maxKmYearStr       = "";     //best year km
	String maxHmMonStr        = "";     //best month hm
	String maxHmYearStr       = "";     //best year hm
	float maxKmMon            = 0;      //karma best month km
	float maxKmYear           = 0;      //karma best year km
	int   maxHmMon            = 0;      //karma best month hm
	int   maxHmYear           = 0;      //karma best year hm
	int   maxYkmOffs          = 100;    //karma offset km
	int   maxYhmOffs          = 500;    //karma offset hm
	int   maxYtmOffs          = 1000;   //karma offset time
	int   maxHmKW             = 0;      //karma weight hm  for challenge weight
	float maxKmKW             = 0;      //karma weight km  for challenge weight
	int   maxHF               = 0;
	
	public String kmMaxStr, hmMaxStr, tmMaxStr, maxAvsStr, maxTmStr, 
	avKmStr, avHmStr, maxSpeedStr, maxMntStr, maxkmStr, maxhmStr , 
	maxkmYearStr, maxhmYearStr;
	
	String maxHFYearStr       = "";     //date best hf year
	String maxHmKWYearStr     = "";     //date best hm year
	String maxKmKWYearStr     = "";     //date best km year
	
	BestPerfData()
	{
		resetValues();
	}
	
	/**
	 * Zeroes the first block of float totals and maxima, plus maxMnt and maxHF, and sets the text
	 * fields to empty strings. Fields not listed here keep their current values on a reset; these
	 * include kmWeek, hmWeek, the maxY… values and the karma and challenge fields.
	 */
	public void resetValues()
	{
		kmInsg = kmMonth = kmYear = hmInsg = hmMonth = hmYear = kmMax = hmMax =
			    tmMax = maxAvs = maxTm = avKm = avHm = maxSpeed = 0f;
		maxMnt = 0;
		maxHF  = 0;
		kmMaxStr = hmMaxStr = tmMaxStr = maxAvsStr = maxTmStr = 
			avKmStr = avHmStr = maxSpeedStr = maxMntStr = maxHFYearStr = 
			maxkmStr = maxhmStr = maxkmYearStr = maxhmYearStr = "";
	}
}
