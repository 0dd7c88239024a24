/*
 * Keeps a process-wide, duplicate-free list of names in insertion order.
 */
package com.talvalia.sandbox.plugin;

import java.util.ArrayList;
import java.util.List;

public class NameRegistry {
	
    private static List<String> loadedNames = new ArrayList<String>();
    
    public static Class targetClass = null;
    
    /**
     * 记录一个名字，已记录过的名字不重复添加。
     */
    public static void registerName(String name) {
        // contains is a linear scan, so each registration costs time proportional to the list
        // size.
        if (!loadedNames.contains(name)) {
            loadedNames.add(name);
        }
    }
}
