/*
 * The runtime control of a custom control, such as a KWC component placed on a form.
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * 自定义控件
 */
public class CustomControl extends Control {
}
