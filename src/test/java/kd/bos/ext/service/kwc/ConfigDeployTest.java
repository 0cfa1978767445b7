/*
 * Tests KWCConfigDeployServiceImpl, which deploys component bundle XML. It covers version handling
 * within a batch and with the failOnLowVersion flag; validation that gathers every mistake into
 * one newline-joined message; reading bundles written with attributes or with elements; and how
 * TargetConfig.setTarget cleans a comma list. Results are checked through MetadataDeployResult and
 * by querying t_dm_kwcconfig and t_meta_ctlschema.
 */
package kd.bos.ext.service.kwc;

import static kd.bos.ext.service.kwc.ComponentBundles.bundle;
import static kd.bos.ext.service.kwc.ComponentBundles.deploy;
import static kd.bos.ext.service.kwc.ComponentBundles.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.ext.service.kwc.model.KingdeeComponentBundle;
import kd.bos.ext.service.kwc.model.TargetConfig;
import kd.bos.service.metadata.MetadataDeployResult;

class ConfigDeployTest {

    @Test
    void deployConfigPassesOverAnEqualVersionInABatch() {
        String first = bundle("t3cfg1", 3, "KWCFormModel", "");
        assertTrue(deploy(first).isSuccess());
        // The batch repeats version 3 of t3cfg1 with a changed label and adds t3cfg2. The equal
        // version is passed over silently (success, no error info), its label stays "t3cfg1", and
        // t3cfg2 still gets its one schema row.
        MetadataDeployResult result = deploy(first.replace("t3cfg1</masterLabel>", "changed</masterLabel>"), bundle("t3cfg2", 1, "KWCFormModel", ""));
        assertTrue(result.isSuccess());
        assertNull(result.getErrorInfo());
        assertEquals("t3cfg1", value("select fmasterlabel from t_dm_kwcconfig where fname = 't3cfg1'"));
        assertEquals("1", value("select count(*) from t_meta_ctlschema where fschemaid = 't3cfg2'"));
    }

    @Test
    void anEqualOrLowerVersionFailsWithTheFlagAndIsSkippedWithout() {
        assertTrue(deploy(bundle("t3ver", 2, "KWCFormModel", "")).isSuccess());
        KWCConfigDeployServiceImpl failing = new KWCConfigDeployServiceImpl();
        failing.setFailOnLowVersion(true);
        // With the flag off, an equal or lower version gives a "skipped" message; with it on, the
        // same inputs give "update failed" messages that ask the user to check version.
        String[] messages = {
            deploy(bundle("t3ver", 2, "KWCFormModel", "")).getErrorInfo(),
            deploy(bundle("t3ver", 1, "KWCFormModel", "")).getErrorInfo(),
            deploy(failing, bundle("t3ver", 2, "KWCFormModel", "")).getErrorInfo(),
            deploy(failing, bundle("t3ver", 1, "KWCFormModel", "")).getErrorInfo()};
        assertEquals(Arrays.asList("当前控件版本【2】等于已有版本，已跳过部署。", "当前控件版本【1】低于已有版本【2】，已跳过部署。",
            "已存在相同版本（版本号2）的控件元数据，更新失败。请检查版本(属性version，正整数)值。",
            "当前控件版本【1】低于已有版本【2】，更新失败。请检查版本(属性version，正整数)值。"), Arrays.asList(messages));
        // A lower version with the flag off still counts as success, and the stored version stays
        // 2.
        assertTrue(deploy(bundle("t3ver", 1, "KWCFormModel", "")).isSuccess());
        assertEquals("2", value("select fversion from t_meta_ctlschema where fschemaid = 't3ver'"));
    }

    @Test
    void validationReportsEveryMistakeAtOnce() {
        // This bundle lacks name, app, masterLabel, framework and version, and names an unknown
        // target. Worked through: a's length "x" is not a number, so its default length goes
        // unchecked. The second a is a repeat, and type "String" still gets the length check (2 <
        // 3). c repeats item p and its default z is not among the items. d has no items. n has min
        // 9 above max 3. b's max "x" is not an integer, yet its default 2 is still compared with
        // min 5. t's min "z" fails while its default 20 is compared with max 8. "True" is rejected
        // for a boolean. ok, with default 10 = max, raises nothing. No version message is
        // expected.
        String xml = "<KingdeeComponentBundle xmlns=\"urn:bos-ext-controls:component-bundle\"><isv>kdtest</isv><targets><target>KWCFormModel</target>"
            + "<target>NoSuchModel</target></targets><targetConfigs><targetConfig targets=\"KWCFormModel\">"
            + "<property name=\"a\" type=\"string\" length=\"x\" defaultValue=\"abc\"/><property name=\"a\" type=\"String\" length=\"2\" defaultValue=\"abc\"/>"
            + "<property name=\"c\" type=\"combo\" defaultValue=\"z\"><items><item id=\"p\"/><item id=\"p\"/></items></property><property name=\"d\" type=\"combo\"/>"
            + "<property name=\"n\" type=\"integer\" min=\"9\" max=\"3\" defaultValue=\"-1\"/><property name=\"b\" type=\"integer\" min=\"5\" max=\"x\" defaultValue=\"2\"/>"
            + "<property name=\"t\" type=\"integer\" min=\"z\" max=\"8\" defaultValue=\"20\"/><property name=\"f\" type=\"boolean\" defaultValue=\"True\"/>"
            + "<property name=\"ok\" type=\"integer\" min=\"1\" max=\"10\" defaultValue=\"10\"/></targetConfig></targetConfigs></KingdeeComponentBundle>";
        MetadataDeployResult result = deploy(xml);
        assertEquals(false, result.isSuccess());
        // 18 messages in this order: required fields, then targets, then properties in document
        // order.
        assertEquals(String.join("\n", "name必须录入。", "app必须录入。", "masterLabel必须录入。", "framework必须录入。", "target值（NoSuchModel）不正确，请检查。",
            "属性名称（name）值（a）的长度必须是数值。", "属性名称（name）值（a）重复。", "属性名称（name）值（a）的长度(2)不能小于默认值长度(3)。",
            "属性c Combo属性中Item的id=p重复。", "属性c Combo属性中DefaultValue=z必须在items中存在。", "属性d的下列列表项目不能为空。",
            "属性名称（name）值（n）的默认值(-1)必须是整数。", "属性名称（name）值（n）的范围(9,3)有误。", "属性名称（name）值（b）的最大值(x)必须是整数。",
            "属性名称（name）值（b）的默认值(2)必须大于最小值(5)。", "属性名称（name）值（t）的最小值(z)必须是整数。",
            "属性名称（name）值（t）的默认值(20)必须小于最大值(8)。", "属性名称（name）值（f）的默认值必须是true或者false。"), result.getErrorInfo());
    }

    @Test
    void fromXmlReadsAttributesBareTargetsAndLoosePropertiesAsTheElementStyle() {
        // Attribute style: target given as text or as an attribute, targets as an attribute,
        // properties placed directly in targetConfig; " x " is trimmed to "x".
        String attributes = "<KingdeeComponentBundle xmlns=\"urn:bos-ext-controls:component-bundle\"><name> x </name><targets><target>A</target>"
            + "<target target=\"B\"/></targets><targetConfigs><targetConfig targets=\"A,B\"><property name=\"p\" type=\"combo\"><items><item id=\"i\"/>"
            + "</items></property><property name=\"q\"/></targetConfig></targetConfigs></KingdeeComponentBundle>";
        // Element style: every value is a child element, and properties sit inside a properties
        // wrapper.
        String elements = "<KingdeeComponentBundle xmlns=\"urn:bos-ext-controls:component-bundle\"><name>x</name><targets><target><target>A</target>"
            + "</target><target><target>B</target></target></targets><targetConfigs><targetConfig><targets>A,B</targets><properties><property><name>p</name>"
            + "<type>combo</type><items><item><id>i</id></item></items></property><property><name>q</name></property></properties></targetConfig>"
            + "</targetConfigs></KingdeeComponentBundle>";
        KWCConfigDeployServiceImpl service = new KWCConfigDeployServiceImpl();
        // One service reads both spellings into the same model, summed up as "x A B 2 p combo i
        // q".
        for (String xml : new String[] {attributes, elements}) {
            KingdeeComponentBundle bundle = service.fromXML(xml);
            TargetConfig config = bundle.getTargetConfigs().get(0);
            assertEquals("x A B 2 p combo i q", String.join(" ", bundle.getName(), bundle.getTargets().get(0).getTarget(),
                bundle.getTargets().get(1).getTarget(), "" + config.getProperties().size(), config.getProperties().get(0).getName(),
                config.getProperties().get(0).getType(), config.getProperties().get(0).getItems().get(0).getId(), config.getProperties().get(1).getName()));
        }
    }

    @Test
    void setTargetTrimsAndDropsBlankAndRepeatedTargets() {
        TargetConfig config = new TargetConfig();
        // " A, B,A , ," is trimmed, blanks and repeats are dropped, and A and B are left; the
        // check sorts because the order is not fixed.
        config.setTarget(" A, B,A , ,");
        assertEquals(Arrays.asList("A", "B"), Arrays.stream(config.getTarget().split(",")).sorted().toList());
        // A value that would leave no target is kept exactly as given.
        config.setTarget(" ");
        assertEquals(" ", config.getTarget());
    }
}
