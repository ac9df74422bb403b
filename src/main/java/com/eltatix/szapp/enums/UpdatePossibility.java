package com.eltatix.szapp.enums;

/**
 * @description 升级可能性
 */
public enum UpdatePossibility {

    /**
     * 不需要更新(当前版本已经是最新版本)
     */
    UNNEEDED,
    /**
     * 可选更新
     */
    OPTIONAL,
    /**
     * 强制更新
     */
    FORCIBLE;


}
