/*
 * Checks StringUtils.readConfig against a file named SourceConfig in StringUtils.getConfigDir: it
 * gives null while the file is absent, then maps GAME_CODE, PLATFORM and TKKEY to appId, platform
 * and tkKey, and reads its own toString back unchanged.
 */
package com.norriria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norriria.common.model.ConfigParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ConfigParam read from NAME:value; lines of the file in the config folder. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configFileInTheConfigFolder() throws Exception {
        // Runs before anything is written, so a missing file must give null rather than throw.
        assertNull(StringUtils.readConfig(context, "SourceConfig"));
        File file = new File(StringUtils.getConfigDir(context), "SourceConfig");
        // Files.write fails when the parent folder is absent, so the config folder is created
        // first.
        file.getParentFile().mkdirs();
        // CRLF line ends and an unknown OTHER key are in the file on purpose; a key not in it
        // reads as an empty string, not null.
        Files.write(file.toPath(), "GAME_CODE:20002;\r\nPLATFORM:1000;\r\nOTHER:x;\r\nTKKEY:key2;\r\n"
                .getBytes(StandardCharsets.UTF_8));
        ConfigParam config = StringUtils.readConfig(context, "SourceConfig");
        assertEquals("20002", config.getAppId());
        assertEquals("1000", config.getPlatform());
        assertEquals("key2", config.getTkKey());
        assertEquals("", config.getTeaAgentAppName());
        // Writes toString back as the file, so toString must produce text that readConfig parses
        // into an equal config.
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(config.toString(), StringUtils.readConfig(context, "SourceConfig").toString());
    }
}
