/*
 * Loads one resource bundle for a locale and answers string and URL lookups against it, plus
 * class-path resources. The bundle and locale are static, so all Localizers share them and the
 * last constructor call decides which locale every instance reads. getDynToolURL chains
 * getDynMenuStr and getURL to turn a bundle key into a class-path URL.
 */
package dalvatec.resource;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//-------------------------------------------------------------------------
public class Localizer	{
//-------------------------------------------------------------------------

	private static String resourceFileName = "dalvatec.resource.resources.dalvatec";
	/**
	 * Assigned only by the constructor; getBundleStr and getDynMenuStr throw NullPointerException
	 * if no Localizer has been built yet.
	 */
	private static ResourceBundle resources;



	private static Locale loc;

	//---------------------------------------------------------------------
	public Localizer(Locale loc)	{
	//---------------------------------------------------------------------
		Localizer.loc = loc;
		resources = ResourceBundle.getBundle(resourceFileName, loc);
	}

	//---------------------------------------------------------------------
	public String getBundleStr(String nm)	{
	//---------------------------------------------------------------------
		try {
			return resources.getString(nm);
		}
		catch (MissingResourceException mre) {
			System.err.println("getBundleStr: no data for resource key: " + resources.getLocale().getCountry() + "." + nm);
			// A missing key never throws here: the caller gets a visible placeholder naming the
			// bundle's country and the key, so gaps show in the UI instead of ending the caller.
			return "no data for resource key: " + resources.getLocale().getCountry() + "." + nm;
		}
	}

	//---------------------------------------------------------------------
	public String getDynMenuStr(String nm)	{
	//---------------------------------------------------------------------
		try {
			return resources.getString(nm);
		}
		catch (MissingResourceException mre) {
			// Null marks an absent key, unlike getBundleStr; getDynToolURL relies on it to return
			// null instead of resolving a placeholder string.
			return null;
		}
	}

	//---------------------------------------------------------------------
	public URL getURL(String res)	{
	//---------------------------------------------------------------------
		try	{
			// A relative name resolves against this class's package and a name starting with '/'
			// against the class-path root; an absent resource gives null, not an exception.
			return getClass().getResource(res);
		}
		catch (RuntimeException e) {
			System.err.println("no data for URL: " + res);
			return null;
		}
	}

	//---------------------------------------------------------------------
	public InputStream getInputStream(String res)	{
	//---------------------------------------------------------------------
		try	{
			return getClass().getResourceAsStream(res);
		}
		catch (Exception e) {
			System.err.println("no stream for resource: " + res);
			return null;
		}
	}

	//---------------------------------------------------------------------
	public URL getDynToolURL(String res)	{
	//---------------------------------------------------------------------
		String key = getDynMenuStr(res);
		if(key != null)
			return getURL(key);
		else
			return null;
	}


	public String getResourceFileName() {
		return resourceFileName;
	}


	public ResourceBundle getResources() {
		return resources;
	}


	public Locale getLoc() {
		return loc;
	}

}
