/*
 * Wraps name-style and form-metadata helpers whose class and static method are resolved by name at
 * run time, using reflection on every call with a null target. Each wrapper catches any failure,
 * logs a localized message with the class and method names, and returns a fallback: an empty
 * string, null, or an empty set. The language-range part finds the name-style reference on a name
 * segment field of the bound entity. It loads that style's configured language range from cache,
 * and uses the result to choose both the returned language list and whether the input field is
 * editable. copyILocaleString builds a new LocaleString that omits the GLang entry.
 */
package kd.bos.ext.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 名称控件工具类 动态反射调用内核方法
 */
public class NameControlUtil {
	private static final Log LOGGER = LogFactory.getLog(NameControlUtil.class);

	/**
	 * These names must match static methods on the target classes, with exactly the parameter
	 * types passed to getDeclaredMethod; a mismatch is caught and only logged, never thrown.
	 */
	private static final String NAME_UTIL_PATH = "kd.bos.name.util.NameUtil";
	private static final String GET_I18N_NAME_FORMAT = "getNameFormatStr";
	private static final String GET_DEFAULT_NAME_STYLE_ID = "getCountryDefaultNameStyleId";
	private static final String GET_NAME_STYLE_ID_BY_COUNTRY_ID = "getCountryNameTextStyles";
	private static final String GET_NAME_STYLE_CONFIG = "getNameStyleConfig";

	private static final String FORM_METADATA_UTIL = "kd.bos.designer.dao.FormMetadataUtil";
	private static final String CONTROL_AP_TO_MAP = "controlApToMap";

	/**
	 * 获取名称显示格式
	 * @param configFormatId 国家名称样式格式配置ID
	 * @param dataEntity 数据实体（必须是单据头）
	 * @return
	 */
	public static String getNameFormatStr(Long configFormatId, Map<String, String> dataEntity) {
		// An empty string is returned when the class or method cannot be resolved or the call
		// throws; only the exception message, not the stack, reaches the log.
		String result = "";
		try {
			Class<?> clazz = Class.forName(NAME_UTIL_PATH);
			// getDeclaredMethod sees only methods declared on that class itself, not inherited
			// ones, and invoking with a null target works only for a static method.
			Method method = clazz.getDeclaredMethod(GET_I18N_NAME_FORMAT, Long.class, Map.class);
			result = (String) method.invoke(null, configFormatId, dataEntity);
		} catch (Exception e) {
			LOGGER.error(String.format(ResManager.loadKDString("反射调用方法出错,检查如下路径是否存在：class:%1$s, method:%2$s", "NameControlUtil_1", "bos-ext-controls"), NAME_UTIL_PATH, GET_I18N_NAME_FORMAT), e.getMessage());
		}
		return result;
	}

	/**
	 * 获取国家默认名称样式
	 * @param countryId 国家ID
	 * @return
	 */
	public static Long getCountryDefaultNameStyleId(Long countryId) {
		// On failure this stays null, so callers cannot tell a failed lookup from a null result of
		// the target method.
		Long result = null;
		try {
			Class<?> clazz = Class.forName(NAME_UTIL_PATH);
			Method method = clazz.getDeclaredMethod(GET_DEFAULT_NAME_STYLE_ID, Long.class);
			result = (Long) method.invoke(null, countryId);
		} catch (Exception e) {
			LOGGER.error(String.format(ResManager.loadKDString("反射调用方法出错,检查如下路径是否存在：class:%1$s, method:%2$s", "NameControlUtil_1", "bos-ext-controls"), NAME_UTIL_PATH, GET_DEFAULT_NAME_STYLE_ID), e.getMessage());
		}
		return result;
	}

	/**
	 * 获取名称样式配置
	 * @param nameStyleId 名称样式ID
	 * @return List<Map<key+number（变量编码，细分类型），value>>
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static List<Map<String, Object>> getNameStyleConfig(Long nameStyleId) {
		List<Map<String, Object>> nameConfigStructList = null;
		try {
			Class<?> clazz = Class.forName(NAME_UTIL_PATH);
			Method method = clazz.getDeclaredMethod(GET_NAME_STYLE_CONFIG, Long.class, Map.class);
			// An immutable empty map is passed as the second argument; the raw List cast is
			// unchecked, so element types are not verified here.
			nameConfigStructList = (List) method.invoke(null, nameStyleId, Collections.EMPTY_MAP);
		} catch (Exception e) {
			LOGGER.error(String.format(ResManager.loadKDString("反射调用方法出错,检查如下路径是否存在：class:%1$s, method:%2$s", "NameControlUtil_1", "bos-ext-controls"), NAME_UTIL_PATH, GET_NAME_STYLE_CONFIG), e.getMessage());
		}
		return nameConfigStructList;
	}

	/**
	 * 获取样式ID集合（包含下拉）
	 * @param countryId 国家id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Set<Long> getCountryNameTextStyles(Long countryId) {
		// The fallback is the immutable empty set, so callers must not add to the returned set on
		// the failure path.
		Set<Long> result = Collections.EMPTY_SET;
		try {
			Class<?> clazz = Class.forName(NAME_UTIL_PATH);
			Method method = clazz.getDeclaredMethod(GET_NAME_STYLE_ID_BY_COUNTRY_ID, Long.class);
			result = (Set<Long>) method.invoke(null, countryId);
		} catch (Exception e) {
			LOGGER.error(String.format(ResManager.loadKDString("反射调用方法出错,检查如下路径是否存在：class:%1$s, method:%2$s", "NameControlUtil_1", "bos-ext-controls"), NAME_UTIL_PATH, GET_NAME_STYLE_ID_BY_COUNTRY_ID), e.getMessage());
		}
		return result;
	}

	/**
	 * 先根据反射加载使用，无内核方法可用
	 *
	 * @param modelType 模型类型
	 * @param ctlAp 控件AP
	 * @return
	 */
	public static Map<String, Object> controlApToMap(String modelType, ControlAp<?> ctlAp) {
		// Null on failure; the cast to Map is unchecked.
		Map<String, Object> result = null;
		try {
			Class<?> clazz = Class.forName(FORM_METADATA_UTIL);
			Method method = clazz.getDeclaredMethod(CONTROL_AP_TO_MAP, String.class, ControlAp.class);
			result = (Map<String, Object>) method.invoke(null, modelType, ctlAp);
		} catch (Exception e) {
			LOGGER.error(String.format(ResManager.loadKDString("反射调用方法出错,检查如下路径是否存在：class:%1$s, method:%2$s", "NameControlUtil_1", "bos-ext-controls"), FORM_METADATA_UTIL, CONTROL_AP_TO_MAP), e.getMessage());
		}
		return result;
	}


	/**
	 * 获取名称输入框字段更新语言范围
	 *
	 * @param bctx 绑定上下文
	 * @param i18nNameKey 名称输入框字段key
	 * @param view 视图
	 * @return
	 */
	public static List<String> getUpdateLangRange(BindingContext bctx, String i18nNameKey, IFormView view) {

		// Fetched on every call; the numbers of these languages become the fallback range.
		List<EnabledLang> multiLangList = InteServiceHelper.getMultiLangEnabledLang();
		//系统启用语言编码集合
		List<String> enableMultiLangList = extractLangNumberList(multiLangList);
		//获取名称输入框字段的语言范围
		List<String> nameStyleLangRange = getNameStyleLangRange(bctx, i18nNameKey);

		//设置名称输入框字段可编辑,并返回语言范围
		if (CollectionUtils.isNotEmpty(nameStyleLangRange) && enableMultiLangList.containsAll(nameStyleLangRange)) {
			view.setEnable(true, i18nNameKey);
			return nameStyleLangRange;
		}
		//设置名称输入框字段不可编辑,并返回语言范围
		view.setEnable(false, i18nNameKey);
		return enableMultiLangList;
	}

	/**
	 * 获取名称输入框字段的语言范围
	 *
	 * @param bctx 绑定上下文
	 * @param i18nNameKey 名称输入框字段key
	 * @return
	 */
	private static List<String> getNameStyleLangRange(BindingContext bctx, String i18nNameKey) {

		// Holds the language numbers of the comma-delimited langrange; every early exit returns this
		// empty list.
		List<String> langRangeList = new ArrayList<>();
		if (bctx == null || null == bctx.getDataEntity()) {
			LOGGER.warn("bctx is null");
			return langRangeList;
		}

		// The cast assumes the bound data entity is a DynamicObject.
		DynamicObject dataEntity = (DynamicObject) bctx.getDataEntity();
		if (StringUtils.isBlank(i18nNameKey)) {
			LOGGER.warn("i18nNameKey is null");
			return langRangeList;
		}

		// Only the first NameSegField whose i18n name key matches and whose decoded segment id
		// names the name style is used. Every path after such a match returns, so later properties
		// are never examined.
		for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
			if (!(property instanceof NameSegField)) {
				continue;
			}
			NameSegField nameSegField = (NameSegField) property;
			if (!StringUtils.equals(nameSegField.getI18nNameKey(), i18nNameKey)) {
				continue;
			}
			String[] stableKeyAndId = NameSegEnum.decodeNameSegId(nameSegField.getI18nNameFieldId());
			// A null or empty decode result, or a first element other than the name-style key,
			// skips this property.
			if (stableKeyAndId == null || stableKeyAndId.length == 0 || !StringUtils.equals(stableKeyAndId[0], NameSegEnum.NS_NAME_STYLE.getKey())) {
				continue;
			}
			DynamicObject nameStyle = dataEntity.getDynamicObject(property.getName());
			if (nameStyle == null) {
				LOGGER.warn("nameStyle is null");
				return langRangeList;
			}
			// Loads the referenced style by primary key from cache with only the langrange field;
			// a missing record yields an empty range.
			DynamicObject nameconfigformat = BusinessDataServiceHelper.loadSingleFromCache(nameStyle.getPkValue(), "cts_nameconfigformat", "langrange");

			if (nameconfigformat == null) {
				LOGGER.warn("nameconfigformat is null");
				return langRangeList;
			}
			String langrange = nameconfigformat.getString("langrange");

			if (StringUtils.isBlank(langrange)) {
				LOGGER.warn("langrange is null");
				return langRangeList;
			}
			Arrays.stream(langrange.split(",")).filter(StringUtils::isNotBlank).forEach(langRangeList::add);
			return langRangeList;
		}
		return langRangeList;
	}

	/**
	 * 提取启用语言编码集合
	 *
	 * @param multiLangList 系统启用语言对象集合
	 * @return
	 */
	private static List<String> extractLangNumberList(List<EnabledLang> multiLangList) {
		// A null or empty input gives a new mutable empty list rather than null.
		if (multiLangList == null || multiLangList.isEmpty()) {
			return new ArrayList<>();
		}

		// Blank language numbers are dropped, and the input order is kept.
		return multiLangList.stream()
				.map(EnabledLang::getNumber)
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toList());
	}

	/**
	 * Copies every language entry into a new LocaleString except the GLang key; a null input gives
	 * an empty LocaleString, never null.
	 */
	public static LocaleString copyILocaleString(ILocaleString localeString) {
		LocaleString localeStringNew = new LocaleString();
		if (localeString == null) {
			return localeStringNew;
		}

		Set<Map.Entry<String, String>> entrySet = localeString.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String langNumber = entry.getKey();
			String langValue = entry.getValue();
			if ("GLang".equals(langNumber)) {
				continue;
			}
			localeStringNew.setItem(langNumber, langValue);
		}
		return localeStringNew;
	}
}
