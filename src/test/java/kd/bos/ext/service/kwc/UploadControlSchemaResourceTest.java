/*
 * Checks KWCDomainModelTypeService.uploadControlSchemaResource, which takes a zipped bundle for a
 * module and a schema and either stores it under the MC directory or answers an error code. The
 * tests build zips in memory in three ways: ordinary ones with ZipOutputStream, streamed ones
 * whose sizes come only after the data, and hand-written local headers that declare sizes they
 * never deliver. Success and failure are both checked to leave the attachments directory as it
 * was.
 */
package kd.bos.ext.service.kwc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;

class UploadControlSchemaResourceTest {
    /**
     * Both directories come from system properties. MC is where accepted bundles land, and FILES
     * is walked to check that no attachment outlives an upload.
     */
    private static final Path MC = Path.of(System.getProperty("kd.mc.dir"));
    private static final Path FILES = Path.of(System.getProperty("kd.files.dir"));
    /**
     * 10 MiB, or 10485760 bytes, used to build the per-entry and total size cases.
     */
    private static final int M10 = 10 * 1024 * 1024;

    @Test
    void aValidBundleLandsInMcUnderTheMd5OfItsNameAndTheAttachmentIsGone() throws Exception {
        byte[] zip = zip("index.js", "css/", "css/a.css");
        Set<Path> attachments = attachments();
        CustomApiResult<String> result = upload("upmod", "upschema", zip, "upbundle.zip");
        assertTrue(result.isStatus(), result.getMessage());
        // The stored name is the hex MD5 of the file name without .zip, so upbundle.zip lands at
        // upmod/upschema/<md5>.zip with its bytes unchanged.
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("upbundle".getBytes(UTF_8)));
        assertArrayEquals(zip, Files.readAllBytes(MC.resolve("upmod/upschema/" + md5 + ".zip")));
        // Equal attachment sets before and after show that the upload removed whatever it added.
        assertEquals(attachments, attachments());
    }

    @Test
    void whenMcTakesNeitherStreamNorUrlTheAnswerIs1099AndTheAttachmentIsGone() throws Exception {
        Files.createDirectories(MC);
        // With MC/upfailmod as a plain file, no module directory can be made under it, so the
        // store fails.
        Files.write(MC.resolve("upfailmod"), new byte[0]); // a file where MC needs a directory
        Set<Path> attachments = attachments();
        assertEquals("1099", upload("upfailmod", "s", zip("index.js"), "upfail.zip").getErrorCode());
        assertEquals(attachments, attachments());
    }

    @ParameterizedTest
    @MethodSource
    void eachZipRuleAnswersItsCode(String code, String moduleId, String schemaId, byte[] zip) {
        assertEquals(code, upload(moduleId, schemaId, zip, "uprule.zip").getErrorCode());
    }

    /**
     * Builds five entries, each declaring 10 MiB of zeros with their real CRC and deflated bytes,
     * plus an index.js declaring one byte. That is a declared total of 50 MiB plus one byte, with
     * no entry over 10 MiB.
     */
    static Stream<Arguments> eachZipRuleAnswersItsCode() throws IOException {
        byte[] zeros = new byte[M10];
        CRC32 crc = new CRC32();
        crc.update(zeros);
        // nowrap true gives raw deflate data without a zlib header, as zip entries store it. The
        // output is trimmed to the byte count that deflate returns.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(zeros);
        deflater.finish();
        byte[] deflated = new byte[64 * 1024];
        deflated = Arrays.copyOf(deflated, deflater.deflate(deflated));
        ByteArrayOutputStream fiftyM = new ByteArrayOutputStream();
        for (int i = 0; i < 5; i++) {
            fiftyM.write(entry("f" + i, M10, deflated, crc.getValue()));
        }
        fiftyM.write(entry("index.js", 1, new byte[0], 0));
        return Stream.of(
            arguments("1004", "m", "s", Arrays.copyOf(zip("index.js"), 40)),
            arguments("1005", "m", "s", zip("js/")),
            arguments("1006", "m", "s", zip("dist/index.js")),
            arguments("1009", "m", "s", zip("index.js", "../x.js")),
            arguments("1009", "../m", "s", zip("index.js")),
            arguments("1009", "m", "\\s", zip("index.js")),
            arguments("1008", "m", "s", zip(IntStream.rangeClosed(0, 1000).mapToObj(i -> "f" + i).toArray(String[]::new))),
            arguments("1010", "m", "s", entry("index.js", M10 + 1, new byte[0], 0)),
            arguments("1011", "m", "s", fiftyM.toByteArray()),
            arguments("1010", "m", "s", streamed(1, M10 + 1)),
            arguments("1011", "m", "s", streamed(6, 9 * 1024 * 1024)));
    }

    private static CustomApiResult<String> upload(String moduleId, String schemaId, byte[] zip, String name) {
        OpenApiFile file = new OpenApiFile();
        file.setFileName(name);
        file.setFileData(zip);
        return new KWCDomainModelTypeService().uploadControlSchemaResource(moduleId, schemaId, file);
    }

    private static Set<Path> attachments() throws IOException {
        // Creating FILES first means the walk does not fail when the directory is missing; every
        // regular file beneath it is collected.
        Files.createDirectories(FILES);
        try (Stream<Path> files = Files.walk(FILES)) {
            return files.filter(Files::isRegularFile).collect(Collectors.toSet());
        }
    }

    /** A zip whose entries hold their own names; a name ending in "/" is a directory. */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Directory entries get no data, and file entries hold their own name in UTF-8.
                zip.write(name.endsWith("/") ? new byte[0] : name.getBytes(UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** A zip as streaming writers make it: index.js and entries of zeros whose headers leave their sizes unknown. */
    private static byte[] streamed(int entries, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // index.js is written empty, so only the zero-filled entries carry size.
            zip.putNextEntry(new ZipEntry("index.js"));
            for (int i = 0; i < entries; i++) {
                zip.putNextEntry(new ZipEntry("f" + i));
                zip.write(new byte[size]);
            }
        }
        return out.toByteArray();
    }

    /** A local entry that declares its size up front, followed by its deflated data (none when only the header is read). */
    private static byte[] entry(String name, int size, byte[] deflated, long crc) {
        // A fixed 30-byte little-endian local header: signature, version 20, flags 0 so the sizes
        // sit in the header, method DEFLATED, a zero time and date, CRC, compressed length,
        // declared size, name length and no extra field.
        return ByteBuffer.allocate(30 + name.length() + deflated.length).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0x04034b50).putShort((short) 20).putShort((short) 0).putShort((short) Deflater.DEFLATED)
            .putInt(0).putInt((int) crc).putInt(deflated.length).putInt(size)
            .putShort((short) name.length()).putShort((short) 0).put(name.getBytes(UTF_8)).put(deflated).array();
    }
}
