/*
 * Hands out one shared settings store per user module, each bound to the user config content URI.
 * The first get for a module creates its instance, and later calls return that instance under
 * synchronization. Module has four constants: System, Message, Favorite and Push. Although System
 * also names a common module, its store here uses the user URI and so holds separate rows.
 */
package com.meltara.zh.sdk.im.logic.black.database.setting;

import com.meltara.zh.sdk.im.logic.black.database.table.ImConfigTable;

import java.util.HashMap;
import java.util.Map;

public class ImUserSet extends ImBaseSet {

    private static Map<Module, ImUserSet> configMap = new HashMap<>();

    public synchronized static ImUserSet get(Module module) {
        ImUserSet instance = configMap.get(module);
        if (instance == null) {
            instance = new ImUserSet(module.moduleName);
            configMap.put(module, instance);
        }
        return instance;
    }

    private ImUserSet(String moduleName) {
        super(ImConfigTable.getUserContentUri(), moduleName);
    }

    public enum Module {
        System("System"),
        Message("Message"),
        Favorite("Favorite"),
        Push("Push");

        private String moduleName;

        Module(String moduleName) {
            this.moduleName = moduleName;
        }
    }
}
