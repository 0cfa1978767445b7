// Stand-in for the host's kd.bos.form.IFormView: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    Control getControl(String key);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void invokeOperation(String operationKey);

    void returnDataToParent(Object data);

    void close();

    void setEnable(Boolean enable, String... keys);
}
