/*
 * Holds one equipment profile: a type name plus mass, five drag and resistance coefficients, an
 * activity, a wheel diameter and comma-separated chain-wheel and sprocket tooth counts. Every
 * value except the type lives twice, in a typed field and as a string in the Hashtable under keys
 * such as "weight" (for mass) and "cwCoeff"; the setters write both copies so they stay equal. A
 * profile loaded from a table takes parsed values for the keys present and keeps field defaults
 * for the rest. clone copies the table entry by entry, so a clone can be edited without touching
 * the original.
 */
package dalvatec.util;

import java.util.Hashtable;
import java.util.Iterator;

public class EquipData implements Cloneable
{
    /**
     * Defaults used by the type-only constructor and kept for any key a supplied table lacks.
     */
    private String type =  "RaceTop";
    private String activity =  "Bike";
    private Hashtable data;
    private double mass = 10;
    private double cwCoeff =  0.78;
    private double cwaCoeff = 0.108;
    private double crCoeff =  0.0075;
    private double cmCoeff = 1.03;
    private double sinCoeff = 0.89;
    // wheel/drive  data
    private int wheeldiameter = 2200;  // wheel diameter in mm
    private String chainwheels = "32,52"; // string which contains the size of the all chain wheels
    private String sprockets = "11,12,14,15,16,18,20,22,24,28"; // string which contains the tooth counts of the sprockets
    /**
     * Creates a new instance of EquipData
     */
    public EquipData(String type)
    {
        this.type =  type;
        // Seeds the table with every key from the defaults, so getData returns a complete set.
        data =  new Hashtable();
        data.put("weight", String.valueOf(mass));
        data.put("cwCoeff", String.valueOf(cwCoeff));
        data.put("cwaCoeff", String.valueOf(cwaCoeff));
        data.put("crCoeff", String.valueOf(crCoeff));
        data.put("cmCoeff", String.valueOf(cmCoeff));
        data.put("sinCoeff", String.valueOf(sinCoeff));
        data.put("activity", activity);
        data.put("wheeldiameter", String.valueOf(wheeldiameter));
        data.put("chainwheels",  chainwheels);
        data.put("sprockets",  sprockets);
    }

    public EquipData(String type, Hashtable data)
    {
        this.type =  type;
        this.data =  new Hashtable();
        // The caller's table becomes this object's table, so later changes made through either
        // side show up in both.
        this.data =  data;
        // Missing keys leave the default field value and are not added to the table; a value that
        // is not a number throws NumberFormatException.
        if (data.containsKey("weight"))   mass =  Double.parseDouble( data.get("weight").toString());
        if (data.containsKey("cwCoeff"))  cwCoeff =  Double.parseDouble( data.get("cwCoeff").toString());
        if (data.containsKey("cwaCoeff")) cwaCoeff =  Double.parseDouble( data.get("cwaCoeff").toString());
        if (data.containsKey("crCoeff"))  crCoeff =  Double.parseDouble( data.get("crCoeff").toString());
        if (data.containsKey("cmCoeff"))  cmCoeff =  Double.parseDouble( data.get("cmCoeff").toString());
        if (data.containsKey("sinCoeff")) sinCoeff =  Double.parseDouble( data.get("sinCoeff").toString());
        if (data.containsKey("activity")) activity =  data.get("activity").toString();
        if (data.containsKey("wheeldiameter")) wheeldiameter =  Integer.parseInt( data.get("wheeldiameter").toString());
        if (data.containsKey("chainwheels"))  chainwheels =  data.get("chainwheels").toString();
        if (data.containsKey("sprockets"))  sprockets =  data.get("sprockets").toString();
    }

    @Override
    public Object clone()
    {
        try
        {
            // super.clone copies the numbers and String references; only the table needs a new
            // copy.
            EquipData newEquipData =  (EquipData )super.clone();
            newEquipData.data =  new Hashtable(data.size());
            for (Iterator it =  data.keySet().iterator(); it.hasNext(); )
            {
                Object key =  it.next();
                // Keys and values are stored as strings in the copy, so any non-string entry
                // becomes its toString form.
                newEquipData.data.put(key.toString(), data.get(key).toString());
            }
            return newEquipData;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public String toString()
    {
        // Semicolon-separated in fixed order; with the defaults and type "RaceTop" this gives
        // "RaceTop;Bike;2200;32,52;11,12,14,15,16,18,20,22,24,28;10.0;0.78;0.108;0.0075;1.03;0.89".
        String tmpStr =  getType() + ';' + getActivity() + ';' + getWheeldiameter() + ';' + 
                                           getChainwheels() + ';' + getSprockets() + ';' +
                                           getMass() + ';' + 
                                           getCwCoeff() + ';' + getCwaCoeff() + ';' + 
                                           getCrCoeff() + ';' + getCmCoeff() + ';' +
                                           getSinCoeff();
        return tmpStr;
    }

    public void setData(Hashtable data)
    {
        // Same parsing as the table constructor: the given table replaces the current one, and
        // missing keys leave their fields unchanged.
        this.data =  data;
        if (data.containsKey("weight")) mass =  Double.parseDouble( data.get("weight").toString());
        if (data.containsKey("cwCoeff")) cwCoeff =  Double.parseDouble( data.get("cwCoeff").toString());
        if (data.containsKey("cwaCoeff")) cwaCoeff =  Double.parseDouble( data.get("cwaCoeff").toString());
        if (data.containsKey("crCoeff")) crCoeff =  Double.parseDouble( data.get("crCoeff").toString());
        if (data.containsKey("cmCoeff")) cmCoeff =  Double.parseDouble( data.get("cmCoeff").toString());
        if (data.containsKey("sinCoeff")) sinCoeff =  Double.parseDouble( data.get("sinCoeff").toString());
        if (data.containsKey("activity")) activity =  data.get("activity").toString();
        if (data.containsKey("wheeldiameter")) wheeldiameter =  Integer.parseInt( data.get("wheeldiameter").toString());
        if (data.containsKey("chainwheels"))  chainwheels =  data.get("chainwheels").toString();
        if (data.containsKey("sprockets"))  sprockets =  data.get("sprockets").toString();
    }

    public void setData(double mass, double cwCoeff, double cwaCoeff, double crCoeff,
                                     double cmCoeff, double sinCoeff)
    {
        // A null activity keeps the current activity in both the field and the table.
        setData(mass, cwCoeff, cwaCoeff, crCoeff, cmCoeff, sinCoeff, null);
    }

    
    public void setData(double mass, double cwCoeff, double cwaCoeff, double crCoeff,
                                     double cmCoeff, double sinCoeff, String activity)
    {
        this.mass =  mass;
        this.cwCoeff =  cwCoeff;
        this.cwaCoeff =  cwaCoeff;
        this.crCoeff =  crCoeff;
        this.cmCoeff =  cmCoeff;
        this.sinCoeff =  sinCoeff;
        data.put("weight", String.valueOf(this.mass));
        data.put("cwCoeff", String.valueOf(this.cwCoeff));
        data.put("cwaCoeff", String.valueOf(this.cwaCoeff));
        data.put("crCoeff", String.valueOf(this.crCoeff));
        data.put("cmCoeff", String.valueOf(this.cmCoeff));
        data.put("sinCoeff", String.valueOf(this.sinCoeff));
        if (activity != null)
        {
            this.activity =  activity;
            data.put("activity", activity);
        }
        // The wheel and drive entries are rewritten from the fields, so the table holds them even
        // if a supplied table lacked those keys.
        data.put("wheeldiameter", String.valueOf(wheeldiameter));
        data.put("chainwheels", chainwheels);
        data.put("sprockets", sprockets);
    }

    public void setType(String type)
    {
        // The type is not stored in the table, so getData never carries it.
        this.type =  type;
    }

    public void setActivity(String activity)
    {
        this.activity =  activity;
        // Hashtable.put rejects null, so a null activity throws NullPointerException after the
        // field has already been changed.
        data.put("activity", activity);
    }

    public Hashtable getData()
    {
        return data;
    }

    public String getType()
    {
        return type;
    }

    public double getMass()
    {
        return mass;
    }

    public double getCwCoeff()
    {
        return cwCoeff;
    }

    public double getCwaCoeff()
    {
        return cwaCoeff;
    }

    public double getCrCoeff()
    {
        return crCoeff;
    }

    public double getCmCoeff()
    {
        return cmCoeff;
    }

    public double getSinCoeff()
    {
        return sinCoeff;
    }

    public String getActivity()
    {
        return activity;
    }

    public int getWheeldiameter()
    {
        return wheeldiameter;
    }
    
    public void setWheeldiameter(int wd)
    {
        wheeldiameter =  wd;
        data.put("wheeldiameter", String.valueOf(wheeldiameter));
    }
    
    public String getChainwheels()
    {
        return chainwheels;
    }
    
    public void setChainwheels(String cw)
    {
        chainwheels =  cw;
        // As in setActivity, a null value throws NullPointerException from the table after the
        // field is set; setSprockets behaves the same way.
        data.put("chainwheels", chainwheels);
    }

    public String getSprockets()
    {
        return sprockets;
    }

    public void setSprockets(String sp)
    {
        sprockets =  sp;
        data.put("sprockets", sprockets);
    }
}
