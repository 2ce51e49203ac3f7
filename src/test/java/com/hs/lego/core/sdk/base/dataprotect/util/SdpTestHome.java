package com.hs.lego.core.sdk.base.dataprotect.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The one config layout of a test JVM, under a temporary folder: install path HOME/atic, so the
 * config root is HOME/atic/../bin/etc/config/sdp with a copy of conf/sdp.xml. Touch HOME before
 * anything reads the config.
 */
public final class SdpTestHome
{
    public static final File HOME = create();

    public static final File INSTALL = new File(HOME, "atic");

    static
    {
        INSTALL.mkdirs();
        System.setProperty("atic.install.path", INSTALL.getPath());
    }

    private static File create()
    {
        try
        {
            File home = Files.createTempDirectory("sdp-test").toFile();
            File configRoot = new File(home, "bin/etc/config/sdp");
            configRoot.mkdirs();
            Files.copy(Paths.get("conf/sdp.xml"), configRoot.toPath().resolve("sdp.xml"));
            return home;
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs mainClass in a new JVM on this classpath and layout, in dir with env added, and gives
     * its output and error text once it has exited 0.
     */
    public static String run(File dir, Map<String, String> env, String mainClass) throws Exception
    {
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Datic.install.path=" + INSTALL, mainClass);
        builder.directory(dir).redirectErrorStream(true).environment().putAll(env);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
