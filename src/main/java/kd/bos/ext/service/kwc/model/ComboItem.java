/*
 * One item of a combo property, identified by its id.
 */
package kd.bos.ext.service.kwc.model;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ComboItem {

	private String id;

	@SimplePropertyAttribute(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
