/*
 * Manages a downloadable jar patch and a native-library patch through PatchLoader. init must be
 * called first: it initializes PatchLoader and builds the singleton. The constructor creates a
 * cache directory under the loader's root and fills two PatchInfo records with a version, cache
 * path, handler and patch path. checkUpdate sends the current versions and device details to
 * baseUrl and writes any patch files it gets back to those patch paths. applyJarPatch and
 * applySoPatch then load a patch only when isPatchUpgradable allows it, which also requires the
 * enabled flag.
 */
package com.qihoo.antispam.holmes.patch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.antispam.loader.PatchLoader;
import com.qihoo.antispam.utils.Logger;
import com.qihoo.antispam.utils.StreamUtils;
import com.qihoo.antispam.holmes.net.HttpClient;
import com.qihoo.antispam.holmes.config.DeviceConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class PatchManager {
    /**
     * Created once by init; getInstance throws until then.
     */
    private static PatchManager instance = null;
    private PatchLoader patchLoader;

    private PatchLoader.PatchInfo soPatchInfo;
    private PatchLoader.PatchInfo jarPatchInfo;

    private Context context;
    private String appDir;
    private DeviceConfig deviceConfig;

    /**
     * While this is empty, checkUpdate returns at once; it must not be null, because checkUpdate
     * calls isEmpty on it.
     */
    private String baseUrl = "";
    /**
     * Detected once in the constructor and sent as a parameter in every update query.
     */
    private String abi;

    private boolean enabled = false;

    private PatchManager(Context context, String appDir, DeviceConfig config) {
        this.context = context;
        this.appDir = appDir;
        this.deviceConfig = config;
        // detectAbi reads the context field, so the context must be assigned before this call.
        this.abi= detectAbi();
        patchLoader = PatchLoader.getInstance();

        // The cache and patch directories are built the same way, from the loader root plus
        // appDir. Only this directory is created here; downloadFile creates parent directories for
        // the files it writes.
        String cacheDir = patchLoader.getRootDir() + "" + this.appDir;
        String patchDir = patchLoader.getRootDir() + "" + this.appDir;
        String soName = "";
        String jarName = "";
        File fileDir = new File(cacheDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String soCachePath = cacheDir + soName;
        String jarCachePath = cacheDir + jarName;

        // Versions read from the cached files seed both records; they are sent in the update query
        // and used as the baseline for upgrade checks.
        int soVersion = patchLoader.getVersion(soCachePath);
        int jarVersion = patchLoader.getVersion(jarCachePath);

        soPatchInfo = PatchLoader.PatchInfo.create();
        jarPatchInfo = PatchLoader.PatchInfo.create();

        soPatchInfo.setVersion(soVersion);
        soPatchInfo.setLocalPath(soCachePath);
        soPatchInfo.setHandler(patchLoader.getSoHandler());
        soPatchInfo.setPatchPath(patchDir + soName);

        jarPatchInfo.setVersion(jarVersion);
        jarPatchInfo.setLocalPath(jarCachePath);
        jarPatchInfo.setHandler(patchLoader.getJarHandler());
        jarPatchInfo.setPatchPath(patchDir + jarName);
        jarPatchInfo.setPatchesInfoClass("com.qihoo.antispam.robust.PatchesInfoImpl");

    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Tries three strategies in order: the ELF header of the bundled libHolmes.so, the
     * primaryCpuAbi field read by reflection, and the Build ABI constants. It returns the first
     * non-empty result. Exceptions in each step are swallowed so that the next step runs.
     */
    private String detectAbi() {
        String abiName = "";
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo info=pm.getApplicationInfo(context.getPackageName(), 0);
            File abiPath=new File(info.nativeLibraryDir);
            File abiLibs[]=abiPath.listFiles();

            assert abiLibs != null;
            // When assertions are off, a null listing makes this loop throw a
            // NullPointerException, which the catch below absorbs before moving on to the
            // reflection step.
            for (File abiLib : abiLibs) {
                if (abiLib.getName().equals("libHolmes.so")) {

                    FileInputStream in = new FileInputStream(abiLib);
                    DataInputStream dataInputStream = new DataInputStream(in);
                    // e_machine field of the ELF header, little-endian
                    dataInputStream.skipBytes(18);
                    // Combines two little-endian bytes as low + high × 256; for example, the bytes
                    // 0x28 and 0x00 give 40.
                    int arch = dataInputStream.readUnsignedByte()
                            + dataInputStream.readUnsignedByte()*256;
                    StreamUtils.closeQuietly(dataInputStream);
                    switch (arch) {
                        case 3:
                            abiName = "";
                            break;
                        case 62:
                            abiName = "";
                            break;
                        case 40:
                            abiName = "";
                            break;
                        case 183:
                            abiName = "";
                            break;
                    }
                    // The search stops at the first file with the matching name.
                    break;
                }
            }

            if (!TextUtils.isEmpty(abiName)) {
                return abiName;
            }

        } catch (Exception e) {
        }

        try {
            ApplicationInfo info=pm.getApplicationInfo(context.getPackageName(), 0);
            // primaryCpuAbi is a hidden field, not part of the public API, so a lookup or access
            // failure is caught and the last strategy runs.
            Field abiField = info.getClass().getDeclaredField("primaryCpuAbi");
            abiName = (String) abiField.get(info);
            if (!TextUtils.isEmpty(abiName)) {
                return abiName;
            }

        } catch (Exception e) {
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                /**
                 * 高于5.0的abi
                 */
                abiName = Build.SUPPORTED_ABIS[0];

            } else {
                /**
                 * 低于5.0的abi
                 */
                abiName = Build.CPU_ABI;

            }

        } catch (Exception e) {
        }

        // The result may be empty, or null if the reflection step returned null and the Build step
        // then threw.
        return abiName;
    }

    /**
     * Returns false when no upgrade applies or when loading throws.
     */
    public boolean applyJarPatch() {
        if (!isPatchUpgradable(jarPatchInfo)) {
            return false;
        }

        try {
            // The record takes the downloaded file's version before loading, so it carries that
            // version whether or not the load succeeds.
            int version = patchLoader.getVersion(jarPatchInfo.getPatchPath());
            jarPatchInfo.setVersion(version);
            return patchLoader.load(jarPatchInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A version of 0 read from the patch path counts as no patch. If nothing is installed yet, any
     * non-zero version qualifies; otherwise the new version must be strictly greater. For example,
     * an installed 3 against a downloaded 3 gives false, and against 4 gives true.
     */
    private boolean isPatchUpgradable(PatchLoader.PatchInfo patchInfo) {
        if (!enabled) {
            return false;
        }

        int currentVer = patchInfo.getVersion();
        int upgradeVer = patchLoader.getVersion(patchInfo.getPatchPath());
        if (upgradeVer == 0) {
            return false;
        }

        boolean upgradable;
        if (!patchInfo.isInstalled()) {
            upgradable = true;
        } else {
            upgradable = upgradeVer > currentVer;
        }
        return upgradable;
    }

    /**
     * Works like applyJarPatch but logs the outcome, only when a load was attempted.
     */
    public boolean applySoPatch() {
        boolean loaded = false;
        if (isPatchUpgradable(soPatchInfo)) {
            try {
                int version = patchLoader.getVersion(soPatchInfo.getPatchPath());
                soPatchInfo.setVersion(version);
                loaded = patchLoader.load(soPatchInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log(null, "", "loadSoPatch: " + loaded);
        }

        return loaded;
    }

    /**
     * Runs the query and any downloads on the calling thread. Failures are printed and do not
     * propagate.
     */
    public void checkUpdate() {
        if (baseUrl.isEmpty()) {
            return;
        }

        String url = baseUrl + "?sver=" + Uri.encode(appDir) + "&jver=" + jarPatchInfo.getVersion()
                + "&sover=" + soPatchInfo.getVersion() + ""
                + Uri.encode(abi) + "&channel=" + Uri.encode(deviceConfig.channel) + "&appkey=" + Uri.encode(deviceConfig.appKey) + "&package=" + Uri.encode(deviceConfig.deviceSignature)
                + "" + Uri.encode(deviceConfig.osVersion) + "&devicemodel=" + Uri.encode(deviceConfig.deviceModel);
        try {
            HttpClient.HttpStringResponse response = HttpClient.get(url, new HashMap<String, String>());
            if (response == null) {
                Logger.log(null, "download fail", new Object[0]);
                return;
            }
            String json = response.getBody();
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONObject jo = new JSONObject(json);
            // Only a response code of 0 continues. A missing "jver" or "spver" key makes getString
            // throw, which skips both downloads. The jar file is fetched before the native one.
            if (jo.getInt("code") == 0) {
                JSONObject data = jo.getJSONObject("data");
                String jurl = data.getString("jver");
                String surl = data.getString("spver");
                if (!jurl.isEmpty()) {
                    downloadFile(jurl, jarPatchInfo.getPatchPath());
                }
                if (!surl.isEmpty()) {
                    downloadFile(surl, soPatchInfo.getPatchPath());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buffers the whole body in memory, closes the response, and writes the file only on status
     * 200 with data. Any existing file at the path is replaced, and errors are only printed.
     */
    private void downloadFile(String urlstr, String path) {
        try {
            URL url = new URL(urlstr);
            HttpClient httpClient = new HttpClient(url, new HashMap<String, String>());
            HttpClient.HttpBytesResponse response = httpClient.execute();

            byte[] buffer = null;
            int code = -1;
            if (response != null) {
                buffer = response.getData();
                code = response.getStatusCode();
                StreamUtils.closeQuietly(response);
            }
            if (code == 200 && buffer != null) {
                File pFile = new File(path);
                if (!pFile.getParentFile().exists()) {
                    pFile.getParentFile().mkdirs();
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(pFile)) {
                    fileOutputStream.write(buffer);
                    fileOutputStream.flush();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call wins and later arguments are ignored; nothing synchronizes the null check.
     */
    public static void init(Context context, String appDir, DeviceConfig config) {
        if (instance == null) {
            PatchLoader.init(context);
            instance = new PatchManager(context, appDir, config);
        }
    }

    public static PatchManager getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("manager not init");
        }

        return instance;
    }

}
