package com.talnovex.clean.module.setting.bean;

/**
 * The same {code, msg, data} reply under the package the older Java screens import.
 */
public class BaseRet extends com.talnovex.clean.repository.remote.bean.BaseRet {
}
