package com.lorvetro.module.util.maputils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {

    /**
     * A new mutable map holding the entries in ascending value order.
     */
    public static Map<String, String> sortMapByValue(Map<String, String> oriMap) {
        List<Map.Entry<String, String>> entries = new ArrayList<>(oriMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
                return e1.getValue().compareTo(e2.getValue());
            }
        });
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
