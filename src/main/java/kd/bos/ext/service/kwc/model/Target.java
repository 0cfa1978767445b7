/*
 * One entry of a bundle's targets list: the name of a model type the component can be placed on.
 */
package kd.bos.ext.service.kwc.model;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Target {

	private String target;

	@SimplePropertyAttribute(name = "target")
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
