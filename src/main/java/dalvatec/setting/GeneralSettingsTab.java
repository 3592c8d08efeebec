/*
 * Implements SettingsTab as a placeholder general tab: it stores the localizer but returns no
 * panel or icon, saves nothing, and has a fixed title.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;

import javax.swing.Icon;
import javax.swing.JPanel;

public class GeneralSettingsTab implements SettingsTab {
	private static Localizer local;

	public JPanel createSettingsPanel(Localizer local) {
		this.local = local;
		JPanel pnlSettings = null;

		return pnlSettings;
	}

	public void saveSettings() {
	}

	public Icon getIcon() {
		return null;
	}

	public String getTitle() {
		return "General Settings";
	}
}
