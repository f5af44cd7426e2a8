/*
 * Hands out one shared settings store per common module, each bound to the common config content
 * URI. get creates an instance on the first request for a module and returns that same instance
 * afterwards. It is synchronized so that concurrent first calls do not build two stores. ComModule
 * supplies the module string stored in each row, and System is its only constant.
 */
package com.meltara.zh.sdk.im.logic.black.database.setting;

import com.meltara.zh.sdk.im.logic.black.database.table.ImConfigTable;

import java.util.HashMap;
import java.util.Map;

public class ImComSet extends ImBaseSet {

    private static Map<ComModule, ImComSet> configMap = new HashMap<>();

    public synchronized static ImComSet get(ComModule module) {
        ImComSet instance = configMap.get(module);
        if (instance == null) {
            instance = new ImComSet(module.moduleName);
            configMap.put(module, instance);
        }
        return instance;
    }

    private ImComSet(String moduleName) {
        super(ImConfigTable.getComContentUri(), moduleName);
    }

    public enum ComModule {
        System("System");
        private String moduleName;

        ComModule(String moduleName) {
            this.moduleName = moduleName;
        }
    }
}
