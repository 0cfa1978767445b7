/*
 * One property a component declares under a targetConfig: its name, caption, description, type
 * (string, integer, boolean or combo), default value, string length, integer range and combo items.
 */
package kd.bos.ext.service.kwc.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Every value here is kept as the text the bundle gives, even length, min, max and defaultValue,
 * so input such as length "x" is held as it is rather than failing while the bundle is read.
 * Whether these are numbers is checked later, and ConfigDeployTest shows each such mistake
 * reported as its own message.
 */
public class Property {

	private String name;

	private String caption;

	private String description;

	private String type;

	private String defaultValue;

	/**
	 * Compared with the length of defaultValue, so length "2" with defaultValue "abc" (length 3)
	 * is reported.
	 */
	private String length;

	/**
	 * Together with max this gives the range; a default equal to either bound is accepted.
	 */
	private String min;

	private String max;

	/**
	 * Starts as an empty list, so a property with no items element reads as having no items;
	 * setItems may still replace it with null.
	 */
	private List<ComboItem> items = new ArrayList<>(16);

	/**
	 * Each attribute name is the XML name the bundle reader maps to this property, whether it is
	 * written as an attribute or as a child element.
	 */
	@SimplePropertyAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "caption")
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SimplePropertyAttribute(name = "type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "defaultValue")
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@SimplePropertyAttribute(name = "length")
	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	@SimplePropertyAttribute(name = "min")
	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	@SimplePropertyAttribute(name = "max")
	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class, name = "items")
	public List<ComboItem> getItems() {
		return items;
	}

	public void setItems(List<ComboItem> items) {
		this.items = items;
	}
}
