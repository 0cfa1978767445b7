// Stand-in for the host's kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation of an entity's layout with its plug-ins.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    /**
     * Runs operation opKey of the entity on the rows with these keys: its plug-ins name the fields to
     * load, the rows are loaded, a delete operation deletes them in a transaction, and the plug-ins
     * hear afterExecuteOperationTransaction. Gives the rows.
     */
    public static DynamicObject[] executeOperation(String opKey, String entityNumber, Object[] pks) throws Exception {
        Element operation = null;
        for (Element element : FormView.layout(entityNumber).elements("operation")) {
            if (opKey.equals(element.attributeValue("key"))) {
                operation = element;
            }
        }
        if (operation == null) {
            throw new IllegalArgumentException("no operation " + opKey + " on " + entityNumber);
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (Element element : operation.elements("plugin")) {
            plugins.add((AbstractOperationServicePlugIn) Class.forName(element.attributeValue("class")).getDeclaredConstructor().newInstance());
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityNumber, String.join(",", prepare.getFieldKeys()),
            new QFilter[] {new QFilter("id", "in", pks)});
        if ("delete".equals(operation.attributeValue("type"))) {
            try (TXHandle tx = TX.required()) {
                ORM.delete(entityNumber, pks);
            }
        }
        AfterOperationArgs after = new AfterOperationArgs(rows);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(after);
        }
        return rows;
    }
}
