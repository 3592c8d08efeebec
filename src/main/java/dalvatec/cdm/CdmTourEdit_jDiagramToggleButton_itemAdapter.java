/*
 * Routes item state changes, both select and deselect, to jDiagramToggleButton_itemStateChanged of
 * the CdmTourEdit given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CdmTourEdit_jDiagramToggleButton_itemAdapter implements ItemListener {
  private CdmTourEdit adaptee;
  CdmTourEdit_jDiagramToggleButton_itemAdapter(CdmTourEdit adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent itemEvent) {
    adaptee.jDiagramToggleButton_itemStateChanged(itemEvent);
  }
}
