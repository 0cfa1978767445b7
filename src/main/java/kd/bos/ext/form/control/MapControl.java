/*
 * The runtime control of a map control.
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * 地图控件
 */
public class MapControl extends Control {
}
