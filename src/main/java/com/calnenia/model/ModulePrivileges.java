/*
 * Decides which app modules the user may open from Y/N flags in the config record read through
 * DaoOpenHelper, and can stop the app when it is too old. One instance is held statically, so
 * getInstance(Context) must run before the no-argument getInstance, which only returns the stored
 * object. canAccess and getActualConfig read the config again on every call, so a changed flag
 * takes effect on the next check.
 */
package com.calnenia.model;

import android.content.Context;

import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.persistence.DaoOpenHelper;

public class ModulePrivileges {
    private static ModulePrivileges modulePrivileges=null;
    private DaoOpenHelper daoOpenHelper;
    private Context context;

    private ModulePrivileges(Context context)
    {
        this.context=context;
    }

    /**
     * The Context from the first call is kept for the life of the process, and later calls ignore
     * their argument.
     */
    public static ModulePrivileges getInstance(Context context)
    {
        if (modulePrivileges==null)
        {
            modulePrivileges = new ModulePrivileges(context);
        }
        return modulePrivileges;
    }

    /**
     * Returns null if getInstance(Context) has not run yet.
     */
    public static ModulePrivileges getInstance()
    {
        return modulePrivileges;
    }

    public boolean canAccess(int module)
    {
        boolean canAccess=false;
        dtConfig actualConfig = new DaoOpenHelper(context).getConfig();

        if (module== Constants.MODULE_BASIC)
        {
            canAccess=true;
        } else
        if (module== Constants.MODULE_IMAGES)
        {
            // A flag grants access only when it equals "Y" exactly, so null, "N" or lowercase all
            // deny; the null check keeps compareTo from being called on a missing value.
            canAccess = actualConfig.getImageModule()!=null && actualConfig.getImageModule().compareTo(Constants.ACTIVE)==0;
        }else
        if (module== Constants.MODULE_MAPS)
        {
            canAccess = actualConfig.getMapModule()!=null && actualConfig.getMapModule().compareTo(Constants.ACTIVE)==0;
        }else
        if (module== Constants.MODULE_UPDATEINFO)
        {
            canAccess = actualConfig.getUpdateCustomerInfo()!=null && actualConfig.getUpdateCustomerInfo().compareTo(Constants.ACTIVE)==0;
        }
        return canAccess;
    }

    public dtConfig getActualConfig()
    {
        daoOpenHelper = new DaoOpenHelper(context);
        return daoOpenHelper.getConfig();
    }

    /**
     * The dialog holds the caller until OK is pressed (unless no live screen can show it); the
     * process is killed after that.
     */
    public void msgAppOldVersion()
    {
        ExecStopDialogGenerator execStopDialogGenerator = new ExecStopDialogGenerator(context);
        execStopDialogGenerator.dialogInfoWithExecutionStop("Old version","update app");
        killApp();
    }

    public void killApp()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
