/*
 * Keeps a list of maintenance records in one semicolon-separated text source, whose name comes
 * from the resource bundle key maintenancefile. The constructor takes the Localizer from
 * MTBTouren, resolves the name and then reads it. readMaintenance adds one MaintenanceData per
 * line to entries. saveMaintenance rewrites the whole list in the same field order, so a saved
 * file reads back the same way.
 */
package dalvatec;

import dalvatec.resource.Localizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * represents all maintenance data
*/
public class Maintenance {
	
	/**
	 * Static, so every instance shares the path set by the most recent constructor.
	 */
	static String maintenance;
	Vector entries;
	private static Localizer local;
	
	public Maintenance(){
		local=MTBTouren.local;
		maintenance=local.getBundleStr("maintenancefile");
		entries=new Vector();
		readMaintenance();
	}

	
	/**
	 * Read maintenance data from file
	 */

	public void readMaintenance(){
		try {
			BufferedReader br;
			// Only an http: prefix is read through a URL connection, and any other value is opened
			// as a local file path.
			if (maintenance.startsWith("http:")){
				URL url;
				url = new URL(maintenance);
				URLConnection conn = url.openConnection();
				br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			else{
				FileInputStream source = new FileInputStream(maintenance);
				br=new BufferedReader(new InputStreamReader(source));
			}
			String str;
			while((str=br.readLine())!=null){
				MaintenanceData mtn=new MaintenanceData();
				// Empty fields between semicolons are kept, so every field stays in its place.
				// Missing trailing fields keep their empty-string defaults.
				String[] parts = str.split(";", -1);
				if (parts.length > 0) mtn.date=parts[0];
				if (parts.length > 1) mtn.equip=parts[1];
				if (parts.length > 2) mtn.reason=parts[2];
				if (parts.length > 3) mtn.comment=parts[3];
				// Every line read adds an entry, a blank one included.
				entries.addElement(mtn);
			}	
			br.close();
		} catch (FileNotFoundException f){
			// A missing file is created by saving the list, which is still empty at this point.
			saveMaintenance();
		} catch(IOException e){
			JOptionPane.showMessageDialog(null, local.getBundleStr("errorRead")+": "+maintenance,"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		return;
	}

	/**
	 * save maintenance data to file
	 */
	public void saveMaintenance(){
		BufferedWriter out=null;
		try{
			FileOutputStream dest = new FileOutputStream(maintenance);
			out=new BufferedWriter(new OutputStreamWriter(dest));
			Enumeration e = entries.elements();	
			while (e.hasMoreElements()){
				MaintenanceData entry=(MaintenanceData)e.nextElement();
				out.write(entry.date);
				out.write(";");
				out.write(entry.equip);
				out.write(";");
				out.write(entry.reason);
				out.write(";");
				out.write(entry.comment);
				out.newLine();
			}	
			out.close();
		}
		catch(IOException e){
			JOptionPane.showMessageDialog(null, local.getBundleStr("errorWrite")+": "+maintenance,"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		return;

	}
}
