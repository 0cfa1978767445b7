/*
 * Holds the design-time metadata for a map control. createControl sends "mapcontrol" as the type,
 * always the grow value as "gr", and "showSearchBox" only when it is enabled. createRuntimeControl
 * produces a plain MapControl.
 */
package kd.bos.ext.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.form.control.MapControl;
import kd.bos.metadata.form.ControlAp;

/**
 * 地图控件
 *
 */
public class MapControlAp extends ControlAp<MapControl>{

    private boolean showSearchBox;

    /**
     * Starts at 1, the same value declared by DefaultValueAttribute on getGrow.
     */
    private int grow = 1;

    @SimplePropertyAttribute
    @DefaultValueAttribute("1")
    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    @SimplePropertyAttribute(name="ShowSearchBox")
    public boolean isShowSearchBox() {
        return showSearchBox;
    }

    public void setShowSearchBox(boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
    }

    @Override
    public  Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "mapcontrol");
        ctl.put("gr", getGrow());
        // When the search box is off, the key is left out of the control map entirely rather than
        // being set to false.
        if(this.isShowSearchBox()) {
            ctl.put("showSearchBox", showSearchBox);
        }
        return ctl;
    }

    @Override
    protected MapControl createRuntimeControl() {
        return new MapControl();
    }

}
