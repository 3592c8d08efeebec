/*
 * Estimates riding power and energy for one tour. The constructor copies distance, climb, time,
 * cadence, temperature and altitude from a TourEntry, and takes the equipment map from an
 * EquipData, or from a "Default" one if none is given. calc must run next; it fills the public
 * result fields through BikePower.
 */
package dalvatec;

import dalvatec.tour.BikePower;
import dalvatec.util.EquipData;

import java.util.Hashtable;

/**
 * This class calculates power values from given entry data
 */
public class PowerCalc {
	
	/** km */
	public double km;
	/** altitude difference amount */
	public double hm;
	/** total time in sec */
	public double sec;
	/** average climb speed */
	public double avsStg;
	/** average speed */
	public double avs;
	/** burnt calories */
	public double Kcal;
	/** burnt kj */
	public double KJ;
	/** climb power */
	public double powerStg;
	/** total power */
	public double powerGes;
	/** power/weight */
	public double powerKg;
	/** air resistance power */
	public double powerAir;
	/** rolling force */
	public double powerRoll;
	/** altitude in m over sea level */
	public int alt;
	/** cadence */
	public int cadence; 
	/** temperature */
	public int temp;
	
	/** equipment data used for calculation */
	private Hashtable data;

	/** standard cadence */
	private final int CADENCE=90;
		
	/**
	 * constructor setting values
	 */	
	PowerCalc(TourEntry argEntry,EquipData e){
		if (e==null) e=new EquipData("Default");
		data=e.getData();
		km=argEntry.dst;
		hm=argEntry.hm;
		sec=argEntry.getTmSecValue();
		cadence=argEntry.avcc;
		// A cadence of zero or less falls back to 90. A start altitude of zero or less falls back
		// to the tour's maximum altitude.
		if (cadence<=0) cadence=CADENCE;
		temp=argEntry.temp;
		alt=argEntry.starthm;
		if (alt<=0) alt=argEntry.maxhm;
	}

	/**
	 * Do calculation of power etc from given parameters
	 */
	public void calc(){
		double gewBiker=MTBTouren.options.bikerWeight;
		double gewEquip=12; // 12 kg is default, equip is used with this weight
		if (data.containsKey("weight")) gewEquip=Double.parseDouble(data.get("weight").toString()); 
		BikePower actPow=new BikePower(data,gewBiker+gewEquip,MTBTouren.options.bikerHeight/100.0);
		
		// Distance is passed in metres. Total mass is the biker weight plus the equipment weight,
		// which is 12 kg unless the map has a weight entry.
		powerGes=actPow.calcPower(alt,temp,cadence,sec,km*1000,hm);
		powerStg=actPow.getClimbPower();
		powerRoll=actPow.getRollResPower();
		powerAir=actPow.getAirResPower();
		// Energy in joules is power times seconds, divided by 4186.8 and then by 0.23. For
		// example, 200 W for 3600 s gives about 748 kcal.
		Kcal=(powerGes*sec/4186.8f)/0.23f;
		KJ=Kcal*4.1868f;
		powerKg=powerGes/gewBiker;
		// For hm 1000 and km 50 this gives 4. With km 0 the double division yields Infinity or
		// NaN, not an exception.
		avsStg=(100*hm/(km/2))/1000; 
	}
}
