/*
 * After a delete operation, cleans up the artefacts registered for each deleted component
 * configuration record. Only records whose entitynumber is bos_devp_kwcconfig count. For each one,
 * a bundle is built to obtain the element number and a name/isv/app triple. KWCUtil then deletes
 * the element types and control schemes. Finally, the domain model type cache is cleared for every
 * model type listed in the applynumber field of the affected elements. onPreparePropertys makes
 * sure the four fields read later are loaded.
 */
package kd.bos.ext.service.kwc.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.ext.service.kwc.KWCUtil;
import kd.bos.ext.service.kwc.model.KingdeeComponentBundle;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 1. 删除元素类型及控件方案<br/>
 * 2. 清除相关模型类型缓存<br/>
 */
public class KWCConfigDeleteOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // afterExecuteOperationTransaction reads exactly these four fields from each entity, so
        // they must be requested here to be loaded.
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("isv");
        e.getFieldKeys().add("moduleid");
        e.getFieldKeys().add("entitynumber");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Each array holds name, isv and app in that order, which is the form deleteControlSchemas
        // receives.
        List<String[]> ctlSchemes = new ArrayList<>(dataEntities.length);

        List<String> controlAps = new ArrayList<>(16);
        for (DynamicObject dataEntity : dataEntities) {
            // Records of other entity types are skipped; if all of them are skipped, the method
            // returns before any query or delete.
            if ("bos_devp_kwcconfig".equals(dataEntity.getString("entitynumber"))) {
                // 元素控件中心
                KingdeeComponentBundle bundle = new KingdeeComponentBundle();
                bundle.setName(dataEntity.getString("name"));
                bundle.setIsv(dataEntity.getString("isv"));
                bundle.setApp(dataEntity.getString("moduleid"));
                ctlSchemes.add(new String[] {bundle.getName(), bundle.getIsv(), bundle.getApp()});

                // The element number comes from the bundle, so it is the same value used below to
                // filter bos_devp_element by number.
                controlAps.add(bundle.getApName());
            }
        }
        if (ctlSchemes.isEmpty()) {
            return;
        }

        // applynumber is read ahead of the deletes, so the model types referencing these elements
        // are taken from the rows as they stood before deletion.
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_devp_element", "applynumber",
            new QFilter[] {new QFilter("number", "in", controlAps)});
        KWCUtil.deleteElementType(controlAps.toArray(new String[0]));
        KWCUtil.deleteControlSchemas(ctlSchemes);

        if (rows.isEmpty()) {
            return;
        }

        // 清除引用了这些元素的所有模型类型缓存
        Set<String> modelTypes = new HashSet<>(16);
        for (DynamicObject row : rows) {
            String applynumber = row.getString("applynumber");
            // applynumber is a comma-separated list. Blanks are skipped and the set removes
            // duplicates, so rows with "a,,b" and "b" give {a, b}, and each model type is cleared
            // once.
            String[] applynumbers = applynumber.split(",");
            for (String modelType : applynumbers) {
                if (StringUtils.isNotBlank(modelType)) {
                    modelTypes.add(modelType);
                }
            }
        }

        for (String modelType : modelTypes) {
            DomainModelTypeFactory.removeCache(modelType);
        }
    }

}
