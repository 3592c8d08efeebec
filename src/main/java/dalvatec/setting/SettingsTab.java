/*
 * Defines one settings tab: createSettingsPanel builds its panel from a Localizer, saveSettings
 * stores its values, and getIcon and getTitle label the tab.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Base interface for a dalvatec SettingsTab
 */
public interface SettingsTab {

	/**
	 * Creates the settings panel for this tab.
	 * 
	 * @param local Reference to the Localizer
	 * @return JPanel containing the tabs configuration
	 */
	public JPanel createSettingsPanel(Localizer local);

	/**
	 * Save the settings
	 */
	public void saveSettings();
	
	public Icon getIcon();
	
	public String getTitle();
}
