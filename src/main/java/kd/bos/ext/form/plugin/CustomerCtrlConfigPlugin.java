/*
 * Provides the editing dialog for a list of custom key/value properties with descriptions, shown
 * as entry rows. When the dialog opens, afterCreateNewData fills the rows from the parent's
 * "value" parameter. Clicking "btnok" runs returnData, which checks the rows and then sends
 * itemId, metaType, propertyName and the edited rows back to the parent before closing. Both
 * methods use the same map keys ("key", "value", "Description"), so data returned by one opening
 * can be passed back in at the next.
 */
package kd.bos.ext.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 定制属性配置表单插件
 */
public class CustomerCtrlConfigPlugin extends AbstractFormPlugin {

	private static final String ENTITY_KEY = "entryentity";
	private static final String DESCRIPTION = "description";

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { "btnok" });
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if ("btnok".equalsIgnoreCase(key)) {
			returnData();
		}
	}

	// 校验分录并把值返回给父页面
	private void returnData() {
		// A null or empty collection skips the checks completely, so the result is returned
		// without a "value" entry.
		DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTITY_KEY);
		if (rows != null && rows.size() > 0) {
			List<String> keyList = new ArrayList<String>();
			for (DynamicObject row : rows) {
				String key = row.getString("fkey");
				String value = row.getString("fvalue");
				// The duplicate check runs before the blank check. For keys "a","a" the second row
				// stops with the duplicate message. A row with key "a" and an empty value stops
				// with the blank message. Either way the method returns before anything reaches
				// the parent.
				if (keyList.contains(key)) {
					getView().showErrorNotification(new LocaleString(
							ResManager.loadKDString("属性名不允许重复。", "CustomerCtrlConfigPlugin_0", "bos-ext-controls")).toString());
					return;
				} else {
					keyList.add(key);
					if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
						getView().showErrorNotification(new LocaleString(
								ResManager.loadKDString("属性名或属性值不允许为空。", "CustomerCtrlConfigPlugin_1", "bos-ext-controls")).toString());
						return;
					}
				}
			}

		}

		Map<String, Object> para = new HashMap<String, Object>();
		// These three parameters are passed back unchanged from the parent's own show parameters,
		// so the parent can tell which item and property the result is for.
		para.put("itemId", getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", getView().getFormShowParameter().getCustomParams().get("propertyName"));

		if (rows != null) {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>(rows.size());
			for (DynamicObject row : rows) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", row.getString("fkey"));
				map.put("value", row.getString("fvalue"));
				map.put("Description", row.getString(DESCRIPTION));
				// Each returned row is tagged with "_Type_" = "ConfigItem" alongside its key,
				// value and description.
				map.put("_Type_", "ConfigItem");
				data.add(map);
			}
			if (!data.isEmpty()) {
				para.put("value", data);
			}
		}
		getView().returnDataToParent(para);
		getView().close();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		// 从父界面带来的值
		List<Map<String, String>> valueList = null;

		Object value = getView().getFormShowParameter().getCustomParams().get("value");
		// The parent may pass the value as a List of maps or as a JSON string. The string form is
		// parsed into a List, and anything blank leaves the entry empty.
		if (StringUtils.isNotBlank(value)) {
			valueList = value instanceof List ? (List<Map<String, String>>) value
					: (List<Map<String, String>>) SerializationUtils.fromJsonString((String) value, List.class);
		}

		if (valueList != null && valueList.size() > 0) {
			int i = 0;
			// All rows are created in one call. rowIndexes[i] matches the i-th map, so the loop
			// keeps i in step with the iteration order of valueList.
			int[] rowIndexes = this.getModel().batchCreateNewEntryRow(ENTITY_KEY, valueList.size());
			for (Map<String, String> map : valueList) {
				this.getModel().setValue("fkey", map.get("key"), rowIndexes[i]);
				this.getModel().setValue("fvalue", map.get("value"), rowIndexes[i]);
				this.getModel().setValue(DESCRIPTION, map.get("Description"), rowIndexes[i]);
				i++;
			}
		}
	}
}
