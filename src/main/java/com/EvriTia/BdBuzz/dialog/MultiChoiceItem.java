/*
 * One MultiChoiceDialog entry: the id reported on click, the button label, the background resource
 * and the owning dialog.
 */
package com.EvriTia.BdBuzz.dialog;

class MultiChoiceItem {
    public int itemId;
    public String label;
    public int background;
    final MultiChoiceDialog owner;

    public MultiChoiceItem(MultiChoiceDialog dlg_, int id, int backgroundRessource, String label) {
        owner = dlg_;
        itemId = id;
        this.background = backgroundRessource;
        this.label = label;
    }
}
