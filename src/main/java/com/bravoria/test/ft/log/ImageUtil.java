package com.bravoria.test.ft.log;

import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.File;

/**
 * Utility class used for getting resources used in custom log output.
 *
 */
public class ImageUtil
{


    static final String PASS_ICON = "passIcon_obj.gif";
    static final String FAIL_ICON = "failIcon_obj.gif";
    static final String WARNING_ICON = "warnIcon_obj.gif";
    static final String INFORMATION_ICON = "infoIcon_obj.gif";
    static final String VP_PASS_ICON = "vpPass_obj.gif";
    static final String VP_FAIL_ICON = "vpFail_obj.gif";
    static final String VERDICT_TREE_ICON = "logTree_obj.gif";
    static final String SCRIPT_START_ICON = "scriptStart_obj.gif";
    static final String BANNER = "banner.gif" ;
    static final String IBM_BANNER = "product_logo_banner.gif" ;
    static final String CSS_LOG = "log.css" ;
    static final String GROUP_PASS_ICON = "rftcustpass_obj.gif" ;
    static final String GROUP_FAIL_ICON = "rftcustfail_obj.gif" ;
    static final String GROUP_WARN_ICON = "rftcustwarn_obj.gif" ;

    /**
     * Name of the folder under the installation directory that holds the icons, banners and
     * stylesheet named above.
     */
    static final String LOG_ASSISTIVE_FILES = "Log_Assistive_Files";


    /**
     * Get resource path from files in Log_Assistive_Files folder.
     * @param relativePath path of resource in Log_Assistive_Files folder
     * @return Absolute path of resource. If cannot get the resource, return null.
     */
    static String getResourcePath(String relativePath)
    {
        // The folder is looked up under the directory that OperatingSystem.getIvoryInstall()
        // returns, so the result depends on where that call says the product is installed.
        File ftInstallationDir = new File(OperatingSystem.getIvoryInstall()) ;
        File assistiveLogDir = new File(ftInstallationDir, LOG_ASSISTIVE_FILES);
        // Only the folder is checked, so the path is returned whether or not the named file
        // exists; callers must still check the file itself.
        if (assistiveLogDir.exists() && assistiveLogDir.isDirectory())
        {
            return new File(assistiveLogDir, relativePath).getAbsolutePath();
        }
        return null;
    }
}
