/*
 * Plain holder of three strings (profile, gpstrack, text), empty by default; the second
 * constructor copies another instance's references.
 */
package dalvatec;

public class CollateralData
{
	public String profile;
	public String gpstrack;
	public String text;

   public CollateralData()
   {
   	profile = "";
   	gpstrack = "";
   	text = "";
   }
public CollateralData(CollateralData d)
{
	profile = d.profile;
	gpstrack = d.gpstrack;
	text = d.text;
}
}
