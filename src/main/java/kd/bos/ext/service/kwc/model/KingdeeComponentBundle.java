/*
 * The component bundle XML: the component's name, app, label, developer (isv), framework, version
 * and icon, the model types it targets, and per target the properties it declares. The element
 * number of its control type is isv-app-nameAp, and its control schema carries name, isv and app
 * as schema id, isv id and module id.
 */
package kd.bos.ext.service.kwc.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;

public class KingdeeComponentBundle {

	private String name;

	private String app;

	private String masterLabel;

	private String isv;

	private String framework;

	private int version;

	private String icon;

	private List<Target> targets = new ArrayList<>(16);

	private List<TargetConfig> targetConfigs = new ArrayList<>(16);

	@SimplePropertyAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "app")
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@SimplePropertyAttribute(name = "masterLabel")
	public String getMasterLabel() {
		return masterLabel;
	}

	public void setMasterLabel(String masterLabel) {
		this.masterLabel = masterLabel;
	}

	@SimplePropertyAttribute(name = "isv")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(name = "framework")
	public String getFramework() {
		return framework;
	}

	public void setFramework(String framework) {
		this.framework = framework;
	}

	@SimplePropertyAttribute(name = "version")
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@SimplePropertyAttribute(name = "icon")
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Target.class, name = "targets")
	public List<Target> getTargets() {
		return targets;
	}

	public void setTargets(List<Target> targets) {
		this.targets = targets;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = TargetConfig.class, name = "targetConfigs")
	public List<TargetConfig> getTargetConfigs() {
		return targetConfigs;
	}

	public void setTargetConfigs(List<TargetConfig> targetConfigs) {
		this.targetConfigs = targetConfigs;
	}

	/**
	 * 控件元素类型的编码：isv-app-nameAp
	 */
	public String getApName() {
		return String.format("%s-%s-%sAp", isv, app, name);
	}

	/**
	 * 控件方案：方案标识为name，开发商为isv，模块为app
	 */
	public CtlSchemaInfo getCtlSchemaInfo() {
		CtlSchemaInfo ctlSchemaInfo = new CtlSchemaInfo();
		ctlSchemaInfo.setSchemaId(name);
		ctlSchemaInfo.setIsvId(isv);
		ctlSchemaInfo.setModuleId(app);
		return ctlSchemaInfo;
	}
}
