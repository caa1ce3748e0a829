package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.model.Options;

/**
 * Static-only wrapper over the native options calls; options travel as JSON strings or as Options
 * objects.
 */
public class ApiOptions {

    /**
     * Private constructor prevents instances; all members are static.
     */
    private ApiOptions() {

    }

    /**
     *  Retrieve value of the selected application options.
     *
     *  @param  nType [in] Type of options.
     *
     *  @return JSON representation of currently set options.
     */
    public static String getApplicationOptions(int nType) throws GeneralException {
        return Api.nGetApplicationOptions(nType);
    }

    /**
     *  Set value of the selected application options.
     *
     *  @param  bodyJson   [in] JSON structure of options with changed value.
     *  @param  nType [in] Type of options.
     */
    public static void setApplicationOptions(String bodyJson, int nType) throws GeneralException {
        Api.nSetApplicationOptions(bodyJson, nType);
    }

    /**
     *  This method allows to set several options in one call and also returns the changed options as result.
     *
     *  @param  options   [in] options to set; if <b><i>null</i></b>, an empty {@link Options} is passed instead.
     *  @param  nType [in] type of options to set.
     *
     *  @return Resulting options.
     */
    public static Options changeApplicationOptions(Options options, int nType) throws GeneralException {
        // A null argument is replaced with an empty Options, so the native call never receives
        // null.
        return Api.nChangeApplicationOptions(options == null ? new Options() : options, nType);
    }

    /**
     *  Set all options to default.
     *
     *  @param  nType [in] type of options to set.
     */
    public static void setDefaultValues(int nType) throws GeneralException {
        Api.nSetDefaultValues(nType);
    }
}
