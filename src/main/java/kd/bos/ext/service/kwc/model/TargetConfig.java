/*
 * Holds one comma-separated target string and a list of Property items, exposed through getters
 * annotated for the data-entity serializer under the names targets and properties.
 */
package kd.bos.ext.service.kwc.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

public class TargetConfig {

	private String target;
	
	private List<Property> properties = new ArrayList<>(16);
	
	@SimplePropertyAttribute(name = "targets")
	public String getTarget() {
		return target;
	}

	/**
	 * Normalises the value: it splits on commas, trims each part, drops blanks and removes
	 * duplicates. For example, " a, b,a ," becomes a and b joined by a comma, in HashSet order,
	 * which is not guaranteed. A null or blank value is stored as given.
	 */
	public void setTarget(String target) {
		if(StringUtils.isNotBlank(target)) {
			String[] targetArray = target.split(",");
			Set<String> set = new HashSet<>(targetArray.length);
			for (String t : targetArray) {
				if(StringUtils.isNotBlank(t)) {
					set.add(t.trim());
				}
			}
			target = String.join(",", set);
		}
		this.target = target;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Property.class, name = "properties")
	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
	
}
