/*
 * Holds one cycle computer setting as a key, an integer value, a display string and a unit.
 * CCDeviceHandler stores these in ordered maps and, for dates, puts epoch seconds in valueInt and
 * a locale-formatted date in valueStr.
 */
package dalvatec.device;

/** Class for cycle computer settings.
  *
  */
public class CCSetting implements Cloneable{

    /** Key of the cycle computer setting. */
    public String key;

    /** Key objects (data) as integer */
    public int valueInt;

    /** Key objects (data) as string */
    public String valueStr;

    /** Unit of the cycle computer settings */
    public String unit;

    /**
     * Constructor CCSetting
     *
     * @param key Specific settings of a cycle computer device
     * @param valueInt Key objects as integer
     * @param valueStr Key objects as string
     * @param unit Key objects Unit
     */
    public CCSetting(String key, int valueInt, String valueStr, String unit){
        this.key = key;
        this.valueInt = valueInt;
        this.valueStr = valueStr;
        this.unit = unit;
    }

    /**
     * Because the class implements Cloneable, Object.clone returns a field-by-field copy that
     * shares the same String instances.
     */
    public Object clone(){
        try{
          return(super.clone());
        
        }catch(CloneNotSupportedException e){
          return(null); 
        }
    } 

    /**
     * Print out the ccSetting
     * 
     */
    public String toString(){
        // Produces a one-line debugging form of all four fields; null strings appear as "null".
        String strTmp = new StringBuffer("key: ").append(key).append(" valueInt: ").append(valueInt).append("  ")
                            .append(" valueStr: ").append(valueStr).append(" unit: ").append(unit).toString();
        return strTmp;
    }
}
