// Stand-in for the host's kd.bos.form.field.TextEdit: a text field control.
package kd.bos.form.field;

import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class TextEdit extends Control {
    public void bindData(BindingContext bctx) {
    }
}
