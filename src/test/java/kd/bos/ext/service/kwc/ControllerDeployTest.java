/*
 * Tests KWCControllerDeployServiceImpl, which saves script controller XML to bos_devp_kwcconfig.
 * It covers rules on url, scriptFile, name and methods, with every message of one file joined by
 * newlines, and the version rule with failOnLowVersion off. A controller may be written with
 * attributes or with child elements.
 */
package kd.bos.ext.service.kwc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;
import kd.bos.servicehelper.QueryServiceHelper;

class ControllerDeployTest {
    /**
     * One GET method open to all; permitAll true needs no entity number or permission item.
     */
    static final String LIST = "<method name=\"list\" httpMethod=\"GET\"><permission permitAll=\"true\"/></method>";

    static String xml(String name, String isv, String url, String scriptFile, int version, String methods) {
        return String.format("<Controller name=\"%s\" app=\"kwcapp\" isv=\"%s\" url=\"%s\" scriptFile=\"%s\" version=\"%d\"><methods>%s</methods></Controller>",
            name, isv, url, scriptFile, version, methods);
    }

    /**
     * A valid controller: isv kdtest, url /kdtest/kwcapp/<name>, scriptFile <name>.ts, and the
     * LIST method.
     */
    static String xml(String name, int version) {
        return xml(name, "kdtest", "/kdtest/kwcapp/" + name, name + ".ts", version, LIST);
    }

    /**
     * Reads back the url and stored xml_tag of each saved controller with this name.
     */
    static DynamicObjectCollection config(String name) {
        return QueryServiceHelper.query("bos_devp_kwcconfig", "url,xml_tag", new QFilter[] {new QFilter("name", "=", name)});
    }

    static MetadataDeployResult deploy(boolean failOnLowVersion, String... xmls) {
        List<MetadataDeployFile> files = new ArrayList<>();
        for (String xml : xmls) {
            MetadataDeployFile file = new MetadataDeployFile();
            file.setContentBytes(xml.getBytes(StandardCharsets.UTF_8));
            files.add(file);
        }
        KWCControllerDeployServiceImpl service = new KWCControllerDeployServiceImpl();
        service.setFailOnLowVersion(failOnLowVersion);
        return service.deploy(files);
    }

    @Test
    void deployToolSavesTheController() {
        // Element style, with a sub-directory in the url and a permission given by entityNumber
        // and permItemId; scriptFile "d5tool" without ".ts" is accepted.
        String xml = "<Controller><name>d5tool</name><app>kwcapp</app><isv>kdtest</isv><url>/kdtest/kwcapp/sub/d5tool</url>"
            + "<scriptFile>d5tool</scriptFile><version>1</version><methods><method><name>get</name><httpMethod>GET</httpMethod>"
            + "<permission><entityNumber>bos_devp_kwcconfig</entityNumber><permItemId>p1</permItemId></permission></method></methods></Controller>";
        assertTrue(deploy(false, xml).isSuccess());
        assertEquals("/kdtest/kwcapp/sub/d5tool", config("d5tool").get(0).getString("url"));
    }

    private static void assertRejected(String xml, String... messages) {
        MetadataDeployResult result = deploy(false, xml);
        assertFalse(result.isSuccess());
        // The messages must match exactly and in this order, one per line of the error info.
        assertEquals(List.of(messages), List.of(result.getErrorInfo().split("\n")));
    }

    @Test
    void urlRules() {
        String prefix = "URL地址必须以开发商和业务应用【/kdtest】为前缀，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}";
        // An empty url reports both the required message and the prefix message.
        assertRejected(xml("d5url", "kdtest", "", "d5url.ts", 1, LIST), "url必须录入。", prefix);
        // "/kdtestx" fails: the isv must be a whole path segment, not just a leading string.
        assertRejected(xml("d5url", "kdtest", "/kdtestx/kwcapp/d5url", "d5url.ts", 1, LIST), prefix);
        // A url with only the isv and app segments is rejected.
        assertRejected(xml("d5url", "kdtest", "/kdtest/kwcapp/", "d5url.ts", 1, LIST),
            "URL地址除了要有开发商和业务应用之外，还必须有自定义子目录或资源复数，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}");
        // The message shows the isv "/kd" as the required prefix, so "/kd5" fails.
        assertRejected(xml("d5url", "kd", "/kd5/kwcapp/d5url", "d5url.ts", 1, LIST),
            "URL地址必须以开发商和业务应用【/kd】为前缀，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}");
        // A trailing slash after the resource segment is accepted.
        assertTrue(deploy(false, xml("d5url", "kd", "/kd/kwcapp/d5url/", "d5url.ts", 1, LIST)).isSuccess());
    }

    @Test
    void scriptFileRule() {
        String hint = "请保持脚本名称(即name属性)与脚本文件名(即scriptFile属性)一致，避免因为名称不一致而出现的混乱，建议把脚本文件名改为【d5file.ts】。";
        // A script file whose name differs from the controller name is rejected, and the hint
        // suggests "d5file.ts".
        assertRejected(xml("d5file", "kdtest", "/kdtest/kwcapp/d5file", "other.ts", 1, LIST), hint);
        // An empty scriptFile gives the required message and the hint.
        assertRejected(xml("d5file", "kdtest", "/kdtest/kwcapp/d5file", "", 1, LIST), "scriptFile必须录入。", hint);
        // A name beginning with a digit breaks the identifier rule; only that message appears, and
        // the url need not contain the name.
        assertRejected(xml("5file", "kdtest", "/kdtest/kwcapp/d5file", "5file.ts", 1, LIST),
            "脚本名称(即name属性)【5file】不符合规范：必须以英文字母开头，只能包含英文字母、数字、下划线。");
    }

    @Test
    void methodsAndPermissions() {
        assertRejected(xml("d5meth", "kdtest", "/kdtest/kwcapp/d5meth", "d5meth.ts", 1, ""), "methods必须录入。");
        // The bare <method/> lacks name, httpMethod and permission; a has permitAll false with
        // neither entityNumber nor permItemId; b lacks permItemId. The list still holds five
        // messages, one of each kind.
        assertRejected(xml("d5meth", "kdtest", "/kdtest/kwcapp/d5meth", "d5meth.ts", 1,
            "<method/><method name=\"a\" httpMethod=\"GET\"><permission permitAll=\"false\"/></method>"
                + "<method name=\"b\" httpMethod=\"GET\"><permission entityNumber=\"e\"/></method>"),
            "method.name必须录入。", "method.httpMethod必须录入。", "method.permission必须录入。",
            "method.permission.entityNumber必须录入。", "method.permission.permItemId必须录入。");
    }

    @Test
    void equalOrLowerVersionsAreSkippedWithTheFlagOff() {
        assertTrue(deploy(false, xml("d5ver", 2)).isSuccess());
        // The bad scriptFile raises no error: an equal version is skipped with a message but still
        // counts as success.
        MetadataDeployResult equal = deploy(false, xml("d5ver", 2).replace("d5ver.ts", "bad.ts"));
        assertTrue(equal.isSuccess());
        assertEquals("当前脚本版本【2】等于已有版本，已跳过部署。", equal.getErrorInfo());
        assertEquals("当前脚本版本【1】低于已有版本【2】，已跳过部署。", deploy(false, xml("d5ver", 1)).getErrorInfo());

        // Within a batch, the lower d5ver is skipped without any error info while d5ver2 is saved.
        MetadataDeployResult batch = deploy(false, xml("d5ver", 1), xml("d5ver2", 1));
        assertTrue(batch.isSuccess());
        assertNull(batch.getErrorInfo());
        assertEquals(1, config("d5ver2").size());
        // The stored XML of d5ver is still version 2.
        assertTrue(config("d5ver").get(0).getString("xml_tag").contains("version=\"2\""));
    }
}
