/*
 * Keeps one process-wide instance that init must create; until then getInstance returns null. A
 * caller builds a PatchInfo with a patch path, a local path and a handler. load then copies the
 * patch over the local file, runs the handler on that copy and marks the info installed. Versions
 * come from file modification times, and getRootDir names a holmes folder inside the app's private
 * files directory.
 */
package com.qihoo.antispam.loader;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import dalvik.system.DexClassLoader;

/**
 * Installs downloaded patches: a patch file is copied to its local path and loaded from there by
 * its handler, native code with System.load, a jar through a DexClassLoader.
 */
public class PatchLoader {
    private static PatchLoader instance;
    private final Context context;

    public interface Handler {
        void load(PatchInfo info) throws Exception;
    }

    private PatchLoader(Context context) {
        this.context = context;
    }

    /**
     * Only the first call stores a context; later calls, even with another context, are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PatchLoader(context);
        }
    }

    public static PatchLoader getInstance() {
        return instance;
    }

    public String getRootDir() {
        // Only builds the path and does not create the folder. The trailing separator lets callers
        // append a file name directly.
        return new File(context.getFilesDir(), "holmes").getAbsolutePath() + File.separator;
    }

    /**
     * A patch file's version is its modification time in seconds, so a later download is a
     * higher version; 0 when there is no patch file at the path.
     */
    public int getVersion(String path) {
        File file = new File(path);
        // For example, a file last modified at 1700000000123 ms gives version 1700000000. A
        // directory also gives 0, since isFile is false for it.
        return file.isFile() ? (int) (file.lastModified() / 1000) : 0;
    }

    public Handler getSoHandler() {
        // Loads the native library from the copied local file, not from the download path.
        return info -> System.load(info.localPath);
    }

    public Handler getJarHandler() {
        // Creates a fresh class loader on every call, with the app's loader as parent and the code
        // cache as its optimized-code folder, then loads the named class. A missing class throws
        // ClassNotFoundException, which load passes on. The loader is not kept after the lambda
        // returns.
        return info -> new DexClassLoader(info.localPath, context.getCodeCacheDir().getAbsolutePath(), null,
                context.getClassLoader()).loadClass(info.patchesInfoClass);
    }

    public boolean load(PatchInfo info) throws Exception {
        // REPLACE_EXISTING overwrites an earlier copy; without it a second install would throw
        // FileAlreadyExistsException. The copy must come first because both handlers read
        // localPath.
        Files.copy(Paths.get(info.patchPath), Paths.get(info.localPath), StandardCopyOption.REPLACE_EXISTING);
        info.handler.load(info);
        // Set only after the handler returns. If the copy or the handler throws, the exception
        // propagates and the flag stays false, so this method never returns false.
        info.installed = true;
        return true;
    }

    /**
     * localPath, patchesInfoClass and handler have setters but no getters; PatchLoader reads these
     * private fields directly as their enclosing class.
     */
    public static class PatchInfo {
        private int version;
        private String localPath;
        private String patchPath;
        private String patchesInfoClass;
        private Handler handler;
        private boolean installed;

        public static PatchInfo create() {
            return new PatchInfo();
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getPatchPath() {
            return patchPath;
        }

        public void setPatchPath(String patchPath) {
            this.patchPath = patchPath;
        }

        public void setPatchesInfoClass(String patchesInfoClass) {
            this.patchesInfoClass = patchesInfoClass;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public boolean isInstalled() {
            return installed;
        }
    }
}
